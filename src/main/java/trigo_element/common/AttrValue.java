package trigo_element.common;

import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.DbTypeEnum;

/** The value of an attribute, of a basic type; how values of a basic type compare in the database. */
public class AttrValue {

    private final String value;
    private final BasicTypeEnum type;

    /** A value as entered (null for none) of an attribute of a type. */
    public AttrValue(String value, BasicTypeEnum type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public BasicTypeEnum getType() {
        return type;
    }

    /**
     * INTEGER maps to INTEGER, NUMBER and CURRENCY to NUMBER, DATE to DATE; every other type, and
     * null, is stored and compared as a string.
     */
    public static DbTypeEnum getDbTypeFor(BasicTypeEnum type) {
        if (type == BasicTypeEnum.INTEGER_ENUM) return DbTypeEnum.INTEGER_ENUM;
        if (type == BasicTypeEnum.NUMBER_ENUM || type == BasicTypeEnum.CURRENCY_ENUM) return DbTypeEnum.NUMBER_ENUM;
        if (type == BasicTypeEnum.DATE_ENUM) return DbTypeEnum.DATE_ENUM;
        return DbTypeEnum.STRING_ENUM;
    }
}
