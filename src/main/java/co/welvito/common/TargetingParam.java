/*
 * Static helpers that turn targeting values given as text into Android and Java types. Each
 * returns null instead of throwing when the text does not parse.
 */
package co.welvito.common;

import android.location.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TargetingParam {

    private TargetingParam() {
    }

    /**
     * Null unless both coordinates parse as numbers.
     */
    public static Location getLocation(String lat, String lon) {
        if (lat == null || lon == null) {
            return null;
        }
        try {
            double latitude = Double.parseDouble(lat.trim());
            double longitude = Double.parseDouble(lon.trim());
            // The provider string only labels the location. The coordinates are not range-checked
            // here.
            Location location = new Location("welvito");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The birthday is given as dd.MM.yyyy; null unless it parses.
     */
    public static Date birthdayToDate(String birthday) {
        if (birthday == null || birthday.length() == 0) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        // Strict parsing rejects out-of-range fields such as 31.02.2000 instead of rolling them
        // over into March.
        format.setLenient(false);
        try {
            return format.parse(birthday.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
