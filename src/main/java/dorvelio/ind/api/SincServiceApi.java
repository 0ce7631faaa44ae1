/*
 * Defines a one-method Binder interface through which a client hands a SincServiceNotify callback
 * to a service. Stub is the receiving side: onTransact checks the descriptor, rebuilds the
 * callback from the binder it carries, and calls setServiceCommunicationInterface. asInterface
 * returns the local object when caller and Stub share a process, and otherwise wraps the binder in
 * Proxy, which writes the call into a Parcel and sends it with transact.
 */
package dorvelio.ind.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SincServiceApi extends IInterface{

	public abstract class Stub extends Binder implements SincServiceApi{

		private static final String DESCRIPTOR = "dorvelio.ind.api.SincServiceApi";
		
		public Stub(){
			
			// Registering under DESCRIPTOR lets queryLocalInterface find this object for
			// same-process callers.
			this.attachInterface(this, DESCRIPTOR);
			
		}
		
		public static SincServiceApi asInterface(IBinder obj){
			
			if(obj == null){
				return null;
			}
			
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			
			if(iin!=null && iin instanceof SincServiceApi){
				
				return (SincServiceApi)iin;
			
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
				
				case TRANSACTION_setServiceCommunicationInterface:{
					// Throws a SecurityException if the parcel's interface token is not
					// DESCRIPTOR.
					data.enforceInterface(DESCRIPTOR);
														
							SincServiceNotify _arg0;
							// A null binder yields a null callback, which is passed on as is.
							_arg0 = dorvelio.ind.api.SincServiceNotify.Stub.asInterface(data.readStrongBinder());
				            this.setServiceCommunicationInterface(_arg0);
				            reply.writeNoException();
				            return true;
					}
			
			}
			
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Proxy and Stub must use this same code for the call to be routed.
		 */
		static final int TRANSACTION_setServiceCommunicationInterface = (IBinder.FIRST_CALL_TRANSACTION + 0);
		
		private static class Proxy implements SincServiceApi{
			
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
			public void setServiceCommunicationInterface(SincServiceNotify callBack)
					throws RemoteException {
				
				Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                // A null callback is sent as a null binder, which the receiving side turns
	                // back into null.
	                _data.writeStrongBinder((((callBack!=null))?(callBack.asBinder()):(null)));
	                mRemote.transact(Stub.TRANSACTION_setServiceCommunicationInterface, _data, _reply, 0);
	                // Rethrows on this side any exception the remote implementation reported with
	                // writeNoException's counterpart.
	                _reply.readException();
	                
	            } finally {
	                // Both parcels come from the pool, so they are recycled even if transact
	                // throws.
	                _reply.recycle();
	                _data.recycle();
	            }
			}
		}

	}

	public abstract void setServiceCommunicationInterface(SincServiceNotify callBack)throws RemoteException;
	
}
