/*
 * Pairs a string resource id with a drawable resource id for one menu entry, and getDefaultData
 * builds the fixed list of such entries from two parallel arrays.
 */
package com.talmetro.ljlife.bean;

import com.talmetro.ljlife.R;

import java.util.ArrayList;

public class MyFirmInfo {
	private int firmName;
	private int firmIcon;

	/**
	 * Parallel to icons: entry i here labels icon i, and both arrays hold nine ids.
	 */
	private int[] names = {
			R.string.my_residence,
			R.string.residence_public,
			R.string.my_house,
			R.string.my_complaints,
			R.string.my_repair,
			R.string.meitian,
			R.string.yujian,
			R.string.my_address,
			R.string.my_payments
	};
	private int[] icons = {
			R.drawable.icon_residence,
			R.drawable.icon_my_judge,
			R.drawable.icon_house,
			R.drawable.icon_complaints,
			R.drawable.icon_repair,
			R.drawable.icon_topic,
			R.drawable.icon_active,
			R.drawable.icon_address,
			R.drawable.icon_payment
	};

	public int getFirmName() {
		return firmName;
	}

	public void setFirmName(int firmName) {
		this.firmName = firmName;
	}

	public int getFirmIcon() {
		return firmIcon;
	}

	public void setFirmIcon(int firmIcon) {
		this.firmIcon = firmIcon;
	}

	/**
	 * Creates one MyFirmInfo per index of names, so icons must be at least as long; list order
	 * follows array order, and each new entry also holds its own copy of both arrays.
	 */
	public ArrayList<MyFirmInfo> getDefaultData(){

		ArrayList<MyFirmInfo> infos = new ArrayList<MyFirmInfo>();
		for(int i=0;i<names.length;i++){
			MyFirmInfo info = new MyFirmInfo();
			info.setFirmName(names[i]);
			info.setFirmIcon(icons[i]);
			infos.add(info);
		}

		return infos;

	}

}
