/*
 * Base class for end-to-end Robolectric tests. It starts one BackendServer on port 443 for the
 * whole JVM and resets it before each test, then offers helpers that sign in, tap Menu tiles, fill
 * fields, and wait for screens, toasts and list rows. The server's replies arrive on other
 * threads, so every wait goes through await, which idles the main looper and polls. A test usually
 * calls signIn, then tile, then fill, click and follow in turn; follow consumes each started
 * screen, so every start must be followed in order.
 */
package melvivex.user.newtasshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Runs the app against the stand-in backend on this machine (port 443; the build's hosts file
 * points the app's hosts here) and walks its screens as an agent does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AgentTestCase {

    /**
     * Static so the server and its port outlive each test instance; only the first test in the JVM
     * starts it, and every later test only resets it.
     */
    static BackendServer backend;

    @Before
    public void startHost() throws Exception {
        if (backend == null) {
            backend = new BackendServer();
            backend.start(443, System.getProperty("backend.keystore"));
        }
        backend.reset();
    }

    static void setDevice(String id) {
        // Writes the Android ID that DeviceInfo.getDeviceId reads back, so a test can act as a
        // different terminal.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, id);
    }

    /** Runs the main looper until the condition holds: the server's answers come on other threads. */
    static void await(String what, BooleanSupplier condition) {
        // Each wait gets 15 seconds. When it runs out, the test fails with a message that carries
        // the latest toast text, showing what the app said last.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs the callbacks that worker threads posted, before the condition is
            // checked; the 10 ms sleep then gives those threads time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void awaitText(Activity screen, int id, String expected) {
        TextView view = screen.findViewById(id);
        // The description is built from the text at call time, so a timeout reports the text as it
        // was when the wait began.
        await("\"" + expected + "\" in " + view.getText(), () -> view.getText().toString().contains(expected));
    }

    static void awaitToast(String expected) {
        // Compares the whole latest toast text exactly, so any trailing space in the expected text
        // must match.
        await("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the screen the app starts next and opens it. */
    static <T extends Activity> T follow(Class<T> screen) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue. Each started screen can
        // therefore be followed only once, and an earlier start that was never followed would be
        // seen first and fail the class check below.
        await(screen.getSimpleName(), () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        // A new activity is built from the captured intent, so the extras that the previous screen
        // put in it reach the new screen's onCreate.
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        // Idling after the click runs the work that was posted to the main thread, but not the
        // replies still travelling from the server.
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the spinner's entry whose text is the given one. */
    static void select(Activity screen, int id, String entry) {
        Spinner spinner = screen.findViewById(id);
        // The adapter may be set only after the screen opens, so the wait covers both a missing
        // adapter and a missing entry.
        await(entry + " in the list", () -> spinner.getAdapter() != null && position(spinner, entry) >= 0);
        spinner.setSelection(position(spinner, entry));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(entry, spinner.getSelectedItem().toString());
    }

    private static int position(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (entry.equals(spinner.getAdapter().getItem(i).toString())) {
                return i;
            }
        }
        // Returning -1 keeps select waiting until the entry appears.
        return -1;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lays a list out whole and gives its row at the position. */
    static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        await("rows in the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // The 20000-pixel bound lets RecyclerView bind every row in one layout pass, so
        // findViewHolderForAdapterPosition also finds rows far down the list; without a layout it
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull(row);
        return row.itemView;
    }

    static void tapRow(Activity screen, int listId, int position, int clickId) {
        // A clickId of 0 taps the whole row; any other id taps that child view, such as the
        // cardview of a Menu tile.
        View row = row(screen, listId, position);
        (clickId == 0 ? row : row.findViewById(clickId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in on the launcher screen and opens the screen the app goes to. */
    static <T extends Activity> T signIn(String account, String password, Class<T> next) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        fill(login, R.id.email, account);
        fill(login, R.id.password, password);
        click(login, R.id.login);
        return follow(next);
    }

    /**
     * Uses the backend's seeded account and expects the app to land on Menu.
     */
    static Menu signIn() {
        return signIn(BackendServer.SEEDED_ACCOUNT, BackendServer.SEEDED_PASSWORD, Menu.class);
    }

    /** Taps the Menu tile with the title and opens the screen it starts. */
    static <T extends Activity> T tile(Menu menu, String title, Class<T> screen) {
        RecyclerView list = menu.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Matches the title field of the adapter's item exactly, not the text on screen, then
            // taps that row's cardview child.
            if (title.equals(((MenuAdapter) list.getAdapter()).items.get(i).title)) {
                tapRow(menu, R.id.recyclerview, i, R.id.cardview);
                return follow(screen);
            }
        }
        throw new AssertionError("no tile " + title);
    }
}
