package austin.austinBeans;

/** A type of event (an index of EventXML.eventName, as text) chosen for a new alert. */
public class EventTypeBean extends AustinBean {

    public String eventTypeId;

    public boolean isSet() {
        // Set depends only on eventTypeId; the inherited value is not used.
        return eventTypeId != null;
    }

    public void clear() {
        super.clear();
        eventTypeId = null;
    }
}
