/*
 * Carries match updates across a Binder boundary. asInterface gives a caller a MatchListener that
 * is either the receiving object itself or a Proxy around a remote IBinder. Each Proxy method
 * packs its arguments into a Parcel after the interface token and sends it under its own
 * transaction code. Adapter.onTransact checks the token, unpacks the arguments in the same order
 * and calls the matching abstract method, which a subclass implements. Both sides share DESCRIPTOR
 * and the transaction constants, so a code or argument order changed on one side must change on
 * the other.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which one match, its line-ups, comments and events reach a listener.
 * Adapter is the receiving side and Proxy the calling side.
 */
public interface MatchListener extends IInterface {

    /**
     * A subclass implements the five callbacks, and this class turns each incoming transaction
     * into one of those calls.
     */
    abstract class Adapter extends android.os.Binder implements MatchListener {

        private static final String DESCRIPTOR = "tv.tok.fcbarcelonachina.lightstreamer.MatchListener";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION, so onMatchChanged is
         * FIRST_CALL_TRANSACTION and onEventsChanged is FIRST_CALL_TRANSACTION + 4. Proxy sends
         * these same values and onTransact dispatches on them.
         */
        private static final int TRANSACTION_onMatchChanged = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_onHomePlayersChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_onAwayPlayersChanged = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_onCommentsChanged = IBinder.FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_onEventsChanged = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Adapter() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process return
            // this object, so local callers skip the Parcel round trip.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the local object when the binder lives in this
         * process and implements MatchListener. Otherwise returns a Proxy that forwards every call
         * through transact.
         */
        public static MatchListener asInterface(IBinder iBinder) {
            if ((iBinder==null)) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iInterface!=null)&&(iInterface instanceof MatchListener))) {
                return ((MatchListener)iInterface);
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int transaction, Parcel input, Parcel output, int flags) throws RemoteException {
            switch (transaction) {
                // The descriptor is sent back so a caller can learn which interface this binder
                // serves.
                case INTERFACE_TRANSACTION:
                    output.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onMatchChanged:
                    // The leading int is the null flag written by Proxy.onMatchChanged: 0 gives a
                    // null Match, and any other value means a Match parcel follows.
                    input.enforceInterface(DESCRIPTOR);
                    this.onMatchChanged((0 != input.readInt()) ? Match.CREATOR.createFromParcel(input) : null);
                    // An empty reply with no exception lets the Proxy's readException return
                    // normally.
                    output.writeNoException();
                    return true;
                case TRANSACTION_onHomePlayersChanged:
                    input.enforceInterface(DESCRIPTOR);
                    // createTypedArray gives back null when the sender passed a null array, so the
                    // callbacks receive either null or an array.
                    this.onHomePlayersChanged(input.createTypedArray(MatchPlayer.CREATOR));
                    output.writeNoException();
                    return true;
                case TRANSACTION_onAwayPlayersChanged:
                    input.enforceInterface(DESCRIPTOR);
                    this.onAwayPlayersChanged(input.createTypedArray(MatchPlayer.CREATOR));
                    output.writeNoException();
                    return true;
                case TRANSACTION_onCommentsChanged:
                    input.enforceInterface(DESCRIPTOR);
                    this.onCommentsChanged(input.createTypedArray(MatchComment.CREATOR));
                    output.writeNoException();
                    return true;
                case TRANSACTION_onEventsChanged:
                    input.enforceInterface(DESCRIPTOR);
                    this.onEventsChanged(input.createTypedArray(MatchEvent.CREATOR));
                    output.writeNoException();
                    return true;
            }
            // Codes this class doesn't know go to Binder's default handling.
            return super.onTransact(transaction, input, output, flags);
        }

        private static class Proxy implements MatchListener {

            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onMatchChanged(Match match) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                // The 1/0 flag lets a null Match cross the boundary; onTransact reads it before
                // deciding whether to build a Match.
                if (match != null) {
                    _data.writeInt(1);
                    match.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
                call(TRANSACTION_onMatchChanged, _data);
            }

            @Override
            public void onHomePlayersChanged(MatchPlayer[] players) throws RemoteException {
                call(TRANSACTION_onHomePlayersChanged, typedArray(players));
            }

            @Override
            public void onAwayPlayersChanged(MatchPlayer[] players) throws RemoteException {
                call(TRANSACTION_onAwayPlayersChanged, typedArray(players));
            }

            @Override
            public void onCommentsChanged(MatchComment[] comments) throws RemoteException {
                call(TRANSACTION_onCommentsChanged, typedArray(comments));
            }

            @Override
            public void onEventsChanged(MatchEvent[] events) throws RemoteException {
                call(TRANSACTION_onEventsChanged, typedArray(events));
            }

            /**
             * Obtains a fresh Parcel that starts with the interface token, which enforceInterface
             * on the other side reads first, then writes the array. The Parcel is recycled by
             * call.
             */
            private Parcel typedArray(android.os.Parcelable[] values) {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeTypedArray(values, 0);
                return _data;
            }

            /**
             * Sends synchronously with flags 0, so the call blocks until the remote handler
             * returns, and readException rethrows any exception the remote side wrote into the
             * reply. Both parcels are recycled even when transact or readException throws, so the
             * Parcel passed in must not be used afterwards.
             */
            private void call(int transaction, Parcel _data) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    remote.transact(transaction, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onMatchChanged(Match match) throws RemoteException;

    void onHomePlayersChanged(MatchPlayer[] players) throws RemoteException;

    void onAwayPlayersChanged(MatchPlayer[] players) throws RemoteException;

    void onCommentsChanged(MatchComment[] comments) throws RemoteException;

    void onEventsChanged(MatchEvent[] events) throws RemoteException;

}
