package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

/**
 * Holds the game's (CP's) callback given to Matrix.setActivity. Codes sent through it: 2092 init
 * done, 257 login, 258 switch account, 2093 real-name result.
 */
public class CPCallBackMgr {

	public interface MatrixCallBack {
		void execute(Context context, int functionCode, String msg);
	}

	private static MatrixCallBack matrixCallBack;

	public static void setMatrixCallBack(MatrixCallBack callBack) {
		matrixCallBack = callBack;
	}

	/**
	 * Null until setActivity has run.
	 */
	public static MatrixCallBack getMatrixCallBack() {
		return matrixCallBack;
	}
}
