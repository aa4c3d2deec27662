/*
 * Renders and processes the catalog bulk item page. It finds or creates a session-scoped context,
 * sends unauthenticated users to the login page, checks view access, logs user activity, and
 * writes the page head with session-timeout scripts and a breadcrumb path. It then resolves the
 * catalog, category tree and category from request parameters and session beans, falling back to
 * getCategoryIdFromBackLink for the category. When doit ends in submit, existing, cloned or new
 * items are gathered and committed through ItemAction.submit_bulk; any other doit builds the set
 * from a pipe-delimited id list, and either way the result is shown through an ItemSetView form.
 * Failures in the page body become an error redirect script, and a finally block commits the
 * performance log, cleans up the database context and may forward to a URL stored in the GUI
 * context.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.CategoryTreeBean;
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
import austin.selectBeans.BackLink;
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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.common.CategorySelection;
import trigo_content.common.ItemDataSource;
import trigo_content.common.ItemSet;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.IItem;
import trigo_content.view.ItemAction;
import trigo_content.view.ItemSetView;

import trigo_element.interfaces.ITrigoObjectSet;
import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Each request runs through _jspService. The only instance field is the init flag, so per-request
 * state lives in locals and in the session-scoped context object.
 */
public class cat_bulk_edit extends HttpJspBase 
{
    /**
     * Set once by _jspx_init, which does nothing else; the flag is guarded by that method's
     * synchronization.
     */
    private boolean _jspx_inited = false;

    static final String cvsHeader   = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/cat_bulk_edit.jsp#1 $";
    static final String cvsTagName  = "$Name$";

// PAGE INFO BEGIN ------------------------------------------------------------
    static int subMenu = ResourceList.PAGE_OBJ_CAT_BULK_EDIT;

// PAGE INFO END --------------------------------------------------------------

//private definitions
    public int getCategoryIdFromBackLink(HttpServletRequest request)
    {
        // The back link is searched as plain text for a hidden selected_category input. For
        // example, a back link containing <input type=hidden name=selected_category value=42>
        // yields the text between the prefix and the next '>', which is "42", and
        // Checks.checkCategoryId turns that text into the id.
        String sBack = request.getParameter("sBackLink");
        // Returned unchanged when sBackLink is missing or holds no matching input, so the caller
        // can still recognize that no category was found.
        int id = Checks.CATEGORY_ID_DEFAULT_VALUE;

        if (sBack != null)
        {
            String sEntry = "<input type=hidden name=selected_category value=";
            int i = sBack.indexOf(sEntry);
            int j = -1;

            if (i != -1)
            {
                // The closing bracket is searched from the start of the match, so a '>' that
                // appears earlier in the back link is not picked up.
                j = sBack.indexOf(">", i);
                String sId = sBack.substring(i+sEntry.length(), j);

                id = Checks.checkCategoryId(sId);
            }
        }
        return id;
    }

