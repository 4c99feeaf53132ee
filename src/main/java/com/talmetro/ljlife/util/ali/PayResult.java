/*
 * Parses a payment result string of semicolon-separated key={value} parts into status, memo and
 * result. It then cuts result into four pieces: the unsigned part, the quoted signature, the order
 * info before &success=, and the success tail. The constructor does all parsing once and logs each
 * field. The getters only return what it left, which is null for anything not found.
 */
package com.talmetro.ljlife.util.ali;

import android.text.TextUtils;

import com.app.common.util.AppLog;

import java.util.Map;

public class PayResult {
    private Map<String, String> resultMap;
    private String resultStatus;
    private String memo;
    private String result;
    private static final String TAG_SIGN = "&sign=";
    private static final String TAG_SIGN_TYPE = "&sign_type=";
    private static final String CHAR_QUOTE = "\"";
    private static final String TAG_SUCCESS = "&success=";

    private String unsigned;
    private String signed;
    private String orderInfo;
    private String success;

    public PayResult(String rawResult) {

        // Null or empty input leaves every field null and skips the logging below.
        if (TextUtils.isEmpty(rawResult))
            return;

        String[] resultParams = rawResult.split(";");
        // Any cut that finds no tag throws from substring. The catch then ends the loop at that
        // point, keeping fields already set and leaving later ones null, memo included if it comes
        // after.
        try {
            for (String resultParam : resultParams) {
                // resultStatus must be tested before result, since it also starts with "result".
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = gatValue(resultParam, "resultStatus");
                } else if (resultParam.startsWith("result")) {
                    //result的值是接口 返回的值
                    result = gatValue(resultParam, "result");
                    //截取 unsigned（签名类型之前的内容）和 signed（引号内的签名）
                    unsigned = result.substring(0, result.indexOf(TAG_SIGN_TYPE));
                    // Skips "&sign=" and the opening quote, and endIndex drops the closing quote,
                    // so a result ending &sign="abc" gives signed = abc.
                    int startIndex = result.indexOf(TAG_SIGN) + TAG_SIGN.length() + CHAR_QUOTE.length();
                    int endIndex = result.length() - CHAR_QUOTE.length();
                    signed = result.substring(startIndex, endIndex);
                    //截取 orderInfo（&success= 之前的部分）和 success
                    orderInfo = unsigned.substring(0,unsigned.indexOf(TAG_SUCCESS));
                    // success starts at the tag, so it keeps "&success=" itself at its front.
                    success = unsigned.substring(unsigned.indexOf(TAG_SUCCESS), unsigned.length());
                } else if (resultParam.startsWith("memo")) {
                    memo = gatValue(resultParam, "memo");
                }

            }
        } catch (Exception e) {
        }
        AppLog.e("resultStatus = " + resultStatus);
        AppLog.e("result = " + result);
        AppLog.e("unsigned = " + unsigned);
        AppLog.e("signed = " + signed);
        AppLog.e("orderInfo = " + orderInfo);
        AppLog.e("success = " + success);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

    /**
     * Takes the text from after key={ up to the last closing brace, so "memo={a}b}" gives "a}b".
     */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    /**
     * The value runs from after domain=" up to the next quote.
     */
    public static String getOrderValue(String orderInfo, String domain) {
        // Uses the first occurrence of domain=" followed by the next quote: for a="1"&b="2" and
        // domain b it returns 2. If the prefix is absent, indexOf gives -1 and start becomes
        // prefix.length() - 1, which yields wrong text or an exception.
        String prefix = domain + "=\"";
        int start = orderInfo.indexOf(prefix) + prefix.length();
        return orderInfo.substring(start, orderInfo.indexOf(CHAR_QUOTE, start));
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

    public String getUnsigned() {
        return unsigned;
    }

    public String getSigned() {
        return signed;
    }

    public String getSuccess() {
        return success;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
