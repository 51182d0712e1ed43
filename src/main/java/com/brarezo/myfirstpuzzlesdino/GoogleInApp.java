package com.brarezo.myfirstpuzzlesdino;

import android.app.Activity;
import android.content.Intent;

/**
 * In-app purchases. The store itself is outside the project: it is asked through an Intent for
 * its purchase screen and answers through the activity's onActivityResult. Content stays locked
 * unless the store answers OK for the product that was requested.
 */
public abstract class GoogleInApp {

	static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	static final String EXTRA_PRODUCT = "productId";
	static final int REQUEST_PURCHASE = 0x1ab;

	private Activity m_activity;
	private String m_requested;

	public GoogleInApp(Activity activity) {
		m_activity = activity;
	}

	protected abstract void onEntitlementChanged(boolean entitled);

	/** True when a store answers the purchase Intent. */
	public boolean isPurchaseSupported() {
		return !m_activity.getPackageManager()
				.queryIntentActivities(new Intent(ACTION_PURCHASE), 0).isEmpty();
	}

	public void requestPurchase(String productId) {
		m_requested = productId;
		m_activity.startActivityForResult(
				new Intent(ACTION_PURCHASE).putExtra(EXTRA_PRODUCT, productId), REQUEST_PURCHASE);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PURCHASE && resultCode == Activity.RESULT_OK && data != null
				&& m_requested != null && m_requested.equals(data.getStringExtra(EXTRA_PRODUCT))) {
			onEntitlementChanged(true);
		}
	}

	public void destroy() {
		m_activity = null;
	}
}
