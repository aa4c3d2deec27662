/*
 * Seven kinds of rule editor scripts are numbered 0 to 6 in declaration order. getEnumFromDbName
 * turns a stored db name back into its constant by searching ALL, and dbNames gives the names in
 * that same order.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of scripts a user writes in the rule editor: expressions, selections and the rules of attributes. */
public class DynamicRuleTypeEnum extends Enum {

    public static final DynamicRuleTypeEnum EXPRESSION_ENUM = new DynamicRuleTypeEnum(0, "EXPRESSION", "Expression");
    public static final DynamicRuleTypeEnum SCRIPTLET_ENUM = new DynamicRuleTypeEnum(1, "SCRIPTLET", "Scriptlet");
    public static final DynamicRuleTypeEnum SELECTION_RULE_ENUM = new DynamicRuleTypeEnum(2, "SELECTION_RULE", "Selection rule");
    public static final DynamicRuleTypeEnum VALIDATION_RULE_ENUM = new DynamicRuleTypeEnum(3, "VALIDATION_RULE", "Validation rule");
    public static final DynamicRuleTypeEnum VALUE_RULE_ENUM = new DynamicRuleTypeEnum(4, "VALUE_RULE", "Value rule");
    public static final DynamicRuleTypeEnum STRING_ENUMERATION_RULE_ENUM = new DynamicRuleTypeEnum(5, "STRING_ENUMERATION_RULE", "String enumeration rule");
    public static final DynamicRuleTypeEnum NON_PERSISTED_ATTRIBUTE_RULE_ENUM = new DynamicRuleTypeEnum(6, "NON_PERSISTED_ATTRIBUTE_RULE", "Non persisted attribute rule");

    /**
     * Lists every constant and is the array dbNames is built from. It must be declared first,
     * since static fields initialize top to bottom and ALL would still be null.
     */
    private static final DynamicRuleTypeEnum[] ALL = {EXPRESSION_ENUM, SCRIPTLET_ENUM, SELECTION_RULE_ENUM, VALIDATION_RULE_ENUM,
        VALUE_RULE_ENUM, STRING_ENUMERATION_RULE_ENUM, NON_PERSISTED_ATTRIBUTE_RULE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private DynamicRuleTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * The cast holds because ALL holds only this class's constants.
     */
    public static DynamicRuleTypeEnum getEnumFromDbName(String db) {
        return (DynamicRuleTypeEnum) fromDbName(ALL, db);
    }
}
