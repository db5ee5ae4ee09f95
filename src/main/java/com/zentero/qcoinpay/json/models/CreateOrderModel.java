/*
 * Holds an order token and its secret key as public fields, both set by the constructor.
 */
package com.zentero.qcoinpay.json.models;

public class CreateOrderModel {

    public static final String TAG = "CreateOrderModel";

    /**
     * 订单token
     */
    public String token;

    /**
     * 秘钥key
     */
    public String secKey;

    public CreateOrderModel(String token,String seckey){
        this.token = token;
        this.secKey = seckey;
    }

}
