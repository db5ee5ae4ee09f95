/*
 * A selectable coupon entry that holds its code, source, value, validity window, state and the
 * apps it applies to, mostly as strings. It implements Checkable so list UI can check and toggle
 * it. Entries are identified by code alone.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.widget.Checkable;

public class PayType implements Checkable {
    
    /**
     * Selection state only. It is not part of equals or hashCode, so toggling an entry never
     * changes its set membership.
     */
    private boolean checked = false;

    private String beginTime;

    private String code;

    private String couponSource;

    private String description;

    private String invalidTime;

    private String minMoney;

    private String money;

    private String state;

    /**
     * The array is stored and returned as it is, so a change made through either reference is
     * shared.
     */
    private String[] validApps;

    public void setValidApps(String[] validApps) {
        this.validApps = validApps;
    }

    public String getCode() {
        return this.code;
    }

    public String getCouponSource() {
        return this.couponSource;
    }

    public String getDescription() {
        return this.description;
    }

    public String getInvalidTime() {
        return this.invalidTime;
    }

    @Override
    public boolean equals(Object coupon) {
            // Two entries count as equal when their codes match. The hash comes from code
            // alone.
            return (coupon instanceof PayType) && this.code.equals(((PayType) coupon).code);
    }

    public String getBeginTime() {
        return this.beginTime;
    }

    public String getMoney() {
        return money;
    }

    public String getState() {
        return state;
    }

    /**
     * Uses the same field as equals, which keeps the two consistent. Change code only before the
     * entry goes into a hash-based collection, or the entry stays filed under its old hash.
     */
    @Override
    public int hashCode() {
        return this.code.hashCode();
    }

    public String[] getValidApps() {
        return this.validApps;
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean check) {
        this.checked = check;
    }

    /**
     * toggle goes through setChecked, so an override of setChecked also sees toggles.
     */
    @Override
    public void toggle() {
        setChecked(!this.checked);
    }

    public String getMinMoney() {
        return this.minMoney;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCouponSource(String couponSource) {
        this.couponSource = couponSource;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    public void setMinMoney(String minMoney) {
        this.minMoney = minMoney;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }
}
