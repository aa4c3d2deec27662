/*
 * Serves one upload page as a JSP servlet: it attaches a per-session AustinContext, sends
 * unauthenticated users to the login page and checks view privilege. It then writes the page
 * header, breadcrumb and session time-out script, and hands the request to UploadHandler to report
 * where the uploaded file was stored. Each request runs inside _jspService, which shares state
 * with the rest of the application only through the session context ctx; the security, GUI,
 * locale, performance-log and database parts of ctx are read and updated along the way.
 * Performance timing brackets the whole page, and the finally block of the page's try cleans up
 * and commits the database context before any forward set in the GUI context is carried out.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.screen.UploadHandler;
import austin.security.ObjectActionInfo;
import austin.selectBeans.BackLink;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Page servlet whose only state is the page constant and an init flag; every request is handled in
 * _jspService.
 */
public class fetch_process_push_www
extends HttpJspBase {


    /**
     * Page identifier for this screen; it keys every ctx lookup below (URL, page id, title, flags,
     * menu) as well as the activity-log and performance records.
     */
    static int subMenu = ResourceList.PAGE_OBJ_FETCH_PROCESS_PUSH_WWW;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/fetch_process_push_www.jsp#1 $";
    static final String cvsTagName = "$Name:  $";



  public fetch_process_push_www( ) {
  }

  /**
   * Replaces the five HTML-significant characters with entities, so "a<b" becomes "a&lt;b"; other
   * characters pass through unchanged, and null input returns null rather than an empty string.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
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

  /**
   * Set once under the monitor of _jspx_init; the method has no other effect, so calling it on
   * every request changes nothing after the first.
   */
  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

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
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session-backed page context with an 8192-character autoflushing buffer;
      // out.clear() before each forward throws once the buffer has been flushed, so a forward
      // relies on the output written so far still fitting in that buffer.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");

   // keep the browser from caching the page
   response.setHeader("Pragma", "no-cache");
   response.setHeader("Expires", "-1");
   response.setHeader("Cache-Control", "no-cache");
   
      _jspx_out.write("\n\n");
      _jspx_out.write("\n\n");
      // Replaces the content type set at the top of the method, so the charset sent is
      // Const.CHARSET_VALUE, the same value written into the meta tag further down.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      _jspx_out.write("\n");


  AustinContext ctx = null;
  // Locking the session makes the lookup and create one step, so two concurrent requests in one
  // session share a single context rather than each storing its own.
  synchronized( session )
  {
      ctx = ( AustinContext ) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE );
      if ( ctx == null )
      {
          try
            {
                // Created through Beans.instantiate with this class's loader; any failure becomes
                // a ServletException and the page is not rendered.
                ctx = ( AustinContext ) Beans.instantiate(  this.getClass().getClassLoader(), "austin.context.AustinContext" );

            }
          catch( Exception exc )
            {
              throw new ServletException( " Cannot create bean of class " + "austin.context.AustinContext", exc );
            }

          pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE );

      }

  }
      _jspx_out.write("\n");
  // An unauthenticated security context ends the request here: the requested URI is stored as the
  // forward target so login can return to it, and the buffered output is discarded before
  // forwarding to the login page.
  if ( !((austin.security.interfaces.ISecurityAuthenticationHandler) ( ctx.getSecurityContext() ) ).isValid() ) {

                {
                    // remember the requested page and send the user to the login page
                    HttpServletRequest r = new FuzaoRequest(request);
                    String doRedirectUrl= r.getRequestURI();
                    doRedirectUrl= ctx.getGUIContext().validateGotoURL(doRedirectUrl);
                    ctx.getGUIContext().setJSPForwardURL(doRedirectUrl);

    _jspx_out.write("\n");
    out.clear();
    pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                    return;
                } 
  }

   // Everything from here to the end of the page runs under this try, whose finally releases the
   // database context and unregisters the thread registered next.
   try
   {
   		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest request1 = new FuzaoRequest(request);
    // Reset clears earlier entries from the session-wide performance log before the outer Page
    // timer begins; that timer is ended in the finally block.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin( "Page::" + ctx.getPageURL(subMenu));

                    // noAccess is true only when the user lacks the pageId + "__view" action and
                    // the page is not one of the listed exempt pages (no-privilege, sign-out,
                    // effective company, renderer, workflow step).
                    boolean noAccess = ResourceList.PAGE_OBJ_NO_PRIVILEGE != subMenu &&
                         ResourceList.PAGE_OBJ_SIGN_OUT != subMenu &&
                         !((austin.security.interfaces.ISecurityAccessHandler) ( ctx.getSecurityContext() ) ).hasAccess( ObjectActionInfo.getObjectActionId( ctx.getPageId(subMenu) + "__view" ) ) &&
                         ResourceList.PAGE_OBJ_ADM_EFF_COMPANY != subMenu &&
                         ResourceList.PAGE_OBJ_RENDERER != subMenu &&
                         ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP != subMenu &&
                         ResourceList.PAGE_OBJ_SIGN_OUT != subMenu;
                    // Pages flagged Austin-only are refused to users for whom ctx.isAustin() is
                    // false.
                    boolean austinOnly = ctx.getPageAustinOnlyFlag( subMenu ) == true &&
                         !ctx.isAustin();
                    // help pages stay accessible without the view privilege
                    if ( ( noAccess || austinOnly ) && ctx.getPageId(subMenu).indexOf("HELP_") != 0 )
                    {
                        // indexOf("HELP_") != 0 means the page id does not start with HELP_;
                        // clearing the valid flag makes the body below print the no-privilege
                        // warning instead of the page content.
                        ctx.setValid(false);
                    }

ctx.getGUIContext().setCurrentSubMenu( subMenu );

// Company the user is currently working in; used below as the logged company for Austin users.
int companyId = ctx.getCompanyId();

      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      _jspx_out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

String sCountry = "";
String sLanguage = "";
String sVariant = "";

AustinTimer timer = new AustinTimer();

// locale parameter has the form language_country_variant
if ( null != request1.getParameter( "locale" ) )
{

       // StringTokenizer skips empty tokens, so "fr_CA" gives language fr, country CA and an empty
       // variant, while "en__X" gives country X rather than an empty country; the new locale is
       // stored in the session's locale context and so persists for later pages.
       StringTokenizer st = new StringTokenizer(request1.getParameter( "locale"),"_");
       if ( st.hasMoreTokens() )
       {
         sLanguage = st.nextToken();
         if ( st.hasMoreTokens() )
         {
           sCountry = st.nextToken();
           if ( st.hasMoreTokens() )
           {
             sVariant = st.nextToken();
           }
         }
       }

       ctx.getLocaleContext().setLocale(
               new java.util.Locale( sLanguage, sCountry, sVariant ) );
}

// log the page visit when activity logging is enabled for the user
if ( ( 1 & ((austin.security.interfaces.IUserData) ctx.getSecurityContext()).getLogFlag() ) == 1 )
{
      // Only the lowest bit of the log flag enables this record: a flag of 3 logs, a flag of 2
      // does not.
      int userid = ((austin.security.interfaces.IUserData) ctx.getSecurityContext()).getUserId();
      int authcompanyid = 0;
      if ( ctx.isAustin() )
      {
          // Austin users are logged against the company they are currently working in, other users
          // against the company in their own security data.
          authcompanyid = companyId;
      }
      else
      {
          authcompanyid = ((austin.security.interfaces.IUserData) ctx.getSecurityContext()).getCompanyId();
      }
      GenSecLogUseractivityTable.insert( ctx,
              new GenSecLogUseractivity( userid, authcompanyid, subMenu, new java.util.Date()));

}
ctx.getLocalContext().setPage(subMenu);
ctx.getPerfLog().begin( "Page::Header::" + ctx.getPageURL(subMenu));

// A display_look parameter rebuilds the look in the GUI context before the header prints that
// look's style sheet.
if (null != request1.getParameter("display_look"))
{
    ctx.getGUIContext().buildLook(request1.getParameter("display_look"));
}
      _jspx_out.write("\n\n\n<html>\n<head>\n<title>");
      _jspx_out.print( Tools.displayTitle(ctx, subMenu) );
      _jspx_out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      _jspx_out.print( Const.CHARSET_VALUE );
      _jspx_out.write("\">\n\n");
      _jspx_out.print( UtilBean.getHeadFont());
      _jspx_out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      _jspx_out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      _jspx_out.write("\n\n");
      _jspx_out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      _jspx_out.write("\n\n");
      _jspx_out.print(UtilBean.getAppFont(ctx));
      _jspx_out.write("\n\n");

    // the user is warned one sixth of the session lifetime before the time-out
    int inactive = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    // With the default of 1800 seconds, durationOut is 300, the warning fires after
    // (1800-300)*1000 = 1,500,000 ms and the message says 5 minutes; the integer division
    // truncates, so 600 seconds gives 100 and a message of 1.
    int durationOut = inactive / 6;

      // The written script asks for a reset once the time since the last post reaches the warning
      // point and, if the user agrees, submits a form to /blank.jsp; otherwise it reschedules
      // itself for the remaining time. IE4 targets a hidden iframe, and other browsers get a small
      // popup that the script writes the form into and then closes.
      _jspx_out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      _jspx_out.print( (inactive-durationOut) * 1000 );
      _jspx_out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      _jspx_out.print(durationOut / 60 );
      _jspx_out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      _jspx_out.print( (inactive-durationOut) * 1000 );
      _jspx_out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      _jspx_out.print( (inactive-durationOut) * 1000 );
      _jspx_out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      _jspx_out.print( (inactive-durationOut) * 1000 );
      _jspx_out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      _jspx_out.print(durationOut / 60 );
      _jspx_out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      _jspx_out.print( (inactive-durationOut) * 1000 );
      _jspx_out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      _jspx_out.print( (inactive-durationOut) * 1000 );
      _jspx_out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      _jspx_out.print( (inactive-durationOut) * 1000 );
      _jspx_out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      _jspx_out.print( (inactive-durationOut) * 1000 );
      _jspx_out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      _jspx_out.print(UtilBean.getToolbarPos(ctx));
      _jspx_out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

{
	// breadcrumb of the active page, built from the menu hierarchy
	StringBuffer path = new StringBuffer();
	StringBuffer rec_path = new StringBuffer();
	// The breadcrumb walks from the current menu up through its parents, prepending each ancestor,
	// so for C under B under A the row reads A, separator, B, separator, C; the current page is
	// bold and unlinked, and ancestors link to their main page in rightframe.
	TopMenu2 pn = ctx.getMenu(subMenu);
	IColorScheme pcs = ctx.getGUIContext().getColorScheme(pn.getColorSchemeName());
	
	path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	rec_path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    rec_path.append("<b><font color='#111111'>");
	rec_path.append(pn.getMainPageName(ctx));
	rec_path.append("</font></b></td>");

	pn = pn.getParentMenu();

	while (null != pn)
	{
      String txt = null;

      // The topmost ancestor, which has no parent, shows its menu name; lower ancestors show their
      // main page name.
      if (null == pn.getParentMenu())
      {
         txt = pn.getName();
      }
      else
      {
	     txt = pn.getMainPageName(ctx);
      }

	  // Keeping the old buffer and appending it after the new cells is what places each parent to
	  // the left of everything collected so far.
	  StringBuffer recbuf = rec_path;
      rec_path = new StringBuffer();
	  rec_path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	  rec_path.append(ctx.getPageURL(pn.getMainPageId()));
	  rec_path.append("'><b><font color='#111111'>");
	  rec_path.append(txt);
	  rec_path.append("</font></b></a></td>");
      rec_path.append("<td valign='middle'>");
      rec_path.append(pcs.getSeparatorImgTag(ctx));
      rec_path.append("</td>");
	  rec_path.append(recbuf);
	  pn = pn.getParentMenu();
	}

	path.append(rec_path);
        path.append("</tr></table>");
      _jspx_out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages with the add flag, the script passes this page's id and an escaped link cell to the
// LastVisitedModule of the frame reached through top.frames[0].frames[0].frames[0], and does
// nothing when any frame or the module is absent.
if ( ctx.getPageAddFlag(subMenu) )
{
    String a = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
               "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
               ctx.getPageTitle(subMenu) + "</td></a>";
      _jspx_out.write("\n   page_bookmark_mylinks_submenu_id = '");
      _jspx_out.print( ctx.getPageId(subMenu) );
      _jspx_out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      _jspx_out.print( subMenu );
      _jspx_out.write("', '");
      _jspx_out.print( StringUtils.escapeForJS(a) );
      _jspx_out.write("');\n           }\n        }\n    }\n");
}
      // The breadcrumb markup uses single-quoted attributes, so it can sit inside this
      // double-quoted string and replace the parent document's path_of_active_page content.
      _jspx_out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      _jspx_out.print( path.toString() );
      _jspx_out.write("\";\n    }\n}\n\n</script>\n\n");
}
ctx.getPerfLog().end( "Page::Header::" + ctx.getPageURL(subMenu));

ctx.getPerfLog().begin( "Page::Body::" + ctx.getPageURL(subMenu));

if ( ctx.isValid() == false ) {

      _jspx_out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      _jspx_out.println("You do not have privilege to access this page.<br>");
      _jspx_out.println(ctx.getGUIContext().getLook().endParagraph());

	// Resetting the session-wide flag keeps the refusal from carrying over to the next page this
	// session opens.
	ctx.setValid(true);

} else {

      _jspx_out.write("\n");
      _jspx_out.write("\n\n\n");

String strDoIt = StringUtils.checkString(request1.getParameter("doit"), "-1" );

UploadHandler upload = new UploadHandler(ctx);
// The upload handler does the work from the request; its boolean result chooses between the
// success paragraph and the generic error below.
boolean isSuccess = upload.processRequest(request1);

// Back links start from the handler's own list, with the import console link added.
BackLink bl = new BackLink(upload.back_links);
bl.addNewLink( Tools.getURL(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN), " Import Console", "");

// The file name is escaped because it is written as HTML into both the paragraph heading and the
// message body.
String displayFileName = escapeHtml(upload.getDisplayFileName());

if (isSuccess)
{
      _jspx_out.write("\n\n");
      _jspx_out.print( ctx.getGUIContext().getLook().startParagraph(subMenu, displayFileName, -1) );
      _jspx_out.write("\n\nThe <b>");
      _jspx_out.print( displayFileName );
      _jspx_out.write("</b> file has been placed in the <a href='");
      // The document-store path is URL-encoded because it becomes a query parameter of the
      // browse-page link.
      _jspx_out.print( ctx.getPageURL(ResourceList.PAGE_OBJ_ADM_BROWSE_DOCSTORE) + "?docstore_selected_path=" + URLEncoder.encode(upload.docStorePath) );
      _jspx_out.write("'> document store</a>.\n\n");
      _jspx_out.print( ctx.getGUIContext().getLook().endParagraph() );
      _jspx_out.write("\n\n");

} else {

String strError =
	"Error: There was a problem with the file upload.  Please try again.";

      _jspx_out.println(UtilBean.showError(ctx, strError));

}
      _jspx_out.write("\n\n");
      _jspx_out.print( bl.displayBackTable(ctx) );
      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n\n<!-- start footer -->\n\n");

 } //end is valid

  ctx.getPerfLog().end( "Page::Body::" + ctx.getPageURL(subMenu));

      _jspx_out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
try
{
// Server time covers the request from the creation of timer to here; it is printed into the page's
// script and recorded against subMenu, and any failure here is only printed so the footer still
// renders.
timer.stop();
_jspx_out.println( "sPerformance += \"[Server (ms): " + timer.getDiff()+ "]\";"  );
  AustinPerformance.update(subMenu, timer.getDiff());
}
catch(Throwable t)
{
t.printStackTrace();
}
      _jspx_out.write("\n// alert(sPerformance);\n</script>\n\n");
      _jspx_out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );
      _jspx_out.write("       \n\n</body>\n</html>\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
}
catch( Throwable err )
{
    // by default the browser is sent to the static error page
    String errStringA =
        "<script language=\"JavaScript\">\n" +
        "top.document.location.href = \""
        + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
        + "</script>\n";
    try
    {
        // Errors that are not AustinException are logged with their stack trace; whatever happens
        // in this block, the finally below still prints errStringA.
        if ( !( err instanceof AustinException ) )
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", err);
        }

    // Only when exception_visible is "true" and the user is an Austin user is the redirect script
    // replaced by the stack trace, shown in an error box.
    if ("true".equals(Configuration.getValue("exception_visible", ""))
        && ctx.isAustin() )
    {
        CharArrayWriter cw = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter ( cw );
        err.printStackTrace(pw);
        errStringA = UtilBean.showError ( ctx, cw.toString() );
        pw.close();
    }

   }
   catch(Throwable ignored)
   {
   }
   finally
   {
   // Either the redirect script or the stack trace is appended to whatever part of the page was
   // already written.
   out.println(errStringA);
   }
}
finally
{
  try
  {
  // Cleanup, closing the outer Page timer, the perf dump and the commit run in this order, with
  // the dump between useTransaction and commit so it falls inside that transaction; any failure
  // rolls back, and cleanUp runs again in every case.
  ctx.getDBContext().cleanUp();
  ctx.getPerfLog().end( "Page::" + ctx.getPageURL(subMenu));
  ctx.getDBContext().useTransaction();
  ctx.getPerfLog().dump();
  ctx.getDBContext().commit();
  }
  catch( Throwable err )
  {
    ctx.getDBContext().rollback();
    err.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback", err);
  }
  finally
  {
    ctx.getDBContext().cleanUp();
  }
  // Pairs with the registerJSP call at the start of the page body.
  FuzaoThread.unregisterThread();
}

