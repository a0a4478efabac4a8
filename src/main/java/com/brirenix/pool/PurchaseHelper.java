package com.brirenix.pool;

import android.content.Context;

import com.android.vending.billing.BillingService;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetManager;
import com.zentelio.utils.LogUtils;

/**
 * In-app purchases. Product ids 100001..100012 are the store's products; 100007..100012 are the
 * buy-coin tiles. A paid purchase is sent to the server (NetManager.buyItemRequest, api 12), which
 * credits the coins; ItemManager handles the answer.
 */
public class PurchaseHelper {
	/**
	 * Coins each product shows, COUNT[productId - 100001]: 0..5 the sale panel, 6..11 the buy-coin
	 * tiles ($1.99 .. $99.99), which DialogBuyCoin shows. The server credits the coins.
	 */
	public static final int[] COUNT = new int[]{
		1000, 3000, 7000, 15000, 40000, 100000,
		1000, 3000, 7000, 15000, 40000, 100000,
	};

	/**
	 * Buys the product with this id (its store SKU is the id itself). Returns whether it was paid
	 * and sent to the server.
	 */
	public static boolean purchase(Context context, int productId) {
		String payload = ItemManager.getInstance().getUniqueId();
		BillingService.Purchase p = BillingService.buy(context.getPackageName(), String.valueOf(productId), payload);
		if (p == null) {
			LogUtils.out("purchase " + productId + " not paid");
			return false;
		}
		LogUtils.out("purchase " + productId + " paid: " + p.orderId);
		NetManager.getInstance().buyItemRequest(productId, p.orderId, p.packageName, p.sku, p.token, p.payload, null);
		return true;
	}
}
