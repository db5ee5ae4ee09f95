package com.qihoo.gamecenter.sdk.common.view;

import java.util.LinkedList;

/**
 * Content of the privacy dialog, from the privacy config or built in.
 */
public class PrivacyModel {
	public String title;
	public String desc;
	public String hide;
	public LinkedList<PrivacyName> contents;
}
