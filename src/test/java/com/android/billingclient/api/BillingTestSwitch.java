package com.android.billingclient.api;

/** Test code only: makes the billing stand-in's flows end paid. */
public final class BillingTestSwitch {
    private BillingTestSwitch() {}

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }
}
