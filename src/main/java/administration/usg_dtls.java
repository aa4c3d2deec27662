/*
 * Renders a usage-details page listing one company's recorded usage events (event name, user, time
 * stamp, description) inside the shared page frame. Each request reuses or creates the session's
 * AustinContext, sends unauthenticated users to the login page, checks view access, optionally
 * applies a locale, logs activity, and writes the header scripts, breadcrumb and session time-out
 * reminder. The body then reads the company, usage and period parameters, asks DisplayCmpEvents
 * for the event names and QueryExec for each event's rows, and fills a TableBean. Cleanup always
 * commits the performance log through the DB context, and a JSP forward queued on the GUI context
 * is followed last.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.error.AustinException;
import austin.event.CountUsage;
import austin.event.DisplayCmpEvents;
import austin.event.UsageXML;
import austin.gendb.GenSecCmpCompany;
import austin.gendb.GenSecCmpCompanyTable;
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
import austin.util.Companies;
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
import java.util.Vector;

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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class usg_dtls extends HttpJspBase {

  static final String cvsHeader =  "$Header: //depot/dev/release/4_2_0/main/public_html/administration/usg_dtls.jsp#1 $";
  static final String cvsTagName = "$Name$" ;

  /**
   * Page object id that keys every ctx lookup below: URL, page id, title, menu, access check and
   * performance statistics.
   */
  static int subMenu = ResourceList.PAGE_OBJ_USG_DTLS;
  /**
   * Guarded by the synchronized _jspx_init, so the one-time step runs at most once per servlet
   * instance; that step only sets this flag.
   */
  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws JasperException {
    if( !_jspx_inited ) {
      _jspx_inited = true;
    }
  }

  // escapes a request value before it is written into an HTML attribute
  private static String escapeHtml(String value) {
    // Null passes straight through, so callers concatenating the result get the text "null" rather
    // than an exception.
    if (value == null) {
      return value;
    }
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Each of the five HTML-significant characters becomes an entity and everything else is
      // copied, e.g. it's <b> becomes it&#39;s &lt;b&gt;.
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }


  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Page context with session support, an 8192-character buffer and auto-flush; the out writer
      // taken from it buffers all page output, which is what lets out.clear() drop it before a
      // forward.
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
out.write("\n");
out.write("\n\n");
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

    // Three headers keep browsers and proxies from caching this per-user page.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

      AustinContext ctx = null;

      // Sets the content type with Const.CHARSET_VALUE, the same charset echoed into the meta tag
      // of the head below.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);  
      
    
out.write('\n');


    // Locking the session makes concurrent requests of one session see or create a single
    // AustinContext under the session-scope attribute "ctx".
    synchronized(session)
    {
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (null == ctx)
        {
            try 
            {
                ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
            }
            catch (Exception e) 
            {
                throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
            }

            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
            
        }
        

    }

  
  out.write('\n');


        // A context whose security handler is not valid is treated as not logged in.
        if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
        {
            HttpServletRequest thisRequest = new FuzaoRequest(request);
            // Stores the requested URI, after validateGotoURL, as the forward target so that the
            // login flow can return here.
            ctx.getGUIContext().setJSPForwardURL(ctx.getGUIContext().validateGotoURL(thisRequest.getRequestURI()));
            
            {
                out.write('\n');
                // forward to the login page
              
		out.clear();
		// Buffered output is cleared first so only the login page reaches the client; the return
		// skips all rendering, while the outer finally still flushes and releases the page
		// context.
		pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
 return; }
        }
          
      
    
try
{
// Registers the thread for this page; the inner finally calls FuzaoThread.unregisterThread on
// every path, so the two stay paired.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
FuzaoRequest thisRequest = new FuzaoRequest(request);
   // Resetting the performance log starts timings fresh for this request before the "Page::" span
   // opens; that span is closed in the inner finally.
   ctx.getPerfLog().reset();

   ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

      // noAccess is true only when the user lacks the "<pageId>__view" action and the page is none
      // of the exempt pages (no-privilege, sign-out, effective company, renderer, workflow step).
      boolean noAccess = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)));
      // austinOnly is true when the page is flagged for isAustin users and the current context is
      // not.
      boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
      if (noAccess || austinOnly)
      {
          // unauthorized users can still view HELP_ pages
          if ((ctx.getPageId(subMenu).indexOf("HELP_") != 0))
          {
              // Invalidating the context makes the body print the privilege warning instead of the
              // data; page ids beginning with HELP_ are exempt.
              ctx.setValid(false);
          }
      }
      ctx.getGUIContext().setCurrentSubMenu(subMenu);
      // Company of the current context; used as the tracked company for activity logging when
      // ctx.isAustin() is true.
      int companyId = ctx.getCompanyId();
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

