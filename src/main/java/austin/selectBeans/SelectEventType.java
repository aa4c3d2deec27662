/*
 * Chooses an event type among those whose EventXML.eventGroup entry equals the chosen group's
 * name. The type id is an index into the EventXML arrays and is held as text in the bean. inGroup
 * checks that index before setValue and the drop-down use it.
 */
package austin.selectBeans;

import austin.austinBeans.EventGroupBean;
import austin.austinBeans.EventTypeBean;
import austin.context.AustinContext;
import austin.event.EventXML;
import austin.jspTools.UtilBean;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/** The step choosing a type of event of the chosen group. */
public class SelectEventType extends SelectBean {

    private final EventGroupBean group;

    public SelectEventType(AustinContext ctx, EventTypeBean bean, EventGroupBean group) {
        super(ctx, bean, "Event Type");
        this.group = group;
    }

    private int typeId() {
        // Text that does not parse gives -1, which inGroup rejects.
        return StringUtils.checkInt(((EventTypeBean) bean).eventTypeId, -1);
    }

    private boolean inGroup(int id) {
        return id >= 0 && id < EventXML.eventName.length && EventXML.eventGroup[id].equals(group.getName());
    }

    /** A type is chosen only while it belongs to the chosen group. */
    public boolean isSelected() {
        return inGroup(typeId());
    }

    protected void setValue(String posted) {
        // A posted id outside the group is ignored. A valid one is stored trimmed, and the bean's
        // name becomes that type's description.
        if (inGroup(StringUtils.checkInt(posted, -1))) {
            ((EventTypeBean) bean).eventTypeId = posted.trim();
            bean.setName(EventXML.eventDesc[typeId()]);
        }
    }

    protected String describe() {
        return EventXML.eventDesc[typeId()];
    }

    public String renderSelect() {
        List<String> ids = new ArrayList<String>();
        List<String> descs = new ArrayList<String>();
        for (int i = 0; i < EventXML.eventName.length; i++) {
            if (inGroup(i)) {
                // The array index is kept as the option value, so a post maps straight back to the
                // EventXML entries.
                ids.add(String.valueOf(i));
                descs.add(EventXML.eventDesc[i]);
            }
        }
        return UtilBean.dropDown(ctx, getParamName(), ids.toArray(new String[0]), descs.toArray(new String[0]),
            String.valueOf(typeId()), "");
    }
}
