/*
 * Renders and saves the mapping between one role and the application scripts it may use, as a
 * servlet page. Each request first makes sure a session context exists and the user is logged in,
 * then checks view access. It records the visit and emits the page header, a session-keepalive
 * script and a breadcrumb path. If a post with doit=save arrives and the user may modify roles,
 * the role's mappings are replaced inside one transaction. The page then shows two multi-select
 * lists, available scripts and mapped scripts, that browser script moves entries between. A
 * finally block closes the performance log and the database work, and a forward URL set on the
 * context may redirect the response.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.ScriptTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecRsmRoleToScriptMap;
import austin.gendb.GenSecRsmRoleToScriptMapTable;
import austin.interpreter.util.ScriptManager;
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
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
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

/**
 * This page maps Trigo application scripts to a role.
 */
public class role_to_script_map
    extends HttpJspBase {

    /**
     * Page id that keys the menu entry, the access object name, the activity log row, the
     * locale-free page URL and every performance-log label on this page.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ROLE_TO_SCRIPT_MAP;

    private boolean _jspx_inited = false;
    
    /**
     * Only sets the inited flag once; synchronized so concurrent first requests do not race on it.
     */
    public final synchronized void _jspx_init()
        throws JasperException
    {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    // escapes text for use inside an HTML attribute value
    private static String escapeHtmlAttribute(String text)
    {
        // A null input is passed back as null instead of an escaped string.
        if (text == null) {
            return null;
        }
        // Sized to the input length as a starting capacity; the buffer grows when entities are
        // appended, e.g. a"b becomes a&quot;b.
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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
    
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException,
               ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        
        
        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // This content type is replaced at the later setContentType call that uses the
            // configured charset.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments request a session, an 8192-character buffer and auto-flush; the buffer is
            // what lets out.clear() discard output before pageContext.forward is called.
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

    // hide from browser and proxies
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write('\n');
    
	AustinContext ctx = null;
	boolean bLocalCtx = false;
	// Locking on the session lets only one of several concurrent requests from the same session
	// create and store the context bean; the others then read the stored one.
	synchronized(session) {
		ctx = (AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
		if (null == ctx)
		{
			  bLocalCtx = true;
			try {
				ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),"austin.context.AustinContext");
			} catch (Exception ex) {
				throw new ServletException(" Cannot create bean of class austin.context.AustinContext", ex);
			}
			pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
		}
	};

      out.write('\n');

// An unauthenticated session gets the current URI saved as the forward target, so login can return
// here, and the buffered output is cleared before forwarding to the login page and leaving the
// method.
if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
        final HttpServletRequest fuzao_request = new FuzaoRequest(request);
	final String url = ctx.getGUIContext().validateGotoURL(fuzao_request.getRequestURI()); 
	ctx.getGUIContext().setJSPForwardURL(url);
      out.write("\n");
        out.clear();
        if (true) {
            pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
            return;
        }
    }

// Everything from here to the outer finally runs with the thread registered and the page perf
// entry open; the finally block below unregisters the thread and ends that entry whether or not
// the body throws.
try {
	/* add it to the thread list */
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	final FuzaoRequest fuzao_request = new FuzaoRequest(request);
        // Resetting first drops entries left by an earlier request on the same session context
        // before the page-level timer starts.
        ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // Access is denied only when the page is not one of the listed exempt pages and the security
    // context lacks the page id plus the __view action.
    boolean accessDenied = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                            !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                            && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                            && subMenu != ResourceList.PAGE_OBJ_RENDERER
                            && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

    // Pages flagged for isAustin() mode are refused to users whose context is not in that mode.
    boolean austinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

    // Help pages (id starting with HELP_) stay viewable even when denied; otherwise the context is
    // marked invalid and the body below prints a warning instead of the editor.
    if ((accessDenied || austinOnly) && !ctx.getPageId(subMenu).startsWith("HELP_")) {
        ctx.setValid(false);
    }

  ctx.getGUIContext().setCurrentSubMenu(subMenu);

  final int companyId = ctx.getCompanyId();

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


AustinTimer timer = new AustinTimer();

// The locale parameter is split on underscores into at most three parts, e.g. en_US gives language
// en, country US and an empty variant; a lone de gives only the language.
if (null != fuzao_request.getParameter("locale"))
{
    String language = "";
    String country = "";
    String variant = "";

    String loc = fuzao_request.getParameter("locale");
    StringTokenizer st = new StringTokenizer(loc, "_");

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

    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
}



  // Only bit 0 of the user's log flag decides logging: a flag of 3 logs the visit, a flag of 2
  // does not.
  if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
  {
      final int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
      // In isAustin() mode the context's current company is logged; otherwise the user's own
      // company is.
      final int _companyId = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
      // log as austin if we are running in austin mode
      GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, _companyId, subMenu, new Date()));
  }
  ctx.getLocalContext().setPage(subMenu);

	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

  String display_look;

	// A display_look parameter rebuilds the stored look before the header uses it for the style
	// sheet and paragraphs.
	if (null != fuzao_request.getParameter("display_look"))
	{
		display_look = fuzao_request.getParameter("display_look");
		ctx.getGUIContext().buildLook(display_look);
	}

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

