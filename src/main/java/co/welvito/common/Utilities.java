/*
 * Reports whether text, once trimmed, is a valid int. Null, empty and out-of-range values all give
 * false.
 */
package co.welvito.common;

public final class Utilities {

    private Utilities() {
    }

    public static boolean tryParseInt(String value) {
        if (value == null) {
            return false;
        }
        try {
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
