/*
 * Serves an admin page that shows a search form for company and page, then a bar chart of how
 * often rendering times fell into fixed-width time buckets, with min, max, average and count
 * figures beside it. Each request gets or creates a session-scoped context bean that holds the
 * security, locale, GUI, database and performance-log state the rest of the request reads and
 * writes. Control passes from the login and access checks, through the shared header (session
 * time-out script, breadcrumb, bookmark link), to the body and a footer that records server time.
 * Once past the login check, a finally block closes the performance-log entries, writes the log in
 * a database transaction and unregisters the thread, and then any forward URL set in the GUI
 * context is followed.
 */
package mirodor;

import austin.appsvr.current.context.FuzaoRequest;
import austin.enum_.gen.PerfLogEnum;
import austin.error.AustinException;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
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

import org.apache.jasper.runtime.HttpJspBase;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;
import trigo_perf.common.PerfLogAnalyzer;

/**
 * Page servlet whose _jspService builds the whole response; the subMenu page id keys the URLs,
 * access checks, activity log rows and performance-log entry names used throughout.
 */
public class adm_perf_profile_analysis extends HttpJspBase {


  /**
   * Page id passed to nearly every context call; changing it changes the page URL, the
   * "<pageId>__view" access action and the names of the performance-log entries together.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS;

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_perf/jsp/adm_perf_profile_analysis.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

  /**
   * Allowed bucket widths in ms; they are both the accepted request values and the dropdown option
   * values, so the labels built later must stay in the same order.
   */
  private static final String[] INTERVAL_LENGTH_VALUES = new String[] {"5","10","20","50","100"};
  /**
   * Allowed upper limits in ms for the chart; like the interval values, they double as dropdown
   * option values whose labels must line up by index.
   */
  private static final String[] MAX_DURATION_VALUES = new String[] {"200", "500", "1000", "2000", "5000", "10000", "60000"};