/*
 * add reset session script
 */
int seconds = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
        int warnval = (seconds / 6);

      // Emits browser timers that, once the warning time has passed since the last post, ask to
      // resubmit a hidden form to keep the session; otherwise they reschedule for the remaining
      // time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((seconds - warnval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(warnval/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((seconds - warnval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((seconds - warnval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((seconds - warnval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(warnval/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((seconds - warnval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((seconds - warnval) * 1000);
      // IE4 browsers get a hidden iframe target for the reset form; other browsers use a small
      // popup window that writes and submits its own form.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((seconds - warnval) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((seconds - warnval) * 1000);
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n");
      out.write("\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // path holds the finished breadcrumb table; mainPage accumulates its cells, starting with the
    // current page's unlinked name.
    StringBuffer path = new StringBuffer();
    StringBuffer mainPage = new StringBuffer();
    TopMenu2 menu = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

    path.append(	"<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    mainPage.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    mainPage.append("<b><font color='#111111'>" + menu.getMainPageName(ctx) + "</font></b></td>");

    // Walking up the parent chain, each parent's linked cell and a separator are placed before the
    // cells built so far, so a chain leaf, parent, root renders as root > parent > leaf; the root
    // uses its own name, the others their main page name.
    while ( (menu.getParentMenu()) != null )
    {
        menu = menu.getParentMenu();

        String menuName = (null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx));
        StringBuffer tempSb = mainPage;

        mainPage = new StringBuffer();

        mainPage.append("<td valign='middle' nowrap style='font-size:7pt'>" +
                        "<a target=rightframe href='" + ctx.getPageURL(menu.getMainPageId()) +"'>" +
                        "<b><font color='#111111'>" + menuName + "</font></b>" +
                        "</a></td>");

        mainPage.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
        mainPage.append(tempSb);

    }

    path.append(mainPage);
    path.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// Pages with the add flag pass a link to the left frame's last-visited module so it can list this
// page; the nested frame checks keep the script from failing when those frames are absent.
if(ctx.getPageAddFlag(subMenu))
{
String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
			  "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " +
							 "onMouseOut=this.style.backgroundColor=\"\">" +
			  ctx.getPageTitle(subMenu) + "</td>" +
			  "</a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(link));
      out.write("');\n           }\n        }\n    }\n");
}
      // The breadcrumb HTML is written into the parent window's path_of_active_page element when
      // that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

	// The warning replaces the whole editor, and the flag is reset to true so the context starts
	// the next request as valid.
	if (!ctx.isValid()) {
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		ctx.setValid(true);
	}
	else {

      out.write("\n");
      // The submit script skips option 0 of selected_apps, the header entry, joins the remaining
      // values with commas into the hidden selected_script_names field and submits the form.
      out.write("\n\n<script language=\"JavaScript\">\n\n// given formobject, setup the form for submit by getting the values from individual objects\nfunction setupForSubmit()\n{\n    var formObj = document.submit_trigo_app_map_form;\n\n    var pos = 0;\n    var selected = new Array(formObj['selected_apps'].length - 1);\n\n    // go through the selected list of attributes\n    for (i=1; i < formObj['selected_apps'].length; i++)\n    {\n        selected[i-1] = formObj['selected_apps'].options[i].value;\n    }\n\n    formObj.selected_script_names.value = selected.toString();\n\n    formObj.submit();\n    return true;\n}\n\n</script>\n<script src=\"/js/perSelectListPlay.js\">\n</script>\n\n");
      // doit defaults to edit, so only an explicit save post changes data; role_id is read through
      // the shared role-id check.
      String doit = StringUtils.checkString(fuzao_request.getParameter("doit"), "edit");
      String role_name = StringUtils.checkString(fuzao_request.getParameter("role_name"));
      int role_id = Checks.checkRoleId(fuzao_request.getParameter("role_id"));
      BackLink backLinkRoleToScript = new BackLink(fuzao_request);
      ButtonList buttonsRoleToScript = new ButtonList();

      //add back link
      buttonsRoleToScript.addButton(ctx, backLinkRoleToScript);

      int countAvail = 0, countSel = 0;
      String message = "";
      int companyId2 = ctx.getCompanyId();

      // Saving needs both doit=save and the modify-roles access right; without the right the
      // request just redisplays the current mapping.
      if ("save".equals(doit)
          && ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access))
      {
          message = "";

          // The delete and all inserts run in one transaction, so a failing insert rolls back the
          // delete too and leaves the old mapping in place.
          ctx.getDBContext().useTransaction(true);

          try
          {

              // The value is the comma-joined list made by setupForSubmit, e.g. a,b inserts two
              // rows; an empty value deletes every mapping of the role and inserts none.
              String selectStr = StringUtils.checkString(fuzao_request.getParameter("selected_script_names"));

              StringTokenizer st = new StringTokenizer(selectStr, ",");
              companyId2 = ctx.getCompanyId();

              // perform a delete based on companyid and rolid so that we can add everything to the companyid
              GenSecRsmRoleToScriptMapTable.delByRoleId(ctx, companyId2, role_id);

              // Inserts below are batched on the database context and sent by the commit that
              // follows.
              ctx.getDBContext().useBatch();
              // insert a mapping for each selected script name
              while (st.hasMoreTokens())
              {
                  String scriptName = st.nextToken();
                  GenSecRsmRoleToScriptMapTable.insert(ctx,
                      new GenSecRsmRoleToScriptMap(companyId2, role_id, scriptName));
              }

              // After the commit the browser is asked whether to reload the top frame so menus
              // pick up the new mapping.
              ctx.getDBContext().commit();
              message = "Mapping successfully updated";

              {
					out.println("<script>");
					out.println("if(confirm(\"Role to script map successfully modified. Continue with refresh?\"))");
					out.println("{");
					out.println("  top.frames[0].trigoReload();");
					out.println("}");
					out.println("</script>");
              }

          }
          catch (Exception ex)
          {
              // Any failure undoes the partial work and reports a generic message; the stack trace
              // goes to standard error.
              ctx.getDBContext().rollback();
              message = "Error saving mapping";
              ex.printStackTrace();
          }
          finally
          {
              // Cleanup runs after both commit and rollback, releasing the transaction before the
              // page reads mappings again.
              ctx.getDBContext().cleanUp();
          }

		  out.println(UtilBean.showResult(ctx, message));

      }

      // The form always posts doit=save back to this page, carrying role_name escaped for the
      // attribute and role_id as a number.
      out.write("\n\n    <form method='post' name='submit_trigo_app_map_form'>\n    <input type=hidden name='doit' value='save'>\n    <input type=hidden name='selected_script_names'>\n    <input type=hidden name='role_name' value='");
      out.print(escapeHtmlAttribute(role_name));
      out.write("'>\n    <input type=hidden name='role_id' value='");
      out.print(role_id);
      out.write("'>\n\n    ");

    ScriptManager sm = new ScriptManager(ctx);
    ArrayList availableAlreadyList = new ArrayList();
    // All scripts of the application type are listed as available, whether or not the role already
    // maps them; the add button relies on a unique-copy function so duplicates are not added.
    String[] allScriptNames = sm.getScriptNames(ScriptTypeEnum.TRIGO_APP_ENUM);

    if (allScriptNames != null)
    {
        for (int i=0; i < allScriptNames.length; i++)
        {
            availableAlreadyList.add(allScriptNames[i]);
        }
    }
    // Names are sorted before the header is put at index 0, so the header stays first.
    Collections.sort(availableAlreadyList);
    availableAlreadyList.add(0, "----- Available Applications -----");
    // Two arrays are taken from the one list: display text with the header label, then values with
    // the header swapped to -1, so both have equal length and matching positions.
    String[] availDisplay = (String[])availableAlreadyList.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);
    availableAlreadyList.set(0, "-1");
    String[] availValues = (String[])availableAlreadyList.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);


    // Current mappings are read after any save above, so the selected list shows the just-saved
    // state.
    GenSecRsmRoleToScriptMap[] previous = GenSecRsmRoleToScriptMapTable.getByRoleId(ctx,
        ctx.getCompanyId(), role_id);

    ArrayList selectedAlreadyList = new ArrayList();
    if (previous != null)
    {
        for (int i=0; i < previous.length; i++)
        {
            selectedAlreadyList.add(previous[i].getScriptName());
        }
    }
    Collections.sort(selectedAlreadyList);
    selectedAlreadyList.add(0, "----- Selected Applications -----");
    String[] selectedDisplay = (String[])selectedAlreadyList.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);
    selectedAlreadyList.set(0, "-1");
    String[] selectedValues = (String[])selectedAlreadyList.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);

    // The role name is escaped before it goes into the table heading.
    TableBean tb = new TableBean(fuzao_request, ctx, subMenu, "Trigo Applications Mapped To Role: " + escapeHtmlAttribute(role_name) , 1, null, null, "");

    String[] strArray = new String[2];
    SelectInputCtrl sel = null;

    // Both lists are 15-row multi-selects placed side by side in one table row.
    sel = UtilBean.dropDownCtrl(ctx, "available_apps", availValues, availDisplay, "", "", false);
    sel.setSize(15);
    sel.setStyle(SelectInputCtrl.STYLE_MULTIPLE);
    SelectInputCtrl sel2 = UtilBean.dropDownCtrl(ctx, "selected_apps", selectedValues, selectedDisplay, "", "", false);
    sel2.setSize(15);
    sel2.setStyle(SelectInputCtrl.STYLE_MULTIPLE);

    strArray[0] = sel.toString();
    strArray[1] = sel2.toString();
    tb.addRow(strArray);

    StringBuffer submitButtons = new StringBuffer();

    // Add and Remove only move options between the two lists in the browser; return false keeps
    // these buttons from submitting the form.
    submitButtons.append("<table><tr><td>" +
        UtilBean.getSubmitButtonJS(ctx,	ctx.getMap(ResourceList.PER_MAP_ADD),
            ("onclick='copyOptionHorizUnique(document.submit_trigo_app_map_form.available_apps, document.submit_trigo_app_map_form.selected_apps, true); return false'"), true) + "</td>");
    submitButtons.append("<td>" +
        UtilBean.getSubmitButtonJS(ctx,	ctx.getMap(ResourceList.PER_MAP_REMOVE),
            ("onclick='removeMultipleSelectedOption(document.submit_trigo_app_map_form.selected_apps); return false'"), true) + "</td>");
    submitButtons.append("</tr></table>");

    String[] strArray2 = new String[1];

    strArray2[0] = submitButtons.toString();
    tb.addRow(strArray2, new String[]{"colspan='2' align=center"});

	out.println(tb.displayTable() + "<p>");

      out.write("\n    ");
      out.print(backLinkRoleToScript.getIntoForm());
      out.write("\n    </form>\n    ");
