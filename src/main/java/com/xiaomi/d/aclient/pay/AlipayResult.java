/*
 * Splits Alipay's semicolon-separated result into three fields at each part's first '='. Parts
 * without '=' and unknown keys are skipped.
 */
package com.xiaomi.d.aclient.pay;

/**
 * Alipay's result text, "resultStatus={9000};memo={...};result={...}", split into its parts.
 * 9000 means paid.
 */
public class AlipayResult {
	public String resultStatus;
	public String memo;
	public String result;

	public AlipayResult(String rawResult) {
		if (rawResult == null) {
			// A null text leaves all three fields null.
			return;
		}
		for (String part : rawResult.split(";")) {
			int eq = part.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			String value = part.substring(eq + 1).trim();
			// One pair of braces is stripped, so "resultStatus={9000}" gives "9000"; a value
			// without them is kept as is.
			if (value.startsWith("{") && value.endsWith("}")) {
				value = value.substring(1, value.length() - 1);
			}
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("memo".equals(key)) {
				memo = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}
}
