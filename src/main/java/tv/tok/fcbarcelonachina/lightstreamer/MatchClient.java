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
 * Client for the <code>match</code> adapter.
 */
public class MatchClient {

	/**
	 * Create a new client.
	 * @param context the context.
	 * @param matchId the match id.
	 * @param listener the appropriate listener.
	 */
	public MatchClient(Context context, String matchId, MatchListener listener) {
		super();
		this.context = context;
		// The match id is fixed for the client's lifetime, and both the add and the remove use it.
		this.matchId = matchId;
		this.listener = listener;
		connection = null;
		service = null;
		connecting = false;
		connected = false;
		disconnectPending = false;
	}

	/**
	 * Connect to the <code>match</code> adapter.
	 */
	public void connect() {
		AppConfig.log(LS_MATCH_CLIENT_TAG, "connection request");
		synchronized (lock) {
			if (!connected && !connecting) {
				// A binding kept after the service was lost is released before a new one is made.
				if (connection != null) {
					context.unbindService(connection);
				}

				// connecting is raised before binding so a disconnect() arriving early can flag
				// the bind through disconnectPending.
				connecting = true;
				disconnectPending = false;
				Intent intent = new Intent(context, LightstreamerService.class);
				// Starting the service in addition to binding it keeps the service alive after
				// this client unbinds.
				context.startService(intent);
				connection = new ServiceConnection() {

					@Override
					public void onServiceConnected(ComponentName className, IBinder service) {
						AppConfig.log(LS_MATCH_CLIENT_TAG, "lightstreamerService connected");
						synchronized (lock) {
							// A binder that arrives after a disconnect request is ignored, so no
							// match listener is added.
							if (!disconnectPending) {
								// The cast requires the service to run in this process, where the
								// binder is its stub.
								MatchClient.this.service = (LightstreamerServiceBinder) service;
								try {
									// A failed registration is only logged, and the client still
									// counts as connected.
									MatchClient.this.service.addMatchListener(matchId, listener);
								} catch (RemoteException e) {
									Log.e(LS_MATCH_CLIENT_TAG, "unable to register matchlistener", e);
								}
								connecting = false;
								connected = true;
							}
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName className) {
						AppConfig.log(LS_MATCH_CLIENT_TAG, "lightstreamerService disconnected");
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
	 * Disconnect from the <code>match</code> adapter.
	 */
	public void disconnect() {
		AppConfig.log(LS_MATCH_CLIENT_TAG, "disconnection request");
		synchronized (lock) {
			if (service != null) {
				try {
					// The same match id is passed so the service can pair this removal with the
					// earlier add. RemoteException is ignored.
					service.removeMatchListener(matchId, listener);
				} catch (RemoteException e) {
					// ignore
				}
				service = null;
			}
			if (connection != null) {
				context.unbindService(connection);
				connection = null;
			}
			// Until the bind completes, disconnectPending makes onServiceConnected skip
			// registration.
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

	private static final String LS_MATCH_CLIENT_TAG = "RMC.MatchClient";

	private final Object lock = new Object(); // used to synchronize operations
	private Context context; // the context
	private String matchId; // the match id
	private MatchListener listener; // the listener
	private ServiceConnection connection; // the service connection
	private LightstreamerServiceBinder service; // the lightstreamer service
	private boolean connecting; // true if we are currently connecting to the service
	private boolean connected; // true if we are currently connected to the service
	private boolean disconnectPending; // true if a disconnection has been requested but not yet completed

}
