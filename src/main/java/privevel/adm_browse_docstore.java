/*
 * Renders an administration page that browses a document store one directory at a time, lists its
 * subdirectories and the files the user may view, and can delete a file. A session-scoped context
 * bean carries security, locale, menu, database and performance state through the request. After
 * the login and privilege checks, the page writes a header with a session-timeout script and a
 * menu path, then builds the listing from the selected path. Hidden forms, submitted by small
 * script functions, post the next path back here or to the view and access pages. A final block
 * commits the performance log and then performs any forward stored in the context.
 */
package privevel;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.PersistUtils;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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

public class adm_browse_docstore extends HttpJspBase {


  /**
   * Page identifier used for every lookup on this page: URL, title, privileges, menu, activity
   * logging and performance timing.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADM_BROWSE_DOCSTORE;

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_docstore/jsp/adm_browse_docstore.jsp#2 $";
  static final String cvsTagName = "$Name:  $";


    /**
     * Guard for the one-time init; the method is synchronized, so the flag flips exactly once even
     * under concurrent first requests.
     */
    private boolean _jspx_inited = false;

    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
        _jspx_inited = true;
        }
    }

    /**
     * Handles one request; on the normal path it writes the whole HTML page, and on a login or
     * stored forward it hands the request to another page instead.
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
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error page URL, a session is required, an 8192-character buffer, and
            // autoflush on; the buffer must not be flushed before a forward, because a forward
            // needs an uncommitted response.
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
      out.write("\n\n");
      out.write("\n");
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


  // disable caching of this page
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");

  out.write("\n\n");
  out.write("\n\n");
  // Declares the content type again with the configured charset, replacing the ISO-8859-1 value
  // set before the page context existed; the head's meta tag prints the same charset.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);


      out.write("\n");
 
  AustinContext ctx = null;
  // Locking the session keeps two concurrent requests of one session from each creating and
  // storing their own context bean.
  synchronized (session)
  {
      ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null)
      {
          try
          {
              // Creates the context through the Beans API with this class's loader; a failure
              // becomes a ServletException, so the page never runs without a context.
              ctx = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
          }
          catch (Exception exc)
          {
              throw new javax.servlet.ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
  }

      out.write("\n");

                // An invalid security context means the user is not logged in: the requested URI
                // is stored as the forward target, so the login page can return here afterwards.
                if (! ctx.getSecurityContext().isValid())
                {
                    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
                    String url = ctx.getGUIContext().validateGotoURL( fuzaoRequest.getRequestURI() );
                    ctx.getGUIContext().setJSPForwardURL( url );

      out.write("\n");
      
                                    // Discards the buffered output so the forward to the login
                                    // page can still take place.
                                    out.clear(); 
                
   {
      String __url = Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN);
      String __params = "";
      pageContext.forward(__url + __params);
   }

      
                                     // Leaves the method; the outer finally still flushes the
                                     // writer and releases the page context.
                                     return;
                }
            
       try {

   	    // Registers this thread for the page; the matching unregisterThread call sits in the
   	    // finally block, so it runs even when rendering fails.
   	    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
   	    
   	    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
   	    // Resets the performance log, then opens the whole-page timing entry; that entry is closed
   	    // and dumped in the finally block.
   	    ctx.getPerfLog().reset();
    	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

            // True only when the user lacks the page's "<pageId>__view" action and the page is
            // none of the listed exempt pages.
            boolean noViewAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                             && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                             && !ctx.getSecurityContext().hasAccess( ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view") )
                             && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                             && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
                             && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                             && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

            // Pages flagged as internal are closed to any user for whom isAustin() is false.
            boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

            
            // Pages whose id starts with HELP_ are exempt from both checks; otherwise the context
            // is marked invalid, so the body prints a warning instead of the listing.
            if ((noViewAccess || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
            {
               ctx.setValid(false);
            }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // Effective company id, used below for the activity log of internal users.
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
      // The client-side start time is read again by the footer script to report the browser's load
      // time in milliseconds.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 
    // The server-side timer starts here; the footer stops it and records the elapsed time.
    AustinTimer timer = new AustinTimer(); 
  
      // check to see if a locale was specified
      if (null != fuzaoRequest.getParameter("locale") )
      {
          // The locale parameter is split on underscores into up to three parts: "en_US" gives
          // language en, country US and an empty variant, while "fr" gives only the language.
          String localeString = fuzaoRequest.getParameter("locale");
          String language = "";
          String country = "";
          String variant = "";
          StringTokenizer st = new StringTokenizer(localeString,"_");
          if ( st.hasMoreTokens() )
          {
              language = st.nextToken();
              if (st.hasMoreTokens())
              {
                  country = st.nextToken();
                  if (st.hasMoreTokens())
                      variant = st.nextToken();
                  
              }
          }
          // The new locale is stored in the session context, so it also applies to later requests.
          ctx.getLocaleContext().setLocale( new Locale(language,country,variant) );
      }
      // Bit 0 of the user's log flag turns on activity logging: one row per page view holding
      // user, company, page id and the current time.
      if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
      {
          // Internal users are logged under the effective company they are working in, others
          // under their own company.
          int enteredFromCompanyId = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();
          GenSecLogUseractivityTable.insert(
                      ctx,
                      new GenSecLogUseractivity(
                              ctx.getSecurityContext().getUserId(),
                              enteredFromCompanyId,
                              subMenu, new Date()));
      }
      
      ctx.getLocalContext().setPage(subMenu);
      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

      // A display_look parameter rebuilds the look before the header reads its stylesheet and the
      // body uses its scroller and paragraphs.
      if (null != fuzaoRequest.getParameter("display_look"))
      {
          ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
      }
        

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");

    // Set the session timeout javascript...
    int trigo_max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);  //in seconds
    // The default 1800-second interval gives 300 warning seconds, so the script timers fire after
    // (1800-300)*1000 = 1,500,000 ms and the message says 300/60 = 5 minutes. That division is on
    // ints, so minutes are truncated before Math.round sees them: 1000 s gives 166 s and 2
    // minutes.
    int seconds_remaining_for_warning = trigo_max_inactive_interval/6;  // warn when a sixth of the interval is left
    
      // Both script functions compare the time since the last post with the warning threshold:
      // past it they ask the user and submit a blank form to keep the server session alive,
      // otherwise they reschedule for the time still remaining.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (trigo_max_inactive_interval-seconds_remaining_for_warning)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( Math.round(seconds_remaining_for_warning/60) );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (trigo_max_inactive_interval-seconds_remaining_for_warning)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (trigo_max_inactive_interval-seconds_remaining_for_warning)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (trigo_max_inactive_interval-seconds_remaining_for_warning)*1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( Math.round(seconds_remaining_for_warning/60) );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (trigo_max_inactive_interval-seconds_remaining_for_warning)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (trigo_max_inactive_interval-seconds_remaining_for_warning)*1000);
      // IE4 submits the reset form into a hidden iframe; other browsers write the confirm and the
      // form into a small popup window.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (trigo_max_inactive_interval-seconds_remaining_for_warning)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (trigo_max_inactive_interval-seconds_remaining_for_warning)*1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Build the menu path shown in the parent frame
	StringBuffer sBuf = new StringBuffer();
	// Holds the path built so far; each pass up the menu tree puts the parent's cell in front of
	// it.
	StringBuffer currentHTML = new StringBuffer();
	
	TopMenu2 mainMenu;

	// The current page's menu supplies both the starting point of the path and the color scheme
	// that draws the separator images.
	mainMenu = ctx.getMenu(subMenu);
	IColorScheme cs = ctx.getGUIContext().getColorScheme( mainMenu.getColorSchemeName() );

    sBuf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    // The current page comes last in the path, in bold, and is not a link.
    currentHTML.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    currentHTML.append("<b><font color='#111111'>");
    currentHTML.append(mainMenu.getMainPageName(ctx));
    currentHTML.append("</font></b></td>");

    // With menus A > B > C and C current: the first pass gives "B, separator, C"; the next gives
    // "A, separator, B, separator, C". The order therefore runs from the root down.
    while (mainMenu.getParentMenu() != null)
    {
        mainMenu = mainMenu.getParentMenu();		// go up one level
        String fontColor = "#111111";

        // the top menu shows its own name, the others their main page name
        String menuName = (mainMenu.getParentMenu() == null) ? mainMenu.getName() : mainMenu.getMainPageName(ctx);

        // The old buffer is kept so it can be appended after the new parent cell and its
        // separator.
        StringBuffer tokenBuf = currentHTML;
        currentHTML = new StringBuffer();
        
        currentHTML.append("<td valign='middle' nowrap style='font-size:7pt'>");
        // Each ancestor links to its own main page in the right frame.
        currentHTML.append("<a target=rightframe href='" + ctx.getPageURL(mainMenu.getMainPageId()) + "'>");
        currentHTML.append("<b><font color='"+fontColor+"'>");


        currentHTML.append(menuName);
        currentHTML.append("</font></b></a></td>");

        // add in separator image for subsequent menus in link....
        currentHTML.append("<td valign='middle'>");
        currentHTML.append(cs.getSeparatorImgTag(ctx));
        currentHTML.append("</td>");

        currentHTML.append(tokenBuf.toString());
    }

    // The path row is finished; it is later written into a double-quoted JavaScript string, which
    // is why its HTML uses single quotes only.
    sBuf.append(currentHTML.toString());

    sBuf.append("</tr></table>");
    

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '");
      out.write("';\nvar page_bookmark_mylinks_title = '");
      out.write("';\nvar page_bookmark_mylinks_submenu_id = '");
      out.write("';\n");
 
// Pages with the add flag register a link to themselves in the left frame's recently visited list,
// reached through the frame chain top.frames[0].frames[0].frames[0].
if ((ctx.getPageAddFlag(subMenu)))
{
   // Builds the HTML for that link; it is escaped for JavaScript before being passed to addLink as
   // a quoted argument.
   String strTarget = ("<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">") +
               "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " + 
                    "onMouseOut=this.style.backgroundColor=\"\">" + 
                    ctx.getPageTitle(subMenu) + 
               "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(strTarget) );
      out.write("');\n           }\n        }\n    }\n");
 }
      // Copies the menu path into the parent window's path_of_active_page element, if the parent
      // has one.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( sBuf.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

  // The header timing closes here and the body timing begins; the body timing closes after the
  // footer.
  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu)); 

        // False when the access checks above marked the context invalid.
        if (ctx.isValid())
        {

      out.write("\n");
      // Each function puts the path into its form's hidden field and submits it; the delete
      // function submits only after the user confirms.
      out.write("\n\n<script language='JavaScript'>\nfunction submit_sel_directory_form_by_path(sPath)\n{\n    var f = document.sel_directory_form;\n    f.docstore_selected_path.value = sPath;\n    f.submit();\n}\n\nfunction submit_sel_file_form_by_path(sPath)\n{\n    var f = document.sel_file_form;\n    f.docstore_selected_path.value = sPath;\n    f.submit();\n}\n\nfunction submit_del_file_form_by_path(sPath)\n{\n    var f = document.del_file_form;\n    var msg = \"Are you sure you want to delete \" + sPath + \"?\";\n    f.docstore_selected_path.value = sPath;\n    if (confirm(msg))\n        f.submit();\n}\n\nfunction submit_access_form_by_path(sPath)\n{\n    var f = document.access_form;\n    f.doc_path.value = sPath;\n    f.submit();\n}\n</script>\n\n");

            // backLink returns to wherever the user came from; directoryBackLink is placed in the
            // forms that lead to the view and access pages, so those pages can return to this
            // listing.
            BackLink backLink = new BackLink(fuzaoRequest);
            BackLink directoryBackLink = backLink.addNewLink(Tools.getURL(ctx, subMenu), " Browse Document Store", "");
            
            
            // Without a doit parameter the request only browses.
            String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "browse");
            // The path comes from the request or from the value saved for this page, "/" if
            // neither exists. Entities are unescaped because the links below escape the path with
            // entities before posting it.
            String selectedPath = StringUtils.unescapeEntities( StringUtils.checkString(
                                    PersistUtils.getParameter(fuzaoRequest, ctx, null, "docstore_selected_path"), "/"));
            // Every path is handled as absolute, so comparisons with store entries use a leading
            // slash.
            if (!selectedPath.startsWith("/"))
                selectedPath = "/" + selectedPath;
                                    
            // The directory listed is the parent of the selected path: posting a directory or a
            // file path selects an entry inside the directory to be shown.
            String parentPath = StringUtils.getParentPath(selectedPath);
            if (!parentPath.startsWith("/"))
                parentPath = "/" + parentPath;
                                    
            
            // A delete request acts only when the selected path is a file of the listed directory
            // that the user may view and delete and that is not a link.
            if ("delete".equals(doit))
            {
                // only delete a file the user may view and delete, and never a link
                String[][] delCandidates = ctx.getDocStoreMgr().getFilesInDirWithPriv(parentPath);
                for (int i=0; i<delCandidates.length; i++)
                {
                    String candidate = delCandidates[i][0];
                    if (candidate == null)
                        continue;
                    // Entries get a leading slash so they match the normalized selected path.
                    if (!candidate.startsWith("/"))
                        candidate = "/" + candidate;
                    if (candidate.equals(selectedPath))
                    {
                        // The group id is taken as a string (null becomes "null") and handed to
                        // checkInt with the default object group id as fallback.
                        int delGroupId = StringUtils.checkInt(""+delCandidates[i][1], ctx.getSecurityContext().getDefaultObjectGroupId());
                        boolean delAllowed = ctx.getSecurityContext().hasAccess(ObjectActionInfo.DocStore__delete_files, delGroupId)
                                             && ctx.getSecurityContext().hasAccess(ObjectActionInfo.DocStore__view_files, delGroupId)
                                             && (! Boolean.valueOf(delCandidates[i][2]).booleanValue());
                        if (delAllowed)
                            ctx.getDocStoreMgr().delete(selectedPath, true);
                        // Stops at the first matching entry, whether or not the delete was
                        // allowed; a path with no match deletes nothing.
                        break;
                    }
                }
            }
            
            
            // Saves the path so a later request without the parameter reopens the same directory.
            PersistUtils.saveParameter(ctx, null, "docstore_selected_path", selectedPath);
            
            // Find all parent directories to build "paging" links
            int beginIndex = 0;
            int endIndex = 0;
            boolean done = false;
            String displayString;
            StringBuffer htmlLinks = new StringBuffer();
                                
            // Builds one breadcrumb link per directory level of parentPath. For "/a/b": end 0
            // gives the root link labelled with the company name, end 2 gives "/a" labelled a, end
            // 4 gives "/a/b" labelled b, and then the loop stops at the path length.
            while (! done)
            {
                displayString = parentPath.substring(beginIndex, endIndex);
                // The link target is escaped three times, with entities, then for JavaScript, then
                // for HTML, because it sits in a JavaScript string inside an HTML attribute; the
                // selected path is unescaped from entities when it comes back.
                htmlLinks.append("<a href='' onclick='submit_sel_directory_form_by_path(\"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(StringUtils.escapeWithEntities(displayString + "/"))) + "\"); return false;'>");
                if (endIndex == 0)
                {
                    htmlLinks.append(((IUserData)ctx.getSecurityContext()).getEffCmpName() + "</a>&nbsp;/&nbsp;");
                }
                else if (!"/".equals(displayString))
                {
                    htmlLinks.append(StringUtils.escapeForHTML(StringUtils.getNameFromPath(displayString)) + "</a>&nbsp;/&nbsp;");
                }
                if (endIndex == parentPath.length())
                {
                    done = true;
                }
                else
                {
                    // The search starts one past the current slash so it finds the next one; with
                    // no slash left, the end of the string closes the last segment.
                    endIndex = parentPath.indexOf("/", endIndex+1);
                    if (endIndex < 0)
                        endIndex = parentPath.length();
                }
            }
            
            // One-column table whose header is the breadcrumb HTML, paged at 25 rows.
            TableBean tblDocs = new TableBean(fuzaoRequest, ctx, subMenu, "Documents",
                                       1, new String[]{htmlLinks.toString()}, new String[]{""});
            tblDocs.setPageSize(25);
            tblDocs.setMsgIfEmpty("No documents found");

            // Holds the directory names plus ".."; the file loop also uses it to drop file entries
            // that are really directories.
            HashSet combinedSet = new HashSet();

            
            String[] docDirs = ctx.getDocStoreMgr().getDirsInDir(parentPath);
            // At the root there is no ".." entry, so the user cannot go above "/".
            if (!"/".equals(parentPath))
                combinedSet.add("..");    // Don't allow going up above the root
            for (int i=0; i<docDirs.length; i++)
            {
                if (docDirs[i] != null)
                    combinedSet.add(docDirs[i]);
            }
            
            String[] combinedDirs = (String[]) combinedSet.toArray(new String[]{});
            // Directories are listed in String sort order.
            Arrays.sort(combinedDirs);
            
            
            for (int i=0; i<combinedDirs.length; i++)
            {
                String dirName = null;
                String dirFullPath;
                if ("..".equals(combinedDirs[i]))
                {
                    // ".." points to the parent of the listed directory.
                    dirFullPath = StringUtils.getParentPath(parentPath);
                    dirName = "..";
                }
                else
                {
                    dirFullPath = combinedDirs[i];
                    // directory entries end with a slash
                    if (combinedDirs[i].length() > 0)
                        dirName = StringUtils.getNameFromPath(combinedDirs[i].substring(0, combinedDirs[i].length() - 1));
                }

                // Entries with a null or empty name, such as an empty string from the store, get
                // no row.
                if ((dirName != null && dirName.length() > 0))
                {
                    // Directory targets always end with "/", which makes the parent of the posted
                    // path the directory itself when it comes back.
                    if (dirFullPath.lastIndexOf('/') != dirFullPath.length() - 1)
                        dirFullPath = dirFullPath + "/";

                    StringBuffer sb = new StringBuffer();
                    sb.append("<img align='absmiddle' src='" + ctx.getImageSrc(ResourceList.SPECS_IMAGE_IMG_FOLDER_CLOSED) + "' border='0'>");
                    sb.append("&nbsp;");
                    sb.append("<a href='' onclick='submit_sel_directory_form_by_path(\"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(StringUtils.escapeWithEntities(dirFullPath))) + "\"); return false;'>");
                    sb.append(StringUtils.escapeForHTML(dirName));
                    sb.append("</a>");

                    tblDocs.addRow(new String[]{sb.toString()});
                }
            }
            
            // The files come with privilege data; the maps are keyed by path, so a path listed
            // twice keeps its last group id and link flag.
            String[][] docNamePrivilegePairs = ctx.getDocStoreMgr().getFilesInDirWithPriv(parentPath);
            HashMap attrMap = new HashMap();
            HashMap isLinkMap = new HashMap();

            for (int i=0; i<docNamePrivilegePairs.length; i++)
            {
                // A name that plus "/" matches a directory entry is treated as that directory and
                // not listed again as a file.
                if ( (docNamePrivilegePairs[i][0] != null && !combinedSet.contains(docNamePrivilegePairs[i][0]+"/"))
                   )
                {
                    attrMap.put(docNamePrivilegePairs[i][0], docNamePrivilegePairs[i][1]);
                    isLinkMap.put(docNamePrivilegePairs[i][0], Boolean.valueOf(docNamePrivilegePairs[i][2]));
                }
            }
            
            String[] docs = (String[]) attrMap.keySet().toArray(new String[]{});
            Arrays.sort(docs);

            for (int i=0; i<docs.length; i++)
            {
                int groupId = StringUtils.checkInt(""+attrMap.get(docs[i]), ctx.getSecurityContext().getDefaultObjectGroupId());
                // Links are never deletable; the delete handler applies the same rule and also
                // requires the view privilege.
                boolean can_del = ctx.getSecurityContext().hasAccess(ObjectActionInfo.DocStore__delete_files, groupId)
                                  && (! ((Boolean)isLinkMap.get(docs[i])).booleanValue() );
                boolean can_view = ctx.getSecurityContext().hasAccess(ObjectActionInfo.DocStore__view_files, groupId);

                String signed_doc_name = docs[i];
                String disp_doc_name = StringUtils.escapeForHTML(StringUtils.getNameFromPath(docs[i]));
                String jsstr_signed_doc_name = StringUtils.escapeForJS(StringUtils.escapeWithEntities(signed_doc_name));
                
                
                // Files without the view privilege get no row at all, so each action icon below
                // requires view.
                if (can_view)
                {
                    StringBuffer sb = new StringBuffer();
                    // The escaped path goes into a per-row script variable path_i, where i is the
                    // index in the sorted list; the onclick handlers below pass that variable
                    // instead of embedding the path again.
                    sb.append("<script>var path_" + i + " = \"" + jsstr_signed_doc_name + "\";</script>\n");
                    // The file name opens the document itself in a new window.
                    sb.append("<a target=_blank href='" + Tools.getDocURL(ctx, signed_doc_name) + "'>");
                    sb.append("<img align='absmiddle' src='" + ctx.getImageSrc(ResourceList.SPECS_IMAGE_IMG_LEAF) + "' border='0'>&nbsp;");
                    sb.append(disp_doc_name + "</a>");
                                        
                    // The details icon posts the path to the document view page through
                    // sel_file_form.
                    sb.append("<a href='' onclick='submit_sel_file_form_by_path(path_"+i+"); return false;'>");
                    sb.append("<img align=absmiddle src='" + ctx.getImageSrc(ResourceList.SPECS_IMAGE_SPEC_NODE_DETAILS) + "' border='0'>");
                    sb.append("</a>");
                    
                    if (can_del)
                    {
                        // The delete icon posts through del_file_form with doit=delete, after the
                        // user confirms in the browser.
                        sb.append("&nbsp;<a href='' onclick='submit_del_file_form_by_path(path_"+i+"); return false;'>");
                        sb.append("<img align='absmiddle' src='" + ctx.getImageSrc(ResourceList.SPECS_IMAGE_REMOVE_SPEC_NODE) + "' border='0'>");
                        sb.append("</a>");
                    }
            
                    // The access icon posts the path to the document access editing page.
                    sb.append("&nbsp;<a href='' onclick='submit_access_form_by_path(path_"+i+"); return false;'>");
                    sb.append("<img align='absmiddle' src='" + ctx.getImageSrc(ResourceList.SECURITY_IMAGE_EDIT_ACCESS) + "' border=0>");
                    sb.append("</a>");
                    tblDocs.addRow(new String[]{sb.toString()});
                }
            }

            out.println( tblDocs.displayTable() );
            out.println( TableBean.displayForm(ctx, fuzaoRequest, subMenu) );

      out.write("\n<p>\n\n");
            
            
            // The only button is the link back to the page the user came from.
            ButtonList buttonList = new ButtonList();
            
            buttonList.addButton(ctx, backLink);

            out.println( ctx.getGUIContext().getLook().getScroller(subMenu, buttonList) );
            out.println( buttonList.toString() );
            

            
      // Posts a directory path back to this page with doit=browse.
      out.write("\n\n\n\n<form method=post name=sel_directory_form action='");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("' onsubmit='return true'>\n<input type=hidden name=doit value=\"browse\">\n<input type=hidden name=docstore_selected_path>\n");
      out.print(backLink.getIntoForm() );
      out.write("\n</form>\n\n<form method=post name=del_file_form action='");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("' onsubmit='return true'>\n<input type=hidden name=doit value=\"delete\">\n<input type=hidden name=docstore_selected_path>\n");
 // The table's current start row travels with the delete post only when the table has more than 26
 // rows.
 if (tblDocs.getNumberOfRows() > 26) { 
      out.write("\n<input type=hidden name='table_start_at_row' value=");
      out.print(tblDocs.getTableStartAtRow());
      out.write("\n");
 } 
      out.write("\n");
      out.print(backLink.getIntoForm() );
      out.write("\n</form>\n\n<form method=post name=access_form action='");
      // Posts doit=edit with the document path to the access editing page, with the link back to
      // this listing.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_DOC_ACCESS));
      out.write("' onsubmit='return true'>\n<input type=hidden name=doit value=\"edit\">\n<input type=hidden name=doc_path>\n");
      out.print(directoryBackLink.getIntoForm() );
      out.write("\n</form>\n\n<form method=post name=sel_file_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT));
      out.write("' onsubmit='return true'>\n<input type=hidden name=docstore_selected_path>\n");
      out.print(directoryBackLink.getIntoForm() );
      out.write("\n</form>\n\n<p>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");
            
        } else
        {
            // Shown when the access checks failed; the context is then made valid again, so the
            // next request starts without the flag.
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
            out.println("You do not have privilege to access this page.<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());
            ctx.setValid(true);
        }

 
   // end current page
   ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
    
      // The footer script adds client and server times to sPerformance; the alert that would show
      // it is commented out in the script.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
// Timing failures are only printed and never affect the page.
try {
      timer.stop();
      out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
      AustinPerformance.update(subMenu, timer.getDiff());
  } catch (Throwable ignore) {
     ignore.printStackTrace();
  }
  
      out.write("\n// alert(sPerformance);\n</script>\n\n");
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

	} catch (Throwable e) {
      StringBuffer errorURL = new StringBuffer();
      errorURL.append("<script language=\"JavaScript\">\n");
      errorURL.append("top.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n");
      errorURL.append("</script>\n");
      
      try {
          if (! (e instanceof AustinException))
              Logger.getLogger("jsp.footer").error("Not an AustinException", e);

        // Only when exception_visible is "true" and the user is internal does the stack trace
        // replace the redirect script.
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
            // show the stack trace instead of redirecting to the error page
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            e.printStackTrace(pw);
            errorURL = new StringBuffer();
	        errorURL.append( UtilBean.showError(ctx, caw.toString()) );
	        pw.close();
	    }
	  } catch (Throwable ignore) {
	    // Ignore any error from the above
	  } finally {
	      // Prints whichever text was built, even when building it threw.
	      out.println( errorURL );
	  }
	} finally {
		try {
		    // After the page's database work is cleaned up, the performance log is written in a
		    // new transaction and committed, or rolled back on failure; the database context is
		    // cleaned up in every case.
		    ctx.getDBContext().cleanUp();
	
			ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
	
			ctx.getDBContext().useTransaction();
			ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
		} catch (Throwable e) {
			 ctx.getDBContext().rollback();
			 e.printStackTrace();
		     Logger.getLogger("jsp.footer").error("Performance: rollback", e);
		} finally {
			ctx.getDBContext().cleanUp();
		}
		
		// Undoes the registration made at the start of rendering, even after errors.
		FuzaoThread.unregisterThread();
	}

   // A forward target stored in the context during the request, such as one set by a called
   // component, replaces the rendered page.
   if (ctx != null && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet())
   {
       // if a forward is set, we need to forward the request before closing this pageContext
       StringBuffer sb = new StringBuffer("");
       HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
       if (null != forwardParams && forwardParams.size() > 0)
       {
           // append the parameters to the url
           int i=0;
           // Parameters are appended in HashMap iteration order, "?" before the first and "&"
           // before the rest: {a=1, b=2} gives "?a=1&b=2" or "?b=2&a=1".
           for (Map.Entry pairs : (Set<Map.Entry>) forwardParams.entrySet())
           {
               String key = (String) pairs.getKey();
               String data = (String) pairs.getValue();
               String delim = "?";
               if( i > 0) delim = "&";
               sb.append(delim + key + "=" + data + "");
               i++;
           }
       }
        
      // Drops the rendered page from the buffer so the forward can still happen.
      out.clear(); 
      {
      String __url = ctx.getGUIContext().getJSPForwardURL();
      String __params = sb.toString();
      pageContext.forward(__url + __params);
      }
 
   }
   else
   {
       
      out.write('\n');
      out.write('\n');
      out.write('\n');
 
   }
       

    } catch (Exception ex) {
      // Clears any buffered output, then lets the page context deal with the exception; Errors are
      // rethrown as they are and other Throwables are wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
             out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Always flushes what is left in the buffer and returns the page context to the factory.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
