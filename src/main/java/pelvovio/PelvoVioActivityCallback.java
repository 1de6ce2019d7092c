/*
 * Declares a Binder callback interface with no calls beyond asBinder, together with its Stub base
 * class. The Stub registers itself under its descriptor. asInterface returns null for a null
 * binder, returns the local object when the binder lives in this process and implements the
 * interface, and otherwise wraps the binder in a Proxy that only hands the remote binder back.
 */
package pelvovio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface PelvoVioActivityCallback extends IInterface {

    public static abstract class Stub extends Binder implements PelvoVioActivityCallback {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IPelvoVioActivityCallback interface,
         * generating a proxy if needed.
         */
        public static PelvoVioActivityCallback asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof PelvoVioActivityCallback))) {
                return ((PelvoVioActivityCallback)iin);
            }
            return new Proxy(obj);
        }

        private static class Proxy implements PelvoVioActivityCallback
        {
            private IBinder mRemote;
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }
        }
        /**
         * The constructor and asInterface both key on this string, so the other side must use the
         * same one.
         */
        static final String DESCRIPTOR = "android.support.customtabs.trusted.IPelvoVioActivityCallback";
    }
}
