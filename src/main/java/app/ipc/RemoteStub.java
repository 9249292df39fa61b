/*
 * Base for server-side Binder objects that registers itself under a descriptor. For calls in the
 * user code range it checks the incoming interface token against that descriptor, then hands each
 * call to the subclass through dispatchTransaction.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements IInterface {
   protected RemoteStub(String descriptor) {
      this.attachInterface(this, descriptor);
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Codes above the user range go to the system handler first
      if (code <= 16777215) {
         data.enforceInterface(this.getInterfaceDescriptor());
      } else if (super.onTransact(code, data, reply, flags)) {
         return true;
      }

      return this.dispatchTransaction(code, data, reply, flags);
   }

   /**
    * Its result is returned from onTransact unchanged and tells Binder whether the code was
    * handled.
    */
   protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);
}
