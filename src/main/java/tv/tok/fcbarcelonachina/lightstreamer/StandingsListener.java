/*
 * Binder interface through which updated arrays of StandingsEntry are pushed to a listener, in the
 * same process or another one. Stub is the receiving side and registers itself under DESCRIPTOR.
 * asInterface returns that local object when it finds one, and otherwise wraps the binder in
 * Proxy. Proxy writes the token and the array and transacts, and Stub.onTransact checks the token,
 * rebuilds the array with StandingsEntry.CREATOR and calls onStandingsUpdated.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface StandingsListener extends IInterface {

    abstract class Stub extends android.os.Binder implements StandingsListener {

        /**
         * Proxy writes this as the interface token and enforceInterface checks it, so both ends
         * need the identical string.
         */
        private static final String DESCRIPTOR = "tv.tok.fcbarcelonachina.lightstreamer.StandingsListener";
        private static final int TRANSACTION_onStandingsUpdated = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static StandingsListener asInterface(IBinder iBinder) {
            if ((iBinder==null)) {
                return null;
            }
            // Finds an object only if attachInterface ran in this process, so in-process callers
            // skip marshalling.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iInterface!=null)&&(iInterface instanceof StandingsListener))) {
                return ((StandingsListener)iInterface);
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
                case TRANSACTION_onStandingsUpdated:
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR.
                    input.enforceInterface(DESCRIPTOR);
                    // A null array written by Proxy is read back as null, so onStandingsUpdated
                    // can receive null.
                    this.onStandingsUpdated(input.createTypedArray(StandingsEntry.CREATOR));
                    output.writeNoException();
                    return true;
            }
            return super.onTransact(transaction, input, output, flags);
        }

        private static class Proxy implements StandingsListener {

            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStandingsUpdated(StandingsEntry[] standings) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(standings, 0);
                    // Flags 0 make this a blocking two-way call that waits until the remote
                    // onTransact returns.
                    remote.transact(TRANSACTION_onStandingsUpdated, _data, _reply, 0);
                    // Rethrows here any exception the stub recorded in the reply.
                    _reply.readException();
                } finally {
                    // The finally block recycles both parcels even if transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onStandingsUpdated(StandingsEntry[] standings) throws RemoteException;

}
