package sa.gov.dalvorix.projectplus.Helper;

import java.util.Locale;

/**
 * Formats of values shown in the chat.
 */
public class FormatUtils {

    /**
     * A duration as minutes and seconds, e.g. 75 gives "1:15".
     */
    public static String getDurationString(int seconds) {
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
    }
}
