/*
 * Serves the Lookup Tables Console page over HTTP. It first makes sure the session holds an
 * AustinContext bean and forwards unauthenticated users to the login page. It then checks page
 * access, logs the visit, applies a requested locale and writes the header: the session-timeout
 * JavaScript and a breadcrumb path. The body lists every lookup table with a selection radio, a
 * spec link, a version dropdown and a browse action. When the request asks for it, an immediate
 * catalog-delete job is scheduled first. The session-scoped context carries the validity flag that
 * decides whether the body renders, the perf log closed in the finally block and an optional
 * forward URL that is followed once the page completes.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.CatalogAttributeEnum;
import austin.enum_.gen.ExecutableEnum;
import austin.enum_.gen.ScheduleTypeEnum;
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
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.util.common.Attributes;
import austin.web.webactions.Exp;
import austin.web.webactions.gen.BrowseLookupTableWA;
import austin.web.webactions.gen.EditSpecWA;
import austin.web.webactions.gen.LookupTableDeleteWA;
import austin.web.webactions.gen.LookupTableNewWA;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.InputCtrl;
import austin.web.webobjects.controls.SelectIdCtrl;
import austin.web.webobjects.controls.SelectInputCtrl;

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

import trigo_content.controls.CatalogCtrls;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ILookupTable;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.Job;
import trigo_scheduler.common.Schedule;

/**
 * One instance serves all requests through _jspService, so the static fields below are shared by
 * every request and session.
 */
public class lkp_main extends HttpJspBase {


  /**
   * Key for every per-page lookup here: URL, id, title, access flags, menu, activity log and
   * performance statistics.
   */
  static int subMenu = ResourceList.PAGE_OBJ_LKP_MAIN;  // the current page/menu

  /**
   * Action type written into the client script. do_submit_obg compares against it and, on a match,
   * points the form at the full catalog search page.
   */
  static String sSEARCH = "search_lkp";

  /**
   * Set once by _jspx_init and never reset.
   */
  private boolean _jspx_inited                = false;

