/*
 * Copies three keys from Alipay's raw result map; a missing key leaves its field null, as the
 * empty constructor leaves all three.
 */
package com.priridex.pay.api;

import java.util.Map;

/**
 * The outcome of a payment; for Alipay its resultStatus ("9000" = paid), result and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult() {
    }

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // result has no getter here, so toString is where it shows.
        return "PayResult{resultStatus=" + resultStatus + ", memo=" + memo + ", result=" + result + "}";
    }
}
