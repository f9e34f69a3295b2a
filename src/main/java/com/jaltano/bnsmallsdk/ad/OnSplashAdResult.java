package com.jaltano.bnsmallsdk.ad;

/**
 * Splash ad lifecycle: display start, finish, and display errors, each with a status code.
 */
public interface OnSplashAdResult {

	/**
	 * 请求开屏广告结果
	 * @param status 状态码
	 * @param errorMessage
	 */
	void splashShowFinish(int status,String errorMessage);


	/**
	 * 开始显示开屏广告
	 */
	void startSplashShow();

	/**
	 * 开屏广告显示错误
	 * @param status 状态码
 	 * @param errorMessage
	 */
	void splashShowError(int status, String errorMessage);
	
}
