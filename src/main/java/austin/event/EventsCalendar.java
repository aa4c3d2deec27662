package austin.event;

import austin.context.AustinContext;
import austin.db.Query;
import austin.audit.AuditLog;
import austin.db.String1DProcessor;
import austin.jspTools.CalendarBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.util.DateUtils;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.HashSet;
import java.util.Set;

/**
 * The events a company shows on its calendar (table tevt_ecp_event_cmp_pref), chosen among the
 * types of EventXML but those kept only as a record of what was run (non_fired_events); and the
 * calendar of a month: the events of the audit log of the chosen types, by day or summed up.
 */
public class EventsCalendar {

    /** Events recorded on the queue for the audit only, never shown on a calendar. */
    public final Set<String> non_fired_events = new HashSet<String>(Arrays.asList("TRIGGER_SCRIPT_INVOKED", "DB_QUERY_EXECUTED"));

    private final AustinContext ctx;

    /**
     * Leaves month, year and subMenu at 0; only the four-argument constructor sets them.
     */
    public EventsCalendar(AustinContext ctx, int subMenu) {
        this.ctx = ctx;
    }

    private int month;
    private int year;
    private int subMenu;

    /** The calendar of a month (0 for January) of a year. */
    public EventsCalendar(AustinContext ctx, int subMenu, int month, int year) {
        this(ctx, subMenu);
        Calendar c = Calendar.getInstance();
        // Cleared, so no time of day is kept. set is lenient: month 12 of 2023 becomes January
        // 2024, and month -1 becomes December of the year before.
        c.clear();
        c.set(year, month, 1);
        this.month = c.get(Calendar.MONTH);
        this.year = c.get(Calendar.YEAR);
        this.subMenu = subMenu;
    }

    /** The names of the events the company has chosen. */
    public ArrayList getCompanyPreference() throws Exception {
        // Sorted by name.
        return new ArrayList<String>(Arrays.asList((String[]) new Query(ctx, "select ecp_event_name from tevt_ecp_event_cmp_pref "
            + "where ecp_company_id = ? order by ecp_event_name", new Object[] {ctx.getCompanyId()}).execute(String1DProcessor.inst())));
    }

    /** Makes these the events the company has chosen. */
    public void setCompanyPreference(String[] eventNames) throws Exception {
        // Replaces the whole choice: every row of the company is deleted, then each distinct name
        // is inserted once. An empty array leaves no events chosen.
        new Query(ctx, "delete from tevt_ecp_event_cmp_pref where ecp_company_id = ?", new Object[] {ctx.getCompanyId()}).executeUpdate();
        for (String name : new HashSet<String>(Arrays.asList(eventNames))) {
            new Query(ctx, "insert into tevt_ecp_event_cmp_pref (ecp_company_id, ecp_event_name) values (?, ?)",
                new Object[] {ctx.getCompanyId(), name}).executeUpdate();
        }
    }

    /**
     * The inputs of a form choosing the month, the view (doit 1: the calendar, 3: the summary) and
     * the events shown: checkboxes "&lt;group abbreviation&gt;_events" of the events the company
     * has chosen, checked for the selected ones. The form's setupForSubmit() asks for one event.
     */
    public String getUserEventsSelectionForm(Set selectedEvents, String formName, int doit) throws Exception {
        StringBuffer b = new StringBuffer(ctx.getGUIContext().getLook().startParagraph(subMenu, "Events Calendar", -1));
        b.append("Month: <select class='form' name=month>");
        // The option values are 0 to 11, as Calendar numbers months.
        for (int m = 0; m < 12; m++) {
            b.append("<option value=").append(m).append(m == month ? " selected>" : ">").append(DateUtils.months[m]).append("</option>");
        }
        b.append("</select> Year: <input class='form' type=text size=4 name=year value=").append(year)
            .append("> View: <select class='form' name=doit><option value=1").append(doit == 3 ? "" : " selected")
            .append(">Calendar</option><option value=3").append(doit == 3 ? " selected" : "").append(">Summary</option></select><br>");
        List chosen = getCompanyPreference();
        // The form is still built, with no checkboxes.
        if (chosen.isEmpty()) b.append("<p>The administrator has chosen no events for the calendars (calendar preferences).");
        for (int g = 0; g < EventXML.groups.length; g++) {
            StringBuffer boxes = new StringBuffer();
            for (int e = 0; e < EventXML.eventName.length; e++) {
                // An event is listed under its own group, and only if the company has chosen it. A
                // group with none of them gets no heading.
                if (!EventXML.eventGroup[e].equals(EventXML.groups[g]) || !chosen.contains(EventXML.eventName[e])) continue;
                boxes.append("<input type=checkbox name=").append(EventXML.groupsAbbr[g]).append("_events value=")
                    .append(EventXML.eventName[e]).append(selectedEvents.contains(EventXML.eventName[e]) ? " checked> " : "> ")
                    .append(StringUtils.escapeForHTML(EventXML.eventDesc[e])).append(" &nbsp; ");
            }
            if (boxes.length() > 0) b.append("<p><b>").append(EventXML.groups[g]).append(":</b> ").append(boxes);
        }
        // formName must be the name of the form in the page. Submitting is refused until a box is
        // checked.
        b.append(ctx.getGUIContext().getLook().endParagraph()).append("<script language=\"JavaScript\">\nfunction setupForSubmit() {\n")
            .append("    var f = document.").append(formName).append(";\n    for (var i = 0; i < f.elements.length; i++)\n")
            .append("        if (f.elements[i].type == 'checkbox' && f.elements[i].checked) return true;\n")
            .append("    alert('Choose at least one event.');\n    return false;\n}\n</script>\n");
        return b.toString();
    }

