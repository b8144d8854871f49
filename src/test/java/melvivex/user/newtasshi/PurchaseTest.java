/*
 * End-to-end purchase flows for each product. Each test signs in, picks the product, fills the
 * fields, verifies with the server, enters the PIN and confirms, then reads the status screen, the
 * agent's balance on the server and the printed receipt. Verify must run before submit, and any
 * change to a verified field after that makes submit show a toast until verify runs again. The
 * seeded agent starts at 50000, so each balance check is 50000 minus the amount and the fee.
 */
package melvivex.user.newtasshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PurchaseTest extends AgentTestCase {

    /**
     * Looks the seeded agent up on the server at each call, so balance checks see its state after
     * the sale.
     */
    static BackendServer.Agent agent() {
        return backend.byTerminal(BackendServer.SEEDED_TERMINAL);
    }

    /** Prints from the status screen and checks the receipt's lines. */
    static void printsReceipt(Activity status, ByteArrayOutputStream printed, String... lines) {
        // Clicks the status screen's print button; the printer must already be connected through
        // connectPrinter.
        click(status, R.id.submit);
        String receipt = PrinterTest.receipt(printed);
        for (String line : lines) {
            assertTrue(line + " in " + receipt, receipt.contains(line));
        }
    }

    @Test
    public void bankTransfer() throws IOException {
        // The printer is connected first, so the buffer then holds only this sale's receipt.
        ByteArrayOutputStream printed = PrinterTest.connectPrinter();
        BankDetails details = tile(signIn(), "Transfer Money", BankDetails.class);
        select(details, R.id.products, "ACCESS BANK");
        fill(details, R.id.account, "0123456789");
        fill(details, R.id.phone, "08030000001");
        fill(details, R.id.amount, "5000");
        click(details, R.id.verify);
        // Verify returns the account holder's name into the valid field; submit is refused until
        // it does.
        awaitText(details, R.id.valid, "ADA OBI");
        fill(details, R.id.pin, BackendServer.SEEDED_PIN);
        click(details, R.id.submit);
        ConfirmActivity confirm = follow(ConfirmActivity.class);
        assertEquals("Name: ADA OBI", text(confirm, R.id.cname));
        assertEquals("Account Number: 0123456789", text(confirm, R.id.account));
        assertEquals("Amount: N5,000.00", text(confirm, R.id.amount));
        assertEquals("Fee: N50.00", text(confirm, R.id.fee));
        // A fee of 50 on a 5000 transfer gives a total of 5,050.00, and the agent's balance drops
        // by that total: 50000 - 5050 = 44950.
        assertEquals("Total: N5,050.00", text(confirm, R.id.total));
        click(confirm, R.id.submit);
        BankStatus status = follow(BankStatus.class);
        awaitText(status, R.id.status, "Transaction Status : Successful");
        assertEquals("Total: N5,050.00", text(status, R.id.total));
        assertEquals(44950, agent().balance, 0);
        // The reference is 1 because the backend was reset and this is its first sale.
        printsReceipt(status, printed, "PRODUCT:BANK TRANSFER", "REFERENCE No:1", "TRANSACTION STATUS:Successful",
                "BENEFICIARY NAME:ADA OBI", "BANK/FUNDING SOURCE:ACCESS BANK", "ACCOUNT NUMBER:0123456789",
                "AMOUNT:N5,000.00", "CONVENIENCE FEE:N50.00", "TOTAL:N5,050.00", "AGENT NAME:ADEBAYO STORES");
    }

    @Test
    public void cableTv() throws IOException {
        ByteArrayOutputStream printed = PrinterTest.connectPrinter();
        CableTv cable = tile(signIn(), "Cable TV", CableTv.class);
        select(cable, R.id.products, "DSTV");
        select(cable, R.id.amount, "DStv Padi");
        fill(cable, R.id.account, "7012345678");
        fill(cable, R.id.phone, "08030000002");
        click(cable, R.id.verify);
        awaitText(cable, R.id.valid, "TUNDE ALABI");
        fill(cable, R.id.pin, BackendServer.SEEDED_PIN);
        click(cable, R.id.submit);
        ConfirmCable confirm = follow(ConfirmCable.class);
        assertEquals("Amount: N2,500.00", text(confirm, R.id.amount));
        assertEquals("Fee: N100.00", text(confirm, R.id.fee));
        // The plan costs 2,500.00 plus a fee of 100, a total of 2,600.00, so the balance becomes
        // 50000 - 2600 = 47400.
        assertEquals("Total: N2,600.00", text(confirm, R.id.total));
        click(confirm, R.id.submit);
        CableStatus status = follow(CableStatus.class);
        awaitText(status, R.id.status, "Transaction Status : Successful");
        assertEquals(47400, agent().balance, 0);
        printsReceipt(status, printed, "PRODUCT:DSTV", "BENEFICIARY NAME:TUNDE ALABI", "ACCOUNT NUMBER:7012345678",
                "BANK/FUNDING SOURCE:EPAYMENT WALLET", "AMOUNT:N2,500.00", "CONVENIENCE FEE:N100.00", "TOTAL:N2,600.00");
    }

    @Test
    public void airtime() throws IOException {
        ByteArrayOutputStream printed = PrinterTest.connectPrinter();
        AirtimeDetails details = tile(signIn(), "Airtime", AirtimeDetails.class);
        select(details, R.id.products, "MTN");
        fill(details, R.id.account, "08031112222");
        fill(details, R.id.amount, "500");
        click(details, R.id.verify);
        awaitText(details, R.id.valid, "MTN");
        // Changing the number after verify makes submit refuse with the verify toast; putting the
        // verified number back lets submit through without verifying again.
        fill(details, R.id.account, "08039998888");
        click(details, R.id.submit);
        awaitToast("Please verify the account details ");
        fill(details, R.id.account, "08031112222");
        fill(details, R.id.pin, BackendServer.SEEDED_PIN);
        click(details, R.id.submit);
        ConfirmAirtime confirm = follow(ConfirmAirtime.class);
        assertEquals("Amount: N500.00", text(confirm, R.id.amount));
        assertEquals("Total: N500.00", text(confirm, R.id.total));
        click(confirm, R.id.submit);
        AirtimeStatus status = follow(AirtimeStatus.class);
        awaitText(status, R.id.status, "Transaction Status : Successful");
        BackendServer.Txn sale = backend.transactions.get(0);
        assertEquals("08031112222", sale.account);
        // The recorded sender phone equals the number that was topped up, as no phone was typed.
        assertEquals("08031112222", sale.senderPhone);
        // No fee is charged here: 50000 - 500 = 49500.
        assertEquals(49500, agent().balance, 0);
        printsReceipt(status, printed, "PRODUCT:MTN", "ACCOUNT NUMBER:08031112222", "AMOUNT:N500.00", "TOTAL:N500.00");
    }

    @Test
    public void dataBundle() throws IOException {
        ByteArrayOutputStream printed = PrinterTest.connectPrinter();
        DataDetails details = tile(signIn(), "Data Bundles", DataDetails.class);
        select(details, R.id.products, "MTN DATA");
        select(details, R.id.amount, "MTN 1GB (1GB)");
        fill(details, R.id.account, "08031112222");
        click(details, R.id.verify);
        awaitText(details, R.id.valid, "SUBSCRIBER 08031112222");
        fill(details, R.id.pin, BackendServer.SEEDED_PIN);
        // Going back to the placeholder bundle after verify also makes submit refuse; selecting
        // the bundle again is not enough, so verify must run again.
        select(details, R.id.amount, "--Choose Bundle Here--");
        click(details, R.id.submit);
        awaitToast("Please verify the account details ");
        select(details, R.id.amount, "MTN 1GB (1GB)");
        click(details, R.id.verify);
        // Waits on the screen's private statusCode, which is set to "200" after a verify reply,
        // because the valid field already shows the name and a wait on that text would pass at
        // once.
        await("the bundle verified", () -> "200".equals(ReflectionHelpers.getField(details, "statusCode")));
        click(details, R.id.submit);
        ConfirmBundle confirm = follow(ConfirmBundle.class);
        assertEquals("Amount: N300.00", text(confirm, R.id.amount));
        assertEquals("Fee: N20.00", text(confirm, R.id.fee));
        assertEquals("Total: N320.00", text(confirm, R.id.total));
        click(confirm, R.id.submit);
        DataStatus status = follow(DataStatus.class);
        awaitText(status, R.id.status, "Transaction Status : Successful");
        // The bundle costs 300 plus a fee of 20, a total of 320, so the balance becomes 50000 -
        // 320 = 49680.
        assertEquals(49680, agent().balance, 0);
        printsReceipt(status, printed, "PRODUCT:MTN DATA", "AMOUNT:N300.00", "CONVENIENCE FEE:N20.00", "TOTAL:N320.00");
    }

    /**
     * Opens electricity bills after a fresh sign-in and starts verify with an amount of 1500;
     * callers then wait on the valid field for the name or the error.
     */
    static BillerDetails verifiedBill(String biller, String meter) {
        BillerDetails details = tile(signIn(), "Electricity Bills", BillerDetails.class);
        select(details, R.id.products, biller);
        fill(details, R.id.account, meter);
        fill(details, R.id.phone, "08030000003");
        fill(details, R.id.amount, "1500");
        click(details, R.id.verify);
        return details;
    }

    @Test
    public void electricityPrepaidGivesTokenAndUnits() throws IOException {
        ByteArrayOutputStream printed = PrinterTest.connectPrinter();
        BillerDetails details = verifiedBill("AEDC PREPAID", "45012345678");
        awaitText(details, R.id.valid, "MUSA BELLO");
        fill(details, R.id.pin, BackendServer.SEEDED_PIN);
        click(details, R.id.submit);
        ConfirmBill confirm = follow(ConfirmBill.class);
        assertEquals("Amount: N1,500.00", text(confirm, R.id.amount));
        click(confirm, R.id.submit);
        Transactionstatus status = follow(Transactionstatus.class);
        awaitText(status, R.id.status, "Transaction Status : Successful");
        // The token is read from the server's sale, so the screen and the receipt are checked
        // against what the server returned.
        String token = backend.transactions.get(0).message.optString("Token");
        assertEquals("Pin/Token: " + token, text(status, R.id.pin));
        printsReceipt(status, printed, "PRODUCT:AEDC PREPAID", "BENEFICIARY NAME:MUSA BELLO", "AMOUNT:N1,500.00",
                token, "NUMBER OF UNITS BOUGHT:22.0");
    }

    @Test
    public void electricityPostpaidGivesReceiptNumber() {
        BillerDetails details = verifiedBill("AEDC POSTPAID", "0101234567");
        awaitText(details, R.id.valid, "GRACE EZE");
        fill(details, R.id.pin, BackendServer.SEEDED_PIN);
        click(details, R.id.submit);
        click(follow(ConfirmBill.class), R.id.submit);
        Transactionstatus status = follow(Transactionstatus.class);
        // Postpaid shows a receipt number in the pin field where prepaid shows a token.
        awaitText(status, R.id.pin, "ReceiptNumber: AEDC00000001");
    }

    @Test
    public void purchaseChecksAndFailures() {
        BillerDetails details = verifiedBill("AEDC PREPAID", "99999999999");
        // A meter the server rejects puts its error into the valid field, and submit then refuses.
        awaitText(details, R.id.valid, "Invalid account number for AEDC PREPAID");
        click(details, R.id.submit);
        awaitToast("Please verify the account details ");

        BankDetails bank = tile(signIn(), "Transfer Money", BankDetails.class);
        select(bank, R.id.products, "GTBANK");
        fill(bank, R.id.account, "0987654321");
        fill(bank, R.id.phone, "08030000001");
        fill(bank, R.id.amount, "60000");
        click(bank, R.id.verify);
        awaitText(bank, R.id.valid, "CHIDI OKAFOR");
        click(bank, R.id.submit);
        // An empty PIN is refused on the screen, with the error set on the field.
        assertEquals("Please Enter Pin", ((EditText) bank.findViewById(R.id.pin)).getError());
        fill(bank, R.id.pin, "0000");
        click(bank, R.id.submit);
        // A wrong PIN comes back from the server as a toast.
        awaitToast("Invalid Pin");
        fill(bank, R.id.pin, BackendServer.SEEDED_PIN);
        click(bank, R.id.submit);
        // 60000 is more than the 50000 balance, so no confirm screen starts, as the empty activity
        // queue shows.
        awaitToast("Sorry,your account balance can not cover this transaction amount");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        fill(bank, R.id.amount, "40000");
        click(bank, R.id.submit);
        awaitToast("Please verify the account details ");
        click(bank, R.id.verify);
        // Verify stores the amount in a static field; waiting on that field shows that the new
        // 40000 was verified.
        await("the new amount verified", () -> "40000".equals(BankDetails.amount));
        click(bank, R.id.submit);
        ConfirmActivity confirm = follow(ConfirmActivity.class);
        // Draining the balance after confirm makes the server fail the sale and leave the balance
        // at 100.
        agent().balance = 100;
        click(confirm, R.id.submit);
        BankStatus status = follow(BankStatus.class);
        awaitText(status, R.id.status, "Transaction Status : Failed");
        assertEquals(100, agent().balance, 0);
        // Clearing the static printer makes the print button ask for a printer connection.
        ReflectionHelpers.setStaticField(Printer2.class, "printer", null);
        click(status, R.id.submit);
        awaitToast("Please connect your printer");

        // Restores the balance so the bill gets past the balance check before confirm.
        agent().balance = 50000;
        BillerDetails bill = verifiedBill("AEDC PREPAID", "45012345678");
        awaitText(bill, R.id.valid, "MUSA BELLO");
        fill(bill, R.id.pin, BackendServer.SEEDED_PIN);
        click(bill, R.id.submit);
        ConfirmBill confirmBill = follow(ConfirmBill.class);
        agent().balance = 100;
        click(confirmBill, R.id.submit);
        Transactionstatus billStatus = follow(Transactionstatus.class);
        awaitText(billStatus, R.id.status, "Transaction Status : Failed");
        // A failed bill starts no further screen from its status screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
