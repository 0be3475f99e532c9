/*
 * Binder IPC contract for controlling a running conversion: cancel, query, pause and resume. The
 * service side extends Stub, whose onTransact checks the interface token and routes each
 * transaction code to the matching method. Clients call asInterface on the bound IBinder, which
 * returns the local object in the same process or a Proxy otherwise. The Proxy writes the token,
 * sends the shared code and reads back any exception and result. Stub and Proxy stay in step only
 * through DESCRIPTOR and the TRANSACTION constants.
 */
package unnamed;

import android.os.IBinder;

public interface IConverterService extends android.os.IInterface {
	public void cancelConversion() throws android.os.RemoteException;

	public boolean isConverting() throws android.os.RemoteException;
	
	public void pauseConversion() throws android.os.RemoteException;

	public void resumeConversion() throws android.os.RemoteException;

	public static abstract class Stub extends android.os.Binder implements
			unnamed.IConverterService {
		/**
		 * Both sides must use this exact string: the Proxy writes it as the interface token and
		 * enforceInterface in onTransact rejects calls carrying any other token.
		 */
		private static final String DESCRIPTOR = "com.zennerix.coddyconverter.Iserviceconverter";

		public Stub() {
			// attachInterface registers this object under DESCRIPTOR, which is what lets
			// queryLocalInterface in asInterface return it directly to callers in the same
			// process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static unnamed.IConverterService asInterface(
				android.os.IBinder binder) {
			// A null binder, such as before the service connection is made, yields null rather
			// than a Proxy.
			if ((binder == null)) {
				return null;
			}
			android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof unnamed.IConverterService))) {
				return ((unnamed.IConverterService) iin);
			}

			// A binder from another process has no local interface, so calls are wrapped in a
			// Proxy that marshals them across the Binder.
			return new Proxy(binder);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// FIRST_CALL_TRANSACTION is 1, so the cases TRANSACTION_CancelConvertion through
			// TRANSACTION_ResumeConvertion are codes 1 to 4. Renumbering one side without the other sends
			// calls to the wrong method. Unknown codes fall through to Binder.onTransact.
			switch (code) {
			// Answers the framework's descriptor query with DESCRIPTOR, without checking a token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_CancelConvertion: {
				data.enforceInterface(DESCRIPTOR);
				this.cancelConversion();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isConverting: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isConverting();
				reply.writeNoException();
				// The boolean travels as an int, 1 or 0; Proxy.isConverting treats any non-zero
				// value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			
			case TRANSACTION_PauseConvertion: {
				data.enforceInterface(DESCRIPTOR);
				this.pauseConversion();
				reply.writeNoException();
				return true;
			}
			
			case TRANSACTION_ResumeConvertion: {
				data.enforceInterface(DESCRIPTOR);
				this.resumeConversion();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side stub: each method obtains request and reply parcels, writes the token,
		 * transacts synchronously with flags 0, and then calls readException, which rethrows an
		 * exception the remote side reported.
		 */
		static final class Proxy implements unnamed.IConverterService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void cancelConversion() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				// The finally block recycles both parcels even when transact or readException
				// throws, so pooled parcels are always returned.
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_CancelConvertion, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isConverting() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isConverting, _data,
							_reply, 0);
					_reply.readException();
					// The reply must be read in the order the Stub wrote it: the no-exception
					// marker first, then the int.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override
			public void pauseConversion() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_PauseConvertion, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void resumeConversion() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_ResumeConvertion, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}


		}

		/**
		 * These four codes run from FIRST_CALL_TRANSACTION upward; the order here defines which
		 * method each code reaches on both sides.
		 */
		static final int TRANSACTION_CancelConvertion = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_isConverting = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_PauseConvertion = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_ResumeConvertion = (IBinder.FIRST_CALL_TRANSACTION + 3);
	

	}

}
