package com.android.vending.billing;

import android.os.Bundle;

import com.calderen.crazxquadfree.Consts;
import com.calderen.crazxquadfree.Consts.ResponseCode;

/**
 * Stand-in for the market's billing service (the market is not rebuilt). It answers unpaid:
 * billing supported, restore RESULT_OK with nothing owned, each purchase RESULT_USER_CANCELED.
 * Only a test sets another answer.
 */
public class MarketBillingService extends IMarketBillingService.Stub {
	public static ResponseCode restoreAnswer = ResponseCode.RESULT_OK;
	public static ResponseCode purchaseAnswer = ResponseCode.RESULT_USER_CANCELED;

	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString(Consts.BILLING_REQUEST_METHOD);
		ResponseCode answer = ResponseCode.RESULT_OK;
		if (Consts.RESTORE_TRANSACTIONS.equals(method))
			answer = restoreAnswer;
		else if (Consts.REQUEST_PURCHASE.equals(method))
			answer = purchaseAnswer;
		Bundle response = new Bundle();
		// Only the response code is set, with no request id or purchase intent as the market's
		// answer carries.
		response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, answer.ordinal());
		return response;
	}
}