     /**
      * Synchronized so that concurrent first requests set the flag only once; no other setup
      * happens here.
      */
     public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * The outer try owns the page context and the writer. The inner try, which starts at
     * registerJSP, wraps the page itself so that any Throwable becomes an error redirect script.
     * Its finally block commits performance data and cleans the database context before an
     * optional forward.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        try {

            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // A Latin-1 content type is set before the page context and writer exist; it is
            // replaced further down with the configured charset.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for session participation, an 8192-character buffer and autoflush. Buffering is
            // what allows out.clear() to discard output before the login forward and the final
            // forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            // These writes produce only whitespace; it sits in the buffer and is discarded if the
            // request is forwarded.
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

            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");

            // Replaces the Latin-1 content type with Const.CHARSET_VALUE; the meta tag in the head
            // repeats the same value.
            response.setContentType("text/html; charset=" +
                                  Const.CHARSET_VALUE);

            out.write("\n");

            AustinContext ctx = null;

            // Locking the session stops two concurrent requests of one session from each creating
            // and storing a separate context. The first request stores it, and later ones reuse
            // it.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    try {
                        // Beans.instantiate loads the class through this page's class loader. Any
                        // failure is rethrown as a ServletException that carries the cause.
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception exc) {
                        throw new ServletException (" Cannot create bean of class "+"austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }

            out.write("\n");

            // An invalid security context sends the user to login. The wrapped request's URI
            // passes through validateGotoURL and is stored as the GUI context's forward URL. The
            // buffer is then cleared so that no partial HTML precedes the forward, and the method
            // returns before the inner try, so none of its cleanup runs.
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
            {
                HttpServletRequest correctedRequest =
                    new FuzaoRequest(request);

                String url = ctx.getGUIContext()
                    .validateGotoURL(correctedRequest.getRequestURI());

                ctx.getGUIContext().setJSPForwardURL(url);

                out.write("\n");

                out.clear();

                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");




                return;
            }

            try {
            // Registers the current thread under this page's URL; unregisterThread in this try's
            // finally block pairs with it.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

            FuzaoRequest fReq = new FuzaoRequest(request);

            // The performance log is reset for each request. The Page:: section begun here is
            // ended in the finally block, and dump then writes the log under a transaction.
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

            // A page passes if it is the no-privilege or sign-out page, or if the user holds the
            // view action for its page id. For example, a page id of X means the action "X__view"
            // is looked up.
            boolean isValid =
                subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
                subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
                ((ISecurityAccessHandler) ctx.getSecurityContext())
                    .hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"));

             // The second expression widens access to a fixed set of page objects; for this page
             // it matters only when subMenu equals one of them.
             isValid = isValid ||
                subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
                subMenu == ResourceList.PAGE_OBJ_RENDERER ||
                subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
                subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;

            // Pages flagged by getPageAustinOnlyFlag are refused when ctx.isAustin() is false.
            boolean isAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

            // Denial does not stop processing here. It only clears the valid flag, which the body
            // section checks so it can print a warning instead of the form. Page ids that start
            // with HELP_ are exempt, because indexOf returns 0 for them.
            if ((!isValid || isAustinOnly) &&
                ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                ctx.setValid(false);
            }

            ctx.getGUIContext().setCurrentSubMenu(subMenu);

            // The context's company id, used for the activity log record when ctx.isAustin() is
            // true.
            int iCompanyId = ctx.getCompanyId();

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

// Records the client-side start time; the footer script subtracts it from the current time to
// report client render time.
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>");
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

 // Times the server side of the page; the footer stops it, prints the difference into the page and
 // passes it to AustinPerformance.update.
 AustinTimer timer = new AustinTimer(); 

            // Splits an optional locale parameter on underscores into language, country and
            // variant, leaving missing parts empty. For example, en_US gives language en, country
            // US and an empty variant, while a lone de sets only the language. An empty parameter
            // yields a locale with all three parts empty. The result is stored on the
            // session-scoped context.
            String strLocale = fReq.getParameter("locale");
    	    if (strLocale != null)
            {
                // if locale is set, store it
                String strCountry = "";
                String strLangCode = "";
                String strVariant = "";
                StringTokenizer strtok = new StringTokenizer(strLocale, "_");
                if (strtok.hasMoreTokens())
                {
                    strLangCode = strtok.nextToken();
                    if (strtok.hasMoreTokens())
                    {
                        strCountry = strtok.nextToken();
                        if (strtok.hasMoreTokens())
                        {
                            strVariant = strtok.nextToken();
                        }
                    }
                }
                Locale l = new Locale(strLangCode, strCountry, strVariant);
                ctx.getLocaleContext().setLocale(l);
            }


            // Bit 0 of the user's log flag turns on activity logging, so a flag of 1 or 3 logs and
            // a flag of 2 does not. Each logged view inserts one record with the user id, a
            // company id, the page and the current time. The company is the context's company id
            // when ctx.isAustin() is true, and the user's own company otherwise.
            if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
            {
                GenSecLogUseractivity logRecord =
                    new GenSecLogUseractivity(((IUserData) ctx.getSecurityContext()).getUserId(),
                                              (ctx.isAustin()) ? iCompanyId : ((IUserData) ctx.getSecurityContext()).getCompanyId(),
                                               subMenu,
                                               new Date());
                GenSecLogUseractivityTable.insert(ctx, logRecord);
            }
            // Records this page as the current page on the local context.
            ctx.getLocalContext().setPage(subMenu);


                // Times the header section; it ends just before the body section begins.
                ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

            // apply the requested display look
            if (null != fReq.getParameter("display_look"))
            {
                // The look is rebuilt before any styled output is written, so the stylesheet and
                // paragraph markup further down use the new look.
                ctx.getGUIContext().buildLook(fReq.getParameter("display_look"));
            }

out.write("\n\n\n<html>\n<head>\n<title>");
// The title text comes from Tools.displayTitle for this page object.
out.print( Tools.displayTitle(ctx, subMenu) );

out.write("</title>\n");
out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );

out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

out.write("\n\n");
// The stylesheet of the current look, which reflects any display_look change applied above.
out.print( ctx.getGUIContext().getLook().getStyleSheet() );

out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );

out.write("\n\n");

// The session timeout comes from max_inactive_interval, with 1800 as the fallback given to
// checkInt, and the warning fires one sixth of the timeout before expiry. For example, 1800 gives
// 300 warning seconds, timers set to (1800-300)*1000 = 1500000 ms, and a message of 5 minutes.
int iTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int iAutosignoutSeconds = (iTimeout / 6);

// The script measures the time since the last post. Past the threshold, it asks the user, submits
// a hidden reset form and rearms the timer for a full period; otherwise it reschedules for the
// time that remains.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (iTimeout-iAutosignoutSeconds) * 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
// Integer division: the minute count is rounded down, so a warning period of 50 seconds prints 0.
out.print( (iAutosignoutSeconds / 60) );
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (iTimeout-iAutosignoutSeconds) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (iTimeout-iAutosignoutSeconds) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (iTimeout-iAutosignoutSeconds) * 1000);
// Browsers that are not IE4 get a small popup that writes its own reset form and confirm dialog,
// and the popup's script rearms the timer on the opener window.
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( (iAutosignoutSeconds / 60) );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (iTimeout-iAutosignoutSeconds) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (iTimeout-iAutosignoutSeconds) * 1000);
// On IE4, the reset form targets a hidden zero-size iframe, so submitting it does not replace this
// page.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (iTimeout-iAutosignoutSeconds) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (iTimeout-iAutosignoutSeconds) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx) );

