/*
 * Bridges a timed block to its caller's continuation: results pass straight through, and a
 * scheduled run cancels the job with a TimeoutException.
 */
package kotlinx.coroutines.experimental

import java.util.concurrent.TimeUnit

import kotlin.coroutines.experimental.Continuation
import kotlin.coroutines.experimental.CoroutineContext
import kotlin.jvm.JvmField

// Completion that cancels itself with a timeout exception when run
internal open class TimeoutCompletion<U,T: U>(
    private val time: Long,
    private val unit: TimeUnit,
    @JvmField protected val cont: Continuation<U>
) : JobSupport(true), Runnable, Continuation<T> {

    /**
     * Adding this job to the caller's context makes it the Job seen by code running under it.
     */
    override val context: CoroutineContext = cont.context + this

    override fun resume(value: T) { cont.resumeDirect(value) }
    override open fun resumeWithException(exception: Throwable) = cont.resumeDirectWithException(exception)

    override fun run() {
        cancel(TimeoutException(time, unit, this))
    }
}
