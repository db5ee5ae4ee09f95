/*
 * Maps each MessageKey to a fixed display string, filled once in the static initializer;
 * getMessage looks the key up and returns null for a null key or any key without an entry.
 */
package com.qihoo.gamecenter.sdk.social.dispatch;

import java.util.HashMap;

public final class SocialMessages {
	
	public enum MessageKey{
		network_not_connected,
		access_contacts_dlg_title,
		processing,
	}

	private final static HashMap<MessageKey, String> messages = new HashMap<MessageKey, String>();
	static{
		messages.put(MessageKey.network_not_connected, "无法连接到网络，请检查您的手机网络设置！");
		messages.put(MessageKey.access_contacts_dlg_title, "查找通讯录中的朋友");
		messages.put(MessageKey.processing, "处理中……");
	}
	
	public static String getMessage(MessageKey id){
		return messages.get(id);
	}
}
