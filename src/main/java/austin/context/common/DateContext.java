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

    /** A date of the server as the user's clock shows it: moved from the server's time zone to the user's. */
    public Date addDateForDisplay(Date date) {
        if (date == null) return null;
        long serverOffset = TimeZone.getDefault().getOffset(date.getTime());
        return new Date(date.getTime() - serverOffset + timeDifference * 3600000L);
    }

    /** A date as "yyyy-MM-dd HH:mm:ss"; "" for none. */
    public String formatJava4DBDateTime(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /** A date the user entered, as the user's clock shows it, as a date of the server (addDateForDisplay undone). */
    public Date addDateForJava(Date date) {
        if (date == null) return null;
        Date shifted = new Date(date.getTime() - timeDifference * 3600000L);
        return new Date(shifted.getTime() + TimeZone.getDefault().getOffset(shifted.getTime()));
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
