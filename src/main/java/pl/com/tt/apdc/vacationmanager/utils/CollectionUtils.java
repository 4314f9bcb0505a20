/*
 * Converts between comma-joined strings and lists of strings or Boolean arrays, with no escaping,
 * so an element containing a comma does not survive a round trip.
 */
package pl.com.tt.apdc.vacationmanager.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class CollectionUtils {
    private static final String DELIMITER = ",";

    /**
     * Null and empty lists both give an empty string, and elements are joined without spaces, so a
     * list of a and b gives a,b.
     */
    public static String listToString(List<String> list) {
        return Optional.ofNullable(list)
            .map(List::stream)
            .orElseGet(Stream::empty)
            .reduce((s, s2) -> s + DELIMITER + s2)
            .orElseGet(() -> "");
    }

    /**
     * Null is handled like an empty string, and the result comes from Arrays.asList, so it is
     * fixed-size and add or remove throw.
     */
    public static List<String> stringToList(String string) {
        return Arrays.asList(Optional.ofNullable(string).orElseGet(()-> "").split(DELIMITER));
    }

    public static String booleanArrayToString(Boolean[] array) {
        if(array == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Boolean bool : array) {
            builder.append(bool).append(DELIMITER);
        }
        if(builder.length() > 0) {
            builder.deleteCharAt(builder.length()-1);
        }
        return builder.toString();
    }

    public static Boolean[] stringToBooleanArray(String string) {

        if(string == null) {
            return null;
        }
        String[] data = string.split(DELIMITER);
        Boolean[] array = new Boolean[data.length];
        for (int i = 0; i < data.length; i++) {
            // A trimmed token becomes true only when it equals true ignoring case; anything else,
            // including the text null written for a null element, becomes false.
            array[i] = new Boolean(data[i].trim());
        }
        return array;
    }
}
