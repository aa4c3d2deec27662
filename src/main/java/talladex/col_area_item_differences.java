/*
 * Renders an HTML page that compares an entry in a collaboration area with its counterpart in the
 * source catalog or source category hierarchy. When a step path is requested, it instead shows the
 * details of one stored history event. In both cases the page ends with a table of the entry's
 * step history. _jspService drives the whole request: it gets or creates the session-scoped
 * AustinContext, sends unauthenticated users to the login page and checks page access. It then
 * writes the head, breadcrumb and session-timeout script, and builds the body tables with help
 * from getCategoriesTable and hasDifferences. A finally block closes perf logging, commits or
 * rolls back the perf dump and unregisters the thread; afterwards the request is forwarded if the
 * GUI context holds a forward URL.
 */
package talladex;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenWflCehCollEntryHistory;
import austin.interpreter.util.ScriptUtils;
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
import austin.util.AustinNode;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.util.XMLUtils;
import austin.util.common.Attributes;
import austin.util.interfaces.IAttributes;
import austin.web.webactions.gen.ColAreaHistoryEventWA;
import austin.web.webactions.gen.ViewColAreaItemDiffsWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;
import org.w3c.dom.Document;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.IItem;

import trigo_element.common.EntryNode;
import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.INode;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_workflow.common.ColAreaHistory;
import trigo_workflow.interfaces.ICollaborationArea;

public class col_area_item_differences extends HttpJspBase {


