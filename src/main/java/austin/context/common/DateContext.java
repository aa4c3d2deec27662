package austin.context.common;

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
}
