/*
 * Serves the catalog search screen: once the user is signed in and allowed on the page, it writes
 * the shared header and breadcrumb, lets the user pick a catalog through a chain of selection
 * beans, then shows a basic attribute criteria form or an aggregate string/number form and runs
 * the chosen search into a paged item list. A session-scoped AustinContext, fetched or created
 * under the key "ctx", carries security, GUI, locale, database and timing state between steps and
 * requests. The parameters doit, sequence and save_search_parameters choose the branch. Finally
 * blocks end database work and store timings before any pending forward.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.BooleanBean;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.SearchBean;
import austin.austinBeans.SearchParametersBean;
import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.DbTypeEnum;
import austin.enum_.gen.DynamicRuleTypeEnum;
import austin.enum_.gen.SearchPredicateEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgCtgCatalogTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.screen.AggregateSearchParameters;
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
import austin.util.MultiTypeList;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.view.HTMLWidget;
import austin.web.webobjects.Form;
import austin.web.webobjects.JSEventHandler;
import austin.web.webobjects.controls.InputCtrl;
import austin.web.webobjects.controls.RadioInputCtrl;
import austin.web.webobjects.controls.SelectInputCtrl;
import austin.web.webobjects.controls.TextInputCtrl;
import austin.web.webobjects.validators.ConditionalValidator;
import austin.web.webobjects.validators.TypeValidator;

import java.beans.Beans;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.common.ItemDataSource;
import trigo_content.controls.AttributeSelectionCtrl;
import trigo_content.controls.CatalogAttrsCtrl;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.IDynamicSelection;
import trigo_content.view.ItemAction;
import trigo_content.view.ItemSearchView;
import trigo_content.view.ItemSetView;

import trigo_element.common.AttrValue;
import trigo_element.common.CategorySpecAttrib;
import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.IUnique;
import trigo_element.interfaces.IVersioned;
import trigo_element.view.AbstractEntrySearchView;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Servlet page built on Jasper's HttpJspBase, which calls _jspService for every request; apart
 * from the static page settings and the init flag, all state lives in locals or in the
 * session-scoped context.
 */
public class cat_full_search extends org.apache.jasper.runtime.HttpJspBase
{
    // Global constants --------------------------------------------------

    static int subMenu = ResourceList.PAGE_OBJ_CAT_FULL_SEARCH;
    static Logger logger = Logger.getLogger("jsp.cat_full_search");

    // CVS information --------------------------------------------------

    static final String cvsHeader =
        "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/cat_full_search.jsp#1 $";
    static final String cvsTagName =
        "$Name:  $";

	// Main processing --------------------------------------------------

   private boolean _jspx_inited = false;