out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");

out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n");

out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

            // draw the current page path
            StringBuffer  sbPagePath = new StringBuffer();
            // Builds the breadcrumb. sbLinks starts with the current menu's main page name as
            // plain bold text. Each loop pass then wraps one ancestor as a link followed by a
            // separator image and places it in front of what was built so far.
            StringBuffer  sbLinks = new StringBuffer();
            TopMenu2      oMenu = ctx.getMenu(subMenu);
            // The color scheme of the page's menu supplies the separator image placed between
            // breadcrumb entries.
            IColorScheme oColorScheme = ctx.getGUIContext().getColorScheme(oMenu.getColorSchemeName());

            sbPagePath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
            String sPath = oMenu.getMainPageName(ctx);
            sbLinks.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
            	sbLinks.append("<b><font color='#111111'>");
            	    sbLinks.append(sPath);
            	sbLinks.append("</font></b>");
            sbLinks.append("</td>");

            // For example, for a page whose menu B sits under root A, the first pass adds B by its
            // main page name and the second adds A by getName, because A has no parent; the result
            // reads A, B, then the page.
            while (null != oMenu.getParentMenu())
            {
                oMenu = oMenu.getParentMenu();
                sPath = (null == oMenu.getParentMenu()) ? oMenu.getName() : oMenu.getMainPageName(ctx);

                // Keeps the cells built so far so that they can be appended after the new
                // ancestor's link.
                StringBuffer sbLastLink = sbLinks;
                sbLinks = new StringBuffer();
                sbLinks.append("<td valign='middle' nowrap style='font-size:7pt'>");
                	sbLinks.append("<a target=rightframe href='").append(ctx.getPageURL(oMenu.getMainPageId())).append("'>");
                	sbLinks.append("<b><font color='#111111'>").append(sPath).append("</font></b>");
                	sbLinks.append("</a>");
                sbLinks.append("</td>");
                sbLinks.append("<td valign='middle'>").append(oColorScheme.getSeparatorImgTag(ctx)).append("</td>");
                sbLinks.append(sbLastLink);
            }
            sbPagePath.append(sbLinks);
            sbPagePath.append("</tr></table>");

