/*
 * Serves a popup page for searching a lookup table and picking one of its entries; the chosen key
 * is written back into a field of the window that opened the popup. _jspService sets up the page
 * context and makes sure the session holds an AustinContext. It then checks login and page
 * privileges, forwarding away when either fails, and reads the request parameters to configure the
 * catalog, search and search-parameter select beans. Depending on the session search bean, it
 * renders either a full search form (posting back here) or an aggregate search form. A
 * "full_search" submission builds a dynamic selection whose item ids narrow the lookup table
 * listing, and "save_search_parameters" stores the criteria in a transaction. A finally block
 * cleans up the DB context and writes the performance log, and afterwards the page either closes
 * its HTML or forwards to a URL stored in the GUI context.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.BooleanBean;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.DocBean;
import austin.austinBeans.SearchBean;
import austin.austinBeans.SearchParametersBean;
import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgCtgCatalogTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.screen.Search;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCtg;
import austin.selectBeans.SelectSearch;
import austin.selectBeans.SelectSearchParameters;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.view.HTMLWidget;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.InputCtrl;
import austin.web.webobjects.controls.RadioInputCtrl;
import austin.web.webobjects.controls.SelectInputCtrl;
import austin.web.webobjects.controls.TextInputCtrl;
import austin.web.webobjects.validators.ConditionalValidator;
import austin.web.webobjects.validators.TypeValidator;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
import trigo_content.controls.CatalogAttrsCtrl;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.IDynamicSelection;
import trigo_content.interfaces.ILookupTable;
import trigo_content.view.ItemAction;
import trigo_content.view.ItemSearchView;
import trigo_content.view.LookupTableView;

import trigo_element.common.ArrayIdSource;
import trigo_element.common.CategorySpecAttrib;
import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.IIdSource;
import trigo_element.interfaces.IUnique;
import trigo_element.interfaces.IVersioned;
import trigo_element.view.AbstractEntrySearchView;

/**
 * Servlet whose _jspService runs once per request; the static fields below are shared by every
 * request this class serves, while everything else lives in locals of _jspService.
 */
public class lkp_table_popup extends HttpJspBase {

    /**
     * Page identifier passed to the context for the page URL, the page id used in privilege
     * checks, performance-log labels, table beans and the back link; it is reassigned to the same
     * constant further down on every request.
     */
    static int subMenu = ResourceList.PAGE_OBJ_LKP_TABLE_POPUP;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/lkp_table_popup.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    static Logger logger = Logger.getLogger("jsp.lkp_table_popup");

    private boolean _jspx_inited = false;
    /**
     * Called at the start of every request; it only marks the instance as initialized, and being
     * synchronized it briefly serializes that first step across concurrent requests.
     */
    public final synchronized void _jspx_init() throws JasperException {
            _jspx_inited = true;
    }

