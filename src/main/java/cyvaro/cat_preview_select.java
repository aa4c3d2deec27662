/*
 * Serves a page that lists the items of a catalog selection. The selection comes from
 * selection_id, or else it is the default selection of the catalog given by catalog_id (optionally
 * at version_id). The session-scoped AustinContext is the shared state: its security, GUI, DB,
 * locale and performance-log parts are read and updated throughout. Users who are not
 * authenticated are forwarded to the login page. A privilege check only marks the context invalid;
 * whichever of the three full pages is written then consumes that mark and resets it. Performance
 * and DB bookkeeping run in a finally block, then any forward registered on the GUI context is
 * performed.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenCtgSelSelectionTable;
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
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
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

import trigo_content.common.ItemDataSource;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ISelection;
import trigo_content.interfaces.IStaticSelection;
import trigo_content.view.ItemAction;
import trigo_content.view.ItemNodeView;
import trigo_content.view.ItemSetView;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.IUnique;
import trigo_element.interfaces.IVersioned;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Extends Jasper's HttpJspBase, whose service entry calls _jspService for each request. The class
 * keeps no per-request data in fields, only the page key and the init flag, so every request
 * builds its own locals.
 */
public class cat_preview_select extends HttpJspBase
 {

    /**
     * Page key handed to the AustinContext, Tools, look and AustinPerformance calls below to find
     * this page's URL, title, id, menu, flags and statistics. It is static and not final, so one
     * value is shared by every request this class serves.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT;
        static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/cat_preview_select.jsp#2 $";
        static final String cvsTagName = "$Name:  $";

    /**
     * Set by _jspx_init on its first call; nothing else reads it.
     */
    private boolean _jspx_inited = false;

  /**
   * Called at the start of every request. It is synchronized, so concurrent first requests read
   * and set _jspx_inited consistently; setting the flag is the only thing it does.
   */
  public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
                _jspx_inited = true;
        }
  }


  /**
   * Handles one request from start to finish. Throwables raised inside the main page logic are
   * caught there and turned into an error script. The outer handlers at the end only see failures
   * from context creation, the login forward, the finally bookkeeping or the final forward:
   * Exceptions clear the buffer and go to the page context, Errors are rethrown, and other
   * Throwables are wrapped in ServletException. The page context is released in every case.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    AustinContext austinCtx = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // Initial content type; it is replaced once the no-cache headers are set, by one built from
      // Const.CHARSET_VALUE.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for a page context with session support, an 8192-character buffer and autoflush.
      // Buffering lets out.clear() drop text that has not been sent yet, which the login forward
      // and the final forward rely on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      // The session exists because session support was requested above. It serves as the lock when
      // the shared context is looked up or created.
      HttpSession session = pageContext.getSession();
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
      out.write("\n\n\n");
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
      // Three no-cache headers, so browsers and proxies fetch the list again instead of reusing a
      // stored copy after an item action.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 type set at the start with the application's configured charset.
      // The meta tag written in each page head repeats the same value.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
        // Locking on the session makes the look-up-and-create step atomic. Without the lock, two
        // concurrent requests from one session could each build an AustinContext and overwrite
        // each other's 'ctx' attribute.
        synchronized(session) {
                austinCtx = (AustinContext) pageContext.getAttribute("ctx",
                        PageContext.SESSION_SCOPE);
                if (austinCtx == null) {
                        try {
                                // Created through java.beans.Beans with this class's own class
                                // loader. Any failure becomes a ServletException, which the outer
                                // handlers pass on to the container.
                                austinCtx = (AustinContext) Beans.instantiate(
                                        this.getClass().getClassLoader(),
                                        "austin.context.AustinContext");
                        } catch (Exception ex) {
                                throw new ServletException(
                                        " Cannot create bean of class austin.context.AustinContext", ex);
                        }
                // Stored under 'ctx' in session scope, so later requests in the same session get
                // this same context back, together with its locale, look, validity flag and other
                // state.
                pageContext.setAttribute("ctx", austinCtx,
                        PageContext.SESSION_SCOPE);
                }
        }
      out.write("\n");
// When the security context reports the user as not valid, the request URI is passed through
// validateGotoURL and stored on the GUI context as the forward URL. The buffer is then cleared and
// the request forwarded to the login page. This return comes before registerJSP and before the try
// below, so the DB cleanup and unregisterThread in that try's finally do not run for it; only the
// outer finally releases the page context.
if (!((ISecurityAuthenticationHandler)austinCtx.getSecurityContext()).isValid())
        {

                FuzaoRequest rr = new FuzaoRequest(request);
                String encodedURL = austinCtx.getGUIContext().validateGotoURL(rr.getRequestURI());
                austinCtx.getGUIContext().setJSPForwardURL(encodedURL);
                out.write("\n");
                out.clear();
                pageContext.forward(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
        }
        try {
                // Paired with FuzaoThread.unregisterThread in the finally of this try. That
                // finally runs on every exit from here on, including the early return on the
                // selection-error page.
                FuzaoThread.registerJSP(austinCtx.getPageURL(subMenu));
                FuzaoRequest r = new FuzaoRequest(request);
                // Clears the performance log before opening the whole-page entry. The matching
                // end, the dump and the commit come in the finally block.
                austinCtx.getPerfLog().reset();
                austinCtx.getPerfLog().begin("Page::" + austinCtx.getPageURL(subMenu));

                // Two independent checks. bValidAccess fails when the user lacks the
                // '<pageId>__view' object action, unless subMenu is one of the exempt pages listed
                // in the condition. bValidAccessPage fails when getPageAustinOnlyFlag is set for
                // this page and isAustin() is false for the current user.
                boolean bValidAccess = true;
                boolean bValidAccessPage = true;
                if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                                !((ISecurityAccessHandler)austinCtx.getSecurityContext()).hasAccess(ObjectActionInfo.
                                getObjectActionId(austinCtx.getPageId(subMenu) + "__view"))
                                && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                                subMenu != ResourceList.PAGE_OBJ_RENDERER
                                && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                                ) {
                        bValidAccess = false;
                }
                if (austinCtx.getPageAustinOnlyFlag(subMenu) && !austinCtx.isAustin()) {
                        bValidAccessPage = false;
                }
                // A failed check does not stop the request. It only marks the context invalid, and
                // not even that when the page id starts with 'HELP_' (indexOf returns 0). The
                // selection and catalog are still loaded further down. The body writer then prints
                // a warning instead of its content and sets the flag back to true. Because the
                // context is session-scoped, that reset keeps the mark from leaking into the next
                // request.
                if (((!bValidAccess) || (!bValidAccessPage))
                && austinCtx.getPageId(subMenu).indexOf("HELP_") != 0) {
                        austinCtx.setValid(false);
                }
                // Stores this page as the current submenu on the shared GUI context.
                austinCtx.getGUIContext().setCurrentSubMenu(subMenu);
                // Company id of the context. It is used only as the logged company for isAustin
                // users in the activity log rows below.
                int company_id = austinCtx.getCompanyId();

                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                // Client script for the list. getListOfItems starts from the hidden
                // pipe_delim_item_ids value, adds every checked box and removes every unchecked
                // one, giving 'id1_version1|id2_version2|...'. Ids already in that field are kept
                // unless their box on this page is unchecked. The submit_* helpers copy that list
                // and an action code (rm_items, bulk_edit or bulk_edit_icm, bulk_clone or
                // bulk_clone_icm, bulk_add, append) into hidden forms and submit them. Move, copy
                // and recategorize first open the category chooser, whose URL is printed into
                // openSelectCategoryWindow.
                out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError('You must select at least one item.');\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = 'Are you sure you want to delete the selected item(s) ?';\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('"); out.print(Tools.getURL(austinCtx,
                                        ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
                // postRes takes the destination category ids for the operation held in
                // action_name. An empty list cancels a copy with an alert and, for a move, asks
                // before uncategorizing. Otherwise it maps the name to cp_items, mv_items or
                // recategorize_items and submits action_items_form; any other name shows an error.
                // check_bulk_add_form validates each checked row through check_item_by_row with
                // 1-based row numbers and submits only when no error text was collected.
                out.write("?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert('No categories selected!  A copy will not do anything!');\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) {\n        msg = 'No categories selected. Are you sure you want to UNCATEGORIZE all these items in this hierarchy?';\n    } else {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"You must select an item to be added\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n");
                out.write("\n\n\n");

                // Back link built from the incoming request. It becomes the first button of the
                // list page.
                BackLink backLink = new BackLink(r);
                // catalog_id and selection_id go through Checks. For version_id, -1 is the default
                // given to checkInt, and the catalog branch treats -1 as "no specific version".
                int catalog_id = Checks.checkCatalogId(r.getParameter("catalog_id"));
                int selection_id = Checks.checkSelectionId(r.getParameter("selection_id"));
                int version_id = StringUtils.checkInt(r.getParameter("version_id"), -1);
                // Identity written into the bookmark script. It stays at -1 and 'not set' unless a
                // selection is resolved.
                int currSelectionId = -1;
                String currSelectionName = "not set";

                // When neither id is valid, nothing is rendered: control goes straight to the
                // trailing blank lines and the forward check. When both are valid, the selection
                // id wins, because the catalog branch below is an else-if.
                if (Checks.isSelectionIdValid(selection_id) || Checks.isCatalogIdValid(catalog_id)) {
                        backLink = new BackLink(r);
                        // Button list shared by the list view and the add buttons. The back link
                        // is added first, so it leads the row printed at the end of the list page.
                        ButtonList buttonList = new ButtonList();
                        buttonList.addButton(austinCtx, backLink);
                        // Hidden inputs carrying catalog_id, version_id and selection_id. They are
                        // attached to the new back link and given to the list view, so a page
                        // opened from here can return to the same selection and version.
                        StringBuffer hiddenHTML = new StringBuffer();
                        hiddenHTML.append("\n<input type=hidden name=catalog_id value=\"" + catalog_id + "\">");
                        hiddenHTML.append("\n" +
                                        "<input type=hidden name=version_id value=\"" + version_id + "\">");
                        hiddenHTML.append("\n" +
                                        "<input type=hidden name=selection_id value=\"" +
                                        selection_id + "\">");
                        // Back link to this page, with its title and the hidden parameters. It is
                        // passed to the add buttons so the pages they open can lead back here.
                        BackLink nextBackLink = backLink.addNewLink(austinCtx.getPageURL(subMenu),
                                                                             austinCtx.getPageTitle(subMenu),
                                                                             hiddenHTML.toString());
                        // Script buffer. displaySelectionListAttributes fills it, and it is
                        // printed inside a script element after the item markup.
                        StringBuffer sb = new StringBuffer(5000);
                        ISelection sel = null;
                        //Selection
                        if (Checks.isSelectionIdValid(selection_id)) {
                                try {
                                        // A selection that cannot be loaded is not rethrown. The
                                        // catch writes a complete page with the error in its body
                                        // and returns.
                                        sel = austinCtx.getCatalogMgr().getSelection(austinCtx, selection_id);
                                } catch (Exception e) {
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
                                        // Timestamp read by the footer script to measure client
                                        // load time into sPerformance. The second assignment in
                                        // the next write overwrites this one.
                                        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                                        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

                                        // Server-side timer for the span from here to the footer.
                                        // It is stopped there, and its difference is printed into
                                        // sPerformance and reported to AustinPerformance for this
                                        // page.
                                        AustinTimer perfHeader = new AustinTimer();


                                        // The optional locale parameter is split on '_' into
                                        // language, country and variant. For example, 'en_US'
                                        // gives ('en','US',''), 'de' gives ('de','',''), and
                                        // tokens after the third are ignored. StringTokenizer
                                        // skips empty tokens, so 'en__X' gives country 'X'. An
                                        // empty value gives a Locale with all three parts empty.
                                        // The result is stored on the context's locale part.
                                        if (null != r.getParameter("locale"))
                                        {
                                                String locale = r.getParameter("locale");
                                                String country = "";
                                                String lang = "";
                                                String var = "";
                                                StringTokenizer st = new StringTokenizer(locale, "_");
                                                if (st.hasMoreTokens()) {
                                                        lang = st.nextToken();
                                                        if (st.hasMoreTokens()) {
                                                                country = st.nextToken();
                                                                if (st.hasMoreTokens()) {
                                                                        var = st.nextToken();
                                                                }
                                                        }
                                                }
                                                (austinCtx.getLocaleContext()).setLocale(new Locale(lang,
                                                        country, var));
                                        }
                                        // Activity is logged only when the lowest bit of the
                                        // user's log flag is set: a flag of 3 logs, 2 does not.
                                        // Each row records the user, a company, this page and the
                                        // current time. For isAustin users the company is the
                                        // context's company_id; for everyone else it is the user's
                                        // own company.
                                        if ((((IUserData)austinCtx.getSecurityContext()).getLogFlag() & 1) == 1) {
                                                int loggedUserId = ((IUserData)austinCtx.getSecurityContext()).getUserId();
                                                int loggedCompanyId = austinCtx.isAustin() ? company_id : ((IUserData)austinCtx.getSecurityContext()).getCompanyId();
                                                GenSecLogUseractivityTable.insert(austinCtx,
                                                        new GenSecLogUseractivity(loggedUserId, loggedCompanyId,
                                                                subMenu, new Date()));
                                        }
                                        // Marks this page on the local context, then opens the
                                        // header performance entry, which is closed after the
                                        // breadcrumb script.
                                        austinCtx.getLocalContext().setPage(subMenu);
                                        austinCtx.getPerfLog().begin("Page::Header::" + austinCtx.getPageURL(subMenu));
                                        // A display_look parameter rebuilds the look before
                                        // getLook() is used for the style sheet, paragraphs and
                                        // bottom row. Doing this first means the rest of the page
                                        // uses the new look.
                                        if (null != r.getParameter("display_look"))
                                        {
                                                austinCtx.getGUIContext().buildLook(r.getParameter("display_look"));
                                        }


                                        // Page head: title from Tools.displayTitle, help style
                                        // sheet, charset meta, fonts and the menu scripts and
                                        // skins.
                                        out.write("\n\n\n<html>\n<head>\n<title>");
                                        out.print(Tools.displayTitle(austinCtx, subMenu));
                                        out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                                        out.print(Const.CHARSET_VALUE);
                                        out.write("\">\n\n");
                                        out.print(UtilBean.getHeadFont());
                                        out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                                        out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                                        out.write("\n\n");
                                        // Style sheet of the current look, which is the one just
                                        // rebuilt when display_look was given.
                                        out.print(austinCtx.getGUIContext().getLook().getStyleSheet());
                                        out.write("\n\n");
                                        out.print(UtilBean.getAppFont(austinCtx));
                                        out.write("\n\n");

                                        // Session timeout in seconds from configuration, with 1800
                                        // as the default given to checkInt. The warning lead is a
                                        // sixth of it, using integer division. For 1800 that gives
                                        // warn 300, a first check after (1800-300)*1000 = 1500000
                                        // ms, and a warning of 300/60 = 5 minutes. For 1000 it
                                        // gives warn 166, 834000 ms and 166/60 = 2 minutes.
                                        int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                                        int warn = maxInactiveInterval / 6;

                                        // Keep-alive script. Each function compares the time since
                                        // the last post with the threshold. When the threshold is
                                        // reached it asks the user and, on yes, submits a request
                                        // to /blank.jsp and waits a full interval again. Otherwise
                                        // it reschedules itself for the time still left. IE4
                                        // submits a form into a hidden iframe; other browsers
                                        // write the question and form into a small popup window.
                                        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= "); out.print((maxInactiveInterval - warn) * 1000);
                                        out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in "); out.print(warn / 60);
                                        out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", "); out.print((maxInactiveInterval - warn) * 1000);
                                        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", "); out.print((maxInactiveInterval - warn) * 1000);
                                        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= "); out.print((maxInactiveInterval - warn) * 1000);
                                        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in "); out.print(warn / 60);
                                        out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", "); out.print((maxInactiveInterval - warn) * 1000);
                                        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", "); out.print((maxInactiveInterval - warn) * 1000);
                                        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", "); out.print((maxInactiveInterval - warn) * 1000);
                                        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", "); out.print((maxInactiveInterval - warn) * 1000);
                                        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                                        // Toolbar position from UtilBean, written before
                                        // dockbar.js and the body tag.
                                        out.print(UtilBean.getToolbarPos(austinCtx));
                                        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                                        // Breadcrumb. sLink starts as the current page's name
                                        // cell. Each parent menu is then prepended as a link to
                                        // its main page URL, followed by the separator image of
                                        // this page's color scheme. The top-most menu shows
                                        // getName() and inner menus show getMainPageName(). For a
                                        // page under menu P under root R, the cells read R,
                                        // separator, P, separator, page.
                                        StringBuffer sLink = new StringBuffer();
                                        StringBuffer sFull = new StringBuffer();


                                        TopMenu2 the_menu;
                                        IColorScheme local_scheme;
                                        String parent_name;


                                        // Menu and color scheme of this page. The scheme is read
                                        // once, so every separator uses the current page's scheme,
                                        // not the parent menu's.
                                        the_menu = austinCtx.getMenu(subMenu);
                                        local_scheme = austinCtx.getGUIContext().getColorScheme(the_menu.getColorSchemeName());
                                        sFull.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                                        sLink.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                                        sLink.append("<b><font color='#111111'>");
                                        sLink.append(the_menu.getMainPageName(austinCtx));
                                        sLink.append("</font></b></td>");

                                        // prepend one breadcrumb cell per parent menu
                                        while (the_menu.getParentMenu() != null)
                                        {
                                                the_menu = the_menu.getParentMenu();
                                                if(null == the_menu.getParentMenu())
                                                {
                                                        parent_name = the_menu.getName();
                                                }
                                                else
                                                {
                                                        parent_name = the_menu.getMainPageName(austinCtx);
                                                }
                                                // Swapping in a new buffer and appending the old one
                                                // after the new cell is what prepends. Without the
                                                // swap, the ancestors would follow the current page
                                                // instead of preceding it.
                                                StringBuffer old_sLink= sLink;
                                                sLink = new StringBuffer();
                                                sLink.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                                                sLink.append(austinCtx.getPageURL(the_menu.getMainPageId()));
                                                sLink.append("'><b><font color='#111111'>");
                                                sLink.append(parent_name);
                                                sLink.append("</font></b></a></td>");
                                                sLink.append("<td valign='middle'>" + local_scheme.getSeparatorImgTag(austinCtx) + "</td>");
                                                sLink.append(old_sLink);
                                        }
                                        // The markup built here uses only single-quoted
                                        // attributes, so it does not end the double-quoted JS
                                        // string into which it is printed for path_of_active_page.
                                        sFull.append(sLink);
                                        sFull.append("</tr></table>");



                                        // Opens contentDiv and declares the bookmark variables.
                                        // The add-flag block below fills the submenu id, and the
                                        // list page later fills the extra and title values.
                                        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                                        // Pages with the add flag register a link to themselves
                                        // with the left frame's LastVisitedModule, reached as
                                        // top.frames[0].frames[0].frames[0]. Every step is
                                        // null-checked, so the script does nothing when the page
                                        // is shown outside that frame set.
                                        if(austinCtx.getPageAddFlag(subMenu))
                                        {
                                                String strLink = "";


                                                // strLink holds double quotes and ends up in a
                                                // single-quoted JS string argument, which is why it
                                                // goes through escapeForJS when printed.
                                                strLink = "<a class=popupMenu target=rightframe href=\"" + austinCtx.getPageURL(subMenu) + "\">";
                                                strLink += "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                                                                + austinCtx.getPageTitle(subMenu) + "</td></a>";



                                               out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(austinCtx.getPageId(subMenu));
                                               out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
                                               out.write("', '");
out.print(StringUtils.escapeForJS(strLink));
                                               out.write("');\n           }\n        }\n    }\n");
                                        }
                                        // Writes the breadcrumb into the parent window's
                                        // path_of_active_page element, but only when a parent
                                        // exists and holds that element.
                                        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(sFull.toString());
                                        out.write("\";\n    }\n}\n\n</script>\n\n");

                                        // Header timing ends here and body timing begins, so the
                                        // two log entries split the page at contentDiv.
                                        austinCtx.getPerfLog().end("Page::Header::" + austinCtx.getPageURL(subMenu));

                                        austinCtx.getPerfLog().begin("Page::Body::" + austinCtx.getPageURL(subMenu));

                                        // When the privilege check failed, the body is only the
                                        // warning, and the flag is set back to true on the
                                        // session-scoped context. In this branch the selection
                                        // error is shown only to users who passed the check.
                                        if (!austinCtx.isValid()) {
                                                out.println(austinCtx.getGUIContext().getLook().
                                                        startParagraph(subMenu, "Warning", -1));
                                                out.println("You do not have privilege to access this page.<br>");
                                                out.println(austinCtx.getGUIContext().getLook().endParagraph());
                                                austinCtx.setValid(true);
                                        }
                                        else
                                        {
                                                out.write("\n");
                                                out.write("\n");

                                                // The exception is appended through its toString, so
                                                // the message shows the exception class and text
                                                // after the fixed sentence.
                                                out.println(UtilBean.showError(austinCtx,
                                                        "Error retrieving selection. The selection may have been deleted.\n"
                                                        + e));
                                                out.write("\n");
                                                out.write("\n");
                                                out.write("\n");
                                                out.write("\n");
                                                // Marks where the shared footer begins; everything
                                                // after it is the same on all three pages.
                                                out.write("\n\n\n<!-- start footer -->\n\n");
                                        }


                                        // Closes the body entry opened after the header, before
                                        // the footer script is written.
                                        austinCtx.getPerfLog().end("Page::Body::" + austinCtx.getPageURL(subMenu));


                                        // Footer script. Client time is measured from initialTime
                                        // and written into sPerformance; the server time from
                                        // perfHeader is appended next.
                                        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

                                        // Timing is best effort. Any Throwable from stopping the
                                        // timer, printing or AustinPerformance.update is printed
                                        // to standard error and the footer continues.
                                        try
                                        {
                                                perfHeader.stop();
                                                out.println("sPerformance += \"[Server (ms): " + perfHeader.getDiff() + "]\";");
                                                AustinPerformance.update(subMenu, perfHeader.getDiff());
                                        }
                                        catch(Throwable e2) { e2.printStackTrace(); }

                                        out.write("\n// alert(sPerformance);\n</script>\n\n");
                                        // Bottom row of the current look for this page, followed
                                        // by the closing body and html tags.
                                        out.println(austinCtx.getGUIContext().getLook().
                                                displayBottomRow(subMenu));
                                        out.write("       \n\n</body>\n</html>\n");
                                        out.write("\n");
                                        out.write("\n");

                                        // leaves without the forward check below
                                        return;
                                }
                        } // EOSelection
                        else if (Checks.isCatalogIdValid(catalog_id)) {
                                // A version_id of -1 asks for the catalog by id alone; any other
                                // value asks for that id at that version.
                                ICatalog cat;
                                if (version_id == -1) {
                                        cat = austinCtx.getCatalogMgr().getCatalogById(catalog_id);
                                } else {
                                        cat = austinCtx.getCatalogMgr().getCatalogByIdVersion(catalog_id,
                                                version_id);
                                }
                                // With no catalog found, sel stays null. Otherwise the catalog's
                                // default selection is loaded, identified by
                                // SELECTION_ID_DEFAULT_VALUE.
                                if (null != cat) {
                                        sel = austinCtx.getCatalogMgr().getSelection(austinCtx, cat,
                                                GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE);
                                }
                        } // EO-Catalog
                        // Data source over the selection's items. Its size chooses between the
                        // paged list and the 'No items found.' table further down.
                        ItemDataSource ds = new ItemDataSource(austinCtx, sel);
                        ICatalog ctl = sel.getCatalog();
                        // Category tree passed to the add buttons: the default constant, or the
                        // tree of a static selection read through its IUnique id.
                        int category_tree_id = Checks.CATEGORY_TREE_ID_DEFAULT_VALUE;
                        if (sel instanceof IStaticSelection) {
                                Object obj = ((IStaticSelection) sel).getCategoryTree();
                                category_tree_id = ((IUnique) obj).getId();
                        }
                        // Title: the catalog name, plus the quoted selection name for non-lookup
                        // catalogs, e.g. Products - 'Spring' with a trailing space. Lookups show
                        // only their name.
                        String title = ((INamed)ctl).getName() +
                                       (ctl.isLkp() ? "" : (" - '" + sel.getName() + "' "));
                        // Stores the catalog as the bean of the basket that
                        // SessionBeanBasket.getCtg returns for this context.
                        SessionBeanBasket.getCtg(austinCtx).setBean(ctl);
                        StringBuffer items = new StringBuffer(5000);
                        // Rights used by the list view. All start false and are granted only by
                        // the checks below.
                        boolean view = false;
                        boolean modify = false;
                        boolean delete = false;

                        int catalog_obj_group, selection_obj_group;
                        boolean allowModifyItems;

                        // Rights are checked against two object groups, the catalog's and the
                        // selection's. Access through either group is enough, and the catalog's
                        // isModifiable limits what access can grant.
                        catalog_obj_group = ((IContainer)ctl).getObjectGroupId();
                        selection_obj_group = sel.getObjectGroupId();
                        allowModifyItems = ctl.isModifiable();

                        // For a regular catalog, modify or delete access grants that right only
                        // when the catalog is modifiable; otherwise it grants view instead. View
                        // access grants view. For example, delete access on a non-modifiable
                        // catalog ends with view true and delete false.
                        if (!ctl.isLkp()) {
                                if (((ISecurityAccessHandler)austinCtx.getSecurityContext()).hasAccess(ObjectActionInfo.
                                        Catalog__modify_items, catalog_obj_group) ||
                                        ((ISecurityAccessHandler)austinCtx.getSecurityContext()).hasAccess(ObjectActionInfo.
                                        SelectionMembers__modify_items, selection_obj_group)) {
                                        if (allowModifyItems) {
                                                modify = true;
                                        } else {
                                                view = true;
                                        }
                                }
                                if (((ISecurityAccessHandler)austinCtx.getSecurityContext()).hasAccess(ObjectActionInfo.
                                        Catalog__delete_items, catalog_obj_group) ||
                                        ((ISecurityAccessHandler)austinCtx.getSecurityContext()).hasAccess(ObjectActionInfo.
                                        SelectionMembers__delete_items, selection_obj_group)) {
                                        if (allowModifyItems) {
                                                delete = true;
                                        } else {
                                                view = true;
                                        }
                                }
                                if (((ISecurityAccessHandler)austinCtx.getSecurityContext()).hasAccess(ObjectActionInfo.
                                        Catalog__view_items, catalog_obj_group) ||
                                        ((ISecurityAccessHandler)austinCtx.getSecurityContext()).hasAccess(ObjectActionInfo.
                                        SelectionMembers__view_items, selection_obj_group)) {
                                        view = true;
                                }
                        } else {
                                // Lookups can be edited, added and deleted whenever they are modifiable
                                if (allowModifyItems) {
                                        modify = true;
                                        delete = true;
                                }
                                // For lookups, view is set without any access check; modify and
                                // delete follow only from the lookup being modifiable.
                                view = true;
                        }
                        // Without the view right, the page gets the same header and footer as the
                        // selection-error page, with a privilege message as its body. No items and
                        // no ItemAction run.
                        if (!view) {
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
                                out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

                                AustinTimer perfHeader = new AustinTimer();


                                // Locale, activity log and look are handled as on the
                                // selection-error page.
                                if (null != r.getParameter("locale"))
                                {
                                        String locale = r.getParameter("locale");
                                        String country = "";
                                        String lang = "";
                                        String var = "";
                                        StringTokenizer st = new StringTokenizer(locale, "_");
                                        if (st.hasMoreTokens()) {
                                                lang = st.nextToken();
                                                if (st.hasMoreTokens()) {
                                                        country = st.nextToken();
                                                        if (st.hasMoreTokens()) {
                                                                var = st.nextToken();
                                                        }
                                                }
                                        }
                                        (austinCtx.getLocaleContext()).setLocale(new Locale(lang,
                                                country, var));
                                }
                                if ((((IUserData)austinCtx.getSecurityContext()).getLogFlag() & 1) == 1) {
                                        int loggedUserId = ((IUserData)austinCtx.getSecurityContext()).getUserId();
                                        int loggedCompanyId = austinCtx.isAustin() ? company_id : ((IUserData)austinCtx.getSecurityContext()).getCompanyId();
                                        GenSecLogUseractivityTable.insert(austinCtx,
                                                new GenSecLogUseractivity(loggedUserId, loggedCompanyId,
                                                        subMenu, new Date()));
                                }
                                austinCtx.getLocalContext().setPage(subMenu);
                                austinCtx.getPerfLog().begin("Page::Header::" + austinCtx.getPageURL(subMenu));
                                if (null != r.getParameter("display_look"))
                                {
                                        austinCtx.getGUIContext().buildLook(r.getParameter("display_look"));
                                }


                                out.write("\n\n\n<html>\n<head>\n<title>");
                                out.print(Tools.displayTitle(austinCtx, subMenu));
                                out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                                out.print(Const.CHARSET_VALUE);
                                out.write("\">\n\n");
                                out.print(UtilBean.getHeadFont());
                                out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                                out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                                out.write("\n\n");
                                out.print(austinCtx.getGUIContext().getLook().getStyleSheet());
                                out.write("\n\n");
                                out.print(UtilBean.getAppFont(austinCtx));
                                out.write("\n\n");
                                // Same timeout arithmetic as on the selection-error page: 1800
                                // seconds gives 1500000 ms checks and a 5-minute warning.
                                int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                                int warn = maxInactiveInterval / 6;

                                out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= "); out.print((maxInactiveInterval - warn) * 1000);
                                out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in "); out.print(warn / 60);
                                out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", "); out.print((maxInactiveInterval - warn) * 1000);
                                out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", "); out.print((maxInactiveInterval - warn) * 1000);
                                out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= "); out.print((maxInactiveInterval - warn) * 1000);
                                out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in "); out.print(warn / 60);
                                out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", "); out.print((maxInactiveInterval - warn) * 1000);
                                out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", "); out.print((maxInactiveInterval - warn) * 1000);
                                out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", "); out.print((maxInactiveInterval - warn) * 1000);
                                out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", "); out.print((maxInactiveInterval - warn) * 1000);
                                out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                                out.print(UtilBean.getToolbarPos(austinCtx));
                                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                                StringBuffer sFull = new StringBuffer();
                                StringBuffer sLink = new StringBuffer();

                                TopMenu2 the_menu;
                                IColorScheme local_scheme;
                                String parent_name;

                                // The breadcrumb is built the same way as on the selection-error
                                // page, starting from this page's menu.
                                the_menu = austinCtx.getMenu(subMenu);
                                local_scheme = austinCtx.getGUIContext().getColorScheme(the_menu.getColorSchemeName());
                                sFull.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                                sLink.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                                sLink.append("<b><font color='#111111'>");
                                sLink.append(the_menu.getMainPageName(austinCtx));
                                sLink.append("</font></b></td>");

                                // prepend one breadcrumb cell per parent menu
                                while (the_menu.getParentMenu() != null)
                                {
                                        the_menu = the_menu.getParentMenu();
                                        if(null == the_menu.getParentMenu())
                                        {
                                                parent_name = the_menu.getName();
                                        }
                                        else
                                        {
                                                parent_name = the_menu.getMainPageName(austinCtx);
                                        }
                                        StringBuffer old_sLink= sLink;
                                        sLink = new StringBuffer();
                                        sLink.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                                        sLink.append(austinCtx.getPageURL(the_menu.getMainPageId()));
                                        sLink.append("'><b><font color='#111111'>");
                                        sLink.append(parent_name);
                                        sLink.append("</font></b></a></td>");
                                        sLink.append("<td valign='middle'>" + local_scheme.getSeparatorImgTag(austinCtx) + "</td>");
                                        sLink.append(old_sLink);
                                }
                                sFull.append(sLink);
                                sFull.append("</tr></table>");



                                out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                                // The add-flag link registration is the same as on the
                                // selection-error page.
                                if(austinCtx.getPageAddFlag(subMenu))
                                {
                                        String strLink = "";


                                        strLink = "<a class=popupMenu target=rightframe href=\"" + austinCtx.getPageURL(subMenu) + "\">";
                                        strLink += "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                                                        + austinCtx.getPageTitle(subMenu) + "</td></a>";



                                       out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(austinCtx.getPageId(subMenu));
                                       out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
                                       out.write("', '");
out.print(StringUtils.escapeForJS(strLink));
                                       out.write("');\n           }\n        }\n    }\n");
                                }
                                out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(sFull.toString());
                                out.write("\";\n    }\n}\n\n</script>\n\n");

                                austinCtx.getPerfLog().end("Page::Header::" + austinCtx.getPageURL(subMenu));

                                austinCtx.getPerfLog().begin("Page::Body::" + austinCtx.getPageURL(subMenu));

                                // This branch also honours the invalid mark first, resetting it
                                // after printing the warning.
                                if (!austinCtx.isValid()) {
                                        out.println(austinCtx.getGUIContext().getLook().
                                                startParagraph(subMenu, "Warning", -1));
                                        out.println("You do not have privilege to access this page.<br>");
                                        out.println(austinCtx.getGUIContext().getLook().endParagraph());
                                        austinCtx.setValid(true);
                                }
                                else
                                {
                                        out.write("\n");
                                        out.write("\n");
                                        // Shown only to users who passed the page check but hold
                                        // no view right on the catalog or the selection.
                                        out.println(UtilBean.
                                                showResult(austinCtx,
                                                           "You do not have enough privileges to see this catalog."));
                                        out.write("\n");
                                        out.write("\n");
                                        out.write("\n");
                                        out.write("\n");
                                        out.write("\n\n\n<!-- start footer -->\n\n");
                                }


                                austinCtx.getPerfLog().end("Page::Body::" + austinCtx.getPageURL(subMenu));


                                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

                                try
                                {
                                        perfHeader.stop();
                                        out.println("sPerformance += \"[Server (ms): " + perfHeader.getDiff() + "]\";");
                                        AustinPerformance.update(subMenu, perfHeader.getDiff());
                                }
                                catch(Throwable e2) { e2.printStackTrace(); }

                                out.write("\n// alert(sPerformance);\n</script>\n\n");
                                out.println(austinCtx.getGUIContext().getLook().
                                        displayBottomRow(subMenu));
                                out.write("       \n\n</body>\n</html>\n");
                                out.write("\n");
                                out.write("\n");
                        } else {
                        // The user may view items: this branch writes the full list page.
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
                        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

                        AustinTimer perfHeader = new AustinTimer();


                        // Locale handling as in the other two branches. This is the only branch
                        // whose body depends on the rights computed above.
                        if (null != r.getParameter("locale"))
                        {
                                String locale = r.getParameter("locale");
                                String country = "";
                                String lang = "";
                                String var = "";
                                StringTokenizer st = new StringTokenizer(locale, "_");
                                if (st.hasMoreTokens()) {
                                        lang = st.nextToken();
                                        if (st.hasMoreTokens()) {
                                                country = st.nextToken();
                                                if (st.hasMoreTokens()) {
                                                        var = st.nextToken();
                                                }
                                        }
                                }
                                (austinCtx.getLocaleContext()).setLocale(new Locale(lang,
                                        country, var));
                        }
                        // Activity is logged under the same lowest-bit rule, and this is the only
                        // logging for a successful list view.
                        if ((((IUserData)austinCtx.getSecurityContext()).getLogFlag() & 1) == 1) {
                                int loggedUserId = ((IUserData)austinCtx.getSecurityContext()).getUserId();
                                int loggedCompanyId = austinCtx.isAustin() ? company_id : ((IUserData)austinCtx.getSecurityContext()).getCompanyId();
                                GenSecLogUseractivityTable.insert(austinCtx,
                                        new GenSecLogUseractivity(loggedUserId, loggedCompanyId,
                                                subMenu, new Date()));
                        }
                        austinCtx.getLocalContext().setPage(subMenu);
                        austinCtx.getPerfLog().begin("Page::Header::" + austinCtx.getPageURL(subMenu));
                        if (null != r.getParameter("display_look"))
                        {
                                austinCtx.getGUIContext().buildLook(r.getParameter("display_look"));
                        }


                        out.write("\n\n\n<html>\n<head>\n<title>");
                        out.print(Tools.displayTitle(austinCtx, subMenu));
                        out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                        out.print(Const.CHARSET_VALUE);
                        out.write("\">\n\n");
                        out.print(UtilBean.getHeadFont());
                        out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                        out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                        out.write("\n\n");
                        out.print(austinCtx.getGUIContext().getLook().getStyleSheet());
                        out.write("\n\n");
                        out.print(UtilBean.getAppFont(austinCtx));
                        out.write("\n\n");

                        // The timeout script again uses maxInactiveInterval and warn, computed the
                        // same way.
                        int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                        int warn = maxInactiveInterval / 6;

                        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= "); out.print((maxInactiveInterval - warn) * 1000);
                        out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in "); out.print(warn / 60);
                        out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", "); out.print((maxInactiveInterval - warn) * 1000);
                        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", "); out.print((maxInactiveInterval - warn) * 1000);
                        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= "); out.print((maxInactiveInterval - warn) * 1000);
                        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in "); out.print(warn / 60);
                        out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", "); out.print((maxInactiveInterval - warn) * 1000);
                        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", "); out.print((maxInactiveInterval - warn) * 1000);
                        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", "); out.print((maxInactiveInterval - warn) * 1000);
                        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", "); out.print((maxInactiveInterval - warn) * 1000);
                        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                        out.print(UtilBean.getToolbarPos(austinCtx));
                        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                        StringBuffer sFull = new StringBuffer();
                        StringBuffer sLink = new StringBuffer();


                        TopMenu2 the_menu;
                        IColorScheme local_scheme;
                        String parent_name;


                        // Breadcrumb built as on the other pages.
                        the_menu = austinCtx.getMenu(subMenu);
                        local_scheme = austinCtx.getGUIContext().getColorScheme(the_menu.getColorSchemeName());
                        sFull.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                        sLink.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                        sLink.append("<b><font color='#111111'>");
                        sLink.append(the_menu.getMainPageName(austinCtx));
                        sLink.append("</font></b></td>");

                        // prepend one breadcrumb cell per parent menu
                        while (the_menu.getParentMenu() != null)
                        {
                                the_menu = the_menu.getParentMenu();
                                if(null == the_menu.getParentMenu())
                                {
                                        parent_name = the_menu.getName();
                                }
                                else
                                {
                                        parent_name = the_menu.getMainPageName(austinCtx);
                                }
                                StringBuffer old_sLink= sLink;
                                sLink = new StringBuffer();
                                sLink.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                                sLink.append(austinCtx.getPageURL(the_menu.getMainPageId()));
                                sLink.append("'><b><font color='#111111'>");
                                sLink.append(parent_name);
                                sLink.append("</font></b></a></td>");
                                sLink.append("<td valign='middle'>" + local_scheme.getSeparatorImgTag(austinCtx) + "</td>");
                                sLink.append(old_sLink);
                        }
                        sFull.append(sLink);
                        sFull.append("</tr></table>");



                        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                        // Add-flag link registration as on the other pages.
                        if(austinCtx.getPageAddFlag(subMenu))
                        {
                                String strLink = "";


                                strLink = "<a class=popupMenu target=rightframe href=\"" + austinCtx.getPageURL(subMenu) + "\">";
                                strLink += "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                                                + austinCtx.getPageTitle(subMenu) + "</td></a>";



                               out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(austinCtx.getPageId(subMenu));
                               out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
                               out.write("', '");
out.print(StringUtils.escapeForJS(strLink));
                               out.write("');\n           }\n        }\n    }\n");
                        }
                        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(sFull.toString());
                        out.write("\";\n    }\n}\n\n</script>\n\n");

                        austinCtx.getPerfLog().end("Page::Header::" + austinCtx.getPageURL(subMenu));

                        austinCtx.getPerfLog().begin("Page::Body::" + austinCtx.getPageURL(subMenu));

                        // With the invalid mark set, neither ItemAction.doAction nor the list
                        // runs, so no item operation is carried out for a user who failed the page
                        // check.
                        if (!austinCtx.isValid()) {
                                out.println(austinCtx.getGUIContext().getLook().
                                        startParagraph(subMenu, "Warning", -1));
                                out.println("You do not have privilege to access this page.<br>");
                                out.println(austinCtx.getGUIContext().getLook().endParagraph());
                                austinCtx.setValid(true);
                        }
                        else
                        {
                                out.write("\n");
                                out.write("\n");
 // Runs ItemAction.doAction on this request and prints what it returns above the list. It runs
 // before ds.size() is read for paging.
 out.println(ItemAction.doAction(r, austinCtx));
                                // A non-empty selection gets a paged list rendered by ItemSetView;
                                // an empty one gets a table with the empty message instead.
                                if (ds.size() != 0) {
                                        // Zero-based start row taken from repaginate_start_at_row,
                                        // or '0' when absent. A non-numeric value makes
                                        // Integer.parseInt throw, which ends in the error script
                                        // of the catch further down.
                                        String repaginateStartAtRow = StringUtils.checkString(r.
                                                getParameter(
                                                        "repaginate_start_at_row"),
                                                "0");
                                        // Paging window. beginPos is one-based. endPos advances by
                                        // the rows left after beginPos, capped at pageSize-1, so
                                        // the window holds at most pageSize rows. For example,
                                        // with 45 items and page size 20, start 0 gives 1-20 and
                                        // start 40 gives 41-45.
                                        int loadedSize = ds.size();
                                        int selectionSize = loadedSize;
                                        int pageSize = ItemSetView.getPageSize(austinCtx, ctl);
                                        int beginPos = loadedSize == 0 ? 0 :
                                                       Integer.parseInt(
                                                               repaginateStartAtRow) + 1;
                                        int endPos = beginPos;
                                        endPos += selectionSize - endPos < pageSize ?
                                                  selectionSize - endPos : pageSize -
                                                  1;
                                        // A start beyond the end leaves endPos below beginPos. For
                                        // example, start 60 with 45 items gives 61 and 45, which
                                        // resets to the first page, 1-20.
                                        if (endPos < beginPos) {
                                                beginPos = 1;
                                                endPos = Math.min(pageSize, selectionSize);
                                        }
                                        // Title with the window, e.g. Products - 'Spring'  ( Items
                                        // 1 - 20 of 45 ); lookups say Entries instead of Items.
                                        String title2 = title +
                                                        (ctl.isLkp() ? " ( Entries " : " ( Items ") +
                                                        beginPos + " - " + endPos + " of " + selectionSize +
                                                        " )";
                                        // displaySelectionListAttributes receives the request,
                                        // catalog, data source, selection, rights, button list,
                                        // hidden inputs and the three buffers. The buffers are
                                        // printed right after it: links first, then items, then
                                        // the script.
                                        StringBuffer sbPageLinks = new StringBuffer(5000);
                                        //display
                                        ItemSetView.displaySelectionListAttributes(r, ctl,
                                                austinCtx, ds, sel, subMenu, title2, view, modify, delete, buttonList,
                                                sbPageLinks, items, hiddenHTML, sb);

                                        // Regular catalogs that have items get no add buttons from
                                        // this page; only lookups do.
                                        if (ctl.isLkp()) // extra buttons for lookups
                                        {
                                        	// we only show the add button if we are on the latest update of the lookup
                                        	if (((IVersioned)ctl).isLatest())
	                                        {
	                                            ItemNodeView.displayAddBulkAddButton(austinCtx, buttonList, nextBackLink, ctl,
	                                                                                 category_tree_id, Checks.CATEGORY_ID_DEFAULT_VALUE);
	                                        }
                                        }
                                        out.write("\n                    ");
                                        out.print(sbPageLinks);
                                        out.write("\n                    ");
                                        out.print(items);
                                        out.write("\n\n                    <script language='JavaScript'>\n\n                        ");
                                        out.print(sb);
                                        // Declared after the printed sb script in the same script
                                        // element, so this definition is the one in effect. An
                                        // item id of -1 is replaced by the checked items, and an
                                        // empty choice stops with an error. Any null argument
                                        // cancels, and after submitting it returns false.
                                        out.write("\n\n                        ////////////////////////////////////////////////////////////////////////////\n                        // XXX hack to overwrite ModifyItemsInDataEntryScreenWA  submit javascript\n                        ////////////////////////////////////////////////////////////////////////////\n\n                        function modifyitemsindataentryscreen_webaction(f, arg0, arg1, arg2, arg3, arg4)\n                        {\n\n                            if(arg0 == null) return false;        f.catalog_id.value=arg0;\n\n                            // overwrite the item ids with the ones selected in checboxes\n                            // if this is set up with -1 as item id, only when the edit button is clicked\n                            if(arg1 == -1)\n                            {\n                                arg1 = getListOfItems();\n\n                                if(arg1 == '')\n                                {\n                                    showError('You must select at least one item.');\n                                    return false;\n                                }\n                            }\n\n                            if(arg1 == null) return false;        f.item_ids.value=arg1;\n                            if(arg2 == null) return false;        f.version_id.value=arg2;\n                            if(arg3 == null) return false;        f.category_tree_id.value=arg3;\n                            if(arg4 == null) return false;        f.category_id.value=arg4;\n                            f.submit();return false;\n                        }\n                    </script>\n                    ");
                                }
                                else {
                                        // An empty selection is shown as a TableBean carrying the
                                        // 'No items found.' message.
                                        out.println("<p>");
                                        TableBean tb = new TableBean(null, austinCtx, subMenu, title, 1,
                                                null, null);
                                        tb.setMsgIfEmpty("No items found.");
                                        out.println(tb.displayTable());
                                        out.println("<p>");

                                        // we only show the add button if we are on the latest version of the catalog
                                        if (((IVersioned)ctl).isLatest())
                                        {
                                            ItemNodeView.displayAddBulkAddButton(austinCtx, buttonList, nextBackLink, ctl,
                                                                                 category_tree_id, Checks.CATEGORY_ID_DEFAULT_VALUE);
                                        }
                                }
                                // Bookmark data for the list page: the selection id packed as a
                                // query string, and the selection name escaped for the
                                // single-quoted JS string. A null name prints as null.
                                if (null != sel) {
                                        currSelectionName = sel.getName();
                                        currSelectionId = sel.getId();
                                }


                                out.write("\n\n<script language='JavaScript'>\n\npage_bookmark_mylinks_extra = '");
out.print(StringUtils.packQueryString("selection_id=" + currSelectionId));
                                out.write("';\npage_bookmark_mylinks_title = 'Selection - ");
out.print(currSelectionName == null ? null : StringUtils.escapeForJS(currSelectionName));
                                out.write("';\n\n</script>\n\n");
// The scroller from the look receives the button list, and the buttons follow. Both are written
// after every button has been added.
out.print(austinCtx.getGUIContext().getLook().getScroller(subMenu, buttonList));
                                out.write("\n");
out.print(buttonList.toString());
                                out.write("\n\n");
                                out.write("\n");
                                out.write("\n");
                                out.write("\n");
                                out.write("\n\n\n<!-- start footer -->\n\n");
                        }


                        // Body timing ends here. It covers the action, the list rendering and the
                        // buttons.
                        austinCtx.getPerfLog().end("Page::Body::" + austinCtx.getPageURL(subMenu));


                        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

                        try
                        {
                                perfHeader.stop();
                                out.println("sPerformance += \"[Server (ms): " + perfHeader.getDiff() + "]\";");
                                // The server time is reported under this page's key; a failure
                                // here only prints a stack trace.
                                AustinPerformance.update(subMenu, perfHeader.getDiff());
                        }
                        catch(Throwable e2) { e2.printStackTrace(); }

                        out.write("\n// alert(sPerformance);\n</script>\n\n");
 out.println(austinCtx.getGUIContext().getLook().
                                displayBottomRow(subMenu));
                        out.write("       \n\n</body>\n</html>\n");
                        out.write("\n");
                        out.write("\n");
                        }
                }
                // Trailing text written after any of the branches, including when neither id was
                // valid.
                out.write("\n\n");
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
        catch (Throwable e) {
                String s = new StringBuffer()
                                .append("<script language=\"JavaScript\">\n")
                                .append("top.document.location.href = \"")
                                .append(Tools.getURL(austinCtx,
                                        ResourceList.PAGE_OBJ_STATIC_ERROR))
                                .append("\"\n")
                                .append("</script>\n")
                .toString();
                // Failures while logging or formatting are swallowed, so the finally still writes
                // s, which is at least the redirect script.
                try
                {
                        // Only Throwables that are not an AustinException are logged here, under
                        // the logger 'jsp.footer'.
                        if (!(e instanceof AustinException)) {
                                Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                        }
                        // When the configuration value exception_visible is exactly 'true' and the
                        // user isAustin, the redirect is replaced by the stack trace rendered
                        // through UtilBean.showError.
                        if (Configuration.getValue("exception_visible", "").
                                        equals("true") &&
                                austinCtx.isAustin()) {
                                CharArrayWriter cw = new CharArrayWriter(1000);
                                PrintWriter pw = new PrintWriter(cw);
                                e.printStackTrace(pw);
                                s = UtilBean.showError(austinCtx, cw.toString());
                                pw.close();
                        }
                }
                catch (Throwable t)
                {
                        // the error script is written in any case
                }
                finally
                {
                        out.println(s);
                }
        }
        finally
        {
                // Bookkeeping after every path of the page logic, including the returns. It
                // releases DB resources, closes the whole-page entry, and dumps the performance
                // log between useTransaction and commit, so any database work done by the dump is
                // committed. On failure that work is rolled back, and cleanUp runs again in every
                // case.
                try {
                        austinCtx.getDBContext().cleanUp();
                        austinCtx.getPerfLog().end("Page::" + austinCtx.getPageURL(subMenu));
                        austinCtx.getDBContext().useTransaction();
                        austinCtx.getPerfLog().dump();
                        austinCtx.getDBContext().commit();
                } catch (Throwable e2) {
                        // Rollback of the transaction opened for the performance dump. The failure
                        // is printed and logged under 'jsp.footer', not rethrown.
                        austinCtx.getDBContext().rollback();
                        e2.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", e2);
                } finally {
                        austinCtx.getDBContext().cleanUp();
                }
                // Matches registerJSP at the start of the page logic.
                FuzaoThread.unregisterThread();
        }

        // Forward to the URL registered on the GUI context, with its parameters as query string
        if (null == austinCtx || null == austinCtx.getGUIContext()
                        || !austinCtx.getGUIContext().isJSPForwardSet()) {
                // No forward registered: only blank lines are added, and the page written above is
                // the response.
                out.write("\n");
                out.write("\n");
                out.write("\n");
        } else {
                // Builds the query string from the forward parameters. The first entry opens with
                // '?' and the rest are joined with '&', so {a=1, b=2} gives ?a=1&b=2 in the map's
                // iteration order, which a HashMap does not fix. Keys and values are appended
                // exactly as stored.
                StringBuffer forwardParams = new StringBuffer("");
                HashMap jspForwardParams = austinCtx.getGUIContext().getJSPForwardParams();
                if (null != jspForwardParams && jspForwardParams.size() > 0) {
                        int i = 0;
                        Iterator iterator = jspForwardParams.entrySet().iterator();
                        while (iterator.hasNext()) {
                                Map.Entry entry = (Map.Entry) iterator.next();
                                String key = (String) entry.getKey();
                                String value = (String) entry.getValue();
                                if (i == 0) {
                                        forwardParams.append("?" + key + "=" + value + "");
                                } else {
                                        forwardParams.append("&" + key + "=" + value + "");
                                }
                                i++;
                        }
                }
                // Discards page text still in the buffer, so only the forward target's output
                // reaches the client.
                out.clear();
                pageContext.forward(austinCtx.getGUIContext().getJSPForwardURL() + forwardParams.toString());
        }
    } catch (Exception ex) {
        // Exceptions raised outside the inner catch land here, for example from context creation,
        // the login forward, the bookkeeping or the final forward. Buffered text is cleared, and
        // the page context hands the exception to the container's error handling.
        if (out != null && out.getBufferSize() != 0) {
            out.clearBuffer();
        }
        if (pageContext != null) {
            pageContext.handlePageException(ex);
        }
    } catch (Error err) {
        // Errors pass through unchanged; any other non-Exception Throwable is wrapped so the
        // method keeps its declared exceptions.
        throw err;
    } catch (Throwable t) {
        throw new ServletException(t);
    } finally {
        // Flushes whatever the writer still holds, then returns the page context to the factory
        // that supplied it.
        if (out instanceof JspWriterImpl) {
            ((JspWriterImpl) out).flush();
        }
        if (_jspxFactory != null) {
            _jspxFactory.releasePageContext(pageContext);
        }
    }
  }
}
