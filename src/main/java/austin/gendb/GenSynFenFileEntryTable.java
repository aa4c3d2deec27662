package austin.gendb;

import austin.context.AustinContext;

import java.util.Date;

/** The files the exports generated, tsyn_fen_file_entry. */
public class GenSynFenFileEntryTable extends GenTable {

    private static final GenSynFenFileEntryTable INSTANCE = new GenSynFenFileEntryTable();

    private GenSynFenFileEntryTable() {
        super("tsyn_fen_file_entry", GenSynFenFileEntry.class);
    }

    public static int insert(AustinContext ctx, GenSynFenFileEntry entry) throws Exception {
        return INSTANCE.insertBean(ctx, entry);
    }

    /** The files of a kind of a company made in [from, to), latest first; of one destination spec if specId is valid. */
    public static GenSynFenFileEntry[] getEntries(AustinContext ctx, int companyId, int specId, String type, Date from, Date to)
            throws Exception {
        // specId is bound twice, so 0 or below matches every spec, while 7 matches only spec 7.
        // from and to must be non-null, since a comparison with null matches no row. Files with
        // equal dates are ordered by id.
        return (GenSynFenFileEntry[]) INSTANCE.select(ctx, "fen_company_id = ? and fen_type = ? and (? < 1 or fen_spec_id = ?)"
            + " and fen_date_created >= ? and fen_date_created < ? order by fen_date_created desc, fen_id desc",
            companyId, type, specId, specId, from, to);
    }

    /** The files an export generated, latest first. */
    public static GenSynFenFileEntry[] getBySyndication(AustinContext ctx, int companyId, int syndicationId) throws Exception {
        // Files with equal dates follow fen_id, newest id first.
        return (GenSynFenFileEntry[]) INSTANCE.select(ctx, "fen_company_id = ? and fen_syndication_id = ? order by fen_date_created desc, fen_id desc",
            companyId, syndicationId);
    }
}
