/*
 * Serves a help page that shows static release notes for an earlier version, wrapped in the same
 * page frame the application's other pages use. Each request follows one path. It finds or creates
 * the session-scoped context object and sends unauthenticated users to the login page. It then
 * checks view privileges, applies an optional locale change, logs the visit when asked to, and
 * writes the head with menu scripts and session-timeout warnings. After that come the breadcrumb
 * and recent-links scripts, the body (or a privilege warning), and the timing footer. The context
 * object is shared state throughout: it holds the security, GUI, locale, performance-log and
 * database sub-contexts, and it carries a validity flag and a pending-forward URL from one request
 * to the next. Cleanup of the performance log, database work and thread registration sits in a
 * finally block. A pending forward, if one is set, is handled only after that cleanup.
 */
package help;

import austin.appsvr.current.context.FuzaoRequest;
import austin.help.HelpTools;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.util.Const;
import austin.util.FuzaoThread;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Page servlet whose only real work is its request method. The static subMenu value is the key it
 * uses to ask the context for this page's URL, id, title, menu, flags and log entries.
 */
public class help_release_notes_23 extends HttpJspBase {

    /**
     * Page-object key for this page. Every context lookup below (page URL, page id, menu, title,
     * activity log row, performance record) is keyed by it, so changing it moves the whole page to
     * another menu entry and privilege id.
     */
    static int subMenu = ResourceList.PAGE_OBJ_HELP_INTRO;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/help_release_notes_23.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

  /**
   * Guards one-time initialisation. It starts false for each servlet instance and is set once by
   * the synchronized init method.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized, so concurrent first requests can't both run the body; after the first call the
   * flag makes every later call a no-op.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Renders the page into a buffered JspWriter. Control runs through the context setup, the login
   * gate, the privileged-page body, then the cleanup finally, and ends with an optional forward.
   * Any exception that escapes the inner handlers reaches the outer catch, and the page context is
   * always released at the end.
   */
  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
          throws java.io.IOException, ServletException {
    // These start as null so the outer catch and finally can tell how far setup got before a
    // failure; for example, no page context is released if the factory lookup itself threw.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    FuzaoRequest fzrequest;
    
    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // First content type set on the response; the header block below replaces it with the
      // configured charset before any body bytes are committed.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments: no error-page URL, a session is required (so the session used for locking below
      // is never null), an 8192-character output buffer, and autoflush on. The buffer is what lets
      // headers and content type still change after template text has been written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      // Only newlines are written here; they sit in the buffer and are discarded by out.clear() if
      // the login forward is taken.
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

  response.setHeader( "Pragma", "no-cache" );
  response.setHeader( "Expires", "-1" );
  response.setHeader( "Cache-Control", "no-cache" );

      out.write("\n\n");
      out.write("\n\n");

  // Overrides the earlier ISO-8859-1 content type with the application-wide charset; the meta tag
  // in the head repeats the same constant so header and document agree.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

    // the context bean lives in the session scope
    austin.context.AustinContext ctx = null;
    // Locks on the session so two concurrent requests from one browser can't both find no context
    // and each store a different instance, which would split state such as the validity flag and
    // the pending forward between two objects.
    synchronized (session) {
            // The context lives under the key "ctx" in session scope, so every page of the session
            // shares one instance and the values set here (locale, look, current submenu) are
            // still there on later requests.
            ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null) {
                try {
                    // Beans.instantiate loads the class through this servlet's class loader and
                    // creates it with its public no-argument constructor, or from a serialized
                    // form if one is found as a resource.
                    ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                } catch (Exception exc) {
                    // Any failure to build the context stops the request with a ServletException,
                    // because every later step dereferences ctx.
                    throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
                }
                // Stored before the lock is released, so a second request waiting on the lock
                // finds this instance instead of creating another.
                pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
            }
    }

      out.write("\n");

                        
// Unauthenticated sessions are sent to the login page. The requested URI is checked by the GUI
// context and saved as the forward target first. This branch sits outside the inner try, so the
// perf-log and database cleanup in that try's finally don't run for it.
if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
    String gotoURL = "";
    
    fzrequest = new FuzaoRequest(request);
    // The URI goes through validateGotoURL before it is stored, so only what that check returns
    // becomes the saved destination.
    gotoURL = ctx.getGUIContext().validateGotoURL( fzrequest.getRequestURI() );
            
    ctx.getGUIContext().setJSPForwardURL( gotoURL );
    
