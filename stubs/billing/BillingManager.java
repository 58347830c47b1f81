// Stand-in for the in-app billing library (not served here): billing is never available, so nothing is ever purchased.
package billing;

import android.app.Activity;
import android.content.Context;

public class BillingManager {
    // Same value as the billing library's BILLING_UNAVAILABLE response code.
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface BillingHandler {
        void onBillingError(int response, Throwable error);

        void onPurchaseHistoryRestored();

        void onProductPurchased(String productId, PurchaseDetails details);

        void onBillingInitialized();
    }

    private final BillingHandler handler;

    public BillingManager(Context context, String licenseKey, BillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        handler.onBillingInitialized();
    }

    public void purchase(Activity activity, String productId) {
        handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
    }
}
