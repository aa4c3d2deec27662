package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.enum_.gen.DataSourceEnum;
import austin.enum_.gen.DataSourceTypeEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.ExecutableEnum;
import austin.enum_.gen.FeedTypeEnum;
import austin.enum_.gen.ItmFeedSemanticsEnum;
import austin.enum_.gen.RequestStatusEnum;
import austin.enum_.gen.ScheduleTypeEnum;
import austin.enum_.gen.SpecAttributeEnum;
import austin.enum_.gen.UsageReportDataTypeEnum;
import austin.error.AustinException;
import austin.event.Enqueue;
import austin.gendb.GenAppReqRequest;
import austin.gendb.GenAppReqRequestTable;
import austin.gendb.GenCtgDsoDataSource;
import austin.gendb.GenCtgDsoDataSourceTable;
import austin.gendb.GenCtgFeeFeed;
import austin.gendb.GenCtgFeeFeedTable;
import austin.interpreter.engine.Script;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.security.interfaces.IUserData;
import austin.util.StringUtils;
import austin.util.common.Attributes;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import trigo_content.common.SpecMap;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.IItem;
import trigo_docstore.interfaces.IDoc;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;
import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.common.Schedule;

/**
 * Aggregation: a feed's fetch of its file from its data source into its folder of the document
 * store, and the load of a fetched document into the feed's catalog (or hierarchy). A load reads
 * the document's rows as the feed's file spec says (delimiter, header), maps each row's values to
 * the catalog's attributes through the feed's spec map, runs the feed's script on the item, and
 * saves the item unless it breaks the catalog's spec: such a row is reported with its errors, not
 * loaded. An item to category map feed also puts each item into the categories of the rules of the
 * categorization maps (of its file spec and hierarchy) its row meets. New items of a collaboration
 * area's catalog enter the area at the feed's workflow step. Loads run as scheduler jobs; a feed
 * with an approval request waits for its approval.
 */
public class Aggregation {

