/*
 * stubs/: stand-in for Google Play Billing, which is not rebuilt here. The app only declares a
 * field of this type and never calls it.
 */
package com.android.billingclient.api;

/**
 * Empty, unlike Play Billing's BillingClient, which declares startConnection and more.
 */
public abstract class BillingClient {
}
