package melvivex.user.newtasshi;

/**
 * One priced choice from getPrices, a cable package or a data bundle, with its values as the server
 * sends them.
 */
public final class SelectedTransaction {


    public String price;
    public String displayPrice;
    public String bundleList;
    public String productName;


    /**
     * List widgets that call toString() show the product name.
     */
    @Override
    public String toString() {
        return productName;
    }
}
