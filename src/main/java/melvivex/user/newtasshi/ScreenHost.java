package melvivex.user.newtasshi;

import android.content.Intent;

import com.a.a.a.b_2;

/**
 * Callbacks a screen uses to reach its host: session, launching intents, refresh, close.
 */
public interface ScreenHost {

    b_2 getSession();

    void launch(Intent intent);

    void refresh();

    void dismiss();

}
