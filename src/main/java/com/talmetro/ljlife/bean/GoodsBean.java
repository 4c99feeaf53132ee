/*
 * Holds a totall count and a data list of GoodsInfo items, each with ids, image, name, price and
 * order total.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

import java.util.ArrayList;

public class GoodsBean extends BaseBean {

	public int totall;
	public ArrayList<GoodsInfo> data;

	/**
	 * 物业商城商品信息
	 *
	 */
	public class GoodsInfo {

		public String id;//商品id
		public String goodsSkuId;//商品skuId
		public String goodsSn;//商品编号
		public String goodsImage;//商品图片
		public String goodsName;//商品名称
		public float marketPrice;//市场价
		public int sumNumber;//累计订单数量

	}

}
