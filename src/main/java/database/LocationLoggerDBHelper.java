/*
 * Builds and versions the local SQLite database through SQLiteOpenHelper. The helper calls
 * onConfigure first, then onCreate for a new file, or onUpgrade when the stored version is lower
 * than DATABASE_VERSION. The create statements are assembled from the contract's names and the
 * fragments below. Foreign keys are switched on for each connection before any table work.
 */
package database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * This class defines database structure for Location Logger app.
 *
 */

public class LocationLoggerDBHelper extends SQLiteOpenHelper {
    //increase version if previous schema is changed
    public static final int DATABASE_VERSION = 7;
    public static final String DATABASE_NAME = "LocationLogger.db";
    /**
     * Each type fragment starts with a space so it can follow a column name directly, e.g.
     * "latitude" + " REAL" gives "latitude REAL".
     */
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";
    private static final String REAL_TYPE = " REAL";
    private static final String COMMA_SEP = ", ";
    /**
     * Gives users an autoincrementing non-null integer key and five TEXT columns, so birth and
     * register dates are stored as strings.
     */
    private static final String SQL_CREATE_USERS_TABLE =
            "CREATE TABLE IF NOT EXISTS " + LocationLoggerContract.Users.TABLE_NAME + " (" +
                    LocationLoggerContract.Users._ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" +
                    " NOT NULL" + ", " +
                    LocationLoggerContract.Users.FIRST_NAME + TEXT_TYPE + COMMA_SEP +
                    LocationLoggerContract.Users.LAST_NAME + TEXT_TYPE + COMMA_SEP +
                    LocationLoggerContract.Users.GENDER + TEXT_TYPE + COMMA_SEP +
                    LocationLoggerContract.Users.BIRTH_DATE + TEXT_TYPE + COMMA_SEP +
                    LocationLoggerContract.Users.REGISTER_DATE + TEXT_TYPE +
                    ")";
    /**
     * Coordinates, altitude and velocity are REAL and the log time is INTEGER. The key type is
     * spelled inline here rather than built from INTEGER_TYPE.
     */
    private static final String SQL_CREATE_LOCATIONS_TABLE =
            "CREATE TABLE IF NOT EXISTS " + LocationLoggerContract.Locations.TABLE_NAME + "(" +
                    LocationLoggerContract.Locations._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    LocationLoggerContract.Locations.LATITUDE + REAL_TYPE + COMMA_SEP +
                    LocationLoggerContract.Locations.LONGITUDE + REAL_TYPE + COMMA_SEP +
                    LocationLoggerContract.Locations.ALTITUDE + REAL_TYPE + COMMA_SEP +
                    LocationLoggerContract.Locations.VELOCITY + REAL_TYPE + COMMA_SEP +
                    LocationLoggerContract.Locations.TIME_LOGGED + INTEGER_TYPE + COMMA_SEP +
                    LocationLoggerContract.Locations.LOCATION_PROVIDER + TEXT_TYPE +
                    ")";
    /**
     * The trailing FOREIGN KEY clause ties user_id to users(_id). With enforcement on, inserting a
     * session needs an existing user row.
     */
    private static final String SQL_CREATE_SESSIONS_TABLE =
            "CREATE TABLE IF NOT EXISTS " + LocationLoggerContract.Sessions.TABLE_NAME + " (" +
                    LocationLoggerContract.Sessions._ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" +
                    " NOT NULL" + ", " +
                    LocationLoggerContract.Sessions.START_TIME + TEXT_TYPE + COMMA_SEP +
                    LocationLoggerContract.Sessions.END_TIME + TEXT_TYPE + COMMA_SEP +
                    LocationLoggerContract.Sessions.USER_ID + INTEGER_TYPE + " NOT NULL" + COMMA_SEP +
                    " FOREIGN KEY (" + LocationLoggerContract.Sessions.USER_ID + ")" +
                    " REFERENCES " + LocationLoggerContract.Users.TABLE_NAME + "(" + LocationLoggerContract.Users._ID +
                    "))";
    /**
     * Used only by onUpgrade, before the table is recreated.
     */
    private static final String SQL_DELETE_LOCATIONS_TABLE =
            "DROP TABLE IF EXISTS " + LocationLoggerContract.Locations.TABLE_NAME;

    public LocationLoggerDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite has foreign key checks off by default on each connection. Running this in
        // onConfigure turns them on before onCreate or onUpgrade touch any table.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Only the locations table is created here. An SQLException is logged and swallowed,
            // so opening the database still succeeds even without the table.
            db.execSQL(SQL_CREATE_LOCATIONS_TABLE);
        } catch (SQLException exceptionMessage) {
            Log.e(getClass().getSimpleName(), "Exception thrown while executing SQL statements!");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the locations table and recreates it, which loses every
        // stored location row. Other tables are left as they are.
        db.execSQL(SQL_DELETE_LOCATIONS_TABLE);
        onCreate(db);
    }
}
