/*
 * Lists the company's exports, optionally narrowed to one catalog and one hierarchy, and first
 * starts or deletes the exports checked in the posted form. display runs the posted action before
 * it reads the exports, so the table shows the state after it. Both act and each row use canRun:
 * the row's checkbox is disabled when canRun fails, and act checks canRun again before it starts
 * an export. A magic number saved between requests stops a reposted form from acting twice. Each
 * export is started or deleted in its own transaction, so one failure does not undo the others.
 */
package trigo_console.export;

import austin.context.AustinContext;
import austin.enum_.gen.RequestStatusEnum;
import austin.enum_.gen.SyndicationTypeEnum;
import austin.event.Alerts;
import austin.event.EventXML;
import austin.gendb.GenAppReqRequest;
import austin.gendb.GenAppReqRequestTable;
import austin.gendb.GenCtgSynSyndication;
import austin.gendb.GenCtgSynSyndicationTable;
import austin.gendb.GenSynFenFileEntry;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.MessageBundle;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.per.modules.ApprovalModule;
import austin.security.interfaces.IUserData;
import austin.util.Checks;
import austin.util.PersistUtils;
import austin.util.StringUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import trigo_connectivity.common.Distribution;
import trigo_connectivity.common.DistributionGroup;
import trigo_connectivity.common.FileEntry;
import trigo_connectivity.common.Syndication;
import trigo_console.common.AbstractConsole;
import trigo_console.interfaces.IConsole;
import trigo_content.interfaces.ICatalog;
import trigo_scheduler.common.JobStatus;
import trigo_scheduler.common.RunningInfo;

/**
 * The export center: the exports of catalogs of the company (of one catalog if syn_ctg_id names
 * one), each with what it exports, its spec map, script, distributions, job, approval and the last
 * file it generated (a download link), in a form whose checked exports (syn_checkbox) the page's
 * buttons start (doit = sGO) or delete (sRM). An export waiting for its approval, or running, is
 * not started again.
 */
public class ExportConsole extends AbstractConsole implements IConsole {

    /**
     * Values of the posted doit parameter that pick the action applied to the checked exports.
     */
    public static final String sGO = "go_sel";
    public static final String sRM = "rm_sel";

    /**
     * Read once from syn_ctg_id and syn_ctr_id when the console is built; the defaults come from
     * Checks and are reported by the getters as -1, meaning no filter.
     */
    private final int chosenCatalog;
    private final int chosenCategoryTree;

