/*
 * A plain holder with public, mutable string fields and no behaviour: screens and the receipt
 * printer fill it and read it directly. No field is checked or given a default, so any field left
 * unset stays null.
 */
package melvivex.user.newtasshi;

/**
 * One transaction as the lists, the detail screens and the printed receipt show it. Every value is
 * kept as the text it is shown with.
 */
public final class Transaction {

    public String product;
    public String status;
    public String date;
    public String customerName;
    public String accountNumber;
    public String reference;
    /**
     * In the tests the money fields hold grouped two-decimal text with no currency sign, such as
     * 1,500.00; the printed receipt adds its own N prefix.
     */
    public String amount;
    public String total;
    public String fee;
    public String bank;
    public String pin;
    public String units;
    public String commission;
    public String dateSettled;
    public String responseData;
    public String balanceBefore;
    public String balanceAfter;
    public String senderPhone;
    public String amountText;
    public String formattedAmount;
    public String header;
    public String title;
}
