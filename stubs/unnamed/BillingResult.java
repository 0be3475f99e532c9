// Stand-in for the in-app billing service (Google Play), which is not used here: the billing
// stand-in always answers unpaid. BillingResult is the outcome of one billing call; response 0
// is success.
package unnamed;

public class BillingResult {
    final int response;
    final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response " + response + ")";
    }
}
