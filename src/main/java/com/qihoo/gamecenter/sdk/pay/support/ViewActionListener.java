/*
 * Callback that receives an integer action code, the affected view and optional extra arguments.
 */
package com.qihoo.gamecenter.sdk.pay.support;

import android.view.View;

public interface ViewActionListener {
	void doAction(int action, View view, Object... objectArray);
}
