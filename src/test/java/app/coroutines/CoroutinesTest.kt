/*
 * Tests for coroutine start helpers. Each test hands a block an Outcome, which records how the
 * coroutine ends. The shared pending field holds the continuation where a block suspends, so each
 * test resumes it by hand and then checks what the block returned. Each test clears pending after
 * resuming it, because the next round asserts that it is null. The scope helper runs a block
 * inside a ScopeCoroutine through the two execute functions, and the last two tests compare how
 * each one treats a value, a thrown error and a timeout. The suppression lets the file reach
 * declarations the compiler would otherwise hide from it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import app.coroutines.intrinsics.createCoroutine
import app.coroutines.intrinsics.intercept
import app.coroutines.undispatched.executeWithCancellation
import app.coroutines.undispatched.executeWithResult
import app.coroutines.undispatched.startCoroutineUndispatched
import java.io.IOException
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoroutinesTest {
    /**
     * Continuation that only stores the Result it is resumed with. A null result means the
     * coroutine has not finished yet. A dispatcher passed as its context is the one that intercept
     * finds.
     */
    class Outcome<T>(override val context: CoroutineContext = EmptyCoroutineContext) : Continuation<T> {
        var result: Result<T>? = null
        override fun resumeWith(result: Result<T>) {
            this.result = result
        }
    }

    /**
     * Set by a block at its suspension point and resumed by the test. It is reset to null after
     * each use, so a stale continuation cannot satisfy the next round.
     */
    private var pending: Continuation<Int>? = null

    /**
     * Suspends until pending is resumed, then adds the length. For example, resuming with 1 for
     * "abc" gives 1 + 3 = 4.
     */
    private suspend fun later(s: String): Int = suspendCoroutine<Int> { pending = it } + s.length

    /** A suspend lambda and a function reference (the other path), each suspending once. */
    private val blocks: List<suspend (String) -> Int> =
        listOf({ suspendCoroutine<Int> { c -> pending = c } + it.length }, ::later)

    @Test
    fun createCoroutineRunsBlockWhenResumedAndCompletesWithItsValue() {
        for (block in blocks) {
            val done = Outcome<Int>()
            // Creating the coroutine does not run the block yet, so pending is still null on the
            // next line.
            val coroutine = block.createCoroutine("abc", done)
            assertNull(pending)
            // Runs the block up to its suspension; it has not completed, so the outcome is still
            // null.
            coroutine.resume(Unit)
            assertNull(done.result)
            pending!!.resume(1)
            pending = null
            // Result is 1 + "abc".length = 4.
            assertEquals(4, done.result!!.getOrThrow())
        }
        val failed = Outcome<Int>()
        // Resuming with an exception before the block starts ends the coroutine with that
        // exception, and the block never runs, so pending stays null.
        blocks[1].createCoroutine("abc", failed).resumeWithException(IOException())
        assertTrue(failed.result!!.exceptionOrNull() is IOException)
        assertNull(pending)
    }

    @Test
    fun interceptGoesThroughTheContextsDispatcher() {
        val queue = ArrayDeque<Runnable>()
        // The executor only queues each Runnable, so every dispatch waits in the queue until the
        // test runs it by hand.
        val dispatcher = Executor { queue.add(it) }.asCoroutineDispatcher()
        for (block in blocks) {
            val done = Outcome<Int>(dispatcher)
            // After intercept, resume only queues the start, so nothing has run yet.
            block.createCoroutine("abc", done).intercept().resume(Unit)
            assertNull(pending)
            queue.removeFirst().run()
            // The suspended continuation is resumed through the same dispatcher, so the block
            // finishes only when the second queued task runs: 2 + 3 = 5.
            pending!!.resume(2)
            pending = null
            assertNull(done.result)
            queue.removeFirst().run()
            assertEquals(5, done.result!!.getOrThrow())
        }
        val plain = Outcome<Int>(dispatcher)
        // A continuation that is not a coroutine created here comes back from intercept as itself,
        // even with a dispatcher in its context.
        assertSame(plain, plain.intercept())
    }

    @Test
    fun startCoroutineUndispatchedRunsAtOnce() {
        val done = Outcome<Int>()
        val block: suspend String.() -> Int = { length }
        // The block runs at once in the caller, so the result is already set when the call
        // returns: "abc".length = 3.
        block.startCoroutineUndispatched("abc", done)
        assertEquals(3, done.result!!.getOrThrow())

        val failed = Outcome<Int>()
        val failing: suspend String.() -> Int = { throw IOException(this) }
        // The thrown exception goes to the completion instead of out of the call; its message is
        // the receiver, "bad".
        failing.startCoroutineUndispatched("bad", failed)
        assertEquals("bad", failed.result!!.exceptionOrNull()!!.message)
    }

    /**
     * Wraps the caller's continuation in a ScopeCoroutine with the same context. Whatever the
     * chosen execute call returns becomes this function's result, or the marker that the call
     * suspended.
     */
    private suspend fun <R> scope(cancellable: Boolean, block: suspend CoroutineScope.() -> R): R =
        suspendCoroutineUninterceptedOrReturn { uCont ->
            val coroutine = ScopeCoroutine(uCont.context, uCont)
            if (cancellable) coroutine.executeWithCancellation(coroutine, block)
            else coroutine.executeWithResult(coroutine, block)
        }

    @Test
    fun executeWithResultGivesTheBlocksOutcome(): Unit = runBlocking {
        // A plain value comes back unchanged, and a launched child does not change it.
        assertEquals(7, scope(false) { 7 })
        assertEquals(8, scope(false) { launch { delay(10) }; 8 })
        // An exception from the block reaches the caller; the inner runBlocking lets assertThrows
        // catch it.
        assertThrows(IOException::class.java) { runBlocking { scope(false) { throw IOException() } } }
    }

    @Test
    fun executeWithCancellationKeepsTheBlocksResultWhenTheScopeTimedOut(): Unit = runBlocking {
        // Cancels its own scope with a timeout that names the scope's own Job, then still returns
        // a value.
        val timedOut: suspend CoroutineScope.() -> String = {
            cancel(TimeoutCancellationException("timed out", coroutineContext[kotlinx.coroutines.Job]))
            "own"
        }
        // The cancellable variant keeps the block's value when the timeout belongs to this scope,
        // while the other variant below throws the timeout.
        assertEquals("own", scope(true, timedOut))
        assertThrows(TimeoutCancellationException::class.java) { runBlocking { scope(false, timedOut) } }
        val otherTimedOut: suspend CoroutineScope.() -> String = {
            cancel(TimeoutCancellationException("timed out", null))
            "own"
        }
        // A timeout that names no Job is not this scope's own, so even the cancellable variant
        // throws it.
        assertThrows(TimeoutCancellationException::class.java) { runBlocking { scope(true, otherTimedOut) } }
    }
}
