package austin.event;

import austin.context.AustinContext;

import java.util.Vector;

/** The event types of a usage kind, for the usage details of a company. */
public class DisplayCmpEvents {

    private final AustinContext ctx;

    public DisplayCmpEvents(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** The event types counted for a usage kind (UsageXML); empty for an unknown kind. */
    public Vector getEvtVector(String usageName) {
        Vector types = new Vector();
        for (int i = 0; i < UsageXML.usgName.length; i++) {
            // This is an exact, case-sensitive match, unlike CountUsage.reChangeName.
            if (!UsageXML.usgName[i].equals(usageName)) continue;
            // usgEvtMap[i] is a comma-separated list; an empty entry still yields one empty type.
            for (String t : UsageXML.usgEvtMap[i].split(",")) types.add(t.trim());
        }
        return types;
    }
}
