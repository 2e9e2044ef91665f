/*
 * Observer<Int> that only writes each RxJava event to the log with a fixed text. It keeps no state
 * and never disposes the Disposable it receives.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.util.Timber
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ParseCardRuleObserver : Observer<Int> {

    override fun onSubscribe(d: Disposable) {
        Timber.d("KeyCode.INSERT_CARD == type || KeyCode.PULL_OUT_CARD == type _onSubscribe")
    }

    override fun onNext(t: Int) {
        Timber.d("KeyCode.INSERT_CARD == type || KeyCode.PULL_OUT_CARD == type _onNext = $t")
    }

    /**
     * The error is only logged, not rethrown or retried.
     */
    override fun onError(e: Throwable) {
        Timber.d("KeyCode.INSERT_CARD == type || KeyCode.PULL_OUT_CARD == type _onError=" + e.message)
    }

    override fun onComplete() {
        Timber.d("KeyCode.INSERT_CARD == type || KeyCode.PULL_OUT_CARD == type _onComplete")
    }

}
