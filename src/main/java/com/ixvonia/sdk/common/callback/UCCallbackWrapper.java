/*
 * Adapts a UCCallback into the RxJava 2 handler types a subscribe call takes: a Consumer for
 * items, a Consumer for errors, an Action for completion and a Consumer for the Disposable. Each
 * handler forwards to the matching callback method and does nothing when the callback is null, so
 * a caller may pass null to ignore results.
 */
package com.ixvonia.sdk.common.callback;

import com.ixvonia.sdk.common.http.exception.ServerException;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * wrapper  this callback for consumer of this sdk
 * @param <T> entity of result
 */

public class UCCallbackWrapper<T> {
    private Consumer<T> onNext;
    private Consumer<Throwable> onError;
    private Action onComplete;
    private Consumer<Disposable> onSubscribe;
    /**
     * The handlers built below capture the constructor argument rather than this field, so
     * changing the field later does not redirect them.
     */
    UCCallback<T> callback;

    public UCCallbackWrapper(final UCCallback<T> callback) {
        this.callback = callback;
        this.onError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                if(callback != null) {
                    // A ServerException, such as the one BaseBeanFunc throws for a non-success
                    // result code, passes its own error code; any other Throwable arrives with a
                    // null code.
                    if(e instanceof ServerException) {
                        ServerException exception = (ServerException) e;
                        callback.onError(exception.getErrCode(), exception);
                    }else {
                        callback.onError(null, e);
                    }

                }
            }
        };
        this.onNext = new Consumer<T>() {
            @Override
            public void accept(T t) throws Exception {
                if(callback != null) {
                    callback.onSuccess(t);
                }
            }
        };
        this.onComplete = new Action() {
            @Override
            public void run() throws Exception {
                if(callback != null) {
                    callback.onCompleted();
                }
            }
        };
        // Left empty, so the Disposable handed over on subscription is not kept here.
        this.onSubscribe = new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {

            }
        };
    }

    /**
     * error call back
     */
    public Consumer<Throwable> getOnError() {
        return onError;
    }

    /**
     * success call back
     */
    public Consumer<T> getOnNext() {
        return onNext;
    }

    /**
     * complete call back
     */
    public Action getOnComplete() {
        return onComplete;
    }

    /**
     * other action call back
     */
    public Consumer<Disposable> getOnSubscribe() {
        return onSubscribe;
    }

    /**
     * get Callback
     */
    public UCCallback<T> getCallback() {
        return callback;
    }
}