// With no forward set, the page ends after its own output; otherwise the request moves on to the
// URL stored in the GUI context.
if ( null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet())
{
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");

}
else
{
	// forward to the requested page, passing the forward parameters as a query string
	StringBuffer sb = new StringBuffer("");
	// Forward parameters become a query string in HashMap iteration order, the first joined with ?
	// and the rest with &, with keys and values appended as stored: {a=1, b=2} yields ?a=1&b=2 or
	// ?b=2&a=1.
	HashMap params = ctx.getGUIContext().getJSPForwardParams();
	if (null != params && params.size() > 0)
	{
		int count = 0;
		Iterator it = params.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry entry = (Map.Entry)it.next();
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			
			if (count == 0)
			{
				sb.append("?"+key+"="+value+"");
			}
			else
			{
				sb.append("&"+key+"="+value+"");
			}
			count++;
		}
	}
	// Discards the buffered page before forwarding, so only the target's output reaches the
	// client.
	out.clear();
	pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + sb.toString());
}
        } catch (Exception ex) {
            // Exceptions escaping the page discard unflushed output and go to the container's
            // error handling; Errors are rethrown unchanged, and other Throwables are wrapped in a
            // ServletException.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error error) {
            throw error;
        } catch (Throwable throwable) {
            throw new ServletException(throwable);
        } finally {
            // Flushes any remaining output and returns the page context to the factory on every
            // path.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
