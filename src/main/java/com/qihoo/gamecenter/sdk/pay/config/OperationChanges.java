package com.qihoo.gamecenter.sdk.pay.config;

/**
 * Marker for the caller of PayExplainUtils.logPayExplain; it declares no operations.
 */
public interface OperationChanges {
}
