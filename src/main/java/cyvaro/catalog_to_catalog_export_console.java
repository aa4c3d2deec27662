/*
 * Renders the catalog-to-catalog export console page and carries out the start and delete actions
 * the page posts back to itself. _jspService gets or creates a session-scoped AustinContext and
 * forwards users who are not signed in to the login page. For signed-in users it checks view
 * access and writes the page header. It then runs the requested action on the checked export ids,
 * with canRunExport deciding which ones may start. After that it queries the exports the user may
 * see and writes one table row per export, followed by the hidden forms the row buttons submit. A
 * finally block always dumps the performance log and unregisters the thread, and a forward URL
 * left in the GUI context is followed at the end.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.IQuery;
import austin.enum_.gen.CatalogCatalogExportTypeEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.RequestStatusEnum;
import austin.enum_.gen.SelectionTypeEnum;
import austin.error.AustinException;
import austin.event.Alerts;
import austin.event.EventXML;
import austin.gendb.GenAppReqRequest;
import austin.gendb.GenAppReqRequestTable;
import austin.gendb.GenCtgCceCtlgCtlgExport;
import austin.gendb.GenCtgCceCtlgCtlgExportTable;
import austin.gendb.GenCtgCtrCategoryTreeTable;
import austin.gendb.GenCtgObmObjectMap;
import austin.gendb.GenCtgObmObjectMapTable;
import austin.gendb.GenCtgSelSelection;
import austin.gendb.GenCtgSelSelectionTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.MessageBundle;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.per.modules.ApprovalModule;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.DelimitedStringTools;
import austin.util.FuzaoThread;
import austin.util.Legend;
import austin.util.PersistUtils;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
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

import trigo_content.common.CatalogMgr;
import trigo_content.common.CatalogToCatalogExport;
import trigo_content.interfaces.ICatalog;

import trigo_docstore.interfaces.IDoc;

import trigo_element.interfaces.INamed;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.JobStatus;
import trigo_scheduler.common.RunningInfo;


/**
 * Page servlet for the export console; one instance serves every request, so only the static
 * values and lastTime live outside _jspService.
 */
public class catalog_to_catalog_export_console extends HttpJspBase
{
  /**
   * Page id used for every context lookup on this page: URL, title, menu entry, access check,
   * activity log and performance-log keys.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_CONSOLE;

  static final String cvsHeader =
    "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/catalog_to_catalog_export_console.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  /**
   * Value the client script puts in the hidden doit field to start the checked exports; compared
   * with the posted doit value in _jspService.
   */
  static String sGO = "go_sel";
  /**
   * Value the client script puts in doit to delete the checked exports.
   */
  static String sRM = "rm_sel";

  /**
   * Receives the errors of table rows that fail to render, so one bad export does not break the
   * page.
   */
  static Logger logger = Logger.getLogger("jsp.catalog_to_catalog_export_console");

   
  /**
   * Start stamp shared by initializeTime and processTime; it is an instance field, not a
   * per-request one.
   */
  long lastTime;
    
  /**
   * Stores the current time as the starting point for the next processTime call and returns 0.
   */
  public long initializeTime()
  {
    lastTime = System.currentTimeMillis();
    return 0;
  }
  
  /**
   * Returns the milliseconds since the last stamp, prefixed with a break tag, and moves the stamp
   * forward. For example, with lastTime 1000 and now 1250 it returns "<br>250" and stores 1250.
   */
  public String processTime()
  {
    long currentTime = System.currentTimeMillis();
    long result = currentTime - lastTime;
    lastTime = currentTime;
    return "<br>" + result;
  }
  
   
  /**
   * Decides whether an export may be started now; returns false when the export is not found under
   * the user's effective company. With no valid request id it returns true at once. With one, it
   * returns true only when the request row exists, its status maps to an enum and that enum's num
   * is not 4. Called once per checked id before the export is run.
   */
  private boolean canRunExport (AustinContext ctx, int exportId)
  throws AustinException
  {
    boolean bCanRun = false;
    
    GenCtgCceCtlgCtlgExport gen = GenCtgCceCtlgCtlgExportTable.getById(ctx,
       ((IUserData) ctx.getSecurityContext()).getEffCmpId(), exportId);
    
    if (gen != null)
    { 
      int requestId = gen.getRequestId();
      
      // An export without an approval request has nothing that can hold it back.
      if (Checks.isRequestIdValid(requestId) == false)
      {
	return true;
      }

      GenAppReqRequest genReq = GenAppReqRequestTable.getById(ctx,
        ((IUserData) ctx.getSecurityContext()).getEffCmpId(), requestId);
      
      if (genReq != null)
      {
	RequestStatusEnum status = RequestStatusEnum.getEnumFromDbName(genReq.getStatus());
	
	if (status != null)
	{
	  // Only the status whose num is 4 blocks the run; every other known status allows it.
	  if (status.num != 4)
	  {
	    bCanRun = true;
	  }

	}
      }
    }
    
    return bCanRun;

  }


  /**
   * Set once by _jspx_init and never cleared.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized, so concurrent first requests still flip the flag only once.
   */
  public final synchronized void _jspx_init()
    throws JasperException 
  {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }
  