  /**
   * Synchronized so concurrent first requests flip the flag only once. Nothing else is initialised
   * here.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (_jspx_inited == false) {
      _jspx_inited = true;
    }
  }

  /**
   * Builds the whole page into the page context writer. Every path, including the early returns
   * before a forward, still passes through the outer finally that flushes the writer and releases
   * the page context.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse  response ) throws IOException, ServletException {
    JspFactory                          factory             = null;
    PageContext                         pageContext         = null;

    lkp_main                            eif                       = null;
    JspWriter                           out                 = null;

    try {
      _jspx_init();
      factory = JspFactory.getDefaultFactory();
      // Set again further down with the configured charset.
      response.setContentType(
        "text/html;charset=ISO-8859-1"
      );
      // The arguments request a session, an 8192-character buffer and auto-flush. Output stays
      // buffered, so out.clear() can still discard it before a forward as long as nothing has been
      // flushed.
      pageContext = factory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      HttpSession   session     = pageContext.getSession();
      out          = pageContext.getOut();

      eif = this;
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

        out.write("\n");

        out.write("\n\n");

        out.write("\n\n");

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

                // disabling caching from browser
								response.setHeader("Pragma", "no-cache");
								response.setHeader("Expires", "-1");
								response.setHeader("Cache-Control", "no-cache");
							// ----------------------------------------------
							
        out.write("\n\n");

        out.write("\n\n");
        response.setContentType ("text/html; charset=" + Const.CHARSET_VALUE);
        out.write("\n");

        AustinContext ctx = null;
        // Locks on the session so two concurrent requests of the same session cannot each create
        // and store their own context bean. The second one finds the bean the first stored.
        synchronized (session) {
          if ((ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null){
            try {
              // Created through the class loader of this page. Any instantiation failure is
              // rethrown as a ServletException carrying the cause.
              ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
            }
            catch (Exception e) {
              throw new ServletException(" Cannot create bean of class "+ "austin.context.AustinContext", e);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }
        out.write("\n");

// An invalid security context means no one is logged in. The request URI is remembered and control
// passes to the login page.
if (!ctx.getSecurityContext().isValid())
{
  FuzaoRequest fr = new FuzaoRequest(request);

// write the original URL in session to redirect back to it, after 
// successful login
  String gotoURL = ctx.getGUIContext().validateGotoURL(fr.getRequestURI());
  // Stored on the GUI context so the login page can forward back here after a successful login.
  ctx.getGUIContext().setJSPForwardURL(gotoURL);

      out.write("\n");

	// Drops the newlines already buffered; JspWriter.clear throws an IOException if part of the
	// buffer was already flushed. Forwarding also requires the response not to be committed.
	out.clear();
	pageContext.forward (Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
	// Returns before the thread registration and perf log start, so the cleanup in the inner
	// finally is not needed on this path.
	return;
}


        try
{

// Paired with FuzaoThread.unregisterThread in the finally block, which runs even when rendering
// throws.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
FuzaoRequest request_fuzao = new FuzaoRequest(request);
// Resetting first keeps timings from an earlier request of the same session out of this page. The
// "Page::" section begun here is ended in the finally block.
ctx.getPerfLog().reset();
ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

// check company and object access roles rights; some pages are always accessible
boolean b_noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                     && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                     && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                     && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                     && subMenu != ResourceList.PAGE_OBJ_RENDERER
                     && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                     && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

// check Austin users only
boolean b_austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();  

// help pages stay accessible
if (    (b_noAccess || b_austinOnly)
     && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
{
  // Only marks the context. The body section reads the flag, prints a no-privilege warning instead
  // of the console and sets it back to true. Pages whose id starts with "HELP_" are never denied
  // here: indexOf returns 0 only for that prefix.
  ctx.setValid(false);
}

ctx.getGUIContext().setCurrentSubMenu(subMenu);
// Used as the logged company when the user is an Austin user.
int companyId_lkp_main = ctx.getCompanyId();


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

  // server side page timer
  AustinTimer initTimer = new AustinTimer();
  
  // A locale parameter such as "en_US_WIN" splits on underscores into language "en", country "US"
  // and variant "WIN". "fr" gives ("fr", "", ""), and tokens after the third are ignored.
  String customLocale = null;
	
	if(null != (customLocale = request_fuzao.getParameter("locale"))) {
		String lang = "";
		String cntry = "";
		String var = ""; 
		
		StringTokenizer st = new StringTokenizer(customLocale, "_");
		if(st.hasMoreTokens()) {
			lang = st.nextToken();
			if(st.hasMoreTokens()) {
				cntry = st.nextToken();
				if((st.hasMoreTokens())) 
					var = st.nextToken();				
			}
		}
		// An empty parameter yields no tokens, so a Locale with all three parts empty is set.
		ctx.getLocaleContext().setLocale(new Locale(lang, cntry, var));		
	}

// log the user activity when the lowest bit of the log flag is set
if ( (((IUserData) ctx.getSecurityContext()).getLogFlag() & 1) == 1)
  {
    // Austin users are logged against the context's current company, other users against their
    // own. The entry is written even when the access check above has just denied the page.
    GenSecLogUseractivity log_rep    = new GenSecLogUseractivity(
                                 ((IUserData) ctx.getSecurityContext()).getUserId(), // userid
                                 ctx.isAustin() ? companyId_lkp_main : ((IUserData) ctx.getSecurityContext()).getCompanyId(), // companyid
                                 subMenu,
                                 new Date());  // current date
    
    GenSecLogUseractivityTable.insert(ctx, log_rep);
  }
  
  // Header timing begins here and ends after the breadcrumb script is written.
  ctx.getLocalContext().setPage(subMenu);
  
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
  
  // Must run before the look's stylesheet is printed below, or the page would still use the
  // previous look.
  if (request_fuzao.getParameter("display_look") != null)
    ctx.getGUIContext().buildLook(request_fuzao.getParameter("display_look"));
  


        out.write("\n\n\n<html>\n<head>\n<title>");
        out.print( Tools.displayTitle(ctx, subMenu));
        out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        out.print( Const.CHARSET_VALUE);
        out.write("\">\n\n");
        out.print( UtilBean.getHeadFont());
        out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

        out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

        out.write("\n\n");
        out.print( ctx.getGUIContext().getLook().getStyleSheet());
        out.write("\n\n");
        out.print( UtilBean.getAppFont(ctx));
        out.write("\n\n");

  // colect config properties
  int server_max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);// 30 minutes
  // With the default of 1800 seconds the warning window is 300 seconds. The timers fire after
  // (1800 - 300) * 1000 = 1,500,000 ms, and the prompt says 5 minutes.
  int timeWarning = server_max_inactive_interval / 6;

        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        // Printed in milliseconds because the script compares it with differences of
        // Date.valueOf() values.
        out.print((server_max_inactive_interval - timeWarning) * 1000);
        out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
        out.print(timeWarning / 60);
        out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((server_max_inactive_interval - timeWarning) * 1000);
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((server_max_inactive_interval - timeWarning) * 1000);
        // When the threshold has not been reached yet, the timer is re-armed for the remaining
        // time only: threshold minus time since the last post.
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((server_max_inactive_interval - timeWarning) * 1000);
        // For non-IE4 browsers, a small popup window is opened and given its own form and confirm
        // prompt. Submitting that form requests /blank.jsp, which keeps the server session alive;
        // the opener's timer is then re-armed.
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
        out.print(timeWarning / 60);
        out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((server_max_inactive_interval - timeWarning) * 1000);
        out.write(");\');\n            reset_session_window.document.writeln(\'    }\');\n            reset_session_window.document.writeln(\'<\\/script>\');\n            reset_session_window.document.writeln(\'</body></html>\');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((server_max_inactive_interval - timeWarning) * 1000);
        // IE4 instead submits the reset form into a hidden zero-size iframe, so the page itself
        // stays in place.
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src=\'/blank.html\' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action=\'/blank.jsp\'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((server_max_inactive_interval - timeWarning) * 1000);
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((server_max_inactive_interval - timeWarning) * 1000);
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print( UtilBean.getToolbarPos(ctx));
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload=\'doInitialStuff();\'>\n");

// path navigation from the current page up through its parent menus
StringBuffer sb_html = new StringBuffer();
// Holds the breadcrumb cells. The loop below prepends to it, so the current page cell added first
// ends up last.
StringBuffer sb_path_buf = new StringBuffer();
TopMenu2 menu = ctx.getMenu(subMenu);
// The colour scheme supplies the separator image placed between breadcrumb cells.
IColorScheme scheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
                
sb_html.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// this is the current page
sb_path_buf.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sb_path_buf.append("<b><font color='#111111'>");
sb_path_buf.append(menu.getMainPageName(ctx));
sb_path_buf.append("</font></b></td>");

// Each step goes one menu up and puts that menu's link and a separator in front of the cells built
// so far. For current page C under menu B under root A, the result reads A > B > C.
while(menu.getParentMenu() != null)
{
  menu = menu.getParentMenu();

  // The root menu, the one without a parent, shows its own name; every other level shows the name
  // of its main page.
  String page_name = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
  // The old buffer is kept aside and appended after the new cells, which is how the prepend is
  // done.
  StringBuffer sb_path_buf_tmp = sb_path_buf;
  sb_path_buf = new StringBuffer();
  
  sb_path_buf.append("<td valign='middle' nowrap style='font-size:7pt'>");
  sb_path_buf.append("<a target=rightframe href='");
  sb_path_buf.append(ctx.getPageURL(menu.getMainPageId()));
  sb_path_buf.append("'>");
  sb_path_buf.append("<b><font color='#111111'>");
  sb_path_buf.append(page_name);
  sb_path_buf.append("</font></b></a></td>");
  sb_path_buf.append("<td valign='middle'>").append(scheme.getSeparatorImgTag(ctx)).append("</td>");
  sb_path_buf.append(sb_path_buf_tmp);
} // while
sb_html.append(sb_path_buf);

sb_html.append("</tr></table>");



        out.write("\n\n<div id=\'contentDiv\' style=\'width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;\'>\n\n<script language=\'JavaScript\'>\n\nvar page_bookmark_mylinks_extra = \'\';\nvar page_bookmark_mylinks_title = \'\';\nvar page_bookmark_mylinks_submenu_id = \'\';\n");

// Pages with the add flag register a link to themselves in the left frame's last-visited module,
// if that frame chain exists. The link HTML is escaped to fit inside a JavaScript string literal.
if (ctx.getPageAddFlag(subMenu))
{
  String lnk = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
               + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
               + ctx.getPageTitle(subMenu) + "</td></a>";

        out.write("\n   page_bookmark_mylinks_submenu_id = \'");
        out.print( ctx.getPageId(subMenu));
        out.write("\';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink(\'");
        out.print( subMenu);
        out.write("\', \'");
        out.print(StringUtils.escapeForJS(lnk));
        out.write("\');\n           }\n        }\n    }\n");

} // if ctx.getPageAddFlag(subMenu))

        // The breadcrumb table is pushed into the parent document's "path_of_active_page" element,
        // when the page runs inside such a parent.
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        out.print(sb_html.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");



ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

// body
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


// The flag is set on script entry;
if (!ctx.isValid())
{
    // Reached when the access check at the top of the request marked the context invalid.
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());

    // The context lives in the session and the access check only ever sets the flag to false.
    // Without this reset, later permitted pages in the same session would also show the warning.
    ctx.setValid(true);    
}
else
{

        out.write("\n");

        out.write("\n\n\n");
 boolean isDeleteSelected; 

Form f = new Form(ctx, "lkpform");
BackLink bl = new BackLink(request_fuzao);
ButtonList buttons = new ButtonList();

// A missing "doit" parameter falls back to "-1", so only the exact value "delete" schedules a
// delete.
isDeleteSelected = StringUtils.checkString(request_fuzao.getParameter("doit"), "-1").equals("delete");

if (isDeleteSelected)
{
  // get catalog id
  int nCatalogId    = Checks.checkCatalogId(request_fuzao.getParameter("lkp_id"));
  // The looked-up table is used only for its name in the job description.
  ILookupTable currentLookupTable = (ILookupTable)ctx.getLkpMgr().getById(nCatalogId);
  
  try
  {
    // get the current user
    int user_id = ((IUserData) ctx.getSecurityContext()).getUserId();
    
     // create request
    ExecutableEnum eenm = ExecutableEnum.CATALOG_DELETE_ENUM;
    Attributes atts = new Attributes();
  
    // set attributes for delete catalog action
    atts.addToValues("catalog_id", nCatalogId);
      
    // The job carries the catalog id as its single attribute, runs under the current user and
    // effective company, and gets a description with the table name.
    Job job = new Job(ctx, eenm, new StringBuffer().append("Deleting <b>").
                              append(currentLookupTable.getName()).toString(), 
                              user_id, ((IUserData) ctx.getSecurityContext()).getEffCmpId(), 
                              atts, 'N');
    // added immediate schedule
    Schedule sch = new Schedule(ctx, -1, "Lookup Table Delete", ScheduleTypeEnum.IMMEDIATE_ENUM);
    // An immediate schedule is attached before the job is inserted. The schedule id is read only
    // after insertToDb.
    job.addSchedule(sch);
    
    // insert the job to the db
    job.insertToDb();

    String scheduleId = "" + sch.getScheduleId();      
    // The button calls submit_schedule_information_form in the parent frame with the schedule id.
    // That function and its form are written just below, together with the back link.
    String img = UtilBean.getSubmitButtonJS(ctx, 
                             ctx.getImage(ResourceList.COMMON_IMAGE_SCHEDULE_VIEW), 
                             "onClick='parent.submit_schedule_information_form(" + scheduleId + "); return false'",
                             true);
    
    String msg = "Your request for lookup table delete has been scheduled. Please click the following button " 
                 + img + " to check the schedule status.";
    
    out.println(UtilBean.showResult(ctx, msg));
    
    // form to display the schedule of the inserted job
    
        out.write("\n\n<script language=\"JavaScript\">\n\nfunction submit_schedule_information_form(id)\n{\n    var f = document.schedule_information_form;\n    f.sch_id.value = id;\n    f.submit();\n    return true;\n}\n\n</script>\n\n<form method=post name=schedule_information_form action=\'");
        out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
        out.write(" \'>\n    <input type=hidden name=sch_id>\n    ");
        out.print( bl.getIntoForm());
        out.write("\n</form>\n\n");

  }
  catch(AustinException e)
  {
    // A scheduling failure shows an error but does not stop the page; the console listing below
    // still renders.
    out.println(UtilBean.showError(ctx, "Failed to schedule lookup table delete", e));
  }
}


// Column order here must match the order in which each row is filled below. The sortable array
// must have the same length.
String headers[]     = { "Select", "Name", "Type", "Spec", "Version",  "Action"};

boolean    sortable[]    = {false, // 0. select
                              true, // 1. Name
                              true, // 2. Type
                              true, // 3. Spec
                              false, // 4. Version
                              false // 5. action
                              };


// Sized from the header array, so adding a column means extending headers, sortable, rowStyle and
// the row-building code together.
TableBean table = new TableBean(request_fuzao, ctx, 
                                subMenu, 
                                "Lookup Tables Console", headers.length, headers, null, "");
                                
table.setSortColumns(sortable);
table.setConfigurable(true);
// Column 1 is Name.
table.setDefaultSortColumn(1);                                

ICatalog[] currentCatalogs = ctx.getCatalogMgr().getLookupTables();

// Back link to this console, handed to every action form so those pages can return here.
BackLink addLkpLink = bl.addNewLink(Tools.getURL(ctx, subMenu), "Lookup Tables Console", "");


// With no lookup tables, neither the table nor the form is written, and only a short message
// appears.
if (0 != currentCatalogs.length)
{
  // Centres the radio column and the action column; the other columns use the default alignment.
  String rowStyle[] = new String[] {"align=center", "", "", "", "", "align=center"};
  
  for (int i = 0; i < currentCatalogs.length; i++)
  {
    int nCatalogId = currentCatalogs[i].getId();
    int nSpec = currentCatalogs[i].getSpec().getId();
    String nCategoryName = currentCatalogs[i].getName();
    // Every row shows the same type value, taken from the single-string lookup enum rather than
    // from the catalog.
    String nCategoryType = CatalogAttributeEnum.LOOKUP_SINGLE_STRING_ENUM.db;
    String nCategorySpec = ctx.getCatalogMgr().getSpecNameById(nSpec);
    
    String row[] = new String[headers.length];
    
    // build the rows
    int n = 0;
    // 0. selection radio
    row[n++] = "<input type=radio name=radio_lkp_id value='" + nCatalogId + "'>";
    // The name is inserted as raw HTML in the row.
    row[n++] = nCategoryName;    
    row[n++] = nCategoryType;    
    // The spec column is a button that opens the spec editor for this catalog's spec id.
    row[n++] = new EditSpecWA(ctx, nSpec, "").getSubmit(nCategorySpec);
    
    // versions drop down
    SelectIdCtrl versionsCtrl = CatalogCtrls.newDropDownVersions(ctx, "version_id_" + i, nCatalogId);
    // Each dropdown is named "version_id_" plus the loop index and added to the shared form.
    // Populating again after each add lets the new control take its submitted value from the
    // request.
    f.addCtrl(versionsCtrl); 
    f.populateCtrls(request_fuzao);        
        
    // Relies on the factory returning a SelectInputCtrl.
    row[n++] = ((SelectInputCtrl) versionsCtrl).toString();
    
    // browse the selected version
    BrowseLookupTableWA m_wa = new BrowseLookupTableWA(ctx, currentCatalogs[i].getId(), -1);
    // The version id is passed as a JavaScript expression reading the dropdown's current value.
    // Browse therefore opens whichever version the user picked at click time, not a value fixed
    // when the page was built.
    m_wa.setVersionId(new Exp(((InputCtrl) versionsCtrl).getJSHandle() + ".value"));
    row[n++] = m_wa.getSubmit(true);
    
    table.addRow(row, rowStyle);
  }

        // The form name "lkpform" matches the Form object and every document.lkpform reference in
        // the client script.
        out.write("\n\n\n<form name=lkpform method=post onsubmit=\"return true\">\n    ");
        out.print( table.displayTable());
        out.write("\n    ");
        out.print( addLkpLink.getIntoForm());
        out.write("\n    <input type=\"hidden\" name=\"doit\">\n    <input type=\"hidden\" name=\"ctg_id\">\n    <input type=\"hidden\" name=\"ctg_version\" value=\'");
        // The version field defaults to the current catalog version.
        out.print( trigo_content.common.Catalog.CURRENT);
        out.write("\'>\n");


  // when the version column is hidden, keep empty version fields in the form
  ICatalog[] currentCatalogsTmp = ctx.getCatalogMgr().getLookupTables();
       
  for (int i = 0; i < currentCatalogsTmp.length; i++)
  {
    // Index 4 is the Version column. When the user has hidden it, empty fields still submit every
    // version_id_i name.
    if (table.isColumnHidden(4))
    {
      out.println("<input type=hidden name=version_id_" + i + " value=''>");
    }
  }

        out.write("\n     \n</form>\n\n");

}
else
    out.println("No Lookup Tables.<br>");

// The New button is always offered. Search and Delete need a selected radio, so they appear only
// when at least one table is listed.
buttons.addButton(new LookupTableNewWA(ctx).getSubmit(true));

if (currentCatalogs.length > 0)
{
  // Search runs submit_action_form_obg with sSEARCH, which switches the form action to the full
  // search page.
  buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), 
                            "search selected lookup table", "onClick='submit_action_form_obg(\"" + sSEARCH + "\"); return false'",
                            true));

  // Delete goes through checked_delete_lkp, which requires a selected table and a confirmation
  // before calling the delete web action.
  buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), 
                            "delete selected lookup table", "onClick='checked_delete_lkp(); return false'",
                            true));
}

out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));

        out.write("\n\n");
        out.print( buttons);
        out.write("\n\n");
        // Each web action writes its own hidden form and script function, all built around the
        // same back link to this console.
        out.print( EditSpecWA.getFormAndJS(ctx, addLkpLink));
        out.write("\n");
        out.print( LookupTableDeleteWA.getFormAndJS(ctx, addLkpLink));
        out.write("\n");
        out.print( LookupTableNewWA.getFormAndJS(ctx, addLkpLink));
        out.write("\n");
        out.print( BrowseLookupTableWA.getFormAndJS(ctx, addLkpLink));
        // do_submit_obg replaces the @CTG_ID@ placeholder in the sBackLink field with the encoded
        // table id. That way the target page's back link returns with the chosen table.
        out.write("\n\n<script language=\"JavaScript\">\nfunction checked_delete_lkp()\n{\n    var f = document.lkpform;\n    // check button\n    var id = get_selected_radio(f.radio_lkp_id)\n    if (null == id || id.value == -1)\n    {\n        showError(\"Please select a lookup table for delete\");\n        return false;\n    }\n\n    if (!confirm(\"Are you sure you want to delete the lookup table?\"))\n    {\n        return false;\n    }\n    else\n    {\n        lookuptabledelete_webaction(lookuptabledelete_webaction_form, id.value);\n        return true;\n    }\n}\n\nfunction submit_action_form_obg(type)\n{\n    var f = document.lkpform;\n    var sel_radio = get_selected_radio(f.radio_lkp_id);\n\n    if (sel_radio == null)\n    {\n        showError('You must select a lookup table.');\n        return;\n    }\n    do_submit_obg(type, sel_radio.value);\n}\n\nfunction do_submit_obg(type, lkp_id)\n{\n    var f = document.lkpform;\n    f.doit.value = '';\n    f.ctg_id.value = lkp_id;\n    f."); 
        out.print( "sBackLink"); 
        out.write(".value = f."); 
        out.print( "sBackLink"); 
        out.write(".value.replace(\"@CTG_ID@\", encodeForBackLink(lkp_id));\n\n    if (type == \'");
        out.print( sSEARCH);
        out.write("\')\n    {\n        f.action = \'");
        out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_FULL_SEARCH));
        out.write("\';\n    }\n    f.submit();\n}\n\n\n</script>\n\n");



        out.print(TableBean.displayForm(ctx, request_fuzao, subMenu));
        out.write("\n\n");

        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n\n<!-- start footer -->\n\n");

} // access allowed

// Closes the body timing section opened after the header.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// The server timer started before the header. Any failure while stopping, printing or recording it
// is only printed and does not abort the page.
try
{
  initTimer.stop();
  out.println("sPerformance += \"[Server (ms): " + initTimer.getDiff() + "]\";");
  
  // Records this request's server time in milliseconds against the page id.
  AustinPerformance.update(subMenu, initTimer.getDiff());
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
catch(Throwable e)
{
  // Any failure in the page body is answered by default with a script that sends the top window to
  // the static error page.
  String str_ret = new StringBuffer()
    .append("<script language=\"JavaScript\">\n")
    .append("top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"" + "\n")
    .append("</script>\n")
    .toString();
  try
  {
    // AustinExceptions are not logged here; every other throwable is logged as unexpected.
    if (!(e instanceof AustinException))
    {
      Logger.getLogger("jsp.footer").error("Not an AustinException", e);
    }
  
    // Only when the configuration sets exception_visible to "true" and the user is an Austin user
    // is the stack trace shown in place of the redirect script.
    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
    {
      CharArrayWriter  charArray = new CharArrayWriter (1000);
      PrintWriter      stream    = new PrintWriter (charArray);
  
      e.printStackTrace (stream);
  
      str_ret = UtilBean.showError(ctx, charArray.toString());
      
      stream.close();
    }
  }
  catch(Throwable _th){}
  finally
  {
    // In finally, so a failure while logging or formatting still leaves either the redirect script
    // or the trace in the output.
    out.println(str_ret);
  }
} // catch
finally
{
  try
  {
    // cleanUp runs first, and only then is a transaction started, so the perf log dump runs in a
    // transaction of its own. That transaction is committed on success, or rolled back and logged
    // on failure, and cleanUp runs again in every case.
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
  }
  catch(Throwable th)
  {
    ctx.getDBContext().rollback();
    th.printStackTrace();

    Logger.getLogger("jsp.footer")
      .error("Performance: rollback", th);  
  }
  finally
  {
    ctx.getDBContext().cleanUp();
  }  
  
  // Runs whether the page succeeded or failed, undoing the registration made at the start of the
  // page.
  FuzaoThread.unregisterThread();
}

// if forward is defined from page, forward req
if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet())
{


        out.write("\n");
        out.write("\n");
        out.write("\n");

}
else
{
  // Builds the query string from the stored forward parameters. For {a=1, b=2} it gives
  // "?a=1&b=2", with the order following the HashMap's iteration. Keys and values are appended
  // exactly as stored.
  StringBuffer sb_params = new StringBuffer("");
  HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
  if (null != jspForwardParams && jspForwardParams.size() > 0)
  {
    int n = 0;
    for (Iterator it = jspForwardParams.entrySet().iterator(); it.hasNext(); n++)
    {
      Map.Entry entry = (Map.Entry)it.next();
      String key = (String)entry.getKey();
      String val = (String)entry.getValue();
      if (n == 0)
      {
        sb_params.append("?" + key + "=" + val + "");
      }
      else
      {
        sb_params.append("&" + key + "=" + val + "");
      }
    }
  }
  
  // forward to the URL set by the page
  out.clear();
  // The buffered page output was cleared just before, so only the forward target's output reaches
  // the client.
  pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sb_params.toString());
  
  return;
}

      }
    }
    catch ( Exception e ) {
      // Unless the writer is unbuffered, output written so far is discarded before the page
      // context handles the exception.
      if ( out != null && out.getBufferSize() != 0 )
        out.clearBuffer();
      if ( pageContext != null ) pageContext.handlePageException( e );
    }
    finally {
      // Flushes the buffered page before the page context is released back to the factory.
      if ( out instanceof JspWriterImpl )
        ((JspWriterImpl)out).flush();
      if ( factory != null ) factory.releasePageContext( pageContext );
    }
  }
}
