/*
 * Renders an HTML popup that lists the items of one category in one catalog, chosen by the cat_id,
 * ctr_id and ctg_id request parameters. Each request gets or creates the session's AustinContext
 * and forwards to the login page if its security context is not valid. It forwards to the
 * no-privilege page if the view check or the Austin-only flag fails. It then writes the page head,
 * the client-side scripts for item actions, and either a one-row "No items returned." table or the
 * header and body that ItemSetView.displayItemPopupAttributes builds, followed by the button list
 * and a timing script. Errors become a redirect script, the DB context is cleaned up and the perf
 * log committed, and a forward URL stored on the GUI context is followed at the very end.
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
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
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
import trigo_content.view.ItemSetView;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * JSP page implementation class item_list_popup
 *
 */
public class item_list_popup  extends HttpJspBase {

	/**
	 * Page object id shared by every instance; it drives the privilege lookup, page URL, title,
	 * perf log label and AustinPerformance statistics below.
	 */
	static int subMenu;
	static {
			subMenu = ResourceList.PAGE_OBJ_ITEM_LIST_POPUP;
	}

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/item_list_popup.jsp#1 $";
    static final String cvsTagName  = "$Name:  $";
    private boolean _jspx_inited = false;
    /**
     * Only flips the flag on its first call and performs no other setup; synchronized so that
     * concurrent first requests see a single transition.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (_jspx_inited == false) {
                _jspx_inited = true;
        }
    }
  /**
   * Handles every request to this page; all paths, including the early returns after a forward,
   * pass through the outer finally that releases the page context.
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
            // The session is required and output goes to an 8192-char buffer, so as long as less
            // than that has been written, out.clear() before each forward below can still discard
            // it and the headers can still change.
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

	// Three headers together keep the browser and proxies from serving a cached copy, so each
	// opening of the popup reflects current data.
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      ((ServletResponse) response).setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
      out.write("\n");
 AustinContext da = null;
      // Locking the session keeps two concurrent requests of one session from each creating a
      // context and overwriting the other's attribute.
      synchronized (session) {
        da = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (da == null){
          try {
            da = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception e) {
			throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
          }
          pageContext.setAttribute("ctx", da, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');

	ISecurityAuthenticationHandler ah = (ISecurityAuthenticationHandler) da.getSecurityContext();

    // For an invalid login, the requested URI is passed through validateGotoURL and stored as the
    // forward URL, then the request is forwarded to the login page.
    if(!ah.isValid()) {
        FuzaoRequest fr = new FuzaoRequest(request);
        String gotoUrl = da.getGUIContext().validateGotoURL(fr.getRequestURI());
		da.getGUIContext().setJSPForwardURL(gotoUrl);

      out.write("\n");
// The return sits outside the inner try, so the perf log and DB cleanup of its finally do not run
// on this path.
out.clear();pageContext.forward(Tools.getURL(da, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
return;
 } 
try
	{
    
    // Paired with FuzaoThread.unregisterThread() in the inner finally, which also runs on the
    // no-privilege return below.
    FuzaoThread.registerJSP(da.getPageURL(subMenu));
    
    FuzaoRequest fr = new FuzaoRequest(request);
    // Resets the perf log for this request; the matching end, dump and commit happen in the inner
    // finally.
    da.getPerfLog().reset();
    da.getPerfLog().begin("Page::" + da.getPageURL(subMenu));
	
	ISecurityAccessHandler accessHandler = (ISecurityAccessHandler) da.getSecurityContext();


	// The page is refused only if it is none of the listed exempt pages and the view action id,
	// e.g. pageId + "__view", is denied; hasAccess is evaluated only once subMenu differs from the
	// no-privilege and sign-out pages.
	boolean accessNotOK = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
						  (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
						  (!accessHandler.hasAccess(ObjectActionInfo.getObjectActionId(da.getPageId(subMenu) + "__view"))) &&
						  (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
						  (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
						  (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
						  (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
	
	// True only when the page is flagged Austin-only and the current context is not an Austin
	// context.
	boolean austinOnly =  da.getPageAustinOnlyFlag(subMenu) && !da.isAustin();
	
	// Pages whose id starts with "HELP_" stay usable even when the view privilege check or the
	// Austin-only flag fails; every other page marks the context invalid here and forwards to
	// the no-privilege page.
	if((accessNotOK || austinOnly) && (da.getPageId(subMenu).indexOf("HELP_") != 0)) {
		da.setValid(false);
		out.clear();pageContext.forward(Tools.getURL(da, ResourceList.PAGE_OBJ_NO_PRIVILEGE)+"");
		return;
	}

	// Stores this page as the current sub-menu on the session's GUI context.
	da.getGUIContext().setCurrentSubMenu(subMenu);

	da.getCompanyId();
    
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      // initialTime is taken in the browser as the body is parsed; the performance script at the
      // end subtracts it to report client milliseconds.
      out.write("\n\n<script>\nvar initialTime = (new Date()).valueOf();\n</script>\n");
// Started here and stopped in the performance block near the end, so the reported server time
// covers rendering of the page body.
AustinTimer aTimer = new AustinTimer();

   // Example: "fr_CA_X" gives Locale("fr","CA","X") and "de" gives Locale("de","","");
   // StringTokenizer skips empty tokens, so "_CA" makes "CA" the language.
   if (null != fr.getParameter("language")) {
       String param = fr.getParameter("language");
       String language = "";
       String country = "";
       String variant = "";
       // tokens are taken in the order language, country, variant
       StringTokenizer st = new StringTokenizer(param, "_");
       if (st.hasMoreTokens()) {
           language = st.nextToken();
           if (st.hasMoreTokens()) {
               country = st.nextToken();
               if (st.hasMoreTokens()) {
                   variant = st.nextToken();
               }
           }
       }
       // The locale is stored on the session's context, so it also applies to later pages in the
       // same session.
       da.getLocaleContext().setLocale(new Locale(language, country, variant));
   }
      out.write("\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(da,subMenu) );
      out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write('\n');
      out.print( da.getGUIContext().getLook().getStyleSheet());
      out.write('\n');
      out.print( UtilBean.getAppFont(da));
      out.write("\n\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");
      // pagectx starts as an empty object that later scripts on the page can fill.
      out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
      out.write("\n");
TableBean tbl;
      out.write("\n");
      // getListOfItems starts from the hidden pipe_delim_item_ids value, adds each checked box
      // value and removes each unchecked one, giving "id1_version1|id2_version2"; the submit
      // functions copy that list into hidden forms and refuse to submit when it is empty. The move
      // and copy functions only store action_name and open the category selection popup, whose URL
      // is inserted next.
      out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError('You must select at least one item.');\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = 'Are you sure you want to delete the selected item(s) ?';\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('");
      out.print( Tools.getURL(da, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
      // postRes closes the selection window and re-reads the selected items. An empty destination
      // list aborts a copy with an alert and asks for confirmation before a move that
      // uncategorizes. It maps copy, move and recategorize to cp_items, mv_items and
      // recategorize_items; any other action shows an error.
      out.write("?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert('No categories selected!  A copy will not do anything!');\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) {\n        msg = 'No categories selected. Are you sure you want to UNCATEGORIZE all these items in this hierarchy?';\n    } else {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"You must select an item to be added\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n");
      out.write("\n\n<script src=\"/js/tools.js\"></script>\n<script src=\"/js/tree.js\"></script>\n");

StringBuffer msg;

StringBuffer hidden;

ItemDataSource src = null; ICatalog cat = null;

// The checked ids are tested with isCategoryIdValid and isCatalogIdValid below; ctr_id is not
// tested there and is used directly to fetch the category tree.
int cat_id = Checks.checkCategoryId(fr.getParameter("cat_id"));
int ctr_id = Checks.checkCategoryTreeId(fr.getParameter("ctr_id")); 
int ctg_id = Checks.checkCatalogId(fr.getParameter("ctg_id"));

// These hidden fields are passed to displayItemPopupAttributes, so forms it builds can carry the
// three ids.
hidden = new StringBuffer(5000);
hidden.append("<input type=hidden name=cat_id value="+cat_id+">\n");
hidden.append("<input type=hidden name=ctr_id value="+ctr_id+">\n");
hidden.append("<input type=hidden name=ctg_id value="+ctg_id+">\n");

// Collects JavaScript that is emitted inside the script block after the button list.
msg = new StringBuffer(5000);

 // Begins with a single close-window button; displayItemPopupAttributes receives the list, and the
 // list is printed below the table in both branches.
 ButtonList bl = new ButtonList();        
 bl.addButton(UtilBean.getSubmitButtonJS(da, 
				          da.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW), "onclick='self.close(); return false;'", true));
	String cat_name = "";
    int itmCount = 0;
    String msg_hdr = "";

	// Both the category id and catalog id must be valid; otherwise itmCount stays 0 and the
	// empty-table branch is taken.
	if(Checks.isCategoryIdValid(cat_id) && Checks.isCatalogIdValid(ctg_id)) {
		cat = da.getCatalogMgr().getCatalogById(ctg_id); 
			
        ICategory c = da.getCatalogMgr().getCategoryTreeById(ctr_id).getCategory(cat_id);

		CategorySelection cs = new CategorySelection(da, cat, c);
		src = new ItemDataSource(da, cs);

		int newCount = src.size(); 
		// The first full path is joined with the placeholder character U+F8FF and HTML-escaped,
		// and then each placeholder is replaced by the delimiter image's markup, so the image tag
		// itself is not escaped.
		cat_name = StringUtils.escapeForHTML((String) c.getFullPaths("\uf8ff", true).get(0));
        cat_name = StringUtils.replaceString(cat_name, "\uf8ff", da.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER).toString(-1, -1, "absmiddle"));
		itmCount = newCount;

		// Example: a count of 1 gives "1 item in category 'X'" and a count of 3 gives "3 items in
		// category 'X'".
		if(itmCount == 1) {
			msg_hdr = "1 item";						
		} else {
			msg_hdr = itmCount + " items";
		}
		
		msg_hdr += " in category '" + cat_name + "'";
	
	} else {
		itmCount = 0;
	}

    // A count of zero covers both invalid ids and a category that contains no items; either way a
    // one-row table is printed.
    if(itmCount == 0) {
		tbl = new TableBean(null, da, subMenu, "No Items items category", 1, null, null, "");

		tbl.addRow(new String[] { "No items returned."});
		
		out.println(tbl.displayTable()); 

    } else {
      StringBuffer headerMsg = new StringBuffer(5000);
      StringBuffer body = new StringBuffer(5000);
      // Fills headerMsg and body and receives the hidden, msg and button-list buffers; everything
      // it writes is printed only after it returns.
      ItemSetView.displayItemPopupAttributes(fr,cat,da,src,subMenu,msg_hdr,false,bl, headerMsg, body,hidden, msg);
      out.write('\n');
      out.print( headerMsg );
      out.write('\n');
      out.print( body );
      out.write('\n');
    }
      out.write("\n<br>\n");
      out.print( bl);
      out.write("\n<p>\n<script language='JavaScript'>\n");
      out.print( msg );
      out.write("\n</script>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");

//PERFORMANCE WIDGET
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

	// Appends the server time to the client-side sPerformance string and records it per page; any
	// failure here is only printed, so it cannot abort the page.
	try
	{	aTimer.stop();	 out.println("sPerformance += \"[Server (ms): " + aTimer.getDiff() + "]\";"); AustinPerformance.update(subMenu, aTimer.getDiff()); }
	catch(Throwable aGlobaleThowable) {  aGlobaleThowable.printStackTrace();  }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.write("  </body>\n</html>\n");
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
      out.write('\n');


} 
catch (Throwable aThowable)
{
	// The default error output is a script that sends the top window to the static error page.
	String errorMsg = "<script language=\"JavaScript\">\n" +
	"top.document.location.href = \"" + Tools.getURL(da, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
	"</script>\n";
	try
	{
		// Only errors that are not AustinException are logged to the jsp.footer logger.
		if(!((aThowable instanceof AustinException)))
		{
				 Logger.getLogger("jsp.footer").error("Not an AustinException", aThowable);
		}

		// The stack trace replaces the redirect script only when the configuration value
		// exception_visible is "true" and the context is an Austin context.
		if("true".equals(Configuration.getValue("exception_visible", "")) && da.isAustin())
		{
			CharArrayWriter cw = new CharArrayWriter(1000);
			PrintWriter pw = new PrintWriter(cw);
			aThowable.printStackTrace(pw);
			errorMsg = UtilBean.showError(da, cw.toString());
			pw.close();
		}
	}
	catch(Throwable aFinalGlobaleThowable)
	{
		// do nothing
	}
	finally 
	{
		// Runs even if building the message failed, so the redirect script is still printed.
		out.println(errorMsg);
	}
			
} 
finally
{
	try
	{	
			// The DB context is cleaned up, then the perf log is closed and dumped inside its own
			// transaction and committed; on any failure that transaction is rolled back, and
			// cleanUp runs once more in the finally.
			da.getDBContext().cleanUp();
      da.getPerfLog().end("Page::" + da.getPageURL(subMenu));
      da.getDBContext().useTransaction();
      da.getPerfLog().dump();
      da.getDBContext().commit();
		}
	catch(Throwable aGlobaleThowable)
		{
			da.getDBContext().rollback();
			aGlobaleThowable.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", aGlobaleThowable);
		}
		finally {
			da.getDBContext().cleanUp();
		}

	// Ends the thread registration made at the start of the inner try, whether the page succeeded,
	// failed or forwarded.
	FuzaoThread.unregisterThread();
} 
    // Without a stored forward URL only whitespace is written; otherwise the stored parameters are
    // turned into a query string and the request is forwarded.
    if ((null  == da) || (null == da.getGUIContext()) || !(da.getGUIContext().isJSPForwardSet()))
    {
      out.write("\n");
      out.write("\n");
      out.write("\n");
} else {
                String query = "";

                // Example: parameters {a=1, b=2} give "?a=1&b=2"; the order follows HashMap
                // iteration, not the order the parameters were added.
                HashMap h = da.getGUIContext().getJSPForwardParams();
                if (null != h && h.size() > 0) {

                java.util.Iterator iter = h.entrySet().iterator();
                int cnt = 0;

                while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry)iter.next();
                        String key = (String)entry.getKey();
                        String val = (String)entry.getValue();
                        if (cnt == 0)
                                query += "?" + key + "=" + val + "";
                        else
                                query += "&" + key + "=" + val + "";

                        ++cnt;

                  }

                }
                // Clearing the buffer first drops the page already rendered, so only the forwarded
                // target's output is sent.
                out.clear();pageContext.forward(da.getGUIContext().getJSPForwardURL() + query);
                return;
            }
            } catch (Exception e) {
                // Discards partially written output before handlePageException takes over error
                // reporting.
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(e);
            } catch (Error e) {
                // errors propagate unchanged
                throw e;
            } catch (Throwable t) {
                // Throwables that are neither Exception nor Error are wrapped, because _jspService
                // may only throw IOException or ServletException besides unchecked types.
                throw new ServletException(t);
            } finally {
                // Flushes buffered output and releases the page context on every path, including
                // the early returns after forwards.
                if ( out instanceof JspWriterImpl)
                  ((JspWriterImpl)out).flush();
                if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
            }
        }
}
