package austin.enum_.gen;

import austin.context.AustinContext;
import austin.enum_.Enum;

/** How a search compares an attribute's value with the value searched for. */
public class SearchPredicateEnum extends Enum {

    public static final SearchPredicateEnum EQUALS_ENUM = new SearchPredicateEnum(0, "EQUALS", "equals");
    public static final SearchPredicateEnum CONTAINS_ENUM = new SearchPredicateEnum(1, "CONTAINS", "contains");
    public static final SearchPredicateEnum STARTS_WITH_ENUM = new SearchPredicateEnum(2, "STARTS_WITH", "starts with");
    public static final SearchPredicateEnum ENDS_WITH_ENUM = new SearchPredicateEnum(3, "ENDS_WITH", "ends with");
    public static final SearchPredicateEnum GREATER_THAN_ENUM = new SearchPredicateEnum(4, "GREATER_THAN", "greater than");
    public static final SearchPredicateEnum LESS_THAN_ENUM = new SearchPredicateEnum(5, "LESS_THAN", "less than");
    public static final SearchPredicateEnum IS_EMPTY_ENUM = new SearchPredicateEnum(6, "IS_EMPTY", "is empty");

    private static final SearchPredicateEnum[] ALL = {EQUALS_ENUM, CONTAINS_ENUM, STARTS_WITH_ENUM, ENDS_WITH_ENUM, GREATER_THAN_ENUM, LESS_THAN_ENUM, IS_EMPTY_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private SearchPredicateEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static SearchPredicateEnum getEnumFromDbName(String db) {
        return (SearchPredicateEnum) fromDbName(ALL, db);
    }

    /** The predicate of a text as a predicate drop-down shows it. */
    public static SearchPredicateEnum getEnumFromStrValue(AustinContext ctx, String str) {
        // Compares with the text for ctx, so a text from another language or a null text gives
        // null.
        for (SearchPredicateEnum e : ALL) if (e.toString(ctx).equals(str)) return e;
        return null;
    }

    /** The predicates that make sense for values of a type: order ones for numbers and dates, text ones for the others. */
    public static SearchPredicateEnum[] getEnumsFor(BasicTypeEnum type) {
        // Any other type, null included, gets the text predicates. Example: DATE_ENUM gives
        // equals, greater than, less than and is empty.
        boolean ordered = type == BasicTypeEnum.NUMBER_ENUM || type == BasicTypeEnum.INTEGER_ENUM || type == BasicTypeEnum.CURRENCY_ENUM
            || type == BasicTypeEnum.DATE_ENUM;
        // A new array on each call, so changing it affects no other caller.
        return ordered ? new SearchPredicateEnum[] {EQUALS_ENUM, GREATER_THAN_ENUM, LESS_THAN_ENUM, IS_EMPTY_ENUM}
            : new SearchPredicateEnum[] {EQUALS_ENUM, CONTAINS_ENUM, STARTS_WITH_ENUM, ENDS_WITH_ENUM, IS_EMPTY_ENUM};
    }
}
