/*
 * Seeds sales straight into the backend's transaction list, then drives the history screen, the
 * settlement screen and their detail screens. The tests check paging, filters, how values are
 * formatted, and what gets printed. Each test seeds its sales before signing in, so the first list
 * load already sees them; later edits to the seeded objects appear only after the screen fetches
 * again.
 */
package melvivex.user.newtasshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;

public class HistoryTest extends AgentTestCase {

    /** A sale already on the agent's books. */
    static BackendServer.Txn sale(String type, String status, double amount, LocalDateTime when) throws JSONException {
        BackendServer.Txn t = new BackendServer.Txn();
        t.id = backend.transactions.size() + 1;
        t.agent = backend.byTerminal(BackendServer.SEEDED_TERMINAL);
        t.type = type;
        t.status = status;
        t.amount = amount;
        t.fee = 100;
        t.commission = 15;
        t.bank = "EPAYMENT WALLET";
        t.beneficiary = "MUSA BELLO";
        t.account = "45012345678";
        t.senderPhone = "08030000003";
        t.date = when;
        t.balanceBefore = 50000.0;
        t.balanceAfter = 50000.0 - amount - 100;
        t.message = new JSONObject().put("Token", "11112222333344445555").put("PurchasedUnits", "22.0");
        backend.transactions.add(t);
        return t;
    }

