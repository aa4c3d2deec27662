/*
 * Serves the catalog item list page: it resolves the catalog, selection, category tree, version
 * and category for the request, applies any posted item action, and then either renders a
 * paginated item list or records a forward. A session-scoped AustinContext carries state between
 * requests. That state includes the session beans for selection, tree and catalog, the perf log,
 * the validity flag, and a pending forward URL with its parameters. Control passes the login and
 * page-access checks and then, only when doit is get_items, ends in a forward to a single item's
 * edit screen or in one of four rendered pages: catalog missing at its version, catalog not
 * listable, category missing, or the item list. Once past the login check, a finally block always
 * closes the DB and perf-log work and unregisters the thread, and only after that is any recorded
 * forward carried out.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CategoryTreeBean;
import austin.austinBeans.SelectionBean;
import austin.context.AustinContext;
import austin.enum_.gen.SessionBeanEnum;
import austin.enum_.gen.UserSettingEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.security.interfaces.IUserSettingMgr;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.web.webactions.gen.AddItemInDataEntryScreenWA;
import austin.web.webactions.gen.AddItemWA;
import austin.web.webactions.gen.CatalogAttributeSearchWA;
import austin.web.webactions.gen.ModifyItemsInDataEntryScreenWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.common.CategorySelection;
import trigo_content.common.CompositeSelection;
import trigo_content.common.EntireCatalogSelection;
import trigo_content.common.ItemDataSource;
import trigo_content.common.Selection;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ISelection;
import trigo_content.view.CategoryNodeView;
import trigo_content.view.ItemAction;
import trigo_content.view.ItemSetView;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * One instance of this servlet answers concurrent requests, so per-request state lives in locals
 * of _jspService or in the session-scoped AustinContext; the instance itself only holds the page
 * id, the logger and the init flag.
 */
public class cat_item_list extends HttpJspBase
{

    /**
     * Page object id for this screen; every lookup of URL, title, menu, access action, activity
     * log entry and perf timer label on the context is keyed by it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_ITEM_LIST;
    static final String cvsHeader = "$Header"
      + ": //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/cat_item_list.jsp#2 $";
    static final String cvsTagName = "$Name" + ":  $";
    /**
     * Written only at debug level, when a catalog or category requested by id cannot be loaded and
     * a refresh message is rendered instead of the list.
     */
    Logger logger = Logger.getLogger("jsp.cat_item_list");

    /**
     * Set once by _jspx_init; _jspService reads it without locking, and the synchronized init
     * method checks it again before setting it.
     */
    private boolean _jspx_inited = false;

    /**
     * Idempotent one-time setup: the synchronized check-and-set means concurrent first requests
     * set the flag exactly once; no other setup work is done here.
     */
    public final synchronized void _jspx_init()
        throws JasperException
    {
        if (!_jspx_inited)
        {
            _jspx_inited = true;
        }
    }