    /**
     * Handles one request end to end; all markup goes through the buffered JspWriter, which is why
     * each forward first calls out.clear() to discard what was already buffered.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        AustinContext ctx = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // This content type is only provisional; it is replaced below by one carrying the
            // charset from Const.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a page context that requires a session (so getSession returns one) and uses
            // an 8192-byte buffer with autoflush; only content still in that buffer can be
            // discarded before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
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

// --- automatically prevent displayed page from being cached in NN, MSIE or Proxy
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1

            out.write("\n\n");
            out.write("\n\n");
            // Overrides the earlier ISO-8859-1 content type with the application-wide charset;
            // this works because nothing has been flushed to the client yet.
            response.setContentType(("text/html; charset=" + Const.CHARSET_VALUE));
            out.write("\n");


    // Locking on the session makes the check-then-create of the context atomic, so two concurrent
    // requests from one session cannot each create and store a different AustinContext.
    synchronized (session) {
        if ((ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null ){
    	    try {
    	        // Beans.instantiate loads the class through this servlet's class loader; any
    	        // failure is wrapped in a ServletException, which the outer catch turns into a
    	        // page exception.
    	        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
    	    } catch (Exception exc) {
    	        throw new ServletException (" Cannot create bean of class austin.context.AustinContext", exc);
    	    }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }

            out.write("\n");


  // When the security context is not valid (no logged-in user), the current request URI is
  // validated and stored as the forward target, so the login page can send the user back here
  // afterwards.
  if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()){
    HttpServletRequest fwdRequest = new FuzaoRequest(request);
    String forwardURL = ctx.getGUIContext().validateGotoURL(fwdRequest.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(forwardURL);

            out.write("\n");
 // After the forward the method returns at once; the outer finally still flushes and releases the
 // page context.
 out.clear(); pageContext.forward((Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+""));
    return;
  }

 // From here on, any Throwable is turned into a redirect script to the static error page, and the
 // matching finally always cleans up the DB context, closes the performance log and unregisters
 // the thread.
 try {
     // Registers this page's URL with the current thread; the call is paired with
     // FuzaoThread.unregisterThread in the finally block below.
     FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
     // Every request parameter below is read through this wrapper rather than the raw request.
     FuzaoRequest request_fuzao = new FuzaoRequest(request);

     // prologue
     ctx.getPerfLog().reset();
     // The perf log is reset first so that this request's "Page::" entry, closed and dumped in the
     // finally block, holds only this page's timings.
     ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

   // sub menu access
   boolean fDeniedNoPrivilege =
                (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
                &&
                ((subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                 ((subMenu != ResourceList.PAGE_OBJ_RENDERER)) &&
                 (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                 (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)) ;

    // Access is refused when the page's "<pageId>__view" action is not granted (unless subMenu is
    // one of the exempted pages) or when the page is limited to users for whom ctx.isAustin() is
    // true and this user is not one.
    boolean fNotAllowed = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    // A page id beginning with "HELP_" has indexOf equal to 0, so help pages skip the denial; for
    // example "HELP_SEARCH" passes, while any other id leads to the no-privilege forward.
    if (fDeniedNoPrivilege || fNotAllowed)
    {
        // allow Austin users to get at help pages.
        if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
        {
            // The context is marked invalid before the buffered output is discarded and the
            // request is forwarded to the no-privilege page.
            ctx.setValid(false);
            out.clear(); pageContext.forward((Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE)+""));
            return;
        }
    }

      // Records this page as the current sub menu in the GUI context before any page markup is
      // produced.
      ctx.getGUIContext().setCurrentSubMenu(subMenu);

   ctx.getCompanyId();

            out.write("\n\n");
            out.write("\n");
            // The head defines the client functions that save search parameters and dynamic
            // selections; the forms they address, full_search_form and
            // save_as_dynamic_selection_form, are emitted later and only in some branches.
            out.write("\n\n\n<html>\n<head>\n\n<title>Trigo</title>\n");
            out.print(UtilBean.getHeadFont());
            // submit_save_search_parameters_form validates the name typed into
            // search_parameters_add_form, copies it into full_search_form's hidden
            // search_parameters_name, and sets save_search_parameters to 'true'; the server reacts
            // to that pair only when doit is full_search or full_aggregate_search.
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n\n<script>\n\nfunction submit_save_as_dynamic_selection_form()\n{\n    var formObj = document.save_as_dynamic_selection_form;\n    formObj.submit();\n    return true;\n}\n\nfunction submit_save_search_parameters_form()\n{\n    var s = checkText(document.search_parameters_add_form.add_option, 'Search Parameter Set Name');\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    var formObj = document.full_search_form;\n    formObj.search_parameters_name.value = document.search_parameters_add_form.add_option.value;\n    formObj.save_search_parameters.value = 'true';\n    //if (check_full_search_form())\n    {\n        document.full_search_form.submit();\n    }\n    return false;\n}\n\n</script>\n\n");

// stylesheet
            out.print(ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n");
            out.print(UtilBean.getAppFont(ctx));
            out.write("\n</head>\n\n<body bgcolor=\"");
            out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
            out.write("\">\n\n");

// Collects the page's buttons: the back link first, then search and select-all buttons in the
// chosen branch; the list is printed inside the full search form and passed to the scroller near
// the end.
ButtonList buttons = new ButtonList();

// parse params
boolean hasError = false;
// lookup_error and hasError accumulate failures while rendering the lookup table and are shown
// together in the "Attention!" paragraph further down.
String lookup_error = "";
// key is the lookup key carried between requests; it is passed to LookupTableView and echoed,
// HTML-escaped, in the hidden fields of both forms this page posts back to itself.
String key = StringUtils.checkString(request_fuzao.getParameter("key"), "");
String edit = StringUtils.checkString(request_fuzao.getParameter("edit"), "");
boolean fRememberSort = true;

// The "-1" default stays only when no table is found; for example, an unknown id without a name
// parameter yields "Lookup Table [-1] not found.", while a found table replaces the name with its
// real one.
String lkp_table_name = StringUtils.checkString(request_fuzao.getParameter("lkp_table_name"), "-1");
// The same id is used twice: to load the lookup table and, through Checks.checkCatalogId, as the
// catalog id, so the lookup table is also handled as a catalog.
int lkp_table_id = StringUtils.checkInt(request_fuzao.getParameter("lkp_table_id"), -1);

// The handle is a property path into the opener window that names the field to fill; the
// HTML-escaped copy feeds hidden fields, and a JS-escaped copy is used in returnToParent.
String form_element_handle = StringUtils.checkString(request_fuzao.getParameter("form_element_handle"), "");

String escaped_form_element_handle = StringUtils.escapeForHTML(form_element_handle);


            out.write("\n\n\n");
            out.write("\n\n\n");
            // getListOfItems starts from the hidden pipe_delim_item_ids value and adds every
            // checked checkbox value and removes every unchecked one; for example, "5_1" plus a
            // checked "9_2" gives "5_1|9_2", and the remove, bulk and move/copy submitters all
            // refuse to act on an empty list.
            out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError('You must select at least one item.');\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = 'Are you sure you want to delete the selected item(s) ?';\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('");
            // The category picker URL is placed inside openSelectCategoryWindow, and the picker
            // reports back through postRes with the chosen category ids.
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
            // postRes refuses a copy with no categories, asks for confirmation before a move with
            // none (which uncategorizes the items), and maps copy, move and recategorize to
            // cp_items, mv_items and recategorize_items; any other action name shows an error.
            out.write("?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert('No categories selected!  A copy will not do anything!');\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) {\n        msg = 'No categories selected. Are you sure you want to UNCATEGORIZE all these items in this hierarchy?';\n    } else {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"You must select an item to be added\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n");
            out.write("\n\n");
 /* sets the active menu */  subMenu = ResourceList.PAGE_OBJ_LKP_TABLE_POPUP;

// Created up front so it exists in both branches, but controls are registered on it only in the
// aggregate search branch.
Form fullAggregateSearchForm = new Form(ctx, "full_aggregate_search_form");

String sSuccessMessage = "";
String sErrorMessage = "";

// The catalog, search and search-parameter beans come from the session basket, so they keep their
// state across requests from the same session.
CatalogBean catalog = SessionBeanBasket.getCtg(ctx);
SearchBean search = SessionBeanBasket.getSearch(ctx);
SearchParametersBean searchParametersBean = SessionBeanBasket.getSearchParametersBean(ctx, search, catalog);
BooleanBean lookupBean = SessionBeanBasket.getBooleanBean(ctx);

// The lookup bean's name is set to "false" on every request, and the "true" test that computes
// fShowLookupAttribs reads it back.
lookupBean.setName("false");
lookupBean.setType("Show Lookup Attributes");

ISelectBean search_sb = new SelectSearch(ctx, search);

// Form vars
String doit = StringUtils.checkString(request_fuzao.getParameter("doit"),"");
// save_search_parameters is 'true' only when the client-side save function filled it;
// search_parameters_name has HTML entities unescaped because it travels through hidden fields.
String save_search_parameters = StringUtils.checkString(request_fuzao.getParameter("save_search_parameters"),"");
String search_parameters_name = StringUtils.unescapeEntities(StringUtils.checkString(request_fuzao.getParameter("search_parameters_name"), ""));

// The catalog id derived from the lookup table id decides below whether the catalog bean is loaded
// and whether isExists becomes false.
int iCatalogId = Checks.checkCatalogId(lkp_table_id+"");

// Security object for catalog search rights, handed to the catalog select bean so it can apply
// those rights.
Object rightsCatalog = ((ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__search);

// May be null when the id matches no current lookup table; that case is reported as "not found"
// when the table is rendered.
ILookupTable lkpTable = ctx.getLkpMgr().getById(lkp_table_id, trigo_content.common.Catalog.CURRENT);

Search querySearch = new Search();

// selected_ids is a pipe-separated list of integer item ids, such as "12|40|7"; when present it
// restricts the lookup table listing unless a full search supplies its own ids.
String strSelectedItemIds = StringUtils.checkString(request_fuzao.getParameter("selected_ids") , "");

IIdSource itemIdSource = null;
ItemDataSource dataSource = null;

if(!strSelectedItemIds.equals("")){

 // Each token is parsed with new Integer, so a non-numeric token throws NumberFormatException;
 // that reaches the catch-all below and redirects to the static error page.
 ArrayList arrSelectedIds = StringUtils.deserialize(strSelectedItemIds, "|");
 int[] itemIds = new int[arrSelectedIds.size()];

  for(int it = 0 ; it< arrSelectedIds.size() ; it++){
    itemIds[it] = new Integer((String)arrSelectedIds.get(it)).intValue();
  }
  // For "12|40|7" the array is {12, 40, 7}, and this id source is handed to toHtml_rememberSort
  // when no full search result replaces it.
  itemIdSource = new ArrayIdSource(itemIds);
 }

// setLkpIncluded(true) is set on the catalog select bean because the catalog id here comes from a
// lookup table id.
ISelectBean catalogSB = new SelectCtg(ctx, catalog, rightsCatalog);
((SelectCtg)catalogSB).setLkpIncluded(true);

ISelectBean searchParamSearchBean = new SelectSearchParameters(ctx, searchParametersBean);

// When saving, the parameter set's name is set before the select bean manager is built from the
// same bean.
if ((doit.equals("full_search") || doit.equals("full_aggregate_search")) && save_search_parameters.equals("true")) {
    ((DocBean)searchParametersBean).setName(search_parameters_name);
}

ISelectBean[] selectBeans = new ISelectBean[]{catalogSB, search_sb, searchParamSearchBean};
// The manager tracks the page sequence across the three select beans; the label and flags passed
// here are shown and used by the manager itself.
SelectBeanManager selectBeanManager = new SelectBeanManager(ctx, request_fuzao, subMenu, "Back to Search", "", false, selectBeans);
// For a non-zero search type past sequence 2, the page jumps to sequence 4 and hides the bean at
// index 2, the search-parameters bean.
if (search.getSearchType()!=0) {
    if (selectBeanManager.getSequence() > 2) {
        selectBeanManager.setSequence(4);
        selectBeanManager.hideBean(2);
    }
}

boolean isExists = true;
// A valid id that has no catalog row for the company sets isExists to false, which skips the
// search UI and shows the "has been deleted" message near the end.
if (Checks.isCatalogIdValid(iCatalogId)) {
  if(GenCtgCtgCatalogTable.getById(ctx, ctx.getCompanyId(), iCatalogId) == null){
    isExists = false;
  } else {
    // Loading the catalog moves the page to sequence 4 and resets the search bean to 0, which
    // selects the full search branch rather than the aggregate one.
    catalog.setBean(ctx.getCatalogMgr().getCatalogById(iCatalogId));
    selectBeanManager.setSequence(4);
    search.setBean(0);
    // When a parameter set name was posted, its saved criteria are loaded from the database into
    // the session bean, so the full search form shows them.
    if (!search_parameters_name.equals("")) {
        ((DocBean)searchParametersBean).setName(search_parameters_name);
        searchParametersBean.fromDb(ctx);
    }
  }
}

// Hidden fields stored with the back link created near the end: they return to sequence 5 and
// repeat the current doit value, HTML-escaped.
StringBuffer arrSavedItems = new StringBuffer(4096);
arrSavedItems.append("<input type=hidden name=sequence value=5>");
arrSavedItems.append("<input type=hidden name=doit value=\""+StringUtils.escapeForHTML(doit)+"\">");

/* back link */
BackLink bl = new BackLink(request_fuzao);
// The back link built from this request is the first button, and bl.getIntoForm embeds it in the
// forms so it survives each post.
buttons.addButton(ctx, bl);

int iOption = 0;
int iOptionSize = 0;
boolean isCategoryCapable = false;

boolean fEdit = false;
boolean fView = false;
boolean fAdd = true;//indicates either view/edit or add button

//check access rights
boolean fSearch = true;
((IUserData)ctx.getSecurityContext()).getUserId();
ctx.getCompanyId();

// fSearch is the only flag read afterwards: for a non-lookup catalog it becomes false without the
// Catalog__search right on the catalog's object group, while lookup tables and sequences below 2
// always allow searching.
if(selectBeanManager.getSequence() >= 2 )
{
    ICatalog catalogInfo = catalog.getBean();
  //security check for items at each sequence
  if (!catalogInfo.isLkp()){ //catalog items
    // The object group id scopes every access check that follows to this catalog's group.
    int objectGroup = ((IContainer) catalogInfo).getObjectGroupId();
    if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__modify_items, objectGroup)){
       if(catalogInfo.isModifiable()){
           fEdit = true;
       }
       else{
         fEdit = true;
       }
    }
    //use can delete items
    if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__delete_items, objectGroup)){
      if(catalogInfo.isModifiable()){
        fEdit = true;
        }
        else{
           fEdit = true;
        }
    }
    if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__view_items, objectGroup)){
        fView = true;
    }
    if(!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__search, objectGroup)){
        fSearch = false;
    }
  }
  else{//look up tables
    if(catalogInfo.isModifiable()){
       fEdit = true;
       fAdd = true;
    }
    fView = true;
  }
}
else{
    fView = true;
    fSearch = true;
}

