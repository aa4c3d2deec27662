package austin.austinBeans;

/**
 * The condition of a new alert on the parameters of its event type ("name=value" pairs joined by
 * '|', see austin.event.Alerts), and the event type (index) it was entered for.
 */
public class EventConditionsBean extends AustinBean {

    public String cond;
    public String eventTypeId;

    public boolean isSet() {
        // Set once a condition is entered, even an empty one; the inherited value is not used.
        return cond != null;
    }

    public void clear() {
        super.clear();
        cond = null;
        eventTypeId = null;
    }
}
