/*
 * RxJava map step that lets a response through unchanged only when it is a BaseBean whose result
 * code is "00000000" in any letter case, and otherwise throws.
 */
package com.ixvonia.sdk.common.func;

import com.ixvonia.sdk.common.http.exception.RxNetException;
import com.ixvonia.sdk.common.http.exception.ServerException;
import com.ixvonia.sdk.common.http.model.BaseBean;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class BaseBeanFunc<T> implements Function<T, T> {
    @Override
    public T apply(@NonNull T bean) throws Exception {
        // Null input fails with code "1010" and a bean of any other type with "1001", both as
        // RxNetException.
        if(bean == null) {
            throw new RxNetException(new NullPointerException(), "1010");
        }
        if(!(bean instanceof BaseBean)) {
            throw new RxNetException(new RuntimeException("PARSE_ERROR"), "1001");
        }
        BaseBean baseBean = (BaseBean) bean;
        if (!baseBean.getResultCode().equalsIgnoreCase("00000000")) {
            // Any other code becomes a ServerException carrying the server's code and description.
            throw new ServerException(baseBean.getResultCode(), baseBean.getResultDesc());
        }
        return bean;
    }
}