// Without search rights only the message is printed; the result and error messages, the back link,
// the scroller and the popup forms are still written afterwards.
if (!fSearch)
    out.println(UtilBean.showResult(ctx, "You do not have enough privileges to perform a search on this catalog."));
else
{

          out.write("\n\n        ");

// Forcing sequence 4 means the check that follows depends only on isExists.
selectBeanManager.setSequence(4);

 if (isExists && selectBeanManager.isCurrentSequence(4)) {

        // Kept final because it is used inside the anonymous control construction of the aggregate
        // branch as well as by the save and query steps.
        final ICatalog catalogInfo = catalog.getBean();
        catalogInfo.isLkp();

        // ItemAction.doAction is called with the wrapped request and its returned HTML is written
        // before any search UI.
        out.println(ItemAction.doAction(request_fuzao, ctx));

        // The exact expression desired for searching
        String d_rule = StringUtils.checkString(request_fuzao.getParameter("d_rule"), "");

          // ids is never assigned; iManager stays null unless the full search branch runs, and the
          // save and query steps below call it.
          IIdSource ids = null;

          AbstractEntrySearchView iManager = null;

           boolean fShowLookupAttribs = "true".equals(lookupBean.getName());

          // Always true here because sequence 4 was forced just above.
          if (selectBeanManager.isCurrentSequence(4))
          {

            // ############################# full search form handling #####################################

            if (search.getBean().intValue() == 0) {
              // The full search branch shows the key lookup first, then the criteria form; its
              // perf entry is closed at the end of the branch.
              ctx.getPerfLog().begin("Include::cat_full_search_criteria_widget");

              // lookup_error is still empty and hasError false at this point, so the key lookup
              // renders without an error state.
              LookupTableView ltView = new LookupTableView(ctx, lkpTable);

              out.println(ltView.toHtml_KeyLookupTable(request_fuzao, subMenu, key, lookup_error, hasError));

              // Posts back to this page with doit=full_search and the #results anchor, carrying
              // edit, key, lkp_table_id and form_element_handle so the popup keeps its context
              // across the search.
              out.write("\n\n    <form method='post' name='full_search_form' action=\"");
              out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_LKP_TABLE_POPUP) );
              out.write("#results\">\n    <input type='hidden' name='doit' value='full_search'>\n    <input type='hidden' name='sequence' value='2'>\n    <input type=hidden name=edit value='");
              out.print( StringUtils.escapeForHTML(edit) );
              out.write("'>\n    <input type=hidden name=key value='");
              out.print( StringUtils.escapeForHTML(key) );
              out.write("'>\n    <input type=hidden name=lkp_table_id value='");
              out.print( lkp_table_id );
              out.write("'>\n    <input type=hidden name=form_element_handle value='");
              out.print( escaped_form_element_handle );
              out.write("'>\n\n    ");

              out.print( bl.getIntoForm() );

              out.write("\n    ");
              // show full search form
              Form full_search_form = new Form(ctx, "full_search_form");
              // Builds the search controls into full_search_form from the catalog and the
              // session's search parameters; populateCtrls then refills them from the request so
              // criteria survive a post.
              iManager = new ItemSearchView(ctx, catalogInfo, "full_search_form", full_search_form, request_fuzao, searchParametersBean, fShowLookupAttribs);

              iManager.getForm().populateCtrls(request_fuzao);

              // The five headers match the columns produced by the view's data source: include,
              // attribute, negation, predicate and data.
              String[] header = new String[] {
                  "<map title=\"Specify Which Attribute Values to Perform Search On\">Include</map>",
                  "<map title=\"Attribute's Name\">Attribute</map>",
                  "<map title=\"Check to Negate Condition\">Negation</map>",
                  "<map title=\"Predicate the Search Data\">Predicate</map>",
                  "<map title=\"Specify Data to Search For\">Data</map>" };
              TableBean table = new TableBean(null, ctx, subMenu, "Search Criteria", header.length, header, null, "");
              table.setMsgIfEmpty("No search parameters.");
              table.setDataSource(iManager.getDataSource());
              out.println(table.displayTable());
              // The form name is set again after the table is displayed, keeping it equal to the
              // HTML form name used by the JavaScript validation code.
              iManager.getForm().setName("full_search_form");


              // The search button submits only if check_full_search_form passes; that function
              // comes from the form's JavaScript validation code emitted after this form.
              buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "onClick='if(check_full_search_form()){document.full_search_form.submit();}return false'", true));
              // "Select all" submits lookup_entry_form, which is written near the end of the page;
              // this works because the handler runs only on click, after the whole page has
              // loaded.
              buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_SELECT_ALL), "display entire lookup table", "onClick='document.lookup_entry_form.submit();return false;'", true));
              out.write("\n    ");
              // At this point the list holds the back link plus the two buttons just added.
              out.print(buttons );
              out.write("\n\n\n    ");

    out.write("\n        ");
 // Hidden fields close the form: the preselected attributes, the d_rule expression, and the empty
 // search_parameters_name and save_search_parameters fields that the save function fills before
 // submitting.
 out.print( iManager.getPreselectedAttribsHiddenForm(ctx, "search_attributes")); out.write("\n        <input type=hidden name='d_rule' value=\"");
 out.print( StringUtils.escapeForHTML(d_rule) ); out.write("\">\n        <input type=hidden name='search_parameters_name' value=\"\">\n        <input type=hidden name='save_search_parameters' value=\"\">\n\n    </form>\n\n    ");

              // addAttribute validates a hidden control with checkText before submitting
              // add_attr_form; other control types are submitted directly.
              out.write("\n\n<script language=\"JavaScript\">\n\n    function addAttribute(ctrlHandle)\n    {\n\n        if(ctrlHandle.type == \"hidden\")\n        {\n            var s = checkText(ctrlHandle, 'Add Search Attribute');\n\n            if(s != \"\")\n            {\n                showError(s);\n                return;\n            }\n        }\n\n        document.forms.add_attr_form.submit();\n    }\n\n    ");
              // Emits check_full_search_form and the other validation code for full_search_form,
              // which the search button calls.
              out.print( full_search_form.getJSValidationCode() );
              out.write("\n</script>\n\n\n        ");
 ctx.getPerfLog().end("Include::cat_full_search_criteria_widget");  }
            else
            {
                    // The aggregate branch searches by one typed value against chosen
                    // catalog-level and category-level attributes.
                    ctx.getPerfLog().begin("Include::cat_full_aggregate_search_criteria_widget");

              out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n");

              // The client check requires one "include" radio (index 0 is the string row, 1 the
              // number row), a non-empty value for that row, and at least one option selected in
              // either attribute list before submitting.
              out.write("\n\n<script>\n\n\n\nfunction submit_full_aggregate_search_form_button()\n{\n   var f = document.full_aggregate_search_form;\n\n   var cb = f.include;\n   var length = getLength(cb);\n   var selected = -1;    \n   for (var i = 0; i < length; i++)\n   {\n       if(getObject(cb, length, i).checked == true)\n       {\n           selected = i;    \n       }      \n   } \n   if (selected == -1)\n   {    \n       showFormError('No checkboxes selected; at least one attribute must be specified in aggregate_search.');\n       return false;\n   }\n\n   if (selected == 0 && f.string_search_string.value == \"\")\n   {\n       showFormError('No search string specified');\n       return false;\n   }\n\n   if (selected == 1 && f.number_search_string.value == \"\")\n   {\n       showFormError('No search string specified');\n       return false;\n   }\n\n   var b_any_selected = false;\n   var ctg_level = f.catalog_level_attributes;\n   var cat_level = f.category_level_attributes;\n   if ((ctg_level != null) && (!b_any_selected))\n   {\n       b_any_selected = anyOptionsSelected(ctg_level);\n   }\n   if ((cat_level != null) && (!b_any_selected))\n   {\n       b_any_selected = anyOptionsSelected(cat_level);\n   }\n   if (!b_any_selected)\n   {\n       showFormError('No attributes selected; at least one attribute must be selected to search on.');\n       return false;\n   }\n\n   f.submit();\n   return true;         \n}\n\n\nfunction save_as_dynamic_selection_form()\n{\n    var formObj = document.save_as_dynamic_selection_form\n    formObj.submit();\n    return true;\n}\n</script>\n\n\n\n<form method='post' name='full_aggregate_search_form'\n      action=\"");
// Unlike the full search form, this one posts to the catalog full search page, not back to this
// popup.
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_FULL_SEARCH));
              out.write("#results\">\n<input type='hidden' name='doit' value='full_aggregate_search'>\n");
