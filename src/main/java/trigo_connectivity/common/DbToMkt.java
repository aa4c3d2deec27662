package trigo_connectivity.common;

import austin.austinBeans.InputParamsDocBean;
import austin.context.AustinContext;
import austin.enum_.gen.CtgVersionEnum;
import austin.enum_.gen.DiffTypeEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.FileEnum;
import austin.enum_.gen.RequestStatusEnum;
import austin.enum_.gen.SyndicationTypeEnum;
import austin.enum_.gen.UsageReportDataTypeEnum;
import austin.error.AustinException;
import austin.event.Enqueue;
import austin.gendb.GenAppReqRequest;
import austin.gendb.GenAppReqRequestTable;
import austin.gendb.GenCtgSynSyndication;
import austin.gendb.GenCtgSynSyndicationTable;
import austin.gendb.GenSynFenFileEntry;
import austin.interpreter.engine.Script;
import austin.util.Checks;
import austin.util.Const;
import austin.util.FileUtils;
import austin.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import trigo_content.common.Catalog;
import trigo_content.common.EntireCatalogSelection;
import trigo_content.common.ItemDataSource;
import trigo_content.common.Selection;
import trigo_content.common.SpecMap;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.IItem;
import trigo_content.interfaces.ISelection;
import trigo_docstore.interfaces.IDoc;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;
import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.interfaces.IExecutable;

/**
 * Runs the exports of catalogs (the scheduler's SYNDICATION jobs, parameter syn_id): reads the
 * items the export takes, lays each out by its spec map as an entry of the destination spec, has
 * the export script write the entries into a new file of the export (in the export's charset),
 * records the file, and sends it to the export's distributions; an export with an approver waits
 * for the approval instead (its request is pending), and sendCompletionMessages sends it then.
 */
public class DbToMkt implements IExecutable {

    /** An item as the export script reads it: the values of the destination attributes, how it differs. */
    public static class Entry {
        private final IItem item;
        private final Map<String, String> values;
        private final DiffTypeEnum diffType;

        Entry(IItem item, Map<String, String> values, DiffTypeEnum diffType) {
            this.item = item;
            this.values = values;
            this.diffType = diffType;
        }

        /** The item of the catalog the entry was made of. */
        public IItem getItem() { return item; }

        /** The values by path of the destination attribute, in the order of the destination spec. */
        public Map<String, String> getValues() { return values; }

        public String getValue(String path) { return values.get(path); }

        /** How the item differs from the older version (for exports of differences), else null. */
        public DiffTypeEnum getDiffType() { return diffType; }
    }

