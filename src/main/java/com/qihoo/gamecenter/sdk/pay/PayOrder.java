/*
 * Gathers payment order parameters from an Intent's extras and builds them into a PayOrder through
 * its Builder. The Builder reads each value under a fixed extra key, and its setters can override
 * some of them afterwards. build() accepts the order only when both access token and qihoo user id
 * are non-empty, and returns null otherwise. Each build result, including null, is also kept in a
 * static field that getInstance returns until the next build or clearInstance.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

public class PayOrder {

    /**
     * Log tag used by Builder.isValid when a required value is missing.
     */
    private static String TAG = "PayOrderTemporary";

    private String accessToken;         // 必选 access_token
    private String qihooUserId;         // 必选 qihoo_user_id
    private String amount;              // amount
    private String rate;                // rate
    private String productName;         // product_name
    private String productId;           // product_id
    private String notifyUri;           // notify_uri
    private String appName;             // app_name

    private String appUserId;           // app_user_id
    private String appUserName;         // app_user_name
    private String appOrderId;          // app_order_id
    private String appExt1;             // app_ext_1
    private String appExt2;             // app_ext_2
    private String couponId;            // coupon_id
    private String couponAmount;        // coupon_amount

    private String qoneExt1;            // qone_ext1
    private String qoneExt2;            // qone_ext2
    private String qoneExt3;            // qone_ext3

    /**
     * Builder reads this from the screen_orientation extra, defaulting to true when the key is
     * absent.
     */
    private boolean screenOrientation;  // 横竖屏
    private String uiBackgroundPicture; // 背景图

    /**
     * The private constructor means instances come only from Builder.build. Note that the
     * parameter order puts appUserName before appUserId, and build passes them in that same order.
     */
    private PayOrder(String accessToken, String qihooUserId, String amount, String rate,
                     String productName, String productId, String notifyUri, String appName,
                     String appUserName, String appUserId, String appOrderId, String couponId, String couponAmount) {
        this.accessToken = accessToken;
        this.qihooUserId = qihooUserId;
        this.amount = amount;
        this.rate = rate;
        this.productName = productName;
        this.productId = productId;
        this.notifyUri = notifyUri;
        this.appName = appName;
        this.appUserId = appUserId;
        this.appUserName = appUserName;
        this.appOrderId = appOrderId;
        this.couponId = couponId;
        this.couponAmount = couponAmount;
    }

    /**
     * Private setters like this one are applied by Builder.build right after construction.
     */
    private void setScreenOrientation(boolean screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public boolean isScreenOrientation() {
        return this.screenOrientation;
    }

    public String getUiBackgroundPicture() {
        return this.uiBackgroundPicture;
    }

    private void setUiBackgroundPicture(String uiBackgroundPicture) {
        this.uiBackgroundPicture = uiBackgroundPicture;
    }

    private void setAppExt1(String appExt1) {
        this.appExt1 = appExt1;
    }

    private void setAppExt2(String appExt2) {
        this.appExt2 = appExt2;
    }

    public String getAppExt1() {
        return this.appExt1;
    }

    public String getAppExt2() {
        return this.appExt2;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getQihooUserId() {
        return this.qihooUserId;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getAppOrderId() {
        return this.appOrderId;
    }

    public String getAppUserId() {
        return this.appUserId;
    }

    public String getNotifyUri() {
        return this.notifyUri;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getRate() {
        return this.rate;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getAppUserName() {
        return this.appUserName;
    }

    public String getCouponId() {
        return this.couponId;
    }

    public String getCouponAmount() {
        return this.couponAmount;
    }

    public String getQoneExt1() {
        return this.qoneExt1;
    }

    public String getQoneExt2() {
        return this.qoneExt2;
    }

    public String getQoneExt3() {
        return this.qoneExt3;
    }

    /**
     * The qone setters are public, so these values can still change after the order is built.
     */
    public void setQoneExt1(String qoneExt1) {
        this.qoneExt1 = qoneExt1;
    }

    public void setQoneExt2(String qoneExt2) {
        this.qoneExt2 = qoneExt2;
    }

    public void setQoneExt3(String qoneExt3) {
        this.qoneExt3 = qoneExt3;
    }

    /**
     * Copies extras into its own fields first, and creates the PayOrder only in build.
     */
    public static class Builder {

        /**
         * Shared by every Builder: it holds the result of the most recent build call from any
         * instance.
         */
        private static PayOrder instance;

        private String accessToken;         // 必选
        private String qihooUserId;         // 必选
        private String amount;
        private String rate;
        private String productName;
        private String productId;
        private String notifyUri;
        private String appName;

        private String appUserName;
        private String appUserId;
        private String appExt1;
        private String appExt2;

        private String qoneExt1;
        private String qoneExt2;
        private String qoneExt3;
        private String appOrderId;
        private String couponId;
        private String couponAmount;

        private boolean screenOrientation;
        private String uiBackgroundPicture;

        /**
         * When the intent has no extras, every field stays null and screenOrientation stays false,
         * not the true default used when extras exist.
         */
        public Builder(Intent dataIntent) {
            Bundle extras = dataIntent.getExtras();
            if (extras != null) {
                this.screenOrientation = extras.getBoolean("screen_orientation", true);
                // The key is read exactly as spelled here, so the sender must use this same
                // spelling.
                this.uiBackgroundPicture = extras.getString("ui_background_pictrue");
                this.accessToken = extras.getString("access_token");
                this.qihooUserId = extras.getString("qihoo_user_id");
                this.amount = extras.getString("amount");
                this.rate = extras.getString("rate");
                this.productName = extras.getString("product_name");
                this.productId = extras.getString("product_id");
                this.notifyUri = extras.getString("notify_uri");
                this.appName = extras.getString("app_name");
                this.appUserName = extras.getString("app_user_name");
                this.appUserId = extras.getString("app_user_id");
                this.appExt1 = extras.getString("app_ext_1");
                this.appExt2 = extras.getString("app_ext_2");

                this.qoneExt1 = extras.getString("qone_ext1");
                this.qoneExt2 = extras.getString("qone_ext2");
                this.qoneExt3 = extras.getString("qone_ext3");
                this.appOrderId = extras.getString("app_order_id");
                this.couponId = extras.getString("coupon_id");
                this.couponAmount = extras.getString("coupon_amount");
            }
        }

        /**
         * These setters return the Builder so calls can be chained.
         */
        public Builder setAppExt1(String arg) {
            this.appExt1 = arg;
            return this;
        }

        public Builder setAppExt2(String arg) {
            this.appExt2 = arg;
            return this;
        }

        /**
         * The qone setters return void, so they cannot be part of a chain.
         */
        public void setQoneExt1(String qoneExt1) {
            this.qoneExt1 = qoneExt1;
        }

        public void setQoneExt2(String qoneExt2) {
            this.qoneExt2 = qoneExt2;
        }

        public void setQoneExt3(String qoneExt3) {
            this.qoneExt3 = qoneExt3;
        }

        public Builder setScreenOrientation(boolean screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public Builder setUiBackgroundPicture(String picture) {
            this.uiBackgroundPicture = picture;
            return this;
        }

        /**
         * instance is cleared first, so an invalid build leaves getInstance returning null rather
         * than an earlier order. For example, an empty access token returns null from both.
         */
        public PayOrder build() {
            instance = null;
            if (isValid()) {
                instance = new PayOrder(accessToken, qihooUserId, amount, rate, productName, productId, notifyUri, appName, appUserName, appUserId, appOrderId, couponId, couponAmount);
                instance.setScreenOrientation(screenOrientation);
                instance.setUiBackgroundPicture(uiBackgroundPicture);
                // The app extension values are applied after construction, so values set through
                // setAppExt1 or setAppExt2 before build are the ones kept.
                instance.setAppExt1(appExt1);
                instance.setAppExt2(appExt2);
            }
            return instance;
        }

        /**
         * Checks both required values and logs each missing one before returning, rather than
         * stopping at the first.
         */
        private boolean isValid() {
            boolean valid = true;
            if (TextUtils.isEmpty(accessToken)) {
                valid = false;
                SdkLogger.logDebug(TAG, "accessToken is null");
            }
            if (TextUtils.isEmpty(qihooUserId)) {
                valid = false;
                SdkLogger.logDebug(TAG, "qihooUserId is null");
            }
            return valid;
        }

        /**
         * Drops the shared last-built order, so getInstance returns null until the next valid
         * build.
         */
        public static void clearInstance() {
            instance = null;
        }

        /**
         * Returns the last build result from any Builder, which is null if that build failed
         * validation.
         */
        public static PayOrder getInstance() {
            return instance;
        }

    }
}
