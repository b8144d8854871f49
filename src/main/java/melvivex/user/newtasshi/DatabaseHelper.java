package melvivex.user.newtasshi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps an SQLiteOpenHelper built on BioregDatabaseHelper; the constructor sets only helper, not
 * database or the static instance.
 */
public final class DatabaseHelper {


    SQLiteOpenHelper helper;
    SQLiteDatabase database;

static DatabaseHelper instance;

    DatabaseHelper(Context context) {


            helper = new BioregDatabaseHelper(context);
    }


}
