package utilities;

/**
 * Keys of the server's location and user rows, also used as intent extras.
 */
public final class Constants {

    public static final String DB_LOCATIONS_LOCATION_ID = "location_id";
    public static final String DB_LOCATIONS_TITLE = "title";
    public static final String DB_LOCATIONS_SNIPPET = "snippet";
    public static final String DB_LOCATIONS_LATITUDE = "latitude";
    public static final String DB_LOCATIONS_LONGITUDE = "longitude";
    public static final String DB_LOCATIONS_TIME_CREATED = "timeCreated";
    public static final String DB_LOCATIONS_TIME_EXPIRES = "timeExpires";
    public static final String DB_LOCATIONS_LOCATION_PROVIDER = "locationProvider";
    public static final String DB_LOCATIONS_OWNER = "owner";

    public static final String DB_USERS_USER_ID = "user_id";
    public static final String DB_USERS_FIRSTNAME = "firstName";
    public static final String DB_USERS_LASTNAME = "lastName";

    private Constants() {
    }
}
