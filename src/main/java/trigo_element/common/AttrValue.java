package trigo_element.common;

import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.DbTypeEnum;

/** The value of an attribute: how values of a basic type compare in the database. */
public class AttrValue {

    public static DbTypeEnum getDbTypeFor(BasicTypeEnum type) {
        if (type == BasicTypeEnum.INTEGER_ENUM) return DbTypeEnum.INTEGER_ENUM;
        if (type == BasicTypeEnum.NUMBER_ENUM || type == BasicTypeEnum.CURRENCY_ENUM) return DbTypeEnum.NUMBER_ENUM;
        if (type == BasicTypeEnum.DATE_ENUM) return DbTypeEnum.DATE_ENUM;
        return DbTypeEnum.STRING_ENUM;
    }
}