    public String execute(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception {
        // A job whose export cannot be found fails before the try, so no result is queued for it.
        Syndication syn = Syndication.getById(ctx, StringUtils.checkInt(job.getParam("syn_id"), -1));
        if (syn == null) throw new AustinException("There is no export " + job.getParam("syn_id"));
        // Only an export with a valid request id waits for approval. Any other export is sent as
        // soon as its file is written.
        boolean approval = Checks.isRequestIdValid(syn.getRequestId());
        String result = "Export " + syn.getName() + ": ";
        try {
            if (approval) setRequest(ctx, syn.getRequestId(), RequestStatusEnum.PENDING_ENUM, job.getUserId(), "The export " + syn.getName()
                + " is being generated.");
            File file = generate(ctx, syn, run);
            result += "wrote " + file.getName();
            // The message is assigned before returning, so the finally block queues the text that
            // includes what was sent.
            if (!approval) return result += ", sent: " + syn.distribute(file);
            setRequest(ctx, syn.getRequestId(), RequestStatusEnum.NEW_ENUM, job.getUserId(), "The export " + syn.getName()
                + " generated the file " + file.getName() + " and is <b>pending approval</b>");
            return result += ", waiting for approval to send it";
        } catch (Exception e) {
            // The failure is added to the result that the finally block queues, and the exception
            // still propagates to the scheduler.
            result += e.getMessage();
            if (approval) setRequest(ctx, syn.getRequestId(), RequestStatusEnum.NEW_ENUM, job.getUserId(), "The generation of the export "
                + syn.getName() + " failed: " + StringUtils.escapeForHTML(e.getMessage()));
            throw e;
        } finally {
            // This runs for a success and for a failure alike, with whatever result was built up
            // to that point.
            Enqueue.enQueueDbToMkt(ctx, result, syn.getId());
        }
    }

    /**
     * Sets the state of the approval request of an export run by a user: PENDING while it generates,
     * NEW when the approver is to review it (the text then says it is pending approval).
     */
    public static void setRequest(AustinContext ctx, int requestId, RequestStatusEnum status, int userId, String text) throws Exception {
        GenAppReqRequest req = GenAppReqRequestTable.getById(ctx, ctx.getCompanyId(), requestId);
        req.setStatus(status.db);
        req.setRequesterId(userId);
        req.setRequestDate(new Date());
        req.setRequestTxt(text);
        // Clearing the response keeps an earlier approver's answer off the new request.
        req.setResponseTxt(null);
        req.setResponseDate(null);
        GenAppReqRequestTable.updateAll(ctx, req);
    }

    /**
     * Sends the files that exports waiting for an approval request generated, now that the request
     * is approved; exports of catalogs into catalogs waiting for it write their items.
     */
    public static void sendCompletionMessages(AustinContext ctx, GenAppReqRequest request) throws Exception {
        for (GenCtgSynSyndication row : GenCtgSynSyndicationTable.getByRequestId(ctx, request.getCmpId(), request.getId())) {
            Syndication syn = new Syndication(ctx, row);
            GenSynFenFileEntry[] files = syn.getFiles();
            // Only the first file that getFiles returns is sent. An export that has recorded no
            // file sends nothing.
            if (files.length > 0) syn.distribute(new File(files[0].getFilePath()));
        }
        trigo_content.common.CatalogToCatalogExport.completeApproved(ctx, request);
    }

    /** Writes the file of a run of an export and records it; returns it. */
    static File generate(AustinContext ctx, Syndication syn, RunningInfoPlus run) throws Exception {
        SyndicationTypeEnum type = syn.getSyndicationType();
        // An export with no valid version reads the current version.
        int version = Checks.isVersionIdValid(syn.getVersionId()) ? syn.getVersionId() : Catalog.CURRENT;
        ICatalog catalog = ctx.getCatalogMgr().getCatalogByIdVersion(syn.getCatalogId(), version);
        ISpec dstSpec = ctx.getCatalogMgr().getSpecById(syn.getMktSpecId());
        SpecMap map = loadMap(ctx, syn.getSpecMapId());
        // Every type other than ITEM_ALL compares the items against the version in
        // getDiffVersionId.
        boolean diff = type != SyndicationTypeEnum.ITEM_ALL_ENUM;
        // This is read before insertNewVersion below, so it still gives the version that was open
        // while the items were read.
        int openVersion = Catalog.openVersion(ctx, syn.getCatalogId());
        run.debug("Reading the items of " + catalog.getName() + " at " + ctx.getCatalogMgr().getVersionDisplayName(catalog, version)
            + (diff ? ", against the version " + syn.getDiffVersionId() : ""));
        List<Entry> entries = new ArrayList<Entry>();
        Map<Integer, IItem> now = items(ctx, catalog, syn.getSelectionId());
        // A full export compares against nothing, so every item gets a null kind and is taken.
        Map<Integer, IItem> before = diff ? items(ctx, ctx.getCatalogMgr().getCatalogByIdVersion(syn.getCatalogId(), syn.getDiffVersionId()),
            syn.getSelectionId()) : new LinkedHashMap<Integer, IItem>();
        for (IItem item : now.values()) {
            IItem old = before.get(item.getId());
            DiffTypeEnum kind = !diff ? null : old == null ? DiffTypeEnum.ADDED_ENUM
                : sameValues(old, item) ? DiffTypeEnum.UNCHANGED_ENUM : DiffTypeEnum.MODIFIED_ENUM;
            // A difference export takes only the kinds listed in getDiffIds, for example only
            // ADDED and MODIFIED.
            if (kind == null || kind.isIn(syn.getDiffIds())) entries.add(new Entry(item, mapEntry(ctx, map, item, dstSpec), kind));
        }
        // A deleted item is laid out from the older version's item, because the current version no
        // longer has it.
        for (IItem old : before.values()) {
            if (!now.containsKey(old.getId()) && DiffTypeEnum.DELETED_ENUM.isIn(syn.getDiffIds())) {
                entries.add(new Entry(old, mapEntry(ctx, map, old, dstSpec), DiffTypeEnum.DELETED_ENUM));
            }
        }
        run.debug(entries.size() + " entries to write");

        IDoc script = ctx.getDocStoreMgr().get(syn.getScriptPath(), false);
        if (script == null) throw new AustinException("There is no export script " + syn.getScriptPath());
        String dir = FileEntry.getDir(ctx, syn.getId());
        // The name is unique in the export's directory, so a rerun never overwrites an earlier
        // file.
        File file = new File(dir, FileUtils.getUniqueFileName(ctx, dir, StringUtils.escapeFileName(syn.getName()) + "_${n}.txt"));
        String charset = StringUtils.isEmpty(syn.getCharset()) ? Const.CHARSET_VALUE : syn.getCharset();
        List<String> attributes = new ArrayList<String>();
        for (Iterator it = dstSpec.getNodes().iterator(); it.hasNext();) {
            INode n = (INode) it.next();
            // The root node and destination nodes with no mapping are left out. The result follows
            // the destination spec's order, as the entry values do.
            if (n.getParent() != null && map.getMappings().stream().anyMatch(m -> m.dstNodeId == n.getId())) attributes.add(n.getPath());
        }
        // The writer is closed before the catch or FileEntry.insert runs. A failed file can then
        // be deleted, and file.length counts every written byte.
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), charset))) {
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("ctx", ctx);
            vars.put("out", out);
            vars.put("err", run.getDebugWriter());
            vars.put("entries", entries);
            vars.put("attributes", attributes);
            vars.put("catalog", catalog);
            vars.put("categoryTree", Checks.isCategoryTreeIdValid(syn.getCategoryTreeId()) ? catalog.getCategoryTree(syn.getCategoryTreeId()) : null);
            vars.put("params", StringUtils.isEmpty(syn.getParamsDocPath()) ? new HashMap() : InputParamsDocBean.read(ctx, syn.getParamsDocPath()));
            // The script is JSP-like only when its attribute is exactly "true".
            Script.getScript(ctx, script.getContentReader(), "true".equals(script.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db)))
                .run(ctx, syn.getScriptPath(), vars);
        } catch (Exception e) {
            file.delete();
            throw e;
        }
        // The file is recorded only after the script has succeeded.
        FileEntry.insert(ctx, FileEnum.TYPE_GENERATED_CATALOG_ENUM.db, syn.getId(), dstSpec.getId(), dstSpec.getName(), file,
            "(" + entries.size() + " items of " + catalog.getName() + ", " + file.length() + " bytes)");
        // Every entry, including deleted ones, is counted in the usage report.
        for (Entry e : entries) Enqueue.enQueueItem(ctx, UsageReportDataTypeEnum.CATALOG_ITEMS_ENUM, e.getItem());
        if (type == SyndicationTypeEnum.ITEM_DIFF_LASTSYN_ENUM) {
            // the next run takes the differences since this one: the version exported is frozen and remembered
            if (version == Catalog.CURRENT) {
                ctx.getCatalogMgr().insertNewVersion(catalog, CtgVersionEnum.MANUAL_MODIFICATIONS_ENUM.db, "Export " + syn.getName());
                version = openVersion;
            }
            syn.setDiffVersionId(version);
            syn.update();
        }
        return file;
    }

    /** The items a selection (-1: the entire catalog) takes of a catalog read at a version, by id. */
    public static Map<Integer, IItem> items(AustinContext ctx, ICatalog catalog, int selectionId) throws Exception {
        // Any invalid selection id, not just -1, takes the entire catalog.
        ISelection sel = Checks.isSelectionIdValid(selectionId) ? new Selection(ctx, catalog, selectionId) : new EntireCatalogSelection(ctx, catalog);
        Map<Integer, IItem> items = new LinkedHashMap<Integer, IItem>();
        // The order of the id source is kept. A repeated id keeps its first position and takes the
        // last item read for it.
        for (int id : new ItemDataSource(ctx, sel).getItemIdSource().getIds()) items.put(id, catalog.getItemById(id));
        return items;
    }

    /**
     * Only the nodes of a's spec are compared. Values are compared as lists, so a change in their
     * order counts as a modification.
     */
    private static boolean sameValues(IItem a, IItem b) {
        for (Iterator it = a.getSpec().getNodes().iterator(); it.hasNext();) {
            int node = ((INode) it.next()).getId();
            if (!a.getValues(node).equals(b.getValues(node))) return false;
        }
        return true;
    }

    /** A spec map with its ends; an AustinException if there is none. */
    public static SpecMap loadMap(AustinContext ctx, int mapId) throws Exception {
        SpecMap map = (SpecMap) ctx.getCatalogMgr().getSpecMapById(mapId);
        if (map == null) throw new AustinException("There is no spec map " + mapId);
        return map;
    }

    /**
     * The values of the destination attributes (by path, in the destination spec's order) a map
     * makes of an item: the first value of the source attribute mapped to each, given to the
     * mapping's script (as value, with the item) when it has one, which returns the value.
     */
    public static Map<String, String> mapEntry(AustinContext ctx, SpecMap map, IItem item, ISpec dstSpec) throws Exception {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (Iterator it = dstSpec.getNodes().iterator(); it.hasNext();) {
            INode dst = (INode) it.next();
            for (SpecMap.Mapping m : map.getMappings()) {
                if (m.dstNodeId != dst.getId()) continue;
                // A mapping with a negative source node has no source value, so its script gets
                // null.
                List v = m.srcNodeId < 0 ? new ArrayList() : item.getValues(m.srcNodeId);
                // Only the first value of a multi-valued attribute is used.
                String value = v.isEmpty() ? null : (String) v.get(0);
                if (m.script != null) {
                    Map<String, Object> vars = new HashMap<String, Object>();
                    vars.put("ctx", ctx);
                    vars.put("value", value);
                    vars.put("item", item);
                    Object o = Script.getScript(ctx, new StringReader(m.script)).run(ctx, "map " + dst.getPath(), vars);
                    // Whatever the script returns becomes its string form. Null stays null.
                    value = o == null ? null : String.valueOf(o);
                }
                // When several mappings target one destination node, the last one wins. A
                // destination node with no mapping gets no key at all.
                values.put(dst.getPath(), value);
            }
        }
        return values;
    }
}
