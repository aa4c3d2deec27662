/*
 * Serves a web page that shows which attribute collections are associated with one spec node and
 * lets the user add or remove each association with a checkbox. A request first gets or creates
 * the session-scoped AustinContext and forwards to login if the user is not authenticated. It then
 * checks page privileges, applies an optional locale, logs activity and writes the header with the
 * session-timeout script and the breadcrumb. If a doit action of add or del was posted, it changes
 * the association in a transaction, then draws a paged, sortable table filled by
 * AttributeGroupDataSource. A finally block always cleans up the database context and records
 * timing. The static subMenu page id ties all of these steps to this page.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.IQuery;
import austin.db.IRecordProcessor;
import austin.db.IRowDataSource;
import austin.db.QueryDataSource;
import austin.db.QueryExec;
import austin.db.RsProcessor;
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
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webactions.gen.EditAttributeGroupWA;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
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

import trigo_element.common.AttrGroup;
import trigo_element.common.SpecNodeId;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Servlet extending HttpJspBase; all request handling runs in _jspService, and the nested data
 * source supplies the table rows.
 */
public class node_group_associations extends HttpJspBase {

    /**
     * Set once by _jspx_init; no other state depends on it.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests flip the flag only once.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a session (true), an 8192-character buffer and autoflush; the buffer keeps
            // early output uncommitted so later header changes, out.clear() and forwards can still
            // work.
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
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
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

    // These no-cache headers make the browser refetch the page after each add or del, so the
    // checkboxes reflect the database.
    response.setHeader( "Pragma", "no-cache" );
    response.setHeader( "Expires", "-1" );
    response.setHeader( "Cache-Control", "no-cache" );
    out.write("\n\n");
    out.write("\n\n");

        // Replaces the ISO-8859-1 content type set above with the application charset; this works
        // because only buffered newlines have been written so far.
        response.setContentType(
            new StringBuffer().append("text/html; charset=").
            append(Const.CHARSET_VALUE).toString());
    out.write('\n');

        AustinContext ctx = null;
// Locking the session stops two concurrent requests from each creating a context; the first one
// stored under "ctx" is reused by every later request in the session.
synchronized (session) {
    // look for an instance of the bean in the session context
    ctx = (AustinContext)pageContext.getAttribute ("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null) {
        try {
            ctx = (AustinContext)java.beans.Beans.instantiate(
 		       this.getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception e) {
            throw new ServletException
                (" Cannot create bean of class " +
                 "austin.context.AustinContext", e);
        }
        pageContext.setAttribute ("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}
out.write('\n');

// check if we are a valid user
if ( ! ((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ) {
    // Wrapped so the requested URI can be saved for the redirect after login.
    HttpServletRequest my_request = new FuzaoRequest( request );

    // auth returned false. we need to go to login screen
    //  set the original URL they were trying to go to for redirect after login
    String t_validated_redirect_URL = ctx.getGUIContext().validateGotoURL(my_request.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL( t_validated_redirect_URL );

    out.write('\n');

// forward to the login page
	out.clear();
	// The forward needs an uncommitted response, which is why the buffer is cleared just before;
	// the return skips the rest of the page, while the outer finally still flushes output and
	// releases the page context.
	pageContext.forward( austin.menu.Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) + "" );
    return;
}

// Everything from here to the footer runs inside this try; its catch replaces the page with an
// error script and its finally always cleans up the database context.
try {
    // Paired with FuzaoThread.unregisterThread in the finally block below.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest my_request = new FuzaoRequest(request);


    boolean badPerm;
    // Resets the per-request performance log; this "Page::" entry is closed in the finally block,
    // with nested header and body entries in between.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    // The no-privilege and sign-out pages skip the check; otherwise the user needs the object
    // action "<page id>__view".
    if (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) {
        badPerm = false;
    } else {
        badPerm = !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"));
    }
    // these pages stay reachable without the view privilege
    if (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
    	subMenu == ResourceList.PAGE_OBJ_RENDERER ||
    	subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
    	subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) {

        badPerm = false;
    }
    // Pages flagged Austin-only are refused to users for whom ctx.isAustin() is false.
    boolean badAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    // Pages whose id starts with "HELP_" are never blocked; for others the context is marked
    // invalid, and the body later prints a warning in place of the table.
    if ((badPerm || badAustinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
        ctx.setValid(false);
    }
    ctx.getGUIContext().setCurrentSubMenu(subMenu);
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
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Started here and stopped in the footer, so the reported server time spans locale handling, the
// header and the body.
AustinTimer  austinTimer = new AustinTimer();

		// userid=111&table_start_at_row=0&submitFlag=Y&display_template=input&locale=en
		if ( null != my_request.getParameter("locale") )
		{
			// Splits on "_": "en_US" gives language "en", country "US" and variant ""; "en" alone
			// leaves country and variant empty.
			String locale = my_request.getParameter("locale");

			String language = "";
			String country = "";
			String language_variant = "";

			StringTokenizer tokenizer = new StringTokenizer(locale,"_");
			if (tokenizer.hasMoreTokens())
			{
				language = tokenizer.nextToken();
				if (tokenizer.hasMoreTokens())
				{
					country = tokenizer.nextToken();
					if (tokenizer.hasMoreTokens())
					{
						language_variant = tokenizer.nextToken();
					}
				}
			}

		    Locale locale_obj = new Locale(language,country,language_variant);
		    ctx.getLocaleContext().setLocale(locale_obj);
		}

        // log page usage
        if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
            int uid = ((IUserData)ctx.getSecurityContext()).getUserId();

            // if this is an austin user they will have no company
            int logCompanyId = ctx.isAustin() ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();

            GenSecLogUseractivity activity = new GenSecLogUseractivity(uid, logCompanyId, subMenu, new java.util.Date());

            // insert into log table
            GenSecLogUseractivityTable.insert(ctx, activity);
        }

        // Records this page as current in the local context before any output depends on it.
        ctx.getLocalContext().setPage(subMenu);

// print page header if valid user

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    // Must run before the header, because the stylesheet and paragraph markup below come from the
    // current look.
    if (null != my_request.getParameter("display_look")) {
	    ctx.getGUIContext().buildLook( my_request.getParameter("display_look") );
	}
    out.write("\n\n\n<html>\n<head>\n<title>");
    out.print(Tools.displayTitle(ctx,subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print(UtilBean.getHeadFont());
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert(\'not yet implemented\');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(ctx));
out.write("\n\n");

// Timeout in seconds, with 1800 passed as the default to checkInt; tm is one sixth of it. With
// 1800, tm is 300, so the warning fires after (1800 - 300) * 1000 = 1,500,000 ms and says the
// session ends in 300 / 60 = 5 minutes.
int max_inactive_int = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
int tm = max_inactive_int/6;

    // On IE4 the reset form is posted into a hidden iframe; other browsers get a small popup that
    // asks and submits. Each branch reschedules itself for the remaining time when it fires early.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((max_inactive_int-tm)*1000);
    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
    out.print(tm/60);
    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((max_inactive_int-tm)*1000);
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((max_inactive_int-tm) *1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((max_inactive_int-tm)*1000);
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
    out.print(tm/60);
    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((max_inactive_int-tm)*1000);
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((max_inactive_int-tm)*1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((max_inactive_int-tm)*1000);
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((max_inactive_int-tm)*1000);
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print(UtilBean.getToolbarPos(ctx));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton	{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n");


//	build the path of the active page, from the top-level menu down to this page

    StringBuffer activePath = new StringBuffer();
    StringBuffer activePathTrail = new StringBuffer();

    // Starts from this page's menu; its colour scheme supplies the separator image between
    // breadcrumb cells.
    TopMenu2 sub = ctx.getMenu(subMenu);

    IColorScheme scheme = ctx.getGUIContext().getColorScheme(sub.getColorSchemeName());
    activePath.append( "<table cellspacing=0 cellpadding=1 border=0> <tr> " );
    activePathTrail.append( "<td valign='middle' nowrap style='font-size:7pt' width='100%'>" );
    activePathTrail.append( "<b><font color='#111111'>" + sub.getMainPageName(ctx) + "</font></b></td>" );


    // Each pass puts the parent's link and a separator in front of the existing trail, so the
    // result reads from the root. For page C under B under A, the trail goes C, then B > C, then A
    // > B > C.
    while ( sub.getParentMenu() != null ) {
        sub = sub.getParentMenu();
        // the top-level menu shows its own name
        String displayName = (null == sub.getParentMenu() ? sub.getName() : sub.getMainPageName(ctx));
        StringBuffer tmp = activePathTrail;
        activePathTrail = new StringBuffer();
        activePathTrail.append( "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ctx.getPageURL( sub.getMainPageId() ) + "'><b><font color='#111111'>" +
            displayName + "</font></b></a></td>");
        activePathTrail.append( "<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>" );
        activePathTrail.append( tmp );
    }


    // The finished trail is closed into a one-row table that the script below writes into the
    // parent frame.
    activePath.append( activePathTrail );
    activePath.append( "</tr></table>" );

    out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload=\'doInitialStuff();\'>\n");
    out.write("\n\n<div id=\'contentDiv\' style=\'width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;\'>\n\n<script language=\'JavaScript\'>\n\nvar page_bookmark_mylinks_extra = \'\';\nvar page_bookmark_mylinks_title = \'\';\nvar page_bookmark_mylinks_submenu_id = \'\';\n");

    // For pages flagged for bookmarking, the script adds a link to this page to the left frame's
    // LastVisitedModule, if that frame and object exist; the HTML is escaped for a JavaScript
    // string.
    if (ctx.getPageAddFlag(subMenu)) {
        StringBuffer mylinks_html = new StringBuffer();
        mylinks_html.append( "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL( subMenu )+ "\">" +
        	"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
        	ctx.getPageTitle( subMenu ) + "</td></a>" );
        out.write("\n   page_bookmark_mylinks_submenu_id = \'");
        out.print(ctx.getPageId( subMenu ));
        out.write("\';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink(\'");
        out.print(subMenu);
        out.write("\', \'");
        out.print(StringUtils.escapeForJS(mylinks_html.toString()));
        out.write("\');\n           }\n        }\n    }\n");
    }

    // Sets the breadcrumb in the parent frame's "path_of_active_page" element, when that element
    // exists.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print(activePath.toString());
    out.write("\";\n    }\n}\n\n</script>\n\n");
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

     ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // Because ctx lives in the session, validity is set back to true after the warning so the next
    // page is not refused as well.
    if (ctx.isValid() == false) {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);	// restore validity
    } else {
    out.write("\n");
out.write("\n\n\n");

                            // spec_id and node_id are required; if either is missing or not a
                            // number, parseInt throws and the catch below replaces the page with
                            // the error script.
                            int spec_id = Integer.parseInt(my_request.getParameter("spec_id"));
							int node_id = Integer.parseInt(my_request.getParameter("node_id"));
							String node_name = my_request.getParameter("node_name");

                // doit is set by submitForm in the script further down: "add" when the clicked box
                // ends up checked, "del" when it ends up unchecked; any other value, such as the
                // "save" set by the pager wrapper, changes nothing.
                String doit = my_request.getParameter("doit");
                if (doit != null && doit.equals("del")) {
                    int agn_id = Integer.parseInt(my_request.getParameter("ag_id"));
                    // Each change runs in its own transaction and is committed on success or
                    // rolled back on AustinException; other exceptions go on to the outer catch.
                    ctx.getDBContext().useTransaction();
                    try {
                        AttrGroup.remove(ctx, agn_id, new SpecNodeId(spec_id, node_id), true);
                        ctx.getDBContext().commit();
                        out.println(UtilBean.showResult(ctx, "Successfully removed from Attribute Collection"));
                    }
                    catch(AustinException rte) {
						ctx.getDBContext().rollback();
                        out.println(UtilBean.showResult(ctx, "Failed to remove from Attribute Collection"));
					}
                }
                else if (doit != null && doit.equals("add")) {
                    int agn_id = Integer.parseInt(my_request.getParameter("ag_id"));
                    ctx.getDBContext().useTransaction();
                    try {
                        AttrGroup.add(ctx, agn_id, new SpecNodeId(spec_id, node_id), true);
                        ctx.getDBContext().commit();
                        out.println(UtilBean.showResult(ctx, "Successfully added to Attribute Collection"));
                    }
                    catch(AustinException rte) {
						ctx.getDBContext().rollback();
                        out.println(UtilBean.showResult(ctx, "Failed to add to Attribute Collection"));
                    }
                }

                // Used as the table title and as the back-link label; the node name is
                // HTML-escaped when present.
                String tb_title0 = "Attribute Collection Associations for " + (node_name == null ? null : StringUtils.escapeForHTML(node_name));

      TableBean tb = null;
    // Two columns, matching the two-element row from processRecord: the checkbox cell and the name
    // cell with its edit control.
    String[] column_names =
{
"Associated",
"Name"
};
    String[] i18n_column_names = null;
    String rpp = "20";
    String folder = "";
    // The 2 here is the column count and must match column_names and bSorts.
    tb = new TableBean(my_request, ctx, subMenu, tb_title0, 2, column_names, i18n_column_names, folder);
    int rowsPerPage = Integer.parseInt(rpp);
    boolean[] bSorts =
{
true,
true
};
    tb.setSortColumns(bSorts);
    // With no sort chosen yet, the table sorts by column 1, which getSortExpression maps to
    // UPPER(atg_name).
    if (tb.getSortColumn() == -1) tb.setSortColumn(1);

      // Scoped to this spec and node and to the context's company.
      AttributeGroupDataSource ds = AttributeGroupDataSource.newInstance( ctx, spec_id, node_id );

                tb.setDataSource(ds);
                tb.setPageSize(rowsPerPage);
                tb.setMsgIfEmpty("<b>No Attribute Collections Defined</b>");

out.write("\n<form method=\'post\' name=\'reload_table_form\'>\n");

String tb_hidden_html0 = "";



    // These hidden fields post the current sort, search and data-source row back with every
    // submit, so an add or del redraws the same view. doit and ag_id start empty for submitForm to
    // fill in, and table_start_at_row is always sent as 0.
    tb_hidden_html0 = "<input type=hidden name=doit value=\'\'>" +
    "<input type=hidden name=ag_id value=\'\'>" +
    "<input type=hidden name=spec_id value=\'" + spec_id + "\'>" +
	"<input type=hidden name=node_id value=\'" + node_id + "\'>" +
	"<input type=hidden name=node_name value=\'" + (node_name == null ? null : StringUtils.escapeForHTML(node_name)) + "\'>" +
    "<input type=hidden name=\'reload\' value=\'true\'>" +
    "<input type=hidden name=\'table_sort_order\' value=\'" + tb.getSortOrder() + "\'>" +
    "<input type=hidden name=\'table_sort_column\' value=\'" + tb.getSortColumn() + "\'>" +
    "<input type=hidden name=\'ds_table_start_at_row\' value=\'" + tb.getDsStartAtRow() + "\'>" +
    "<input type=hidden name=\'table_start_at_row\' value=\'" + 0 + "\'>\n" +
    "<input type=hidden name=\'table_do_search\' value=\'" + (tb.doSearch()?"true":"false") + "\'>\n" +
    "<input type=hidden name=\'table_search_column\' value=\'" + tb.getSearchColumn() + "\'>\n" +
    "<input type=hidden name=\'table_negate_search_function\' value=\'" + (tb.isNegateSearchFunction()?"true":"false") + "\'>\n" +
    "<input type=hidden name=\'table_search_function\' value=\'" + tb.getSearchFunction() + "\'>\n" +
    "<input type=hidden name=\'table_search_string\' value=\'" + StringUtils.escapeForHTML(tb.getSearchString()) + "\'>\n" +
    "<input type=hidden name=\'table_hide_search\' value=\'" + tb.isHideSearch() + "\'>\n";


out.println(tb.displayTable());

    // bl adds this page to the back-link chain with its hidden state, so returning from the
    // collection edit form restores the same table view.
    BackLink prev_bl = new BackLink(my_request);
    BackLink bl = prev_bl.addNewLink(Tools.getURL(ctx,subMenu),tb_title0, tb_hidden_html0);

out.write("\n");
out.print(tb_hidden_html0);
out.write("\n");
// Carries the earlier back-link chain in the form so it survives each reload.
out.print(prev_bl.getIntoForm());
out.write("\n</form>\n\n\n");

    // The button list holds only the back button built from prev_bl.
    ButtonList tb_buttons0 = new ButtonList();
    tb_buttons0.addButton(ctx, prev_bl);
    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, tb_buttons0));
    out.println(tb_buttons0.toString());

// The id comes from the checkbox's onclick, and chk_name is the box itself, which the browser has
// already toggled.
out.write("\n\n<script>\n    function submitForm(id, chk_name)\n    {\n        var f = document.reload_table_form;\n\n        if (chk_name.checked)\n        {\n            f.doit.value=\'add\';\n        }\n        else\n        {\n            f.doit.value=\'del\';\n        }\n\n        f.ag_id.value=id;\n        f.submit();\n    }\n</script>\n\n");
// Writes the form and script behind each row's edit control, built with bl so the edit page can
// link back here.
out.print(EditAttributeGroupWA.getFormAndJS(ctx, bl));
out.write("\n\n");

// Wraps the pager's submit so paging sets doit to "save"; the confirm appears only when modified
// is true, and it starts false.
out.write("<script>\n    var modified = false;\n    submit_reload_table_form_original =  this[\'submit_reload_table_form_from_pager\'];\n    submit_reload_table_form = function(a,b,c) {\n                                   if(!modified  || confirm(\'This operation will save your latest changes.  Do you want to continue?\')){\n                                       document.reload_table_form.doit.value=\'save\';\n                                       submit_reload_table_form_original(a,b,c);\n                                   }\n                                };\n</script>");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
     	}

        // Closes the body timing opened before the privilege check.
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // Timing failures are only printed, so they never replace a page that has already rendered.
    try {
        austinTimer.stop();
        out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
        AustinPerformance.update( subMenu, austinTimer.getDiff());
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


// error page
}
catch ( Throwable e ) {

	// By default the error output is a script that sends the top window to the static error page.
	String errorURL = "<script language=\"JavaScript\">\n" +
	"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
	"</script>\n";
    try
    {
        // AustinException is not logged here; any other Throwable is logged under "jsp.footer".
        if (false == (e instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException",e);
        }
        // The stack trace is shown in place of the redirect only when the "exception_visible"
        // setting is "true" and the user is an Austin user.
        if ("true".equals(austin.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
			CharArrayWriter cWriter = new CharArrayWriter(1000);
			PrintWriter pWriter = new PrintWriter(cWriter);
			e.printStackTrace(pWriter);
			errorURL = UtilBean.showError(ctx, cWriter.toString());
			pWriter.close();
        }
    }
    catch (Throwable ignored) {}
    finally
    {
		// In a finally block so some output is written even if logging or formatting the trace
		// throws.
		out.println(errorURL);
	}
}

// clean up
finally {
    // Cleans up the page's database work first, then uses a fresh transaction to dump and commit
    // the performance log; on failure it rolls back, and cleanUp runs again either way.
    try {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    } catch (Throwable sqle) {
        ctx.getDBContext().rollback(); 
        sqle.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback",sqle);
    } finally {
        ctx.getDBContext().cleanUp();    
    }
    // Matches registerJSP at the start of the page and runs even when the page failed.
    FuzaoThread.unregisterThread();
}

// if the page sets the JSP forward URL, then do the forward now.
if ( null == ctx || null == ctx.getGUIContext() || ctx.getGUIContext().isJSPForwardSet() == false ) {
    out.write('\n');
    out.write('\n');
    out.write("\n\n\n");
    out.write('\n');

} else {

    // pull out all parameters and append to forward query
    StringBuffer query = new StringBuffer( "" );
    // Builds the query string from the stored parameters: the first entry gets "?", later ones get
    // "&". For {a=1, b=2} this gives "?a=1&b=2", in HashMap iteration order, with values appended
    // as they are.
    java.util.HashMap parameters = ctx.getGUIContext().getJSPForwardParams();
    if ( null != parameters ) {
        if ( parameters.size() > 0 ) {
            java.util.Iterator it = parameters.entrySet().iterator();
            int count=0;
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();

                if ( count == 0 ) {
                    query.append( new StringBuffer().append("?").append(key).append("=").append(value).append("").toString() );
                } else {
                    query.append( new StringBuffer().append("&").append(key).append("=").append(value).append("").toString() );
                }

                count++;
            }
        }
    }

    // forward to the URL the page asked for
    out.clear();
    pageContext.forward( new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(query.toString()).toString() );
}
} catch (Exception t) {
  // Drops buffered output before handing the exception to the page context's error handling;
  // Errors are rethrown unchanged and other throwables are wrapped in ServletException.
  if (out != null && out.getBufferSize() != 0)
    out.clearBuffer();
  if (pageContext != null) pageContext.handlePageException(t);
} catch (Error t) {
  throw t;
} catch (Throwable t) {
  throw new ServletException(t);
} finally {
  // Flushes any remaining output and releases the page context on every path, including the early
  // return to login.
  if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
  if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
}
 /**
  * This page's id, used for the menu, privilege, logging, look and URL lookups throughout
  * _jspService.
  */
 static int subMenu = ResourceList.PAGE_OBJ_NODE_GROUP_ASSOCIATIONS;
    
