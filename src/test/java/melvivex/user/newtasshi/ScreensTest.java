/*
 * Opens every screen the app declares, and the action button of the placeholder screens, without
 * walking the real flows. flowStatics fills the static fields that earlier screens of a flow would
 * set, so any screen can be built on its own. find searches a view tree for a text.
 */
package melvivex.user.newtasshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AgentTestCase {

    /** The statics that the screens before them set in a flow. */
    static void flowStatics() {
        // Login's lists are read by index, which is why the first test signs in first. get(2)
        // needs at least three banks, and get(1) needs two entries in each of the other lists.
        BankDetails.selectedBank = Login.bankList.get(2);
        BankDetails.accountName = "ADA OBI";
        BankDetails.accountNumber = "0123456789";
        BankDetails.amount = "5000";
        BankDetails.feeText = "50";
        // Amount plus fee: 5000 + 50 = 5050.
        BankDetails.total = 5050.0;
        CableTv.selectedCategory = Login.cableCategories.get(1);
        CableTv.selectedPackage = new SelectedTransaction();
        CableTv.selectedPackage.price = "2500";
        AirtimeDetails.selectedNetwork = Login.vtuCategories.get(1);
        AirtimeDetails.amountText = "500";
        DataDetails.selectedProduct = Login.bundleCategories.get(1);
        DataDetails.selectedBundle = new SelectedTransaction();
        DataDetails.selectedBundle.price = "300";
        DataDetails.selectedBundle.displayPrice = "300";
        BillerDetails.selectedBiller = Login.electricityCategories.get(1);
        BillerDetails.amount = "1500";
        BillerDetails.customerName = "MUSA BELLO";
        ConfirmActivity.bankResponse = ConfirmCable.serverResponse = ConfirmAirtime.serverResponse = "1";
        ConfirmBundle.serverResponse = ConfirmBill.serverResponse = "1";
        TransactionStatus2.selectedTransaction = new Transaction();
        TransactionStatus2.selectedTransaction.product = "MTN";
        // Both fields hold the same Transaction object.
        Settlement.selectedTransaction = TransactionStatus2.selectedTransaction;
    }

    @Test
    public void everyDeclaredScreenOpensWithItsLayout() throws Exception {
        signIn();
        // The screens are read from the manifest, so a new activity declared there is opened
        // without changing this loop.
        ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES)
                .activities;
        int opened = 0;
        for (ActivityInfo screen : screens) {
            // Library activities are declared too; only the app's own package is opened.
            if (!screen.name.startsWith("melvivex.user.newtasshi.")) {
                continue;
            }
            // Reset before every screen, since a screen built earlier may have changed these
            // statics.
            flowStatics();
            Activity activity = Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class))
                    .setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // One child means setContentView placed exactly one layout root under the content
            // frame.
            assertEquals(screen.name, 1, content.getChildCount());
            opened++;
        }
        // This is the number of the app's declared activities; adding or removing one in the
        // manifest means changing it.
        assertEquals(36, opened);
    }

    @Test
    public void placeholderScreensShowTheirSnackbar() {
        for (Class<? extends Activity> screen : new Class[]{CheckJson.class, Eodsummary.class, ComHistory.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            click(activity, R.id.fab);
            // The snackbar appears through the main looper, so the queue is run before searching.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(screen.getName(), find(activity.getWindow().getDecorView(), "Replace with your own action"));
        }
    }

    /**
     * Searches depth first, checking the view before its children in index order. It returns the
     * first TextView whose characters equal text, so styled text matches too, or null if none
     * does.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
