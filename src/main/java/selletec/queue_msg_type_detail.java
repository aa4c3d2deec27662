/*
 * Serves the detail page for one message type on one queue, where users edit that type's list of
 * message actions and the set of roles tied to it. Both are stored as comma-separated values in
 * per-company detail rows keyed by the attribute names MESSAGE_ACTIONS and ROLES. Each request
 * gets or creates the session context, sends unauthenticated users to login, checks view access,
 * and writes the header, breadcrumb and session-timeout script. The doit parameter then picks one
 * update (save roles, add an action, delete an action), which runs before the rows are read back,
 * so the tables show the new state. A finally block commits the performance log and releases the
 * thread registration before any pending forward runs.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.enum_.gen.ScriptTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenQueMtdQueueMsgTypeDetail;
import austin.gendb.GenQueMtdQueueMsgTypeDetailTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecRolRole;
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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.web.webobjects.JSEventHandler;
import austin.web.webobjects.controls.InputCtrl;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Request handling starts in _jspService. All per-request state lives in locals and the
 * session-scoped context, so the instance itself holds only the page id and the init flag.
 */
public class queue_msg_type_detail extends org.apache.jasper.runtime.HttpJspBase {


  /**
   * Page id used for every ctx lookup below: URL, page id, title, menu, access flags, activity log
   * and timing keys. It is static and not final, so changing it moves all of these together.
   */
  static int subMenu = ResourceList.PAGE_OBJ_QUEUE_MSG_TYPE_DETAIL;
	
  /**
   * Neither this constant nor cvsTagName is read anywhere in this class.
   */
  static final String cvsHeader =   "$Header"
                                    + ": //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/queue_msg_type_detail.jsp#1 $";

  static final String cvsTagName = "$Name"
                                   + "$";

