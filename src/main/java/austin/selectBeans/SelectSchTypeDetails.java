package austin.selectBeans;

import austin.context.AustinContext;
import austin.util.StringUtils;
import austin.web.webobjects.controls.DateInputCtrl;

import java.util.Date;

import javax.servlet.ServletRequest;

import trigo_scheduler.common.Schedule;

/**
 * A step entering when a schedule starts (date and time): the time it runs once, or the first of
 * its daily, weekly or monthly runs, which gives the time of day, the weekday or the day of the
 * month of the others. A read-only step only shows it.
 */
public class SelectSchTypeDetails implements ISelectBeanAdapter {

    private final AustinContext ctx;
    private final Schedule schedule;
    private final boolean readOnly;
    /**
     * Message of the last failed post. While it is non-empty the step stays unselected, and it is
     * shown beside the field.
     */
    private String error = "";

    public SelectSchTypeDetails(AustinContext ctx, Schedule schedule, boolean readOnly) {
        this.ctx = ctx;
        this.schedule = schedule;
        this.readOnly = readOnly;
    }

    public String getTitle() {
        return "Schedule Details";
    }

    public String getSelectBeanString() {
        return "select_sch_details";
    }

    public boolean isSelected() {
        return schedule != null && schedule.getStartTime() != null && error.isEmpty();
    }

    public void clear() {
    }

    public void processRequest(ServletRequest request) {
        // Read-only steps ignore posts, so the shown start never changes.
        if (schedule == null || readOnly) return;
        DateInputCtrl start = new DateInputCtrl(ctx, "sch_start", null, 0);
        start.populate(request);
        Date d = start.getDate();
        // A missing or unreadable date sets the error and leaves the start time as it was.
        error = d == null ? "Enter the start as " + DateInputCtrl.dateTimeFormat.toPattern() + "." : "";
        // Converted through the date context before storing; renderSelect converts it back with
        // addDateForDisplay, so the two calls must stay paired.
        if (d != null) schedule.setStartTime(ctx.getDateContext().addDateForJava(d));
    }

    public String renderSelect() {
        if (schedule == null) return "No schedule is being edited.";
        if (readOnly) return renderSelected();
        return "Starts at " + new DateInputCtrl(ctx, "sch_start", ctx.getDateContext().addDateForDisplay(schedule.getStartTime()), 0)
            + (error.isEmpty() ? "" : " <font color='#cc0000'>" + StringUtils.escapeForHTML(error) + "</font>");
    }

    public String renderSelected() {
        return schedule == null ? "" : StringUtils.escapeForHTML(schedule.explainSchedule());
    }
}
