/*
 * Chooses an event group by its index in EventXML.groups. The drop-down offers the indexes 0 to
 * n-1 as values, with the group texts as labels, and marks the bean's current index. A posted
 * index is handed to the bean's getById.
 */
package austin.selectBeans;

import austin.austinBeans.EventGroupBean;
import austin.context.AustinContext;
import austin.event.EventXML;
import austin.jspTools.UtilBean;

/** The step choosing a group of event types. */
public class SelectEventGroup extends SelectBean {

    public SelectEventGroup(AustinContext ctx, EventGroupBean bean) {
        super(ctx, bean, "Event Group");
    }

    protected void setValue(String posted) {
        ((EventGroupBean) bean).getById(posted);
    }

    protected String describe() {
        return bean.getName();
    }

    public String renderSelect() {
        String[] values = new String[EventXML.groups.length];
        for (int i = 0; i < values.length; i++) values[i] = String.valueOf(i);
        return UtilBean.dropDown(ctx, getParamName(), values, EventXML.groups, String.valueOf(((EventGroupBean) bean).getIndex()), "");
    }
}
