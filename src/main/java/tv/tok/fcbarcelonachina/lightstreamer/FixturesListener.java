package tv.tok.fcbarcelonachina.lightstreamer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*
 * Listener to receive events of the <code>fixtures</code> adapter.
 */
public interface FixturesListener extends IInterface {

	/**
	 * Notified an update to the fixtures for the <code>fixtures</code> adapter.
	 * @param fixtures the new fixtures.
	 * @throws RemoteException if a RPC-related error occurs.
	 */
	void onFixtures(FixturesEntry[] fixtures) throws RemoteException;

	/**
	 * Base class to be used as a listener stub in a service.
	 */
	abstract class FixturesListenerStub extends Binder implements FixturesListener {

		/**
		 * Create a new stub instance.
		 */
		public FixturesListenerStub() {
			// Registering under DESCRIPTOR lets asInterface return this stub unchanged for callers
			// in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an <code>IBinder</code> instance to a <code>FixturesListener</code> instance.
		 * @param binder the <code>IBinder</code> instance.
		 * @return the <code>FixturesListener</code> instance.
		 */
		public static FixturesListener asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// A local stub is returned as is, and anything else is wrapped in a proxy that parcels
			// each call.
			IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
			if ((iface != null) && (iface instanceof FixturesListener)) {
				return (FixturesListener)iface;
			}
			return new FixturesListenerProxy(binder);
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
				case TRANSACTION_onFixtures: {
					data.enforceInterface(DESCRIPTOR);
					// createTypedArray reads the length and the per-element null markers that
					// writeTypedArray produced, so a null array arrives as null.
					onFixtures(data.createTypedArray(FixturesEntry.CREATOR));
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(transactionCode, data, reply, flags);
		}

		private static class FixturesListenerProxy implements FixturesListener {

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onFixtures(FixturesEntry[] fixtures) throws RemoteException {
				// The parcels are recycled in finally whether transact succeeds or throws.
				Parcel _arg = Parcel.obtain();
				Parcel _res = Parcel.obtain();
				try {
					_arg.writeInterfaceToken(DESCRIPTOR);
					// The array must be written exactly as onTransact reads it back with
					// createTypedArray.
					_arg.writeTypedArray(fixtures, 0);
					remote.transact(TRANSACTION_onFixtures, _arg, _res, 0);
					// Rethrows an exception that the receiving side wrote into the reply.
					_res.readException();
				} finally {
					_res.recycle();
					_arg.recycle();
				}
			}

			FixturesListenerProxy(IBinder remote) {
				super();
				this.remote = remote;
			}

			// DATA

			private IBinder remote;

		}

		//DATA

		private static final String DESCRIPTOR = "tv.tok.fcbarcelonachina.lightstreamer.FixturesListener";
		/**
		 * This code must match on both sides of the binder, together with DESCRIPTOR.
		 */
		private static final int TRANSACTION_onFixtures = IBinder.FIRST_CALL_TRANSACTION;

	}

}
