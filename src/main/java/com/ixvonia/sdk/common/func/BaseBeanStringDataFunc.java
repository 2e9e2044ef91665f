/*
 * Maps a BaseResponseStringData to an instance of tClass: it rejects a null response, an empty
 * result code and any code other than "00000000" (case ignored), then parses the data string as a
 * JSON object with fastjson.
 */
package com.ixvonia.sdk.common.func;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixvonia.sdk.common.basebean.BaseResponseStringData;
import com.ixvonia.sdk.common.http.exception.RxNetException;
import com.ixvonia.sdk.common.http.exception.ServerException;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class BaseBeanStringDataFunc<T> implements Function<BaseResponseStringData, T> {
    private Class<T> tClass;

    public BaseBeanStringDataFunc(Class<T> tClass) {
        this.tClass = tClass;
    }

    @Override
    public T apply(@NonNull BaseResponseStringData bean) throws Exception {
        if(bean == null) {
            throw new RxNetException(new NullPointerException(), "1010,response is null");
        }
        // TextUtils.isEmpty covers both null and "", and running it first keeps the
        // equalsIgnoreCase call below from being made on a null code.
        if(TextUtils.isEmpty(bean.getResultCode())) {
            throw new RxNetException(new RuntimeException("PARSE_ERROR"), "1001,result code is null");
        }
        if (!bean.getResultCode().equalsIgnoreCase("00000000")) {
            // Appending "" turns a null description into the text "null".
            throw new ServerException(bean.getResultCode(), bean.getResultDesc() + "");
        }
        T obj = JSON.parseObject(bean.getData(), tClass);
        // Absent data yields an empty instance of tClass.
        if(obj == null) {
            obj = JSON.parseObject("{}", tClass);
        }
        return obj;
    }
}
