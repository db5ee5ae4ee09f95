/*
 * Holds one record of a payment or coupon history, with amounts, pay type, product name, status
 * and timestamps, filled through setters and read back through getters. No method checks its
 * input. isSuccess and setCreatedTime are the only methods that derive a value instead of copying
 * a field.
 */
package com.qihoo.gamecenter.sdk.pay;

public class CouponItem {
    private int amount;

    /**
     * UI selection flag. It starts false on every new item and changes only through setClicked.
     */
    private boolean clicked = false;

    private int couponAmount;

    private long createdTime;

    private String id;

    private String payType;

    private String payTypeName;

    private String productName;

    private int qcoinAmount;

    /**
     * isSuccess treats status 0 as success. Any other value, including a negative one, counts as
     * not successful.
     */
    private int status;
    private String statusText;
    private int successTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setQcoinAmount(int qcoinAmount) {
        this.qcoinAmount = qcoinAmount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getPayType() {
        return this.payType;
    }
    
    public String getPayTypeName() {
        return payTypeName;
    }

    public String getProductName() {
        return productName;
    }

    public int getQcoinAmount() {
        return qcoinAmount;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public int getSuccessTime() {
        return successTime;
    }

    public boolean isSuccess() {
        return status == 0;
    }

    /**
     * Stores 1000 times the given value, so 1500 becomes 1500000. getCreatedTime returns the
     * scaled number, so passing that result back in here would scale it a second time.
     */
    public void setCreatedTime(long createdTime) {
        this.createdTime = (createdTime * 1000);
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setPayTypeName(String payTypeName) {
        this.payTypeName = payTypeName;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setSuccessTime(int successTime) {
        this.successTime = successTime;
    }

    public int getAmount() {
        return amount;
    }

    public void setCouponAmount(int couponAmount) {
        this.couponAmount = couponAmount;
    }

    public int getCouponAmount() {
        return couponAmount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
