/*
 * Defines a one-method Binder interface a service uses to send a long id_imovel back to a client
 * through callbackFromService. Stub unpacks the long in onTransact and calls the method.
 * asInterface returns the local object for same-process callers and otherwise wraps the binder in
 * Proxy, which marshals the value and sends it with transact.
 */
package dorvelio.ind.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SincServiceNotify extends IInterface{

	public abstract class Stub extends Binder implements SincServiceNotify{

		private static final String DESCRIPTOR = "dorvelio.ind.api.SincServiceNotify";
		
		public Stub(){
			
			// Registering under DESCRIPTOR lets queryLocalInterface return this object for
			// same-process callers.
			this.attachInterface(this, DESCRIPTOR);
			
		}
		
		public static SincServiceNotify asInterface(IBinder obj){
			
			if(obj == null){
				return null;
			}
			
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			
			if(iin!=null && iin instanceof SincServiceNotify){
				
				return (SincServiceNotify)iin;
			
			}
			
			return new Proxy(obj);
			
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code,Parcel data,Parcel reply,int flags) throws RemoteException{
			
			switch (code) {
				case INTERFACE_TRANSACTION:{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				
				case TRANSACTION_callbackFromService:{
					// Rejects a parcel whose interface token is not DESCRIPTOR with a
					// SecurityException.
					data.enforceInterface(DESCRIPTOR);
														
							long _arg0;
							_arg0 = data.readLong();
							this.callbackFromService(_arg0);
				            reply.writeNoException();
				            return true;
					}
			
			}
			
			// Codes other than the two handled here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Proxy and Stub must share this code for the call to be routed.
		 */
		static final int TRANSACTION_callbackFromService = (IBinder.FIRST_CALL_TRANSACTION + 0);
		
		private static class Proxy implements SincServiceNotify{
			
			private IBinder mRemote;
			
			Proxy(IBinder remote){
				
				mRemote = remote;
				
			}
			
			@Override
			public IBinder asBinder(){
				
				return mRemote;
				
			}

			public String getInterfaceDescriptor() {
	            
				return DESCRIPTOR;
	            
			}
			 
			@Override
			public void callbackFromService(long id_imovel)
					throws RemoteException {
				
				Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeLong(id_imovel);
	                mRemote.transact(Stub.TRANSACTION_callbackFromService, _data, _reply, 0);
	                // Rethrows locally any exception the remote side recorded in the reply.
	                _reply.readException();
	                
	            } finally {
	                // Recycling in finally returns both pooled parcels even when transact throws.
	                _reply.recycle();
	                _data.recycle();
	            }
			}
		}

	}

	public abstract void callbackFromService(long id_imovel)throws RemoteException;
	
}
