package austin.jspTools;

import austin.context.AustinContext;
import austin.util.StringUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month drawn as a calendar table, weeks in rows, each day with the lines given for it; today
 * is shaded.
 */
public class CalendarBean {

    /**
     * Holds no state; the arguments are not kept.
     */
    public CalendarBean(AustinContext ctx, int subMenu) {
    }

    /**
     * The calendar of a month (0 for January) of a year; activities has one line an entry: the day
     * of the month, a tab, and the text shown (escaped) on that day.
     */
    public String CalendarTableDetail(int month, int year, String activities) {
        List<List<String>> days = new ArrayList<List<String>>();
        // Slots 0 to 31 so a day number indexes its own list; slot 0 stays empty.
        for (int d = 0; d <= 31; d++) days.add(new ArrayList<String>());
        for (String line : StringUtils.checkString(activities, "").split("\n")) {
            int tab = line.indexOf('\t');
            // A line without a tab, or whose day does not parse, gets -1 and is dropped, as is any
            // day outside 1 to 31; the text is all after the first tab.
            int day = tab < 0 ? -1 : StringUtils.checkInt(line.substring(0, tab), -1);
            // Escaped here because table() appends the pieces as they are.
            if (day >= 1 && day <= 31) days.get(day).add(StringUtils.escapeForHTML(line.substring(tab + 1)));
        }
        List<String[]> cells = new ArrayList<String[]>();
        for (int d = 0; d <= 31; d++) cells.add(days.get(d).toArray(new String[0]));
        return table(month, year, cells);
    }

    /** The calendar of a month with, for each day, the HTML pieces given (cells.get(day), day 1 to 31). */
    public String table(int month, int year, List<String[]> cells) {
        Calendar c = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // Clearing drops the current time of day and any leftover fields; month counts from 0 as
        // in Calendar.
        c.clear();
        c.set(year, month, 1);
        StringBuffer b = new StringBuffer("<table border=1 cellspacing=0 cellpadding=2 width='100%'><tr>");
        // The array is indexed by Calendar.SUNDAY (1) to SATURDAY (7); element 0 is unused.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int w = Calendar.SUNDAY; w <= Calendar.SATURDAY; w++) b.append("<th width='14%'>").append(names[w]).append("</th>");
        b.append("</tr><tr>");
        // Blank cells before day 1: a month starting on a Wednesday (4) gets three.
        for (int w = Calendar.SUNDAY; w < c.get(Calendar.DAY_OF_WEEK); w++) b.append("<td>&nbsp;</td>");
        // The real length, e.g. 29 for a leap-year February; cells needs entries up to this index.
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= last; day++) {
            c.set(Calendar.DAY_OF_MONTH, day);
            boolean isToday = c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            b.append("<td valign=top height=60").append(isToday ? " bgcolor='#e4e4e4'" : "").append("><b>").append(day).append("</b>");
            for (String piece : cells.get(day)) b.append("<br><font size=1>").append(piece).append("</font>");
            b.append("</td>");
            // A new row after each Saturday except the last day, so no empty row is left at the
            // end.
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && day < last) b.append("</tr><tr>");
        }
        // c is still on the last day, so this pads the week out to Saturday.
        for (int w = c.get(Calendar.DAY_OF_WEEK); w < Calendar.SATURDAY; w++) b.append("<td>&nbsp;</td>");
        return b.append("</tr></table>").toString();
    }
}
