/*
 * Number and time formatting helpers. Most arithmetic methods turn each operand into text, compute
 * with BigDecimal and render the result through sicenToComm as exactly two decimals with grouping
 * commas removed; add returns the rounded value as a double instead. Other methods shorten counts
 * with 万 and 亿, express byte sizes in B, KB, MB or GB, spell amounts as Chinese uppercase
 * currency, and turn seconds into clock strings.
 */
package com.dorvaren.info.common.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class FormatUtils {

	/**
	 * Object转成String
	 */
	public static String objectToString(Object obj) {
		// Only a null reference or the exact String "null" becomes empty; because the arithmetic
		// methods parse this result with BigDecimal, a null operand there throws
		// NumberFormatException.
		return (obj == null || "null".equals(obj)) ? "" : String
				.valueOf(obj);
	}

	/**
	 * Object转成Double
	 */
	public static Double objectToDouble(Object obj) {
		// Empty text and "NaN" become 0.0; other non-numeric text throws NumberFormatException.
		return (obj == null || "".equals(obj.toString()) || "NaN".equals(obj
				.toString())) ? Double.valueOf("0.00") : Double.valueOf(String
				.valueOf(obj));
	}

	/**
	 * 保留两位小数
	 */
	public static Double getNumDouble(double d) {
		// DecimalFormat rounds half-even to two places; e.g. 1234.5 formats as "1,234.50" where
		// commas group digits, and they are stripped before parsing back to 1234.5.
		DecimalFormat df = new DecimalFormat();
		df.setMinimumFractionDigits(2);
		df.setMaximumFractionDigits(2);
		String str = df.format(d);
		str = str.replaceAll(",", "");
		return FormatUtils.objectToDouble(str);
	}

	/**
	 * 两个对象相加
	 * 
	 */
	public static double add(Object obj1, Object obj2) {
		String a = FormatUtils.objectToString(obj1);
		String b = FormatUtils.objectToString(obj2);
		// Adding parsed decimals keeps exact sums, e.g. "0.1" plus "0.2" is 0.3 rather than
		// 0.30000000000000004.
		return getNumDouble(new BigDecimal(a).add(new BigDecimal(b))
				.doubleValue());
	}

	/**
	 * 两个对象相加
	 * 
	 */
	public static String add2(Object obj1, Object obj2) {
		String a = FormatUtils.objectToString(obj1);
		String b = FormatUtils.objectToString(obj2);
		double c = new BigDecimal(a).add(new BigDecimal(b)).doubleValue();
		return sicenToComm(c);
	}

	/**
	 * 两个对象相加
	 * 
	 */
	public static String add3(Object obj1, Object obj2) {
		// Here operands go through objectToDouble, so null or empty becomes 0.0 instead of
		// throwing, and BigDecimal receives the full binary value of each double.
		Double a = FormatUtils.objectToDouble(obj1);
		Double b = FormatUtils.objectToDouble(obj2);
		double c = new BigDecimal(a).add(new BigDecimal(b)).doubleValue();
		return sicenToComm(c);
	}

	/**
	 * 两个对象相减
	 * 
	 */
	public static String jian(Object obj1, Object obj2) {
		String a = FormatUtils.objectToString(obj1);
		String b = FormatUtils.objectToString(obj2);
		double c = new BigDecimal(a).subtract(new BigDecimal(b)).doubleValue();
		return sicenToComm(c);
	}

	/**
	 * 两个对象相乘
	 * 
	 */
	public static String multiply(Object obj1, Object obj2) {
		String a = FormatUtils.objectToString(obj1);
		String b = FormatUtils.objectToString(obj2);
		double c = new BigDecimal(a).multiply(new BigDecimal(b)).doubleValue();
		return sicenToComm(c);
	}

	/**
	 * 取两位小数
	 * 
	 * @param a
	 *            double
	 * @return String
	 */
	public static String sicenToComm(double a) {
		DecimalFormat df = new DecimalFormat();
		df.setMinimumFractionDigits(2);
		df.setMaximumFractionDigits(2);
		String str = df.format(a);
		str = str.replaceAll(",", "");// 去除逗号
		return str;
	}

	/**
	 * 两对象相除
	 * 
	 */
	public static String divide(Object obj1, Object obj2) {
		String a = FormatUtils.objectToString(obj1);
		String b = FormatUtils.objectToString(obj2);
		BigDecimal b1 = new BigDecimal(a);
		BigDecimal b2 = new BigDecimal(b);
		// The quotient is cut to two places toward zero, e.g. 2 / 3 gives "0.66"; a zero divisor
		// throws ArithmeticException.
		double c = b1.divide(b2, 2, BigDecimal.ROUND_DOWN).doubleValue();
		return sicenToComm(c);
	}

	/**
	 * double类型字符长度计算
	 * 
	 * @param num
	 *            double
	 * @return String
	 */
	public static String getDoubleCountSize(double num) {
		// e.g. 123456 gives "12.34万" (12.3456 cut down), and 150000000 gives "1.50亿" because 15000
		// is not below 10000.
		if (num < 10000) {
			return sicenToComm(num);
		}
		if (num / 10000 < 10000)
			return divide(num, 10000) + "万";
		return divide(num, 10000 * 10000) + "亿";
	}

	/**
	 * Long类型字符长度计算
	 * 
	 * @param nums
	 *            Long
	 * @return String
	 */
	public static String getLongCountSize(long nums) {
		// Integer division truncates at each step: 123456 gives "12万" and 250000000 gives "2亿".
		if (nums < 10000) {
			return String.valueOf(nums);
		}
		long k = nums / 10000;
		if (k < 10000)
			return String.valueOf(k) + "万";
		k = k / 10000;
		return String.valueOf(k) + "亿";
	}

	/**
	 * 字节类型字符长度计算
	 * 
	 * @param size
	 *            参数
	 * @return String字符
	 */
	public static String getPrintSize(long size) {
		// 如果字节数少于1024，则直接以B为单位，否则先除于1024，后3位因太少无意义
		if (size < 1024) {
			return String.valueOf(size) + "B";
		} else {
			size = size / 1024;
		}
		// 如果原字节数除于1024之后，少于1024，则可以直接以KB作为单位
		// 因为还没有到达要使用另一个单位的时候
		// 接下去以此类推
		if (size < 1024) {
			return String.valueOf(size) + "KB";
		}
		// e.g. 1536000 bytes is 1500 KB, and 1500 * 100 / 1024 = 146 gives "1.46MB"; a size of
		// 2097152 KB gives 200 and "2.00GB".
		if (size < 1024 * 1024) {
			// 以MB为单位，把KB数乘以100再除于1024之后取整和取余（余数补足两位）
			size = size * 100 / 1024;
			return String.valueOf((size / 100)) + "."
					+ String.format("%02d", size % 100) + "MB";
		} else {
			// 否则如果要以GB为单位的，再除于1024作同样的处理
			size = size * 100 / 1024 / 1024;
			return String.valueOf((size / 100)) + "."
					+ String.format("%02d", size % 100) + "GB";
		}
	}

	/**
	 * 将浮点数转换为人民币大写形式
	 * 
	 * @param n
	 *            浮点数
	 * @return String - 计算后的结果
	 */
	public static String digitUppercase(double n) {
		// Trace for 12.34: the fraction loop gives "叁角肆分"; the integer loop builds "零仟零佰壹拾贰" for
		// the 元 group, and the final replaceFirst strips the leading 零 units, giving "壹拾贰元叁角肆分".
		// Negative amounts get a 负 prefix.
		String fraction[] = { "角", "分" };
		String digit[] = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };
		String unit[][] = { { "元", "万", "亿" }, { "", "拾", "佰", "仟" } };

		String head = n < 0 ? "负" : "";
		n = Math.abs(n);

		String s = "";
		for (int i = 0; i < fraction.length; i++) {
			// Takes the i-th decimal digit of the amount rounded to whole 分 (0.57 * 100 is just
			// under 57); a zero digit is dropped along with its unit. For example, 0.5 gives "伍角"
			// with no 分.
			s += (digit[(int) (Math.round(n * 100) / (long) Math.pow(10, 1 - i) % 10)] + fraction[i])
					.replaceAll("(零.)+", "");
		}
		if (s.length() < 1) {
			s = "整";
		}

		int integerPart = (int) Math.floor(n);

		for (int i = 0; i < unit[0].length && integerPart > 0; i++) {
			String p = "";
			// Each group takes four digits even after integerPart reaches zero, since n stays
			// positive, padding high places with 零 units that the final cleanup removes.
			for (int j = 0; j < unit[1].length && n > 0; j++) {
				p = digit[integerPart % 10] + unit[1][j] + p;
				integerPart = integerPart / 10;
			}
			s = p.replaceAll("(零.)*零$", "").replaceAll("^$", "零") + unit[0][i]
					+ s;
		}
		// Zero traces to "整" with no integer groups and ends as "零元整".
		return head
				+ s.replaceAll("(零.)*零元", "元").replaceFirst("(零.)+", "")
						.replaceAll("(零.)+", "零").replaceAll("^整$", "零元整");
	}

	/**
	 * 秒转时间
	 * 
	 * @return String
	 */
	public static String secondToHour2(double second) {
		// Hours are always shown, padded to two digits: 3725 gives "01:02:05"; fractions of a
		// second are floored, so 59.9 gives "00:00:59".
		StringBuffer str = new StringBuffer();
		int hour = (int) Math.floor(second / 3600);
		double hhs = second % 3600;
		int minute = (int) Math.floor(hhs / 60);
		int second2 = (int) Math.floor(hhs % 60);

		if (hour > 0) {
			if (hour > 9) {
				str.append(hour);
				str.append(":");
			} else {
				str.append("0");
				str.append(hour);
				str.append(":");
			}
		} else {
			str.append("00:");
		}
		if (minute > 9) {
			str.append(minute);
			str.append(":");
		} else {
			str.append("0");
			str.append(minute);
			str.append(":");
		}

		if (second2 > 9) {
			str.append(second2);
		} else {
			str.append("0");
			str.append(second2);
		}

		return str.toString();
	}

	/**
	 * 秒转时间
	 * 
	 * @return String
	 */
	public static String secondToHour(double second) {
		// Hours appear only when nonzero and unpadded: 125 gives "02:05", 3725 gives "1:02:05".
		StringBuffer str = new StringBuffer();
		int hour = (int) Math.floor(second / 3600);
		double hhs = second % 3600;
		int minute = (int) Math.floor(hhs / 60);
		int second2 = (int) Math.floor(hhs % 60);

		if (hour > 0) {
			str.append(hour);
			str.append(":");
		}
		if (minute > 9) {
			str.append(minute);
			str.append(":");
		} else {
			str.append("0");
			str.append(minute);
			str.append(":");
		}

		if (second2 > 9) {
			str.append(second2);
		} else {
			str.append("0");
			str.append(second2);
		}

		return str.toString();
	}
}
