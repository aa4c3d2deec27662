/*
 * Serves one HTML page showing the details of a single alert, named by the alert_id request
 * parameter, to a signed-in user. A session-scoped context bean carries state across requests:
 * security data, GUI look, locale, validity flag, performance log and database context. The
 * request path checks sign-in and view privilege, applies an optional locale, logs user activity,
 * then writes the page head, a session-timeout script and a breadcrumb path. It then loads the
 * alert record and its description into a table. An inner finally flushes the performance log in a
 * committed transaction, and an optional forward runs once the page is done.
 */
package alerts;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.AlertLevelEnum;
import austin.error.AustinException;
import austin.event.Alerts;
import austin.event.EventXML;
import austin.gendb.GenEvtActActionables;
import austin.gendb.GenEvtActActionablesTable;
import austin.gendb.GenEvtAldAlertDescription;
import austin.gendb.GenEvtAldAlertDescriptionTable;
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
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Requests reach this servlet through _jspService. One instance can serve many requests at once,
 * so all per-request data lives in locals; the only fields are the init flag and the static page
 * id.
 */
public class alert_detail extends org.apache.jasper.runtime.HttpJspBase
{
    public alert_detail( )
    {
    }

    /**
     * Set to true once by _jspx_init; no other code here reads it.
     */
    private boolean _jspx_inited = false;
    /**
     * Page id for this screen, used for the privilege lookup, page URLs, title, performance
     * labels, activity logging and the menu breadcrumb.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ALERT_DETAIL;


    /**
     * Synchronized so that concurrent first requests test and set the flag one at a time.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException
    {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

	static final String cvsHeader =
		"$Header: //depot/dev/release/4_2_0/main/public_html/alerts/alert_detail.jsp#1 $";
	static final String cvsTagName = "$Name$";

  /**
   * Runs in a fixed order: page context setup, authentication, privilege and locale handling, head
   * and script output, breadcrumb, alert body, timing, cleanup, and finally an optional forward.
   * The outer finally always flushes the writer and releases the page context, including on the
   * early return to the login page.
   */
  public void _jspService(HttpServletRequest      request,
                        HttpServletResponse     response)
  throws java.io.IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments are: no error page URL, a session, an 8192-char buffer and autoflush. The
      // out.clear() calls before each forward work only while nothing has been flushed yet. Once
      // more than a buffer's worth is written, autoflush commits the response, and clear throws an
      // IOException instead.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      // Both results are discarded; the calls have no effect on the page.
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
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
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
 
	// Keeps browsers and proxies from caching the page. The invalid Expires value "-1" is treated
	// as already expired.
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set earlier. This still takes effect because only
      // newlines have been buffered, so the response is not yet committed.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
AustinContext ctx = null;

  // Locking the session makes the lookup-or-create atomic. Without it, two parallel requests in
  // one session could each create a context bean, and one bean would silently replace the other.
  synchronized(session)
  {
    ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);

    if (ctx == null) {
	    try {
		    // Beans.instantiate loads the class through this page's class loader. Any failure,
		    // including a missing class, is wrapped in a ServletException and ends the request.
		    ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
	    } catch (ClassNotFoundException exc) {
		    throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
	    } catch (Exception exc) {
		    throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
	    }
	    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }

      out.write("\n");
// An unauthenticated user is sent to the login page instead of seeing the alert.
if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
    {
        // must authenticate, send page to sign-in page.

        HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
        String curPath = fuzaoRequest.getRequestURI();
        // The requested URI, after validateGotoURL, is stored as the GUI context's forward URL
        // before control moves to the login page.
        curPath = ctx.getGUIContext().validateGotoURL(curPath);

        ctx.getGUIContext().setJSPForwardURL(curPath);
        String login_servlet_url = Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN);

        // forward to the login page
        out.write("\n");
        // Discards buffered output so the forward starts from an empty response.
        out.clear();
        pageContext.forward(login_servlet_url + "");
        // Leaves before the inner try, so no performance logging, database cleanup or thread
        // unregistering runs for this request.
        return;
    }