  /**
   * Maps a request parameter to one of the allowed values, so only listed numbers reach the chart
   * math. Example: "500" against MAX_DURATION_VALUES returns 500, while "300" or a null parameter
   * matches nothing and returns the default.
   */
  private static int selectOption(String value, String[] options, int defaultValue) {
    for (int i = 0; i < options.length; i++) {
      if (options[i].equals(value)) {
        return Integer.parseInt(options[i]);
      }
    }
    return defaultValue;
  }
  private boolean _jspx_inited = false;
  /**
   * Sets the init flag once; being synchronized, concurrent first requests cannot both run the
   * init branch.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // First content type; the later call with Const.CHARSET_VALUE replaces it, which only works
      // while the response is still buffered and uncommitted.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session and an 8192-byte buffer with auto-flush, so the session below is
      // non-null and output can still be cleared before a forward.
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
 
	// Standard Response Headers
	//
	response.setHeader("Pragma","no-cache");
	response.setHeader("Expires","-1"); 
	response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");
 // Overrides the ISO-8859-1 type set earlier with the configured charset, which also goes into the
 // meta tag below.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write('\n');
   austin.context.AustinContext ctx = null; 
      // Locking on the session stops two requests from the same session from each finding no bean
      // and creating two separate contexts.
      synchronized (session) {
        if ((ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null){
          try {
            ctx = (austin.context.AustinContext)Beans.instantiate(this.getClass().getClassLoader(),                    "austin.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          }
          // Stores the new bean in session scope, so later requests reuse the same security,
          // locale and GUI state.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');
  // A user who is not logged in has the requested URL saved as the forward target, then the
  // buffered output is cleared and the request is forwarded to the login page; the return skips
  // the rest of the page.
  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
        HttpServletRequest trigoRequest1 = new FuzaoRequest(request);
        String purl1 = ctx.getGUIContext().validateGotoURL(trigoRequest1.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(purl1);
       out.write('\n');
        out.clear();
        pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return;
      }
        try {


          // Registers this thread for the page; the matching unregisterThread call sits in the
          // finally block so it runs even when the body throws.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

          HttpServletRequest trigoRequest = new FuzaoRequest(request);

          // Resets the session's performance log before opening the whole-page entry, so entries
          // from an earlier request are not dumped again; the matching end call is in the finally
          // block.
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

          // Access is granted for a fixed set of page ids or when the user holds the
          // "<pageId>__view" action; since subMenu is this page's id, only the action check can be
          // true unless the id equals one of the listed ids.
          boolean _accessFlag = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE) ||
                                (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) ||
			((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(
                        ctx.getPageId(subMenu) + "__view"))
                        || (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                        || (subMenu == ResourceList.PAGE_OBJ_RENDERER)
                        || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                        || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);

          // Pages flagged as restricted are refused when ctx.isAustin() is false, even if the
          // access check passed.
          boolean _invalidCompFlag = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

          // indexOf("HELP_") != 0 means the page id does not start with "HELP_"; such pages with
          // no access, or with a restricted flag, mark the context invalid, and the body then
          // shows the warning instead of the report.
          if ((!_accessFlag || _invalidCompFlag) && (ctx.getPageId(subMenu).indexOf("HELP_") !=0 )) {
            ctx.setValid(false);
          }
          

          ctx.getGUIContext().setCurrentSubMenu(subMenu);


          int commonaustin_company_id = ctx.getCompanyId();

        out.write("\n\n");

///////////////////////////////////////////////////
// --- ADMIN PERFORMANCE ANALYSIS
///////////////////////////////////////////////////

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
 

  // Timer for the server-side duration written to the footer script and passed to
  // AustinPerformance.update.
  AustinTimer timer = new AustinTimer();

    // Splits the locale parameter on underscores into language, country and variant, leaving
    // missing parts empty; for example "en_US" gives language "en", country "US", variant "".
    if (null != trigoRequest.getParameter("locale"))
      {
        String localeStr=trigoRequest.getParameter("locale");
        String li = "";
        String co = "";
        String va = "";
        StringTokenizer st=new StringTokenizer(localeStr, "_");
        if(st.hasMoreTokens())
          {
            li = st.nextToken();
            if(st.hasMoreTokens())
              {
                co = st.nextToken();
                if (st.hasMoreTokens()) 
                  {
                    va = st.nextToken();
                  }
              }
          }  

        ctx.getLocaleContext().setLocale(new Locale(li, co, va));
      }

    // Bit 0 of the user's log flag turns on page-hit logging, so a flag of 3 logs and a flag of 2
    // does not.
    if ((1 & ((austin.security.interfaces.IUserData)(ctx.getSecurityContext())).getLogFlag()) == 1)
      {
        int log_user_id = ((austin.security.interfaces.IUserData)(ctx.getSecurityContext())).getUserId();
	int log_company_id = ctx.isAustin() ? commonaustin_company_id : ((austin.security.interfaces.IUserData)(ctx.getSecurityContext())).getCompanyId(); // Log page hits for austin
        austin.gendb.GenSecLogUseractivityTable.insert(ctx, new austin.gendb.GenSecLogUseractivity(log_user_id,
                                                                                       log_company_id,
                                                                                       subMenu,
                                                                                       new Date()));
      }
    // Records this page as current in the local context before the header is built.
    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu)); 

    // An optional display_look parameter rebuilds the look, whose style sheet is written into the
    // head below.
    if (null != trigoRequest.getParameter("display_look"))
      {
        ctx.getGUIContext().buildLook(trigoRequest.getParameter("display_look"));
      }

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");

    // Session time-out warning pops up one sixth of the inactive interval before expiry
    int maxInactiveInterval = StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800);
    // With the default 1800 s timeout this is 300 s, so the script checks after (1800 - 300) *
    // 1000 = 1500000 ms and reports 300 / 60 = 5 minutes.
    int intervalBeforeMsgPops = maxInactiveInterval / 6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // Multiplied by 1000 because the browser compares against millisecond timestamps and
      // setTimeout delays.
      out.print((maxInactiveInterval - intervalBeforeMsgPops) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      // Integer division, so a warning period under 60 s prints 0 minutes.
      out.print(intervalBeforeMsgPops / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - intervalBeforeMsgPops) * 1000);
      // When the user has posted more recently, the check is rescheduled for the time still
      // remaining, computed in the browser as the threshold minus timeSinceLastPost.
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - intervalBeforeMsgPops) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - intervalBeforeMsgPops) * 1000);
      // Browsers without IE4 support get a small popup that writes its own form and confirm
      // dialog, and the popup reschedules the check on its opener.
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(intervalBeforeMsgPops / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - intervalBeforeMsgPops) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - intervalBeforeMsgPops) * 1000);
      // The IE4 branch writes a hidden iframe and a GET form targeting it, so a session reset
      // submits without leaving the page.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - intervalBeforeMsgPops) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - intervalBeforeMsgPops) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
// _login_header (begin)
/* BEGIN STANDARD HEADER */

StringBuffer _login_header       = new StringBuffer();
StringBuffer _login_buffer       = new StringBuffer();

// The breadcrumb starts from this page's menu; the color scheme is looked up by that menu's scheme
// name and supplies the separator image between crumbs.
austin.menu.TopMenu2  _this_menu                   = ctx.getMenu(subMenu);
austin.menu.interfaces.IColorScheme _color_scheme  = ctx.getGUIContext().getColorScheme(_this_menu.getColorSchemeName());

_login_header.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// The current page is the last crumb, bold and not linked, and the only cell given the full width.
_login_buffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
_login_buffer.append("<b><font color='#111111'>");
_login_buffer.append(_this_menu.getMainPageName(ctx));
_login_buffer.append("</font></b></td>");

// Walks up the parent menus and prepends each as a linked crumb plus separator to what has been
// built, so the final order runs from the top menu down to this page. Example: with Root above
// Admin above this page, the result is Root, separator, Admin, separator, this page.
while (_this_menu.getParentMenu() != null)
{
  _this_menu = _this_menu.getParentMenu();

  // The top menu, which has no parent, is labelled by its name; every other level uses its main
  // page name.
  String _menu_main_page_name     = (null == _this_menu.getParentMenu() ) ? _this_menu.getName() : _this_menu.getMainPageName(ctx);
  // Keeps the crumbs built so far, so they can be appended after the new parent crumb and
  // separator.
  StringBuffer _login_buffer_temp = _login_buffer;

  _login_buffer = new StringBuffer();
  _login_buffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
  _login_buffer.append(ctx.getPageURL(_this_menu.getMainPageId()));
  _login_buffer.append("'><b><font color='#111111'>");
  _login_buffer.append(_menu_main_page_name);
  _login_buffer.append("</font></b></a></td>");

  _login_buffer.append("<td valign='middle'>" + _color_scheme.getSeparatorImgTag(ctx) + "</td>");

  _login_buffer.append(_login_buffer_temp);
}

_login_header.append(_login_buffer);
_login_header.append("</tr></table>");

/* END STANDARD HEADER */
// _login_header (end)


      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Only pages with the add flag push a bookmark link into the left frame's last-visited list, and
 // the script checks each frame level for null before calling addLink.
 if (ctx.getPageAddFlag(subMenu))
      { 
        String _gotoUrl = (new StringBuffer()).append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>").toString();

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The link HTML is escaped for JavaScript because it is placed inside a single-quoted script
      // string.
      out.print(StringUtils.escapeForJS(_gotoUrl));
      out.write("');\n           }\n        }\n    }\n");
 } 
      // Puts the breadcrumb table into the parent window's path_of_active_page element when that
      // element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(_login_header.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
	// Closes the header timing entry and opens the body entry; the body entry is closed after the
	// valid/invalid branch, so both branches are timed.
	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    if (ctx.isValid()) {

      out.write('\n');
      out.write("\n<script language=\"JavaScript\">\nfunction check_profile_analysis_search_form()\n{\n    var f = document.po_search_form;\n    var s = \"\";\n    if (s == \"\")\n        return true;\n    showFormError(s);\n    return false;\n}\n</script>\n\n");
 
        // Null company or page parameters mean no filter here, and the dropdowns below show an
        // empty selection for them.
        String _compCode       = trigoRequest.getParameter("company_code");
        String _profileName      = trigoRequest.getParameter("profile_name");
        // Defaults of 2000 ms and 50 ms apply when the parameters are missing or not in the
        // allowed lists.
        int _maxTimeMillis       = selectOption(trigoRequest.getParameter("max_duration"), MAX_DURATION_VALUES, 2000);
        int _intervalMillis      = selectOption(trigoRequest.getParameter("interval_length"), INTERVAL_LENGTH_VALUES, 50);

        // Number of buckets in the chart; for example 2000 / 50 = 40 buckets, each 50 ms wide.
        int _numIntervals = _maxTimeMillis / _intervalMillis;

        // Statistics and bucket counts use the same profile and company filters, with the three
        // other filters passed as null; the buckets cover 0 to _maxTimeMillis in _numIntervals
        // steps.
        HashMap _stats = PerfLogAnalyzer.getStatistics(ctx, _profileName, _compCode, null, null, null);
        int[] _freqs   = PerfLogAnalyzer.getFrequencies(ctx, _profileName, _compCode, null, null, null, 0, _maxTimeMillis, _numIntervals, -1);

        // Total sample count used for the percentages: it is parsed from the COUNT entry with 0
        // when not a number, and set to -1 when no statistics came back.
        int _count = null != _stats ? StringUtils.checkInt((String)_stats.get((PerfLogEnum.COUNT_ENUM).db), 0) : -1;

      out.write("\n<form method=post name=profile_analysis_search_form action=\"");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("\" onsubmit='return check_profile_analysis_search_form()'>\n<input type=hidden name=doit value=search>\n");
 
            // Search table with four columns per row: label, dropdown, label, dropdown.
            TableBean t = new TableBean(null, ctx, subMenu, "Search", 4, null, null, "");
            String[] cols = new String[4];

                    cols[0] = "Company:";
                    // Each company row gives its display label in column 0 and its code in column
                    // 1; index 0 is added as "All companies" with an empty code.
                    String[][] compLabels = austin.db.QueryExec.getPerfCmpList(ctx);
                    String[] displayComps = new String[compLabels.length + 1];
                    String[] compCodes = new String[compLabels.length + 1];
                    compCodes[0] = "";
                    displayComps[0] = "All companies";
                    for (int i = 0; i < compLabels.length; i++)
                    {
                      compCodes[i+1] = compLabels[i][1];
                      displayComps[i+1] = compLabels[i][0];
                    }

                    cols[1] = UtilBean.dropDown(ctx, "company_code", compCodes, displayComps, (null == _compCode ? "" : _compCode), null);

                    cols[2] = "Page:";

                    // Page rows use column 0 as both the option value and the label, after an "All
                    // pages" entry with an empty value.
                    String[][] pageLabels = austin.db.QueryExec.getPerfPageList(ctx);
                    String[] displayPages = new String[pageLabels.length + 1];
                    String[] pageNames = new String[pageLabels.length + 1];
                    pageNames[0] = "";
                    displayPages[0] = "All pages";
                    for (int i = 0; i < pageLabels.length; i++)
                    {
                      displayPages[i+1] = pageLabels[i][0];
                      pageNames[i+1] = pageLabels[i][0];
                    }

                    cols[3] = UtilBean.dropDown(ctx, "profile_name", pageNames, displayPages, (null == _profileName ? "" : _profileName), null);
            t.addRow(cols);


                    cols[0] = "Grouping interval of::";
                    // The selected value is the parsed int turned back into a string, so it
                    // matches an option value exactly because selectOption only returns listed
                    // values.
                    cols[1] = UtilBean.dropDown(ctx, "interval_length",                                                INTERVAL_LENGTH_VALUES,
                                                new String[] {"5 ms","10 ms","20 ms","50 ms","100 ms"},
                                                "" + _intervalMillis, null, false);
                    cols[2] = "Pages taking less than:";
                    cols[3] = UtilBean.dropDown(ctx, "max_duration", MAX_DURATION_VALUES,
                                                new String[] {"0.2 s", "0.5 s", "1 s", "2 s", "5 s", "10 s", "1 minute"},
                                                "" + _maxTimeMillis, null, false);
                    t.addRow(cols);
            out.println(t.displayTable());

            out.println("<p>" + UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "profile_analysis_search_form", true));
            out.println("</form>");

