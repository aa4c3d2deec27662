/*
 * Renders an administration page where a user picks an object type, then an object of that type,
 * then an access control group; once a group is picked, it stores that group's id on the object
 * and commits the change. One request handler runs a fixed sequence: it gets the session-scoped
 * context, sends unauthenticated users to login, and checks page privileges. It then writes the
 * HTML head with menus and session-timeout script, renders the selectors, performs the mapping in
 * a transaction, and writes timing figures and the footer. The session AustinContext carries
 * security, locale, GUI, database and performance-log state through these steps and across
 * requests. Afterwards, a pending forward URL on the context, if present, redirects the request.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.ObjectBean;
import austin.austinBeans.ObjectGroupBean;
import austin.austinBeans.ObjectTypeBean;
import austin.context.AustinContext;
import austin.enum_.gen.SaveEventTypeEnum;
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
import austin.security.ObjectTypeInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectObject;
import austin.selectBeans.SelectObjectGroup;
import austin.selectBeans.SelectObjectType;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategoryTree;

import trigo_element.interfaces.INamed;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_workflow.interfaces.ICollaborationArea;
import trigo_workflow.interfaces.IWorkflow;

/**
 * Servlet page on the Jasper JSP runtime; all request work happens in _jspService, while the
 * static fields only supply the page id and the logger.
 */
