package austin.gendb;

import austin.context.AustinContext;

public class GenCtgCtaCategTreeAttributeTable extends GenCtgCtrPartTable {

    private static final GenCtgCtaCategTreeAttributeTable INSTANCE = new GenCtgCtaCategTreeAttributeTable();

    private GenCtgCtaCategTreeAttributeTable() {
        // GenCtgCtrPartTable reads the column prefix "cta" from the second part of this table
        // name.
        super("tctg_cta_categ_tree_attribute", GenCtgCtaCategTreeAttribute.class);
    }

    public static GenCtgCtaCategTreeAttributeTable inst() {
        return INSTANCE;
    }

    /** The attribute values of a hierarchy valid at a version. */
    public static GenCtgCtaCategTreeAttribute[] getByTree(AustinContext ctx, int treeId, int version) throws Exception {
        return (GenCtgCtaCategTreeAttribute[]) INSTANCE.byTree(ctx, treeId, version, "cta_name, cta_seq");
    }

    /** The values of an attribute of the hierarchies of a company valid at a version (from, to: the same version). */
    public static GenCtgCtaCategTreeAttribute[] getByCompanyNameVersion(AustinContext ctx, int companyId, String name, int version,
            int nextVersion) throws Exception {
        // Unlike getByTree, this spans every hierarchy of the company. With (3, 3) it returns each
        // hierarchy's value that is valid at version 3.
        return (GenCtgCtaCategTreeAttribute[]) INSTANCE.select(ctx, "cta_company_id = ? and cta_name = ? and cta_version_id <= ? "
            + "and cta_next_version_id >= ?", companyId, name, version, nextVersion);
    }
}
