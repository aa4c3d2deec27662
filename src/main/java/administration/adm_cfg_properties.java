/*
 * Renders an administration page that lists four configuration files with numbered lines inside
 * the application's common page frame. _jspService gets or creates the session-scoped context bean
 * stored under "ctx" and sends unauthenticated users to the login page. It then checks view
 * access, writes the HTML head, a session time-out script and a breadcrumb path, and writes either
 * a no-privilege warning or the file listings built by displayContent. An error in the page body
 * becomes a script redirect or, for some users, a stack trace. The finally step closes performance
 * logging and commits or rolls back the database context, and any forward URL held by the GUI
 * context is followed at the end with its stored parameters added as a query string.
 */
package administration;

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
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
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

import trigo_admin.util.SvcUtils;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * HttpJspBase calls _jspService once per request; the init flag is the only instance field, so
 * per-request data lives in locals and in the session-scoped context.
 */
public class adm_cfg_properties extends HttpJspBase {

  /**
   * Page object id used throughout the request: for the access check, menu lookup, page title,
   * user-activity record, performance log labels and timing statistics.
   */
  static int      subMenu   = ResourceList.PAGE_OBJ_ADM_CFG_PROPERTIES;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/adm_cfg_properties.jsp#1 $";
  static final String cvsTagName = "$Name$";

