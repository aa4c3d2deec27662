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
}
