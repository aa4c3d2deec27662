/*
 * Serves the catalog delete page: each request gets or creates a per-session context, sends
 * unauthenticated users to the login page, checks page access and writes the page header with a
 * session time-out script and a menu path. The body shows a catalog explorer, refuses deletion
 * when the user lacks the group privilege, when the catalog has child catalogs or when
 * collaboration areas use it, and otherwise offers a confirmed delete button. When the delete form
 * comes back at sequence 5, the page removes the catalog's bookmarks and inserts an immediate
 * delete job with one schedule. A footer reports timings, commits the performance log and then
 * follows any forward URL set in the GUI context.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.CatalogAttributeEnum;
import austin.enum_.gen.ExecutableEnum;
import austin.enum_.gen.ScheduleTypeEnum;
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
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCtg;
import austin.selectBeans.SelectCtgVersion;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.util.common.Attributes;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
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

import trigo_content.interfaces.ICatalog;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.Job;
import trigo_scheduler.common.Schedule;

import trigo_workflow.interfaces.ICollaborationArea;

/**
 * The container calls _jspService once per request; the only instance state is the init flag, so
 * everything request-specific lives in locals and in the session context.
 */
public class cat_delete extends HttpJspBase {

    /**
     * Page id passed to nearly every context call below: it picks the page URL, title, menu,
     * access checks, activity log entry and performance log labels.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_DELETE;

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/cat_delete.jsp#1 $";
  static final String cvsTagName = "$Name$";

	private boolean _jspx_inited = false;

	/**
	 * Synchronized so the flag is set once even if two requests arrive together; it guards no
	 * other work.
	 */
	public final synchronized void _jspx_init() throws JasperException {
		if (!_jspx_inited) {
			_jspx_inited = true;
		}
	}

