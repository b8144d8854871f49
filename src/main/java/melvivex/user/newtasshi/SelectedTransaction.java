package melvivex.user.newtasshi;

/**
 * Holds one chosen transaction's fields as plain strings.
 */
public final class SelectedTransaction {


    public String reference;
    public String date;
    public String amount;
    public String productName;


    /**
     * List widgets that call toString() show the product name.
     */
    @Override
    public String toString() {
        return productName;
    }
}