public class map_object_to_access_control_group
    extends HttpJspBase
{
    // logger
    static Logger logger = Logger.getLogger("map_object_to_access_control_group");

    //
    // Constants
    //
    static int subMenu = ResourceList.PAGE_OBJ_MAP_OBJECT_TO_ACCESS_CONTROL_GROUP;

    // CVS Header for jsp
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/map_object_to_access_control_group.jsp#4 $";
    static final String cvsTagName = "$Name$";

    /**
     * Set by _jspx_init; nothing else in the class reads it.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized because one servlet instance serves concurrent requests; it flips the flag at
     * most once.
     */
    public final synchronized void _jspx_init()
      throws org.apache.jasper.JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws java.io.IOException, ServletException {
	// Declared before the try so the catch and finally at the end can inspect them even when setup
	// fails partway.
	JspFactory _jspxFactory = null;
	PageContext pageContext = null;
	HttpSession session = null;
	ServletContext application = null;
	ServletConfig config = null;
	JspWriter out = null;
	Object page = this;
	JspWriter _jspx_out = null;
        

        try {
            _jspx_init();
            response.setContentType("text/html;charset=ISO-8859-1");
            _jspxFactory = JspFactory.getDefaultFactory();
            // Asks for a session (true), an 8192-character buffer and autoflush; the buffer is
            // what lets the later out.clear() calls discard already written whitespace before a
            // forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
					"", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            // The base writer is kept here so the outer catch can restore it.
            _jspx_out = out;

    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write("\n\n");
    out.write('\n');
    out.write('\n');
    out.write("\n\n");
    out.write("\n\n");
    out.write("\n\n");
    out.write("\n\n");
    out.write('\n');
    out.write("\n\n");
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');

/* ---------------------------------------------------------------------- */
/*  Stop caching the page                                                 */
/* ---------------------------------------------------------------------- */

response.setHeader("Pragma", "no-cache");
// The three headers ask browsers and proxies not to cache, so the page is rebuilt with current
// selections on every visit.
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

    out.write("\n\n");
    out.write("\n\n");
    // Set the content type for the HTTP Header
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
    out.write('\n');
    austin.context.AustinContext ctx=null;
    // Locking the session makes the check-then-create step atomic, so two concurrent requests from
    // one session share a single AustinContext instead of each storing its own.
    synchronized (session) {
      ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){
        try {
          // Creates the context by class name with this class's loader; any failure becomes a
          // ServletException and ends the request.
          ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception exc) {
		    throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }
    out.write('\n');

/* -------------------------------------------------------------------- */
/*  Redirect if not valid                                               */
/* -------------------------------------------------------------------- */

if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
{
    FuzaoRequest internal_request = new FuzaoRequest(request);

    // The requested URI goes through validateGotoURL before being stored, so the login page later
    // forwards to the validated form of this page's address.
    String defaultURL = internal_request.getRequestURI();
    defaultURL = ctx.getGUIContext().validateGotoURL(defaultURL);

    // we save the redirect URL in the context. then enter_login.jsp can
    // generate internally forward to the URL
    ctx.getGUIContext().setJSPForwardURL(defaultURL);
    out.write('\n');

  // Clearing the buffer drops the blank lines already written so the forward starts from an empty
  // response; the return skips the whole page, including the thread registration and the inner
  // finally below.
  out.clear();
  pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
  return;
}

 try {

// Registers this page with the current thread; paired with unregisterThread in the finally near
// the end of the page.
FuzaoThread.registerJSP( ctx.getPageURL(subMenu));

FuzaoRequest internal_request = new FuzaoRequest(request);

// Initialize performance context
ctx.getPerfLog().reset();
// Opens the outermost timing span, which is ended in the finally after the page body; the reset
// discards spans left from an earlier request on the same context.
ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

 // Check for access privilege
 if(subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
	&& ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
	  ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) +
	  	"__view")) == false
	&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
	&& subMenu != ResourceList.PAGE_OBJ_RENDERER
	&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
 	&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
	&& ctx.getPageId(subMenu).indexOf("HELP_") != 0
  )
 {
    // The flag is cleared when the page's "<pageId>__view" action is denied, unless the page is
    // one of the listed exempt pages or its id starts with "HELP_" (indexOf returns 0).
    ctx.setValid(false);
 }

 // if it is austin only page, and user is not austin, then
 // no privilege
 if((ctx.isAustin() == false && ctx.getPageAustinOnlyFlag(subMenu))
     && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
 {
    // Austin-only pages are refused to non-Austin users through the same flag, again exempting ids
    // that begin with "HELP_". A refused page still renders its header and footer; only the body
    // is replaced by a warning.
    ctx.setValid(false);
 }

  // Record the current submenu id.
  ctx.getGUIContext().setCurrentSubMenu(subMenu);

  // Company of the current context.
  int companyId = ctx.getCompanyId();

	// Declared here so the mapping block further down can use them; they stay null when the
	// privilege check fails.
	ObjectTypeBean obtBean = null;
	ObjectBean objectBean = null;
	ObjectGroupBean obgBean = null;
	SelectObjectType objectTypeBean = null;
	SelectObject selectObjectBean = null;
	SelectObjectGroup selectObectGroupBean = null;
    
    out.write("\n\n");
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write("\n\n");
    out.write('\n');
    // initialTime is captured early in the document so the client time printed in the footer
    // covers loading of the whole page.
    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Server-side timer stopped in the footer; its difference is printed into the page and
	// reported to AustinPerformance.
	AustinTimer timer = new AustinTimer();

   /* -----------------------------------------------------*/
   /* Set locale                                           */
   /* ---------------------------------------------------- */
   if (null != internal_request.getParameter("locale"))
   {
     String locale = internal_request.getParameter("locale");

     String language = "";
     String country = "";
     String variant = "";

     // extract the locale string components
     StringTokenizer st = new StringTokenizer(locale, "_");
     // Splits on underscores and takes at most three parts: "en_US" gives language "en", country
     // "US" and variant ""; any tokens after the third are ignored.
     if(st.hasMoreTokens())
     {
	language = st.nextToken();
	if(st.hasMoreTokens())
	{
	   country = st.nextToken();
	   if(st.hasMoreTokens())
	   {
	      variant = st.nextToken();
	   }
	}
     }

     Locale loc = new Locale(language, country, variant);
     // Stored on the session-scoped context rather than the request.
     ctx.getLocaleContext().setLocale(loc);
   }

   /* ---------------------------------------------------- */
   /* log for user activity                                */
   /* ---------------------------------------------------- */
   if ((((IUserData)ctx.getSecurityContext()).getLogFlag() & 1) == 1)
   {
     // Logging happens only when bit 0 of the user's log flag is set: a flag of 3 logs (3 & 1 ==
     // 1), a flag of 2 does not.
     int userId = ((IUserData)ctx.getSecurityContext()).getUserId();

     int pgId = subMenu;
     // Austin users record the company of the current context; other users record the company from
     // their own user data.
     int activityCompanyId =
       ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();

     // Writes one activity row per page view, holding the user, the company, this page's id and
     // the current time.
     GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, activityCompanyId,
                                            pgId,new java.util.Date()));
   }

   ctx.getLocalContext().setPage(subMenu);

    // Header timing span, ended after the breadcrumb script is written.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// setup a new look
if(null != internal_request.getParameter("display_look"))
{
   // Runs before the look's stylesheet is printed below, so a new look already applies to this
   // response.
   ctx.getGUIContext().buildLook(internal_request.getParameter("display_look"));
}



    out.write("\n\n\n<html>\n<head>\n<title>");
    out.print( Tools.displayTitle(ctx, subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print( Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print(UtilBean.getHeadFont());
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print( ctx.getGUIContext().getLook().getStyleSheet());
    out.write("\n\n");
    out.print( UtilBean.getAppFont(ctx));
    out.write("\n\n");
//
// Setup for resetting the session with the server every max_inactive_interval seconds.
//
String max_inactive_interval = Configuration.getValue("max_inactive_interval");
// 1800 seconds is the fallback passed to checkInt; a sixth of the interval, 300 s by default, is
// the warning lead time.
int reset_before = StringUtils.checkInt(max_inactive_interval, 1800);
int warning_interval = reset_before/6;   // In seconds, timer to warn user.

    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    // With the defaults, the client timer fires after (1800 - 300) * 1000 = 1,500,000 ms, and the
    // prompt shows 300/60 = 5 minutes; integer division truncates, so a 200 s lead would show 3
    // minutes.
    out.print( (reset_before - warning_interval) * 1000);
    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
    out.print( warning_interval/60);
    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (reset_before - warning_interval) * 1000);
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (reset_before - warning_interval) * 1000);
    // If the last post is more recent than the threshold, the timer is rearmed for only the
    // remaining time, which is the threshold minus the time since that post.
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (reset_before - warning_interval) * 1000);
    // Outside IE4, a small popup window holds the confirm dialog and a form that submits to
    // /blank.jsp; submitting it touches the server session.
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
    out.print( warning_interval/60);
    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (reset_before - warning_interval) * 1000);
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (reset_before - warning_interval) * 1000);
    // IE4 instead targets the form at a hidden iframe, so the reset happens without a visible
    // window.
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (reset_before - warning_interval) * 1000);
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (reset_before - warning_interval) * 1000);
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print( UtilBean.getToolbarPos(ctx));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
// sb holds the breadcrumb table, and cell accumulates its cells, built from the current page back
// toward the root.
StringBuffer sb = new StringBuffer();
StringBuffer cell = new StringBuffer();
 TopMenu2 submenu = ctx.getMenu(subMenu);
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(submenu.getColorSchemeName());  
    sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    cell.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    cell.append("<b><font color='#111111'>");
    cell.append(submenu.getMainPageName(ctx));
    cell.append("</font></b></td>");
    
    // Each pass puts a linked cell for the parent, plus a separator, in front of the cells built
    // so far. For menus A > B > C the result reads A, separator, B, separator, C, with only C
    // unlinked and stretched to full width. The topmost menu shows its own name; lower menus show
    // the name of their main page.
    while (submenu.getParentMenu() != null)
    {
      submenu = submenu.getParentMenu();
      String name = (null ==submenu.getParentMenu()) ? submenu.getName() : submenu.getMainPageName(ctx);
      StringBuffer tmpcell = cell;
      cell = new StringBuffer();
      cell.append("<td valign='middle' nowrap style='font-size:7pt'>");
      cell.append("<a target=rightframe href='");
      cell.append(ctx.getPageURL(submenu.getMainPageId()));
      cell.append("'>");
      cell.append("<b><font color='#111111'>");
      cell.append(name);
      cell.append("</font></b></a></td>");
      cell.append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>");
      cell.append(tmpcell);
    }
    sb.append(cell);
    sb.append("</tr></table>");
    
    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// Only pages flagged for adding emit script that registers a link to this page with the left
