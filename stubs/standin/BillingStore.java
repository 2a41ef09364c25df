/*
 * Stand-in for the app store's billing service, which is not rebuilt here. It answers unpaid: a
 * purchase ends unpaid, and only a test's own call to setPurchasedForTest marks a product bought.
 */
package standin;

import java.util.HashSet;
import java.util.Set;

public final class BillingStore {

    private static final Set<String> purchased = new HashSet<>();

    private BillingStore() {
    }

    /**
     * For tests only.
     */
    public static void setPurchasedForTest(String productId, boolean bought) {
        if (bought) {
            purchased.add(productId);
        } else {
            purchased.remove(productId);
        }
    }

    public static boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    /**
     * Starts a purchase of the product; true when it is paid, which this stand-in never answers.
     */
    public static boolean purchase(String productId) {
        return false;
    }
}
