/*
 * Splits the raw string on semicolons and takes the braced value of each known key. Fields stay
 * null when the string is empty or a key is absent.
 */
package com.pelrirex.mansinthe.pay;

import android.text.TextUtils;

/**
 * Parses the Alipay SDK result string: resultStatus={...};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            } else if (resultParam.startsWith("memo")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // A part whose key matches but lacks the braces yields "" rather than null; for example,
        // "memo=x" gives "".
        if (!content.startsWith(prefix) || !content.endsWith("}")) {
            return "";
        }
        // Example: for "memo={ok}" (9 chars) with key memo, the prefix "memo={" is 6 long, so
        // substring(6, 8) gives "ok".
        return content.substring(prefix.length(), content.length() - 1);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
