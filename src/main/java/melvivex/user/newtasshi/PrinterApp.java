package melvivex.user.newtasshi;

import android.app.Application;
import android.content.Context;

import com.onesignal.br;

import org.json.JSONObject;

/**
 * Holds agent details in statics for the whole process. Printer2.printReceipt reads agentName from
 * here.
 */
public class PrinterApp extends Application {
    private static Context appContext;
    public static String agentName;
    public static String agentToken;
    public static String agentCode;
    public static String agentEmail;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
       br.b builder=br.b(this);
       int level=br.n.c;
        builder.i=false;
        builder.j=level;
        builder.g=true;
        br.a(builder);
        // The callback only logs the returned JSON. Nothing else depends on its result.
        br.a(UserIdProvider.getUserId(this), new br.m() {
            @Override
            public final void a(JSONObject object) {
                br.a(br.j.VERBOSE, "Set external user id done with results: " + object.toString());
            }
        });
    }

}
