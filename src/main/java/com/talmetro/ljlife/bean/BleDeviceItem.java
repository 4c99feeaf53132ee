/*
 * Describes a scanned door lock, stored as one row per serial with the owner's mobile and
 * community, and passed between screens as a Parcelable. The Parcel constructor and writeToParcel
 * move the seven fields in one fixed order.
 */
package com.talmetro.ljlife.bean;

import android.os.Parcel;
import android.os.Parcelable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A door lock the user may open. Cached in table ble_device by serial (the _sn column) with the
 * owner's mobile and community; passed to TempPwdActivity as a Parcelable.
 */
@Table(name = "ble_device")
public class BleDeviceItem implements Parcelable {

    @Id(column = "_sn")
    public String sn;
    public String mac;
    public String name;
    public String key;
    public String mobile;
    public String community;
    public int rssi;  // 扫描到的信号强度

    public BleDeviceItem() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both methods, or every later value shifts.
     */
    protected BleDeviceItem(Parcel in) {
        sn = in.readString();
        mac = in.readString();
        name = in.readString();
        key = in.readString();
        mobile = in.readString();
        community = in.readString();
        rssi = in.readInt();
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sn);
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeString(key);
        dest.writeString(mobile);
        dest.writeString(community);
        dest.writeInt(rssi);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the item holds only strings and an int, and no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this creator for the framework to rebuild items, and arrays of items, from
     * a Parcel.
     */
    public static final Creator<BleDeviceItem> CREATOR = new Creator<BleDeviceItem>() {
        @Override
        public BleDeviceItem createFromParcel(Parcel in) {
            return new BleDeviceItem(in);
        }

        @Override
        public BleDeviceItem[] newArray(int size) {
            return new BleDeviceItem[size];
        }
    };
}
