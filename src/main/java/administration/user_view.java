/*
 * Renders the administration page that shows one user's profile, password reset, roles and parent
 * organizations, or a blank form for a new user. The page first finds or creates the session's
 * AustinContext, sends users who are not logged in to the login page, and checks view access. It
 * then writes the shared page header, the session-timeout script and the breadcrumb trail. The
 * body reads request parameters into instance fields through getInitialParameters and builds each
 * table from UserView. A finally block ends performance timing, commits the performance log,
 * cleans up the database context and may forward to a URL queued in the GUI context.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.gui.UserParentOrganizationsTable;
import austin.security.gui.UserRoleTable;
import austin.security.gui.UserView;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Serves one page as a servlet; the container calls _jspService for each request, and the private
 * helpers fill and read the per-request instance fields declared below.
 */
public class user_view extends HttpJspBase {


    /**
     * Page identifier that every context lookup keys on: URL, title, access check, menu,
     * breadcrumb and performance log names.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_USER_VIEW;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/user_view.jsp#1 $";
    static final String cvsTagName= "$Name:  $";

    /**
     * Logger for errors caught while building the body, such as an AustinException from the user
     * tables.
     */
    static Logger logger = Logger.getLogger("jsp.user_view");
    /**
     * Request, writer and context copied here by getInitialParameters so getUserProfileTable can
     * use them without parameters; they belong to the request currently inside the synchronized
     * block.
     */
    HttpServletRequest request = null;
    JspWriter out = null;
    AustinContext ctx = null;
    BackLink bl = null;
    String userNameField = null;
    /**
     * Starts as whatever Checks.checkUserId returns for a missing id, which Checks.isUserIdValid
     * is expected to reject, so a request without a user id falls back to request attributes.
     */
    int userIDField = Checks.checkUserId(null);
    String newUserName = null;
    String newFirstName = null;
    String newLastName = null;
    /**
     * Action selector read from the request; values the code branches on include new_user,
     * delete_user, ok_delete_user, save_usr_info and usr_profile.
     */
    String doit = null;
    /**
     * Second action value passed to the password and role tables and echoed into the form; it is
     * set to add_new_user for a new user and usr_profile for the caller's own profile.
     */
    String doit2 = null;
    String hasARole = null;

    /**
     * Hidden inputs that rebuild this view's state when the user follows the back link created in
     * getInitialParameters.
     */
    StringBuffer backString = null;
    BackLink back_links_user_profile = null;

    /**
     * Profile values copied from the loaded user record; they keep their previous contents when no
     * record is loaded.
     */
    String last_name = "";
    String first_name = "";
    String user_name = "";
    String user_title = "";
    String user_email = "";
    String user_address = "";
    String user_phone = "";
    String user_fax = "";

    /**
     * Organization ids passed to the parent organization table when a new user is created, and
     * echoed into hidden form fields.
     */
    int organization_id = -1;
    int organization_tree_id = -1;

    UserView userView = null;
    ButtonList buttonList = null;
    /**
     * Version of the parent organization data to show; it defaults to the CURRENT constant when
     * version_id is missing or not a number.
     */
    int versionId = austin.gendb.GenCtgCtrPartTable.CURRENT;

