/*
 * Keeps a NewsListener subscribed to news updates from LightstreamerService. connect() starts and
 * binds the service, and the connection callback adds the listener through the received binder.
 * disconnect() takes the listener off, unbinds and resets the state. The binder, the connection
 * and three flags are shared by the two methods and the two callbacks, and are read or changed
 * only while holding one lock.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import tv.tok.fcbarcelonachina.AppConfig;

public class NewsClient {

    /**
     * Serializes connect(), disconnect() and both connection callbacks over every field that
     * changes after construction.
     */
    private final Object lock = new Object();

    private Context context = null;
    private ServiceConnection connection = null;
    private NewsListener listener = null;
    private LightstreamerServiceBinder service = null;

    /**
     * True between a bind request and the first of onServiceConnected, onServiceDisconnected or
     * disconnect().
     */
    private boolean pending = false;
    private boolean registered = false;
    /**
     * Set only when disconnect() comes during a pending bind; a late onServiceConnected then skips
     * registration, and the next connect() clears it.
     */
    private boolean cancelled = false;

    public NewsClient(Context context, NewsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void connect() {
        AppConfig.logDebug(TAG, "connection request");
        synchronized (lock) {
            // Once registered or while a bind is pending, further connect calls are no-ops.
            if (!registered && !pending) {
                // A binding kept after the service was lost is released before a new one is made.
                if (connection != null) {
                    context.unbindService(connection);
                }
                pending = true;
                cancelled = false;

                Intent serviceIntent = new Intent(context, LightstreamerService.class);
                // The service is started as well as bound, so it keeps running once this client
                // unbinds, since a started service lives until it is stopped.
                context.startService(serviceIntent);

                connection = new ServiceConnection() {

                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        AppConfig.logDebug(TAG, "lightstreamerService connected");
                        synchronized (lock) {
                            if (!cancelled) {
                                // The cast requires the binder passed in to be a
                                // LightstreamerServiceBinder instance; any other type throws
                                // ClassCastException here.
                                service = (LightstreamerServiceBinder)iBinder;
                                try {
                                    service.addNewsListener(listener);
                                } catch (RemoteException e) {
                                    Log.e(TAG, "unable to register newslistener", e);
                                }
                                // Reached even when addNewsListener threw, so a failed add is
                                // still marked registered.
                                pending = false;
                                registered = true;
                            }
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        AppConfig.logDebug(TAG, "lightstreamerService disconnected");
                        synchronized (lock) {
                            // Clearing all three flags lets the next connect() pass its guard and
                            // bind again.
                            pending = false;
                            registered = false;
                            cancelled = false;
                        }
                    }
                };
                context.bindService(serviceIntent, connection, Context.BIND_IMPORTANT);
            }
        }
    }

    public void disconnect() {
        AppConfig.logDebug(TAG, "disconnection request");
        synchronized (lock) {
            if (service != null) {
                try {
                    // The listener is removed while the binder is still held, before unbinding; a
                    // RemoteException is ignored so the unbind and flag reset below still run.
                    service.removeNewsListener(listener);
                } catch (RemoteException e) { }
                service = null;
            }

            if (connection != null) {
                context.unbindService(connection);
                // Nulling the connection makes a repeated disconnect() skip unbindService, which
                // throws IllegalArgumentException for a connection that is not bound.
                connection = null;
            }

            if (pending) {
                pending = false;
                cancelled = true;
            } else {
                cancelled = false;
            }

            if (registered) {
                registered = false;
            }
        }
    }

    private final static String TAG = "RMC.NewsClient";

}
