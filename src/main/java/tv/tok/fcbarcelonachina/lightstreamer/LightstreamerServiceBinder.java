/*
 * Declares the add and remove calls a client uses to register listeners with the streaming
 * service, one pair per feed, and provides a stub that turns incoming binder transactions back
 * into those calls. Each client class binds to the service, gets this interface, calls the add
 * method on connect and calls the matching remove on disconnect. The stub maps each call to a
 * fixed transaction code, checks the interface token, unpacks the arguments in a set order and
 * then invokes the abstract method the service implements. Listener arguments travel as binders
 * and are rebuilt through each listener type's own asInterface.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface used to connect to the Lightstreamer service.
 */
public interface LightstreamerServiceBinder extends IInterface {


	// data

	void addDataListener(DataListener listener) throws RemoteException;

	void removeDataListener(DataListener listener) throws RemoteException;

	// fixtures

	void addFixturesListener(FixturesListener listener) throws RemoteException;

	void removeFixturesListener(FixturesListener listener) throws RemoteException;

	// match

	void addMatchListener(String matchId, MatchListener listener) throws RemoteException;

	/**
	 * The match id picks which match the listener follows; MatchClient passes the same id to
	 * remove that it gave to add.
	 */
	void removeMatchListener(String matchId, MatchListener listener) throws RemoteException;

	// matches

	void addMatchesListener(MatchesListener listener) throws RemoteException;

	void removeMatchesListener(MatchesListener listener) throws RemoteException;

	void addNewsListener(NewsListener listener) throws RemoteException;

	void removeNewsListener(NewsListener listener) throws RemoteException;

	// standings

	void addStandingsListener(String key, StandingsListener listener) throws RemoteException;

	/**
	 * As with matches, the key scopes the subscription and goes first in the transaction, before
	 * the listener binder.
	 */
	void removeStandingsListener(String key, StandingsListener listener) throws RemoteException;

	// playercards

	void addPlayerCardsListener(PlayerCardsListener listener) throws RemoteException;

	void removePlayerCardsListener(PlayerCardsListener listener) throws RemoteException;

	/**
	 * Base class to be used as a service stub in a service.
	 */
	abstract class LightstreamerServiceStub extends Binder implements LightstreamerServiceBinder {