    /**
     * Reads every request input into instance fields, builds the back link and loads the user
     * record; it must run before getUserProfileTable and the table calls in _jspService, which
     * read these fields.
     */
    private void getInitialParameters(AustinContext ctx, HttpServletRequest request, JspWriter out) throws Exception {
        this.ctx = ctx;
        this.request = request;
        this.out = out;

        // A new BackLink and ButtonList are made on every request, so buttons and links from one
        // request never reach the next.
        this.bl = new BackLink(this.request);

        this.buttonList = new ButtonList();

        userNameField = StringUtils.checkString(request.getParameter("userNameField"), "");
        userIDField = Checks.checkUserId(request.getParameter("userIDField"));
        // A missing doit becomes -1, the marker the two checks below use to try other sources.
        doit = StringUtils.checkString(request.getParameter("doit"), "-1");
        organization_id = Checks.checkCategoryId(request.getParameter("organization_id"));
        organization_tree_id = Checks.checkCategoryTreeId(request.getParameter("organization_tree_id"));
        versionId = StringUtils.checkInt(request.getParameter("version_id"), austin.gendb.GenCtgCtrPartTable.CURRENT);

        if (doit.equals("-1"))
        {
            // A page that forwards here can pass the action as a request attribute instead of a
            // parameter.
            doit = StringUtils.checkString((String)request.getAttribute("doit"), "-1");
        }

        if (doit.equals("-1"))
        {
            // With no action from either source, the page shows the caller's own profile, taking
            // the id from the security context.
            doit = "usr_profile";
            this.userIDField = ((IUserData)this.ctx.getSecurityContext()).getUserId();
        }

        // If the id is still invalid, the id and name are taken from request attributes set by a
        // forwarding page.
        if (!Checks.isUserIdValid(userIDField)) {
            userNameField = StringUtils.checkString((String)request.getAttribute("userNameField"), "");
            userIDField = Checks.checkUserId((String)request.getAttribute("userIDField"));
        }
        doit2 = StringUtils.checkString(request.getParameter("doit2"), "-1");
        hasARole = StringUtils.checkString(request.getParameter("hasARole"), "");

        backString = new StringBuffer("");
        // Numeric ids are written unquoted; the text values are escaped before they go inside
        // quoted attributes. Example: userIDField 42 gives <input type=hidden name=userIDField
        // value=42>.
        backString.append("<input type=hidden name=userIDField value=" + userIDField + ">");
        backString.append("<input type=hidden name=userNameField value=\"" + escapeHtmlAttribute(userNameField) + "\">");
        backString.append("<input type=hidden name=doit value=\"" + escapeHtmlAttribute(doit) + "\">");
        backString.append("<input type=hidden name=organization_tree_id value=" + organization_tree_id + ">");
        backString.append("<input type=hidden name=organization_id value=" + organization_id + ">");

        // Registers a back link titled User Info that returns to this page's URL and carries
        // backString, so the role page opened from view_role_form can return to this view.
        back_links_user_profile = bl.addNewLink(Tools.getURL(this.ctx, subMenu), " User Info", backString.toString());

        if (null == doit)
        {
            doit = (String)request.getAttribute("doit");
        }
        if (null == doit2)
        {
            doit2 = (String)request.getAttribute("doit");
        }

        GenSecScuUser genScuUser = null;
        
        try
        {
            // A failed lookup is reported on the page and leaves genScuUser null, so the profile
            // fields are not overwritten and rendering continues.
            genScuUser = GenSecScuUserTable.getById(ctx, userIDField);
        }
        catch (Exception ex)
        {
            out.println(UtilBean.showResult(ctx, "Could not get user info for userID:"+userIDField));
        }

        // After a delete the user record is not copied into the fields.
        if (!doit.equals("ok_delete_user") && null != genScuUser)
        {
            last_name = genScuUser.getLastName();
            first_name = genScuUser.getFirstName();
            user_name = genScuUser.getUsername();
            user_title = genScuUser.getUserTitle();
            user_email = genScuUser.getUserEmail();
            user_address = genScuUser.getUserAddress();
            user_phone = genScuUser.getUserPhone();
            user_fax = genScuUser.getUserFax();
        }

        // Fresh UserView per request; its profile, password, role and organization tables are
        // taken from it in _jspService.
        userView = new UserView();
    }

    /**
     * Writes the profile table's script and HTML; it relies on getInitialParameters having set
     * request, out, ctx, doit and userIDField, and it retries request attributes when the id or
     * name is still empty.
     */
    private void getUserProfileTable() throws Exception
    {
        if (!Checks.isUserIdValid(this.userIDField)) {
            this.userIDField = Checks.checkUserId((String)request.getAttribute("userIDField"));
        }

        if (null == this.userNameField || this.userNameField.equals(""))
        {
            this.userNameField = (String)this.request.getAttribute("userNameField");
        }

        // The table's script is written before its HTML so the handlers in the HTML find their
        // functions defined.
        out.println(userView.getUserProfileTable().getJS());
        out.println(userView.getUserProfileTable().getHTML(
                                                request,
                                                ctx,
                                                subMenu,
                                                doit,
                                                userIDField,
                                                newUserName,
                                                newFirstName,
                                                newLastName));
    }

