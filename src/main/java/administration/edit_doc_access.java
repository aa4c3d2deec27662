/*
 * Renders an HTML page for viewing or changing which access control group (object group) a
 * document store entry belongs to. _jspService gets or creates the session-scoped context and
 * forwards to login when its security context is invalid. It then checks page privileges, applies
 * an optional locale, logs the visit, and writes a head with session-timeout scripts and a
 * breadcrumb path. The body acts on the doit, doc_path and object_group_id parameters. It loads
 * the document, or saves it in a transaction, then renders a table with a group drop-down or the
 * group name. The footer reports timings, stores the performance log in its own transaction, and
 * may forward to a URL kept in the GUI context.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.ctrls.SecurityCtrls;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.Exp;
import austin.web.webactions.gen.EditObjectGroupWA;
import austin.web.webactions.gen.NewObjectGroupWA;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.SelectIdCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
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

import trigo_docstore.interfaces.IDoc;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Servlet whose _jspService handles each request; the only per-instance state is the init flag, so
 * all request data lives in locals and in the session-scoped context.
 */
public class edit_doc_access extends HttpJspBase {

    /**
     * Identifies this page to the context: the page URL, id, title, menu, privilege checks,
     * activity log and performance report are all looked up by this value. It is static and not
     * final, so every instance shares one value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_EDIT_DOC_ACCESS;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/edit_doc_access.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    /**
     * Flipped once by the synchronized _jspx_init, so the init body runs at most once per
     * instance.
     */
    private boolean _jspx_inited = false;

