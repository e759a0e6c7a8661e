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
 * Client for the <code>fixtures</code> adapter.
 */
public class FixturesClient {

	/**
	 * Create a new client.
	 * @param context the context.
	 * @param listener the appropriate listener.
	 */
	public FixturesClient(Context context, FixturesListener listener) {
		// The listener is kept for the client's lifetime, and both registration and removal use
		// it.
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
	 * Connect to the <code>fixtures</code> adapter.
	 */
	public void connect() {
		AppConfig.log(LS_FIXTURES_CLIENT_TAG, "connection request");
		synchronized (lock) {
			if (!connected && !connecting) {
				// A binding kept after the service was lost is released before a new one is made.
				if (connection != null) {
					context.unbindService(connection);
				}

				// connecting is set before binding so a disconnect() arriving first can cancel the
				// pending bind through disconnectPending.
				connecting = true;
				disconnectPending = false;
				Intent intent = new Intent(context, LightstreamerService.class);
				// Starting the service, not only binding it, lets the service outlive this
				// client's binding.
				context.startService(intent);
				connection = new ServiceConnection() {

					@Override
					public void onServiceConnected(ComponentName className, IBinder service) {
						AppConfig.log(LS_FIXTURES_CLIENT_TAG, "lightstreamerService connected");
						synchronized (lock) {
							// If a disconnect was requested while binding, the binder is dropped
							// and no fixtures listener is added.
							if (!disconnectPending) {
								// The cast holds only when the service runs in this process and
								// hands out its stub directly.
								FixturesClient.this.service = (LightstreamerServiceBinder) service;
								try {
									// A registration failure is logged, but the client is still
									// marked connected.
									FixturesClient.this.service.addFixturesListener(listener);
								} catch (RemoteException e) {
									Log.e(LS_FIXTURES_CLIENT_TAG, "unable to register fixturelistener", e);
								}
								connecting = false;
								connected = true;
							}
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName className) {
						AppConfig.log(LS_FIXTURES_CLIENT_TAG, "lightstreamerService disconnected");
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
	 * Disconnect from the <code>fixtures</code> adapter.
	 */
	public void disconnect() {
		AppConfig.log(LS_FIXTURES_CLIENT_TAG, "disconnection request");
		synchronized (lock) {
			// The listener is removed before unbinding so the call reaches a live binder. A
			// RemoteException here is ignored.
			if (service != null) {
				try {
					service.removeFixturesListener(listener);
				} catch (RemoteException e) {
					// ignore
				}
				service = null;
			}
			if (connection != null) {
				context.unbindService(connection);
				connection = null;
			}
			// An unfinished bind leaves disconnectPending set, and onServiceConnected checks it to
			// skip registration.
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

	private static final String LS_FIXTURES_CLIENT_TAG = "RMC.FixturesClient";

	private final Object lock = new Object(); // used to synchronize operations
	private Context context; // the context
	private FixturesListener listener; // the listener
	private ServiceConnection connection; // the service connection
	private LightstreamerServiceBinder service; // the lightstreamer service
	private boolean connecting; // true if we are currently connecting to the service
	private boolean connected; // true if we are currently connected to the service
	private boolean disconnectPending; // true if a disconnection has been requested but not yet completed

}
