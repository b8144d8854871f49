/*
 * Drives the agent registration form as far as the backend. form opens a fresh form from a
 * signed-in menu, and takePhoto answers the form's camera request. One test registers a new agent
 * and signs it in; the other submits again and again to show which check refuses first.
 */
package melvivex.user.newtasshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AgentTestCase {

    static Reg2 form() {
        // Reg2 keeps these choices in static fields, which outlive one activity, so they are
        // cleared first; otherwise a choice made in an earlier test would already count.
        Reg2.selectedState = Reg2.selectedLga = Reg2.selectedGender = Reg2.selectedIdMeans = null;
        return tile(signIn(), "register agent", Reg2.class);
    }

    static void takePhoto(Reg2 form) {
        click(form, R.id.pic);
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        // Robolectric records the capture intent instead of opening a camera, so the test answers
        // it with RESULT_OK and a small bitmap under "data", the extra that carries a capture's
        // thumbnail.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertEquals(thumbnail, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.ben)).getDrawable()).getBitmap());
    }

    @Test
    public void registerAnAgentWhoThenSignsIn() {
        Reg2 form = form();
        Spinner states = form.findViewById(R.id.state);
        assertEquals(38, states.getAdapter().getCount());
        select(form, R.id.state, "Lagos");
        Spinner lgas = form.findViewById(R.id.lga);
        assertEquals(6, lgas.getAdapter().getCount());
        select(form, R.id.lga, "Ikeja");
        select(form, R.id.gender, "Female");
        select(form, R.id.idform, "National Id Card");
        fill(form, R.id.fname, "Bola");
        fill(form, R.id.lname, "Tinubu");
        fill(form, R.id.phone, "08051112233");
        fill(form, R.id.password, "secret12");
        fill(form, R.id.password2, "secret12");
        fill(form, R.id.address, "4 Allen Avenue");
        takePhoto(form);
        click(form, R.id.submit);
        follow(Menu.class);
        String message = ShadowToast.getTextOfLatestToast();
        assertTrue(message, message.contains("successful"));
        // The account number is the toast's last word. The backend's answer ends "Account number
        // N", where N is the seeded account plus the number of agents: 1000000001 + 2 = 1000000003
        // when only the two seeded agents exist.
        String account = message.substring(message.lastIndexOf(' ') + 1);
        // This is not the seeded terminal, because update_details refuses a terminal that another
        // agent already holds.
        setDevice("f00dfeedcafe0003");
        signIn(account, "secret12", UpdateDetails.class);
    }

    @Test
    public void checksRunInOrderAndARefusalStaysOnTheForm() {
        Reg2 form = form();
        int[][] fields = {{R.id.fname}, {R.id.lname}, {R.id.phone}, {R.id.password}, {R.id.password2}};
        String[] errors = {"Please Fill In First Name", "Please Fill In Last Name", "Please Fill In  Phone",
                "Please Fill In  Password", "Please Confirm  Password"};
        // SECRET12 differs from secret12 only in case, so the matching check refuses it. The
        // seeded phone passes every check on the form and is refused only by the backend.
        String[] values = {"Bola", "Tinubu", BackendServer.SEEDED_PHONE, "secret12", "SECRET12"};
        // Each pass submits with field i still empty and expects that field's error before filling
        // it, so the next submit can stop no earlier than field i + 1.
        for (int i = 0; i < fields.length; i++) {
            click(form, R.id.submit);
            assertEquals(errors[i], ((EditText) form.findViewById(fields[i][0])).getError());
            fill(form, fields[i][0], values[i]);
        }
        click(form, R.id.submit);
        awaitToast("Please Ensure Password Matches");
        fill(form, R.id.password2, "secret12");
        click(form, R.id.submit);
        awaitToast("Please Select State");
        select(form, R.id.state, "FCT");
        click(form, R.id.submit);
        awaitToast("Please Select Lga");
        select(form, R.id.lga, "Bwari");
        click(form, R.id.submit);
        awaitToast("Please Select Gender");
        select(form, R.id.gender, "Male");
        click(form, R.id.submit);
        assertEquals("Please Fill In Address", ((EditText) form.findViewById(R.id.address)).getError());
        fill(form, R.id.address, "Plot 5, Kubwa");
        click(form, R.id.submit);
        awaitToast("Please Select Means Of Identification");
        select(form, R.id.idform, "Driving Licence");
        click(form, R.id.submit);
        awaitToast("Please Take Identification Image");
        takePhoto(form);
        click(form, R.id.submit);
        // The backend refuses a phone that any agent already has.
        awaitToast("The phone has already been taken.");
        assertNotNull(form.findViewById(R.id.submit));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