    /**
     * Replaces the five HTML-special characters with entities and copies every other character
     * unchanged; for example a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. It is used for the doit
     * hidden values and the document path cell. s must not be null because s.length() is called
     * first.
     */
    private static String escapeHtml(String s)
    {
        // Sized to the input length as a starting capacity; the buffer grows when entities make
        // the result longer.
        StringBuffer oBuf = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<': oBuf.append("&lt;"); break;
                case '>': oBuf.append("&gt;"); break;
                case '&': oBuf.append("&amp;"); break;
                case '"': oBuf.append("&quot;"); break;
                case '\'': oBuf.append("&#39;"); break;
                default: oBuf.append(c);
            }
        }
        return oBuf.toString();
    }

    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * The outer try routes any Exception to handlePageException after clearing the buffer,
     * rethrows Errors, and wraps other Throwables in ServletException. Its finally always flushes
     * the writer and releases the page context, including after the early return to the login
     * page.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error page, a session is required, an 8192-byte buffer, and autoflush
            // on. The later out.clear() calls before forwarding only work while this buffer has
            // not yet been flushed to the client.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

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



            // To avoid caching at the browser. This will work at all HTTP/1.1 browsers
            response.setHeader( "Pragma", "no-cache"); // HTTP/1.0 caches might not implement Cache-Control and might only implement Pragma: no-cache
            response.setHeader( "Expires", "-1");
            response.setHeader( "Cache-Control", "no-cache");




            out.write("\n\n");
            out.write("\n\n");


            // Replaces the ISO-8859-1 content type set above with the charset from
            // Const.CHARSET_VALUE, which the meta tag in the head prints as well.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write("\n");



            // the context is kept in the user session
            AustinContext ctx = null;
            boolean bInitializedAustinContext = false;
            // Locking the session keeps two concurrent requests of the same session from each
            // creating a context and storing a different one. The context is loaded through this
            // class's class loader, and a creation failure becomes a ServletException.
            synchronized (session)
            {
                ctx = (AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
                if (ctx == null)
                {
                    bInitializedAustinContext = true;
                    try
                    {
                                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    }
                    catch (Exception exc)
                    {
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx",ctx,PageContext.SESSION_SCOPE);
                }
            }



            out.write("\n");



            // An invalid security context sends the user to the login page. The requested URI is
            // first validated by the GUI context and stored as the forward target, so login can
            // return here. Buffered output is then discarded and the method returns before any
            // page body is written.
            if (!ctx.getSecurityContext().isValid())
            {
                /* store the original request object */
                HttpServletRequest origRequest = new FuzaoRequest( request ) ;

                /* get the gotoURL from the request, validated for this user */
                String   gotoURL = ctx.getGUIContext().validateGotoURL( origRequest.getRequestURI() );

                /* set the attribute in the context to indicate the page to be redirected to */
                ctx.getGUIContext().setJSPForwardURL( gotoURL );
                out.write("\n");



                    // Discards the whitespace written so far; this succeeds because that output is
                    // still within the unflushed buffer.
                    out.clear();
                    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                    return;

            }


            // register the page URL in FuzaoThread.
            try
            {
                // Registers this page's URL with the thread at the start; the matching
                // unregisterThread call runs in the finally block after the footer. Everything in
                // this try is covered by the catch that prints an error redirect.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                // Then wrap it up in the wrapper
                FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

                // Resets the per-request performance log and opens the page-wide measurement,
                // which the finally block closes before dumping the log.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // True only when this page is none of the exempt pages listed and the user lacks
                // the "<pageId>__view" action. For example, a user without the view action for
                // this page's id gets true, and every check below must also pass before content is
                // shown.
                boolean bAccessDenied = ((
                                          (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                                          && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                                          && !(ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
                                         )
                                          && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                                          && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
                                          && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                                          && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) );

                // Pages flagged as restricted by the context are denied whenever the isAustin()
                // check fails.
                boolean bAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

                // A denied request is not stopped here. It only marks the context invalid, and the
                // body later prints a warning instead of the content. Pages whose id starts with
                // "HELP_" (indexOf returns 0 only for a prefix) are never marked.
                if (bAccessDenied || bAustinOnly)
                {
                    // the access to the page must be denied
                    //now let's see if we're visiting any page from help menu, if so then feel free to access them.
                    if(ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                    {
                        ctx.setValid(false);
                    }
                }

                // set the current submenu as maintained by guiContext
                ctx.getGUIContext().setCurrentSubMenu(subMenu);


                // Used as the logged company when the isAustin() check holds; otherwise the
                // security context's own company id is logged.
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
                out.write("\n");
                out.write("\n");
                // Client start time that the footer script subtracts to report client
                // milliseconds; the later identical script assigns it again, so that later time is
                // the one measured from.
                out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
                out.write("\n");
                out.write("\n");
                out.write("<script language=\"JavaScript\">\n");
                out.write("    var pagectx = new Object();\n");
                out.write("</script>\n");
                out.write("\n");
                out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");


            // variable used for calculating performance
            AustinTimer timer = new AustinTimer();


            //
            // Save locale for access through the context...
            //
            if(null != fuzaoRequest.getParameter("locale"))
            {
                // we got it
                String sLocale = fuzaoRequest.getParameter("locale");

                String sLanguage = "";
                String sCountry = "";
                String sVariant = "";


                StringTokenizer aST = new StringTokenizer(sLocale, "_");
                if(aST.hasMoreTokens())
                {
                    sLanguage = aST.nextToken();
                    if(aST.hasMoreTokens())
                    {
                        sCountry = aST.nextToken();
                        if(aST.hasMoreTokens())
                        {
                            sVariant = aST.nextToken();
                        }
                    }
                }


                // set that in the context
                ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
            }

            // Bit 0 of the log flag turns visit logging on. A flag of 3 gives 3 & 1 = 1 and logs,
            // while a flag of 2 gives 0 and does not.
            if (1 == (ctx.getSecurityContext().getLogFlag() & 1))
            {
                    // log that we're visiting the page
                int userId = ctx.getSecurityContext().getUserId();

                int lCpyId = (ctx.isAustin())
                             ? companyId
                             : ctx.getSecurityContext().getCompanyId();

                // One row per visit holding the user, company, page id and current time. A failed
                // insert throws into the catch that prints the error redirect.
                GenSecLogUseractivity aLog = new GenSecLogUseractivity(userId, lCpyId, subMenu, new Date() );
                    GenSecLogUseractivityTable.insert(ctx, aLog);
            }



            ctx.getLocalContext().setPage(subMenu);

            ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

            // The look is rebuilt before the head prints getLook().getStyleSheet(), so a
            // display_look parameter already affects this response.
            if (fuzaoRequest.getParameter("display_look") != null)
            {
                // build look
                ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
            }


            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("<html>\n");
            out.write("<head>\n");
            out.write("<title>");
            out.print(Tools.displayTitle(ctx, subMenu));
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

            /* write out the JS code to prevent timeout when user POSTS form */
            /* first, get the max inactive interval before the session times out */
            int nMaxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); // 30 minutes by default
            /* warn a sixth of the interval (in seconds) before the time-out */
            int nBeginWarningTime = nMaxInactiveInterval / 6 ;

            out.write("\n");
            // Browsers flagged IE4 get a hidden iframe and a GET form that targets it. Other
            // browsers get a popup that writes its own form and confirm prompt. In both cases,
            // when the time since the last post is below the threshold, the timer is re-armed for
            // the remaining milliseconds, and after a reset it is re-armed for a full threshold.
            out.write("<script language=\"JavaScript\">\n");
            out.write("\n");
            out.write("\n");
            out.write("    setLastPostTime();\n");
            out.write("    function resetTrigoSessionIE4()\n");
            out.write("    {\n");
            out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
            out.write("        if (timeSinceLastPost >= ");
            out.print(( nMaxInactiveInterval - nBeginWarningTime ) * 1000);
            out.write(")\n");
            out.write("        {\n");
            out.write("            if (window.confirm(\"Your session will time-out in ");
            // Integer division gives whole minutes in the message. For example, an interval of
            // 1000 s gives a warning time of 166 s, which is shown as 2 minutes.
            out.print(nBeginWarningTime / 60);
            out.write(" minutes. Would you like to reset your session with the server?\"))\n");
            out.write("            {\n");
            out.write("                var f = document.reset_session_form;\n");
            out.write("                f.submit();\n");
            out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print(( nMaxInactiveInterval - nBeginWarningTime ) * 1000);
            out.write(");\n");
            out.write("            }\n");
            out.write("        }\n");
            out.write("        else\n");
            out.write("        {\n");
            out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print(( nMaxInactiveInterval - nBeginWarningTime ) * 1000);
            out.write("-timeSinceLastPost);\n");
            out.write("        }\n");
            out.write("    }\n");
            out.write("\n");
            out.write("    function resetTrigoSessionPopup(a) {\n");
            out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
            out.write("        if (timeSinceLastPost >= ");
            out.print(( nMaxInactiveInterval - nBeginWarningTime ) * 1000);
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
            out.print(nBeginWarningTime / 60);
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
            out.write("            reset_session_window.document.writeln('    {');\n");
            out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
            out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print(( nMaxInactiveInterval - nBeginWarningTime ) * 1000);
            out.write(");');\n");
            out.write("            reset_session_window.document.writeln('    }');\n");
            out.write("            reset_session_window.document.writeln('<\\/script>');\n");
            out.write("            reset_session_window.document.writeln('</body></html>');\n");
            out.write("            reset_session_window.close();\n");
            out.write("        }\n");
            out.write("        else\n");
            out.write("        {\n");
            out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print(( nMaxInactiveInterval - nBeginWarningTime ) * 1000);
            out.write("-timeSinceLastPost);\n");
            out.write("        }\n");
            out.write("    }\n");
            out.write("\n");
            out.write("    if (IE4)\n");
            out.write("    {\n");
            out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
            out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
            out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
            out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print(( nMaxInactiveInterval - nBeginWarningTime ) * 1000);
            out.write(");\n");
            out.write("    }\n");
            out.write("    else\n");
            out.write("    {\n");
            out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print(( nMaxInactiveInterval - nBeginWarningTime ) * 1000);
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

                    // Builds the breadcrumb from the current page outward. Each step up the menu
                    // tree puts the parent's link and a separator in front of what was built so
                    // far. Example with C under B under A: "C", then "B | C", then "A | B | C".
                    // All links target the frame named rightframe.
                    StringBuffer oPathTable = new StringBuffer();
                    StringBuffer oPathBuffer = new StringBuffer();
                    TopMenu2 oTopMenu = ctx.getMenu(subMenu);
                    IColorScheme oColorScheme = ctx.getGUIContext().getColorScheme(oTopMenu.getColorSchemeName());

                    oPathTable.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

                    // add the current menu
                    oPathBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                    oPathBuffer.append("<b><font color='#111111'>");
                    oPathBuffer.append(oTopMenu.getMainPageName(ctx)); // name of the current page
                    oPathBuffer.append("</font></b></td>");


                    //
                    // add a link for each parent menu
                    //
                    while(null != oTopMenu.getParentMenu())
                    {
                        oTopMenu = oTopMenu.getParentMenu();

                        // The top-level menu (the one without a parent) is labelled by its name,
                        // and intermediate menus by their main page name.
                        String sLinkName = (null == oTopMenu.getParentMenu()) ? oTopMenu.getName() : oTopMenu.getMainPageName(ctx);

                        // so now we have another level to show...
                        StringBuffer oSwap = oPathBuffer;
                        oPathBuffer = new StringBuffer();

                        oPathBuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                        oPathBuffer.append(ctx.getPageURL(oTopMenu.getMainPageId()));
                        oPathBuffer.append("'><b><font color='#111111'>");
                        oPathBuffer.append(sLinkName);
                        oPathBuffer.append("</font></b></a></td>");

                        // add a separator
                        oPathBuffer.append("<td valign='middle'>" + oColorScheme.getSeparatorImgTag(ctx) + "</td>");

                        oPathBuffer.append(oSwap);
                    }


                    oPathTable.append(oPathBuffer);
                    oPathTable.append("</tr></table>");





            out.write("\n");
            out.write("\n");
            out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
            out.write("\n");
            out.write("<script language='JavaScript'>\n");
            out.write("\n");
            out.write("var page_bookmark_mylinks_extra = '';\n");
            out.write("var page_bookmark_mylinks_title = '';\n");
            out.write("var page_bookmark_mylinks_submenu_id = '';\n");


                    // perform specific page bookmark stuff
                    if(ctx.getPageAddFlag(subMenu))
                    {
                        // build the string that must be added
                        String sBookmarkLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                                                "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                                                  ctx.getPageTitle(subMenu) +
                                               "</td></a>";

                        out.write("\n");
                out.write("   page_bookmark_mylinks_submenu_id = '");
                out.print( ctx.getPageId(subMenu));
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
                out.print(StringUtils.escapeForJS(sBookmarkLink));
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
            // The breadcrumb table is placed into the parent window's path_of_active_page element
            // inside a double-quoted script string. The HTML built above uses single-quoted
            // attributes for that reason.
            out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(oPathTable.toString());
            out.write("\";\n");
            out.write("    }\n");
            out.write("}\n");
            out.write("\n");
            out.write("</script>\n");
            out.write("\n");

                // Closes the header measurement and opens the body one, so header and body times
                // are logged separately.
                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


                // After showing the warning, validity is restored so later requests in this
                // session do not inherit the denial from this page.
                if (!ctx.isValid())
                {
                    out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );
                    out.println( "You do not have privilege to access this page.<br>" );
                    out.println( ctx.getGUIContext().getLook().endParagraph() );

                    // set the context back to a valid state after showing the message
                    ctx.setValid( true );
                }
                else
                {
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");

    // Recognised modes are edit, view, submit_edit and submit_add. Any other value, including the
    // empty default, neither loads nor saves and renders the table from the request's own doc_path
    // and object_group_id.
    String sDoIt = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
    boolean bViewMode = "view".equals(sDoIt);

    // Decoded to match the URLEncoder.encode used in the hidden fields, so a%2Fb becomes a/b. The
    // one-argument decode and encode methods use the platform default encoding.
    String sDocPath = URLDecoder.decode(StringUtils.checkString(fuzaoRequest.getParameter("doc_path"), ""));

    // -1 when the parameter is missing or not a number; the table later falls back to the default
    // group for ids that fail Checks.isObjectGroupIdValid.
    int nObjectGroupId = StringUtils.checkInt(fuzaoRequest.getParameter("object_group_id"), -1);


	IDoc oDocument = null;
    // Edit and view load the stored document. When it is found, its path and group replace the
    // request values. When it is not found, an error line is printed but the table is still
    // rendered with the request values.
    if ("edit".equals(sDoIt) || "view".equals(sDoIt))
	{
        oDocument = ctx.getDocStoreMgr().get(sDocPath, false);

        if (null == oDocument)
        {
            out.println( UtilBean.showError(ctx, "Did not find document in database!" ));
        }
        else
        {
            sDocPath = StringUtils.checkString(oDocument.getPath(), "");
            nObjectGroupId = oDocument.getObjectGroupId();
        }
    }
	else if ("submit_edit".equals(sDoIt) || "submit_add".equals(sDoIt))
    {
        // Saving runs in one transaction: commit on success, rollback in the catch. An exception
        // from create is swallowed here, and the document is taken as whatever create returned.
        try
        {
            ctx.getDBContext().useTransaction();

            try
            {
                oDocument = ctx.getDocStoreMgr().create(sDocPath, false);
            }
            catch (Exception exc) {} // ok, ignore

            // for edits we have to copy the columns:
            if ("submit_edit".equals(sDoIt) && Checks.isObjectGroupIdValid(nObjectGroupId)
                && ctx.getSecurityContext().hasAccess( ObjectActionInfo.Security__modify_roles_access))
            {
                oDocument.setObjectGroupId(nObjectGroupId);
            }


            if ("submit_edit".equals(sDoIt))
            {
                out.println( UtilBean.showResult(ctx, "Docstore security access successfully modified." ));
            }
            else
            {
                out.println( UtilBean.showResult(ctx, "Docstore security access successfully added." ));
            }

            // continue in edit mode
            sDoIt = "submit_edit";
            nObjectGroupId = oDocument.getObjectGroupId();

            ctx.getDBContext().commit();
        }
        catch (Exception exc)
        {
            ctx.getDBContext().rollback();
            if ("submit_edit".equals(sDoIt))
            {
                out.println( UtilBean.showResult(ctx, "Docstore security access could not be modified successfully." ));
            }
            else
            {
                out.println( UtilBean.showResult(ctx, "Docstore security access could not be added successfully." ));
            }
        }
    }



    // The back link is built from the request. The detail link added below points back to this
    // page with hidden doit and doc_path fields. submit_edit is turned into edit so that returning
    // reloads the document instead of resubmitting the save.
    BackLink oBackLink = new BackLink(fuzaoRequest );

    String sNewDoIt = sDoIt;
    if (sNewDoIt.equals("submit_edit"))
    {
        sNewDoIt = "edit";
    }

	// back link to this detail page
	BackLink oDetailBackLink = oBackLink.addNewLink( Tools.getURL(ctx, subMenu), " Docstore Access Detail",
                                          "<input type=hidden name=doit value='" + escapeHtml(sNewDoIt) + "'>" +
                                          "<input type=hidden name=doc_path value='" + URLEncoder.encode(sDocPath) + "'>");

	ButtonList oButtonList = new ButtonList();
	oButtonList.addFirstButton( oBackLink.displayBackButton(ctx) );


	// Collects the controls whose validation script is printed in the page's closing script block.
	Form oForm = new Form( ctx, "doc_access_detail_form");



	// The form wraps the table only outside view mode. The doc_path value is unquoted in the
	// second hidden field, which works because URLEncoder output contains no spaces (a space
	// becomes +).
	if (!bViewMode)
 	{



	out.println( "<form method='post' name='doc_access_detail_form' action='" + Tools.getURL(ctx, subMenu) + "' " +
                  "onsubmit='return check_organization_detail_form();'>");




	out.println( "<input type=hidden name=doit value='" + escapeHtml(sDoIt) + "'>" +
                 "<input type=hidden name=doc_path value=" + URLEncoder.encode(sDocPath) + ">" +
                 oBackLink.getIntoForm() );

	}


    // Define the header and labels of the table to display
	String[] aHdr = new String[] { "Name", "Value" };
    String[] aRow = null;
    TableBean oTBLOrganization = new TableBean(fuzaoRequest, ctx, subMenu, "Docstore Access Details", aHdr.length, aHdr, null, "");

    aHdr[0] = "Document Name";
	aHdr[1] = escapeHtml(sDocPath);
	oTBLOrganization.addRow(aHdr);

    aHdr[0] = "Access Control Group";

    // A fallback to the default group applies only to the drop-down selection and the name lookup;
    // nObjectGroupId itself keeps its value.
    int nObjId = nObjectGroupId;

    if (!Checks.isObjectGroupIdValid(nObjId))
    {
        nObjId = ctx.getSecurityContext().getDefaultObjectGroupId();
    }

    GenSecObgObjectGroup oObgObj = null;
    // A failed group lookup is ignored, which leaves the displayed group name empty.
    try
    {
        oObgObj = GenSecObgObjectGroupTable.getById(ctx, nObjId);
    }
    catch(Exception exc) {} // ok, ignore

    String sAdditionalInfo = "";
    if (null != oObgObj)
    {
        sAdditionalInfo = oObgObj.getName();
    }

    boolean bModifyRolesAccess = ctx.getSecurityContext().hasAccess( ObjectActionInfo.Security__modify_roles_access);
    // Editable mode shows a group drop-down plus buttons to create a new group or edit the
    // selected one. Read-only mode, used for view or without the modify-roles privilege, shows
    // only the group name.
    if (!bViewMode && bModifyRolesAccess)
    {
        String sPreNameCtrl = "";
        String sPostNameCtrl = "";


        SelectIdCtrl oDropDown = SecurityCtrls.newDropDownObgs(ctx, "object_group_id", nObjId);

        oForm.addCtrl(oDropDown);


        String sNewObgSubmit = new NewObjectGroupWA(ctx).getSubmit(true);

        EditObjectGroupWA oEditObgWA = new EditObjectGroupWA(ctx, -1);

        // Exp wraps a browser expression, so the edit action reads the drop-down's current value
        // when clicked instead of a group id fixed at render time.
        oEditObgWA.setObgId( new Exp(oDropDown.getJSHandle() + ".value"));

        String sEditObgSubmit = oEditObgWA.getSubmit(true);


        // produce a certain line of controls
        sPreNameCtrl = "<table border=0><tr><td>";

        // Lays the controls out in one row of three cells: the drop-down, the new-group button,
        // and the edit button, which also closes the table.
        sNewObgSubmit = "</td>" + " <td>" + sNewObgSubmit + "</td>";

        sEditObgSubmit = " <td>" + sEditObgSubmit + "</td></tr></table>";



        aHdr[1] = sPreNameCtrl + oDropDown.toString() + sNewObgSubmit + sEditObgSubmit;

    }
    else
    {
        aHdr[1] = sAdditionalInfo;
    }
	oTBLOrganization.addRow(aHdr);


	// The commit button calls submit_doc_access_detail_form instead of submitting directly, so
	// doit is rewritten first. Its single cell spans three columns.
	if (!bViewMode) // submit button
	{
        String sSubmit = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='submit_doc_access_detail_form(); return false'", true);
        aRow = new String[] { "<center>" + sSubmit + "</center>" };
        String[] aColSpans = new String[] { "colspan=3" };
		oTBLOrganization.addRow( aRow, aColSpans);
	}

	// show recordlist
	out.println( oTBLOrganization.displayTable() );


	if (!bViewMode) // end edit form
	{
		out.println("</form>");
	}

	out.println( oButtonList.toString() );




            out.write("\n");
            out.write("\n");
            out.write("<script language=\"JavaScript\">\n");
            out.write("\n");
            // Only 'add' becomes submit_add; edit, an empty value, or any other value becomes
            // submit_edit, so the same form serves both saves.
            out.write("    function submit_doc_access_detail_form()\n");
            out.write("    {\n");
            out.write("        var f = document.doc_access_detail_form;\n");
            out.write("\n");
            out.write("        if(f.doit.value == 'add')\n");
            out.write("            f.doit.value = 'submit_add';\n");
            out.write("        else\n");
            out.write("            f.doit.value = 'submit_edit';\n");
            out.write("\n");
            out.write("        f.submit();\n");
            out.write("    }\n");
            out.write("\n");
            // Prints the validation script for the controls added to the form, which here can only
            // be the group drop-down.
            out.print(oForm.getJSValidationCode());
            out.write("\n");
            out.write("\n");
            out.write("</script>\n");
            out.write("\n");
            out.write("\n");
            // Hidden forms and scripts for the new and edit group actions. Passing the detail back
            // link lets those pages return here with the current doit and doc_path.
            out.print(NewObjectGroupWA.getFormAndJS(ctx, oDetailBackLink));
            out.write('\n');
            out.print(EditObjectGroupWA.getFormAndJS(ctx, oDetailBackLink));
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("<!-- start footer -->\n");
            out.write("\n");
                }

                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));




            out.write("\n");
            out.write("\n");
            out.write("<script>\n");
            out.write("if (null != initialTime)\n");
            out.write("{\n");
            out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
            out.write("}\n");


                // A failure while stopping the timer or updating the report is printed and
                // swallowed, so the footer and bottom row are still written.
                try
                {
                    // stop counting
                    timer.stop();

                    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

                    // update the performance report
                    AustinPerformance.update(subMenu, timer.getDiff());
                }
                catch(Throwable t2)
                {
                    t2.printStackTrace();
                }



            out.write("\n");
            out.write("// alert(sPerformance);\n");
            out.write("</script>\n");
            out.write("\n");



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
            catch (Throwable t)
            {
                // The default error output is a script that sends the top window to the static
                // error page. It is replaced by the stack trace only when exception_visible is
                // "true" and the isAustin() check holds. The finally prints whichever text was
                // set, even if building the trace failed.
                String sErrorForward = "<script language=\"JavaScript\">\n" +
                                       "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                                       "</script>\n";

                try
                {
                    if (!(t instanceof AustinException))
                    {
                        // Exceptions other than AustinException are logged with their stack trace
                        // before the error output is chosen.
                        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                    }


                    String sExceptionVisible = Configuration.getValue("exception_visible", "");


                    if ("true".equals(sExceptionVisible) && ctx.isAustin())
                    {
                        // The stack trace is captured into memory so it can be rendered as an
                        // error block inside the page.
                        CharArrayWriter oCAW = new CharArrayWriter( 1000 );
                        PrintWriter oPW = new PrintWriter( oCAW );
                        t.printStackTrace( oPW );

                        // render error page...
                        sErrorForward = UtilBean.showError(ctx, oCAW.toString());

                        oPW.close();
                    }
                }
                catch (Throwable t2)
                {
                    // do nothing
                }
                finally
                {
                    out.println(sErrorForward);
                }
            }
            finally
            {
                // Cleanup order: release the page's database work, close the page measurement,
                // then store the performance log in its own transaction and commit. A failure
                // there is rolled back and logged, and cleanUp runs again in every case.
                try
                {
                    ctx.getDBContext().cleanUp();

                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

                    ctx.getDBContext().useTransaction();

                    ctx.getPerfLog().dump();

                    ctx.getDBContext().commit();
                }
                catch (Throwable t3)
                {
                    ctx.getDBContext().rollback();
                    t3.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", t3);
                }
                finally
                {
                    // always clean up
                    ctx.getDBContext().cleanUp();
                }
                // Pairs with the registerJSP call at the start of the page.
                FuzaoThread.unregisterThread();
            }



                    // When a forward URL was set in the GUI context, the rendered page is
                    // discarded and the request is forwarded there. The stored parameters are
                    // joined as a query string: the first gets "?" and the rest "&", so {a=1, b=2}
                    // gives ?a=1&b=2, in HashMap iteration order. Names and values are appended
                    // without encoding.
                    if (ctx!= null
                        && ctx.getGUIContext()!= null
                        && ctx.getGUIContext().isJSPForwardSet()
                       )
                    {
                        // get the URL
                        StringBuffer oParameters = new StringBuffer("");
                        HashMap aDynamicParams = ctx.getGUIContext().getJSPForwardParams();

                        if (null != aDynamicParams && aDynamicParams.size() > 0)
                        {
                            Iterator aIT = aDynamicParams.entrySet().iterator();
                            int nCount = 0;
                            while(aIT.hasNext())
                            {
                                Map.Entry aSingleEntry = (Map.Entry) aIT.next();
                                String sPName = (String) aSingleEntry.getKey();
                                String sPValue = (String) aSingleEntry.getValue();
                                if (nCount == 0)
                                {
                                    oParameters.append("?" + sPName + "=" + sPValue + "");
                                }
                                else
                                {
                                    oParameters.append("&" + sPName + "=" + sPValue + "");
                                }

                                nCount++;
                            }
                        }

                        // make sure there is no text in the output stream
                        out.clear();


                        // out.clear() above throws IOException if the 8192-byte buffer was already
                        // flushed. That exception reaches the outer catch instead of this forward.
                        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + oParameters.toString());

                    }
                    else
                    {
            out.write("\n");
            out.write("\n");
            out.write("\n");
                    }
        }
            catch (Exception exc)
            {
                // Unwritten output is dropped before handlePageException renders the failure, so a
                // half-built page is not mixed with the error output.
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null)
                    pageContext.handlePageException(exc);
            }
            catch (Error err)
            {
                throw err;
            }
            catch (Throwable t)
            {
                throw new ServletException(t);
            }
            finally
            {
                // The flush and release run on every path, including the early return to the login
                // page and the forward.
                if (out instanceof JspWriterImpl)
                    ((JspWriterImpl)out).flush();
                if (_jspxFactory != null)
                {
                    _jspxFactory.releasePageContext(pageContext);
                }
            }




    }
}
