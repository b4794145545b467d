package com.rallevia.wifihotspot.supports.pdu;

import android.util.Log;

/**
 *
 * 类说明	：
 *
 * 		编码短信
 * 类名称：PduHelper
 * 类描述：编码短信
 */
public class PduHelper {

	/**
	 * 编码短信中心号码
	 * <p>
	 * 函数说明:
	 * 去除+, 号码两位两位颠倒, 不足偶数的后面补F, 前面加上0891.
	 * 号码长度不足13位时返回"00".
	 * <p>
	 * @param centerNumber
	 * @return
	 */
	public static String encodeCenterNumber(String centerNumber)
	{
		// The length is checked before the '+' is removed, so a '+' plus 12 digits passes.
		// Anything shorter yields "00", a zero-length service centre field.
		if (centerNumber.length() >= 13)
		{
			if(centerNumber.charAt(0) == '+')
				centerNumber = centerNumber.substring(1);

			String temp = centerNumber;
			if (temp.length() % 2 != 0)
				temp += "F";

			// For example, "+1234567890123" is padded to "1234567890123F" and swapped to
			// "0891214365870921F3". The 08 counts the 91 type octet plus seven digit octets; 12
			// digits give 07.
			StringBuilder resultBuilder = new StringBuilder(String.format("%02X91", temp.length() / 2 + 1));
			for (int i = 0, size = temp.length(); i < size; i += 2)
			{
				resultBuilder.append(temp.charAt(i + 1));
				resultBuilder.append(temp.charAt(i));
			}
			return resultBuilder.toString();
		}
		else
			return "00";
	}

	/**
	 * 编码短信内容，
	 * 说明:
	 * 每个字符编码为4位十六进制数(UCS2), 结果转为大写
	 * <p>
	 * 函数说明:
	 *
	 * <p>
	 * @return
	 */
	public static String encodeContent(String content)
	{
		char[] temp = new char[content.length()];
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < temp.length; i++){
			// Each UTF-16 unit becomes four hex digits, so 'A' gives "0041". Characters outside
			// the basic plane come out as two units.
			int value = content.charAt(i);
			String hex = Integer.toHexString(value);
			for (int pad = hex.length(); pad < 4; pad++)
				sb.append('0');
			sb.append(hex);
		}
		Log.d("S\\MSCONTENT", sb.toString());
		return sb.toString().toUpperCase();
	}

	/**
	说明:编码短信接收号码.
号码两位两位颠倒,不足偶数的后面补F,去除+
	 *
	 */
	public static String encodePhoneNumber(String phoneNumber)
	{
		if (!phoneNumber.equals(""))
		{
			if (phoneNumber.charAt(0) == '+')
				phoneNumber = phoneNumber.substring(1);

			String temp = phoneNumber;
			if (temp.length() % 2 != 0)
				temp += "F";

			StringBuilder resultBuilder = new StringBuilder("");
			for (int i = 0, size = temp.length(); i < size; i += 2)
			{
				resultBuilder.append(temp.charAt(i + 1));
				resultBuilder.append(temp.charAt(i));
			}
			return resultBuilder.toString();
		}
		else
			return "";
	}

	/**
	说明:编码短信接收号码, 得号码的长度(不含+). 长度为13时使用国际号码格式(91),
	否则长度以十六进制表示, 号码类型为81
	 *
	 * @param phoneNumber
	 * @return
	 */
	public static String getNumberLength(String phoneNumber)
	{
		// Null or empty input throws here. 11 and 00 open the submit header, followed by the digit
		// count and the number type.
		int size = phoneNumber.length();
		if (phoneNumber.charAt(0) == '+')
			size--;
		return size == 13 ? "11000D91" : "11000" + Integer.toHexString(size).toUpperCase() + "81";
	}

	public static String getPduCode(String centerNumber, String phoneNumber, String content)
	{
		StringBuilder resultBuilder = new StringBuilder(encodeCenterNumber(centerNumber));
		resultBuilder.append(getNumberLength(phoneNumber))
		.append(encodePhoneNumber(phoneNumber)).append("000800");
		// The user data length counts octets: two for each UCS2 character.
		resultBuilder.append(String.format("%02X", content.length() * 2)).append(encodeContent(content));
		return resultBuilder.toString();
	}

}
