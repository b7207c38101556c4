/*
 * Turns an AppKey into an AES-encrypted string under a user key and back, parsing the decrypted
 * text as three '#'-separated fields; any exception gives an empty string or null.
 */
package com.mm.c.cloud.lib.misc.crypto;

import com.valor.mfc.vms.api.common.encrypt.AppKey;

/**
 * AppKey加密
 */
public class AppKeyUtilAndroid
{

	/**
	 * 加密
	 */
	public static String encrypt(AppKey appkey, String ukey)
	{
		try
		{
			return AESCodecAndroid.encrypt(appkey.encode2String(), ukey);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * 解密
	 */
	public static AppKey decrypt(String encryptKey, String ukey)
	{
		try
		{
			return valueOf(AESCodecAndroid.decrypt(encryptKey, ukey));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// 格式: timestamp#userid#macaddr
	private static AppKey valueOf(String str)
	{
		String[] fields = str.split("#");
		if (fields.length != 3)
			return null;
		AppKey appKey = new AppKey();

		appKey.setTimestamp(Long.valueOf(fields[0]));
		// A literal "null" userid leaves the field unset instead of failing the Long parse.
		if (!fields[1].equalsIgnoreCase("null"))
		{
			appKey.setUserid(Long.valueOf(fields[1]));
		}
		appKey.setMacaddr(fields[2]);
		return appKey;
	}
}
