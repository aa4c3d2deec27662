/*
 * Two protocols, HTTP and HTTPS, name how a queue can receive messages and are stored by db name.
 * newDropDown turns them into a select control whose shown texts and posted values come from the
 * same constant order.
 */
package austin.enum_.gen;

import austin.context.AustinContext;
import austin.enum_.Enum;
import austin.web.webobjects.controls.SelectInputCtrl;

/** The protocols a message queue receives its messages over. */
public class MsgQueueProtocolEnum extends Enum {

    public static final MsgQueueProtocolEnum HTTP_ENUM = new MsgQueueProtocolEnum(0, "HTTP", "HTTP");
    public static final MsgQueueProtocolEnum HTTPS_ENUM = new MsgQueueProtocolEnum(1, "HTTPS", "HTTPS");

    private static final MsgQueueProtocolEnum[] ALL = {HTTP_ENUM, HTTPS_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private MsgQueueProtocolEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static MsgQueueProtocolEnum getEnumFromDbName(String db) {
        return (MsgQueueProtocolEnum) fromDbName(ALL, db);
    }

    /** A drop-down of the constants' texts posting their database values, with one selected. */
    public static SelectInputCtrl newDropDown(AustinContext ctx, String name, String selected) {
        // texts[i] and dbNames[i] both come from ALL[i], so each shown text posts its own
        // constant's db name.
        String[] texts = new String[ALL.length];
        for (int i = 0; i < ALL.length; i++) texts[i] = ALL[i].toString(ctx);
        SelectInputCtrl ctrl = new SelectInputCtrl(ctx, name, texts, dbNames);
        // The given db name is passed to setValue once the options exist.
        ctrl.setValue(selected);
        return ctrl;
    }
}
