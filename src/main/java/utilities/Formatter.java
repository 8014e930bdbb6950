package utilities;

/**
 * Turns times into the text the screens show.
 */
public final class Formatter {

    private static final long[] UNIT_MILLIS = {24L * 60 * 60 * 1000, 60L * 60 * 1000, 60L * 1000, 1000L};
    private static final String[] UNIT_NAMES = {"day", "hour", "minute", "second"};

    private Formatter() {
    }

    /**
     * How long ago the given time (milliseconds since the epoch) was, in its largest whole unit,
     * as the text that " ago" follows: "5 minutes", "1 day".
     */
    public static String processUnixTime(long millis) {
        long elapsed = Math.max(0, System.currentTimeMillis() - millis);
        for (int i = 0; i < UNIT_MILLIS.length; i++) {
            long count = elapsed / UNIT_MILLIS[i];
            if (count > 0 || i == UNIT_MILLIS.length - 1) {
                return count + " " + UNIT_NAMES[i] + (count == 1 ? "" : "s");
            }
        }
        return "";
    }
}
