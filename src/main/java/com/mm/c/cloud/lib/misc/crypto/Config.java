package com.mm.c.cloud.lib.misc.crypto;

import android.util.Base64;

/**
 * 常量工程类
 * <p>
 *
 */
public class Config
{

	/**
	 * base64 生成标志
	 */
	public static final int BASE64_FLAG = Base64.URL_SAFE | Base64.NO_WRAP;
}
