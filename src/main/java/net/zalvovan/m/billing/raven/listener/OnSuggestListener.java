package net.zalvovan.m.billing.raven.listener;

/**
 * Held by IAP as a field only; no call is made through it.
 */
public interface OnSuggestListener {
}
