// Stand-in for the in-app billing service (Google Play), which is not used here: it always
// answers unpaid. Setup succeeds, the inventory holds no purchase, a purchase flow ends in
// failure and no activity result is the billing's. Listeners are called at once, on the
// caller's (main) thread.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BillingHelper {

    public interface OnSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface OnInventoryListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    /** Thrown when a billing call comes while another runs; the stand-in never has one running. */
    public static class AsyncOperationInProgressException extends Exception {
    }

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onIabSetupFinished(new BillingResult(0, "Setup successful"));
    }

    public void queryInventoryAsync(OnInventoryListener listener) throws AsyncOperationInProgressException {
        listener.onQueryInventoryFinished(new BillingResult(0, "Inventory query successful"), new BillingInventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, OnPurchaseFinishedListener listener, String extraData)
            throws AsyncOperationInProgressException {
        listener.onIabPurchaseFinished(new BillingResult(-1, "No billing service: " + sku + " not bought"), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
