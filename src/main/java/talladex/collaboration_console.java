/*
 * Renders the collaboration area console page, running as a JSP servlet on each request. It first
 * makes sure the session holds a context object and sends unauthenticated users to the login page.
 * It then decides access and writes the page in order: header, breadcrumb, session-timeout script,
 * the console table with its action buttons and display checkboxes, and the client-side scripts
 * those buttons call. Display flags come either from request parameters or from stored user
 * settings, and are handed to a CollaborationAreaConsole that writes into the same JspWriter. The
 * context carries state between steps: the valid flag picks body or warning, the perf log brackets
 * each section, and a forward URL set during the request causes a forward after rendering. Once
 * past the login check, a finally block cleans up and commits the context's database work and
 * unregisters the thread.
 */
package talladex;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.UserSettingEnum;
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
import austin.security.interfaces.IUserSettingMgr;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.gen.CatalogAttributeSearchWA;
import austin.web.webactions.gen.CatalogInheritanceRulesWA;
import austin.web.webactions.gen.EditCategoryTreeWA;
import austin.web.webactions.gen.EditColAreaItemsWA;
import austin.web.webactions.gen.EditColAreaWA;
import austin.web.webactions.gen.EditObjectGroupWA;
import austin.web.webactions.gen.EditWorkflowWA;
import austin.web.webactions.gen.NewCollaborationAreaWA;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.CheckboxInputCtrl;
import austin.web.webobjects.controls.InputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_console.collaboration_area.CollaborationAreaConsole;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * The servlet container calls _jspService for each request. The fields below live on the servlet
 * instance, not on the request.
 */
public class collaboration_console extends HttpJspBase {


  /**
   * Page identifier used for nearly everything in the request: page id, URL, title, menu, access
   * key, activity log entry and perf labels. Changing it retargets all of them at once.
   */
  static int subMenu = ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE;

  /**
   * Action codes that the four row buttons pass to submit_action_form_obg, and that the generated
   * do_submit_obg script compares to pick a target page. The Java and script sides print the same
   * fields, so a changed value stays consistent on both.
   */
  static String sVIEW  = "view_col";
  static String sDELE  = "dele_col";
  static String sIMPORT  = "col_import";
  static String sEXPORT  = "col_export";

  /**
   * Millisecond timestamp of the last initializeTime or processTime call. Because it sits on the
   * servlet instance, concurrent requests handled by that instance share and overwrite it.
   */
  long lastTime;

  /**
   * Starts a timing interval by storing the current time. The returned 0 carries no information.
   */
  public long initializeTime()
  {
    lastTime = System.currentTimeMillis();
    return 0;
  }

  /**
   * Returns the milliseconds since the previous mark as an HTML fragment and moves the mark
   * forward, so successive calls time consecutive intervals. For example, a mark at 1000 and a
   * call at 1250 return "<br>250" and leave the mark at 1250.
   */
  public String processTime()
  {
      long curTime = System.currentTimeMillis();
      long diffTime = curTime-lastTime;
      lastTime = curTime;
      return "<br>" + diffTime;
  }


    private boolean _jspx_inited = false;

  /**
   * Synchronized one-time guard called at the start of every request. The flag flips on the first
   * call and nothing else is initialized.
   */
  public final synchronized void _jspx_init() throws JasperException {
      if( !_jspx_inited ) {
      _jspx_inited = true;
      }
  }

