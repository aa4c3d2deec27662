package austin.context.common;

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

    /** A date the user gave, moved by the user's time difference. */
    public java.util.Date addDateForJava(java.util.Date date) {
        return new java.util.Date(date.getTime() + timeDifference * 3600000L);
    }

    /** "01-December-2026". */
    public String formatJava4HtmlDateFullMonth(java.util.Date date) {
        return new java.text.SimpleDateFormat("dd-MMMM-yyyy", java.util.Locale.US).format(date);
    }

    /** "01-December". */
    public String formatJava4HtmlDateNoYearFullMonth(java.util.Date date) {
        return new java.text.SimpleDateFormat("dd-MMMM", java.util.Locale.US).format(date);
    }

    /** The day of a date as the database queries take it: "2026-12-01". */
    public String formatJava4DBDate(java.util.Date date) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
