// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry).
// Alipay is never available here: every payment ends as cancelled by the user (6001), never paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
