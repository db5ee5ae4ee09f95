/*
 * Picks the relation server base URL once, when the class loads, from the sandbox toggle, so later
 * toggle changes do not affect it.
 */
package com.qihoo.gamecenter.sdk.social.stats;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;

/**
 * 关系服相关参数
 * 
 * 
 */
public class RelationConfig extends LoginConfig {
	public static final String RELATION_URL2 ;
	static {
	    RELATION_URL2 = QhSdkToggle.getInstance().isSandBox() ? "http://daemon.test.relation.example/6" : "http://daemon.relation.example/6";
	}
}
