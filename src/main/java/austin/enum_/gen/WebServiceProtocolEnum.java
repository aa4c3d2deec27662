/*
 * Lists the single protocol a web service can be called over and builds a form control for it.
 * newDropDown pairs each constant's localized text with an entry of dbNames, so the chosen option
 * posts its db value.
 */
package austin.enum_.gen;

import austin.context.AustinContext;
import austin.enum_.Enum;
import austin.web.webobjects.controls.SelectInputCtrl;

/** The protocols a web service is called over. */
public class WebServiceProtocolEnum extends Enum {

    public static final WebServiceProtocolEnum SOAP_HTTP_ENUM = new WebServiceProtocolEnum(0, "SOAP_HTTP", "SOAP over HTTP");

    private static final WebServiceProtocolEnum[] ALL = {SOAP_HTTP_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private WebServiceProtocolEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static WebServiceProtocolEnum getEnumFromDbName(String db) {
        return (WebServiceProtocolEnum) fromDbName(ALL, db);
    }

    /** A drop-down of the constants' texts posting their database values, with one selected. */
    public static SelectInputCtrl newDropDown(AustinContext ctx, String name, String selected) {
        // texts is filled in ALL's order, so it lines up entry by entry with dbNames, which is
        // built from the same array.
        String[] texts = new String[ALL.length];
        for (int i = 0; i < ALL.length; i++) texts[i] = ALL[i].toString(ctx);
        SelectInputCtrl ctrl = new SelectInputCtrl(ctx, name, texts, dbNames);
        // selected is expected to be a db name such as "SOAP_HTTP", matching the values the
        // control posts.
        ctrl.setValue(selected);
        return ctrl;
    }
}
