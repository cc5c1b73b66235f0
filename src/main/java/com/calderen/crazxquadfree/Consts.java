/*
 * Holds the request method names, bundle keys, and the market's bind action and package that
 * BillingService and the tests use to build and read billing bundles, plus the two enums that
 * decode the market's numeric codes.
 */
package com.calderen.crazxquadfree;

/**
 * Names and codes shared with the market's billing service.
 */
public class Consts {
	/** The market's purchase states, in the order of the numbers it sends. */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	/** The market's response codes, in the order of the numbers it sends. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/** A number the market does not know reads as RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			if (index < 0 || index >= values.length)
				return RESULT_ERROR;
			return values[index];
		}
	}

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	// Requests
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	// Keys of a request and of its answer
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
}
