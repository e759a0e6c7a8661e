/*
 * Binder interface through which updated arrays of PlayerCard are delivered to a listener, locally
 * or in another process. Stub is the receiving side and registers itself under DESCRIPTOR.
 * asInterface returns that local object when it finds one, and otherwise wraps the binder in
 * Proxy. Proxy writes the token and the array and transacts, and Stub.onTransact verifies the
 * token, rebuilds the array with PlayerCard.CREATOR and calls onPlayerCardsUpdated.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PlayerCardsListener extends IInterface {

    abstract class Stub extends android.os.Binder implements PlayerCardsListener {

        /**
         * Proxy writes this as the interface token and enforceInterface checks it, so sender and
         * receiver must use the same string.
         */
        private static final String DESCRIPTOR = "tv.tok.fcbarcelonachina.lightstreamer.PlayerCardsListener";
        private static final int TRANSACTION_onPlayerCardsUpdated = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static PlayerCardsListener asInterface(IBinder iBinder) {
            if ((iBinder==null)) {
                return null;
            }
            // Returns an object only if attachInterface ran in this process, so local callers
            // avoid marshalling.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iInterface!=null)&&(iInterface instanceof PlayerCardsListener))) {
                return ((PlayerCardsListener)iInterface);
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
                case INTERFACE_TRANSACTION:
                    output.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onPlayerCardsUpdated:
                    // Throws SecurityException if the token sent by the caller differs from
                    // DESCRIPTOR.
                    input.enforceInterface(DESCRIPTOR);
                    // A null array written by Proxy is read back as null, so onPlayerCardsUpdated
                    // can be called with null.
                    this.onPlayerCardsUpdated(input.createTypedArray(PlayerCard.CREATOR));
                    output.writeNoException();
                    return true;
            }
            return super.onTransact(transaction, input, output, flags);
        }

        private static class Proxy implements PlayerCardsListener {

            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPlayerCardsUpdated(PlayerCard[] playerCards) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(playerCards, 0);
                    // Flags 0 make this a blocking two-way call that waits for the remote
                    // onTransact to return.
                    remote.transact(TRANSACTION_onPlayerCardsUpdated, _data, _reply, 0);
                    // Rethrows on this side any exception the stub wrote into the reply.
                    _reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onPlayerCardsUpdated(PlayerCard[] playerCards) throws RemoteException;

}
