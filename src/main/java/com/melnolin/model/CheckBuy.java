/*
 * Holds the result of a payment check (order id, pay method, product name, price, status and pay
 * URL) as strings. writeToParcel and the protected Parcel constructor carry the fields in
 * declaration order.
 */
package com.melnolin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 检查支付状态
 */
public class CheckBuy implements Parcelable {
    /**
     * Every field starts as "", so a new instance returns "" from its getters rather than null.
     */
    private String orderId = "";
    private String payMethod = "";
    private String productName = "";
    private String price = "";
    private String status = "";
    private String payUrl = "";

    public CheckBuy() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeString(this.payMethod);
        dest.writeString(this.productName);
        dest.writeString(this.price);
        dest.writeString(this.status);
        dest.writeString(this.payUrl);
    }

    /**
     * Reads in the same sequence writeToParcel writes. A null string written there comes back as
     * null and replaces the "" default.
     */
    protected CheckBuy(Parcel in) {
        this.orderId = in.readString();
        this.payMethod = in.readString();
        this.productName = in.readString();
        this.price = in.readString();
        this.status = in.readString();
        this.payUrl = in.readString();
    }

    public static final Creator<CheckBuy> CREATOR = new Creator<CheckBuy>() {
        @Override
        public CheckBuy createFromParcel(Parcel source) {
            return new CheckBuy(source);
        }

        @Override
        public CheckBuy[] newArray(int size) {
            return new CheckBuy[size];
        }
    };

    public String getPayUrl() {
        return payUrl;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * payMethod and status have setters but no getters in this class. Their values leave the
     * object only through writeToParcel.
     */
    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