  private boolean _jspx_inited = false;
  /**
   * Only sets the flag on the first call and does no other setup. It is synchronized, so
   * concurrent first requests set the flag exactly once.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Replaces the five HTML-special characters with entities so an action name renders as plain
   * text in a table cell. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A null argument
   * throws at s.length().
   */
  private static String escapeHtml(String s) {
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

  private static String escapeJsString(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c < 128 && Character.isLetterOrDigit(c)) || c == ' ' || c == '_' || c == '-' || c == '.') {
        sb.append(c);
      } else {
        String hex = Integer.toHexString(c);
        sb.append("\\u").append("0000".substring(hex.length())).append(hex);
      }
    }
    return sb.toString();
  }
  /**
   * Two nested try blocks follow the authentication check. The inner one turns page failures into
   * an error-page script and runs the commit and cleanup finally whenever it was entered. The
   * outer one hands anything left to the container and always releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;
    JspWriter out = null;
    Object config = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // The writer is buffered (8192 chars, autoflush). Output stays in the buffer until it fills,
      // which lets the later out.clear() calls drop page text before a forward.
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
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
      // Three no-cache headers make browsers and proxies refetch the page. The page shows detail
      // rows that its own forms change.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the initial ISO-8859-1 content type with the configured charset, which matches
      // the meta tag written into the head.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      // start ctx include 
      austin.context.AustinContext ctx = null;
      // Locking the session makes get-or-create atomic, so two concurrent requests from one
      // session share one context instead of each storing its own.
      synchronized (session) {
        ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){   
          try {
            // Beans.instantiate loads the class by name through this page's class loader. Any
            // failure becomes a ServletException and ends the request before the page renders.
            ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      // end   ctx include 
      out.write("\n");

    // start security setup 
    if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {

      // place landing page URL in context so we know where to forward 
      // the user after they have successfully authenticated 
      FuzaoRequest portalRequest = new FuzaoRequest(request);
      // Stores the requested URI, as validated by the GUI context, as the post-login destination,
      // then clears buffered output and forwards to the login page. The return skips the inner
      // try, so no perf logging, activity row or DB commit happens for this request.
      String gotoURL = ctx.getGUIContext().validateGotoURL(portalRequest.getRequestURI()); 
      ctx.getGUIContext().setJSPForwardURL(gotoURL); 

    // start forward include 
      out.write("\n");
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    // end   forward include 
      return ;
    }

    // end   security setup 

    try { 

    // setup thread context 
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    // setup current request 
      FuzaoRequest portalRequest = new FuzaoRequest(request);

      // clear out and setup performance logger 
      ctx.getPerfLog().reset();
      // The page-wide timer key started here is ended in the inner finally block. The Header and
      // Body keys below open and close inside it.
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // check authorization only if ok so far 
      boolean noAccessFlag = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                             (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                             (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) &&
                             (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                             (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                             (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                             (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
      // noAccessFlag holds only when the page is not on the exempt list and the user lacks the
      // '<pageId>__view' action. austinFlag holds when getPageAustinOnlyFlag is set and
      // ctx.isAustin() is false. Either one invalidates the context unless the page id starts with
      // HELP_, and the body then prints a warning instead of the editor.
      boolean austinFlag = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

    // help pages stay reachable even without access 
      if ((noAccessFlag || austinFlag) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
    	ctx.setValid(false);

    // continue with page code... 
      ctx.getGUIContext().setCurrentSubMenu(subMenu);

      // This company is written to the activity log only when ctx.isAustin() is true. The
      // detail-row calls below read ctx.getCompanyId() again directly.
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
      // The browser records initialTime as soon as it parses this script. The footer script
      // subtracts it to report client-side render time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 
            // The timer starts before any header work and stops in the footer. The reported server
            // time therefore covers the header, updates and tables, but not the commit in the
            // finally block.
            AustinTimer atimer = new AustinTimer();
            String customLocale = null;
            if (null != portalRequest.getParameter("locale")) 
            {  //new locale
                customLocale = portalRequest.getParameter("locale");
            
                String country = "";
                String language = "";
                String variant = "";
                // StringTokenizer skips empty tokens, so the parts fill language, country and
                // variant in order. 'en_US' gives Locale(en, US, ''), 'fr' gives Locale(fr, '',
                // ''), and '_US' gives language US because the leading underscore yields no token.
                // Any parts after the third are ignored.
                StringTokenizer tok = new StringTokenizer(customLocale, "_");
                
                if (tok.hasMoreTokens()) 
                {
                    language = tok.nextToken();
                    if (tok.hasMoreTokens()) 
                    {
                        country = tok.nextToken();
                        if (tok.hasMoreTokens())
                        {
                            variant = tok.nextToken();
                        }
                    }
                }
                
                // The locale is set on the session-scoped context, not on the request.
                ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
            }

    	//log the user activity if the user's log flag is set 
            int userLogFlag = 0x1;
            // Bit 0x1 of the user's log flag turns on activity logging. A flag of 3 gives 3 & 1 ==
            // 1 and logs; a flag of 2 gives 0 and does not. The row holds the user id, the company
            // (the effective companyId when ctx.isAustin(), else the user's own), this page id and
            // the current time.
            if (((userLogFlag & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == userLogFlag)) {
                GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity(((IUserData) ctx.getSecurityContext()).getUserId(),((ctx.isAustin())?companyId:((IUserData) ctx.getSecurityContext()).getCompanyId()),subMenu,new Date()));
    	}
            ctx.getLocalContext().setPage(subMenu);

            ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
            // A display_look parameter rebuilds the look before any styled output, because the
            // head below prints that look's style sheet.
            if (null != portalRequest.getParameter("display_look"))
            	ctx.getGUIContext().buildLook(portalRequest.getParameter("display_look"));
    		
      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx,subMenu) );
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


          // Session timeout in seconds comes from configuration, with 1800 as the fallback passed
          // to checkInt, and the warning fires one sixth of it early. With 1800, the lead is 300
          // s, the timer delay is (1800-300)*1000 = 1,500,000 ms, and the prompt says 300/60 = 5
          // minutes. Because of integer division, a lead under 60 s prints 0 minutes.
          int max_inactive_interval = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800);
          int warn_n_seconds_ahead = max_inactive_interval / 6;

    
      // The client script compares the time since the last post with the threshold. Once it is
      // reached, it asks the user and submits a form to /blank.jsp to renew the server session;
      // otherwise it re-arms the timer for the remaining time. IE4 uses a hidden iframe as the
      // form target, other browsers a small popup that writes its own form.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval-warn_n_seconds_ahead)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( warn_n_seconds_ahead/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-warn_n_seconds_ahead)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-warn_n_seconds_ahead)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval-warn_n_seconds_ahead)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( warn_n_seconds_ahead/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-warn_n_seconds_ahead)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-warn_n_seconds_ahead)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-warn_n_seconds_ahead)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-warn_n_seconds_ahead)*1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

 
  //Calculate the value for the path_of_active_page div
    StringBuffer path_of_active_page = new StringBuffer();
    // The breadcrumb is built inside out. tmp starts as the current menu's bold, unlinked main
    // page name, and each step up the parent chain prepends that parent's link and a separator.
    StringBuffer tmp = new StringBuffer();
    TopMenu2 itopMenu = ctx.getMenu(subMenu);
    IColorScheme myColorScheme = ctx.getGUIContext().getColorScheme(itopMenu.getColorSchemeName());

    path_of_active_page.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    // Build the last link manually (it's never clickable so no need to call getUrl().
    tmp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    tmp.append("<b><font color='#111111'>");
    tmp.append(itopMenu.getMainPageName(ctx));
    tmp.append("</font></b></td>");

    // Loop through all of the previous menus and build their links
    while( itopMenu.getParentMenu() != null){
      // Example: current menu C under B under top menu A ends as A-link, separator, B-link,
      // separator, C. Only the topmost menu, which has no parent, is labeled with getName(); every
      // other level uses its main page name.
      itopMenu = itopMenu.getParentMenu();

      // a top menu shows its name, a sub menu its main page name
      String menu_name = null == itopMenu.getParentMenu() ? itopMenu.getName() : itopMenu.getMainPageName(ctx);

      // Keeping the old buffer and starting a fresh tmp is what puts each parent's cell before the
      // deeper levels rather than after them.
      StringBuffer innerTmp = tmp;
      tmp = new StringBuffer();
      tmp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='")
         .append(ctx.getPageURL(itopMenu.getMainPageId()))
         .append("'><b><font color='#111111'>")
         .append(menu_name)
         .append("</font></b></a></td>");
      // The separator image comes from the color scheme named by the current menu, looked up once
      // before the loop.
      tmp.append("<td valign='middle'>").append(myColorScheme.getSeparatorImgTag(ctx)).append("</td>");
      tmp.append(innerTmp);
    }
     
    // Now add the built links to the main path_of_active_page buffer. Finish with an end /tab
    path_of_active_page.append(tmp);
    // Attributes in this table are single-quoted because the whole table is printed later inside a
    // double-quoted JS string literal.
    path_of_active_page.append("</tr></table>");
    
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");



        // For add-able pages, register a link to the current page with the last visited module.
        if (ctx.getPageAddFlag(subMenu)) {
        	// The link is a link to the current page.
            String addLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td " + 
                             "onMouseOver=this.style.backgroundColor=\"e4e4e4\" " +
                             "onMouseOut=this.style.backgroundColor=\"\"" + ">" + ctx.getPageTitle(subMenu) + "</td></a>";
    
    // Only for pages with the add flag. It emits JS that walks top.frames[0].frames[0].frames[0],
    // checking each for null, and if that frame has LastVisitedModule.instance, registers a link
    // to this page keyed by subMenu. The anchor HTML goes through escapeForJS because it sits
    // inside a single-quoted JS string.
    out.print("\n   page_bookmark_mylinks_submenu_id" + " = '" + ctx.getPageId(subMenu) + "';\n" +
    	  "   var trigoframe = top.frames[0];\n" + 
    	  "    if (trigoframe != null)\n" + 
    	  "    {\n" + 
    	  "        var contentframe = trigoframe.frames[0];\n" + 
    	  "        if (contentframe != null)\n" + 
    	  "        {\n" + 
    	  "           var leftfrm = contentframe.frames[0];\n" + 
    	  "           if (leftfrm != null\n" + 
    	  "               && leftfrm.LastVisitedModule != null\n" + 
    	  "               && leftfrm.LastVisitedModule.instance != null)\n" + 
    	  "           {\n" + 
    	  "               leftfrm.LastVisitedModule.instance.addLink('" + subMenu + "', '" + austin.util.StringUtils.escapeForJS(addLink) + "');\n" + 
    	  "           }\n" + 
    	  "        }\n" + 
    	  "    }\n" );
    
        }
    
    
      // Pushes the breadcrumb into the parent document's path_of_active_page element. If there is
      // no parent window or no such element, nothing happens.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path_of_active_page.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
 
             // Closes the header timer and opens the body timer; the body timer is closed after
             // the if/else, on both branches.
             ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
             ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
             // False when the access check above invalidated the context. The else branch then
             // prints the no-privilege warning in place of the editor.
             if (ctx.isValid()) {
    
      out.write("\n");
      // saveRoles joins the selected list's option values from index 1 on, because option 0 is the
      // 'Selected Roles' header with value -1. Options [-1, 4, 9] post selected_roles='4,9', and a
      // list holding only the header posts ''.
      out.write("\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n\n<script language=\"JavaScript\">\n\nfunction saveRoles()\n{\n    var save_form;\n    save_form=document.save_roles_form;\n    selectedList = document.per_form.selectedList;\n    \n    targets = \"\";\n\n    // We start at 1 because the first is Selected Targets\n    if(selectedList.length > 1)\n    {\n        var targets=selectedList.options[1].value;\n        for(i=2;i<selectedList.length;i++)\n        {\n            targets= targets + \",\" + selectedList.options[i].value;\n        }\n    }\n    \n    save_form.selected_roles.value=targets.toString();\n    save_form.submit();\n}\n\n\nfunction submit_delete_action(message_action)\n{\n    var f = document.delete_action_form;\n    f.action.value = message_action;\n    f.submit();\n    return true;\n}\n\n\n\n\n</script>\n\n");

    //Get all the relevant fields
	String doit = austin.util.StringUtils.checkString(portalRequest.getParameter("doit"), "-1");
	// -1 is the fallback passed to checkInt for both ids. The ids go into hidden fields of every
	// form, so each post back keeps the same queue and message type.
	int message_type_id   = austin.util.StringUtils.checkInt(portalRequest.getParameter("message_type_id"),-1);
	int queue_id = austin.util.StringUtils.checkInt(portalRequest.getParameter("queue_id"), -1);
	austin.selectBeans.BackLink links = new austin.selectBeans.BackLink(portalRequest);
	StringBuffer keys = new StringBuffer();
	keys.append("<input type=hidden name=queue_id value='").append(queue_id).append("'>")
	    .append("<input type=hidden name=message_type_id value='").append(message_type_id).append("'>");
	// The back-link chain is read from the request. newLink adds this page with hidden queue_id
	// and message_type_id inputs, and only the script-editor form gets it, so that page can return
	// here with both ids. Forms that post back to this page carry the unchanged chain.
	austin.selectBeans.BackLink newLink = links.addNewLink(Tools.getURL(ctx,subMenu),"Queue Message Detail",keys.toString());
      austin.util.ButtonList buttonList = new austin.util.ButtonList();


	//---------------------------------------------- 
	// Buttons
	//---------------------------------------------- 
	buttonList.addButton(ctx, links);
        // The commit button does not submit a form itself. It runs saveRoles, which copies the
        // selected list into save_roles_form and submits that.
        buttonList.addButton(UtilBean.getSubmitButtonJS(ctx,
	 											ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),  
												"onclick='saveRoles();return false;'",
												true));

	//Save any role changes
	if("save_roles".equals(doit))
	{
		// Replaces the ROLES row. The delete runs before the insert so one fresh row is written
		// for this company, message type and attribute name. An empty selection still inserts a
		// row whose value is ''.
		String selectedRoles = austin.util.StringUtils.checkString(portalRequest.getParameter("selected_roles"),"");
		GenQueMtdQueueMsgTypeDetail detail = new GenQueMtdQueueMsgTypeDetail(message_type_id,
																			 ctx.getCompanyId(),
																			 "ROLES",
																			 selectedRoles);
		GenQueMtdQueueMsgTypeDetailTable.delByIdAttrName(ctx,ctx.getCompanyId(),message_type_id,"ROLES");
		GenQueMtdQueueMsgTypeDetailTable.insert(ctx,detail);
	}else if("delete_action".equals(doit))
	{
		// Removes one action from the CSV set. The row is deleted first and reinserted only when
		// actions remain, so deleting the last action leaves no row and the table shows its empty
		// message. If no row exists, nothing changes.
		String actionToDelete = austin.util.StringUtils.checkString(portalRequest.getParameter("action"),"");
		GenQueMtdQueueMsgTypeDetail detail = GenQueMtdQueueMsgTypeDetailTable.getByIdAttrName(ctx, ctx.getCompanyId(), message_type_id, "MESSAGE_ACTIONS");
		if(detail != null)
		{
			GenQueMtdQueueMsgTypeDetailTable.delByIdAttrName(ctx, ctx.getCompanyId(), message_type_id, "MESSAGE_ACTIONS");
			java.util.Set actionSet = austin.util.StringUtils.getSetForCSVString(detail.getValue());
			actionSet.remove(actionToDelete);
			if (actionSet.size() > 0)
			{
				detail.setValue(austin.util.StringUtils.getCSVStringForSet(actionSet));
				GenQueMtdQueueMsgTypeDetailTable.insert(ctx, detail);
			}
		}
	}else if("add_msg_type_action".equals(doit)) {
		// Merges the new action into the existing set, or starts a new row holding only this
		// action. A name already in the set collapses into it, since the value is rebuilt from a
		// Set. Either way the old row is deleted and the merged row inserted.
		String message_action = austin.util.StringUtils.checkString(portalRequest.getParameter("new_message_action"), "-1");
		GenQueMtdQueueMsgTypeDetail detail = GenQueMtdQueueMsgTypeDetailTable.getByIdAttrName(ctx, ctx.getCompanyId(), message_type_id, "MESSAGE_ACTIONS");
		if(detail != null)
		{
			java.util.Set actionSet = austin.util.StringUtils.getSetForCSVString(detail.getValue());
			actionSet.add(message_action);
			detail.setValue(austin.util.StringUtils.getCSVStringForSet(actionSet));
		}
		else
		{
			detail = new GenQueMtdQueueMsgTypeDetail(message_type_id,
				                                 ctx.getCompanyId(),
				                                 "MESSAGE_ACTIONS",
	
				                                 message_action);
		}
		GenQueMtdQueueMsgTypeDetailTable.delByIdAttrName(ctx, ctx.getCompanyId(), message_type_id, "MESSAGE_ACTIONS");
		GenQueMtdQueueMsgTypeDetailTable.insert(ctx, detail);
	}


	//Retrieve the actions for this message type if they exist yet
	GenQueMtdQueueMsgTypeDetail detail = GenQueMtdQueueMsgTypeDetailTable.getByIdAttrName(ctx, ctx.getCompanyId(), message_type_id, "MESSAGE_ACTIONS");

	// The detail row was read after the updates above, so the table reflects this request's
	// change. cols starts as the two header labels and is then reused as the row buffer for each
	// addRow below.
	String[]                      cols    = {"Message Action",""};
        boolean[] 				  colSort = {true,false};	
	String tableName = "Message Type Action";	
	// Only the Message Action column is sortable, as colSort marks. The button column is not.
	TableBean showTable = new TableBean(portalRequest,ctx,subMenu,tableName,cols.length,cols,null,"");
	showTable.setSortColumns(colSort);
    showTable.setMsgIfEmpty("There are no actions defined for this message type");
	showTable.setConfigurable(true);
	
	
	if (detail != null)
	{
		// Each action gets two buttons. The magnifier calls edit_script and the delete button
		// calls submit_delete_action, both with the JS-escaped name, while the visible cell text
		// uses escapeHtml.
		java.util.Set actionSet = austin.util.StringUtils.getSetForCSVString(detail.getValue());
		Iterator actionIterator = actionSet.iterator();
		while (actionIterator.hasNext())
		{
			String currentAction = (String)(actionIterator.next());
			cols[0] = escapeHtml(currentAction);
			austin.util.ButtonList button_cell = new austin.util.ButtonList();
 			button_cell.addButton(UtilBean.getSubmitButtonJS(ctx,
				 													 ctx.getImage(ResourceList.COMMON_IMAGE_MAGNIFIER_BUTTON),
														     "Message Details",
														     new StringBuffer().append("onclick='edit_script(\"")
														     				   .append(escapeJsString(currentAction)).append("\") ; return false'").toString(),
															 true));

		      button_cell.addButton(UtilBean.getSubmitButtonJS(ctx,
			 													 ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),  
														     "Delete Message",
														     new StringBuffer().append("onclick='submit_delete_action(\"")
														     				   .append(escapeJsString(currentAction)).append("\") ; return false'").toString(),
															 true));

			// The button cell replaces the second slot of the shared cols buffer before the row is
			// added.
			cols[1] = button_cell.toString();
			showTable.addRow(cols);
		}
	}

    
      // edit_script posts script_name as action_messageTypeId_queueId to the script editor. For
      // example, action notify, type 12 and queue 3 give notify_12_3.
      out.write("\n<script>\nfunction check_add_message_form()\n{\n    var f = document.add_message_action_form;\n    var s = \"\";\n    s += checkInvalidString(f.new_message_action, \"Message name\");\n    if (s != \"\")\n    {\n        showFormError(s);\n        return;\n    }\n    f.submit();\n}\n\nfunction edit_script(action)\n{\n    var f = document.edit_script_form;\n\n    f.script_name.value = action + \"_");
      out.print(message_type_id );
      out.write("_");
      out.print( queue_id);
      out.write("\";\n\n    f.submit();\n}\n\n</script>\n\n<form method=post name=add_message_action_form action=\"");
      out.print( Tools.getURL(ctx,subMenu) );
      out.write("\" onsubmit=\"check_add_message_form(); return false\">\n\n");

    // The last table row holds the text input and add button. It is printed between the
    // add_message_action_form tags, so new_message_action is posted with that form, and
    // check_add_message_form validates the name before submitting.
    cols[0] = "<input type=text name=new_message_action size='40' value=''>";
    cols[1] = UtilBean.getSubmitButtonJS(ctx,
                                         ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),  
		      							 "Associate new message action",
		      							 "onclick='check_add_message_form(); return false'",
										 true);
    showTable.addRow(cols);
    out.println(showTable.displayTable());
    
      out.write("\n\n      ");
      out.print( links.getIntoForm() );
      out.write("\n      <input type=hidden name=message_type_id value='");
      out.print(message_type_id );
      out.write("'>\n      <input type=hidden name=doit value='add_msg_type_action'>\n      <input type=hidden name=queue_id value='");
      out.print(queue_id);
      out.write("'>\n</form>\n\n");




    //Retrieve the list of roles
    GenSecRolRole[] roles = ((ISecurityAccessHandler)ctx.getSecurityContext()).getAllRoles();


    //Retrieve all roles selected for this message type
    detail = GenQueMtdQueueMsgTypeDetailTable.getByIdAttrName(ctx, ctx.getCompanyId(), message_type_id, "ROLES");
    // Role ids are stored as strings in the CSV value, so the membership test below compares
    // roleId + ''. With no ROLES row, roleSet is empty and every role starts in the available
    // list.
    java.util.Set roleSet = null;
    if (detail != null)
    {
        roleSet = austin.util.StringUtils.getSetForCSVString(detail.getValue());
    }
    else
    {
        roleSet = new HashSet();
    }
 
    //Loop through and split the role values into two different lists, one
    //for selected items and one for unselected items
    ArrayList left  = new ArrayList();
    ArrayList right = new ArrayList();
    for(int i=0;i<roles.length;i++)
    {

    	// Roles found in the saved set go to the selected list (right); all others go to the
    	// available list (left).
    	if(roleSet.contains(roles[i].getRoleId() + ""))
    	{
    		//These roles have permission
    		right.add(roles[i]);
    	}
    	else
    	{
    		//These roles do not have permission yet
    		left.add(roles[i]);
    	}
    }

    //Create the drop down boxes
    String[] Values = new String[left.size()+1];
    // Index 0 of each array is a padded header option with value -1, so each array is one longer
    // than its role list. Five roles with two selected give four available entries and three
    // selected entries, and saveRoles skips index 0.
    String[] Labels = new String[left.size()+1];
    Values[0] = "-1";
    Labels[0] = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Available Roles&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    // The loop starts at 1 to leave the header slot alone, so it reads the role at i-1.
    for(int i=1;i<Labels.length;i++)
    {
    	GenSecRolRole role = (GenSecRolRole)left.get(i-1);
    	
        Values[i] = role.getRoleId()  + "";
        Labels[i] = role.getRoleName();
    }

    String[] Values2 = new String[right.size()+1];
    String[] Labels2 = new String[right.size()+1];
    Values2[0] = "-1";
    Labels2[0] = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Selected Roles&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    for(int i=1;i<Labels2.length;i++)
    {
    	GenSecRolRole role = (GenSecRolRole)right.get(i-1);
        Values2[i] = role.getRoleId() + "";
        Labels2[i] = role.getRoleName();
    }

    //Create table to hold the two drop down boxes
    TableBean roletable = new TableBean(portalRequest,ctx,subMenu,"Choose Roles", 3,null,null,"");

    //Create the cell for the drop down_boxes
    String[] cell = new String[3];

    // select box of the available roles 
    SelectInputCtrl availableSelect = new SelectInputCtrl(ctx, "availableList", Labels, Values);
    // Sorting is off, which keeps the roles in the order returned and the header at index 0, where
    // saveRoles expects it.
    availableSelect.setSorted(false);
    availableSelect.setStyle(SelectInputCtrl.STYLE_MULTIPLE);
    availableSelect.setSize(10);
    // Double-clicking an entry moves the chosen options to the other list, the same move the add
    // button performs.
    availableSelect.addJSEventHandler(InputCtrl.ONDBLCLICK,
                                      new JSEventHandler("moveSelection(document.per_form.availableList,document.per_form.selectedList);return false;"));
    
    cell[0] = availableSelect.toString();

    //Create the add and remove buttons
    cell[1] = "<center>" +
      UtilBean.getSubmitButtonJS(ctx,
    		  ctx.getMap(ResourceList.PER_MAP_ADD),
    		  "onclick='moveSelection(document.per_form.availableList, document.per_form.selectedList); return false'",
    		  true) +
      "</center>" +
      "<br>" +
      "<center>" + 
      UtilBean.getSubmitButtonJS(ctx,
    		  ctx.getMap(ResourceList.PER_MAP_REMOVE),
    		  "onclick='moveSelection(document.per_form.selectedList,document.per_form.availableList); return false'",
    		  true) +
      "</center>";

    // select box of the selected roles 
    SelectInputCtrl selectedSelect = new SelectInputCtrl(ctx, "selectedList", Labels2, Values2);
    // This list mirrors the available list, and its double-click moves options back to available.
    // It is the list saveRoles reads.
    selectedSelect.setSorted(false);
    selectedSelect.setStyle(SelectInputCtrl.STYLE_MULTIPLE);
    selectedSelect.setSize(10);
    selectedSelect.addJSEventHandler(InputCtrl.ONDBLCLICK,
                                     new JSEventHandler("moveSelection(document.per_form.selectedList,document.per_form.availableList); return false;"));
    cell[2] = selectedSelect.toString();



    //Add the cell to the table
    roletable.addRow(cell);

	//FORM: Setup table and button list to hold important information and to
	//      determine how it will look
    
      out.write("\n\n<form method=\"post\" name=\"per_form\" action=\"");
      // per_form holds the two lists. Saving copies the selected values into the separate
      // save_roles_form through saveRoles.
      out.print( Tools.getURL(ctx,subMenu) );
      out.write("\" >\n    ");
      out.print( roletable.displayTable() );
      // save_roles_form carries doit=save_roles, both ids and the back-link chain. The
      // selected_roles field is filled only by saveRoles.
      out.write("\n</form>\n\n\n<form method=post name=save_roles_form action=\"");
      out.print( Tools.getURL(ctx,subMenu) );
      out.write("\">\n<input type=hidden name=selected_roles>\n<input type=hidden name=queue_id value='");
      out.print( queue_id );
      out.write("'>\n<input type=hidden name=doit value='save_roles'>\n<input type=hidden name=message_type_id value='");
      out.print( message_type_id);
      out.write("'>\n");
      out.print( links.getIntoForm());
      // Posts to the script-editor page with doit=edit and the trigger script type. script_name is
      // set by edit_script, and newLink lets the editor come back here.
      out.write("\n</form>\n\n<form method=post name=edit_script_form action=\"");
      out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_EDIT_SCRIPT) );
      out.write("\">\n<input type=hidden name=script_name>\n<input type=hidden name=doit value='edit'>\n<input type=hidden name=script_type value='");
      out.print( ScriptTypeEnum.TRIGGER_ENUM.num );
      out.write("'>\n<input type=hidden name=queue_id value='");
      out.print( queue_id);
      out.write("'>\n<input type=hidden name=message_type_id value='");
      out.print( message_type_id);
      out.write("'>\n");
      out.print(newLink.getIntoForm());
      // submit_delete_action fills the action field with the raw action name before submitting
      // this form.
      out.write("\n</form>\n\n<form method=post name=delete_action_form action=\"");
      out.print( Tools.getURL(ctx,subMenu) );
      out.write("\">\n<input type=hidden name=queue_id value='");
      out.print(queue_id);
      out.write("'>\n<input type=hidden name=message_type_id value='");
      out.print( message_type_id);
      out.write("'>\n<input type=hidden name=doit value='delete_action'>\n<input type=hidden name=action>\n");
      out.print( links.getIntoForm());
      out.write("\n</form>\n\n\n");
      // The look's scroller and the button list render the back link and commit button collected
      // in buttonList.
      out.print( ctx.getGUIContext().getLook().getScroller(subMenu,buttonList) );
      out.write("\n");
      out.print( buttonList );
      out.write("\n\n\n");
      out.print( TableBean.displayForm(ctx,portalRequest,subMenu) );
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

  } else {

    // Shown when the access check failed.
    out.println( ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1) );
    out.println( "You do not have privilege to access this page.<br>" );
    out.println( ctx.getGUIContext().getLook().endParagraph() );  
    // Resetting valid keeps the failed check from carrying over to the next request on this
    // session's shared context.
    ctx.setValid(true);

  }
  // The body timer ends here on both branches of the access check.
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
    
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Server time is appended to the client's performance string and recorded per page. Any failure
// here only prints a stack trace, so the footer still renders.
try {
    atimer.stop();
    out.println( "sPerformance += \"[Server (ms): " + atimer.getDiff() + "]\";" );
    AustinPerformance.update(subMenu, atimer.getDiff());
} catch( Throwable t ){
    t.printStackTrace();
}

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      // The look's bottom row closes the page layout before the body and html tags.
      out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );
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
 } catch (Throwable ex) { 
  // start dberror include 
     String errDef = "<script language=\"JavaScript\">\n" + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
    		 + "\"\n" + "</script>\n";
     // By default the error output is a script that sends the top window to the static error page.
     // Errors other than AustinException are logged. When exception_visible is 'true' and
     // ctx.isAustin(), the stack trace is shown instead. Failures while building this are
     // swallowed, and errDef is still printed.
     try {
        if(!(ex instanceof AustinException)) {
    			Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
        }
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
    	    CharArrayWriter cw = new CharArrayWriter(1000);
    	    PrintWriter pw = new PrintWriter(cw);
            ex.printStackTrace(pw);
          errDef = UtilBean.showError(ctx, cw.toString());
            pw.close();
        }
     } catch (Throwable t) {
     } finally {
         out.println(errDef);
     }
      
  // end   dberror include 
 } finally  {
          // Cleans up the page's DB work and closes the page timer, then calls useTransaction
          // before dumping the performance log and commits. If any step throws, it rolls back and
          // logs the error; cleanUp runs again either way, and the thread registration made at the
          // start is then removed.
          try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
          } catch (Throwable t) {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);

          } finally  {
            ctx.getDBContext().cleanUp();
          }

  //kill the thread context 
    FuzaoThread.unregisterThread();
 }

 // Runs after the inner finally, so the commit and cleanup finish before any forward requested
 // during the page.
 if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) // forward already set 
 {
  // start forward include 
    StringBuffer queryString = new StringBuffer("");
      // The parameters become a query string: the first entry gets '?', the rest '&'. {a=1, b=2}
      // gives ?a=1&b=2 in the map's iteration order, and an empty or null map leaves it ''.
      HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
      if (null != jspForwardParams && jspForwardParams.size() > 0) {
        int cnt = 0;
        for (Iterator iter = jspForwardParams.entrySet().iterator(); iter.hasNext(); cnt++) {
         Map.Entry entry = (Map.Entry) iter.next();
         String key = (String) entry.getKey();
         String val = (String) entry.getValue();
         if (0 == cnt)
           queryString.append("?" + key + "=" + val + "");
         else
           queryString.append("&" + key + "=" + val + "");
        }
      }
     // Drops buffered page output so the response carries only the target page.
     out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+queryString.toString());
  // end   forward include 
 }
 else
 {
    out.write("\n");
    out.write("\n");
    out.write("\n");
 }

      
    } catch (Exception ex) {
      // Exceptions that escape the inner handling go to the container's error handling after any
      // buffered output is discarded. Errors are rethrown unchanged, and other Throwables are
      // wrapped in ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes remaining output and returns the page context to the factory. This also happens
      // after the early return for the login forward.
      if (out instanceof JspWriterImpl)
        ((JspWriterImpl)out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
