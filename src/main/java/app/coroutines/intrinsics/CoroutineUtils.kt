/*
 * Builds an unstarted continuation for a suspend lambda with a receiver, using internal coroutine
 * classes. createCoroutine wraps the completion for debug probes. It then asks a compiled lambda
 * to create its own state-machine instance, or wraps any other suspend function value in one of
 * two private continuations, chosen by whether the context is empty. Resuming the returned
 * continuation runs the lambda, and intercept gives the dispatcher-wrapped form to resume through.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Clone of [kotlin.coroutines.intrinsics.createCoroutineUnintercepted]
 *
 * A suspendable lambda is a hidden object which extends [BaseContinuationImpl]
 *    so it can be casted to [BaseContinuationImpl] to call [BaseContinuationImpl.create]
 * */
public fun <R, T> (suspend (R) -> T).createCoroutine(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    val probeCompletion = probeCoroutineCreated(completion)
    // if it is a suspendable lambda, invoke its create() method
    // which creates a coroutine continuation
    return if (this is BaseContinuationImpl) {
        // create binds the receiver and completion to a new lambda instance without running its
        // body.
        create(receiver, probeCompletion)
    } else {
        // this is not a suspendable lambda but just a magic callable on the compiler level
        val context = probeCompletion.context
        // RestrictedContinuationImpl accepts only an empty context; any other context needs
        // ContinuationImpl, which carries it and supports interception.
        if (context == EmptyCoroutineContext)
            UninterceptedCoroutine(probeCompletion as Continuation<Any?>, this as Function2<Any?, Continuation<Any?>, Any?>, receiver)
        else
            InterceptedCoroutine(probeCompletion as Continuation<Any?>, context, this as Function2<Any?, Continuation<Any?>, Any?>, receiver)
    }
}

/**
 * Only a ContinuationImpl has an interceptor-wrapped form; any other continuation is returned
 * unchanged.
 */
public fun <T> Continuation<T>.intercept(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() as Continuation<T>? ?: this

private class UninterceptedCoroutine(
    completion: Continuation<Any?>,
    private val block: Function2<Any?, Continuation<Any?>, Any?>,
    private val receiver: Any?
) : RestrictedContinuationImpl(completion) {
    /**
     * 0 before start, 1 after the block is called, 2 once done; any further invokeSuspend throws.
     */
    private var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? =
            when (label) {
                0 -> {
                    // getOrThrow rethrows a failure the coroutine was started with. Otherwise the
                    // block gets this continuation, and its direct return value or
                    // COROUTINE_SUSPENDED becomes the result.
                    label = 1; result.getOrThrow(); block(receiver, this)
                }
                1 -> {
                    label = 2; result.getOrThrow()
                }
                else -> throw IllegalStateException("This coroutine had already completed")
            }
}

private class InterceptedCoroutine(
    // probed completion
    completion: Continuation<Any?>,
    context: CoroutineContext,

    private val block: Function2<Any?, Continuation<Any?>, Any?>,
    private val receiver: Any?
) : ContinuationImpl(completion, context) {
    private var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? =
            when (label) {
                0 -> {
                    label = 1; result.getOrThrow(); block(receiver, this)
                }
                1 -> {
                    label = 2; result.getOrThrow()
                }
                else -> throw IllegalStateException("This coroutine had already completed")
            }
}
