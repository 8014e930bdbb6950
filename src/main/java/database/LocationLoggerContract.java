/*
 * Names the local SQLite tables and their columns as string constants, so the schema builder and
 * queries share one spelling. Each nested table class inherits the _ID column name from
 * BaseColumns.
 */
package database;

import android.provider.BaseColumns;

/**
 * This class defines database schema that Location Logger app is using.
 *
 */

public final class LocationLoggerContract {
    //prevent accidental instantiation
    private LocationLoggerContract() {
    }

    /**
     * Column names for logged points: coordinates, altitude, speed, log time, source provider and
     * owning session.
     */
    public static class Locations implements BaseColumns {
        public static final String TABLE_NAME = "locations";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ALTITUDE = "altitude";
        public static final String VELOCITY = "velocity";
        public static final String TIME_LOGGED = "time_logged";
        public static final String LOCATION_PROVIDER = "location_provider";
        public static final String SESSION_ID = "session_id";
    }

    /**
     * Column names for user profile rows. The helper's create statement stores the two dates as
     * TEXT.
     */
    public static class Users implements BaseColumns {
        public static final String TABLE_NAME = "users";
        public static final String FIRST_NAME = "fist_name";
        public static final String LAST_NAME = "last_name";
        public static final String GENDER = "gender";
        public static final String BIRTH_DATE = "birth_date";
        public static final String REGISTER_DATE = "register_date";

    }

    //sessions table
    public static class Sessions implements BaseColumns {
        /**
         * Session rows link to users through USER_ID, which the helper declares as a foreign key
         * to users._id.
         */
        public static final String TABLE_NAME = "sessions";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String USER_ID = "user_id";
    }
}
