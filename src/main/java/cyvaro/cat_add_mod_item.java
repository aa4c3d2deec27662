/*
 * Serves the screen that shows one catalog item or lookup-table entry and handles its add, modify,
 * clone and delete submissions. _jspService checks the session's security context and renders a
 * common header with a breadcrumb and a session-timeout script. It then resolves the catalog,
 * version, category tree, view and item from request parameters, falling back to beans held in the
 * session. The doit parameter and the user's catalog privileges decide which buttons appear,
 * whether a submit runs through ItemAction.submit_individual inside a database transaction, and in
 * which mode the ItemNodeView renders the entry. The item is kept in the session between requests,
 * so values set on it in one request carry into the next. A closing block records timing, commits
 * the performance log and performs any forward the GUI context requested.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.enum_.gen.CatalogViewEnum;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.EntryTypeEnum;
import austin.enum_.gen.MapTypeEnum;
import austin.enum_.gen.SessionBeanEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgItmItemTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.TableBean;
import austin.locale.MessageBundle;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.MultiTypeList;
import austin.util.SessionBeanBasket;
import austin.web.webactions.gen.EditCategoryInDataEntryScreenWA;
import austin.web.webactions.gen.EditSpecWA;
import austin.web.webactions.gen.ModifyItemWA;
import austin.web.webactions.gen.ModifyItemsInDataEntryScreenWA;
import austin.web.webactions.gen.ViewItemWA;
import austin.web.webobjects.Form;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.Date;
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

import trigo_content.common.Category;
import trigo_content.common.CategorySelection;
import trigo_content.common.Item;
import trigo_content.common.MutableLookupTable;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ICtgView;
import trigo_content.interfaces.IItem;
import trigo_content.view.EntryNodeView;
import trigo_content.view.ItemAction;
import trigo_content.view.ItemNodeView;

import trigo_element.common.DbEntryToEntryMap;
import trigo_element.common.EntryPopulator;
import trigo_element.interfaces.IEntry;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * JSP for add/mod/clone item
 *
 *
 */
public class cat_add_mod_item extends org.apache.jasper.runtime.HttpJspBase {
    /**
     * Page id for this screen. Every URL, title, privilege, menu and performance lookup below is
     * keyed by it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM;
    /**
     * Instance logger. It is used only when mapping a new item into its category fails; the other
     * log calls fetch loggers by name.
     */
    Logger logger = Logger.getLogger("jsp.cat_add_mod_item");

    /**
     * get the current cateory_id after doing back stuff
     *
     * @param request
     * @return catetory id
     */
    public int getCategoryIdFromBackLink(HttpServletRequest request) {
        // Recovers the selected category from the sBackLink parameter, which carries earlier
        // forms' hidden fields as HTML text. The value is the text between the selected_category
        // input prefix and the next '>', so a link containing '...value=42>' yields "42", which
        // Checks.checkCategoryId turns into an id. With no parameter, or no such input in it, the
        // default category id is returned unchanged.
        int category_id = Checks.CATEGORY_ID_DEFAULT_VALUE;
        String backlink = request.getParameter("sBackLink");
        if (backlink != null) {
            String pattern1 = "<input type=hidden name=selected_category value=";
            int pos1= backlink.indexOf(pattern1);
            if (pos1 != -1) {
                String pattern2 = ">";
                // The value must be followed by '>'. If it is not, indexOf returns -1 and
                // substring throws StringIndexOutOfBoundsException.
                int pos2= backlink.indexOf(pattern2, pos1);
                String ss = backlink.substring(pos1 + pattern1.length(), pos2);
                category_id = Checks.checkCategoryId(ss);
            }
        }
        return category_id;
    }