    public ExportConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) {
        super(ctx, request, out, subMenu);
        chosenCatalog = getIntParameter("syn_ctg_id", Checks.CATALOG_ID_DEFAULT_VALUE);
        chosenCategoryTree = getIntParameter("syn_ctr_id", Checks.CATEGORY_TREE_ID_DEFAULT_VALUE);
    }

    /** The catalog whose exports are listed, -1 for all. */
    public int getChosenCatalog() {
        return chosenCatalog;
    }

    /** The hierarchy whose exports are listed, -1 for all. */
    public int getChosenCategoryTree() {
        return chosenCategoryTree;
    }

    /** Opens the table's form under the name the export center gives it, main_export_form. */
    public void startTableForm() throws Exception {
        startTableForm("main_export_form");
    }

    public void startTableForm(String formName) throws Exception {
        out.println("<form method=post name=" + formName + " action='" + Tools.getURL(ctx, subMenu) + "'>");
    }

    /**
     * These two fields carry the catalog and hierarchy filters through the reload form, so
     * reloading keeps the same selection.
     */
    public String getBackLinkParameters() {
        return "<input type=hidden name=syn_ctg_id value='" + chosenCatalog + "'><input type=hidden name=syn_ctr_id value='"
            + chosenCategoryTree + "'>";
    }

    /** Whether an export may start: not running, its approval request (if any) not waiting. */
    private boolean canRun(GenCtgSynSyndication syn) throws Exception {
        // The running-jobs lookup is made only for a valid job id; any running instance blocks a
        // new start.
        if (Checks.isJobIdValid(syn.getJobId()) && JobStatus.getRunningByJobId(syn.getJobId()).length > 0) return false;
        GenAppReqRequest req = request(syn);
        // An export with no request, or whose request is in any state other than pending, may run.
        return req == null || !RequestStatusEnum.PENDING_ENUM.db.equals(req.getStatus());
    }

    private GenAppReqRequest request(GenCtgSynSyndication syn) throws Exception {
        // The request is looked up in the effective company of the user data, not in
        // ctx.getCompanyId.
        return Checks.isRequestIdValid(syn.getRequestId())
            ? GenAppReqRequestTable.getById(ctx, ((IUserData) ctx.getSecurityContext()).getEffCmpId(), syn.getRequestId()) : null;
    }

    /** Starts or deletes the exports checked; once for a form (its magic_number). */
    private void act(String doit, String[] ids) throws Exception {
        // The magic number saved from the previous submission; "???" stands in when none was
        // saved.
        String oldMagic = StringUtils.checkString(PersistUtils.getParameter(null, ctx, null, "syn_magic_number"), "???");
        String newMagic = StringUtils.checkString(request.getParameter("magic_number"), "");
        // The new number is saved before the comparison, so a repost with the same number is
        // ignored and the next new number is accepted. Two posts that both lack the number both
        // read as "", so the second one is ignored.
        PersistUtils.saveParameter(ctx, null, "syn_magic_number", newMagic);
        if (oldMagic.equals(newMagic)) return;
        int done = 0;
        int refused = 0;
        for (String id : ids) {
            // Ids that find no export are skipped without counting.
            Syndication syn = Syndication.getById(ctx, Checks.checkSyndicationId(id));
            if (syn == null) continue;
            ctx.getDBContext().useTransaction();
            try {
                if (sRM.equals(doit)) {
                    // A delete does not check canRun, so running or pending exports can also be
                    // deleted.
                    syn.delete();
                } else if (canRun(syn)) {
                    GenAppReqRequest req = request(syn);
                    if (req != null) {
                        // Before the run, the approval request is set back to new with the current
                        // user as requester, and it is written in the same transaction as runNow.
                        req.setStatus(RequestStatusEnum.NEW_ENUM.db);
                        req.setRequesterId(((IUserData) ctx.getSecurityContext()).getUserId());
                        req.setRequestTxt("The generation of the export " + syn.getName() + " has been started.");
                        GenAppReqRequestTable.updateAll(ctx, req);
                    }
                    syn.runNow();
                } else {
                    // A refused export is rolled back and counted but not reported by name; the
                    // loop goes on to the next id.
                    refused++;
                    ctx.getDBContext().rollback();
                    continue;
                }
                ctx.getDBContext().commit();
                done++;
            } catch (Exception e) {
                // A failure rolls back only this export, prints its error and continues, so
                // earlier commits stay.
                ctx.getDBContext().rollback();
                out.println(UtilBean.showError(ctx, "The export " + syn.getName() + " failed", e));
            }
        }
        if (done > 0) {
            // For example, with three checked exports where one is running, this prints "2 exports
            // have been scheduled to run immediately." and the next line reports 1 refused.
            out.println(UtilBean.showResult(ctx, done + (sRM.equals(doit) ? " exports have been deleted." : " exports have been scheduled to run immediately.")));
        }
        if (refused > 0) out.println(UtilBean.showResult(ctx, refused + " exports could not be run: they run or wait for their approval."));
    }

    public void display() throws Exception {
        String doit = StringUtils.checkString(request.getParameter("doit"), "");
        String[] ids = request.getParameterValues("syn_checkbox");
        // Nothing is done when no checkbox was posted, even if doit is set.
        if ((sGO.equals(doit) || sRM.equals(doit)) && ids != null) act(doit, ids);

        String[] headers = {"", ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_TYPE, null), "Name",
            ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_SOURCE_CATALOG_ITEMS, null),
            ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_VERSION, null), "Hierarchy",
            ctx.getMessage(ResourceList.SYNDICATION_LEXICON_DESTINATION_SPEC, null), ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_MAPPING, null),
            "Script", "Distributions", ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_JOB_INFO, null),
            ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_APPROVAL, null), "Last File", ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_ALERTS, null)};
        TableBean table = new TableBean(request, ctx, subMenu, getTitle(), headers.length, headers, null, "");
        // One flag per header, in header order, and the table is configurable. Columns with a
        // false flag, such as mapping and distributions, cannot be sorted.
        table.setSortColumns(new boolean[] {false, true, true, true, true, true, true, false, true, false, false, false, false, false});
        table.setDefaultSortColumn(2);
        table.setConfigurable(true);
        table.setMsgIfEmpty("No exports found.");
        // Reset here because only rows that pass the hierarchy filter below are counted.
        totalRows = 0;
        for (GenCtgSynSyndication row : GenCtgSynSyndicationTable.getByCompany(ctx, ctx.getCompanyId(), chosenCatalog)) {
            // The catalog filter is applied by the query; the hierarchy filter is applied here,
            // row by row, and only when its id is valid.
            if (Checks.isCategoryTreeIdValid(chosenCategoryTree) && row.getCategoryTreeId() != chosenCategoryTree) continue;
            table.addRow(row(new Syndication(ctx, row)));
            totalRows++;
        }
        out.println(table.displayTable());
    }

    private static String link(String onclick, String text) {
        return "<a href='#' onclick='" + onclick + "; return false'>" + StringUtils.escapeForHTML(text) + "</a>";
    }

    private String[] row(Syndication syn) throws Exception {
        // An invalid job id gives an empty running list, which the job cell below receives.
        RunningInfo[] running = Checks.isJobIdValid(syn.getJobId()) ? JobStatus.getRunningByJobId(syn.getJobId()) : new RunningInfo[0];
        GenAppReqRequest req = request(syn);
        String[] r = new String[14];
        // canRun makes its own running and request lookups, separate from the two just above.
        r[0] = "<input type=checkbox name=syn_checkbox value='" + syn.getId() + "'" + (canRun(syn) ? "" : " disabled") + ">";
        SyndicationTypeEnum type = syn.getSyndicationType();
        // Diff-versions and diff-since-last-export types get their own images; every other type
        // uses the all-items image.
        int image = type == SyndicationTypeEnum.ITEM_DIFF_VERSIONS_ENUM ? ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_DIFF_VERSIONS
            : type == SyndicationTypeEnum.ITEM_DIFF_LASTSYN_ENUM ? ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_DIFF_LASTSYN
            : ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_ALL;
        r[1] = ctx.getImageString(image, -1, -1, "absmiddle");
        r[2] = StringUtils.escapeForHTML(syn.getName());
        ICatalog catalog = ctx.getCatalogMgr().getCatalogById(syn.getCatalogId());
        // Shows "catalog: selection", or "catalog: Entire catalog" when the selection id is not
        // valid.
        r[3] = StringUtils.escapeForHTML(catalog.getName() + ": " + (Checks.isSelectionIdValid(syn.getSelectionId())
            ? ctx.getCatalogMgr().getSelection(ctx, syn.getSelectionId()).getName() : "Entire catalog"));
        // Types other than ITEM_ALL add the diff version after a slash, for example "v2 / v1", or
        // "v2 / none" when the diff version id is not valid.
        r[4] = StringUtils.escapeForHTML(ctx.getCatalogMgr().getVersionDisplayName(catalog, syn.getVersionId())
            + (type == SyndicationTypeEnum.ITEM_ALL_ENUM ? "" : " / " + (Checks.isVersionIdValid(syn.getDiffVersionId())
                ? ctx.getCatalogMgr().getVersionDisplayName(catalog, syn.getDiffVersionId()) : "none")));
        r[5] = Checks.isCategoryTreeIdValid(syn.getCategoryTreeId()) ? link("submit_ctr_edit_form(" + syn.getCategoryTreeId() + ")",
            ctx.getCatalogMgr().getCategoryTreeNameById(syn.getCategoryTreeId())) : "-";
        r[6] = link("submit_view_spec_form(" + syn.getMktSpecId() + ")", ctx.getCatalogMgr().getSpecNameById(syn.getMktSpecId()));
        r[7] = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_MAPPING_BUTTON), "onClick='submit_ctg_mkt_map_form("
            + syn.getSpecMapId() + ", " + syn.getCatalogId() + ", " + catalog.getSpec().getId() + ", " + syn.getMktSpecId() + "); return false'", true);
        // The script name is escaped for JS and then for HTML, because it sits in a double-quoted
        // JS string inside the single-quoted onclick attribute.
        r[8] = link("submit_view_script_form(\"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(syn.getScriptName())) + "\", "
            + Syndication.mapSyndicationTypeToScriptType(type).num + ")", syn.getScriptName())
            + (StringUtils.isEmpty(syn.getParamsDocPath()) ? "" : "<br>" + link("submit_view_params_form(\""
                + StringUtils.escapeForHTML(StringUtils.escapeForJS(syn.getParamsDocPath())) + "\", -1)", StringUtils.getNameFromPath(syn.getParamsDocPath())));
        StringBuffer dists = new StringBuffer();
        // The ids are separated by "|"; empty fields are skipped, unparsable ones become -1, and
        // ids that find nothing add no link. Groups are listed before single distributions.
        for (String id : StringUtils.getFields(StringUtils.checkString(syn.getDistGrps()), "|")) {
            DistributionGroup g = id.length() == 0 ? null : DistributionGroup.getById(ctx, StringUtils.checkInt(id, -1));
            if (g != null) dists.append(link("submit_edit_distribution_group(" + g.getDistributionGroupId() + ")", g.getDistributionGroupName())).append("<br>");
        }
        for (String id : StringUtils.getFields(StringUtils.checkString(syn.getDists()), "|")) {
            Distribution d = id.length() == 0 ? null : Distribution.getById(ctx, StringUtils.checkInt(id, -1));
            if (d != null) dists.append(link("submit_edit_distribution(" + d.getDistributionId() + ")", d.getDistributionName())).append("<br>");
        }
        r[9] = dists.length() == 0 ? "-" : dists.toString();
        r[10] = Checks.isJobIdValid(syn.getJobId()) ? JobStatus.getHTMLforJob(ctx, syn.getJobId(), "View info for export job", running) : "";
        RequestStatusEnum status = req == null ? null : RequestStatusEnum.getEnumFromDbName(req.getStatus());
        MessageBundle.Image approval = ApprovalModule.getStatusImage(ctx, status);
        // When the status maps to no image, including when there is no request, the cell shows
        // N/A, so req is used here only when an image exists.
        r[11] = approval == null ? "N/A" : UtilBean.getSubmitButtonJS(ctx, approval, "onClick='submit_request_detail_form(\"" + req.getId()
            + "\"); return false'", true);
        GenSynFenFileEntry[] files = syn.getFiles();
        // Links the first entry that getFiles returns, showing only its file name; "-" means no
        // file.
        r[12] = files.length == 0 ? "-" : "<a href='" + FileEntry.getURL(ctx, syn.getId(), new File(files[0].getFilePath())) + "'>"
            + StringUtils.escapeForHTML(new File(files[0].getFilePath()).getName()) + "</a>";
        // The alert cell for the DB_TO_MKT event, with the export's id as the expid value.
        r[13] = Alerts.checkAlert(ctx, EventXML.eventName[EventXML.DB_TO_MKT], "expid", Integer.toString(syn.getId()));
        return r;
    }
}
