package austin.gendb;

import austin.context.AustinContext;

/** The spec maps as object maps (the view tctg_obm_object_map over tctg_smp_spec_map). */
public class GenCtgObmObjectMapTable extends GenTable {

    /**
     * One shared instance; the static lookups all query through it.
     */
    private static final GenCtgObmObjectMapTable INSTANCE = new GenCtgObmObjectMapTable();

    private GenCtgObmObjectMapTable() {
        super("tctg_obm_object_map", GenCtgObmObjectMap.class);
    }

    /**
     * The map of a company with the id, or null. A map keeps one version, valid from its version on:
     * the version asked for (999999999: the current one) must not be before it.
     */
    public static GenCtgObmObjectMap getByIdVersion(AustinContext ctx, int companyId, int id, int version, int nextVersion) throws Exception {
        // A map matches only when the version asked for is at or after its own version, so
        // 999999999 finds any map stored up to that version.
        return (GenCtgObmObjectMap) INSTANCE.selectOne(ctx, "obm_company_id = ? and obm_id = ? and obm_version_id <= ?", companyId, id, version);
    }
}