  /**
   * Handles one request end to end: context lookup, login check, header, action handling, export
   * table, hidden forms, footer, then an optional forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory jspFactory = null;
    PageContext pc = null;
    JspWriter out = null;
    try {


       _jspx_init();
      jspFactory = JspFactory.getDefaultFactory();

      // This content type is replaced at 229 by one built from Const.CHARSET_VALUE before any page
      // text needs it.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Page context with session support, an 8192-character buffer and auto-flush; the buffer is
      // what lets out.clear() drop output before a forward.
      pc = jspFactory.getPageContext(this, request, response, "" , true, 8192, true);
      pc.getServletContext();
      pc.getServletConfig();
      HttpSession session = pc.getSession();
      out = pc.getOut();
    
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");
      out.write("\n");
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
  // These three headers stop browsers from caching the list, so it is rebuilt after every start or
  // delete.
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");

 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

AustinContext ctx = null;
// Locking on the session means two parallel requests from one session cannot each create and store
// their own context.
synchronized (session)
{
  ctx = (AustinContext)pc.getAttribute("ctx", PageContext.SESSION_SCOPE);
  if (ctx == null)
  {
    try
    {
      // Creates the context through java.beans with this class's loader; any failure becomes a
      // ServletException and no context is stored.
      ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
    }
    catch (Exception e)
    {
      throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
    }
    pc.setAttribute ("ctx", ctx, PageContext.SESSION_SCOPE);
  }
}
      out.write("\n");

      // Only authenticated contexts get the page; the else branch stores the requested URL and
      // forwards to login.
      if (((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
      {
        try
        {
          // Registers the page URL with the current thread; the outer finally always calls
          // unregisterThread.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

          FuzaoRequest fuzaoRequest = new FuzaoRequest(request);


          // Resetting first makes the log hold only this request; the "Page::" section is ended in
          // the finally block just before the dump.
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
          
	  
          // True only when the page is not one of the listed exempt pages and the user lacks the
          // "<pageId>__view" action.
          boolean noViewAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                         subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                        !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
                         subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                         subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                         subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                         subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

          // Pages flagged Austin-only are hidden from users for whom ctx.isAustin() is false.
          boolean bSeeAusOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
          
          // Pages whose id starts with "HELP_" are never blocked. Marking the context invalid
          // makes the body print a warning instead of the console.
          if ((noViewAccess || bSeeAusOnly) && !ctx.getPageId(subMenu).startsWith("HELP_"))
          {

            ctx.setValid(false);
          }
            
          ctx.getGUIContext().setCurrentSubMenu(subMenu);

          // Passed unchanged to the TableBean as its extra select-form parameters.
          String suggestedSelectFormParams = "";
  
          // Company of the context, reused for selection lookups and for activity logging of
          // Austin users.
          int externalCompanyId = ctx.getCompanyId();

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
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  
  // Server-side timer for the whole page; stopped in the footer script and reported to
  // AustinPerformance.
  AustinTimer at = new AustinTimer();

  
  // A "locale" parameter switches the session locale for this and later requests.
  if (null != fuzaoRequest.getParameter ("locale"))
  {
    String strLocale = fuzaoRequest.getParameter ("locale");
    String lang = "";
    String country = "";
    String variant = "";

    // Splits on underscores, so "fr_CA" gives language fr and country CA, and "de" gives language
    // de. StringTokenizer skips empty tokens, so "_US" yields language "US".
    StringTokenizer tokenizer = new StringTokenizer (strLocale, "_");
    
    if (tokenizer.hasMoreTokens())
    {
      lang = tokenizer.nextToken();
      if (tokenizer.hasMoreTokens())
      {
	country = tokenizer.nextToken();
	if (tokenizer.hasMoreTokens())
	{
	  variant = tokenizer.nextToken();
	}
      }
    }
    
    ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
  }
  
  // Bit 0 of the user's log flag turns on page-visit logging; flag 3 gives 3 & 1 = 1 and is
  // logged, flag 2 gives 0 and is not.
  if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
  {
    int externalUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
    // Austin users are logged under the context's company, all other users under their own
    // company.
    int externalUserCompanyId = ctx.isAustin()
				  ? externalCompanyId
				  : ((IUserData) ctx.getSecurityContext()).getCompanyId();
    GenSecLogUseractivityTable.insert(ctx,
      new GenSecLogUseractivity(externalUserId,
                    externalUserCompanyId,
                    subMenu,
                    new Date()));
  }
  
  
  ctx.getLocalContext().setPage(subMenu);

  // Header timing section, closed before the body section starts.
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	  // A "display_look" parameter rebuilds the GUI look before any styled output is written.
	  if (null != fuzaoRequest.getParameter("display_look"))
	  {
	    ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
	  }

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");


      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");

	// Session timeout in seconds from configuration, with 1800 passed to checkInt as the fallback.
	int nInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);

	// One sixth of the timeout becomes the warning lead time. With 1800 this is 300, so the script
	// warns after (1800-300)*1000 = 1,500,000 ms and says 300/60 = 5 minutes. Integer division
	// turns 100 into 16 and then 0 minutes.
	int nExtraInterval = nInterval / 6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (nInterval - nExtraInterval)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( nExtraInterval/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (nInterval - nExtraInterval)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (nInterval - nExtraInterval)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (nInterval - nExtraInterval)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( nExtraInterval/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (nInterval - nExtraInterval)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (nInterval - nExtraInterval)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (nInterval - nExtraInterval)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (nInterval - nExtraInterval)*1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // sb is the outer breadcrumb table; sb1 holds the cells, built from the current page upward.
  StringBuffer sb = new StringBuffer();
  StringBuffer sb1 = new StringBuffer();
  
  TopMenu2 menuItem = ctx.getMenu(subMenu);
  IColorScheme pcs = ctx.getGUIContext().getColorScheme(menuItem.getColorSchemeName());
  
  sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  
  sb1.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  sb1.append("<b><font color='#111111'>");
  sb1.append(menuItem.getMainPageName(ctx));
  sb1.append("</font></b></td>");
  
  // Walks up to the root menu. Each parent's linked cell and a separator are placed in front of
  // the cells built so far. For page C under B under A the result reads A, sep, B, sep, C; only
  // the root uses getName(), the others use their main page name.
  while (menuItem.getParentMenu() != null)
  {
    menuItem = menuItem.getParentMenu();
    
    String strMenuItemName = null == menuItem.getParentMenu() ? menuItem.getName() : menuItem.getMainPageName(ctx);
    
    // Keeping the previous buffer and appending it after the new cell is what puts the parent in
    // front of its children.
    StringBuffer sb_temp = sb1;
    
    sb1 = new StringBuffer();
    sb1.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    sb1.append(ctx.getPageURL(menuItem.getMainPageId()));
    sb1.append("'><b><font color='#111111'>");
    sb1.append(strMenuItemName);
    sb1.append("</font></b></a></td>");
    sb1.append("<td valign='middle'>" + pcs.getSeparatorImgTag(ctx) + "</td>");
    sb1.append(sb_temp);
  }
  
  sb.append(sb1);
  sb.append("</tr></table>");
  
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

        // Pages with the add flag register a bookmark link in the left frame's LastVisitedModule
        // when that frame chain exists.
        if (ctx.getPageAddFlag(subMenu))
        {
          String addHtml = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
            "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
	  
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      // The link HTML sits inside a single-quoted script string, so it goes through escapeForJS.
      out.print( StringUtils.escapeForJS(addHtml) );
      out.write("');\n           }\n        }\n    }\n");
        }

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // Writes the breadcrumb into the parent frame's path_of_active_page element when that
      // element exists.
      out.print(sb.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


  // Blocked users see only a warning. Setting the context valid again makes the next request
  // repeat the access check instead of inheriting the block.
  if (!ctx.isValid())
  {
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
  }
  else
  {

      out.write("\n");
      // Client script for the page. submit_go_del_form requires at least one checked box, sets
      // doit and a fresh random magic_number, and asks for confirmation before posting
      // exp_sel_form. The other functions fill and submit the hidden forms written after the
      // table.
      out.write("\n\n<script language=\"JavaScript\">\nfunction submit_request_detail_form(request_id) {\n     var f = document.request_detail_form;\n     f.request_id.value = request_id;\n     f.submit();\n     return true;\n}\n\n// checkbox related stuff\nfunction submit_go_del_form(type) {\n    var f = document.exp_sel_form;\n    f.doit.value = type;\n    f.magic_number.value = Math.random();\n\n    var cb = f.exp_checkbox;\n    var length = getLength(cb);\n    var nb_sel = 0;\n\n    // count how many selected exp\n    for (var i = 0; i < length; i++) {\n        if (getObject(cb, length, i).checked)\n            nb_sel++;\n    }\n\n    // we need at least one\n    if (nb_sel == 0) {\n        showError('You must select at least one export.');\n        return;\n    }\n\n    var verb;\n    if (type == '");
      out.print( sGO );
      out.write("')\n        verb = 'start'\n    else if (type == '");
      out.print( sRM );
      out.write("')\n        verb = 'remove'\n    else {\n        alert (\"invalid type: \" + type);\n        return;\n    }\n    var msg = \"Are you sure you want to \" + verb;\n    if (nb_sel > 1)\n        msg += \" the \" + nb_sel + \" selected exports ?\";\n    else\n        msg += \" the selected export ?\";\n    if (confirm(msg))\n        f.submit();\n}\n\n\nfunction submit_ctg_mkt_map_form(spec_map_id, ctg_id, srcobj_id, mktspec_id) {\n    var f = document.edit_ctg_mkt_map_form;\n    f.spec_map_id.value = spec_map_id;\n    f.sel_ctg_id.value = ctg_id;\n    f.srcspec_id.value = srcobj_id;\n    f.dstspec_id.value = mktspec_id;\n    f.submit();\n}\n\nfunction submit_view_script_form(name, scriptTypeNum)\n{\n    formObj = document.view_script_form;\n    formObj.sel_script_name.value = name;\n    formObj.");
      out.print( "script_type" );
      out.write(".value = scriptTypeNum;\n    formObj.submit();\n}\n\nfunction submit_view_params_form(path, spec_id)\n{\n    document.view_params_form.");
      out.print( "params_doc_path" );
      out.write(".value = path;\n    document.view_params_form.");
      out.print( "input_spec_id" );
      out.write(".value = spec_id;\n    document.view_params_form.submit();\n}\n\nfunction submit_schedule_information_form(id) {\n    document.schedule_information_form.sch_id.value = id;\n    document.schedule_information_form.submit();\n}\n\n</script>\n\n");

      out.write("\n\n");
	// Back-link chain; pageLink (sequence 1) is embedded in every hidden form below so target
	// pages can link back here.
	BackLink mainLink = new BackLink(fuzaoRequest);
	ButtonList buttons = null;

	buttons = new ButtonList();

	BackLink pageLink = mainLink.addNewLink(Tools.getURL(ctx, subMenu),
			    ctx.getPageTitle(subMenu),
			    "<input type=hidden name=sequence value=1>");

	buttons.addButton(ctx, mainLink);


	buttons.addSpace();


	// The new-export button submits add_export_form, which posts to the new-export page.
	buttons.addButton(UtilBean.getSubmitButtonJS(ctx,
			       ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG),
			       		       "create new export",
						       "onclick='document.add_export_form.submit(); return false;'",
			       true));

	// With no doit the value is "-1", which matches neither action, so a plain visit only lists
	// exports.
	String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), 
	                                      "-1");
	// Ids of the checked rows; each string goes through Checks.checkCatalogCatalogExportId before
	// use.
	String[] expIdStrArray = fuzaoRequest.getParameterValues("exp_checkbox");
	int [] expId;

	if (expIdStrArray != null)
	{
	  expId = new int[expIdStrArray.length];
	  for (int i = 0; i < expIdStrArray.length; i++)
	  {
	    expId[i] = Checks.checkCatalogCatalogExportId(expIdStrArray[i]);
	  }
	}
	else
	{
	  expId = null;
	}
	
	GenCtgCceCtlgCtlgExport exportGen = null;
 
	if (sGO.equals(doit) && expId != null)
	{
	  // Duplicate-post guard. The last magic number is kept through PersistUtils, with "???" used
	  // when none is found, and the new one is saved before comparing. A first post with 0.42
	  // against "???" runs; a reload that resends 0.42 matches the stored value and does nothing.
	  String oldMagic = StringUtils.checkString( PersistUtils.getParameter(null, ctx, null, "magic_number"), "???");
	  String newMagic = StringUtils.checkString( fuzaoRequest.getParameter("magic_number"),"");

	  PersistUtils.saveParameter (ctx, null, "magic_number", newMagic);
	  
	  // the same magic number means this submission was already handled
	  if (!oldMagic.equals(newMagic))
	  {
	    int nbSuccessfulExecutions = 0;
	    int nbFailedExecutions = 0;
	    int nbNotExecutedExecutions = 0;
	    // Index i of these arrays matches expId[i]; they are filled only for exports that ran.
	    int jobIds[] = new int[expId.length];
	    int nowCodes[] = new int[expId.length];

	    for (int i = 0; i < expId.length; i++)
	    {
	      int id = expId[i];
	      // Exports refused by canRunExport are counted as not executed and reported with the
	      // "pending" message.
	      boolean bRun = canRunExport(ctx, id);
	      
	      if (bRun == true)
	      {
		// Each export gets its own transaction: commit after runNow, rollback on any exception,
		// and cleanUp in every case. One failure therefore does not undo the others.
		ctx.getDBContext().useTransaction();
		
		try
		{
		  exportGen = GenCtgCceCtlgCtlgExportTable.getById(ctx, ((IUserData) ctx.getSecurityContext()).getEffCmpId(), id);
		  
		  if (exportGen != null)
		  {
		    int requestId = exportGen.getRequestId();
		    
		    // A linked request is reset to the NEW status, with the current user as requester, the
		    // current date, the response fields cleared and a start message; the second
		    // setRequestTxt is the value that is saved.
		    if (Checks.isRequestIdValid(requestId))
		    {
		      GenAppReqRequest exportReq = GenAppReqRequestTable.getById(ctx, ((IUserData) ctx.getSecurityContext()).getEffCmpId(), requestId);
	              exportReq.setRequesterId(((IUserData) ctx.getSecurityContext()).getUserId());
		      exportReq.setRequestDate(new Date());
		      exportReq.setRequestTxt(null);
		      exportReq.setResponseTxt(null);
		      exportReq.setResponseDate(null);
		      exportReq.setStatus(RequestStatusEnum.NEW_ENUM.db);
		      exportReq.setRequestTxt("The generation of catalog export has been started.. ");
	              GenAppReqRequestTable.updateAll(ctx, exportReq);
		    }
		  
		  }
		  
		  CatalogToCatalogExport export =
		    CatalogToCatalogExport.getById(ctx, id);
		  // runNow starts the export; its returned status is recorded for this index.
		  int status = export.runNow(ctx);
		  ctx.getDBContext().commit();
		  
		  jobIds[i] = exportGen.getJobId();
		  nowCodes[i] = status;
		  nbSuccessfulExecutions++;
		}
		catch (Exception e)
		{
		  ctx.getDBContext().rollback();
		  nbFailedExecutions++;
		  // A failed run's id is replaced by what the check returns for null.
		  expId[i] = Checks.checkCatalogCatalogExportId(null);
		}
		finally
		{
		  ctx.getDBContext().cleanUp();
		}
	      }
	      else
	      {
		nbNotExecutedExecutions++;
	      }
	     
	    }
	    
	    // Each non-zero counter prints one result line, singular for 1 and plural with the count
	    // otherwise.
	    if (nbSuccessfulExecutions > 0)
	    {
	      if (nbSuccessfulExecutions == 1)
	      {
      out.println(UtilBean.showResult(ctx, "Job has been scheduled to run immediately." ));
	      }
	      else
	      {
      out.println(UtilBean.showResult(ctx, nbSuccessfulExecutions + " jobs have been scheduled to run immediately." ));
	      }
	    }
	    
	    if (nbFailedExecutions > 0)
	    {
	      if (nbFailedExecutions == 1)
	      {
      out.println( UtilBean.showResult(ctx, "Job could not be run." ));
	      }
	      else
	      {
      out.println( UtilBean.showResult(ctx, nbFailedExecutions + " jobs could not be run." ));
	      }
	    }
	    
	    if (nbNotExecutedExecutions > 0)
	    {
	      if (nbNotExecutedExecutions == 1)
	      {
      out.println( UtilBean.showResult(ctx, "Job could not be run because they are currently pending." ));
	      }
	      else
	      {
      out.println( UtilBean.showResult(ctx, nbNotExecutedExecutions + " jobs could not be run because they are currently pending." ));
	      }
	    }
	  }
	}
	    
	// Delete path: each id is deleted separately, and a failure is counted without stopping the
	// remaining ids. It has no magic-number check.
	if (sRM.equals(doit) && expId != null)
	{
	  int nbSuccess = 0, nbFailed = 0;
	  for (int i = 0; i < expId.length; i++)
	  {
	    int id = expId[i];
	    try
	    {
	      CatalogToCatalogExport.deleteById(ctx,id);
	      nbSuccess++;
	    }
	    catch (Exception e)
	    {
	      nbFailed++;
	      // Failed deletes get their id replaced the same way as failed runs.
	      expId[i] = Checks.checkCatalogCatalogExportId(null);
	    }
	  }
	  
	  if (nbSuccess > 0)
	  {
      out.println( UtilBean.showResult(ctx, nbSuccess + " exports have been successfully deleted." ));
	  }
	  
	  if (nbFailed > 0)
	  {
      out.println( UtilBean.showResult(ctx, nbFailed + " exports could not be deleted." ));
	  }

	}


        // Ten column headers; the empty first one sits above the checkbox column.
        String[] objectNames = {"",
				ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_TYPE, null),
                                "Name",
                                ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_SOURCE_CATALOG_ITEMS, null),
                                ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_VERSION, null),
                                ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_MAPPING, null),
                                ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_DESTINATION_CATALOG, null),
                                ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_JOB_INFO, null),
				ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_APPROVAL, null),
                                ctx.getMessage(ResourceList.CATALOGEXPORT_LEXICON_ALERTS, null),
	  };


	// Sortability per column, matched by index to objectNames; column 2 (Name) is the default
	// sort.
	boolean[] sortColumns = {false,
				 true,
				 true,
				 true,
				 true,
				 false,
				 true,
	                         false,
	                         true,
	                         false
	  };

	TableBean tableBean = new TableBean(fuzaoRequest, ctx, subMenu,
				      ctx.getPageTitle(subMenu),
				      objectNames.length, objectNames, null, suggestedSelectFormParams);

	tableBean.setMsgIfEmpty("No exports found.");
	tableBean.setConfigurable(true);
	tableBean.setSortColumns(sortColumns);
        tableBean.setDefaultSortColumn(2);

        // Export permission, used both to pick the user's object groups and by the row closure.
        int permissionId = ObjectActionInfo.Catalog__export;
        
	int cmpId;	

	cmpId = ctx.getCompanyId();
	

	boolean bAdminRole = ((ISecurityAccessHandler)ctx.getSecurityContext()).isAdmin();
	String sAdminComment = bAdminRole ? "isAdmin" : "";	
 
	
	// A valid ctg_id limits the listing to exports of that catalog.
	int ctg_id = Checks.checkCatalogId(fuzaoRequest.getParameter("ctg_id"));
	int ctr_id = Checks.checkCategoryTreeId(fuzaoRequest.getParameter("ctr_id"));
	
	// Comma-separated ids of the object groups where the user holds the export permission, with
	// "-1" passed as the fallback.
	String actualObjectGroupIds = StringUtils.checkString(DelimitedStringTools.arrayListToDelim(((ISecurityAccessHandler)ctx.getSecurityContext()).getObjectGroupsWithObjectAction(permissionId), ","), "-1");
	IQuery exportsCollectionQuery = null;

	// Both queries take the company, the group list and the admin flag; only the first also
	// filters by catalog.
	if (Checks.isCatalogIdValid(ctg_id))
	{
	  exportsCollectionQuery = CatalogMgr.getExportAccessibleCtgIdQ(ctx, cmpId, ctg_id, actualObjectGroupIds,bAdminRole);
	}
	else
	{
          exportsCollectionQuery = CatalogMgr.getExportAccessibleQ(ctx, cmpId, actualObjectGroupIds,bAdminRole);
	}
        
	// Runs the query through the console closure, which gets this page and the permission and
	// returns the export rows.
	GenCtgCceCtlgCtlgExport[] objs = (GenCtgCceCtlgCtlgExport[])exportsCollectionQuery.execute(new CatalogToCatalogExportConsoleClosure(this, permissionId));
  
	// Exports found: the table is wrapped in exp_sel_form and the start/delete buttons are added.
	// None found: an empty "No catalog exports found." table is shown instead.
	if (objs.length > 0)
	{
	  String[] strMessages = {ctx.getImageAlt(ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_ALL),
				  ctx.getImageAlt(ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_DIFF_VERSIONS),
				  ctx.getImageAlt(ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_DIFF_LASTSYN),
	  };
	  
	  MessageBundle.Image[] images = {ctx.getImage(ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_ALL),
			    ctx.getImage(ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_DIFF_VERSIONS),
			    ctx.getImage(ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_DIFF_LASTSYN),
	  };
	  
	  Legend legend = new Legend(ctx, strMessages, images, strMessages.length, subMenu);
	  
      // The form opened here is closed after the table, with the hidden doit and magic_number
      // fields that submit_go_del_form fills.
      out.println("<form method=post name=exp_sel_form action='" + Tools.getURL(ctx, subMenu) + "'>");
	

	  // Alignment strings passed with every row.
	  String[] excludedChars = {"align=left", "align=left", "align=left", "", "", "align=left", "", "align=left", "", "align=left", "align=left", "", ""};
	  String[] theVAlignsB = excludedChars;
	  
	  // A single cell array is filled again for each export and passed to addRow; col counts the
	  // cells from 0 to 9.
	  String[] theRowB = new String[objectNames.length];
	  int nbExp = 0;
	  for (int i = 0; i < objs.length; i++)
	  {
	    int col = 0;
	    // Any exception inside a row is logged with the export id and that row is skipped; the
	    // other rows still render.
	    try
	    {
	      GenCtgCceCtlgCtlgExport export = objs[i];
	      int exportId = export.getId();
              int jobId = export.getJobId();

              String disabled = "";
	      RunningInfo info[] = new RunningInfo[0];
	      // Running jobs are looked up only for a valid job id; any running instance disables the
	      // row's checkbox.
	      if (Checks.isJobIdValid(jobId))
	      {
		info = JobStatus.getRunningByJobId(jobId);
	      }

	      disabled = info.length > 0 ? "disabled" : "";
	      
              int approvalRequestId = export.getRequestId();
              GenAppReqRequest approvalRequest = null;
              RequestStatusEnum approvalRequestStatus= null;
              
              if (Checks.isRequestIdValid(approvalRequestId))
              {
		approvalRequest = GenAppReqRequestTable.getById(ctx,((IUserData) ctx.getSecurityContext()).getEffCmpId(), approvalRequestId);
                approvalRequestStatus= RequestStatusEnum.getEnumFromDbName(approvalRequest.getStatus());
              }
	
	      if (approvalRequest != null && approvalRequestStatus != null )
	      {
		// Approval statuses with num 4 or 0 also disable the checkbox, so those exports cannot be
		// checked from this page.
		if (approvalRequestStatus.num == 4
		   || approvalRequestStatus.num == 0) {
		  disabled = "disabled";
		}
	      }
		
              theRowB[col] = "<input type='checkbox' name='exp_checkbox' value='" + exportId + "' " + disabled + ">";
	      col++;
	      CatalogCatalogExportTypeEnum type = CatalogCatalogExportTypeEnum.getEnumFromDbName(export.getType());
	      // Type num 0 is shown as its icon; every other type is shown by its database name.
	      switch(type.num)
	      {
		case 0:
		  theRowB[col] = ctx.getImageString(ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_ALL, -1, -1, "absmiddle");
		  break;
		default:
		  theRowB[col] = "&nbsp;" + type.db;
		  break;
	      }
	      

	      GenCtgSelSelection sel = null;
	      
	      // An export without a valid source selection is shown with an in-memory "Entire catalog"
	      // selection built from its source catalog.
	      if (!Checks.isSelectionIdValid(export.getSrcSelectionId()))
	      {
		sel = new GenCtgSelSelection(externalCompanyId, export.getSrcCatalogId(), -1, "Entire catalog",
			Checks.checkSelectionId(null),
			SelectionTypeEnum.ENTIRECATALOG_ENUM.db,GenCtgCtrCategoryTreeTable.ID_DEFAULT_VALUE,"N",-1);
	      }
	      else
	      {
              sel = GenCtgSelSelectionTable.getById(ctx, externalCompanyId, export.getSrcSelectionId());
             }
 
 
	      // Defaults that stay in place when no selection is found.
	      int srcCtgId = Checks.CATALOG_ID_DEFAULT_VALUE;
 
	      ICatalog srcCtg = null;
 
	
	      int srcSpecId = Checks.checkSpecId(null);

              StringBuffer selectionName = new StringBuffer();
             
 
             if (sel != null)
	      {
		srcCtgId = export.getSrcCatalogId();
		srcCtg = ctx.getCatalogMgr().getCatalogById(srcCtgId);


		
		// Reads the current version of the export's spec map; its source object id becomes
		// srcSpecId only when it is a valid spec id.
		GenCtgObmObjectMap obmMap =
		  GenCtgObmObjectMapTable.getByIdVersion(ctx, ctx.getCompanyId(), export.getSpecMapId(), austin.gendb.GenCtgSpecPartTable.CURRENT, austin.gendb.GenCtgSpecPartTable.CURRENT);
  
		if (obmMap != null && Checks.isSpecIdValid(obmMap.getSrcObjectId()))
		{
		  srcSpecId = obmMap.getSrcObjectId();
		}

           // Source column text is "catalog name: selection name".
           selectionName.append(((INamed) srcCtg).getName() + ": ");
	   selectionName.append(sel.getSelectionName());
		
		
	      }
	      
	      col++;
         theRowB[col] = export.getName();
          col++;
         theRowB[col] = selectionName.toString();

	      
	      StringBuffer artifact = new StringBuffer();
	      // Version label of the source catalog for the export's source version; both switch
	      // branches use it the same way.
	      String strVersion = ctx.getCatalogMgr().getVersionDisplayName(srcCtg, export.getSrcVersionId());
	      
	      switch(type.num)
	      {
		case 0:
		  artifact.append(strVersion);
		  break;
		default:
		  artifact.append(strVersion);
		  break;
	      }
	      
	      col++;
	      theRowB[col] = artifact.toString();

	      
	      col++;
	      // Mapping button: passes the spec map, source catalog, source spec and destination
	      // catalog ids to submit_ctg_mkt_map_form, which posts them to the spec-map page.
	      theRowB[col] =
		UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_MAPPING_BUTTON),
		"onClick='submit_ctg_mkt_map_form(" + export.getSpecMapId() + ", " + srcCtgId + "," + srcSpecId + "," + export.getDestCatalogId() + "); return false'", true);


				String strCtgName = ctx.getCatalogMgr().getCatalogNameById(export.getDestCatalogId());
				
				col++;
				theRowB[col] = strCtgName;
				
				String strSpecName = StringUtils.getNameFromPath(export.getScriptPath());
				int scriptType = CatalogToCatalogExport.mapExportTypeToScriptType(type).num;
				String strInputDocPath = export.getParamsDocPath();
				String strInputName = StringUtils.getNameFromPath(StringUtils.checkString(strInputDocPath, ""));
 
		String srcSpcId = "" + Checks.SPEC_ID_DEFAULT_VALUE;
				// When no document exists at the params path, the path is blanked.
				IDoc doc = ctx.getDocStoreMgr().get(strInputDocPath, false);
				
				if(null != doc)
				{
		doc.getAttribute(DocAttrsEnum.ATTR_SCRIPT_INPUT_SPEC_ID_ENUM.db);
              }
              else
              {
              	strInputDocPath = "";
              }

	      ButtonList btnlist = new ButtonList();

				
	      // The job-info button is shown only for a valid job id and uses the running info fetched
	      // above.
	      if (Checks.isJobIdValid(jobId))
        {
        btnlist.addButton(JobStatus.getHTMLforJob(ctx, jobId,
			"View info for export job", info));
               }		

	      col++;
	      theRowB[col] = btnlist.toString();

               col++;
            // Approval column: "N/A" without a request, "-" for status num 5, and otherwise the
            // status image as a button that opens request_detail_form.
            if (Checks.isRequestIdValid(approvalRequestId) == false)
             {
               theRowB[col] = "N/A";
             }
              else if (approvalRequest != null && approvalRequestStatus !=null)
              {
                if (approvalRequestStatus.num == 5)
                 {
                   theRowB[col]="-";
                  }
                 else
                 {
		MessageBundle.Image button = ApprovalModule.getStatusImage(ctx,approvalRequestStatus);
                  if (button != null)
                  {
                    theRowB[col]=
                     UtilBean.getSubmitButtonJS(ctx, button, "onClick='submit_request_detail_form(\"" + approvalRequestId + "\"); return false'", true).toString();
                  }
                 }
		}

              col++;
              // Alerts column for the DB_TO_MKT event, keyed by "expid" and this export's id.
              theRowB[col]=Alerts.checkAlert(ctx,EventXML.eventName[EventXML.DB_TO_MKT], "expid", Integer.toString(exportId));
              
 
	      
	      tableBean.addRow(theRowB, theVAlignsB);
	    }
	    catch (Exception e)
	    {
	      logger.error("Error processing export for exp id: "
	      + objs[i].getId(), e);
	    }
	  }
              // Writes the table only after every row has been added.
              out.println(tableBean.displayTable());
              out.write("\n\n\n");
      out.write("\n\n\n\n\n");




      // Back-link hidden fields go into exp_sel_form so the post-back keeps the navigation chain.
      out.print(mainLink.getIntoForm());
      out.write("\n<input type=hidden name=doit>\n<input type=hidden name=magic_number>\n</form>\n");

	  // Start and delete buttons are added only when there are exports to check.
	  buttons.addButton(UtilBean.getSubmitButtonJS(ctx,
						       ctx.getImage(ResourceList.COMMON_IMAGE_GO_BUTTON),
						       "start selected export(s)",
						       "onClick='submit_go_del_form(\"" + sGO + "\"); return false'"
						       , true));
	  buttons.addButton(UtilBean.getSubmitButtonJS(ctx,
						       ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
						       "delete selected export(s)",
						       "onClick='submit_go_del_form(\"" + sRM + "\"); return false'"
						       , true));

  }
	else
	{
	
	  // Fallback table without request, headers or column names, so only its empty-message shows.
	  TableBean tableBeanNoAccount = new TableBean(null, ctx, subMenu, "Export Console", 1, null, null);
	  tableBeanNoAccount.setMsgIfEmpty("No catalog exports found.");
      out.println(tableBeanNoAccount.displayTable());
	}

      out.write("\n<p>\n\n");
      // The scroller and the button bar both use the same ButtonList.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
      out.write("\n\n");
      out.print(buttons);
      out.write("\n\n\n");
      // Job form used by the job-info buttons in the rows.
      out.print(JobStatus.getJobForm(ctx, pageLink));
      // Hidden forms the row and toolbar scripts fill and submit; each posts to another page with
      // pageLink embedded for the way back.
      out.write("\n\n<form method=post name=add_export_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_NEW_CATALOG_TO_CATALOG_EXPORT));
      out.write("'>\n");
      out.print(pageLink.getIntoForm());
      out.write("\n</form>\n\n<form method=post name=edit_ctg_mkt_map_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_MAP));
      out.write("'>\n<input type=hidden name=sequence value=5>\n<input type=hidden name=doit value=edit_map>\n<input type=hidden name=spec_map_id>\n<input type=hidden name=sel_ctg_id>\n<input type=hidden name=srcspec_id>\n<input type=hidden name=dstspec_id>\n");
      out.print(pageLink.getIntoForm());
      out.write("\n</form>\n\n<form method=post name=schedule_information_form action='");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP) );
      out.write("'>\n<input type=hidden name=sch_id>\n");
      out.print(pageLink.getIntoForm());
      out.write("\n</form>\n\n<form method=post name=view_script_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCRIPT));
      out.write("'>\n<input type=hidden name=doit value=edit>\n<input type=hidden name=");
      out.print( "script_type" );
      out.write(">\n<input type=hidden name=");
      out.print( "new_script" );
      out.write(" value='false'>\n<input type=hidden name=sel_script_name>\n");
      out.print(pageLink.getIntoForm());
      out.write("\n</form>\n\n<form method=post name=view_params_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_INPUT_PARAMS));
      out.write("'>\n<input type=hidden name=doit value=edit>\n<input type=hidden name=");
      out.print( "params_doc_path" );
      out.write(">\n<input type=hidden name=");
      out.print( "input_spec_id" );
      out.write(">\n");
      out.print(pageLink.getIntoForm());
      out.write("\n</form>\n\n<form method=post name=request_detail_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_REQUEST_DETAIL));
      out.write("'>\n<input type=hidden name=doit value=\"get_by_id\">\n<input type=hidden name=request_id>\n");
      out.print(pageLink.getIntoForm());
      out.write("\n</form>\n\n");
      // Form used by the TableBean for sorting and column settings.
      out.print( TableBean.displayForm(ctx, fuzaoRequest, subMenu) );
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 }

	// Body timing ends here, whether the console or the warning was shown.
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  // Appends the server time to the client-side timing string and records it per page; failures
  // here are only printed.
  try
  {
    at.stop();
    out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");
    AustinPerformance.update(subMenu, at.getDiff());
  }
  catch (Throwable t)
  {
    t.printStackTrace();
  }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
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
        catch (Throwable t)
        {
          
          // By default the error response sends the whole window to the static error page.
          String sError = "<script language=\"JavaScript\">" +
                          "\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"" +
                          "\n</script>\n";

          try
          {

            // Errors that are not AustinException are also logged under "jsp.footer".
            if (!(t instanceof AustinException))
            {
              Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }

            // With exception_visible set to "true", Austin users see the stack trace in place of
            // the redirect.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
            {
              CharArrayWriter ca = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(ca);
              t.printStackTrace(pw);
              sError = UtilBean.showError(ctx, ca.toString());
              pw.close();
            }
          }
          catch (Throwable t1)
          {
          }
          finally
          {
            // Prints whichever error output was chosen, even when building the trace failed.
            out.println(sError);
          }
        }
        finally
        {
            try
            {
              // Releases page database work, closes the page timing and dumps the performance log
              // in a transaction of its own; a failure rolls back and is logged.
              ctx.getDBContext().cleanUp();
            
              ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

              ctx.getDBContext().useTransaction();

              ctx.getPerfLog().dump();

              ctx.getDBContext().commit();
	    }
	    catch (Throwable t1)
        {
          ctx.getDBContext().rollback();
          t1.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", t1);
        }
        finally
        {
          ctx.getDBContext().cleanUp();
        }
        
        // Runs on every signed-in request, matching the registerJSP call at the start.
        FuzaoThread.unregisterThread();

        }
      }
      else
      {
        // not logged in: remember the requested page and go to the login page
        FuzaoRequest loginRequest = new FuzaoRequest(request);
        // The requested URI is validated and kept as the forward target for after login; the
        // buffer is cleared so only the forward takes effect.
        String gotoURL = ctx.getGUIContext().validateGotoURL(loginRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(gotoURL);
        out.write("\n");
        out.clear();
        pc.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      }

        // Without a pending forward the request ends with the page already written.
        if (null == ctx || null == ctx.getGUIContext() || (!ctx.getGUIContext().isJSPForwardSet()))
        {
          out.write("\n");
          out.write("\n");
          out.write("\n");
          return;
        }

        // Forward parameters become a query string: the first with "?", the rest with "&". For
        // {a=1, b=2} this gives "?a=1&b=2", in HashMap iteration order.
        StringBuffer queryParams = new StringBuffer("");
        HashMap queryParamsHash = ctx.getGUIContext().getJSPForwardParams();

        if (null != queryParamsHash && queryParamsHash.size() > 0)
        {
          int infoCount = 0;
          String inParameterName;
          String inParameterValue;
          for (java.util.Iterator it = queryParamsHash.entrySet().iterator(); it.hasNext(); )
          {
            Map.Entry m = (Map.Entry) it.next();
            inParameterName = (String) m.getKey();
            inParameterValue = (String) m.getValue();

            if (infoCount == 0)
              queryParams.append("?"+ inParameterName +"="+ inParameterValue+"");
            else
              queryParams.append("&"+ inParameterName +"="+ inParameterValue+"");

            ++infoCount;
          }
        }

        // Drops the buffered page so the forward target writes a clean response.
        out.clear();

        pc.forward (ctx.getGUIContext().getJSPForwardURL() + queryParams.toString());

    } catch (Exception ex) {
      // Exceptions clear the buffer and go to the container's error handling; Errors are rethrown
      // and any other Throwable is wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pc != null) pc.handlePageException(ex);
    } catch (Error error) {
      throw error;
    } catch (Throwable throwable) {
      throw new ServletException(throwable);
    } finally {
      // Flushes any remaining output and always returns the page context to the factory.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (jspFactory != null) jspFactory.releasePageContext(pc);
    }
  }
}
