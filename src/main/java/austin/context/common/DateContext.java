package austin.context.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** How a session shows dates: the user's time zone, as hours from GMT. */
public class DateContext {

    private int timeDifference;

    /** Sets the user's time zone, in hours from GMT. */
    public void setTimeDifference(int hours) {
        timeDifference = hours;
    }

    public int getTimeDifference() {
        return timeDifference;
    }

    /** Milliseconds from the server's time zone to the user's. */
    private long shift(Date d) {
        return timeDifference * 3600000L - TimeZone.getDefault().getOffset(d.getTime());
    }

    /** A date of the server as the user reads it, in the user's time zone. */
    public Date addDateForDisplay(Date d) {
        return d == null ? null : new Date(d.getTime() + shift(d));
    }

    /** A date the user entered, in the user's time zone, as a date of the server. */
    public Date addDateForJava(Date d) {
        return d == null ? null : new Date(d.getTime() - shift(d));
    }

    /** The date of a database time text (yyyy-MM-dd HH:mm:ss...), or null. */
    public Date dateFromDB(String s) {
        try {
            return s == null || s.length() < 19 ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.substring(0, 19));
        } catch (ParseException e) {
            return null;
        }
    }

    /** A date of the server shown to the user: date, hours and minutes. */
    public String formatJava4HtmlDateTime(Date d) {
        return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(addDateForDisplay(d));
    }

    /** A date of the server shown to the user to the second. */
    public String formatJava4HtmlDateTime3(Date d) {
        return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(addDateForDisplay(d));
    }
}
