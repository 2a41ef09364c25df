package mic.app.gastosdiarios.utils;

import android.content.Context;

import standin.BillingStore;

public class PurchaseManager {

    public static final String PRODUCT_LICENSE = "license";

    public PurchaseManager(Context context) {
    }

    public boolean isLicensed() {
        return BillingStore.isPurchased(PRODUCT_LICENSE);
    }

    /**
     * Starts the purchase of the licence; true when it is paid.
     */
    public boolean purchaseLicense() {
        return BillingStore.purchase(PRODUCT_LICENSE);
    }
}