    // Escapes characters that would break out of a quoted HTML attribute value
    private static String escapeHtmlAttribute(String value) {
        // Ampersand is replaced first so the entities added by the later replacements are not
        // escaped again; for example, a"b<c becomes a&quot;b&lt;c and not a&amp;quot;b. Null stays
        // null.
        return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Guards _jspx_init so its body runs once per instance; the method is synchronized, so two
     * first requests cannot both pass the check.
     */
    private boolean _jspx_inited = false;

    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Handles one request: page setup, login and access checks, header, body and footer, with
     * failures split between the inner catch, which shows an error page, and the outer catch,
     * which hands off to the container.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        JspWriter out = null;

     try {

        _jspx_init();
        _jspxFactory = JspFactory.getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        // Page context with a session, an 8192-character buffer and autoflush; the buffer lets
        // out.clear discard output before a forward.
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

        // These three headers stop browsers and proxies from caching the page, so the user data is
        // always fetched fresh.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");

      
          out.write("\n\n");
          out.write("\n\n");

  // Replaces the ISO-8859-1 content type set above with the configured charset, which the meta tag
  // in the header repeats.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

  
          out.write("\n");
          
AustinContext ctx = null;
// Locking on the session keeps two concurrent requests of one session from each creating and
// storing a separate AustinContext.
synchronized (session) {
          if((ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null)    {
            try {
              // The context bean is created once per session and stored under ctx in session
              // scope, so later pages share its state.
              ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                                                                "austin.context.AustinContext");
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx , PageContext.SESSION_SCOPE);
          }
}
          out.write("\n");

  // A user who is not logged in has this page's URL stored as the forward target, and the request
  // is forwarded to the login page; buffered output is cleared first, and the return skips the
  // rest of the page.
  if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
    HttpServletRequest hsr = new FuzaoRequest(request);
    String send_to_url = ctx.getGUIContext().validateGotoURL(hsr.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL( send_to_url);
  
          out.write('\n');
          out.clear();
          pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
          return;
  }

try { // big try 

    // Registers the thread for this page; the finally block of the large try unregisters it, even
    // on failure.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    HttpServletRequest hsr = new FuzaoRequest(request);

    // Resets the per-request performance log and opens the Page:: timer that the finally block
    // closes before dumping the log.
    ctx.getPerfLog().reset(); //Clear the performance keeper
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    // Access is denied only when every condition holds: the page is not one of the listed exempt
    // pages and the user lacks the page's __view action.
    boolean denyAccess = ( (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
        && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
        && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
        && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
        && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
        && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
        && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));

    // A denied page, or a page limited to Austin users opened by another user, is marked invalid
    // except for HELP_ pages; the body then shows a warning instead of the tables.
    if ( (denyAccess || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())) )
        if (!ctx.getPageId(subMenu).startsWith("HELP_"))
            ctx.setValid(false);

    // Set menu info
    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    // Company id taken before the body runs; the activity log below uses it for Austin users.
    int currentCompanyId = ctx.getCompanyId();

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
  
// ------------------------------- Get Page Info ----------------------
          out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
          // initialTime is read by the footer script to report how long the browser took to load
          // the page.
          out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Server-side timer that runs from here until it is stopped in the footer, where its difference is
// shown and stored.
AustinTimer timer = new AustinTimer();

// --------------- Header

        //Support for multiple Locales. Append "&locale=en" to URL to set locale.
        if (null != hsr.getParameter("locale"))
        {
            // A locale code such as en_US splits on underscores into language en and country US,
            // with an empty variant; a plain en leaves country and variant empty.
            String sLocale = hsr.getParameter("locale");
            //Note: locale_code can be either xx or xx_YY
            String language = "";
            String country = "";
            String variant = "";

            StringTokenizer tk = new StringTokenizer(sLocale, "_");
            if (tk.hasMoreTokens()) //language
            {
              language = tk.nextToken();
              if (tk.hasMoreTokens()) //country
              {
                country = tk.nextToken();
                if (tk.hasMoreTokens()) //xx_YY_variant
                {
                  variant = tk.nextToken();
                }
              }
            }
            ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
        }

        //Look at the flag to log the activity of the user.
        if ( 1 == (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) )
        {
            //record the user activity.
            int userId = ((IUserData)ctx.getSecurityContext()).getUserId();

            //if the user is Austin, then log with the current company id.
            //otherwise log with the company the user belongs to.
            int CompanyId = ctx.isAustin() ? currentCompanyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
  			
            // Runs only when the lowest bit of the user's log flag is set; for example, a flag of
            // 3 logs the visit and 2 does not. One row is written per page view with the user,
            // company, page id and current time.
            GenSecLogUseractivityTable.insert(ctx,
                                 new GenSecLogUseractivity(userId, CompanyId, subMenu, new Date()));
        }

        //Store the current page
        ctx.getLocalContext().setPage(subMenu);

        // Times the header section on its own; the timer ends just before the body timer starts.
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

        if (null != hsr.getParameter("display_look"))
        {
            // A display_look parameter rebuilds the GUI look before the stylesheet below is
            // written from it.
            ctx.getGUIContext().buildLook(hsr.getParameter("display_look"));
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

// Warn the user before the session times out (interval defaults to 1800 seconds)
int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
// The warning fires one sixth of the interval before the session expires. With the default 1800
// seconds, the warning comes 300 seconds early, the scripts below wait (1800 - 300) * 1000 =
// 1500000 ms, and the message says 5 minutes.
int warn_expire_before_time = max_inactive_interval / 6;

          out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          // Milliseconds since the last post after which the IE4 handler asks whether to reset the
          // session; the same value sets each timer below.
          out.print((max_inactive_interval - warn_expire_before_time)*1000);
          out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
          out.print(warn_expire_before_time/60);
          out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((max_inactive_interval - warn_expire_before_time)*1000);
          out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((max_inactive_interval - warn_expire_before_time)*1000);
          // The popup variant opens a small window, writes a form there that posts to /blank.jsp
          // if the user confirms, and re-arms the timer in the opener.
          out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print((max_inactive_interval - warn_expire_before_time)*1000);
          out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
          out.print(warn_expire_before_time/60);
          out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((max_inactive_interval - warn_expire_before_time)*1000);
          out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((max_inactive_interval - warn_expire_before_time)*1000);
          // IE4 gets a hidden iframe as the target of the reset form, so submitting it does not
          // leave the page; other browsers use the popup handler.
          out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((max_inactive_interval - warn_expire_before_time)*1000);
          out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((max_inactive_interval - warn_expire_before_time)*1000);
          out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
          out.print( UtilBean.getToolbarPos(ctx) );
          out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


// get breadcrumbs string
StringBuffer crumb_html = new StringBuffer();
StringBuffer path_html_div = new StringBuffer();
// Breadcrumb building starts from the current page's menu; each pass of the loop below moves one
// level up.
TopMenu2 my_menu = ctx.getMenu(subMenu);
String bs = null;
// Color scheme of the starting menu; the loop uses it for every separator image.
IColorScheme cs = ctx.getGUIContext().getColorScheme(my_menu.getColorSchemeName());

path_html_div.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
// The innermost crumb is the current menu's main page name in bold, without a link.
crumb_html.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
crumb_html.append("<b><font color='#111111'>");
crumb_html.append(my_menu.getMainPageName(ctx));
crumb_html.append("</font></b></td>");

// Each parent is placed in front of the crumbs built so far, with a link and a separator. Example:
// current page C under menu P under root R gives R, separator, P, separator, C. The root shows its
// menu name and every other level shows its main page name.
while (my_menu.getParentMenu() != null)
{
    IColorScheme cs_disabled = cs;
    my_menu = my_menu.getParentMenu();

    if (null == my_menu.getParentMenu())
    {
        bs = my_menu.getName();
    } else {
        bs = my_menu.getMainPageName(ctx);
    }

    String previous_crumb_html = crumb_html.toString();

    crumb_html = new StringBuffer();
    crumb_html.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    crumb_html.append(ctx.getPageURL(my_menu.getMainPageId()));
    crumb_html.append("'><b><font color='#111111'>");
    crumb_html.append(bs);
    crumb_html.append("</font></b></a></td>");
    crumb_html.append("<td valign='middle'>" + cs_disabled.getSeparatorImgTag(ctx) + "</td>");
    crumb_html.append(previous_crumb_html);
}
path_html_div.append(crumb_html.toString());
path_html_div.append("</tr></table>");

          out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages flagged as addable, the script passes a link to this page, escaped for JavaScript, to
// the LastVisitedModule of the first frame of the top window's first frame; each frame is checked
// for null first.
if (ctx.getPageAddFlag(subMenu)) {
        String mylinks_link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">";
        String mylinks_td = "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">";

        mylinks_link += mylinks_td + ctx.getPageTitle(subMenu) + "</td></a>";

          out.write("\n   page_bookmark_mylinks_submenu_id = '");
          out.print( ctx.getPageId(subMenu) );
          out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
          out.print( subMenu );
          out.write("', '");
          out.print( StringUtils.escapeForJS(mylinks_link) );
          out.write("');\n           }\n        }\n    }\n");

} // Add to MyTools if flag marked

          // Puts the breadcrumb table into the parent window's path_of_active_page element when
          // the parent has one.
          out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
          out.print( path_html_div.toString() );
          out.write("\";\n    }\n}\n\n</script>\n\n");

        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

        //check if we have special access
        if (!ctx.isValid())
        {
          // A page marked invalid shows only this warning, and the flag is set back to valid so
          // the context does not carry it into the next page.
          out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,
                                                           "Warning",
                                                           -1));
          out.println("You do not have privilege to access this page.<br>");
          out.println(ctx.getGUIContext().getLook().endParagraph());
          ctx.setValid(true);
        } else {
  
          out.write("\n");
          out.write("\n\n");
          out.write("\n\n");
          out.write("\n");
          out.write("\n");
          // Client checks run before posting: username, last name, first name and email must be
          // valid. When doit2 is add_new_user, the new and confirm passwords are also checked and
          // at least one role_stat checkbox must be ticked. On success doit is set to usr_profile,
          // add_new_user or save_usr_info, based on doit2.
          out.write("\n\n\n<script language=\"JavaScript\">\n\nfunction modify_usr_profile_form(userIDField)\n{\n  var f = document.usr_info_form;\n\n  var s = \"\"\n    + checkInvalidString(f.user_name, \"username\")\n    + checkInvalidString(f.last_name, \"last name\")\n    + checkInvalidString(f.first_name, \"first name\")\n    + checkInvalidString(f.email, \"email\");\n\n  if (s == \"\")\n  {\n    f.doit.value=\"modify_usr_profile\";\n    f.submit();\n    return true;\n  }\n  showFormError(s);\n  return false;\n}\n\n\nfunction save_usr_info_form(userIDField, userNameField)\n{\n  var f = document.usr_info_form;\n  var s = \"\"\n    + checkInvalidString(f.user_name, \"username\")\n    + checkInvalidString(f.last_name, \"last name\")\n    + checkInvalidString(f.first_name, \"first name\")\n    + checkInvalidString(f.email, \"email\");\n  if (f.doit2.value == \"add_new_user\")\n  {\n    s += \"\"\n    + checkInvalidString(f.new_password, \"new password\")\n    + checkInvalidString(f.confirm_password, \"confirm password\");\n    f.userIDField.value=\"\";\n    f.userNameField.value=f.user_name.value;\n    f.firstNameField.value=f.first_name.value;\n    f.lastNameField.value=f.last_name.value;\n    var cb = f.role_stat;\n    var bRoleSet = false;\n    var role_size = 0;\n    if (cb != null)\n    {\n        if (cb.checked)\n            bRoleSet = true;\n        role_size = cb.length;\n    }\n\n    if (!bRoleSet)\n    for (var ii = 0; ii < role_size; ii ++)\n    {\n        if (cb[ii].checked)\n        {\n            bRoleSet = true;\n        }\n    }\n        if (!bRoleSet)\n            s += \"\" + \"- at least one role must be set for the user.\\n\";\n  }\n\n  if (f.doit2.value != \"add_new_user\")\n  {\n    f.userIDField.value=userIDField;\n    f.userNameField.value=userNameField;\n  }\n  if (s == \"\")\n  {\n    var chk_pwd = check_reset_password_form(false, f.doit2);\n    if (chk_pwd == false)\n        return false;\n    if (f.doit2.value == \"usr_profile\")\n      f.doit.value = \"usr_profile\";\n    else\n    {\n        if (f.doit2.value == \"add_new_user\")\n            f.doit.value = \"add_new_user\";\n        else\n            f.doit.value = \"save_usr_info\";\n        f.doit2.value = \"\";\n    }\n    f.submit();\n    return true;\n  }\n  showFormError(s);\n  return false;\n}\n\nfunction ok_delete_user_roles_form(userIDField, lastNameField, firstNameField, userNameField, userTitleField, userEmailField, userAddressField, userPhoneField, userFaxField, organizationId)\n{\n  var f = document.usr_info_form;\n  f.doit.value=\"ok_delete_user\";\n  f.userIDField.value=userIDField;\n  f.lastNameField.value=lastNameField;\n  f.firstNameField.value=firstNameField;\n  f.userNameField.value=userNameField;\n  f.userTitleField.value=userTitleField;\n  f.userEmailField.value=userEmailField;\n  f.userAddressField.value=userAddressField;\n  f.userPhoneField.value=userPhoneField;\n  f.userFaxField.value=userFaxField;\n  f.organization_id.value=organizationId;\n\n  f.submit();\n  return true;\n}\n\n</script>\n\n");
          out.write("\n\n\n\n\n\n");

// The page keeps per-request state in instance fields, so one request at a time uses them.
synchronized (this) {
try {

  // All field reads and the user record load happen here, so every line below sees this request's
  // values.
  getInitialParameters(ctx, hsr, out);

  // A message left by a forwarding page as the showMessage attribute is printed above the tables.
  String middleMessage = (String) hsr.getAttribute("showMessage");

  boolean modifyUserAccess, newUser, belongsToOrganization;

  // modifyUserAccess starts as the modify_users permission. If that is missing, or the target user
  // has Admin__access in the current company, it becomes true for admins and otherwise true only
  // when the caller views their own id.
  modifyUserAccess = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_users);
  newUser = doit.equals("new_user");
  belongsToOrganization = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccessToObjectActionForUser(userIDField, ctx.getCompanyId(), ObjectActionInfo.Admin__access);

  if (!modifyUserAccess || belongsToOrganization )
  {
      if (((ISecurityAccessHandler)ctx.getSecurityContext()).isAdmin())
          modifyUserAccess = true;
      else
          modifyUserAccess = userIDField == ((IUserData)ctx.getSecurityContext()).getUserId();
  }

  // After a save, the success message replaces any showMessage attribute.
  if (doit.equals("save_usr_info"))
      middleMessage = UtilBean.showResult(ctx, "User info was successfully updated.");

  if (null != middleMessage)
      out.println(middleMessage);

  // After ok_delete_user no form or tables are drawn, and only the button list and role form below
  // are written.
  if (!doit.equals("ok_delete_user"))
  {
  if ( doit.equals("delete_user") )
  {
      out.println(ctx.getGUIContext().getLook().displayParagraph(subMenu, "Delete User", "The screen below shows the info for the user to be deleted."));
  }
  else if ( newUser == true)
  {
      out.println(ctx.getGUIContext().getLook().displayParagraph(subMenu, "New User", "Enter the information below for the new user. Use the Save button to save the information."));
      // add_new_user in doit2 switches the client save script to its new-user checks.
      doit2 = "add_new_user";
  }
  else
  {
      out.println(ctx.getGUIContext().getLook().displayParagraph(subMenu, "User Info", "The selected user's information is grouped as three tables: <b>User Profile</b>, <b>Reset Password</b>, and <b>Roles for current user</b>. You can either update user info in the individual tables separately, or update the entire user info by clicking the <b>Save</b> button."));
  }

  if (doit.equals("usr_profile"))
  {
      // The caller's own profile marks doit2 as usr_profile, so a save posts back with doit
      // usr_profile.
      doit2 = "usr_profile";
  }

  
          // The form posts to the user role mapping page and jumps to its results anchor; the
          // empty hidden fields are filled by the scripts above just before submit.
          out.write("\n\n<form method=\"post\" name=usr_info_form action=\"");
          out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_SEC_USER_ROLE_MAP));
          out.write("#results\" onsubmit='return true'>\n<input type=hidden name=doit value=''>\n<input type=hidden name=doit2 value='");
          out.print( escapeHtmlAttribute(doit2) );
          out.write("'>\n<input type=hidden name=userIDField value=");
          out.print( userIDField );
          out.write(">\n<input type=hidden name=lastNameField value=''>\n<input type=hidden name=firstNameField value=''>\n<input type=hidden name=userNameField value=''>\n<input type=hidden name=userTitleField value=''>\n<input type=hidden name=userEmailField value=''>\n<input type=hidden name=userAddressField value=''>\n<input type=hidden name=userPhoneField value=''>\n<input type=hidden name=userFaxField value=''>\n<input type=hidden name=organization_id value='");
          out.print( organization_id );
          out.write("'>\n<input type=hidden name=organization_tree_id value='");
          out.print( organization_tree_id );
          out.write("'>\n");
          // Embeds the back links so the target page can return here.
          out.print( bl.getIntoForm() );
          out.write("\n\n");


  // Build the "User Info" table
  getUserProfileTable();

  // Build the "Reset Password" table
  if (!doit.equals("ok_delete_user") && !doit.equals("delete_user"))
  {
      out.println(userView.getPasswordTable().getJS());
      out.println(userView.getPasswordTable().getHTML(hsr, ctx, subMenu, doit, doit2, userIDField));
  }

  // Build the "User Roles" table
  UserRoleTable userRoleTable = userView.getUserRoleTable();

  out.println(userRoleTable.getJS());
  // hasARole is taken from the role table and replaces the request parameter value; it is then
  // written into the form's hidden field.
  hasARole = userRoleTable.getHasARole();
  out.println(userRoleTable.getHTML(hsr, ctx, subMenu, doit, doit2, userIDField, userNameField));

  // Build the "Parent Organizations" table
  UserParentOrganizationsTable userParentOrganizationsTable = userView.getUserParentOrganizationsTable();

  // A new user has no id yet, so the organization table is built from the selected organization
  // and tree ids. An existing user's table comes from the user id and versionId.
  if (newUser == true)
  {   
      out.println(userParentOrganizationsTable.getHtmlforNewUser(hsr, ctx, subMenu, organization_id, organization_tree_id));
  }
  else
  {
      out.println(userParentOrganizationsTable.getHtml(hsr, ctx, subMenu, userIDField, versionId));
  }
  

          out.write("\n\n<input type=hidden name=hasARole value='");
          out.print( hasARole );
          out.write("'>\n</form>\n\n\n");

// The back button is always added first, so it leads the list.
buttonList.addButton(ctx, bl);
// The save button is offered only for the new_user action to callers who may modify users. The id
// and name are cleared first, so the onclick passes empty values and the script treats the entry
// as a new user.
if (modifyUserAccess && !doit.equals("delete_user") && doit.equals("new_user"))
{
    userIDField = Checks.checkUserId(null);
    userNameField = "";
    buttonList.addButton(UtilBean.getSubmitButtonJS(ctx,
                                           ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                                           "save current users info",
                                           "onclick=' save_usr_info_form(\"" + userIDField + "\", \"" + userNameField + "\") ; return false'",
                                           true));
}

          out.write("\n\n");
out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));

  }
} 

  // AustinException: log it and show a generic error message
  catch (AustinException ex) {
      // An AustinException only replaces the body with an error message; the button list, role
      // form and footer are still written.
      logger.error("error in trace "+ex);
      out.println(UtilBean.showError(ctx, "Error: The organization may have been deleted. Please navigate away from this page by using a menu or the left nav pane."));

  }

          out.write("\n\n");
          out.print( buttonList );
          // Separate form for opening a role's security access page, carrying the default object
          // group and the user profile back link so that page can return here.
          out.write("\n\n<form method=post name=view_role_form action='");
          out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS));
          out.write("'>\n<input type=hidden name=roleIDField value=''>\n<input type=hidden name=roleNameField value=''>\n<input type=hidden name=doit value=''>\n<input type=hidden name=doit2 value=''>\n<input type=hidden name=obg_id value='");
          out.print( ((ISecurityAccessHandler)ctx.getSecurityContext()).getDefaultObjectGroupId() );
          out.write("'>\n");
          out.print( back_links_user_profile.getIntoForm() );
          out.write("\n</form>\n\n");
} // synchronized (this)
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n\n\n<!-- start footer -->\n\n");

        } // page else section

          ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
          // The footer script reports client load time from initialTime, then adds the server
          // time.
          out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try
{
    // A failure in timing or in storing the performance figure is printed and ignored, so it
    // cannot break the footer.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() +"]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable t)
{
    t.printStackTrace();
}

          out.write("\n// alert(sPerformance);\n</script>\n\n");
// Bottom row from the current look, written before the page closes.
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

} // big try 


