package austin.event;

import austin.context.AustinContext;
import austin.db.Query;
import austin.db.String1DProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The events a company shows on its calendar (table tevt_ecp_event_cmp_pref), chosen among the
 * types of EventXML but those kept only as a record of what was run (non_fired_events).
 */
public class EventsCalendar {

    /** Events recorded on the queue for the audit only, never shown on a calendar. */
    public final Set<String> non_fired_events = new HashSet<String>(Arrays.asList("TRIGGER_SCRIPT_INVOKED", "DB_QUERY_EXECUTED"));

    private final AustinContext ctx;

    public EventsCalendar(AustinContext ctx, int subMenu) {
        this.ctx = ctx;
    }

    /** The names of the events the company has chosen. */
    public ArrayList getCompanyPreference() throws Exception {
        return new ArrayList<String>(Arrays.asList((String[]) new Query(ctx, "select ecp_event_name from tevt_ecp_event_cmp_pref "
            + "where ecp_company_id = ? order by ecp_event_name", new Object[] {ctx.getCompanyId()}).execute(String1DProcessor.inst())));
    }

    /** Makes these the events the company has chosen. */
    public void setCompanyPreference(String[] eventNames) throws Exception {
        new Query(ctx, "delete from tevt_ecp_event_cmp_pref where ecp_company_id = ?", new Object[] {ctx.getCompanyId()}).executeUpdate();
        for (String name : new HashSet<String>(Arrays.asList(eventNames))) {
            new Query(ctx, "insert into tevt_ecp_event_cmp_pref (ecp_company_id, ecp_event_name) values (?, ?)",
                new Object[] {ctx.getCompanyId(), name}).executeUpdate();
        }
    }
}
