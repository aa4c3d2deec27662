/*
 * Serves a page where a signed-in user changes their effective company by typing a company code,
 * then shows the result, the form and the shared page frame. Each request gets or creates a
 * session-wide AustinContext and forwards to login if the user is not authenticated. It then
 * checks view access, handles a "doit=chg_eff" post, may log the visit, and writes the head
 * scripts, breadcrumb, body and footer. Any failure in that work becomes an error-redirect script,
 * and a finally block always flushes the performance log through a DB transaction and unregisters
 * the thread. A forward URL set on the GUI context is followed only after that cleanup.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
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
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Servlet page on Jasper's HttpJspBase: _jspService handles the whole request, and apart from the
 * init flag the class keeps no state in instance fields.
 */
public class adm_eff_company
    extends HttpJspBase
{
    /**
     * Page object id used for every per-page lookup on ctx (URL, id, title, menu, flags), for the
     * access check and as the logged object id; it is static and not final, so changing it affects
     * all requests.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_EFF_COMPANY;

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/adm_eff_company.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    private boolean _jspx_inited = false;

    /**
     * Called at the start of every request; synchronized so the flag is set exactly once, and
     * setting it triggers no other work.
     */
    public final synchronized void _jspx_init()
        throws JasperException
    {
        if (!_jspx_inited)
            _jspx_inited = true;
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        try
        {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session, an 8192-char buffer and autoflush; the buffer is what lets
            // out.clear() and forward() discard output written earlier, as long as it has not yet
            // been flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n\n\n");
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

	// Three no-cache headers so neither browsers nor proxies reuse an old copy of a page whose
	// content depends on the current effective company.
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

// Replaces the content type set before the page context with one carrying the configured charset.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

out.write('\n');

AustinContext ctx = null;

// Locking the session means two concurrent requests of one user cannot each create and store their
// own AustinContext.
synchronized (session)
{
    if ( (ctx = (AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE) )==null )
    {
	try {
	    // Loaded through this class's class loader; a failure is wrapped in ServletException and
	    // handled by the outer catch.
	    ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
	} catch (Exception exc) {
	    throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
	};
pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}
out.write('\n');

// Unauthenticated users never reach the try block below, so no thread registration or DB cleanup
// is needed on this path.
if ( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() )
{
    /* Not signed in: remember the requested page and go to the login page. */
    FuzaoRequest reqWrapper = new FuzaoRequest(request);
    // The requested URI is validated and stored as the forward target so the login page can send
    // the user back here after signing in.
    String actualURL = ctx.getGUIContext().validateGotoURL(reqWrapper.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(actualURL);

out.write('\n');

    // Clearing the buffer drops the newlines already written, because a forward needs an
    // uncommitted response; return skips the page, but the outer finally still releases the page
    // context.
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;
}

try
{
    // Paired with FuzaoThread.unregisterThread in the finally block below, which runs whether the
    // page body succeeds or throws.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    ServletRequest req = new FuzaoRequest(request);

    // The perf log is reset for each request; the "Page::" section begun here is ended in the
    // finally block just before dump().
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // Access is granted for the no-privilege and sign-out pages, for a "<pageId>__view" privilege,
    // or for the listed pages; while subMenu keeps its initial value it matches the first entry of
    // that list, so hasAccess is true here.
    boolean hasAccess = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE     ||
			subMenu == ResourceList.PAGE_OBJ_SIGN_OUT         ||
			((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__" + "view")) ||

			( // pages that are always accessible
			  subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY     ||
			  subMenu == ResourceList.PAGE_OBJ_RENDERER            ||
			  subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP  ||
			  subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
			);

    // Pages flagged Austin-only are refused to users for whom ctx.isAustin() is false, even when
    // hasAccess is true.
    boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

    if ( !hasAccess || austinOnly )
    {
	// indexOf != 0 means the page id does not start with "HELP_"; help pages are never marked
	// invalid, and the invalid flag only swaps the body for a warning further down.
	if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
	    ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Starts as the context's company id and is replaced by the new effective company id if the
    // change below succeeds; it is later used as the logged company for Austin users.
    int companyId = ctx.getCompanyId();

out.write("\n\n");
out.write("\n");
out.write("\n");

    boolean effCompanyChanged = false;

// A missing "doit" parameter becomes "-1", so only an explicit "chg_eff" triggers the change.
String doThis = StringUtils.checkString(req.getParameter("doit"), "-1");

if (doThis.equals("chg_eff"))
{
    String companyCode  = StringUtils.checkString(req.getParameter("req_eff_company_code"), "-1");
    // The typed code is passed as is, with "-1" when absent; on false nothing is changed and the
    // body shows an error.
    if (((ISecurityAuthenticationHandler)ctx.getSecurityContext()).setEffCmpUsingCode(companyCode))
    {
        // Context state tied to the old company is cleared before the new effective company id is
        // read back from the security context.
        ctx.cleanContextForNewUser();
        companyId = ((IUserData)ctx.getSecurityContext()).getEffCmpId();
        effCompanyChanged = true;
    }
}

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
// initialTime is the client-side start time; the footer script subtracts it from the time at the
// end of the page to report client milliseconds in sPerformance.
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 // Server-side timer for this request; stopped in the footer, where the elapsed time is printed
 // and passed to AustinPerformance.update.
 AustinTimer at = new AustinTimer(); 
 
  // A "locale" parameter is split on "_": "en_US" gives language "en", country "US" and an empty
  // variant; tokens after the third are ignored, and "" yields an all-empty Locale.
  if (null != req.getParameter("locale")) 
  { 
       String locale = req.getParameter("locale"); 
       String lang = ""; 
       String country = ""; 
       String variant = ""; 
       StringTokenizer st = new StringTokenizer(locale, "_"); 
       if (st.hasMoreTokens()) 
       { 
           lang = st.nextToken(); 
           if (st.hasMoreTokens()) 
           { 
               country = st.nextToken(); 
               if (st.hasMoreTokens()) variant = st.nextToken(); 
		} 
       } 
       ctx.getLocaleContext().setLocale(new Locale(lang, country, variant)); 
  } 
  
  // Only bit 0 of the log flag matters: flag 3 (binary 11) logs a visit, flag 2 (binary 10) does
  // not.
  if ((1 & (((IUserData)ctx.getSecurityContext()).getLogFlag())) == 1)
  {
      int iLogUserId  = (((IUserData)ctx.getSecurityContext()).getUserId());
      // For Austin users the logged company is companyId, so after a successful change it is the
      // new effective company; other users log their own company.
      int iLogCmpId   = ctx.isAustin() ? companyId : (((IUserData)ctx.getSecurityContext()).getCompanyId());
      int iLogObjId   = subMenu;
      GenSecLogUseractivity lact = new GenSecLogUseractivity(iLogUserId, iLogCmpId, iLogObjId, new Date());
      GenSecLogUseractivityTable.insert(ctx, lact);
  }

  // Records this page on the local context before the header is built.
  ctx.getLocalContext().setPage(subMenu); 

  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

  // A "display_look" parameter rebuilds the look before its style sheet is written into the head
  // below.
  if (null != req.getParameter("display_look"))
  {
      ctx.getGUIContext().buildLook(req.getParameter("display_look"));
  }
 
out.write("\n\n\n<html>\n<head>\n<title>");
out.print(Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print(UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

IColorScheme pageColorScheme;

String p = "";

// Path prefix shared by the three menu scripts written below.
p = "/menu4/js/";

out.write("\n<script type=\"text/javascript\" src=\"");
out.print(p);
out.write("poslib.js\"></script>\n<script type=\"text/javascript\" src=\"");
out.print(p);
out.write("scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"");
out.print(p);
out.write("menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(ctx));
out.write("\n\n");

// Warn the user some time before the session times out. We offer the ability to reset the session, or
// else he/she will be logged out.

int MAX_INACTIVE_INTERVAL = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
// Warn the user when a sixth of the interval (in seconds) is left; shown in minutes in the prompt.
int WARNING_INTERVAL = MAX_INACTIVE_INTERVAL/6;

out.write("\n<script language=\"JavaScript\">\n\n");
out.write("\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// Warning threshold in ms is (max - max/6) * 1000; with the default 1800 s this gives 1500000 ms
// (25 minutes), and the prompt says 300/60 = 5 minutes.
out.print((MAX_INACTIVE_INTERVAL - WARNING_INTERVAL) * 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print(WARNING_INTERVAL/60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((MAX_INACTIVE_INTERVAL - WARNING_INTERVAL) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((MAX_INACTIVE_INTERVAL - WARNING_INTERVAL) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((MAX_INACTIVE_INTERVAL - WARNING_INTERVAL) * 1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(WARNING_INTERVAL/60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((MAX_INACTIVE_INTERVAL - WARNING_INTERVAL) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((MAX_INACTIVE_INTERVAL - WARNING_INTERVAL) * 1000);
// IE4 browsers reset the session through a hidden iframe and form; the others use a small popup
// window that asks and submits. Both schedule the first check at the same threshold.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((MAX_INACTIVE_INTERVAL - WARNING_INTERVAL) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((MAX_INACTIVE_INTERVAL - WARNING_INTERVAL) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));

out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// hist wraps the breadcrumb table, and hist_html holds its cells, built from the current page
// outward to the root menu.
StringBuffer hist = new StringBuffer();
StringBuffer hist_html = new StringBuffer();

TopMenu2 currMenu = ctx.getMenu(subMenu);

// The current menu's color scheme supplies the separator image placed between breadcrumb cells.
pageColorScheme = ctx.getGUIContext().getColorScheme(currMenu.getColorSchemeName());

hist.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
hist_html.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
hist_html.append("<b><font color='#111111'>");
hist_html.append(currMenu.getMainPageName(ctx));
hist_html.append("</font></b></td>");

// Each parent is put in front of the cells built so far: for page C under B under root A the
// result is A link, separator, B link, separator, then plain C.
while (currMenu.getParentMenu() != null)
{
    currMenu = currMenu.getParentMenu();

    // The root menu shows its own name; every other ancestor shows its main page name.
    String pname = null == currMenu.getParentMenu() ? currMenu.getName() : currMenu.getMainPageName(ctx);

    StringBuffer old_hist = hist_html;
    hist_html = new StringBuffer();

    hist_html.append("<td valign='middle' nowrap style='font-size:7pt'>");
    hist_html.append("<a target=rightframe href='");
    hist_html.append(ctx.getPageURL(currMenu.getMainPageId()));
    hist_html.append("'><b><font color='#111111'>");
    hist_html.append(pname);
    hist_html.append("</font></b></a></td>");

    hist_html.append("<td valign='middle'>" + pageColorScheme.getSeparatorImgTag(ctx) + "</td>");

    hist_html.append(old_hist);
}

hist.append(hist_html);

hist.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// Pages with the add flag register a link to themselves in the left frame's LastVisitedModule, if
// all nested frames and that object exist.
if (ctx.getPageAddFlag(subMenu))
{
    String popupEntry1 = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
			 "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td>"  +
			 "</a>";
out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// The popup entry holds double quotes, so it is escaped to fit inside the single-quoted JavaScript
// argument.
out.print(StringUtils.escapeForJS(popupEntry1));
out.write("');\n           }\n        }\n    }\n");
}

out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// The breadcrumb markup uses only single-quoted attributes, so it can be placed inside this
// double-quoted JavaScript string.
out.print(hist.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// Shows only a warning instead of the form; the flag is then set back to true because ctx lives in
// the session and would otherwise mark the next page invalid too.
if (!ctx.isValid())
{
  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
  out.println("You do not have privilege to access this page.<br>");
  out.println(ctx.getGUIContext().getLook().endParagraph());
  ctx.setValid(true);
}
else
{

out.write("\n");
out.write("\n\n");

if (doThis.equals("chg_eff"))
{
    if (effCompanyChanged)
    {
	out.println("<script>");
	// On success the new effective company name is shown in an alert, and the top frame is
	// reloaded so the other frames reflect the change.
	out.println("alert(\"Effective company has been set correctly to [" + ((IUserData)ctx.getSecurityContext()).getEffCmpName() + "]\");");
	out.println("top.frames[0].trigoReload();");
	out.println("</script>");
    }
    else out.println(UtilBean.showError(ctx, "Effective company could not be set correctly."));
}

out.write("\n\n");
out.print(ctx.getGUIContext().getLook().startParagraph(subMenu,"Effective Organization Selector",-1));
out.write("\n    Set your effective organization here. Please be <b>careful</b> : you will be accessing information and functionality as an employee / member of <i>that</i> organization.\n");
// The form posts back to this same page with doit=chg_eff, which runs the change branch above on
// the next request.
out.write("\n<form method=post name=\"chg_eff_form\" action=\"");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_EFF_COMPANY));
// A password input, so the typed company code is masked on screen.
out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=chg_eff>\n<table border=0><tr>\n<td>Set organization to:&nbsp;</td>\n<td><input type=password name=req_eff_company_code size=20></td>\n<td><center> ");
out.print(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.COMMON_MAP_CHANGE), "chg_eff_form", true));
out.write("</center></td>\n</tr></table>\n</form>\n\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

}
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Timing failures are printed and ignored, so the footer is still written.
try { at.stop(); out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";"); AustinPerformance.update(subMenu, at.getDiff()); } catch (Throwable t) { t.printStackTrace(); };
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
catch (Throwable exc)
{
    // Default output on failure: a script that sends the top window to the static error page.
    String gotoURL = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
		     Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
		     "</script>\n";

    try
    {
	// Only failures that are not AustinException are logged here.
	if (!(exc instanceof AustinException))
	{
	    Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
	};

	// When exception_visible is "true" and the user is an Austin user, the stack trace is shown as
	// an error instead of the redirect.
	if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin())
	{
	    CharArrayWriter os = new CharArrayWriter(1000);
	    PrintWriter pw = new PrintWriter(os);
	    exc.printStackTrace(pw);

	    gotoURL = UtilBean.showError(ctx, os.toString());

	    pw.close();
	}
    }
    catch (Throwable ignored)
    {
    }
    finally
    {
	// Always writes either the redirect script or the stack-trace error, even if building the
	// trace failed.
	out.println(gotoURL);
    }
}
finally
{
    try
    {
	// Cleans up the DB context used by the page before the perf log is written in its own
	// transaction.
	ctx.getDBContext().cleanUp();

        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
	// The perf dump runs inside a transaction that is committed here, or rolled back below if any
	// step fails.
	ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
	ctx.getDBContext().commit();
    }
    catch (Throwable exc)
    {
	ctx.getDBContext().rollback();
	exc.printStackTrace();
	Logger.getLogger("jsp.footer").error("Performance: rollback", exc);
    }
    finally
    {
        // Cleanup runs again whether the perf write committed or rolled back.
        ctx.getDBContext().cleanUp();
    };

    // Unregisters the thread for every request that passed the login check, whatever the body did.
    FuzaoThread.unregisterThread();
}
 
  // A forward URL set on the GUI context during the request is followed only now, after DB cleanup
  // and thread unregistration.
  if ( (ctx != null) && (ctx.getGUIContext() != null) && ctx.getGUIContext().isJSPForwardSet() )
  {

 /* Append the forward parameters as a query string */
  StringBuffer queryString = new StringBuffer("");
  HashMap forwardFormParams = ctx.getGUIContext().getJSPForwardParams();
  // Parameters are joined as "?k1=v1&k2=v2" in the map's iteration order, with keys and values
  // appended unchanged.
  if ( (null != forwardFormParams) && (forwardFormParams.size() > 0) )
  {
      int count = 0;
      Iterator iKeys = forwardFormParams.entrySet().iterator();
      while (iKeys.hasNext()) {
          Map.Entry me = (Map.Entry)iKeys.next();
          String key = (String) me.getKey();
          String value = (String) me.getValue();
          if (count == 0 ){
              queryString.append("?"+ key+"="+value+"");
          } else {
              queryString.append("&"+ key+"="+value+"");
          }
          count++;
      }

  }
        // The page output is dropped before forwarding.
        out.clear();
	pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + queryString.toString());

  }
  else
  {

out.write('\n');
out.write('\n');
out.write('\n');

  }
    }
    catch(Exception ex)
    {
	// reset the buffer of anything written to it already so far
	if ((out != null) && (out.getBufferSize() != 0))
	    out.clearBuffer();

	// call the exception page handler
	if (pageContext != null) pageContext.handlePageException(ex);
    }
    catch(Error error)
    {
	// Errors are rethrown unchanged rather than sent to the page exception handler.
	throw error;
    }
    catch(Throwable t)
    {
	// Any other throwable is wrapped in ServletException.
	throw new ServletException(t);
    }
    finally
    {
	// Flushes whatever the buffer still holds before the page context goes back to the factory.
	if (out instanceof JspWriterImpl) ((JspWriterImpl)out).flush();

	if (_jspxFactory != null)
	{
	    // Returns the page context obtained at the start; skipped only if the factory lookup
	    // itself failed.
	    _jspxFactory.releasePageContext(pageContext);
	}
    }
}
}
