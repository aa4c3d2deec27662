/*
 * Lists the company's imports (feeds) in the form main_feeds_form, one row per feed with its
 * settings and action links. display first handles delete_feed or sel_data_source. Their result
 * goes into the showMessage request attribute, which the inherited display prints above the table.
 * For each feed, the row looks up the data source, spec map, approval request, object group and
 * job. A missing job leaves the schedules, fetch and load cells empty. The load cell offers the
 * documents under the feed's doc store path, and its Go button reads the chosen document from the
 * select inside the form named by getFormName.
 */
package trigo_console.feed;

import austin.context.AustinContext;
import austin.enum_.gen.DataSourceTypeEnum;
import austin.enum_.gen.FeedTypeEnum;
import austin.enum_.gen.ScriptTypeEnum;
import austin.gendb.GenAppReqRequest;
import austin.gendb.GenAppReqRequestTable;
import austin.gendb.GenCtgDsoDataSource;
import austin.gendb.GenCtgDsoDataSourceTable;
import austin.gendb.GenCtgFeeFeed;
import austin.gendb.GenCtgFeeFeedTable;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.interpreter.util.ScriptManager;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.StringUtils;
import austin.util.common.Attributes;
import austin.web.webactions.gen.EditObjectGroupWA;
import austin.web.webactions.gen.ViewDocStoreDocWA;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import trigo_connectivity.common.Feed;
import trigo_scheduler.common.Job;
import trigo_scheduler.common.JobStatus;
import trigo_scheduler.common.Schedule;

/**
 * The import console: the feeds of the company with their kind, data source, file spec, target
 * (catalog or hierarchy), spec map, script, approval request, object group and schedules, the
 * fetch of each (Go: to the fetch page) and the load of a document it fetched (chosen among those
 * in its folder; Go: to the load page), and its delete. The console itself carries out
 * delete_feed (feed_id) and shows a data source's details (sel_data_source, ds_id); the page
 * prints the forms the links post.
 */
public class FeedConsole extends trigo_console.common.TableConsole implements trigo_console.interfaces.IConsole {

