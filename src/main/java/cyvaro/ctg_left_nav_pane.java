/*
 * Renders the left navigation pane as an HTML page for the user whose context is kept in the
 * session. The request path runs in this order: it gets or creates the session's AustinContext and
 * forwards unauthenticated users to the login page. It then checks view access, applies an
 * optional "language" locale, and writes the head, the localized JS strings, the user bar and the
 * module picker. Next it emits a script that rebuilds each saved left-pane window read from the
 * database, followed by the web-action forms. Rendering failures write a script that redirects to
 * the static error page, and a finally block closes the performance log, handles the database
 * context and unregisters the thread. After that, any JSP forward recorded on the GUI context is
 * followed, with its parameters appended as a query string.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.error.AustinException;
import austin.gendb.GenPerLftLeftnav;
import austin.gendb.GenPerLftLeftnavTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.gen.CatItemListWA;
import austin.web.webactions.gen.CategoryDataEntryWA;
import austin.web.webactions.gen.EditCategoryInDataEntryScreenWA;
import austin.web.webactions.gen.EditCategoryWA;
import austin.web.webactions.gen.ModifyItemInDataEntryScreenWA;
import austin.web.webactions.gen.ModifyItemWA;
import austin.web.webactions.gen.ModifyUserInDataEntryScreenWA;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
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

import trigo_element.interfaces.IContainer;

/**
 * Servlet for the page; the container calls _jspService once per request, and every per-request
 * value lives in that method's locals rather than in fields.
 */
public class ctg_left_nav_pane extends HttpJspBase {

