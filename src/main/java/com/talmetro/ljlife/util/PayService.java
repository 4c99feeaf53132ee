/*
 * Runs an Alipay payment for one order and reports a result code to PayListener. startAliPay asks
 * the server for a signed order string, and pay hands that string to PayTask on a worker thread.
 * The outcome comes back through mHandler: a cancel status is reported at once, and any other
 * status is checked with the server by verifyPayResult. That last step reads the token and order
 * id stored by startAliPay. setPayListener must be called before startAliPay for any result to be
 * delivered.
 */
package com.talmetro.ljlife.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.app.common.http.IResponseCallback;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.bean.AliResultBean;
import com.talmetro.ljlife.bean.AliSignBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.util.ali.AliPayUtil;
import com.talmetro.ljlife.util.ali.PayResult;

public class PayService {
    private Activity ac;
    private String mToken;
    private String mOrderId;

    private PayListener mListener;

    /**
     * A Handler built without a Looper binds to the thread that constructs PayService, so results
     * are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what 1 is the message pay() sends; other codes are ignored.
                case 1: {
                    // msg.obj carries the raw result string returned by PayTask.pay.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // "6001" 表示用户取消支付，其他结果交由服务端确认
                    if (TextUtils.equals(resultStatus, "6001")) {
                        if (mListener != null) {
                            mListener.onFinish(3);
                        }
                    } else {
                        // mOrderId is the order from the latest startAliPay call.
                        verifyPayResult(mOrderId);
                    }
                    break;
                }
            }
        }
    };

    /**
     * 结果码：1 成功，2 失败，3 取消，4 支付中，5 异常
     */
    public interface PayListener {
        void onFinish(int resultCode);
    }

    public PayService(Activity ac) {
        this.ac = ac;
    }

    public void setPayListener(PayListener listener) {
        mListener = listener;
    }

    public void startAliPay(String token, String orderId) {
        mToken = token;
        mOrderId = orderId;
        HttpApi.requestAliSignById(token, orderId, new IResponseCallback<AliSignBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(AliSignBean bean) {
                // A usable sign response needs boolStatus and both parts non-empty. Otherwise the
                // server message is toasted when a bean came back, and code 5 is reported.
                if (bean != null && bean.boolStatus && !TextUtils.isEmpty(bean.preSignStr) && !TextUtils.isEmpty(bean.signResult)) {
                    StringBuilder builder = new StringBuilder(bean.preSignStr);
                    builder.append("&sign=\"");
                    // For example, preSignStr a=1 and signResult S build a=1&sign="S"& followed by
                    // AliPayUtil.getSignType().
                    builder.append(bean.signResult).append("\"&").append(AliPayUtil.getSignType());

                    pay(builder.toString());
                } else {
                    if (bean != null) {
                        ToastUtil.show(ac, bean.message);
                    }
                    if (mListener != null) {
                        mListener.onFinish(5);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.show(ac, e.toString());
                if (mListener != null) {
                    mListener.onFinish(5);
                }
            }
        });
    }

    private void pay(final String signOrder) {
        // PayTask.pay blocks until the payment flow returns, so it runs on its own thread and
        // posts the result back instead of calling the listener here.
        new Thread() {
            @Override
            public void run() {
                super.run();
                PayTask task = new PayTask(ac);
                String result = task.pay(signOrder, true);
                Message msg = mHandler.obtainMessage();
                // what must be 1 to match the case in mHandler.
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    private void verifyPayResult(String orderId) {
        HttpApi.requestAliPayResult(mToken, orderId, new IResponseCallback<AliResultBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(AliResultBean bean) {
                if (bean != null && bean.boolStatus && mListener != null) {
                    String resultCode = bean.result_code;
                    // An empty result_code counts as failure (2). CANCEL gives 3, USERPAYING gives
                    // 4, SUCCESS gives 1, and any other code gives 2.
                    if (TextUtils.isEmpty(resultCode)) {
                        mListener.onFinish(2);
                    } else {
                        if (TextUtils.equals(resultCode, "CANCEL")) { // 主动退出
                            mListener.onFinish(3);
                        } else if (TextUtils.equals(resultCode, "USERPAYING")) {
                            mListener.onFinish(4);
                        } else if (TextUtils.equals(resultCode, "SUCCESS")) {
                            mListener.onFinish(1);
                        } else {
                            mListener.onFinish(2);
                        }
                    }
                } else {
                    // A failed or missing response reports 5, with the server message toasted if a
                    // bean came back.
                    if (bean != null) {
                        ToastUtil.show(ac, bean.message);
                    }
                    if (mListener != null) {
                        mListener.onFinish(5);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // A request error is toasted as the exception text and reported as 5.
                ToastUtil.show(ac, e.toString());
                if (mListener != null) {
                    mListener.onFinish(5);
                }
            }
        });
    }
}
