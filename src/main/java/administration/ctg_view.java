/*
 * Serves the administration page for editing catalog views. It takes the session-scoped
 * AustinContext, sends users who are not logged in to the login page, and checks the page
 * privilege. It then writes the header, the breadcrumb path and a session keep-alive script. The
 * doit request parameter picks the action: choose a catalog and view, start a new view, save every
 * non-category view type in one transaction, or delete a view. The page then renders one
 * attribute-group selector per view type. Cleanup runs in finally blocks that release the database
 * context, dump the performance log and unregister the thread. Last, the page forwards to any URL
 * the GUI context has queued.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.CtgViewBean;
import austin.austinBeans.StringBean;
import austin.context.AustinContext;
import austin.enum_.gen.AttributeGroupTypeEnum;
import austin.enum_.gen.CatalogViewEnum;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.SessionBeanEnum;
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
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCtg;
import austin.selectBeans.SelectCtgView;
import austin.selectBeans.SelectStringBean;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

import trigo_content.common.CtgView;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICtgView;

import trigo_element.common.AttrGroup;
import trigo_element.interfaces.IContainer;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class ctg_view extends HttpJspBase {


    /**
     * Page identifier used for the page URL, page id, privilege lookup, menu, activity logging and
     * performance timer keys throughout the request.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CTG_VIEW;

    // $Header: //depot/dev/release/4_2_0/main/public_html/administration/ctg_view.jsp#1 $
    // $Name:  $

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/ctg_view.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    private boolean _jspx_inited = false;

    /**
     * Synchronized so concurrent first requests set the flag only once. The method does no other
     * work.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
        _jspx_inited = true;
    }
    }

    // escapes a value for use inside an HTML attribute
    private static String escapeHtmlAttr(String value) {
        // Null input gives null back. Both quote kinds are encoded because the page writes values
        // into single-quoted and double-quoted attributes. For example, the input Tom's "A&B"
        // becomes Tom&#39;s &quot;A&amp;B&quot;.
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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

    // rethrows any throwable unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException _jspx_rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets any Throwable, checked or not, leave a method that declares
        // no checked exceptions. The RuntimeException return type lets callers write it as a throw
        // statement. Nothing is ever actually returned.
        throw (T) thrown;
    }
    
    /**
     * The whole body sits in an outer try whose catch passes every Throwable to _jspx_rethrow, so
     * nothing is wrapped a second time at that level.
     */
    public  void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    try{

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        try {

            _jspx_init();

            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The output is buffered at 8192 chars with autoflush. out.clear() before a forward
            // and clearBuffer() on error only discard output that has not yet been flushed. A
            // forward after the response has been committed fails in the servlet API.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            // preamble
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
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
       // support HTTP 1.0
      response.setHeader("Pragma", "no-cache");
      // support HTTP 1.1
      response.setHeader("Expires", "-1");
      // support older caches and clients
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above with the configured charset. The meta tag
      // in the head uses the same Const.CHARSET_VALUE.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      
  AustinContext ctx = null;
  // Locking on the session stops two parallel requests from the same session from each creating a
  // context and overwriting the other's. The first request creates the context and stores it, and
  // later ones reuse it.
  synchronized(session)
  {
    ctx = (AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
    if (ctx == null) {
        try {
          // Both failure kinds become a ServletException with the same message and the original
          // cause attached.
          ctx = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (ClassNotFoundException exc) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
        } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
        }
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }
  out.write("\n");
 

    // If the user is not logged in, the requested URI is remembered and output is cleared, then
    // control forwards to the login page. The return sits before the inner try, so the database
    // cleanup and performance dump in its finally do not run. Only the outer finally releases the
    // page context.
    if (!ctx.getSecurityContext().isValid()) {
        javax.servlet.http.HttpServletRequest forwardRequest = new FuzaoRequest(request);
        String originalURL = forwardRequest.getRequestURI();
        // Only the URL that validateGotoURL returns is stored, not the raw request URI.
        String validatedGotoURL = ctx.getGUIContext().validateGotoURL(originalURL);

        // save the URL they wanted
        ctx.getGUIContext().setJSPForwardURL(validatedGotoURL);

      out.write("\n");
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
    }

    // Holds all page work. Any Throwable here is turned into an error script by the catch below.
    // The finally always cleans up the database context, closes the page timer, dumps the
    // performance log and unregisters the thread that was registered next.
    try {
        // Register the current jsp page in the current thread
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        // establish FuzaoRequest
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

        // reset the performance log
        ctx.getPerfLog().reset();

        // start profiling the performance of the jsp page
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // reset validity of context
        boolean bNoPrivilege = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                               (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                               (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) +
                                                                                                       "__view")));

        // hack due to lack of fine-grained security
        if ((subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ||
                (subMenu == ResourceList.PAGE_OBJ_RENDERER) ||
                (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) ||
                (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)) {
            bNoPrivilege = false;
        }

        // Pages flagged for Austin users only are blocked for any user for whom ctx.isAustin() is
        // false.
        boolean bAustinOnly = (ctx.getPageAustinOnlyFlag(subMenu)) && (!ctx.isAustin());

        // if user not allowed or austin only and not austin, don't work
        // but make an exception for the help module
        if ((bNoPrivilege || bAustinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
            ctx.setValid(false);
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        

        // Company id of the context; the activity log uses it for Austin users.
        int companyId = ctx.getCompanyId();
        // end of preamble

        out.write("\n\n");

        // [ SHOW THE HEADER ]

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
        // initialTime is written again here. The footer script subtracts it from the time at the
        // end of loading to report client milliseconds.
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Stopped in the footer, where getDiff() gives the server time shown and recorded.
  AustinTimer at = new AustinTimer();
  int iTmp = 0;

  // The locale parameter is split on underscores into language, country and variant. Missing parts
  // stay empty, and parts beyond the third are ignored. For example, "de_CH" gives
  // Locale("de","CH",""), and "en" gives Locale("en","","").
  if (null != fuzaoRequest.getParameter("locale")) {
    String lang = "";
    String cntry = "";
    String varnt = "";
    StringTokenizer st = new StringTokenizer(fuzaoRequest.getParameter("locale"),
                                             "_");
    if (st.hasMoreTokens()) {
      lang = st.nextToken();
      if (st.hasMoreTokens()) {
        cntry = st.nextToken();
        if (st.hasMoreTokens()) {
          varnt = st.nextToken();
        }
      }
    }
    ctx.getLocaleContext().setLocale(new Locale(lang, cntry, varnt));
  }

  // do page logging
  iTmp = 1;
  // iTmp is used as a bit mask, so logging happens only when bit 0 of the log flag is set. A flag
  // of 3 gives 3&1 == 1 and logs; a flag of 2 gives 0 and does not.
  if ((iTmp & ctx.getSecurityContext().getLogFlag()) == iTmp) {
    int userId = ctx.getSecurityContext().getUserId();
    // Austin users are logged under the context company id, others under their own security
    // context company.
    int companyId2 = (ctx.isAustin() ? companyId : ctx.getSecurityContext().
                      getCompanyId());

    GenSecLogUseractivityTable.insert(ctx,
                                      new GenSecLogUseractivity(userId,
                                      companyId2, subMenu, new Date()));
  }

  ctx.getLocalContext().setPage(subMenu);

  // Header timing; it is closed with the matching end once the breadcrumb script has been written.
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
  // override display look if set
  if (null != fuzaoRequest.getParameter("display_look")) {
    ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
  }
  out.write("\n\n\n<html>\n<head>\n<title>");
  out.print( Tools.displayTitle(ctx, subMenu) );
  out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
  out.print( Const.CHARSET_VALUE );
  out.write("\">\n\n");
  out.print( UtilBean.getHeadFont());
  out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
  out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
  out.write("\n\n");
  out.print( ctx.getGUIContext().getLook().getStyleSheet() );
  out.write("\n\n");
  out.print( UtilBean.getAppFont(ctx) );
  out.write("\n\n");

    // implementation of re-syncronizing the trigo session
    int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); // re-sync after 30 minutes by default
    int content_timeout = max_inactive_interval / 6; // give them this many seconds to complete the form
    // With the default of 1800 seconds, content_timeout is 300 and interval is (1800-300)*1000 =
    // 1,500,000 ms. The dialog then says 300/60 = 5 minutes. The division is on ints, so a setting
    // of 100 gives content_timeout 16 and a message of 0 minutes.
    int interval = (max_inactive_interval - content_timeout) * 1000; // get the number of milliseconds before the
                                                                     // session will time-out(minus the number of
                                                                     // seconds to time-out their resynchronization dialog
                                                                     // screen given)

  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  // Each reset function measures the time since the last post. If interval has passed, it asks the
  // user and submits a form to /blank.jsp. Otherwise it schedules itself again after interval
  // minus the elapsed time.
  out.print( interval );
  out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
  out.print( content_timeout / 60 );
  out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print( interval );
  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print( interval );
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print( interval );
  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
  out.print( content_timeout / 60 );
  out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( interval );
  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( interval );
  // IE4 browsers get a hidden iframe as the target of the reset form. Other browsers get a small
  // popup window that writes its own form, asks, and reschedules through its opener.
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print( interval );
  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( interval );
  out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
  out.print( UtilBean.getToolbarPos(ctx) );
  out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Builds the breadcrumb of menus. sb_l1 holds the table wrapper, and sb_l2 grows to the left as
// the loop climbs to each parent menu.
StringBuffer sb_l1 = new StringBuffer();
StringBuffer sb_l2 = new StringBuffer();

TopMenu2 tMenu_tmp = ctx.getMenu(subMenu);
// The color scheme comes from the current page's menu and supplies the separator image for every
// step.
IColorScheme cs = ctx.getGUIContext().getColorScheme( tMenu_tmp.getColorSchemeName() );

sb_l1.append( "<table cellspacing=0 cellpadding=1 border=0> <tr> " );

sb_l2.append( "<td valign='middle' nowrap style='font-size:7pt' width='100%'>" );
sb_l2.append( "<b><font color='#111111'>" );
sb_l2.append( tMenu_tmp.getMainPageName(ctx) );
sb_l2.append( "</font></b></td>" );

// Each step moves up to the parent, builds a linked cell for it plus a separator, then appends the
// earlier cells, so the root comes first and the current page, unlinked, comes last. For page C
// under B under A: [C], then [B][sep][C], then [A][sep][B][sep][C], and the loop stops because A
// has no parent.
for (;;)
{
    if (tMenu_tmp.getParentMenu() == null)
    {
       break;
    }

    tMenu_tmp = tMenu_tmp.getParentMenu();
    // The topmost menu, which has no parent, is shown by its name; every other ancestor by its
    // main page name.
    String menuText = (( null == tMenu_tmp.getParentMenu() ) ? tMenu_tmp.getName() : tMenu_tmp.getMainPageName(ctx) );

    // Keeps the cells built so far so they can be appended after the new ancestor cell.
    StringBuffer sb_l2_tmp = sb_l2;
    sb_l2 = new StringBuffer();
    sb_l2.append( "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe" );
    sb_l2.append( " href='" );
    sb_l2.append( ctx.getPageURL( tMenu_tmp.getMainPageId() ) );
    sb_l2.append( "'><b><font color='#111111'>" );
    sb_l2.append( menuText );
    sb_l2.append( "</font></b></a></td>" );

                    // find separator images and add to output
                        sb_l2.append( "<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>" );

    sb_l2.append( sb_l2_tmp );

}

sb_l1.append( sb_l2 );
sb_l1.append( "</tr></table>" );


  out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages with the add flag, a link to this page is escaped for JavaScript and handed to
// LastVisitedModule.addLink in the left frame. This happens only if every frame and object in that
// chain exists.
if (ctx.getPageAddFlag(subMenu)) {
      StringBuffer sb_page_bookmark_mylinks_link = new StringBuffer();
      sb_page_bookmark_mylinks_link.append("<a class=popupMenu target=rightframe"
                                           +
                                           " href=\"" +
                                           ctx.getPageURL(subMenu) + "\">" +
                                           "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                                           ctx.getPageTitle(subMenu) +
                                           "</td></a>");

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(sb_page_bookmark_mylinks_link.toString()) );
      out.write("');\n           }\n        }\n    }\n");
  }
  // Puts the breadcrumb table into the parent document's path_of_active_page element, if the page
  // has a parent window and that element exists.
  out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
  out.print( sb_l1.toString() );
  out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));


        // [ END : SHOW THE HEADER ]


        // Do some real work.
        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
        // False when the privilege checks above marked the context invalid; the else branch then
        // writes the warning.
        if (ctx.isValid()) {

            out.write("\n");
            // setupForSubmit fills the hidden fields of every view type and then submits. The loop
            // below writes one setupForViewType call per view type.
            out.write("\n\n<script language=\"JavaScript\">\n\nfunction deleteView(viewId)\n{\n    var f = document.delete_view_form;\n\n    if (!confirm(\"Are you sure you want to delete the current view\"))\n    {\n        return false;\n    }\n\n    f.submit();\n    return true;\n}\n\n// given formobject, setup the form for submit by getting the values from individual objects\nfunction setupForSubmit()\n{\n    var formObj = document.submit_view_form;\n\n    // call the setup for the four view types before submit\n    ");
  // View types whose database name starts with CATEGORY_ are skipped here, as in the save loop and
  // the render loop, so the script, the hidden fields and the saved data cover the same types.
  for (int i=0; i<CatalogViewEnum.dbNames.length; i++) {
          if( ! CatalogViewEnum.dbNames[i].startsWith("CATEGORY_")) out.println("setupForViewType(formObj, '" + CatalogViewEnum.dbNames[i] + "');\n");
      }
      // setupForViewType copies each option value of the type's _userList into _attribs and marks
      // each option V if its text contains "(V)", else E. JavaScript arrays join with commas. For
      // example, options "Size (V)" with value 5 and "Color" with value 7 give attribs "5,7" and
      // permissions "V,E".
      out.write("\n    formObj.submit();\n    return true;\n}\n\n// view_type {ItemEdit = ie, ItemList = il, ItemPopup = ip, BulkEdit = be}\nfunction setupForViewType(formObj, view_type)\n{\n\n    var pos = 0;\n    var ul_attribs = new Array(formObj[view_type+'_userList'].length);\n    var ul_permission = new Array(formObj[view_type+'_userList'].length);\n\n    // go through the selected list of attributes\n    for (i=0; i < formObj[view_type+'_userList'].length; i++)\n    {\n        ul_attribs[i] = formObj[view_type+'_userList'].options[i].value;\n        pos = formObj[view_type+'_userList'].options[i].text.indexOf('(V)');\n\n        // it is either viewable if (V) is found, otherwise, editable\n        if (pos != -1)\n        {\n            ul_permission[i]='");
      out.print( 'V' );
      out.write("';\n        }\n        else\n        {\n            ul_permission[i]='");
      out.print( 'E' );
      out.write("';\n        }\n    }\n\n    formObj[view_type+'_attribs'].value = ul_attribs.toString();\n    formObj[view_type+'_permissions'].value = ul_permission.toString();\n\n    //alert(\"success\\nattribs->\"+ul_attribs.toString()+\"\\npermission->\"+ul_permission.toString());\n    return true;\n}\n\n</script>\n<script src=\"/js/perSelectListPlay.js\"></script>\n<script src=\"/js/selectSearch.js\"></script>\n");

    // The string "-1" and the int -1 are the defaults when a parameter is absent. Later branches
    // test for "-1" to choose between lookup by id and lookup by name.
    String s_doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");

    String s_catalog_name = StringUtils.checkString(fuzaoRequest.getParameter("catalogname"), "-1");

    String s_container_type = StringUtils.checkString(fuzaoRequest.getParameter("container_type"), SessionBeanEnum.CTG_ENUM.db);

    int i_catalog_id = Checks.checkCatalogId(fuzaoRequest.getParameter("catalog_id"));

    String s_viewname = StringUtils.checkString(fuzaoRequest.getParameter("viewname"), "-1");

    int i_viewid = StringUtils.checkInt(fuzaoRequest.getParameter("viewid"), -1);

    boolean forceRender = false;

    // The security object for editing catalog views is handed to the catalog selector.
    Object catalog_security_obj = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Catalog__edit_catalog_views);

    // bean manager begin

    CatalogBean ctg_bean = SessionBeanBasket.getCtg(ctx);
    CtgViewBean ctgview_bean = SessionBeanBasket.getCtgViewBean(ctx);
    StringBean viewname_bean = SessionBeanBasket.getStringBean(ctx, "Catalog View Name");

    // Starts from the catalog held in the session bean; the doit branches below may replace it.
    ICatalog cn = ctg_bean.getBean();
    SelectCtg select_catalog = new SelectCtg(ctx, ctg_bean, catalog_security_obj);
    SelectCtgView select_view_name = new SelectCtgView(ctx, ctgview_bean, ctg_bean);
    SelectStringBean select_viewname = new SelectStringBean(ctx, viewname_bean, "[]{}:\\/\"'#@<>,*|");
    
    ISelectBean select_bean_ary[] = { select_catalog, select_view_name, select_viewname };

    SelectBeanManager sb_manager = new SelectBeanManager(ctx, fuzaoRequest, subMenu,
        "Edit Catalog View", "", false, select_bean_ary);

    // new_view looks the catalog up by id when catalogname is the "-1" default, else by name.
    // edit_view and delete_view look it up by name and take the view name and id from the request.
    // Only edit_view forces the form to render, because a deleted view has nothing to show.
    if ("new_view".equals(s_doit)) {
        if("-1".equals(s_catalog_name)) {
          cn = ctx.getCatalogMgr().getCatalogById(i_catalog_id);
        }
        else {
          cn = ctx.getCatalogMgr().getCatalogByName(s_catalog_name);
        }
        ctg_bean.setBean( cn );
    } else if ("edit_view".equals(s_doit) || "delete_view".equals(s_doit)) {
        cn = ctx.getCatalogMgr().getCatalogByName(s_catalog_name);
        ctg_bean.setBean(cn);
        ctgview_bean.setCtgViewName(s_viewname);
        ctgview_bean.setCtgViewId( i_viewid );
        if(!"delete_view".equals(s_doit)) forceRender = true;
    }

    // The back link is built from the request and is always the first button in the list.
    BackLink bl = new BackLink(fuzaoRequest);
    ButtonList shBtnLst = new ButtonList();

    // better move this to doit sections
    shBtnLst.addButton(ctx, bl);

    ISelectBean select_bean;
    // "new", "new_view", and a submit of the view-name selector itself all switch to typing a new
    // name instead of picking an existing view.
    if ("new".equals(s_doit) || "new_view".equals(s_doit) || select_viewname.getSelectBeanString().equals(s_doit)) {
      sb_manager.hideBean(1);
      select_bean = select_viewname;

      String s_view_name = viewname_bean.getName();

      // After a new name is submitted, the view bean takes that name with id -1, the same value
      // used when no viewid is given.
      if (select_viewname.getSelectBeanString().equals(s_doit)) {
        ctgview_bean.setCtgViewName(s_view_name);
        ctgview_bean.setCtgViewId(-1);
      }
    } else {
      sb_manager.hideBean(2);
      select_bean = select_view_name;

      String s_view_name = ctgview_bean.getName();
    }

    // Obtain user specified data from [forms].
    //........................................................................
    String s_name = ctg_bean.getName();

    // Read after the doit branches so they reflect any name or id those branches set.
    int viewId = ctgview_bean.getCtgViewId();
    String viewName = ctgview_bean.getCtgViewName();

    // check if user can add or modify or edit
    boolean bCanChange = false;

    // From sequence 2 on, a catalog that exists and is not a lookup needs the edit-catalog-views
    // right on its object group and must be modifiable. A lookup catalog only needs to be
    // modifiable. A null catalog gets no change right. Before sequence 2, changes are always
    // allowed.
    if (sb_manager.getSequence() >= 2) {
        int actual_ogid = ( ( cn==null ) ? ctx.getSecurityContext().getDefaultObjectGroupId() : ((IContainer)cn).getObjectGroupId() );
        if (cn != null && ! cn.isLkp()) {
            if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__edit_catalog_views, actual_ogid) && cn.isModifiable()) {
                bCanChange = true;
            }
        } else {
            if (cn != null && cn.isModifiable()) {
                bCanChange = true;
            }
        }
    } else {
        bCanChange = true;
    }

    // Without change rights, only the message is written: no selectors, view form or delete and
    // tab view forms.
    if (!bCanChange) {
        out.println(UtilBean.showResult(ctx, "You do not have enough privileges to perform this operation."));
    } else {
        // The delete runs in a transaction: commit on success, rollback on any exception, and
        // cleanUp always. The user sees a success or error message either way.
        if ("delete_view".equals(s_doit)) {
            ctx.getDBContext().useTransaction();
            String actionResultMessage = "";

            try {
        ctx.getCtgViewMgr().delById(viewId);

               ctx.getDBContext().commit();
               actionResultMessage = "Catalog View successfully deleted";
            }
            catch (Exception e)
            {
               ctx.getDBContext().rollback();
               actionResultMessage = "Error deleting Catalog View";
        }
        finally {
          ctx.getDBContext().cleanUp();
        }

      out.println(UtilBean.showResult(ctx, actionResultMessage));
        }
        else if ("ctg_view_save".equals(s_doit)) {
            String actionResultMessage = "";
            ctx.getDBContext().useTransaction(true);

            try {
                for (int i=0; i<CatalogViewEnum.dbNames.length; i++) {
                    String view_type = CatalogViewEnum.dbNames[i];

                    // Category view types have no form fields on this page, so they are not saved.
                    if( view_type.startsWith("CATEGORY_")) continue;

                    String attribs = StringUtils.checkString(fuzaoRequest.getParameter(view_type + "_attribs"));
                    String permissions = StringUtils.checkString(fuzaoRequest.getParameter(view_type + "_permissions"));

                    HashMap map = AttrGroupCtrl.buildAttrGroupHolderHashMap(attribs, permissions);

                    // The hidden attribute and permission strings are turned into an
                    // attribute-group map, and a view object is built with the current view id and
                    // name for this type.
                    ICtgView ctgview = new CtgView(ctx, viewId, viewName, cn, CatalogViewEnum.getEnumFromDbName(view_type),
                            null, map, null, false);

                    ctgview.toDB(2);
                    // The id from each write is carried to the next type and into the session
                    // bean. A new view starting at -1 therefore gets its id on the first write,
                    // and the later types are stored under the same id.
                    viewId = ctgview.getViewId();
                    ctgview_bean.setCtgViewId(viewId);
                }

               ctx.getDBContext().commit();
               actionResultMessage = "Catalog View successfully updated";
            }
            catch (Exception e)
            {
               ctx.getDBContext().rollback();
               actionResultMessage = "Error creating Catalog View";
               e.printStackTrace();
            }
        finally {
            ctx.getDBContext().cleanUp();
        }

        out.println(UtilBean.showResult(ctx, actionResultMessage));
        // After saving, the form is shown again even if no selector was chosen.
        forceRender = true;

        }

        if (!bCanChange) {
          // this code section becomes a noop if user cannot change anything
       } else {
         // The selectors are always written. The view form follows only once a view or name has
         // been chosen, or when a branch above forced it.
         out.println( sb_manager.render(subMenu, "Catalog View", "") );
            // select_bean is either the new-name selector or the existing-view selector, as chosen
            // earlier.
            if (sb_manager.isBeanSelected(select_bean) || forceRender) {
             out.write("\n\n\n        <form method='post' name='submit_view_form'>\n        <input type=hidden name=doit value='ctg_view_save'>\n        <input type=hidden name=sequence value='");
          out.print( sb_manager.getSequence() );
          out.write("'>\n\n");
          // Each index is looked up by int value, and indexes with no enum are skipped, so
          // numbering gaps do no harm.
          for (int i=0; i<CatalogViewEnum.getEnums().length; i++) {
                    CatalogViewEnum en = CatalogViewEnum.getEnumFromIntValue(i);
                    if( en == null ) continue;

                    // skip Category views
                    if( en.db.startsWith("CATEGORY_")) continue;

          out.println("<input type=hidden name='"+en.db+"_attribs' value=''>");
          out.println("<input type=hidden name='"+en.db+"_permissions' value=''>");

                  // Loads the stored view for this type. When the view id is not valid, an empty
                  // view with an empty attribute map is used instead, so its selected list starts
                  // empty.
                  ICtgView ctgview = ctx.getCtgViewMgr().getById( cn, viewId, en, false);
                  if (!Checks.isCtgViewIdValid(viewId)) {
                        ctgview = new CtgView(ctx, viewName, cn, en,
                            null, new HashMap(), null, false);
                  }

            List lst = AttrGroupCtrl.buildSelecteAttrGroupsSet(ctx, ctgview.getHmAttrGroupHolder());

            TableBean tb = new TableBean(fuzaoRequest, ctx, subMenu, en.toString(ctx), 1, null, null, "");

            String subViewButton = "";
              // The tab view button appears only for a saved view and only for the item edit and
              // item rich search types. Its click stores the type number in tab_view_form and
              // submits it.
              if( Checks.isCtgViewIdValid(viewId) && (en == CatalogViewEnum.ITEM_EDIT_ENUM || en==CatalogViewEnum.ITEM_RICH_SEARCH_ENUM))
          {
              subViewButton = UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_TAB_VIEW),
                                                  "onclick='document.tab_view_form.ctg_sub_view_id.value = "+en.num+"; " +
                                                  "document.tab_view_form.submit(); return false'", true);
          }

            boolean addEditFlag = false;
                // True for the item edit and bulk edit types only; it is passed on to the
                // selection control.
                if( en == CatalogViewEnum.ITEM_EDIT_ENUM || en==CatalogViewEnum.BULK_EDIT_ENUM )
            {
                addEditFlag = true;
            }

            String out_cell[] = new String[1];
            // The list names are the view type's database name plus _availableList and _userList.
            // They must match the names setupForViewType reads when the form is submitted.
            out_cell[0] = AttrGroupCtrl.getEntrySelectionCtrl(
                            ctx,
                            AttrGroup.getAllAttrGroupIdNameByType(ctx, AttributeGroupTypeEnum.GENERAL_ENUM),
                            lst,
                            "submit_view_form",
                            en.db + "_availableList",
                            en.db + "_userList",
                            true,
                            addEditFlag,
                            subViewButton );

              tb.addRow(out_cell, new String[]{"colspan='2' align=center"});

              out.println(tb.displayTable() + "<p>");
          }
            out.write("\n\n        ");
          out.print( bl.getIntoForm() );
          out.write("\n        </form>\n\n");

               // Save is offered only at sequence 3 or 4. Delete is added only when the view id is
               // valid, and it calls deleteView with that id.
               if (sb_manager.getSequence() == 4
                      || sb_manager.getSequence() == 3) {
         shBtnLst.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "Save View",
                  "onclick='setupForSubmit(); return false'", true ) );
                  if( Checks.isCtgViewIdValid(viewId) && bCanChange)
                  {
                      shBtnLst.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), "Delete View",
                                                              "onclick='deleteView("+viewId+") ; return false'", true));
                  }
               }

            }
         }
        }

        // Hidden fields that rebuild an edit_view request at sequence 3 for the current catalog
        // and view, so a page reached through the new link can come back to this view. The names
        // are attribute-escaped because the values are double-quoted; a catalog named A"B is
        // written as A&quot;B.
        String moreFormButtons = "<input type=\"hidden\" name=\"doit\" value=\"edit_view\">" +
                                 "<input type=\"hidden\" name=\"sequence\" value=\"" + 3 + "\">" +
                                 "<input type=\"hidden\" name=\"catalogname\" value=\"" + escapeHtmlAttr(cn == null ? "" : cn.getName()) + "\">" +
                                 "<input type=\"hidden\" name=\"catalog_id\" value=\"" + (cn == null ? -1 : cn.getId()) + "\">" +
                                 "<input type=\"hidden\" name=\"viewname\" value=\"" + escapeHtmlAttr(viewName) + "\">" +
                                 "<input type=\"hidden\" name=\"viewid\" value=\"" + viewId + "\">";
        // The returned link carries the fields above and is written into tab_view_form, so the tab
        // view page gets the way back.
        BackLink bl_from_view = bl.addNewLink( Tools.getURL(ctx, subMenu), "Catalog View", moreFormButtons );

      out.write("\n\n   ");
      out.print( ctx.getGUIContext().getLook().getScroller(subMenu, shBtnLst) );
      out.write("\n   ");
      out.print( shBtnLst );
      // deleteView submits this form after a confirm. On the next request, the delete branch looks
      // the catalog up by this name and deletes the view with this id.
      out.write("\n\n   <form method=post name=delete_view_form onsubmit='return true' action=\"");
      out.print( Tools.getURL(ctx, subMenu) );
      out.write("\" >\n   <input type=hidden name=doit value='delete_view'>\n   <input type=hidden name=catalogname value='");
      out.print( escapeHtmlAttr(s_name) );
      out.write("'>\n   <input type=hidden name=container_type value='");
      out.print( escapeHtmlAttr(s_container_type) );
      out.write("'>\n   <input type=hidden name=viewid value='");
      out.print( viewId );
      out.write("'>\n   ");
      out.print( bl.getIntoForm() );
      // Posts to the tab view page. The sub view defaults to the item edit type, and the tab view
      // button overwrites it for the item rich search type.
      out.write("\n   </form>\n\n   <form method='post' name='tab_view_form' onsubmit='return true' action='");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTG_TAB_VIEW) );
      out.write("'>\n   <input type='hidden' name='doit' value='noop'>\n   <input type='hidden' name='ctg_view_id' value='");
      out.print( viewId );
      out.write("'>\n   <input type='hidden' name='ctg_sub_view_id' value='");
      out.print( CatalogViewEnum.ITEM_EDIT_ENUM.num );
      out.write("'>\n   <input type='hidden' name='container_id' value='");
      out.print( cn == null ? -1 : cn.getId() );
      out.write("'>\n   <input type='hidden' name='container_type' value='");
      out.print( ContainerTypeEnum.CATALOG_ENUM.db );
      out.write("'>\n   ");
      out.print( bl_from_view.getIntoForm() );
      out.write("\n   </form>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

        } else {
            // Shown when the privilege checks marked the context invalid.
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
            out.println("You do not have privilege to access this page.<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());

            // Resets validity so that the next request in this session is checked again from the
            // start.
            ctx.setValid(true);
        }
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

        // sPerformance starts with the client time measured from initialTime. The server time from
        // the timer is added next and also recorded per page.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
  // Any failure in the timing code is only printed, so the footer and the closing tags are still
  // written.
  try {
    at.stop();
    out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");
    AustinPerformance.update(subMenu, at.getDiff());
  } catch (Throwable ignoring_exception_from_refactoring) {
      ignoring_exception_from_refactoring.printStackTrace();
  }
  out.write("\n// alert(sPerformance);\n</script>\n\n");

        // put common footer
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
    } catch (Throwable t) {
        // By default the error output is a script that sends the top window to the static error
        // page. When the configuration value exception_visible is "true" and the user is an Austin
        // user, the stack trace is shown instead.
        String errMsg = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                "</script>\n";

        try
        {
            if (!(t instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException", t) ;
            }

            // The stack trace is printed into a CharArrayWriter so it can be passed to showError
            // as a string.
            if (("true".equals(Configuration.getValue("exception_visible", ""))) && (ctx.isAustin())) {
                CharArrayWriter caw = new CharArrayWriter(1000);
                PrintWriter out_excpt = new PrintWriter(caw);

                t.printStackTrace(out_excpt);
                errMsg = UtilBean.showError(ctx, caw.toString());

                out_excpt.close();
            }
        } catch (Throwable t2) {
            // nothing
            // makes sure that the real error message is rendered.
        }
        finally
        {
            // Written in finally so that a failure while logging or formatting the trace still
            // leaves some error output in the response.
            out.println(errMsg);
        }
    }
    finally
    {
        // Runs after success or error. It releases database work, closes the page timer, and
        // writes the performance log in its own committed transaction. If that fails, the write is
        // rolled back and logged. The context is cleaned up again either way.
        try {
            // flush the database
            ctx.getDBContext().cleanUp();

            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable t)
        {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t) ;
        }
        finally
        {
            // cleanup the context
          ctx.getDBContext().cleanUp();
        }
        // Pairs with the registerJSP call at the start of the page work, even when the page
        // failed.
        FuzaoThread.unregisterThread();
    }

    // The page output is kept unless the GUI context has a forward URL queued. In that case the
    // output is cleared and the request is forwarded.
    if ((ctx == null)
            || (ctx.getGUIContext() == null)
            || (!ctx.getGUIContext().isJSPForwardSet())) {
        out.write("\n");
        out.write("\n");
        out.write("\n");
    } else {
        
    // Builds the query string from the stored forward parameters: "?" before the first and "&"
    // before the rest, so {a=1, b=2} gives "?a=1&b=2". The order follows HashMap iteration. An
    // empty or null map gives an empty string.
    StringBuffer sb_forward_params = new StringBuffer("");
    HashMap hm_forward_params = ctx.getGUIContext().getJSPForwardParams();
    if (null != hm_forward_params
        && hm_forward_params.size() > 0) {
        int counter = 0;
        for (Iterator it = hm_forward_params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)it.next();
            String key = (java.lang.String) entry.getKey();
            String value = (java.lang.String) entry.getValue();
            if( counter == 0) {
                sb_forward_params.append("?" + key + "=" + value + "");
            } else  {
                sb_forward_params.append("&" + key + "=" + value + "");
            }
            counter++;
        }
    }

      // Works only while the output is still in the buffer. Once 8192 characters have been
      // flushed, the response is committed and the forward fails.
      out.clear();
      // Here you call the target page
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() +
                          sb_forward_params.toString());
      return;
    }
    
  } catch (Exception exc) {
      // Buffered output is discarded before the page context's exception handling takes over.
      // Errors are rethrown unchanged, and any other Throwable is wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(exc);
  } catch (Error err) {
    throw err;
  } catch (Throwable t) {
      throw new ServletException(t);
  } finally {
        // The writer is flushed and the page context released on every path, including the early
        // return after the login forward.
        if (out instanceof JspWriterImpl)
            ((JspWriterImpl)out).flush();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
    
    } catch (Throwable t) {
        // Passes any Throwable from the service body through unchanged.
        throw _jspx_rethrow(t);
    }
    }
}
