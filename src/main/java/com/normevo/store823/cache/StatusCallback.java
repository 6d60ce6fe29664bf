/*
 * Callback for a status with its JSON text, plus a service-binding request.
 */
package com.normevo.store823.cache;

public interface StatusCallback {
    public void onStatus(String status, String jsonString);

	public void bindShopifyService();
}
