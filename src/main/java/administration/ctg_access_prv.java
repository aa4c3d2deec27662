/*
 * Serves the catalog access privileges administration page, where an administrator picks a catalog
 * and a role and chooses which attribute groups that role may view or edit in that catalog. A
 * single request first finds or creates the session context and forwards unauthenticated users to
 * the login page. It then checks page privileges, writes the page header, breadcrumb and
 * session-timeout scripts, and renders the catalog and role select beans. When a role is chosen,
 * an attribute-group editor follows, and its client-side setupForSubmit script packs the chosen
 * groups into the hidden attribs and permissions fields that the save_access branch writes to the
 * database in a transaction. The selected catalog and role persist across requests through session
 * beans, and a comparator class orders view node holders by localized path.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.RoleBean;
import austin.context.AustinContext;
import austin.enum_.gen.AttributeGroupTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.AttrGroupCtrl;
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
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCtg;
import austin.selectBeans.SelectRole;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.web.webactions.gen.EditCtgAccessPrvWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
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

import trigo_content.common.CtgAccessPrv;
import trigo_content.common.ViewNodeHolder;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICtgAccessPrv;

import trigo_element.common.AttrGroup;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Page servlet whose whole request handling runs in _jspService; per-request values are locals,
 * shared state lives in the session-scoped context.
 */
public class ctg_access_prv extends HttpJspBase {


  public ctg_access_prv() {
  }

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/ctg_access_prv.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  private boolean _jspx_inited = false;

  /**
   * Synchronized so concurrent first requests see a consistent flag; the body runs its assignment
   * only once per instance.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }
/**
 * Page identifier used throughout for the page URL, id, title, menu, privilege action name,
 * activity log and performance labels.
 */
static int subMenu = ResourceList.PAGE_OBJ_CTG_ACCESS_PRV;

	

/**
 * Runs top to bottom: context setup, login check, privilege check, header, body (select beans,
 * optional save, editor), footer with timings, then either returns or forwards to a URL the
 * context asks for.
 */
public void _jspService(HttpServletRequest request, HttpServletResponse  response)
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
    // The page context is created with a session and an 8192-character autoflushing buffer; the
    // later out.clear() calls before forwarding work only while that buffer has not yet been
    // flushed to the client.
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
    out.write("\n");
    out.write("\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n<script language='JavaScript' src=\"/js/selectSearch.js\"></script>\n\n");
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
    // No-cache headers make the browser fetch the page again each time, so the privilege lists
    // shown reflect the current stored state.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");
    out.write("\n\n");
    out.write("\n\n");
    // Replaces the ISO-8859-1 content type set above with the configured charset.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
    out.write("\n");
   
