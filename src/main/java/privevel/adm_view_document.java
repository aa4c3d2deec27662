/*
 * Renders an administration HTML page for one document-store entry, chosen by the
 * docstore_selected_path request parameter. The page shows the entry's attributes and a content
 * link, lists the entries of a ZIP archive, and shows the entry's audit log. _jspService first
 * gets or creates the session's AustinContext and forwards unauthenticated users to the login
 * page. It then checks page access, applies an optional locale and logs the visit when the user's
 * log flag asks for it, before writing the header, the breadcrumb path and the session-timeout
 * script. The body is written only while the context stays valid, and the document's own object
 * group decides the view privilege. A closing finally block records performance data in its own
 * transaction, and a forward URL set in the GUI context replaces the rendered output.
 */
package privevel;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.NonLocalizedEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.DocAuditTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenDocDadDocstoreAudit;
import austin.gendb.GenDocDadDocstoreAuditTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.MessageBundle;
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
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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

import trigo_docstore.interfaces.IDoc;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class adm_view_document extends HttpJspBase {

    /**
     * Page identifier behind every lookup of this page's URL, id, title, menu, access flags and
     * performance key; being a static value, it makes every access decision below depend only on
     * the user.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT;

  private boolean _jspx_inited = false;

  /**
   * Only sets the flag; synchronized so concurrent first requests do not race on it.
   */
  public final synchronized void _jspx_init() throws JasperException {
      if (!_jspx_inited) {
          _jspx_inited = true;
      }
  }

    /**
     * Replaces the five HTML-significant characters with entities so paths and zip entry names can
     * sit in element text or quoted attributes; null returns null. Example: a<b&"c" becomes
     * a&lt;b&amp;&quot;c&quot;. The builder gets 16 characters of headroom because each escape
     * lengthens the text.
     */
    private static String htmlEncode(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // This content type is replaced later by one built from Const.CHARSET_VALUE; the page
            // context is created with a session, an 8192-character buffer and autoflush.
            response.setContentType("text/html;charset=ISO-8859-1");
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
 // These headers keep browsers and proxies from caching the page, so every visit reruns the checks
 // below.
 response.setHeader("Pragma", "no-cache"); response.setHeader("Expires", "-1"); response.setHeader("Cache-Control", "no-cache"); 
      out.write("\n\n");
      out.write("\n\n");
 response.setContentType("text/html; charset="+Const.CHARSET_VALUE); 
      out.write("\n");

AustinContext ctx = null;
// Locking the session stops two simultaneous requests of one session from each creating and
// storing their own AustinContext.
synchronized( session )
{
    ctx = (AustinContext ) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );
    if( null == ctx ){
	// A failure here becomes a ServletException, which the outer catch passes to
	// handlePageException.
	try { ctx = (AustinContext) Beans.instantiate( getClass().getClassLoader(), "austin.context.AustinContext" ); }
	catch( Exception e ) { throw new ServletException( " Cannot create bean of class "+"austin.context.AustinContext", e); }
	pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}
    out.write("\n");

// Unauthenticated users: the requested URI, after validateGotoURL, is remembered as the forward
// URL and the request goes to the login page. The buffer is cleared first because forward only
// works while nothing has been committed; the return skips the page body.
if( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() )
{
    FuzaoRequest p_request = new FuzaoRequest(request);
    String page_url = p_request.getRequestURI();
    page_url = ctx.getGUIContext().validateGotoURL(page_url);

    ctx.getGUIContext().setJSPForwardURL(page_url);
    out.write("\n");

    out.clear();
    pageContext.forward( Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN )+"" );
    return;
}

try
{
    // Paired with unregisterThread in the finally block further down.
    FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );

    FuzaoRequest p_request = new FuzaoRequest(request);

    // The "Page::" measurement started here is ended in the closing finally block, after the body
    // and any error output.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin( "Page::" + ctx.getPageURL(subMenu) );

    boolean invalid;

    // check if page is valid, on top-level tab view page, don't allow access if not
    invalid = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && 
		(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && 
		(!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))) && 
		(subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && 
		(subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
		(subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
		(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
	    ) ? true : false;
    // Pages flagged for isAustin contexts only are also invalid when isAustin() is false.
    invalid |= (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) ? true : false;

    // help pages are never blocked
    if( invalid && ( ctx.getPageId(subMenu).indexOf("HELP_")!=0) ){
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

    AustinTimer timer = new AustinTimer();

    // check if locale is specified on the URL, if so set it up
    if( null != p_request.getParameter( "locale") ){
	String locale, language="", country="", variant="";

	locale = p_request.getParameter( "locale" );
	StringTokenizer tokenizer = new StringTokenizer( locale, "_" );
	if( tokenizer.hasMoreTokens() ){
	    language = tokenizer.nextToken();
	    if( tokenizer.hasMoreTokens() ){
		country = tokenizer.nextToken();
	        if( tokenizer.hasMoreTokens() ){
		    variant = tokenizer.nextToken();
		}
	    }
	}
	ctx.getLocaleContext().setLocale( new Locale( language, country, variant ) );
    }

    // log user's action - if he wants us to (!)
    if( (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1 ){
	int facilityId = companyId;
	int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
	if( !ctx.isAustin() ) facilityId = ((IUserData)ctx.getSecurityContext()).getCompanyId();

	GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity( userId, facilityId, subMenu, new Date() ) );
    }

    ctx.getLocalContext().setPage( subMenu );

    ctx.getPerfLog().begin( "Page::Header::" + ctx.getPageURL(subMenu) );
    // The look must be rebuilt before its stylesheet is printed into the head below.
    if( null != p_request.getParameter( "display_look") )
	ctx.getGUIContext().buildLook( p_request.getParameter( "display_look" ) );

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

    // warn the user a sixth of the inactivity interval before the session times out
    int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
    int refresh_time = max_inactive_interval/6;

    // Both script variants compare the time since the last post with the same threshold. Below it,
    // they reschedule for the remaining milliseconds; at or above it, they ask the user and submit
    // reset_session_form to /blank.jsp. IE4 uses a hidden iframe, and other browsers use a small
    // popup window.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
 out.print((max_inactive_interval-refresh_time)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
 out.print(refresh_time/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((max_inactive_interval-refresh_time)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((max_inactive_interval-refresh_time)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
 out.print((max_inactive_interval-refresh_time)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
 out.print(refresh_time/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((max_inactive_interval-refresh_time)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((max_inactive_interval-refresh_time)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((max_inactive_interval-refresh_time)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((max_inactive_interval-refresh_time)*1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
 out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Breadcrumb: text starts with the current page's cell. Each pass of the loop builds a new
    // buffer holding the parent's link and a separator, then appends the previous text, so
    // ancestors end up on the left. For page P under menu A under root R, the cells read R,
    // separator, A, separator, P.
    StringBuffer text = new StringBuffer();
    StringBuffer path = new StringBuffer();
    TopMenu2 menu = ctx.getMenu(subMenu);
    // The color scheme comes from the starting menu, before the loop reassigns menu to its
    // parents.
    IColorScheme color_scheme = ctx.getGUIContext().getColorScheme( menu.getColorSchemeName() );

    path.append( "<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    text.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    text.append("<b><font color='#111111'>");
    text.append( menu.getMainPageName(ctx) );
    text.append("</font></b></td>");

    while( menu.getParentMenu() != null ){
	menu = menu.getParentMenu();
	String name;
	// The top-level menu is shown by its name; intermediate menus are shown by their main page
	// name and link to their main page.
	if( null == menu.getParentMenu() )
	    name = menu.getName();
	else    name = menu.getMainPageName(ctx);

	StringBuffer t = text;
	text = new StringBuffer();
	text.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	text.append( ctx.getPageURL(menu.getMainPageId()) );
	text.append("'><b><font color='#111111'>");
	text.append( name );
	text.append("</font></b></a></td>");

	text.append("<td valign='middle'>"+color_scheme.getSeparatorImgTag(ctx)+"</td>");

	text.append( t );
    }
    path.append( text );
    path.append("</tr></table>");
    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

	// Pages with the add flag register themselves through the left frame's LastVisitedModule, but
	// only when each nested frame exists; the link markup is escaped for a JavaScript string
	// literal.
	if (ctx.getPageAddFlag(subMenu))
	{
	    String mylinks_page_url = "<a class=popupMenu target=rightframe href=\""+ctx.getPageURL(subMenu)+"\">" +
				      "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
				      ctx.getPageTitle(subMenu) +
				      "</td></a>";
    
	    out.write("\n   page_bookmark_mylinks_submenu_id = '");
 out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
 out.print( subMenu );
      out.write("', '");
 out.print( StringUtils.escapeForJS(mylinks_page_url) );
      out.write("');\n           }\n        }\n    }\n");

        }
    
      // The breadcrumb is placed into the parent window's path_of_active_page element only when
      // that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
 out.print( path.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end( "Page::Header::" + ctx.getPageURL(subMenu) );
    ctx.getPerfLog().begin( "Page::Body::" + ctx.getPageURL(subMenu) );

    // The context lives in the session, so valid is set back to true after the warning; otherwise
    // the flag would still be false on the next page.
    if( !ctx.isValid() )
    {
	out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
	out.println( "You do not have privilege to access this page.<br>" );
	out.println(ctx.getGUIContext().getLook().endParagraph());
	ctx.setValid(true);
    }
    else
    {
    
      out.write("\n");
      out.write("\n\n\n");
 
    // The back link records this page's URL and hidden fields built from the request parameters,
    // so returning to it reproduces the same view.
    ButtonList button_list = new ButtonList();
    BackLink back_link = new BackLink(p_request);
    button_list.addButton( ctx, back_link );

    back_link.addNewLink(Tools.getURL(ctx, subMenu),
			 " View Document",
			 BackLink.makeHiddenOutOfRequestParameters2(p_request));
    back_link.getCurrent();

    // The path taken from the parameter, with "/" as the default, is entities-unescaped for the
    // lookup; path_top_html is the escaped form used in every message and heading.
    String path_top = StringUtils.unescapeEntities( StringUtils.checkString( p_request.getParameter( "docstore_selected_path" ), "/" ) );
    String path_top_html = htmlEncode( path_top );
    String[] labels = { "30%", "70%" };
    TableBean content_table = new TableBean(null, ctx, subMenu, "", labels.length, null, labels, "width='100%'" );
    content_table.setType( TableBean.TYPE_PROPERTIES );

    // document to view - stays null if it can't be retrieved
    IDoc doc = null;

    // default object group, used if the document can't be retrieved
    int objectgroupId = ((ISecurityAccessHandler)ctx.getSecurityContext()).getDefaultObjectGroupId();
    
    // If get throws AustinException, a message is shown, doc stays null and the check uses the
    // default group. If it succeeds, the document's own group decides.
    try{
	doc = ctx.getDocStoreMgr().get( path_top );
	objectgroupId = doc.getObjectGroupId();
    } catch (AustinException e) {
	out.println(UtilBean.showResult( ctx, "Could not retrieve: "+path_top_html));
    }

    // Security check
    if(!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess( ObjectActionInfo.DocStore__view_files, objectgroupId ))
    {
       out.println(UtilBean.showResult( ctx, "You do not have enough privileges to view document ("+path_top_html+")." ));
    }
    else
    {     
      out.write(ctx.getGUIContext().getLook().startParagraph(subMenu, path_top_html, -1));

    String filetype = null;

    // Each attribute becomes one name/value row, in HashMap key order, so the row order is not
    // fixed. Keys and values are cast to String; any other type throws ClassCastException, which
    // is not caught here and reaches the page's outer catch.
    if( null != doc ) try{
        // Name & Value
        HashMap attributes = doc.getAttributes();
        Object[] keys = attributes.keySet().toArray();
        String[] values = new String[2];

        for( int i = 0; i < keys.length; i++ ){
    	    String name = (String)keys[i];
    	    values[0] = name;
    	    values[1] = (String)attributes.get(name);

    	    content_table.addRow(values);
        }

	// Add the content URL link to the table
	filetype = doc.getAttribute( DocAttrsEnum.ATTR_TYPE_ENUM );
        String url = Tools.getDocURL(ctx, path_top);
        values[0] = "Content";
	values[1] = (url == null) ? "Can't view the content of a file on the FTP server" : "<a target=_blank  href=\""+htmlEncode(url+"&file_type="+filetype)+"\">Get Content </a>";
	content_table.addRow( values );

    } catch (AustinException e)
    {
        out.println(UtilBean.showResult( ctx, "Could not retrieve: "+path_top_html));
    }

      out.write(content_table.displayTable());
      out.write(ctx.getGUIContext().getLook().endParagraph());

	// filetype stays null when doc is null or its attributes failed, so only a document
	// successfully read with type ZIP (any case) gets the archive listing.
	if( null != filetype && filetype.toUpperCase().equals("ZIP") )
	{
	    
      out.write("\n\n            ");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
 
		p_request = new FuzaoRequest(p_request);

		// The transaction opened here is rolled back on any failure, and the failure is rethrown
		// as AustinException with a localized message; the outer catch then prints the error-page
		// redirect. cleanUp runs in all cases.
		ctx.getDBContext().useTransaction();
		PipedInputStream pin = null;
		try
		{
		    // create a pipe to pass to from doc thread to interpreter thread
		    PipedOutputStream pout = new PipedOutputStream();

		    // create a pipe from doc thread to interpreter thread
		    pin = new PipedInputStream(pout);

		    // start the thread that gets the doc
		    new AdmViewDocumentClosure(this, doc, pout).start();

		    ZipInputStream zin = new ZipInputStream( pin );

		    int count = 0;
		    ZipEntry ze;
		    String entries = "Content of Zip Archive '"+path_top_html+"'";
		    String[] labels2 = { "90%", "10%" };
		    String[] values2 = { "Entry", "Size (Bytes)" };
		    TableBean content = new TableBean(null, ctx, subMenu, "", values2.length, values2, labels2 );
		    content.setType( TableBean.TYPE_PROPERTIES );
			
      out.write(ctx.getGUIContext().getLook().startParagraph(subMenu, entries, -1));

		    // Entries are read one after another from the stream, and directories are skipped.
		    // getSize returns -1 when the entry's local header does not record the size, and that
		    // -1 is shown as is.
		    while( (ze=zin.getNextEntry()) != null)
		    {
			if( ze.isDirectory() )
			    continue;

			String[] row = new String[2];
			row[0] = htmlEncode( ze.getName() );
			row[1] = ""+ze.getSize();
			content.addRow( row );
		    }

      out.write(content.displayTable());
      out.write(ctx.getGUIContext().getLook().endParagraph());
 
		}
		catch( Throwable e ) { 
		    ctx.getDBContext().rollback();
		    throw new AustinException( ctx.getMessage(ResourceList.ADMIN_ERROR_ZIP_FILE_FAILED, null), e ); 
		}
		finally {
		    // Closing the read end makes any further writes from the other thread fail with an
		    // IOException instead of blocking.
		    if( null != pin ) try { pin.close(); } catch( IOException e ) { }
		    ctx.getDBContext().cleanUp();
		}
		
	    
      out.write("\n");
      out.write("\n\n            ");
	}

	// Audit rows are fetched by the context's company and the document path.
	GenDocDadDocstoreAudit[] audits = null;
	if(null != path_top)
	    audits = GenDocDadDocstoreAuditTable.getByDocPath(ctx, ctx.getCompanyId(), path_top);


	// labels3 supplies the three column headers; align3 marks only the Type column in
	// setSortColumns.
	String[] labels3 = { "Type", "Date", "User" };
	boolean[] align3 = { true, false, false };
	TableBean content3 = 
	    new TableBean(p_request, ctx, subMenu, "Audit log for document '"+htmlEncode(StringUtils.getNameFromPath(path_top))+"'", labels3.length, labels3, null, "" );
	content3.setSortColumns( align3 );
	content3.setMsgIfEmpty( "No audit log found for this document." );

	if(null != audits)
	{
	    // Maps audit type database names to icons: READ and DELETE share the "pull from" image,
	    // and CREATE and WRITE share the "put in" image. A type missing from the map gets an empty
	    // image string.
	    HashMap map = new HashMap(20);
	    map.put( DocAuditTypeEnum.READ_ENUM.db, ctx.getImage( ResourceList.CATALOG_IMAGE_STAGING_AREA_PULL_FROM) );
	    map.put( DocAuditTypeEnum.CREATE_ENUM.db, ctx.getImage( ResourceList.CATALOG_IMAGE_STAGING_AREA_PUT_IN) );
	    map.put( DocAuditTypeEnum.WRITE_ENUM.db, ctx.getImage( ResourceList.CATALOG_IMAGE_STAGING_AREA_PUT_IN) );
	    map.put( DocAuditTypeEnum.DELETE_ENUM.db, ctx.getImage( ResourceList.CATALOG_IMAGE_STAGING_AREA_PULL_FROM) );

	    for( int j = 0; j < audits.length; j++ )
	    {
		GenDocDadDocstoreAudit audit = audits[j];
		
		int i = 0;
		MessageBundle.Image image = (MessageBundle.Image)map.get( audit.getType() );
		String image_str = null == image ? "" : image.toString( -1, -1, "absmiddle" );

		// Each row holds the icon and the type's non-localized name in brackets, the formatted
		// date and the user display.
		labels3[i++] = image_str+" ["+((NonLocalizedEnum)DocAuditTypeEnum.getEnumFromDbName( audit.getType() )).getNonLocalizedString()+"]";
		labels3[i++] = ctx.getDateContext().formatJava4HtmlDateTime( audit.getDate() );
		labels3[i++] = UtilBean.displayUser( ctx, audit.getUserId() );

		content3.addRow(labels3);
	    }
	}
      out.println(content3.displayTable());
    }
    
      out.write("\n<p>\n\n");
 // The scroller, the button list with the back link, and the table form are written after both the
 // denied and the granted branch.
 out.println(ctx.getGUIContext().getLook().getScroller(subMenu, button_list)); 
      out.write("\n\n");
 out.print( button_list );
      out.write("\n");
 out.print(TableBean.displayForm(ctx, p_request, subMenu));
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
    }

    ctx.getPerfLog().end( "Page::Body::" + ctx.getPageURL(subMenu) );

    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // The server time is appended to the client script and recorded in AustinPerformance; failures
    // here are only printed, so the page still completes.
    try {
        timer.stop();
        out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
        AustinPerformance.update(subMenu, timer.getDiff());
    } catch( java.lang.Throwable e ) { e.printStackTrace(); }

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
catch( Throwable exception ) {
    // By default the error output is a script that sends the top window to the static error page.
    String err_msg = "<script language=\"JavaScript\">\ntop.document.location.href = \""+Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n" +
		     "</script>\n";
    try {

	if( !(exception instanceof AustinException)){
	    Logger.getLogger( "jsp.footer" ).error( "Not an AustinException", exception ); 
	}

	// Only when exception_visible is "true" and isAustin() holds is the stack trace shown instead
	// of the redirect. The inner catch swallows failures while building it, so the finally block
	// still prints err_msg.
	if( "true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin() )
	{
	    CharArrayWriter s = new CharArrayWriter( 1000 );
	    PrintWriter pw = new PrintWriter(s);
	    exception.printStackTrace( pw );
	    err_msg = UtilBean.showError(ctx, s.toString());

	    pw.close();
	}

    } catch (Throwable e) {
    } finally {
        out.println(err_msg);
    }
}
finally {

    // The page's DB context is cleaned up first. The performance log is then ended and dumped
    // inside a fresh transaction, which is committed or, on failure, rolled back; cleanUp runs
    // again either way.
    try {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end( "Page::" + ctx.getPageURL(subMenu) );
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
    	ctx.getDBContext().commit();
    } catch( Throwable e ) { 
        ctx.getDBContext().rollback();
	e.printStackTrace(); 
        Logger.getLogger( "jsp.footer" ).error( "Performance: rollback", e ); 
    } finally { 
	ctx.getDBContext().cleanUp();
    }

    FuzaoThread.unregisterThread();
}
    
// A forward URL set in the GUI context during the request replaces the rendered output. Parameters
// are appended as they are, in HashMap order; for example, {id=5, mode=x} gives "?id=5&mode=x". If
// more than the 8192-character buffer has already been flushed, clear throws an IOException, which
// the outer catch hands to handlePageException.
if( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() )
{
    StringBuffer query = new StringBuffer("");
    HashMap params = ctx.getGUIContext().getJSPForwardParams();
    if (null != params && params.size() > 0)
    {
        int i = 0;
        for (Map.Entry me : (Set<Map.Entry>) params.entrySet())
        {
            String name = (String)me.getKey();
            String value = (String)me.getValue();

            if (i == 0)
	        query.append("?"+name+"="+value+"");
            else
	        query.append("&"+name+"="+value+"");
            i++;
        }
    
    }
    out.clear();
    pageContext.forward( ctx.getGUIContext().getJSPForwardURL()+query.toString() );
}
else
{
    out.write("\n");
    out.write("\n");
    out.write("\n");
}

    } catch (Exception ex) {
        // Exceptions clear any buffered output and go to the page's error handling. Errors are
        // rethrown unchanged, and other throwables are wrapped in ServletException. The finally
        // block flushes the writer and releases the page context.
        if (out != null && out.getBufferSize() != 0) out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
        throw err;
    } catch (Throwable t) {
        throw new ServletException(t);
    } finally {
        if (out instanceof JspWriterImpl)
        {
            ((JspWriterImpl)out).flush();
        }
	if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
    }
}
