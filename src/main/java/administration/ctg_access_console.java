/*
 * Renders the catalog-access console page as a servlet. It sets no-cache headers, takes the
 * session-scoped context bean or creates it, and forwards to the login page when the security
 * context is not valid. Otherwise it checks the page's view privilege, applies an optional locale
 * and look from the request, logs user activity, and writes a head holding a session-timeout
 * warning script and a breadcrumb built by walking the menu's parent chain. The body shows either
 * a no-privilege warning or a CatalogAccessConsole table with buttons and the new, edit and delete
 * action forms. Failures become an error redirect script, and the closing finally block ends
 * performance logging, commits its dump and releases database resources before an optional
 * forward.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.error.AustinException;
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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.StringUtils;
import austin.web.webactions.gen.DeleteCtgAccessPrvWA;
import austin.web.webactions.gen.EditCtgAccessPrvWA;
import austin.web.webactions.gen.NewCtgAccessPrvWA;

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

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_console.interfaces.IConsole;
import trigo_console.security.CatalogAccessConsole;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class ctg_access_console
  extends org.apache.jasper.runtime.HttpJspBase
{

  /**
   * Page resource id behind every lookup in the request: URL, page id, title, menu, access flags,
   * activity-log row and performance statistics.
   */
  static private int subMenu = ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE;


  public ctg_access_console( )
  {
  }


  /**
   * Set once by _jspx_init and never read elsewhere in this class.
   */
  private boolean _jspx_inited = false;

  /**
   * Only flips the flag on its first call; synchronized so concurrent first requests serialize on
   * the page instance.
   */
  public final synchronized void _jspx_init()
    throws org.apache.jasper.JasperException
  {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Handles each request: the login check first, then the page inside an inner try whose finally
   * does the database and thread cleanup, then an optional forward. The outermost try always
   * releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
    throws java.io.IOException, ServletException
  {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for a session and an 8192-byte auto-flushing buffer. While output stays under that
      // size it can still be cleared, which is what lets the forwards below work.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      // Both results are discarded.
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
      out.write("\n"); out.write("\n");
      out.write("\n");
      out.write("\n"); out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n"); out.write("\n\n"); out.write("\n");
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
      response.setHeader("Pragma", "no-cache" );
      response.setHeader("Expires", "-1" );
      response.setHeader("Cache-Control", "no-cache" );
      out.write("\n\n"); out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above with the configured charset, which the meta
      // tag in the head repeats.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      javax.servlet.jsp.PageContext _jspx_page_context = pageContext;
      austin.context.AustinContext ctx = null;
      boolean _jspx_specialUsebean_ctx_N_austin_context_AustinContext = false;
      // Locking the session keeps two concurrent requests of one session from each creating and
      // storing a separate context bean.
      synchronized (session) {
        ctx = (austin.context.AustinContext) _jspx_page_context.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          _jspx_specialUsebean_ctx_N_austin_context_AustinContext = true;
          try {
            ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
          }
          _jspx_page_context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
      
      // The requested URI, passed through validateGotoURL, is saved as the JSP forward URL in the
      // GUI context before redirecting to login. This return is inside only the outermost try, so
      // the page context is released but the database cleanup and thread unregistering below never
      // run.
      if ( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() )
      {
        FuzaoRequest fzReq = new FuzaoRequest(request);
        String sForwardURL = ctx.getGUIContext().validateGotoURL(fzReq.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(sForwardURL);
        out.write("\n");
        // Forwarding needs an uncommitted response, so the newlines buffered so far are discarded
        // first.
        out.clear();
		pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
		return;
      }
      try { // outer try
        // Paired with unregisterThread in the finally block at the end of this try, so
        // registration is undone even when rendering fails.
        austin.util.FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );
        FuzaoRequest fzRequest = new FuzaoRequest(request);
        // The page-level marker begun here is ended in the finally block just before the log is
        // dumped.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        
        // Each flag is true only when subMenu equals one of the listed page constants.
        // fNoValidateAccess skips the privilege check, and fNoAustinOnly also exempts the page
        // from it.
        boolean fNoValidateAccess = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE)||(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
        boolean fNoAustinOnly = (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)||(subMenu == ResourceList.PAGE_OBJ_RENDERER) || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
        
        // The action id is built from the page id plus "__view". For a page id "X" the user needs
        // the action "X__view", unless either exemption flag holds.
        boolean fNoAccess = !fNoValidateAccess && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) && !fNoAustinOnly;
        // Blocks pages flagged for that restriction whenever ctx.isAustin() is false.
        boolean fAustinOnly = ( ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin() );
        
        
        // Help pages stay reachable even without access
        if ( (fNoAccess || fAustinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
        {
          // ctx lives in the session, so the body resets this flag to true after showing the
          // warning; otherwise the next request of the session would still see it as false.
          ctx.setValid(false);
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        int lCompanyId = -1;
        
        // Used only as the activity-log company when ctx.isAustin() is true.
        lCompanyId = ctx.getCompanyId();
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
        // initialTime marks when the browser started reading the page; the footer script subtracts
        // it to report client time in milliseconds.
        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
        // Stopped in the footer, where its difference is printed as server milliseconds and
        // recorded per page.
        AustinTimer austinTimer = new AustinTimer();
        
        // The parameter is split on underscores into at most three parts. "en_US" gives ("en",
        // "US", ""), "de" gives ("de", "", ""), and an empty value yields no tokens, so all three
        // stay empty.
        if (null != fzRequest.getParameter("locale"))
        {
          String lang = "", country = "", variant = "";
          String locale = fzRequest.getParameter("locale");
          StringTokenizer tk = new StringTokenizer(locale, "_");
          if( tk.hasMoreTokens() )
          {
            lang = tk.nextToken();
            if( tk.hasMoreTokens() )
            {
              country = tk.nextToken();
              if( tk.hasMoreTokens() )
              {
                variant = tk.nextToken();
              }
            }
          }
          
          // The locale is stored on the session context, so it also holds for later pages of the
          // session.
          ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
        }
        // Only bit 0 of the log flag matters. A flag of 3 gives 1 & 3 = 1 and logs; a flag of 2
        // gives 0 and skips logging.
        if (1 == (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()))
        {
          int nUserId = ((IUserData)ctx.getSecurityContext()).getUserId();
          // When isAustin() is true the context's current company is logged; otherwise the user's
          // own company from the security data is used.
          int nLogCompanyId = ctx.isAustin()
            ? lCompanyId
            : ((IUserData)ctx.getSecurityContext()).getCompanyId();
          austin.gendb.GenSecLogUseractivity fldGenSecLogUseractivity = new austin.gendb.GenSecLogUseractivity( nUserId, nLogCompanyId, subMenu, new Date() );
          // A failed insert throws into the outer catch, so the page turns into the error
          // redirect.
          austin.gendb.GenSecLogUseractivityTable.insert( ctx, fldGenSecLogUseractivity);
        }
        ctx.getLocalContext().setPage(subMenu);
        // Header timing runs from here to just before the body starts.
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
        
        // A display_look parameter rebuilds the look before the stylesheet and body paragraphs
        // below read it.
        if (null != fzRequest.getParameter("display_look"))
        {
          ctx.getGUIContext().buildLook(fzRequest.getParameter("display_look"));
        }
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("<html>\n");
        out.write("<head>\n");
        out.write("<title>");
        out.print( Tools.displayTitle(ctx, subMenu) );
        out.write("</title>\n");
        out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
        out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        out.print(Const.CHARSET_VALUE);
        out.write("\">\n");
        out.write("\n");
        out.print(UtilBean.getHeadFont());
        out.write("\n");
        out.write("<script src=\"/js/tools.js\"></script>\n");
        out.write("\n");
        out.write("\n");
        out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
        out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
        out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
        out.write("\n");
        out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
        out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
        out.write("\n");
        out.write("<script>\n");
        out.write("function nyi() { alert('not yet implemented');}\n");
        out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
        out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
        out.write("Menu.prototype.showTimeout = 250;\n");
        out.write("Menu.prototype.closeTimeout = 250;\n");
        out.write("</script>\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n");
        out.print(ctx.getGUIContext().getLook().getStyleSheet());
        out.write("\n\n");
        out.print(UtilBean.getAppFont(ctx));
        out.write("\n\n");
        // The user is warned one sixth of the inactivity interval before the session expires
        int nMax_Inactive_Interval = StringUtils.checkInt( Configuration.getValue("max_inactive_interval"), 1800 );
        // With the default of 1800 seconds, the warning comes 300 s before expiry. The scripts
        // wait (1800 - 300) * 1000 = 1,500,000 ms and report 300 / 60 = 5 minutes. Integer
        // division means an interval under 360 s reports 0 minutes.
        int nWarn_Time = nMax_Inactive_Interval/6;
        out.write("\n");
        out.write("<script language=\"JavaScript\">\n");
        out.write("\n");
        out.write("\n");
        out.write("    setLastPostTime();\n");
        // The confirm-and-reschedule logic is split across two functions. When at least the
        // threshold has passed since the last post, the user is asked and the hidden form is
        // submitted. Otherwise the check is rescheduled for the remaining milliseconds.
        out.write("    function resetTrigoSessionIE4()\n");
        out.write("    {\n");
        out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
        out.write("        if (timeSinceLastPost >= ");
        out.print((nMax_Inactive_Interval -nWarn_Time)*1000);
        out.write(")\n");
        out.write("        {\n");
        out.write("            if (window.confirm(\"Your session will time-out in ");
        out.print(nWarn_Time/60);
        out.write(" minutes. Would you like to reset your session with the server?\"))\n");
        out.write("            {\n");
        out.write("                var f = document.reset_session_form;\n");
        out.write("                f.submit();\n");
        out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((nMax_Inactive_Interval -nWarn_Time)*1000);
        out.write(");\n");
        out.write("            }\n");
        out.write("        }\n");
        out.write("        else\n");
        out.write("        {\n");
        out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((nMax_Inactive_Interval -nWarn_Time)*1000);
        out.write("-timeSinceLastPost);\n");
        out.write("        }\n");
        out.write("    }\n");
        out.write("\n");
        // This variant serves browsers without the IE4 flag. It opens a small centered popup,
        // writes a form and confirm script into it, and closes it; the popup's script reschedules
        // the check through opener.
        out.write("    function resetTrigoSessionPopup(a) {\n");
        out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
        out.write("        if (timeSinceLastPost >= ");
        out.print((nMax_Inactive_Interval -nWarn_Time)*1000);
        out.write(")\n");
        out.write("        {\n");
        out.write("            h = 100;\n");
        out.write("            w = 100;\n");
        out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
        out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
        out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
        out.write("                \n");
        out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
        out.write("            reset_session_window.document.writeln('<html><body>');\n");
        out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
        out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
        out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
        out.print(nWarn_Time/60);
        out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
        out.write("            reset_session_window.document.writeln('    {');\n");
        out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
        out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((nMax_Inactive_Interval -nWarn_Time)*1000);
        out.write(");');\n");
        out.write("            reset_session_window.document.writeln('    }');\n");
        out.write("            reset_session_window.document.writeln('<\\/script>');\n");
        out.write("            reset_session_window.document.writeln('</body></html>');\n");
        out.write("            reset_session_window.close();\n");
        out.write("        }\n");
        out.write("        else\n");
        out.write("        {\n");
        out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((nMax_Inactive_Interval -nWarn_Time)*1000);
        out.write("-timeSinceLastPost);\n");
        out.write("        }\n");
        out.write("    }\n");
        out.write("\n");
        // Under IE4 the script first writes the hidden iframe and the form that targets it, both
        // of which resetTrigoSessionIE4 needs. Either way, the first check is scheduled after the
        // threshold.
        out.write("    if (IE4)\n");
        out.write("    {\n");
        out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
        out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
        out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
        out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((nMax_Inactive_Interval -nWarn_Time)*1000);
        out.write(");\n");
        out.write("    }\n");
        out.write("    else\n");
        out.write("    {\n");
        out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((nMax_Inactive_Interval -nWarn_Time)*1000);
        out.write(");\n");
        out.write("    }\n");
        out.write("</script>\n");
        out.write("\n");
        out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
        out.write("\n");
        out.print(UtilBean.getToolbarPos(ctx));
        out.write("\n");
        out.write("\n");
        out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
        out.write("\n");
        out.write("<style type=\"text/css\">\n");
        out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
        out.write("</style>\n");
        out.write("\n");
        out.write("</head>\n");
        out.write("\n");
        out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Build the breadcrumb path from the root menu down to the current page
StringBuffer _jspx_current_position = null;
// Holds the breadcrumb cells from the current menu level down to this page. It starts with the
// current menu's main page name as plain bold text with no link.
StringBuffer _jspx_back_position = new StringBuffer();

StringBuffer mainPage = new StringBuffer();
TopMenu2 menu = null;
String mainPageName = "";
IColorScheme scheme = null;



// The color scheme from the page's own menu supplies the separator image between every pair of
// breadcrumb levels.
menu = ctx.getMenu(subMenu);
scheme = ctx.getGUIContext().getColorScheme( menu.getColorSchemeName());

mainPage.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

_jspx_back_position.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
_jspx_back_position.append("<b><font color='#111111'>");
_jspx_back_position.append(menu.getMainPageName(ctx));
_jspx_back_position.append("</font></b></td>");

// Each step up the chain prepends the parent's link cell and a separator to the cells built so
// far. For Root > Admin > this page the result is Root link, separator, Admin link, separator,
// page name. The top menu shows getName(); every other level shows getMainPageName(ctx).
while(menu.getParentMenu() != null)
{
  menu = menu.getParentMenu();
  mainPageName = (null==menu.getParentMenu())?menu.getName():menu.getMainPageName(ctx);
  // The previous cells are kept aside so they can be appended after the new parent cell.
  _jspx_current_position = _jspx_back_position;
  _jspx_back_position = new StringBuffer();

  _jspx_back_position.append("<td valign='middle' nowrap style='font-size:7pt'>");
  // Attributes use single quotes because the finished markup is placed inside a double-quoted
  // JavaScript string further down.
  _jspx_back_position.append("<a target=rightframe href='" + ctx.getPageURL(menu.getMainPageId()) + "'><b><font color='#111111'>");
  _jspx_back_position.append(mainPageName);
  _jspx_back_position.append("</font></b></a></td>");
  _jspx_back_position.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");

  _jspx_back_position.append(_jspx_current_position);
}

mainPage.append(_jspx_back_position);

mainPage.append("</tr></table>");

        out.write("\n");
        out.write("\n");
        out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
        out.write("\n");
        out.write("<script language='JavaScript'>\n");
        out.write("\n");
        out.write("var page_bookmark_mylinks_extra = '';\n");
        out.write("var page_bookmark_mylinks_title = '';\n");
        out.write("var page_bookmark_mylinks_submenu_id = '';\n");

// For pages with the add flag, the script registers a link to this page with the left frame's
// LastVisitedModule. It reaches that frame through top.frames[0].frames[0].frames[0],
// null-checking each step so a different frame layout simply skips the call.
if(ctx.getPageAddFlag(subMenu))
{

String url = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
        "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";

        out.write("\n");
        out.write("   page_bookmark_mylinks_submenu_id = '");
        out.print(ctx.getPageId(subMenu));
        out.write("';\n");
        out.write("   var trigoframe = top.frames[0];\n");
        out.write("    if (trigoframe != null)\n");
        out.write("    {\n");
        out.write("        var contentframe = trigoframe.frames[0];\n");
        out.write("        if (contentframe != null)\n");
        out.write("        {\n");
        out.write("           var leftfrm = contentframe.frames[0];\n");
        out.write("           if (leftfrm != null\n");
        out.write("               && leftfrm.LastVisitedModule != null\n");
        out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
        out.write("           {\n");
        out.write("               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        // escapeForJS lets the link markup sit inside the single-quoted JavaScript argument.
        out.print( StringUtils.escapeForJS(url));
        out.write("');\n");
        out.write("           }\n");
        out.write("        }\n");
        out.write("    }\n");

}

        out.write("\n");
        out.write("\n");
        out.write("if (window.parent)\n");
        out.write("{\n");
        // The breadcrumb is shown only when the parent window has an element with this id;
        // otherwise nothing is written there.
        out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
        out.write("    {\n");
        out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        out.print(mainPage.toString());
        out.write("\";\n");
        out.write("    }\n");
        out.write("}\n");
        out.write("\n");
        out.write("</script>\n");
        out.write("\n");
        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
        // The warning branch replaces the whole console, so no table, buttons or action forms are
        // written for an unprivileged user.
        if ( !ctx.isValid() )
        {
          out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );
          out.println( "You do not have privilege to access this page.<br>" );
          out.println( ctx.getGUIContext().getLook().endParagraph() );
          ctx.setValid(true);
        }
        else
        {
        out.write("\n");
        out.write("\n\n");

// The console writes straight to out, so its start, display and end calls must run in this order
// to keep the table markup well formed.
IConsole console = new CatalogAccessConsole(ctx, fzRequest, out, subMenu);

console.startTableForm();
console.display();
console.endTableForm();
// The back link from the request comes first, followed by the submit button for a new entry.
ButtonList buttonList = new ButtonList();
BackLink firstLink = new BackLink(fzRequest);
buttonList.addButton(ctx, firstLink );

buttonList.addButton( new NewCtgAccessPrvWA(ctx, -1).getSubmit(true) );


// The edit and new forms get recipient1, which is the back-link chain extended with this console's
// URL, title and parameters. The delete form further down gets firstLink itself.
BackLink recipient1 = firstLink.addNewLink(Tools.getURL(ctx, subMenu),console.getTitle(), console.getBackLinkParameters());

        out.write("\n\n");
 console.displayReloadForm(); 
        out.write("\n\n");
        // The scroller is built from the same button list printed right after it.
        out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
        out.write("\n");
        out.print(buttonList);
        out.write("\n\n");
        out.print(EditCtgAccessPrvWA.getFormAndJS(ctx,recipient1));
        out.write("\n");
        out.print(NewCtgAccessPrvWA.getFormAndJS(ctx,recipient1));
        out.write("\n");
        out.print(DeleteCtgAccessPrvWA.getFormAndJS(ctx,firstLink));
        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n\n<!-- start footer -->\n\n");
        }
        // Closes the body timing in both the warning and console branches.
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
        out.write("\n\n<script>\n");
        out.write("if (null != initialTime)\n");
        out.write("{\n");
        out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
        out.write("}\n");
        // Timer failures are caught here so they only print a stack trace; the footer and closing
        // tags are still written instead of the error redirect.
        try
        {
          austinTimer.stop();
          out.println( "sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";" );
          // Records this page's server time in milliseconds in the shared performance statistics.
          AustinPerformance.update(subMenu, austinTimer.getDiff());
        }
        catch (Throwable ex)
        {
           ex.printStackTrace();
        }
        out.write("\n// alert(sPerformance);\n</script>\n\n");
        out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
        out.write("       \n\n");
        out.write("</body>\n");
        out.write("</html>\n");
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
      } // end of outer try
      catch (Throwable ex)
      {
        // A script redirect is used rather than a forward because part of the page may already
        // have been flushed. Setting top's location replaces the whole frame set with the error
        // page.
        String custom_error = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
                      Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                      "</script>\n";

        try {
          // AustinException failures are not logged here; every other Throwable goes to the
          // jsp.footer logger with its stack trace.
          if (!(ex instanceof AustinException))
          {
            Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
          }
          
          // Only when exception_visible is configured as "true" and isAustin() is true is the
          // redirect replaced by the stack trace shown through UtilBean.showError.
          if ( "true".equals( Configuration.getValue("exception_visible", ""))
                  && ctx.isAustin() )
          {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            ex.printStackTrace(pw);
            String error_msg = caw.toString();
            custom_error = UtilBean.showError(ctx, error_msg);
            pw.close();
          }
        } catch(Throwable ex_save){}
        finally
        {
          // Printed in a finally so the redirect script still reaches the client if the logging or
          // stack-trace formatting above fails.
          out.println(custom_error);
        }
      }
      finally
      {
        // The page's database state is cleaned up first. The page marker is then closed and the
        // performance log dumped inside its own transaction and committed. Any failure rolls that
        // transaction back, and the inner finally cleans up again either way.
        try {
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch (Throwable ex)
        {
          ctx.getDBContext().rollback();
ex.printStackTrace();
Logger.getLogger("jsp.footer").error("Performance: rollback", ex);

        } finally
        {
          ctx.getDBContext().cleanUp();
        }
        // Runs whether or not the page threw, undoing the registration made at the start of the
        // inner try.
        austin.util.FuzaoThread.unregisterThread();
      }
      // Without a forward URL set in the GUI context, the request ends with the output already
      // written.
      if ( null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet() )
      {
        out.write("\n");
        out.write("\n");
        return;
      }
      // Builds the query string from the forward parameters, starting with "?" and joining later
      // pairs with "&". For {a=1, b=2} it gives "?a=1&b=2", in HashMap iteration order rather than
      // insertion order, with keys and values appended as they are.
      StringBuffer sb = new StringBuffer("");
      HashMap params = ctx.getGUIContext().getJSPForwardParams();
      if ( null != params && params.size() > 0
           )
      {
        Map.Entry entry = null;
        String sKey = null;
        String sValue = null;
        int index = 0;
        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext())
        {
          entry = (Map.Entry) iter.next();
          sKey = (String) entry.getKey();
          sValue = (String) entry.getValue();
          if ( 0 == index )
          {
            sb.append("?" + sKey + "=" + sValue + "");
          }
          else
          {
            sb.append("&" + sKey + "=" + sValue + "");
          }
          index++;
        }
      }
      
      // The rendered page is discarded so the forward target produces the whole response.
      out.clear();
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sb.toString());
    } catch (Exception ex) {
      // Any buffered partial output is dropped before the container's page-exception handling
      // produces its own response.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
      // Errors pass through unchanged; other Throwables are wrapped in a ServletException.
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes whatever is still buffered and always returns the page context to the factory,
      // including after the login forward.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