out.print( bl.getIntoForm() );
              out.write("\n\n");

   // Options are the catalog-level spec attributes; the category-level control below is built the
   // same way from the category spec attributes.
   CatalogAttrsCtrl catalog_level_attribs_ctrl = new CatalogAttrsCtrl(
        ctx,
        CategorySpecAttrib.getCtgSpecAttribs(ctx, catalogInfo, false, false).toArray(new CategorySpecAttrib[0]),
        "catalog_level_attributes",
        2,
        false);

   SelectInputCtrl category_level_attribs_ctrl = new CatalogAttrsCtrl(
        ctx,
        CategorySpecAttrib.getCategorySpecAttribs(ctx, catalogInfo, false, false).toArray(new CategorySpecAttrib[0]),
        "category_level_attributes",
        2,
        false);

   TextInputCtrl string_search_field =
        new TextInputCtrl(ctx , "string_search_string", "", 40);

   // The predicate choices depend on the type and on whether the catalog is a lookup table, as the
   // last argument is !isLkp().
   SelectInputCtrl string_search_predicate =
        HTMLWidget.getPredicateWidgetForType(
                ctx,
                BasicTypeEnum.STRING_ENUM,
                "string_search_string_pred",
                "",
                !catalogInfo.isLkp());

   // Both radio controls use the name "include", so the browser allows only one to be checked;
   // their values string_checked and number_checked tell the rows apart.
   RadioInputCtrl string_include_ctrl =
        new RadioInputCtrl(
                ctx ,"include",
                "string_checked",
                false);

   TextInputCtrl number_search_field =
        new TextInputCtrl(ctx , "number_search_string", "", 40);


   SelectInputCtrl number_search_predicate =
        HTMLWidget.getPredicateWidgetForType(ctx, BasicTypeEnum.NUMBER_ENUM, "number_search_string_pred", "", !catalogInfo.isLkp());

   RadioInputCtrl number_include_ctrl =
        new RadioInputCtrl(
                ctx, "include",
                "number_checked",
                false);

   // the number field is only validated when its radio button is selected
   number_search_field.addValidator(new ConditionalValidator(number_include_ctrl,
         new TypeValidator(number_search_field, BasicTypeEnum.NUMBER_ENUM,
               "The search value specified must be a number.")));

   // Registering the controls makes the form validate and populate them; populateCtrls then
   // restores their posted values.
   fullAggregateSearchForm.registerCtrls(new InputCtrl[]{
     catalog_level_attribs_ctrl,
     category_level_attribs_ctrl,
     string_search_field,
     string_search_predicate,
     string_include_ctrl,
     number_search_field,
     number_search_predicate,
     number_include_ctrl});

   fullAggregateSearchForm.populateCtrls(request_fuzao);

   TableBean table_bean = new TableBean(null, ctx, subMenu,
                   "Aggregate Search Criteria", 1, null, null, "");
   table_bean.setMsgIfEmpty("No search parameters.");

   // First row: the catalog-level attribute list with select-all and clear-all buttons that act on
   // that list through the client helpers.
   table_bean.addRow(new String[]{
       "<table>" +
       "        <tr align=\"left\"><td colspan=2 >Select catalog level attributes to include in search</td></tr>" +
       "                   <tr align=\"left\"><td colspan=2>" + catalog_level_attribs_ctrl + "</td></tr>" +
       "           <tr align=\"left\">" +
       "                " +
       "                <td align=\"left\">" +
       UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_SELECT_ALL), "onclick=\"SelectInputCtrl_selectAllOptions(document.full_aggregate_search_form.catalog_level_attributes);return false;\"", true )+
       "</td><td align=\"left\" width=\"100%\">" +
       UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_CLEAR_ALL), "onclick=\"SelectInputCtrl_clearAllOptions(document.full_aggregate_search_form.catalog_level_attributes);return false;\"", true )+
       " </td>" +