    public FeedConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) {
        super(ctx, request, out, subMenu);
    }

    protected String getFormName() {
        return "main_feeds_form";
    }

    /**
     * The table form posts back to this console's own page.
     */
    protected int getActionPage() {
        return subMenu;
    }

    /**
     * The console needs no parameters to be shown again, so the reload form carries no fields.
     */
    public String getBackLinkParameters() {
        return "";
    }

    /**
     * Lets the page choose the form name. The load buttons still read their select from
     * document.main_feeds_form, so a different name here would separate the two.
     */
    public void startTableForm(String formName) throws java.io.IOException {
        out.println("<form method=post name=" + formName + " action='" + austin.menu.Tools.getURL(ctx, getActionPage()) + "' onsubmit='return true'>");
    }

    public void display() throws Exception {
        String doit = StringUtils.checkString(request.getParameter("doit"), "");
        // The feed is deleted only if it exists and belongs to the current company; otherwise
        // nothing happens and no message is set.
        if ("delete_feed".equals(doit)) {
            int feedId = Checks.checkFeedId(request.getParameter("feed_id"));
            GenCtgFeeFeed feed = GenCtgFeeFeedTable.getById(ctx, feedId);
            if (feed != null && feed.getCompanyId() == ctx.getCompanyId()) {
                Feed.deleteById(ctx, feedId);
                request.setAttribute("showMessage", UtilBean.showResult(ctx, "The import '" + html(feed.getName()) + "' was deleted."));
            }
        } else if ("sel_data_source".equals(doit)) {
            GenCtgDsoDataSource ds = GenCtgDsoDataSourceTable.getById(ctx, Checks.checkDataSourceId(request.getParameter("ds_id")));
            // A data source of another company, or one that is not found, shows nothing.
            if (ds != null && ds.getCompanyId() == ctx.getCompanyId()) request.setAttribute("showMessage", dataSourceDetails(ds));
        }
        // Called last, so the message set above is printed before the table.
        super.display();
    }

    /** The kind and details of a data source (its password left out). */
    private String dataSourceDetails(GenCtgDsoDataSource ds) {
        StringBuffer b = new StringBuffer(ctx.getGUIContext().getLook().startParagraph(subMenu, "Data Source " + html(ds.getName()), -1));
        b.append("<table border=0><tr><td>Type</td><td>").append(html(DataSourceTypeEnum.getEnumFromDbName(ds.getProtocolId()).toString(ctx)))
            .append("</td></tr>");
        // The details are stored flattened. Every name except the password key becomes an
        // HTML-escaped row, with its value escaped as well.
        Attributes details = Attributes.unflatten(ds.getDetails());
        for (String n : details.getNames()) {
            if (n.equals(austin.enum_.gen.DataSourceEnum.PASSWORD_ENUM.db)) continue;
            b.append("<tr><td>").append(html(n)).append("</td><td>").append(html(details.getValue(n))).append("</td></tr>");
        }
        b.append("</table> <a href='#' onclick='edit_data_source(").append(ds.getId()).append("); return false'>edit</a>");
        return b.append(ctx.getGUIContext().getLook().endParagraph()).toString();
    }

    protected TableBean getTable() throws Exception {
        String[] headers = {"Import", "Type", "Data Source", "File Spec", "Into", "Spec Map", "Script", "Approval", "Object Group",
            "Schedules", "Fetch", "Load", "Delete"};
        TableBean tb = new TableBean(request, ctx, subMenu, "Import Console", headers.length, headers, null, "");
        // Only the first five columns are given sort flags, all true.
        tb.setSortColumns(new boolean[] {true, true, true, true, true});
        tb.setMsgIfEmpty("There are no imports.");
        GenCtgFeeFeed[] feeds = GenCtgFeeFeedTable.getByCompany(ctx, ctx.getCompanyId());
        // Each feed is loaded again through Feed.getById to get its full object for the row.
        for (GenCtgFeeFeed f : feeds) tb.addRow(row(Feed.getById(ctx, f.getFeedId())));
        return tb;
    }

    private String[] row(Feed f) throws Exception {
        int id = f.getFeedId();
        boolean binary = FeedTypeEnum.BINARY_FEED_ENUM.db.equals(f.getType());
        boolean tree = FeedTypeEnum.CATEGORY_TREE_FEED_ENUM.db.equals(f.getType());
        GenCtgDsoDataSource ds = GenCtgDsoDataSourceTable.getById(ctx, f.getDataSrcId());
        String into = "";
        // A catalog name and a hierarchy link can both appear, separated by a line break; a name
        // that cannot be read shows as "(deleted)".
        if (Checks.isCatalogIdValid(f.getCatalogId())) into = html(name(true, f.getCatalogId()));
        if (Checks.isCategoryTreeIdValid(f.getCategoryTreeId())) {
            into += (into.isEmpty() ? "" : "<br>") + "<a href='#' onclick='submit_ctr_edit_form(" + f.getCategoryTreeId() + "); return false'>"
                + html(name(false, f.getCategoryTreeId())) + "</a>";
        }
        // For binary feeds, the zip doc store path replaces whatever target was built above.
        if (binary) into = html(f.getExtraAttrib(austin.enum_.gen.ExtraAttribsEnum.ZIP_DOCSTORE_PATH_ENUM.db));
        String spec = "";
        if (Checks.isSpecIdValid(f.getFileSpecId())) {
            spec = "<a href='#' onclick='submit_view_spec_form(" + f.getFileSpecId() + "); return false'>"
                + html(ctx.getCatalogMgr().getSpecNameById(f.getFileSpecId())) + "</a>";
        }
        String map = "";
        if (Checks.isValid(f.getSpecMapId())) {
            austin.gendb.GenCtgSmpSpecMap m = austin.gendb.GenCtgSmpSpecMapTable.getById(ctx, f.getSpecMapId());
            if (m != null) {
                map = "<a href='#' onclick='submit_ctg_file_spec_map_form(" + m.getId() + ", " + m.getDstId() + ", " + m.getSrcId()
                    + "); return false'>" + html(m.getName()) + "</a>";
            }
        }
        String script = "";
        if (!StringUtils.isEmpty(f.getScriptPath())) {
            // Hierarchy feeds open their script as a category-tree script; every other feed type
            // uses the app script type.
            ScriptTypeEnum kind = tree ? ScriptTypeEnum.CATEGORY_TREE_ENUM : ScriptTypeEnum.TRIGO_APP_ENUM;
            String name = StringUtils.getNameFromPath(f.getScriptPath());
            script = "<a href='#' onclick='submit_view_script_form(\"" + js(name) + "\", \"" + kind.db + "\"); return false'>" + html(name) + "</a>";
        }
        // A params document, when set, is linked under the script, with an empty script type.
        String params = f.getExtraAttrib("params_doc_path");
        if (!StringUtils.isEmpty(params)) {
            script += "<br><a href='#' onclick='submit_view_params_form(\"" + js(params) + "\", \"\"); return false'>"
                + html(StringUtils.getNameFromPath(params)) + "</a>";
        }
        String approval = "";
        GenAppReqRequest req = Checks.isRequestIdValid(f.getRequestId()) ? GenAppReqRequestTable.getById(ctx, ctx.getCompanyId(), f.getRequestId()) : null;
        if (req != null) {
            // The link text is the request's raw status value, HTML-escaped.
            approval = "<a href='#' onclick='submit_request_detail_form(" + req.getId() + "); return false'>" + html(req.getStatus()) + "</a>";
        }
        GenSecObgObjectGroup obg = GenSecObgObjectGroupTable.getById(ctx, f.getObjectGroupId());
        String group = obg == null ? "" : html(obg.getName()) + " " + new EditObjectGroupWA(ctx, obg.getId()).getSubmit(true);
        StringBuffer schedules = new StringBuffer();
        Job job = null;
        try {
            // Job.getById signals a missing job with AustinException, which is caught so the row
            // still renders with job left null.
            job = Job.getById(ctx, f.getJobId());
        } catch (austin.error.AustinException noJob) {
            // the job was deleted on the job console
        }
        if (job != null) {
            for (Schedule s : job.getSchedules()) {
                schedules.append("<a href='#' onclick='submit_schedule_information_form(").append(s.getScheduleId()).append("); return false'>")
                    .append(html(s.getDescription())).append("</a><br>");
            }
            schedules.append(JobStatus.getHTMLforJob(ctx, job.getJobId(), "Job", JobStatus.getRunningByJobId(job.getJobId())));
        }
        // Fetching needs both a data source and a job; without either one the cell is empty.
        String fetch = ds == null || job == null ? "" : UtilBean.getSubmitButtonJS(ctx, "Go!",
            "onclick='go_fetch(" + id + ", \"" + js(f.getName()) + "\", " + ds.getId() + ", " + job.getJobId() + "); return false'", true);
        // Loading is offered only when the feed's doc store path holds at least one document and
        // the job exists.
        String[] docs = ctx.getDocStoreMgr().getSubTree(f.getDocStorePath());
        StringBuffer load = new StringBuffer();
        if (docs.length > 0 && job != null) {
            load.append("<select class='form' name='doc_").append(id).append("'>");
            // The options are written from the last element to the first, so the last entry of
            // getSubTree becomes the first option and the default choice.
            for (int i = docs.length - 1; i >= 0; i--) {
                load.append("<option value='").append(html(docs[i])).append("'>").append(html(StringUtils.getNameFromPath(docs[i]))).append("</option>");
            }
            // The view button is fixed to that same last document, not to the option the user
            // picks. go_load gets the picked value, the params path or "", and the request id or
            // -1.
            load.append("</select> ").append(new ViewDocStoreDocWA(ctx, docs[docs.length - 1]).getSubmit(true)).append(' ')
                .append(UtilBean.getSubmitButtonJS(ctx, "Go!", "onclick='go_load(" + id
                    + ", document." + getFormName() + ".doc_" + id + ".value, \"" + js(StringUtils.checkString(params, "")) + "\", "
                    + (req == null ? -1 : req.getId()) + ", " + job.getJobId() + "); return false'", true));
        }
        String delete = "<a href='#' onclick='delete_feed(" + id + ", \"" + js(f.getName()) + "\"); return false'>"
            + ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON) + "</a>";
        // The cells follow the header order, so "Type" shows the feed kind's display text and the
        // target comes after the file spec.
        return new String[] {html(f.getName()), html(FeedTypeEnum.getEnumFromDbName(f.getType()).toString(ctx)),
            ds == null ? "" : "<a href='#' onclick='display_ds_details(" + ds.getId() + "); return false'>" + html(ds.getName()) + "</a>",
            spec, into, map, script, approval, group, schedules.toString(), fetch, load.toString(), delete};
    }

    /**
     * Any failure to read the name, for example for a deleted catalog or hierarchy, returns
     * "(deleted)" instead of failing the row.
     */
    private String name(boolean catalog, int id) {
        try {
            return catalog ? ctx.getCatalogMgr().getCatalogNameById(id) : ctx.getCatalogMgr().getCategoryTreeNameById(id);
        } catch (Exception e) {
            return "(deleted)";
        }
    }

    /**
     * The import console adds no buttons and no scripts of its own; the page prints the forms the
     * links post.
     */
    public ButtonList getButtons() {
        return new ButtonList();
    }

    public String getJS() {
        return "";
    }
}
