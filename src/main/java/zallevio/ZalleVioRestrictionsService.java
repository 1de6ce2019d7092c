package zallevio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service with a single call, which hands over a callback binder.
 */
public interface ZalleVioRestrictionsService extends IInterface {
    void setCallback(ZalleVioRestrictionsCallback callback);

    abstract class Stub extends Binder implements ZalleVioRestrictionsService {

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // Codes outside this range, such as INTERFACE_TRANSACTION, are system transactions
            // that carry no interface token, so the check is skipped for them.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                // If this was one of our method calls, ensure the caller wrote
                // the matching interface token.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Binder.INTERFACE_TRANSACTION is called when a client wants to connect
                // to check if we're a compatible interface. Because we implement this
                // method, just write the interface token to acknowledge and it will mark
                // us compatible.
                case Binder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setCallback: {
                    // A null strong binder becomes a null callback and is passed on as is. Nothing
                    // is written to reply.
                    ZalleVioRestrictionsCallback callback = ZalleVioRestrictionsCallback.Stub
                            .asInterface(data.readStrongBinder());
                    this.setCallback(callback);
                    return true;
                }
            }
            // Any other code goes to Binder, which handles the system codes.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static final int FIRST_CALL_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 0;
        /**
         * Same value as IBinder.LAST_CALL_TRANSACTION, the top of the range open to user-defined
         * calls.
         */
        static final int LAST_CALL_TRANSACTION = 0x00ffffff;
        private static final String DESCRIPTOR =
                "androidx.core.app.unusedapprestrictions.IZalleVioRestrictionsBackportService";
        /**
         * The calling side must send this same code for setCallback to be dispatched.
         */
        static final int TRANSACTION_setCallback = FIRST_CALL_TRANSACTION + 0;
    }
}
