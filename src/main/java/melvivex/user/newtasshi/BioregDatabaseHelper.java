package melvivex.user.newtasshi;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens the bioreg.db database at version 1 through SQLiteAssetHelper, which copies it from the
 * app's assets.
 */
public final class BioregDatabaseHelper extends SQLiteAssetHelper {


    public BioregDatabaseHelper(Context context) {
        super(context, "bioreg.db", null, 1);
    }




}
