/*
 * Binder interface through which updated arrays of News reach a listener, in this process or
 * another one. Stub is the receiving end and registers itself under DESCRIPTOR. asInterface
 * returns that local object when it finds one, and otherwise wraps the binder in Proxy. Proxy
 * marshals the token and the array and transacts, and Stub.onTransact checks the token, rebuilds
 * the array and calls onNewsUpdated.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NewsListener extends IInterface {

    abstract class Stub extends android.os.Binder implements NewsListener {

        /**
         * Proxy writes this as the interface token and enforceInterface checks it, so both ends
         * must agree on the string.
         */
        private static final String DESCRIPTOR = "tv.tok.fcbarcelonachina.lightstreamer.NewsListener";
        private static final int TRANSACTION_onNewsUpdated = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static NewsListener asInterface(IBinder iBinder) {
            if ((iBinder==null)) {
                return null;
            }
            // Finds an object only when attachInterface ran in this process, letting in-process
            // callers bypass marshalling.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iInterface!=null)&&(iInterface instanceof NewsListener))) {
                return ((NewsListener)iInterface);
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
                case TRANSACTION_onNewsUpdated:
                    // Throws SecurityException when the incoming token differs from DESCRIPTOR.
                    input.enforceInterface(DESCRIPTOR);
                    // A null array sent by Proxy is read back as null, so onNewsUpdated can
                    // receive null.
                    this.onNewsUpdated(input.createTypedArray(News.CREATOR));
                    output.writeNoException();
                    return true;
            }
            return super.onTransact(transaction, input, output, flags);
        }

        private static class Proxy implements NewsListener {

            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onNewsUpdated(News[] news) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(news, 0);
                    // Flags 0 make this a blocking two-way call that returns only after the remote
                    // onTransact finishes.
                    remote.transact(TRANSACTION_onNewsUpdated, _data, _reply, 0);
                    // Rethrows locally any exception the stub recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even if transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onNewsUpdated(News[] news) throws RemoteException;

}
