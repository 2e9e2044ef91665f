/*
 * Same checks as BaseBeanStringDataFunc, but the data string is parsed as a JSON array, giving a
 * List of tClass elements.
 */
package com.ixvonia.sdk.common.func;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.ixvonia.sdk.common.basebean.BaseResponseStringData;
import com.ixvonia.sdk.common.http.exception.RxNetException;
import com.ixvonia.sdk.common.http.exception.ServerException;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.List;

public class BaseBeanStringListDataFunc<T> implements Function<BaseResponseStringData, List<T>> {
    private Class<T> tClass;

    public BaseBeanStringListDataFunc(Class<T> tClass) {
        this.tClass = tClass;
    }

    @Override
    public List<T> apply(@NonNull BaseResponseStringData bean) throws Exception {
        if(bean == null) {
            throw new RxNetException(new NullPointerException(), "1010,response is null");
        }
        // Checked before equalsIgnoreCase so a null code raises the "1001" RxNetException instead
        // of a NullPointerException.
        if(TextUtils.isEmpty(bean.getResultCode())) {
            throw new RxNetException(new RuntimeException("PARSE_ERROR"), "1001,result code is null");
        }
        if (!bean.getResultCode().equalsIgnoreCase("00000000")) {
            // Non-success codes surface as ServerException, which UCCallbackWrapper reports with
            // the server's code.
            throw new ServerException(bean.getResultCode(), bean.getResultDesc() + "");
        }
        List<T> obj = JSONArray.parseArray(bean.getData(), tClass);
        // When parseArray returns null, parsing "[]" substitutes an empty list, so subscribers
        // receive a list rather than null.
        if(obj == null) {
            obj = JSONArray.parseArray("[]", tClass);
        }
        return obj;
    }
}