    /**
     * Table data source built on a query; it registers itself as the record processor, so each
     * result row is turned by processRecord into the two display cells.
     */
    private static class AttributeGroupDataSource extends QueryDataSource implements IRecordProcessor, IRowDataSource {
        
        /**
         * Queries the CURRENT version of the spec part, with the context's company id passed for
         * both company arguments.
         */
        public static AttributeGroupDataSource newInstance( AustinContext ctx, int specId, int nodeId) 
                    throws AustinException { 
            IQuery q = QueryExec.getAttrGroupDataSourceQ(ctx, specId, nodeId, austin.gendb.GenCtgSpecPartTable.CURRENT, austin.gendb.GenCtgSpecPartTable.CURRENT, ctx.getCompanyId(), ctx.getCompanyId());
            return new AttributeGroupDataSource(q);
        }

        
        private AttributeGroupDataSource( IQuery q ) {
            super(q);
            setRsProcessor( new RsProcessor(this) );
        }
        

        /**
         * Maps a table column to an upper-cased SQL sort expression, so sorting ignores case: 0
         * sorts on agn_included, 1 on atg_name, and any other index is left to the base class.
         */
        protected String getSortExpression( int theColumn )
        {
            String sortExp = null;

            switch (theColumn)
            {
                case 0:
                    sortExp = "UPPER(agn_included)";
                    break;
                
                case 1:
                    sortExp = "UPPER(atg_name)";
                    break;
                                    
                default:
                    return super.getSortExpression( theColumn );
            }
            return sortExp;
        }

        
        
