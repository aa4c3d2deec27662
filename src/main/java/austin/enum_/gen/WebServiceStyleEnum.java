package austin.enum_.gen;

import austin.context.AustinContext;
import austin.enum_.Enum;
import austin.web.webobjects.controls.SelectInputCtrl;

/** The styles of the SOAP messages of a web service, as its WSDL binding declares them. */
public class WebServiceStyleEnum extends Enum {

    public static final WebServiceStyleEnum DOCUMENT_ENUM = new WebServiceStyleEnum(0, "DOCUMENT", "Document");
    public static final WebServiceStyleEnum RPC_ENUM = new WebServiceStyleEnum(1, "RPC", "RPC");

    /**
     * DOCUMENT and RPC are the two values of the style attribute of a WSDL SOAP binding, written
     * in upper case.
     */
    private static final WebServiceStyleEnum[] ALL = {DOCUMENT_ENUM, RPC_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private WebServiceStyleEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /** A drop-down of the constants' texts posting their database values, with one selected. */
    public static SelectInputCtrl newDropDown(AustinContext ctx, String name, String selected) {
        // Texts are built from ALL in the same order as dbNames, so text i posts db value i.
        // selected is matched as a db name.
        String[] texts = new String[ALL.length];
        for (int i = 0; i < ALL.length; i++) texts[i] = ALL[i].toString(ctx);
        SelectInputCtrl ctrl = new SelectInputCtrl(ctx, name, texts, dbNames);
        ctrl.setValue(selected);
        return ctrl;
    }
}
