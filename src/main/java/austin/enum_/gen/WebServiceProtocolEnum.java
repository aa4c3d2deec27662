package austin.enum_.gen;

import austin.enum_.Enum;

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
}
