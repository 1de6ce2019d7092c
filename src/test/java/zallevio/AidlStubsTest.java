/*
 * Exercises the AIDL Stub classes of the zallevio and pelvovio packages at the Binder level,
 * inside one process. One test drives a ZalleVioRestrictionsService.Stub by raw transactions: it
 * first asks for the interface descriptor, then sends setCallback with a plain Binder. The other
 * test checks what Stub.asInterface returns for null, for a foreign Binder and for a Stub object
 * itself.
 */
package zallevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelvovio.PelvoVioActivityCallback;

@RunWith(RobolectricTestRunner.class)
public class AidlStubsTest {
    @Test
    public void serviceAnswersThroughItsBinder() throws Exception {
        ZalleVioRestrictionsCallback[] received = new ZalleVioRestrictionsCallback[1];
        ZalleVioRestrictionsService.Stub service = new ZalleVioRestrictionsService.Stub() {
            @Override
            public void setCallback(ZalleVioRestrictionsCallback callback) {
                received[0] = callback;
            }
        };
        IBinder binder = service.asBinder();

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // INTERFACE_TRANSACTION is the standard Binder request for the interface descriptor. The
        // answer is written into reply, so reply is rewound to position 0 before it is read.
        assertTrue(binder.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        reply.setDataPosition(0);
        String descriptor = reply.readString();
        assertEquals(binder.getInterfaceDescriptor(), descriptor);

        Binder callbackBinder = new Binder();
        data = Parcel.obtain();
        // The descriptor read back above is sent as the interface token, followed by the callback
        // binder. The data parcel is then rewound, because after writing, its position sits at the
        // end and nothing would be read.
        data.writeInterfaceToken(descriptor);
        data.writeStrongBinder(callbackBinder);
        data.setDataPosition(0);
        assertTrue(binder.transact(ZalleVioRestrictionsService.Stub.TRANSACTION_setCallback, data, Parcel.obtain(), 0));
        assertNotNull(received[0]);
        // The callback handed to setCallback must wrap the exact Binder that was sent.
        assertSame(callbackBinder, received[0].asBinder());
    }

    @Test
    public void stubsAdaptBinders() {
        assertNull(PelvoVioActivityCallback.Stub.asInterface(null));
        assertNull(ZalleVioRestrictionsCallback.Stub.asInterface(null));
        Binder remote = new Binder();
        assertSame(remote, PelvoVioActivityCallback.Stub.asInterface(remote).asBinder());
        assertSame(remote, ZalleVioRestrictionsCallback.Stub.asInterface(remote).asBinder());
        // an in-process Stub is handed back itself, not a proxy
        PelvoVioActivityCallback.Stub pelvo = new PelvoVioActivityCallback.Stub() {
            // asBinder returns the Stub itself, so the object passed to asInterface is its own
            // binder.
            public IBinder asBinder() { return this; }
        };
        assertSame(pelvo, PelvoVioActivityCallback.Stub.asInterface(pelvo));
        ZalleVioRestrictionsCallback.Stub zalle = new ZalleVioRestrictionsCallback.Stub() {
            public IBinder asBinder() { return this; }
        };
        assertSame(zalle, ZalleVioRestrictionsCallback.Stub.asInterface(zalle));
    }
}
