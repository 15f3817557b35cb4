/*
 * Encodes protocol messages as Base64 of UTF-8 text and decodes them back. decrypt trims
 * surrounding whitespace first, and invalid Base64 throws IllegalArgumentException.
 */
package com.fenberix.hlg.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 广告协议的报文编码：UTF-8 文本的 Base64（不换行）
 */
public class CryptoUtil {

	public static String encrypt(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decrypt(String text) {
		return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
	}
}