  /**
   * Page object id that drives this page's access check, title, form URL, performance-log label
   * and the GUI context's current submenu; static and non-final, so assigning it would change
   * every request of every instance.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CTG_LEFT_NAV_PANE;

  public ctg_left_nav_pane( ) {
  }

  /**
   * Set once by _jspx_init; nothing else reads it.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so concurrent first requests flip the flag at most once; it performs no other
   * setup.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Replaces the five HTML-significant characters with entities so names can go both into element
   * text and into a single-quoted alt attribute; for example O'Neil & Co becomes O&#39;Neil &amp;
   * Co. String.valueOf turns a null argument into the text "null" instead of throwing.
   */
  private static String escapeHtml(String s) {
    String text = String.valueOf(s);
    // The initial capacity equals the input length; the buffer grows when entities make the output
    // longer.
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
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

  /**
   * Outer try covers the whole request; its catches hand Exceptions to the page context's
   * exception handling, rethrow Errors and wrap anything else, and its finally always flushes the
   * writer and releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // This content type is replaced by the Const.CHARSET_VALUE one further down; the replacement
      // takes effect because only buffered newlines have been written by then and the response is
      // not yet committed.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are: no error page URL, a session is required, an 8192-character buffer, and
      // autoflush on. The out.clear() calls before each forward depend on this buffer not having
      // been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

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
        // No-cache headers make the browser fetch the pane again on every visit; they must be set
        // before any output is committed.
        response.setHeader("Pragma","no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");

    // Final content type, using the application's configured charset in place of the earlier
    // ISO-8859-1.
    response.setContentType( new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString() );
    out.write('\n');
AustinContext austinCtx=null;
//authentication and authorization
Object sync = session;
synchronized (sync) {
	austinCtx=(AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
// Only the first request of a session creates the context, using this class's loader; a creation
// failure becomes a ServletException and ends the request.
if (austinCtx == null)
 {
 try {
austinCtx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
 } catch (Exception e) {
 throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
 }
// Stored under "ctx" in session scope, so later requests in the same session reuse the same
// context, including its security, locale and GUI state.
pageContext.setAttribute("ctx", austinCtx, PageContext.SESSION_SCOPE);
 }
};
			out.write('\n');
	// When authentication is not valid, the requested URI (after validateGotoURL) is saved as the
	// forward URL and the buffered output is cleared before forwarding to the login page. Because
	// the return comes before the inner try, the performance log, database cleanup and thread
	// unregistration below do not run for this path; only the outer finally does.
	if (!((ISecurityAuthenticationHandler)austinCtx.getSecurityContext()).isValid())
		{
		FuzaoRequest fuzaoReq = new FuzaoRequest(request);
		String strNewPageURL = (fuzaoReq.getRequestURI());
		strNewPageURL = austinCtx.getGUIContext().validateGotoURL(strNewPageURL);
		austinCtx.getGUIContext().setJSPForwardURL(strNewPageURL);
			out.write('\n');
		out.clear();
		pageContext.forward(""+Tools.getURL(austinCtx,  ResourceList.PAGE_OBJ_ENTER_LOGIN )+"");
		return;
		}
	try
	{
	// Registers this page with the current thread; the finally block further down pairs it with
	// FuzaoThread.unregisterThread.
	FuzaoThread.registerJSP(austinCtx.getPageURL(subMenu));
	FuzaoRequest fuzaoReq = new FuzaoRequest(request);
	// Reset and begin must run before the rendering; the finally block ends the log with the
	// identical "Page::" + URL label.
	austinCtx.getPerfLog().reset();
	austinCtx.getPerfLog().begin("Page::" + austinCtx.getPageURL(subMenu));

	// A few page ids pass without any check; for every other page the security handler is asked
	// about the action id formed from the page id plus "__view", so a page id P is tested as
	// P__view.
	boolean hasAccess = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE)||
						(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)||
									((ISecurityAccessHandler)austinCtx.getSecurityContext()).
										hasAccess(ObjectActionInfo.getObjectActionId(austinCtx.getPageId(subMenu) + "__view"))||
									(subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)||
									(subMenu == ResourceList.PAGE_OBJ_RENDERER)||
									(subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)||
									(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
	// True for a page flagged as austin-only when the current user is not an austin user.
	boolean hasOnlyAustinViewPrivilege =austinCtx.getPageAustinOnlyFlag(subMenu) && !austinCtx.isAustin();
	// A denied or austin-only page marks the context invalid instead of stopping here, so the rest
	// of this page still renders; page ids starting with "HELP_" are never marked.
	if ((!hasAccess || hasOnlyAustinViewPrivilege) && !austinCtx.getPageId(subMenu).startsWith("HELP_")) {
		austinCtx.setValid(false);
	}
	// Records this page as the current submenu on the GUI context.
	austinCtx.getGUIContext().setCurrentSubMenu(subMenu);
	austinCtx.getCompanyId();
			out.write("\n\n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write("\n\n");
			out.write("\n\n");
				// Inner try around the rendering; any Throwable thrown from here on is turned into
				// the error script written by the catch below, and the finally then still runs.
				try
				{
						// StringTokenizer skips empty tokens, so "en__X" yields language "en" and
						// country "X", and "de_CH_X" yields "de", "CH" and variant "X". An empty
						// parameter produces no tokens, so a locale with all three parts empty is
						// set. The locale is only changed when the parameter is present.
						if (null != fuzaoReq.getParameter("language")) {
							String language = fuzaoReq.getParameter("language");
							String country = "";
							String variant = "";
							String rest = "";
							StringTokenizer st = new StringTokenizer(language,"_");
							if (st.hasMoreTokens()) {
								rest = st.nextToken();
								if (st.hasMoreTokens())	{
									country = st.nextToken();
									if (st.hasMoreTokens()) {
										variant = st.nextToken();
									}
								}
							}
							// The Locale constructor takes language, country, variant, and it is
							// passed (rest, country, variant). So for "en_US" the first token
							// becomes the language and the second becomes the country. A value with
							// no underscore gives the whole value as the language and an empty
							// country.
							austinCtx.getLocaleContext().setLocale(new Locale(rest,country,variant));
						}
			// Head section: localized title, meta charset matching the response charset, and the
			// shared head font.
			out.write("\n\n<html>\n<head>\n");
			out.write("<title>");
			out.print( Tools.displayTitle(austinCtx, subMenu) );
			out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
			out.print( Const.CHARSET_VALUE );
			out.write("\">\n");
			out.print( UtilBean.getHeadFont() );
			out.write("\n<script src=\"/js/tools.js\"></script>\n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write("\n\n");
			out.write('\n');
			// Each localized message is passed through escapeForJS before it is placed inside a
			// double-quoted JS literal, so a quote in a translation cannot end the literal; the
			// client script further down reads several of these variables, for example in
			// refreshModuleList.
			out.write("\n\n<script>\n  var GENERAL_INFO_SELECT_MODULE_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_SELECT_MODULE, null)));
			out.write("\";\n  var GENERAL_INFO_CATALOG_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_CATALOG, null)));
			out.write("\";\n  var GENERAL_INFO_SHOW_FILTER_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_SHOW_FILTER, null)));
			out.write("\";\n  var GENERAL_INFO_SHOW_SEARCH_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_SHOW_SEARCH, null)));
			out.write("\";\n  var GENERAL_INFO_HIDE_FILTER_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_HIDE_FILTER, null)));
			out.write("\";\n  var GENERAL_INFO_HIDE_SEARCH_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_HIDE_SEARCH, null)));
			out.write("\";\n  var GENERAL_INFO_ALERTS_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_ALERTS, null)));
			out.write("\";\n  var GENERAL_INFO_LOADING_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_LOADING, null)));
			out.write("\";\n  var GENERAL_INFO_ALERTS_GROUP_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_ALERTS_GROUP, null)));
			out.write("\";\n  var GENERAL_INFO_BOOKMARKS_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_BOOKMARKS, null)));
			out.write("\";\n  var GENERAL_INFO_LAST_VISITED_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_LAST_VISITED, null)));
			out.write("\";\n  var GENERAL_INFO_SELECTIONS_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_SELECTIONS, null)));
			out.write("\";\n  var GENERAL_INFO_APPLICATIONS_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_APPLICATIONS, null)));
			out.write("\";\n  var GENERAL_INFO_VERSION_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_VERSION, null)));
			out.write("\";\n  var GENERAL_INFO_CATEGORY_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_CATEGORY, null)));
			out.write("\";\n  var GENERAL_INFO_ITEM_SELECTION_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_ITEM_SELECTION, null)));
			out.write("\";\n  var GENERAL_INFO_ORGANIZATION_SELECTION_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_ORGANIZATION_SELECTION, null)));
			out.write("\";\n  var GENERAL_INFO_POPULATED_CATEGORIES_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_POPULATED_CATEGORIES, null)));
			out.write("\";\n  var GENERAL_INFO_CAL_SINCE_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_CAL_SINCE, null)));
			out.write("\";\n  var GENERAL_INFO_CAL_ON_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_CAL_ON, null)));
			out.write("\";\n  var GENERAL_INFO_CAL_UNTIL_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_CAL_UNTIL, null)));
			out.write("\";\n  var GENERAL_INFO_CAL_BETWEEN_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_CAL_BETWEEN, null)));
			out.write("\";\n  var GENERAL_INFO_ITEMS_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_ITEMS, null)));
			out.write("\";\n  var GENERAL_INFO_CATEGORIES_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_CATEGORIES, null)));
			out.write("\";\n  var GENERAL_INFO_DOCUMENTS_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_DOCUMENTS, null)));
			out.write("\";\n  var GENERAL_INFO_ORGANIZATION_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_ORGANIZATION, null)));
			out.write("\";\n  var GENERAL_INFO_SEARCH_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_SEARCH, null)));
			out.write("\";\n  var GENERAL_INFO_REFRESH_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_REFRESH, null)));
			out.write("\";\n  var GENERAL_INFO_ADD_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_ADD, null)));
			out.write("\";\n  var GENERAL_INFO_SEARCH_STRING_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_SEARCH_STRING, null)));
			out.write("\";\n  var GENERAL_INFO_SHOW_CALENDAR_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_SHOW_CALENDAR, null)));
			out.write("\";\n  var GENERAL_INFO_PK_SEARCH_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_PK_SEARCH, null)));
			out.write("\";\n  var GENERAL_INFO_DISPLAY_SEARCH_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_DISPLAY_SEARCH, null)));
			out.write("\";\n  var GENERAL_INFO_PK_DISPLAY_SEARCH_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_PK_DISPLAY_SEARCH, null)));
			out.write("\";\n  var GENERAL_INFO_ITEM_SEARCH_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_ITEM_SEARCH, null)));
			out.write("\";\n  var GENERAL_INFO_CATEGORY_SEARCH_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_CATEGORY_SEARCH, null)));
			out.write("\";\n  var GENERAL_INFO_USER_SEARCH_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_USER_SEARCH, null)));
			out.write("\";\n  var GENERAL_INFO_ORGANIZATION_SEARCH_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_ORGANIZATION_SEARCH, null)));
			out.write("\";\n  var GENERAL_INFO_USERS_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_USERS, null)));
			out.write("\";\n  var GENERAL_INFO_ORGANIZATIONS_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_ORGANIZATIONS, null)));
			out.write("\";\n  var GENERAL_INFO_ADD_LINK_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_ADD_LINK, null)));
			out.write("\";\n  var GENERAL_INFO_REMOVE_LINK_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_REMOVE_LINK, null)));
			out.write("\";\n  var GENERAL_INFO_ADD_ITEM_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_ADD_ITEM, null)));
			out.write("\";\n  var GENERAL_INFO_ADD_CATEGORY_JS = \"");
			out.print( StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_INFO_ADD_CATEGORY, null)));
			out.write("\";\n</script>\n");
			// toggleContents collapses the parent frameset's left column to "0,*" after saving its
			// previous widths, and restores them on the next call; it requires the parent document
			// to contain an element named top_frameset.
			out.write("\n\n<script>\nvar left_frame_col = parent.document.all.top_frameset.cols;\nvar toggle = false;\n\nfunction toggleContents(bool)\n{\n    if (bool)\n        parent.document.all.top_frameset.cols = left_frame_col; // Display the table of contents\n    else\n    {\n        left_frame_col = parent.document.all.top_frameset.cols;\n        parent.document.all.top_frameset.cols = \"0,*\";\n    }\n    // Hide the table of contents\n    //(\"<td><a href='' onclick='toggleContents(toggle); return false;'><img src='/locales/en_US/images/newlook/toggle_left_nav_bar.gif' height=18 width=7 border='0'></a></td>\");\n    toggle = !toggle;\n}\n</script>\n");
			// Loads the menu scripts and skins and sets the menu show and close delays to 250 ms.
			out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
			out.write("\n\n");
			// Adds the stylesheet of the look currently selected in the GUI context, then the
			// application font.
			out.print( austinCtx.getGUIContext().getLook().getStyleSheet() );
			out.write("\n\n");
			out.print( UtilBean.getAppFont(austinCtx) );
			out.write("\n\n</head>\n<body bgcolor=\"#ffffff\" onload='doInitialStuff()' leftmargin=0 rightmargin=0 topmargin=0 bottommargin=0 marginwidth=0 marginheight=0 onresize=\"if(document.all.catnavdiv.style.overflowX !=  'auto')document.all.catnavdiv.style.overflowX = 'auto';\">\n<table border=0 cellspacing=0 cellpadding=0 width='100%' height='100%'>\n<tr>\n<td height=18 width=100%>\n\n");
			out.write("<table border=0 cellspacing=0 cellpadding=0 width=100%>\n<td height=18 width=100% bgcolor='c4c4c4' align=right>\n\n");
		// User bar: the logo is taken from the company's directory, with an onError fallback
		// image. It is followed by "first last @ company", where names pass through escapeHtml
		// before they reach the markup.
		StringBuffer userBar = new StringBuffer();
		userBar.append("<table border='0' cellspacing='0' cellpadding='0' width='100%'>");
		userBar.append(" <tr>");
		userBar.append("<td width=1>");
		userBar.append(
			new StringBuffer()
					.append("<img src='/suppliers/")
					.append(((IUserData)austinCtx.getSecurityContext()).getCompanyDir())
					.append("/sm_logo.jpg' onError='this.src=\"/locales/en_US/images/newlook/trigo_sm_logo.jpg\"' border='0' alt='")
					.append(escapeHtml(((IUserData)austinCtx.getSecurityContext()).getEffCmpName()))
					.append("'>")
					.toString());
		userBar.append("</td>");
		userBar.append("<td nowrap align='left'><font size='1' face='Arial, Helvetica, sans-serif' color='333333'><b>");
		userBar.append(new StringBuffer().append(escapeHtml(((IUserData)austinCtx.getSecurityContext()).getFirstName())).append(" ").append(escapeHtml(((IUserData)austinCtx.getSecurityContext()).getLastName())).toString());
		userBar.append("&nbsp;@&nbsp;");
		// Austin users see the effective company name as a link that opens the effective-company
		// admin page in the frame named rightframe; everyone else sees their own company name as
		// plain text.
		if (austinCtx.isAustin()) {
			userBar.append(new StringBuffer().append("<a target=rightframe href=").append(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)).append(">").toString());
			userBar.append(new StringBuffer().append("").append(escapeHtml(((IUserData)austinCtx.getSecurityContext()).getEffCmpName())).toString());
			userBar.append("</a>");
		} else {
			userBar.append(escapeHtml(((IUserData)austinCtx.getSecurityContext()).getCompanyName()));
		}
		userBar.append("          </b></font></td>");
		userBar.append("</tr></table>");
		// The finished user bar is written in a single call, after all of its parts have been
		// appended.
		out.write(new StringBuffer().append("").append(userBar.toString()).append("\n\n\n").toString());
			out.write("\n\n</td></tr></table>\n\n</td>\n</tr><tr>\n<td bgcolor=000000></td>\n</tr>\n\n");
			out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<tr bgcolor='#d4d4d4'><td>");
			out.write("\n\n");
		// Used further down to log catalogs that cannot be looked up while restoring saved
		// windows.
		Logger logger = Logger.getLogger("jsp.ctg_left_nav_pane");
			// refreshModuleList rebuilds the picker from LeftPaneModuleWindow.getModuleMonikers. A
			// group divider precedes each catalog, organization or hierarchy run, and explorer
			// options show the moniker minus its prefix. Other modules get ":: " plus the
			// localized name when one is known. For example Alerts, CatalogExplorer::A,
			// OrganizationExplorer::B gives the select prompt, ":: " plus the alerts text, the
			// catalogs divider, A, the organizations divider, B. Stale trailing options are then
			// removed. addModule allows several catalog explorers but only one window for any
			// other moniker.
			out.write("\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/js/catalogExplorer.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/js/modules/hierarchy-list-view.css\" />\n\n\n<script language=\"JavaScript\" src=\"/js/rightpane.jsp\"></script>\n<script language=\"JavaScript\" src=\"/js/menu.jsp\"></script>\n<script language=\"JavaScript\" src=\"/js/trigoTree.js\"></script>\n<script language=\"JavaScript\" src=\"/js/modules/utils.js\"></script>\n<script language=\"JavaScript\" src=\"/js/modules/Module.js\"></script>\n<script language=\"JavaScript\" src=\"/js/modules/LeftPaneModuleWindow.js\"></script>\n<script language=\"JavaScript\" src=\"/js/bookMarks.js\"></script>\n<script language=\"JavaScript\" src=\"/js/selectionsModule.jsp\"></script>\n<script language=\"JavaScript\" src=\"/js/lastVisitedModule.js\"></script>\n<script language=\"JavaScript\" src=\"/js/alertsModule.js\"></script>\n<script language=\"JavaScript\" src=\"/js/customPages.jsp\"></script>\n<script language=\"JavaScript\" src=\"/js/modules/HierarchyListView.js\"></script>\n<script language=\"JavaScript\" src=\"/js/catalogExplorer.jsp\"></script>\n<script language=\"JavaScript\" src=\"/js/catalogExplorerNode.jsp\"></script>\n<script language=\"JavaScript\" src=\"/js/organizationExplorer.jsp\"></script>\n<script language=\"JavaScript\" src=\"/js/organizationExplorerNode.jsp\"></script>\n<script language=\"JavaScript\" src=\"/js/categoryTreeExplorer.jsp\"></script>\n<script language=\"JavaScript\" src=\"/js/categoryTreeExplorerNode.jsp\"></script>\n<script language=\"JavaScript\" src=\"/js/colAreaItems.js\"></script>\n<script language=\"JavaScript\" src=\"/js/DataModelSearchForm.js\"></script>\n<script language=\"JavaScript\" src=\"/js/AttributePicker.js\"></script>\n<script language=\"JavaScript\" src=\"/js/SpecExplorer.js\"></script>\n<script language=\"JavaScript\" src=\"/js/SpecBrowser.js\"></script>\n<script language=\"JavaScript\" src=\"/js/SpecTreeNode.js\"></script>\n\n<!--Comment this out! Do not delete. Maybe we will put the calendar back in later -->\n<!-- script language=\"JavaScript\" src=\"/js/calendarCtrl.js\"></script -->\n\n<script language=\"JavaScript\" src=\"/js/modules/docNode.jsp\"></script>\n<script language=\"JavaScript\" src=\"/js/modules/docStoreExplorer.jsp\"></script>\n<script language=\"JavaScript\" src=\"/js/ResultPager.js\"></script>\n<script language=\"JavaScript\" src=\"/js/DataModelSearchFormLeftNav.js\"></script>\n\n<script language=\"JavaScript\">\n    function refreshModuleList()\n    {\n        var modules = LeftPaneModuleWindow.getModuleMonikers();\n        var moduleNames = new Array();\n        var selectModuleCtrl = document.all.selectModuleCtrl;\n\n        var outputIndex = 0;\n        var firstOption = new Option(\"\"+GENERAL_INFO_SELECT_MODULE_JS+\"\", \"\");\n        selectModuleCtrl.options[outputIndex++] = firstOption;\n        var i = 0;\n\n        var moduleTypeIndex = -1;\n        var moduleTypes = new Array(\"---- Catalogs ------\", \"---- Organizations --\", \"---- Hierarchies ---\");\n        var displayedCtgDivider = false;\n        var displayedOrgDivider = false;\n        var displayedCtrDivider = false;\n\n        for(i = 0; i < modules.length; i++)\n        {\n            if (modules[i] == \"Alerts\")\n            {\n                moduleNames[i] = \"\" + GENERAL_INFO_ALERTS_JS + \"\";\n            }\n            else if (modules[i] == \"Bookmarks\")\n            {\n                moduleNames[i] = \"\" + GENERAL_INFO_BOOKMARKS_JS + \"\";\n            }\n            else if (modules[i] == \"Document Store\")\n            {\n                moduleNames[i] = \"\" + GENERAL_INFO_DOCUMENTS_JS + \"\";\n            }\n            else if (modules[i] == \"Last Visited\")\n            {\n                moduleNames[i] = \"\" + GENERAL_INFO_LAST_VISITED_JS + \"\";\n            }\n            else if (modules[i] == \"Selections\")\n            {\n                moduleNames[i] = \"\" + GENERAL_INFO_SELECTIONS_JS + \"\";\n            }\n            else if (modules[i] == \"Trigo Applications\")\n            {\n                moduleNames[i] = \"\" + GENERAL_INFO_APPLICATIONS_JS + \"\";\n            }\n\n            if(modules[i].indexOf(\"CatalogExplorer\") == 0)\n            {\n                if (!displayedCtgDivider)\n                {\n                    displayedCtgDivider = true;\n                    moduleTypeIndex = 0;\n                    var dividerOption = new Option(moduleTypes[moduleTypeIndex], \"\");\n                    selectModuleCtrl.options[outputIndex++] = dividerOption;\n                    dividerOption.className = \"divider_option\";\n                }\n                selectModuleCtrl.options[outputIndex++] = new Option(modules[i].substring(\"CatalogExplorer::\".length), modules[i]);\n            }\n            else if(modules[i].indexOf(\"OrganizationExplorer\") == 0)\n            {\n                if (moduleTypeIndex == 0 || !displayedOrgDivider)\n                {\n                    displayedOrgDivider = true;\n                    moduleTypeIndex = 1;\n                    var dividerOption = new Option(moduleTypes[moduleTypeIndex], \"\");\n                    selectModuleCtrl.options[outputIndex++] = dividerOption;\n                    dividerOption.className = \"divider_option\";\n                }\n                selectModuleCtrl.options[outputIndex++] = new Option(modules[i].substring(\"OrganizationExplorer::\".length), modules[i]);\n            }\n            else if(modules[i].indexOf(\"CategoryTreeExplorer\") == 0 )\n            {\n                if (moduleTypeIndex == 1 || !displayedCtrDivider)\n                {\n                    displayedCtrDivider = true;\n                    moduleTypeIndex = 2;\n                    var dividerOption = new Option(moduleTypes[moduleTypeIndex], \"\");\n                    selectModuleCtrl.options[outputIndex++] = dividerOption;\n                    dividerOption.className = \"divider_option\";\n                }\n                selectModuleCtrl.options[outputIndex++] = new Option(modules[i].substring(\"CategoryTreeExplorer::\".length), modules[i]);\n            }\n            else\n            {\n                if ((moduleNames[i] != null) && (moduleNames[i] != \"\"))\n                {\n                    var predefinedOption = new Option(\":: \" + moduleNames[i], modules[i]);\n                    selectModuleCtrl.options[outputIndex++] = predefinedOption;\n                    predefinedOption.className = \"predefined_option\";\n                }\n                else\n                {\n                    var predefinedOption = new Option(\":: \" + modules[i], modules[i]);\n                    selectModuleCtrl.options[outputIndex++] = predefinedOption;\n                    predefinedOption.className = \"predefined_option\";\n                }\n            }\n        }\n        while( outputIndex < selectModuleCtrl.options.length)\n        {\n            selectModuleCtrl.options[outputIndex++] = null;\n        }\n    }\n\n\n    function addModule()\n    {\n        var moduleMoniker = document.all.selectModuleCtrl.value;\n        if(moduleMoniker != \"\")\n        {\n            if(moduleMoniker.indexOf(\"CatalogExplorer::\") != -1 || !LeftPaneModuleWindow.containsModule(moduleMoniker))\n            {\n                createWindow(moduleMoniker, true, true, -1, -1, -1, null);\n            }\n            else\n            {\n                alert(\"Can't add another instance of module [\" + moduleMoniker + \"]\");\n            }\n        }\n        else\n        {\n            alert(\"Please select a module to add\");\n        }\n    }\n\n</script>\n\n\n");
	// Starts with no server-side options; the name selectModuleCtrl is the one the client script
	// reads through document.all, and refreshModuleList fills in the options in the browser.
	SelectInputCtrl ctrl = new SelectInputCtrl(austinCtx, "selectModuleCtrl", Const.JAVA_LANG_STRING_EMPTY_ARRAY, "module_list");
	ctrl.setSelectStr(new StringBuffer().append("").append(austinCtx.getMessage(ResourceList.GENERAL_INFO_SELECT_MODULE, null)).toString());
	// Suppresses the no-options message, since the control is always empty when the page is
	// rendered.
	ctrl.setDisplayNoOptionsMessage(false);

	// Buttons rendered in the browser by renderJSButton; they call addModule and
	// refreshModuleList, both defined in the script above.
	String addButtonScript = "<script>renderJSButton('<img src=\"/locales/en_US/images/menu/leftnav_module_add.gif\" width=\"14\" height=\"14\" border=\"0\">', 'Add Module To Left Pane', 'onClick=\"addModule(); return false;\"', 12, 'module_button', 'module_button_over', 'module_button_down');</script>";
	String refreshButtonScript = "<script>renderJSButton('<img src=\"/locales/en_US/images/menu/leftnav_module_refresh.gif\" width=\"14\" height=\"14\" border=\"0\">', 'Refresh Module List', 'onClick=\"refreshModuleList(); return false;\"', 12, 'module_button', 'module_button_over', 'module_button_down');</script>";

			out.write("\n\n</td></tr>\n\n<tr><td style='border-bottom:1px solid #BBCCDD;'>\n   <table border='0' cellspacing='0' cellpadding='1' width='100%' bgcolor='#466480' style='border-bottom:1px solid #000000;'>\n     <tr valign='top'>\n       <form method='post' name='ctg_left_nav_pane_ctg_choose_form' action='");
			out.print( Tools.getURL(austinCtx, subMenu) );
			out.write("' onsubmit='return true;'>\n       <input type=hidden name=doit value=\"select_ctg\">\n       <td align='left' valign='middle'><div id='moduleList'>");
			out.print( ctrl.toString() );
			out.write("</div></td>\n       <td align='left' valign='middle'>");
			out.print( addButtonScript );
			out.write("</td>\n       <td align='left' valign='middle' width='100%'>");
			out.print( refreshButtonScript );
			// refreshModuleList runs inline right after the form, so the picker is filled as soon
			// as this part loads. createWindow builds a module from the moniker and links it to
			// its neighbours by sysId, collapsing it when not maximized. It stores it through
			// insert() only when addToDb is true, then appends its HTML to catnavdiv and refreshes
			// it. It returns null when the module cannot be created or the insert fails.
			out.write("</td>\n       </form>\n       <script>\n          refreshModuleList();\n       </script>\n    </tr>\n  </table>\n</td></tr>\n\n<tr><td valign='top' height='100%'>\n\n<script>\nvar dragObject = null;\n</script>\n\n<div style=\"position:absolute; display:none; filter:progid:DXImageTransform.Microsoft.Alpha(opacity=30)\"  id='dragContent'></div>\n\n<div style=\"border:0px; padding:0px;margin:0px;position:absolute; display:none; filter:progid:DXImageTransform.Microsoft.Alpha(opacity=50); background-color:rgb(168,170,181);z-index:99;\" id='shadow'>\n</div>\n\n<div ondrop=\"var n = this.srcElement; if(confirm('Are you sure you want to move category ['+catToMove.name+'] into ['+n.name+'] ?')){n.tree.ctgExplorer.moveCategory(catToMove,catToMove.parent,n);}\" ondragenter=\"this.moved = false; window.event.returnValue=false;window.event.dataTransfer.effectAllowed='move';\" ondragover=\"window.event.returnValue=false;window.event.dataTransfer.effectAllowed='move';\" ondragleave=\"if(!this.moved){this.style.display='none';}\" style=\"border:0px; padding:0px;margin:0px;position:absolute; display:none; filter:progid:DXImageTransform.Microsoft.Alpha(opacity=50); background-color:rgb(168,170,181);z-index:99;\" id='targetShadow'>\n</div>\n\n\n<div class='leftpanediv' id='catnavdiv' style='width:expression(document.body.clientWidth); height:100%; overflow:auto;'>\n\n</div>\n\n<script language=\"JavaScript\" type=\"text/javascript\">\n\nfunction buildWindow(module, sysId, prevWindowId, nextWindowId)\n{\n    var moduleWindow = new LeftPaneModuleWindow(module);\n    moduleWindow.setSysId(sysId);\n    moduleWindow.prevWindow = LeftPaneModuleWindow.getWindowBySysId(prevWindowId);\n    moduleWindow.nextWindow = LeftPaneModuleWindow.getWindowBySysId(nextWindowId);\n    return moduleWindow;\n}\n\nfunction createWindow(moniker, addToDb, maximized, sysId, prevWindowId, nextWindowId, conf)\n{\n    var module = Module.newModule(moniker);\n\n    if (module != null)\n    {\n        var moduleWindow = buildWindow(module, sysId, prevWindowId, nextWindowId);\n\n        if(!maximized)\n        {\n            moduleWindow.expanded = false;\n        }\n\n        var success = true;\n        if (addToDb)\n        {\n            success = moduleWindow.insert();\n        }\n\n        if(success)\n        {\n            var modString = moduleWindow.toString();\n            document.getElementById('catnavdiv').insertAdjacentHTML('beforeEnd', modString);\n            moduleWindow.refresh();\n            return moduleWindow;\n        }\n    }\n\n    return null;\n}\n</script>\n\n\n\n<!-- RENDER LAST SAVED  -->\n");
			// The saved windows come back as GenPerLftLeftnav rows; companyId and userId are each
			// passed twice, in the order the query takes them.
			int companyId = austinCtx.getCompanyId();
			int userId = ((IUserData)austinCtx.getSecurityContext()).getUserId();
			GenPerLftLeftnav[] leftnavFolders = (GenPerLftLeftnav[])QueryExec.getLeftNavWindowsQ( austinCtx, companyId, userId, companyId, userId ).execute(GenPerLftLeftnavTable.inst());
			// A single script block holds the restore code for all rows; each createWindow call
			// passes false for addToDb, so restoring windows never stores them again.
			out.write("<script>\n");
			for(int index=0; index<leftnavFolders.length; index++) 
 			 {
				String moduleMoniker = leftnavFolders[index].getModuleMoniker();
				String windowMaximized = null;
				// Only the exact value "Y" restores a window maximized; any other value restores
				// it collapsed.
				if(leftnavFolders[index].getWindowMaximized().equals("Y")) {
					windowMaximized = "true";
				} else {
					windowMaximized = "false";
				}
				int windowId = leftnavFolders[index].getWindowId();
				int windowPrev = leftnavFolders[index].getWindowPrev();
				int windowNext = leftnavFolders[index].getWindowNext();
				String moduleState = leftnavFolders[index].getModuleState();

		// Declares moduleState just before the createWindow call that reads it, so each call sees
		// its own row's state; an empty stored state becomes "var moduleState = null;".
		out.write(new StringBuffer().append("var moduleState = ").append("".equals(moduleState)?"null":"\""+StringUtils.escapeForJS(moduleState)+"\"").append(";").toString());

		// Only monikers with the catalog prefix are checked against the catalog manager; every
		// other moniker goes straight to createWindow.
		String catalogPrefix = "CatalogExplorer::";
		if (moduleMoniker.startsWith(catalogPrefix))
		{
			// catalog windows are skipped when the catalog is missing, and kept as empty placeholders when it may not be listed
			String catalogName = moduleMoniker.substring(catalogPrefix.length());
			IContainer catalog;
			try
			{
				catalog = austinCtx.getCatalogMgr().getCatalogByName(catalogName);
			}
			catch (AustinException e)
			{
				e.printStackTrace();
				logger.error("couldn't find catalog [" + catalogName + "]");
				continue;
			}
			if (null == catalog)
			{
				continue;
			}
			if (!((ISecurityAccessHandler)austinCtx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__list, catalog.getObjectGroupId()))
			{
				// The placeholder keeps the row's place in the prev/next chain without creating a
				// module; for windowId 7, prev 3 and next 9 it writes
				// LeftPaneModuleWindow.lastWindow = buildWindow(new Module(), 7, 3,9);.
				out.write(new StringBuffer().append("LeftPaneModuleWindow.lastWindow = buildWindow(new Module(), ").append(windowId).append(", ").append(windowPrev).append(",").append(windowNext).append("); \n").toString());
				continue;
			}
		}
		// For example, moniker Bookmarks, maximized, id 4, prev -1, next 7 writes
		// createWindow("Bookmarks", false, true, 4, -1,7, moduleState);.
		out.write(new StringBuffer().append("var newWindow = createWindow(\"").append(StringUtils.escapeForJS(moduleMoniker)).append("\", false, ").append(windowMaximized).append(", ").append(windowId).append(", ").append(windowPrev).append(",").append(windowNext).append(", moduleState); \n").toString());
		// lastWindow advances only when the window was created, so a moniker that yields no module
		// leaves the previous lastWindow in place.
		out.write("if(newWindow != null) {LeftPaneModuleWindow.lastWindow = newWindow;}\n");
	}
			out.write("</script>\n");
			out.write("\n\n\n\n</td></tr>\n\n<!--  end module section -->\n\n");
			out.write('\n');
			out.write('\n');
			out.write("\n\n");
			out.write('\n');
			out.write("\n\n");
			// Each web action contributes a form targeting the frame named rightframe, followed by
			// its JS action code; all use a null second argument.
			out.print( ModifyUserInDataEntryScreenWA.getForm(austinCtx, null, "rightframe") );
			out.write('\n');
			out.print( ModifyUserInDataEntryScreenWA.getJSAction() );
			out.write("\n\n");
			out.print( ModifyItemWA.getForm(austinCtx, null, "rightframe") );
			out.write('\n');
			out.print( ModifyItemWA.getJSAction() );
			out.write("\n\n");
			out.print( ModifyItemInDataEntryScreenWA.getForm(austinCtx, null, "rightframe") );
			out.write('\n');
			out.print( ModifyItemInDataEntryScreenWA.getJSAction() );
			out.write("\n\n\n");
			out.print( EditCategoryWA.getForm(austinCtx, null, "rightframe") );
			out.write('\n');
			out.print( EditCategoryWA.getJSAction() );
			out.write("\n\n");
			out.print( EditCategoryInDataEntryScreenWA.getForm(austinCtx, null, "rightframe") );
			out.write('\n');
			out.print( EditCategoryInDataEntryScreenWA.getJSAction() );
			out.write("\n\n");
			out.print( CatItemListWA.getForm(austinCtx, null, "rightframe") );
			out.write('\n');
			out.print( CatItemListWA.getJSAction() );
			out.write("\n\n");
			out.print( CategoryDataEntryWA.getForm(austinCtx, null, "rightframe") );
			out.write('\n');
			out.print( CategoryDataEntryWA.getJSAction() );
			out.write("\n\n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write("\n\n");
			out.write("\n\n</td></tr>\n</table>\n</body>\n\n");
	}
	catch (Throwable t)
	{
		// Any output written before the failure stays in the buffer, so this script is appended to
		// the partial page, and the closing html is still written after it. The default redirects
		// the top window to the static error page. When exception_visible is configured as "true"
		// and the user is an austin user, the stack trace is shown through UtilBean.showError
		// instead. Throwables other than AustinException are also logged.
		String err = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
					 Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
					 "</script>\n";
		try
		{
			if(!(t instanceof AustinException))
			{
				Logger.getLogger("jsp.footer").error("Not an AustinException", t);
			}
			if("true".equals(Configuration.getValue("exception_visible", "")) &&
			   austinCtx.isAustin())
			{
				CharArrayWriter chw = new CharArrayWriter(1000);
				PrintWriter cout = new PrintWriter(chw);
				t.printStackTrace(cout);
				err = UtilBean.showError(austinCtx, chw.toString());
				cout.close();
			}
		}
		catch (Throwable t2)
		{
			// failures while reporting the error are ignored
		}
		finally
		{
			// Printed in every case, even when building the detailed error itself failed.
			out.println(err);
		}
	}
			// Closing markup, written both after normal rendering and after the inner error
			// script.
			out.write("\n\n</html>\n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write("\n\n");
			out.write("\n");
	}
	catch (Throwable t)
	{
		// Catches what happens outside the inner try, such as the access check, the
		// performance-log start or the closing writes, and reports it the same way as the inner
		// catch.
		String err = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
					 Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
					 "</script>\n";
		try
		{
			if(!(t instanceof AustinException))
			{
				Logger.getLogger("jsp.footer").error("Not an AustinException", t);
			}
			if("true".equals(Configuration.getValue("exception_visible", "")) &&
			   austinCtx.isAustin())
			{
				CharArrayWriter chw = new CharArrayWriter(1000);
				PrintWriter cout = new PrintWriter(chw);
				t.printStackTrace(cout);
				err = UtilBean.showError(austinCtx, chw.toString());
				cout.close();
			}
		}
		catch (Throwable t2)
		{
			// failures while reporting the error are ignored
		}
		finally
		{
			out.println(err);
		}
	}
	finally
	{
		// First the database context is cleaned up, then the performance log is ended and dumped
		// inside a transaction that is committed. Any failure rolls back and is logged, and
		// cleanUp runs again in every case.
		try 
		{
			austinCtx.getDBContext().cleanUp();
			austinCtx.getPerfLog().end("Page::" + austinCtx.getPageURL(subMenu));
			austinCtx.getDBContext().useTransaction();
			austinCtx.getPerfLog().dump();
			austinCtx.getDBContext().commit();
		}
	  	catch(Throwable t) 
		{
			austinCtx.getDBContext().rollback();
			t.printStackTrace();            
			Logger.getLogger("jsp.footer").error("Performance: rollback", t);
	  	} 
	  	finally {
		  	austinCtx.getDBContext().cleanUp();
		}
        // Pairs with FuzaoThread.registerJSP; it runs after both the success and the error paths.
        FuzaoThread.unregisterThread();
	}

			out.write('\n');
			out.write('\n');
			out.write("\n\n");

// Rendering code may have recorded a forward on the GUI context. Its parameters are joined in
// HashMap iteration order, the first with "?" and the rest with "&", so {a=1, b=2} may become
// "?a=1&b=2". out.clear() only works while the buffer has not been flushed; otherwise JspWriter
// throws an IOException, which the catch below passes to handlePageException.
if (null != austinCtx && null != austinCtx.getGUIContext() && austinCtx.getGUIContext().isJSPForwardSet()) {
String queryParams="";
HashMap hm = austinCtx.getGUIContext().getJSPForwardParams();
if ((null != hm) && (hm.size() >0)) {
  Set keys = hm.entrySet();
  String key = null;
  String value = null;
  int count = 0;
  for (Iterator it = keys.iterator(); it.hasNext();) {
    Map.Entry entry = (Map.Entry)it.next();
    key = (String)entry.getKey();
    value = (String)entry.getValue();
    if (count==0) {
    	queryParams += new StringBuffer().append("?").append(key).append("=").append(value).append("").toString();
    } else {
    	queryParams += new StringBuffer().append("&").append(key).append("=").append(value).append("").toString();
    }
    count++;
  };
}
out.clear();
pageContext.forward(austinCtx.getGUIContext().getJSPForwardURL()+queryParams);
}
    } 
    catch( Exception ex ) {
			// Buffered page output is discarded before the page context handles the exception, so
			// a partial page is not sent along with the error handling.
			if (out != null && out.getBufferSize() != 0)
					out.clearBuffer();
	  	if (pageContext != null) pageContext.handlePageException(ex);
	} catch( Error error ) {
		throw error;
	} catch( Throwable t ) {
		throw new ServletException(t);
	} finally {
		// Always flushes what remains in the writer and returns the page context to the factory,
		// including after the login forward and its early return.
		if (out instanceof JspWriterImpl) {
	  		((JspWriterImpl)out).flush();
		}
		if (_jspxFactory != null) {
	  		_jspxFactory.releasePageContext(pageContext);
		}
    }
  }
}
