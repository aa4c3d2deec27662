package austin.context.common;

import austin.context.interfaces.IDateContext;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** How a session shows dates: the user's time zone, as hours from GMT. */
public class DateContext implements IDateContext {

    /**
     * Hours from GMT, e.g. -5; 0 until set.
     */
    private int timeDifference;

    /** Sets the user's time zone, in hours from GMT. */
    public void setTimeDifference(int hours) {
        timeDifference = hours;
    }

    /** The dates a user enters: as the date fields write them (MM/dd/yyyy), or as 01-JAN-2000. */
    private static final String[] INPUT_FORMATS = {"MM/dd/yyyy", "dd-MMM-yyyy"};

    /** A date of the server shifted so that, shown in the server's zone, it reads as the user's time. */
    public Date addDateForDisplay(Date date) {
        return date == null ? null : new Date(date.getTime() + shift(date));
    }

    /** The reverse of addDateForDisplay: a time the user entered as a date of the server. */
    public Date addDateForJava(Date date) {
        return date == null ? null : new Date(date.getTime() - shift(date));
    }

    private long shift(Date date) {
        // For a user at GMT+2 and a server at GMT, the shift is 2h - 0 = +2h, so 10:00 server time
        // reads as 12:00. The server's offset is taken at the date itself, which covers daylight
        // saving.
        return timeDifference * 3600000L - TimeZone.getDefault().getOffset(date.getTime());
    }

    public boolean isValid(String text) {
        // Valid means that either input format parses the text.
        return parseCurrentDate(text) != null;
    }

    /** The date of a text a user entered, or null. */
    public Date parseCurrentDate(String text) {
        if (text == null) return null;
        for (String f : INPUT_FORMATS) {
            // A new format each time, as SimpleDateFormat keeps state between calls; US month
            // names so JAN parses whatever the server's locale.
            SimpleDateFormat format = new SimpleDateFormat(f, Locale.US);
            // Strict, so 02/30/2026 is rejected rather than rolled into March.
            format.setLenient(false);
            try {
                // parse(String) needs only a leading match, so "01/02/2026 x" still gives Jan 2.
                return format.parse(text.trim());
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /** The date of a timestamp as the database writes it (2026-01-31 13:45:00.0). */
    public Date dateFromDB(String text) {
        // Timestamp.valueOf throws IllegalArgumentException for any other layout; fractional
        // seconds are optional.
        return text == null ? null : new Date(Timestamp.valueOf(text.trim()).getTime());
    }

    public Date parseDate(String text) {
        try {
            // Unlike parseCurrentDate, this is lenient and uses the server's locale; text that
            // does not match gives null.
            return text == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** A date and time as a part of a file name: yyyyMMdd_HHmmss. */
    public String formatAustinFilename(Date date) {
        // Sortable by name; unlike the formatters below, a null date is not turned into "".
        return new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
    }

    public String formatDateForDB(Date date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public String formatJava4HtmlDate(Date date) {
        return format(date, "MM/dd/yyyy");
    }

    public String formatJava4HtmlDateTime(Date date) {
        return format(date, "MM/dd/yyyy HH:mm");
    }

    /** A date to the second, as formatJava4HtmlDateTime writes it to the minute. */
    public String formatJava4HtmlDateTime3(Date date) {
        return format(date, "MM/dd/yyyy HH:mm:ss");
    }

    private static String format(Date date, String pattern) {
        // A null date gives "", and month names are always in US English.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** A date as "yyyy-MM-dd HH:mm:ss"; "" for none. */
    public String formatJava4DBDateTime(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /** "01-December-2026". */
    public String formatJava4HtmlDateFullMonth(Date date) {
        return format(date, "dd-MMMM-yyyy");
    }

    /** "01-December". */
    public String formatJava4HtmlDateNoYearFullMonth(Date date) {
        return format(date, "dd-MMMM");
    }

    /** The day of a date as the database queries take it: "2026-12-01". */
    public String formatJava4DBDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }
}
