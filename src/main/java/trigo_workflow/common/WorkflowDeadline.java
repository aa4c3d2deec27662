package trigo_workflow.common;

import austin.enum_.gen.WorkflowDeadlineTypeEnum;

import java.util.Date;

/** The deadline of a step or collaboration area: a date, a duration (ms) from an entry's arrival, or none. */
public class WorkflowDeadline {

    private WorkflowDeadlineTypeEnum type;
    private Date date;
    /**
     * -1 until a duration is set.
     */
    private long duration = -1;

    /** No deadline. */
    public WorkflowDeadline() {
    }

    /**
     * Date and duration stay unset until their setters are called.
     */
    public WorkflowDeadline(WorkflowDeadlineTypeEnum type) {
        this.type = type;
    }

    /** The type, or null for none. */
    public WorkflowDeadlineTypeEnum getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** The duration in milliseconds, or -1. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
