/*
 * Declares a Binder callback interface, with a Stub that registers itself under its descriptor.
 * asInterface returns null for a null binder, returns the local object when queryLocalInterface
 * finds one implementing this interface, and otherwise returns a Proxy.
 * ZalleVioRestrictionsService's Stub uses asInterface to turn the binder read from a setCallback
 * transaction into this type.
 */
package zallevio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ZalleVioRestrictionsCallback extends IInterface {

    public static abstract class Stub extends Binder implements ZalleVioRestrictionsCallback {
        /**
         * The constructor and asInterface both use this string, so the remote side must write the
         * same token.
         */
        private static final String DESCRIPTOR
          = "androidx.core.app.unusedapprestrictions.IZalleVioRestrictionsBackportCallback";
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IZalleVioRestrictionsBackportCallback interface,
         * generating a proxy if needed.
         */
        public static ZalleVioRestrictionsCallback asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
                android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof ZalleVioRestrictionsCallback))) {
                return ((ZalleVioRestrictionsCallback)iin);
            }
            return new Proxy(obj);
        }

        /**
         * Proxy only holds the remote binder and returns it from asBinder; it adds no calls of its
         * own.
         */
        private static class Proxy implements ZalleVioRestrictionsCallback
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }
        }
    }
}
