/*
 * Returns the start of the current day in the JVM's default time zone, by zeroing the hour,
 * minute, second and millisecond fields of a Calendar.
 */
package kd.bos.ext.fi.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Today at 00:00:00.000 (time of day cleared).
     */
    public static Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

}
