/*
 * Serves an HTML page that shows one user's profile (names, user name, title, email, address,
 * phone, fax) as a two-column table, for the user id taken from the request. Each request first
 * gets or creates a session-scoped AustinContext; if its security context is not valid, the
 * requested URI is stored as the target and the request is forwarded to the login page. Otherwise
 * the page checks view access, may switch locale, logs activity, writes a header with a
 * session-timeout script and a breadcrumb trail, then the body. It then closes database and
 * performance logging and, if a forward URL was set on the GUI context, forwards to it.
 */
package administration;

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
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class user_brief_view extends HttpJspBase {


    /**
     * Page object identifier used for every ctx lookup (page URL, id, menu, add flag, title), for
     * activity logging and for performance stats; being static, it is shared by every request to
     * this page.
     */
    static int subMenu = ResourceList.PAGE_OBJ_USER_BRIEF_VIEW;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/user_brief_view.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    private boolean _jspx_inited = false;

    /**
     * Sets the flag only on the first call; synchronized so that concurrent first requests see one
     * transition; no other setup is done here.
     */
    public final synchronized void _jspx_init()
        throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Any Exception that escapes the inner logic reaches the outer catch, which discards buffered
     * output and passes it to pageContext.handlePageException; the outer finally always flushes
     * the writer and releases the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session, an 8192-character buffer and autoflush; the buffer is what lets
            // out.clear() later discard already-written whitespace before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n\n");
            out.write('\n');
            out.write("\n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            // These three headers keep browsers and proxies from caching the page, so the profile
            // data and the per-request timing script are fetched again each time.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");


            out.write("\n\n");
            out.write("\n\n");
            // Sets the content type again with the charset from Const.CHARSET_VALUE; the same
            // value is also written into the meta tag in the head.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write('\n');
            
AustinContext ctx = null;
Object __obj0;

        
            // Locking on the session stops two concurrent requests of one session from each
            // creating a context, with one overwriting the other's attribute.
            synchronized (session) {
            ctx = (AustinContext)pageContext.getAttribute("ctx", pageContext.SESSION_SCOPE);
            if (ctx == null)    {
                try
                    {
                        // Uses this class's loader; any failure becomes a ServletException, which
                        // the outer catch routes to handlePageException.
                        __obj0 = Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    }
                    catch (Exception exc)
                    {
                        throw new ServletException(
                            " Cannot create bean of class " + "austin.context.AustinContext", exc);
                    }
                ctx = (AustinContext)__obj0;
                pageContext.setAttribute("ctx", ctx, pageContext.SESSION_SCOPE);
            }
        }


            out.write('\n');
  
// An invalid security context means the user is not signed in: the current URI is validated and
// stored as the forward target, and the request goes to the login page instead.
if (!(((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()))    {
    FuzaoRequest req = new FuzaoRequest(request);
    String fwrdUrl=req.getRequestURI();
    fwrdUrl=ctx.getGUIContext().validateGotoURL(fwrdUrl);
    ctx.getGUIContext().setJSPForwardURL(fwrdUrl); 


            out.write('\n');
 // out.clear() drops the whitespace already in the buffer so the forward can take over the
 // uncommitted response.
 out.clear();pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");

}
else
{
        // The matching FuzaoThread.unregisterThread runs in the finally of the try below, so every
        // path through the page body releases this registration.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

try {
    FuzaoRequest req = new FuzaoRequest(request);
    int companyId;
    int valIdFlag = 0;
    int pageIdFlag = 0;


    // Clears timings left from an earlier request before opening the outer Page section, which the
    // finally block ends and dumps.
    ctx.getPerfLog().reset();

    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));


        // 1 only when subMenu is none of the exempt pages and the user lacks the '<pageId>__view'
        // action; for a page whose id is P, a user without the P__view right gets 1.
        pageIdFlag = 
            ((ResourceList.PAGE_OBJ_NO_PRIVILEGE != subMenu) &&
            (ResourceList.PAGE_OBJ_SIGN_OUT != subMenu) &&
            !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&                                        ((ResourceList.PAGE_OBJ_ADM_EFF_COMPANY != subMenu) &&
                                                        (ResourceList.PAGE_OBJ_RENDERER != subMenu) &&
            (ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP != subMenu) &&
            (ResourceList.PAGE_OBJ_SIGN_OUT != subMenu))) ? 1 : 0;

        // 1 when the page is flagged for Austin-only access and the context is not an Austin one.
        valIdFlag = (ctx.getPageAustinOnlyFlag(subMenu) && !(ctx.isAustin())) ? 1 : 0;

        if ((pageIdFlag == 1) || (valIdFlag == 1))
        {

            // Either flag marks the context invalid, except for pages whose id starts with HELP_
            // (indexOf returns 0 only for that prefix); an invalid context later makes the body
            // show a warning instead of the data.
            if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                ctx.setValid(false);
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // Used only for the activity log, and only when the context is an Austin one.
        companyId = (ctx.getCompanyId());




            out.write("\n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n");
            out.write('\n');
            // Client start time; the closing script subtracts it from the current time to report
            // client time in ms.
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Stopped near the end of the body; its difference is printed into the timing script and
    // passed to AustinPerformance.
    AustinTimer timer = new AustinTimer();

        // The optional locale parameter is split on underscores into language, country and
        // variant, and missing parts stay empty: 'fr_CA' gives Locale("fr", "CA", ""), 'de' gives
        // Locale("de", "", ""), and any token after the third is ignored.
        if (null != req.getParameter("locale"))
        {
            String sLanguage = "";
            String sCountry = "";
            String sVariation = "";

            String allLocale = req.getParameter("locale");
            StringTokenizer alcaleTok = new StringTokenizer(allLocale, "_");
            if (alcaleTok.hasMoreTokens())
            {
                sLanguage = alcaleTok.nextToken();
                if (alcaleTok.hasMoreTokens())
                {
                    sCountry = alcaleTok.nextToken();
                    if (alcaleTok.hasMoreTokens())
                    {
                        sVariation = alcaleTok.nextToken();
                    }
                }
            }
            ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariation));
        }    // </locale>

    
        // Bit 0 of the user's log flag turns logging on: a flag of 3 logs (3 & 1 = 1), a flag of 2
        // does not. An Austin context logs under the context company id, others under the user's
        // own company.
        if (1 == (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag())) {
            int uid = ((IUserData)ctx.getSecurityContext()).getUserId();
            int cid = (ctx.isAustin()) ? companyId
                                       : ((IUserData)ctx.getSecurityContext()).getCompanyId();

            GenSecLogUseractivity _obj = new GenSecLogUseractivity(uid, cid,
                    subMenu, new Date());

            // Stores one row per page view, holding user, company, page and the current time.
            GenSecLogUseractivityTable.insert(ctx, _obj);
        }      // </accesslog>




        ctx.getLocalContext().setPage(subMenu);


     
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // A display_look parameter rebuilds the look before getLook() is used for the style sheet and
    // for every paragraph and table written later.
    if (null != req.getParameter("display_look"))
        ctx.getGUIContext().buildLook(req.getParameter("display_look"));

            out.write("\n\n\n<html>\n<head>\n<title>");
out.print(Tools.displayTitle(ctx, subMenu));
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
            out.write("\">\n\n");
out.print(UtilBean.getHeadFont());
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n\n");
out.print(UtilBean.getAppFont(ctx));
            out.write("\n\n");
// Timeout in seconds from configuration, with 1800 as the fallback; the warning lead is one sixth
// of it. With 1800 the lead is 300 s, so the script waits (1800 - 300) * 1000 = 1500000 ms and
// says 300 / 60 = 5 minutes; integer division makes a 100 s timeout show 0 minutes.
int iInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int iWarningInterval = iInactiveInterval/6;

            // Each timer checks how long ago the last post was; once the warning point is reached,
            // confirming submits a form to /blank.jsp to refresh the server session and schedules
            // the next check, otherwise the timer is set again for only the remaining time.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((iInactiveInterval-iWarningInterval)*1000);
            out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print(iWarningInterval/60);
            out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((iInactiveInterval-iWarningInterval)*1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((iInactiveInterval-iWarningInterval)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((iInactiveInterval-iWarningInterval)*1000);
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(iWarningInterval/60);
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((iInactiveInterval-iWarningInterval)*1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((iInactiveInterval-iWarningInterval)*1000);
            // IE4 uses a hidden iframe as the form target; other browsers get a small popup window
            // that asks and submits, then closes.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((iInactiveInterval-iWarningInterval)*1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((iInactiveInterval-iWarningInterval)*1000);
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
        // The breadcrumb is built from the current menu outward: the current page name is an
        // unlinked bold cell that fills the remaining width.
        StringBuffer nav_table = new StringBuffer();
        StringBuffer nav_table_cells = new StringBuffer();
    
        TopMenu2 tempMenu = ctx.getMenu(subMenu);

        // The current menu's colour scheme supplies the separator image placed between crumbs.
        IColorScheme colorScheme =
                    ctx.getGUIContext().getColorScheme(tempMenu.getColorSchemeName());                        
    
        nav_table.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");    


               nav_table_cells.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
               nav_table_cells.append("<b><font color='#111111'>");            
               nav_table_cells.append(tempMenu.getMainPageName(ctx));
               nav_table_cells.append("</font></b>");
               nav_table_cells.append("</td>");

        // walk up the menu tree, prepending a linked cell for each parent
        while(tempMenu.getParentMenu() != null)
        {
            // Each pass puts a linked cell and a separator in front of the cells built so far, so
            // the chain Root > Admin > Current reads Root, separator, Admin, separator, Current
            // from left to right.
            tempMenu = tempMenu.getParentMenu();
            String currentCellString = nav_table_cells.toString();
            nav_table_cells = new StringBuffer();

            // The topmost menu (no parent) is labelled with its own name; menus in between show
            // their main page name.
            String curName = (null == tempMenu.getParentMenu())
                                    ? tempMenu.getName()
                                    : tempMenu.getMainPageName(ctx);

               nav_table_cells.append("<td valign='middle' nowrap style='font-size:7pt'>");
            
               // Attributes use single quotes because the whole table is later printed inside a
               // double-quoted JavaScript string.
               nav_table_cells.append("<a target=rightframe");
               nav_table_cells.append(" href='").append(ctx.getPageURL(tempMenu.getMainPageId())).append("'>");
               nav_table_cells.append("<b><font color='#111111'>");
               nav_table_cells.append(curName);
               nav_table_cells.append("</font></b>");
               nav_table_cells.append("</a></td>");
               nav_table_cells.append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>");
               
               nav_table_cells.append(currentCellString);
        }
        // The finished table is placed into the parent window's path_of_active_page element by the
        // script below, if that element exists.
        nav_table.append(nav_table_cells);
        nav_table.append("</tr></table>");
        
       
            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// <add_extra_link>
if (ctx.getPageAddFlag(subMenu))
{
    // When the page may be added to links, this markup is escaped for JavaScript and handed with
    // subMenu to the left frame's LastVisitedModule.addLink; the script checks each nested frame
    // for null, so it does nothing outside that frame layout.
    String extra = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                   "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                                                                      ctx.getPageTitle(subMenu) + "</td></a>";
    
    
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
            out.write("', '");
out.print(StringUtils.escapeForJS(extra));
            out.write("');\n           }\n        }\n    }\n");
    
}
// </add_extra_link>        
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(nav_table.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
    // The body is drawn only if the access checks above left the context valid.
    if (ctx.isValid())
    {
            out.write('\n');
            out.write("\n\n\n");

// labels and values are parallel arrays that match by index; fields supplies only the count, so a
// new entry needs a label, a field and a value at the same index.
String [] labels = {"Last Name","First Name","User Name","Title","Email","Address","Phone","Fax"};
String [] fields = {"last_name","first_name","user_name","title","email","address","phone","fax"};
// One two-cell array whose contents are overwritten for each addRow call.
String [] row    = new String[2];

// The user_id parameter is converted by Checks.checkUserId and the profile for that id is read
// through the authentication handler.
int userId = Checks.checkUserId(req.getParameter("user_id"));
String [] values  = new String[fields.length];

IUserData u = ((ISecurityAuthenticationHandler)ctx.getSecurityContext()).getUserProfile(userId);
    values[0] = u.getLastName();
    values[1] = u.getFirstName();
    values[2] = u.getUsername();
    values[3] = u.getUserTitle();
    values[4] = u.getUserEmail();
    values[5] = u.getUserAddress();
    values[6] = u.getUserPhone();
    values[7] = u.getUserFax();

            // Introductory paragraph naming the displayed user, drawn with the current look.
            out.println(ctx.getGUIContext().getLook().displayParagraph(subMenu, "User Information", "The screen below shows " +
                                                                              " " + u.getFirstName() + " " + u.getLastName() + "'s information.")
                                                                             );

// Two-column table titled User Information; each row pairs a label with the profile value at the
// same index.
TableBean tb = new TableBean(req,ctx,subMenu,"User Information",2,null,null,"");



for (int i=0;i<fields.length;i++)
{
    row[0] = labels[i];
    row[1] = values[i];
    tb.addRow(row);
}                                

               out.println(tb.displayTable());
            out.write("\n\n<p>\n\n\n\n");
// Writes the form markup TableBean provides for this page after the table.
out.print(TableBean.displayForm(ctx,req,subMenu));
            out.write("\n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n\n<!-- start footer -->\n\n");

        }// end if (ctx.isValid())
        else
        {
                   // A warning takes the place of the data; setValid(true) then resets the
                   // session-held context so the next page does not start out denied.
                   out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                   out.println("You do not have privilege to access this page.<br>");
                   out.println(ctx.getGUIContext().getLook().endParagraph());
                   ctx.setValid(true);
        }
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            // Starts the timing script with the client time since initialTime; the server time is
            // added below.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
     
    // Timing errors are only printed, so they never break the page; the script simply lacks the
    // server figure.
    try {
        timer.stop();
        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
        AustinPerformance.update(subMenu, timer.getDiff());
    } // no problem if Error occurred
    catch (Throwable t) {
        t.printStackTrace();
    }

            out.write("\n// alert(sPerformance);\n</script>\n\n");
out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
            out.write("       \n\n</body>\n</html>\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n");
            out.write('\n');
}
catch(Throwable t){
        // Default error output: a script that sends the top window to the static error page.
        String redirect = "<script language=\"JavaScript\">\n" +
                             "top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
                          "</script>\n";
    try
    {
        if (!(t instanceof AustinException))
        {
            // only unexpected exceptions are logged
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }

        // Only when configuration exception_visible is exactly "true" and the context is an Austin
        // one is the redirect replaced by the stack trace shown through UtilBean.showError.
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            t.printStackTrace(pw);
            redirect = UtilBean.showError(ctx, caw.toString());
            pw.close();
        }
    }
    catch(Throwable t2)
    {
        // failures while building the error output are ignored
    }
    finally
    {
        // Writes whichever redirect is left, so a failure while logging or rendering the trace
        // still sends the error-page script.
        out.println(redirect);
    }
}
finally
{
    try
        {
            // Cleans up, ends the outer Page section, then dumps the performance log in a
            // transaction and commits it; any failure rolls back and is logged, and the last
            // cleanUp runs in every case.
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
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
    finally
    {
        ctx.getDBContext().cleanUp();

    }
    // Releases the thread registration made before the try.
    FuzaoThread.unregisterThread();
    }



            // A forward URL set on the GUI context is acted on only after all the work above, so
            // logging and commit have finished before the forward.
            if ((ctx != null) && (ctx.getGUIContext() != null) && (ctx.getGUIContext().isJSPForwardSet()))            {
            StringBuffer reqValue = new StringBuffer("");
            HashMap forwardParamMap = ctx.getGUIContext().getJSPForwardParams();
            if( (null != forwardParamMap) && ( (forwardParamMap.size()) > 0 ) )            {
            int i = 0;
            Iterator iter = forwardParamMap.entrySet().iterator();
            while (iter.hasNext()) 
            {
            Map.Entry entry = (Map.Entry) iter.next();
           String mapKey = (String) entry.getKey();
            String mapValue = (String) entry.getValue();
 // The first parameter is joined with '?', the rest with '&': a map {a=1, b=2} gives ?a=1&b=2, in
 // the map's iteration order.
 if(i == 0)            {
            reqValue.append("?").append(mapKey).append("=").append(mapValue).append("");
            }            else
            {
            reqValue.append("&").append(mapKey).append("=").append(mapValue).append("");
            }            i++;
}            }                        out.clear();pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + reqValue.toString());

            }            
            else
            {
            out.write('\n');
            out.write('\n');
            out.write('\n');
            }
} // end else
        }
        catch (Exception e) {
            // Buffered output is discarded only when the writer has a buffer, then the page
            // context reports the exception.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(e);
        }
        finally {
            // Flushes only JspWriterImpl instances, then returns the page context to the factory
            // if one was obtained.
            if (out instanceof JspWriterImpl)
                ((JspWriterImpl)out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