"           </tr>" +
"        </table>"
   }, new int[]{4});

  // The category-level row is added only when that control has options; the client check tolerates
  // a missing list by testing it for null.
  if (!category_level_attribs_ctrl.isEmpty())
  {
      table_bean.addRow(new String[]{"         <table>" +
"        <tr align=\"left\"><td colspan=2>Select category level attributes to include in search</td></tr>" +
"           <tr align=\"left\"><td colspan=2>" + category_level_attribs_ctrl + "</td></tr>" +
"           <tr align=\"left\">" +
"                <td align=\"left\">" +
UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_SELECT_ALL), "onclick=\"SelectInputCtrl_selectAllOptions(document.full_aggregate_search_form.category_level_attributes);return false;\"", true )+
"</td><td align=\"left\" width=\"100%\">" +
UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_CLEAR_ALL), "onclick=\"SelectInputCtrl_clearAllOptions(document.full_aggregate_search_form.category_level_attributes);return false;\"", true )+
" </td>" +
"" +
"           </tr>" +
"         </table>"
      }, new int[]{4});
  }

   // The string row is added before the number row, matching the indexes 0 and 1 that the client
   // check uses for the "include" radios.
   table_bean.addHeader(new String[]{"Type", "Data", "Predicate", "Select"});
   table_bean.addRow(new String[]{
           BasicTypeEnum.STRING_ENUM.toString(ctx),
           string_search_field.toString(),
           string_search_predicate.toString(),
           string_include_ctrl.toString()
           });
   table_bean.addRow(new String[]{
          BasicTypeEnum.NUMBER_ENUM.toString(ctx),
          number_search_field.toString(),
          number_search_predicate.toString(),
          number_include_ctrl.toString()
          });

   // The search button first runs the form's generated check function and only when it returns
   // true calls the aggregate submit function with its own checks.
   buttons.addButton(UtilBean.getSubmitButtonJS(ctx,
                ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON),
                  "onClick='if(" + fullAggregateSearchForm.getJSCheckFunction() +
                              ") submit_full_aggregate_search_form_button(); return false'",
                  true));

   table_bean.dontSort();
   // The two empty paragraphs space the criteria table from the content above.
   out.println("<p><p>" + table_bean.displayTable());

              out.write("\n</form>\n\n<script language=\"JavaScript\">\n");