// The bookmark variables start empty; of these, only the submenu id is filled, and only when the
// page is added to the history below.
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

//Add page to My links history
			if (ctx.getPageAddFlag(subMenu)) {
				// Pages flagged by getPageAddFlag are pushed into a last-visited list in a frame
				// nested under the top window. The link markup is escaped for a JavaScript string
				// literal, and each frame lookup is null-checked, so the script does nothing
				// outside that frame layout.
				String histLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
										"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
										ctx.getPageTitle(subMenu) + "</td></a>";



out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId( subMenu ));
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
out.print( StringUtils.escapeForJS(histLink) );
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");

		}

// Writes the breadcrumb table into the parent window's path_of_active_page element, but only when
// that element exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( sbPagePath.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");

            // Ends header timing and starts body timing; body timing is ended after both the
            // warning path and the form path.
            ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
            ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

            // Denied requests get a warning paragraph instead of the bulk form. The valid flag is
            // then reset to true because ctx lives in the session, and a cleared flag would
            // otherwise carry into the session's next request.
            if (!ctx.isValid()) {
                out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                out.println("You do not have privilege to access this page." + "<br>");
                out.println(ctx.getGUIContext().getLook().endParagraph());
                ctx.setValid(true);
            } else {

out.write("\n");
out.write("\n");

// getListOfItems merges checked boxes into the pipe-delimited id list held by action_items_form
// and removes unchecked ones, so selections made on earlier renders are kept. Each submit function
// requires at least one selected item and then posts the list with a doit or action_doit value.
// The edit and clone variants choose the _icm value when the matching option checkbox is ticked.
out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError('You must select at least one item.');\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = 'Are you sure you want to delete the selected item(s) ?';\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY) );
// The category picker popup calls postRes with the chosen category ids. A copy with no categories
// is refused, while a move with none asks to uncategorize the items; the posted action is
// cp_items, mv_items or recategorize_items. check_bulk_add_form requires a checked row and
// validates each checked row by its 1-based row number.
out.write("?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert('No categories selected!  A copy will not do anything!');\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) {\n        msg = 'No categories selected. Are you sure you want to UNCATEGORIZE all these items in this hierarchy?';\n    } else {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"You must select an item to be added\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n");
out.write("\n\n\n");


// ACTION
 //Global variables
                    StringBuffer errorMessages = new StringBuffer();
                    // errorMessages and resultMessages collect text from ItemAction.submit_bulk;
                    // each is printed only when it is not empty.
                    StringBuffer resultMessages = new StringBuffer();
                
                    // Collects hidden inputs, starting with selected_category, that are passed to
                    // the ItemSetView display call.
                    StringBuffer hiddenFields = new StringBuffer(5000);
 
//Retreive catalog
                    CatalogBean ctgBean      = SessionBeanBasket.getCtg(ctx);
                    // The catalog comes from a session bean. A valid catalog_id that differs from
                    // the held catalog's id loads that catalog and stores it back into the bean.
                    ICatalog    m_catalog    = ctgBean.getBean();
                    //Catalog Id
                    int tmpCatalogId = Checks.checkCatalogId(fReq.getParameter("catalog_id"));
                    if (Checks.isCatalogIdValid(tmpCatalogId) && tmpCatalogId != ((IUnique) m_catalog).getId()) {
                        m_catalog = ctx.getCatalogMgr().getCatalogById(tmpCatalogId);
                        ctgBean.setBean(m_catalog);
                    }
 
//Retreive category ID & category tree ID
                    ICategory m_category = null;
                    // Same pattern for the category tree: a valid category_tree_id that differs
                    // from the held tree's id loads that tree and stores it back into its bean.
                    CategoryTreeBean ctrBean     = SessionBeanBasket.getCatTree(ctx);
                    ICategoryTree m_catTree  = ctrBean.getBean();
                    //Catalog tree id
                    int tmpCtrId = Checks.checkCatalogId(fReq.getParameter("category_tree_id"));
                    if (Checks.isCategoryTreeIdValid(tmpCtrId) && tmpCtrId != ((IUnique) m_catTree).getId()) {
                        m_catTree = ctx.getCatalogMgr().getCategoryTreeById(tmpCtrId);
                        ctrBean.setBean(m_catTree);
                    }
                    // If selected_category is absent or yields the default id, the id is recovered
                    // from the wrapped request's sBackLink through getCategoryIdFromBackLink.
                    int catId = Checks.checkCategoryId(fReq.getParameter("selected_category"));
                    // if the selected category not found, look it up from back link
                    if (catId == Checks.CATEGORY_ID_DEFAULT_VALUE)
                    {
                        catId = getCategoryIdFromBackLink(fReq);
                    }
                    
                //Retrieve list of item ids
                    String      pipe_delim_item_ids = StringUtils.checkString(fReq.getParameter("pipe_delim_item_ids"), null);
                    
                //Retreive services
                    BackLink m_backLink = new BackLink(fReq);
                    // doit selects the branch. bulk_edit, bulk_edit_icm, bulk_clone,
                    // bulk_clone_icm and bulk_add show forms, and the same names with _submit
                    // commit them. The -1 fallback falls through to the plain bulk edit form.
                    // pipe_delim_item_ids falls back to null.
                    String     doit = StringUtils.checkString(fReq.getParameter("doit"), "-1");
                    // Only the exact string true turns show_type on; the fallback is true.
                    String  show_type_str = StringUtils.checkString(fReq.getParameter("show_type"), "true");
                    boolean  show_type = show_type_str.equals("true");
                    
                    // The fallback of -1 is rejected by the bulk_add display check, as is any
                    // value above 100.
                    int items_to_add = StringUtils.checkInt(fReq.getParameter("items_to_add"), -1);
                
                //Create html result
                    StringBuffer html_result = new StringBuffer(5000);
                    
                //Create server's data storage
                    ArrayList data_arr = new ArrayList();
                    
                    //Get the category
                    if(Checks.isCategoryIdValid(catId) && (CategorySelection.UNASSIGNED != catId))
                        m_category = m_catTree.getCategory(catId);
                    
                    // if bulk operation submitted (commit), do it right here
                    if ("bulk_edit_submit".equals(doit) || "bulk_edit_icm_submit".equals(doit))
                    {
                        // Each token in the pipe list is parsed into an id; a token that does not
                        // parse falls back to Checks.checkItemId(null). The current item for that
                        // id is then loaded from the catalog, and the list follows the order of
                        // the tokens.
                        Iterator iter = StringUtils.deserialize(pipe_delim_item_ids, "|").iterator();
                        while (iter.hasNext())
                        {
                            int id = Checks.checkItemId(null);
                            id = StringUtils.checkInt((String) iter.next(), id);
                            IItem item = m_catalog.getItemById(id);
                            data_arr.add(item);
                        }
                    }
                    else if ("bulk_add_submit".equals(doit))
                    {
                        // The checked values before the final row count are 1-based row numbers,
                        // which the loop needs in ascending order; k is a cursor into them. A
                        // checked row gets a new item and an unchecked row gets null, so each
                        // position in data_arr matches a form row. For example, values 1,3,4 mean
                        // a count of 4 and yield item, null, item, null. A value that is not
                        // numeric throws, and the catch below turns that into the error redirect.
                        String [] chkBoxes = fReq.getParameterValues("itm_chkbox");
                        if (null != chkBoxes)
                        {
                            // the last value holds the number of rows
                            // (at most 100 items can be added at one time)
                            int countItems = Math.min(Integer.parseInt(chkBoxes[chkBoxes.length-1]), 100);
                            
                            int k = 0;
                            for (int i = 0; i < countItems; i++)
                            {
                                int j = (k < chkBoxes.length - 1) ? Integer.parseInt( chkBoxes[k] ) - 1 : -1;
                                
                                if (j == i)
                                {
                                    // m_category is set only for a valid id other than
                                    // CategorySelection.UNASSIGNED. When it is null, the new item
                                    // is added without a category.
                                    IItem item = m_catalog.newItem();
                                    if (null != m_category) {
                                        item.addToCategoryMapAndCCMCategories(m_category);
                                    }
                                    data_arr.add(item);
                                    k++;
                                }
                                else
                                    data_arr.add(null);
                            }
                        }
                    }
                    else if ("bulk_clone_submit".equals(doit) || "bulk_clone_icm_submit".equals(doit))
                    {
                        // Clones load each listed item the same way as edits, then reset its id to
                        // Checks.checkItemId(null) before the list is handed to submit_bulk.
                        Iterator iter = StringUtils.deserialize(pipe_delim_item_ids, "|").iterator();
                        while (iter.hasNext())
                        {
                            int id = Checks.checkItemId(null);
                            id = StringUtils.checkInt((String) iter.next(), id);
                            IItem item = m_catalog.getItemById(id);
                            item.setId(Checks.checkItemId(null));
                            data_arr.add(item);
                        }
                    }
                    
                    // Kept as Object and cast to ITrigoObjectSet when its ids are read for the
                    // display data source.
                    Object itemSet;
                    // Any doit that ends in submit commits. The list returned by submit_bulk
                    // replaces data_arr and becomes the ItemSet, null placeholders from the add
                    // branch included. A submit value that none of the branches above handles
                    // reaches submit_bulk with an empty list. Other values build the set directly
                    // from the pipe id list.
                    if (doit.endsWith("submit"))
                    {
                        data_arr = ItemAction.submit_bulk(fReq, ctx, m_catalog, m_catTree, m_category, data_arr, doit, errorMessages, resultMessages);
                        
                        itemSet = new ItemSet(ctx, m_catalog, data_arr, false);
                    }
                    else
                    {
                        itemSet = ItemAction.buildItemSet(ctx, m_catalog, pipe_delim_item_ids);
                    }
                    
 
// DISPLAY
                            // Create links
                            ButtonList buttonList = new ButtonList();
                            // The back link is the first button; the button list is printed after
                            // the scroller at the end of the body.
                            buttonList.addButton(ctx, m_backLink);
                            
                            StringBuffer topHtml = new StringBuffer(5000);
                            StringBuffer scriptJs = new StringBuffer(5000);
                            
                            // Adds the category id as a hidden selected_category input to the
                            // fields passed to the display call.
                            hiddenFields.append("<input type=hidden name=selected_category value=\"" + catId + "\">\n");
                            
                            // Each branch builds an ItemDataSource from the current set's ids and
                            // fills topHtml, html_result, hiddenFields and scriptJs; the last
                            // argument selects the _icm variant. After a commit,
                            // bulk_clone_icm_submit and bulk_edit_icm_submit show the icm edit
                            // form, and every other value shows the plain edit form.
                            if ("bulk_clone".equals(doit)) {
    	                        ItemSetView.displayBulkClone(fReq, m_catalog, m_catTree, ctx, new ItemDataSource(ctx, m_catalog, ((ITrigoObjectSet) itemSet).getIdSource().getIds()), subMenu, "Bulk Clone", show_type, m_category, buttonList, topHtml, html_result, hiddenFields, scriptJs, false);
                            }
                            else if ("bulk_clone_icm".equals(doit)) {
    	                        ItemSetView.displayBulkClone(fReq, m_catalog, m_catTree, ctx, new ItemDataSource(ctx, m_catalog, ((ITrigoObjectSet) itemSet).getIdSource().getIds()), subMenu, "Bulk Clone", show_type, m_category, buttonList, topHtml, html_result, hiddenFields, scriptJs, true);
                            }
                            else if ("bulk_add".equals(doit)) {
                                // Outside 1 to 100, an error is printed and no form is built, so
                                // topHtml and html_result stay empty. The -1 fallback for a
                                // missing parameter lands here.
                                if (items_to_add < 1 || items_to_add > 100)
                                    out.println(UtilBean.showError(ctx, "Invalid number of items to add. " + 
                                                                            "Provide a positive number for adding items.\n" +
                                                                            "You can add at most 100 items at one time."));
                                else
    	                            ItemSetView.displayBulkAdd(fReq, m_catalog, m_catTree, ctx, new ItemDataSource(ctx, m_catalog, ((ITrigoObjectSet) itemSet).getIdSource().getIds()), subMenu, "Bulk Add", show_type, m_category, buttonList, topHtml, html_result, hiddenFields, scriptJs, items_to_add);
                            }
                            else if ("bulk_edit_icm".equals(doit) || "bulk_clone_icm_submit".equals(doit) || "bulk_edit_icm_submit".equals(doit)) {
    	                        ItemSetView.displayBulkEdit(fReq, m_catalog, m_catTree, ctx, new ItemDataSource(ctx, m_catalog, ((ITrigoObjectSet) itemSet).getIdSource().getIds()), subMenu, "Bulk Edit", show_type, m_category, buttonList, topHtml, html_result, hiddenFields, scriptJs, true);
                            }
                            else {
    	                        ItemSetView.displayBulkEdit(fReq, m_catalog, m_catTree, ctx, new ItemDataSource(ctx, m_catalog, ((ITrigoObjectSet) itemSet).getIdSource().getIds()), subMenu, "Bulk Edit", show_type, m_category, buttonList, topHtml, html_result, hiddenFields, scriptJs, false);
                            }
                            
                            // Result messages are printed before error messages, and both appear
                            // above the form.
                            if (!"".equals(resultMessages.toString()))
                                out.println(UtilBean.showResult(ctx, resultMessages.toString()));
                            if (!"".equals(errorMessages.toString()))
                                out.println(UtilBean.showError(ctx, errorMessages.toString()));
out.write("\n");
// topHtml is written before the item markup, and the scroller and buttons come after both.
out.print( topHtml );
out.write("\n");
out.print( html_result );
out.write("\n<br>\n\n");
out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));

