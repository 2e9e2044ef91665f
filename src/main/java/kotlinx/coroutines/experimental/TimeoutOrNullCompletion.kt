/*
 * Turns its own timeout into a null result, while other failures reach the caller unchanged.
 */
package kotlinx.coroutines.experimental

import java.util.concurrent.TimeUnit

import kotlin.coroutines.experimental.Continuation

// Completion that resumes with null when its own timeout fires
private class TimeoutOrNullCompletion<T>(
    time: Long,
    unit: TimeUnit,
    cont: Continuation<T?>
) : TimeoutCompletion<T?,T>(time, unit, cont) {

    override fun resumeWithException(exception: Throwable) {
        // The identity check on coroutine lets an enclosing timeout's exception, which names a
        // different completion, keep propagating.
        if (exception is TimeoutException && exception.coroutine === this)
            cont.resumeDirect(null)
        else
            cont.resumeDirectWithException(exception)
    }
}