            // Single-column property table that explains the chart axes with the chosen bucket
            // width.
            TableBean tblDesc = new TableBean(null, ctx, subMenu, null, 1, null, null);
            tblDesc.setType(TableBean.TYPE_PROPERTIES);
            String[] row = new String[1];
            row[0] = "<b>x-axis</b> page rendering time - <b>" + _intervalMillis + "</b> ms intervals" +
                         "<br><b>y-axis</b> frequency";
            tblDesc.addRow(row);

            TableBean tblStats = new TableBean(null, ctx, subMenu, null, 1, null, null);
            tblStats.setType(TableBean.TYPE_PROPERTIES);
            String[] row2 = new String[1];
            // The min, max and average values are printed as stored in the statistics map; this
            // table is built and shown only when statistics exist.
            if (null != _stats)
            {
              row2[0] = "<b>Min</b> " + _stats.get((PerfLogEnum.MIN_ELAPSED_TIME_ENUM).db) + " ms<br>" +
                        "<b>Max</b> " + _stats.get((PerfLogEnum.MAX_ELAPSED_TIME_ENUM).db) + " ms<br>" +
                        "<b>Avg</b> " + _stats.get((PerfLogEnum.AVG_ELAPSED_TIME_ENUM).db) + " ms<br>" +
                        "<b>Count</b> " + _count;
              tblStats.addRow(row2);               
            }

