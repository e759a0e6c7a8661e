/*
 * Sets up a test's backend: a stub server on a free local port serving JSON files from a temporary
 * directory, with AppConfig pointed at it and a LightstreamerService bound through Robolectric.
 * Tests write item files with write(), pump the main looper with waitFor() or runFor() until the
 * UI reflects the data, and call stop() in teardown, which destroys the service before stopping
 * the server.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tv.tok.fcbarcelonachina.AppConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for a test: runs the stub Lightstreamer server on a free port with data
 * that the test writes, and hands the real LightstreamerService's binder to binds.
 */
public class TestHost {

    public final File dataDir;
    public final LightstreamerService service;
    private final Object server;

    public TestHost() throws Exception {
        dataDir = Files.createTempDirectory("lsdata").toFile();
        int port;
        // Port 0 lets the OS choose a free port. The socket is closed right away so the stub
        // server can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The stub server lives in the default package, so it is reached by reflection.
        server = Class.forName("LightstreamerStubServer").getConstructor(int.class, File.class).newInstance(port, dataDir);
        server.getClass().getMethod("start").invoke(server);
        // Points the app at the stub before the service is created below.
        AppConfig.lightstreamerServerAddress = "http://localhost:" + port;
        service = bindService();
    }

    /**
     * Creates a LightstreamerService and hands its binder to binds, as Android would.
     */
    public static LightstreamerService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        LightstreamerService service = Robolectric.buildService(LightstreamerService.class).create().get();
        // Registers the binder, so a bindService call for this component anywhere in the app
        // receives this same service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LightstreamerService.class), service.onBind(null));
        return service;
    }

    /**
     * Writes an item's file: field names each followed by a model or an array of models.
     */
    public void write(String adapter, String item, Object... fieldsAndValues) throws Exception {
        // Arguments alternate field name and value, so an odd count runs off the end of the array,
        // and a null or non-Cacheable value fails. Each value is stored as a JSON string, not a
        // nested object: write("match", "m1", "match", m) gives {"match": "{...}"} in
        // match/m1.json.
        JSONObject fields = new JSONObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            Object value = fieldsAndValues[i + 1];
            if (value instanceof Cacheable[]) {
                JSONArray array = new JSONArray();
                for (Cacheable cacheable : (Cacheable[]) value) {
                    JSONObject element = new JSONObject();
                    cacheable.write(element);
                    array.put(element);
                }
                fields.put((String) fieldsAndValues[i], array.toString());
            } else {
                JSONObject object = new JSONObject();
                ((Cacheable) value).write(object);
                fields.put((String) fieldsAndValues[i], object.toString());
            }
        }
        File file = new File(dataDir, adapter + "/" + item + ".json");
        file.getParentFile().mkdirs();
        // Writing to a temporary file and moving it atomically means the file at
        // dataDir/adapter/item.json always holds either the old or the new content, never a
        // partial write. The temp file sits in dataDir itself, on the same file system as the
        // target.
        File tmp = new File(dataDir, "tmp.json.part");
        Files.write(tmp.toPath(), fields.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Runs the main looper until the condition holds; fails after 15 seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs every task queued on the main looper, so callbacks from the service
            // reach the views before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a check that passes near the deadline still
            // succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper for the given time.
     */
    public static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public void stopServer() throws Exception {
        server.getClass().getMethod("stop").invoke(server);
    }

    public void stop() throws Exception {
        service.onDestroy();
        stopServer();
    }

}
