/*
 * Joins the order fields as key="value" pairs separated by &, in a fixed order. The pairs are
 * followed by constant service, payment type, charset and timeout fields.
 */
package com.talmetro.ljlife.util.ali;

/**
 * Builds the Alipay mobile order string that the server signs and PayTask pays.
 */
public class AliPayUtil {

    public static String getOrderInfo(String partner, String seller, String notifyUrl, String orderId,
                                      String subject, String body, String price) {
        StringBuilder sb = new StringBuilder();
        // For example, partner "p", seller "s" and order "o" start the string with
        // partner="p"&seller_id="s"&out_trade_no="o"; each value is appended as given.
        sb.append("partner=\"").append(partner).append("\"");
        sb.append("&seller_id=\"").append(seller).append("\"");
        sb.append("&out_trade_no=\"").append(orderId).append("\"");
        sb.append("&subject=\"").append(subject).append("\"");
        sb.append("&body=\"").append(body).append("\"");
        sb.append("&total_fee=\"").append(price).append("\"");
        sb.append("&notify_url=\"").append(notifyUrl).append("\"");
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        sb.append("&it_b_pay=\"30m\"");
        return sb.toString();
    }

    /**
     * Gives the sign type as one pair in the same key="value" form, so it can be joined after the
     * order string.
     */
    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