// ************************ performance counter **************//
AustinTimer timer = new AustinTimer();

// ************************ set the locale ********************//
if (null != thisRequest.getParameter("locale"))
{
    String strLocale = thisRequest.getParameter("locale");
	// locale form: <lang>_<country>_<variant>
	String	language	= "";
	String	country		= "";
	String	variant		= "";
	// Splits on underscores in order, e.g. "en_US" gives language "en", country "US", variant "";
	// a lone "fr" leaves country and variant empty.
	StringTokenizer tok = new StringTokenizer(strLocale, "_");
	if (tok.hasMoreTokens())
	{
		language	= tok.nextToken();
		if (tok.hasMoreTokens())
		{
			country		= tok.nextToken();
			if (tok.hasMoreTokens())
			{
				variant		= tok.nextToken();
			}
		}
	}
	ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
}

// ************************ log user activity ********************//
int logFlag = ((IUserData)ctx.getSecurityContext()).getLogFlag();
// Only bit 0 of the log flag enables tracking, e.g. 3 & 1 = 1 logs the visit, 2 & 1 = 0 does not.
if (1 == (logFlag & 1)) // activity tracking on
{
    int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
    int trackCompanyId;
    // if not austin, use session company_id
    // otherwise, use the context company id
    if (ctx.isAustin())
    {
        trackCompanyId = companyId;
    }
    else
    {
        trackCompanyId = ((IUserData)ctx.getSecurityContext()).getCompanyId();
    }
    // Inserts one activity row (user, company, page id, current time) per page view.
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, trackCompanyId, subMenu, new Date()));
}

ctx.getLocalContext().setPage(subMenu);

ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
// A display_look parameter rebuilds the look before the header is written, so the style sheet
// printed below already reflects it.
if (null != thisRequest.getParameter("display_look"))
{
	ctx.getGUIContext().buildLook((thisRequest.getParameter("display_look")));
}


out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print( UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx));
out.write("\n\n");

// *********** session time-out reminder ************
int inactiveintervaltmp = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
// The reminder fires one sixth of the time-out before expiry: with the default 1800 seconds,
// expectedInterval is 300, the timers wait (1800-300)*1000 = 1500000 ms and the prompt says 5
// minutes.
int expectedInterval = (inactiveintervaltmp)/6;

