// Stand-in for Google Play Billing's BillingResult (a billing service): a response code and its message.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() { return responseCode; }

    public String getDebugMessage() { return debugMessage; }

    /** The stand-in gives no sub code: 0 (NO_APPLICABLE_SUB_RESPONSE_CODE). */
    public int getOnPurchasesUpdatedSubResponseCode() { return 0; }
}
