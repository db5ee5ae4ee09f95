package com.qihoo.gamecenter.sdk.common;

/**
 * Implemented by the hosting activity (ContainerActivity). A module hands its result back with
 * execCallback and installs its controller with setActivityControl; Pay and others look the latter
 * up by reflection with ActivityContainer.class, so its signature must stay as it is.
 */
public interface ActivityCallback {
	void execCallback(String result);

	void setActivityControl(ActivityContainer control);
}
