/*
 * Builds JSON text by hand. Each addToJson* method appends "key": plus a value to a StringBuilder
 * the caller owns. All of them except addToJsonArray also append a trailing comma, and the isEnd
 * overloads then remove it so the caller can close the object. Callers write the braces
 * themselves, string content passes through convert for escaping, and keys are never escaped.
 */
package com.elromex.common.utils;

public class ConvertJSONData {
	public static String QUOTES = "\"";
	public static String COLON = ":";
	public static String COMMA = ",";
	public static String LeftBracket = "[";
	public static String RightBracket = "]";
	public static String LeftBrace = "{";
	public static String RightBrace = "}";

	public static StringBuilder addToJsonString(final StringBuilder sb,
			final String key, Object value) {
		sb.append(QUOTES + key + QUOTES + COLON);
		// null is written as bare null; any other value is quoted and escaped, so a"b becomes
		// "a\"b".
		return sb.append((value == null ? "null" : QUOTES + convert(value.toString())
				+ QUOTES) + COMMA);
	}

	public static StringBuilder addToJsonOther(final StringBuilder sb,
			final String key, Object value) {
		sb.append(QUOTES + key + QUOTES + COLON);
		// The value's toString is written unquoted and unescaped, so 5 gives "k":5,.
		return sb.append((value == null ? "null" : value) + COMMA);
	}

	public static StringBuilder addToJsonSpec(final StringBuilder sb,
			final String key, Object value) {
		sb.append(QUOTES + key + QUOTES + COLON);
		// The escaped toString is wrapped in brackets, and its elements are not quoted here.
		return sb.append((value == null ? "null" : LeftBracket
				+ convert(value.toString()) + RightBracket) + COMMA);
	}

	public static StringBuilder addToJsonDate(final StringBuilder sb,
			final String key, Object value) {
		sb.append(QUOTES + key + QUOTES + COLON);
		// A null or blank value, or text starting with 1900, is written as null; otherwise the
		// text is quoted without escaping.
		if (value == null || value.toString().trim().length() <= 0
				|| value.toString().startsWith("1900")) {
			sb.append(("null") + COMMA);
		} else {
			sb.append((QUOTES + value.toString() + QUOTES) + COMMA);
		}
		return sb;
	}

	public static StringBuilder addToJsonArray(final StringBuilder sb,
			final String key, Object[] value) {
		sb.append(QUOTES + key + QUOTES + COLON);
		// Unlike the other methods, this one appends no trailing comma after the closing bracket.
		sb.append(LeftBracket);// 可能是空数据,即没记录
		if (value != null && value.length > 0) {
			int i = 0;
			for (Object element : value) {
				i++;
				// Only java.lang.String elements are quoted, matched by class name ignoring case;
				// other elements are written bare, and a null element appears as the text null.
				if (element != null
						&& (element.getClass().getName()
								.compareToIgnoreCase("java.lang.string") == 0)) {
					sb.append(QUOTES);
				}
				sb.append(element == null ? null : convert(element.toString()));
				if (element != null
						&& (element.getClass().getName()
								.compareToIgnoreCase("java.lang.string") == 0)) {
					sb.append(QUOTES);
				}
				// Commas go between elements only; for example, {"a",2} gives ["a",2].
				if (i < value.length)
					sb.append(COMMA);
			}
		}
		sb.append(RightBracket);
		return sb;
	}

	public static StringBuilder addToJsonString(final StringBuilder sb,
			final String key, Object value, boolean isEnd) {
		addToJsonString(sb, key, value);
		if (isEnd)
			sb.deleteCharAt(sb.lastIndexOf(COMMA));
		return sb;
	}

	public static StringBuilder addToJsonOther(final StringBuilder sb,
			final String key, Object value, boolean isEnd) {
		addToJsonOther(sb, key, value);
		if (isEnd)
			sb.deleteCharAt(sb.lastIndexOf(COMMA));
		return sb;
	}

	public static StringBuilder addToJsonDate(final StringBuilder sb,
			final String key, Object value, boolean isEnd) {
		addToJsonDate(sb, key, value);
		if (isEnd)
			sb.deleteCharAt(sb.lastIndexOf(COMMA));
		return sb;
	}

	/**
	 * Returns "" for empty input and null for null input; it escapes quotes, backslashes, slashes
	 * and \b \t \n \f \r, and copies every other character unchanged.
	 */
	public static String convert(String jsonData) {
		if ("".equals(jsonData))
			return "";
		if (jsonData == null)
			return null;
		StringBuilder sb = new StringBuilder();
		char[] valueCharList = jsonData.toCharArray();
		for (char valueChar : valueCharList) {
			switch (valueChar) {
			case '\b':
				sb.append("\\b");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '/':
				sb.append("\\/");
				break;
			default:
				sb.append(valueChar);
				break;
			}
		}
		return sb.toString();
	}

	public static void main(String[] args) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// Prints {"name":null}.
		addToJsonString(sb, "name", null, true);
		sb.append("}");
		System.out.println(sb.toString());

	}
}