// Covers all page-specific work. The catch near the end turns any failure into a redirect script
// to the static error page. Its finally always writes the performance log and cleans up the
// database context.
try {
    // Paired with FuzaoThread.unregisterThread in the finally below, so the registration is
    // removed even when rendering fails.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

    // Clears entries left by earlier requests of the same session. The "Page::" segment begun here
    // ends in the finally block.
    ctx.getPerfLog().reset();

    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // True when the page is not one of the listed exempt ids and the user lacks the action named
    // by the page id plus "__view". For a page id P, the action checked is "P__view". Since
    // subMenu is a fixed constant, the exemptions apply only if it equals one of those ids.
    boolean notValid = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
            !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")))
        && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
        && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
        && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
        && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

    // Denies pages flagged by getPageAustinOnlyFlag when ctx.isAustin() is false.
    boolean notAustinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

    if (notValid || notAustinOnly)
    {
        // Pages whose id starts with "HELP_" (indexOf returns 0) are never marked invalid. A
        // denial does not stop rendering: it only clears the validity flag, and the body check
        // further down swaps the alert for a warning.
        if (ctx.getPageId(subMenu).indexOf("HELP_")!=0)
        {
            ctx.setValid(false);
        }
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Used by the activity log entry when ctx.isAustin() is true.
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
      out.write("\n");
      out.write("\n");
      // Start time for the client-side timing; the script near the end of the page reads it to
      // build sPerformance.
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
      out.write("\n");
      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("    var pagectx = new Object();\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Started before the head is written, so the server time reported at the end covers head, body
    // and footer rendering.
    AustinTimer timer = new AustinTimer();

    // Splits "lang_country_variant" on underscores. For example, "fr_CA" gives lang fr, country CA
    // and an empty variant. "de" gives only a language. An empty value gives all three parts
    // empty, and tokens past the third are ignored. The locale is stored in the session-scoped
    // context, so it persists for later pages.
    String localeParam = fuzaoRequest.getParameter("locale");
    if (null != localeParam)
    {
        String langStr = localeParam;
        String a_country = "";
        String a_lang = "";
        String a_variant = "";

        java.util.StringTokenizer st = new java.util.StringTokenizer(langStr, "_");

        if (st.hasMoreTokens())
        {
            a_lang = st.nextToken();

            if (st.hasMoreTokens())
            {
                a_country = st.nextToken();

                if (st.hasMoreTokens())
                {
                    a_variant = st.nextToken();
                }
            }
        }

        ctx.getLocaleContext().setLocale(new Locale( a_lang, a_country, a_variant));
    }

    // Bit 0 of the user's log flag switches activity logging on. A flag of 3 logs (3 & 1 = 1); a
    // flag of 2 does not (2 & 1 = 0).
    if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1 )
    {
        int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
        // When ctx.isAustin() is true, the entry records the context's company; otherwise it
        // records the user's own company.
        int inEffCmp = ((ctx.isAustin()) ?  companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId());
        GenSecLogUseractivityTable.insert(ctx,
                                          new GenSecLogUseractivity(userId,
                                                                    inEffCmp,
                                                                    subMenu,
                                                                    new java.util.Date() ));
    }

    ctx.getLocalContext().setPage(subMenu);

    // The "Page::Header::" segment is ended right after the head and breadcrumb scripts are
    // written.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // Rebuilding the look here, before the stylesheet is printed below, makes the requested look
    // apply to this very page.
    if (null != fuzaoRequest.getParameter("display_look"))
    {
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
    }

    //
    // get menu information
    //
    TopMenu2 tmpMenu;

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
      out.write("\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n");
      out.write("\n");
      
    // The inactivity limit is read from configuration in seconds, with 1800 passed to checkInt as
    // the fallback. The warning fires min_time, one sixth of the limit, before expiry. For 1800:
    // min_time is 300, the script waits (1800-300)*1000 = 1500000 ms, and the prompt says 5
    // minutes. Integer division can drop to 0: a limit of 100 gives min_time 16 and a message of 0
    // minutes.
    int max_time = StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800);
    int min_time = max_time / 6;
    
      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("\n");
      out.write("\n");
      // Each script function checks the time since the last post. Past the threshold, it asks the
      // user and submits a form to /blank.jsp to renew the server session, then re-arms. Otherwise
      // it re-arms for the remaining time only.
      out.write("    setLastPostTime();\n");
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((max_time-min_time) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"Your session will time-out in ");
      out.print( min_time/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_time-min_time) * 1000);
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_time-min_time) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((max_time-min_time) * 1000);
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
      out.print( min_time/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_time-min_time) * 1000);
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_time-min_time) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // Under IE4 the reset form targets a hidden iframe. Other browsers open a small popup that
      // writes its own form and confirm prompt.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_time-min_time) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_time-min_time) * 1000);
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

    // Builds the breadcrumb by walking from the current menu up to the root and prepending each
    // parent. For a chain C (current) under B under A (root): start with bold, unlinked C. B adds
    // "link B | separator | C", and A adds "link A | separator" in front. The result reads A > B >
    // C. The root shows getName(); the other levels show their main page name.
    StringBuffer sbLinks = new StringBuffer();
    StringBuffer sbLinkPath = new StringBuffer();

    tmpMenu = ctx.getMenu(subMenu);

    IColorScheme cs = ctx.getGUIContext().getColorScheme(
                           tmpMenu.getColorSchemeName());

    sbLinkPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    sbLinks.append("<td valign='middle' nowrap "
                   + "style='font-size:7pt' width='100%'>");

    sbLinks.append("<b><font color='#111111'>");

    sbLinks.append(tmpMenu.getMainPageName(ctx));

    sbLinks.append("</font></b></td>");

    while (tmpMenu.getParentMenu() != null) {
        tmpMenu = tmpMenu.getParentMenu();

        String tmpMenuName = ((tmpMenu.getParentMenu() == null)
                              ? tmpMenu.getName()
                              : tmpMenu.getMainPageName(ctx));

        // Holds the text built so far so it can be appended after the new parent link, which
        // yields the prepend.
        StringBuffer sbTmpLinks = sbLinks;

        sbLinks = new StringBuffer();

        sbLinks.append("<td valign='middle' nowrap "
                       + "style='font-size:7pt'><a target=rightframe "
                       + "href='");

        sbLinks.append(ctx.getPageURL(tmpMenu.getMainPageId()));

        sbLinks.append(
            "'><b><font color='#111111'>");

        sbLinks.append(tmpMenuName);

        sbLinks.append("</font></b></a></td>");

        //build the link separator here
        sbLinks.append(
            "<td valign='middle'>"
            + cs.getSeparatorImgTag(ctx)
            + "</td>");


        sbLinks.append(sbTmpLinks);
    }

    sbLinkPath.append(sbLinks.toString());
    sbLinkPath.append("</tr></table>");

      out.write("\n");
      out.write("\n");
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
      out.write("\n");