	/**
	 * Escapes the five HTML-special characters so catalog and collaboration area names print as
	 * text; for example A&B "x" becomes A&amp;B &quot;x&quot;. A null input gives null back rather
	 * than an empty string.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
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
	PageContext pageContext = null;
	HttpSession session = null;
	AustinContext ctx = null;
	javax.servlet.ServletContext application = null;
	javax.servlet.ServletConfig config = null;
	JspWriter out = null;
	Object page = this;


    try {
			_jspx_init();
			_jspxFactory = JspFactory.getDefaultFactory();
      // The content type is set again further down with Const.CHARSET_VALUE; the later call wins
      // because the 8192-byte buffer has not been committed yet.
      response.setContentType("text/html;charset=ISO-8859-1");
			// The arguments ask for a session, an 8192-byte buffer and auto-flush; the session is
			// needed right away to find the context.
			pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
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

				// no cache
				response.setHeader( "Pragma", "no-cache" );
				// These three headers keep browsers and proxies from reusing a stale copy, which
				// matters because the page shows catalog state that a delete changes.
				response.setHeader( "Expires", "-1" );
				response.setHeader( "Cache-Control", "no-cache" );
				
		 
      out.write("\n\n");
      out.write("\n\n");

	    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
        
      out.write("\n");

	// check if session is valid; if not, forward to the login page

	boolean isNewCtx = false;

  ctx = null;
  // Locking on the session keeps two concurrent requests from the same browser from each creating
  // a separate context and overwriting the other's attribute.
  synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
      isNewCtx = true;
      try {
        // Beans.instantiate uses this class's loader; any failure is wrapped in a ServletException
        // so the request stops before any page content is written.
        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
      } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }

      out.write("\n");

  if ( !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() )
  {
    // remember the requested page so it can be shown after signing in
    FuzaoRequest saveRequest = new FuzaoRequest(request);
    // The requested URI is passed through validateGotoURL and stored as the forward URL, so after
    // signing in the user can be returned to this page.
    String gotoURL = ctx.getGUIContext().validateGotoURL(saveRequest.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(gotoURL);

    out.write("\n");
    // The buffer is cleared before forwarding because a forward may not carry output from this
    // page; the return skips all page logic.
    out.clear();
    pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;

	}

    try {

		// Registers the request's thread under this page URL; the matching unregisterThread call
		// sits in the outer finally so it runs even when the body throws.
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

            // Resetting first drops entries from earlier requests in the session; the Page:: entry
            // begun here is ended only in the finally block near the end.
            ctx.getPerfLog().reset(); 
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

            // Check if user has privileges for accessing current page

            boolean accessDenied = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
            && (false == ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
            && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
            && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
            && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

            // do not allow access to austin only pages
            boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

            // help pages are displayed for all users
            if ((accessDenied || austinOnlyDenied) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                // Only marks the context; the page still renders its header and the body check
                // below prints the warning instead of the page logic. A page id starting with
                // HELP_ (indexOf equals 0) is never blocked.
                ctx.setValid(false);
            }

            ctx.getGUIContext().setCurrentSubMenu(subMenu);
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
      
  // start out logging performance...
  AustinTimer austinTimer = new AustinTimer();

      // locale parameter has the form language_country_variant
      if (null != fuzaoRequest.getParameter("locale")) {
          // The value is split on underscores into language, country and variant; for example
          // fr_CA gives Locale("fr","CA",""), and a bare de gives Locale("de","",""). Tokens after
          // the third are ignored.
          String locale_str = fuzaoRequest.getParameter("locale");
          String country = "";
          String lang = "";
          String variant = "";
          StringTokenizer _localestr = new StringTokenizer(locale_str, "_");
          if (_localestr.hasMoreTokens()) {
              lang = _localestr.nextToken();
              if (_localestr.hasMoreTokens()) {
                  country = _localestr.nextToken();
                  if (_localestr.hasMoreTokens()) {
                      variant = _localestr.nextToken();
                  }
              }
          }
          ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
      }

      // log the user activity if enabled
      if (0x0001 == (0x0001 & ((IUserData) ctx.getSecurityContext()).getLogFlag())) {
          int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
          // When isAustin() is true the row is stored under the context's current company id,
          // otherwise under the user's own company id.
          int effectiveCompanyId = ctx.isAustin()? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId(); 
          GenSecLogUseractivityTable.insert( ctx,
                                  new GenSecLogUseractivity(  userId,
                                  effectiveCompanyId,
                                  subMenu,
                                  new Date()));
      }

    ctx.getLocalContext().setPage(subMenu);
  
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
 
  // The look is rebuilt before any head markup is written, because the stylesheet printed below
  // and the paragraph and scroller helpers later all come from getLook().
  if( null != fuzaoRequest.getParameter("display_look") ) {
       ctx.getGUIContext().buildLook( fuzaoRequest.getParameter("display_look"));
   }

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");

  
          // Read in seconds from configuration with 1800 as the value checkInt falls back to; the
          // warning window is one sixth of it.
          int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); // sec
      
    int displayInterval = maxInactiveInterval / 6; // sec    

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // With the 1800-second value, displayInterval is 300, so the timers fire after (1800 - 300)
      // * 1000 = 1500000 ms and the prompt says 300 / 60 = 5 minutes remain.
      out.print((maxInactiveInterval - displayInterval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(displayInterval / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - displayInterval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - displayInterval) * 1000);
      // When the timer fires early, it re-arms for the remaining gap, the warning time minus the
      // time since the last post, so the prompt appears only after real inactivity.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - displayInterval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(displayInterval / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - displayInterval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - displayInterval) * 1000);
      // The client script picks one of two reset paths: IE4 submits a form into a hidden iframe,
      // other browsers open a small popup that submits the reset form and then closes.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - displayInterval) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - displayInterval) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // build the path of the active page, from the top menu down to the current page
  StringBuffer linksInPath = new StringBuffer();
  StringBuffer linkPart = new StringBuffer();
  // Builds the menu path starting from the current page and walking up through parent menus, so
  // each parent's cell is placed in front of what was built so far.
  TopMenu2 topMenu = ctx.getMenu(subMenu);
  IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());
  linksInPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  linkPart.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  linkPart.append("<b><font color='#111111'>"); // navfont
  linkPart.append(topMenu.getMainPageName(ctx));
  linkPart.append("</font></b></td>");
  while (topMenu.getParentMenu() != null) {
      topMenu = topMenu.getParentMenu();

      // The topmost menu shows its name, every other level its main page name. For a chain Root >
      // A > current page, the loop first prepends A's linked cell and a separator, then Root's,
      // giving Root, separator, A, separator, current page.
      String pageTitle = (null == topMenu.getParentMenu()) ? topMenu.getName() : topMenu.getMainPageName(ctx);
      StringBuffer previousPart = linkPart;
      linkPart = new StringBuffer();
      linkPart.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
      linkPart.append(ctx.getPageURL(topMenu.getMainPageId()));
      linkPart.append("'><b><font color='#111111'>"); // navfont
      linkPart.append(pageTitle);
      linkPart.append("</font></b></a></td>");
      // Each separator is placed between a parent's cell and the part that follows it, so there is
      // none after the last cell.
      linkPart.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
      linkPart.append(previousPart);
  }
  linksInPath.append(linkPart);
  linksInPath.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // add link

    if (ctx.getPageAddFlag(subMenu)) {
        // Offered only for pages whose add flag is set; the link markup is escaped for JavaScript
        // because it is placed inside a single-quoted string literal in the script written below.
        String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
            "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
            + ctx.getPageTitle(subMenu)
            + "</td></a>";

        String jsEscapedLink = StringUtils.escapeForJS(link);
        
        {

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      // The script walks nested frames and adds the link only if every frame and the
      // LastVisitedModule instance exist, so the page also works outside that frame layout.
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(jsEscapedLink);
      out.write("');\n           }\n        }\n    }\n");

        }

    }

      // Puts the menu path into the parent window's path_of_active_page element when both the
      // parent and that element exist.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(linksInPath.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));              

    // Set false by the access check above; it is reset to true right after the warning so the
    // denial applies to this request only.
    if (!ctx.isValid()) { // security check

      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
      ctx.setValid(true); // fail only once...

    } else { // security test


      out.write("\n");

    // Page Logic

  out.write("\n\n\n<script language=\"JavaScript\">\n\nfunction submit_schedule_information_form(id)\n{\n    var f = document.schedule_information_form;\n    f.sch_id.value = id;\n    f.submit();\n    return true;\n}\n\n\nfunction submit_delete_catalog_form() {\n    var f = document.delete_catalog_form;\n    var msg = 'Are you sure you wish to delete the selected catalog ? This operation is NOT REVERSIBLE.';\n    if (confirm(msg)) {\n        f.submit();\n    }\n    else {\n        alert('Delete operation canceled. No modification has been made to the catalog.');\n    }\n}\n\n</script>\n\n");

// Stays true unless the catalog lookup fails; the explorer, forms and delete job are all skipped
// when it is false.
boolean catalogFound = true;     // catalog has been found

// The catalog bean comes from the session basket, so a catalog chosen on an earlier request is
// still held in it when this request carries no valid catalog_id.
CatalogBean ctgBean = SessionBeanBasket.getCtg(ctx);
BackLink bl = new BackLink(fuzaoRequest);
// Back link to this page used by the schedule and details forms, so those pages can return here.
BackLink linkToEdit = bl.addNewLink(Tools.getURL(ctx, subMenu), " Catalog Delete", "");
ButtonList buttonList = new ButtonList();

int catalogId = Checks.checkCatalogId(fuzaoRequest.getParameter("catalog_id"));
// The security object for the Catalog__delete action is handed to the catalog selector.
Object secObject = ((ISecurityAccessHandler) ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__delete);
SelectCtg selectCtg = new SelectCtg(ctx, ctgBean, secObject);
new SelectCtgVersion(ctx, ctgBean, false);
ISelectBean[] selectBeans = new ISelectBean[] {selectCtg};
SelectBeanManager manager = new SelectBeanManager(ctx, fuzaoRequest, subMenu, " Catalog Explorer", "", false, selectBeans);

// The back-link button is added first, so it stays ahead of any edit or delete button added later.
buttonList.addButton(ctx, bl);

// Only an id accepted by isCatalogIdValid is looked up; on success setSequence(2) moves the
// explorer to the catalog-selected step, and on an AustinException the not-found warning is
// printed and catalogFound goes false.
if (Checks.isCatalogIdValid(catalogId)) {
    try {
        ctgBean.setBean(ctx.getCatalogMgr().getCatalogById(catalogId));
        manager.setSequence(2); // set context of catalog explorer
    } catch (AustinException ae) {
      catalogFound = false;

      out.write("\n\n            <table width='100%' border='0' cellspacing='1' cellpadding='0' bgcolor='#000000'><tr><td>\n            <table width='100%' border='0' cellspacing='0' cellpadding='3' bgcolor='#dddddd'><tr><td>\n            <img src='/locales/en_US/images/newlook/warning_icon.gif' border='0'>\n            <font color='DD0000'><b>\n            Catalog not found. Please make sure the catalog you are trying to delete has not already\n            been deleted.\n            </b></font>\n            </td></tr></table></td></tr></table>\n\n            ");
    }
}
// Read after the lookup so it reflects either the newly found catalog or whatever the session bean
// held before.
ICatalog catalog = ctgBean.getBean();

boolean privileged = true;   // user Privileges are Ok

// The group privilege check runs only once the explorer is at step 2 or later; a lookup catalog,
// where isLkp() is true, is never refused on this check.
if(manager.getSequence() >= 2) {
    int objGroupId = ((IContainer)catalog).getObjectGroupId();
    if (!catalog.isLkp() &&
            !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__delete, objGroupId))
        privileged = false;
}
boolean copyAllowed = true;
// A user without the delete privilege sees only this message; the explorer, forms and delete job
// are all skipped for this request.
if (!privileged) {
    // User has no privileges to delete catalog
    out.println(UtilBean.showResult(ctx, "You do not have enough privileges to delete the catalog (" + escapeHtml(((INamed) catalog).getName()) + ")."));
}
else if (catalogFound) {

        // show the Explorer

      out.write("\n\n            ");
      // The explorer is rendered before the child and collaboration checks, so those warnings
      // appear below it.
      out.print(manager.render(subMenu, "Choose a Catalog to Delete", ""));
      out.write("\n\n            ");
      
    ICatalog mainCatalog = ctgBean.getBean();
    // Step 2 means a catalog is selected but not yet confirmed; deletion is offered only here,
    // after the checks below.
    if (manager.getSequence() == 2) {

        // a catalog has been selected
        if (((IContainer)mainCatalog).getAttributeValues( ((austin.enum_.Enum) CatalogAttributeEnum.CHILD_CATALOG_IDS_ENUM).db ) != null &&
                ((IContainer)mainCatalog).getAttributeValues( ((austin.enum_.Enum) CatalogAttributeEnum.CHILD_CATALOG_IDS_ENUM).db ).size() > 0) {
            // We cannot delete Catalog that has Child Catalogs
            out.write("\n\n                    <table width='100%' border='0' cellspacing='1' cellpadding='0' bgcolor='#000000'><tr><td>\n                    <table width='100%' border='0' cellspacing='0' cellpadding='3' bgcolor='#dddddd'><tr><td>\n                    <img src='/locales/en_US/images/newlook/warning_icon.gif' border='0'>\n                    <font color='DD0000'><b>\n                    Cannot delete a catalog which has Child Catalogs.  Please delete the child catalogs first.<br>\n                    </b></font>\n                    </td></tr></table></td></tr></table>\n\n                    ");

          buttonList.addSpace();
          buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_EDIT_CTG_ATTRIBS),
                  "edit catalog attributes", "onClick=\"document.catalog_details_form.submit(); return false\"", true));

        } else {                          // no Child Catalogs

            out.write("\n\n                    <table width='100%' border='0' cellspacing='1' cellpadding='0' bgcolor='#000000'><tr><td>\n                    <table width='100%' border='0' cellspacing='0' cellpadding='3' bgcolor='#dddddd'><tr><td>\n                    <img src='/locales/en_US/images/newlook/warning_icon.gif' border='0'>\n\n                    ");

            // Any collaboration area using the catalog blocks deletion; each area's name is
            // listed, escaped, and no delete button is added in that branch.
            ICollaborationArea[] ICollaborationAreas = ((IContainer)catalog).getCollaborationAreas();
            
            // a catalog used by collaboration areas cannot be deleted
            if (ICollaborationAreas != null && ICollaborationAreas.length > 0) {
                out.write("\n                    <font color='DD0000'><b>&nbsp;\n                ATTENTION!!! Following collaboration area(s) are using this catalog.<br>\n                    Please delete these collaboration area(s) before deleting this catalog.<br>\n                    </b></font>\n                        ");                
                for (int i=0; i<ICollaborationAreas.length; i++) {
                    out.write("\n                            <font color='000000'><b>&nbsp;\n                            ");
                    out.print(escapeHtml(ICollaborationAreas[i].getName()));
                    out.write("\n                            </b></font><br>\n                        ");

                }                          
            }else {
            
                out.write("\n\n                    <font color='DD0000'><b>&nbsp;\n                USE WITH CAUTION !!! This operation is not reversible.<br>\n                    Clicking the button above will delete catalog '");
                out.print(escapeHtml(((INamed) mainCatalog).getName()));
                out.write("' and all its content with no possibility to undo.<br>\n                    </b></font>\n                    </td></tr></table></td></tr></table>\n\n                    ");

                // The delete button calls submit_delete_catalog_form, which asks for confirmation
                // before posting delete_catalog_form with sequence 5.
                buttonList.addSpace();
                buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(
                        ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), "onClick=\"submit_delete_catalog_form(); return false\"", true));
            }
        }
        // end (Has Child Catalogs)
    }
    
    // delete catalog job
    if (manager.getSequence() == 5 && catalogFound) {
        try {
            // clean up bookmarked catalog
            QueryExec.deleteBookmarkForCatalog(ctx, ctx.getCompanyId(), "%ctg_id=" + ((IUnique)mainCatalog).getId() + "&%");

            int userId = ((IUserData) ctx.getSecurityContext()).getUserId();

            ExecutableEnum eDelete = ExecutableEnum.CATALOG_DELETE_ENUM;
            Attributes attrs = new Attributes();
            attrs.addToValues("catalog_id", ((IUnique)mainCatalog).getId());
            // The job is created for the delete executable with the catalog id as its only
            // attribute, owned by the current user and the effective company id.
            Job job = new Job(ctx, eDelete, "Deleting Catalog: <b>" + ((INamed) mainCatalog).getName(), userId,
                              ((IUserData) ctx.getSecurityContext()).getEffCmpId(), attrs, 'N');
            String exeDescr = "Catalog Delete";
            // A schedule id of -1 is passed for a schedule that does not exist yet; the immediate
            // type asks for the job to run without waiting.
            Schedule sch = new Schedule(ctx, -1, exeDescr, ScheduleTypeEnum.IMMEDIATE_ENUM);
            job.addSchedule(sch);

            // Inserting into database the Job with these Schedules
            job.insertToDb();

            // The schedule id is read only after insertToDb and is placed into the view button's
            // URL as sch_id.
            String sch_id = "" + sch.getScheduleId();
            String viewSchLink = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SCHEDULE_VIEW), "onClick=\"parent.location='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP)+ "?sch_id=" + sch_id + "'; return false;\"",
                                true);

            out.println(UtilBean.showResult(ctx, "Your request for catalog delete has been scheduled. Please click the following button " + viewSchLink + " to check the schedule status."));

        }
        catch (AustinException ae) {
            // Any AustinException from bookmark cleanup, job creation or the insert ends here with
            // one error message; no step before the failure is undone in this block.
            out.println(UtilBean.showError(ctx, "Failed to schedule Catalog delete"));
        }
    }

      // These three forms are the targets of the page's scripts and buttons: the delete form
      // carries sequence 5, the schedule form gets sch_id filled in by
      // submit_schedule_information_form, and the details form carries the catalog id.
      out.write("\n            <form method='post' name='delete_catalog_form' action=\"");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("\">\n            <input type='hidden' name='sequence' value='5'>\n            ");
      out.print(bl.getIntoForm());
      out.write("\n            </form>\n\n\n            <form method=post name=schedule_information_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
      out.write(" '>\n            <input type=hidden name=sch_id>\n            ");
      out.print(linkToEdit.getIntoForm());
      out.write("\n            </form>\n\n            <form method='post' name='catalog_details_form' action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATALOG_DETAIL));
      out.write("\">\n            <input type='hidden' name='catalog_id' value=\"");
      // With no catalog in the bean the hidden catalog_id is left empty rather than dereferencing
      // null.
      out.print(mainCatalog != null ? "" + ((IUnique)mainCatalog).getId() : "");
      out.write("\">\n            ");
      out.print(linkToEdit.getIntoForm());
      out.write("\n            </form>\n\n            ");

    } // catalogFound

      out.write("\n\n");

    // The scroller is given the finished button list, so every button added in the branches above
    // must be added before this line.
    out.println(ctx.getGUIContext().getLook().getScroller( subMenu, buttonList ));

  out.write("\n\n");
out.print(buttonList);

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

    }

// Ends the body timer begun before the security check; it runs whether the body showed the warning
// or the page logic.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client time is measured from the initialTime variable set near the top of the page; server
      // time is appended below from the timer started before the header.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

      // Errors from stopping the timer or updating the performance statistics are printed and
      // ignored, so they cannot replace the finished page with the error page.
      try {
        austinTimer.stop();
        out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
        AustinPerformance.update(subMenu, austinTimer.getDiff());
      }
      catch ( java.lang.Throwable exp)
      {
        exp.printStackTrace();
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
    
    } catch (Throwable th) {
        
        // By default the browser's top window is sent to the static error page;
        // non-AustinException failures are also logged.
        String forwardScript = 
            "<script language=\"JavaScript\">\n"
          + "top.document.location.href = \"" + Tools.getURL(ctx,
            ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
          + "</script>\n";        
        try {
            if (!(th instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException", th);
            }
            
            // Only when exception_visible is configured as "true" and isAustin() is true does the
            // stack trace replace the redirect script in the response.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                // show the stack trace instead of forwarding to the error page
                CharArrayWriter ws = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(ws);
                th.printStackTrace(pw);
                forwardScript = UtilBean.showError(ctx, ws.toString());
                pw.close();
            }
        } catch (Throwable th1) {
        
        } finally {  
            // In finally, so some response, the redirect or the stack trace, is always written
            // even if logging or building the trace fails.
            out.println(forwardScript);
        }
    } finally {
    try {
        // The page timer is ended before the dump so the dump includes the whole page; cleanUp,
        // useTransaction and commit are then done on the DB context in that order.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    }
    catch (Throwable th)
    {
        // A failure anywhere in the block rolls the transaction back and is logged, and the inner
        // finally cleans the DB context up again in every case.
        ctx.getDBContext().rollback();
        th.printStackTrace();
        Logger logger= null;
        logger = Logger.getLogger("jsp.footer");
        logger.error("Performance: rollback", th);
    }
    finally {
       ctx.getDBContext().cleanUp();
    }
		// Pairs with registerJSP at the start of the page logic and runs whether or not the page
		// logic failed.
		FuzaoThread.unregisterThread();
    }

	// jsp forward, pass parms into url of jsp forward (if they exist!)
	if((null == ctx) 
			|| (null == ctx.getGUIContext())
			|| !ctx.getGUIContext().isJSPForwardSet() ) { 

      out.write("\n");
      out.write("\n");
      out.write("\n");
 return;
	}

	StringBuffer forwardParms = new StringBuffer("");
	HashMap parms = ctx.getGUIContext().getJSPForwardParams();
	// Builds the query string from the forward parameters: the first pair gets "?" and the rest
	// "&", so {a=1, b=2} becomes ?a=1&b=2, in the map's iteration order.
	if((null != parms) && (0 < parms.size()) )
	{
		int count = 0;
		Set pairs = parms.entrySet();
		for( java.util.Iterator itr = pairs.iterator(); itr.hasNext();)
		{
			Map.Entry entry = (Map.Entry) itr.next();
			String key   = (String) entry.getKey();
			String value = (String) entry.getValue();
			String addSep = null;
			if( 0  == count )
			{
				addSep = "?";
			}
			else
			{
				addSep = "&";
			}

			forwardParms.append(addSep + key + "=" + value + "");
			
			count++;	
		} // end for
	} // end if
      // The page output is cleared before forwarding so the target page writes the response on its
      // own.
      out.clear();
      pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + forwardParms.toString() + "");
      return;

    } catch (Exception ex) {
			// Discards buffered output before handlePageException, so an error page is not
			// appended to a half-written page.
			if (out != null && out.getBufferSize() != 0) {
				out.clearBuffer();
			}
			if (pageContext != null) {
				pageContext.handlePageException(ex);
			}
    } catch (Error err) {
			// Errors are rethrown as they are, and any other Throwable is wrapped in a
			// ServletException.
			throw err;
    } catch (Throwable t) {
			throw new ServletException(t);
    } finally {
			// In finally, the writer is flushed and the page context released even when an
			// exception was handled or rethrown.
			if (out instanceof JspWriterImpl) 
			{
				((JspWriterImpl) out).flush();
			}
			if ( _jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
    }
}
