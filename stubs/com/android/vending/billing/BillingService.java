// Stand-in for the store's in-app billing service (Google Play billing), which cannot be had here.
// Every purchase is answered "not paid" (it never completes). Only a test's own call to
// setPaidForTest makes later purchases answer "paid", with a made-up order id and token.
package com.android.vending.billing;

import android.util.Log;

public class BillingService {
	private static final String TAG = "Billing(stand-in)";
	private static boolean paid = false;
	private static int orders = 0;

	/** What the store gives back for a paid purchase. */
	public static class Purchase {
		public final String orderId, packageName, sku, token, payload;

		Purchase(String orderId, String packageName, String sku, String token, String payload) {
			this.orderId = orderId;
			this.packageName = packageName;
			this.sku = sku;
			this.token = token;
			this.payload = payload;
		}
	}

	/** For tests only. */
	public static void setPaidForTest(boolean p) {
		paid = p;
	}

	/** Null means not paid. */
	public static synchronized Purchase buy(String packageName, String sku, String payload) {
		Log.i(TAG, "buy " + sku + " (" + packageName + ", payload " + payload + "): " + (paid ? "paid" : "not paid"));
		if (!paid) return null;
		++orders;
		return new Purchase("order-" + orders, packageName, sku, "token-" + orders, payload);
	}
}
