/*
 * Checks, without the backend, that the app runs under PrinterApp, has a device id, and that the
 * package's launcher intent resolves first to Login, which has its email and password fields. When
 * the screenshot system property is set, the test also draws Login's decor view into an ARGB
 * bitmap and writes it as a PNG; native graphics mode is what makes the drawing produce real
 * pixels.
 */
package melvivex.user.newtasshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import java.util.List;

/**
 * The app's start in its host: run with -Dscreenshot=FILE.png, it also saves the launcher screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherIsLoginWithItsFields() throws IOException {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PrinterApp);
        assertNotNull(DeviceInfo.getDeviceId(RuntimeEnvironment.getApplication()));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("melvivex.user.newtasshi");
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Only the first resolved launcher activity is checked, so a second launcher listed after
        // Login would still pass.
        assertEquals(Login.class.getName(), launchers.get(0).activityInfo.name);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.email));
        assertNotNull((EditText) login.findViewById(R.id.password));
        String screenshot = System.getProperty("screenshot");
        // Without the property the test ends after the field checks and writes nothing.
        if (screenshot != null) {
            View screen = login.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                // The quality value of 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
