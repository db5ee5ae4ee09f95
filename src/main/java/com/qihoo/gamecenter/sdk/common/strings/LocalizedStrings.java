package com.qihoo.gamecenter.sdk.common.strings;

import java.util.HashMap;

/**
 * Texts of the quit panel.
 */
public final class LocalizedStrings {

	public enum Key {
		confirm_exit_game,
		quit_btn,
		back_to_game,
	}

	private final static HashMap<Key, String> texts = new HashMap<Key, String>();
	static {
		texts.put(Key.confirm_exit_game, "确定要退出游戏吗？");
		texts.put(Key.quit_btn, "退出游戏");
		texts.put(Key.back_to_game, "返回游戏");
	}

	public static String get(Key key) {
		return texts.get(key);
	}
}
