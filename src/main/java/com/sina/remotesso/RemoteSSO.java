/*
 * Binder interface with the descriptor "com.sina.sso.RemoteSSO", offering three calls. Clients
 * call Stub.asInterface to get either the service object itself or a Proxy2 that writes each call
 * into a Parcel and sends it with transact. On the service side, Stub.onTransact checks the
 * interface token, reads the arguments in the same order the proxy wrote them, calls the
 * implementation, and writes a no-exception header followed by the result. The TRANSACTION_ codes
 * tie the two sides together.
 */
package com.sina.remotesso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteSSO extends IInterface {

	public abstract String getSsoPackageName() throws RemoteException;

	public abstract String getSsoActivityName() throws RemoteException;
	
	public abstract boolean registerApp(String pkgName, String sign) throws RemoteException;

	abstract class Stub extends Binder implements RemoteSSO {

		/**
		 * A null binder yields null. A binder in the same process whose local interface is a
		 * RemoteSSO is returned directly, with no parceling. Any other binder is wrapped in a
		 * Proxy2.
		 */
		public static RemoteSSO asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface("com.sina.sso.RemoteSSO");
			return ((iin != null) && (iin instanceof RemoteSSO)) ? (RemoteSSO) iin
					: new RemoteSSO.Stub.Proxy2(obj);
		}

		@Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
			boolean result;
			switch (code) {
			// Answers the framework's descriptor query with the same string the proxies write as
			// their token.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.sina.sso.RemoteSSO");
				result = true;
				break;

			case TRANSACTION_getSsoPackageName:
			{
				// enforceInterface throws SecurityException when the caller's token differs from
				// this descriptor.
				data.enforceInterface("com.sina.sso.RemoteSSO");
				String _result = getSsoPackageName();
				reply.writeNoException();
				reply.writeString(_result);
				result = true;
			}
			break;

			case TRANSACTION_getSsoActivityName:
			{
				data.enforceInterface("com.sina.sso.RemoteSSO");
				String _result2 = getSsoActivityName();
				reply.writeNoException();
				reply.writeString(_result2);
				result = true;
			}
			break;

			case TRANSACTION_registerApp:
			{
				data.enforceInterface("com.sina.sso.RemoteSSO");
				String arg0 = data.readString();
				String arg1 = data.readString();
				boolean _result3 = registerApp(arg0, arg1);
				reply.writeNoException();
				// The boolean travels as 1 or 0; the proxy treats any nonzero value as true.
				int _r = (_result3) ? 1 : 0;
				reply.writeInt(_r);
				result = true;
			}
			break;

			default:{
				// Unknown codes go to Binder.onTransact, which handles the framework's own codes.
				result = super.onTransact(code, data, reply, flags);
			}

			}

			return result;
		}

		/**
		 * Each method obtains two Parcels and recycles them in finally, even when transact or
		 * readException throws.
		 */
		private static class Proxy2 implements RemoteSSO {
			private IBinder remote;

			Proxy2(IBinder obj) {
				this.remote = obj;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public String getSsoPackageName() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String result;
				try {
					_data.writeInterfaceToken("com.sina.sso.RemoteSSO");
					// Flags 0 makes this a blocking call that waits for the reply.
					this.remote.transact(TRANSACTION_getSsoPackageName, _data, _reply, 0);
					// Rethrows an exception the service wrote into the reply; the Stub writes
					// writeNoException before each result.
					_reply.readException();
					result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return result;
			}

			@Override
			public String getSsoActivityName() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String result;
				try {
					_data.writeInterfaceToken("com.sina.sso.RemoteSSO");
					this.remote.transact(TRANSACTION_getSsoActivityName, _data, _reply, 0);
					_reply.readException();
					result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return result;
			}

			@Override
			public boolean registerApp(String pkgName, String sign) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean result = false;
				try {
					_data.writeInterfaceToken("com.sina.sso.RemoteSSO");
					_data.writeString(pkgName);
					_data.writeString(sign);
					this.remote.transact(Stub.TRANSACTION_registerApp, _data, _reply, 0);
					_reply.readException();
					result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return result;
			}
		}

		/**
		 * Both sides must agree on these codes; reordering them breaks peers built with the old
		 * numbering.
		 */
		static final int TRANSACTION_getSsoPackageName = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getSsoActivityName = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_registerApp = IBinder.FIRST_CALL_TRANSACTION + 2;
	}
}
