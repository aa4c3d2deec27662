/*
 * Defines the seventeen facets a spec node can carry, numbered 0 to 16, each with a stored name, a
 * display text and a flag for whether it holds many values. getEnumFromDbName finds a facet by
 * stored name within ALL, and getEnums hands out a copy of ALL. isMultiValued chains a lookup and
 * a read of the flag, so callers can test a stored name directly.
 */
package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/**
 * The attributes (facets) a node of a spec may carry: its type, length, occurrences, default, the
 * enumerations of its values and the rules that check or compute them. The enumerations hold many
 * values each; every other facet holds one.
 */
public class SchemaFacetEnum extends NonLocalizedEnum {

    public static final SchemaFacetEnum TYPE_ENUM = new SchemaFacetEnum(0, "TYPE", "Type", false);
    public static final SchemaFacetEnum MAX_LENGTH_ENUM = new SchemaFacetEnum(1, "MAX_LENGTH", "Length", false);
    public static final SchemaFacetEnum MIN_OCCURRENCE_ENUM = new SchemaFacetEnum(2, "MIN_OCCURRENCE", "Min occurrence", false);
    public static final SchemaFacetEnum MAX_OCCURRENCE_ENUM = new SchemaFacetEnum(3, "MAX_OCCURRENCE", "Max occurrence", false);
    public static final SchemaFacetEnum DEFAULT_VALUE_ENUM = new SchemaFacetEnum(4, "DEFAULT_VALUE", "Default value", false);
    public static final SchemaFacetEnum DESCRIPTION_ENUM = new SchemaFacetEnum(5, "DESCRIPTION", "Description", false);
    public static final SchemaFacetEnum LOCALIZED_ENUM = new SchemaFacetEnum(6, "LOCALIZED", "Localized", false);
    /**
     * Only this facet and NUMBER_ENUMERATION pass true for multiValued; every other facet passes
     * false.
     */
    public static final SchemaFacetEnum STRING_ENUMERATION_ENUM = new SchemaFacetEnum(7, "STRING_ENUMERATION", "String enumeration", true);
    public static final SchemaFacetEnum NUMBER_ENUMERATION_ENUM = new SchemaFacetEnum(8, "NUMBER_ENUMERATION", "Number enumeration", true);
    public static final SchemaFacetEnum STRING_ENUMERATION_RULE_ENUM = new SchemaFacetEnum(9, "STRING_ENUMERATION_RULE", "String enumeration rule", false);
    public static final SchemaFacetEnum VALIDATION_RULE_ENUM = new SchemaFacetEnum(10, "VALIDATION_RULE", "Validation rule", false);
    public static final SchemaFacetEnum VALUE_RULE_ENUM = new SchemaFacetEnum(11, "VALUE_RULE", "Value rule", false);
    public static final SchemaFacetEnum NON_PERSISTED_ATTRIBUTE_RULE_ENUM = new SchemaFacetEnum(12, "NON_PERSISTED_ATTRIBUTE_RULE", "Non persisted attribute rule", false);
    public static final SchemaFacetEnum LINK_TO_CATALOG_ENUM = new SchemaFacetEnum(13, "LINK_TO_CATALOG", "Link to catalog", false);
    public static final SchemaFacetEnum START_POSITION_ENUM = new SchemaFacetEnum(14, "START_POSITION", "Start position", false);
    public static final SchemaFacetEnum END_POSITION_ENUM = new SchemaFacetEnum(15, "END_POSITION", "End position", false);
    public static final SchemaFacetEnum SUB_SPEC_ENUM = new SchemaFacetEnum(16, "SUB_SPEC", "Sub-spec", false);

    /**
     * ALL must stay above dbNames, since static fields initialize in text order and dbNames(ALL)
     * reads it; the order of this array is also the order getEnums returns.
     */
    private static final SchemaFacetEnum[] ALL = {TYPE_ENUM, MAX_LENGTH_ENUM, MIN_OCCURRENCE_ENUM, MAX_OCCURRENCE_ENUM,
        DEFAULT_VALUE_ENUM, DESCRIPTION_ENUM, LOCALIZED_ENUM, STRING_ENUMERATION_ENUM, NUMBER_ENUMERATION_ENUM,
        STRING_ENUMERATION_RULE_ENUM, VALIDATION_RULE_ENUM, VALUE_RULE_ENUM, NON_PERSISTED_ATTRIBUTE_RULE_ENUM,
        LINK_TO_CATALOG_ENUM, START_POSITION_ENUM, END_POSITION_ENUM, SUB_SPEC_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    /** Whether the facet holds many values (an enumeration). */
    public final boolean multiValued;

    private SchemaFacetEnum(int num, String db, String str, boolean multiValued) {
        super(num, db, str);
        this.multiValued = multiValued;
    }

    /**
     * Casts the base lookup's result, which holds as long as ALL contains only SchemaFacetEnum
     * constants.
     */
    public static SchemaFacetEnum getEnumFromDbName(String db) {
        return (SchemaFacetEnum) fromDbName(ALL, db);
    }

    /**
     * Returns a clone, so a caller that reorders or overwrites entries of the result leaves ALL,
     * and so every lookup, unchanged; the facets themselves are shared, not copied.
     */
    public static SchemaFacetEnum[] getEnums() {
        return ALL.clone();
    }

    /** Whether the attribute of that name holds many values. */
    public static boolean isMultiValued(String db) {
        // For example "NUMBER_ENUMERATION" yields true and "TYPE" yields false, and a name for
        // which the lookup gives null also yields false thanks to the null check.
        SchemaFacetEnum e = getEnumFromDbName(db);
        return e != null && e.multiValued;
    }
}
