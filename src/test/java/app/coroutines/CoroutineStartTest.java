/*
 * Checks that startCoroutine runs a block with a receiver on the empty context and passes its
 * result to the completion continuation.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import org.junit.Test;

public class CoroutineStartTest {
    @Test
    public void coroutineOnTheEmptyContextRunsAndResumesItsCompletion() {
        Object[] resumed = new Object[1];
        Object[] seenContext = new Object[1];
        Continuation<String> completion = new Continuation<String>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyContext.EMPTY;
            }

            @Override
            public void resumeWith(Object result) {
                resumed[0] = result;
            }
        };
        // The block returns its value directly instead of suspending, so that value is what
        // resumeWith receives.
        Function2<String, Continuation<? super String>, Object> block = (receiver, continuation) -> {
            seenContext[0] = continuation.getContext();
            return receiver + " resumed";
        };
        CoroutineStartKt.startCoroutine(block, "coroutine", completion);
        // The continuation handed to the block carries the completion's context.
        assertSame(EmptyContext.EMPTY, seenContext[0]);
        assertEquals("coroutine resumed", resumed[0]);
    }
}
