package com.jaltano.bnsmallsdk.ad;

/**
 * Promotional splash result, with a code and error message.
 */
public interface OnSplashResult {
	
	/**
	 * 推广开屏结果
	 * @param code	结果码
	 * @param message 错误提示
	 */
	void result(int code, String message);
	
}
