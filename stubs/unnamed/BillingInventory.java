// Stand-in for the in-app billing service (Google Play), which is not used here: the billing
// stand-in always answers unpaid. The inventory holds no purchase.
package unnamed;

public class BillingInventory {
    public BillingPurchase getPurchase(String sku) {
        return null;
    }
}
