package austin.event;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The types of events the application raises, read from events.xml: per event (by index) its name,
 * description, group, level and parameter names; and the groups with their abbreviations.
 */
public class EventXML {

    public static final String[] groups;
    public static final String[] groupsAbbr;
    public static final String[] eventName;
    public static final String[] eventDesc;
    public static final String[] eventGroup;
    public static final String[] eventLevel;
    public static final String[][] eventParams;

    static {
        List<String[]> events = new ArrayList<String[]>();
        List<String> groupNames = new ArrayList<String>();
        List<String> abbrs = new ArrayList<String>();
        // Read once, when the class loads. A failure makes the class unusable: the first use
        // throws ExceptionInInitializerError and later ones NoClassDefFoundError.
        try (InputStream in = EventXML.class.getResourceAsStream("/events.xml")) {
            NodeList gs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("group");
            for (int i = 0; i < gs.getLength(); i++) {
                Element g = (Element) gs.item(i);
                // interned, so the pages may compare a group with a literal as well as with equals
                String group = g.getAttribute("name").intern();
                groupNames.add(group);
                abbrs.add(g.getAttribute("abbr"));
                NodeList es = g.getElementsByTagName("event");
                for (int j = 0; j < es.getLength(); j++) {
                    Element e = (Element) es.item(j);
                    // Events are numbered in document order across all groups, and an event's id
                    // is its index here.
                    events.add(new String[] {e.getAttribute("name"), e.getAttribute("desc"), group, e.getAttribute("level"),
                        e.getAttribute("params")});
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read events.xml", e);
        }
        // This block runs before DB_TO_MKT below, since static initializers run in textual order.
        // Above it, getEventId would read a null eventName.
        groups = groupNames.toArray(new String[0]);
        groupsAbbr = abbrs.toArray(new String[0]);
        int n = events.size();
        eventName = new String[n];
        eventDesc = new String[n];
        eventGroup = new String[n];
        eventLevel = new String[n];
        eventParams = new String[n][];
        for (int i = 0; i < n; i++) {
            String[] e = events.get(i);
            eventName[i] = e[0];
            eventDesc[i] = e[1];
            eventGroup[i] = e[2];
            eventLevel[i] = e[3];
            // Names separated by whitespace: " a  b " gives {"a", "b"}. A blank attribute gives an
            // empty array.
            eventParams[i] = e[4].trim().length() == 0 ? new String[0] : e[4].trim().split("\\s+");
        }
    }

    /** The index of the catalog export event. */
    public static final int DB_TO_MKT = getEventId("DB_TO_MKT");

    /** The index of an event type, or -1 if there is no such type. */
    public static int getEventId(String name) {
        // The first match wins if a name repeats. A null name gives -1.
        for (int i = 0; i < eventName.length; i++) {
            if (eventName[i].equals(name)) return i;
        }
        return -1;
    }
}