            StringBuffer buf2 = new StringBuffer();

            if (null != _stats)
            {
              buf2.append(tblStats.displayTable() + "<br>");
            }
              buf2.append(tblDesc.displayTable());

            String[] colslen2 = { "60%", "40%" };
            // Result table with the chart taking 60% of the width and the statistics and legend
            // 40%.
            t = new TableBean(null, ctx, subMenu, "Page Rendering Time Bar Chart", 2, null, colslen2);

            if (null != _freqs)
            {
              String[] intervalDesc = new String[_freqs.length];
              for (int i=0; i<intervalDesc.length; i++)
              {
                // Each bucket label gives its range, its count and its integer share of the total.
                // Example: bucket 3 at 50 ms with 7 hits out of 40 reads "150-200 ms: 7 (17%)".
                intervalDesc[i] = "" + (i * _intervalMillis) + "-" + ((i + 1) * _intervalMillis) + " ms" + ": " + _freqs[i] +
                                  " (" + ((_freqs[i] * 100) / _count) + "%)";
              }

              String[] r2 = new String[2];

              // The bar width argument is 440 / _numIntervals, so 40 buckets give 11; the 240 and
              // the labels from above go along with the counts.
              r2[0] = austin.jspTools.HTMLBarChart.drawVerticalBars(_freqs, 440 / _numIntervals, 240, intervalDesc);
              r2[1] = buf2.toString();
              t.addRow(r2);
            }
            out.println(t.displayTable());
            out.println("<p>");

      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 }else {
        // Invalid-context branch: shows a no-privilege warning in place of the report.
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph()); 
        // The context lives in the session, so the flag is set back to valid; otherwise later
        // requests in the same session would also be refused.
        ctx.setValid(true);
      }

	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // The client time in the footer script is measured from initialTime, which is set in the
      // first script block of the page.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

	// Timer failures are only printed, so a problem recording performance cannot replace the page
	// with the error redirect.
	try
	  {
	    timer.stop();
            out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
	    AustinPerformance.update(subMenu,
                                         timer.getDiff());
	  }
	catch (Throwable timerExc)
	  {
	    timerExc.printStackTrace();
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
      catch (Throwable th)
	{
	  // Default error output is a script that sends the top window to the static error page.
	  String strForwardError = "<script language=\"JavaScript\">\n" +
                                    "top.document.location.href = \"" + 
                                     austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
                                    "</script>\n";
	  try
	    {
          // AustinException is not logged here; any other Throwable is logged as an error under
          // "jsp.footer".
          if (!(th instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", th);
          }    

            // Only when exception_visible is "true" and ctx.isAustin() is true is the stack trace
            // shown in place of the redirect.
            if ("true".equals(austin.util.Configuration.getValue("exception_visible", ""))
                && ctx.isAustin())
            {
              CharArrayWriter cw = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(cw);
              th.printStackTrace(pw);
              strForwardError = UtilBean.showError(ctx, cw.toString());
              pw.close();
            }
	    }
	  catch (Throwable th2)
	    {
	    }
	  finally 
	    {
	      // Written in a finally block, so the error output is still printed when building the
	      // trace view itself fails.
	      out.println(strForwardError);
	    }
	}
      finally
        {
          try 
            {
	      // Cleans up the database context before the performance-log write, so that write starts
	      // from a fresh transaction.
	      ctx.getDBContext().cleanUp();
	      // Closes the whole-page entry opened at the start of the request, then dumps the log
	      // inside a transaction and commits it.
	      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
	      ctx.getDBContext().useTransaction();
	      ctx.getPerfLog().dump();
	      ctx.getDBContext().commit();
            }
          catch (Throwable tx)
            {
	      // A failed dump or commit is rolled back and logged; the cleanUp in the inner finally
	      // runs either way.
	      ctx.getDBContext().rollback();
	      tx.printStackTrace();
              austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", tx);
            }
          finally
            {
	      ctx.getDBContext().cleanUp();
            }

            FuzaoThread.unregisterThread();
	}

      // With no forward URL recorded in the GUI context, the page ends here; otherwise the request
      // is forwarded below.
      if ((null == ctx) || 
          (null == ctx.getGUIContext()) || 
          !ctx.getGUIContext().isJSPForwardSet())
        {
      out.write("\n");
      out.write("\n");
      out.write("\n");
        }
      else
	{
        StringBuffer strForwardParam = new StringBuffer("");

        HashMap forwardParamMap = ctx.getGUIContext().getJSPForwardParams();
        // Builds the query string from the forward parameters, "?" before the first pair and "&"
        // before the rest; order follows HashMap iteration and the values are not encoded.
        // Example: {a=1, b=2} may give "?a=1&b=2" or "?b=2&a=1".
        if (null != forwardParamMap && forwardParamMap.size() > 0)
          {
            String key, value;
            int idx = 0;
            for (Iterator iter = forwardParamMap.entrySet().iterator(); iter.hasNext(); ) 
              {
                Map.Entry entry = (Map.Entry)iter.next();
                key = (String)entry.getKey();
                value = (String)entry.getValue();
                if (idx == 0)
                  {
                    strForwardParam.append("?" + key + "=" + value + "");
                  }
                else
                  {
                    strForwardParam.append("&" + key + "=" + value + "");
                  }
                idx ++; 
              }
          }

          // Clears buffered output before forwarding; this only works because the response has not
          // yet been committed.
          out.clear();
          pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + strForwardParam.toString()); return;

        }

      } catch (Exception t) {
        // Exceptions are passed to the page context's error handling after the buffer is cleared,
        // Errors are rethrown as they are, and any other Throwable is wrapped in a
        // ServletException.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null)
          pageContext.handlePageException(t);
      } catch (Error t) {
        throw t;
      } catch (Throwable t) {
        throw new ServletException(t);
      } finally {
        // Flushes remaining output and releases the page context whether the request ended
        // normally, by forward or by exception.
        if (out instanceof org.apache.jasper.runtime.JspWriterImpl)
          ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
    }
}