        /**
         * Reads column 1 as the association marker, column 2 as the group name and column 3 as the
         * group id, and returns the checkbox cell and the edit cell in that order.
         */
        public Object processRecord( AustinContext ctx, ResultSet rs )
            throws AustinException, SQLException 
        {

            String agnid = rs.getString(1);
            String agnname = rs.getString(2);
            int attgroupid = rs.getInt(3);


            // The name cell is the edit control for this attribute group, labelled with its name.
            String gettable = new EditAttributeGroupWA(ctx, attgroupid).getSubmit(agnname);


            String include_selected="";

            // A non-empty marker means the group is already associated with the node, so the box
            // starts checked.
            if (agnid!=null&&agnid.length()>0) {
                include_selected=" checked ";
            }

            //disallow users to select or remove the default group.
            if ((agnid!=null&&agnid.length()>0&&agnid.equals("L") == false) || (agnname.indexOf("Generated Default Core Collection for ") != -1)) {
                // Disabled when the marker is non-empty and not "L", or when the name contains the
                // default-collection prefix. For example, "L" gives a checked box that stays
                // enabled, "X" gives a checked, disabled box, and null gives an unchecked, enabled
                // box unless the name is a default collection.
                include_selected+=" disabled "; 
            }


            // Each box is named grp_<id> so its onclick can pass both the id and the box itself to
            // submitForm.
            String gettable2 = "<input type=checkbox name='grp_"+attgroupid+"' value='"+attgroupid+"' onclick=\"submitForm('"+attgroupid+"', document.reload_table_form.grp_"+attgroupid+");\" " + include_selected + ">" ;
            

            // The order must match column_names: "Associated" first, then "Name".
            return new String[] { gettable2, gettable };                    
            
        }            
        

    }
    
}
