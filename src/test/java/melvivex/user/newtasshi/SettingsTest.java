/*
 * Checks the three entries of the settings menu, and a password change followed by a sign-in with
 * the new password.
 */
package melvivex.user.newtasshi;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AgentTestCase {

    @Test
    public void eachSettingOpensItsScreen() {
        SettingsHome settings = tile(signIn(), "Settings/Help", SettingsHome.class);
        click(settings, R.id.password);
        follow(Password.class);
        click(settings, R.id.printer);
        follow(Printer2.class);
        click(settings, R.id.help);
        follow(Support.class);
    }

    @Test
    public void changePasswordThenSignInWithIt() {
        signIn();
        Password screen = Robolectric.buildActivity(Password.class).setup().get();
        fill(screen, R.id.p1, BackendServer.SEEDED_PASSWORD);
        fill(screen, R.id.p2, "fresh456");
        fill(screen, R.id.p3, "fresh457");
        click(screen, R.id.submit);
        awaitToast("The Password Does Not Match");
        // p3 now matches p2, so this submit reaches the backend, which checks the current password
        // first.
        fill(screen, R.id.p1, "not-it");
        fill(screen, R.id.p3, "fresh456");
        click(screen, R.id.submit);
        awaitToast("The current password is not correct");
        // Only p1 changes; the other two fields keep their matching values from the last attempt.
        fill(screen, R.id.p1, BackendServer.SEEDED_PASSWORD);
        click(screen, R.id.submit);
        follow(Login.class);
        // The old password no longer works, because the backend replaced it with password2.
        signIn(BackendServer.SEEDED_ACCOUNT, "fresh456", Menu.class);
    }
}
