package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's charge and virtual currency reports, recorded in
 * TalkingDataGA.received.
 */
public class TDGAVirtualCurrency {
	public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
			double virtualCurrencyAmount, String paymentType) {
		TalkingDataGA.send("onChargeRequest", orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount,
				paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		TalkingDataGA.send("onChargeSuccess", orderId);
	}

	public static void onReward(double virtualCurrencyAmount, String reason) {
		TalkingDataGA.send("onReward", virtualCurrencyAmount, reason);
	}
}
