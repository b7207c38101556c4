package com.mm.c.cloud.lib.misc.crypto;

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
	public static final int BASE64_FLAG = 0xa;
}
