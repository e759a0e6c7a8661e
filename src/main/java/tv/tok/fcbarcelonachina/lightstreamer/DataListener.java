package tv.tok.fcbarcelonachina.lightstreamer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Listener to receive events of the <code>data</code> adapter.
 */
public interface DataListener extends IInterface {

	/**
	 * Notifies an update to the data for the <code>data</code> adapter.
	 * @param data the new data.
	 * @throws RemoteException if a RPC-related error occurs.
	 */
	void onData(Data data) throws RemoteException;

	/**
	 * Base class to be used as a listener stub in a service.
	 */
	abstract class DataListenerStub extends Binder implements DataListener {

		/**
		 * Create a new stub instance.
		 */
		public DataListenerStub() {
			// Attaching under DESCRIPTOR lets queryLocalInterface hand back this stub to callers
			// in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an <code>IBinder</code> instance to a <code>DataListener</code> instance.
		 * @param binder the <code>IBinder</code> instance.
		 * @return the <code>DataListener</code> instance.
		 */
		public static DataListener asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// A caller in the same process gets the stub itself, and anyone else gets a proxy that
			// marshals each call over the binder.
			IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
			if ((iface != null) && (iface instanceof DataListener)) {
				return (DataListener)iface;
			}
			return new DataListenerProxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (transactionCode) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onData: {
					data.enforceInterface(DESCRIPTOR);
					Data _arg0;
					// A leading int says whether a Data follows. 0 means null, which matches the
					// proxy writing 0 for a null argument.
					if (0 != data.readInt()) {
						_arg0 = Data.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					onData(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(transactionCode, data, reply, flags);
		}

		private static class DataListenerProxy implements DataListener {

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onData(Data data) throws RemoteException {
				// Both parcels are recycled in finally, so they go back to the pool even when
				// transact throws.
				Parcel _arg = Parcel.obtain();
				Parcel _res = Parcel.obtain();
				try {
					_arg.writeInterfaceToken(DESCRIPTOR);
					if (data != null) {
						_arg.writeInt(1);
						data.writeToParcel(_arg, 0);
					} else {
						_arg.writeInt(0);
					}
					remote.transact(TRANSACTION_onData, _arg, _res, 0);
					// Rethrows any exception the receiving side recorded in the reply.
					_res.readException();
				} finally {
					_res.recycle();
					_arg.recycle();
				}
			}

			DataListenerProxy(IBinder remote) {
				super();
				this.remote = remote;
			}

			// DATA

			private IBinder remote;

		}

		// DATA

		private static final String DESCRIPTOR = "tv.tok.fcbarcelonachina.lightstreamer.DataListener";
		/**
		 * The stub and the proxy must agree on this code and on DESCRIPTOR.
		 */
		private static final int TRANSACTION_onData = IBinder.FIRST_CALL_TRANSACTION;

	}

}
