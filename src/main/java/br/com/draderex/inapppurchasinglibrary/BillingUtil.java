package br.com.draderex.inapppurchasinglibrary;

import android.util.Log;

import com.android.billingclient.api.BillingResult;

import java.util.Arrays;

/**
 * Formats billing results and forwards errors to the event handler. The origin argument is passed
 * through unchanged.
 */
public class BillingUtil {
    private IBillingHandler eventHandler;

    public BillingUtil(IBillingHandler billingHandler) {
        this.eventHandler = billingHandler;
    }

    public static String describeResult(BillingResult billingResult) {
        // The purchases-updated sub code is read for every result, including those not from
        // onPurchasesUpdated.
        int subCode = billingResult.getOnPurchasesUpdatedSubResponseCode();
        return String.format(
                "[responseCode=%d, subResponseCode=%d (%s), debugMessage='%s']",
                billingResult.getResponseCode(),
                subCode,
                subResponseCodeName(subCode),
                billingResult.getDebugMessage()
        );
    }

    public static String subResponseCodeName(int subCode) {
        switch (subCode) {
            case 0: return "NO_APPLICABLE_SUB_RESPONSE_CODE";
            case 1: return "PAYMENT_DECLINED_DUE_TO_INSUFFICIENT_FUNDS";
            case 2: return "USER_INELIGIBLE";
            default: return "UNKNOWN(" + subCode + ")";
        }
    }

    /**
     * A null message becomes empty. A throwable adds its message and stack trace. The report is
     * always logged, but the handler is called only when one is set.
     */
    public void reportBillingError(String TAG, int responseCode, int subResponseCode, String errorMsg, int origin, Throwable throwable) {
        if (errorMsg == null) {
            errorMsg = "";
        }

        String throwableMsg = "";
        if (throwable != null) {
            throwableMsg = "\n" + throwable.getMessage() + "\n" + Arrays.toString(throwable.getStackTrace());
        }

        Log.println(Log.DEBUG, TAG, errorMsg + throwableMsg);

        if (eventHandler != null) {
            eventHandler.onBillingError(responseCode, subResponseCode, errorMsg + throwableMsg, origin);
        }
    }

    public void reportBillingError(String TAG, int responseCode, String errorMsg, int origin, Throwable throwable) {
        // Sub code 0 is passed, which describeResult names NO_APPLICABLE_SUB_RESPONSE_CODE.
        reportBillingError(TAG, responseCode, 0, errorMsg, origin, throwable);
    }

    public void reportBillingError(String TAG, BillingResult billingResult, String errorMsg, int origin, Throwable throwable) {
        reportBillingError(
                TAG,
                billingResult.getResponseCode(),
                billingResult.getOnPurchasesUpdatedSubResponseCode(),
                errorMsg,
                origin,
                throwable
        );
    }
}