  /**
   * All work runs inside one outer try whose finally flushes the writer and releases the page
   * context. A second try, entered only after the login check, owns database cleanup and thread
   * unregistration.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Gets a page context with a session and an 8192-character auto-flushing buffer. That buffer
      // is what lets the later out.clear() calls discard already written text before a forward, as
      // long as it has not been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // Turns off browser and proxy caching so every visit re-renders the console with current
      // data.
      response.setHeader("Pragma", "no-cache");response.setHeader("Expires", "-1");response.setHeader("Cache-Control", "no-cache");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");

    // Sets the content type with the configured charset, the same value the head later writes into
    // its meta tag.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

      AustinContext austinContext;
      // Locking the session makes the lookup-and-create of the context a single step. Without it,
      // two concurrent requests in one session could each create and store a different context.
      synchronized( session )
      {
          austinContext = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if( austinContext == null )
          {
            try
            {
              // Creates the context through Beans.instantiate with this class's loader when the
              // session has none yet. Any failure is wrapped in a ServletException, which ends the
              // request.
              austinContext = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
            }
            catch( Exception __ee )
            {
              throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", __ee);
            }
            pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
          }
      }
      out.write('\n');
  

    	// When the login is not valid, the requested URI is validated and stored as the forward
    	// URL, then the request goes to the login page. The early return skips the body and the
    	// database cleanup below, but the outer finally still flushes and releases the page
    	// context.
    	if (!((ISecurityAuthenticationHandler)austinContext.getSecurityContext()).isValid())
        {   
              FuzaoRequest requestCopy = new FuzaoRequest( request );
    			// remember the requested page and send the user to the login page
    			String placeToGo = austinContext.getGUIContext().validateGotoURL (requestCopy.getRequestURI());
    			austinContext.getGUIContext().setJSPForwardURL (placeToGo);
              out.write('\n');
              // Discards the newlines buffered so far so the login page renders on its own after
              // the forward.
              out.clear();
              pageContext.forward( Tools.getURL (austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
              return;
        }
    
        try
        {
        
      
  // Registers this thread under the page URL. It is paired with FuzaoThread.unregisterThread at
  // the end of the inner finally.
  FuzaoThread.registerJSP( austinContext.getPageURL (subMenu));

  // Request wrapper used for every parameter read on this page.
  FuzaoRequest lowerCaseRequest = new FuzaoRequest( request );
  
  // The perf log is reset for each request. The outermost "Page::" interval opened here stays open
  // across the header and body intervals and is closed in the finally block.
  austinContext.getPerfLog().reset();
  
  austinContext.getPerfLog().begin ("Page::" + austinContext.getPageURL (subMenu));
  
  boolean accessCheckDone = true;
  boolean b = true;
  
        
    // The page is denied when the user lacks the object action built from the page id plus
    // "__view" and the page is not one of the listed exempt pages. Denial clears both
    // accessCheckDone and b.
    if ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
         subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && 
         ((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess ( 
            ObjectActionInfo.getObjectActionId (  austinContext.getPageId( subMenu ) + "__view") ) == false 
        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY 
        && subMenu != ResourceList.PAGE_OBJ_RENDERER
        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
    )
    {
      accessCheckDone = false;
      b = false;
    }
    
    // A second denial comes from the context itself: the page's only-flag combined with a negative
    // result of the context's user check clears b without touching accessCheckDone.
    if ( austinContext.getPageAustinOnlyFlag (subMenu) && !austinContext.isAustin() )
    {
        b = false;
    }
  
    // Either denial marks the context invalid, which later swaps the body for a privilege warning.
    // Page ids starting with "HELP_" (indexOf returns 0) keep the context valid even when denied.
    if ((accessCheckDone && b) == false)
    {
        if ( austinContext.getPageId(subMenu).indexOf("HELP_") != 0 )
        {
            austinContext.setValid (false);
        }
    }
    
    // Records this page as the current submenu in the GUI context. The logged-in company id read
    // next is reused by the activity logging below.
    austinContext.getGUIContext().setCurrentSubMenu( subMenu );
    
    int loggedInCompanyId = austinContext.getCompanyId();
    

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
      // Browser-side start time. The footer script subtracts it when it runs to report client
      // milliseconds.
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
      out.write("\n");
      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("    var pagectx = new Object();\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Server-side timer started before the header; the footer stops it and reports its difference.
  AustinTimer timer = new AustinTimer();

  {
    // A locale parameter is split on underscores into language, country and variant, with missing
    // parts left empty. "en_US" gives ("en", "US", ""), while "_US" gives language "US" because
    // StringTokenizer skips empty tokens.
    String localeParam = lowerCaseRequest.getParameter ("locale");
    if (null != localeParam)
    {
      String language = "";
      String country = "";
      String variant = "";
      StringTokenizer st = new StringTokenizer (localeParam, "_");
      if (st.hasMoreTokens())
      {
        language = st.nextToken();
        if (st.hasMoreTokens())
        {
          country = st.nextToken();
          if (st.hasMoreTokens())
            variant = st.nextToken();
        }
      }
      austinContext.getLocaleContext().setLocale (new Locale (language, country, variant));
    }
  }        
    
  // log the page visit when bit 1 of the user's log flag is set
  if ( (1 & ((IUserData)austinContext.getSecurityContext()).getLogFlag()) == 1 )
  {           
    // Reached only when the lowest bit of the log flag is 1, so flag 3 logs and flag 2 does not.
    // The company recorded is the logged-in company when the context's user check passes, and
    // otherwise the user's own company.
    int userId = ((IUserData)austinContext.getSecurityContext()).getUserId();
    int companyId = austinContext.isAustin() ? loggedInCompanyId : ((IUserData)austinContext.getSecurityContext()).getCompanyId();
    GenSecLogUseractivityTable.insert( austinContext, new GenSecLogUseractivity (userId, companyId, subMenu, new Date()) );
  }
  
    
  austinContext.getLocalContext().setPage( subMenu ); 
  
  // Opens the header interval, closed after the breadcrumb script and before the body interval
  // starts.
  austinContext.getPerfLog().begin ("Page::Header::" + austinContext.getPageURL (subMenu));
  
    
  // change template
  {
    // A display_look parameter rebuilds the look before the head is written. That way the
    // stylesheet printed from getLook() a few lines below already reflects the new look.
    String sLook = lowerCaseRequest.getParameter ("display_look");
    if (null != sLook)
    {
      austinContext.getGUIContext().buildLook (lowerCaseRequest.getParameter ("display_look"));
    }
  }


      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("<html>\n");
      out.write("<head>\n");
      out.write("<title>");
      // Writes the page title for this page through Tools.displayTitle.
      out.print( Tools.displayTitle( austinContext, subMenu) );
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE);
      out.write("\">\n");
      out.write("\n");
      out.print( UtilBean.getHeadFont());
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
      out.write('\n');
      out.write('\n');
      out.print( austinContext.getGUIContext().getLook().getStyleSheet());
      out.write('\n');
      out.write('\n');
      out.print( UtilBean.getAppFont(austinContext));
      out.write('\n');
      out.write('\n');

  // the session warning is shown one sixth of the inactivity timeout before it expires
  int max_inactive_interval = StringUtils.checkInt( Configuration.getValue( "max_inactive_interval" ), 1800);
  // With the default of 1800 seconds, seconds_interval is 300, so the script warns after (1800 -
  // 300) * 1000 = 1500000 ms without a post and announces 300 / 60 = 5 minutes. Integer division
  // rounds down: an interval of 100 seconds warns after 84000 ms and announces 0 minutes.
  int seconds_interval = max_inactive_interval / 6;

      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("\n");
      out.write("\n");
      // setLastPostTime marks page load as the last post. Each reset function compares elapsed
      // time against the threshold and otherwise reschedules itself for the remainder. For
      // example, 600000 ms after the last post with a 1500000 threshold, it waits another 900000
      // ms.
      out.write("    setLastPostTime();\n");
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval-seconds_interval)*1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"Your session will time-out in ");
      out.print( seconds_interval/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-seconds_interval)*1000 );
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-seconds_interval)*1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval-seconds_interval)*1000 );
      out.write(")\n");
      out.write("        {\n");
      out.write("            h = 100;\n");
      out.write("            w = 100;\n");
      out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
      out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
      out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
      out.write("                \n");
      // Outside IE4, a small centered popup writes its own form posting to /blank.jsp and asks for
      // confirmation there. On confirm it submits and schedules the next check on the opener; then
      // the popup is closed.
      out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
      out.write("            reset_session_window.document.writeln('<html><body>');\n");
      out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
      out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
      out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( seconds_interval/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-seconds_interval)*1000 );
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-seconds_interval)*1000 );
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // IE4 gets a hidden iframe as the target of the reset form, so submitting it leaves the page
      // in place. Both branches start the first check after the full threshold.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-seconds_interval)*1000 );
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-seconds_interval)*1000 );
      out.write(");\n");
      out.write("    }\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
      out.write("\n");
      out.print( UtilBean.getToolbarPos(austinContext));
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

  // Breadcrumb HTML, built from the current menu upward and later injected into the parent frame's
  // path element.
  StringBuffer sbPositionHTML = new StringBuffer (""); //$NON-NLS-1$

  StringBuffer sb3 = new StringBuffer("");

  TopMenu2 menu = austinContext.getMenu (subMenu);

  // Color scheme of the current menu, used for the separator image between breadcrumb cells.
  IColorScheme cs = austinContext.getGUIContext().getColorScheme (menu.getColorSchemeName());

  sbPositionHTML.append(
    "<table cellspacing=0 cellpadding=1 border=0> <tr> "
  );

  sb3.append(
    "<td valign='middle' nowrap style='font-size:7pt' width='100%'>"
  );

  // The lowest menu in the hierarchy comes first, without a link
  sb3.append(
    "<b><font color='#111111'>"
  );

  // The current page's menu is written first, as bold text without a link, and takes the full
  // remaining width.
  sb3.append (menu.getMainPageName (austinContext));

  sb3.append(
    "</font></b></td>"
  );

  // Each pass moves up one menu and prepends a linked cell plus a separator. For menus A > B > C
  // starting at C, the result is [A link][sep][B link][sep][C]. The loop ends at the menu whose
  // parent is null.
  while (null != menu.getParentMenu())
  {
    menu = menu.getParentMenu(); // move up to the parent menu and prepend it
    // The topmost menu, which has no parent, shows its own name; intermediate menus show their
    // main page name.
    String sMenuName = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName (austinContext);
    // The fragment built so far is kept in sb4 and appended after the new parent cell, which puts
    // each parent in front of its child.
    StringBuffer sb4 = sb3;
    sb3 = new StringBuffer();

    sb3.append(
      "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='"
    );

    sb3.append (austinContext.getPageURL (menu.getMainPageId()));

    sb3.append(
      "'><b><font color='#111111'>"
    );

    sb3.append( sMenuName );

    sb3.append(
      "</font></b></a></td>"
    );

    sb3.append(
      "<td valign='middle'>" + cs.getSeparatorImgTag (austinContext) + "</td>"
    );

    sb3.append( sb4 );
  }

  sbPositionHTML.append( sb3 );

  sbPositionHTML.append(
    "</tr></table>"
  );

  // Printed inside a double-quoted JavaScript string at the parent-frame injection below. The
  // fixed markup around the names therefore uses only single quotes.
  String sPositionHTML = sbPositionHTML.toString(); //$NON-NLS-1$

      out.write("\n");
      out.write("\n");
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
      out.write("\n");
      out.write("<script language='JavaScript'>\n");
      out.write("\n");
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

  // register this page in the last visited links of the left frame
  if ( austinContext.getPageAddFlag (subMenu) )
  {
    // The link HTML is escaped for a JavaScript string and passed, keyed by the page number, to
    // the left frame's LastVisitedModule. The script walks top.frames[0].frames[0].frames[0] and
    // does nothing when a level or the module instance is missing.
    String sLink = "<a class=popupMenu target=rightframe href=\"" + austinContext.getPageURL (subMenu) + "\">"
      + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
      + austinContext.getPageTitle (subMenu) + "</td></a>";

      out.write("\n");
      out.write("   page_bookmark_mylinks_submenu_id = '");
      out.print( austinContext.getPageId (subMenu) );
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
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS (sLink) );
      out.write("');\n");
      out.write("           }\n");
      out.write("        }\n");
      out.write("    }\n");

  }

      out.write("\n");
      out.write("\n");
      out.write("if (window.parent)\n");
      out.write("{\n");
      // Shows the breadcrumb only when the page sits in a parent document that has a
      // path_of_active_page element.
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
      out.write("    {\n");
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( sPositionHTML );
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");

  // Closes the header interval and opens the body interval, which is closed after either the body
  // or the warning.
  austinContext.getPerfLog().end ("Page::Header::" + austinContext.getPageURL (subMenu));
  austinContext.getPerfLog().begin ("Page::Body::" + austinContext.getPageURL (subMenu));
  
  // The body is rendered only when the access check left the context valid.
  if ( austinContext.isValid() )
  {

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("<script language=\"JavaScript\" src=\"/js/colAreaItems.js\"></script>\n");
      out.write("<script language=\"JavaScript\" src=\"/js/menu.jsp\"></script>\n");
      out.write("\n");
      out.write("\n");
      out.write('\n');

    // doit names the posting form. The value ca_display_choice comes from the hidden field of the
    // display form built below.
    String dojavascriptdoit = StringUtils.checkString( lowerCaseRequest.getParameter ("doit"), "" );

    StringUtils.checkString( lowerCaseRequest.getParameter ("viewname"), "" );
    StringUtils.checkInt ( lowerCaseRequest.getParameter ("viewid"), -1 );
    Checks.checkCatalogId ( lowerCaseRequest.getParameter ("catalog_id"));
    Checks.checkCatalogId ( lowerCaseRequest.getParameter ("col_area_id"));
    StringUtils.checkString( lowerCaseRequest.getParameter ("catalog_name"), "" );
    StringUtils.checkInt( lowerCaseRequest.getParameter( "steps_choice"), 1 );
    // Each display_choice parameter carries its checkbox value only when that box was checked. An
    // unchecked box is absent from the post and reads as the empty string.
    String displayChoice1 = StringUtils.checkString( lowerCaseRequest.getParameter ("display_choice1"), "" );

    String displayChoice2 = StringUtils.checkString( lowerCaseRequest.getParameter ("display_choice2"), "" );
    
    String displayChoice3 = StringUtils.checkString( lowerCaseRequest.getParameter ("display_choice3"), "" );
    
    boolean bHideEmptySteps = false;
    boolean bHideInaccessibleSteps = false;
    boolean bHideEmptyCollAreas = false;

    // user_id selects whose console settings are read or written. -1, the fallback given to
    // checkInt, stands for the logged-in user.
    int iCurrentUserId = StringUtils.checkInt (lowerCaseRequest.getParameter ("user_id"), -1);
    if (-1 == iCurrentUserId)
    {
        iCurrentUserId = ((IUserData)austinContext.getSecurityContext()).getUserId();
    }
    
    // a submitted display choice is stored as user setting, otherwise the stored settings are used
    if (dojavascriptdoit.equals( "ca_display_choice" ) || 
            !displayChoice1.equals("") || !displayChoice2.equals("") ||
            !displayChoice3.equals("") )
    {
        // A flag is true only when its exact checkbox value was posted. The hidden doit field
        // makes this branch run even when all three boxes are cleared: every flag then becomes
        // false, and false is stored for all three settings.
        bHideEmptySteps = displayChoice1.equals( "cb_hide_empty_steps"); 
        bHideInaccessibleSteps = displayChoice2.equals( "cb_hide_inaccessible_steps");
        bHideEmptyCollAreas = displayChoice3.equals( "cb_hide_empty_ca");
        try
        {
            // The logged-in user's settings are written through setUserSettingValue; another
            // user's go through directSetUserSettingValue with that user's id. Values are stored
            // as the strings "true" or "false". Exceptions are caught, so the page still renders
            // with the posted flags.
            if (iCurrentUserId == ((IUserData)austinContext.getSecurityContext()).getUserId())
            {                      
                ((IUserSettingMgr)austinContext.getSecurityContext()).setUserSettingValue (UserSettingEnum.HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM.db, "DEFAULT_INSTANCE", bHideEmptySteps + "");
                
                ((IUserSettingMgr)austinContext.getSecurityContext()).setUserSettingValue (UserSettingEnum.HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM.db, "DEFAULT_INSTANCE", bHideInaccessibleSteps + "");
                
                ((IUserSettingMgr)austinContext.getSecurityContext()).setUserSettingValue (UserSettingEnum.HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM.db, "DEFAULT_INSTANCE", bHideEmptyCollAreas + "");
            }
            else
            {
                ((IUserSettingMgr)austinContext.getSecurityContext()).directSetUserSettingValue (iCurrentUserId, UserSettingEnum.HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM.db, "DEFAULT_INSTANCE", bHideEmptySteps + "");
                
                ((IUserSettingMgr)austinContext.getSecurityContext()).directSetUserSettingValue (iCurrentUserId, UserSettingEnum.HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM.db, "DEFAULT_INSTANCE", bHideInaccessibleSteps + "");
               
                ((IUserSettingMgr)austinContext.getSecurityContext()).directSetUserSettingValue (iCurrentUserId, UserSettingEnum.HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM.db, "DEFAULT_INSTANCE", bHideEmptyCollAreas + "");
            }
        }
         catch (Exception e)
        {

        }
    }
    else
    {
        // With nothing posted, the three flags come from the stored settings, with true passed as
        // the fallback to checkBoolean. The current-user and other-user paths mirror the write
        // branch above.
        if (iCurrentUserId == ((IUserData)austinContext.getSecurityContext()).getUserId())
        {           
           bHideEmptySteps = StringUtils.checkBoolean (((IUserSettingMgr)austinContext.getSecurityContext()).getUserSettingValue (UserSettingEnum.HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM.db, "DEFAULT_INSTANCE" ), true );
           
           bHideInaccessibleSteps = StringUtils.checkBoolean (((IUserSettingMgr)austinContext.getSecurityContext()).getUserSettingValue (UserSettingEnum.HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM.db, "DEFAULT_INSTANCE" ), true );
           
           bHideEmptyCollAreas = StringUtils.checkBoolean (((IUserSettingMgr)austinContext.getSecurityContext()).getUserSettingValue (UserSettingEnum.HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM.db, "DEFAULT_INSTANCE" ), true );
        }
        else
        {
            bHideEmptySteps = StringUtils.checkBoolean (((IUserSettingMgr)austinContext.getSecurityContext()).directGetUserSettingValue (iCurrentUserId, UserSettingEnum.HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM.db, "DEFAULT_INSTANCE" ), true );
            
            bHideInaccessibleSteps = StringUtils.checkBoolean (((IUserSettingMgr)austinContext.getSecurityContext()).directGetUserSettingValue (iCurrentUserId, UserSettingEnum.HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM.db, "DEFAULT_INSTANCE" ), true );
            
            bHideEmptyCollAreas = StringUtils.checkBoolean (((IUserSettingMgr)austinContext.getSecurityContext()).directGetUserSettingValue (iCurrentUserId, UserSettingEnum.HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM.db, "DEFAULT_INSTANCE" ), true );
        }
    }
    

    // The console writes straight into this page's writer. Its three flags must be set before
    // display() renders the rows.
    CollaborationAreaConsole colCon = new CollaborationAreaConsole( austinContext, lowerCaseRequest, out, subMenu );
    
    colCon.setHideEmptyStepsFlag(bHideEmptySteps);
    colCon.setHideInaccessibleStepsFlag(bHideInaccessibleSteps);
    colCon.setbHideEmptyCAFlag(bHideEmptyCollAreas);
    
     // set up back link so we can get back
    BackLink backLink = new BackLink( lowerCaseRequest ).addNewLink (
        Tools.getURL (austinContext, subMenu), " Collaboration Area Console", colCon.getBackLinkParameters()
    );
  
    // The back link points back at this console with a label and the console's own parameters. It
    // is given to the console before display, printed into the form, and passed to every web
    // action form below.
    colCon.setBackLink( backLink );

    // startTableForm opens the console's form and display writes the rows. endTableForm is called
    // only after the hidden fields below, which the scripts set on document.table_bean_form before
    // submitting.
    colCon.startTableForm();
    colCon.display();

	// Permitted object action ids per collaboration area, read after display. Keys are area ids as
	// strings and values are sets of Integer; they feed the generated getCtgOacs switch.
	Map objectGroups_map = colCon.getColAreaPrivileges();
	IUserData securityContext = (IUserData)austinContext.getSecurityContext();
    int loggedInUserId = securityContext.getUserId();
    int loggedInParentCompanyId = austinContext.getCompanyId();

    ButtonList bl = new ButtonList (); //$NON-NLS-1$

    // The new collaboration area button is added unconditionally. Edit, delete, import and export
    // are added only when the console has at least one row, since their script needs a selected
    // row.
    bl.addButton( new NewCollaborationAreaWA(austinContext).getSubmit (true) );

    if( colCon.getTotalRows() > 0 )
    {
       ISecurityAccessHandler accessHandler = (ISecurityAccessHandler)austinContext.getSecurityContext();
       boolean bCanModifyObjGroups = accessHandler.hasAccess( ObjectActionInfo.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP__view) ;


        int nMode = 1;
        String inactiveLabel = "Display All Steps";
        String activeLabel = "Display Steps that have items" ;
        String performerLabel = "Display Steps where I am a performer";
        String activePerformerLabel = "Display Steps that have items and I am a performer";
        int altNMode = 0;

        bl.addSpace();
        
        // Each onClick calls submit_action_form_obg with one action code and returns false, so the
        // click does not also trigger the browser's own submit.
        bl.addButton ( 
            UtilBean.getSubmitButtonJS (austinContext, 
                austinContext.getImage (ResourceList.COMMON_IMAGE_EDIT_BUTTON_LONG), 
                "" + austinContext.getMessage (ResourceList.WORKFLOW_INFO_EDIT_COLLABORATION), 
                "onClick='" + "submit_action_form_obg(\"" + sVIEW + "\"); return false'", true 
            ) 
        );

        bl.addButton ( 
            UtilBean.getSubmitButtonJS (austinContext, 
                austinContext.getImage (ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), 
                "" + austinContext.getMessage (ResourceList.WORKFLOW_INFO_DELETE_COLLABORATION), 
                "onClick='" + "submit_action_form_obg(\"" + sDELE + "\"); return false'", true 
            ) 
        );
        
        bl.addButton ( 
            UtilBean.getSubmitButtonJS (austinContext, 
                austinContext.getImage (ResourceList.CATALOG_IMAGE_CATALOG_CONSOLE_IMPORT), 
                "" + austinContext.getMessage (ResourceList.WORKFLOW_INFO_IMPORT_COLLABORATION), 
                "onClick='" + "submit_action_form_obg(\"" + sIMPORT + "\"); return false'", true 
            ) 
        );
        
        bl.addButton ( 
            UtilBean.getSubmitButtonJS (austinContext, 
                austinContext.getImage (ResourceList.CATALOG_IMAGE_CATALOG_CONSOLE_EXPORT), 
                "" + austinContext.getMessage (ResourceList.WORKFLOW_INFO_EXPORT_COLLABORATION), 
                "onClick='" + "submit_action_form_obg(\"" + sEXPORT + "\"); return false'", true 
            ) 
        );

    }

    // Separate display form with the three hide checkboxes. Each box starts in its current flag
    // state and gets an onclick handler built from this page object.
    Form form = new Form (austinContext, "col_area_display_form");
    
    CheckboxInputCtrl displayCheckbox = new CheckboxInputCtrl (austinContext, "display_choice1", "cb_hide_empty_steps", bHideEmptySteps);
    form.addCtrl (displayCheckbox);
    String onClick1 = displayCheckbox.getJSHandle ();
    displayCheckbox.addJSEventHandler (InputCtrl.ONCLICK, new CollaborationConsoleClosure (this));
    
    CheckboxInputCtrl displayCheckbox1 = new CheckboxInputCtrl (austinContext, "display_choice2", "cb_hide_inaccessible_steps", bHideInaccessibleSteps);
    form.addCtrl (displayCheckbox1);
    String onClick2 = displayCheckbox1.getJSHandle ();
    displayCheckbox1.addJSEventHandler (InputCtrl.ONCLICK, new CollaborationConsoleClosure2 (this));
    
    CheckboxInputCtrl displayCheckbox2 = new CheckboxInputCtrl (austinContext, "display_choice3", "cb_hide_empty_ca", bHideEmptyCollAreas);
    form.addCtrl (displayCheckbox2);
    String onClick3 = displayCheckbox2.getJSHandle ();
    displayCheckbox2.addJSEventHandler (InputCtrl.ONCLICK, new CollaborationConsoleClosure3 (this));
    
    String hideCA0 = "" + austinContext.getMessage (ResourceList.WORKFLOW_INFO_HIDE_EMPTY_STEPS);
    String hideCA1 = "" + austinContext.getMessage (ResourceList.WORKFLOW_INFO_HIDE_INACCESSIBLE_STEPS);
    String hideCA2 = "" + austinContext.getMessage (ResourceList.WORKFLOW_INFO_HIDE_EMPTY_COLLABORATIONS);
    
    // The form markup is assembled as one string and added to the button list, so it renders
    // inside the button bar. It posts back to this console.
    String displayFl = new StringBuffer()
              .append( "<table><tr>")
              .append ("<form name=col_area_display_form method=post action='" + Tools.getURL (austinContext, ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE) + "' onsubmit='return true'>\n")
              .toString();
    displayFl = new StringBuffer()
              .append( displayFl )
              .append( "<td>").append(displayCheckbox.toString()).append("</td>")
              .append( "<td nowrap>").append(hideCA0).append("</td>")
              .toString();
    displayFl = new StringBuffer()
              .append( displayFl )
              .append( "<td>").append(displayCheckbox1.toString()).append("</td>")
              .append( "<td nowrap>").append(hideCA1).append("</td>")
              .toString();
    displayFl = new StringBuffer()
              .append( displayFl )
              .append( "<td>").append(displayCheckbox2.toString()).append("</td>")
              .append( "<td nowrap>").append(hideCA2).append("</td>")
              .toString();
    
    // This hidden doit value is what the request branch above tests, which lets an all-unchecked
    // post still count as a display choice.
    displayFl = new StringBuffer()
              .append( displayFl )
              .append( "<input type=hidden name=doit value='ca_display_choice'>\n")
              .toString();
    displayFl = new StringBuffer()
              .append( displayFl )
              .append( "</form></tr></table>\n")
              .toString();
    bl.addSpace();
    bl.addButton(displayFl);


      out.write("\n");
      out.write("\n");
      out.write("    ");
      // Puts the back link into the console form. do_submit_obg later replaces its @COL_AREA_ID@
      // placeholder with the chosen area id.
      out.print( backLink.getIntoForm() );
      out.write("\n");
      // Empty hidden fields that do_submit_obg fills in before submitting. ctg_version carries
      // Catalog.CURRENT and steps_choice starts at 1.
      out.write("    <input type=hidden name=doit>\n");
      out.write("    <input type=hidden name=doit2>\n");
      out.write("    <input type=hidden name=col_area_id>\n");
      out.write("    <input type=hidden name=catalog_id>\n");
      out.write("    <input type=hidden name=ctg_id>\n");
      out.write("    <input type=hidden name=ctr_id>\n");
      out.write("    <input type=hidden name=ctg_version value='");
      out.print( trigo_content.common.Catalog.CURRENT );
      out.write("'>\n");
      out.write("    <input type=hidden name=steps_choice value='1'>\n");
      out.write("\n");
      colCon.endTableForm();
      out.write("\n");
      out.write("\n");
      out.write("<p>\n");
      out.write("\n");
      // Writes the look's scroller for this page and button list. It is followed by the console's
      // reload form and then the buttons themselves.
      out.println( austinContext.getGUIContext().getLook().getScroller( subMenu, bl ));
      colCon.displayReloadForm();
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.print( bl );
      out.write("\n");
      out.write("\n");
      // Each web action prints its own form and script bound to the back link.
      // submit_view_items_in_step below calls the function and form names that EditColAreaItemsWA
      // prints here.
      out.print( EditColAreaWA.getFormAndJS (austinContext, backLink) );

      out.write('\n');
      out.print( EditColAreaItemsWA.getFormAndJS (austinContext, backLink));


      out.write('\n');
      out.print( EditWorkflowWA.getFormAndJS (austinContext, backLink));


      out.write('\n');
      out.print( NewCollaborationAreaWA.getFormAndJS (austinContext, backLink));


      out.write('\n');
      out.print( EditCategoryTreeWA.getFormAndJS (austinContext, backLink));


       out.write('\n');
       out.print( EditObjectGroupWA.getFormAndJS (austinContext, backLink));


      out.write('\n');
      out.print( CatalogAttributeSearchWA.getFormAndJS (austinContext, backLink));


      out.write('\n');
      out.print( CatalogInheritanceRulesWA.getFormAndJS (austinContext, backLink));

      out.write("\n");
      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("\n");
      // Script collected by the console while rendering, written ahead of the functions that
      // follow.
      out.print( colCon.getExtraJavaScript().toString() );
      out.write("\n");
      out.write("// checkbox related stuff\n");
      out.write("\n");
      out.write("\n");
      // Called from the checkbox handlers; posts the display form so the new choice is stored and
      // the page re-renders.
      out.write("function setup_display_choice()\n");
      out.write("{\n");
      out.write("    var g = document.col_area_display_form;\n");
      out.write("    g.submit();\n");
      out.write("}\n");
      out.write("\n");
      // Returns the selected area id, or null when the table has no radio buttons or none is
      // selected; the latter also shows an error.
      out.write("function get_selected_catalog()\n");
      out.write("{\n");
      out.write("    var f = document.table_bean_form;\n");
      out.write("    if (null == f.radio_coa_id)\n");
      out.write("    {\n");
      out.write("        return null;\n");
      out.write("    }\n");
      out.write("    var sel_radio = get_selected_radio(f.radio_coa_id);\n");
      out.write("\n");
      out.write("    if (sel_radio == null)\n");
      out.write("    {\n");
      out.write("        showError('You must select a collaboration area.');\n");
      out.write("        return null;\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        return sel_radio.value;\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("\n");
      // Entry point for the four row buttons. It returns quietly when there are no rows and shows
      // an error when no row is selected.
      out.write("function submit_action_form_obg(type)\n");
      out.write("{\n");
      out.write("    var f = document.table_bean_form;\n");
      out.write("    if (null == f.radio_coa_id) return;\n");
      out.write("    var sel_radio = get_selected_radio(f.radio_coa_id);\n");
      out.write("\n");
      out.write("    if (sel_radio == null)\n");
      out.write("    {\n");
      out.write("        showError('You must select a collaboration area.');\n");
      out.write("        return;\n");
      out.write("    }\n");
      out.write("    //alert(\"oacId = \" + type);\n");
      out.write("    do_submit_obg(type, sel_radio.value);\n");
      out.write("}\n");
      out.write("\n");
      out.write("function getCtgOacs(ctg_id)\n");
      out.write("{\n");
      out.write("    switch (ctg_id)\n");
      out.write("    {\n");
      out.write("        ");

                // one case per collaboration area listing its permitted object actions as ":id:" tokens
                for(Iterator iter = objectGroups_map.keySet().iterator(); iter.hasNext(); ) {
                    // For an area whose set holds 12 and 15, the case returns ":12::15:". Wrapping
                    // each id in colons lets checkObjectActionAccess search for ":1:" without
                    // matching 12. An area missing from the map reaches the default, which returns
                    // "" and fails every check.
                    String collId = (String)iter.next();
                    HashSet hs = (HashSet) objectGroups_map.get(collId);
                    out.println("        case \"" + collId + "\":\n");
                    String str_hs = "";
                    StringBuffer outputbuffer = new StringBuffer();
                    outputbuffer.append (str_hs);
                    for(Iterator iter1 = hs.iterator(); iter1.hasNext(); ) {
                        Integer i1 = (Integer)iter1.next();
                        outputbuffer.append (":" + i1.toString() + ":");
                    }

                    out.println("            return \"" + outputbuffer.toString() + "\";");
                }

      out.write("\n");
      out.write("        default:\n");
      out.write("            return \"\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("\n");
      // Returns true only when the action id, wrapped in colons, appears in the area's string from
      // getCtgOacs; otherwise it shows an error and returns false.
      out.write("function checkObjectActionAccess(col_id, oac)\n");
      out.write("{\n");
      out.write("    object_actions = getCtgOacs(col_id);\n");
      out.write("    //alert(\"object_actions = \" + object_actions + \" oac = \" + oac);\n");
      out.write("    if (object_actions.indexOf(\":\" + oac + \":\") < 0)\n");
      out.write("    {\n");
      out.write("        showError(\"This catalog's AccessControlGroup does not permit you to perform this operation on this catalog\");\n");
      out.write("        return false;\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        return true;\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("\n");
      // Clears doit, stores the area id and fills the back link. It then picks the action and
      // target by type. View checks view_items and opens the area setup page. Delete checks
      // delete, confirms, and reposts to this console. Import fills catalog_id, ctg_id and ctr_id
      // from srcCatalogs and srcCtrs and opens the feeds page. Export fills them, checks export
      // and opens the syndication page. An unknown type alerts and submits nothing.
      out.write("function do_submit_obg(type, col_id, ctr_id)\n");
      out.write("{\n");
      out.write("    var f = document.table_bean_form;\n");
      out.write("    f.doit.value = '';\n");
      out.write("    f.col_area_id.value = col_id;\n");
      out.write("\n");
      out.write("    f.");
      out.print( "sBackLink");
      out.write(".value = f.");
      out.print( "sBackLink");
      out.write(".value.replace(\"@COL_AREA_ID@\", encodeForBackLink(col_id));\n");
      out.write("    if (type == '");
      out.print( sVIEW);
      out.write("')\n");
      out.write("    {\n");
      out.write("        if (checkObjectActionAccess(col_id, \"");
      out.print( ObjectActionInfo.Catalog__view_items);
      out.write("\") == false)\n");
      out.write("        {\n");
      out.write("            return false;\n");
      out.write("        }\n");
      out.write("        f.doit.value = 'edit_col_area';\n");
      out.write("        f.doit2.value = 'edit';\n");
      out.write("        f.action = '");
      out.print( Tools.getURL (austinContext, ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP));
      out.write("';\n");
      out.write("    }\n");
      out.write("    else if (type == '");
      out.print( sDELE);
      out.write("')\n");
      out.write("    {\n");
      out.write("        if (checkObjectActionAccess(col_id, \"");
      out.print( ObjectActionInfo.Catalog__delete);
      out.write("\") == false)\n");
      out.write("        {\n");
      out.write("            return false;\n");
      out.write("        }\n");
      out.write("        f.doit.value = 'delete_col_area';\n");
      out.write("        f.action = '");
      out.print( Tools.getURL (austinContext, ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE));
      out.write("';\n");
      out.write("        if (!confirm(\"Are you sure you want to delete the selected collaboration area ?\"))\n");
      out.write("        {\n");
      out.write("            return;\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("    else if (type == '");
      out.print( sIMPORT);
      out.write("')\n");
      out.write("    {\n");
      out.write("        f.catalog_id.value = srcCatalogs[col_id];\n");
      out.write("        f.ctg_id.value = srcCatalogs[col_id];\n");
      out.write("        f.ctr_id.value = srcCtrs[col_id];\n");
      out.write("        f.action = '");
      out.print( Tools.getURL (austinContext, ResourceList.PAGE_OBJ_FEEDS_MAIN));
      out.write("';\n");
      out.write("    }\n");
      out.write("    else if (type == '");
      out.print( sEXPORT);
      out.write("')\n");
      out.write("    {\n");
      out.write("        f.catalog_id.value = srcCatalogs[col_id];\n");
      out.write("        f.ctg_id.value = srcCatalogs[col_id];\n");
      out.write("        f.ctr_id.value = srcCtrs[col_id];\n");
      out.write("        if ((checkObjectActionAccess(col_id, \"");
      out.print( ObjectActionInfo.Catalog__export);
      out.write("\") == false))\n");
      out.write("        {\n");
      out.write("            return false;\n");
      out.write("        }\n");
      out.write("        f.action = '");
      out.print( Tools.getURL (austinContext, ResourceList.PAGE_OBJ_SYNDICATION_MAIN));
      out.write("';\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        alert (\"invalid type: \" + type);\n");
      out.write("        return;\n");
      out.write("    }\n");
      out.write("    f.submit();\n");
      out.write("}\n");
      out.write("\n");
      // Opens the workflow GUI viewer for one area in a fixed-size window named guiviewer, so
      // repeated calls reuse that window.
      out.write("function view_ca_gui(ca_id)\n");
      out.write("{\n");
      out.write("    window.open('");
      out.print( Tools.getURL (austinContext, ResourceList.PAGE_OBJ_WORKFLOW_VIEW_GUI));
      out.write("?doit=view_ca&ca_id=' + ca_id,\n");
      out.write("                'guiviewer',\n");
      out.write("                'scrollbars=no resizable=yes menubar=no toolbars=no directories=no height=750 width=980');\n");
      out.write("}\n");
      out.write("\n");
      // Shows every record in one step by calling the edit area items web action with the
      // VIEW_ALL_RECORDS_IN_STEP mode.
      out.write("function submit_view_items_in_step(spt_id, ca_id)\n");
      out.write("{\n");
      out.write("    ");
      out.print( "editcolareaitems_webaction");
      out.write("(document.");
      out.print( "editcolareaitems_webaction_form");
      out.write(", ca_id, spt_id, 'VIEW_ALL_RECORDS_IN_STEP');\n");
      out.write("}\n");
      out.write("\n");
      out.write("// find first parent that has an onclick function\n");
      // Starts at the parent, so the element's own onclick is skipped. It calls the nearest
      // ancestor's onclick and does nothing when no ancestor has one.
      out.write("function findCellParent(elt)\n");
      out.write("{\n");
      out.write("    elt = elt.parentElement;\n");
      out.write("    while (elt != null && elt.onclick == null)\n");
      out.write("    {\n");
      out.write("        elt = elt.parentElement;\n");
      out.write("    }\n");
      out.write("    if (elt != null)\n");
      out.write("        elt.onclick();\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- start footer -->\n");
      out.write("\n");

  } 
  else 
  {
    // Denied pages get a warning paragraph instead of the body. The valid flag is then reset to
    // true so the context starts the next request valid.
    out.println (austinContext.getGUIContext().getLook().startParagraph( subMenu, "Warning", -1 ));
    out.println ("You do not have privilege to access this page.<br>");
    out.println( austinContext.getGUIContext().getLook().endParagraph());
    austinContext.setValid( true );
  }
  
  austinContext.getPerfLog().end ("Page::Body::" + austinContext.getPageURL (subMenu));


      out.write("\n");
      out.write("\n");
      out.write("<script>\n");
      // Client time is measured when this footer script runs, relative to the start time written
      // in the head.
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");

  try
  {
        // Server time comes from the timer started before the header and is also recorded for this
        // page. A failure here only prints a stack trace, so the bottom row and closing tags are
        // still written.
        timer.stop();
    
        out.println ("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update (subMenu, timer.getDiff());
  }
  catch( Throwable __t )
  {
        __t.printStackTrace();
  }

      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n");
      out.write("\n");
      // Writes the look's bottom row for this page before the closing body and html tags.
      out.println ( austinContext.getGUIContext().getLook().displayBottomRow (subMenu) );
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
      out.write("\n");
      out.write("\n");
      out.write("\n");


      
    } catch (Throwable t) {
        // Default error output: a script that sends the top window to the static error page,
        // replacing the whole frameset.
        String suffixPage2 = "<script language=\"JavaScript\">\n"
          + "top.document.location.href = \"" + Tools.getURL ( austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR ) + "\"\n"
          + "</script>\n";

        try
        {
            // Exceptions of any type other than the imported application exception class are
            // logged with their stack trace under jsp.footer.
            if (!(t instanceof AustinException))
            {
                Logger.getLogger ("jsp.footer").error ("Not an AustinException", t);
            }

          // With exception_visible set to "true" and the context's user check passing, the
          // redirect is replaced by an error block showing the stack trace. Failures while
          // preparing it are swallowed, and the finally prints whichever suffix is set.
          if ("true".equals(Configuration.getValue("exception_visible", ""))
            && austinContext.isAustin() )
          {
              CharArrayWriter chw = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(chw);
              t.printStackTrace (pw);
  
              suffixPage2 = UtilBean.showError (austinContext, chw.toString());
              pw.close();
          }
        }
        catch (Throwable e)
        {
        }
        finally
        {
            out.println (suffixPage2);
        }
    } finally {
        try
        {
            // Database cleanup runs before and after the transactional step. The outer "Page::"
            // interval is closed, and the perf log is dumped between useTransaction and commit. On
            // failure the transaction is rolled back and logged under jsp.footer.
            austinContext.getDBContext().cleanUp();
        
            austinContext.getPerfLog().end ("Page::" + austinContext.getPageURL (subMenu));
        
            austinContext.getDBContext().useTransaction();
            austinContext.getPerfLog().dump();
        austinContext.getDBContext().commit();
        }
        catch ( Throwable t )
        {
            austinContext.getDBContext().rollback();
            
            t.printStackTrace();
            Logger.getLogger ("jsp.footer").error ("Performance: rollback", t);
        }
        finally
        {
            austinContext.getDBContext().cleanUp();
        }
        
      
    
    // Matches registerJSP at the start of the inner try; it runs whether the body finished or
    // failed.
    FuzaoThread.unregisterThread();
    }
 

  // With no forward URL set, the page is complete. Otherwise the buffered page is discarded and
  // the request is forwarded.
  if (null == austinContext || null == austinContext.getGUIContext() 
    || !austinContext.getGUIContext().isJSPForwardSet()) {

      out.write("\n");
      out.write("\n");
      out.write("\n");
   
   }
   
  else
  {
      // Builds the query string from the forward parameters in the map's iteration order,
      // appending keys and values as they are. {a=1, b=2} becomes "?a=1&b=2"; a null or empty map
      // adds nothing.
      StringBuffer requestParamsSB = new StringBuffer("");
  
      HashMap map = austinContext.getGUIContext().getJSPForwardParams();
      
      if (null != map && map.size() > 0)
      {
          Iterator iter = map.entrySet().iterator();
    
          int count = 0;

            while( iter.hasNext() == true )
            {
    		    Map.Entry entry = (Map.Entry)iter.next();

			    String key = (String)entry.getKey();
			    String value = (String)entry.getValue();

				if (count == 0)
				{
          			requestParamsSB.append("?" + key + "=" + value + "");
				}
				else
				{
		      		requestParamsSB.append("&" + key + "=" + value + "");
				}
            
                count++;
          }
      }

      // Clearing first keeps the rendered console out of the forwarded response, which works only
      // while the buffer has not been flushed.
      out.clear();
      pageContext.forward( austinContext.getGUIContext().getJSPForwardURL() + requestParamsSB.toString());
   }

    } catch (Exception ex) {
      // Any exception that escapes, including one from a forward, discards buffered output and
      // goes to handlePageException. Errors propagate unchanged and other Throwables are wrapped
      // in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Runs on every path, including the login redirect: flushes the writer and releases the page
      // context back to the factory.
      if (_jspx_out instanceof JspWriterImpl)
        ((JspWriterImpl)_jspx_out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