  /**
   * Sets the init flag on the first call only; synchronized so concurrent first requests cannot
   * race on it. No other setup happens here.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if( !_jspx_inited ) {
                _jspx_inited = true;
    }
  }

    /**
     * Handles each request in one pass: page context setup, login and access checks, header,
     * search body, footer, then cleanup and an optional forward. Any Exception reaching the
     * outermost catch is handed to the page context, while Errors are rethrown unchanged.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
                                throws java.io.IOException, ServletException {
                        // Declared outside the try and set to null so the closing catch and
                        // finally blocks can test which of them were actually obtained before a
                        // failure.
                        JspFactory _jspxFactory = null;
                        javax.servlet.jsp.PageContext pageContext = null;
                        HttpSession session = null;
                        JspWriter out = null;


    try {

      _jspx_init();

      _jspxFactory = JspFactory.getDefaultFactory();
      // First content type; it is replaced by the later setContentType call carrying the charset
      // from Const, which works only while the response is still uncommitted.
      response.setContentType("text/html;charset=ISO-8859-1");
      // No error page, a session is required, an 8192-byte buffer and autoflush. The buffer is
      // what lets out.clear() discard written markup before a forward, as long as less than 8 KB
      // has been produced.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                  			"", true, 8192, true);
      // Both results are discarded; the calls add nothing to the page's output.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
// These writes of bare newlines carry layout whitespace only and do not change what the browser
// renders.
out.write("\n");
out.write("\n");
out.write("\n");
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
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n\n\n\n");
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
// disable browser cache
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");


      out.write("\n\n");
      // Sets the final content type; output so far is a few newlines still inside the 8 KB buffer,
      // so the response is not yet committed.
      response.setContentType
        ("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
 boolean uiLocaleFlag = false; 
 AustinContext austinContext = null;
        // Locking the session makes the fetch-or-create of the shared context atomic, so two
        // concurrent requests of one session cannot each store a separate AustinContext.
        synchronized(session){
          austinContext = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if(austinContext == null) {
            uiLocaleFlag = true;
            try {
                // Created through java.beans.Beans with this class's loader when the session has
                // none yet; any failure becomes a ServletException and the page stops.
                austinContext = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
            }
            catch (Exception exception) {
                throw new ServletException (" Cannot create bean of class austin.context.AustinContext", exception);
            }
            pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
          }
        }
      out.write('\n');
 // Unauthenticated users are sent to the login page; the requested URI, after validateGotoURL, is
 // saved in the GUI context as the forward target.
 if( !((ISecurityAuthenticationHandler)austinContext.getSecurityContext()).isValid() ){
      HttpServletRequest httpServletRequest = new FuzaoRequest( request );
      String gotoURL = austinContext.getGUIContext().validateGotoURL(httpServletRequest.getRequestURI());
      // set the url that we were trying to get here from
      austinContext.getGUIContext().setJSPForwardURL(gotoURL);
    
      out.write('\n');
      
      // Discards the buffered output first; forwarding after content has been committed would fail
      // with an IllegalStateException.
      out.clear();
      pageContext.forward(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      // Returning here still runs the outermost finally, which flushes and releases the page
      // context.
      return;
    } 

// Declared outside the try because the catch block and later code need it; it wraps the raw
// request.
FuzaoRequest fuzaoRequest = null;

try
{

  // Registers this page URL for the current thread; the matching unregisterThread call sits in a
  // finally block, so registration is undone even when the body throws.
  FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
  fuzaoRequest = new FuzaoRequest(request);
  
  // Clears timings left on this session's log by a previous request before opening the "Page::"
  // section, which the finally block closes and dumps.
  austinContext.getPerfLog().reset();
  austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));

  // Access is granted when the user holds this page's "__view" action or subMenu equals one of the
  // listed exempt pages; the page id is suffixed with "__view" to form the action id that is
  // checked.
  boolean isValid = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE) ||
          (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) ||
          (((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(
                  ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu) + "__view"))) ||
	  (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ||
          (subMenu == ResourceList.PAGE_OBJ_RENDERER) ||
          (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) ||
          (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);

  boolean isPageAustinOnly = austinContext.getPageAustinOnlyFlag(subMenu);
  // A page is blocked when access is missing, or when it is restricted to Austin users and the
  // current user is not one; pages whose id starts with "HELP_" are never blocked here.
  if((!isValid || (isPageAustinOnly && !austinContext.isAustin())) && !austinContext.getPageId(subMenu).startsWith("HELP_"))
  {
    // Only sets a flag in the shared context; the body section reads it later, prints a warning
    // instead of the search, and sets it back to true.
    austinContext.setValid(false);
  }

  // Records this page as current in the GUI context; the company id is read once and reused for
  // activity logging.
  austinContext.getGUIContext().setCurrentSubMenu(subMenu);
  int intCompanyId = austinContext.getCompanyId();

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
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
// initialTime is read by the footer script to report client-side load time.
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Performance Libraries
AustinTimer perfTimer = new AustinTimer();

// if locale parameter is added, set as locale context
if( null != fuzaoRequest.getParameter("locale") )
{
    String str_locale = fuzaoRequest.getParameter("locale");

    // cannot assume that all parameters are set; give empty values if a parameter is missing
    String str_language = "";
    String str_country = "";
    String str_variant = "";

    // Example: "fr_CA" yields language fr, country CA and an empty variant; "de" yields only the
    // language. Tokens past the third are ignored.
    java.util.StringTokenizer tok = new java.util.StringTokenizer(str_locale,"_");
    if( tok.hasMoreTokens() )
    {
	str_language = tok.nextToken();
	if( tok.hasMoreTokens() )
	{
	    str_country = tok.nextToken();
	    if( tok.hasMoreTokens() )
	    {
		str_variant = tok.nextToken();
	    }
	}
    }

    java.util.Locale tmp_locale = new java.util.Locale( str_language,str_country,str_variant);

    // setting the actual locale
    austinContext.getLocaleContext().setLocale(tmp_locale);
}

// log user activity
if((1 & ((IUserData)austinContext.getSecurityContext()).getLogFlag()) == 1)
{
    	// Bit 0 of the user's log flag switches activity logging on; other bits are ignored here.
    	// Example: flag 3 logs, flag 2 does not.
    	int userId = ((IUserData)austinContext.getSecurityContext()).getUserId();
    	// Austin users are logged against the context's current company, other users against their
    	// own company.
    	int companyId = ((austinContext.isAustin())?
                intCompanyId:((IUserData)austinContext.getSecurityContext()).getCompanyId());

    	// insert into gen_sec_log_useractivity 
        	GenSecLogUseractivityTable.insert(austinContext,
		new GenSecLogUseractivity(userId, companyId, subMenu, new java.util.Date()));
}


austinContext.getLocalContext().setPage(subMenu);

// Header timing section; it is closed once the breadcrumb and bookmark script have been written.
austinContext.getPerfLog().begin("Page::Header::" + austinContext.getPageURL(subMenu));

// A display_look parameter rebuilds the GUI look before the title, stylesheet and fonts below are
// rendered from it.
if (null != fuzaoRequest.getParameter("display_look"))
{
    austinContext.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
}

out.write("\n\n\n<html>\n<head>\n<title>");
out.print(Tools.displayTitle(austinContext, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print(UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(austinContext.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(austinContext));
out.write("\n\n");
    
   // Session timeout in seconds from configuration, falling back to 1800; the reminder window is
   // one sixth of it. Example: 1800 gives a 300-second window, so the client scripts prompt after
   // (1800 - 300) * 1000 = 1,500,000 ms without a post and the prompt says 5 minutes.
   int maxInactiveIntervalSec = (StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800));
   int reminderIntervalSec = maxInactiveIntervalSec / 6;
   
// The client scripts compare time since the last post with that threshold; if the user agrees, a
// form requesting /blank.jsp is submitted, and otherwise the timer is re-armed for the time still
// remaining.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxInactiveIntervalSec - reminderIntervalSec) * 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print(reminderIntervalSec / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveIntervalSec - reminderIntervalSec) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveIntervalSec - reminderIntervalSec) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxInactiveIntervalSec - reminderIntervalSec) * 1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(reminderIntervalSec / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveIntervalSec - reminderIntervalSec) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveIntervalSec - reminderIntervalSec) * 1000);
// IE4 browsers get a hidden iframe as the reset form's target; others get a small popup window
// that asks and submits from inside itself.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveIntervalSec - reminderIntervalSec) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveIntervalSec - reminderIntervalSec) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(austinContext));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  
  // rowBuffer holds the breadcrumb table; columnBuffer accumulates its cells from the current page
  // outward to the top menu.
  StringBuffer rowBuffer    = new StringBuffer();
  StringBuffer columnBuffer = new StringBuffer();
  
  TopMenu2 menu           = austinContext.getMenu(subMenu );
  // The menu's colour scheme supplies the separator image placed between breadcrumb cells.
  IColorScheme colorScheme = austinContext.getGUIContext().getColorScheme( menu.getColorSchemeName() );
  
  
  
  rowBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

  // last menu
  columnBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  // The current page's cell is bold text without a link and takes the remaining width.
  columnBuffer.append("<b><font color='#111111'>");
  columnBuffer.append(menu.getMainPageName(austinContext));
  columnBuffer.append("</font></b></td>");

  // the rest of the menus
  while ( menu.getParentMenu() != null )
  {
    // Each step prepends the parent's linked cell and a separator to what was built so far.
    // Example: for menus Root > Catalog > Search, the first pass gives Catalog | Search and the
    // second Root | Catalog | Search. Only the top menu, which has no parent, shows its own name;
    // the others show their main page name.
    menu = menu.getParentMenu();
    String menu_name = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(austinContext);
    // Saved so the new cell can be written first and the earlier cells appended after it.
    StringBuffer tmpBuffer = columnBuffer;
    columnBuffer = new StringBuffer();
    columnBuffer.append("<td valign='middle' nowrap style='font-size:7pt'>");
    columnBuffer.append("<a target=rightframe href='");
    columnBuffer.append(austinContext.getPageURL(menu.getMainPageId()));
    columnBuffer.append("'><b><font color='#111111'>");
    columnBuffer.append(menu_name);
    columnBuffer.append("</font></b></a></td>");

    // separator
    columnBuffer.append( "<td valign='middle'>"+ colorScheme.getSeparatorImgTag(austinContext) + "</td>" );
    
    // put back the rest
    columnBuffer.append(tmpBuffer);
  }
  rowBuffer.append(columnBuffer);
  rowBuffer.append("</tr></table>");


// contentDiv wraps the page body; the bookmark variables start empty and are filled near the
// footer when the page is shown to a permitted user.
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // add bookmark code
    if (austinContext.getPageAddFlag(subMenu))
    {
        // Only pages flagged as addable get a link entry; the anchor is escaped for JavaScript
        // before being placed inside a single-quoted string.
        String bookmark_link =
            "<a class=popupMenu target=rightframe href=\"" + austinContext.getPageURL(subMenu) + "\">"
            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
            +  austinContext.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(austinContext.getPageId(subMenu));
// The script walks from the top frame to its first child and that child's first child, and adds
// the link only when each level and the LastVisitedModule instance exist.
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
out.print(StringUtils.escapeForJS(bookmark_link));
out.write("');\n           }\n        }\n    }\n");

    }

out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// The breadcrumb HTML goes into a double-quoted JavaScript string and is shown in the parent
// window's path_of_active_page element when that element exists.
out.print(rowBuffer.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
austinContext.getPerfLog().end("Page::Header::" + austinContext.getPageURL(subMenu));
austinContext.getPerfLog().begin("Page::Body::" + austinContext.getPageURL(subMenu));

   // Reached with the flag false when the access check at the top failed; the warning replaces the
   // whole search body.
   if( !austinContext.isValid())
   {
     out.println( austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
     out.println("You do not have privilege to access this page.<br>");
     out.println( austinContext.getGUIContext().getLook().endParagraph());
     // Resets the session-scoped flag so the next request starts valid and is checked afresh.
     austinContext.setValid(true);
   }
   else
   {
    
      out.write('\n');
      out.write('\n');
      // Client helpers for the result list: selected item ids travel as id_version values joined
      // by pipes, merged with ids already held in action_items_form, and the delete, move, copy,
      // bulk edit and save-selection actions all submit through hidden forms.
      out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError('You must select at least one item.');\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = 'Are you sure you want to delete the selected item(s) ?';\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('");
      out.print(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
      // The category picker popup opens with the destination hierarchy id and answers through
      // postRes, which maps the chosen action to cp_items, mv_items or recategorize_items and
      // refuses an empty copy.
      out.write("?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert('No categories selected!  A copy will not do anything!');\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) {\n        msg = 'No categories selected. Are you sure you want to UNCATEGORIZE all these items in this hierarchy?';\n    } else {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"You must select an item to be added\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n");
      out.write("\n\n");


  // Form used only by the aggregate criteria widget; its hidden values and JS checks are reused
  // when aggregate results are shown.
  Form widgetForm = new Form(austinContext, "full_aggregate_search_form");
  String resultMessage = "";
  String errorMessage = "";

  // Session-scoped beans keep the chosen catalog, search type and parameter set between requests;
  // the parameter bean is built from the other two.
  CatalogBean ctg_bean = SessionBeanBasket.getCtg(austinContext);
  // Called for its effect on the session basket; the returned value is not kept.
  SessionBeanBasket.getPkSpec(austinContext);
  SearchBean search_bean = SessionBeanBasket.getSearch(austinContext);
  SearchParametersBean searchParameters
         = SessionBeanBasket.getSearchParametersBean(austinContext, search_bean, ctg_bean);
  BooleanBean auto_request = SessionBeanBasket.getBooleanBean(austinContext);

    // Set to "false" on every request before showLOVAttribs reads it further down.
    auto_request.setName("false");
    auto_request.setType("Show Lookup Attributes");

  SelectSearch searchSb = new SelectSearch(austinContext, search_bean );
  // Missing parameters become empty strings, so the equals checks below never see null.
  String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
  String shouldISaveSearch = StringUtils.checkString(fuzaoRequest.getParameter("save_search_parameters"), "");
  // The parameter-set name is unescaped from HTML entities here and escaped again wherever it is
  // written back into markup.
  String searchParameterSetName = StringUtils.unescapeEntities(
          (StringUtils.checkString(fuzaoRequest.getParameter("search_parameters_name"), "")));

  int ctg_id = Checks.checkCatalogId(fuzaoRequest.getParameter("ctg_id"));

  // Security object for the catalog search action, handed to the catalog chooser.
  Object sec = ((ISecurityAccessHandler)austinContext.getSecurityContext()).
					getSelectBeanSecurityObject(ObjectActionInfo.Catalog__search);
  SelectCtg categorySb = new SelectCtg( austinContext, ctg_bean, sec);
  // Lookup catalogs are offered too; later code grants lookups fixed rights instead of object
  // group checks.
  categorySb.setLkpIncluded(true);

  SelectSearchParameters searchParametersSb = 
                          new SelectSearchParameters(austinContext, searchParameters);
  
  // Names the parameter set only when a search request also asks to save it; the save itself
  // happens after the criteria widget is built.
  if ( ("full_search".equals(doit) || "full_aggregate_search".equals(doit)) && 
                                                    "true".equals(shouldISaveSearch)) {
    searchParameters.setName(searchParameterSetName);
  }

  // The manager receives the three selection beans in this order: catalog, search type, parameter
  // set.
  ISelectBean[] list = new ISelectBean[]{ categorySb, searchSb,
                                     searchParametersSb,
                                    };
  SelectBeanManager sb_mgr = new SelectBeanManager(austinContext, fuzaoRequest, subMenu, "Back to Search", "", false, list);

  boolean isCatalogValid = true;
  // A ctg_id not found for the current company leaves isCatalogValid false: the criteria and
  // results are skipped and an error is shown near the footer.
  if (Checks.isCatalogIdValid(ctg_id))
  { 
    if(GenCtgCtgCatalogTable.getById(austinContext, austinContext.getCompanyId(), ctg_id) == null)
    {
      isCatalogValid = false;
    }
    else
    {
      // A link carrying a valid ctg_id jumps straight to step 4, resets the search type to basic
      // (0) and, when a set name was given, loads those saved parameters from the database.
      ctg_bean.setBean(austinContext.getCatalogMgr().getCatalogById(ctg_id));
      sb_mgr.setSequence( 4 );
      search_bean.setBean(0);
      
      if ( ! searchParameterSetName.equals("") ) {
        searchParameters.setName(searchParameterSetName);
        searchParameters.fromDb(austinContext);
      }
    }
  }

  // The parameter-set chooser is hidden while the step is at or before its own position and for
  // aggregate searches; when the step is past it on an aggregate search, the step is set to 4.
  boolean sequenceIsDontShow = (sb_mgr.getSequence() <= sb_mgr.getIndexForBean(searchParametersSb));
  // search type 0 is the basic search
  boolean isBasicSearch = (0 == search_bean.getSearchType());

  if ( sequenceIsDontShow || !isBasicSearch ) {
    sb_mgr.hideBean(sb_mgr.getIndexForBean(searchParametersSb));
  } else {
    sb_mgr.showBean(sb_mgr.getIndexForBean(searchParametersSb));
  }
  if ( !sequenceIsDontShow && !isBasicSearch ) {
    sb_mgr.setSequence( 4 );
  }

  // Hidden inputs collected here become the back link's parameters, so a later return to this page
  // can resubmit the same search.
  StringBuffer paramBuffer = new StringBuffer(4096);

  paramBuffer.append("<input type=hidden name=sequence value=5>");
  // doit is HTML-escaped because it comes straight from the request.
  paramBuffer.append("<input type=hidden name=doit value=\"" + StringUtils.escapeForHTML(doit) + "\">");

  StringBuffer header = new StringBuffer(5000);

  // The back link is the first entry of the button list, so it is rendered before any other
  // button.
  BackLink bl = new BackLink(fuzaoRequest);
  
  ButtonList buttonList = new ButtonList();
  new ButtonList();
  buttonList.addButton(austinContext, bl);
  
  // Rights start closed except search; the checks below open or close them per catalog.
  boolean isValidToView              = false;
  boolean isValidToEdit              = false;
  boolean isValidToDelete            = false;
  boolean isValidToSearch            = true; // true by default

  int user_id    = ((IUserData)austinContext.getSecurityContext()).getUserId();
  int company_id = austinContext.getCompanyId();

  // Any search request moves the manager to step 4 so the criteria and results are shown.
  if ("full_search".equals(doit) || "full_aggregate_search".equals(doit)){
    sb_mgr.setSequence(4);
  }

  if (sb_mgr.getSequence() >= 2) //don't check security on the catalog selection page
    {
      // From step 2 on a catalog is expected in the session bean, and its object group drives the
      // rights checks.
      ICatalog ctg = ctg_bean.getBean();
      boolean ctg_isModifiable = ctg.isModifiable();

      // For regular catalogs, modify or delete rights become edit or delete only on modifiable
      // catalogs and fall back to view otherwise. Example: a delete right on a catalog that is not
      // modifiable grants view only.
      if (ctg.isLkp() == false)
        {
          int objectGroupId = ((IContainer) ctg).getObjectGroupId();
          if(((ISecurityAccessHandler)austinContext.getSecurityContext()).
             hasAccess(ObjectActionInfo.Catalog__modify_items, objectGroupId))
            {
              if (ctg_isModifiable) isValidToEdit=true;
              else isValidToView=true;
            }
          if(((ISecurityAccessHandler)austinContext.getSecurityContext()).
             hasAccess(ObjectActionInfo.Catalog__delete_items, objectGroupId))
            {
              if (ctg_isModifiable) isValidToDelete = true;
              else isValidToView=true;
            }
          if(((ISecurityAccessHandler)austinContext.getSecurityContext()).
             hasAccess(ObjectActionInfo.Catalog__view_items, objectGroupId)) {
            isValidToView=true;
          }
          // Without the search right on this group, the whole business section below is replaced
          // by a message.
          if(!((ISecurityAccessHandler)austinContext.getSecurityContext()).
             hasAccess(ObjectActionInfo.Catalog__search, objectGroupId)) {
            isValidToSearch=false;
          }
        }
      else
        {
          // this is a lookup
          if (ctg_isModifiable) {
            // Lookups skip group checks: view is always granted, and edit and delete follow only
            // the catalog's modifiable flag.
            isValidToEdit = true;
            isValidToDelete = true;
          }
          isValidToView=true;
        }
    }
  else
    {
      // in this page current option is set to search so define as Valid
      isValidToView=true;
      isValidToSearch=true;
    }

  // Without search rights only a message is printed; the back link, buttons and footer still
  // follow.
  if( ! isValidToSearch )
    {
      out.println(UtilBean.showResult(austinContext,
                                      "You do not have enough privileges to perform a search on this catalog."));
    }
  else
    {

//**************************************************************
// BEGIN BUSINESS FUNCTIONALITY
//**************************************************************

out.write("\n        ");
// Renders the bean chain, such as the catalog chooser, under the Search title.
out.print(sb_mgr.render(subMenu, "Search", ""));
out.write("\n\n        ");

// the order of the string is important
// when search criteria bean is being displayed
// the preselected values must be incorporated
// into the form in order to do the
// subsequent searches

  if (isCatalogValid && sb_mgr.isCurrentSequence(4))
    {

      // The catalog comes from the session bean, which may just have been set from ctg_id.
      ICatalog ctg = ctg_bean.getBean();
      boolean lookup = ctg.isLkp();

      // ItemAction.doAction handles any item action in the request and returns markup that is
      // printed above the criteria.
      String item_action = ItemAction.doAction(fuzaoRequest, austinContext);
      
      out.println(item_action);

      // The previous dynamic rule is echoed into the criteria form as an HTML-escaped hidden
      // value.
      String dRule = StringUtils.checkString(fuzaoRequest.getParameter("d_rule"), "");

      // One Search instance builds the query and afterwards supplies the translated rule text.
      Search search = new Search();

      // Build and run Query
      AbstractEntrySearchView view = null;
      
      // Controls whether ItemSearchView also offers list-of-values attributes.
      boolean showLOVAttribs = "true".equals(auto_request.getName());
      
      if (sb_mgr.isCurrentSequence(4) )
        {
                  
          // search bean value 0 is the basic search
          if ( search_bean.getBean().intValue() == 0 )
            {

// Basic search: the criteria form posts back to this page with doit=full_search and jumps to the
// results anchor.
austinContext.getPerfLog().begin("Include::cat_full_search_criteria_widget");
out.write("\n");
out.write("\n");
out.write("\n\n<script>\n\nfunction submit_save_as_dynamic_selection_form()\n{\n    var formObj = document.save_as_dynamic_selection_form;\n    formObj.submit();\n    return true;\n}\n\nfunction submit_save_search_parameters_form()\n{\n    var s = checkText(document.search_parameters_add_form.add_option, 'Search Parameter Set Name');\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    var formObj = document.full_search_form;\n    formObj.search_parameters_name.value = document.search_parameters_add_form.add_option.value;\n    formObj.save_search_parameters.value = 'true';\n    //if (check_full_search_form())\n    {\n        document.full_search_form.submit();\n    }\n    return false;\n}\n\n</script>\n\n\n\n\n<form method='post' name='full_search_form' action=\"");
out.print(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CAT_FULL_SEARCH));
out.write("#results\">\n<input type='hidden' name='doit' value='full_search'>\n<input type='hidden' name='sequence' value='2'>\n");
out.print(bl.getIntoForm());
out.write("\n");

            // widgetForm_fss holds the controls of the basic criteria form; its hidden values and
            // validation JS are written out below.
            Form widgetForm_fss = new Form(austinContext, "full_search_form");

            // The view builds the criteria rows from the catalog, the request and the session's
            // parameter set.
            view = new ItemSearchView( austinContext, ctg, "full_search_form",
                                                    widgetForm_fss,
                                                    fuzaoRequest,
                                                    searchParameters, showLOVAttribs);
                                                    
                                                   
            // Filling controls from the request keeps the values the user last submitted.
            view.getForm().populateCtrls(fuzaoRequest);
            
        
              String headers[] = new String[]{"<map title=\"Specify Which Attribute Values to Perform Search On\">Include</map>",
                                              "<map title=\"Attribute's Name\">Attribute</map>",
                                              "<map title=\"Check to Negate Condition\">Negation</map>",
                                              "<map title=\"Predicate the Search Data\">Predicate</map>",
                                              "<map title=\"Specify Data to Search For\">Data</map>"};
              
              // headers.length gives the criteria table its five columns.
              TableBean bean_table = new TableBean(null, austinContext, subMenu, "Search Criteria", headers.length, headers, null, "");
                                                  
              // Shown when the view's data source yields no rows.
              bean_table.setMsgIfEmpty("No search parameters.");
              bean_table.setDataSource(view.getDataSource());
              
              out.println(bean_table.displayTable());
                          
              view.getForm().setName("full_search_form");
              
              
out.write("\n    ");
// The selected search attributes travel as hidden fields so the next post rebuilds the same rows.
out.print(view.getPreselectedAttribsHiddenForm(austinContext, "search_attributes"));
out.write("\n    <input type=hidden name='d_rule' value=\"");
out.print(StringUtils.escapeForHTML(dRule));
out.write("\">\n    <input type=hidden name='search_parameters_name' value=\"\">\n    <input type=hidden name='save_search_parameters' value=\"\">\n\n</form>\n\n");

              // A second form for adding an attribute posts back with sequence 4 and the same
              // preselected attributes, so the current rows survive the round trip.
              out.println("<form method='post' name='add_attr_form' onsubmit='return true;' action='"+ Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CAT_FULL_SEARCH) + "'>");
              out.println("<input type='hidden' name='sequence' value='4'>");
              out.println(view.getPreselectedAttribsHiddenForm(austinContext, "search_attributes"));
              out.println(bl.getIntoForm());
              out.println("<p>");

              Form add_attr_form = new Form(austinContext, "add_attr_form");

              // The basic form's hidden values are written into this form as well.
              out.print(widgetForm_fss.getHidden());
			  

              // Only non-lookup catalogs get the attribute chooser; clicking it runs addAttribute,
              // which checks a hidden value for text and then submits add_attr_form.
              if (!lookup)
              {
                  AttributeSelectionCtrl attributesCtrl = new AttributeSelectionCtrl( austinContext, "add_attr_val", 
                          ctg, add_attr_form,
                          "Selected Search Attribute",          //label string
                          DynamicRuleTypeEnum.SELECTION_RULE_ENUM,
                          true,
                          true, true);


                  add_attr_form.addCtrl(attributesCtrl.getCtrl());
                  attributesCtrl.addJSEventHandler(InputCtrl.ONCLICK,
                          new JSEventHandler("addAttribute(" + attributesCtrl.getJSHandle() + ")"));

                  out.println(attributesCtrl.toString());
              }

              out.println("<p>");
              out.println("</form>");

              // The search button submits the criteria form only when check_full_search_form
              // passes.
              buttonList.addButton(UtilBean.getSubmitButtonJS(austinContext,
                                                              austinContext.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON),
                                                              "onClick='if(check_full_search_form()){document.full_search_form.submit();}return false'",
                                                              true));

              // Saving as a dynamic selection is offered only right after a basic search that was
              // not itself a parameter save, and never for lookups.
              if ("full_search".equals(doit) && ! ctg.isLkp() && ! "true".equalsIgnoreCase(shouldISaveSearch)) {
                buttonList.addButton(UtilBean.getSubmitButtonJS(austinContext,
                                                                austinContext.getMap(ResourceList.CATALOG_MAP_SAVE_AS_DYNAMIC_SELECTION),
                                                                "onClick='submit_save_as_dynamic_selection_form(); return false'",
                                                                true));
              }
              
              if (! ctg.isLkp()) {

                // The name box lives in its own small form; submit_save_search_parameters_form
                // copies its value into full_search_form and sets save_search_parameters to true.
                buttonList.addButton("\n<table border=0 cellspacing=0><form name=search_parameters_add_form>\n" +
                               "<tr><td valign='middle'>&nbsp;<b>Name</b>:</td>" +
                               "<td valign='middle'><input type=text class=form name=add_option " +
                                                         "size=20 maxlength=100 value='" + StringUtils.escapeForHTML(searchParameterSetName) + "'></td></tr>" +
                             "\n" + "</form></table>");
                    
                buttonList.addButton( UtilBean.getSubmitButtonJS( austinContext, 
                                    austinContext.getMap (ResourceList.CATALOG_MAP_SAVE_SEARCH_PARAMETERS), 
                                    "onClick='submit_save_search_parameters_form();return false'", true) ); 

              }
              
              
out.write("\n\n<script language=\"JavaScript\">\n\n    function addAttribute(ctrlHandle)\n    {\n\n        if(ctrlHandle.type == \"hidden\")\n        {\n            var s = checkText(ctrlHandle, 'Add Search Attribute');\n\n            if(s != \"\")\n            {\n                showError(s);\n                return;\n            }\n        }\n\n        document.forms.add_attr_form.submit();\n    }\n\n    ");
// Client-side checks generated for the basic form's controls.
out.print(widgetForm_fss.getJSValidationCode());
out.write("\n</script>\n\n\n");
austinContext.getPerfLog().end("Include::cat_full_search_criteria_widget");

          } // END basic search
    else
    { // aggregate search

// Aggregate search: one string or one number value is matched against the chosen catalog-level and
// category-level attributes.
austinContext.getPerfLog().begin("Include::cat_full_aggregate_search_criteria_widget");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n");
// The client check demands a checked radio, a non-empty value for the chosen type and at least one
// selected attribute; index 0 is the string row and 1 the number row, and the last checked index
// wins.
out.write("\n\n<script>\n\n\n\nfunction submit_full_aggregate_search_form_button()\n{\n   var f = document.full_aggregate_search_form;\n\n   var cb = f.include;\n   var length = getLength(cb);\n   var selected = -1;    \n   for (var i = 0; i < length; i++)\n   {\n       if(getObject(cb, length, i).checked == true)\n       {\n           selected = i;    \n       }      \n   } \n   if (selected == -1)\n   {    \n       showFormError('No checkboxes selected; at least one attribute must be specified in aggregate_search.');\n       return false;\n   }\n\n   if (selected == 0 && f.string_search_string.value == \"\")\n   {\n       showFormError('No search string specified');\n       return false;\n   }\n\n   if (selected == 1 && f.number_search_string.value == \"\")\n   {\n       showFormError('No search string specified');\n       return false;\n   }\n\n   var b_any_selected = false;\n   var ctg_level = f.catalog_level_attributes;\n   var cat_level = f.category_level_attributes;\n   if ((ctg_level != null) && (!b_any_selected))\n   {\n       b_any_selected = anyOptionsSelected(ctg_level);\n   }\n   if ((cat_level != null) && (!b_any_selected))\n   {\n       b_any_selected = anyOptionsSelected(cat_level);\n   }\n   if (!b_any_selected)\n   {\n       showFormError('No attributes selected; at least one attribute must be selected to search on.');\n       return false;\n   }\n\n   f.submit();\n   return true;         \n}\n\n\nfunction save_as_dynamic_selection_form()\n{\n    var formObj = document.save_as_dynamic_selection_form\n    formObj.submit();\n    return true;\n}\n</script>\n\n\n\n<form method='post' name='full_aggregate_search_form'\n      action=\"");
out.print(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CAT_FULL_SEARCH));
out.write("#results\">\n<input type='hidden' name='doit' value='full_aggregate_search'>\n");
out.print(bl.getIntoForm());
out.write("\n\n");

      // Catalog-level and category-level attribute lists, named so
      // CatalogAttrsCtrl.getSelectedAttrs can read the choices back from the request.
      CatalogAttrsCtrl catalogLevelAttributes = new CatalogAttrsCtrl(
                      austinContext,
                      CategorySpecAttrib.getCtgSpecAttribs(austinContext, ctg,
                                                           false, false)
                                        .toArray(new CategorySpecAttrib[0]),
                                        "catalog_level_attributes",
                                        2,
                                        false);
      CatalogAttrsCtrl categoryLevelAttributes = new CatalogAttrsCtrl(
                      austinContext,
                      CategorySpecAttrib.getCategorySpecAttribs(austinContext, ctg,
                                                           false, false)
                                        .toArray(new CategorySpecAttrib[0]),
                                        "category_level_attributes",
                                        2,
                                        false);

      TextInputCtrl string_search_string = new TextInputCtrl(austinContext, "string_search_string", "", 40);
      // Predicate choices for each type; the last argument is true only for non-lookup catalogs.
      SelectInputCtrl string_search_string_pred = HTMLWidget.getPredicateWidgetForType(
                        austinContext, BasicTypeEnum.STRING_ENUM, "string_search_string_pred", "", !ctg.isLkp()); 
      // Both radios share the name "include", so the browser submits one of them, and its value
      // string_checked or number_checked picks the type.
      RadioInputCtrl string_checked = new RadioInputCtrl(austinContext, "include", "string_checked", false);

      TextInputCtrl number_search_string = new TextInputCtrl(austinContext, "number_search_string", "", 40);
      SelectInputCtrl number_search_string_pred = HTMLWidget.getPredicateWidgetForType(
                        austinContext, BasicTypeEnum.NUMBER_ENUM, "number_search_string_pred", "", !ctg.isLkp()); 
      RadioInputCtrl number_checked = new RadioInputCtrl(austinContext, "include", "number_checked", false);

      // The number must be numeric only when its radio is chosen; an unchosen number row may hold
      // anything.
      number_search_string.addValidator(
                                new ConditionalValidator(number_checked, 
                                     new TypeValidator(number_search_string, 
                                                                BasicTypeEnum.NUMBER_ENUM, 
                                                                "The search value specified must be a number.")));
      
      // Registering lets populateCtrls refill every control from the request and lets getHidden
      // and the JS check cover them all.
      widgetForm.registerCtrls(new InputCtrl[]{catalogLevelAttributes, categoryLevelAttributes, string_search_string, string_search_string_pred, string_checked, number_search_string, number_search_string_pred, number_checked});
      widgetForm.populateCtrls(fuzaoRequest);

      TableBean bean_table = new TableBean(null, austinContext, subMenu, "Aggregate Search Criteria", 1, null, null, "");

      bean_table.setMsgIfEmpty("No search parameters.");

      // Each attribute list row spans four columns and has select-all and clear-all buttons bound
      // to its own list.
      bean_table.addRow(new String[] {"<table>" + 
                                              "        <tr align=\"left\"><td colspan=2 >Select catalog level attributes to include in search</td></tr>" +
                                              "                   <tr align=\"left\"><td colspan=2>" + 
                                          catalogLevelAttributes + "</td></tr>" +
                                          "           <tr align=\"left\">" + 
                                          "                " + 
                                          "                <td align=\"left\">" + UtilBean.getSubmitButtonJS(austinContext, 
                                                                                                        austinContext.getMap(ResourceList.CATALOG_MAP_SELECT_ALL), 
                                                                                                        "onclick=\"SelectInputCtrl_selectAllOptions(document.full_aggregate_search_form.catalog_level_attributes);return false;\"", 
                                                                                                        true) + "</td>" + 
                                          "<td align=\"left\" width=\"100%\">" + UtilBean.getSubmitButtonJS(austinContext,
                                                                                                            austinContext.getMap(ResourceList.CATALOG_MAP_CLEAR_ALL), 
                                                                                                            "onclick=\"SelectInputCtrl_clearAllOptions(document.full_aggregate_search_form.catalog_level_attributes);return false;\"", 
                                                                                                            true) + " " +
                                          "</td>" + "           </tr>" + 
                                          "        </table>"
                                         } ,
                                  new int[] {4} );
      // The category-level row is left out when the catalog has no such attributes.
      if (!categoryLevelAttributes.isEmpty())
      {
                  bean_table.addRow(new String[] {
                          "         <table>" + 
                              "        <tr align=\"left\"><td colspan=2>Select category level attributes to include in search</td></tr>" +
                              "           <tr align=\"left\"><td colspan=2>" + categoryLevelAttributes + "</td></tr>" + 
                              "           <tr align=\"left\">" + 
                              "                <td align=\"left\">" + UtilBean.getSubmitButtonJS(austinContext, 
                                                                                              austinContext.getMap(ResourceList.CATALOG_MAP_SELECT_ALL), 
                                                                                              "onclick=\"SelectInputCtrl_selectAllOptions(document.full_aggregate_search_form.category_level_attributes);return false;\"", 
                                                                                              true) + "</td>" + "<td align=\"left\" width=\"100%\">" +
                              UtilBean.getSubmitButtonJS(austinContext, 
                                                         austinContext.getMap(ResourceList.CATALOG_MAP_CLEAR_ALL), 
                                                         "onclick=\"SelectInputCtrl_clearAllOptions(document.full_aggregate_search_form.category_level_attributes);return false;\"", 
                                                         true) + " </td>" + "           </tr>" + 
                              "         </table>"
                                                           } ,
                     new int[] {4} );
      }          

      // The header is added after the spanning rows, so it sits just above the string and number
      // rows.
      bean_table.addHeader(new String[] {"Type", "Data", "Predicate", "Select"});
      bean_table.addRow(new String[] {BasicTypeEnum.STRING_ENUM.toString(austinContext), string_search_string.toString(), string_search_string_pred.toString(), string_checked.toString() });
      bean_table.addRow(new String[] {BasicTypeEnum.NUMBER_ENUM.toString(austinContext), number_search_string.toString(), number_search_string_pred.toString(), number_checked.toString() });

      
      buttonList.addButton(UtilBean.getSubmitButtonJS(austinContext,
                                                              austinContext.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON),
                                                              "onClick='if(" + widgetForm.getJSCheckFunction() + ") submit_full_aggregate_search_form_button(); return false'",
                                                              true));

      // Keeps the rows in the order they were added.
      bean_table.dontSort();

      
      out.println("<p><p>" + bean_table.displayTable());
      
      


out.write("\n</form>\n\n<script language=\"JavaScript\">\n");
out.print(widgetForm.getJSValidationCode());
out.write("\n</script>\n");
out.write("\n\n");
austinContext.getPerfLog().end("Include::cat_full_aggregate_search_criteria_widget");

            }
        }

      // Catalog id and version are written into the save-as-selection form.
      int id = ((IUnique) ctg).getId();
      int ctg_version = ((IVersioned) ctg).getVersionId();
      // Default name for a dynamic selection: the phrase followed by the current date formatted
      // for display.
      String dynaRuleName = new StringBuffer().append("selection for search at: ").
              append(austinContext.getDateContext().addDateForDisplay(new java.util.Date()).toString()).toString();

      if ("full_search".equals(doit) || "full_aggregate_search".equals(doit)) {

        // Saving takes precedence over running the search: such a request stores the parameter set
        // and shows no results.
        if ("true".equals(shouldISaveSearch)) {
          // Starts a transaction so the set is written as one unit; an exception rolls it back and
          // reports the failure by name.
          austinContext.getDBContext().useTransaction();
          searchParameters.setName(searchParameterSetName);
          // The parameters are taken from the basic criteria view.
          view.populateSearchParameters(searchParameters);
          try {
            // An empty set is refused with a message instead of being written.
            if (searchParameters.getNumberOfSearchParameters() > 0) {
              searchParameters.toDB(austinContext);
              austinContext.getDBContext().commit();
              resultMessage += "Search parameters [" + StringUtils.escapeForHTML(searchParameterSetName) + "]" + " saved successfully.";
            } else {
              errorMessage += "An empty list of search parameters can not be saved.";
            }
          } catch (Exception exception) {
            austinContext.getDBContext().rollback();
            exception.printStackTrace();
            errorMessage += "Search parameters [" + StringUtils.escapeForHTML(searchParameterSetName) + "]" + " could NOT be saved.";
          }
        } else if ("full_search".equals(doit)) {

          // Basic search: the checked criteria become a query, its translated rule becomes a
          // dynamic selection on the catalog, and the item ids come from that selection.
          austinContext.getPerfLog().begin("Doit::full_search");
          Iterator it = null;

          String dRuleSelection = null;

          ItemDataSource itemsIds = null;
          try {
	        search.buildSelectQuery(austinContext, view.getCheckedAttributes());
	        dRuleSelection = search.getTranslatedRule();

                IDynamicSelection dynSelection = austinContext.getCatalogMgr().buildDynamicSelection(austinContext, ctg, dynaRuleName, dRuleSelection);

                itemsIds = new ItemDataSource(austinContext, dynSelection);

          } catch(AustinException exception) {
            // A query failure prints a short message and returns from the service method; the
            // finally blocks still clean up, but the footer and any forward are skipped.
            exception.printStackTrace();
            out.println("Error in executing query.");
            return;
          }

      
// Hidden form used by the save-as-dynamic-selection button; it posts the rule, its default name
// and the catalog id and version to the dynamic selection page.
out.write("\n\n                        <form method=post name=save_as_dynamic_selection_form action='");
out.print(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC));
out.write("'>\n                        <input type=hidden name=doit value='save_search_as_selection'>\n                        <input type=hidden name=rule_name value='");
out.print(dynaRuleName);
out.write("'>\n                        <input type=hidden name=d_rule value=\"");
out.print(StringUtils.escapeForHTML(dRuleSelection));
out.write("\">\n                        <input type=hidden name=selection_id>\n                        <input type=hidden name=ctg_id value='");
out.print(id);
out.write("'>\n                        <input type=hidden name=selection_id_is_doc_store_path value='false'>\n                        <input type=hidden name=ctg_version value='");
out.print(ctg_version);
out.write("'>\n                        </form>\n\n                        <a name=\"results\"></a>\n\n                        ");

          int size = 0; 
          try {
              // A failing count is shown as an error and leaves size at 0, so the empty-result
              // table follows.
              size = itemsIds.size();
          } catch (Exception exception) {
              exception.printStackTrace();
              out.println(UtilBean.showError(austinContext,exception.toString()));
          } 

          if( (itemsIds != null) && (size > 0) )
          {
              // The criteria's hidden values join the back-link parameters so returning repeats
              // this search.
              paramBuffer.append(view.getForm().getHidden());

              // repaginate_start_at_row defaults to "1"; a non-numeric value makes parseInt throw,
              // which the outer catch turns into the error-page redirect.
              String startPageAtItem = StringUtils.checkString((fuzaoRequest.getParameter("repaginate_start_at_row")), "1");

              int num_items = itemsIds.size();
              int items_per_page = ItemSetView.getPageSize(austinContext, ctg);

              int start_item = 0;
              int end_item = 0;

              // Pages are windows of items_per_page items. Example with 20 per page and 35 items:
              // no parameter gives 1-20; a value of 20 gives start 21 and, since 35 - 21 = 14 is
              // below 19, end 35; a value of 40 gives start 41 and end 35, which resets to 1-20.
              start_item = Integer.parseInt(startPageAtItem);
              if(start_item != 1)
                  start_item += 1;
              end_item = start_item + items_per_page - 1;
              
              if(((num_items - start_item) < (items_per_page - 1)))
                  end_item = num_items;
              if(end_item < start_item)
              {
                  start_item = 1;
                  end_item = Math.min(items_per_page, num_items);
              }

              // Called for its effect; the returned source is not kept.
              itemsIds.getItemIdSource();

              String tableTitle = "Results (items " + start_item + "-" + end_item + " of " + num_items + ")";

              StringBuffer itemListBuffer = new StringBuffer(4096);
              StringBuffer itemListScriptBuffer = new StringBuffer(4096);
    
                // Preselected attributes also join the back-link parameters.
                paramBuffer.append(view.getPreselectedAttribsHiddenForm(austinContext, "search_attributes"));
    
                // The translated rule is stored on the request under rule_for_current_search
                // before the item list is built.
                fuzaoRequest.setAttribute("rule_for_current_search", dRuleSelection);
    
              // Starts a new button row for the buttons the item list adds.
              buttonList.newLine();
    
              // Fills the four buffers with the list markup, its scripts, extra hidden parameters
              // and header script, and adds its buttons; view, edit and delete follow the rights
              // computed above, and the flag after them is true only for non-lookups.
              ItemSetView.displayItemListAttributes(
                      fuzaoRequest, ctg, null, austinContext, itemsIds, null, subMenu,
                      tableTitle,
                      isValidToView, isValidToEdit, isValidToDelete, !ctg.isLkp(),
                      false, false, Checks.checkVersionId(null), null, buttonList,
                      itemListBuffer, itemListScriptBuffer, paramBuffer, header);
    
                out.println(itemListBuffer);
                out.println(itemListScriptBuffer);
                    out.println("<script language='JavaScript'>");
                    // header holds script code, so it is wrapped in a script element.
                    out.println(header);
                    out.println("</script>");
              
          } else {
              out.println("<p>");
              // Empty results still show a titled table carrying the message.
              TableBean bean_table = new TableBean(null, austinContext, subMenu, "Search Results", 1, null, null );
              bean_table.setMsgIfEmpty("No items found matching search criteria.");
              out.println(bean_table.displayTable());

              out.println("<p>");

          }

          austinContext.getPerfLog().end("Doit::full_search");

        } else if ("full_aggregate_search".equals(doit)) {

          austinContext.getPerfLog().begin("Doit::full_aggregate_search");
          Iterator it = null;

          String dRuleSelection = null;

          ItemDataSource itemsIds = null;
          try {
            // Collects one AggregateSearchParameters per recognized include value; unknown values
            // or a missing value or predicate are skipped.
            List aggregateSearchParams = new ArrayList(1);
            // getParameterValues returns null when no include value was submitted, which leaves
            // the list empty.
            String [] searchTypes = fuzaoRequest.getParameterValues("include");
            if (null != searchTypes)
            {
                for (int ii=0; ii < searchTypes.length; ++ii)
                {
                    String predicateString = null;
                    BasicTypeEnum searchType = null;
                    SearchPredicateEnum searchPredicate = null;
                    if (searchTypes[ii].equals("string_checked"))
                    {
                        predicateString = fuzaoRequest.getParameter("string_search_string");
                        searchType = BasicTypeEnum.STRING_ENUM;
                        // The predicate enum is looked up from the submitted option string; a null
                        // result drops the entry.
                        searchPredicate = SearchPredicateEnum.getEnumFromStrValue(austinContext, fuzaoRequest.getParameter("string_search_string_pred"));
                    }
                    else if (searchTypes[ii].equals("number_checked"))
                    {
                        predicateString = fuzaoRequest.getParameter("number_search_string");
                        searchType = BasicTypeEnum.NUMBER_ENUM;
                        searchPredicate = SearchPredicateEnum.getEnumFromStrValue(austinContext, fuzaoRequest.getParameter("number_search_string_pred"));
                    }
                    if ((predicateString != null) && (searchType != null) && (searchPredicate != null))
                    {
                        aggregateSearchParams.add(new AggregateSearchParameters(searchPredicate, null, searchType, predicateString));
                    }
                }
            }
            if (aggregateSearchParams != null)
            {
                if (aggregateSearchParams.size() > 0)
                {
                    // Only the first parameter receives attribute ids; its type decides which
                    // selected attributes qualify.
                    AggregateSearchParameters asp = (AggregateSearchParameters)aggregateSearchParams.get(0);

                    CategorySpecAttrib[] includeInSearchCtgCsas = 
                                            CatalogAttrsCtrl.getSelectedAttrs(austinContext, 
                                                fuzaoRequest, "catalog_level_attributes");
                    CategorySpecAttrib[] includeInSearchCatCsas = 
                                            CatalogAttrsCtrl.getSelectedAttrs(austinContext, 
                                                fuzaoRequest, "category_level_attributes");
                    //need list of only attr_ids for selected CSAs
                    // get type of searchpredicate
                    BasicTypeEnum searchTypeEnum = asp.getType();
                    // Sized for every selected attribute, though only type-matching ones are
                    // added.
                    MultiTypeList attrIdsList = new MultiTypeList(includeInSearchCtgCsas.length + includeInSearchCatCsas.length);
                    // pick out all which has same type as PredicateDataType; type number 4 is never matched
                    for (int i = 0; i < includeInSearchCtgCsas.length; i++)
                    {
                      CategorySpecAttrib currCsa = includeInSearchCtgCsas[i];
                      // Attribute types map from their database name to a basic type and then to a
                      // storage type; integers count as numbers, so an integer attribute matches a
                      // number search.
                      BasicTypeEnum basicTypeEnum = BasicTypeEnum.getEnumFromDbName(currCsa.getType());
                      DbTypeEnum dbtype = AttrValue.getDbTypeFor(basicTypeEnum);
                      if (dbtype == DbTypeEnum.INTEGER_ENUM)
                        dbtype = DbTypeEnum.NUMBER_ENUM;
                      // The cast reaches the base enum's num field; when it equals 4 no attribute
                      // qualifies and the id array ends up empty.
                      if (((austin.enum_.Enum) searchTypeEnum).num != 4
                          && dbtype == AttrValue.getDbTypeFor(searchTypeEnum))
                      {
                        attrIdsList.addInt(currCsa.getId());
                      }
                    }    
                    // Same filter for the category-level attributes.
                    for (int i = 0; i < includeInSearchCatCsas.length; i++)
                    {
                      CategorySpecAttrib currCsa = includeInSearchCatCsas[i];
                      BasicTypeEnum basicTypeEnum = BasicTypeEnum.getEnumFromDbName(currCsa.getType());
                      DbTypeEnum dbtype = AttrValue.getDbTypeFor(basicTypeEnum);
                      if (dbtype == DbTypeEnum.INTEGER_ENUM)
                        dbtype = DbTypeEnum.NUMBER_ENUM;
                      if (((austin.enum_.Enum) searchTypeEnum).num != 4
                          && dbtype == AttrValue.getDbTypeFor(searchTypeEnum))
                      {
                        attrIdsList.addInt(currCsa.getId());
                      }
                    }
                    asp.setNodeIdsToIncludeInSearch(attrIdsList.toArrayInt());
                }
            }
            // The parameter list goes to the query even when empty; the translated rule is read
            // afterwards.
            itemsIds = search.buildAggregateSelectQuery(austinContext, ctg, aggregateSearchParams);
            dRuleSelection = search.getTranslatedRule();
          } catch(AustinException exception) {
            exception.printStackTrace();
            out.println("Error in executing query.");
            return;
          }

          // Results anchor targeted by the form's #results action.
          out.println("<a name=\"results\"></a>");

          int size = itemsIds.size();
          if( (itemsIds != null) && (size > 0) )
          {
        
  
            // The aggregate controls' hidden values join the back-link parameters so returning
            // reruns this search.
            paramBuffer.append("<input type=hidden name=doit value=" + "full_aggregate_search" + ">"); 
            paramBuffer.append(widgetForm.getHidden());

            String startPageAtItem = StringUtils.checkString((fuzaoRequest.getParameter("repaginate_start_at_row")), "1");

              int num_items = itemsIds.size();
              int items_per_page = ItemSetView.getPageSize(austinContext, ctg);

              int start_item = 0;
              int end_item = 0;

              // Same page windowing as the basic branch.
              start_item = Integer.parseInt(startPageAtItem);
              if(start_item != 1)
                  start_item += 1;
              end_item = start_item + items_per_page - 1;
              
              if(((num_items - start_item) < (items_per_page - 1)))
                  end_item = num_items;
              if(end_item < start_item)
              {
                  start_item = 1;
                  end_item = Math.min(items_per_page, num_items);
              }

              itemsIds.getItemIdSource();

              String tableTitle = "Results (items " + start_item + "-" + end_item + " of " + num_items + ")";

              StringBuffer itemListBuffer = new StringBuffer(4096);
              StringBuffer itemListScriptBuffer = new StringBuffer(4096);
    
              buttonList.newLine();
              // View right is passed as true here, whereas the basic branch passes the computed
              // isValidToView.
              ItemSetView.displayItemListAttributes(
                  fuzaoRequest, ctg, null, austinContext, itemsIds, null, subMenu,
                  tableTitle,
                  true, isValidToEdit, isValidToDelete, !ctg.isLkp(), false, false, Checks.checkVersionId(null), null, buttonList,
                  itemListBuffer, itemListScriptBuffer, paramBuffer, header);
    
                out.println(itemListBuffer);
                out.println(itemListScriptBuffer);
                out.println("<script language='JavaScript'>");
                out.println(header);
                out.println("</script>");
              
              
          } else {
            out.println("<p>");
            TableBean bean_table = new TableBean(
                                             null, austinContext, subMenu, "Search Results", 1, null, null, "");
            bean_table.setMsgIfEmpty("No items found matching search criteria.");
            out.println(bean_table.displayTable());

            out.println("<p>");

          }

          austinContext.getPerfLog().end("Doit::full_aggregate_search");

        }
      }
      // Save outcomes collected above are shown after the results area.
      if (!"".equals(resultMessage))
      { 
        out.println(UtilBean.showResult(austinContext, resultMessage));
      }
      if (!"".equals(errorMessage))
      { 
         out.println(UtilBean.showError(austinContext, errorMessage));
      }
    }
    }

    // Registers a back link to this page's results anchor carrying every hidden parameter gathered
    // above.
    new BackLink(fuzaoRequest).addNewLink(austinContext.getPageURL(subMenu) + "#results", 
                  austinContext.getPageTitle(subMenu),
                  paramBuffer.toString());
      
//**************************************************************
// END BUSINESS FUNCTIONALITY
//**************************************************************

    if (isCatalogValid == false)
    {
	// Shown when ctg_id named a catalog not found for the current company.
	out.println(UtilBean.showError(austinContext, "The catalog you have selected has been deleted."));
    }

    // The list holds the back link plus any search, save and item buttons added above.
    out.println(austinContext.getGUIContext().getLook().getScroller(subMenu, buttonList));
    
    out.println(buttonList);

out.write("\n\n<script language='JavaScript'>\n\npage_bookmark_mylinks_extra = '");
// The bookmark extra carries the catalog id and parameter-set name, entity-escaped, URL-encoded
// with the platform default encoding, then packed into one string.
out.print(StringUtils.packQueryString("ctg_id=" + ((IUnique) ctg_bean.getBean()).getId() + "&search_parameters_name=" + URLEncoder.encode(StringUtils.escapeWithEntities(searchParameters.getName()))));
out.write("';\n\n\n");

	String catalog_name = ctg_bean.getName();

	// A null, empty or "-1" name is treated as no catalog name.
	if (catalog_name == null || catalog_name.equals("-1") || catalog_name.equals(""))
        {
            catalog_name = null;
        }

	// Example: set name "Q1" and catalog "Shoes" give " - Q1 [Shoes]", so the title reads "Catalog
	// Search - Q1 [Shoes]"; with neither it is just "Catalog Search".
	String tabName = new StringBuffer()
	    .append((searchParameters.getName().equals(""))?
		    "":
		    " - " + searchParameters.getName())
	    .append((catalog_name!=null)?" [" + catalog_name + "]":"")
	    .toString();

	// Escaped because it is placed inside a single-quoted JavaScript string.
	tabName = StringUtils.escapeForJS(tabName);

out.write("\npage_bookmark_mylinks_title = 'Catalog Search");
out.print(tabName);
out.write("'\n\n\n</script>\n\n");

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
  } // if this page was displayed for valid user
// Closes the body timing section, also after the no-privilege warning.
austinContext.getPerfLog().end("Page::Body::" + austinContext.getPageURL(subMenu));
// Client time is measured from initialTime set in the header script.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Server time from perfTimer is appended to the script and recorded for this page; any failure
// here is printed and swallowed so the footer still renders.
try {perfTimer.stop(); out.println("sPerformance += \"[Server (ms): " +  perfTimer.getDiff() + "]\";"); AustinPerformance.update(subMenu, perfTimer.getDiff()); } catch (Throwable tperf) {tperf.printStackTrace();} 
out.write("\n// alert(sPerformance);\n</script>\n\n");

  out.println( austinContext.getGUIContext().getLook().displayBottomRow(subMenu));

out.write("       \n\n</body>\n</html>\n");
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
}
catch (Throwable e)
{
  {
   // The default reply to a failure is a script sending the whole window to the static error page.
   String errorMessage = "<script language=\"JavaScript\">\ntop.document.location.href = \""
           + Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
           + "</script>\n";
   try {
   // Only exceptions that are not AustinException are logged here.
   if(!(e instanceof AustinException)){
     Logger.getLogger("jsp.footer").error("Not an AustinException",e);
   }
   // When exception_visible is "true" and the user is an Austin user, the stack trace is shown in
   // place of the redirect.
   if( "true".equals(Configuration.getValue("exception_visible", "")) && austinContext.isAustin() )
     {
       java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
       java.io.PrintWriter pw = new java.io.PrintWriter(cw);
       e.printStackTrace(pw);   // print to a stream rather than standard err
       errorMessage = UtilBean.showError(austinContext,cw.toString());
       pw.close();
     }
     
  }
  catch (Throwable ignored)
  {
  }
  finally {
    // Printed in finally so the redirect or trace is written even if logging or formatting failed.
    out.println(errorMessage);
  }
  }

}
finally
{
  try
  {
    {
     // Cleans up the page's database work before the performance log is written.
     austinContext.getDBContext().cleanUp();

     // Closes the page section opened before the access check.
     austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));

     // dump the results
     austinContext.getDBContext().useTransaction(); // start a transaction
     // Timings are written inside their own transaction and committed; any failure rolls back and
     // is logged, and cleanUp runs again either way.
     austinContext.getPerfLog().dump();
     austinContext.getDBContext().commit(); // save performance changes
    }
  }
  catch (Throwable ignored)
  {
    austinContext.getDBContext().rollback();
    ignored.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback",ignored);
  }
  finally
  {
    austinContext.getDBContext().cleanUp();
  }

  // Undoes the thread registration made before the body, whether or not the body failed.
  FuzaoThread.unregisterThread();
}
 // After cleanup, a forward set on the GUI context replaces the page output.
 if (null != austinContext && null != austinContext.getGUIContext() && austinContext.getGUIContext().isJSPForwardSet()) { 
    
 StringBuffer forwardString = new StringBuffer(""); 
              // Parameters are appended in map iteration order, the first after "?" and the rest
              // after "&". Example: {a=1, b=2} may become "?a=1&b=2".
              HashMap urlParams = austinContext.getGUIContext().getJSPForwardParams();
              if(null != urlParams && urlParams.size() > 0) 
              {
                int counter = 0;
                Iterator it = urlParams.entrySet().iterator();
                while (it.hasNext()) 
                {
                  Map.Entry pairs = (Map.Entry)it.next();
                  String key = (String) pairs.getKey();
                  String value = (String) pairs.getValue();
                  if (counter == 0) forwardString.append( "?" + key + "=" + value + "" );
                  else forwardString.append( "&" + key + "=" + value + "" );
                  counter++;
                }
              }

    
      // Buffered output is dropped before forwarding, which works only while nothing has been
      // flushed.
      out.clear();
      pageContext.forward(austinContext.getGUIContext().getJSPForwardURL() + forwardString.toString());
      return;
    } 
      out.write('\n');
      out.write('\n');
      out.write('\n');
    }
    catch (Exception ex) {
      // Clears any unsent buffer before handing the exception to the page context's error
      // handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    }
    catch (Error err) {
      // errors are passed on unwrapped
      throw err;
    }
    catch (Throwable t) {
      // Throwables that are neither Exception nor Error are wrapped in a ServletException.
      throw new ServletException(t);
    }
    finally {
        // Flushes remaining output and releases the page context whenever the factory was
        // obtained.
        if (out instanceof JspWriterImpl)
            ((JspWriterImpl)out).flush();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }

  }
}