    /**
     * Handles every request for the page; the outer try/catch/finally makes sure the writer is
     * flushed and the page context released on every path, including the login forward and the
     * early returns.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
throws IOException, ServletException
    {
        // Declared outside the try so the trailing catch blocks and the finally can still reach
        // them when setup fails partway through.
        JspFactory _jspxFactory =
            null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        try
        {
            if (_jspx_inited == false)
            {
                _jspx_init();
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // Overridden further down by a second setContentType call that uses the configured
            // charset constant.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests session participation, an 8192-character buffer and autoflush. The buffer
            // lets the login redirect and the final forward call out.clear() and forward, and both
            // of those work only while nothing has yet been flushed to the client.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            // Blank lines written before any markup; they only add whitespace at the top of the
            // response body.
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            // Caching is turned off through all three headers because the list reflects session
            // state and item changes made from this very page.
            response.setHeader("Pragma", "no-cache");      // HTTP 1.0
            response.setHeader("Expires", "-1");           // Prevents Caching
            response.setHeader("Cache-Control", "no-cache");          // HTTP 1.1
            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 content type set at the top with the configured charset; the
            // meta tag in the page head prints the same constant, so the header and the markup
            // agree.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
            //  createBean
            AustinContext ctx = null;
            boolean newlyCreated_ = false;
            // Locking on the session makes the lookup-or-create step atomic per session. Without
            // it, two simultaneous first requests could each create a context, and one would
            // overwrite the other's attribute.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    newlyCreated_ = true;
                    try {
                        // Instantiation uses this page class's loader. Any failure becomes a
                        // ServletException with the cause attached, and the outer catch passes it
                        // to handlePageException.
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception e) {
                        throw new ServletException (" Cannot create bean of class " + "austin.context.AustinContext", e);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            // An unauthenticated session stores the requested URI, after validateGotoURL, as the
            // post-login forward target. It then clears the buffer, forwards to the login page and
            // returns. This return comes before FuzaoThread registration and the inner try, so the
            // DB/perf finally does not run on this path; the outer finally still releases the page
            // context.
            if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
                HttpServletRequest req = new FuzaoRequest(request);
                String jspForward = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
                ctx.getGUIContext().setJSPForwardURL(jspForward);
    
                out.write("\n");
                out.clear();
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }
            try { //fuzao_error_handler 
                // This registration is paired with FuzaoThread.unregisterThread in the inner
                // finally, so every path from here on unregisters, including the ones that throw.
                FuzaoThread.registerJSP (ctx.getPageURL(subMenu)); 
                FuzaoRequest reqOrig = new FuzaoRequest(request); 
                // initialization
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // page access check
                boolean pageValid = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
                    || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
                    || ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                    || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                    || subMenu == ResourceList.PAGE_OBJ_RENDERER
                    || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                    || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;

                // Pages flagged as austin-only are refused to any context whose isAustin() is
                // false, whatever pageValid says.
                boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

                // Failing either check marks the context invalid unless the page id starts with
                // "HELP_". Nothing stops here. Each rendering branch later tests ctx.isValid(),
                // prints a no-privilege warning in place of its body and sets the flag back to
                // true, so the session context is not left invalid. The lookups and
                // ItemAction.doAction further down still run in that case.
                if((! pageValid || austinOnlyDenied) && ! ctx.getPageId(subMenu).startsWith("HELP_")) {
                    ctx.setValid(false);
                }

                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                // Captured before any branch; the activity log uses it as the company for austin
                // users, while other users are logged under their own company id.
                int logCompanyId = ctx.getCompanyId();


                out.write("\n\n");
                out.write("\n");
                out.write("\n");

// doit is read through the request wrapper, with "-1" passed as the fallback value.
String doit = StringUtils.checkString(reqOrig.getParameter("doit"), "-1");
// Item count above which a warning about slow sorting, with a link to the attribute search page,
// is printed under the list.
int LIMIT = 25000;
// Any request whose doit is not "get_items" gets a forward to the catalog console, and the rest
// of the page is not rendered.
if(!doit.equals("get_items"))
{
    // Only records the target. The forward itself happens after the try/finally, once DB cleanup
    // and the perf dump have run, and anything buffered before it is cleared.
    ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTG_CONSOLE));
}
else
{


out.write("\n\n\n");
out.write("\n");
// Client helpers for the list: checkboxes named itm_chkbox in itm_list_form feed a pipe-delimited
// id list kept in action_items_form, and each action fills one hidden form and submits it.
out.write("<script language='JavaScript'>\n\n");
out.write("//return list of id_version, separated by |\n");
out.write("//-> id1_version1|id2_version2|id3_version3|...\n");
// Starts from the ids already held in pipe_delim_item_ids and then, box by box on this page, adds
// checked values and deletes unchecked ones, so ids stored there for boxes not on this page are
// kept.
out.write("function getListOfItems() {\n");
out.write("    var f = document.itm_list_form;\n");
out.write("    var g = document.action_items_form;\n");
out.write("    var cb = f.itm_chkbox;\n");
out.write("    var length = (cb ? getLength(cb) : 0);\n");
out.write("    var itm_ids = g.pipe_delim_item_ids.value;\n");
out.write("    for (var i = 0; i < length; i++) {\n");
out.write("        var chkbox = getObject(cb, length, i);\n");
out.write("        if (chkbox.checked) {\n");
out.write("            itm_ids = addToDelimited(itm_ids, chkbox.value);\n");
out.write("        }\n");
out.write("        else {\n");
out.write("            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n");
out.write("        }\n");
out.write("    }\n");
out.write("    return itm_ids;\n");
out.write("}\n\n");
// Returns the combined list and shows an error when it is empty; every caller submits only when
// the result is not ''.
out.write("function check_selected_items() {\n");
out.write("    var s = getListOfItems();\n");
out.write("    if (s == '') {\n");
out.write("        showError('You must select at least one item.');\n");
out.write("    }\n");
out.write("    return s;\n");
out.write("}\n\n");
out.write("// submit rm\n");
// Deletion posts action_items_form with action_doit 'rm_items', and only after the confirm dialog
// is accepted.
out.write("function submit_rm_items_form() {\n");
out.write("    var ids = check_selected_items();\n");
out.write("    if (ids != '') {\n");
out.write("        var f = document.action_items_form;\n");
out.write("        f.action_doit.value = 'rm_items';\n");
out.write("        f.pipe_delim_item_ids.value = ids;\n");
out.write("        var msg = 'Are you sure you want to delete the selected item(s) ?';\n");
out.write("        if (confirm(msg)) {\n");
out.write("            f.submit();\n");
out.write("        }\n");
out.write("    }\n");
out.write("}\n\n");
out.write("// submit bulk edit\n");
// Bulk edit and bulk clone share bulk_edit_item_form. The doit gets an _icm suffix when the
// optional edit_form or clone_form exists and its checkbox is ticked.
out.write("function submit_bulk_edit_items_form() {\n");
out.write("    var ids = check_selected_items();\n");
out.write("    if (ids != '') {\n");
out.write("        var f = document.bulk_edit_item_form;\n");
out.write("        f.pipe_delim_item_ids.value = ids;\n");
out.write("        if (null != document.edit_form && document.edit_form.edit_option.checked)\n");
out.write("            f.doit.value='bulk_edit_icm';\n");
out.write("        else\n");
out.write("            f.doit.value='bulk_edit';\n\n");
out.write("        f.submit();\n");
out.write("    }\n");
out.write("}\n\n");
out.write("function submit_bulk_clone_items_form() {\n");
out.write("    var ids = check_selected_items();\n");
out.write("    if (ids != '') {\n");
out.write("        var f = document.bulk_edit_item_form;\n");
out.write("        f.pipe_delim_item_ids.value = ids;\n");
out.write("        if (null != document.clone_form && document.clone_form.clone_option.checked)\n");
out.write("            f.doit.value='bulk_clone_icm';\n");
out.write("        else\n");
out.write("            f.doit.value='bulk_clone';\n");
out.write("        f.submit();\n");
out.write("    }\n");
out.write("}\n\n");
// Bulk add needs no selection: the id list is set to 0, and the number of items to add comes from
// add_form's add_option.
out.write("function submit_bulk_add_items_form() {\n");
out.write("    var f = document.bulk_edit_item_form;\n");
out.write("    var g = document.add_form;\n");
out.write("    f.pipe_delim_item_ids.value = 0;\n");
out.write("    f.items_to_add.value = g.add_option.value;\n");
out.write("    f.doit.value = 'bulk_add';\n");
out.write("    f.submit();\n");
out.write("}\n\n");
// Options of category_tree_id hold pipe-delimited values with the tree id first, and only that
// first part is posted; a value "12|3" posts ctr_id 12.
out.write("function submit_category_tree_edit_form()\n");
out.write("{\n");
out.write("    var f = document.category_tree_id_form;\n");
out.write("    var g = document.edit_category_tree_form;\n");
out.write("    var valueList = getSelectedValue(f.category_tree_id).value;\n");
out.write("    var valueArray = new Array();\n");
out.write("    valueArray = valueList.split('|');\n");
out.write("    g.ctr_id.value = valueArray[0];\n");
out.write("    g.submit();\n");
out.write("}\n\n");
out.write("// submit mv/cp\n");
// Move, copy and recategorize take two steps. The action is kept in the global action_name, the
// whole option value goes into action_items_form.category_tree_id, and a category chooser popup
// opens that later reports back through postRes.
out.write("function submit_mv_cp_items_form(sAction) {\n");
out.write("    var ids = check_selected_items();\n");
out.write("    var f = document.category_tree_id_form;\n");
out.write("    var g = document.action_items_form;\n");
out.write("    if (ids != '') {\n");
out.write("        action_name = sAction;\n");
out.write("        var ctr_id = getSelectedValue(f.category_tree_id).value;\n");
out.write("        g.category_tree_id.value = ctr_id;\n");
out.write("        openSelectCategoryWindow(ctr_id);\n");
out.write("    }\n");
out.write("}\n\n\n");
// When allowAppend is set and the append checkbox is ticked, the chosen selection id and doit
// 'append' are copied into the save form first; the catalog and version ids come from
// action_items_form and the tree id from the first part of the selected option.
out.write("function submit_save_selections_form(allowAppend) {\n");
out.write("    var ids = check_selected_items();\n\n");
out.write("    var append_selection_form = document.append_selection_form;\n");
out.write("    var f = document.category_tree_id_form;\n");
out.write("    var g = document.action_items_form;\n");
out.write("    var h = document.save_as_static_selection_form;\n\n");
out.write("    if(allowAppend)\n");
out.write("    {\n");
out.write("      var appendCB = append_selection_form.checkForAppend;\n");
out.write("      if(null != appendCB && appendCB.checked)\n");
out.write("      {\n");
out.write("          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n");
out.write("          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n");
out.write("          h.doit.value = 'append';\n");
out.write("      }\n");
out.write("    }\n\n");
out.write("    if (ids != '') {\n");
out.write("        var valueList = getSelectedValue(f.category_tree_id).value;\n");
out.write("        var valueArray = new Array();\n");
out.write("        valueArray = valueList.split('|');\n");
out.write("        h.catalog_id.value = g.catalog_id.value;\n");
out.write("        h.category_tree_id.value = valueArray[0];\n");
out.write("        h.version_id.value = g.version_id.value;\n");
out.write("        h.selected_item_ids.value = ids;\n");
out.write("        h.submit();\n");
out.write("    }\n");
out.write("}\n\n");
out.write("// submit edit/view\n");
// Opens one item for view or edit by posting its id and version with the given doit.
out.write("function submit_edit_view_item_form(doit, item_id, version_id) {\n");
out.write("    var f = document.view_edit_item_form;\n");
out.write("    f.doit.value = doit;\n");
out.write("    f.item_id.value = item_id;\n");
out.write("    f.version_id.value = version_id;\n");
out.write("    f.submit();\n");
out.write("}\n\n");
out.write("// js for category selection\n");
out.write("var select_categories_window = null;\n");
out.write("var action_name = null;\n\n");
out.write("function openSelectCategoryWindow(dst_ctr_id)\n");
out.write("{\n");
// The popup URL is the select-category page's address, resolved on the server, with the
// destination tree id appended as dst_ctr_id.
out.write("   select_categories_window = openTrigoPopupWin('");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
out.write("?dst_ctr_id=' + dst_ctr_id);\n");
out.write("}\n\n");
out.write("function closeWin()\n");
out.write("{\n");
out.write("    if (select_categories_window != null && !select_categories_window.closed)\n");
out.write("    {\n");
out.write("        select_categories_window.close();\n");
out.write("    }\n");
out.write("}\n\n");
// Callback from the category popup. It closes the popup, reads the selection again, stops an empty
// copy, and asks a stronger confirmation for an empty move. It then maps action_name to
// action_doit: copy to cp_items, move to mv_items, recategorize to recategorize_items. Any other
// name shows an error and submits nothing.
out.write("function postRes(src_id, dst_category_ids)\n");
out.write("{\n");
out.write("    closeWin();\n");
out.write("    var ids = check_selected_items();\n");
out.write("    if (ids == '')\n");
out.write("        return;\n\n");
out.write("    //quit if its a copy and empty, 'cos it doesn't do anything then!\n");
out.write("    if ((dst_category_ids == '') && (action_name == 'copy')) {\n");
out.write("        alert('No categories selected!  A copy will not do anything!');\n");
out.write("        return;\n");
out.write("    }\n");
out.write("    var msg;\n");
out.write("    if ((dst_category_ids == '') && (action_name == 'move')) {\n");
out.write("        msg = 'No categories selected. Are you sure you want to UNCATEGORIZE all these items in this hierarchy?';\n");
out.write("    } else {\n");
out.write("        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n");
out.write("    }\n");
out.write("    if (confirm(msg)) {\n");
out.write("        var f = document.action_items_form;\n");
out.write("        f.pipe_delim_item_ids.value = ids;\n");
out.write("        if (action_name == 'copy')\n");
out.write("            f.action_doit.value = 'cp_items';\n");
out.write("        else if (action_name == 'move')\n");
out.write("            f.action_doit.value = 'mv_items';\n");
out.write("        else if (action_name == 'recategorize')\n");
out.write("            f.action_doit.value = 'recategorize_items';\n");
out.write("        else {\n");
out.write("            showError('Invalid operation \\\"' + action_name + '\\\"');\n");
out.write("                return;\n");
out.write("        }\n");
out.write("        f.category_id_list.value = dst_category_ids;\n");
out.write("        f.submit();\n");
out.write("    }\n");
out.write("}\n\n");
// Runs the list form's own onsubmit validation and submits only when it returns true;
// check_bulk_clone_form follows the same pattern.
out.write("function check_bulk_edit_form(doit)\n");
out.write("{\n");
out.write("    var f = document.itm_list_form;\n");
out.write("    f.doit.value = doit;\n");
out.write("    if(f.onsubmit())\n");
out.write("        f.submit();\n");
out.write("}\n\n");
// Requires at least one ticked row and validates each ticked row by its 1-based number, so index i
// checks row i+1. It submits when no errors accumulate and always returns false, so a handler
// returning its value cancels the browser's own submit.
out.write("function check_bulk_add_form()\n");
out.write("{\n");
out.write("    var f = document.itm_list_form;\n");
out.write("    f.doit.value = 'bulk_add_submit';\n");
out.write("    f.pipe_delim_item_ids.value = '';\n\n");
out.write("    var checkboxes = f.itm_chkbox;\n\n");
out.write("    var length = getLength(checkboxes);\n");
out.write("    var errStr = '';\n\n");
out.write("    errStr += required_checkbox_validator(checkboxes, \"You must select an item to be added\");\n\n");
out.write("    for (var i = 0; i < length; i++)\n");
out.write("    {\n");
out.write("        var obj = getObject(checkboxes,length, i);\n");
out.write("        if(obj.checked) {\n");
out.write("            errStr += check_item_by_row(i+1);\n");
out.write("        }\n");
out.write("    }\n\n");
out.write("    if(errStr == '')\n");
out.write("        f.submit();\n");
out.write("    else\n");
out.write("        showFormError(errStr);\n\n");
out.write("    return false;\n");
out.write("}\n\n");
out.write("function check_bulk_clone_form(doit)\n");
out.write("{\n");
out.write("    var f = document.itm_list_form;\n");
out.write("    f.doit.value = doit;\n\n");
out.write("    if(f.onsubmit())\n");
out.write("        f.submit();\n");
out.write("}\n\n");
out.write("</script>\n");

out.write("\n\n");

{

    // Selection and category tree come from session beans, so the list keeps the user's last
    // choices across requests unless request parameters override them.
    SelectionBean selectionBean = SessionBeanBasket.getSelectionBean(ctx);
    CategoryTreeBean ctrBean = SessionBeanBasket.getCatTree(ctx);
    ISelection sel = selectionBean.getBean();
    // Without a stored selection, the entire catalog named by ctg_id becomes the selection, and
    // ctg is then taken from that selection.
    if (sel == null) sel = new EntireCatalogSelection(ctx, ctx.getCatalogMgr().getCatalogById(Checks.checkCatalogId(reqOrig.getParameter("ctg_id"))));
    boolean catalogIdVersionIdAreDifferent = false;
    ICategoryTree ctr = ctrBean.getBean();
    ICatalog ctg = sel.getCatalog();
    boolean listable = false;
    ButtonList buttons = new ButtonList();

    // The four ids below share one rule: use the request parameter when its Checks validator
    // accepts it, otherwise fall back to the current object's id. The version falls back to the
    // category tree's version, not the catalog's.
    int new_ctg_id = Checks.checkCatalogId(reqOrig.getParameter("ctg_id"));
    if (! Checks.isCatalogIdValid(new_ctg_id)) {
        new_ctg_id = ctg.getId();
    }

    int sel_id = Checks.checkSelectionId(reqOrig.getParameter("selection_id"));
    if (! Checks.isSelectionIdValid(sel_id)) {
        sel_id = sel.getId();
    }

    int new_ctr_id = Checks.checkCategoryTreeId(reqOrig.getParameter("ctr_id"));
    if (! Checks.isCategoryTreeIdValid(new_ctr_id)) {
        new_ctr_id = ctr.getId();
    }

    int new_version_id = Checks.checkVersionId(reqOrig.getParameter("version_id"));
    if (! Checks.isVersionIdValid(new_version_id)) {
        new_version_id = ctr.getVersionId();
    }

    // The catalog is reloaded when either its id or its version differs from the resolved pair,
    // and the result replaces the session catalog bean. With session catalog 4 at version 2, a
    // request for version_id 3 loads catalog 4 at version 3. An AustinException only sets the flag
    // for the "no longer exists" page; other exceptions go to the error handler.
    if (new_ctg_id != ctg.getId() || new_version_id != ctg.getVersionId()) {
        try {
            ctg = ctx.getCatalogMgr().getCatalogByIdVersion(
                new_ctg_id,
                new_version_id);
            SessionBeanBasket.getCtg(ctx).setBean(ctg);
        } catch (AustinException e) {
            logger.debug("caught exception for attempting to click on an invalid catalog ... will display a gracious error message to refresh the left pane", e);
            catalogIdVersionIdAreDifferent = true;
        }
    }

    // First outcome: the requested catalog/version pair could not be loaded, so a frame with only
    // a message is rendered; no buttons have been added on this path.
    if (catalogIdVersionIdAreDifferent) {

{

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
// initialTime marks when the browser began parsing; the footer script subtracts it to report
// client milliseconds next to the server time.
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n");
out.write("    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Server-side timer for this rendering, stopped in the footer, where its difference is printed
    // and passed to AustinPerformance.
    AustinTimer at = new AustinTimer();
    // locale requested in the URL
    if (null != reqOrig.getParameter("locale")) {
        String localeParam = reqOrig.getParameter("locale");
        // create the appropriate locale object
        String language = "";
        String country = "";
        String variant = "";
        StringTokenizer st = new StringTokenizer(localeParam, "_");
        if (st.hasMoreTokens()) {
            language = st.nextToken();
            if (st.hasMoreTokens()) {
                country = st.nextToken();
                if (st.hasMoreTokens()) {
                    variant = st.nextToken();
                }
            }
        }

        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

    // Only bit 0 of the user's log flag matters: flag 3 gives 3 & 1 = 1 and the visit is logged,
    // while flag 2 gives 0 and it is not. Each logged visit inserts one row with user, company,
    // page id and the current time.
    if((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
    {
        int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
        int writeCompanyId = ctx.isAustin()?logCompanyId:((IUserData)ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivity genLogTable = new GenSecLogUseractivity(userId, writeCompanyId, subMenu, new Date());
        GenSecLogUseractivityTable.insert(ctx, genLogTable);
    }

    ctx.getLocalContext().setPage(subMenu);

    // Header timing starts here and ends after the breadcrumb script; the body is timed under a
    // separate label.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    // A display_look parameter rebuilds the look before anything that depends on it, such as the
    // stylesheet below, is printed.
    if (null != reqOrig.getParameter("display_look")) {
        ctx.getGUIContext().buildLook(reqOrig.getParameter("display_look"));
    }

out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n");
out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n");
out.write("<script>\n");
out.write("function nyi() { alert('not yet implemented');}\n");
out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
out.write("Menu.prototype.showTimeout = 250;\n");
out.write("Menu.prototype.closeTimeout = 250;\n");
out.write("</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n\n");
out.write("\n<script language=\"JavaScript\">\n\n\n");
// Session timeout in seconds, with 1800 passed as the fallback. The warning window is one sixth of
// it: 1800 gives 300, so the check fires after (1800 - 300) * 1000 = 1500000 ms and reports 300 /
// 60 = 5 minutes. Integer division truncates, so a timeout of 100 gives a 16-second window
// reported as 0 minutes.
int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int warningInterval = maxInactiveInterval / 6;
out.write("    setLastPostTime();\n");
// When the idle time has reached the threshold, the user is asked to reset and the hidden reset
// form is posted. Otherwise the check is re-armed for the remaining time, the threshold minus the
// elapsed milliseconds.
out.write("    function resetTrigoSessionIE4()\n");
out.write("    {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(")\n");
out.write("        {\n");
out.write("            if (window.confirm(\"Your session will time-out in ");
out.print( warningInterval/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))\n");
out.write("            {\n");
out.write("                var f = document.reset_session_form;\n");
out.write("                f.submit();\n");
out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");\n");
out.write("            }\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n\n");
// Variant for other browsers: it writes a small popup holding its own reset form and confirm
// prompt, and that prompt re-arms the check through opener.setTimeout.
out.write("    function resetTrigoSessionPopup(a) {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(")\n");
out.write("        {\n");
out.write("            h = 100;\n");
out.write("            w = 100;\n");
out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
out.write("                \n");
out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
out.write("            reset_session_window.document.writeln('<html><body>');\n");
out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( warningInterval/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
out.write("            reset_session_window.document.writeln('    {');\n");
out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");');\n");
out.write("            reset_session_window.document.writeln('    }');\n");
out.write("            reset_session_window.document.writeln('<\\/script>');\n");
out.write("            reset_session_window.document.writeln('</body></html>');\n");
out.write("            reset_session_window.close();\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n\n");
// The IE4 flag picks the variant. The IE4 branch first writes a zero-size iframe as the reset
// form's target, so posting the form does not navigate this page.
out.write("    if (IE4)\n");
out.write("    {\n");
out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");\n");
out.write("    }\n");
out.write("</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Breadcrumb build: the current page's name is a plain cell that takes the remaining width,
    // and each pass of the loop wraps the path so far with the parent's link and a separator in
    // front. Page C under B under A reads A, B, C from left to right. The topmost menu shows its
    // own name, the others their main page name.
    StringBuffer pathBuff = new StringBuffer();
    StringBuffer path = new StringBuffer();
    TopMenu2 menu = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

    pathBuff.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    path.append("<b><font color='#111111'>");
    path.append(menu.getMainPageName(ctx));
    path.append("</font></b></td>");
    while (menu.getParentMenu() != null) {
        menu = menu.getParentMenu();

        String menuName = null == menu.getParentMenu() ? menu.getName() :  menu.getMainPageName(ctx);
        StringBuffer temp = path;
        path = new StringBuffer();
        path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        path.append(ctx.getPageURL(menu.getMainPageId()));
        path.append("'><b><font color='#111111'>");
        path.append(menuName);
        path.append("</font></b></a></td>");
        path.append("<td valign='middle'>");
        path.append(cs.getSeparatorImgTag(ctx));
        path.append("</td>");
        path.append(temp);
    }
    pathBuff.append(path);
    pathBuff.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
out.write("<script language='JavaScript'>\n\n");
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");

    // Pages with the add flag register themselves with the left frame's last-visited list through
    // addLink. The frame chain is null-checked at each step, so the script does nothing outside
    // that frameset. The link HTML is JS-escaped because it is printed inside a single-quoted
    // string.
    if(ctx.getPageAddFlag(subMenu)) {
        String sTemp = "<a class=popupMenu target=rightframe href=\"" 
            + ctx.getPageURL(subMenu) + "\">"
            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
            + ctx.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu));
out.write("';\n");
out.write("   var trigoframe = top.frames[0];\n");
out.write("    if (trigoframe != null)\n");
out.write("    {\n");
out.write("        var contentframe = trigoframe.frames[0];\n");
out.write("        if (contentframe != null)\n");
out.write("        {\n");
out.write("           var leftfrm = contentframe.frames[0];\n");
out.write("           if (leftfrm != null\n");
out.write("               && leftfrm.LastVisitedModule != null\n");
out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
out.write("           {\n");
out.write("               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
out.print( StringUtils.escapeForJS(sTemp) );
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");

    }

// Pushes the breadcrumb into the parent document's path_of_active_page element, but only when the
// parent and the element both exist.
out.write("\n\nif (window.parent)\n{\n");
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n");
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( pathBuff.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");

    // Header timing ends and body timing begins; both labels include the page URL, so each begin
    // has a matching end.
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // Acts on the invalid flag set by the access check: the warning takes the place of the body,
    // and the flag is set back to true on the session context.
    if (!ctx.isValid()) { // no access to this page
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    } else {

out.write("\n");
out.write("\n");

            // Shown in place of any list, because getCatalogByIdVersion rejected the resolved
            // catalog/version pair.
            out.println(UtilBean.showResult(ctx, "The selected catalog no longer exists at this version. Please refresh your left pane module."));

out.write("\n");
out.print( ctx.getGUIContext().getLook().getScroller(subMenu, buttons) );
out.write("\n");
out.print( buttons );
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n<!-- start footer -->\n\n");

    }

    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

// The footer script starts sPerformance with the client time, and the server timer's difference is
// appended next.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // Timer and performance reporting failures are only printed, so a problem there cannot replace
    // the page with the error script.
    try {
        at.stop();
        out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");
        AustinPerformance.update(subMenu, at.getDiff());
    } catch (Throwable t) {
        t.printStackTrace();
    }

out.write("\n// alert(sPerformance);\n</script>\n\n");

    // The look's bottom row closes the layout before the body and html tags end.
    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

out.write("       \n\n</body>\n</html>\n");
out.write("\n");
out.write("\n");


}

    } else {

        // Main path: the selection is rebuilt on the resolved catalog, using the requested or
        // stored selection id when it is valid and the entire catalog otherwise, and is then saved
        // into the session bean.
        ISelection selection;
        if (Checks.isSelectionIdValid(sel_id)) {
            selection = new Selection(ctx, ctg, sel_id);
        } else {
            selection = new EntireCatalogSelection(ctx, ctg);
        }
        selectionBean.setBean(selection);

        // was something clicked in the category console?
        int new_ctr_id_for_bean = Checks.checkCategoryTreeId(reqOrig.getParameter("category_tree_id_for_bean"));

        if(Checks.isCategoryTreeIdValid(new_ctr_id_for_bean) && new_ctr_id_for_bean != ctr.getId())
        {

            ctr = ctg.getCategoryTree(new_ctr_id_for_bean);
            ctrBean.setBean(ctr);
        }

        // Runs after any bean switch and compares against the current tree. A tree fetched here by
        // id and version serves this request only and is not stored in ctrBean.
        if (new_ctr_id != ctr.getId() || new_version_id != ctr.getVersionId()) {
            ctr = ctx.getCatalogMgr().getCategoryTreeByIdVersion(new_ctr_id, new_version_id);
        }

        ICategory selcat = null;
        boolean showCategoryError = false;
        // A valid category other than UNASSIGNED is looked up in the tree and saved into the
        // session under the CAT_ENUM key. An AustinException from the lookup sets
        // showCategoryError, which selects the category-missing page.
        int category_id = Checks.checkCategoryId(reqOrig.getParameter("selected_category"));
        if(Checks.isCategoryIdValid(category_id) && category_id != CategorySelection.UNASSIGNED)
        {
            try
            {
                selcat = ctr.getCategory(category_id);
                ctx.getSessionContext().saveIntoSession(SessionBeanEnum.CAT_ENUM.db, selcat);
            }
            catch (AustinException e) {
               logger.debug("caught exception for attempting to click on an invalid category ... will display a gracious error message to refresh the left pane", e);
               showCategoryError = true;
            }
        }
        // goBackForm holds hidden fields that reproduce this request (doit get_items plus catalog,
        // tree, version and category ids), so a back link can return to the same list. Its version
        // field uses the catalog's version.
        BackLink goBackLink = new BackLink(reqOrig);
        StringBuffer goBackForm = new StringBuffer(5000);
        goBackForm.append("<input type=hidden name=doit value=get_items>\n");
        goBackForm.append("<input type=hidden name=ctg_id value=" + ctg.getId() + ">\n");
        goBackForm.append("<input type=hidden name=ctr_id value=" + ctr.getId() + ">\n");
        goBackForm.append("<input type=hidden name=version_id value=" + ctg.getVersionId() + ">\n");
        goBackForm.append("<input type=hidden name=selected_category value=" + category_id + ">\n");
        goBackForm.append("<input type=hidden name=category_tree_id_for_bean value=" + ctr.getId() + ">\n");

        StringBuffer itemscript = new StringBuffer(5000);
        // The back button is added first, so it comes before the add button and any buttons the
        // list view adds.
        buttons.addButton(ctx, goBackLink);

        // privileges on the catalog
        boolean canAdd = false;
        boolean showActions = false;
        boolean canDelete = false;
        boolean notModifiable = false;
        int objectGroupId = ctg.getObjectGroupId();
        boolean modifiable = ctg.isModifiable();
        // Non-lookup catalogs check delete and add privileges against the catalog's object group,
        // and a granted privilege takes effect only when the catalog is modifiable; delete granted
        // on a non-modifiable catalog leaves canDelete false and sets notModifiable. Lookup
        // catalogs skip the privilege checks, and all their actions follow isModifiable alone.
        if (!ctg.isLkp()) {
            if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__delete_items, objectGroupId)) {
                if (modifiable) {
                    canDelete = true;
                } else {
                    notModifiable = true;
                }
            }
            if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__add_items, objectGroupId)) {
                if (modifiable) {
                    canAdd = true;
                } else {
                    notModifiable = true;
                }
            }
            showActions = true;
            listable = true;
        } else {
            if (modifiable) {
                showActions = true;
                canDelete = true;
                canAdd = true;
            }
            listable = true;
        }

    // Second outcome: the catalog is not listable, so the frame shows a privilege message and the
    // buttons, which at this point hold only the back button.
    if (!listable) {

{

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n");
out.write("    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Timer for this branch's rendering, stopped in its footer like in the other outcomes.
    AustinTimer at = new AustinTimer();
    // locale requested in the URL
    if (null != reqOrig.getParameter("locale")) {
        String localeParam = reqOrig.getParameter("locale");
        // create the appropriate locale object
        String language = "";
        String country = "";
        String variant = "";
        StringTokenizer st = new StringTokenizer(localeParam, "_");
        if (st.hasMoreTokens()) {
            language = st.nextToken();
            if (st.hasMoreTokens()) {
                country = st.nextToken();
                if (st.hasMoreTokens()) {
                    variant = st.nextToken();
                }
            }
        }

        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

    if((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
    {
        int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
        int writeCompanyId = ctx.isAustin()?logCompanyId:((IUserData)ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivity genLogTable = new GenSecLogUseractivity(userId, writeCompanyId, subMenu, new Date());
        GenSecLogUseractivityTable.insert(ctx, genLogTable);
    }

    ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    if (null != reqOrig.getParameter("display_look")) {
        ctx.getGUIContext().buildLook(reqOrig.getParameter("display_look"));
    }

out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n");
out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n");
out.write("<script>\n");
out.write("function nyi() { alert('not yet implemented');}\n");
out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
out.write("Menu.prototype.showTimeout = 250;\n");
out.write("Menu.prototype.closeTimeout = 250;\n");
out.write("</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n\n");
out.write("\n<script language=\"JavaScript\">\n\n\n");
// Same timeout arithmetic as in every outcome, so the reset prompt is re-armed on this page too.
int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int warningInterval = maxInactiveInterval / 6;
out.write("    setLastPostTime();\n");
out.write("    function resetTrigoSessionIE4()\n");
out.write("    {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(")\n");
out.write("        {\n");
out.write("            if (window.confirm(\"Your session will time-out in ");
out.print( warningInterval/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))\n");
out.write("            {\n");
out.write("                var f = document.reset_session_form;\n");
out.write("                f.submit();\n");
out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");\n");
out.write("            }\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n\n");
out.write("    function resetTrigoSessionPopup(a) {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(")\n");
out.write("        {\n");
out.write("            h = 100;\n");
out.write("            w = 100;\n");
out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
out.write("                \n");
out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
out.write("            reset_session_window.document.writeln('<html><body>');\n");
out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( warningInterval/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
out.write("            reset_session_window.document.writeln('    {');\n");
out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");');\n");
out.write("            reset_session_window.document.writeln('    }');\n");
out.write("            reset_session_window.document.writeln('<\\/script>');\n");
out.write("            reset_session_window.document.writeln('</body></html>');\n");
out.write("            reset_session_window.close();\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n\n");
out.write("    if (IE4)\n");
out.write("    {\n");
out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");\n");
out.write("    }\n");
out.write("</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Breadcrumb for the not-listable page, built the same way from the current menu up to the
    // top.
    StringBuffer pathBuff = new StringBuffer();
    StringBuffer path = new StringBuffer();
    TopMenu2 menu = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

    pathBuff.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    path.append("<b><font color='#111111'>");
    path.append(menu.getMainPageName(ctx));
    path.append("</font></b></td>");
    while (menu.getParentMenu() != null) {
        menu = menu.getParentMenu();

        String menuName = null == menu.getParentMenu() ? menu.getName() :  menu.getMainPageName(ctx);
        StringBuffer temp = path;
        path = new StringBuffer();
        path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        path.append(ctx.getPageURL(menu.getMainPageId()));
        path.append("'><b><font color='#111111'>");
        path.append(menuName);
        path.append("</font></b></a></td>");
        path.append("<td valign='middle'>");
        path.append(cs.getSeparatorImgTag(ctx));
        path.append("</td>");
        path.append(temp);
    }
    pathBuff.append(path);
    pathBuff.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
out.write("<script language='JavaScript'>\n\n");
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");

    if(ctx.getPageAddFlag(subMenu)) {
        String sTemp = "<a class=popupMenu target=rightframe href=\"" 
            + ctx.getPageURL(subMenu) + "\">"
            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
            + ctx.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu));
out.write("';\n");
out.write("   var trigoframe = top.frames[0];\n");
out.write("    if (trigoframe != null)\n");
out.write("    {\n");
out.write("        var contentframe = trigoframe.frames[0];\n");
out.write("        if (contentframe != null)\n");
out.write("        {\n");
out.write("           var leftfrm = contentframe.frames[0];\n");
out.write("           if (leftfrm != null\n");
out.write("               && leftfrm.LastVisitedModule != null\n");
out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
out.write("           {\n");
out.write("               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
out.print( StringUtils.escapeForJS(sTemp) );
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");

    }

out.write("\n\nif (window.parent)\n{\n");
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n");
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( pathBuff.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // Even the privilege message here goes through the access flag first; a user without page
    // access sees the generic warning instead.
    if (!ctx.isValid()) { // no access to this page
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    } else {

out.write("\n");
out.write("\n");

            out.println(UtilBean.showResult(ctx, "You do not have enough privileges to see this catalog."));

out.write("\n");
out.print( ctx.getGUIContext().getLook().getScroller(subMenu, buttons) );
out.write("\n");
out.print( buttons );
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n<!-- start footer -->\n\n");

    }

    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    try {
        at.stop();
        out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");
        AustinPerformance.update(subMenu, at.getDiff());
    } catch (Throwable t) {
        t.printStackTrace();
    }

out.write("\n// alert(sPerformance);\n</script>\n\n");

    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

out.write("       \n\n</body>\n</html>\n");
out.write("\n");
out.write("\n");


}

    } else if(showCategoryError) {

{

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n");
out.write("    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Timer for the category-missing page.
    AustinTimer at = new AustinTimer();
    // locale requested in the URL
    if (null != reqOrig.getParameter("locale")) {
        String localeParam = reqOrig.getParameter("locale");
        // create the appropriate locale object
        String language = "";
        String country = "";
        String variant = "";
        StringTokenizer st = new StringTokenizer(localeParam, "_");
        if (st.hasMoreTokens()) {
            language = st.nextToken();
            if (st.hasMoreTokens()) {
                country = st.nextToken();
                if (st.hasMoreTokens()) {
                    variant = st.nextToken();
                }
            }
        }

        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

    if((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
    {
        int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
        int writeCompanyId = ctx.isAustin()?logCompanyId:((IUserData)ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivity genLogTable = new GenSecLogUseractivity(userId, writeCompanyId, subMenu, new Date());
        GenSecLogUseractivityTable.insert(ctx, genLogTable);
    }

    ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    if (null != reqOrig.getParameter("display_look")) {
        ctx.getGUIContext().buildLook(reqOrig.getParameter("display_look"));
    }

out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n");
out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n");
out.write("<script>\n");
out.write("function nyi() { alert('not yet implemented');}\n");
out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
out.write("Menu.prototype.showTimeout = 250;\n");
out.write("Menu.prototype.closeTimeout = 250;\n");
out.write("</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n\n");
out.write("\n<script language=\"JavaScript\">\n\n\n");
int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int warningInterval = maxInactiveInterval / 6;
out.write("    setLastPostTime();\n");
out.write("    function resetTrigoSessionIE4()\n");
out.write("    {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(")\n");
out.write("        {\n");
out.write("            if (window.confirm(\"Your session will time-out in ");
out.print( warningInterval/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))\n");
out.write("            {\n");
out.write("                var f = document.reset_session_form;\n");
out.write("                f.submit();\n");
out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");\n");
out.write("            }\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n\n");
out.write("    function resetTrigoSessionPopup(a) {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(")\n");
out.write("        {\n");
out.write("            h = 100;\n");
out.write("            w = 100;\n");
out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
out.write("                \n");
out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
out.write("            reset_session_window.document.writeln('<html><body>');\n");
out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( warningInterval/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
out.write("            reset_session_window.document.writeln('    {');\n");
out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");');\n");
out.write("            reset_session_window.document.writeln('    }');\n");
out.write("            reset_session_window.document.writeln('<\\/script>');\n");
out.write("            reset_session_window.document.writeln('</body></html>');\n");
out.write("            reset_session_window.close();\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n\n");
out.write("    if (IE4)\n");
out.write("    {\n");
out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");\n");
out.write("    }\n");
out.write("</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    StringBuffer pathBuff = new StringBuffer();
    StringBuffer path = new StringBuffer();
    TopMenu2 menu = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

    pathBuff.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    path.append("<b><font color='#111111'>");
    path.append(menu.getMainPageName(ctx));
    path.append("</font></b></td>");
    while (menu.getParentMenu() != null) {
        menu = menu.getParentMenu();

        String menuName = null == menu.getParentMenu() ? menu.getName() :  menu.getMainPageName(ctx);
        StringBuffer temp = path;
        path = new StringBuffer();
        path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        path.append(ctx.getPageURL(menu.getMainPageId()));
        path.append("'><b><font color='#111111'>");
        path.append(menuName);
        path.append("</font></b></a></td>");
        path.append("<td valign='middle'>");
        path.append(cs.getSeparatorImgTag(ctx));
        path.append("</td>");
        path.append(temp);
    }
    pathBuff.append(path);
    pathBuff.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
out.write("<script language='JavaScript'>\n\n");
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");

    if(ctx.getPageAddFlag(subMenu)) {
        String sTemp = "<a class=popupMenu target=rightframe href=\"" 
            + ctx.getPageURL(subMenu) + "\">"
            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
            + ctx.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu));
out.write("';\n");
out.write("   var trigoframe = top.frames[0];\n");
out.write("    if (trigoframe != null)\n");
out.write("    {\n");
out.write("        var contentframe = trigoframe.frames[0];\n");
out.write("        if (contentframe != null)\n");
out.write("        {\n");
out.write("           var leftfrm = contentframe.frames[0];\n");
out.write("           if (leftfrm != null\n");
out.write("               && leftfrm.LastVisitedModule != null\n");
out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
out.write("           {\n");
out.write("               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
out.print( StringUtils.escapeForJS(sTemp) );
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");

    }

out.write("\n\nif (window.parent)\n{\n");
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n");
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( pathBuff.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    if (!ctx.isValid()) { // no access to this page
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    } else {

out.write("\n");
out.write("\n");

            // Reached only when the category lookup threw; a missing or UNASSIGNED category never
            // takes this branch.
            out.println(UtilBean.showResult(ctx, "The selected category no longer exists at this version. Please refresh your left pane module."));

out.write("\n");
out.print( ctx.getGUIContext().getLook().getScroller(subMenu, buttons) );
out.write("\n");
out.print( buttons );
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n<!-- start footer -->\n\n");

    }

    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    try {
        at.stop();
        out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");
        AustinPerformance.update(subMenu, at.getDiff());
    } catch (Throwable t) {
        t.printStackTrace();
    }

out.write("\n// alert(sPerformance);\n</script>\n\n");

    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

out.write("       \n\n</body>\n</html>\n");
out.write("\n");
out.write("\n");


}

    } else {

        // A new back-link entry titled " Item List" that points at this page and carries
        // goBackForm; the attribute search form and category_attr_form embed it.
        BackLink goBackAddLink = goBackLink.addNewLink(Tools.getURL(ctx, subMenu), " Item List", goBackForm.toString());

        String curr_lang = "";
        String country_name = "";

        // Applies any item action posted with this request before the data source is built. The
        // HTML it returns is printed at the top of the list body, inside the access check.
        String strActionHTML = ItemAction.doAction(reqOrig, ctx);

        ItemDataSource ids = null;
        String headerLabel;

        // With a real category, items come from a CategorySelection for selcat combined with the
        // session selection in a CompositeSelection. The header links to category_attr_form and
        // shows the category's first sorted display path, joined by the delimiter image.
        if(Checks.isCategoryIdValid(category_id) && category_id != CategorySelection.UNASSIGNED)
        {
            CategorySelection catSel = new CategorySelection(ctx, ctg, selcat);
            CompositeSelection compositeSelection = new CompositeSelection(ctx, catSel, selection);
            ids = new ItemDataSource(ctx, compositeSelection);
            String fullDisplayPath = ((String[]) selcat.getFullDisplayPathsAndRawPathsSorted(ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER).toString(-1, -1, "absmiddle"), "/").get(0))[0];

            headerLabel = "<a href='' onclick='document.category_attr_form.submit(); return false'><font color='" + ctx.getGUIContext().getLook().getTableHeaderLinkColor() + "'>Hierarchy '" + fullDisplayPath + "'</font></a>";
        }
        else
        {
            // -3: items not assigned to any category
            CategorySelection catSel = new CategorySelection(ctx, ctg, ctr.getId(), CategorySelection.UNASSIGNED);
            CompositeSelection compositeSelection = new CompositeSelection(ctx, catSel, selection);
            ids = new ItemDataSource(ctx, compositeSelection);
            // Unassigned items are listed through the tree's UNASSIGNED category selection,
            // combined with the session selection in the same way.
            headerLabel = "Hierarchy 'Unassigned Items'";
        }

        // get list of ids
        int[] rawIds = ids.getItemIdSource().getIds();

        for (int idx = 0; idx < rawIds.length; ++idx) {
        }

        // if it's just one, then automatically modify that one item
            boolean forwardInsteadOfDisplayingAList = false;
            // The user setting defaults to "No", and any other value keeps the list even for one
            // item. With the setting absent, a selection of exactly one item forwards to the data
            // entry screen instead of rendering the list.
            boolean showItemListScreenEvenWhenThereIsOnlyOneItem = !StringUtils.checkString(((IUserSettingMgr)ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.USE_ONE_ITEM_LIST_ENUM.db, "DEFAULT_INSTANCE"), "No").equals("No");
            if (!showItemListScreenEvenWhenThereIsOnlyOneItem) {
                if (ids.size() == 1){
                    forwardInsteadOfDisplayingAList = true;
                }
            }

        if(forwardInsteadOfDisplayingAList) {
            // Recorded here and carried out after the finally. The query string carries catalog,
            // tree (new_ctr_id, the requested or fallback id), category, version, the single item
            // id and the modify doit.
            ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
            ctx.getGUIContext().setJSPForwardParam("catalog_id", "" + ctg.getId());
            ctx.getGUIContext().setJSPForwardParam("category_tree_id", "" + new_ctr_id);
            ctx.getGUIContext().setJSPForwardParam("category_id", "" + category_id);
            ctx.getGUIContext().setJSPForwardParam("version_id", "" + ctg.getVersionId());
            ctx.getGUIContext().setJSPForwardParam("item_ids", ids.getItemIdSource().getIds()[0] + "");
            ctx.getGUIContext().setJSPForwardParam("doit", ModifyItemsInDataEntryScreenWA.DOIT);
        } else {

{

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n");
out.write("    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Timer for the item-list rendering; it covers the list view call because it is stopped only
    // in the footer.
    AustinTimer at = new AustinTimer();
    // locale requested in the URL
    if (null != reqOrig.getParameter("locale")) {
        String localeParam = reqOrig.getParameter("locale");
        // create the appropriate locale object
        String language = "";
        String country = "";
        String variant = "";
        StringTokenizer st = new StringTokenizer(localeParam, "_");
        if (st.hasMoreTokens()) {
            language = st.nextToken();
            if (st.hasMoreTokens()) {
                country = st.nextToken();
                if (st.hasMoreTokens()) {
                    variant = st.nextToken();
                }
            }
        }

        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

    if((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
    {
        int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
        int writeCompanyId = ctx.isAustin()?logCompanyId:((IUserData)ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivity genLogTable = new GenSecLogUseractivity(userId, writeCompanyId, subMenu, new Date());
        GenSecLogUseractivityTable.insert(ctx, genLogTable);
    }

    ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    if (null != reqOrig.getParameter("display_look")) {
        ctx.getGUIContext().buildLook(reqOrig.getParameter("display_look"));
    }

out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n");
out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n");
out.write("<script>\n");
out.write("function nyi() { alert('not yet implemented');}\n");
out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
out.write("Menu.prototype.showTimeout = 250;\n");
out.write("Menu.prototype.closeTimeout = 250;\n");
out.write("</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n\n");
out.write("\n<script language=\"JavaScript\">\n\n\n");
// Timeout values are recomputed from configuration on every rendering, so a changed setting
// applies from the next page view.
int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int warningInterval = maxInactiveInterval / 6;
out.write("    setLastPostTime();\n");
out.write("    function resetTrigoSessionIE4()\n");
out.write("    {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(")\n");
out.write("        {\n");
out.write("            if (window.confirm(\"Your session will time-out in ");
out.print( warningInterval/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))\n");
out.write("            {\n");
out.write("                var f = document.reset_session_form;\n");
out.write("                f.submit();\n");
out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");\n");
out.write("            }\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n\n");
out.write("    function resetTrigoSessionPopup(a) {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(")\n");
out.write("        {\n");
out.write("            h = 100;\n");
out.write("            w = 100;\n");
out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
out.write("                \n");
out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
out.write("            reset_session_window.document.writeln('<html><body>');\n");
out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( warningInterval/60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
out.write("            reset_session_window.document.writeln('    {');\n");
out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");');\n");
out.write("            reset_session_window.document.writeln('    }');\n");
out.write("            reset_session_window.document.writeln('<\\/script>');\n");
out.write("            reset_session_window.document.writeln('</body></html>');\n");
out.write("            reset_session_window.close();\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n\n");
out.write("    if (IE4)\n");
out.write("    {\n");
out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-warningInterval)*1000 );
out.write(");\n");
out.write("    }\n");
out.write("</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    StringBuffer pathBuff = new StringBuffer();
    StringBuffer path = new StringBuffer();
    TopMenu2 menu = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

    pathBuff.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    path.append("<b><font color='#111111'>");
    path.append(menu.getMainPageName(ctx));
    path.append("</font></b></td>");
    while (menu.getParentMenu() != null) {
        menu = menu.getParentMenu();

        String menuName = null == menu.getParentMenu() ? menu.getName() :  menu.getMainPageName(ctx);
        StringBuffer temp = path;
        path = new StringBuffer();
        path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        path.append(ctx.getPageURL(menu.getMainPageId()));
        path.append("'><b><font color='#111111'>");
        path.append(menuName);
        path.append("</font></b></a></td>");
        path.append("<td valign='middle'>");
        path.append(cs.getSeparatorImgTag(ctx));
        path.append("</td>");
        path.append(temp);
    }
    pathBuff.append(path);
    pathBuff.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
out.write("<script language='JavaScript'>\n\n");
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");

    if(ctx.getPageAddFlag(subMenu)) {
        String sTemp = "<a class=popupMenu target=rightframe href=\"" 
            + ctx.getPageURL(subMenu) + "\">"
            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
            + ctx.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu));
out.write("';\n");
out.write("   var trigoframe = top.frames[0];\n");
out.write("    if (trigoframe != null)\n");
out.write("    {\n");
out.write("        var contentframe = trigoframe.frames[0];\n");
out.write("        if (contentframe != null)\n");
out.write("        {\n");
out.write("           var leftfrm = contentframe.frames[0];\n");
out.write("           if (leftfrm != null\n");
out.write("               && leftfrm.LastVisitedModule != null\n");
out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
out.write("           {\n");
out.write("               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
out.print( StringUtils.escapeForJS(sTemp) );
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");

    }

out.write("\n\nif (window.parent)\n{\n");
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n");
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( pathBuff.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // For an invalid context the whole list body, including the action result and buttons, is
    // skipped, although the action has already run.
    if (!ctx.isValid()) { // no access to this page
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    } else {

out.write("\n");
out.write("\n");

                out.println(strActionHTML);

                // Lookup catalogs get an AddItemWA button, and others an
                // AddItemInDataEntryScreenWA button for one new item; both target the current
                // catalog, tree and category id.
                if(showActions || canDelete || canAdd)
                {
                    // show the add button if the user can add items
                    if(canAdd)
                    {
                        if (!ctg.isLkp())
                            buttons.addButton(new AddItemInDataEntryScreenWA(ctx, ctg.getId(), ctr.getId(), category_id, 1).getSubmit(ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON_LONG), true));
                        else
                            buttons.addButton(new AddItemWA(ctx, ctg.getId(), ctr.getId(), category_id).getSubmit(ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON_LONG), true));
                            
                    }
                }

                // Rows are 1-based and the parameter is the 0-based start. With 120 items and page
                // size 50, start 50 gives rows 51-100 and start 100 gives 101-120. A start past
                // the end, such as 200, gives an ending row 120 below 201, so the range resets to
                // 1-50. A non-numeric start makes parseInt throw, which lands in the error
                // handler.
                String repaginate_start_at_row_str = StringUtils.checkString(reqOrig.getParameter("repaginate_start_at_row"), "0");
                int itemsDisplayed = ids.size();
                int paginateSize = ItemSetView.getPageSize(ctx, ctg);
                int actual_starting_row = itemsDisplayed == 0 ? 0 : (Integer.parseInt(repaginate_start_at_row_str) + 1);
                int actual_ending_row = actual_starting_row + (itemsDisplayed - actual_starting_row < paginateSize ? itemsDisplayed - actual_starting_row : paginateSize - 1);
                if(actual_ending_row < actual_starting_row)
                {
                    actual_starting_row = 1;
                    actual_ending_row = Math.min(paginateSize, itemsDisplayed);
                }
                // The title shows the header plus the row range, for example " (Items 51-100 of
                // 120)".
                String itemListTitleWithPageInfo = headerLabel + " (Items " + actual_starting_row + "-" + actual_ending_row + " of " + itemsDisplayed + ")";

                // An empty result shows a one-row table. It still attaches the add forms and
                // scripts behind the buttons, with a back link to this page's results anchor.
                if(itemsDisplayed == 0) {
                    TableBean tb = new TableBean(null, ctx, subMenu, headerLabel, 1, null, null, "");
                    tb.addRow(new String[] {"No items returned."});
                    out.println(tb.displayTable());
                    BackLink backLink = new BackLink(reqOrig);
                    backLink = backLink.addNewLink(ctx.getPageURL(subMenu) + "#results", ctx.getPageTitle(subMenu), goBackForm.toString());
                    buttons.addFormOrJsAfterButtons(AddItemInDataEntryScreenWA.getFormAndJS(ctx, backLink));
                    buttons.addFormOrJsAfterButtons(AddItemWA.getFormAndJS(ctx, backLink));

                } else {
                StringBuffer prev = new StringBuffer(5000);
                StringBuffer next = new StringBuffer(5000);
                // prev, next and itemscript are empty when passed and are printed after this call,
                // so anything the list view appends to them appears there; buttons is printed
                // later as well.
                ItemSetView.displayItemListAttributes(
                                           reqOrig,
                                           ctg, ctr,
                                           ctx,
                                           ids,
                                           selection,
                                           subMenu,
                                           itemListTitleWithPageInfo,
                                           listable,
                                           showActions,
                                           canDelete,
                                           true,
                                           false,
                                           false,
                                           Checks.checkVersionId((String)null),
                                           selcat,
                                           buttons,
                                           prev, next, goBackForm,
                                           itemscript);
                out.write("\n");
                out.print(prev);
                out.write("\n");
                out.print(next);
                out.write("\n");

                // The warning depends only on the total count, not on which page of rows is shown.
                if(itemsDisplayed > LIMIT)
                {

out.write("\n  <table width=600 cellspacing=5 cellpadding=0 border=0>\n");
out.write("        <tr>\n");
out.write("          <td>");
out.print(ctx.getImage(ResourceList.COMMON_IMAGE_WARNING));
out.write("</td>\n");
out.write("          <td><b>Warning: </b> There are more than ");
out.print( LIMIT );
out.write("\n");
out.write("          items found in this category; sorting these will be slow. For faster results, use the\n");
out.write("           ");
out.print(new CatalogAttributeSearchWA(ctx, ctg.getId(), ctg.getVersionId()).getSubmit("search"));
out.write("\n");
out.write("           page to find a particular item in this category.\n");
out.write("          </td>\n");
out.write("        </tr>\n");
out.write("  </table>\n");


                }
                }

                BackLink backLink = new BackLink(reqOrig);
                backLink = backLink.addNewLink(ctx.getPageURL(subMenu) + "#results", ctx.getPageTitle(subMenu), goBackForm.toString());

out.write("\n");
out.write("<br>\n");
// Attribute search form and scripts, which carry the back link to this list.
out.print(CatalogAttributeSearchWA.getFormAndJS(ctx, goBackAddLink));
out.write("\n\n");
// Target of the header link: posts the category view doit with the selected category, new_ctr_id
// and new_version_id to the category data entry page.
out.write("<form method=post name=category_attr_form\n");
out.write("action=\"");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY));
out.write("\"\n");
out.write("onsubmit='return true'>\n");
out.write("<input type=hidden name=doit value='");
out.print( CategoryNodeView.DOIT_VIEW_CATEGORY);
out.write("'>\n");
out.write("<input type=hidden name=category_id value='");
out.print( category_id);
out.write("'>\n");
out.write("<input type=hidden name=ctr_id value='");
out.print( new_ctr_id);
out.write("'>\n");
out.write("<input type=hidden name=version_id value='");
out.print( new_version_id );
out.write("'>\n");
out.print( goBackAddLink.getIntoForm() );
out.write("\n");
out.write("</form>\n\n");
out.write("<p>\n\n");
out.write("<script language='JavaScript'>\n");
// Script collected during list rendering is printed after the forms above, so it can refer to
// them.
out.print( itemscript );
out.write("\n</script>\n\n");
// Buttons are printed last, so they include any added during list rendering.
out.print( ctx.getGUIContext().getLook().getScroller(subMenu, buttons) );
out.write("\n");
out.print( buttons );
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n<!-- start footer -->\n\n");

    }

    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    try {
        at.stop();
        out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");
        AustinPerformance.update(subMenu, at.getDiff());
    } catch (Throwable t) {
        t.printStackTrace();
    }

out.write("\n// alert(sPerformance);\n</script>\n\n");

    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

out.write("       \n\n</body>\n</html>\n");
out.write("\n");
out.write("\n");


}

        }  
    }
    }

} 

out.write("\n\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");

}

} catch (Throwable t) {
    // Default reply to any failure: a script that sends the top window to the static error page,
    // appended to whatever output is already buffered.
    String js = "<script language=\"JavaScript\">\n" 
        + "top.document.location.href = \"" 
        + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) 
        + "\"\n</script>\n";

    try {
        // Only exceptions other than AustinException are logged here, to the footer logger.
        if (!(t instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }
        // When exception_visible is "true" and the user is an austin user, the stack trace is
        // shown in place of the redirect script.
        if ("true".equals(Configuration.getValue("exception_visible", "")) 
            && ctx.isAustin()) {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            t.printStackTrace(pw);
            js = UtilBean.showError(ctx, caw.toString());
            pw.close();
        }
    } catch (Throwable throwable) {
    } finally {
        // Errors while building the message are dropped, and this finally still prints whichever
        // script was prepared.
        out.println(js);
    }
} finally {
    try {
        // Cleanup order: the page's DB work is cleaned up and the page timer ended, then the perf
        // log is dumped inside its own transaction and committed. A failure rolls back and is
        // logged without reaching the client, and cleanUp runs again either way.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();

    } catch (Throwable t) {
        ctx.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    } 
    finally {
        ctx.getDBContext().cleanUp();
    }

    FuzaoThread.unregisterThread(); 
}

// Without a recorded forward the response is complete, and the buffered page goes out when the
// outer finally flushes.
if(null == ctx || null == ctx.getGUIContext() || ! ctx.getGUIContext().isJSPForwardSet())
{

out.write("\n");
out.write("\n");
out.write("\n");
return;
}

// Builds the query string from the recorded parameters: the first gets '?', the rest '&'.
// Parameters catalog_id 4 and doit X give "?catalog_id=4&doit=X". HashMap order is unspecified, so
// the parameter order can vary, and values are appended exactly as stored.
StringBuffer params = new StringBuffer("");
HashMap map = ctx.getGUIContext().getJSPForwardParams();
if(null != map && map.size() > 0)
{
    Set kv = map.entrySet(); 
    int idx = 0;       
    for(java.util.Iterator i = kv.iterator(); i.hasNext(); ) {
        Map.Entry e = (Map.Entry) i.next();
        String k = (String) e.getKey();
        String v = (String) e.getValue();
        
        if(idx == 0) {
            params.append("?" + k + "=" + v + "");
        } else {
            params.append("&" + k + "=" + v + "");
        }
        
        idx++;
    }
}

// Discards buffered output before forwarding. If the buffer has already been flushed,
// JspWriter.clear throws an IOException, which the catch below hands to handlePageException.
out.clear();
pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params.toString());
} catch (Exception exception) {
// Partial output is dropped before the exception goes to the page's error handling; no error page
// was named when the page context was obtained.
if (out != null && out.getBufferSize() != 0)
    out.clearBuffer();
if (pageContext != null) pageContext.handlePageException(exception);

} catch(Error exception) {
// Errors propagate unchanged, and any other throwable is wrapped in a ServletException.
throw exception;

} catch(Throwable exception) {
throw new ServletException(exception);
}
finally {
// Always flushes what remains and returns the page context to the factory, including after the
// login forward and the early returns.
if (out instanceof JspWriterImpl)
    ((JspWriterImpl)out).flush();
if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
} }
}