    /**
     * Set once by _jspx_init; nothing else in the page reads it.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests flip the flag only once. It does no other
     * initialisation.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

  /**
   * Handles each request. It sets up the page context, makes sure a session-scoped AustinContext
   * exists and sends users without a valid login to the login page. Otherwise it renders the page
   * inside a try whose finally blocks clean up the database context and unregister the thread.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    try {

      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments ask for a session, an 8192-character buffer with auto-flush, and no error
      // page URL. Because output is buffered, out.clear() can still discard it before a forward.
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
      // No-cache headers stop browsers and proxies from replaying a stale item screen after an
      // edit.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above with the configured charset. It has to come
      // before any output is committed to take effect.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

      austin.context.AustinContext ctx = null;
      // Locking the session makes concurrent requests from one user find or create a single
      // AustinContext, stored in the session under "ctx".
      synchronized (session) {
        ctx = (austin.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            // Creates a fresh AustinContext through this class's loader. Any failure aborts the
            // request as a ServletException.
            ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext" );
          } 
          catch (Exception e ) {
            throw new ServletException(" Cannot create bean of class "+ "austin.context.AustinContext" , e); }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        } 
      }
      out.write("\n");

      // An invalid security context means no logged-in user. The requested URI is remembered as
      // the forward URL so the login page can send the user back here.
      if (!ctx.getSecurityContext().isValid()) {
        request = new FuzaoRequest(request);
        String url = ctx.getGUIContext().validateGotoURL(request.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(url);
        out.write("\n");

        // Discards the newlines buffered so far so the forward starts from an empty response.
        // Forwarding after output had been flushed would fail.
        out.clear();

        pageContext.forward(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

      }

      else {

try {
        
        // Registers the page URL with the current thread. FuzaoThread.unregisterThread in the
        // finally below undoes it.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        // wrap the request
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        // The performance log is reset for each request. The outer "Page::" section opened here is
        // closed in the finally below, just before the log is dumped.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        // A page is denied when the user lacks the '<pageId>__view' action, except for the
        // no-privilege and sign-out pages. The next statement adds further pages that skip the
        // check.
        boolean inValid = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                          (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                          !ctx.getSecurityContext().hasAccess(
                          austin.security.ObjectActionInfo.getObjectActionId(
                          ctx.getPageId(subMenu) + "__view"));

        // skipping privilege check
        inValid = inValid && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                  (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                  (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                  (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);


        // For austin only privilege

        boolean isAustinOnly = ctx.getPageAustinOnlyFlag(subMenu);


        // 1. privilige checking failed.
        // 2. austin internal only feature
        if ( (inValid) || (isAustinOnly && !ctx.isAustin())) {

             // At this point, if the page which is being accessed belong to help,
             // we let it go, otherwise, we don't
            if (ctx.getPageId(subMenu).indexOf("HELP_") != 0 ) {
                // Only pages whose id starts with HELP_ escape the denial, since indexOf(...) != 0
                // is true whenever that prefix is missing. The flag is read, and reset, once the
                // body starts rendering.
                ctx.setValid(false);
            }
        }
         
        // Display header

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // Company the context is working for. Activity logging uses it when the user is an austin
        // user.
        int myCompanyId = ctx.getCompanyId();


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
        // Client start time. The closing script subtracts it to report client-side milliseconds.
        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

        // Server-side timer for the page. It is stopped before the footer to print and record the
        // elapsed time.
        AustinTimer timer = new AustinTimer();

        // If a locale is specified in the request, use it
        if(null != fuzaoRequest.getParameter("locale")) {
            // Splits on '_' into at most three parts. "en_US_WEB" gives language en, country US
            // and variant WEB, while "en" leaves country and variant empty.
            String localeRequested = fuzaoRequest.getParameter("locale");

            // The locale request denotes the language, country and variant
            // separated by _
            // Ex. en_US
            // Ex. en_US_WEB
            // Ex. en

            StringTokenizer st = new StringTokenizer(localeRequested, "_");
            String strLanguage = "";
            String strCountry = "";
            String strVariant = "";
            if(st.hasMoreTokens()) {
                strLanguage = st.nextToken();
                if(st.hasMoreTokens()) {
                    strCountry = st.nextToken();
                    if(st.hasMoreTokens()) {
                        strVariant = st.nextToken();
                    }
                }
            }
            Locale myLocale = new Locale(strLanguage, strCountry, strVariant);
            ctx.getLocaleContext().setLocale(myLocale);
        }


        // see if we have to log this access
        if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
            // An access is logged when bit 0 of the security log flag is set, so a flag of 3 logs
            // and 2 does not. austin users are recorded against the company they are working in,
            // others against their own company.
            int userId = ctx.getSecurityContext().getUserId();
            int companyId = ctx.isAustin() ? myCompanyId : ctx.getSecurityContext().getCompanyId();
            GenSecLogUseractivity activity = new GenSecLogUseractivity(userId, companyId, subMenu, new Date());
            GenSecLogUseractivityTable.insert(ctx, activity);
        }


        //      Set the page we are currently on into the context
        ctx.getLocalContext().setPage(subMenu);

        // Times header rendering; the section ends just before the body section begins.
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
        // A display_look parameter switches the GUI look before any look-dependent output, such as
        // the stylesheet below, is written.
        if (fuzaoRequest.getParameter("display_look") != null) {
            ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));

        }


        out.write("\n\n\n<html>\n<head>\n<title>");
        out.print(austin.menu.Tools.displayTitle(ctx, subMenu));
        out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        out.print(Const.CHARSET_VALUE);
        out.write("\">\n\n");
        out.print(austin.jspTools.UtilBean.getHeadFont());
        out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
        out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
        out.write("\n\n");
        out.print(ctx.getGUIContext().getLook().getStyleSheet());
        out.write("\n\n");
        out.print(austin.jspTools.UtilBean.getAppFont(ctx));
        out.write("\n\n");

        // warn the user some time before the session times out

        int maxInactiveInterval = austin.util.StringUtils.checkInt(austin.util.Configuration.getValue("max_inactive_interval"), 1800); 
        // Warns one sixth of the timeout before expiry. With the default of 1800 seconds the
        // threshold is 300, so the script waits (1800-300)*1000 = 1500000 ms and says the session
        // ends in 300/60 = 5 minutes. Integer division truncates, so any timeout under 360 seconds
        // prints 0 minutes.
        int warningMsgThreshold = maxInactiveInterval/6;
        

        // Both reset paths post a form to /blank.jsp, which touches the server session, and then
        // rearm the timer. When the timer fires before the full wait has passed since the last
        // post, it re-waits only the remaining time.
        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((maxInactiveInterval-warningMsgThreshold)*1000);
        out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
        out.print(warningMsgThreshold/60);
        out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((maxInactiveInterval-warningMsgThreshold)*1000);
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((maxInactiveInterval-warningMsgThreshold)*1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((maxInactiveInterval-warningMsgThreshold)*1000);
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
        out.print(warningMsgThreshold/60);
        out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((maxInactiveInterval-warningMsgThreshold)*1000);
        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((maxInactiveInterval-warningMsgThreshold)*1000);
        // IE4 browsers post through a hidden iframe. Other browsers get a small popup window that
        // asks the question and submits its own form.
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((maxInactiveInterval-warningMsgThreshold)*1000);
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((maxInactiveInterval-warningMsgThreshold)*1000);
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print(austin.jspTools.UtilBean.getToolbarPos(ctx));
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

        // Builds the breadcrumb. prefix starts as the current page's name, and each pass of the
        // loop prepends a linked parent and a separator. For menus A > B > C it ends as link(A)
        // sep link(B) sep C. The root menu shows getName, inner menus their main page name.
        StringBuffer pathText = new StringBuffer();
        StringBuffer prefix = new StringBuffer();
        austin.menu.TopMenu2 menuObj = ctx.getMenu(subMenu);
        austin.menu.interfaces.IColorScheme s = ctx.getGUIContext().getColorScheme(menuObj.getColorSchemeName());
        pathText.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        prefix.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        prefix.append("<b><font color='#111111'>");
        prefix.append(menuObj.getMainPageName(ctx));
        prefix.append("</font></b></td>");
        while (menuObj.getParentMenu() != null) {
            menuObj = menuObj.getParentMenu();
            
            String menuName = menuObj.getParentMenu() == null ? menuObj.getName() : menuObj.getMainPageName(ctx);
            StringBuffer tmpText = prefix;
            prefix = new StringBuffer();
                   prefix.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                   prefix.append(ctx.getPageURL(menuObj.getMainPageId()));
                   prefix.append("'><b><font color='#111111'>");
                   prefix.append(menuName);
                   prefix.append("</font></b></a></td>");
                   prefix.append("<td valign='middle'>" + s.getSeparatorImgTag(ctx) + "</td>");
                   prefix.append(tmpText);
        }
        pathText.append(prefix);
        pathText.append("</tr></table>");


        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

        // Pages flagged as addable publish a link for the left frame's last-visited list, but only
        // if that frame and its LastVisitedModule instance exist.
        if (ctx.getPageAddFlag(subMenu)) {
            String tmpHtml = "<a class=popupMenu target=rightframe href=\""
                  + ctx.getPageURL(subMenu)
                  + "\">"
                  + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                  + ctx.getPageTitle(subMenu)
                  + "</td></a>";

            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            // Escaped for JavaScript because the HTML is placed inside a single-quoted script
            // string.
            out.print(austin.util.StringUtils.escapeForJS( tmpHtml));
            out.write("');\n           }\n        }\n    }\n");

        }


        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        // Puts the breadcrumb into the parent window's path_of_active_page element when the parent
        // has one.
        out.print(pathText.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");

  
        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

        // The denial flagged during the privilege check takes effect here: a warning replaces the
        // body. Resetting the flag keeps it from denying the next request that uses this session's
        // context.
        if (!ctx.isValid()) {
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning",-1));
            out.println("You do not have privilege to access this page.<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());

            ctx.setValid(true);

        }
        else {

            out.write("\n");
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n\n");

  //    Initialize the message for result and error
    StringBuffer resultMsg = new StringBuffer();
    StringBuffer errorMsg = new StringBuffer();
    // Form named add_mod_item_form. Its name drives the focus script, and its validation
    // JavaScript is written into the page near the end.
    Form form = new Form(ctx, "add_mod_item_form");

    // Request state names the item, version, catalog and category to work on. refresh_entry forces
    // the item to be reloaded instead of taken from the session.
    int item_id = Checks.checkItemId(fuzaoRequest.getParameter("item_id")); 
    // date_modified is not used in cat_add_mod_item.
    String date_modified = austin.util.StringUtils.checkString(fuzaoRequest.getParameter("primary_key"), "");
    int version_id = Checks.checkVersionId(fuzaoRequest.getParameter("version_id"));
    String version_name = austin.util.StringUtils.checkString(fuzaoRequest.getParameter("version_name"), "-1");
    int catalog_id = Checks.checkCatalogId(fuzaoRequest.getParameter("catalog_id"));
    boolean refresh_entry = austin.util.StringUtils.checkBoolean(fuzaoRequest.getParameter("refresh_entry"), false);

    // selected_category may be absent, in which case the default value is replaced below by the id
    // kept in the back link.
    int category_id = Checks.checkCategoryId(fuzaoRequest.getParameter("selected_category"));

    // get the previously selected catalog from the session
    ICatalog catalog;

    // Catalog bean remembered in the session by earlier pages; it may be null.
    ICatalog originalCatalog = SessionBeanBasket.getCtg(ctx).getBean();

    // fall back to the category id kept in the back link
    if (category_id == Checks.CATEGORY_ID_DEFAULT_VALUE) {
        category_id = getCategoryIdFromBackLink(fuzaoRequest);
    }

    // Checked on the final category id. For normal catalogs an invalid one later hides the 'Add
    // another item in category' button.
    boolean isValidCategoryID = Checks.isCategoryIdValid(category_id);
    // A missing catalog id falls back to the session catalog. With neither, a script sends the
    // browser to the catalog console and the return ends rendering. The finally blocks still clean
    // up and unregister the thread, but the forward check after them is skipped.
    if ( !Checks.isCatalogIdValid( catalog_id ) && originalCatalog != null ) catalog_id = originalCatalog.getId();
    if ( !Checks.isCatalogIdValid( catalog_id ) ) {
        out.write("\n     <script language=\"JavaScript\">\n     document.location.href=\"");
        out.print(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTG_CONSOLE));
        out.write("\";\n     </script>\n    ");
        return;
    }

    //set the default version
    if (!Checks.isVersionIdValid(version_id)) {
        // No valid version was requested. The session catalog's version is used, or CURRENT when
        // there is no usable session catalog.
        if ( originalCatalog == null || !Checks.isCatalogIdValid(originalCatalog.getId()) ) {
            version_id = GenCtgItmItemTable.CURRENT;
        } else {
            version_id = originalCatalog.getVersionId();           
        }
    } 

    // The session catalog is reused only when both id and version match. Otherwise the catalog
    // manager loads the requested pair.
    if ( originalCatalog == null || catalog_id !=originalCatalog.getId() || version_id != originalCatalog.getVersionId()) 
        catalog = ctx.getCatalogMgr().getCatalogByIdVersion(catalog_id, version_id);
    else
        catalog = originalCatalog;
    

    // If form does not have any ctgView Id, get DEFAULT NODE VIEW ID
    int ctg_view_id = Checks.checkCtgViewId(fuzaoRequest.getParameter("ctg_view_id"));
    
    // An explicit item-edit view is fetched by id. Without one, the catalog's default item-edit
    // view is used.
    ICtgView ctgView = null;
    if (Checks.isCtgViewIdValid(ctg_view_id)) {
      ctgView = ctx.getCtgViewMgr().getById(catalog, ctg_view_id, CatalogViewEnum.ITEM_EDIT_ENUM, true);
    } else {
      ctgView = ctx.getCtgViewMgr().getDefault(catalog, CatalogViewEnum.ITEM_EDIT_ENUM);
    }

    // redirect to the catalog console if there's no valid catalog
    if ( !Checks.isCatalogIdValid( catalog.getId() ) ) {

        // Execution continues after this redirect script is written; the browser leaves once the
        // script runs.
        out.write("\n     <script language=\"JavaScript\">\n     document.location.href=\"");
        out.print(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTG_CONSOLE));
        out.write("\";\n     </script>\n    ");
    
    }

    // Lookup-table catalogs use a simpler privilege model and show no category sections.
    boolean is_lkp = catalog.isLkp();

    boolean categorize_action_available = true;

    // Items reached without a valid category cannot offer 'Add another item in category'. The flag
    // is never cleared for lookup-table entries.
    if (!is_lkp && !isValidCategoryID) {
        // when it is added outside any category, 
        // we don't show Add button 
        categorize_action_available = false;
    }
    // Collects the buttons shown in the scroller and at the bottom of the page.
    ButtonList button_list = new ButtonList();

    // doit selects the action and defaults to view_item. A non-null hp_hack_doit parameter
    // replaces it.
    String doit = austin.util.StringUtils.checkString(fuzaoRequest.getParameter("doit"), "view_item");
    String  hp_hack_doit = austin.util.StringUtils.checkString(fuzaoRequest.getParameter("hp_hack_doit"), null);
    if (hp_hack_doit!=null) doit = hp_hack_doit;    

    // The session's category-tree basket is overwritten on every request with the tree used here.
    austin.austinBeans.CategoryTreeBean basket = SessionBeanBasket.getCatTree(ctx);
    ICategoryTree ctree = basket.getBean();

    // use the requested category tree, else the primary one, and remember it in the session
    int category_tree_id = Checks.checkCategoryTreeId(fuzaoRequest.getParameter("ctr_id"));
    
    // A requested tree id that the catalog does not have falls back to the primary tree.
    // category_tree_id then holds the id of the tree actually used.
    if (Checks.isCategoryTreeIdValid(category_tree_id)) {
        ctree = catalog.getCategoryTree(category_tree_id);
        if (ctree == null) ctree = catalog.getPrimaryCategoryTree();
        basket.setBean(ctree);
    } else {
        ctree = catalog.getPrimaryCategoryTree();
        basket.setBean(ctree);        
    }
    category_tree_id = ctree.getId();



    // isAddOrClone means the item gets prefilled, and isSubmit means the changes go through a
    // transaction. isOtherAction covers any doit outside the eight listed values; for those,
    // posted values are copied onto the item before it is displayed.
    boolean isAddOrClone = doit.equals("add_item") || doit.equals("clone_item");  
    boolean isSubmit = doit.equals("submit_item_changes") || doit.equals("submit_add_item") || doit.equals("submit_clone_item") || doit.equals("submit_del_item");  
    boolean isOtherAction = ! (doit.equals("add_item") || doit.equals("view_item") || doit.equals("modify_item") ||
                              doit.equals("clone_item") ||  
                              doit.equals("submit_item_changes") || doit.equals("submit_add_item") || doit.equals("submit_clone_item") || doit.equals("submit_del_item")); 


    // Entry saved in the session under ENTRY_ENUM by the previous request.
    Object sessionEntry = ctx.getSessionContext().getFromSession(((austin.enum_.Enum) (Object) SessionBeanEnum.ENTRY_ENUM).db);
    // reuse the entry kept in the session unless it has to be reloaded
    IItem item = (!refresh_entry && sessionEntry != null && sessionEntry instanceof IItem) ? (IItem) sessionEntry : null;
    // Reloads unless the session item can be kept, which happens for view and submit actions on
    // the same id without refresh_entry. With session item 7, item_id 7 and doit
    // submit_item_changes, item 7 is kept with its in-memory values. With item_id 9, or with doit
    // modify_item, the item is loaded again. An invalid id creates a new item, and clone_item
    // replaces the loaded item with its clone.
    if ( doit.equals("add_item") || doit.equals("clone_item") || doit.equals("modify_item") || item == null || item.getId() != item_id ) {
        if (Checks.isItemIdValid(item_id)) {
            item = catalog.getItemById(item_id);
        } else {
            item = catalog.newItem();
        }
        if (item != null) {
            if ("clone_item".equals(doit)) {
                item = (IItem) item.cloneEntry(true);
            }
            // initInheritOveride runs only on freshly loaded, created or cloned items, never on a
            // reused session item.
            if (item != null)
                item.initInheritOveride();
        }
    }
    // Without an item, everything up to the final else is skipped, and that else reports a deleted
    // or missing item. Otherwise the item becomes the session entry for the next request.
    if (item != null) {
      ctx.getSessionContext().saveIntoSession(((austin.enum_.Enum) (Object) SessionBeanEnum.ENTRY_ENUM).db, item);

    // Each flag is 0 or 1 and starts at 0. The catalog privileges below raise them, and together
    // they decide which modes and buttons appear.
    int view_item_flag = 0;           //"view_item_flag"
    int modify_item_flag = 0;         //"modify_item_flag"
    int add_item_flag = 0;            //"add_item_flag"
    int delete_item_flag = 0;         //"delete_item_flag"
    int summarize_item_flag = 0;      //"summarize_item_flag"
    int recategorize_item_flag = 0;   //"recategorize_item_flag"

    ArrayList invalidAttribs = new ArrayList();
    int user_id = ctx.getSecurityContext().getUserId();
    int companyId = ctx.getCompanyId();

    // Object group of the catalog; every privilege check below is made against it.
    int objectGroupId = catalog.getObjectGroupId();

    // You can edit if you are editable:
    boolean isEditable = catalog.isModifiable();

    // The item has been "edited" by someone else, noone should be able to modify it.
    if (item.getId() != -1) {
        // Only stored items can be locked, so a new item with id -1 skips this check. A master
        // lock makes the item read-only unless the request is a submit of changes or of an
        // addition.
        isEditable = isEditable && !ctx.getLockMgr().isMasterLocked(austin.enum_.gen.LockObjectEnum.ITEM_ENUM, item.getId() );
    }

    // always editable while submitting changes or an addition
    if ( doit.equals("submit_item_changes") || doit.equals("submit_add_item") ) isEditable = true;

    // In normal catalogs recategorize, summarize, modify, delete and add are each granted only
    // when the item is editable. Modify, delete or add rights on a non-editable item fall back to
    // view. For example, modify and view rights on a locked item give view_item_flag 1 and
    // modify_item_flag 0, a read-only page.
    if (!catalog.isLkp()) {

         // only if you Editable can you Recategorize:
        if (ctx.getSecurityContext().hasAccess(austin.security.ObjectActionInfo.Catalog__recategorize_items, objectGroupId) && isEditable) {
            recategorize_item_flag = 1;  
        }
    
        // only if you Editable can you Summarize:
        if (ctx.getSecurityContext().hasAccess(austin.security.ObjectActionInfo.Catalog__summary_items, objectGroupId) && isEditable) {
            summarize_item_flag = 1;
        }
    
        // You can add, modify and delete if you are editable, otherwise only view:
        if (ctx.getSecurityContext().hasAccess(austin.security.ObjectActionInfo.Catalog__modify_items, objectGroupId)) {
            if (isEditable) 
                modify_item_flag = 1;
            else
                view_item_flag = 1;
        }
        if (ctx.getSecurityContext().hasAccess(austin.security.ObjectActionInfo.Catalog__delete_items, objectGroupId)) {
            if (isEditable) 
               delete_item_flag = 1;
            else
               view_item_flag = 1;
        }
    
        if (ctx.getSecurityContext().hasAccess(austin.security.ObjectActionInfo.Catalog__add_items, objectGroupId)) {
            if (isEditable) 
                add_item_flag = 1; 
            else
                view_item_flag = 1; 
        }
    
        // You can view with the view privilege or if the item passes the selection ACGs:
        if (ctx.getSecurityContext().hasAccess(austin.security.ObjectActionInfo.Catalog__view_items, objectGroupId) || item.isAccessibleAfterFilteredWithSelectionACGs()) view_item_flag = 1; 

    } else {
        // Lookup entries need no privilege checks here: editable means full rights, and viewing is
        // always allowed.
        if (isEditable) {
            modify_item_flag = 1;
            delete_item_flag = 1;
            add_item_flag = 1; 
        }
        view_item_flag = 1;        
    }


    // Without view rights only this message is shown; none of the forms or scripts below are
    // written.
    if (view_item_flag == 0) {

        out.println( austin.jspTools.UtilBean.showResult(ctx, "You do not have enough privileges to see this catalog."));
        
    } else {
        // An explicit view request is read-only whatever the modify rights are.
        if (doit.equals("view_item")) {
            view_item_flag = 1;
            modify_item_flag = 0;
        } 
        
        int add_item_id = -1;

        // doit handed to the entry view
        String doitString = doit;
        
        // Submits run in a transaction. The code commits when submit_individual returns, rolls
        // back on an exception, and calls cleanUp in either case.
        if (isSubmit) {

            boolean failed = false;

            int errorType = -1;
            try {
                // commit after submit_individual, roll back if it fails
                ctx.getDBContext().useTransaction(true);
    
                // A result of -1 is treated as failure, and 0 as a success after which the item's
                // id is adopted. submit_individual appends to errorMsg and resultMsg and fills
                // invalidAttribs, which the view later marks.
                errorType = ItemAction.submit_individual(fuzaoRequest, ctx, catalog, ctree, category_id, item, doit, errorMsg, resultMsg, invalidAttribs);
    
                if (is_lkp) {
                    // For lookup tables, result codes 0, 1 and 2 update the table's timestamp
                    // before the commit, so both are stored together.
                    if (errorType == 2 ||
                        errorType == 0 ||
                        errorType == 1) {
    
                         MutableLookupTable.updateLkpTimestamp(ctx, catalog.getId());   
                    }
                }
    
                ctx.getDBContext().commit();
    
            } catch(Exception e) {

                // An exception forces the failure code, so the page stays in add or clone mode
                // below. Only submit_item_changes is reported as 'modifying'; every other submit
                // is reported as 'adding'.
                errorType = -1;                
                ctx.getDBContext().rollback();

                String resultType = doit.equals("submit_item_changes") ? "modifying" : "adding";
                
                errorMsg.append("Error " + resultType + " item. " + e.toString() + "\n");
                Logger.getLogger("jsp.cat_add_mod_item").error("Error " + resultType + " item.", e);

            } finally {
                ctx.getDBContext().cleanUp();
            }

            if (errorType == -1) {
                // A failed add or clone re-renders in its original mode with the entered values
                // instead of switching to modify mode.
                failed = true;

                // stay in ADD/CLONE mode if submit adding/cloning action failed
                if (doit.equals("submit_add_item")) doitString = "add_item";
                if (doit.equals("submit_clone_item")) doitString = "clone_item";
            }

            // After a successful add the item has a real id. Copying it into item_id keeps the
            // new-item branch below from running.
            if ( errorType == 0 ) {
                // take over the id of the submitted item
                item_id = item.getId();
            } 

        }

        // Messages from the submit are shown above the form, results first.
        if (!"".equals(resultMsg.toString())) {
            out.println(austin.jspTools.UtilBean.showResult(ctx, resultMsg.toString()));
        }
        if (!"".equals(errorMsg.toString())) {
            out.println(austin.jspTools.UtilBean.showError(ctx, errorMsg.toString()));
        }

        // any other action continues in modify mode
        if (!("view_item".equals(doitString) || "add_item".equals(doitString)|| "clone_item".equals(doitString))) {
            // Sets the mode for the entry view: any doit other than view, add or clone becomes
            // modify_item. So a successful submit_add_item re-renders in modify mode, while a
            // failed one kept add_item above.
            doitString = "modify_item";
        }

        // Heading text. The branch taken below appends the mode and the legend.
        String label = "<font size=2 style=\"text-transform:uppercase\">" + catalog.getName() + " : </font>";

        String sRequiredLegend = "<font size=1>&nbsp; [ <img src='/locales/en_US/images/newlook/node_attrib_required.gif' alt='Required' width=16 height=16 align='absmiddle' border='0'> Required &nbsp;<img src='/locales/en_US/images/newlook/node_attrib_validation.gif' width=16 height=16 align='absmiddle' border='0'> Validation/Value Rule &nbsp;<img src='/locales/en_US/images/newlook/node_attrib_unique.gif' width=16 height=16 align='absmiddle' border='0'> Unique ] &nbsp;</font>";



        // openSelectCategoryWindow opens the category selector for this catalog, item and chosen
        // tree. postRes receives the selection, sets recategorize and the new id list (or
        // remaptoorgs), and submits as submit_item_changes.
        out.write("\n\n<script src=\"/js/tree.js\"></script>\n<script src=\"/trigo_content/entrynodewidget.js\"></script>\n\n<script language=\"JavaScript\">\n\n\nvar select_categories_window = null;\n\nfunction openSelectCategoryWindow(action)\n{\n    var g = document.category_tree_id_form;\n    var f = document.add_mod_item_form;\n    f.categorization_action.value = action;\n    var ctr_id = getSelectedValue(g.category_tree_id).value;\n    var dst_ids = f.category_id_list.value;\n    f.category_tree_id.value = ctr_id;\n    select_categories_window = openTrigoPopupWin(\n                                                 '");
        out.print(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
        out.write("?doit=init&ctgId=");
        out.print(catalog.getId());
        out.write("&itemId=");
        out.print(item.getId());
        out.write("&dst_ids='\n                                        +'&dst_ctr_id=' + ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_ids)\n{\n    closeWin();\n    var f = document.add_mod_item_form;\n    if ( f.categorization_action.value == \"remaptoorgs\" )\n    {\n        f.remaptoorgs.value=\"YES\";\n    }\n    else\n    {\n        f.recategorize.value=\"YES\";\n        f.category_id_list.value=dst_ids;\n    }\n    f.doit.value='submit_item_changes';\n    if (f.onsubmit())\n        f.submit();\n}\n\n</script>\n\n<form method=post name=add_mod_item_form onsubmit='return check_add_mod_item_form();'\n    action=\"");
        out.print(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM));
        // Hidden fields carry the tree, view, incoming doit and category into the next post, so
        // this state survives the round trip.
        out.write("\" >\n\n<input type=hidden name=categorization_action>\n<input type=hidden name=remaptoorgs_action>\n<input type=hidden name=ctr_id value='");
        out.print(ctree.getId());
        out.write("'>\n<input type=hidden name=ctg_view_id value='");
        out.print(ctgView.getViewId());
        out.write("'>\n<input type=hidden name=accumulated_doit value='");
        out.print(austin.util.StringUtils.escapeForHTML(doit));
        out.write("'>\n<input type=hidden name=selected_category value='");
        out.print(category_id);
        out.write("'>\n\n");

        // EEMs holds the item's category mappings: a single pending one for a new item, or the
        // stored ones for an existing item.
        ArrayList EEMs = new ArrayList();
        ArrayList rEEMs = new ArrayList();

        // add a new item, or work on an existing one
        if (doit.equals("add_item") || item_id == -1 ) {

                // New item: it is mapped in advance into the selected category unless that
                // category is invalid or UNASSIGNED. The mapping uses -1 ids because nothing is
                // stored yet. An AustinException is logged and the page carries on without the
                // mapping.
                try {
                    if (Checks.isCategoryIdValid(category_id) && category_id != CategorySelection.UNASSIGNED) {
                        EEMs.add(new DbEntryToEntryMap(-1, -1, -1, ctree.getId(), category_id,
                                                                           ctree.getVersionId(), ctree.getVersionId(), 
                                                                           ((austin.enum_.Enum) (Object) MapTypeEnum.ICM_ENUM).db));
                        item.addToCategoryMapAndCCMCategories(ctree.getCategory(category_id));
                    }
                } catch (AustinException e) {
                    logger.error("Could not add category ", e);
                }

                // Add mode offers only an Add button, and only to users with add rights.
                label += " "+(is_lkp?" Add Entry":" Add Item") + sRequiredLegend;


                if (add_item_flag == 1) {

                    String sOnClickProc = "onClick='submit_add_item_form(); return false'";
                    button_list.addButton(austin.jspTools.UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), sOnClickProc, true));


                }

        } else if (doit.equals("submit_del_item")) {

            // After a delete, the only action left is adding another item, and only with add
            // rights.
            if (add_item_flag == 1) {
                button_list.addButton(austin.jspTools.UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), is_lkp?"Add another lookup table entry":"Add another item in category", "add_another_item_form", true));
            }

        } else {

            // Taken before doit is rewritten on the next line.
            boolean isClonePage = "clone_item".equals(doit);

            // For editable items doit becomes view_item, so it differs from doitString, and the
            // view is later given doitString explicitly.
            if (isEditable) doit = "view_item";


            // Existing item: these are its stored mappings. tmpString lists their destination ids,
            // so categories 12 and 40 give "|12|40", which fills the category_id_list hidden
            // field.
            EEMs = ((Item)item).__getEEMs();

            String tmpString = "";
            if ( EEMs !=null ){
                for(int i=0; i<EEMs.size(); i++) {
                    DbEntryToEntryMap eem = (DbEntryToEntryMap)EEMs.get(i);
                    tmpString += "|" + eem.getDstEntryId();
                }
            }




            // do privilege checking
            if (view_item_flag == 1 && modify_item_flag == 0) {

                // Read-only mode adds no buttons.
                label += " View Item";

                // you can't do anything with this with only viewing privilege.

            } else if (modify_item_flag == 1) {


                // collect the ids and names of all category trees
                ArrayList catTreeList = catalog.getCategoryTreeList();
                String[] catTreeIds = new String[catTreeList.size()];
                String[] catTreeNames = new String[catTreeList.size()];
                for (int i = 0; i < catTreeList.size(); i++) {
                    ICategoryTree tr = (ICategoryTree)catTreeList.get(i);
                    catTreeIds[i] = Integer.toString(tr.getId());
                    catTreeNames[i] = tr.getName();
                }

                 label += ( (is_lkp)? "  Modify Entry": "  Modify Item") + sRequiredLegend;


                    // A clone page offers only a submit-clone button. The ordinary modify page
                    // gets refresh, commit, clone, add-another, log and delete buttons as the
                    // user's rights allow.
                    if (isClonePage) {
                        if (add_item_flag == 1) {

                            String sOnClickProc = "onClick='submit_clone_item_form(); return false'";
                            button_list.addButton(austin.jspTools.UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), sOnClickProc, true));


                        }
                    } else {
                        // Refresh re-posts as modify_item with refresh_entry set to true, which
                        // drops the session copy and reloads the item.
                        String sOnClickProc = "onClick='submit_refresh_entry(); return false'";
                        button_list.addButton(austin.jspTools.UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_REFRESH), sOnClickProc, true));


                        sOnClickProc = "onClick='submit_add_mod_item_form(); return false'";
                        button_list.addButton(austin.jspTools.UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), sOnClickProc, true));

                        // clone item
                        if((!is_lkp && add_item_flag == 1) || is_lkp) {
                                // In normal catalogs cloning needs add rights; for lookup entries
                                // it is always offered.
                                sOnClickProc = "onclick='clone_item(); return false;'";
                                button_list.addButton(austin.jspTools.UtilBean.getSubmitButtonJS(ctx, is_lkp?ctx.getMap(ResourceList.CATALOG_MAP_CLONE_LOOKUP_TABLE_ENTRY):ctx.getMap(ResourceList.CATALOG_MAP_CLONE_ITEM), sOnClickProc, true));


                        }

                         // Needs a valid category, or a lookup table, as well as add rights.
                         if (categorize_action_available && add_item_flag == 1) {

                             button_list.addButton(austin.jspTools.UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), is_lkp?"Add another lookup table entry":"Add another item in category", "add_another_item_form", true));
                         }

                        // These buttons submit user_defined_logs_form and item_rollback_form,
                        // which are written near the end of the page.
                        if (summarize_item_flag == 1) {
                             button_list.addButton(austin.jspTools.UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.CATALOG_MAP_USER_DEFINED_LOGS), "user_defined_logs_form", true));
                             button_list.addButton(austin.jspTools.UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.CATALOG_MAP_VERSION_SUMMARY), "item_rollback_form", true));
                         

                        }
        
                        if (delete_item_flag == 1) {
                            // Delete asks for confirmation in the browser and then posts
                            // submit_del_item.
                            sOnClickProc = "onClick='submit_del_items_form(); return false'";                           
    
        
                            button_list.addButton(austin.jspTools.UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), "Delete Item", sOnClickProc, true));
        
        
                        }
        
                    }
            }

            // pass the category ids to the UI as a string
            out.write("\n    <input type=hidden name=refresh_entry>\n    <input type=hidden name=category_id_list value=\"");
            // When the user recategorizes, postRes overwrites this list with the ids chosen in the
            // selector.
            out.print(tmpString);
            out.write("\">\n    <input type=hidden name=category_tree_id value=\"\">\n    <input type=hidden name=recategorize value=\"NO\">\n    <input type=hidden name=remaptoorgs value=\"NO\">\n    ");

        }

        // Applies the posted attribute values to the session item, so actions that are not submits
        // keep the user's edits on the item.
        if (isOtherAction) {
            // Add reference -1, because this is not from navigator
             EntryNodeView.setAttributeValues(item, fuzaoRequest, ctx, -1, errorMsg, resultMsg, false, ctgView);

        }

        // Add and clone pages run the EntryPopulator over the item before it is shown.
        if (isAddOrClone) {
            EntryPopulator eP = new EntryPopulator(ctx, false, false, false, false, true);
            eP.populateEntry(item, null);    
        } 


        EntryNodeView e = new ItemNodeView(ctx, fuzaoRequest, item, "", ctgView, form);         
        // When the mode in doitString differs from doit, the view is told to use it. Otherwise
        // doit takes the view's own mode, and the later delete and add checks test that value.
        if (!doitString.equals(doit))
            e.setDoit(doitString);
        else 
            doit = e.getDoit();

        // Attributes rejected by a failed submit are passed on so the view can mark them.
        if (invalidAttribs != null && invalidAttribs.size() > 0)
            e.setInvalidAttribs(invalidAttribs);


        
        // Prepare CategoryInformation(array) table for the item
        boolean isForAddItem = (!"add_item".equals(doit) && !"clone_item".equals(doit));
        // Despite its name, isForAddItem is true only when doit is neither add_item nor
        // clone_item, that is, for an existing item. In that case tab views get a category panel
        // and a UOM panel as extra pane content.
        if (isForAddItem && e.isTabView()) {
            String catstuff_state = austin.util.StringUtils.checkString(fuzaoRequest.getParameter("catstuff_state"), "invisible");

            // EEMs are the category mappings of the item
            if (EEMs !=null && EEMs.size() > 0) {
                // The category panel is built only when the item has mappings.
                StringBuffer sTmp = new StringBuffer(5000);

                sTmp.append("<table width='100%' border=0 cellspacing=0 cellpadding=1 style='border-style:solid; border-width:1; border-color:444444'>");
                sTmp.append("<tr bgcolor='#334A65'>");
                
                sTmp.append(new StringBuffer().append("<td nowrap width='100%'><font size='1' color='ffffff'><b>Catalog name:&nbsp;</b></font><font size='2' color='ffffff'><b>").append(catalog.getName()).append("</b></font></td>").toString());

                sTmp.append("<td align='right' width='15'><img id='minimize' src='/locales/en_US/images/hpdemo/tab_view_catstuff_minimize.gif' alt='Hide Category Information' width=15 height=15 style='cursor:hand' onclick='catstuffToggle(this, \"catinfo_div\")'></td>");

                sTmp.append("</tr>");


                sTmp.append("<tr bgcolor='#c1ccde'>");
                sTmp.append("<td nowrap colspan=2><font size='1' color='#1a2a3a'><b>Category Info</b></font></td>");
                sTmp.append("</tr>");
                sTmp.append("<tr><td bgcolor='#646464' colspan=2></td></tr>");

                sTmp.append(new StringBuffer().append("<tr><td colspan=2><div id='catinfo_div' style='position:relative").append("'>").toString());

                    // Path separator passed to getFullPaths. Each path is HTML-escaped first and
                    // then every separator is swapped for the delimiter image, so the image markup
                    // itself never gets escaped.
                    String fullPath = "\uf8ff";

                    for (int i = 0; i < EEMs.size(); i++) {
                        DbEntryToEntryMap eem = (DbEntryToEntryMap)EEMs.get(i);

                        ArrayList full_paths = new ArrayList();

                        // Localized trees resolve paths through the tree's own category object.
                        // Other trees use Category.getFullPaths for the mapping's version.
                        if (null != ctree.getSpec() && ctree.getSpec().isLocalized()) {
                            Locale displayLocale = austin.jspTools.UtilBean.getEntryDisplayLocale(ctree.getContext());
                            if (null == displayLocale) {
                                displayLocale = ctree.getSpec().getDefaultLocale();
                                
                            }
                            full_paths.addAll(ctree.getCategory(eem.getDstEntryId()).getFullPaths(fullPath, true));
                        } else {
                            MultiTypeList tmp = new MultiTypeList(1);
                            tmp.addInt(eem.getDstEntryId());
                            full_paths.addAll(Category.getFullPaths(ctx, eem.getVersionId(), tmp, fullPath, true));
                        }

                        for (int j = 0; j < full_paths.size(); j++) {
                            String full_path = (String)full_paths.get(j);
                            String fp_comp = austin.util.StringUtils.escapeForHTML(full_path);
                            String myReplace = austin.util.StringUtils.replaceString(fp_comp, fullPath, ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER).toString(-1, -1, "absmiddle"));
                            String divPreName = new StringBuffer().append(eem.getDstEntryId()).append("").toString();
                            // Row colour alternates per mapping (i % 2), not per path. Each row
                            // carries an edit action for the category and a browse button that
                            // posts edit_category_tree_form with the mapping's container id.
                            sTmp.append(new StringBuffer().append("<table width='100%' cellspacing=0 border=0 cellpadding=0 bgcolor='").append(i % 2 == 0 ? "#ffffff" : "#e4e4e4").append("'><tr><td width=\"100%\">").append(myReplace).append("</td><td>").append(new EditCategoryInDataEntryScreenWA(ctx, eem.getDstContainerId(), eem.getDstEntryId(), ctree.getVersionId(), 0).getSubmit(ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON_HP), false)).append("</td><td>&nbsp;</td><td>").append(
                                 austin.jspTools.UtilBean.getSubmitButtonJS(
                                     ctx,
                                     ctx.getImage(ResourceList.COMMON_IMAGE_BROWSE_TREE_BUTTON_HP),
                                     "browse hierarchy attributes",
                                     new StringBuffer().append("onclick='submit_browse_category_form(").append(eem.getDstContainerId()).append("); return false'").toString(),
                                     false)).append("</td></tr><tr bgcolor='#ffffff'><td></td></tr></table>").toString());
                        }
                    }

                sTmp.append("</div></td>");
                sTmp.append("</tr>");


                sTmp.append("</table>");


                if (e.isTabView() ) {
                     e.setEntryPaneTopExtra( sTmp );
                }
            }

            // UOM INFO START
            StringBuffer uom = new StringBuffer(5000);
            // The panel's visibility round-trips through the uomstuff_state hidden field. Any
            // value other than "visible", including a missing one, starts the panel collapsed with
            // the show icon.
            String uomstuff_state = austin.util.StringUtils.checkString(fuzaoRequest.getParameter("uomstuff_state"), "invisible");

            uom.append("<table width='100%' border=0 cellspacing=0 cellpadding=1 style='border-style:solid; border-width:1; border-color:444444'>");
            uom.append("<tr bgcolor='#334A65'>");
            uom.append("<td nowrap width='100%'><font size='1' color='ffffff'><b>UOM Browser</b></font></td>");
            uom.append("<td align='right' width='15'>");

            if (uomstuff_state.equals("visible")) {
            uom.append("<img id='minimize' src='/locales/en_US/images/hpdemo/tab_view_catstuff_minimize.gif' alt='Hide UOM Information' width=15 height=15 style='cursor:hand' onclick='catstuffToggle(this, \"uominfo_div\", \"uomstuff_state\")'></td>");
            } else {
            uom.append("<img id='maximize' src='/locales/en_US/images/hpdemo/tab_view_catstuff_maximize.gif' alt='Show UOM Information' width=15 height=15 style='cursor:hand' onclick='catstuffToggle(this, \"uominfo_div\", \"uomstuff_state\")'></td>");
            }

            uom.append(new StringBuffer().append("<input type=hidden name='uomstuff_state' value='").append(austin.util.StringUtils.escapeForHTML(uomstuff_state)).append("'>").toString());

            uom.append("</tr>");

            uom.append(new StringBuffer().append("<tr><td bgcolor='#646464' colspan=2></td></tr><tr><td colspan=2><div id='uominfo_div' style='position:relative").append(uomstuff_state.equals("visible") ? "" : "; display:none").append("'>").toString());
            uom.append("<IFRAME id='uomframe' frameborder=0 height='100' width='100%' scrolling='no' src='/uom.html' style='visibility: visible'></IFRAME>");
            uom.append("</div></td>");
            uom.append("</tr>");

            uom.append("</table>");

            if (e.isTabView()) {
                e.setEntryPaneUOMExtra(uom);
            }
            // UOM INFO END



        }

        // preview control and view switch


        if (e.isTabView()) {
            // Tab views get a strip holding the preview control and the catalog-view switch.
            StringBuffer previewclt = new StringBuffer(5000);

            previewclt.append("<table width=100% cellspacing=0 cellpadding=0 border=0 style='border-style:solid; border-width:1; border-color:#545454'><tr bgcolor='b1bbcc'><td align='left'>");
            previewclt.append(e.getPreviewEntryCtrl2());

            previewclt.append("</td><td width=1>&nbsp;&nbsp;</td><td width=1 align='right'>");
            previewclt.append(((ItemNodeView)e).getSwitchCtgViewCtrl2());

            previewclt.append("</td></tr></table>");



            if (e.isTabView()) {
                e.setEntryPaneViewInfoExtra(previewclt );
            }
        }            
        

        // Back link rebuilt from the request. It supplies the back button and is written into each
        // form so later pages can return here.
        BackLink backLink = new BackLink(fuzaoRequest); 

        // After a delete there is no item table, only a back button placed first in the list.
        if (!"submit_del_item".equals(doit)) {
            out.println(((ItemNodeView)e).displayViewTable(label, modify_item_flag == 1, "clone_item".equals(doit), button_list, subMenu, fuzaoRequest, backLink));   
        } else {
            button_list.addFirstButton(backLink.displayBackButton(ctx));
        }


        // Moves focus to the first visible field of the form.
        out.write("\n\n<script language=\"JavaScript\">\n    gotoFirstNonHiddenElement(document.");
        out.print(form.getName());
        out.write(");\n</script>\n\n");


        // get a list of category mapped to the current item
        if (!catalog.isLkp()) {
            ctx.getPerfLog().begin("item::category_display_link");

            // Non-tab views list the mappings in a table instead of a panel. This happens only for
            // existing items, because isForAddItem is false on add and clone pages.
            if ( isForAddItem && !e.isTabView() ) { 

                    String[] colHeaders;

                    colHeaders = null;

                    String addCategory = "List of categories this item appears in ";
                    
    
                    TableBean tmpTable = new TableBean(fuzaoRequest, ctx, subMenu, addCategory, 3, colHeaders, null, "");
                    tmpTable.setMsgIfEmpty("No category mappings found.");
    
                    if (EEMs != null && EEMs.size() > 0) {
                        String fullPath = "\uf8ff";

                        for (int i = 0; i < EEMs.size(); i++) {
                            DbEntryToEntryMap eem = (DbEntryToEntryMap)EEMs.get(i);
    
                            ArrayList full_paths = new ArrayList();
    
                            MultiTypeList tmp = new MultiTypeList(1);
                            tmp.addInt(eem.getDstEntryId());
                            full_paths.addAll(Category.getFullPaths(ctx, eem.getVersionId(), tmp, fullPath, true));

                            for (int j = 0; j < full_paths.size(); j++) {
                                String full_path = (String)full_paths.get(j);
                                String fp_comp = austin.util.StringUtils.escapeForHTML(full_path);
                                String myReplace = austin.util.StringUtils.replaceString(fp_comp, fullPath, ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER).toString(-1, -1, "absmiddle"));
                                String divPreName = new StringBuffer().append(eem.getDstEntryId()).append("").toString();
    
                                MessageBundle.Image img = ctx.getImage(ResourceList.COMMON_IMAGE_BROWSE_TREE_BUTTON);
                                tmpTable.addRow(
                                        new String[]{new StringBuffer().append("<table border=0 cellpadding=0 cellspacing=0><tr><td width=\"100%\">").append(myReplace).append("</td><td align=\"right\">").append(
                                                        "<table border=0 cellpadding=0 cellspacing=0><tr><td>").append(
                                                                        new EditCategoryInDataEntryScreenWA(ctx, eem.getDstContainerId(), eem.getDstEntryId(), ctree.getVersionId(), 0).getSubmit(false)).append("</td><td>").append(
                                                                                        austin.jspTools.UtilBean.getSubmitButtonJS(
                                                                                                        ctx,
                                                                                                        img,
                                                                                                        "browse hierarchy attributes",
                                                                                                        new StringBuffer().append("onclick='submit_browse_category_form(").append(eem.getDstContainerId()).append("); return false'").toString(),
                                                                                                        false)).append("</td></tr></table>").append(
                                                                                                                        "</td></tr></table>").toString()
                                           });
                            }
                        }
                    }
                
                
                    // The table is left out after a delete.
                    if (!"submit_del_item".equals(doit)) {
                        out.println("<p>");
                        out.println(tmpTable.displayTable());
                        out.println("<p>");
                    }
            }
            
           

            // list of items linking to this item
            if (e instanceof ItemNodeView && !e.isTabView() && !"submit_del_item".equals(doit)) { 

                // Table of linked items for non-tab pages that are not showing a delete.
                // displayLinkTable fills the two columns, catalog name and item primary key.
                String[] colHeaders;

                ArrayList colHeadersList = new ArrayList();

                colHeadersList.add("Catalog Name");
                colHeadersList.add("Item Primary Key");

                colHeaders = (String[]) colHeadersList.toArray(new String[colHeadersList.size()]);

                String addCategory = "List of items that link to this item";


                TableBean tmpTable = new TableBean(fuzaoRequest, ctx, subMenu, addCategory, colHeaders.length, colHeaders, null, "");
                tmpTable.setMsgIfEmpty("No linked items found.");

                ItemNodeView in = (ItemNodeView)e;
                ItemNodeView.displayLinkTable(ctx, item, tmpTable, doit);

                out.println(tmpTable.displayTable());
                out.println("<p>");
            }
            ctx.getPerfLog().end("item::category_display_link");

        }



        // Final hidden fields identify the item, catalog and version for the next post of the main
        // form.
        out.write("\n\n<input type=hidden name=item_id value=");
        out.print(item.getId());
        out.write(">\n<input type=hidden name=catalog_id value=");
        out.print(item.getCatalogId());
        out.write(">\n<input type=hidden name=version_id value=");
        out.print(version_id);
        out.write(">\n");
        out.print(backLink.getIntoForm());
        // add_another_item_form reopens this page in add mode in the same tree and category. The
        // 'Add another' buttons post it.
        out.write("\n</form>\n\n<form method=post name=add_another_item_form onsubmit='return true'\n      action=\"");
        out.print(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM));
        out.write("\" >\n<input type=hidden name=doit value='add_item'>\n<input type=hidden name=ctr_id value='");
        out.print(ctree.getId());
        out.write("'>\n<input type=hidden name=selected_category value=");
        out.print(category_id);
        out.write(">\n");
        out.print(backLink.getIntoForm());
        // Each function sets doit on the main form and submits only when the form's onsubmit
        // validation passes. Delete asks for confirmation instead of validating.
        out.write("\n</form>\n\n<script language=\"JavaScript\">\n\n\nfunction synchronize_item()\n{\n    var f = document.synchronize_item_form;\n\n    f.submit();\n}\n\nfunction clone_item()\n{\n    var f = document.add_mod_item_form;\n    f.doit.value='clone_item';\n    if (f.onsubmit())\n    {\n        f.submit();\n    }\n}\n\nfunction submit_refresh_entry()\n{\n    var f = document.add_mod_item_form;\n    f.doit.value='modify_item';\n    f.refresh_entry.value = 'true';\n    if (f.onsubmit())\n        f.submit();\n}\n\nfunction submit_add_mod_item_form()\n{\n    var f = document.add_mod_item_form;\n    f.doit.value='submit_item_changes';\n    if (f.onsubmit())\n        f.submit();\n}\n\nfunction submit_add_item_form()\n{\n    var f = document.add_mod_item_form;\n    f.doit.value='submit_add_item';\n    if (f.onsubmit())\n        f.submit();\n}\n\nfunction submit_clone_item_form(category_name)\n{\n    var f = document.add_mod_item_form;\n\n    //if (confirm(\"Do you want the cloned item to retain all categorization information? (Otherwise, item will only be categorized in Category \" + category_name + \")\"))\n    //    f.doit.value='submit_clone_item';\n    //else\n    //    f.doit.value='submit_add_item';\n    f.doit.value='submit_clone_item';\n    if (f.onsubmit())\n        f.submit();\n}\n\nfunction submit_browse_category_form(ctr_id)\n{\n    var f = document.edit_category_tree_form;\n    f.ctr_id.value = ctr_id;\n    f.submit();\n}\n\n\nfunction submit_del_items_form() {\n    var f = document.add_mod_item_form;\n    f.doit.value = 'submit_del_item';\n    var msg = 'Are you sure you want to delete this item ?';\n    if (confirm(msg)) {\n        f.submit();\n    }\n}\n\n");
        out.print(form.getJSValidationCode());
        out.write("\n\n</script>\n\n");

 BackLink currentBackLink = new BackLink(fuzaoRequest);

 // State captured in the back link so that returning from a linked page reopens this item on the
 // same tab; active_tab defaults to "0".
 String hiddenFields = "<input type=\"hidden\" name=\"active_tab\" value=\"" 
                    + austin.util.StringUtils.escapeForHTML(austin.util.StringUtils.checkString(fuzaoRequest.getParameter("active_tab"), "0")) + "\">";

 hiddenFields += "<input type=\"hidden\" name=\"doit\" value=\"" + austin.util.StringUtils.escapeForHTML(doit) + "\">" 
                        + "<input type=\"hidden\" name=\"item_id\" value=\"" + item.getId() + "\">" 
                        + "<input type=\"hidden\" name=\"catalog_id\" value=\"" + item.getCatalog().getId() + "\">"
                        + "<input type=\"hidden\" name=\"ctr_id\" value=\"" + ctree.getId() + "\">"
                        + "<input type=\"hidden\" name=\"catalog_view_id\" value=\"" + ctgView.getViewId() + "\">"                       
                        + "<input type=\"hidden\" name=\"version_id\" value=\"" + version_id + "\">";
 // The primary key appears in the link title only for stored items; new items show empty brackets.
 BackLink actionBackLink = currentBackLink.addNewLink(austin.menu.Tools.getURL(ctx, subMenu), " Modify Item [" + (Checks.isItemIdValid(item.getId()) ? ((IEntry)item).getPrimaryKey() : "") + "] in Catalog [" + catalog.getName() + "]", hiddenFields);




        out.write("\n");
        // Each web action writes its form and script, and all of them point back here through
        // actionBackLink.
        out.print(EditSpecWA.getFormAndJS(ctx, actionBackLink));
        out.write("\n");
        out.print(ModifyItemWA.getFormAndJS(ctx, actionBackLink));
        out.write("\n");
        out.print(ViewItemWA.getFormAndJS(ctx, actionBackLink));
        out.write("\n");
        out.print(EditCategoryInDataEntryScreenWA.getFormAndJS(ctx, actionBackLink));
        out.write("\n");
        out.print(ModifyItemsInDataEntryScreenWA.getFormAndJS(ctx, actionBackLink));
        // Redefines the web-action submit functions written above. Being declared later in the
        // page's global scope, these definitions win once this script runs. A tab argument of -1
        // becomes the current active tab, and any null argument cancels the submit.
        out.write("\n\n\n\n\n\n<script language=\"JavaScript\">\n////////////////////////////////////////////////////////////////////////////\n// XXX hack to overwrite ModifyItemWA  submit javascript\n////////////////////////////////////////////////////////////////////////////\nfunction modifyitem_webaction(f, arg0, arg1, arg2, arg3, arg4)\n{\n    if (arg4 != null && arg4 == -1)\n    {\n        arg4 = '");
        out.print( austin.util.StringUtils.escapeForJS(austin.util.StringUtils.checkString(fuzaoRequest.getParameter("active_tab"), "0")) );
        out.write("';\n    }\n    if(arg0 == null) return false;        f.catalog_id.value=arg0;\n    if(arg1 == null) return false;        f.item_id.value=arg1;\n    if(arg2 == null) return false;        f.version_id.value=arg2;\n    if(arg3 == null) return false;        f.ctr_id.value=arg3;\n    if(arg4 == null) return false;        f.active_tab.value=arg4;\n    f.submit();return false;\n}\n\n////////////////////////////////////////////////////////////////////////////\n// XXX hack to overwrite ViewItemWA  submit javascript\n////////////////////////////////////////////////////////////////////////////\nfunction viewitem_webaction(f, arg0, arg1, arg2, arg3)\n{\n    if (arg3 != null && arg3 == -1)\n    {\n        arg3 = '");
        out.print( austin.util.StringUtils.escapeForJS(austin.util.StringUtils.checkString(fuzaoRequest.getParameter("active_tab"), "0")) );
        out.write("';\n    }\n    if(arg0 == null) return false;        f.catalog_id.value=arg0;\n    if(arg1 == null) return false;        f.item_id.value=arg1;\n    if(arg2 == null) return false;        f.version_id.value=arg2;\n    if(arg3 == null) return false;        f.active_tab.value=arg3;\n    f.submit();return false;\n}\n\n////////////////////////////////////////////////////////////////////////////\n// XXX hack to overwrite EditCategoryInDataEntryScreenWA  submit javascript\n////////////////////////////////////////////////////////////////////////////\nfunction editcategory_webaction(f, arg0, arg1, arg2, arg3)\n{\n    if (arg3 != null && arg3 == -1)\n    {\n        arg3 = '");
        out.print( austin.util.StringUtils.escapeForJS(austin.util.StringUtils.checkString(fuzaoRequest.getParameter("active_tab"), "0")) );
        // Posted by the browse buttons with the category tree's container id.
        out.write("';\n    }\n    if(arg0 == null) return false;        f.ctr_id.value=arg0;\n    if(arg1 == null) return false;        f.category_id.value=arg1;\n    if(arg2 == null) return false;        f.version_id.value=arg2;\n    if(arg3 == null) return false;        f.active_tab.value=arg3;\n    f.submit();return false;\n}\n</script>\n\n\n\n<form method=\"post\" name=edit_category_tree_form action=\"");
        out.print(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL));
        out.write("#selected_category\" onsubmit='return true;'>\n<input type=hidden name=doit value=\"edit\">\n<input type=hidden name=ctr_id>\n");
        out.print(actionBackLink.getIntoForm());
        out.write("\n</form>\n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        // Targets of the log and version-summary buttons. Both carry the item's identity and the
        // back link.
        out.write("\n\n<form name='user_defined_logs_form' action=\"");
        out.print(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_FOR_ENTRY));
        out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='edit'>\n<input type=hidden name=udl_container_id value='");
        out.print(item.getCatalogId());
        out.write("'>\n<input type=hidden name=udl_container_type value='");
        out.print(((austin.enum_.Enum) ContainerTypeEnum.CATALOG_ENUM).db);
        out.write("'>\n<input type=hidden name=entry_type value='");
        out.print(((austin.enum_.Enum) EntryTypeEnum.ITEM_ENUM).db);
        out.write("'>\n<input type=hidden name=entry_id value='");
        out.print(item.getId());
        out.write("'>\n");
        out.print(actionBackLink.getIntoForm());
        out.write("\n</form>\n\n<form name='item_rollback_form' action=\"");
        out.print(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_ROLLBACK));
        out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='NOOP'>\n<input type=hidden name=catalog_id value='");
        out.print(item.getCatalogId());
        out.write("'>\n<input type=hidden name=item_id value='");
        out.print(item.getId());
        out.write("'>\n");
        out.print(actionBackLink.getIntoForm());
        out.write("\n</form>\n\n\n");

        out.println( ctx.getGUIContext().getLook().getScroller(subMenu, button_list));

        // Non-tab pages append the preview control to the button list before the list is printed.
        if (! "submit_del_item".equals(doit) && !e.isTabView()) {   
            e.getPreviewEntryCtrl(button_list);
        }
        out.write("\n\n");
        out.print(button_list);
        out.write("\n\n");
        out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu));
        out.write("\n\n");

              }
    }
             else {
                 // The item could not be loaded. Which message appears depends on whether the item
                 // table still returns a CURRENT row for this id.
                 if (GenCtgItmItemTable.getByIdCtgVersion(ctx, ctx.getCompanyId(), catalog.getId(), item_id, GenCtgItmItemTable.CURRENT, -1) != null) {
                        out.println(austin.jspTools.UtilBean.showError(ctx,"Item has been deleted"));
                } else {
                        out.println(austin.jspTools.UtilBean.showError(ctx, "Item has been deleted or does not exist"));
                }
            }

            out.write("\n\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");

        }


        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

        // Completes the client and server timing string. The server part comes from the timer and
        // is also recorded per page.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

        // Timing failures are printed and swallowed so they cannot break the page.
        try {
            timer.stop();
            out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

            AustinPerformance.update(subMenu, timer.getDiff());

        } catch (Throwable e) {
            e.printStackTrace();
        }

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
} catch (java.lang.Throwable t) {
		// Default response to any failure in the page: a script sends the top window to the static
		// error page.
		String sErrScript="<script language=\"JavaScript\">\ntop.document.location.href = \""+
								austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+
								"\"\n</script>\n";
		try{
			// AustinExceptions are kept out of this log.
			if ( !(t instanceof AustinException) )
				Logger.getLogger("jsp.footer").error("Not an AustinException",t);
			// When exception_visible is "true" and the user is an austin user, the stack trace is
			// shown instead of redirecting.
			if ("true".equals(austin.util.Configuration.getValue("exception_visible","")) && ctx.isAustin()){
				CharArrayWriter cw = new CharArrayWriter(1000);
				java.io.PrintWriter pw = new java.io.PrintWriter(cw);
				t.printStackTrace(pw);
				sErrScript=austin.jspTools.UtilBean.showError(ctx,cw.toString());
				pw.close();
			}
		} catch(java.lang.Throwable ex) {
		} finally {
			// Errors while building the trace are ignored, and either the script or the trace is
			// written.
			out.println( sErrScript );
		}
} finally {
        	// Runs however the page body ended, including the early return. It cleans up, closes
        	// the page timing and commits the performance log in a new transaction, even after a
        	// failed page. A failure here rolls back and is logged, and cleanUp runs again in any
        	// case.
        	try{ 
        		ctx.getDBContext().cleanUp();
        		ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        		//let it commit nevertheless.
        		ctx.getDBContext().useTransaction();
	     		ctx.getPerfLog().dump();
        		ctx.getDBContext().commit();
        	} catch(java.lang.Throwable rt){
        		ctx.getDBContext().rollback();
        		rt.printStackTrace();
        		Logger.getLogger("jsp.footer").error("Performance: rollback",rt);
        	} finally {
	        	ctx.getDBContext().cleanUp();
        	}
       		// Pairs with the registerJSP call at the start of the page.
       		FuzaoThread.unregisterThread();
}
            // A forward URL set on the GUI context during the page replaces all output.
            if ((null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet())) {

                StringBuffer jspForwardURLParams = new StringBuffer("");
                HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
                if ((null != jspForwardParams) && (jspForwardParams.size() > 0)) {
                    // Parameters are joined in the map's iteration order, so {a=1, b=2} may give
                    // ?a=1&b=2. Names and values are appended exactly as stored.
                    int counter = 0;
                    Set snv = jspForwardParams.entrySet();
                    Iterator it = snv.iterator();
                    while (it.hasNext()) {
                      Map.Entry me = (Map.Entry)it.next();
                      String n = (String)me.getKey();
                      String v = (String)me.getValue();
                      if (counter == 0)
                        jspForwardURLParams.append("?" + n + "=" + v +"");
                      else
                        jspForwardURLParams.append("&" + n + "=" + v +"");
                      counter++;
                    }
                }

                // Buffered page output is discarded so the forward target writes a fresh response.
                out.clear();
                pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+jspForwardURLParams.toString());

            } else {

                out.write("\n");
                out.write("\n");
                out.write("\n\n");
            }
      }
 } catch (Exception ex) {
    // Ordinary exceptions clear the buffer and go to the container's page-exception handling.
    // Errors propagate unchanged, and any other throwable is wrapped in a ServletException.
    if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(ex);
 } catch (Error err) {
    throw err;
 } catch (java.lang.Throwable t) {
    throw new ServletException(t);
 } finally {
    // Flushes the writer and returns the page context to the factory on every path.
    if (out instanceof org.apache.jasper.runtime.JspWriterImpl) {
      ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
    }
    if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
  }
}

}