// The save button runs setupForSubmit, which collects the selected list before posting.
buttonsRoleToScript.addButton(UtilBean.getSubmitButtonJS(ctx,	ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
            "Save Trigo Applications Mapping",
            ("onclick='setupForSubmit(); return false'"), true));
      out.write("\n   ");
      out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttonsRoleToScript));
      out.write("\n   ");
      out.print(buttonsRoleToScript);
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");

	} // end isValid
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client time is measured from the initialTime value set near the top of the page.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Failures while stopping or recording the server timer are caught so they cannot break the rest
// of the page.
try {
  timer.stop();
  out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
	AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable t)
{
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
      out.write("\n");
 	}
	catch (Throwable t) {
		// The default error output is a script that sends the top window to the static error page.
		String errorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
				Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
				"</script>\n";
		try {
			if (!(t instanceof AustinException)) {
				Logger.getLogger("jsp.footer").error("Not an AustinException", t);
			}
			// The stack trace is shown instead only when the exception_visible setting is true and
			// the context is in isAustin() mode.
			if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
				CharArrayWriter caw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(caw);
				t.printStackTrace(pw);
				errorScript = UtilBean.showError(ctx, caw.toString());
				pw.close();
			}
		}
		catch (Throwable ignored) {
		}
		finally {
			// Printed in finally, so some error output is written even if logging or formatting
			// the trace throws.
			out.println(errorScript);
		}
	}
	finally {
		// Runs after the page body on success or error: it ends the page timer, then writes the
		// performance log in its own transaction, rolling back if that fails.
		try {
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
		finally {
			ctx.getDBContext().cleanUp();
		}

	/* make sure we delete the thread */
	FuzaoThread.unregisterThread();
	}
    // check if someone set JSPForwardURL - and forward if this is
    // set
    if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
      out.write("\n");
      out.write("\n");
      out.write("\n");
      return;
    }
    final StringBuffer perameters = new StringBuffer("");
    final HashMap params = ctx.getGUIContext().getJSPForwardParams();
    // Forward parameters are appended unencoded in the map's iteration order, e.g. x=1 and y=2
    // become ?x=1&y=2.
    if (null != params && params.size() > 0)
    {
	int i=0;
	for (java.util.Iterator iter = params.entrySet().iterator(); iter.hasNext();)
	{
		final Map.Entry entry = (Map.Entry)iter.next();
		final String name = (String)entry.getKey();
		final String value = (String)entry.getValue();
		if (i == 0) perameters.append("?"+name+"="+value+"");
		else  perameters.append("&"+name+"="+value+"");
		i++;
        }
    }
    // Buffered page output is dropped so that only the forward target's response is sent.
    out.clear();
	if (true) {
		pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + perameters.toString());
		return;
	}
}
catch (Exception ex) {
	// Any unhandled exception clears whatever is still buffered and hands off to the container's
	// page error handling.
	if (out != null && out.getBufferSize() != 0)
		out.clearBuffer();
	if (pageContext != null) pageContext.handlePageException(ex);
}
catch (Error err) {
	throw err;
}
catch (Throwable t) {
	throw new ServletException(t);
}
finally {
    // Only a buffered JspWriterImpl is flushed, before the page context goes back to the factory.
    if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
    }
}
