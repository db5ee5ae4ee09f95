/*
 * Fixed web addresses of policy pages: the user-experience plan, service agreement, third-party
 * sharing list, personal-information rules and children's privacy guide. The plan and agreement
 * have separate DUDAI entries, and the plan also has an offline entry.
 */
package com.qihoo.gamecenter.sdk.common;

public class PrivacyUrlConstants {

    public final static String URL_UE_PLAN_ONLINE = "https://docs.vendor.example/ue_plan.html"; //正式用户体验改善计划地址

    public final static String URL_DUDAI_UE_PLAN = "https://docs.vendor.example/dudai/ue_plan.html"; //独代用户体验改善计划地址
    
    public final static String URL_UE_PLAN_OFFLINE = "https://docs.vendor.example/offlineue_plan.html"; //离线SDK用户体验改善计划地址

    public final static String URL_PROD_USE_AGREEMENT = "https://docs.vendor.example/prod_use_agreement.html";//正式服 服务协议地址

    public final static String URL_DUDAI_PROD_USE_AGREEMENT = "https://docs.vendor.example/dudai/prod_use_agreement.html";//独代服 服务协议地址

    public final static String URL_THIRD_SHARE_PRIVACY = "https://docs.vendor.example/share_privacy.html";//第三方信息共享清单地址

    public final static String URL_PERSONAL = "https://docs.vendor.example/personal_information_list.html";//个人信息收集与使用规则地址

    /**
     * The children's privacy guide has a single entry, with no DUDAI or offline variant.
     */
    public final static String URL_CHILDREN = "https://docs.vendor.example/privacy_guide_children.html";

}
