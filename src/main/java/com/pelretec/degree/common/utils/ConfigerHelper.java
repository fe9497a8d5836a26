/*
 * Reads a key=value configuration file from the app assets and serves its values through getters
 * by key name. The file is read once, when the singleton is first built. The test file is used in
 * every environment except ONLINE, and the release file is used for ONLINE. Blank lines, lines
 * starting with '#', and entries without a name or value are skipped. A getter returns an empty
 * string for any key that is not present.
 */
package com.pelretec.degree.common.utils;

import android.content.Context;

import com.pelretec.degree.base.Config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ConfigerHelper {
	/** 友盟分析的KEY */
	public static String umeng_key = "umeng_key";
	/** 微信的KEY */
	public static String weixin_key = "weixin_key";
	/** 新浪微博的APPKEY */
	public static String sina_app_key = "sina_app_key";
	/** 新浪微博的APPSECRET */
	public static String sina_app_secret = "sina_app_secret";
	/** 支付宝PID */
	public static String Alipay_pid = "alipay_pid";
	/** 支付宝账户ID */
	public static String Alipay_account = "alipay_account";
	/** 商家支付宝私钥 */
	public static String Alipay_merchant_private_key = "alipay_merchant_private_key";
	/** 商家支付宝公钥 */
	public static String Alipay_merchant_public_key = "alipay_merchant_public_key";
	/** 支付宝异步回调地址 */
	public static String Alipay_Notify_Url = "alipay_callback_url";
	/** 微信支付产品id */
	public static String Wxpay_id = "wx_pay_ID";
	/** 微信支付异步回调地址 */
	public static String Wx_Notify_Url = "wx_callback_url";
	/** 微信支付密钥 */
	public static String Wx_Partnerkey = "wx_Partnerkey";

	/** 微信支付  APPID secret*/
	public static String Wx_Pay_Appseret = "wx_pay_appseret";
	/** 微信支付  APP签名密钥 */
	public static String Wx_Pay_Sign_Key = "wx_pay_sign_key";
	/** 商户号 */
	public static String Wx_PartnerID = "wx_PartnerID";
	
	/** 渠道ID */
	public static String channel_id = "channel_id";
	
	/**机场巴士服务协议*/
	public static String Airport_Minibus_Service_Protocol = "service_protocol";
	
	/**
	 * Created on the first getInstance call; the context is only used then.
	 */
	private static ConfigerHelper instance = null;

	private static final String configer_test_file = "configer_test.data";
	private static final String configer_release_file = "configer_release.data";

	/**
	 * Holds trimmed, non-empty names and values; a name repeated later in the file overwrites the
	 * earlier value.
	 */
	HashMap<String, String> configValues = new HashMap<String, String>();

	/**
	 * Later calls return the same instance and ignore the context argument, so the file is never
	 * reread.
	 */
	public static ConfigerHelper getInstance(Context context) {
		if (ConfigerHelper.instance == null)
			ConfigerHelper.instance = new ConfigerHelper(context);
		return ConfigerHelper.instance;
	}

	private ConfigerHelper(Context context) {
		readConfiger(context);
	}

	private void readConfiger(Context context) {
		InputStream is = null;
		try {
			// Any environment other than ONLINE, not just a test one, reads the test file.
			if (Config.getEnv() != Config.Env.ONLINE) {
				is = context.getResources().getAssets()
						.open(configer_test_file);
			} else {
				is = context.getResources().getAssets()
						.open(configer_release_file);
			}
			BufferedReader bufReader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));
			String line = null;
			while ((line = bufReader.readLine()) != null) {
				if (line.length() <= 0) {
					continue;
				}
				// The '#' test runs before trimming, so only lines whose first character is '#'
				// count as comments; "  #k=v" is parsed as the name "#k".
				if (line.startsWith("#")) {
					continue;
				}
				// The value is rebuilt from all parts after the first '=', so "k=a=b" gives name
				// "k" and value "a=b". The limit -1 keeps trailing empty strings, so "k=ab==" gives
				// value "ab==".
				String[] parts = line.split("=", -1);
				// A line with no '=' splits into a single part and is ignored.
				if (parts.length < 2) {
					continue;
				}
				String name = parts[0];
				String value = parts[1];
				for (int i = 0; i < parts.length - 2; i++) {
					value += "=";
					value += parts[i + 2];
				}
				if (name == null || value == null) {
					continue;
				}
				// Trimming happens after the value is rejoined, so " k = v " stores "k" and "v".
				name = name.trim();
				value = value.trim();
				// An entry such as "k=" or "=v" is dropped, so getKeyValue("k") then returns "".
				if (name.length() <= 0 || value.length() <= 0) {
					continue;
				}
				configValues.put(name, value);
			}
			bufReader.close();
			is.close();
		} catch (Exception e) {
			// If reading fails partway, the lines parsed before the failure stay in the map and
			// the remaining keys read as "".
			e.printStackTrace();
		} finally {
			// The stream is closed again here on the error path too; any exception from this close
			// is only printed.
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Each named getter just passes one of the key constants to getKeyValue.
	 */
	public String getUmengKey() {
		return this.getKeyValue(ConfigerHelper.umeng_key);
	}
	
	public String getChannelId() {
		return this.getKeyValue(ConfigerHelper.channel_id);
	}

	public String getWeixinKey() {
		return this.getKeyValue(ConfigerHelper.weixin_key);
	}

	public String getSinaAppKey() {
		return this.getKeyValue(ConfigerHelper.sina_app_key);
	}

	public String getSinaAppSecret() {
		return this.getKeyValue(ConfigerHelper.sina_app_secret);
	}

	public String getKeyValue(String key) {
		String val = configValues.get(key);
		// A missing key gives "" rather than null, so callers cannot tell an absent key from one
		// that was never loaded.
		if (val == null) {
			val = "";
		}
		return val;
	}

	/* 支付宝Pid */
	public String getAlipay_pid() {
		return this.getKeyValue(ConfigerHelper.Alipay_pid);
	}

	/* 微信支付ID */
	public String getWxpay_id() {
		return this.getKeyValue(ConfigerHelper.Wxpay_id);
	}

	/* 商家支付宝收款账号 */
	public String getAlipay_account() {
		return this.getKeyValue(ConfigerHelper.Alipay_account);
	}

	/* 商家支付宝私钥 */
	public String getAlipay_merchant_private_key() {
		return this.getKeyValue(ConfigerHelper.Alipay_merchant_private_key);
	}

	/* 商家支付宝公钥 */
	public String getAlipay_merchant_public_key() {
		return this.getKeyValue(ConfigerHelper.Alipay_merchant_public_key);
	}

	/* 支付宝回调地址 */
	public String getAlipay_notify_url() {
		return this.getKeyValue(ConfigerHelper.Alipay_Notify_Url);
	}

	/* 微信支付回调地址 */
	public String getWx_notify_url() {
		return this.getKeyValue(ConfigerHelper.Wx_Notify_Url);
	}
	
	/* 微信支付密钥 */
	public String getWx_Partnerkey() {
		return this.getKeyValue(ConfigerHelper.Wx_Partnerkey);
	}
	
	public String getSericeProtocolKey(){
		return this.getKeyValue(ConfigerHelper.Airport_Minibus_Service_Protocol);
	}

	/* 微信支付  APPSECRET*/
	public String getWx_Pay_Appseret() {
		return this.getKeyValue(ConfigerHelper.Wx_Pay_Appseret);
	}
	
	/* 微信支付  签名密钥*/
	public String getWx_Pay_Sign_Key() {
		return this.getKeyValue(ConfigerHelper.Wx_Pay_Sign_Key);
	}
	/* 商户号*/
	public String getWx_PartnerID() {
		return this.getKeyValue(ConfigerHelper.Wx_PartnerID);
	}
	
	/** 商品名称 */
	public String getWx_TradeName() {
		// This value is a fixed literal and is not read from the configuration file.
		return "星河出行";
	}

}