    /** Schedules the load of a document by the feed of a job now; returns the message telling where to follow it. */
    public static String loadProcess(AustinContext ctx, int jobId, String docStorePath, String paramsDocPath) throws Exception {
        // A job of its own, so this load leaves the feed's job and its schedules as they are.
        Job job = loadJob(ctx, jobId, docStorePath, paramsDocPath);
        Schedule schedule = new Schedule(ctx, -1, "Load " + StringUtils.getNameFromPath(docStorePath), ScheduleTypeEnum.IMMEDIATE_ENUM);
        job.addSchedule(schedule);
        job.insertToDb();
        return "The load of <b>" + StringUtils.escapeForHTML(docStorePath) + "</b> has been scheduled to run now. You can <a href='"
            + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP) + "?sch_id=" + schedule.getScheduleId()
            + "'>check the status of the load</a>.";
    }

    /** A job loading a document by the feed of a job, made for this load alone. */
    private static Job loadJob(AustinContext ctx, int jobId, String docStorePath, String paramsDocPath) throws Exception {
        // The job must have a numeric feed_id parameter, or parseInt throws.
        Feed feed = Feed.getById(ctx, Integer.parseInt(Job.getById(ctx, jobId).getParam("feed_id")));
        // A missing document fails here, before any job is written, rather than in the scheduled
        // run.
        if (ctx.getDocStoreMgr().get(docStorePath, false) == null) throw new AustinException("There is no document " + docStorePath + " to load.");
        Job job = new Job(ctx, ExecutableEnum.FEED_ENUM, "Load " + StringUtils.getNameFromPath(docStorePath) + " by " + feed.getName(),
            ((IUserData) ctx.getSecurityContext()).getUserId(), ctx.getCompanyId(), 'N');
        job.addParam("feed_id", feed.getFeedId());
        job.addParam("doc_store_path", docStorePath);
        // The parameters document is optional; without it the script gets an empty params map.
        if (!StringUtils.isEmpty(paramsDocPath)) job.addParam("params_doc_path", paramsDocPath);
        return job;
    }

    /**
     * Makes the load of a document by the feed of a job wait for the approval of the feed's
     * request: the request is new again, and the load runs when it is approved (completeLoad).
     */
    public static String delayLoadForApproval(AustinContext ctx, int jobId, String docStorePath, String paramsDocPath, int requestId)
            throws Exception {
        GenAppReqRequest request = GenAppReqRequestTable.getById(ctx, ctx.getCompanyId(), requestId);
        if (request == null) throw new AustinException("There is no request " + requestId + ".");
        // The job is written without a schedule; completeLoad finds it by its request_id and that
        // lack of schedule.
        Job job = loadJob(ctx, jobId, docStorePath, paramsDocPath);
        job.addParam("request_id", requestId);
        job.insertToDb();
        // Back to NEW so the request goes through approval again, under the current user and date.
        request.setStatus(RequestStatusEnum.NEW_ENUM.db);
        request.setRequesterId(((IUserData) ctx.getSecurityContext()).getUserId());
        request.setRequestDate(new Date());
        request.setRequestTxt("The load of " + docStorePath + " waits for approval.");
        GenAppReqRequestTable.updateAll(ctx, request);
        return "The load of <b>" + StringUtils.escapeForHTML(docStorePath) + "</b> waits for the approval of request " + requestId + ".";
    }

    /** Runs the loads that waited for an aggregation request now approved. */
    public static void completeLoad(AustinContext ctx, GenAppReqRequest request) throws Exception {
        for (Job job : Job.getByCompany(ctx, request.getCmpId())) {
            if (job.getExecutableEnum() == ExecutableEnum.FEED_ENUM && String.valueOf(request.getId()).equals(job.getParam("request_id"))
                && job.getSchedules().length == 0) {
                job.addSchedule(new Schedule(ctx, -1, "Approved load", ScheduleTypeEnum.IMMEDIATE_ENUM));
                job.insertToDb();
            }
        }
    }

    // fetch

    /**
     * Fetches a feed's file from its data source into its folder of the document store; returns
     * the path of the document, or null if the source has nothing new.
     */
    public static String fetch(AustinContext ctx, Feed feed, RunningInfoPlus run) throws Exception {
        GenCtgDsoDataSource source = GenCtgDsoDataSourceTable.getById(ctx, feed.getDataSrcId());
        if (source == null) throw new AustinException("The import " + feed.getName() + " has no data source.");
        Attributes details = Attributes.unflatten(source.getDetails());
        String type = source.getProtocolId();
        // The fetch time leads the document's name, so fetching the same file again makes a new
        // document instead of reusing the path.
        String stamp = ctx.getDateContext().formatAustinFilename(new Date()) + "_";
        if (DataSourceTypeEnum.PULL_FTP_ENUM.db.equals(type)) {
            String user = StringUtils.checkString(details.getValue(DataSourceEnum.USERNAME_ENUM.db), "");
            String password = StringUtils.checkString(details.getValue(DataSourceEnum.PASSWORD_ENUM.db), "");
            String port = StringUtils.checkString(details.getValue(DataSourceEnum.PORT_ENUM.db), "");
            String dir = StringUtils.checkString(details.getValue(DataSourceEnum.DIRECTORY_ENUM.db), "");
            String file = StringUtils.checkString(details.getValue(DataSourceEnum.FILENAME_ENUM.db), "");
            URL url = new URL("ftp://" + (user.isEmpty() ? "" : enc(user) + (password.isEmpty() ? "" : ":" + enc(password)) + "@")
                + details.getValue(DataSourceEnum.SERVER_ENUM.db) + (port.isEmpty() ? "" : ":" + port) + "/"
                + (dir.isEmpty() ? "" : dir.replaceAll("^/+|/+$", "") + "/") + file);
            run.debug("Fetching " + file + " from " + details.getValue(DataSourceEnum.SERVER_ENUM.db));
            // The stream is closed even when storing fails.
            try (InputStream in = url.openStream()) {
                return store(ctx, feed, feed.getDocStorePath() + stamp + file, in);
            }
        }
        if (DataSourceTypeEnum.DOC_STORE_ENUM.db.equals(type)) {
            IDoc doc = ctx.getDocStoreMgr().get(details.getValue(DataSourceEnum.DOC_STORE_PATH_ENUM.db));
            run.debug("Fetching " + doc.getPath() + " from the document store");
            try (InputStream in = new java.io.FileInputStream(new java.io.File(trigo_docstore.common.DocStoreMgr.getRoot(), doc.getPath()))) {
                return store(ctx, feed, feed.getDocStorePath() + stamp + StringUtils.getNameFromPath(doc.getPath()), in);
            }
        }
        if (DataSourceTypeEnum.STAGING_AREA_ENUM.db.equals(type)) {
            // One file a fetch: the first is taken and the others wait for later fetches; none
            // means nothing new (null).
            String[] files = ctx.getDocStoreMgr().getSubTree(details.getValue(DataSourceEnum.DOC_STORE_PATH_ENUM.db));
            if (files.length == 0) return null;
            run.debug("Taking " + files[0] + " from the staging area " + source.getName());
            String path;
            try (InputStream in = new java.io.FileInputStream(new java.io.File(trigo_docstore.common.DocStoreMgr.getRoot(), files[0]))) {
                path = store(ctx, feed, feed.getDocStorePath() + stamp + StringUtils.getNameFromPath(files[0]), in);
            }
            // Deleted only after its copy is stored; if storing throws, the file stays for the
            // next fetch.
            ctx.getDocStoreMgr().delete(files[0], true);
            return path;
        }
        throw new AustinException("The data source " + source.getName() + " is not fetched: its files are uploaded from the browser.");
    }

    private static String enc(String s) throws Exception {
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    /** Puts a file into the document store as fetched by a feed; returns its path. */
    public static String store(AustinContext ctx, GenCtgFeeFeed feed, String path, InputStream content) throws Exception {
        IDoc doc = ctx.getDocStoreMgr().create(path, false);
        doc.setContent(content);
        // The document records the feed that fetched it and the feed's charset.
        doc.setAttribute(DocAttrsEnum.FEED_ID_ENUM.db, String.valueOf(feed.getFeedId()));
        doc.setAttribute(DocAttrsEnum.CHARSET_ENUM.db, feed.getCharset());
        return doc.getPath();
    }

    // load

    /** Loads a document by a feed (with the document of its script's parameters); returns the summary of the load. */
    public static String load(AustinContext ctx, Feed feed, String docPath, String paramsDocPath, RunningInfoPlus run) throws Exception {
        IDoc doc = ctx.getDocStoreMgr().get(docPath);
        // A binary feed's document is not read as rows; its zip is unpacked.
        if (FeedTypeEnum.BINARY_FEED_ENUM.db.equals(feed.getType())) return unzip(ctx, feed, doc, run);
        List<String[]> rows = new ArrayList<String[]>();
        // A hierarchy feed has no file spec: each line is a category path split at '/', with no
        // header line.
        ISpec fileSpec = FeedTypeEnum.CATEGORY_TREE_FEED_ENUM.db.equals(feed.getType()) ? null
            : ctx.getCatalogMgr().getSpecById(feed.getFileSpecId());
        String delimiter = fileSpec == null ? "/" : StringUtils.checkString(fileSpec.getAttributeValue(SpecAttributeEnum.DELIMITER_ENUM.db), ",");
        // The delimiter may be given as the two characters "\t" or as "tab"; both mean a tab.
        if (delimiter.equals("\\t") || delimiter.equalsIgnoreCase("tab")) delimiter = "\t";
        // Only the exact value "true" skips the first line, and that line is skipped even if
        // blank.
        boolean header = fileSpec != null && "true".equals(fileSpec.getAttributeValue(SpecAttributeEnum.IGNORE_HEADER_ENUM.db));
        try (InputStream in = new java.io.FileInputStream(new java.io.File(trigo_docstore.common.DocStoreMgr.getRoot(), doc.getPath()));
             BufferedReader r = new BufferedReader(new InputStreamReader(in, StringUtils.checkString(feed.getCharset(), "UTF-8")))) {
            // Lines of only whitespace are neither loaded nor counted among the rows.
            for (String line; (line = r.readLine()) != null;) {
                if (header) {
                    header = false;
                } else if (line.trim().length() > 0) {
                    rows.add(split(line, delimiter));
                }
            }
        }
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("ctx", ctx);
        vars.put("params", StringUtils.isEmpty(paramsDocPath) ? new HashMap() : austin.austinBeans.InputParamsDocBean.read(ctx, paramsDocPath));
        Script script = StringUtils.isEmpty(feed.getScriptPath()) ? null
            : Script.getScript(ctx, ctx.getDocStoreMgr().get(feed.getScriptPath()).getContentReader());
        List<String> errors = new ArrayList<String>();
        int loaded = FeedTypeEnum.CATEGORY_TREE_FEED_ENUM.db.equals(feed.getType())
            ? loadCategories(ctx, feed, rows, script, vars, errors, run)
            : loadItems(ctx, feed, fileSpec, rows, script, vars, errors, run);
        StringBuffer b = new StringBuffer();
        // E.g. "3 of 5 rows of /feeds/in.csv were loaded." followed by one line per error.
        b.append(loaded).append(" of ").append(rows.size()).append(" rows of ").append(docPath).append(" were loaded.");
        for (String e : errors) b.append('\n').append(e);
        run.debug(b.toString());
        return b.toString();
    }

    /**
     * Loads a binary feed's zip: each file of it becomes a document in the feed's folder
     * (ZIP_DOCSTORE_PATH), at its path in the zip if the feed keeps them, else by its name; an
     * existing document is replaced unless the feed's file action is "keep".
     */
    private static String unzip(AustinContext ctx, Feed feed, IDoc zip, RunningInfoPlus run) throws Exception {
        // The folder is joined to the entry's name as it stands, so it must end with '/': "/imgs/"
        // and "a/b.jpg" give "/imgs/a/b.jpg" if paths are kept, else "/imgs/b.jpg".
        String dir = StringUtils.checkString(feed.getExtraAttrib(austin.enum_.gen.ExtraAttribsEnum.ZIP_DOCSTORE_PATH_ENUM.db), "/");
        boolean keepPath = "true".equals(feed.getExtraAttrib(austin.enum_.gen.ExtraAttribsEnum.ZIP_KEEP_PATH_ENUM.db));
        boolean keep = "keep".equals(feed.getExtraAttrib(austin.enum_.gen.ExtraAttribsEnum.ZIP_FILE_ACTION_ENUM.db));
        int stored = 0;
        int kept = 0;
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(
                new java.io.File(trigo_docstore.common.DocStoreMgr.getRoot(), zip.getPath())))) {
            for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null;) {
                // Directory entries make no document; folders come from the paths of files.
                if (e.isDirectory()) continue;
                // Names with '\' separators split into folders the same as those with '/'.
                String name = e.getName().replace('\\', '/');
                String path = dir + (keepPath ? name.replaceAll("^/+", "") : StringUtils.getNameFromPath(name));
                if (keep && ctx.getDocStoreMgr().get(path, false) != null) {
                    kept++;
                    continue;
                }
                // Should setContent close what it reads, the close is ignored so the zip stream
                // stays open for the next entries.
                store(ctx, feed, path, new java.io.FilterInputStream(in) {
                    public void close() {
                        // the entry ends, the zip goes on
                    }
                });
                stored++;
            }
        }
        String summary = stored + " files of " + zip.getPath() + " were put into " + dir + (kept > 0 ? "; " + kept + " existing ones were kept." : ".");
        run.debug(summary);
        return summary;
    }

    /** Splits a line at the delimiter; a value in double quotes may hold the delimiter ("" stands for a quote). */
    static String[] split(String line, String delimiter) {
        List<String> values = new ArrayList<String>();
        StringBuffer v = new StringBuffer();
        boolean quoted = false;
        // Example with ',': a,"b,c","d""e" gives [a] [b,c] [d"e]; a quote inside an unquoted value
        // stays a quote.
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    v.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    v.append(c);
                }
            } else if (c == '"' && v.length() == 0) {
                quoted = true;
            } else if (line.startsWith(delimiter, i)) {
                // Values are trimmed, quoted ones too, so spaces inside quotes at either end are
                // lost.
                values.add(v.toString().trim());
                v.setLength(0);
                i += delimiter.length() - 1;
            } else {
                v.append(c);
            }
        }
        // The last value is always added: "" gives one empty value, and "a," gives "a" and "".
        values.add(v.toString().trim());
        return values.toArray(new String[0]);
    }

    /**
     * Loads the rows as items of the feed's catalog through its spec map: a row whose item breaks
     * the catalog's spec (or, for an update, whose item does not exist) is reported, not loaded.
     * The load is recorded as a run of an item save entry processor.
     */
    private static int loadItems(AustinContext ctx, Feed feed, ISpec fileSpec, List<String[]> rows, Script script, Map<String, Object> vars,
                                 List<String> errors, RunningInfoPlus run) throws Exception {
        ICatalog catalog = ctx.getCatalogMgr().getCatalogById(feed.getCatalogId());
        ISpec ctgSpec = catalog.getSpec();
        SpecMap map = (SpecMap) ctx.getCatalogMgr().getSpecMapById(feed.getSpecMapId());
        List<Integer> columns = new ArrayList<Integer>();
        // The columns are the leaf nodes below the root, in the spec's node order: column c of a
        // row goes to columns[c].
        for (Iterator it = fileSpec.getNodes().iterator(); it.hasNext();) {
            INode n = (INode) it.next();
            if (n.getParent() != null && n.getChildren().isEmpty()) columns.add(n.getId());
        }
        boolean update = ItmFeedSemanticsEnum.FEED_UPDATE_ENUM.db.equals(feed.getSemantics());
        // The collaboration area is the one named by the first value of the catalog's container
        // attribute.
        trigo_workflow.interfaces.ICollaborationArea area = !catalog.isCollaborationArea() ? null : trigo_workflow.common.CollaborationArea.load(ctx,
            Integer.parseInt(String.valueOf(catalog.getAttributeValues(trigo_workflow.common.CollaborationArea.CONTAINER_ATTRIBUTE).get(0))));
        String step = feed.getExtraAttrib(austin.enum_.gen.ExtraAttribsEnum.WORKFLOW_STEP_PATH_ENUM.db);
        ICategoryTree tree = FeedTypeEnum.ITEM_TO_CATEGORY_MAP_FEED_ENUM.db.equals(feed.getType())
            ? ctx.getCatalogMgr().getCategoryTreeById(feed.getCategoryTreeId()) : null;
        // The rules of every categorization map of the company that joins this file spec and this
        // hierarchy.
        List<austin.gendb.GenCtgCmdCategmapDetail> rules = new ArrayList<austin.gendb.GenCtgCmdCategmapDetail>();
        if (tree != null) {
            for (austin.gendb.GenCtgCtmCategorizationMap m : austin.gendb.GenCtgCtmCategorizationMapTable.getByCompanyId(ctx, ctx.getCompanyId())) {
                if (m.getFilespecId() == fileSpec.getId() && m.getCattreeId() == tree.getId()) {
                    rules.addAll(java.util.Arrays.asList(austin.gendb.GenCtgCmdCategmapDetailTable.getByMapId(ctx, ctx.getCompanyId(), m.getCategmapId())));
                }
            }
        }
        return new trigo_element.common.AbstractEntryProcessor(ctx, austin.enum_.gen.EntryProcessorTypeEnum.ITEM_SAVE_ENUM,
                austin.enum_.gen.ContainerTypeEnum.CATALOG_ENUM, catalog.getId()) {
            protected boolean processEntry(int r, List<String> errors) throws Exception {
                // Once a stop is asked, the row is not read and counts as not loaded.
                if (run.isStopRequested()) return false;
                Map<Integer, String> byNode = new HashMap<Integer, String>();
                Map<String, String> row = new HashMap<String, String>();
                // A short row leaves later nodes without a value; values past the last column are
                // ignored.
                for (int c = 0; c < columns.size() && c < rows.get(r).length; c++) {
                    byNode.put(columns.get(c), rows.get(r)[c]);
                    row.put(fileSpec.getINode(columns.get(c)).getPath(), rows.get(r)[c]);
                }
                Map<String, String> values = new HashMap<String, String>();
                for (SpecMap.Mapping m : map.getMappings()) {
                    INode dst = ctgSpec.getINode(m.dstNodeId);
                    // A mapping to a node no longer in the catalog's spec is skipped.
                    if (dst == null) continue;
                    String value = byNode.get(m.srcNodeId);
                    // A mapping script sees the raw value, the row by node path and the load's
                    // variables; it is parsed anew for each row.
                    if (m.script != null) {
                        Map<String, Object> v = new HashMap<String, Object>(vars);
                        v.put("value", value);
                        v.put("row", row);
                        Object o = Script.getScript(ctx, new java.io.StringReader(m.script)).run(ctx, "map " + dst.getPath(), v);
                        value = o == null ? null : String.valueOf(o);
                    }
                    values.put(dst.getPath(), value);
                }
                boolean saved = false;
                try {
                    INode pk = ctgSpec.getINode(ctgSpec.getPrimaryKeyAttribute());
                    // Without a primary key attribute or a value for it, the row makes a new item.
                    int itemId = pk == null || StringUtils.isEmpty(values.get(pk.getPath())) ? -1
                        : catalog.getItemIdByPrimaryKey(values.get(pk.getPath()));
                    if (update && itemId < 0) {
                        errors.add("Row " + (r + 1) + ": there is no item " + (pk == null ? "" : values.get(pk.getPath())) + " to update.");
                        return false;
                    }
                    IItem item = itemId < 0 ? catalog.newItem() : catalog.getItemById(itemId);
                    for (Map.Entry<String, String> e : values.entrySet()) {
                        // null values are never set; in an update, empty ones are not either, so
                        // they keep the item's values.
                        if (e.getValue() != null && (!update || e.getValue().length() > 0)) item.setAttributeValue(e.getKey(), e.getValue());
                    }
                    for (austin.gendb.GenCtgCmdCategmapDetail rule : rules) {
                        // Rules test the row's raw values by file node, not the mapped ones.
                        if (matches(rule, byNode)) {
                            for (austin.gendb.GenCtgCmcCategmapCategories c : austin.gendb.GenCtgCmcCategmapCategoriesTable.getByDetailId(ctx,
                                    ctx.getCompanyId(), rule.getDetailId())) {
                                item.addToCategoryMapAndCCMCategories(tree.getCategory(c.getCategoryId()));
                            }
                        }
                    }
                    // The feed's script runs after mapping and categories and before validation,
                    // so what it changes is checked.
                    if (script != null) {
                        Map<String, Object> v = new HashMap<String, Object>(vars);
                        v.put("item", item);
                        v.put("row", row);
                        script.run(ctx, feed.getScriptPath(), v);
                    }
                    List problems = item.validate(ctx);
                    if (!problems.isEmpty()) {
                        for (Object p : problems) errors.add("Row " + (r + 1) + ": " + p);
                        return false;
                    }
                    // New items of a collaboration area enter it at the feed's step; all others
                    // are saved. Only items outside an area are queued for the usage report.
                    if (area != null && itemId < 0) area.checkOut(item, step);
                    else item.save();
                    if (area == null) Enqueue.enQueueItem(ctx, itemId < 0 ? UsageReportDataTypeEnum.ITEM_ADDED_ENUM
                        : UsageReportDataTypeEnum.ITEM_MODIFIED_ENUM, item);
                    saved = true;
                } catch (Exception e) {
                    // A failing row is reported and the load goes on with the next.
                    errors.add("Row " + (r + 1) + ": " + e.getMessage());
                }
                // Rows that fail validation or, in an update, find no item return before this and
                // report no progress.
                run.progress(r + 1, rows.size(), "rows read");
                return saved;
            }
        }.process(rows.size(), errors);
    }

    /**
     * Whether a rule of a categorization map takes a row: the value of one of its file attributes
     * (file spec node ids, '|'-separated) is its expression, or matches it as a regular expression.
     */
    private static boolean matches(austin.gendb.GenCtgCmdCategmapDetail rule, Map<Integer, String> row) {
        // An empty entry is skipped; one that is not a number throws.
        for (String attr : StringUtils.checkString(rule.getFileAttr(), "").split("\\|")) {
            String v = attr.isEmpty() ? null : row.get(Integer.parseInt(attr));
            if (v == null) continue;
            // A regular expression must match the whole value: "A.*" takes "ABC" but not "XABC".
            // isregexp is read without regard to case.
            if ("TRUE".equalsIgnoreCase(rule.getIsregexp()) ? v.matches(rule.getExpression()) : v.equals(rule.getExpression())) return true;
        }
        return false;
    }

    /**
     * Loads category paths (one a row, levels separated by '/') into the feed's hierarchy: the
     * categories of a path not there yet are made below the root, each named by its level.
     */
    private static int loadCategories(AustinContext ctx, Feed feed, List<String[]> rows, Script script, Map<String, Object> vars,
                                      List<String> errors, RunningInfoPlus run) throws Exception {
        ICategoryTree tree = ctx.getCatalogMgr().getCategoryTreeById(feed.getCategoryTreeId());
        int loaded = 0;
        for (int r = 0; r < rows.size(); r++) {
            ICategory parent = tree.getRootCategory();
            for (String level : rows.get(r)) {
                // Empty levels are skipped: "/a//b" gives "a" then "b".
                if (level.length() == 0) continue;
                ICategory found = null;
                for (Object c : parent.getChildren()) {
                    // Found by pretty name; of two children with that name the last is taken.
                    if (level.equals(((ICategory) c).getPrettyName())) found = (ICategory) c;
                }
                if (found == null) {
                    found = tree.newCategory(level, level);
                    parent.addChild(found);
                    // The script runs only for categories made by this load.
                    if (script != null) {
                        Map<String, Object> v = new HashMap<String, Object>(vars);
                        v.put("category", found);
                        script.run(ctx, feed.getScriptPath(), v);
                    }
                }
                parent = found;
            }
            // Every row counts as loaded, even if all its categories were there.
            loaded++;
        }
        ArrayList saveErrors = new ArrayList();
        // The whole hierarchy is saved once, after all rows.
        tree.toDB(2, saveErrors, austin.enum_.gen.SaveEventTypeEnum.OTHER_ENUM);
        for (Object e : saveErrors) errors.add(String.valueOf(e));
        // Any save error makes the load report no rows loaded.
        return saveErrors.isEmpty() ? loaded : 0;
    }
}
