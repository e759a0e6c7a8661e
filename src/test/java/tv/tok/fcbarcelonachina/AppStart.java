/*
 * Runs the app headless in Robolectric from a command line. main passes its arguments to the Host
 * test through a system property, runs the test with JUnitCore, prints any failures and exits with
 * 0 on success and 1 otherwise. Host starts the server class by reflection, points AppConfig at
 * it, binds the service, sets up MainActivity and lets the looper run before reading and drawing
 * the screen.
 */
package tv.tok.fcbarcelonachina;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tv.tok.fcbarcelonachina.lightstreamer.TestHost;
import tv.tok.fcbarcelonachina.ui.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host: starts the stand-in Lightstreamer server on a port
 * with a data folder, hands the real LightstreamerService's binder to binds as Android would,
 * launches MainActivity, runs its main looper for the given seconds, prints what the screen shows
 * and saves a picture of it.
 * Arguments: seconds, port, data folder, picture file.
 */
public class AppStart {

    public static void main(String[] args) {
        // JUnitCore cannot hand arguments to a test, so they travel joined by newlines in a system
        // property that Host.run splits again.
        System.setProperty("appstart.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The qualifiers fix a 360 by 640 dp screen at xhdpi, and native graphics mode makes drawing
     * produce real pixels for the saved picture.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Host {

        @Test
        public void run() throws Exception {
            String[] args = System.getProperty("appstart.args").split("\n");
            int port = Integer.parseInt(args[1]);
            // Loaded by name and called by reflection, so this class compiles without it. The
            // class must offer a constructor taking a port and a folder, plus start and stop
            // methods.
            Object server = Class.forName("LightstreamerStubServer").getConstructor(int.class, File.class)
                    .newInstance(port, new File(args[2]));
            server.getClass().getMethod("start").invoke(server);
            // Set before the activity is built so the app's clients reach the server on localhost
            // at this port.
            AppConfig.lightstreamerServerAddress = "http://localhost:" + port;
            TestHost.bindService();

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Example: a first argument of 20 runs the main looper for 20000 ms.
            TestHost.runFor(Long.parseLong(args[0]) * 1000);

            // Robolectric records started activities without showing them, so this only names the
            // activity that would be on top; the screen printed and drawn below is still
            // MainActivity's.
            Intent started = shadowOf(activity).peekNextStartedActivity();
            if (started != null) {
                System.out.println("On top: " + started.getComponent().getShortClassName());
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
            print(screen);
            // Sized to the decor view's laid-out size; PNG is lossless, so the quality of 100 has
            // no effect.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(args[3])) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture saved to " + args[3]);
            // Reached only when every earlier step succeeded.
            server.getClass().getMethod("stop").invoke(server);
        }

        private static void print(View view) {
            // A hidden view hides its whole subtree, so none of its texts are printed.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Also matches the app's TextView, which extends AppCompatTextView; empty texts are
            // skipped.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }

    }

}