  AustinContext ctx = null;
  boolean __ctx_beanCreated = false;
// Locking the session makes the lookup, creation and storing of the context one step, so two
// parallel requests of the same session cannot each create and store their own context.
synchronized (session){
      ctx=(AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx==null) {
      __ctx_beanCreated=true;
      try{
         ctx= (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),"austin.context.AustinContext");
      } catch (Exception ex ) {
        throw new ServletException(" Cannot create bean of class austin.context.AustinContext",ex);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}
    out.write("\n");

// For an unauthenticated session the requested URI is stored as the post-login target, buffered
// output is discarded and the request is forwarded to the login page.
if(!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
	HttpServletRequest req = new FuzaoRequest(request);
	String requestURI=req.getRequestURI();
	String forwardURI = ctx.getGUIContext().validateGotoURL(requestURI);
	ctx.getGUIContext().setJSPForwardURL(forwardURI);
	out.write("\n");
	 { out.clear();
	pageContext.forward( Tools.getURL( ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" ); }

} else {
	
	try {

		// Registers this page on the current thread; the finally block below calls
		// unregisterThread so the registration never outlives the request.
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

		FuzaoRequest req = new FuzaoRequest(request);

		// Resets the performance log before opening the outer page timer, which is closed and
		// dumped in the finally block.
		ctx.getPerfLog().reset();

		ctx.getPerfLog().begin( "Page::" + ctx.getPageURL( subMenu ) );

		// True only when this page is none of the exempted pages and the user lacks the
		// "<pageId>__view" action; for example, a page id of X needs action X__view.
		boolean no_access =
			(subMenu!= ResourceList.PAGE_OBJ_NO_PRIVILEGE)
			 && (subMenu!= ResourceList.PAGE_OBJ_SIGN_OUT)   
			&& !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
				ObjectActionInfo.getObjectActionId( ctx.getPageId( subMenu ) + "__view") )
			&& (subMenu!= ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)   
			&& (subMenu!= ResourceList.PAGE_OBJ_RENDERER)
			&& (subMenu!= ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
			&& (subMenu!= ResourceList.PAGE_OBJ_SIGN_OUT)
			;
		
		// Set when the page is flagged by getPageAustinOnlyFlag and the context's isAustin() is
		// false.
		boolean aust = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

		// Pages whose id starts with "HELP_" are never marked invalid; an invalid context makes
		// the body print a warning instead of the editor.
		if ( (no_access || aust) && (ctx.getPageId(subMenu).indexOf("HELP_")!=0) ) {
			ctx.setValid( false );
		}

		ctx.getGUIContext().setCurrentSubMenu(subMenu);

		int companyId=ctx.getCompanyId();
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

    AustinTimer tm = new AustinTimer();

    // Splits the locale parameter on underscores into language, country and variant; "en_US" gives
    // ("en","US",""), "fr" gives ("fr","",""), and missing parts stay empty.
    if ( null != req.getParameter("locale") ) {
      String locale = req.getParameter("locale");
      String language = "";
      String country = "";
      String variant = "";
      StringTokenizer st = new StringTokenizer(locale, "_");
      if (st.hasMoreTokens()) {
        language = st.nextToken();
        if (st.hasMoreTokens()) {
          country = st.nextToken();
          if (st.hasMoreTokens()) {
          		variant = st.nextToken();
          	}
        }
      }
      ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

		// Bit 0 of the user's log flag turns on activity logging; a user for whom isAustin() is
		// true is logged against the context's current company, others against their own company.
		if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag())==1){
			int u_id=((IUserData)ctx.getSecurityContext()).getUserId();
			int c_id = ctx.isAustin()? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();	
			GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(u_id, c_id,  subMenu, new java.util.Date()));
		}
	
		ctx.getLocalContext().setPage(subMenu);

		ctx.getPerfLog().begin( "Page::Header::" + ctx.getPageURL( subMenu ) );

		// Rebuilds the look before its style sheet is written a few lines below, so a display_look
		// parameter takes effect on this same page.
		if (null!=req.getParameter("display_look"))
			ctx.getGUIContext().buildLook(req.getParameter("display_look"));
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

// Session length in seconds, falling back to 1800; the warning lead is one sixth, so 1800 gives
// 300 seconds, the scripts fire at (1800-300)*1000 = 1500000 ms and announce 300/60 = 5 minutes
// (integer division, so a lead under 60 seconds shows 0 minutes).
int timeout = StringUtils.checkInt( Configuration.getValue("max_inactive_interval"), 1800);
int timeout_warning_before = timeout/6;

		// The script measures time since the last post and, once the threshold is reached, asks
		// the user to submit a reset form to /blank.jsp, through a hidden iframe under IE4 and a
		// small popup otherwise; before the threshold it reschedules itself for the remaining
		// time.
		out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print((timeout - timeout_warning_before)*1000);
		out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
  out.print(timeout_warning_before/60);
		out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((timeout - timeout_warning_before)*1000);
		out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((timeout - timeout_warning_before)*1000);
		out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print((timeout - timeout_warning_before)*1000);
		out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
  out.print(timeout_warning_before/60);
		out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((timeout - timeout_warning_before)*1000);
		out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((timeout - timeout_warning_before)*1000);
		out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((timeout - timeout_warning_before)*1000);
		out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((timeout - timeout_warning_before)*1000);
		out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
		out.print(UtilBean.getToolbarPos(ctx));
		out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
// Builds the breadcrumb: bf starts with the current page name as plain text, and each step up the
// menu tree prepends a link and a separator. For C under B under root A the result is A-link,
// separator, B-link, separator, C-text.
StringBuffer buf = new StringBuffer();
StringBuffer bf = new StringBuffer();
TopMenu2 menu = ctx.getMenu(subMenu);
IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
String tagName=null;
buf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
bf.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
bf.append("<b><font color='#111111'>");
bf.append(menu.getMainPageName(ctx));
bf.append("</font></b></td>");
while(menu.getParentMenu() != null){
	menu = menu.getParentMenu();
	// The root menu is labelled by its name, every other ancestor by its main page name.
	tagName = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx) ;
	// Prepending is done by starting a fresh buffer and appending the previous cells after the new
	// ones.
	StringBuffer prevbf = bf;
	bf = new StringBuffer();
	bf.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	bf.append(ctx.getPageURL(menu.getMainPageId()));
	bf.append("'><b><font color='#111111'>");
	bf.append(tagName);
	bf.append("</font></b></a></td>");
	bf.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
	bf.append(prevbf);
}
buf.append(bf);
buf.append("</tr></table>");

		out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// When the page may be bookmarked, the script adds it to the left frame's recent-links list, but
// only if every frame along that path and the list instance exist; the link HTML is escaped for a
// JavaScript string.
if( ctx.getPageAddFlag( subMenu ) ){
	String page_bookmark_mylinks_str = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL( subMenu ) 
		+ "\">" 
		+ "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
		+ ctx.getPageTitle( subMenu ) 
		+ "</td></a>";
		out.write("\n   page_bookmark_mylinks_submenu_id = '");
  out.print(ctx.getPageId( subMenu ));
		out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
  out.print(subMenu);
		out.write("', '");
  out.print(StringUtils.escapeForJS( page_bookmark_mylinks_str ));
		out.write("');\n           }\n        }\n    }\n");
}

		// Writes the breadcrumb into the parent window's path_of_active_page element when that
		// element exists.
		out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
  out.print(buf.toString());
		out.write("\";\n    }\n}\n\n</script>\n\n");

ctx.getPerfLog().end( "Page::Header::" + ctx.getPageURL(  subMenu ) );

		ctx.getPerfLog().begin( "Page::Body::" + ctx.getPageURL( subMenu ) );

// Shows the privilege warning instead of the body, then resets the session-scoped flag so it does
// not carry into the next request.
if (!ctx.isValid()) { 
	out.println(ctx.getGUIContext().getLook().startParagraph( subMenu, "Warning", -1));
	out.println("You do not have privilege to access this page.<br>");
	out.println(ctx.getGUIContext().getLook().endParagraph());
	ctx.setValid( true );
	
}
else {

		out.write("\n");
		// setupForSubmit copies each userList option value into attribs and marks it 'V' if its
		// text contains "(V)", else 'E'; options 12 "(V) Name" and 15 "Price" give attribs "12,15"
		// and permissions "V,E".
		out.write("\n\n<script language=\"JavaScript\">\nfunction setupForSubmit(formObj)\n{\n\n    var pos = 0;\n    var ul_attribs = new Array(formObj.userList.length); // take into account Selected Attributes\n    var ul_permission = new Array(formObj.userList.length);\n\n    // go through the selected list of attributes\n    for (i=0; i < formObj.userList.length; i++)\n    {\n        ul_attribs[i] = formObj.userList.options[i].value;\n        pos = formObj.userList.options[i].text.indexOf(\"(V)\");\n\n        // it is either viewable if (V) is found, otherwise, editable\n        if (pos != -1)\n        {\n            ul_permission[i]='");
  out.print('V');
		out.write("';\n        }\n        else\n        {\n            ul_permission[i]='");
  out.print('E');
		out.write("';\n        }\n    }\n\n    formObj.attribs.value = ul_attribs.toString();\n    formObj.permissions.value = ul_permission.toString();\n    //alert(\"success\\nattribs->\"+ul_attribs.toString()+\"\\npermission->\"+ul_permission.toString());\n    return true;\n}\n\n</script>\n    <script src=\"/js/perSelectListPlay.js\">\n</script>\n\n");

	// Missing parameters default to doit "-1", rolename "", roleid -1 and catalogid -1.
	String doit = StringUtils.checkString(req.getParameter("doit"), "-1");
	String r_name = StringUtils.checkString(req.getParameter("rolename"), "");
	int r_id = StringUtils.checkInt(req.getParameter("roleid"), -1);
	int c_id = StringUtils.checkInt(req.getParameter("catalogid"), -1);
	
	boolean useSelectedRole = false;

	// Security object for catalog viewing, passed to the catalog select bean.
	Object so = ((ISecurityAccessHandler) ctx.getSecurityContext()).getSelectBeanSecurityObject( ObjectActionInfo.Catalog__view_items );

	// Session beans hold the selected catalog and role, so a choice survives across requests and
	// drives the save and editor branches below.
	CatalogBean ctgBean = SessionBeanBasket.getCtg(ctx);
	RoleBean rBean = SessionBeanBasket.getRoleBean(ctx);
	ICatalog cat = ctgBean.getBean();
	BackLink backLink;
	ButtonList buttons = new ButtonList();
	backLink = new BackLink( req);
	buttons.addButton(ctx, backLink);

	// edit_access loads the catalog by id; without Catalog__view_items on its object group the
	// user gets a message and the session catalog is kept. Otherwise the catalog and role are
	// stored in the session beans and the editor is forced on.
	if ("edit_access".equals(doit)) {
		cat = ctx.getCatalogMgr().getCatalogById( c_id );
		if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess( ObjectActionInfo.Catalog__view_items, cat.getObjectGroupId() )) {
			out.println(UtilBean.showResult(ctx, "You do not have enough privileges to edit the access privileges of this catalog."));
			cat = ctgBean.getBean();
		} else {
		ctgBean.setBean( cat );
		rBean.setRoleName( r_name);
		rBean.setRoleId( r_id );
		useSelectedRole = true;
		}
	}
		
	// The select beans read and write the same session beans the save and editor branches use.
	SelectCtg selectBeanCtg = new SelectCtg(ctx, ctgBean, so);
	SelectRole selectBeanRole = new SelectRole(ctx, rBean, true, false);

        ISelectBean bounds[] = { selectBeanCtg, selectBeanRole };
        SelectBeanManager selectBeanCollection = new SelectBeanManager(ctx,
            req, subMenu, "Catalog Access Privileges", "", false, bounds);

	// The sequence set here is also posted back through the hidden sequence field of the form.
	if(doit.equals(EditCtgAccessPrvWA.DOIT)) selectBeanCollection.setSequence(3);
	
	// save_access rebuilds attribute-group holders from the parallel comma lists filled by
	// setupForSubmit and writes them for the session role and current catalog. The write is
	// committed or rolled back as one transaction and cleaned up in every case.
	if ("save_access".equals(doit)) {
		String attribs = StringUtils.checkString(req.getParameter("attribs"), "");
		String permissions = StringUtils.checkString(req.getParameter("permissions"), "");

		int roleId = rBean.getRoleId();
		int comp_id = ctx.getCompanyId();
		int ctgId = ((IUnique) cat).getId();

		java.util.HashMap hmAGH = AttrGroupCtrl.buildAttrGroupHolderHashMap(attribs, permissions);
		ICtgAccessPrv cp = new CtgAccessPrv(ctx, cat, roleId, hmAGH, true) ;
		
		ctx.getDBContext().useTransaction(true);
		String msg = null;
		try {
	cp.toDB(2);
	ctx.getDBContext().commit();
	msg = "Catalog Access Privileges successfully created";
		}
		catch( Exception e ) {
	ctx.getDBContext().rollback();
	msg = "Error creating Catalog Access Privileges";
	e.printStackTrace();
		}
		finally {
	ctx.getDBContext().cleanUp();
		}
		// Keeps the editor visible after saving so the stored selection is shown again.
		useSelectedRole = true;
		out.println(UtilBean.showResult(ctx, msg));
	}
	

		out.write("\n\n");
		out.print(selectBeanCollection.render( subMenu, "Catalog Access Privileges", ""));
		out.write("\n\n<form method='post' name='nodepriv_form' action='");
  out.print(Tools.getURL(ctx, subMenu));
		out.write("' onSubmit='return setupForSubmit(document.nodepriv_form)'>\n<input type=hidden name=doit value='save_access'>\n<input type=hidden name='attribs' value=''>\n<input type=hidden name='permissions' value=''>\n<input type=hidden name=sequence value='");
  out.print(selectBeanCollection.getSequence());
		out.write("'>\n");
		// The editor appears only when the role select bean has a selection or an edit or save
		// forced it; its contents come from the stored privileges for the current catalog and
		// role.
		if ( selectBeanCollection.isBeanSelected(selectBeanRole) || useSelectedRole) {	

TableBean priv_tbl = new TableBean(req, ctx, subMenu, "Catalog Access Privileges Editor", 1, null, null, "");
String cData[] = new String[1];
int rid = rBean.getRoleId();
String ts = "";

// The form and list names passed here must match nodepriv_form and userList as read by
// setupForSubmit, or the save would post empty lists.
ts = AttrGroupCtrl.getEntrySelectionCtrl(
	ctx,
	AttrGroup.getAllAttrGroupIdNameByType(ctx, AttributeGroupTypeEnum.GENERAL_ENUM),
	AttrGroupCtrl.buildSelecteAttrGroupsSet(ctx, ctx.getCtgViewMgr().getCAPByCtgRole(cat, rid).getHmAttrGroupHolder()),
	"nodepriv_form", "availableList", "userList", true, true
	);

cData[0] = ts;
priv_tbl.addRow(cData);

// The save button is added only with the editor, so a submit always has the lists that
// setupForSubmit reads.
buttons.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "Save catalog access privileges", "nodepriv_form", true));

			out.println(priv_tbl.displayTable());
			
		}

		out.write("\n");
		// Places the back-link data inside the form so the back target survives the post.
		out.print(backLink.getIntoForm());
		out.write("\n</form>\n");
		out.print(ctx.getGUIContext().getLook().getScroller( subMenu, buttons));
		out.write("\n");
		out.print(buttons);
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n\n\n<!-- start footer -->\n\n");
}
														
// Reached for both the warning and the normal body, so the body timer is always closed.
ctx.getPerfLog().end( "Page::Body::" + ctx.getPageURL(subMenu));

