// Stand-in for the in-app billing service (Google Play), which is not used here: the billing
// stand-in always answers unpaid, so it never makes a purchase; this is the type its listeners name.
package unnamed;

public class BillingPurchase {
    public final String sku;

    public BillingPurchase(String sku) {
        this.sku = sku;
    }
}
