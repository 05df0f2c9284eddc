// Stand-in for the Play billing client's SkuDetails; the stand-in client never returns any.
package com.android.billingclient.api;

/**
 * Empty, unlike the real class, which holds the parsed JSON details.
 */
public final class SkuDetails {
}