		out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Server time goes into the client's sPerformance string and the per-page statistics; a failure
// here only prints a stack trace so the footer still renders.
try {
	tm.stop();
	out.println("sPerformance += \"[Server (ms): " + tm.getDiff() + "]\";");
	AustinPerformance.update(subMenu, tm.getDiff());
}
catch (Throwable th) {th.printStackTrace();}

		out.write("\n// alert(sPerformance);\n</script>\n\n");
		out.println(ctx.getGUIContext().getLook().displayBottomRow( subMenu ));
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
	catch (Throwable th) {
		String jsError =
		"<script language=\"JavaScript\">\n" +
		"top.document.location.href = \""
		+ Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
		+ "</script>\n";

		try {

			// Only exceptions that are not AustinException are logged here.
			if (!(th instanceof AustinException)) {
			  Logger.getLogger("jsp.footer").error("Not an AustinException", th);
			}

			// With exception_visible set to "true" and isAustin() true, the stack trace is shown
			// in the page instead of the redirect.
			if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) 	{
				CharArrayWriter cw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(cw);
				th.printStackTrace(pw);
				jsError = UtilBean.showError(ctx, cw.toString());
				pw.close();
			}
		}
		catch (Throwable thex) { // !!! No place to happen then a double fault
		}
		finally {
			out.println(jsError);
		}
	}
	finally {
	   // Cleans up the page's database work, closes the outer timer and dumps the performance log
	   // inside its own transaction, rolling back and logging if that fails.
	   try {
		  ctx.getDBContext().cleanUp();
		  ctx.getPerfLog().end( "Page::" + ctx.getPageURL( subMenu ) );
			ctx.getDBContext().useTransaction();	
		  ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
	   }
	   catch (Throwable th) {
			ctx.getDBContext().rollback();
		th.printStackTrace();
		  Logger.getLogger("jsp.footer").error("Performance: rollback", th);
	   }
	   finally {
		  ctx.getDBContext().cleanUp(); // just in case
	   }

	   // Pairs with registerJSP above; runs after success or failure.
	   FuzaoThread.unregisterThread();
	}

	// With no forward requested the response is complete and the method returns.
	if(null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
		out.write("\n");
		out.write("\n");
		out.write("\n");
		return;
	}
	
	// Builds a query string from the forward parameters: the first entry gets "?" and the rest
	// "&", so {a=1,b=2} gives "?a=1&b=2" in HashMap iteration order.
	StringBuffer forwardParams = new StringBuffer("");
	HashMap params = ctx.getGUIContext().getJSPForwardParams();
	if(null != params && params.size() > 0){
	
		int i = 0;
		for( java.util.Map.Entry eptr: (java.util.Set< java.util.Map.Entry >)params.entrySet() ){
			String key = (String)eptr.getKey();
			String value = (String)eptr.getValue();
			if(i == 0){
				forwardParams.append( "?" + key + "=" + value + "" );
			}
			else {
				forwardParams.append( "&" + key + "=" + value + "" );
			}
			i++;
		}
	}

	 { out.clear();
	// Buffered output is discarded before forwarding to the stored URL with the built query
	// string.
	pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + forwardParams.toString() ); }


	}
	} catch (Exception ex) {
      // Any exception escaping the page clears the buffer and is handed to the page context's
      // exception handling.
      if (out!=null &&out.getBufferSize() != 0) out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);

  } finally {
      // Always flushes the writer and releases the page context, even after a forward or an error.
      if (out instanceof JspWriterImpl) ((JspWriterImpl)out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}

  /**
   * Orders ViewNodeHolder objects by each node's full localized path within the given catalog,
   * using the stored context for node lookup and localization.
   */
  public static class ViewNameComparator implements Comparator {
    private AustinContext m_ctx;
    private ICatalog m_ctg;

    ViewNameComparator(AustinContext ctx, ICatalog ctg) {
      m_ctx = ctx;
      m_ctg = ctg;
    }

    /**
     * Two-argument equality defined as compare returning 0.
     */
    public boolean equals(Object o1, Object o2) {
      return compare(o1, o2) == 0;
    }

    public int compare(Object o1, Object o2) {
      int result = -1;
      try {
        INode n1 = ((ViewNodeHolder) o1).getNode(m_ctx);
        INode n2 = ((ViewNodeHolder) o2).getNode(m_ctx);
        // The first node is checked first, so when both nodes are null the result is -1.
        if (null == n1) {
          return -1;
        }
        if (null == n2) {
          return 1;
        }
        // Paths compare as plain strings, so "A/b" sorts before "a/b" because uppercase letters
        // come first.
        result = n1.getFullLocalizedPath(m_ctg, m_ctx).compareTo(n2.getFullLocalizedPath(m_ctg, m_ctx));
      } catch (AustinException e) {
        // unresolvable paths sort first
      }
      return result;
    }
  }

}
