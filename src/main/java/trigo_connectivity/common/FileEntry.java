package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.enum_.gen.FileEnum;
import austin.gendb.GenSynFenFileEntry;
import austin.gendb.GenSynFenFileEntryTable;
import austin.gendb.GenTable;
import austin.util.FileUtils;
import austin.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The record of a file the application generated for a company (tsyn_fen_file_entry): its kind
 * (FileEnum), the export that made it, its destination spec, where it is and what it holds. The
 * files are kept in the company's folder of the suppliers folder, so the web server serves them
 * for download.
 */
public class FileEntry {

    /** The folder under the company's folder where the files of an export are written. */
    public static String getDir(AustinContext ctx, int syndicationId) {
        // For example, export 7 writes to "exports/7" under the company's folder.
        return FileUtils.getDirOffSupplierBase(ctx, ctx.getCompanyId(), "exports/" + syndicationId);
    }

    /** The URL a file of an export downloads from. */
    public static String getURL(AustinContext ctx, int syndicationId, File file) {
        return FileUtils.getWebDirOffSupplierBase(ctx, ctx.getCompanyId(), "exports/" + syndicationId) + file.getName();
    }

    /** Records a file an export generated, with a summary of what it holds (shown after its download link). */
    public static GenSynFenFileEntry insert(AustinContext ctx, String type, int syndicationId, int specId, String specName, File file,
            String summary) throws Exception {
        GenSynFenFileEntry e = new GenSynFenFileEntry();
        e.setId(GenTable.nextId(ctx));
        e.setCompanyId(ctx.getCompanyId());
        e.setType(type);
        e.setSyndicationId(syndicationId);
        e.setSpecId(specId);
        e.setMktplaceSpecName(specName);
        e.setFilePath(file.getPath());
        e.setDateCreated(new Date());
        // The summary is shown as HTML, so the file name and the summary text are escaped. The
        // link is built from the export's web folder and the file name.
        e.setSummary("<a href='" + getURL(ctx, syndicationId, file) + "'>" + StringUtils.escapeForHTML(file.getName()) + "</a> "
            + StringUtils.escapeForHTML(summary));
        GenSynFenFileEntryTable.insert(ctx, e);
        return e;
    }

    /**
     * The files of a kind the company generated from a day to a day (both "yyyy-MM-dd", included),
     * latest first; of one destination spec if specId is valid. Each is a map of its FileEnum
     * attributes.
     */
    public static ArrayList getEntries(AustinContext ctx, int specId, String type, String fromDate, String toDate) throws Exception {
        // A new SimpleDateFormat on each call, as one instance is not thread-safe.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The range ends at midnight after toDate (86,400,000 ms later), so files from all of that
        // day count.
        Date to = new Date(day.parse(toDate).getTime() + 24L * 3600 * 1000);
        ArrayList list = new ArrayList();
        for (GenSynFenFileEntry e : GenSynFenFileEntryTable.getEntries(ctx, ctx.getCompanyId(), specId, type, day.parse(fromDate), to)) {
            HashMap m = new HashMap();
            m.put(FileEnum.ATTR_MKTPLACE_SPEC_NAME_ENUM.db, e.getMktplaceSpecName());
            m.put(FileEnum.ATTR_DATE_CREATED_ENUM.db, ctx.getDateContext().formatDateForDB(e.getDateCreated()));
            m.put(FileEnum.ATTR_SUMMARY_ENUM.db, e.getSummary());
            list.add(m);
        }
        return list;
    }
}
