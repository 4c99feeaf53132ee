/*
 * Holds subject, detail, order_id and total_fee strings for one payment.
 */
package com.talmetro.ljlife.bean;

/**
 * 支付信息
 */
public class PayBean {

	public String subject;
	public String detail;
	public String order_id;
	public String total_fee;

}
