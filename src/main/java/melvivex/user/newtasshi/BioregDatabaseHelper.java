package melvivex.user.newtasshi;

import android.content.Context;

/**
 * Opens the database file named "bioreg.db" through the superclass.
 */
public final class BioregDatabaseHelper extends com.b.a.a_2 {


    public BioregDatabaseHelper(Context context) {
        super(context, "bioreg.db", (byte) 0);
    }




}