catch (Throwable e)
{
    // Default error output is a script that moves the top window to the static error page.
    String errorPage = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
        "</script>\n";
    try
    {
        // Only exceptions that are not AustinException are logged here.
        if (!(e instanceof AustinException))
            Logger.getLogger("jsp.footer").error("Not an AustinException", e);

        String val = Configuration.getValue("exception_visible","");
        // When exception_visible is set to true and the user is an Austin user, the stack trace is
        // shown in an error box instead of the redirect.
        if ("true".equals(val) && ctx.isAustin()) {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            e.printStackTrace(pw);
            errorPage = UtilBean.showError(ctx,caw.toString());

            pw.close();
        }
    }
    catch (Throwable ee) {}

    finally
    {
        // The error output is written even if building the stack trace view fails.
        out.println(errorPage);
    }
} //end big try
finally {
    try
    {
        // Database work is cleaned up first; the page timer is then closed and the performance log
        // is dumped and committed in its own transaction, which is rolled back on failure.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    }
    catch (Throwable e) {
        ctx.getDBContext().rollback();
        e.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", e);
    }
    finally
    {
        // Cleanup runs again whether the commit succeeded or not, then the thread registered at
        // the start is unregistered.
        ctx.getDBContext().cleanUp();
    }
    FuzaoThread.unregisterThread();
}

  // With no forward URL queued in the GUI context, the page ends normally.
  if (null == ctx || null == ctx.getGUIContext() || false == ctx.getGUIContext().isJSPForwardSet()) {
  
          out.write("\n");
          out.write("\n");
          out.write("\n\n");
  }
  else {
    // Queued parameters are joined into a query string in the map's iteration order; for example,
    // a=1 and b=2 give ?a=1&b=2. Keys and values are appended as they are.
    StringBuffer queryString = new StringBuffer("");
    HashMap paramsMap = ctx.getGUIContext().getJSPForwardParams();

    if (null != paramsMap && paramsMap.size()>0) {
        Set set = paramsMap.entrySet();
        int i=0;
        for (Iterator iter = set.iterator(); iter.hasNext(); i++) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            if (i==0) queryString.append("?" + key + "=" + value + "");
            else queryString.append("&" + key + "=" + value + "");
        }
    }
  
          // Buffered output is cleared because the forwarded page writes the response instead.
          out.clear();
          pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + queryString.toString() );
  }
     } catch (Exception ex) {
         // The buffer is emptied before the container's error handling, so a partial page is not
         // mixed with its output.
         if (out != null && out.getBufferSize() != 0)
             out.clearBuffer();
         if (pageContext != null) pageContext.handlePageException(ex);
     } catch (Error err) {
         // Errors are rethrown unchanged; any other Throwable is wrapped in a ServletException.
         throw err;
     } catch (Throwable t) {
         throw new ServletException(t);
     } finally {
         // The writer is flushed and the page context is released in every case, including after a
         // forward or an error.
         if (out instanceof JspWriterImpl)
            ((JspWriterImpl)out).flush();
	if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
     }
  }
}
