/*
 * Holds constants shared across the SDK: HTTP method and header names, network mode names, result
 * keys and date formats. Every field is fixed except OMS_NETWORK, which NetworkManager switches
 * between the wap and internet names while it picks a connection. Each date format is built once
 * through SdkUtils.createDateFormat when the class loads, and all callers share that one instance.
 */
package cn.telvebex.sdk.common;

import java.text.DateFormat;

public class Constants {

	public static final String PROXY_HOST = "10.0.0.172";
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_PUT = "PUT";
	public static final String METHOD_DELETE = "DELETE";
	public static final String HTTP_CONTENT_TYPE = "Content-Type";
	public static final String HTTP_CONTENT_LENGTH = "Content-Length";
	public static final String HTTP_RESULT = "hRet";
	public static final String HTTP_RESULT_STATUS = "status";
	/**
	 * Used by DesCipher to turn keys into bytes and to decode decrypted text.
	 */
	public static final String DEFAULT_CHAR_CODE = "UTF-8";
	public static final String G_10086_CN_START = "http://portal.example/a/?utm=pl1";
	public static final String G_10086_CN_MORE = "http://portal.example/a/?utm=pl3";
	public static final String G_10086_CN_EXIT = "http://portal.example/a/?utm=pl2";
	public static final String G_CHARGING_URL = "http://billing.example/charging";
	public static final String ANDROID_NETWORK_CMWAP = "cmwap";
	public static final String ANDROID_NETWORK_CMNET = "cmnet";
	public static final String OMS_NETWORK_WAP = "wap";
	public static final String OMS_NETWORK_INTERNET = "internet";
	/**
	 * Not final: checkNetworkForOMS sets it to OMS_NETWORK_WAP before requesting the wap
	 * interface, and resets it to OMS_NETWORK_INTERNET if that request fails.
	 */
	public static String OMS_NETWORK = OMS_NETWORK_INTERNET;
	public static final String NETWORK_WIFI = "WiFi";
	public static final String VERSION = "2.0.0.2";
	
	public static final int WHAT_NETWORK_OK = 0;
	public static final int WHAT_NETWORK_ERROR = -1;
	
	public static final DateFormat DATE_SHORT = SdkUtils.createDateFormat("yyyy-MM-dd");
	public static final DateFormat DATE_NORMAL = SdkUtils.createDateFormat("yy-MM-dd HH:mm");
	/**
	 * Unlike the other patterns, month and day are not zero-padded here, while hours and minutes
	 * are.
	 */
	public static final DateFormat DATE_NORMAL_CN = SdkUtils.createDateFormat("yy年M月d日HH:mm");
	public static final DateFormat DATE_LONG = SdkUtils.createDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final DateFormat DATE_TIME = SdkUtils.createDateFormat("HH:mm");

}