// If this is addable page, display it
// Ths script+code adds page to the bookmarks column in the left hand side menu
//
      out.write("<script language='JavaScript'>\n");
      out.write("\n");
      // Empty defaults, so later scripts find these variables even when the page cannot be
      // bookmarked.
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

// Only pages with the add flag register a bookmark. The script walks
// top.frames[0].frames[0].frames[0] and calls addLink on LastVisitedModule.instance there. Each
// null check makes it do nothing when that frame layout is absent.
if (ctx.getPageAddFlag(subMenu))
{
    String pageName = ctx.getPageTitle(subMenu);
    String pageURL = ctx.getPageURL(subMenu); 
    
    String sSubMenuId = "page_bookmark_mylinks_submenu_id";
                            
    // Contains double quotes, so it is passed through escapeForJS below before being placed inside
    // a single-quoted JavaScript string.
    String bookmark = "<a class=popupMenu target=rightframe href=\"" + pageURL + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + pageName + "</td></a>";
                            
      out.write("\n");
      out.write("   ");
      // Writes the variable name itself, producing an assignment of the page id to
      // page_bookmark_mylinks_submenu_id.
      out.write(sSubMenuId);
      out.write(" = '");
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
      out.print(  StringUtils.escapeForJS(bookmark));
      out.write("');\n");
      out.write("           }\n");
      out.write("        }\n");
      out.write("    }\n");
}
      out.write("\n");
      out.write("\n");
      out.write("if (window.parent)\n");
      out.write("{\n");
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
      out.write("    {\n");
      // Shows the breadcrumb in the parent window's path_of_active_page element, but only when
      // that element exists.
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( sbLinkPath.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // On a denied page, a warning replaces the alert. The flag is then reset because the context
    // lives in the session: left false, every later page would show this warning too, since the
    // check above only ever clears it.
    if (!ctx.isValid())
    {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println( "You do not have privilege to access this page.<br>");
        out.println( ctx.getGUIContext().getLook().endParagraph());

        // make valid
        ctx.setValid(true);
    }
    else
    {

      out.write('\n');

// Parameter name used both to read the requested alert and to carry it in the back link's hidden
// field.
final String ALERT_ID = "alert_id";

// Maps each alert level's database code to its icon file. A level missing from the map yields
// null, and the image path then ends in "null".
final HashMap PIC_TABLE = new HashMap();
{
  PIC_TABLE.put(AlertLevelEnum.ERROR_ENUM.db, "alert_error_icon.gif");
  PIC_TABLE.put(AlertLevelEnum.INFORMATION_ENUM.db, "alert_info_icon.gif");
  PIC_TABLE.put(AlertLevelEnum.SYSTEM_ENUM.db, "alert_system_icon.gif");
  PIC_TABLE.put(AlertLevelEnum.WARNING_ENUM.db, "alert_warning_icon.gif");
}
      out.write('\n');
      out.write('\n');
      out.write('\n');

// Backlink
BackLink backLink = new BackLink(fuzaoRequest);
final String BACK_TITLE = " Alert Detail";
final int alertId = Checks.checkActionableId(fuzaoRequest.getParameter(ALERT_ID));
final String otherParams =
	"<input type=hidden name=" + ALERT_ID + " value=" + alertId + ">";
final BackLink formBackLink = backLink.addNewLink(Tools.getURL(ctx, subMenu), BACK_TITLE, otherParams);

// Table bean
final TableBean tb;
{
	final GenEvtActActionables genEvtActActionable;
	final GenEvtAldAlertDescription genEvtAldAlertDescription;
	((IUserData)ctx.getSecurityContext()).getEffCmpId();
	try
	{
		// The alert is looked up within the context's company, then its description by
		// getDescSubId. An AustinException shows an error block instead of the table. Any other
		// exception escapes to the outer catch and the static error page.
		genEvtActActionable = GenEvtActActionablesTable.getById(ctx, ctx.getCompanyId(), alertId);
		genEvtAldAlertDescription = GenEvtAldAlertDescriptionTable.getById(ctx, genEvtActActionable.getDescSubId());
		final String level = (String)PIC_TABLE.get(genEvtActActionable.getLevel());
		final int eventId = EventXML.getEventId(genEvtAldAlertDescription.getEventName());
		// getEventId returns -1 for an unknown event name; that shows "None Available" instead of
		// indexing eventDesc.
		final String alert = (eventId == -1) ? "None Available" : EventXML.eventDesc[eventId];
		// The alert description is HTML-escaped before it is handed to the table. The rows below
		// carry two cells each.
		tb = new TableBean(fuzaoRequest, ctx, subMenu, StringUtils.escapeForHTML(genEvtAldAlertDescription.getAlertDescription()), 2, null, null, "");
		tb.addRow(new String[] {
			"<b><font size=3>" + genEvtActActionable.getEventGroupName() + "</font></b>",
			genEvtActActionable.getTimeStamp().toString()
		});
		tb.addRow(new String[] {
			"Level",
			"System Description of event triggering the alert"
		});
		// The icon path always uses the en_US image folder, whatever the user's locale.
		tb.addRow(new String[] {
			"<center><img src='/locales/en_US/images/newlook/" + level + "' border=0 align=center></center>",
			"<b><font>" + alert + "</font></b>"
		});
		// The condition row has a single cell, given the int array {2}, while every other row has
		// two.
		tb.addRow(new String[] { "" + Alerts.displayCondition(ctx, genEvtAldAlertDescription.getCondition()) }, new int[] { 2 });
		tb.addRow(new String[] {
			"Event Message",
			genEvtActActionable.getText()
		});

		// Nothing from the table is written until every row is built, so a failed lookup prints
		// only the error text.
		out.println(tb.displayTable());
	}
	catch (AustinException e)
	{
		// TODO: Bring up the static error page?
		out.println(UtilBean.showError(ctx, "There was an error retrieving the Alert", e));
	}
}
      out.write("\n");
      out.write("\n");
      // The back table and the TableBean form are written whether or not the alert lookup
      // succeeded.
      out.print(  backLink.displayBackTable(ctx) );
      out.write("\n");
      out.print(  TableBean.displayForm(ctx, fuzaoRequest, subMenu) );
      out.write("\n");
      out.write("\n");
      // Posts to the document view page with an empty docstore_selected_path field and the back
      // link's hidden fields.
      out.write("<form method=post name=sel_file_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT));
      out.write("' onsubmit='return true'>\n");
      out.write("<input type=hidden name=docstore_selected_path>\n");
      out.print(  formBackLink.getIntoForm()  );
      out.write("\n");
      out.write("</form>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- start footer -->\n");
      out.write("\n");
      out.write("");

  } //have access...

    // Runs on both the denied and the normal path, so the body segment is always closed.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n");
      out.write("\n");
      out.write("<script>\n");
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");

    // Timing has its own try, so a failure here is only printed and never reaches the error page.
    try
    {
      timer.stop();
      // Adds a JavaScript statement that appends the server time in milliseconds to sPerformance.
      out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
      AustinPerformance.update(subMenu, timer.getDiff());
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }

      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n");
      out.write("\n");
      out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
      out.write("       \n");
      out.write("\n");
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

} catch( final Throwable e ) {
  String sStaticError = 
    "<script language=\"JavaScript\">\n" +
    "top.document.location.href = \"" +
            Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
    "</script>\n";

  try
  {
    if (!(e instanceof AustinException))
    {
        Logger.getLogger("jsp.footer").error("Not an AustinException", e);
    }

    if ("true".equals(Configuration.getValue("exception_visible", ""))
        && ctx.isAustin()
       )
    {
      // Captures the stack trace as text so it can be shown in the page.
      java.io.CharArrayWriter cs = new java.io.CharArrayWriter(1000);
      java.io.PrintWriter pw = new java.io.PrintWriter(cs);
      e.printStackTrace(pw);
      sStaticError = UtilBean.showError(ctx, cs.toString());
      pw.close();
    }
  } 
  catch (final Throwable tow) {
  }
  finally
  {
    out.println(sStaticError);
  }

} finally {
  try {
    ctx.getDBContext().cleanUp();

    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
  }
catch(Throwable t)
{
    ctx.getDBContext().rollback();
    t.printStackTrace();

    Logger.getLogger("jsp.footer").error("Performance: rollback", t);
}
finally
{
    ctx.getDBContext().cleanUp();
}
  
    // Pairs with FuzaoThread.registerJSP, and runs after every outcome of the page.
    FuzaoThread.unregisterThread();
}

  // A forward URL set on the GUI context while rendering makes the finished page forward there
  // instead of being sent.
  boolean forwardPage= false;
  if (
	null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()
  )
  {
      forwardPage  = true;
  }

  if ( !forwardPage )
  {

      out.write("\n");
      out.write("\n");
      out.write("\n");
  } else {
      StringBuffer sb = new StringBuffer("");
      HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();

      // Builds a query string from the forward parameters: the first one gets "?" and the rest
      // "&". For {a=1, b=2} this gives "?a=1&b=2". The order follows HashMap iteration, not
      // insertion.
      if ((null != forwardParams) && (forwardParams.size() > 0))
      {
          java.util.Iterator fwdParamEntries =  forwardParams.entrySet().iterator();
          int ctr = 0;

          while (fwdParamEntries.hasNext())
          {
              Map.Entry onePE = (Map.Entry) fwdParamEntries.next();
              String pName = (String)onePE.getKey();
              String pValue = (String) onePE.getValue();
              if (ctr == 0)
              {
                  sb.append("?" + pName + "=" + pValue + "");
              }
              else
              {
                  sb.append("&" + pName + "=" + pValue + "");
              }

              ctr++;
          }
      }

      // clear only succeeds if the buffer has not been flushed yet. After a flush it throws, and
      // the catch below passes that exception to handlePageException.
      out.clear();
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sb.toString());
  }

  } catch (Exception t) {
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
  } catch (Error err) {
    throw err;
  } catch (Throwable t) {
    throw new ServletException(t);
  } finally {
    // Always flushes the output and returns the page context to the factory, including after the
    // early login forward.
    if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