out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// Every timer and threshold in the script below uses this same millisecond value; the reschedule
// branches subtract timeSinceLastPost so a recent post delays the prompt.
out.print( (inactiveintervaltmp-expectedInterval)*1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print( expectedInterval/60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (inactiveintervaltmp-expectedInterval)*1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (inactiveintervaltmp-expectedInterval)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (inactiveintervaltmp-expectedInterval)*1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( expectedInterval/60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (inactiveintervaltmp-expectedInterval)*1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (inactiveintervaltmp-expectedInterval)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (inactiveintervaltmp-expectedInterval)*1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (inactiveintervaltmp-expectedInterval)*1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Breadcrumb HTML is built from the current page up to the root menu, each parent being prepended,
// so the final order reads root first.
StringBuffer fullBreadCrumb = new StringBuffer();
StringBuffer separator = new StringBuffer();

// The colour scheme of the current menu supplies the separator image placed between crumbs.
TopMenu2 menu = ctx.getMenu(subMenu);
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

fullBreadCrumb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
separator.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
separator.append("<b><font color='#111111'>");
separator.append(menu.getMainPageName(ctx));
separator.append("</font></b></td>");

// Each pass wraps the crumbs so far behind a link to the parent's main page and a separator image,
// e.g. root R, menu M, page P yields R > M > P with only P unlinked.
while (menu.getParentMenu() != null)
{
   menu = menu.getParentMenu();
   // The topmost menu shows its own name; intermediate menus show their main page name.
   String n  = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx);
   StringBuffer s = separator;
   separator = new StringBuffer();
   separator.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
   separator.append(ctx.getPageURL(menu.getMainPageId()));
   separator.append("'><b><font color='#111111'>");
   separator.append(n);
   separator.append("</font></b></a></td>");
   separator.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
   separator.append(s);      
}
fullBreadCrumb.append(separator);
fullBreadCrumb.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages with the add flag, the script hands the left frame's LastVisitedModule a link to this
// page, but only if every frame in the chain exists.
if (ctx.getPageAddFlag(subMenu))
{
   String url = ctx.getPageURL(subMenu);
   String code1 = "<a class=popupMenu target=rightframe href=\"" + url + "\">";
   String code2 = "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">";
   String code3 = ctx.getPageTitle(subMenu);
   String code4 = "</td></a>";
   String code = code1 + code2 + code3 + code4;
   
out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// The link HTML is escaped for a JavaScript string literal because it is embedded in single
// quotes.
out.print(StringUtils.escapeForJS(code));
out.write("');\n           }\n        }\n    }\n");
}

// Writes the breadcrumb into the parent window's path_of_active_page element when that element
// exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(fullBreadCrumb.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


      // only display the page if it's ctx is still valid
      if (ctx.isValid())
      {
out.write("\n");
out.write("\n");
int nColumns;
String[]		headers;
String[]		datarow;
                
// DisplayCmpEvents turns a usage name into its list of event names; CountUsage maps between usage
// codes and display names.
DisplayCmpEvents displayCmpEvents = new DisplayCmpEvents(ctx);
nColumns = 4;
datarow = new String[nColumns];
headers = new String[nColumns];
CountUsage countusage = new CountUsage(ctx);
String usageEvent = "";
Vector usageEvVector = new Vector();
String [] usgEvtMap = UsageXML.usgEvtMap;
        
// Missing parameters become empty strings, so the back link below still carries every field.
String company = StringUtils.checkString(thisRequest.getParameter("company"), "");
String usage_month = StringUtils.checkString(thisRequest.getParameter("usage_month"), "");
String usage_year = StringUtils.checkString(thisRequest.getParameter("usage_year"), "");
String unit = StringUtils.checkString(thisRequest.getParameter("unit"), "");
// "-1" is the no-usage value: the event list stays empty and the table has no rows.
String usage = StringUtils.checkString(thisRequest.getParameter("usage"), "-1");
String usageName = countusage.reChangeName(usage);
// Company id starts from the cmpid parameter via Companies.check but is replaced by the id of a
// company found by the company code parameter.
int temp_cmpid = Companies.check(thisRequest.getParameter("cmpid"));
GenSecCmpCompany gen_cmp_company = GenSecCmpCompanyTable.getByCode(ctx,company);  

if (gen_cmp_company != null){
    temp_cmpid = gen_cmp_company.getCompanyId();
}
        
if (!usage.equals("-1")){  
       
    usageEvVector = displayCmpEvents.getEvtVector(usageName);
 
}

headers[0] = "Event Name";
headers[1] = "User Name";
headers[2] = "Time Stamp";
headers[3] = "Description";
// Four-column table for the usage rows, with the headers set just above.
TableBean table = new TableBean(thisRequest, ctx, subMenu, "Market Place Attributes", nColumns, headers, null, "");
BackLink backLink = new BackLink(thisRequest);

// The back link reposts the usage page with doit=get_cmp_usage and the original filter values,
// escaped because they come straight from the request.
backLink = backLink.addNewLink(Tools.getURL(ctx, ResourceList.PAGE_OBJ_USAGE), " Main", 
            "<input type=hidden name=doit value=get_cmp_usage>" +
            "<input type=hidden name=company value='" + escapeHtml(company) + "'>" +
            "<input type=hidden name=usage_month value='" + escapeHtml(usage_month) + "'>" +
            "<input type=hidden name=usage_year value='" + escapeHtml(usage_year) + "'>" +
            "<input type=hidden name=unit value='" + escapeHtml(unit) + "'>" +
            "<input type=hidden name=usage value='" + escapeHtml(usage) + "'"
           );    

out.write("\n\n<form method=\"post\" name=usgdtls>\n");
out.print( backLink.getIntoForm());
out.write("\n\n");

// Fetches rows per event name; in each row, column 0 is the event code (shown through
// countusage.change), 1 the time stamp, 2 the description and 4 the user name.
for (int j=0; j<usageEvVector.size(); j++){
    String dummy[][] = QueryExec.getFromUsgScu(ctx,temp_cmpid, (String)usageEvVector.elementAt(j)); 
    for (int i=0;i<dummy.length;i++){
        String evt_name = countusage.change(dummy[i][0]);
        String UserName = dummy[i][4];
        String time_stamp = dummy[i][1];
        String scu_desc = dummy[i][2];
        // Values are padded with non-breaking spaces so cell text does not touch the borders.
        datarow[0] = "&nbsp; " + evt_name + " &nbsp;";
        datarow[1] = "&nbsp; " + UserName + "&nbsp; ";
        datarow[2] = "&nbsp; " + time_stamp + "&nbsp; ";
        datarow[3] = "&nbsp; " + scu_desc + "&nbsp; ";
        table.addRow(datarow);
    }
}
// The table is written after all rows are added, inside the form that holds the back-link fields.
out.println(table.displayTable());
out.println("<br>");

out.write("\n</form>\n<p>\n\n");
out.print( backLink.displayBackTable(ctx));
out.write("\n");
out.print( TableBean.displayForm(ctx, thisRequest, subMenu));
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

      }
      else
      {
          // Warning path for an invalidated context; setValid(true) then restores the session
          // context so the next page starts valid.
          out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
          out.println("You do not have privilege to access this page.<br>");
          out.println(ctx.getGUIContext().getLook().endParagraph());
          ctx.setValid(true);
      }

ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// **************************** turn the counter off *****************//
try 
{
    // Server time is appended to the client-side sPerformance string and recorded per page id;
    // failures here are only printed, so the page still completes.
    timer.stop();
    // **************************** show performance counter *****************//
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    
    // **************************** show performance stats *****************//
    AustinPerformance.update(subMenu, timer.getDiff());
    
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
        // Default error output is a script sending the top window to the static error page.
        String scriptUpdateFrame = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n</script>\n";

        try 
        {    
            // Only non-AustinException throwables are logged here.
            if (!(t instanceof AustinException) )
            {
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }
            // When exception_visible is "true" and ctx.isAustin() holds, the stack trace is shown
            // instead of redirecting; any failure while building this is ignored and the finally
            // still prints the script.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
            {        
                CharArrayWriter cw      = new CharArrayWriter(1000);
                PrintWriter     pw      = new PrintWriter(cw);
                t.printStackTrace(pw);
                scriptUpdateFrame = UtilBean.showError(ctx, cw.toString());
                pw.close();
            }
        }
        catch (Throwable t1)
        {
        }
        finally
        {
            out.println(scriptUpdateFrame);
        }
    }
    finally
    {
        try
        {
            // Cleanup runs before useTransaction so the performance log dump is written in its own
            // transaction and committed here.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable t2)
        {
        
            // A failed dump or commit is rolled back and logged, never thrown, and the DB context
            // is cleaned up either way.
            ctx.getDBContext().rollback();
            t2.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t2);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
        FuzaoThread.unregisterThread();
    }


        // Rendering ends here unless some code queued a JSP forward on the GUI context.
        if ((null == ctx) || (null == ctx.getGUIContext()) || (!ctx.getGUIContext().isJSPForwardSet()))
        {
out.write("\n");
out.write("\n");
out.write("\n");
 return; 
        }
        
        StringBuffer urlParams = new StringBuffer("");
        HashMap hmParams = null;
        hmParams = ctx.getGUIContext().getJSPForwardParams();
        // Queued parameters become a query string, the first prefixed by "?" and the rest by "&",
        // e.g. {a=1, b=2} gives "?a=1&b=2" in HashMap iteration order.
        if ((null != hmParams) && (hmParams.size() > 0))
        {
            Iterator it = hmParams.entrySet().iterator();
            Map.Entry me = null;
            String key = null;
            String value = null;
            int parmIndex = 0;
            while (it.hasNext())
            {
                me = (Map.Entry)it.next();
                key = (String)me.getKey();
                value = (String)me.getValue();
                if (parmIndex == 0)
                {
                    urlParams.append("?" + key + "=" + value + "");
                }
                else
                {
                    urlParams.append("&" + key + "=" + value + "");
                }
                parmIndex++;
            }
        }
        
          // Page output written so far is discarded so only the forward target responds.
          out.clear();
          pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + urlParams.toString());
      } catch( Exception e ) {
            // Other exceptions drop buffered output and go to the container's page-exception
            // handling.
            if (out != null && out.getBufferSize() != 0)
             out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(e);
      } catch( Error e ) {
            // Errors are rethrown unchanged; remaining throwables are wrapped in a
            // ServletException.
            throw e;
      } catch( Throwable t ) {
            throw new ServletException(t);
       } finally {
          // Always flushes the JSP writer and releases the page context, including after the
          // login-forward return.
          if( out instanceof JspWriterImpl )
            ((JspWriterImpl)out).flush();
          if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
       }
  }
}