  /**
   * Set once by _jspx_init, which runs at the start of every request; nothing else in this class
   * reads it.
   */
  private boolean _jspx_inited = false;

  
  /**
   * Builds an HTML fragment: a grey header row holding the file name, then a pre block with each
   * line prefixed by its 1-based number. Example: a file with lines "a=1" and "b<2" gives "  1:
   * a=1" and "  2: b&lt;2".
   */
  public String displayContent ( String fileName ) 
  {
    // 5000 is only the starting capacity; the buffer grows for larger files.
    StringBuffer buffer = new StringBuffer(5000);

    buffer.append("<table width='100%'><tr bgcolor='#d4d4d4'><td><b>"+fileName+
                  "</b></td></tr></table>");

    buffer.append("<pre>\n");
    BufferedReader bReader = null;
    String         line    = null;
    // Incremented after each line is appended, so numbering starts at 1.
    int            count   = 1;

    try
    {
      bReader = new BufferedReader(new FileReader(fileName));

      // readLine returns null at end of file, so an empty file yields an empty pre block under the
      // header.
      while (null != (line = bReader.readLine()))
      {
        buffer.append("  "+ count++ +": ");

        // escape '<' so the file content is shown as text
        buffer.append(StringUtils.replaceString(line, "<", "&lt;"));

        buffer.append("\n");
      }
    }
    catch (Exception e)
    {
      // Covers a file that cannot be opened as well as a read failure part way through; lines read
      // before the failure stay in the output above this message.
      buffer.append("Error reading file\n");
    }
    finally
    {
      // The reader is null when the FileReader constructor failed. Close errors are ignored so the
      // fragment is still returned.
      if (null != bReader)
      {
        try
        {
          bReader.close();
        }
        catch (Exception e)
        {
        }
      }
    }
    
    // Appended on success and on failure, so the pre element is closed in both cases.
    buffer.append("</pre>\n");
    
    return buffer.toString();
  }
  
/**
 * Synchronized so concurrent first requests set the flag only once.
 */
public final synchronized void _jspx_init() throws JasperException {
  if (!_jspx_inited) {
    _jspx_inited = true;
  }
}
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    try {

      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // This content type is replaced later in the request by the one built from
      // Const.CHARSET_VALUE.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are error page URL "", session required, an 8192-byte buffer and auto-flush. The
      // out.clear() calls before each forward discard only what is still in this buffer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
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

      // These three headers ask browsers and proxies not to cache the page, so each view rereads
      // the files.
      response.setHeader("Pragma","no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");

  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

      // the context bean lives in the session scope under "ctx"
      AustinContext austinContext = null;
      // Locking the session keeps two concurrent requests from the same session from each creating
      // a context and overwriting the other's attribute.
      synchronized (session)
      {
        austinContext = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (austinContext == null)
        {
          try
          {
            // Beans.instantiate creates the bean through its public no-argument constructor using
            // this page's class loader.
            austinContext = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                                                              "austin.context.AustinContext");
          }
          catch (Exception exc)
          {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
        }
      }

      out.write("\n");

    // The requested URI is saved as the forward URL so the login flow can return here. out.clear()
    // drops the buffered whitespace before forwarding, and the method returns before any page
    // registration or performance logging starts.
    if (! ((ISecurityAuthenticationHandler) austinContext.getSecurityContext()).isValid())
    {
         // user must login.
      HttpServletRequest req = new FuzaoRequest(request);
      String sGotoPage = austinContext.getGUIContext().validateGotoURL(req.getRequestURI());
      
      austinContext.getGUIContext().setJSPForwardURL(sGotoPage);

      out.write("\n");
      out.clear();

      pageContext.forward(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
    }

      try {

    // Paired with FuzaoThread.unregisterThread in the finally block below, which runs whether or
    // not the body succeeds.
    FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
    // Later getParameter calls for locale and display_look go through this wrapper.
    request = new FuzaoRequest(request);

    // reset() drops earlier entries before the outer "Page::" timing begins; that timing is ended
    // in the finally block just before dump().
    austinContext.getPerfLog().reset();
    austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));

  // check to see if the user has permissions to the module being displayed on the page
  // A few pages can be seen by users without privileges.
  boolean noPrivilege =
       ! ( subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
           subMenu == ResourceList.PAGE_OBJ_SIGN_OUT     || 
           ((((ISecurityAccessHandler) austinContext.getSecurityContext()).
                  hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu) + "__view")) 
            ) || 
             subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY  ||
             subMenu == ResourceList.PAGE_OBJ_RENDERER         ||
             subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP  ||
             subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
           ) 
         );

  // pages flagged for Austin users only are closed to everybody else
  boolean austinOnly = austinContext.getPageAustinOnlyFlag(subMenu) && ! austinContext.isAustin();

  // Pages whose id starts with "HELP_" are never invalidated.
  if ((noPrivilege || austinOnly) && 
      austinContext.getPageId(subMenu).indexOf("HELP_") != 0)
  {
    // Access needs the "<page id>__view" action unless the page is one of the exempt page objects
    // in the condition above. Page ids beginning with "HELP_" are exempt because indexOf must
    // return 0 for the test to fail. The request still continues: the body section below checks
    // isValid(), prints a warning instead of the files, and then sets the flag back to true.
    austinContext.setValid(false);
  }
  
  austinContext.getGUIContext().setCurrentSubMenu(subMenu);

  // The context's company id is used for the activity record when isAustin() is true.
  int iCompanyId = austinContext.getCompanyId();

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
      // initialTime is read by the footer script to compute the client-side elapsed milliseconds.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Stopped in the footer; getDiff() is then printed as server milliseconds and passed to
  // AustinPerformance.update.
  AustinTimer timer = new AustinTimer();

  // this little bit of code picks the locale
  if (null != request.getParameter("locale"))
  {
    String locale = request.getParameter("locale");
    String language = "";
    String country = "";
    String variant = "";
    
    // StringTokenizer skips empty tokens. "en_US_WIN" gives language "en", country "US", variant
    // "WIN"; "en" gives "en", "", ""; "_US" gives language "US"; an empty parameter gives three
    // empty parts.
    StringTokenizer tokenizer = new StringTokenizer(locale, "_");
    
    if (tokenizer.hasMoreTokens())
    {
      language = tokenizer.nextToken();
      
      if (tokenizer.hasMoreTokens())
      {
        country = tokenizer.nextToken();
        if (tokenizer.hasMoreTokens())
        {
          variant = tokenizer.nextToken();
        }
      }
    }
    
    // The locale stays set on the locale context for later requests, not only for this one.
    austinContext.getLocaleContext().setLocale(new Locale(language, country, variant));
  }

  //if the user's logging activity write a table record
  if (1 == (1 & ((IUserData) austinContext.getSecurityContext()).getLogFlag())) 
  {
    // Only the lowest bit of the log flag decides. Flag 3 (binary 11) writes a record, while flag
    // 2 (binary 10) does not.
    int userId    =  ((IUserData) austinContext.getSecurityContext()).getUserId();
    // When isAustin() is true, the record uses the context's current company; otherwise it uses
    // the user's own company.
    int companyId = austinContext.isAustin()?iCompanyId:((IUserData) austinContext.getSecurityContext()).getCompanyId();

    // One row per page view, holding user, company, page object id and the current time.
    GenSecLogUseractivityTable.insert(austinContext, new GenSecLogUseractivity(userId, companyId, subMenu, new Date()));
  }

  // set the current page on the localization context
  austinContext.getLocalContext().setPage(subMenu);

  // Header timing starts here and ends once the breadcrumb script has been written.
  austinContext.getPerfLog().begin("Page::Header::" + austinContext.getPageURL(subMenu));
  
    // The look is rebuilt before its stylesheet is printed below, so the new look already applies
    // to this response.
    if (null != request.getParameter("display_look")) {
          austinContext.getGUIContext().buildLook(request.getParameter("display_look"));
          }

      out.write("\n\n\n<html>\n<head>\n");
      out.write("<title>");
      out.print(Tools.displayTitle(austinContext, subMenu));
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n");
      out.write("<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n");
      out.write("<script>\n");
      out.write("function nyi() { alert('not yet implemented');}\n");
      out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
      out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
      out.write("Menu.prototype.showTimeout = 250;\n");
      out.write("Menu.prototype.closeTimeout = 250;\n");
      out.write("</script>\n\n\n");

      out.write("\n\n");
      out.print(austinContext.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(austinContext));
      out.write("\n\n");

  // warn the user before the session times out and offer to reset it
  int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
  // The value 30*60 is passed to checkInt as the fallback. With 1800 seconds, the reset offer
  // comes after (1800-300)*1000 = 1,500,000 ms and reports 300/60 = 5 minutes. Integer division
  // truncates: 1000 seconds gives 166 seconds, shown as 2 minutes.
  int numSecondsBeforeReset = maxInactiveInterval / 6;
  
      out.write("\n<script language=\"JavaScript\">\n\n");
      // Each check measures the time since the last post. If the warning point has not been
      // reached, the check reschedules itself for the remaining milliseconds instead of the full
      // delay.
      out.write("\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - numSecondsBeforeReset) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(numSecondsBeforeReset / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - numSecondsBeforeReset) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - numSecondsBeforeReset) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - numSecondsBeforeReset) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(numSecondsBeforeReset / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - numSecondsBeforeReset) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - numSecondsBeforeReset) * 1000);
      // The IE4 branch submits a form into a hidden iframe. Other browsers get a small popup
      // window that writes its own form and confirm prompt, then closes. Both branches schedule
      // the first check after the same delay.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - numSecondsBeforeReset) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - numSecondsBeforeReset) * 1000);
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(austinContext));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n");
      out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
      out.write("</style>\n\n");
      out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // build the path of the active page from the menu hierarchy
  StringBuffer leftsb = new StringBuffer();
  
  StringBuffer rightsb = new StringBuffer();
  // The breadcrumb is built right to left. rightsb starts with the current page's name in a
  // full-width cell, and each pass of the loop puts a linked ancestor cell and a separator in
  // front of it. Example: menus A > B with page C gives A, separator, B, separator, C.
  TopMenu2 menu = austinContext.getMenu(subMenu);
  IColorScheme colorScheme = 
     austinContext.getGUIContext().getColorScheme(menu.getColorSchemeName());
  
  leftsb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  
  rightsb.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  rightsb.append("<b><font color='#111111'>");
  rightsb.append(menu.getMainPageName(austinContext));
  rightsb.append("</font></b></td>");

  
  while (menu.getParentMenu() != null) 
  {
    menu = menu.getParentMenu();
    
    // the top level only shows the module name
    String name = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(austinContext);

    // A fresh buffer is filled with the ancestor's cell and then gets the old contents appended,
    // so the ancestor ends up in front.
    StringBuffer tmp = rightsb;
    rightsb = new StringBuffer();

    rightsb.append("<td valign='middle' nowrap style='font-size:7pt'>");

    rightsb.append("<a target=rightframe href='");
    rightsb.append(austinContext.getPageURL(menu.getMainPageId()));
    rightsb.append("'>");
    rightsb.append("<b><font color='#111111'>");
    rightsb.append(name);
    rightsb.append("</font></b></a></td>");
    rightsb.append("<td valign='middle'>"+ colorScheme.getSeparatorImgTag(austinContext) +"</td>");
    rightsb.append(tmp);
  }

  leftsb.append(rightsb);
  leftsb.append("</tr></table>");
  
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\n");
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

  // Only pages with the add flag register themselves in the last-visited list. The link markup is
  // passed through escapeForJS because it is placed inside a single-quoted JavaScript string.
  if (austinContext.getPageAddFlag(subMenu))
  {
    String addToBookmarksLink = "<a class=popupMenu target=rightframe href=\"" + austinContext.getPageURL(subMenu)+ "\">"+
                                "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
                                austinContext.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(austinContext.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '" );
      out.print(StringUtils.escapeForJS(addToBookmarksLink));
      out.write("');\n           }\n        }\n    }\n");

  }
  

      // The breadcrumb table is written into the parent document's path_of_active_page element,
      // but only when a parent window has that element.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(leftsb.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

    austinContext.getPerfLog().end("Page::Header::" + austinContext.getPageURL(subMenu));

    austinContext.getPerfLog().begin("Page::Body::" + austinContext.getPageURL(subMenu));

  // The warning replaces the file listings. Resetting the flag to true keeps the next request from
  // starting as invalid, because the context lives in the session.
  if (! austinContext.isValid() ) 
  {
    out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>" );
    out.println(austinContext.getGUIContext().getLook().endParagraph());
    
    austinContext.setValid(true);
  }
  else 
  {
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
      // Each file is read on its own, in this fixed order, so a file that cannot be read shows its
      // error text without hiding the others.
      out.print(displayContent(SvcUtils.findFileInEtc("austin.properties")));
      out.write("\n");
      out.print(displayContent(SvcUtils.findFileInEtc("admin_properties.xml")));
      out.write("\n");
      out.print(displayContent(SvcUtils.findFileInEtc("docstore_mount.xml")));
      out.write("\n");
      out.print(displayContent(SvcUtils.findFileInEtc("data_entry_properties.xml")));
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
  }

  austinContext.getPerfLog().end("Page::Body::" + austinContext.getPageURL(subMenu));

      // sPerformance is started with the client time here, and the server time is appended below.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // A failure in timing or statistics is only printed, so the footer and bottom row are still
    // written.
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

  out.println(austinContext.getGUIContext().getLook().displayBottomRow(subMenu));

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
  catch(Throwable e)
  {
    // Default error output: a script that sends the top window to the static error page.
    String sGotoStaticErrorPage = "<script language=\"JavaScript\">\n" +
                                  "top.document.location.href = \"" + Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR)  + "\"\n" +
                                  "</script>\n";
    try
    {
      if (! (e instanceof AustinException) )
      {
        // AustinException errors are not logged here; every other throwable is logged with its
        // stack trace.
        Logger.getLogger("jsp.footer").error("Not an AustinException", e);
      }

      // The stack trace is shown instead of the redirect only when exception_visible is exactly
      // "true" and isAustin() holds. A missing setting falls back to "" and keeps the redirect.
      if("true".equals(Configuration.getValue("exception_visible", "")) &&
         austinContext.isAustin()) 
      {
        Writer aWriter = new CharArrayWriter(1000);
        PrintWriter pWriter = new PrintWriter(aWriter);
        e.printStackTrace(pWriter);

        sGotoStaticErrorPage = UtilBean.showError(austinContext, aWriter.toString());
        pWriter.close();
      }
    }
    catch(Throwable ee) //catch failure in error handling
    {
    }

    // Printed even when the error handling above failed, because that failure is swallowed and the
    // default redirect script stays in place.
    out.println(sGotoStaticErrorPage);
  }
  finally
  {
    try
    {
      // Database resources are cleaned up before the performance dump. dump() runs between
      // useTransaction() and commit(), so its database work is committed on success or rolled back
      // in the catch.
      austinContext.getDBContext().cleanUp();

      austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));
      austinContext.getDBContext().useTransaction();
      austinContext.getPerfLog().dump();
      austinContext.getDBContext().commit();
    }
    catch(Throwable t)
    {
      austinContext.getDBContext().rollback();
      t.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    }
    finally
    {
      //This cleanUp ensure that the database resources are returned,
      //in the event that anything fails.
      austinContext.getDBContext().cleanUp();
    }

    // Runs after the database cleanup and matches the registerJSP call made before the page body.
    FuzaoThread.unregisterThread();
  }

  if (null != austinContext &&
      null != austinContext.getGUIContext() && 
      austinContext.getGUIContext().isJSPForwardSet())
  {
    // Entries are joined as a query string, with "?" before the first and "&" before the rest. For
    // example {id=5, mode=edit} gives "?id=5&mode=edit"; the order follows HashMap iteration, and
    // keys and values are appended as they are.
    StringBuffer forwardPageAndParams = new StringBuffer("");
    int iCounter = 0;

    HashMap forwardParams = austinContext.getGUIContext().getJSPForwardParams();
    if (null != forwardParams && forwardParams.size() > 0)
    {
      for (Map.Entry mapEntry : (Set<Map.Entry>) forwardParams.entrySet())
      {
        String key = (String)mapEntry.getKey();
        String value = (String)mapEntry.getValue();

        if (iCounter == 0)
        {
          forwardPageAndParams.append("?" + key + "=" + value + "");
        }
        else
        {
          forwardPageAndParams.append("&" + key + "=" + value + "");
        }

        iCounter ++;
      }
    }

      // Drops the buffered page output so the forward target writes the response from the start.
      out.clear();

      pageContext.forward(austinContext.getGUIContext().getJSPForwardURL() + forwardPageAndParams.toString());
  }
  else
  {
      out.write("\n");
      out.write("\n");
      out.write("\n");
  }

    } catch (Exception exc) {
      // Any exception that reaches this point discards the buffered output and is passed to the
      // page context's exception handling. Errors are rethrown unchanged, and other throwables are
      // wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(exc);
    } catch (Error error) {
      throw error;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes whatever remains in the buffer and returns the page context to the factory on
      // every path, including the early login forward.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
