/*
 * Binder interface through which updated arrays of Match are pushed to a listener, whether it is
 * in the same process or another one. Stub is the receiving side and registers itself under
 * DESCRIPTOR. asInterface returns that local object when it finds one, and otherwise wraps the
 * binder in Proxy. Proxy writes the token and the array and transacts, and Stub.onTransact checks
 * the token, rebuilds the array and calls onMatchesUpdated.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MatchesListener extends IInterface {

    abstract class Stub extends android.os.Binder implements MatchesListener {

        /**
         * Proxy writes this as the interface token and enforceInterface checks it, so both ends
         * must use the same string.
         */
        private static final String DESCRIPTOR = "tv.tok.fcbarcelonachina.lightstreamer.MatchesListener";
        private static final int TRANSACTION_onMatchesUpdated = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static MatchesListener asInterface(IBinder iBinder) {
            if ((iBinder==null)) {
                return null;
            }
            // Only finds an object if attachInterface ran in this process, so in-process callers
            // skip marshalling.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iInterface!=null)&&(iInterface instanceof MatchesListener))) {
                return ((MatchesListener)iInterface);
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
                case TRANSACTION_onMatchesUpdated:
                    // Throws SecurityException if the caller's token differs from DESCRIPTOR.
                    input.enforceInterface(DESCRIPTOR);
                    // A null array written by Proxy is read back as null, so onMatchesUpdated can
                    // receive null.
                    this.onMatchesUpdated(input.createTypedArray(Match.CREATOR));
                    output.writeNoException();
                    return true;
            }
            return super.onTransact(transaction, input, output, flags);
        }

        private static class Proxy implements MatchesListener {

            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onMatchesUpdated(Match[] matches) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(matches, 0);
                    // Flags 0 make this a blocking two-way call that waits until the remote
                    // onTransact returns.
                    remote.transact(TRANSACTION_onMatchesUpdated, _data, _reply, 0);
                    // Rethrows on this side any exception the stub recorded in the reply.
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

    void onMatchesUpdated(Match[] matches) throws RemoteException;

}
