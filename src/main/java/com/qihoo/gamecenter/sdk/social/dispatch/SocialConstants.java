/*
 * Holds the module's constant values in nested static classes: a request code, three long state
 * values ordered 0, 1 and 2, a name prefix, contact preference keys, the invite-text config
 * address and the rank type names.
 */
package com.qihoo.gamecenter.sdk.social.dispatch;


/** 
 * 常量定义 
 */
public class SocialConstants {
	public static final int socialRequestCode = 4001;
	
	public static class StateCodes{
		public static final long stateInitial = 0;
		public static final long stateActive = 1;
		public static final long stateDone = 2;
	}
	
	public static final String modulePrefix = "SocialModule.";
	
	public static class ContactKeys{
		public static final String accessContactKey = "sdkaccesscontact";
		public static final String inviteFriendNameKey = "sdkinvitefriendname";
	}
	
	public static class InviteTextConfig{
		// 邀请好友页面可配置内容的服务端地址
		public static final String inviteTextUrl = "http://static.example/html/gamecenter/invitetext.json";
	}
	
	public static class RankTypes{
		// 排行榜的类型
		public static final String recommendType = "recomm";
		public static final String globalRankType = "globalrank";
	}
}
