package com.xd.sdklib.helper;

/**
 * Reads the string that AliPay.pay returns: resultStatus={..};memo={..};result={..}. Status 9000
 * is a paid order.
 */
public class Result {
	public static boolean isSignOk = false;

	private static final String PAID = "9000";
	private String status;
	private String memo;

	public Result(String raw) {
		// Missing fields read as the empty string, never null.
		status = field(raw, "resultStatus");
		memo = field(raw, "memo");
	}

	/**
	 * Empty for a paid order, else the reason the payment did not go through.
	 */
	public String getResult() {
		if (PAID.equals(status)) {
			return "";
		}
		// Any status other than 9000 fails, including a missing one. An empty memo gives the fixed
		// failure text.
		return memo.length() > 0 ? memo : "支付失败";
	}

	/**
	 * Example: resultStatus={9000};memo={};result={x} gives status 9000 and an empty memo. A value
	 * ends at its first closing brace.
	 */
	private static String field(String raw, String name) {
		if (raw == null) {
			return "";
		}
		int start = raw.indexOf(name + "={");
		if (start < 0) {
			return "";
		}
		// Skips the name and the two characters of "={".
		start += name.length() + 2;
		int end = raw.indexOf("}", start);
		return end < 0 ? "" : raw.substring(start, end);
	}
}
