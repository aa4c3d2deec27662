package austin.austinBeans;

import austin.event.EventXML;
import austin.util.StringUtils;

/** A group of event types (an index of EventXML.groups) chosen for a new alert. */
public class EventGroupBean extends AustinBean {

    /** Chooses the group of the index given as text; another text leaves the choice as it was. */
    public void getById(String id) {
        int i = StringUtils.checkInt(id, -1);
        // Text that is not an index in range keeps the previous choice: "-1" or an index past the
        // last group changes nothing.
        if (i >= 0 && i < EventXML.groups.length) {
            set(Integer.valueOf(i));
            setName(EventXML.groups[i]);
        }
    }

    /** The index of the group, or -1. */
    public int getIndex() {
        return isSet() ? ((Integer) get()).intValue() : -1;
    }
}