		/**
		 * Create a new service stub.
		 */
		public LightstreamerServiceStub() {
			super();
			// Registering this object under DESCRIPTOR lets queryLocalInterface return it directly
			// to callers in the same process, so no parcel round trip is made there.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Transaction codes are FIRST_CALL_TRANSACTION plus an offset from 0 to 13, each used
			// once; with FIRST_CALL_TRANSACTION equal to 1, addMatchListener arrives as code 9.
			switch (transactionCode) {

				case INTERFACE_TRANSACTION: {
					// Answers the standard interface query with the descriptor so the caller can
					// confirm which interface sits behind the binder.
					reply.writeString(DESCRIPTOR);
					return true;
				}

				// data

				case TRANSACTION_addDataListener: {
					// enforceInterface consumes the token the caller wrote first and throws
					// SecurityException if it differs from DESCRIPTOR, so arguments are read only
					// from parcels meant for this interface.
					data.enforceInterface(DESCRIPTOR);
					// A null binder from readStrongBinder yields a null listener through
					// asInterface, while a binder from another process is wrapped in a new proxy
					// on every call.
					addDataListener(DataListener.DataListenerStub.asInterface(data.readStrongBinder()));
					// Writes the success header that the caller's readException expects to find
					// first in the reply.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_removeDataListener: {
					data.enforceInterface(DESCRIPTOR);
					removeDataListener(DataListener.DataListenerStub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				// fixtures

				case TRANSACTION_addFixturesListener: {
					data.enforceInterface(DESCRIPTOR);
					addFixturesListener(FixturesListener.FixturesListenerStub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_removeFixturesListener: {
					data.enforceInterface(DESCRIPTOR);
					removeFixturesListener(FixturesListener.FixturesListenerStub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				// match

				case TRANSACTION_addMatchListener: {
					data.enforceInterface(DESCRIPTOR);
					// The match id is read before the binder, so a caller must write the string
					// first and the listener second.
					String matchId = data.readString();
					addMatchListener(matchId, MatchListener.Adapter.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_removeMatchListener: {
					data.enforceInterface(DESCRIPTOR);
					String matchId = data.readString();
					removeMatchListener(matchId, MatchListener.Adapter.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				// matches

				case TRANSACTION_addMatchesListener: {
					data.enforceInterface(DESCRIPTOR);
					addMatchesListener(MatchesListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_removeMatchesListener: {
					data.enforceInterface(DESCRIPTOR);
					removeMatchesListener(MatchesListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_addNewsListener: {
					data.enforceInterface(DESCRIPTOR);
					addNewsListener(NewsListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_removeNewsListener: {
					data.enforceInterface(DESCRIPTOR);
					removeNewsListener(NewsListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				// standings

				case TRANSACTION_addStandingsListener: {
					data.enforceInterface(DESCRIPTOR);
					// Same order as the match calls: the string key, then the listener binder.
					String key = data.readString();
					addStandingsListener(key, StandingsListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_removeStandingsListener: {
					data.enforceInterface(DESCRIPTOR);
					String key = data.readString();
					removeStandingsListener(key, StandingsListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}

				// playercards

				case TRANSACTION_addPlayerCardsListener: {
					data.enforceInterface(DESCRIPTOR);
					addPlayerCardsListener(PlayerCardsListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_removePlayerCardsListener: {
					data.enforceInterface(DESCRIPTOR);
					removePlayerCardsListener(PlayerCardsListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
			}
			// Codes outside this switch go to Binder's default handling, which returns false for
			// codes it does not recognize.
			return super.onTransact(transactionCode, data, reply, flags);
		}

		// data

		private static final int TRANSACTION_addDataListener = IBinder.FIRST_CALL_TRANSACTION;
		/**
		 * Offsets here must stay in step with the codes the calling side writes; renumbering only
		 * one end would route a call to the wrong method.
		 */
		private static final int TRANSACTION_removeDataListener = IBinder.FIRST_CALL_TRANSACTION + 1;

		// fixtures

		private static final int TRANSACTION_addFixturesListener = IBinder.FIRST_CALL_TRANSACTION + 6;
		private static final int TRANSACTION_removeFixturesListener = IBinder.FIRST_CALL_TRANSACTION + 7;

		// match

		private static final int TRANSACTION_addMatchListener = IBinder.FIRST_CALL_TRANSACTION + 8;
		private static final int TRANSACTION_removeMatchListener = IBinder.FIRST_CALL_TRANSACTION + 9;

		// matches

		private static final int TRANSACTION_addMatchesListener = IBinder.FIRST_CALL_TRANSACTION + 2;
		/**
		 * The matches and news listeners share the matches group, taking offsets +2 through +5.
		 */
		private static final int TRANSACTION_removeMatchesListener = IBinder.FIRST_CALL_TRANSACTION + 3;
		private static final int TRANSACTION_addNewsListener = IBinder.FIRST_CALL_TRANSACTION + 4;
		private static final int TRANSACTION_removeNewsListener = IBinder.FIRST_CALL_TRANSACTION + 5;

		// standings

		private static final int TRANSACTION_addStandingsListener = IBinder.FIRST_CALL_TRANSACTION + 10;
		private static final int TRANSACTION_removeStandingsListener = IBinder.FIRST_CALL_TRANSACTION + 11;

		// playercards

		private static final int TRANSACTION_addPlayerCardsListener = IBinder.FIRST_CALL_TRANSACTION + 12;
		private static final int TRANSACTION_removePlayerCardsListener = IBinder.FIRST_CALL_TRANSACTION + 13;

		// DATA

		private static final String DESCRIPTOR = "tv.tok.fcbarcelonachina.lightstreamer.LightstreamerServiceBinder";

	}

}