      out.write("\n");
 // clear() drops everything buffered so far; forward() needs a response with nothing committed,
 // which holds here because only newlines have been written, far below the 8192-character buffer.
 out.clear(); 
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
      // Returning still passes through the outer finally, which flushes the writer and releases
      // the page context.
      return;
}
else {
    // Everything from here to the forward handling is covered by the catch that turns failures
    // into an error-page script, and by the finally that closes the perf log, commits or rolls
    // back, and unregisters the thread.
    try {
    
          // Registered here and paired with FuzaoThread.unregisterThread() in the finally below,
          // so the registration is undone however the page ends.
          FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );
          fzrequest = new FuzaoRequest(request);
          // initialize the perf log
          ctx.getPerfLog().reset();
          // reset() clears whatever the previous request left in the session's perf log, then
          // opens the outer "Page::" section that the finally block ends before dumping. Header
          // and body sections are opened and closed inside it.
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
      
   //Check privileges
   boolean needNoPrivilegeCheck = ((subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) 
                || (subMenu == ResourceList.PAGE_OBJ_RENDERER)
                || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT));
   // A page counts as lacking privilege only if all four hold: it is not the no-privilege page, it
   // is not sign-out, the user lacks the "<pageId>__view" action, and it is not one of the four
   // exempt pages. For example, a page id of "CATALOG" needs the action id of "CATALOG__view";
   // sign-out and the exempt pages never fail here.
   boolean beNoPrivilege = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                && !needNoPrivilegeCheck;
   // A page flagged as restricted counts only when ctx.isAustin() is true; pages without the flag
   // are always allowed by this test.
   boolean is_austin_page = !ctx.getPageAustinOnlyFlag(subMenu) || ctx.isAustin();

   // Both failures are ignored for any page whose id starts with "HELP_", so help pages render for
   // every authenticated user. Otherwise the context is marked invalid and the body below is
   // replaced by a warning.
   if ((beNoPrivilege || !is_austin_page)
                && (!ctx.getPageId(subMenu).startsWith("HELP_"))) {
            // Only marks the session context; nothing stops here, so the head, menus and logging
            // still run and only the body switches to the warning.
            ctx.setValid(false);
   }
      
    // Records this page as the active submenu in the session's GUI context before the head and
    // menus are built from it.
    ctx.getGUIContext().setCurrentSubMenu( subMenu );
    
    // Read once here; it is used only as the company for the activity log row when ctx.isAustin()
    // is true.
    int company_id = ctx.getCompanyId();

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
      // Starts the client-side load clock. The same assignment is written again a few lines down,
      // and the footer measures from whichever ran last.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n");
      // Empty page-level object declared early so later scripts can attach values to it.
      out.write("    var pagectx = new Object();\n");
      out.write("</script>\n\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

// Set only when the visit is logged. The AustinTimer below is created here and stopped in the
// footer, so the server time it reports covers the locale, logging, head, menu and body work in
// between.
java.util.Date userLogTime = null;

// measures the server time of this page
AustinTimer austinTimer = new AustinTimer();

//Find out what the user wants to use for a locale
java.util.Locale locale;
// An optional "locale" request parameter changes the session's locale before the title and other
// localized text are produced. Without the parameter the locale context is left as it was.
if (null != fzrequest.getParameter("locale"))
{
  String localeSetting = fzrequest.getParameter("locale");
  // Splits on "_" into at most three parts, and any extra parts are ignored. StringTokenizer skips
  // empty tokens, so "fr_CA" gives language "fr" and country "CA", while "_US" gives language "US"
  // with an empty country. "de_DE_EURO" also fills in the variant.
  java.util.StringTokenizer localeTokenizer = new java.util.StringTokenizer(localeSetting, "_");
  String language = "";
  String country = "";
  String variant = "";
  // Each nested check leaves the later fields as empty strings when the parameter runs out of
  // parts; an empty parameter yields a Locale with all three parts empty.
  if (localeTokenizer.hasMoreTokens())
  {
    language = localeTokenizer.nextToken();
    if (localeTokenizer.hasMoreTokens())
    {
      country = localeTokenizer.nextToken();
      if (localeTokenizer.hasMoreTokens())
      {
        variant = localeTokenizer.nextToken();
      }
    }
  }
  
  locale = new java.util.Locale(language, country, variant);
  // Stored in the session's locale context, so the choice persists for later pages without the
  // parameter being sent again.
  ctx.getLocaleContext().setLocale(locale);
}

//log the page visit only if the user's log flag is set
if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
{
  // Only bit 0 of the log flag is tested: a flag of 3 or 1 logs the visit, while 2 or 0 doesn't,
  // whatever the other bits hold.
  int activity_user_id = ((IUserData) ctx.getSecurityContext()).getUserId();
  int activity_company_id;
  // When ctx.isAustin() is true the row records the company currently selected in the context;
  // otherwise it records the user's own company from the security data.
  if (ctx.isAustin()) 
  {
    activity_company_id = company_id;
  }
  else
  {
    activity_company_id = ((IUserData) ctx.getSecurityContext()).getCompanyId();
  }
  // The same timestamp goes into the inserted activity row together with the user, the company and
  // this page's submenu key.
  userLogTime = new java.util.Date();

  //insert a new row in GenSecLogUseractivityTable
  austin.gendb.GenSecLogUseractivityTable.insert( ctx, new austin.gendb.GenSecLogUseractivity( activity_user_id, activity_company_id, subMenu, userLogTime) );
}

// Tells the local context which page is being served, before the header section starts.
ctx.getLocalContext().setPage( subMenu );

// Opens the header timing section; it is closed just before the body section opens, so the two
// sections don't overlap.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// A "display_look" parameter rebuilds the session's look object. It must run before the stylesheet
// and bottom row are written from that look, or this response would still use the old look.
if ((null != fzrequest.getParameter("display_look")))
  ctx.getGUIContext().buildLook( fzrequest.getParameter("display_look") ); //sets the look object

      out.write("\n\n\n");
      // The title comes from the page key, so it follows whatever locale was set just above.
      out.write("<html>\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx,subMenu));
      // The meta tag repeats the charset from the response header, so a saved copy of the page
      // still declares its encoding.
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n");
      // These lines change properties on the Menu prototype, so they have to come after the
      // menu4.js include that defines Menu. The css file, show delay and close delay (250 ms each)
      // then apply to every menu built on the page.
      out.write("<script>\n");
      out.write("function nyi() { alert('not yet implemented');}\n");
      out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
      out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
      out.write("Menu.prototype.showTimeout = 250;\n");
      out.write("Menu.prototype.closeTimeout = 250;\n");
      out.write("</script>\n\n\n");
      out.write("\n\n");
      // Stylesheet of the current look, which may have just been rebuilt from the display_look
      // parameter.
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");

// automatic session reset: t is the session time-out in seconds
int t = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 30 * 60);
// The warning window is one sixth of the time-out in whole seconds. With 1800 s, w is 300 and the
// prompt fires after (1800 - 300) * 1000 = 1,500,000 ms, or 25 minutes, saying "5 minutes". With
// 1000 s, w is 166 and the message says 166/60 = 2 minutes.
int w = t / 6;	// warning time in seconds

      // Every number in the script below is computed on the server and written in as a constant.
      // The browser only compares the time since its last recorded post against them, and the
      // JavaScript variables w and h in the popup function are unrelated to the Java w.
      out.write("\n<script language=\"JavaScript\">\n\n");
      out.write("\n");
      out.write("    setLastPostTime();\n");
      // Variant that uses the hidden iframe and form written further down. If the threshold has
      // passed and the user agrees, it submits the form and schedules itself a full interval
      // later; otherwise it waits only the remaining gap, threshold minus time already elapsed.
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      // Threshold in milliseconds: time-out minus warning window, e.g. 1,500,000 for the
      // 1800-second default.
      out.write("        if (timeSinceLastPost >= ");
      out.print((t - w) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"Your session will time-out in ");
      out.print(w/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((t - w) * 1000);
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      // The expression is assembled as text: the server writes the threshold, then
      // "-timeSinceLastPost" is appended, so the browser computes the remaining wait. For example,
      // 1,500,000 - 600,000 = 900,000 ms after ten minutes idle.
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((t - w) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n\n");
      // Variant for other browsers: it opens a small 100 by 100 window, writes into it a form
      // aimed at /blank.jsp plus a confirm script that submits the form and re-arms the timer in
      // the opener, then closes the window.
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((t - w) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            h = 100;\n");
      out.write("            w = 100;\n");
      out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n ");
      out.write("           x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n ");
      out.write("           settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n ");
      out.write("               \n");
      // The computed x, y and settings values are not passed on; the window is opened with the h,
      // w, y and x values directly.
      out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
      out.write("            reset_session_window.document.writeln('<html><body>');\n");
      // The form posts to the same /blank.jsp the other variant uses, so both variants renew the
      // session by sending a request to the server.
      out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
      out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
      out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(w/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      // Runs inside the popup, so it schedules the next check through opener, the page that opened
      // the popup; the popup itself is closed right after.
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((t - w) * 1000);
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((t - w) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n\n");
      // IE4 (defined in an included script) chooses the variant. The iframe route first writes a
      // hidden zero-size frame and a GET form targeted at it, so the submit reloads only the frame
      // and not the visible page.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((t - w) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      // Both branches schedule the first check one full threshold after page load.
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((t - w) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("</script>\n\n");
      // Toolbar button script; the toolbar position markup comes from the context right after it,
      // and the dock bar script follows.
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
      out.write("<style type=\"text/css\">\n");
      out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
      out.write("</style>\n\n");
      out.write("</head>\n\n");
      // scroll="no" and zero margins let the content div fill the frame; doInitialStuff is
      // expected from one of the scripts included above.
      out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

//build a line of menu items corresponding to the current submenu, and
//display at the top of the page

StringBuffer sRow1 = new StringBuffer();
// str holds the breadcrumb cells built so far and grows from the right: each loop pass wraps the
// previous contents with a new parent cell in front.
StringBuffer str = new StringBuffer();

// Menu for this page; the loop below replaces this variable with each parent in turn.
TopMenu2 menu = ctx.getMenu( subMenu );

// The colour scheme is taken from the starting menu's scheme name before the loop changes menu,
// and its separator image is used between every pair of cells.
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

// Attributes in this markup use single quotes or none, because the finished string is printed into
// a double-quoted JavaScript literal further down and a double quote would end that literal.
sRow1.append("<table cellspacing=0 cellpadding=1 border=0>"
	    +" <tr> " );

// the current page is shown as plain text, its parents as links
str.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>"
		+"<b><font color='#111111'>")
		.append(menu.getMainPageName(ctx))
		.append("</font></b></td>");

// Walks up to the root menu. Example with root A, child B, current page C: str starts as "C"; the
// first pass prepends a link to B and a separator; the second prepends a link to A and a
// separator. The result reads A > B > C, and only C is plain text.
while (menu.getParentMenu() != null) 
{

    menu = menu.getParentMenu();

    // The root menu (the one with no parent) is labelled with its own name; intermediate menus use
    // their main page name.
    String topMainName = (null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx));
    
    // Despite its name, lastSeparator holds all the cells built so far, and they are appended
    // after the new parent cell and its separator.
    StringBuffer lastSeparator = str;
    str = new StringBuffer();
		
    // Parent cells link to the parent's main page in the frame named rightframe, so navigating up
    // the path stays inside the content frame.
    str.append("<td valign='middle' nowrap style='font-size:7pt'>"
            +"<a target=rightframe href='")
            .append(ctx.getPageURL(menu.getMainPageId()))
            .append("'>"+"<b><font color='#111111'>")
            .append(topMainName)
            .append("</font></b></a></td>")
            .append("<td valign='middle'>")
            .append(colorScheme.getSeparatorImgTag(ctx))
            .append("</td>")
            .append(lastSeparator);
}
						
// The table opened at the start is filled with the breadcrumb cells and closed; it is used only
// inside the script below.
sRow1.append(str);
sRow1.append("</tr></table>");

      // The width is set with an expression() style rule that tracks the body's client width.
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\n");
      // Both variables are declared even when the bookmark block below is skipped, so later
      // scripts can read them without a reference error.
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

String bookmarkLink;

//add this page to the last visited links
if (ctx.getPageAddFlag(subMenu)) 
{
	// Menu entry for this page in the recently visited list: a link to the page URL around a cell
	// that highlights on mouse-over.
	bookmarkLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
			"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
			ctx.getPageTitle(subMenu) + "</td></a>";
	
      out.write("\n");
      // Only the submenu id variable is set here; the extra and title variables stay empty.
      out.write("   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n");
      // Each frame level is checked for null, together with the module and its instance, so a page
      // opened outside the usual frameset skips the call instead of raising a script error.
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
      // The link is added under this page's submenu key, so the list can tell one page from
      // another by that key.
      out.write("               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      // escapeForJS makes the markup, which contains double quotes, safe to place inside the
      // single-quoted literal.
      out.print( austin.util.StringUtils.escapeForJS( bookmarkLink ) );
      out.write("');\n");
      out.write("           }\n");
      out.write("        }\n");
      out.write("    }\n");
}

      out.write("\n\n");
      // Shows the breadcrumb in the parent document's "path_of_active_page" element when that
      // element exists, so the path appears in the surrounding frame, not in this page.
      out.write("if (window.parent)\n");
      out.write("{\n");
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
      out.write("    {\n");
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // Inserted raw between double quotes, which is why the breadcrumb markup avoids double
      // quotes.
      out.print(sRow1.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n\n");
      out.write("</script>\n\n");


// Closes the header section before the body section opens, so the header and body times are
// recorded separately.
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// The flag set by the privilege check picks the body. An invalid context gets a warning paragraph
// in place of the help content.
if (!ctx.isValid()) {
    // startParagraph takes the submenu, a heading and -1, and endParagraph closes the block, so
    // the warning uses the look's own paragraph frame.
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page."+"<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    // The flag lives in the session context, so it is reset here; otherwise every later page of
    // the session would also show the warning.
    ctx.setValid(true);
}
else {

      out.write("\n");
      out.write("\n");
      out.write("<script>\n");
      out.write("// check if string has a space in it!\n");
      out.write("// returns true if sText is a valid string\n");
      // Returns false only for null or the empty string. The character loop is commented out, so
      // text made only of spaces counts as valid.
      out.write("function isStringValid(sText) {\n");
      out.write("\tif (sText == null || sText == \"\")\n");
      out.write("        return false;\n");
      out.write("\n");
      out.write("    //    for (var i=0; i<sText.length; i++) {\n");
      out.write("    //        var c = sText.charAt(i);\n");
      out.write("    //        if (c == '')\n");
      out.write("    //            return false;\n");
      out.write("    //    }\n");
      out.write("    return true;\n");
      out.write("}\n\n");
      // Upper-cases the keyword before submitting, and returns false so the link's default
      // navigation doesn't also fire.
      out.write("function search_text() {\n");
      out.write("    var f = document.search_form;\n");
      out.write("    var text = f.input_text.value;\n");
      out.write("    if (isStringValid(text)) {\n");
      out.write("        f.input_text.value = text.toUpperCase();\n");
      out.write("        f.submit();\n");
      out.write("    }\n");
      out.write("    else {\n");
      out.write("        alert(\"Please provide a keyword to perform a search\");;\n");
      out.write("    }\n");
      out.write("    return false;\n\n");
      out.write("}\n");
      out.write("</script>\n\n");
      // Header band of the help page: a grey bar with the section title and a cell for the search
      // controls.
      out.write("      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n");
      out.write("        <tr>\n");
      out.write("          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n");
      out.write("            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n");
      out.write("              <tr>\n");
      out.write("\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n");
      out.write("                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n");
      out.write("                <td>\n");
      out.write("<!--\n");
      out.write("                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n");
      out.write("                  <tr>\n");
      out.write("                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n");
      out.write("                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n");
      out.write("                    <td valign='middle' width='10' nowrap>\n");
      // The search form's action is resolved through HelpTools from the help-search resource key,
      // not written in as a path.
      out.write("                        <form name='search_form' method=post action='");
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n");
      out.write("                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n");
      out.write("                    </td>\n");
      out.write("                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n");
      out.write("\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n");
      out.write("                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n");
      out.write("                  </tr>\n");
      out.write("                </table>\n\n");
      out.write("-->\n");
      out.write("                </td>\n");
      out.write("              </tr>\n");
      out.write("            </table>\n");
      out.write("<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n");
      out.write("          </td>\n");
      out.write("        </tr>\n");
      out.write("      </table>\n");
      out.write("<br>");
      out.write("\n\n");
      // Everything from here to the closing table is fixed content of these release notes; only
      // the markup changes when this text is edited.
      out.write("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n");
      out.write("  <tr>\n");
      out.write("    <td span class=\"body\">\n");
      out.write("    <br><br>\n");
      // Relative link, resolved against this page's own directory, back to the current release
      // notes page.
      out.write("      <a href=help_release_notes.jsp>[Back to Current Release Notes]</a>\n");
      out.write("    </td>\n");
      out.write("  </tr>\n");
      out.write("  <tr>\n");
      out.write("    <td span class=\"subtitle\">\n");
      out.write("      <br><br><p>Trigo Enterprise Version 2.3 Release Notes</p>\n");
      out.write("    </td>\n");
      out.write("  </tr>\n");
      out.write("  <tr>\n");
      out.write("    <td span class=\"body\">\n\n");
      out.write("<br>\n");
      out.write("<p>Last Updated: 11/09/01</p>\n");
      out.write("<p> <br>\n");
      out.write("<u>Table of Contents</u></p>\n");
      // The table of contents is plain text without anchors, so its numbering has to be kept in
      // step with the section headings by hand.
      out.write("<p>1. OVERVIEW <br>\n");
      out.write("  1.1 FOCUS OF RELEASE <br>\n");
      out.write("  2. TRIGO PLATFORM <br>\n");
      out.write("  2.1 USER INTERFACE <br>\n");
      out.write("  2.1.1 Login Screen <br>\n");
      out.write("  2.1.2 The Business Display Style <br>\n");
      out.write("  2.2 LAYOUT CHANGES <br>\n");
      out.write("  2.3 SPECIFICATION ENHANCEMENTS <br>\n");
      out.write("  2.3.1 User Interface for Specs <br>\n");
      out.write("  2.3.2 Specs Console Toolbar <br>\n");
      out.write("  2.3.3 Import/Export for Specs <br>\n");
      out.write("  2.3.4 New Types of Specifications <br>\n");
      out.write("  2.3.5 Hierarchical Specs <br>\n");
      out.write("  2.3.6 Deleting Specs <br>\n");
      out.write("  2.3.7 Binary Data Type <br>\n");
      out.write("  2.3.8 Sequence Data Type <br>\n");
      out.write("  2.3.9 Lookup Table Data Type <br>\n");
      out.write("  2.3.10 Period Data Type <br>\n");
      out.write("  2.3.11 New Node Attributes <br>\n");
      out.write("  2.3.12 Validation Rule <br>\n");
      out.write("  2.3.13 Value Rule <br>\n");
      out.write("  2.3.14 Attribute Validation <br>\n");
      out.write("  2.4 LOOKUP TABLES <br>\n");
      out.write("  2.5 SCHEDULER AUTO-REFRESH <br>\n");
      out.write("  2.6 SPEC TO SPEC MAPPING ENHANCEMENTS <br>\n");
      out.write("  2.7 AUTHENTICATION AND AUTHORIZATION <br>\n");
      out.write("  2.8 USER SETTINGS <br>\n");
      out.write("  2.9 ORGANIZATION MANAGEMENT <br>\n");
      out.write("  2.10 EVENT LOGGING <br>\n");
      out.write("  2.11 SCRIPTLET EDITOR <br>\n");
      out.write("  2.12 SCRIPTING OPERATIONS <br>\n");
      out.write("  2.13 SCRIPT EDITING <br>\n");
      out.write("  2.14 INPUT PARAMETERS FOR SCRIPTS <br>\n");
      out.write("  2.15 SYNDICATION INFRASTRUCTURE <br>\n");
      out.write("  2.15.1 Asynchronous File Generation and Syndication <br>\n");
      out.write("  2.15.2 Alerts/Events Enhancement <br>\n");
      out.write("  2.15.3 Management of Temporary Files <br>\n");
      out.write("  2.16 HTTP POST AS A DISTRIBUTION TYPE <br>\n");
      out.write("  2.17 DISTRIBUTION TYPE CUSTOM <br>\n");
      out.write("  2.18 ATTRIBUTES FOR DISTRIBUTIONS <br>\n");
      out.write("  2.19 ONLINE HELP <br>\n");
      out.write("  2.20 REPORTS INFRASTRUCTURE <br>\n");
      out.write("  2.21 INTERNATIONALIZATION AND LOCALIZATION SUPPORT <br>\n");
      out.write("  2.22 ACTIVITY LOG <br>\n");
      out.write("  3. CATALOG AGGREGATION <br>\n");
      out.write("  3.1 IMAGE FEED GENERALIZED TO BINARY FEED <br>\n");
      out.write("  3.2 VIEWING A FILE IN THE RETRIEVED FILES LIST <br>\n");
      out.write("  3.3 CATEGORY TREE AND ITEM-TO-CATEGORY-MAP AGGREGATIONS <br>\n");
      out.write("  3.4 ERRORS AND WARNINGS <br>\n");
      out.write("  3.5 GENERATION OF ERRORED-OUT LINES <br>\n");
      out.write("  4. CATALOG MANAGEMENT <br>\n");
      out.write("  4.1 CATALOG VIEWS <br>\n");
      out.write("  4.2 CATALOG SCRIPTS <br>\n");
      out.write("  4.3 CATALOG DIFFERENCES <br>\n");
      out.write("  4.4 GENERALIZED LINKED CATALOGS <br>\n");
      out.write("  4.5 CATALOG VERSIONS <br>\n");
      out.write("  4.6 RICH ITEM DETAIL <br>\n");
      out.write("  4.7 ENHANCEMENTS TO ITEM AND CATEGORY MANIPULATION <br>\n");
      out.write("  4.8 CATEGORY CODES <br>\n");
      out.write("  4.9 CATEGORY TREE ROLLBACK <br>\n");
      out.write("  4.10 CATEGORY TREE DELETE <br>\n");
      out.write("  4.11 CATALOG DELETE/ROLLBACK <br>\n");
      out.write("  4.12 CATALOG UPDATE SCRIPT <br>\n");
      out.write("  4.13 AGGREGATE UPDATE <br>\n");
      out.write("  4.14 ENHANCED SEARCH FUNCTION <br>\n");
      out.write("  4.15 BOOKMARK CATALOG SEARCH <br>\n");
      out.write("  5. CATALOG SYNDICATION <br>\n");
      out.write("  5.1 LOOKUP TABLE VERSION SELECTION <br>\n");
      out.write("  5.2 CHARACTER SET SPECIFICATION FOR CATALOG SYNDICATION <br>\n");
      out.write("  6. CHANGES IN SCRIPTING OPERATIONS <br>\n");
      out.write("  6.1 MODIFIED OPERATIONS <br>\n");
      out.write("  6.2 NEW OPERATIONS <br>\n");
      out.write("  6.3 REMOVED OPERATIONS </p>\n");
      out.write("<p> <br>\n");
      out.write("        <b>1. Overview</b><br>\n");
      out.write("  The release notes cover all feature enhancements that are shipped in 2.3. Since\n");
      out.write("  the intermediate 2.2.2 release was not pushed out to all customers, these release\n");
      out.write("  notes are inclusive of changes in 2.2.2.</p>\n");
      out.write("<p>Broadly, the enhancements are broken into the following areas:<br>\n");
      out.write("  &middot; Trigo Platform<br>\n");
      out.write("  &middot; Catalog Aggregation<br>\n");
      out.write("  &middot; Catalog Management<br>\n");
      out.write("  &middot; Catalog Syndication<br>\n");
      out.write("</p>\n");
      out.write("<p>1.1 Focus of Release<br>\n");
      out.write("  Since the release of Trigo Enterprise 2.0 in February 2001, there have been\n");
      out.write("  dramatic changes made in release 2.3. Trigo's product information management\n");
      out.write("  capabilities are taken to the next level, adding critical functionalities to\n");
      out.write("  the Trigo platform that positions Trigo as the best-of-breed product in enterprise\n");
      out.write("  product information management. </p>\n");
      out.write("<p>Enhancements made in the following areas have improved infrastructure support:\n");
      out.write("  reporting, organization modeling, attribute-level access control, and hierarchical\n");
      out.write("  specifications with grouped, multi-valued attributes. Catalog enhancements such\n");
      out.write("  as generalization of linked catalogs, item-to-item relationships, bulk cloning;\n");
      out.write("  editing and adding of items supplement the, already rich feature, catalog management\n");
      out.write("  functionality of the Content Suite.</p>\n");
      out.write("<p>In summary:<br>\n");
      out.write("  &middot; Enhanced specifications to allow for richer content within Trigo<br>\n");
      out.write("  &middot; Enhanced mapping to allow object-to-object mappings<br>\n");
      out.write("  &middot; Attribute level access control on catalogs<br>\n");
      out.write("  &middot; Organization modeling<br>\n");
      out.write("  &middot; Enhanced reporting infrastructure<br>\n");
      out.write("</p>\n");
      out.write("      <p><b>2. Trigo Platform</b><br>\n");
      out.write("</p>\n");
      out.write("<p>2.1 User Interface<br>\n");
      out.write("</p>\n");
      out.write("<p>2.1.1 Login Screen<br>\n");
      out.write("  Trigo has refined the login screen in 2.3.</p>\n");
      out.write("<p>Figure 2.1: Trigo Login Screen</p>\n");
      // Image paths like this one are relative and resolve under this page's directory, so the
      // images must sit in an images/release folder next to it.
      out.write("<p><img src=\"images/release/RN_01.gif\"></p>\n");
      out.write("<p>2.1.2 The Business Display Style<br>\n");
      out.write("  The Business display is the fourth display style added to the three available\n");
      out.write("  in Release 2.2. The new display style was developed to address issues with Netscape\n");
      out.write("  compliance. Using the other three display styles with Netscape may result in\n");
      out.write("  slow rendering and incorrect functionality. Note: Currently, the business display\n");
      out.write("  style cannot be maximized.</p>\n");
      out.write("<p>Figure 2.2: The Four Trigo Display Styles<br>\n");
      out.write("  <img src=\"images/release/RN_02.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.3: Sample - Business Display Style<br>\n");
      out.write("</p>\n");
      out.write("<p>The Business Display Style positions the top-level modules as icons and the\n");
      out.write("  second level menu is underneath. The overall layout is very similar to the other\n");
      out.write("  display styles. Note: View the difference between the default and business styles\n");
      out.write("  in Figures 2-3 and 2-4.<br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.4: Forest Style Toolbar<br>\n");
      out.write("  <img src=\"images/release/RN_03.gif\"> </p>\n");
      out.write("<p>Figure 2.5: Business Style Toolbar<br>\n");
      out.write("  <img src=\"images/release/RN_04.gif\"> </p>\n");
      out.write("<p>For a description of the icons, position the mouse over the icon to view the\n");
      out.write("  icon's label. (Icons from left to right: Home, Aggregation, Content Management,\n");
      out.write("  Syndication, Order Management, Analysis and Management, Help, and Logout.)<br>\n");
      out.write("</p>\n");
      out.write("<p>2.2 Layout Changes<br>\n");
      out.write("</p>\n");
      out.write("<p>Listed below is a list of changes made to the layout/navigation of 2.3.</p>\n");
      out.write("<p>2.2 &gt; 2.3<br>\n");
      out.write("  Admin - Users &gt; Combined under Admin - Organizations and Users<br>\n");
      out.write("  Admin - Distributions &gt; Combined with queue manager under Admin - Queues<br>\n");
      out.write("  Admin - Usage Reports &gt; Now under Analysis - Usage Reports<br>\n");
      out.write("  Home - Language &gt; Under new concept of user settings under Admin - Organizations<br>\n");
      out.write("  Aggregation - Data Source Console &gt; Under queue manager Admin - Queues<br>\n");
      out.write("</p>\n");
      out.write("<p>2.3 Specification Enhancements<br>\n");
      out.write("  The most prevalent change in 2.3 has been with the use of creating and managing\n");
      out.write("  specifications. The following list summarizes these changes:</p>\n");
      out.write("<p>&middot; User interface for creating/editing/viewing specs<br>\n");
      out.write("  &middot; Import/export for specifications<br>\n");
      out.write("  &middot; New types of specifications<br>\n");
      out.write("  &middot; Hierarchical specifications<br>\n");
      out.write("  &middot; Multi-valued nodes<br>\n");
      out.write("  &middot; Addition of new data types<br>\n");
      out.write("</p>\n");
      out.write("<p>2.3.1 User Interface for Specs<br>\n");
      out.write("  In the previous release, specs were edited in a popup window that was cumbersome\n");
      out.write("  to use. Now, spec editing and viewing has been moved to the main Trigo window\n");
      out.write("  with several enhancements. This includes better display of node attributes and\n");
      out.write("  better navigation when editing specs.</p>\n");
      out.write("<p>Figure 2.6: Spec Create/Edit Screen<br>\n");
      out.write("  <img src=\"images/release/RN_06.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.2 Specs Console Toolbar<br>\n");
      out.write("  A new toolbar has been added to the Specs Console. This allows the view of different\n");
      out.write("  spec types and a selection to view them in alphabetical order. From the tool\n");
      out.write("  bar, selecting &quot;A&quot; would show all specs names starting with &quot;A&quot;.<br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.7: Spec Create/Edit Screen<br>\n");
      out.write("  <img src=\"images/release/RN_55.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.3 Import/Export for Specs<br>\n");
      out.write("  Although spec import and export was available in 2.2, it was only accessible\n");
      out.write("  to Trigo administrators. This functionality is now available to the users of\n");
      out.write("  the Trigo application from the Specs Console. Select any number of specs using\n");
      out.write("  the checkboxes to the right of the spec name and select the Import Spec or Export\n");
      out.write("  Spec buttons. <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.8: Spec Import/Export<br>\n");
      out.write("  <img src=\"images/release/RN_07.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>2.3.4 New Types of Specifications</p>\n");
      out.write("<p>Two kinds of specifications have been added:</p>\n");
      out.write("<ul>\n");
      out.write("  <li>Organization Specs: Trigo 2.3 allows the user to build and maintain information\n");
      out.write("    about other organizations, which might be external trading partners or internal\n");
      out.write("    organizations. The attributes for these organizations conform to an Organization\n");
      out.write("    Specification</li>\n");
      out.write("  <li>Script Input Specs: Trigo 2.3 also enhances the advantages of the scripting\n");
      out.write("    engine by allowing input parameters for scripts. These input parameters conform\n");
      out.write("    to a Script Input Specification.</li>\n");
      out.write("  <li>Lookup Specs: These input parameter conforms to a Lookup Specification</li>\n");
      out.write("  <li>Category Specs: These input parameters conform to a Category Specification<br>\n");
      out.write("  </li>\n");
      out.write("</ul>\n");
      out.write("<p>2.3.5 Hierarchical Specs<br>\n");
      out.write("  Previously, specs were a linear list of nodes, which could not be used to correctly\n");
      out.write("  capture more complicated structures for files, catalogs or destination formats.\n");
      out.write("  Also, nodes could not be grouped to create more advanced types such as a period\n");
      out.write("  (with both a starting and ending date). All of these issues have been addressed\n");
      out.write("  in 2.3 with the addition of hierarchical nodes within specs.</p>\n");
      out.write("<p>Figure 2.9: Advanced Spec with Grouped Nodes<br>\n");
      out.write("  <img src=\"images/release/RN_08.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.6 Deleting Specs<br>\n");
      out.write("  Specs and spec maps can now be deleted from the corresponding console, if they\n");
      out.write("  are not being used by an aggregation, syndication, catalog, aggregate update,\n");
      out.write("  etc. An attempt to delete a spec or spec map when in use will cause an error\n");
      out.write("  message stating the entity is in use.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.3.7 Binary Data Type<br>\n");
      out.write("  Besides the continued enhancements being made in support of images in the product\n");
      out.write("  (tracking and syndicating changed images for example), Trigo can be used to\n");
      out.write("  manage other binary documents such as PDF files. Currently, binary objects can\n");
      out.write("  be uploaded individually, as can be done in the item detail screen. Support\n");
      out.write("  for aggregation and syndication of binary objects will be added in future releases.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.3.8 Sequence Data Type<br>\n");
      out.write("  The selection &quot;Sequence&quot; can be made as a data type for an attribute.\n");
      out.write("  This allows specifying a starting and incremental value, which can be useful\n");
      out.write("  if the primary key of a catalog of is made into a sequence.</p>\n");
      out.write("<p>The sequence data type has the following semantics:</p>\n");
      out.write("<ul>\n");
      out.write("  <li>Sequences are specific to catalog instances. Thus, a newly created catalog's\n");
      out.write("    sequence attributes will, by default, start at '1'. Thus, when the first item\n");
      out.write("    is added to a catalog the sequence attributes will all take the value 1. Specifying\n");
      out.write("    a Default value for the sequence start attribute at spec creation time can\n");
      out.write("    overwrite this start value. (Note: Modifying this attribute after a catalog\n");
      out.write("    is created will not have any effect on existing catalogs, only on future ones\n");
      out.write("    that have that spec.)</li>\n");
      out.write("  <li>In the application GUI, item attributes of type sequence are not editable.\n");
      out.write("    When adding a new item, the appropriate sequence values are automatically\n");
      out.write("    generated by the system.</li>\n");
      out.write("  <li>When doing an aggregation, you should NOT map a file spec attribute to a\n");
      out.write("    catalog sequence attribute (except for primary key sequences). All non-primary\n");
      out.write("    key catalog attributes that are sequences will not receive a value through\n");
      out.write("    aggregation (they remain blank, as like any unmapped attribute). The exception\n");
      out.write("    is a catalog that has a sequence as a primary key. In this case the system\n");
      out.write("    will auto-generate the values for the keys. Also (to support updates and such),\n");
      out.write("    you CAN map a file spec attribute to the primary key of type sequence of the\n");
      out.write("    catalog. However, this is possible only to reference existing catalog items,\n");
      out.write("    and not to specify a new item, that is if no item is found for the sequence\n");
      out.write("    value mapped to the primary key, the aggregation will log an error.</li>\n");
      out.write("</ul>\n");
      out.write("<p>Figure 2.10: Sequence Data Type<br>\n");
      out.write("  <img src=\"images/release/RN_09.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.9 Lookup Table Data Type<br>\n");
      out.write("  When creating a specification, you can now select a lookup table type, which\n");
      out.write("  is defined in the Lookup Table Specifications. <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.11: Lookup Table Type<br>\n");
      out.write("  <img src=\"images/release/RN_10.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.10 Period Data Type<br>\n");
      out.write("  The new period data type can be used to implement such things as contract effective\n");
      out.write("  dates, or any other interval. The period type is a grouping of two date fields\n");
      out.write("  - START_DATE and END_DATE.</p>\n");
      out.write("<p>Figure 2.12: Period Data Type<br>\n");
      out.write("  <img src=\"images/release/RN_56.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.11 New Node Attributes<br>\n");
      out.write("  Several new spec node attributes have been added to the drop-down menu selections.</p>\n");
      out.write("<p>Figure 2.13: New Node Attributes<br>\n");
      out.write("  <img src=\"images/release/RN_11.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.12 Validation Rule<br>\n");
      out.write("  At the spec level, a validation rule can be specified to validate the value\n");
      out.write("  of a particular attribute of an item, before that value is saved to the db.\n");
      out.write("  An item will only be saved if all of the item's attributes validate. This validation\n");
      out.write("  process occurs whenever an item is added/saved (i.e. in aggregation, aggregate\n");
      out.write("  update, and modify an item through the GUI.)</p>\n");
      out.write("<p>Figure 2.14: New Validation Rule<br>\n");
      out.write("  <img src=\"images/release/RN_12.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>2.3.13 Value Rule<br>\n");
      out.write("  Nodes of a spec can now also be calculated by the system based on an expression\n");
      out.write("  entered by the user. For example, the catalog manager might want to set up a\n");
      out.write("  particular attribute, for example sale price, as a field that is calculated\n");
      out.write("  from two other fields, for example list price and discount.</p>\n");
      out.write("<p>Figure 2.15: Value Rules for Calculating Node Values<br>\n");
      out.write("  <img src=\"images/release/RN_13.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.14 Attribute Validation<br>\n");
      out.write("  Validation rules can be established on attributes, which can be defined using\n");
      out.write("  the Validation Rule Editor.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.4 Lookup Tables<br>\n");
      out.write("  Lookup tables have been completely redesigned for 2.3. The lookup tables in\n");
      out.write("  2.2 were limited in the types of fields allowed both for lookup and the values\n");
      out.write("  that were returned. Also, other functions such as lookup table import, auto-calculation\n");
      out.write("  of lookup table values, and validation for lookup tables were not available.\n");
      out.write("  With 2.3, the absence of these functionalities has been addressed. Lookup tables\n");
      out.write("  are now spec driven and share the same underlying implementation as catalogs.\n");
      out.write("  They therefore benefit from most of the enhancements in 2.3 around specs.</p>\n");
      out.write("<p>Enhancements include the ability to:<br>\n");
      out.write("  &middot; Have multiple column lookup tables<br>\n");
      out.write("  &middot; Edit lookup tables<br>\n");
      out.write("  &middot; Import data into lookup tables<br>\n");
      out.write("  &middot; Expose lookup table as a type for an item attribute<br>\n");
      out.write("  &middot; Track versions of lookup tables</p>\n");
      out.write("<p>There are three kinds of lookup tables:<br>\n");
      out.write("  1. Number Range Key<br>\n");
      out.write("  2. Single String Key<br>\n");
      out.write("  3. String Range Key</p>\n");
      out.write("<p>The following screens show the lookup table console and the spec associated\n");
      out.write("  with each lookup table.</p>\n");
      out.write("<p>Figure 2.16: Lookup Table Console<br>\n");
      out.write("  <img src=\"images/release/RN_14.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.17: Lookup Table Spec<br>\n");
      out.write("  <img src=\"images/release/RN_15.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Similar to catalog aggregation, data can be imported into lookup tables from\n");
      out.write("  files or lookup tables can be edited in place.</p>\n");
      out.write("<p>The following screen shows the remaining steps in lookup table import. Note\n");
      out.write("  that other features like character set for import were missing previously from\n");
      out.write("  lookup table import.<br>\n");
      out.write("  Figure 2.19: Lookup Table Import Steps Continued<br>\n");
      out.write("</p>\n");
      out.write("<p><br>\n");
      out.write("  Figure 2.20: Lookup Table Detail<br>\n");
      out.write("  <img src=\"images/release/RN_17.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>2.5 Scheduler Auto-Refresh<br>\n");
      out.write("  The scheduler job status page will now auto-refresh every few seconds instead\n");
      out.write("  of continually hitting the Refresh button.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.6 Spec to Spec Mapping Enhancements<br>\n");
      out.write("  Expressions have been introduced spec mappings to reduce the need for scripting\n");
      out.write("  in aggregation and syndication.</p>\n");
      out.write("<p>Figure 2.21: Mapping Allows Expressions<br>\n");
      out.write("  <img src=\"images/release/RN_16.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>2.7 Authentication and Authorization<br>\n");
      out.write("  The security infrastructure for 2.3 was enhanced to set the stage for more prevalent\n");
      out.write("  use of data access control. All along Trigo had supported functional authorization\n");
      out.write("  where users could be restricted to a certain set of actions. With 2.2, Trigo\n");
      out.write("  added the concept of Access Control Lists (ACLs), which allowed the administrator\n");
      out.write("  to limit access to certain catalogs. This functionality is now generalized as\n");
      out.write("  Access Groups, which can now be extended to other types of objects besides catalogs.\n");
      out.write("  In future releases, Trigo will begin to support UI customization. Access groups\n");
      out.write("  will allow the management and access control for the pages that Trigo customers\n");
      out.write("  can create while customizing Trigo.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.8 User Settings<br>\n");
      out.write("  Trigo 2.3 also introduces the concept of user settings. In previous releases,\n");
      out.write("  concepts such as the user's local time zone, the user's selected locale and\n");
      out.write("  the user's selected display look were specified in separate places. With 2.3,\n");
      out.write("  all of the settings have been consolidated under User Settings (Available under\n");
      out.write("  Management - Organizations and Users - User Settings.)</p>\n");
      out.write("<p>Figure 2.22: User Settings<br>\n");
      out.write("  <img src=\"images/release/RN_21.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>User Settings also allow the user to set the number of rows that they want\n");
      out.write("  to see in a table (item sets, specs console, scripts console, alerts display,\n");
      out.write("  jobs console.) Note: that this does not affect bulk operations since in those\n");
      out.write("  cases the number of rows is set by the data, or is requested by the user.</p>\n");
      out.write("<p>The Timezone field from the User Profile screen has been eliminated, as well\n");
      out.write("  as the Home - Change Language screen.</p>\n");
      out.write("<p>The setting Email upon Alert allows a user to specify whether an email is to\n");
      out.write("  be sent when an alert occurs. It also allows the selection of alert recipients\n");
      out.write("  and whether the alert is received when logged into the product or proactively\n");
      out.write("  notified via email.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.9 Organization Management<br>\n");
      out.write("  Release 2.3 includes the initial implementation of organization modeling and\n");
      out.write("  management within the product, which will be rolled out to all modules. Currently,\n");
      out.write("  organization types can be created and organizations managed in a hierarchy,\n");
      out.write("  but links are not present to catalogs, aggregations, and syndications or to\n");
      out.write("  orders. Linkages between organizations and authorization/access control, as\n");
      out.write("  well as integration with workflow are added functions.</p>\n");
      out.write("<p>To support this organization infrastructure, organization specifications were\n");
      out.write("  added as another type of spec in the Spec Console. Organization specs drive\n");
      out.write("  the information that can be entered for an organization of a particular type.</p>\n");
      out.write("<p>Infrastructure improvements have been made for an organization which currently\n");
      out.write("  allows the association of images, users, and spec-driven attributes with specific\n");
      out.write("  organizations. These attributes are designed to include the organization-wide\n");
      out.write("  reports of an entity's interaction with the customer. Infrastructure is present\n");
      out.write("  to make future changes such as grouping all potentially organization-specific\n");
      out.write("  attributes (like aggregation/syndication location, PO's, etc) by organization,\n");
      out.write("  thereby making the interaction of a Trigo customer with its entities more intuitive\n");
      out.write("  and cohesive.</p>\n");
      out.write("<p>Figure 2.23: Organization Type Detail<br>\n");
      out.write("  <img src=\"images/release/RN_19.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>An icon can also be uploaded for each organization type. This icon will be\n");
      out.write("  used where organizations of this type are displayed in aggregation consoles,\n");
      out.write("  and other screens within the product to indicate feeds or other entities that\n");
      out.write("  are related to organizations of this type.</p>\n");
      out.write("<p>Figure 2.24: Organization Type Console<br>\n");
      out.write("  <img src=\"images/release/RN_20.gif\"><br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.25: Organization Explorer<br>\n");
      out.write("  <img src=\"images/release/RN_21.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.26: Organization Detail<br>\n");
      out.write("  <img src=\"images/release/RN_22.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>An icon can also be uploaded for each organization. This icon will be used\n");
      out.write("  to display entities within the product linked to this organization.</p>\n");
      out.write("<p>Please note that with the Trigo 2.3 release, organization-modeling infrastructure\n");
      out.write("  is being provided. Several of the enhancements will be included in the Trigo\n");
      out.write("  2.3 release where objects such as catalogs, aggregations, and purchase orders\n");
      out.write("  will be linked to organizations. Also, modules will be developed that allow\n");
      out.write("  information or reports to be displayed for each of these organizations.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.10 Event Logging<br>\n");
      out.write("  The events infrastructure has also been enhanced. An administrator of a company\n");
      out.write("  can come in and select the set of events that should be logged in the events\n");
      out.write("  table. Individual users can then select a subset of these administrator-approved\n");
      out.write("  events for viewing in their event calendar (which is a module that can be added\n");
      out.write("  to a user's home page).</p>\n");
      out.write("<p>Figure 2.27: Admin Selection Of Logged Events<br>\n");
      out.write("  <img src=\"images/release/RN_24.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.28: User Configuring Event Calendar<br>\n");
      out.write("  <img src=\"images/release/RN_25.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.29: User Viewing Event Calendar<br>\n");
      out.write("  <img src=\"images/release/RN_25.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.11 Scriptlet Editor<br>\n");
      out.write("  Trigo 2.3 has a scriptlet editor that provides a library of predefined expressions.\n");
      out.write("  <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.30: Validation Rule Editor<br>\n");
      out.write("  <img src=\"images/release/RN_57.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.12 Scripting Operations<br>\n");
      out.write("  Several new scripting operations were added. The table below gives a list of\n");
      out.write("  the new operations. Please note that the list of scripting operations is available\n");
      out.write("  in the new scriptlet editor. The scriptlet editor also includes the prototype\n");
      out.write("  as well as a brief comment about the operation.</p>\n");
      out.write("<p>Please note in particular scripting operations available for organization management,\n");
      out.write("  manipulation of catalogs, category trees, category tree to category tree maps,\n");
      out.write("  and catalog versions.</p>\n");
      out.write("<p>VIEW SECTION 6 FOR A LIST OF MODIFIED, NEW AND REMOVED OPERATIONS.</p>\n");
      out.write("<p>Note: More detail on these scripting operations, including all previously available\n");
      out.write("  scripting operations, will be available in the online help with release 2.3.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.13 Script Editing<br>\n");
      out.write("  Users of Internet Explorer can use a much fancier script editor available in\n");
      out.write("  the product. The parse tree of the script is highlighted and individual constructs\n");
      out.write("  can be edited.</p>\n");
      out.write("<p>Figure 2.31: Rich script editing<br>\n");
      out.write("  <img src=\"images/release/RN_26.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.14 Input Parameters for Scripts<br>\n");
      out.write("  Users can create input parameters for scripts, defined in the Script Input Parameters\n");
      out.write("  Specification.<br>\n");
      out.write("  <br>\n");
      out.write("  2.15 Syndication Infrastructure<br>\n");
      out.write("</p>\n");
      out.write("<p>2.15.1 Asynchronous File Generation and Syndication<br>\n");
      out.write("  Syndication file generation and file distribution are done asynchronously. For\n");
      out.write("  example, one or more files could be generated via syndication and placed in\n");
      out.write("  the Trigo ftp server. Then a second system can be notified to kick off a process\n");
      out.write("  to fetch the file from the Trigo ftp server. Upon distribution of a generated\n");
      out.write("  file to a specific destination (e.g. our ftp server), an alert is sent to the\n");
      out.write("  foreign http listener, which will in turn kick off a process to fetch the generated\n");
      out.write("  file from our ftp server. Useful when http post is the only port open for transactions\n");
      out.write("  with the supplier, however the file is large enough such that posting it takes\n");
      out.write("  too long, and ftp fetch would be a better approach ... and yet the entire process\n");
      out.write("  remains automated.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.15.2 Alerts/Events Enhancement<br>\n");
      out.write("  There have been a few events and alerts added for notifying the completion of\n");
      out.write("  a document distribution (since syndication file generation and distribution\n");
      out.write("  are done asynchronously now.) This can be useful when multiple files are generated\n");
      out.write("  and then one notification might be sent to the receiving system via another\n");
      out.write("  mechanism such as an HTTP post.</p>\n");
      out.write("<p>Alerts are helpful in notifying the user whether the file was distributed successfully\n");
      out.write("  to a specific destination. Syndication completion will only indicate the successful\n");
      out.write("  completion of a file generation.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.15.3 Management of Temporary Files<br>\n");
      out.write("  It is also possible to specify certain files to be deleted after they have been\n");
      out.write("  syndicated. This is particularly applicable to image tar files that can be huge.\n");
      out.write("  These files can now be deleted right after syndication completes. <br>\n");
      out.write("</p>\n");
      out.write("<p>2.16 HTTP Post as a Distribution Type<br>\n");
      out.write("  A new HTTP post distribution type has been added. This allows documents to be\n");
      out.write("  posted to a URL entered by the user.<br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.32: HTTP Post distribution<br>\n");
      out.write("  <img src=\"images/release/RN_27.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>2.17 Distribution Type Custom<br>\n");
      out.write("  Along with the HTTP Post distribution type mentioned above, a Custom distribution\n");
      out.write("  type has also been added. This allows the use of a script to solve such problems\n");
      out.write("  as generation of multiple files, and access to scripting operations such as\n");
      out.write("  sendFtp(). Trigo customers are using this to syndicate catalogs via webMethods,\n");
      out.write("  for example.</p>\n");
      out.write("<p>Figure 2.33: Distribution type custom<br>\n");
      out.write("  <img src=\"images/release/RN_28.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>2.18 Attributes for Distributions<br>\n");
      out.write("  Attributes have been added for distributions to be able to specify such things\n");
      out.write("  as Network ID or other details for more complex syndication targets such as\n");
      out.write("  Ariba Catalog Upload.</p>\n");
      out.write("<p>Figure 2.34: Attributes for distributions<br>\n");
      out.write("  <img src=\"images/release/RN_29.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.35: Attributes of an Ariba catalog upload<br>\n");
      out.write("  <img src=\"images/release/RN_30.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.19 Online Help<br>\n");
      out.write("  The online help content is also significantly expanded in release 2.3. In particular\n");
      out.write("  there is a chapter on scripting, including details for all scripting operations\n");
      out.write("  available. To access the online help, click on the Help Icon.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.20 Reports Infrastructure<br>\n");
      out.write("  Release 2.3 includes a reports infrastructure that allows for the development\n");
      out.write("  of custom reports in the field. These reports can then be scheduled to run periodically\n");
      out.write("  and can be distributed in a manner similar to catalog syndications.</p>\n");
      out.write("<p>The implementation of the reports infrastructure utilizes the power of the\n");
      out.write("  scripting engine and the 2.3 enhancements of script input parameters.</p>\n");
      out.write("<p>Figure 2.36: Report creation<br>\n");
      out.write("  <img src=\"/RN_31.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  Figure 2.37: Report console<br>\n");
      out.write("  <img src=\"images/release/RN_32.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.21 Internationalization and Localization Support<br>\n");
      out.write("  Enhancements for internationalization and localization are being developed for\n");
      out.write("  future releases of Trigo. Currently, the product includes a resource bundle\n");
      out.write("  for US English.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.22 Activity Log<br>\n");
      out.write("</p>\n");
      out.write("<p>2.3 also allow administrators to keep track of user activity in the application.\n");
      out.write("  This is available under Admin - Organizations and Users - Activity Log.</p>\n");
      out.write("<p>Users who have access to this screen can:</p>\n");
      out.write("<ul>\n");
      out.write("  <li>View users that are logged in</li>\n");
      out.write("  <li>View an email to the logged in users, or all users</li>\n");
      out.write("  <li>Set email notification on for when a particular user logs in</li>\n");
      out.write("  <li>View a particular user's login sessions, the log of the pages that they\n");
      out.write("    have visited and a summary of the pages that they have visited</li>\n");
      out.write("  <li>Clear the logs</li>\n");
      out.write("</ul>\n");
      out.write("<p>Figure 2.38: Activity log<br>\n");
      out.write("  <img src=\"images/release/RN_33.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.39: Session details for a user<br>\n");
      out.write("  <img src=\"images/release/RN_34.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  Figure 2.40: Log of page hits for a user<br>\n");
      out.write("  <img src=\"images/release/RN_35.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  Figure 2.41: Summary of page hits for a user<br>\n");
      out.write("  <img src=\"images/release/RN_36.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("        <b>3. Catalog Aggregation</b><br>\n");
      out.write("</p>\n");
      out.write("<p>3.1 Image Feed Generalized to Binary Feed<br>\n");
      out.write("  The image feed type in 2.2 has now been generalized to binary feed since Trigo\n");
      out.write("  customers are aggregating and managing binary data that is more than images.\n");
      out.write("  This includes such things as PDF files, design documents in a variety of different\n");
      out.write("  formats.<br>\n");
      out.write("</p>\n");
      out.write("<p>3.2 Viewing a File in the Retrieved Files List<br>\n");
      out.write("  A view button is provided to quickly be able to look at the contents of a retrieved\n");
      out.write("  file in the aggregation console.</p>\n");
      out.write("<p>Figure 3.1: Aggregation console with view button<br>\n");
      out.write("  <img src=\"images/release/RN_37.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  3.3 Category Tree and Item-To-Category-Map Aggregations<br>\n");
      out.write("  Category tree and ICM aggregations are significantly faster in the Trigo 2.3\n");
      out.write("  release due to code optimizations. Sample benchmarks on loading the UNSPSC tree,\n");
      out.write("  which used to take 8 minutes are now less than 3 minutes.</p>\n");
      out.write("<p>Technical Note: Users no longer need to call saveCategoryOperation() in aggregation\n");
      out.write("  scripts. All category modifications are committed automatically in aggregation.<br>\n");
      out.write("</p>\n");
      out.write("<p>3.4 Errors and Warnings<br>\n");
      out.write("  With the 2.3 Release, errors and warnings are no longer printed as XML records,\n");
      out.write("  but one per line in the error and warnings file. This improves ease of use and\n");
      out.write("  diagnosis of problems.<br>\n");
      out.write("</p>\n");
      out.write("<p>3.5 Generation of Errored-Out Lines<br>\n");
      out.write("  One of the key features missed in 2.2 was the ability to separate the error\n");
      out.write("  and warning lines from the lines that were processed correctly. In 2.3, the\n");
      out.write("  system generates a link to a file that contains all the lines that caused errors\n");
      out.write("  in the aggregation. The following screen shot shows an aggregation schedule\n");
      out.write("  job screen with the bottom link being the lines that caused errors. The user\n");
      out.write("  can save that file, fix any issues and re-run the aggregation.</p>\n");
      out.write("<p>Figure 3.2: Aggregation job showing link to errored out lines<br>\n");
      out.write("  <img src=\"images/release/RN_38.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("        <b>4. Catalog Management</b><br>\n");
      out.write("</p>\n");
      out.write("<p>4.1 Catalog Views<br>\n");
      out.write("  One of the most important changes in 2.3 is the introduction of catalog views.\n");
      out.write("  Two new concepts are added:<br>\n");
      out.write("</p>\n");
      out.write("<p>1. Provide the administrator the ability to limit access to certain attributes.\n");
      out.write("  This ability is restricted at the role level, and the administrator can decide\n");
      out.write("  whether users of a particular role have no access, view only access, or view\n");
      out.write("  plus edit access to attributes of an item.<br>\n");
      out.write("  2. Provide the individual user the ability to set views on the attributes that\n");
      out.write("  he has been allowed access to. The individual user can decide what attributes\n");
      out.write("  he wants to see in item detail; item popup, item list and bulk edit screens.</p>\n");
      out.write("<p>Figure 4.1: Catalog Access Privilege Console<br>\n");
      out.write("  <img src=\"images/release/RN_39.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  4.2 Catalog Scripts<br>\n");
      out.write("  Trigo 2.3 introduces the concept of catalog scripts. A catalog script is a sequence\n");
      out.write("  of operations that the user specifies to be run at the time of item creation\n");
      out.write("  and edit. Catalog scripts provide another layer of functionality over the attribute\n");
      out.write("  level operations available via catalog specs. Now not only can the catalog manager\n");
      out.write("  specify validation patterns, validation rules and/or value rules for item attributes\n");
      out.write("  at the spec level, but also specify a script that is specific to a catalog for\n");
      out.write("  calculating attributes of an item, or performing other operations whenever an\n");
      out.write("  item is modified or added.</p>\n");
      out.write("<p>Note: There has been two catalog script types added: a Pre-Processing Script\n");
      out.write("  and Post-Processing Script. See Figure 4-2.<br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 4.2: Catalog detail screen showing option to add catalog script<br>\n");
      out.write("  <img src=\"images/release/RN_58.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  4.3 Catalog Differences<br>\n");
      out.write("  The catalog differences functionality has been enhanced in 2.3.</p>\n");
      out.write("<p>When selecting the type of differences, a new option Unchanged has been added\n");
      out.write("  to the popup. This covers all the items that have not changed between the two\n");
      out.write("  versions.</p>\n");
      out.write("<p>Figure 4.3: New Unchanged option in catalog differences<br>\n");
      out.write("  <img src=\"images/release/RN_59.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("</p>\n");
      out.write("<p>Also, the results of the differences are displayed differently from before.</p>\n");
      out.write("<p>Figure 4.4: Catalog differences<br>\n");
      out.write("  <img src=\"images/release/RN_42.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>The user can access the list of items added, deleted, modified and unchanged\n");
      out.write("  by clicking on the view button.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.4 Generalized Linked Catalogs<br>\n");
      out.write("  The master-child concept in 2.2, had been replaced by the more generalized concept\n");
      out.write("  of linked catalogs. Now it is possible to link any two catalog specs via any\n");
      out.write("  attribute. T");
      out.write("his allows for multiple links and the modeling of more complicated\n");
      out.write("  relationships between catalogs than were allowed in the master-child concept\n");
      out.write("  of 2.2.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.5 Catalog Versions<br>\n");
      out.write("  In earlier releases, clicking on the Attributes button from the catalog console\n");
      out.write("  accessed catalog versions. This functionality is the same in the Trigo 2.3 release,\n");
      out.write("  with the following two changes:<br>\n");
      out.write("  1. The versions list does not include the number of items for each version for\n");
      out.write("  all versions.<br>\n");
      out.write("  2. Instead a Statistics button is available which displays more detailed information\n");
      out.write("  about a selected catalog version.</p>\n");
      out.write("<p>Figure 4.6: Status Details for a Particular Version<br>\n");
      out.write("  <img src=\"images/release/RN_45.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>The more detailed information for a particular catalog version includes besides\n");
      out.write("  the total item count, the unassigned and assigned items for each of the category\n");
      out.write("  trees associated with the catalog.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.6 Rich Item Detail<br>\n");
      out.write("  The following screen shots show some of the richness now available in the item\n");
      out.write("  detail and other screens because of the enhancements to specs.</p>\n");
      out.write("<p>The first screen shows the concept of multiple valued attributes. For the item\n");
      out.write("  description, the spec specifies a minimum occurrence of three; so three values\n");
      out.write("  are available for input. Also, the Cost Table field is a grouped attribute made\n");
      out.write("  up of Buyer Category, Volume and Discount attributes.</p>\n");
      out.write("<p>The item detail screen now shows the parent nodes, as wide headers of a darker\n");
      out.write("  color, while all children of the group are bordered on the left by a bar of\n");
      out.write("  the same color but much narrower than before. This allows for specs that are\n");
      out.write("  7 or 8 levels deep that are still displayed on a page width of 1024 x 768.</p>\n");
      out.write("<p>Note: A Catalog item can be assigned as a unique key, which is unique to the\n");
      out.write("  specific catalog.</p>\n");
      out.write("<p><br>\n");
      out.write("  Figure 4.7: Item Detail Showing Multi-Value Attributes and Grouped Attributes<br>\n");
      out.write("  <img src=\"images/release/RN_46.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 4.8: Item Detail Showing Period and Sequence Types<br>\n");
      out.write("  <img src=\"images/release/RN_47.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  4.7 Enhancements to Item and Category Manipulation<br>\n");
      out.write("  Several enhancements have been made to the manipulation of items and categories.\n");
      out.write("  This includes bulk editing and adding of items, as well as cloning of individual\n");
      out.write("  and multiple items. Also, cloning of categories has been added.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.8 Category Codes<br>\n");
      out.write("  Trigo supports the concept of categories having separate category codes and\n");
      out.write("  display names. For example, the UNSPSC tree has categories that are accessed\n");
      out.write("  via their code, and not their display names.</p>\n");
      out.write("<p>Whether a category tree uses a code or not is specified at category tree creation\n");
      out.write("  time and cannot be changed thereafter.</p>\n");
      out.write("<p>Figure 4.9: Category Tree Create and Option to Use Code<br>\n");
      out.write("  <img src=\"images/release/RN_48.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 4.10: Category Tree With Category Code Turned On<br>\n");
      out.write("  <img src=\"images/release/RN_49.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  4.9 Category Tree Rollback<br>\n");
      out.write("  Category trees can be rolled back to a particular version. If any category gets\n");
      out.write("  removed as a consequence of the rollback, items in that category are disassociated\n");
      out.write("  from the category. Category tree mappings are also affected similarly.</p>\n");
      out.write("<p>Figure 4.11: Category Tree Console With Rollback/Delete<br>\n");
      out.write("  <img src=\"images/release/RN_50.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 4.12: Category Tree Rollback Process<br>\n");
      out.write("  <img src=\"images/release/RN_51.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  4.10 Category Tree Delete<br>\n");
      out.write("  Category trees can now be deleted in the product. A category tree that is the\n");
      out.write("  primary category tree of a catalog cannot be deleted. This delete will remove\n");
      out.write("  all feeds/syndications that use this tree. The delete operation will also delete\n");
      out.write("  any category tree to category tree mappings, as well as disassociate all item\n");
      out.write("  mappings to this category tree from catalogs where this category tree was a\n");
      out.write("  secondary category tree.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.11 Catalog Delete/Rollback<br>\n");
      out.write("  Catalog deletes and rollbacks now will also lock all category trees associated\n");
      out.write("  with the catalog.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.12 Catalog Update Script<br>\n");
      out.write("  A catalog can now have a 'Catalog Update Script' as an attribute. When items\n");
      out.write("  are added/modified in the catalog, this script will be run on the set of items\n");
      out.write("  that have been added/modified. If the script modifies these items again, validation\n");
      out.write("  on the resulting values will be performed before the items are saved.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.13 Aggregate Update<br>\n");
      out.write("  Aggregate update is now script based. The aggregate update console has been\n");
      out.write("  changed to let you specify a script instead of an expression, and a step has\n");
      out.write("  been added to schedule the aggregate update.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.14 Enhanced Search Function<br>\n");
      out.write("  The search screen has been changed to allow users to save search parameters.\n");
      out.write("  When using the search screen from the catalog console, all the attributes of\n");
      out.write("  the catalog spec are viewable.<br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 4.13: Enhanced Search Function<br>\n");
      out.write("  <img src=\"images/release/RN_60.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("</p>\n");
      out.write("<p>Underneath these attributes, along with the search button, they can see a text\n");
      out.write("  box labeled &quot;Name&quot; and a new button &quot;Save selected search parameters&quot;.\n");
      out.write("  If they enter a name in the text box and press the button, all attributes for\n");
      out.write("  which the &quot;Include&quot; checkbox is checked will be saved. The users can\n");
      out.write("  then go to the third step in the screen to select a set of saved search parameters.\n");
      out.write("  Once a particular set is selected, only the attributes saved in that set of\n");
      out.write("  search parameters is displayed on the screen.</p>\n");
      out.write("<p>Users can add more attributes to the search by selecting from the dropdowns\n");
      out.write("  for all attributes of the catalog selected and all catalogs linked to it. This\n");
      out.write("  is the case even when working with saved search parameters. Adding an attribute\n");
      out.write("  to the search criteria does not modify the saved search parameters unless the\n");
      out.write("  &quot;Save selected search parameters&quot; is pressed.</p>\n");
      out.write("<p>Note: If the name provided for the set of search parameters exists, its contents\n");
      out.write("  are updated with the current set.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.15 Bookmark Catalog Search<br>\n");
      out.write("  One can bookmark the search page (and the selected catalog and search parameters)\n");
      out.write("  are remembered.<br>\n");
      out.write("</p>\n");
      out.write("      <p><b>5. Catalog Syndication</b><br>\n");
      out.write("  Several enhancements have been made to catalog syndication in 2.3. Several of\n");
      out.write("  these are around improving syndication of catalog differences.</p>\n");
      out.write("<p>Figure 5.1: Syndication Console<br>\n");
      out.write("  <img src=\"images/release/RN_52.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>The new types of syndications are as follows:</p>\n");
      out.write("<ul>\n");
      out.write("  <li>All items of a particular version syndicated</li>\n");
      out.write("  <li>Item differences between two versions syndicated</li>\n");
      out.write("  <li>Item differences between current and last syndication</li>\n");
      out.write("  <li>All binary files syndicated</li>\n");
      out.write("  <li>Binary file updates between two versions syndicated</li>\n");
      out.write("  <li>Binary file updates between current and last syndication<br>\n");
      out.write("  </li>\n");
      out.write("</ul>\n");
      out.write("<p>Figure 5.2: Different Types Of Syndications<br>\n");
      out.write("  <img src=\"images/release/RN_53.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  5.1 Lookup Table Version Selection<br>\n");
      out.write("  When syndicating, different versions can be selected from a defined lookup table.<br>\n");
      out.write("</p>\n");
      out.write("<p>5.2 Character Set Specification for Catalog Syndication<br>\n");
      out.write("  A character set can be specified at the time of creating new catalog syndication.</p>\n");
      out.write("<p>Figure 5.4: Character Set Selection<br>\n");
      out.write("  <img src=\"images/release/RN_61.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  <br>\n");
      out.write("</p>\n");
      // Section 6 is a link to a separate PDF document, with no inline text.
      out.write("      <p><b>6.0 <a href=\"Changes_in_Operations.pdf\">Changes\n");
      out.write("        in Scripting Operations</a></b><br>\n");
      out.write("\n\n");
      out.write("<br>\n");
      out.write("<br>\n");
      // Links to the notes for earlier versions, each a sibling page in the same directory.
      out.write("<a href=help_release_notes_22.jsp><b><i>Release Notes for v2.2</i></b></a>\n");
      out.write("<br>\n");
      out.write("<a href=help_release_notes_214.jsp><b><i>Release Notes for v2.1.4</i></b></a>\n");
      out.write("<br>\n");
      out.write("<a href=help_release_notes_21.jsp><b><i>Release Notes for v2.1</i></b></a>\n");
      out.write("<br>\n");
      out.write("      </p>\n\n\n");
      out.write("    </td>\n");
      out.write("  </tr>\n");
      out.write("</table>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n\n            <p>&nbsp;</p>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
}

// Closes the body section. It runs for both the warning and the normal body, so each closes its
// section exactly once.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Footer script: sPerformance starts with the client time, the current time minus
      // initialTime, and the server line is appended to it just below.
      out.write("\n\n<script>\n");
      // Checks that initialTime exists before using it; it was set by both scripts written near
      // the top of the head.
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");

    // Timing failures are caught and printed here, so a problem in the timer or the performance
    // store can't replace the finished page with the error redirect.
    try 
    {
  			
	// Stops the timer started before the locale handling; getDiff() is then read for both the
	// printed line and the stored record.
	austinTimer.stop();
    // Written as script text, so the browser appends, for example, "[Server (ms): 120]" to the
    // client line.
    out.println( "sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
    
    // Records this page's server time under its submenu key in the shared performance store.
    AustinPerformance.update(subMenu, austinTimer.getDiff());
    } 
    catch (Throwable e)
    {  
  	e.printStackTrace();
    }

      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n\n");
 // Bottom row from the current look, written after the timing script and before the closing body
 // tag.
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

    } catch (Throwable t) {
        // redirect to the static error page unless the stack trace may be shown
        String errorScriptText = "<script language=\"JavaScript\">\n"
                + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                + "</script>\n";
        // Error path for anything thrown by the page after the login check. The default reply is a
        // script that sends the top window to the static error page. It is appended to whatever
        // output is already buffered or sent, since the buffer is not cleared, and the exception
        // is not rethrown.
        try {
            // AustinException instances are not logged here; any other throwable is logged under
            // "jsp.footer" with its stack trace.
            if (!(t instanceof austin.error.AustinException)) {
                austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }

            // "true".equals is safe when the setting is missing; the stack trace replaces the
            // redirect only when the setting is "true" and ctx.isAustin() holds.
            if ("true".equals(austin.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                // The trace is captured in memory, with 1000 characters as the starting capacity,
                // so it can be handed to showError as one string.
                CharArrayWriter charWriter = new CharArrayWriter(1000);
                PrintWriter printWriter = new PrintWriter(charWriter);
                t.printStackTrace(printWriter);
                String exceptionDescription = charWriter.toString();
                errorScriptText = austin.jspTools.UtilBean.showError(ctx, exceptionDescription);
                // Closed after the text has been read out, so nothing written to it is lost.
                printWriter.close();
            }

        } catch (Throwable ignored) {
        } finally {
            // Runs in a finally, so one of the two scripts is written even if logging or building
            // the trace throws.
            out.println(errorScriptText);
        }
    } finally {
        // Runs after both the normal page and the error path. The steps have a fixed order: clean
        // up, end the outer "Page::" timing section, start a transaction, dump the perf log,
        // commit. Anything the dump writes through the database context is then committed
        // together, or rolled back together if any step throws.
        try {
            // cleanup just in case
            ctx.getDBContext().cleanUp();
            // Closes the section opened right after reset(); it must come before dump() so the
            // dumped log holds the full page time.
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        } catch (Throwable t) {
            // Undoes the transaction when any cleanup step fails; the failure is printed and
            // logged under "jsp.footer" and doesn't reach the user.
            ctx.getDBContext().rollback();
            t.printStackTrace();
            austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        } finally {
            // Second cleanUp, in an inner finally, so the database context is released whether the
            // commit succeeded or the rollback ran.
            ctx.getDBContext().cleanUp();
        }
        // Undoes the registration made at the start of the page, after database cleanup, on every
        // path through the inner try.
        FuzaoThread.unregisterThread();
    }

    //JSP forward handling section
    // if any URL is passed for forward
    if (ctx == null || ctx.getGUIContext() == null || ctx.getGUIContext().isJSPForwardSet() == false) {

      out.write("\n");
      out.write("\n");
      out.write("\n");

        // Without a pending forward the page is finished: everything written so far is the
        // response, and the outer finally flushes it.
        return;
    }

    //call forward

    HashMap params;
    // A pending forward sends the request to the URL set on the GUI context, with its parameter
    // map added as a query string built below.
    int counter;
    StringBuffer sParams = new StringBuffer("");
    // A null or empty map leaves sParams empty, so the forward goes to the bare URL.
    params = ctx.getGUIContext().getJSPForwardParams();
    if (null != params && params.size() > 0) {
        // HashMap iteration order is not defined, so the order of the parameters in the query
        // string can vary. Keys and values are cast to String, so a non-string entry would throw
        // ClassCastException.
        Iterator iter = params.entrySet().iterator();
        counter = 0;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // The first entry gets "?" and each later one "&": {a=1, b=2} becomes "?a=1&b=2" (or
            // "?b=2&a=1"). Keys and values are appended exactly as stored.
            if (counter == 0) {
                sParams.append("?" + key + "=" + value + "");
            } else {
                sParams.append("&" + key + "=" + value + "");
            }
            counter++;
        }
    }
    // Drops the page output buffered so far, so only the forward target's output is sent; clear()
    // needs a buffer that has not yet been flushed, and otherwise throws IOException.
    out.clear();

    // Forwards within the same request, so the target sees the original request plus the added
    // query parameters.
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sParams.toString());
}
    } catch (Exception ex) {
      // Exceptions that escaped every inner handler (context creation, the login forward, the
      // final forward) land here; buffered partial output is cleared first when buffering is
      // active, then the page context handles the exception.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null)
        pageContext.handlePageException(ex);
    } catch (Error err) {
      // Errors are rethrown unchanged; any other non-Exception throwable is wrapped in a
      // ServletException.
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes whatever remains buffered on every path, including after a forward.
      if (out instanceof JspWriterImpl)
        ((JspWriterImpl) out).flush();
      // Returns the page context to the factory; it is skipped if the factory was never obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
