/*
 * Holds order and account values as strings, filled one key at a time by putValue, which maps wire
 * keys to fields and ignores unknown keys. balance and recAmount start as "0"; the other fields
 * start as null until they are set. The mobile-password flag is also written into the static
 * SessionStore. updateSafeQuestion records a new security question.
 */
package com.zentero.qcoinpay.json.models;

import com.zentero.framework.Logger;
import com.zentero.qcoinpay.session.SessionStore;

public class OrderModel2 {

    public static final String TAG = "OrderModel";


    /**
     * Set from the key "logged"; like most fields here, it stays null until putValue sets it.
     */
    public String logged;
    /**
     * 用户名
     */
    public String logName;
    /**
     * 账户余额
     */
    public String balance = "0";
    /**
     * 充值金额
     */
    public String recAmount = "0";
    /**
     * token
     */
    public String token;
    /**
     * 秘钥key
     */
    public String secKey;
    /**
     * 应用名
     */
    public String merDisplayName;
    /**
     * 产品描述
     */
    public String productName;
    /**
     * 支持的银行平台列表
     */
    public String supportBank;

    /**
     * 手机密码状态（Y/N）
     */
    public String hasMobilePwd;
    /**
     * 手机绑定
     */
    public String userBindPhone;

    public String qid;

    public String cardPayType;

    /**
     * Set from the key "qcookie", just as tcookie is set from "tcookie".
     */
    public String qcookie;

    public String tcookie;

    /**
     * 是否需要登陆
     */
    public String needLogin;


    /**
     * Matches the key exactly and case-sensitively against wire names that differ from the field
     * names, e.g. "rec_amount" to recAmount, "haspaypwd" to hasPayPwd and "fsetpwdtype" to
     * setPwdType. A key with no match, null included, changes nothing. putValue("rec_amount",
     * "12.00") sets recAmount to "12.00", while "REC_AMOUNT" is ignored. A repeated key overwrites
     * the earlier value.
     */
    public void putValue(String key, String value){

        if("support_bank".equals(key)){
            this.supportBank = value;

        }else if("needLogin".equals(key)){
            this.needLogin = value;

        } else if("logged".equals(key)){
            this.logged = value;

        }else if("logName".equals(key)){
            this.logName = value;

        }else if("ts".equals(key)){
            this.ts = value;

        }else if("product_name".equals(key)){
            this.productName = value;

        }else if("rec_amount".equals(key)){
            this.recAmount = value;

        }else if("mer_display_name".equals(key)){
            this.merDisplayName = value;

        }else if("sign".equals(key)){
            this.sign = value;

        }else if("card_pay_type".equals(key)){
            this.cardPayType = value;

        }else if("balance".equals(key)){
            this.balance = value;

        }else if("haspaypwd".equals(key)){
            this.hasPayPwd = value;

        }else if("hasmobilepwd".equals(key)){
            this.hasMobilePwd = value;
            // The flag is also copied into the static session store, so it stays readable without
            // this model.
            SessionStore.hasMobilePwd = value;

        }else if("user_bindphone".equals(key)){
            this.userBindPhone = value;

        }else if("question_key".equals(key)){
            this.questionKey = value;

        }else if("question_desc".equals(key)){
            this.questionDesc = value;

        }else if("qid".equals(key)){
            this.qid = value;

        }else if("qcookie".equals(key)){
            this.qcookie = value;

        }else if("tcookie".equals(key)){
            this.tcookie = value;

        }else if("fsetpwdtype".equals(key)){
            this.setPwdType = value;

        }


    }
    /**
     * 时间戳
     */
    public String ts;
    /**
     * 签名信息
     */
    public String sign;

    /**
     * Set from the key "haspaypwd", and forced to "Y" by updateSafeQuestion.
     */
    public String hasPayPwd;
    /**
     * 安全问题KEY
     */
    public String questionKey;
    /**
     * 安全问题描述
     */
    public String questionDesc;

    /**
     * 设置密码类型
     */
    public String setPwdType;

    /**
     * 更新安全问题
     * @param q_id		问题key
     * @param q_desc	问题描述
     */
    public void updateSafeQuestion(String q_id, String q_desc) {
        Logger.log(TAG, "updateSafeQuestion q_id is : " + q_id + " q_desc is : " + q_desc);
        questionKey = q_id;
        questionDesc = q_desc;
        // Recording a security question also marks the payment password as present.
        hasPayPwd = "Y";
    }

    public void setHasMobilePwd(String ifhas){
        SessionStore.hasMobilePwd = "Y";
        this.hasMobilePwd = ifhas;
    }
}
