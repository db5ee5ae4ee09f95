/*
 * Plain mutable record for one feedback entry, holding its status, title, publish time, detail
 * text, reply flag, remark and send state.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

/**
 * 反馈item
 */
public class FeedbackItem {
  public int itemId;
  public int status; // 反馈状态
  public String title; // 反馈标题
  public String pubTime; // 发布时间
  public String info; // 反馈详情
  public boolean replied;
  public String remark;
  public int sendState; // 发送状态
  
  @Override
  public String toString() {
    // Prints only the id, status, publish time and detail. Title, remark and flags are left out.
    return "ID: " + itemId + "          STATUS: " + status + "\nPUBTIME: " + pubTime
        + "\n---------------------------------------------_\nINFO: " + info + "\n";
  }

  public FeedbackItem() {
  }

  public FeedbackItem(String pubTime, String info, int status) {
    this(pubTime, info, status, false);
  }

  public FeedbackItem(String pubTime, String info, int status, boolean replied) {
    this.pubTime = pubTime;
    this.info = info;
    this.status = status;
    // The replied argument is not copied into the replied field. It only picks sendState: 1 when
    // true and 2 when false.
    this.sendState = replied ? 1 : 2;
  }
}
