/*
 * Base for client-side Binder proxies that holds the remote IBinder and its interface descriptor.
 * A caller gets a Parcel from obtainParcel, which already starts with the descriptor as interface
 * token, and writes its arguments. It then passes the Parcel to transactAndRead for a two-way call
 * or to transactOneway for a one-way call. Both methods recycle the Parcel.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
   private final IBinder binder;
   private final String descriptor;

   protected RemoteProxy(IBinder binder, String descriptor) {
      this.binder = binder;
      this.descriptor = descriptor;
   }

   protected final Parcel obtainParcel() {
      Parcel parcel = Parcel.obtain();
      parcel.writeInterfaceToken(this.descriptor);
      return parcel;
   }

   @Override
   public final IBinder asBinder() {
      return this.binder;
   }

   /**
    * The data Parcel is recycled after the call, so callers must not reuse it. readException
    * rethrows any exception the remote side wrote into the reply.
    */
   protected final void transactAndRead(int code, Parcel data) throws RemoteException {
      Parcel reply = Parcel.obtain();

      try {
         this.binder.transact(code, data, reply, 0);
         reply.readException();
      } finally {
         data.recycle();
         reply.recycle();
      }
   }

   // Always sends transaction code 1 as a one-way call (flag 1), whatever code is passed.
   protected final void transactOneway(int code, Parcel data) {
      try {
         try {
            this.binder.transact(1, data, null, 1);
         } finally {
            data.recycle();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable, checked or not, without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
