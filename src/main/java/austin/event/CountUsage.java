package austin.event;

import austin.context.AustinContext;
import austin.enum_.gen.UsageReportDataTypeEnum;

/** Names of the usage kinds (UsageXML) and of the events counted for them. */
public class CountUsage {

    private final AustinContext ctx;

    public CountUsage(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** The name of a usage kind given by its number or its name; null if there is no such kind. */
    public String reChangeName(String usage) {
        for (int i = 0; i < UsageXML.usgName.length; i++) {
            // This accepts the name in any case, or the index as a decimal string: "0" gives
            // usgName[0]. It returns the spelling in UsageXML, and a null usage gives null.
            if (UsageXML.usgName[i].equalsIgnoreCase(usage) || String.valueOf(i).equals(usage)) return UsageXML.usgName[i];
        }
        return null;
    }

    /** The text of an event type: "Item Added" for ITEM_ADDED. */
    public String change(String eventType) {
        UsageReportDataTypeEnum e = UsageReportDataTypeEnum.getEnumFromDbName(eventType);
        return e != null ? e.toString(ctx) : eventType;
    }
}
