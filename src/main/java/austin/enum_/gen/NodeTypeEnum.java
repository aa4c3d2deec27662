package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/** The kinds of nodes of a spec: its root node and the nodes below it. */
public class NodeTypeEnum extends NonLocalizedEnum {

    public static final NodeTypeEnum ROOTNODE_ENUM = new NodeTypeEnum(0, "ROOTNODE", "Root node");
    public static final NodeTypeEnum TYPE_ENUM = new NodeTypeEnum(1, "TYPE", "Node");

    /**
     * getEnumFromDbName and dbNames see only these two, so a node's db value must be ROOTNODE or
     * TYPE to be found.
     */
    private static final NodeTypeEnum[] ALL = {ROOTNODE_ENUM, TYPE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private NodeTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static NodeTypeEnum getEnumFromDbName(String db) {
        return (NodeTypeEnum) fromDbName(ALL, db);
    }
}
