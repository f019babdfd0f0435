package com.zaldeto.reader.me.bean;

import java.util.Map;

/**
 * The answer of the Alipay payment call: a map holding resultStatus ("9000" when paid) and
 * result.
 */
public class PayResult {

    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
        parse();
    }

    /**
     * Reads the three parts from the map; a missing map or part leaves them null.
     */
    public void parse() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
