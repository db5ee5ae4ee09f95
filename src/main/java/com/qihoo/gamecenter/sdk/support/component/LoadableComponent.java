/*
 * Contract for a component that supplies a View and can set up or clear its own state.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.view.View;

public abstract interface LoadableComponent {
	public abstract View getView();

	public abstract void initStates();

	public abstract void clearStates();
}
