package melvivex.user.newtasshi;

import android.content.Context;

/**
 * Opens the database file named "bioreg.db" through the superclass.
 */
public final class BioregDatabaseHelper extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {


    public BioregDatabaseHelper(Context context) {
        super(context, "bioreg.db", null, 1);
    }




}