    /** The events of the company in the month, of the given names. */
    private AuditLog[] events(List selectedEvents) throws Exception {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        Date first = c.getTime();
        // The end is the last day of the month at midnight, since the time fields stay cleared:
        // for February 2024, 1 Feb 00:00 to 29 Feb 00:00.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return AuditLog.getAuditLogs(ctx, ctx.getCompanyId(), -1, (String[]) selectedEvents.toArray(new String[0]), first, c.getTime());
    }

    /**
     * The day of the month in the default time zone of Calendar.getInstance, after the date
     * context's conversion.
     */
    private int day(AuditLog log) {
        Calendar c = Calendar.getInstance();
        c.setTime(ctx.getDateContext().dateFromDB(log.getTimestamp()));
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The month as a calendar, each day with its events of the given names, each a link opening its
     * details (event_details) in a window that its Close button shuts (closeEvtDetails()).
     */
    public String displayEventsCalendar(List selectedEvents) throws Exception {
        List<String[]> cells = new ArrayList<String[]>();
        List<List<String>> days = new ArrayList<List<String>>();
        // 32 lists, so the day of the month (1 to 31) is the index. Index 0 is never filled.
        for (int d = 0; d <= 31; d++) days.add(new ArrayList<String>());
        for (AuditLog log : events(selectedEvents)) {
            // A name unknown to EventXML gives -1 and is shown as it is.
            int id = EventXML.getEventId(log.getEventName());
            // Characters 11 to 15 are the hh:mm of a timestamp written as yyyy-MM-dd hh:mm:ss,
            // e.g. "2024-02-29 14:05:00" gives "14:05". A shorter string throws.
            days.get(day(log)).add("<a href='#' onclick='openEvtDetails(" + log.getId() + "); return false'>"
                + StringUtils.escapeForHTML(log.getTimestamp().substring(11, 16) + " " + (id < 0 ? log.getEventName() : EventXML.eventDesc[id]))
                + "</a>");
        }
        for (List<String> d : days) cells.add(d.toArray(new String[0]));
        return "<b>" + DateUtils.months[month] + " " + year + "</b>" + new CalendarBean(ctx, subMenu).table(month, year, cells)
            + "<script language=\"JavaScript\">\nvar evtDetails = null;\nfunction openEvtDetails(id) {\n"
            + "    evtDetails = window.open('" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_EVENT_DETAILS)
            + "?alo_id=' + id, 'evt_details', 'width=500,height=300,resizable=yes');\n}\n"
            + "function closeEvtDetails() {\n    if (evtDetails != null) evtDetails.close();\n}\n</script>\n";
    }

    /** A table of the events of the given names: for each, how many in the month and on which days; with the types of none if showEmpty. */
    public String getCalendarTableSummary(boolean showEmpty, int doit, List selectedEvents) throws Exception {
        // LinkedHashMap keeps the rows in the order of selectedEvents, and each TreeSet sorts its
        // days.
        Map<String, Set<Integer>> days = new LinkedHashMap<String, Set<Integer>>();
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (Object name : selectedEvents) days.put((String) name, new TreeSet<Integer>());
        for (AuditLog log : events(selectedEvents)) {
            // Relies on events() returning only logs of the selected names; any other name finds
            // no set here.
            days.get(log.getEventName()).add(day(log));
            counts.put(log.getEventName(), counts.containsKey(log.getEventName()) ? counts.get(log.getEventName()) + 1 : 1);
        }
        StringBuffer b = new StringBuffer("<b>" + DateUtils.months[month] + " " + year + "</b>"
            + "<table border=1 cellspacing=0 cellpadding=2><tr><th>Event</th><th>Group</th><th>Number</th><th>Days</th></tr>");
        for (Map.Entry<String, Set<Integer>> e : days.entrySet()) {
            // Without showEmpty, types with no event in the month are left out.
            if (!showEmpty && e.getValue().isEmpty()) continue;
            int id = EventXML.getEventId(e.getKey());
            b.append("<tr><td>").append(StringUtils.escapeForHTML(id < 0 ? e.getKey() : EventXML.eventDesc[id])).append("</td><td>")
                .append(id < 0 ? "" : EventXML.eventGroup[id]).append("</td><td align=right>")
                .append(counts.containsKey(e.getKey()) ? counts.get(e.getKey()) : 0).append("</td><td>")
                .append(e.getValue().toString().replaceAll("[\\[\\]]", "")).append("</td></tr>");
        }
        return b.append("</table>").toString();
    }
}
