/*
 * Serves a page where a signed-in user uploads a spec XML/XSD file, which is loaded into the
 * database, inside the shared page header, session-timeout script, breadcrumb path and footer. The
 * service method gets or creates the session's AustinContext and forwards to the login page when
 * its security context is not valid. Otherwise it checks the page's view privilege, writes the
 * header and, for a multipart post with doit=import, hands each uploaded file to an XML-to-DB
 * bridge in its own transaction. Timings go to the context's performance log, which is stored in a
 * separate transaction at the end. A pending forward URL set on the GUI context is then followed,
 * with its parameters added as a query string.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.NonLocalizedEnum;
import austin.enum_.gen.DirectoriesEnum;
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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FileUtils;
import austin.util.FuzaoThread;
import austin.util.MultipartRequest;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.PrintWriter;
import java.util.Enumeration;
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
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.impexp.XMLDBBridgeFactory;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Servlet page whose menu entry, privilege check, title, activity log and timings are all keyed by
 * the subMenu resource id.
 */
public class import_spec extends HttpJspBase {


	/**
	 * Page id passed to every context lookup here: page URL, page id, access action, title,
	 * bookmark link and performance records.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_IMPORT_SPEC;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/import_spec.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  private boolean _jspx_inited = false;
  /**
   * Synchronized so that concurrent first requests set the flag only once; no other setup is done.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }
  /**
   * Handles one request; all output is buffered, so clear and forward work only while nothing has
   * been flushed to the client.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws java.io.IOException, ServletException {

    JspFactory factory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    try {
      _jspx_init();
      factory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // No error page URL, a session is needed, an 8192-character buffer and auto-flush; the
      // buffer is what lets the forwards below discard output already written.
      pageContext = factory.getPageContext(this, request, response,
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
      out.write("    \n\n");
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
        // Three headers stop browsers and proxies from caching the page, so each visit re-runs the
        // privilege check and the upload result is not replayed.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
        // Replaces the ISO-8859-1 content type set earlier with the configured charset; this works
        // because the buffered response has not been committed yet.
        response.setContentType("text/html; charset="+Const.CHARSET_VALUE);

      out.write("\n");
        AustinContext ctx = null;
	//  useBean
	 {
	  java.lang.Object bean;

	  // Locking the session keeps two concurrent requests of one session from each creating a
	  // context and one overwriting the other's attribute.
	  synchronized (session) {
	    bean = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	    if (bean == null) {
	      
	      try {
		// Created through this servlet's class loader; any failure becomes a ServletException, so
		// the page never runs without a context.
		bean = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
	      } catch (Exception exc) {
		throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
	      }
	      pageContext.setAttribute("ctx", bean, PageContext.SESSION_SCOPE);
	    }
	  }
	  ctx = (austin.context.AustinContext) bean;
	}
	

      out.write("\n");
   
	// An unauthenticated user's requested URI, checked by the GUI context, is stored as the
	// forward target so the login flow can return here.
	if (!((austin.security.interfaces.ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
    {
        HttpServletRequest tmpRequest = new austin.appsvr.current.context.FuzaoRequest(request) ;

        String url = ctx.getGUIContext().validateGotoURL(tmpRequest.getRequestURI()) ;

        ctx.getGUIContext().setJSPForwardURL(url);
        
        
      out.write("\n");
      // Buffered blank output is dropped, because forward fails once any response data has been
      // committed.
      out.clear();
      // Returning here skips the inner block, so no performance log is written and no thread is
      // registered or unregistered on this path.
      pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return;
    } 
try
{
    // Register JSP
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu)) ;

    // Add auto request processing
    FuzaoRequest req = new FuzaoRequest(request) ;

    // Resets the session-wide performance log so entries from an earlier request do not mix in;
    // the "Page::" segment opened here is closed in the finally block.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

    // Access is granted for the listed special pages or when the security context allows the
    // action "<pageId>__view"; for page id X the checked action is "X__view".
    boolean hasAccess = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
                         || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
                          || (ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(
                              ctx.getPageId(subMenu)+"__view")))
                             || (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                             || (subMenu == ResourceList.PAGE_OBJ_RENDERER)
                             || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                             || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)) ;

    // True only for a page flagged Austin-only when the current user is not an Austin user.
    boolean austinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) ;

    if(!hasAccess || austinOnly) {
        // indexOf == 0 means the page id starts with "HELP_"; help pages stay viewable. Otherwise
        // the context is marked invalid, and the body then shows a warning instead of the upload
        // form.
        if(ctx.getPageId(subMenu).indexOf("HELP_")!=0) {
            ctx.setValid(false);
        }
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Company used for the activity log entry when the user is an Austin user.
    int companyPk = ctx.getCompanyId();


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
      // initialTime is read by the footer script to report client-side render time in
      // milliseconds.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("    var pagectx = new Object();\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
   
// Server-side timer, stopped in the footer to report and record server milliseconds.
AustinTimer timer = new AustinTimer();
// set locale according to locale parameter
if (null != req.getParameter("locale")) {
    String strLocale = req.getParameter("locale");
    String language = "";
    String country = "";
    String variant = "";

    StringTokenizer st = new StringTokenizer(strLocale, "_");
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
// Bit 0 of the user's log flag enables activity logging: one row per page view with user, company,
// page id and current time.
if((((austin.security.interfaces.IUserData) (ctx.getSecurityContext())).getLogFlag() & 1) == 1)
{
int userId = ctx.getSecurityContext().getUserId();
// Austin users are logged against the company currently chosen in the context, other users against
// their own company from the security context.
int pComapnyPK = ctx.isAustin() ? companyPk :
    			 ctx.getSecurityContext().getCompanyId();

GenSecLogUseractivityTable.insert(ctx,
                                  new GenSecLogUseractivity(userId,
                                                            pComapnyPK,
                                                            subMenu,
                                                            new java.util.Date()));
}

//Set current page
ctx.getLocalContext().setPage(subMenu);
// The header segment opened here is closed just before the body segment begins.
ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

  
    // Rebuilding the look here, before any HTML is written, lets the new look's stylesheet be used
    // in this same page's head.
    if (null != req.getParameter("display_look"))
        ctx.getGUIContext().buildLook(req.getParameter("display_look")); 

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("<html>\n");
      out.write("<head>\n");
      out.write("<title>");
      out.print(Tools.displayTitle(ctx,subMenu));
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
      out.write("\n");
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n");
      out.write("\n");
  
    // retrieve the configured value
    int timeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    // warn one sixth of the timeout before the session expires
    int offset = timeout / 6;  // 1800/6 == 300 sec = 5 minutes
  

      // Warning delay in milliseconds is (timeout - offset) * 1000; with the 1800 s default that
      // is (1800 - 300) * 1000 = 1,500,000 ms, or 25 minutes.
      out.write("\n");
      // Each check measures time since the last post; past the threshold it asks the user and
      // resubmits a form to /blank.jsp to keep the server session alive, otherwise it reschedules
      // itself for the remaining time.
      out.write("<script language=\"JavaScript\">\n");
      out.write("\n");
      out.write("\n");
      out.write("    setLastPostTime();\n");
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((timeout - offset) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"Your session will time-out in ");
      // Integer division: a 1000 s timeout gives offset 166 and shows "2 minutes".
      out.print(offset / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((timeout - offset) * 1000);
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((timeout - offset) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // Non-IE4 variant: a small centered window is written with its own form and confirm, and on
      // confirm it reschedules the check in the opener window.
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((timeout - offset) * 1000);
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
      out.print(offset / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((timeout - offset) * 1000);
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((timeout - offset) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // IE4 posts the reset form into a hidden zero-size iframe so the current page does not
      // navigate; other browsers use the popup variant.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((timeout - offset) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((timeout - offset) * 1000);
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
    // Ready page path
    StringBuffer pathbar = new StringBuffer(), pathsb = new StringBuffer();
    TopMenu2 menu = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

    pathbar.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    pathsb.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    pathsb.append("<b><font color='#111111'>");
    pathsb.append(menu.getMainPageName(ctx));
    pathsb.append("</font></b></td>");
    // prepend each parent menu as a link, separated by the scheme's separator image
    while (menu.getParentMenu() != null)
    {
        menu = menu.getParentMenu();
        // The top menu, which has no parent, shows its own name; intermediate menus show their
        // main page name.
        String name = (null == menu.getParentMenu())? menu.getName():menu.getMainPageName(ctx);
        // temp holds the cells built so far so they can be appended after the new ancestor cell,
        // which yields a prepend.
        StringBuffer temp = pathsb;
        pathsb = new StringBuffer();
        pathsb.append("<td valign='middle' nowrap style='font-size:7pt'>");
        pathsb.append("<a target=rightframe href='");
        pathsb.append(ctx.getPageURL(menu.getMainPageId()));
        pathsb.append("'>");
        pathsb.append("<b><font color='#111111'>");
        pathsb.append(name);
        pathsb.append("</font></b></a></td>");
        pathsb.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx)+"</td>");
        pathsb.append(temp);
    }
    pathbar.append(pathsb);
    pathbar.append("</tr></table>");

      out.write("\n");
      out.write("\n");
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
      out.write("\n");
      out.write("<script language='JavaScript'>\n");
      out.write("\n");
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");
        // For pages that may be bookmarked, the script walks three nested frame levels and calls
        // addLink with the page id and link HTML; the null checks at each level keep it from
        // failing when the page is not inside that frameset.
        if (ctx.getPageAddFlag(subMenu))
    {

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
      // Escaped because the link HTML is placed inside a single-quoted JavaScript literal.
      out.print(StringUtils.escapeForJS("<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
        "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
        ctx.getPageTitle(subMenu) + "</td>" +
        "</a>"));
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
      // Puts the breadcrumb into the parent document's path_of_active_page element; the breadcrumb
      // HTML quotes its attributes with single quotes so it fits inside this double-quoted string.
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(pathbar.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");
ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));

ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

	// A context marked invalid shows only a warning, and the flag is reset to true so it does not
	// carry over to the session's next page.
	if(!ctx.isValid())
	{
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		ctx.setValid(true);
	}
	else
{
      out.write("\n");
      out.write("\n\n");

String path = "";

// Uploads go to the temporary directory under the effective company's supplier base directory.
String uploadDirectory = FileUtils.getDirOffSupplierBase(ctx, ctx.getSecurityContext().getEffCmpId(), ((NonLocalizedEnum) DirectoriesEnum.TMP_DIR_ENUM).str); 

// The multipart body is parsed here and uploaded files are saved into uploadDirectory; form fields
// must be read from multi, as the servlet API does not parse multipart/form-data parameters.
MultipartRequest multi =
    new MultipartRequest(req,
    				     ctx, uploadDirectory);

// Defaults to "-1", so a first visit without a form post shows only the empty paragraph.
String doit = StringUtils.checkString(multi.getParameter("doit"), "-1");

out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Upload of a Spec XML/XSD", -1));

if ("import".equals(doit))
{
	Enumeration files = multi.getFileNames();

	while (files.hasMoreElements())
	{
		// Name of the form field that carried the file, used as the key for the lookups below.
		String fileName = (String)files.nextElement();

		multi.getFilesystemName(fileName);
		multi.getContentType(fileName);
		File f = multi.getFile(fileName);

		// No File is returned for a field that carried no file, and that field is skipped.
		if (f != null)
		{
			// Each file gets its own transaction, committed on success and rolled back on failure,
			// so a failing file does not undo files loaded before it.
			ctx.getDBContext().useTransaction();

			path = f.getPath();

			try
			{
				// The factory picks a bridge from the filetype and spec form fields, and toDB
				// writes the spec into the database.
				XMLDBBridgeFactory.getBridge(ctx,
											 path,
											 multi.getParameter("filetype"),
											 multi.getParameter("specname"),
											 multi.getParameter("spectype"),
											 multi.getParameter("primary_key_path"),
											 multi.getParameter("maxancestors"),
											 multi.getParameter("toplevelnamespace"),
											 multi.getParameter("toplevelname"),
											 multi.getParameter("archived_filename")).toDB();

				ctx.getDBContext().commit();

				out.println(UtilBean.showResult(ctx, "Spec was uploaded completely from file " + path + "<br>"));
			}
			catch (AustinException ae)
			{
				ctx.getDBContext().rollback();
				out.println(UtilBean.showError(ctx, ae.getMessage(), ae));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ctx.getDBContext().rollback();
				out.println(UtilBean.showError(ctx, "There was an error uploading the spec", e));
			}
			finally
			{
				ctx.getDBContext().cleanUp();
			}
		}
	}
}

out.println(ctx.getGUIContext().getLook().endParagraph());

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

}

// Closes the body segment; it runs whether the warning or the upload form was rendered.
ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

      out.write("\n\n<script>\n");
      out.write("if (null != initialTime)\n{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";");
      out.write("\n}\n");
// Stops the timer, adds server milliseconds to the client-side sPerformance string and records
// them per page; Throwable is caught so a timing failure cannot trigger the error page.
try
{
	timer.stop();
        out.println("sPerformance += \"[Server (ms): " + timer.getDiff()+"]\";");
	AustinPerformance.update(subMenu,timer.getDiff());
}
catch (Throwable th)
{
	th.printStackTrace();
}

      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n");
      out.write("\n");
// Footer row supplied by the current look.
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
}
catch ( Throwable th )
{
	// By default the error output is a script sending the top window to the static error page;
	// exceptions that are not AustinException are logged first.
	String errorPage = "<script language=\"JavaScript\">\n" +
			   "top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"+
			   "</script>\n";
	try
	{
		if (!(th instanceof AustinException))
    		Logger.getLogger("jsp.footer").error("Not an AustinException", th);

		// Only when exception_visible is configured as "true" and the user is an Austin user is
		// the stack trace shown instead of the redirect.
		if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
		{
			// The stack trace is printed into an in-memory buffer so it can be passed to showError
			// as text.
			CharArrayWriter out1 = new CharArrayWriter(1000);
			PrintWriter out2 = new PrintWriter(out1);
			th.printStackTrace(out2);

			errorPage = UtilBean.showError(ctx, out1.toString());

			out2.close();
		}
	}
	catch (Throwable t)
	{}
	finally
	{
      out.println(errorPage);
	}
}
finally
{
	// Runs on every outcome of the inner block: cleanUp drops whatever transaction the page left
	// open, then the performance log is closed and dumped in a fresh transaction that is
	// committed, or rolled back and logged on failure.
	try
	{
		ctx.getDBContext().cleanUp();

		ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
	}
	catch(Throwable th)
	{
		ctx.getDBContext().rollback();
		th.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", th);
	}
	finally
	{
		ctx.getDBContext().cleanUp();
	}
	// Pairs with registerJSP at the top of the inner block.
	FuzaoThread.unregisterThread();
}

    StringBuffer jspForwardParamStr = new StringBuffer("");
    java.util.HashMap jsp_forward_params = null;

    // With no pending forward the response is finished here; otherwise its parameters are turned
    // into a query string.
    if ( null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
        
      out.write("\n");
      out.write("\n");
      out.write("\n");
return;

    }else {
        jsp_forward_params = ctx.getGUIContext().getJSPForwardParams();
    }

    // The first parameter gets "?" and the rest "&": {a=1, b=2} gives "?a=1&b=2", in HashMap
    // iteration order.
    int count = 0;
    if ( null != jsp_forward_params && jsp_forward_params.size() > 0 ) {
        for (java.util.Iterator iter = jsp_forward_params.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();

            if( count == 0 )
            jspForwardParamStr.append("?" + key + "=" + val + "");
            else
            jspForwardParamStr.append("&" + key + "=" + val + "");
            count ++;
        }
    }

      // Buffered page output is discarded so the forward target writes the whole response.
      out.clear();
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+ jspForwardParamStr.toString()); return;
    
    } catch (Exception e) {
      // Exceptions clear any buffered output and go to the container's page exception handling;
      // Errors are rethrown and other Throwables are wrapped in ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(e);
    } catch (Error e) {
      throw e;
    } catch (Throwable t) {
    	throw new ServletException(t);
    } finally {
      // Always flushes the writer and releases the page context, including after a forward or an
      // exception.
      if (out instanceof JspWriterImpl)
        ((JspWriterImpl)out).flush();
      if (factory != null) factory.releasePageContext(pageContext);
    }
  }
}