out.write("\n\n");
out.print( buttonList );

out.write("\n\n\n<script language='JavaScript'>\n");
// The script produced by the display call goes into its own script block after the form markup.
out.print( scriptJs );
out.write("\n</script>\n\n");

out.write("\n\n");
 

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

            }

            ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

// The client time is measured from initialTime; the server time is appended to the same string
// below.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

 // The timer and the statistics update are wrapped so that a failure there only prints a stack
 // trace and cannot trigger the error redirect.
 try { 
   timer.stop();
   out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
   AustinPerformance.update(subMenu, timer.getDiff());
 } catch (Throwable ex) {
   ex.printStackTrace(); 
 }
 

out.write("\n// alert(sPerformance);\n</script>\n\n");
// The look's bottom row closes the page before the closing html tags.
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

            } catch (Throwable e) {
                // Any Throwable from the page ends here. The default output is a script that sends
                // the top window to the static error page.
                String errorURL = "<script language=\"JavaScript\">\n" +
                    "top.document.location.href = \"" +
                      Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
                    "\"\n" +
                    "</script>\n";

                try {
                    // Throwables that are not AustinExceptions are logged. When exception_visible
                    // is true and ctx.isAustin() is true, the stack trace is shown in an error box
                    // instead of the redirect script. Failures while doing this are swallowed, and
                    // the finally block still prints whichever errorURL was set.
                    if (! (e instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                    }
                    if ("true".equals(Configuration.getValue("exception_visible", "")) &&
                        ctx.isAustin()) {

                        CharArrayWriter caw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(caw);

                        e.printStackTrace(pw);

                        errorURL = UtilBean.showError(ctx, caw.toString());

                        pw.close();
                    }
                } catch (Throwable ex) {
                } finally {
                    out.println(errorURL);
                }
            } finally {
                try {
                    // The database context is released first and the page timing section is
                    // closed. A transaction is then opened only to dump the performance log and
                    // commit it; on failure the code rolls back and logs, and the context is
                    // cleaned again either way.
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));


                    ctx.getDBContext().useTransaction();

                    ctx.getPerfLog().dump();

                    ctx.getDBContext().commit();
                }
                catch (Throwable e) {
                    ctx.getDBContext().rollback();
                    e.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", e);
                }
                finally {
                    ctx.getDBContext().cleanUp();
                }
                // Removes the thread registration made at the start of the inner try.
                FuzaoThread.unregisterThread();
            }

            // If page code asked the GUI context for a forward, the buffered page is discarded and
            // the request is forwarded with the stored parameters appended as a query string. For
            // example, parameters a=1 and b=2 give ?a=1&b=2, in the HashMap's iteration order.
            if (null != ctx && null != ctx.getGUIContext() &&
                ctx.getGUIContext().isJSPForwardSet()) {



                StringBuffer sbParams = new StringBuffer("");

                HashMap params = ctx.getGUIContext().getJSPForwardParams();
                if ((null != params) && (params.size() > 0))
                {
                    int j=0;
                    Set keys = params.entrySet();
                    Iterator iter = keys.iterator();
                    while (iter.hasNext())
                    {
                        Map.Entry me = (Map.Entry) iter.next();
                        String key = (String)me.getKey();
                        String val = (String)me.getValue();

                        // The first pair starts with a question mark and every later pair with an
                        // ampersand, counted by j.
                        if (j == 0)
                            sbParams.append("?" + key + "=" + val + "");
                        else
                            sbParams.append("&" + key + "=" + val + "");
                        j++;
                    }
                }

                // JspWriter.clear throws an IOException if the buffer was already flushed, which
                // autoflush does once output passes the buffer size; that exception goes to the
                // outer catch.
                out.clear();

                pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sbParams.toString());

            } else {

out.write("\n");
out.write("\n");
out.write("\n\n\n");

            }

        } catch (Exception ex) {
           
                // Exceptions clear any unflushed output and go to the page context's exception
                // handling. Errors are rethrown unchanged, and any other Throwable is wrapped in a
                // ServletException.
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(ex);
            
        } catch (Error ex) {
            
               throw ex;
              
        } catch (Throwable ex) {
            
            throw new ServletException(ex);
             
        }
		finally{

            // Runs on every path, including the early return to login and both forwards: a
            // JspWriterImpl is flushed, and the page context is released once the factory was
            // obtained.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }

    }
}
