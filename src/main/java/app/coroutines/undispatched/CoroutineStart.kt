@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")

package app.coroutines.undispatched

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    // The probed completion is what the lambda receives and what is resumed below, so probes see
    // both start and end.
    val probeCompletion = probeCoroutineCreated(completion)
    val result: Any? = try {
        val context = completion.context
        // Temporarily update the thread context, restored after the call
        val oldValue = updateThreadContext(context, null)
        // Thread context elements apply only while the synchronous part runs; finally restores
        // them even when the lambda throws.
        try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, probeCompletion) // call the lambda as suspendable lambda
        } finally {
            restoreThreadContext(context, oldValue) // result is ready, oldValue is restored
        }
    } catch(e: Throwable) {
        // if failed or thrown exception, resume with failure
        probeCompletion.resumeWith(Result.failure(e))
        // Returning here keeps the failure from being followed by a second, successful resume.
        return
    }
    // if can be safely resumed with non-COROUTINE_SUSPENDED
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        probeCompletion.resumeWith(Result.success(result as T))
    }
}

// Runs the block directly in this scope; returns its final state or COROUTINE_SUSPENDED
fun <T, R> ScopeCoroutine<T>.executeWithResult(receiver: R, block: suspend R.() -> T): Any? {
    val completion = this
    val result = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
    } catch (e: Throwable) {
        // A thrown exception is wrapped so it takes the same makeCompletingOnce path as a normal
        // result.
        CompletedExceptionally(e)
    }
    return if (result === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else {
        // Completes this scope at most once; COMPLETING_WAITING_CHILDREN means children still run
        // and the caller is resumed later.
        val state = makeCompletingOnce(result)
        when {
            state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
            // Failures of the block or of a child surface here as the scope's exception.
            state is CompletedExceptionally -> throw state.cause
            else -> state.unboxState()
        }
    }

}

/**
 * Like executeWithResult, except that a timeout of this very scope yields the block's own outcome
 * instead of the timeout.
 */
fun <T, R> ScopeCoroutine<T>.executeWithCancellation(receiver: R, block: suspend R.() -> T): Any? {
    val completion = this
    val result = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    return if (result === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else {
        val state = makeCompletingOnce(result)
        when {
            state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
            state is CompletedExceptionally -> when {
                // a timeout of this very coroutine is not rethrown; the block's own result is used
                (state.cause is TimeoutCancellationException && (state.cause as TimeoutCancellationException).coroutine === completion) -> when {
                    // If the block itself failed, its own exception is thrown in place of the
                    // timeout.
                    result is CompletedExceptionally -> throw result.cause
                    else -> result
                }
                else -> {
                    throw state.cause
                }
            }
            else -> state.unboxState()
        }
    }

}
