package com.qihoo.gamecenter.sdk.pay.status;

import com.qihoo.gamecenter.sdk.pay.task.PayConfig;

/**
 * Whether the user has set a pay password and a coin password (1 = set, 0 = not set), kept in
 * PayConfig.
 */
public class PasswordStatus {

	public static int getPayPwdStatus() {
		return PayConfig.getHasMobilePwd();
	}

	public static void setPayPwdStatus(int status) {
		PayConfig.setHasMobilePwd(status);
	}

	public static void setQcoinPwdStatus(int status) {
		PayConfig.setHasQCoinPwd(status);
	}
}