    /**
     * Page id used for every page-level lookup below: URL, title, access id, menu, perf labels and
     * activity logging. It is static, so all requests share the same value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_COL_AREA_ITEM_DIFFERENCES;

    /**
     * Builds a one-column properties table with one row per full path of each category in al, so a
     * category reachable by two paths gives two rows. A null or empty list gives a single row with
     * a message instead. Returns the rendered HTML of the table.
     */
    private String getCategoriesTable(AustinContext a, HttpServletRequest request, ArrayList al)
        throws AustinException
    {
        TableBean categoryMappings = new TableBean(request, a, subMenu,
                                                    "", 3, null, null, "");
        categoryMappings.setType(TableBean.TYPE_PROPERTIES);
        if (al != null && al.size() > 0)
        {
            for (int i = 0; i < al.size(); i++)
            {
                ICategory cat = ((ICategory) (al.get(i)));
                // Paths come back joined by a marker string so the path text can be HTML-escaped
                // first and the marker swapped for the delimiter image afterwards; doing the swap
                // before escaping would escape the image tag's own markup.
                ArrayList fullPaths = cat.getFullPaths("\uf8ff", true);
                for (int j = 0; j < fullPaths.size(); j++)
                {
                    String path = (String) fullPaths.get(j);
                    path = StringUtils.escapeForHTML(path);
                    path = StringUtils.replaceString(path,
                                                     "\uf8ff",
                                                     a.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER)
                                                     .toString(-1, -1, "absmiddle"));
                    // Each path is wrapped in its own one-cell table so it renders as one block
                    // inside the properties cell.
                    String strDisplayPath = "<table cellspacing=1><tr><td>" +
                        path + "</td></tr></table>";
                    categoryMappings.addRow(new String[] {strDisplayPath});
                }
            }
        }
        else
        {
            categoryMappings.addRow(new String[] {"No category mappings found."});
        }
        return categoryMappings.displayTable();
    }

    /**
     * Decides whether a history event's attribute map holds anything worth a "view" button. Any
     * attribute other than ENTRY_DIFFERENCES counts as soon as it has a non-null name and one
     * non-null value. ENTRY_DIFFERENCES counts only when its value parses as XML and
     * getNodes("Node") returns non-null. An empty map, or one holding only null or empty value
     * lists, returns false.
     */
    private boolean hasDifferences(Map hmAttribs)
    {
        try
        {
            Iterator it = hmAttribs.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                String strAttribName = (String) entry.getKey();
                ArrayList vAttribValues = (ArrayList) entry.getValue();
                // Null or empty value lists are skipped, so an attribute with no values never
                // counts as a difference.
                if (null != vAttribValues && vAttribValues.size() > 0)
                {
                    for (int i = 0; i < vAttribValues.size(); i++)
                    {
                        String strAttribValue = (String) vAttribValues.get(i);

                        if ("ENTRY_DIFFERENCES".equals(strAttribName))
                        {
                            // Every value is expected to be an XML string; a parse failure, or a
                            // value that is not an ArrayList of Strings, throws and lands in the
                            // catch below.
                            Document doc = XMLUtils.read(new StringReader(strAttribValue), false);
                            AustinNode eventNode = new AustinNode(doc);
                            AustinNode[] nodes = eventNode.getNodes("Node", false);
                            if (null != nodes)
                                return true;
                        }
                        else if (null != strAttribName && null != strAttribValue)
                            return true;
                    }
                }
            }

            return false;
        }
        catch (Exception exp)
        {
            // Any failure is only printed, and the method then reports no differences, so the
            // history row shows "-" instead of a button.
            exp.printStackTrace();
        }

        return false;
    }
  /**
   * Init flag; _jspx_init only sets it and does no other work.
   */
  private boolean _jspx_inited = false;
  /**
   * Synchronized so that concurrent first requests see a consistent flag; calls after the first do
   * nothing.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
	throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // Initial content type; it is replaced further down with the configured Const.CHARSET_VALUE.
      response.setContentType("text/html;charset=ISO-8859-1");
      // The page context joins the session, uses an 8192-character buffer and autoflush; buffering
      // is what lets out.clear() discard already-written text before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      out = pageContext.getOut();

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

        // The three headers tell browsers and proxies not to cache the page, so each visit fetches
        // the current entry data and history.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");

        out.write("\n\n");
        out.write("\n\n");

        // Replaces the earlier content type with the charset taken from Const.CHARSET_VALUE.
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

        out.write("\n");

          // Session-scoped context bean
          AustinContext a = null;
          // Locking on the session keeps two concurrent requests of the same session from each
          // creating a context and overwriting one another under the "ctx" attribute.
          synchronized (session) {
            a = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (a == null){
              try {
                a = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                                                      "austin.context.AustinContext");
              } catch (Exception exc) {
                // A context that cannot be created aborts the request with a ServletException.
                throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
              }
              pageContext.setAttribute("ctx", a, PageContext.SESSION_SCOPE);
            }
          }

        out.write("\n");

              // An invalid security context stores the requested URI, checked by validateGotoURL,
              // as the forward target and then forwards to the login page. The return happens
              // before the inner try, so the perf and DB cleanup in its finally block does not run
              // for this path.
              if (! ( (ISecurityAuthenticationHandler) (a.getSecurityContext())).isValid())
              {
		                HttpServletRequest req = new FuzaoRequest(request);
		                String url = a.getGUIContext().validateGotoURL(req.getRequestURI());
                        a.getGUIContext().setJSPForwardURL(url);
        out.write("\n");
                        // Clearing drops the buffered newlines, because forwarding after buffered
                        // output would mix this page's text into the login page.
                        out.clear();
                        pageContext.forward(Tools.getURL(a, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
                        return;
              }

                try {
                // Paired with FuzaoThread.unregisterThread in the finally block further down,
                // which runs whether or not the body succeeds.
                FuzaoThread.registerJSP(a.getPageURL(subMenu));
                FuzaoRequest req = new FuzaoRequest(request);
                // The perf log is reset per request; the "Page::" section opened here is closed in
                // the finally block before the log is dumped.
                a.getPerfLog().reset();
                a.getPerfLog().begin("Page::" + a.getPageURL(subMenu));

                boolean bNoAccess = false;
                boolean bNoAustinPage = false;
                // The no-privilege and sign-out pages skip the access check. Other pages need the
                // "<pageId>__view" object action, unless they are one of the four exempt pages
                // listed below.
                if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                {
                    // Check security
                    if (!(((ISecurityAccessHandler)(a.getSecurityContext())).hasAccess(ObjectActionInfo.getObjectActionId(a.getPageId(subMenu) + "__view"))))
                    {
                        if (!(subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                            || subMenu == ResourceList.PAGE_OBJ_RENDERER
                            || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                            || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT))
                            bNoAccess = true;
                    }
                }

                // Pages flagged as Austin-only are refused to any context where isAustin() is
                // false.
                if (a.getPageAustinOnlyFlag(subMenu))
                {
                    if (!a.isAustin())
                        bNoAustinPage = true;
                }

                // A refused page marks the context invalid so the body prints a privilege warning
                // instead of data; page ids starting with "HELP_" (indexOf returns 0) stay valid.
                if (bNoAccess || bNoAustinPage)
                {
                    if (a.getPageId(subMenu).indexOf("HELP_") != 0)  // allow all help pages
                    {
                        a.setValid(false);
                    }
                }

                a.getGUIContext().setCurrentSubMenu(subMenu);

                // Company id of the context, used below as the logged company for Austin users.
                int nCompanyId = a.getCompanyId();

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

        // Server-side timer for the whole page; it is stopped near the end, and its difference is
        // reported both to the browser's sPerformance string and to AustinPerformance.
        AustinTimer timer = new AustinTimer();

                // override locale setting
                String strLocale = "";
                // The optional locale parameter has the form language_country_variant and is set
                // on the session-scoped context's locale. For example, "de_CH" gives language
                // "de", country "CH" and variant "", and any missing part stays "".
                if ((null != req.getParameter("locale"))) {
                    strLocale = req.getParameter("locale");

                    String language = "";
                    String country = "";
                    String variant = "";

                    // StringTokenizer merges consecutive delimiters, so "de__X" yields the tokens
                    // "de" and "X", and "X" becomes the country.
                    StringTokenizer st = new StringTokenizer(strLocale, "_");
                    if (st.hasMoreTokens())
                    {
                        language = st.nextToken();
                        if (st.hasMoreTokens())
                        {
                            country = st.nextToken();
                            if (st.hasMoreTokens())
                            {
                                variant = st.nextToken();
                            }
                        }
                    }

                     a.getLocaleContext().setLocale(new Locale(language, country, variant));
                }

                // Log access if flag is set
                if ((1 & ((IUserData)(a.getSecurityContext())).getLogFlag()) == 1)
                {
                    int nUserId = ((IUserData)(a.getSecurityContext())).getUserId();
                    int nLogCompanyId;
                    if (a.isAustin())
                        nLogCompanyId = nCompanyId;
                    else
                        nLogCompanyId = ((IUserData)(a.getSecurityContext())).getCompanyId();
                    GenSecLogUseractivityTable.insert(a, new GenSecLogUseractivity(nUserId, nLogCompanyId, subMenu, new Date()));
                }

                a.getLocalContext().setPage(subMenu);

                // The header perf section opened here is ended just before the body section
                // begins.
                a.getPerfLog().begin("Page::Header::" + a.getPageURL(subMenu));

                // Override display_look
                if ((null != req.getParameter("display_look"))) {
                    a.getGUIContext().buildLook(req.getParameter("display_look"));
                }

        out.write("\n\n\n<html>\n<head>\n<title>");
        out.print(Tools.displayTitle(a, subMenu));
        out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        out.print(Const.CHARSET_VALUE);
        out.write("\">\n\n");
        out.print(UtilBean.getHeadFont());
        out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
        out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
        out.write("\n\n");
        out.print(a.getGUIContext().getLook().getStyleSheet());
        out.write("\n\n");
        out.print(UtilBean.getAppFont(a));
        out.write("\n\n");

                // Session timeout warning
                int nSeconds = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
                int nSecondsBeforeTimeoutWarning = nSeconds / 6;

        // IE4 browsers reset the session through a hidden iframe and form, and other browsers
        // through a small popup window. When the threshold has not been reached yet, each function
        // re-arms its timer for the remaining threshold minus the time since the last post.
        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((nSeconds - nSecondsBeforeTimeoutWarning) * 1000);
        out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
        out.print(nSecondsBeforeTimeoutWarning / 60);
        out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((nSeconds - nSecondsBeforeTimeoutWarning) * 1000);
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((nSeconds - nSecondsBeforeTimeoutWarning) * 1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((nSeconds - nSecondsBeforeTimeoutWarning) * 1000);
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
        out.print(nSecondsBeforeTimeoutWarning / 60);
        out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((nSeconds - nSecondsBeforeTimeoutWarning) * 1000);
        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((nSeconds - nSecondsBeforeTimeoutWarning) * 1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((nSeconds - nSecondsBeforeTimeoutWarning) * 1000);
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((nSeconds - nSecondsBeforeTimeoutWarning) * 1000);
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print(UtilBean.getToolbarPos(a));
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                // Build the breadcrumb path of the active page
                StringBuffer menuLinks = new StringBuffer();
                StringBuffer strCurrentRowRightsideTD = new StringBuffer();
                TopMenu2 curMenu = a.getMenu(subMenu);
                IColorScheme color = a.getGUIContext().getColorScheme(curMenu.getColorSchemeName());

                menuLinks.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                strCurrentRowRightsideTD.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                strCurrentRowRightsideTD.append("<b><font color='#111111'>");
                strCurrentRowRightsideTD.append(curMenu.getMainPageName(a));
                strCurrentRowRightsideTD.append("</font></b></td>");

                while (curMenu.getParentMenu() != null)
                {
                    curMenu = curMenu.getParentMenu();
                    String strDisplayName;
                    if ((null == curMenu.getParentMenu()))
                        strDisplayName = curMenu.getName();
                    else
                        strDisplayName = curMenu.getMainPageName(a);

                    // Prepending is done by starting a fresh buffer and appending the old one,
                    // which keeps the root menu leftmost.
                    StringBuffer strOldRow = strCurrentRowRightsideTD;
                    strCurrentRowRightsideTD = new StringBuffer();
                    strCurrentRowRightsideTD.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    strCurrentRowRightsideTD.append(a.getPageURL(curMenu.getMainPageId()));
                    strCurrentRowRightsideTD.append("'><b><font color='#111111'>");
                    strCurrentRowRightsideTD.append(strDisplayName);
                    strCurrentRowRightsideTD.append("</font></b></a></td>");
                    strCurrentRowRightsideTD.append("<td valign='middle'>").append(color.getSeparatorImgTag(a)).append("</td>");

                    strCurrentRowRightsideTD.append(strOldRow);
                }

                menuLinks.append(strCurrentRowRightsideTD);
                menuLinks.append("</tr></table>");

        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
        // Pages with the add flag register themselves in the left frame's LastVisitedModule list.
        // The nested null checks skip this when that frame layout is not present.
        if (a.getPageAddFlag(subMenu)) {
                String strMyLinksURL = "<a class=popupMenu target=rightframe href=\"" + a.getPageURL(subMenu) + "\">"
                                        + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                                        + a.getPageTitle(subMenu) + "</td></a>";
        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(a.getPageId(subMenu));
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        out.print(StringUtils.escapeForJS(strMyLinksURL));
        out.write("');\n           }\n        }\n    }\n");
        }
        // The breadcrumb replaces the contents of the parent document's path_of_active_page
        // element, and only when the parent window has that element.
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        out.print(menuLinks.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");
         a.getPerfLog().end("Page::Header::" + a.getPageURL(subMenu));
         a.getPerfLog().begin("Page::Body::" + a.getPageURL(subMenu));

                    // An invalid context, set by the access checks above, skips all data and shows
                    // the privilege warning in the else branch.
                    if (a.isValid())
                    {
        out.write("\n");
        out.write("\n\n");
        out.write("\n\n\n");

            	// The action id defaults to "-1" and is echoed into a hidden field so the back
            	// link can reproduce this request.
            	String strActionId = StringUtils.checkString(req.getParameter("doit"), "-1");

        		// Both web actions read their ids from the request; only the history event id
        		// comes from the second one.
        		ViewColAreaItemDiffsWA viewColAreaItemDiffsWA = new ViewColAreaItemDiffsWA(a, req);
        		ColAreaHistoryEventWA colAreaHistoryEventWA = new ColAreaHistoryEventWA(a, req);

        		int nSrcItemId = viewColAreaItemDiffsWA.getSrcItemId();
        		int nColAreaItemId = viewColAreaItemDiffsWA.getColAreaItemId();
        		int nSrcCatalogId = viewColAreaItemDiffsWA.getSrcCatalogId();
        		int nColAreaId = viewColAreaItemDiffsWA.getColAreaId();
        		String strStepPath = viewColAreaItemDiffsWA.getStepPath();
        		int nCehId = colAreaHistoryEventWA.getCehId();

            	boolean bGetHistoryEntry = false;
            	HashMap hmFromEntryTree = new HashMap();
            	HashMap hmHistoryAttrs = new HashMap();

            	String strFromStepName = "";
            	String strToStepName = "";

            	// A non-empty step path switches the page into event-detail mode; a null or empty
            	// one keeps the side-by-side comparison.
            	if (null != strStepPath && !strStepPath.equals(""))
            	{
            		bGetHistoryEntry = true;
            	}

            	if (bGetHistoryEntry)
            	{
            		// Loads the history row by id and unflattens its data into a map from
            		// attribute name to a list of string values.
            		GenWflCehCollEntryHistory gwBean = ColAreaHistory.getById(a, nCehId);
                	IAttributes attrsHistory = Attributes.unflatten(gwBean.getData());
                	hmHistoryAttrs = attrsHistory.getAll();
            	}

            	BackLink backLink = new BackLink(req);
                ButtonList buttonList = new ButtonList();

                // The hidden fields carry the ids so a page reached through childLink can come
                // back to this same comparison; 5000 is only the initial buffer capacity.
                StringBuffer strIOParams = new StringBuffer(5000);
                strIOParams.append("<input type=hidden name=doit value=\"" + StringUtils.escapeForHTML(strActionId) + "\">\n"
                    + "<input type=hidden name=src_item_id value=" + nSrcItemId + ">\n"
                    + "<input type=hidden name=col_area_item_id value=" + nColAreaItemId + ">\n"
                    + "<input type=hidden name=src_catalog_id value=" + nSrcCatalogId + ">\n"
                    + "<input type=hidden name=col_area_id value=" + nColAreaId + ">\n");

            	// childLink is passed to the form and script of both web actions near the end of
            	// the body, so pages they open can link back here.
            	BackLink childLink =
            		backLink.addNewLink(Tools.getURL(a, subMenu),
                                                        "Col Area Item Differences",
                                                            strIOParams.toString());

				ICollaborationArea colArea = a.getWorkflowMgr().
					getCollaborationAreaById(nColAreaId);
				// The container type decides the comparison: items of a catalog, or categories of
				// a category tree.
				boolean bCatColArea = colArea.isContainerTypeCatalog();
				ICategoryTree colAreaHier = null;
				ICatalog colAreaCat = null;

				ICategoryTree sourceHier = null;
				ICatalog sourceCat = null;

				IEntry sourceItem = null;
				IEntry oppItem = null;
				String strFromVersionName = "";
				String strToVersionName = "";

				// Catalog case: the left side is the collaboration-area item with id
				// nColAreaItemId. The right side is item nSrcItemId from the current version of
				// the source catalog, labelled with that version's display name. In event mode
				// both sides read the collaboration-area item, and the labels name the steps.
				if (bCatColArea)
				{
					colAreaCat = (ICatalog) colArea.getContainer();
					sourceCat = a.getCatalogMgr().getCatalogByIdVersion(nSrcCatalogId,
						trigo_content.common.Catalog.CURRENT);
					strFromVersionName = "Item in Col Area";

					IEntry itemToPrint = null;
					if (bGetHistoryEntry)
					{
						strFromVersionName = "Item in '" + strFromStepName + "' Step";
						itemToPrint = colAreaCat.getItemById(nColAreaItemId);
					}
					else
					{
						itemToPrint = colAreaCat.getItemById(nColAreaItemId);
					}

					strToVersionName = a.getCatalogMgr().getVersionDisplayName(sourceCat,
						trigo_content.common.Catalog.CURRENT);
					strToVersionName += " of item in src catalog";

					IEntry oppItemToPrint = null;
					if (bGetHistoryEntry)
					{
						strToVersionName = "Item in '" + strToStepName + "' Step";
						oppItemToPrint = colAreaCat.getItemById(nColAreaItemId);
					}
					else
					{
						oppItemToPrint = sourceCat.getItemById(nSrcItemId);
					}

					sourceItem = itemToPrint;
					oppItem = oppItemToPrint;
				}
				else
				{
					// Hierarchy case: the same scheme with categories. The right side is loaded
					// only when nSrcItemId is not -1; otherwise oppItem stays null.
					colAreaHier = (ICategoryTree) colArea.getContainer();
					sourceHier = a.getCatalogMgr().getCategoryTreeByIdVersion(nSrcCatalogId,
						austin.gendb.GenCtgCtrPartTable.CURRENT);
					strFromVersionName = "Category in Col Area";

					IEntry catToPrint = null;
					if (bGetHistoryEntry)
					{
						strFromVersionName = "category in '" + strFromStepName + "' Step";
						catToPrint = colAreaHier.getCategory(nColAreaItemId);
					}
					else
					{
						catToPrint = colAreaHier.getCategory(nColAreaItemId);
					}

					strToVersionName = a.getCatalogMgr().getVersionDisplayName(sourceHier,
						austin.gendb.GenCtgCtrPartTable.CURRENT);
					strToVersionName += " of category in src hierarchy";

					IEntry oppCatToPrint = null;
					if (nSrcItemId != -1)
					{
						if (bGetHistoryEntry)
						{
							strToVersionName = "category in '" + strToStepName + "' Step";
							oppCatToPrint = colAreaHier.getCategory(nColAreaItemId);
						}
						else
						{
							oppCatToPrint = sourceHier.getCategory(nSrcItemId);
						}
					}

					sourceItem = catToPrint;
					oppItem = oppCatToPrint;
				}


				// Union of the attribute nodes of both entries, used as the row list of the
				// comparison table.
				HashSet hsAllAttributes = sourceItem.getUnionOfAttributes(oppItem);

				String strTitlePrefix = "";
				String[] rowSourceItemDetails = null;

				TableBean tbSourceItemDetails = null;

				// Event mode: a two-column table of the event's attributes. Each value becomes its
				// own row, so a multi-valued attribute gives several rows under the same name.
				if (bGetHistoryEntry)
				{
					strTitlePrefix = "Event Details";
					String strTitle = strTitlePrefix + "";
					rowSourceItemDetails = new String[] {"Attribute", "Value"};

					tbSourceItemDetails = new TableBean(req, a, subMenu,
                            strTitle,
                            2, rowSourceItemDetails,
                            null,
                            "");

                    tbSourceItemDetails.setMsgIfEmpty("No details found");

                    Iterator itHmHistoryAttrs = hmHistoryAttrs.entrySet().iterator();
                    while (itHmHistoryAttrs.hasNext())
                    {
                        Map.Entry entry = (Map.Entry) itHmHistoryAttrs.next();
                        String strAttrName = (String) entry.getKey();
                        ArrayList vAttrValList = (ArrayList) entry.getValue();
                        if (vAttrValList != null && vAttrValList.size() > 0)
                        {
                            for (int i = 0; i < vAttrValList.size(); i++)
                            {
                                String strAttrVal = (String) vAttrValList.get(i);
                                String strValueCell = strAttrVal;

                                // ENTRY_DIFFERENCES holds XML. Each "Node" child becomes a row of
                                // Path, OldValue and NewValue in a nested table. The nested
                                // table's HTML goes into the value cell unescaped, while other
                                // values are HTML-escaped.
                                if ("ENTRY_DIFFERENCES".equals(strAttrName))
                                {
                                    String[] row = {"Path", "Old Value", "New Value"};

                                    TableBean tb = new TableBean(req, a, subMenu,
                                            "Differences",
                                            3, row,
                                            null,
                                            "");

                                    Document doc = XMLUtils.read(new StringReader(strAttrVal), false);
                                    AustinNode eventNode = new AustinNode(doc);
                                    AustinNode[] nodes = eventNode.getNodes("Node", false);
                                    if (null != nodes)
                                    {
                                        for (int iNode = 0; iNode < nodes.length; iNode++)
                                        {
                                            String strPath = nodes[iNode].getValue("Path");
                                            String strOldValue = nodes[iNode].getValue("OldValue");
                                            String strNewValue = nodes[iNode].getValue("NewValue");

                                            // The same row array is refilled for every node before
                                            // it is added.
                                            row[0] = strPath;
                                            row[1] = strOldValue;
                                            row[2] = strNewValue;

                                            tb.addRow(row);
                                        }
                                    }

                                    strValueCell = tb.displayTable();

                                    rowSourceItemDetails[0] = strAttrName;
                                    rowSourceItemDetails[1] = strValueCell;
                                }
                                else
                                {
                                    rowSourceItemDetails[0] = strAttrName;
                                    rowSourceItemDetails[1] = StringUtils.escapeForHTML(strValueCell);
                                }

                                tbSourceItemDetails.addRow(rowSourceItemDetails);
                            }
                        }
                    }
				}
				else
				{
					// Comparison mode: one row per attribute with the collaboration-area value and
					// the source value side by side.
					strTitlePrefix = "Item differences between the " +
					"collaboration area and the source catalog item";
					String strTitle = strTitlePrefix + "";
					String[] row = {"Attribute", strFromVersionName, strToVersionName};

					tbSourceItemDetails = new TableBean(req, a, subMenu,
                            strTitle,
                            3, row,
                            null,
                            "");

                    tbSourceItemDetails.setMsgIfEmpty("No history found");

					Iterator itUniqueAttr = hsAllAttributes.iterator();
					while(itUniqueAttr.hasNext())
					{
						// Grouping attributes and localized attributes are skipped, so only plain
						// leaf values are compared.
						EntryNode en = (EntryNode) itUniqueAttr.next();
						INode in = en.getNode();
						if (in.getAttrType() == BasicTypeEnum.GROUPING_ENUM
                        || in.isLocalized())
						{
							continue;
						}

						String strPath = en.getPath();
						String strAttrName = en.getNode().getEntryNodeDisplayName(a);

						row[0] = strAttrName;

                        if (bGetHistoryEntry)
                        {
                            if (hmFromEntryTree.containsKey(strAttrName))
                            {
                                String[] rowAttr = (String[]) hmFromEntryTree.get(strAttrName);
                                row[1] = "<b>" + rowAttr[0] + "</b>";
                                row[2] = "<b>" + rowAttr[1] + "</b>";
                            }
                            else
                            {
                                row[1] = "" + sourceItem.getAttributeValueUsingPath(strPath);
                                row[2] = "" + oppItem.getAttributeValueUsingPath(strPath);
                            }
                        }
                        else
                        {
                            // Concatenating with "" turns a null value into the text "null". A
                            // missing opposite entry (null oppItem) gives an empty right-hand
                            // cell.
                            row[1] = "" + sourceItem.getAttributeValueUsingPath(strPath);
                            row[2] = (null == oppItem) ? "" : "" + oppItem.getAttributeValueUsingPath(strPath);
                        }

                        if (row[1] == null && row[2] == null)
                        {
                            row[1] = "";
                            row[2] = "";
                        }
                        else if (row[1] == null)
                        {
                            row[1] = "";
                            row[2] = "<b>" + row[2] + "</b>";
                        }
                        else if (row[1] == null)
                        {
                            row[1] = "<b>" + row[1] + "</b>";
                            row[2] = "";
                        }
                        else if (!row[1].equals(row[2]))
                        {
                            row[1] = "<b>" + row[1] + "</b>";
                            row[2] = "<b>" + row[2] + "</b>";
                        }

						tbSourceItemDetails.addRow(row);
					}

					// Catalog areas get one extra row listing the categories each item is mapped
					// to. Any failure, such as an entry that is not an IItem, only logs an error
					// and leaves the row out.
					if (bCatColArea)
					{
						try
						{
							IItem itemSourceItem = (IItem) sourceItem;
							IItem itemOppItem = (IItem) oppItem;
							row[0] = "<b>" + "List of categories item appears in" + "</b> ";

	    					ArrayList alColAreaCats = itemSourceItem.getCategories();
    						ArrayList alSrcCats = itemOppItem.getCategories();

                            row[1] = getCategoriesTable(a, req, alColAreaCats);
                            row[2] = getCategoriesTable(a, req, alSrcCats);
                            tbSourceItemDetails.addRow(row);
						}
						catch (Exception exp)
						{
							Logger logger = Logger.getLogger("jsp.col_area_item_differences");
							logger.error("Error displaying categories in item differences");
						}
					}
                }

                // Step history table: seven columns, the last holding the per-event view button or
                // "-".
                String[] row = {"Date", "Step path", "Username",
                	"Event", "Exit Value", "Comment", "Action"};

				TableBean tb = new TableBean(req, a, subMenu,
						"Item Step History",
         	           	7, row,
         	           	null,
         	           	"");

				colArea.getWorkflow();
				// History is looked up by collaboration-area name, workflow name and the left
				// entry's primary key, then turned into a list whose order is the one
				// buildArrayListFromHashMap returns.
				HashMap hmSteps = ColAreaHistory.getColAreaEntryHistory(a,
					colArea.getName(), ((INamed) colArea.getWorkflow()).getName(), sourceItem.getPrimaryKey());
				ArrayList al = ScriptUtils.buildArrayListFromHashMap(hmSteps);

				for (int i=0; i<al.size(); i++)
				{
					ButtonList bl = new ButtonList();
                    GenWflCehCollEntryHistory gwBean =
						(GenWflCehCollEntryHistory) al.get(i);

					String strDate = a.getDateContext().formatJava4HtmlDateTime(gwBean.getDate());
                    String strEntryStepPath = gwBean.getStepPath();
		            String strUserName = gwBean.getUserName();
		            String strEvent = gwBean.getEvent();
                    int nEntryCehId = gwBean.getId();

					IAttributes attrs = Attributes.unflatten(gwBean.getData());
					HashMap hmAttribs = attrs.getAll();
             	    // The per-row button reopens this page in event mode for that row's step path
             	    // and history id.
             	    ColAreaHistoryEventWA colAreaHistoryEventWA2 = new
             	    	ColAreaHistoryEventWA(a, nSrcCatalogId, nColAreaId, nSrcItemId,
                                    nColAreaItemId, strEntryStepPath, nEntryCehId);
             	    bl.addButton(colAreaHistoryEventWA2.getSubmit(true));

             	    // Rows whose attributes show no differences keep "-" instead of the button
             	    // markup.
             	    String strViewChanges = "-";

             	    // Offer the view button only if hmAttribs holds differences
             	    if (null != hmAttribs)
             	    {
             	    	boolean bHasDifferences = hasDifferences(hmAttribs);

             	    	if (bHasDifferences)
             	    	{
      	       	    	System.out.println("hmAttribs = " + hmAttribs);
		                strViewChanges = bl.toString();
         	            }
         	        }

		            String strComment = attrs.getValue("COMMENT");
		            String strExitValue = attrs.getValue("EXIT_VALUE");

		            // A missing comment or exit value is shown as an empty cell instead of the
		            // text "null".
		            if (strComment == null)
		            	strComment = "";

		            if (strExitValue == null)
		             strExitValue = "";

		            row[0] = strDate;
		            row[1] = StringUtils.escapeForHTML(strEntryStepPath);
		            row[2] = StringUtils.escapeForHTML(strUserName);
		            row[3] = StringUtils.escapeForHTML(strEvent);
		            row[4] = "<center>" + StringUtils.escapeForHTML(strExitValue) + "</center>";
		            row[5] = "<center>" + StringUtils.escapeForHTML(strComment) + "</center>";
                    // The action cell goes into the last column, so it stays last if columns are
                    // added in between.
                    row[row.length-1] = "<center>" + strViewChanges + "</center>";

					tb.addRow(row);
				}

				// Output order: the details or comparison table first, then the history table,
				// then the forms and buttons.
				out.println(tbSourceItemDetails.displayTable());
				out.println("<p>");

				// In event mode a button returns to the comparison view; the empty step path given
				// to the web action is what selects comparison mode.
				if (bGetHistoryEntry)
				{
					ViewColAreaItemDiffsWA viewColAreaItemDiffsWA3 = new ViewColAreaItemDiffsWA(a, nSrcCatalogId, nColAreaId, nSrcItemId, nColAreaItemId, "");
					viewColAreaItemDiffsWA3.setAlt("Item differences of the current item in the collaboration area with that in the source catalog");
	                buttonList.addButton(viewColAreaItemDiffsWA3.getSubmit(true));
				}

				out.println(tb.displayTable());
				out.println("<p>");

                // The close button shuts the popup window with script instead of submitting a
                // form.
                buttonList.addButton(UtilBean.getSubmitButtonJS(a, a.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW),
                    "Return to main window", "onclick='self.close(); return false'", true));

        out.write("\n\n\n\n\n\n\n\n");
        // Prints the forms and scripts that the tables and both web actions submit through, linked
        // back via childLink.
        out.print(TableBean.displayForm(a, req, subMenu));
        out.write("\n\n");
        out.print(ViewColAreaItemDiffsWA.getFormAndJS(a, childLink));
        out.write("\n");
        out.print(ColAreaHistoryEventWA.getFormAndJS(a, childLink));
        out.write("\n");
        out.print(a.getGUIContext().getLook().getScroller(subMenu, buttonList));
        out.write("\n");
        out.print(buttonList);
        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n\n<!-- start footer -->\n\n");
                }
           	else
                {
                // Privilege warning for an invalid context; the flag is then set back to valid,
                // because the context lives in the session and would otherwise block later pages.
                out.println(a.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                out.println("You do not have privilege to access this page.<br>");
                out.println(a.getGUIContext().getLook().endParagraph());

                a.setValid(true);
                }

         a.getPerfLog().end("Page::Body::" + a.getPageURL(subMenu));
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                            try
                            {
                                // Stops the timer and appends the server time to the client's
                                // sPerformance string; any failure here is only printed so the
                                // footer still renders.
                                timer.stop();
                                out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                                AustinPerformance.update(subMenu, timer.getDiff());
                            }
                            catch (Throwable exp)
                            {
                                exp.printStackTrace();
                            }
        out.write("\n// alert(sPerformance);\n</script>\n\n");
        out.println(a.getGUIContext().getLook().displayBottomRow(subMenu));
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
                    catch (Throwable exp)
                    {
                        // By default the error output is a script that sends the top window to the
                        // static error page. Exceptions that are not AustinException are logged.
                        // With exception_visible set to "true" and an Austin context, the stack
                        // trace is shown through showError instead. The finally clause prints
                        // whichever script was built, even if building it failed.
                        String strRedirectScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(a, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
                        try
                        {
                            if (!(exp instanceof AustinException))
                                Logger.getLogger("jsp.footer").error("Not an AustinException", exp);

                            if ("true".equals(Configuration.getValue("exception_visible", ""))
                                && a.isAustin())
                            {
                                CharArrayWriter caw = new CharArrayWriter(1000);
                                PrintWriter pw = new PrintWriter(caw);
                                exp.printStackTrace(pw);
                                strRedirectScript = UtilBean.showError(a, caw.toString());
                                pw.close();
                            }
                        }
                        catch (Throwable ignore)
                        {
                        }
                        finally
                        {
                            out.println(strRedirectScript);
                        }
                    }
                    finally
                    {
                        // Cleans up the DB context, closes the page perf section, then dumps the
                        // perf log inside a transaction and commits. A failure rolls back and is
                        // logged, and cleanUp runs again in every case.
                        try {
                            a.getDBContext().cleanUp();
                            a.getPerfLog().end("Page::" + a.getPageURL(subMenu));
                            a.getDBContext().useTransaction();
                            a.getPerfLog().dump();
                            a.getDBContext().commit();
                        } catch (Throwable exp) {
                            a.getDBContext().rollback();
                            exp.printStackTrace();
                            Logger.getLogger("jsp.footer").error("Performance: rollback", exp);
                        } finally {
                            a.getDBContext().cleanUp();
                        }
                        // Releases the thread registration made at the start of the body, on
                        // success and on failure.
                        FuzaoThread.unregisterThread();
                    }

    // Without a pending forward URL the response ends here with the page already written.
    if (null == a || null == a.getGUIContext() || !a.getGUIContext().isJSPForwardSet())
    {
        out.write("\n");
        out.write("\n");
        out.write("\n");
        return;
    }

    // Builds a query string from the forward parameters, "?" before the first and "&" before the
    // rest: {id=5, mode=x} gives "?id=5&mode=x" in the map's iteration order, with values appended
    // as they are.
    StringBuffer sbParams = new StringBuffer("");
	HashMap hmParams = a.getGUIContext().getJSPForwardParams();
    if (null != hmParams && hmParams.size() > 0) {
        int iParamNumber = 0;
        Iterator itParams = hmParams.entrySet().iterator();
        while (itParams.hasNext())
        {
            Map.Entry entry = (Map.Entry) itParams.next();
            String strParamName = (String) entry.getKey();
            String strValue = (String) entry.getValue();
            if (iParamNumber == 0)
            {
                sbParams.append("?").append(strParamName).append("=").append(strValue).append("");
            }
            else
            {
                sbParams.append("&").append(strParamName).append("=").append(strValue).append("");
            }

            iParamNumber++;
        }
    }

    // The buffered page output is discarded so only the forward target's output reaches the
    // client.
    out.clear();
    pageContext.forward(a.getGUIContext().getJSPForwardURL() + sbParams.toString());

    } catch (Exception ex) {
      // Other exceptions clear the buffer and go to the page context's error handling; Errors are
      // rethrown as they are and any other Throwable is wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
      throw error;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // The writer is flushed and the page context released on every path, including the login
      // forward and exceptions.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
