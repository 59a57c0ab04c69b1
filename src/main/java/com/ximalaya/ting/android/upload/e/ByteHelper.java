/*
 * Small string and byte helpers for building request text: joining with a separator, sorted
 * key=value query strings, lowercase hex encoding and MD5 digests.
 */
package com.ximalaya.ting.android.upload.e;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class ByteHelper {

	public static String join(String[] src, String sep) {
		if (src == null)
			return null;
		final int len = src.length;
		final int sepLen = (null == sep || sep.equals("")) ? 0 : sep.length();
		int capacity = 0;
		if (len == 0)
			capacity = 0;
		else {
			// Capacity is only a size hint: the first element's length (16 if null) plus the
			// separator, times the count; null elements add nothing but keep their separators, so
			// {"a",null,"b"} with "," gives "a,,b".
			int strLen = (src[0] == null) ? 16 : src[0].length();
			capacity = (strLen + sepLen) * len;
		}
		StringBuilder sb = new StringBuilder(capacity);
		for (int i = 0; i < len; i++) {
			if (i > 0)
				sb.append(sep);
			if (src[i] != null)
				sb.append(src[i]);
		}
		return sb.toString();
	}

	public  static String toQueryString(Map<String,String> map){
		if (map == null){
			return "";
		}
		StringBuilder stringBuilder = new StringBuilder();
		//map本身不排序的,自己根据首字母排序
		Map<String,String> treeMap = new TreeMap<>();
		treeMap.putAll(map); //自动按首字母排序
		Iterator<Map.Entry<String, String>> it = treeMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, String> entry = it.next();
			String valueText;
			String value = entry.getValue();
			if (value != null){
				valueText = value;
				stringBuilder.append(entry.getKey()).append("=").append(valueText).append("&");
			}else{  
				//如果值为null,就将该K-V去掉
				if(entry.getKey()!=null){
					// Null-valued entries are skipped and also removed from the caller's map, e.g.
					// {b=2,a=1,c=null} yields "a=1&b=2" and leaves the map without c.
					map.remove(entry.getKey());
				}
			} 
		}
		if(!map.isEmpty() && stringBuilder.length() > 0){
			stringBuilder.deleteCharAt(stringBuilder.length()-1);//去掉最后一个&
		}
		return stringBuilder.toString();
	}

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String toHex(byte[] bytes) {
		int len = bytes.length;
		// Two chars per byte, high nibble first; masking with 0xF0 before >>> 4 drops the
		// sign-extended bits, so byte 0xAB maps to "ab".
		char[] out = new char[len << 1];
		int i = 0;
		for (int j = 0; i < len; i++) {
			out[j++] = HEX_DIGITS[((0xF0 & bytes[i]) >>> 4)];
			out[j++] = HEX_DIGITS[(0xF & bytes[i])];
		}
		return new String(out);
	}

	static MessageDigest getDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// A checked lookup failure becomes an unchecked RuntimeException carrying only the
			// message.
			throw new RuntimeException(e.getMessage());
		}
	}

	public static byte[] md5(byte[] data) {
		return getDigest("MD5").digest(data);
	}

	public static String md5Hex(byte[] data) {
		return toHex(md5(data));
	}
}
