package billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. It answers unpaid:
 * nothing is owned and a purchase never completes, unless a test's own call to own() or
 * approvePurchases() says otherwise.
 */
public class Store {

    private static final List<String> owned = new ArrayList<String>();
    private static boolean approving = false;

    /**
     * @return the product ids owned by the user
     */
    public static List<String> getOwnedProducts() {
        return new ArrayList<String>(owned);
    }

    /**
     * @return whether the purchase completed; the product is then owned
     */
    public static boolean purchase(String productId) {
        if (approving)
            owned.add(productId);
        return approving;
    }

    /**
     * For tests only: the user owns this product, or nothing when productId is null.
     */
    public static void own(String productId) {
        if (productId == null)
            owned.clear();
        else
            owned.add(productId);
    }

    /**
     * For tests only: whether purchases complete from now on.
     */
    public static void approvePurchases(boolean approve) {
        approving = approve;
    }
}