out.print( fullAggregateSearchForm.getJSValidationCode() );
              out.write("\n</script>\n");

              out.write("\n\n");
 ctx.getPerfLog().end("Include::cat_full_aggregate_search_criteria_widget");
            }
          }

        // Catalog id, version and a timestamped rule name are written into
        // save_as_dynamic_selection_form after a full search.
        int ctgId = ((IUnique) catalogInfo).getId();
        int ctgVersion = ((IVersioned) catalogInfo).getVersionId();
        // The rule name reads "selection for search at: " followed by the current date formatted
        // by the date context.
        String rule_name = "selection for search at: " + ctx.getDateContext().addDateForDisplay(new Date()).toString();

        if (doit.equals("full_search") || doit.equals("full_aggregate_search")) {
            // Saving runs in a transaction: the criteria are copied from iManager into the bean,
            // stored only when there is at least one parameter, and rolled back with an error
            // message on any exception.
            if (save_search_parameters.equals("true")) {
                ctx.getDBContext().useTransaction();
                ((DocBean)searchParametersBean).setName(search_parameters_name);
                iManager.populateSearchParameters(searchParametersBean);
                try {
                    // An empty parameter list is not stored, and no commit is issued in that case.
                    if (searchParametersBean.getNumberOfSearchParameters() > 0) {
                        searchParametersBean.toDB(ctx);
                        ctx.getDBContext().commit();
                        sSuccessMessage += "Search parameters [" + StringUtils.escapeForHTML(search_parameters_name) + "] saved successfully.";
                    } else {
                        sErrorMessage += "An empty list of search parameters can not be saved.";
                    }
                } catch (Exception exc) {
                    ctx.getDBContext().rollback();
                    exc.printStackTrace();
                    sErrorMessage += "Search parameters [" + StringUtils.escapeForHTML(search_parameters_name) + "] could NOT be saved.";
                }
            } else if (doit.equals("full_search")) {
                        ctx.getPerfLog().begin("Doit::" + "full_search");

                      String sQuery = null;
                      try{
                      querySearch.buildSelectQuery(ctx, iManager.getCheckedAttributes());
                      sQuery = querySearch.getTranslatedRule();

                      IDynamicSelection src =
                          ctx.getCatalogMgr().buildDynamicSelection(
                                  ctx,
                                  catalogInfo,
                                  rule_name,
                                  sQuery );

                      // The resulting data source supplies the item id source that restricts the
                      // lookup table listing below.
                      dataSource = new ItemDataSource(ctx, src);
                      }
                      catch(AustinException aExc){
                          // On a query error the message is printed and the page returns; the
                          // outer finally blocks still run.
                          aExc.printStackTrace();
                          out.println("Error in executing query.");
                          // skip the rest of the page; cleanup runs in the finally block
                          return;
                      }

              // Holds the translated query so submit_save_as_dynamic_selection_form can post it
              // back with doit=save_search_as_selection.
              out.write("\n\n                        <form method=post name=save_as_dynamic_selection_form action='");
                  out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_LKP_TABLE_POPUP) );
              out.write("'>\n                        <input type=hidden name=doit value='save_search_as_selection'>\n                        <input type=hidden name=rule_name value='");
                  out.print( rule_name );
              out.write("'>\n                        <input type=hidden name=d_rule value=\"");
                  out.print( StringUtils.escapeForHTML(sQuery) );
              out.write("\">\n                        <input type=hidden name=selection_id>\n                        <input type=hidden name=ctg_id value='");
                  out.print( ctgId );
              out.write("'>\n                        <input type=hidden name=selection_id_is_doc_store_path value='false'>\n                        <input type=hidden name=ctg_version value='");
                  out.print( ctgVersion );
              // The "results" anchor is the target of the #results suffix on the search form
              // actions and on the back link.
              out.write("'>\n                        </form>\n\n\n                        <a name=\"results\"></a>\n\n                        ");

                      try {
                          // Any exception thrown by size() is caught and shown as an error
                          // message, so the page goes on to render the table.
                          dataSource.size();
                      } catch (Exception ex) {
                          ex.printStackTrace();
                          out.println(UtilBean.showError(ctx, ex.toString()));
                      }
            }
        }

        try {
            // When the table exists, its real name replaces the parameter value, so the hidden
            // field and later messages use it.
            if(lkpTable != null) {
                lkp_table_name = lkpTable.getName();

                // After a full search the selection's ids replace any selected_ids source, so the
                // table shows only matching entries.
                if (dataSource != null)
                    itemIdSource = dataSource.getItemIdSource();

                LookupTableView ltView = new LookupTableView(ctx, lkpTable);
                // Renders the table entries for the key, remembering the sort, with the current
                // error state and the chosen item id source.
                out.println(ltView.toHtml_rememberSort(request_fuzao, subMenu, fRememberSort, key, false, null, null, lookup_error, hasError, itemIdSource));
            }
            else {
              // A missing table is not thrown; it is recorded so the "Attention!" paragraph
              // reports it.
              hasError = true;
              lookup_error += "Lookup Table [" + lkp_table_name + "] not found.";
            }
        } catch(Exception ex) {
             // Any rendering failure only appends "Exception" to the error text; the stack trace
             // goes to standard error.
             hasError = true;
             lookup_error += "Exception";
             ex.printStackTrace();
        }

        // With key "A1" and a missing table named "T", the paragraph reads "Error looking up table
        // entry for 'A1': T not found." inside the "Lookup Table [...]" wording built above.
        if (hasError) {

                                                    out.write("\n        ");
                                                    out.print( ctx.getGUIContext().getLook().startParagraph(subMenu, "Attention!", -1) );
                                                    out.write("\n        Error looking up table entry for '");
                                                    out.print( StringUtils.escapeForHTML(key) );
                                                    out.write("': ");
                                                    out.print( StringUtils.escapeForHTML(lookup_error) );
                                                    out.write("\n        ");
                                                    out.print( ctx.getGUIContext().getLook().endParagraph() );
                                                    out.write("\n    ");
                                                } /* if has Error */

                      // Closes the "Doit::full_search" perf entry whenever the search block ran.
                      ctx.getPerfLog().end("Doit::" + "full_search");
 }
}
            // show messages if any
            if(!"".equals(sSuccessMessage)) {
                // Success and error messages come only from the save attempt above.
                out.println(UtilBean.showResult(ctx, sSuccessMessage ));
            }
            if(!"".equals(sErrorMessage)) {
                out.println(UtilBean.showError(ctx, sErrorMessage));
            }
            // Registers a back link to this page's #results anchor, titled with the page title and
            // carrying the hidden sequence and doit fields.
            new BackLink(request_fuzao).addNewLink(
                    ctx.getPageURL(subMenu) + "#results",
                    ctx.getPageTitle(subMenu),
                    arrSavedItems.toString()
                    );

            // Shown when the catalog id was valid but its row no longer exists for the company.
            if(!isExists){
                out.println(UtilBean.showError(ctx, "The catalog you have selected has been deleted."));
            }

    // The scroller receives the same button list that was printed inside the full search form.
    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));

              out.write("\n\n<script language='JavaScript'>\n\npage_bookmark_mylinks_extra = '");
                  // The bookmark extra packs the catalog id and the URL-encoded, entity-escaped
                  // search parameter set name.
                  out.print( StringUtils.packQueryString("ctg_id="+((IUnique)catalog.getBean()).getId()+"&search_parameters_name="+URLEncoder.encode(StringUtils.escapeWithEntities(((DocBean)searchParametersBean).getName()))) );
              out.write("';\n\n\n");

  // try to get a title
  String catTitle = catalog.getName();
  // A null, "-1" or empty catalog name leaves the catalog part out of the title.
  if (catTitle == null || catTitle.equals("-1") || catTitle.equals("")) { // could be lookup table
     catTitle = null;
  }
  // With parameter set "Q" and catalog "C" the title suffix is " - Q [C]", giving "Catalog Search
  // - Q [C]"; with neither it stays "Catalog Search".
  String title = StringUtils.escapeForJS((((DocBean)searchParametersBean).getName().equals("")?"":            (" - " + ((DocBean)searchParametersBean).getName()))+
                    (catTitle != null ? " [" + catTitle + "]" : "")
                   );

              // returnToParent cancels with an alert if the opener is gone; otherwise it
              // optionally sets the target field and always closes the popup.
              out.write("\npage_bookmark_mylinks_title = 'Catalog Search"); out.print(title); out.write("'\n\n\n</script>\n\n<script language='JavaScript'>\n\nfunction isHere() {\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n\nfunction check_lookup_entry_form() {\n    var f = document.lookup_entry_form;\n    f.submit();\n}\n\nfunction returnToParent(key) {\n    if (!isHere())\n        alert(\"Source window closed. Operation canceled\");\n    else\n    {\n        ");
      // The handle is split on dots, brackets and quotes and walked from the opener window,
      // skipping empty parts; for example "document.f['price']" reaches opener.document.f.price,
      // whose value becomes the key and whose onchange, if present, is fired. An empty key or
      // handle sets nothing.
      out.print( !"".equals(form_element_handle) ? "if (key != '') { var path = '" + StringUtils.escapeForJS(form_element_handle) + "'.split(/[.\\[\\]'\"]+/); ctrl = opener; for (var p = 0; p < path.length && ctrl; p++) { if (path[p] != '') { ctrl = ctrl[path[p]]; } } if (ctrl) { ctrl.value = key; if (ctrl.onchange) { ctrl.onchange(); } } }" : "");
              // Posts back to this page with the table context but no doit or selected_ids, so
              // neither a search nor an id restriction applies and the table lists all its
              // entries.
              out.write("\n        self.close();\n    }\n}\n\n</script>\n\n\n<form method=post name=\"lookup_entry_form\" action=\"");
      out.print( Tools.getURL(ctx, subMenu));
              out.write("\" onsubmit='check_lookup_entry_form(); return false;'>\n   <input type=hidden name=edit value='");
      out.print( StringUtils.escapeForHTML(edit));
              out.write("'>\n   <input type=hidden name=lkp_table_name value='");
      out.print( StringUtils.escapeForHTML(lkp_table_name));
              out.write("'>\n   <input type=hidden name=lkp_table_id value='");
      out.print( lkp_table_id);
              out.write("'>\n   <input type=hidden name=key value='");
      out.print( StringUtils.escapeForHTML(key));
              out.write("'>\n   <input type=hidden name=form_element_handle value='");
      out.print( escaped_form_element_handle);
              out.write("'>\n</form>\n\n");
      // The close button passes an empty key, so returnToParent just closes the window without
      // touching the opener's field.
      buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW), "close without populating parent window's form field", "onClick='returnToParent(\"\");return false;'", true));
      buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_SELECT_ALL), "display entire lookup table", "onClick='document.lookup_entry_form.submit();return false;'", true));
              out.write("\n\n");
              out.write("\n\n");
      // Emits the table-related form produced by TableBean for this page and request.
      out.print(TableBean.displayForm(ctx, request_fuzao, subMenu, true));

              out.write("\n\n</body>\n");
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
	                  	 // The default response is a script that sends the top window to the
	                  	 // static error page.
	                  	 String sDefaultRedirect = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
	                  	 +"</script>\n";
	                  	 try{
	                  	 	// Only exceptions that are not AustinException are logged as errors
	                  	 	// here.
	                  	 	if (!(t instanceof AustinException)) {
	                  	 		Logger.getLogger("jsp.footer").error("Not an AustinException", t);
	                  	 	}
	                  	 	// show the stack trace to Austin users if exception_visible is set
	                  	 	if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()){
              					// When the "exception_visible" setting is "true" and
              					// ctx.isAustin() is true, the stack trace is shown as an error
              					// instead of redirecting.
              					CharArrayWriter chaw = new CharArrayWriter(1000);
              					PrintWriter pw = new PrintWriter(chaw);
              					t.printStackTrace(pw);
              					sDefaultRedirect = UtilBean.showError(ctx, chaw.toString());
              					pw.close();
              				}
              			}
              			 catch(Throwable th){}
              			 finally{
	                  	 // Printed even if building the trace fails, because such failures are
	                  	 // swallowed by the empty catch.
	                  	 out.println(sDefaultRedirect);
                  	 }
                  } finally {
                      try {
                          // The DB context is cleaned up before and after the perf-log
                          // transaction, so that transaction starts and ends with a cleaned-up
                          // context.
                          ctx.getDBContext().cleanUp();
                          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                          // The performance log is dumped inside its own transaction and
                          // committed; any failure rolls it back and is logged under "jsp.footer".
                          ctx.getDBContext().useTransaction();
                          ctx.getPerfLog().dump();
                          ctx.getDBContext().commit();
                      } catch (Throwable th) {
                          ctx.getDBContext().rollback();
                          th.printStackTrace();
                          Logger.getLogger("jsp.footer").error("Performance: rollback", th);
                      } finally {
                          ctx.getDBContext().cleanUp();
                      }

                      // Pairs with FuzaoThread.registerJSP at the start and runs whether the page
                      // succeeded, failed or returned early.
                      FuzaoThread.unregisterThread();
                  }

    // forward if requested, otherwise close the page
    if(null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet())
    {
            // Without a pending forward the page simply closes its HTML.
            out.write("\n");
            out.write("\n");
            out.write("\n</html>\n");
    }
    else
    {
        // Forward parameters are appended as a query string without encoding: the first gets "?",
        // the rest "&", so {a=1, b=2} gives "?a=1&b=2" in HashMap iteration order.
        StringBuffer fwdParams = new StringBuffer("");
        HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
        if(forwardParams != null && forwardParams.size() > 0)
        {
            int paramCount = 0;

            for(Iterator i = forwardParams.entrySet().iterator(); i.hasNext(); ++paramCount)
        	{
        		Map.Entry e = (Map.Entry)i.next();
        		String paramName = (String)e.getKey();
        		String paramValue = (String)e.getValue();
        		if(paramCount == 0)
        		    fwdParams.append("?" + paramName + "=" + paramValue + "");
        		else
        		    fwdParams.append("&" +paramName + "=" + paramValue + "");
        	}
        }
        // Buffered output is discarded before forwarding to the stored URL.
        out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + fwdParams.toString());
    }

        } catch (Exception ex) {
            // Any buffered output is discarded before the page context handles the exception.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error err) {
            // Errors are rethrown unchanged, and any other Throwable is wrapped in a
            // ServletException.
            throw err;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // The writer is flushed and the page context released on every path, including the
            // early returns.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