    @Test
    public void historyListsFiltersAndShowsDetailsToPrint() throws Exception {
        LocalDateTime earlier = LocalDateTime.of(2026, 3, 9, 14, 7, 0);
        // Eleven sales plus the one below make twelve rows, more than one page holds, which gives
        // "Page 1 of 2".
        for (int i = 0; i < 11; i++) {
            sale("MTN", "Successful", 100 + i, LocalDateTime.now());
        }
        sale("AEDC PREPAID", "Successful", 1500, earlier);
        // The printer is connected before signing in, so the buffer holds only the receipt printed
        // from the details screen.
        ByteArrayOutputStream printed = PrinterTest.connectPrinter();
        TransactionStatus2 history = tile(signIn(), "Account History", TransactionStatus2.class);
        awaitText(history, R.id.page, "Page 1 of 2");
        // Prev on the first page has nowhere to go, so the app shows a toast instead of loading.
        click(history, R.id.prev);
        awaitToast("Record Limit Reached");

        select(history, R.id.trans, "AEDC PREPAID");
        click(history, R.id.date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is the third month; the date field then shows
        // year-month-day without leading zeros.
        picker.updateDate(2026, 2, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitText(history, R.id.date, "2026-3-9");
        click(history, R.id.search);
        // Filtering by product and date together leaves only the one earlier prepaid sale, on a
        // single page.
        awaitText(history, R.id.page, "Page 1 of 1");
        View row = row(history, R.id.recyclerview, 0);
        String shown = "";
        for (int id : new int[]{R.id.transaction, R.id.status, R.id.account, R.id.amount, R.id.fee, R.id.reference,
                R.id.date, R.id.time}) {
            shown += ((TextView) row.findViewById(id)).getText() + "|";
        }
        // Amounts show with the naira sign and grouping, the time in 12-hour form, and Ref is the
        // seeded id 12.
        assertEquals("Product Name: AEDC PREPAID|Transaction Status: Successful|Identification Number: 45012345678|"
                + "Amount: ₦1,500.00|Fee: ₦100.00|Ref: 12|Date: 09-March-2026|Time: 02:07 PM|", shown);
        row.performClick();
        TransactionDetails details = follow(TransactionDetails.class);
        assertEquals("Product : AEDC PREPAID", text(details, R.id.product));
        assertEquals("Transaction Date : 2026-03-09 14:07:00", text(details, R.id.date));
        assertEquals("MUSA BELLO", text(details, R.id.cname));
        assertEquals("Identification Number: 45012345678", text(details, R.id.account));
        assertEquals("Amount: ₦1,500.00", text(details, R.id.amount));
        assertEquals("Fee: ₦100.00", text(details, R.id.fee));
        assertEquals("Commission:  ₦15.00", text(details, R.id.commission));
        // Balance After is 50000 - 1500 - 100 = 48400. Commission and Balance After have two
        // spaces after the colon, and the comparison is exact.
        assertEquals("Balance After:  ₦48,400.00", text(details, R.id.ba));
        assertEquals("Pin/Receipt Number: 11112222333344445555", text(details, R.id.pin));
        // The bank row is hidden on this detail screen but shown for the transfer on the
        // settlement details screen.
        assertEquals(View.GONE, details.findViewById(R.id.bank).getVisibility());
        click(details, R.id.submit);
        String receipt = PrinterTest.receipt(printed);
        // The printed reference is the same seeded id that the list showed as Ref.
        assertTrue(receipt, receipt.contains("PRODUCT:AEDC PREPAID") && receipt.contains("11112222333344445555")
                && receipt.contains("NUMBER OF UNITS BOUGHT:22.0") && receipt.contains("REFERENCE No:12"));
        click(details, R.id.cancel);
        // Cancel returns by starting the history screen again, which follow then checks.
        follow(TransactionStatus2.class);
    }

    @Test
    public void pagingStopsAtTheEndsAndEmptySearchesSaySo() throws Exception {
        // The twelve sales alternate in status, so six are Failed and fit on one page after the
        // status filter.
        for (int i = 0; i < 12; i++) {
            sale("GLO", i % 2 == 0 ? "Successful" : "Failed", 200, LocalDateTime.now());
        }
        TransactionStatus2 history = tile(signIn(), "Account History", TransactionStatus2.class);
        awaitText(history, R.id.page, "Page 1 of 2");
        click(history, R.id.next);
        awaitText(history, R.id.page, "Page 2 of 2");
        click(history, R.id.next);
        // Next on the last page gives the same limit toast as prev on the first page.
        awaitToast("Record Limit Reached");
        click(history, R.id.prev);
        awaitText(history, R.id.page, "Page 1 of 2");
        select(history, R.id.status, "Pending");
        click(history, R.id.search);
        awaitToast("No Transactions Found");
        // Clears the recorded toasts so that a stale one does not show up in a later timeout
        // message.
        ShadowToast.reset();
        select(history, R.id.status, "Failed");
        click(history, R.id.search);
        awaitText(history, R.id.page, "Page 1 of 1");
    }

    @Test
    public void settlementListsSettledSalesWithTheirDetails() throws Exception {
        BackendServer.Txn kept = sale("DSTV", "Successful", 2500, LocalDateTime.now());
        // A second settled sale of the same product gives the later date filter something to
        // exclude.
        sale("DSTV", "Successful", 5700, LocalDateTime.now()).settledOn = "2026-12-01 09:00:00";
        BackendServer.Txn settled = sale("BANK TRANSFER", "Successful", 5000, LocalDateTime.now());
        settled.settledOn = "2026-12-01 10:00:00";
        // With balanceBefore null, the details screen must still show Balance After from
        // balanceAfter.
        settled.balanceBefore = null;
        Managewallet wallet = tile(signIn(), "Manage Wallet", Managewallet.class);
        click(wallet, R.id.view);
        Settlement settlement = follow(Settlement.class);
        awaitText(settlement, R.id.page, "Page 1 of 1");
        // Row 0 is the transfer, which was settled at the later of the two times; the unsettled
        // sale is not listed, so the page count stays at one.
        assertEquals("Settlement Date: 2026-12-01 10:00:00",
                ((TextView) row(settlement, R.id.recyclerview, 0).findViewById(R.id.settle)).getText().toString());
        tapRow(settlement, R.id.recyclerview, 0, 0);
        SettleDetails details = follow(SettleDetails.class);
        assertEquals("Product : BANK TRANSFER", text(details, R.id.product));
        assertEquals("Date Settled : 2026-12-01 10:00:00", text(details, R.id.date_settled));
        // Settlement shows the seeded 5000 as Total and 5000 minus the 100 fee as Amount, which
        // gives 4900; Balance After is 50000 - 5000 - 100 = 44900.
        assertEquals("Amount: ₦4,900.00", text(details, R.id.amount));
        assertEquals("Fee: ₦100.00", text(details, R.id.fee));
        assertEquals("Total:  ₦5,000.00", text(details, R.id.total));
        assertEquals("Commission:  ₦15.00", text(details, R.id.commission));
        assertEquals(View.VISIBLE, details.findViewById(R.id.bank).getVisibility());
        assertEquals("Balance After:  ₦44,900.00", text(details, R.id.ba));

        kept.settledOn = "2026-12-02 10:00:00";
        // The static list is nulled so the wait below sees only the list fetched after going back,
        // which now holds three sales including the newly settled one.
        Settlement.transactions = null;
        click(details, R.id.cancel);
        Settlement again = follow(Settlement.class);
        await("the settled sales", () -> Settlement.transactions != null && Settlement.transactions.size() == 3);
        select(again, R.id.trans, "DSTV");
        // The date is typed without leading zeros, as the picker writes it; only the newly settled
        // sale of that product matches, with total 2,500.00.
        fill(again, R.id.date, "2026-12-2");
        click(again, R.id.search);
        await("the DSTV sale alone", () -> Settlement.transactions.size() == 1
                && "2,500.00".equals(Settlement.transactions.get(0).total));
    }

    @Test
    public void aRowThatFailsToParseShowsAnErrorAndNoList() throws Exception {
        sale("MTN", "Successful", 100, LocalDateTime.now());
        // Removing the units key makes the app fail to parse this one row, and that one failure
        // stops the whole list from showing.
        sale("AEDC PREPAID", "Successful", 1500, LocalDateTime.now()).message.remove("PurchasedUnits");
        TransactionStatus2 history = tile(signIn(), "Account History", TransactionStatus2.class);
        awaitToast("An Error Occurred");
        // A short real sleep followed by idling lets any late callbacks run, so the checks below
        // show that nothing arrived after the error.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(history, R.id.page));
        assertNull(((RecyclerView) history.findViewById(R.id.recyclerview)).getAdapter());
    }

    @Test
    public void onlyRowsNeedingActionStayRedWhenCardsAreReused() throws Exception {
        for (int i = 0; i < 10; i++) {
            // The last three sales seeded need action, and the red positions checked are 0 to 2,
            // so the list shows the last-seeded sales first.
            sale("MTN", i < 7 ? "Successful" : "Awaiting action", 100, LocalDateTime.now());
        }
        TransactionStatus2 history = tile(signIn(), "Account History", TransactionStatus2.class);
        // Waits until all ten rows are in the adapter before the small-viewport scrolling check.
        row(history, R.id.recyclerview, 9);
        assertOnlyActionRowsRed(history.findViewById(R.id.recyclerview), 3);
        for (BackendServer.Txn t : backend.transactions) {
            // Settling every sale makes the settlement screen list the same ten rows with the same
            // statuses.
            t.settledOn = "2026-12-01 10:00:00";
        }
        // Built directly rather than through the menu, because only its list matters here.
        Settlement settlement = Robolectric.buildActivity(Settlement.class).setup().get();
        row(settlement, R.id.recyclerview, 9);
        assertOnlyActionRowsRed(settlement.findViewById(R.id.recyclerview), 3);
    }

    /** Scrolls a short list to its end a little at a time, as a finger does, so cards are reused. */
    static void assertOnlyActionRowsRed(RecyclerView list, int actionRows) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        for (int step = 0; step < 100; step++) {
            list.scrollBy(0, 40);
            for (int i = 0; i < list.getChildCount(); i++) {
                int position = list.getChildViewHolder(list.getChildAt(i)).getAdapterPosition();
                int color = ((CardView) list.getChildAt(i)).getCardBackgroundColor().getDefaultColor();
                assertEquals("row " + position, position < actionRows, color == Color.RED);
            }
        }
        assertEquals(9, list.getChildViewHolder(list.getChildAt(list.getChildCount() - 1)).getAdapterPosition());
    }
}
