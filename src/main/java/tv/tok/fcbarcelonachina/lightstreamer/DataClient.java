package tv.tok.fcbarcelonachina.lightstreamer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import tv.tok.fcbarcelonachina.AppConfig;

/**
 * Client for the <code>data</code> adapter.
 */
public class DataClient {

	/**
	 * Create a new client.
	 * @param context the context.
	 * @param listener the appropriate listener.
	 */
	public DataClient(Context context, DataListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		connection = null;
		service = null;
		connecting = false;
		connected = false;
		disconnectPending = false;
	}

	/**
	 * Connect to the <code>data</code> adapter.
	 */
	public void connect() {
		AppConfig.log(LS_DATA_CLIENT_TAG, "connection request");
		synchronized (lock) {
			if (!connected && !connecting) {
				// A binding kept after the service was lost is released before a new one is made.
				if (connection != null) {
					context.unbindService(connection);
				}

				// connecting is raised before binding so that a disconnect() arriving before
				// onServiceConnected can mark this bind as abandoned.
				connecting = true;
				disconnectPending = false;
				Intent intent = new Intent(context, LightstreamerService.class);
				// Starting the service as well as binding it keeps the service running after this
				// client unbinds.
				context.startService(intent);
				connection = new ServiceConnection() {

					@Override
					public void onServiceConnected(ComponentName className, IBinder service) {
						AppConfig.log(LS_DATA_CLIENT_TAG, "lightstreamerService connected");
						synchronized (lock) {
							// If disconnect() already ran, the late binder is ignored and no
							// listener gets registered.
							if (!disconnectPending) {
								// The cast needs the binder to be the service's own stub, so the
								// service must run in this process.
								DataClient.this.service = (LightstreamerServiceBinder) service;
								try {
									// A failed registration is only logged, and the client still
									// counts as connected.
									DataClient.this.service.addDataListener(listener);
								} catch (RemoteException e) {
									Log.e(LS_DATA_CLIENT_TAG, "unable to register datalistener", e);
								}
								connecting = false;
								connected = true;
							}
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName className) {
						AppConfig.log(LS_DATA_CLIENT_TAG, "lightstreamerService disconnected");
						synchronized (lock) {
							connecting = false;
							connected = false;
							disconnectPending = false;
						}
					}
				};

				context.bindService(intent, connection, Context.BIND_IMPORTANT);

			}
		}
	}

	/**
	 * Disconnect from the <code>data</code> adapter.
	 */
	public void disconnect() {
		AppConfig.log(LS_DATA_CLIENT_TAG, "disconnection request");
		synchronized (lock) {
			// The listener is removed before unbinding, while the binder can still be called.
			// RemoteException is ignored because the link is being dropped anyway.
			if (service != null) {
				try {
					service.removeDataListener(listener);
				} catch (RemoteException e) {
					// ignore
				}
				service = null;
			}
			if (connection != null) {
				context.unbindService(connection);
				connection = null;
			}
			// When the bind has not completed yet, disconnectPending turns the later
			// onServiceConnected into a no-op.
			if (connecting) {
				connecting = false;
				disconnectPending = true;
			} else {
				disconnectPending = false;
			}
			if (connected) {
				connected = false;
			}
		}
	}

	// DATA

	private static final String LS_DATA_CLIENT_TAG = "RMC.DataClient";

	private final Object lock = new Object(); // used to synchronize operations
	private Context context; // the context
	private DataListener listener; // the listener
	private ServiceConnection connection; // the service connection
	private LightstreamerServiceBinder service; // the lightstreamer service
	private boolean connecting; // true if we are currently connecting to the service
	private boolean connected; // true if we are currently connected to the service
	private boolean disconnectPending; // true if a disconnection has been requested but not yet completed

}
