/*
 * Sets the type of a Schedule directly, through the ISelectBeanAdapter interface, rather than
 * through a bean. The posted sch_type is mapped by db name to a ScheduleTypeEnum. It is applied
 * only when both the schedule and the enum exist, so an unknown value leaves the type unchanged.
 * The select lists every db name of the enum.
 */
package austin.selectBeans;

import austin.context.AustinContext;
import austin.enum_.gen.ScheduleTypeEnum;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

import trigo_scheduler.common.Schedule;

/** A step choosing the type of a schedule (immediate, once, daily, weekly, monthly). */
public class SelectSchType implements ISelectBeanAdapter {

    private final AustinContext ctx;
    private final Schedule schedule;

    public SelectSchType(AustinContext ctx, Schedule schedule) {
        this.ctx = ctx;
        this.schedule = schedule;
    }

    public String getTitle() {
        return "Schedule Type";
    }

    public String getSelectBeanString() {
        return "select_sch_type";
    }

    public boolean isSelected() {
        return schedule != null && schedule.getSchTypeEnum() != null;
    }

    /**
     * Nothing to reset: the type lives in the schedule and only a valid post overwrites it.
     */
    public void clear() {
    }

    public void processRequest(ServletRequest request) {
        ScheduleTypeEnum type = ScheduleTypeEnum.getEnumFromDbName(request.getParameter("sch_type"));
        if (schedule != null && type != null) schedule.setSchTypeEnum(type);
    }

    public String renderSelect() {
        // With no schedule, a message replaces the select.
        if (schedule == null) return "No schedule is being edited.";
        StringBuffer b = new StringBuffer("<select class='form' name='sch_type'>");
        for (String db : ScheduleTypeEnum.dbNames) {
            ScheduleTypeEnum type = ScheduleTypeEnum.getEnumFromDbName(db);
            b.append("<option value='").append(db).append("'").append(type == schedule.getSchTypeEnum() ? " selected" : "")
                .append(">").append(StringUtils.escapeForHTML(type.toString(ctx))).append("</option>");
        }
        return b.append("</select>").toString();
    }

    public String renderSelected() {
        // With a schedule present, this needs it to have a type; isSelected tells whether it has
        // one.
        return schedule == null ? "" : StringUtils.escapeForHTML(schedule.getSchTypeEnum().toString(ctx));
    }
}
