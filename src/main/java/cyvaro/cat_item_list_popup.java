/*
 * Serves a popup page that lists the items of one category, or the unassigned items, of a
 * catalog's category tree, so the user can tick items and pass their ids back to the window that
 * opened the popup. Each request gets or creates the session's AustinContext, checks login and
 * page privilege, and forwards to the login or no-privilege page when either check fails. It then
 * resolves the catalog, tree and version from request parameters, falling back to session beans,
 * builds an ItemDataSource and has ItemSetView render the rows, footer markup and trailing script.
 * Once past the login check, a finally block closes the performance log and the DB context, and
 * any JSP forward recorded on the GUI context is followed after that cleanup.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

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
import trigo_content.common.ItemDataSource;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.view.ItemSetView;

import trigo_element.interfaces.IUnique;
import trigo_element.interfaces.IVersioned;

/**
 * The only per-instance state is the init flag. All request data lives in locals or in the
 * session-scoped context, so one instance can serve concurrent requests.
 */
public class cat_item_list_popup extends HttpJspBase {


    /**
     * Page object id used for URL lookup, the privilege id, the perf log label and the GUI's
     * current sub menu. It is static and not final, so a change affects every request served by
     * this class.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_ITEM_LIST_POPUP;
    static final String cvsHeader =
            "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/cat_item_list_popup.jsp#1 $";
    static final String cvsTagName = "$Name:  $";


    private boolean _jspx_inited = false;

    /**
     * Only sets the flag, under the instance lock. There is no other init work, so calling it at
     * the start of every request costs only the lock.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Order per request: set up page context and writer, get the session context, check login,
     * check page privilege, render, always clean up, then follow any pending forward.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error page URL, a session is required, an 8192-char buffer and
            // autoflush. out.clear() before each forward only works while nothing has been
            // flushed. Once output passes the buffer size, autoflush commits it.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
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
            out.write("\n\n");
            out.write("\n");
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
            // Three headers together stop HTTP/1.0 and HTTP/1.1 clients and proxies from caching,
            // so each opening of the popup fetches the current item list.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            // Replaces the content type set above with the configured charset. This still takes
            // effect because only a few newlines are buffered and nothing has been flushed yet.
            response.setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
            out.write("\n");
            AustinContext ctx = null;
            // Locking the session makes look-up-then-create atomic, so two concurrent requests of
            // one session cannot each create and store a different context.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        // Any failure to create the bean becomes a ServletException. The outer
                        // catch below hands it to handlePageException.
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                                "austin.context.AustinContext");
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            // When the security context is not valid, the requested URI is checked by
            // validateGotoURL and stored as the forward URL, and then the login page is shown.
            // This return comes before the try below, so neither registerJSP nor the cleanup
            // finally runs on this path.
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
                String gotoURL = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
                ctx.getGUIContext().setJSPForwardURL(gotoURL);
                out.write("\n");
                // Drops the newlines already buffered, so the forwarded page starts with an empty
                // body.
                out.clear();
                pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN))
                        .append("").toString());
                return;
            }
            try {
                // registerJSP pairs with unregisterThread in the finally block, and reset/begin
                // pair with end/dump there. Every exit from this try reaches those calls.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu))
                        .toString());
                // the page is invalidated when the view privilege is missing or it is restricted to Austin users;
                // help pages are never invalidated
                boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                        !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                        ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu))
                        .append("__view").toString())) &&
                        subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                        subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                        subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
                // Only page ids starting with "HELP_" are exempt: indexOf must be 0, so the prefix
                // cannot appear later in the id. The context is marked invalid and the request is
                // forwarded to the no-privilege page, so the rest of the page does not run.
                if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    ctx.setValid(false);
                    out.clear();
                    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE));
                    return;
                }
                // Runs only after both access checks pass, so a denied request never marks this
                // page as current.
                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                ctx.getCompanyId();
                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                // The client-side script writes the popup URL from Tools.getURL into
                // openSelectCategoryWindow. getListOfItems starts from the hidden
                // pipe_delim_item_ids value, adds each checked box's value and removes each
                // unchecked one, giving a string such as "4_1|9_2".
                out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError('You must select at least one item.');\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = 'Are you sure you want to delete the selected item(s) ?';\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('");
                out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
                // postRes refuses a copy with no destination categories and asks for confirmation
                // before a move with none. It maps action_name copy, move or recategorize to
                // cp_items, mv_items or recategorize_items, and rejects any other name.
                out.write("?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert('No categories selected!  A copy will not do anything!');\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) {\n        msg = 'No categories selected. Are you sure you want to UNCATEGORIZE all these items in this hierarchy?';\n    } else {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"You must select an item to be added\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n");
                out.write("\n\n<html>\n<head>\n<title>Trigo</title>\n");
                out.print(UtilBean.getHeadFont());
                out.write("\n<script src=\"/js/tools.js\"></script>\n");
                out.print(ctx.getGUIContext().getLook().getStyleSheet());
                out.write("\n");
                out.print(UtilBean.getAppFont(ctx));
                out.write("\n</head>\n<body bgcolor=\"");
                out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
                out.write("\">\n<script src=\"/js/tree.js\"></script>\n");
                // The session's catalog and tree beans are the defaults. Each request parameter
                // below overrides them only if its Checks test passes.
                ICatalog catalog = SessionBeanBasket.getCtg(ctx).getBean();
                ICategoryTree tree = SessionBeanBasket.getCatTree(ctx).getBean();
                // The checked id is also echoed into the hidden selected_category input. That
                // input goes into selectCategoryOrItem, which is handed to ItemSetView for
                // rendering.
                int category_id = Checks.checkCategoryId(fuzaoRequest.getParameter("selected_category"));
                StringBuffer selectCategoryOrItem = new StringBuffer(5000);
                selectCategoryOrItem.append(new StringBuffer().append("<input type=hidden name=selected_category value=").append(category_id).append(">\n").toString());
                StringBuffer callStatements = new StringBuffer(5000);
                ButtonList buttons = new ButtonList();
                int ctg_id = Checks.checkCatalogId(fuzaoRequest.getParameter("ctg_id"));
                if (!Checks.isCatalogIdValid(ctg_id)) {
                    ctg_id = ((IUnique) catalog).getId();
                }
                int ctr_id_ = Checks.checkCategoryTreeId(fuzaoRequest.getParameter("ctr_id"));
                if (!Checks.isCategoryTreeIdValid(ctr_id_)) {
                    ctr_id_ = ((IUnique) tree).getId();
                }
                // The fallback version comes from the tree and is then compared against both
                // catalog and tree. Example: ctr_id=12 with no version parameter and a session
                // tree with id 7 gives a reload of tree (12, tree's version). The catalog is
                // reloaded only if its own version differs.
                int version_id = Checks.checkVersionId(fuzaoRequest.getParameter("version_id"));
                if (!Checks.isVersionIdValid(version_id)) {
                    version_id = ((IVersioned) tree).getVersionId();
                }
                // Reloads only when id or version differs, so a request without parameters keeps
                // the session beans and makes no manager call.
                if (ctg_id != ((IUnique) catalog).getId() || version_id != ((IVersioned) catalog).getVersionId()) {
                    catalog = ctx.getCatalogMgr().getCatalogByIdVersion(ctg_id, version_id);
                }
                if (ctr_id_ != ((IUnique) tree).getId() || version_id != ((IVersioned) tree).getVersionId()) {
                    tree = ctx.getCatalogMgr().getCategoryTreeByIdVersion(ctr_id_, version_id);
                }
                ItemDataSource itemDataSource;
                ICategory category;
                String category_path;
                String amountItemsOfcategory_path;
                int amount;
                // An invalid id and the UNASSIGNED marker both select the tree's unassigned items.
                // Any other id is looked up in the tree.
                if (!Checks.isCategoryIdValid(category_id) || category_id == CategorySelection.UNASSIGNED) {
                    itemDataSource = new ItemDataSource(ctx, new CategorySelection(ctx, catalog, ((IUnique) tree).getId(), CategorySelection.UNASSIGNED));
                    category_path = "Unassigned Items";
                } else {
                    category = tree.getCategory(category_id);
                    itemDataSource = new ItemDataSource(ctx, new CategorySelection(ctx, catalog, category));
                    // Takes the first entry of the sorted path list and element 0 of that
                    // String[], the display path built with the delimiter image's HTML and "/". An
                    // empty list makes get(0) throw, and the catch below handles that.
                    category_path = ((String[]) category.getFullDisplayPathsAndRawPathsSorted(ctx.
                            getImage(ResourceList.CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER).toString(-1, -1, "absmiddle"), "/").get(0))[0];
                }
                // returnToParent checks first that the opener window is still open. It then calls
                // the opener's postRes with the hidden selected_category value and the
                // pipe-delimited ids from getListOfItems.
                out.write("\n\n<script language='JavaScript'>\n\nvar itmsInCategory = new Array();\n\nfunction isHere()\n{\n    return !(opener == null || opener.closed);\n}\n\nfunction returnToParent()\n{\n    if (!isHere())\n    {\n        alert(\"Source window closed. Operation canceled\");\n    }\n    else\n    {\n        var f = document.action_items_form;\n        opener.postRes(f.selected_category.value, getListOfItems());\n    }\n}\n</script>\n\n\n");
                // Commit sends the selection to the opener. Abort only asks the opener to close
                // this popup. Both return false so the form is not submitted.
                buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='returnToParent(); return false;'", true));
                buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_ABORT), "onclick='opener.closeWin(); return false;'", true));
                // Chooses the label by count. For example, 1 gives "1 item in hierarchy 'X'", and
                // 3 gives "3 items in hierarchy 'X'". 0 also takes the plural form and goes to the
                // empty table below.
                amount = itemDataSource.size();
                if (amount == 1) {
                    amountItemsOfcategory_path = new StringBuffer().append("1 item in hierarchy '").append(category_path).append("'").toString();
                } else {
                    amountItemsOfcategory_path = new StringBuffer().append(amount).append(" items in hierarchy '").append(category_path).append("'").toString();
                }
                // An empty result is shown as a one-column table with a single message row. The
                // buttons are still printed below it.
                if (amount == 0) {
                    TableBean bean = new TableBean(null, ctx, subMenu, amountItemsOfcategory_path, 1, null, null, "");
                    bean.addRow(new String[]{"No items returned."});
                    out.println(bean.displayTable());
                } else {
                    StringBuffer items = new StringBuffer(5000);
                    StringBuffer bottom = new StringBuffer(5000);
                    // ItemSetView receives buttons, selectCategoryOrItem and the three output
                    // buffers. Output order is items, then bottom, then buttons, then
                    // callStatements inside a script at the end of the body, so those statements
                    // run after the markup before them exists.
                    ItemSetView.displayItemPopupAttributes(fuzaoRequest, catalog, ctx, itemDataSource, subMenu, amountItemsOfcategory_path, true, buttons, items, bottom, selectCategoryOrItem, callStatements);
                    out.write("\n");
                    out.print(items);
                    out.write("\n");
                    out.print(bottom);
                    out.write("\n");
                }
                out.write("\n<br>\n");
                out.print(buttons);
                out.write("\n<p>\n<script language='JavaScript'>\n");
                out.print(callStatements);
                out.write("\n</script>\n\n\n</body>\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n\n");
                out.write("\n");
            } catch (Throwable t) {
                String error = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
                try {
                    if (!(t instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                    }
                    // Only when the configuration value exception_visible is exactly "true" and
                    // ctx.isAustin() holds is the stack trace rendered through UtilBean.showError
                    // in place of the redirect.
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                        CharArrayWriter errorMessage = new CharArrayWriter(1000);
                        PrintWriter error_page = new PrintWriter(errorMessage);
                        t.printStackTrace(error_page);
                        error = UtilBean.showError(ctx, errorMessage.toString());
                        error_page.close();
                    }
                } catch (Throwable throwable) {
                } finally {
                    // Printed in finally, so the error output is written even if logging or
                    // building the trace message throws.
                    out.println(error);
                }
            } finally {
                // The timer is ended and then dumped inside an explicit transaction, so whatever
                // dump does through the DB context is committed or rolled back as one unit.
                // cleanUp runs before and again after it.
                try {
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable t) {
                    // A failure while closing the log is rolled back and logged but not rethrown,
                    // so the page output already written stands.
                    ctx.getDBContext().rollback();
                    t.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                } finally {
                    ctx.getDBContext().cleanUp();
                }
                // Runs after DB cleanup on every path that entered the try, including failures,
                // pairing with registerJSP above.
                FuzaoThread.unregisterThread();
            }
            // A forward URL set on the GUI context during the page is followed only after cleanup.
            // Its parameters become a query string, so {a=1, b=2} gives "?a=1&b=2". The first key
            // gets "?" and the rest get "&", in HashMap iteration order, with values appended
            // unchanged.
            if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
                StringBuffer params = new StringBuffer("");
                HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
                if (null != jspForwardParams && jspForwardParams.size() > 0) {
                    int index = 0;
                    String key;
                    String value;
                    for (Map.Entry entry : (Set<Map.Entry>) jspForwardParams.entrySet()) {
                        key = (String) entry.getKey();
                        value = (String) entry.getValue();
                        if (index == 0) {
                            params.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
                        } else {
                            params.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
                        }
                        index++;
                    }
                }
                // Discards the rendered page so the forwarded target writes the whole response.
                // The closing tags below are skipped by the return.
                out.clear();
                pageContext.forward(new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(params.toString()).toString());
                return;
            }
            // Reached only when no forward is pending, closing the html element opened in the
            // rendered output.
            out.write("\n");
            out.write("\n");
            out.write("\n</html>\n");
        } catch (Exception ex) {
            // Buffered partial output is discarded before handlePageException, so the error
            // response does not start with half a page. The check skips this when there is no
            // writer or no buffer.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(ex);
            }
        } catch (Error err) {
            // Errors pass through unchanged. Other non-Exception throwables are wrapped in
            // ServletException.
            throw err;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Flushes whatever remains buffered, then returns the page context to the factory. The
            // null check covers failures before getDefaultFactory returned.
            if (out instanceof JspWriterImpl)
                ((JspWriterImpl) out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