// frame's LastVisitedModule, after checking that each nested frame exists.
if (ctx.getPageAddFlag(subMenu))
{
  StringBuffer aStr = new StringBuffer();
    aStr.append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">");
    aStr.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
    aStr.append(ctx.getPageTitle(subMenu)).append("</td></a>");
String one_line = aStr.toString();
    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print( ctx.getPageId(subMenu));
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print( subMenu);
    out.write("', '");
    // The link HTML is escaped for JavaScript because it is inlined inside a single-quoted string
    // argument of addLink.
    out.print( StringUtils.escapeForJS(one_line));
    out.write("');\n           }\n        }\n    }\n");
} /* end if for page add flag */
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    // The breadcrumb HTML is written into the parent window's path_of_active_page element when
    // that element exists.
    out.print( sb.toString());
    out.write("\";\n    }\n}\n\n</script>\n\n");

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

// Body timing span, ended after the button list is written, whichever branch runs.
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

   // Do operation if access privilege has been granted

   if(ctx.isValid() == false)
   {
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,
		  "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
      // The checks above can only clear the flag, so this reset is what lets the next request on
      // the session start out valid again.
      ctx.setValid(true); // just one time
   }
   else
   {

    out.write('\n');
    out.write('\n');
    out.write('\n');
   BackLink backBtn = new BackLink(internal_request);
   ButtonList list = new ButtonList();
   
   // Defaults
   String doit = StringUtils.checkString(internal_request.getParameter("doit"), "-1");
   
   // Retrieve beans from SessionBeanBasket
   obtBean = SessionBeanBasket.getObtBean(ctx);
   objectBean = SessionBeanBasket.getObjectBean(ctx);
   obgBean = SessionBeanBasket.getObgBean(ctx);
   
   // Initialize select beans
   objectTypeBean = new SelectObjectType(ctx, obtBean);
   // The select beans wrap the basket beans; the object selector and the group selector both also
   // receive the object type bean.
   selectObjectBean = new SelectObject(ctx, obtBean, objectBean);
   selectObectGroupBean = new SelectObjectGroup(ctx, obgBean, obtBean);
 
   ISelectBean[] beans = { objectTypeBean, selectObjectBean, selectObectGroupBean };
   // The manager gets the three selectors in the order type, object, group; render writes the
   // selection UI, and isBeanSelected reports whether a group has been chosen.
   SelectBeanManager manager = new SelectBeanManager(
        ctx, internal_request, subMenu, " Object to Access Control Group Map", "", false, beans);

    out.write('\n');
    out.write('\n');
    out.print( manager.render(subMenu, "Object to Access-Control-Group Map", ""));
    out.write('\n');
    out.write('\n');

   // The mapping is saved only once a group is selected; earlier visits just render the selectors.
   // Everything below runs in one database transaction, so the group change and its save are
   // committed or rolled back together.
   if (manager.isBeanSelected(selectObectGroupBean))
   {

      // start a database transaction
      ctx.getDBContext().useTransaction(true);

      try
      {

	// The type id decides which interface the selected object is cast to. Each branch stores the
	// group id, calls toDB with 2, commits, and then prints a success message naming the object. A
	// type matching no branch writes nothing and commits nothing.
	if(null != obtBean) {
            int objTypeId = obtBean.getBean().getId();
            if(objTypeId == ObjectTypeInfo.Catalog)
            {
		ICatalog catBean = 
		    (ICatalog)objectBean.getBean();

                // Every branch writes the same group id; only the cast, the toDB signature and the
                // message label differ.
                catBean.setObjectGroupId(obgBean.getBean().getId());

                // Save it to the database.
                catBean.toDB(2);

                // Finish the database transaction and see the updates in database.
                ctx.getDBContext().commit();

                // Show the template
                out.println(UtilBean.showResult(ctx, 
		    "Catalog " + ((INamed) catBean).getName() + 
		    " successfully mapped to Access Control Group"));
            }
	    else if(objTypeId == ObjectTypeInfo.Hierarchy)
            {
		// Hierarchies, selections, imports and doc stores are all handled as ICategoryTree and
		// saved with an empty list and the OTHER save event.
		ICategoryTree hierBean = 
		    (ICategoryTree)objectBean.getBean();

                hierBean.setObjectGroupId(obgBean.getBean().getId());

                // Save it to the database.
                hierBean.toDB(2, new ArrayList<>(), 
                		SaveEventTypeEnum.OTHER_ENUM);

                // Finish the database transaction and see the updates in database.
                ctx.getDBContext().commit();

                // Show the template
                out.println(UtilBean.showResult(ctx, "Hierarchy " + ((INamed) hierBean).getName() + 
		    " successfully mapped to Access Control Group"));
            }
	    else if(objTypeId == ObjectTypeInfo.Selection)
            {
		// Selections take the same ICategoryTree path as hierarchies; only the message label
		// changes.
		ICategoryTree selBean = 
		    (ICategoryTree)objectBean.getBean();

                selBean.setObjectGroupId(obgBean.getBean().getId());

                // Save it to the database.
                selBean.toDB(2, new ArrayList<>(), 
                		SaveEventTypeEnum.OTHER_ENUM);

                // Finish the database transaction and see the updates in database.
                ctx.getDBContext().commit();

                // Show the template
                out.println(UtilBean.showResult(ctx, "Selection " + ((INamed) selBean).getName() + 
		    " successfully mapped to Access Control Group"));
            }
	    else if(objTypeId == ObjectTypeInfo.Import)
            {
		ICategoryTree impBean = 
		    (ICategoryTree)objectBean.getBean();

                impBean.setObjectGroupId(obgBean.getBean().getId());

                // Save it to the database.
                impBean.toDB(2, new ArrayList<>(), 
                		SaveEventTypeEnum.OTHER_ENUM);

                // Finish the database transaction and see the updates in database.
                ctx.getDBContext().commit();

                // Show the template
                out.println(UtilBean.showResult(ctx, "Import " + ((INamed) impBean).getName() + 
		    " successfully mapped to Access Control Group"));
            }
	    else if(objTypeId == ObjectTypeInfo.DocStore)
            {
		ICategoryTree docStoreBean = 
		    (ICategoryTree)objectBean.getBean();

                docStoreBean.setObjectGroupId(obgBean.getBean().getId());

                // Save it to the database.
                docStoreBean.toDB(2, new ArrayList<>(), 
                		SaveEventTypeEnum.OTHER_ENUM);

                // Finish the database transaction and see the updates in database.
                ctx.getDBContext().commit();

                // Show the template
                out.println(UtilBean.showResult(ctx, "DocStore " + ((INamed) docStoreBean).getName() + 
		    " successfully mapped to Access Control Group"));
            }
 	    else if(objTypeId == ObjectTypeInfo.Workflow)
	    { 
		// Workflows and collaboration areas use the one-argument toDB, as catalogs do.
		IWorkflow workflowBean =
		    (IWorkflow)objectBean.getBean();
		workflowBean.setObjectGroupId(obgBean.getBean().getId());

		// Save it to the database.
		workflowBean.toDB(2); ctx.getDBContext().commit();

				// Show the template
		out.println(UtilBean.showResult(ctx, "Workflow " + ((INamed) workflowBean).getName() + 
						" successfully mapped to Access Control Group"));
	    }
	    else if(objTypeId == ObjectTypeInfo.CollaborationArea)
	    {
		ICollaborationArea collaborationAreaBean =
		    (ICollaborationArea)objectBean.getBean();
		collaborationAreaBean.setObjectGroupId(obgBean.getBean().getId());

		// Save it to the database
		collaborationAreaBean.toDB(2);

		// Finish the database transaction and see the update in database
		ctx.getDBContext().commit();

				// Show the template
		out.println(UtilBean.showResult(ctx, "CollaborationArea " + collaborationAreaBean.getName() + 
					" successfully mapped to Access Control Group"));
	    }
	}
      }
      catch (Exception exc)
      {
       // Any exception from the casts, saves or commit ends up here and is shown as a generic
       // problem message, and the rest of the page still renders.
       logger.error("Error when trying to map object to access control group " + exc);

       // Rollback the database transaction. The database transaction will be cleaned up
       // automatically in the finally block.
       ctx.getDBContext().rollback();

        // Show the error template
       out.println(UtilBean.showResult(ctx, "Problem mapping object to Access Control Group"));

      }
      finally
      {
	// Runs on both paths, after either the commit or the rollback.
	ctx.getDBContext().cleanUp();
      }
   }

   // The back button is added whether or not a mapping was saved.
   list.addButton(ctx, backBtn);

    out.write('\n');
    out.print( list);
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write("\n\n\n<!-- start footer -->\n\n");

   } /* end if for user access privilege */

ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

    // Client time runs from the initialTime set in the head to the moment the browser reaches this
    // script.
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Failures while reporting timing are only printed, so they never turn the finished page into the
// error page.
try
{
  timer.stop();
  out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
  AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable t)
{
  t.printStackTrace();
}

    out.write("\n// alert(sPerformance);\n</script>\n\n");
    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));  
    out.write("       \n\n</body>\n</html>\n");
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write("\n\n");
    out.write('\n');
 } // end try block
	 catch(Throwable e) {
    // The default error output is a script that sends the top window to the static error page.
    String sTmp = new StringBuffer().append("<script language=\"JavaScript\">\n").append(
      "top.document.location.href = \"").append(Tools.getURL(ctx, 
        ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
    String generatedStr = sTmp;
    try {
      // Only exceptions that are not AustinException are logged at this point.
      if (!(e instanceof AustinException)) {
        Logger ca = Logger.getLogger("jsp.footer");
        ca.error("Not an AustinException" , e);
      }
      String configuration = Configuration.getValue("exception_visible","");
      // When exception_visible is "true" and the user is an Austin user, the stack trace replaces
      // the redirect script.
      if ("true".equals(configuration) && ctx.isAustin()) {
        CharArrayWriter caw = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter(caw);
        e.printStackTrace(pw);
        sTmp = UtilBean.showError(ctx,caw.toString());
        pw.close();
        generatedStr = sTmp;
      }
    }
    catch(Throwable e2) {
    }
    finally {
      // Printed in a finally, so the redirect script is still written if logging or formatting the
      // trace fails.
      out.println(generatedStr);
    }
  }
  finally {
    // First releases the page's database work, then opens a separate transaction just to write the
    // performance log, so timing data commits independently of the page's data.
    try {
      ctx.getDBContext().cleanUp();

      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    }
    catch (Throwable t) {
      // A failure while saving performance data rolls back only that transaction and is logged
      // under jsp.footer.
      ctx.getDBContext().rollback();
      t.printStackTrace();

      Logger ca = Logger.getLogger("jsp.footer");
      ca.error("Performance: rollback", t);
    }
    finally {
      ctx.getDBContext().cleanUp();
    }

    // Runs after both normal completion and the error path, undoing the registration made at the
    // start of the try.
    FuzaoThread.unregisterThread();
  }

 /**
  * if there are complusary forward instruction we will process it here
  */
 if(null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
  // With no forward set on the GUI context, the page is complete and the request ends here.
  out.write('\n');
  out.write('\n');
  out.write('\n');
  return;
 }

 String forwardQueryString = "";
 HashMap kv = ctx.getGUIContext().getJSPForwardParams();
 
 // Builds the query string from the forward parameters: the first entry gets "?" and the rest get
 // "&", so {a=1, b=2} gives "?a=1&b=2". The order follows HashMap iteration, not insertion.
 if(null != kv && kv.size() > 0) {
  Set kvSet = kv.entrySet();
  int count = 0;
  for(Iterator i =kvSet.iterator(); i.hasNext(); ) {
   Map.Entry me = (Map.Entry)i.next();
   String key = (String)me.getKey();
   String value = (String)me.getValue();
   if(count == 0) { 
    forwardQueryString += ("?" + key + "=" +  value + "");
   } else {
    forwardQueryString += ("&" + key + "=" +  value + "");
   }
   count += 1;
  }
 }

  // Clears the page output so the forward target writes into an empty response.
  out.clear();
pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forwardQueryString); 
        } catch (Exception t) {
            // Restores the base writer, discards any buffered page output, and passes the
            // exception to the container's page-exception handling.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        }
        finally {
            if (out instanceof JspWriterImpl)
                ((JspWriterImpl)out).flush();
            // On every path, including the login redirect and the forwards, flushes what remains
            // and returns the page context to the factory.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
    }
