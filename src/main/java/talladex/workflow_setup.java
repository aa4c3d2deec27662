/*
 * Serves the workflow details setup page: after the login and privilege checks it renders HTML to
 * create, edit or view one workflow, kept in the session under the key "workflow" between
 * requests. The request parameters doit and doit2 pick the operation. WorkflowAction applies that
 * operation inside a database transaction, and the page then draws a details table and a steps
 * table in which each exit value lists its next steps. Generated JavaScript writes those next-step
 * lists into hidden fields on submit so the next request can rebuild them. Adding a step skips the
 * body and forwards to the step setup page, and only after the cleanup in finally.
 */
package talladex;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.WorkflowStepTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.gendb.GenWflWfdWorkflowDef;
import austin.gendb.GenWflWfdWorkflowDefTable;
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
import austin.web.webactions.gen.EditWorkflowStepWA;
import austin.web.webactions.gen.NewObjectGroupWA;
import austin.web.webactions.gen.ViewWorkflowStepWA;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.SelectIdCtrl;
import austin.web.webobjects.controls.SelectInputCtrl;
import austin.web.webobjects.controls.TextInputCtrl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_workflow.common.Workflow;
import trigo_workflow.common.steps.AbstractStep;
import trigo_workflow.interfaces.IWorkflow;
import trigo_workflow.interfaces.IWorkflowStep;
import trigo_workflow.view.WorkflowAction;

/**
 * Extends HttpJspBase, so the container calls _jspService once per request; the init flag is the
 * only instance field.
 */
public class workflow_setup extends HttpJspBase {

    /**
     * Set once by _jspx_init under that method's lock.
     */
    private boolean _jspx_inited = false;

    /**
     * Returns n copies of the text "&nbsp" concatenated for HTML indentation; n of zero or less
     * yields an empty string.
     */
    private String getSpaces(int n){
        String s = "";
        for (int i = 0; i < n; i++) {
            s = s + "&nbsp";
        }
        return s;
    }


    /**
     * Synchronized so that concurrent first requests flip the flag only once; it does no other
     * setup.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Page object id of this screen; it keys the menu entry, page URL, title, privilege check,
     * activity log and performance record used throughout _jspService.
     */
    static int subMenu = ResourceList.PAGE_OBJ_WORKFLOW_SETUP;

    /**
     * Renders one request in order: login check, privilege check, the operation chosen by doit and
     * doit2, HTML output, cleanup in finally, then any recorded forward.
     */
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
            // An 8192-char buffer with autoflush and a session; the buffer lets later out.clear
            // calls drop what was written before a forward.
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
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n\n");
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
            out.write('\n');

    // No-cache headers stop the browser from reusing an old copy of this form, whose hidden fields
    // carry the current workflow state.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");

            out.write("\n\n");
            out.write("\n\n");
             // Overrides the ISO-8859-1 type set before the page context was made, using the
             // configured charset that also appears in the meta tag and the URL encoding below.
             response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write('\n');

  AustinContext ctx = null;
  boolean ctx_new = false;
  // Locks on the session so two parallel requests of one user can't each create and store a
  // separate context; every later request of the session reuses this one.
  synchronized(session) {
    ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null) {
        ctx_new = true;
        try {
          ctx = (AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        }
        catch (Exception e) {
          throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }
            out.write('\n');
 // An invalid security context means no login. The requested URI is validated and kept as the
 // target for after login, buffered output is dropped, and the request goes to the login page.
 // This return skips the cleanup and the performance dump further down.
 if (!ctx.getSecurityContext().isValid()) {
      HttpServletRequest curRequest = new FuzaoRequest(request);
      String url = curRequest.getRequestURI();
      url = ctx.getGUIContext().validateGotoURL(url);
      ctx.getGUIContext().setJSPForwardURL(url);
            out.write('\n');
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;
 }

  try {
      // Registers the page URL with the current thread; the matching unregisterThread call sits in
      // the finally block, so it runs on error too.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      FuzaoRequest request_w = new FuzaoRequest(request);

      // Reset clears timings left on the session context by an earlier request; the Page:: entry
      // is closed in the finally block.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
      // Access passes if subMenu equals one of the listed page ids, or if the user holds the
      // action named by the page id plus "__view".
      boolean validPrivilege = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
                               || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
                               || ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                               || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                               || subMenu == ResourceList.PAGE_OBJ_RENDERER
                               || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                               || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;

      boolean invalid = !validPrivilege;
      // Pages flagged Austin-only are denied to contexts where isAustin is false, even when the
      // user has the view right.
      boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

      // Page ids that start with HELP_ are never marked invalid. The flag is only recorded here;
      // when it is false the body shows a warning instead of the form.
      if ((invalid || austinOnlyDenied) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
          ctx.setValid(false);
      }
      ctx.getGUIContext().setCurrentSubMenu(subMenu);
      // Effective company id, written to the activity log below when isAustin is true.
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
            // Client timestamp that the footer script reads to report how long the client took to
            // render.
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
            // Server timer, stopped in the footer; its difference is printed and recorded through
            // AustinPerformance.
            AustinTimer timer = new AustinTimer();
            // A locale parameter such as "en_US" splits on underscores into language "en", country
            // "US" and an empty variant; missing parts stay empty and tokens after the third are
            // ignored.
            if(null != request_w.getParameter("locale")){
                String tempLocale = request_w.getParameter("locale");
                String language = "";
                String country = "";
                String variant = "";
                StringTokenizer st = new StringTokenizer(tempLocale,"_");
                if (st.hasMoreTokens()) {
                    language = st.nextToken();
                    if (st.hasMoreTokens()) {
                        country = st.nextToken();
                        if (st.hasMoreTokens()) {
                                variant = st.nextToken();
                        }
                    }
                }
                ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
            }


            // Only the lowest bit of the log flag turns on activity logging: a flag of 3 logs, a
            // flag of 2 does not.
            if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
                 int userId = ctx.getSecurityContext().getUserId();
                 int dbCompanyId;
                 // isAustin contexts log against the effective company; others log against the
                 // user's own company from the security context.
                 if(ctx.isAustin()) {
                     dbCompanyId = companyId;
                 } else {
                     dbCompanyId = ctx.getSecurityContext().getCompanyId();
                 }
                 GenSecLogUseractivity activity = new GenSecLogUseractivity(userId, dbCompanyId, subMenu, new Date());
                 GenSecLogUseractivityTable.insert(ctx, activity);
            }

            // Marks this page as current before the header is drawn; a display_look parameter
            // rebuilds the look that supplies the stylesheet and paragraphs.
            ctx.getLocalContext().setPage(subMenu);
            ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
            if(null != request_w.getParameter("display_look")){
                ctx.getGUIContext().buildLook(request_w.getParameter("display_look"));
            }

            out.write("\n\n\n<html>\n<head>\n<title>");
            out.print(Tools.displayTitle(ctx, subMenu));
            out.write("</title>\n");
            out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">");
            out.write("\n");
            out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print(Const.CHARSET_VALUE);
            out.write("\">\n\n");
            out.print(UtilBean.getHeadFont());
            out.write("\n<script src=\"/js/tools.js\"></script>");
            out.write("\n\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write("\n\n");
            out.print(ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n\n");
            out.print(UtilBean.getAppFont(ctx));
            out.write("\n\n");
            // Session timeout in seconds, with 1800 as the checkInt fallback; the warning comes
            // one sixth of that time earlier. With 1800, warningInterval is 300, the scripts wait
            // (1800-300)*1000 = 1500000 ms, and the prompt says 5 minutes.
            int max_inactive_interval_sec = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
            int warningInterval = max_inactive_interval_sec/6;
            // The IE4 branch submits a hidden form into a hidden iframe to touch the session;
            // other browsers get a small popup holding the same form. Both schedule the next check
            // for the time left since the last post.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((max_inactive_interval_sec - warningInterval)*1000);
            out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
            out.print(warningInterval/60);
            out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((max_inactive_interval_sec - warningInterval)*1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((max_inactive_interval_sec - warningInterval)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((max_inactive_interval_sec - warningInterval)*1000);
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
            out.print(warningInterval/60);
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((max_inactive_interval_sec - warningInterval)*1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((max_inactive_interval_sec - warningInterval)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((max_inactive_interval_sec - warningInterval)*1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((max_inactive_interval_sec - warningInterval)*1000);
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
// Builds the breadcrumb from the current menu up to the root. The current page is a plain bold
// cell, and each loop pass puts a linked parent cell and a separator before the path built so far,
// so Root > Admin > Setup renders as Root, arrow, Admin, arrow, Setup.
StringBuffer pagePath = new StringBuffer(); StringBuffer prevPagePath = new StringBuffer();
  TopMenu2        curSubMenu = ctx.getMenu(subMenu);
  IColorScheme          cs = ctx.getGUIContext().getColorScheme(curSubMenu.getColorSchemeName());
  String linkName = "";
  pagePath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  prevPagePath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  prevPagePath.append("<b><font color='#111111'>");
  prevPagePath.append(curSubMenu.getMainPageName(ctx));
  prevPagePath.append("</font></b></td>");
  while (curSubMenu.getParentMenu() != null) {
      curSubMenu = curSubMenu.getParentMenu();
      // The topmost menu shows its menu name, while inner menus show the name of their main page.
      if(curSubMenu.getParentMenu() == null) {
          linkName = curSubMenu.getName();
      } else {
          linkName = curSubMenu.getMainPageName(ctx);
      }
      // Keeps the path built so far so it can be appended after the new parent cell, which puts
      // parents first.
      StringBuffer childPagePath = prevPagePath;
      prevPagePath = new StringBuffer();
      prevPagePath.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
      prevPagePath.append(ctx.getPageURL(curSubMenu.getMainPageId()));
      prevPagePath.append("'><b><font color='#111111'>");
      prevPagePath.append(linkName);
      prevPagePath.append("</font></b></a></td>");
      prevPagePath.append(("<td valign='middle'>") + cs.getSeparatorImgTag(ctx) + ("</td>"));
      prevPagePath.append(childPagePath);
  }
  pagePath.append(prevPagePath);
  pagePath.append("</tr></table>");
            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
            // For pages with the add flag, the script registers this page as a last-visited link
            // in the left frame, reached through top.frames[0].frames[0].frames[0], with each
            // level checked for null.
            if ( ctx.getPageAddFlag(subMenu)) {
                // The link HTML is escaped for a JavaScript string literal before it goes into the
                // addLink call.
                String url = ("<a class=popupMenu target=rightframe href=\"") + ctx.getPageURL(subMenu) + ("\">") + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu)+"</td>" + ("</a>");
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            out.print(StringUtils.escapeForJS(url));
            out.write("');\n           }\n        }\n    }\n");
             }
            // Copies the breadcrumb into the parent window's path_of_active_page element when that
            // element exists.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(pagePath.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");
 ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
            ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
 // When the privilege check set the flag to false, a warning replaces the setup form; resetting it
 // to true stops the session-scoped context from blocking the next page.
 if (!ctx.isValid()) {
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
            out.println("You do not have privilege to access this page." + "<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());
            ctx.setValid(true);
 } else {
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n");
 
// doit is the operation for this request and doit2 the mode to return to; when both are absent it
// is a first visit, handled as creating a new workflow.
String doit = StringUtils.checkString(request_w.getParameter("doit"), "-1");
String doit2 = StringUtils.checkString(request_w.getParameter("doit2"), "-1");
if (doit.equals("-1") && doit2.equals("-1")) {
    doit = "new_wfl";
}
// The form named wfl_edit collects the controls whose JS handles the generated scripts use; it
// matches the HTML form printed further down.
Form form = new Form(ctx, "wfl_edit");
String wflName = StringUtils.checkString(request_w.getParameter("wfl_name"), "");
int wflId = StringUtils.checkInt(request_w.getParameter("wfl_id"), -1);
String wflDesc = StringUtils.checkString(request_w.getParameter("wfl_desc"), "");
// Four hidden strings carry next-step edits across requests. Each exit value row adds a ":"-led
// segment to all four, so segment k of each string describes the same exit value.
String curExitValsNextStepIds = StringUtils.checkString(request_w.getParameter("cur_exit_val_next_step_ids"), "");   
String curExitValsNextStepNames = StringUtils.checkString(request_w.getParameter("cur_exit_val_next_step_names"), "");
String curExitVals = StringUtils.checkString(request_w.getParameter("cur_exit_vals"), "");
String curSteps = StringUtils.checkString(request_w.getParameter("cur_steps"), "");
String containerType = StringUtils.checkString(request_w.getParameter("wfl_container_type"), "");
int objectGroupId = StringUtils.checkInt(request_w.getParameter("object_group_id"), -1);
// new_wfl stores a fresh workflow, and edit_wfl or view_wfl stores the one with wfl_id, under the
// session key "workflow"; any other doit keeps the object left by earlier requests, which is how
// step edits last from one post to the next.
if (doit.equals("new_wfl")) {
    IWorkflow sessionWflObj = ctx.getWorkflowMgr().newWorkflow();
    ctx.getSessionContext().saveIntoSession("workflow", sessionWflObj);
} else if (doit.equals("edit_wfl") || doit.equals("view_wfl")) {
    IWorkflow wflObj = ctx.getWorkflowMgr().getWorkflowById(wflId);
    ctx.getSessionContext().saveIntoSession("workflow", wflObj);
}
IWorkflow sessionWflObj = (IWorkflow)ctx.getSessionContext().getFromSession("workflow");  
String[][] defaultSteps = trigo_workflow.common.Workflow.getDefaultSteps();
// Except on save, the stored workflow's name and description win over the request values, while a
// container type from the request wins over the stored one.
if (null != sessionWflObj && !"save_wfl".equals(doit)) {
 wflName = StringUtils.checkString(sessionWflObj.getName(), wflName);
 wflDesc = StringUtils.checkString(sessionWflObj.getDesc(), wflDesc); 
 containerType = StringUtils.checkString(containerType, sessionWflObj.getContainerType());
}
boolean viewMode = doit.equals("view_wfl") || doit2.equals("view_wfl");
// A saved workflow that already has collaboration area entries opens read-only unless the
// configuration value workflow_with_entries_editable is "yes".
if (null != sessionWflObj && !doit.equals("new_wfl")
 && sessionWflObj.hasCollaborationAreaEntries()
 && !"yes".equals(Configuration.getValue("workflow_with_entries_editable"))) {
    viewMode = true; doit = "view_wfl";
}
// Once view mode holds, both operation fields become view_wfl, so the hidden fields and button
// scripts keep the page read-only on the next post.
if (viewMode) {
    doit = "view_wfl"; doit2 = "view_wfl";     
}
// WorkflowAction reads doit and the hidden fields from the wrapped request. In one transaction,
// all of its database work commits together; on any exception it is rolled back and a generic
// error text is shown. cleanUp runs either way.
WorkflowAction action = new WorkflowAction(request_w, ctx);
String actionResult = "";
if (null != sessionWflObj) {
    ctx.getDBContext().useTransaction(true);
    try {
        actionResult = action.doAction();
        // Changes can live only in the session copy; this warning is added when the object reports
        // that it still needs saving.
        if (sessionWflObj.doesWorkflowNeedToBeSaved()) {
            actionResult += "\nWarning: The workflow has unsaved changes. Please save the workflow, if you would like to save the changes to the database.\n";
        }
        ctx.getDBContext().commit();
    } catch (Exception e) {
        ctx.getDBContext().rollback(); e.printStackTrace();  
        actionResult = "Error: The workflow action could not be completed.\n";
    } finally {
        ctx.getDBContext().cleanUp();  
    }
}
// Read again because the action may have replaced the workflow stored in the session.
sessionWflObj = (IWorkflow)ctx.getSessionContext().getFromSession("workflow");  
// When the request carries no valid ids, they are taken from the session workflow so hidden fields
// and links point at it.
if (!Checks.isWorkflowIdValid(wflId) && null != sessionWflObj) {
    wflId = sessionWflObj.getId();
}
if (!Checks.isObjectGroupIdValid(objectGroupId) && null != sessionWflObj) {
    objectGroupId = sessionWflObj.getObjectGroupId();
}
// Maps each step name to a map from exit value to a HashSet of two-element arrays {value, label},
// one per next step; it is read when each exit value's list is filled.
final Map currentSteps = action.getCurrentSteps(true);
// Request values win; the action's serialized strings fill in when the request sent none, so a
// first load shows the stored links.
curSteps = StringUtils.checkString(curSteps, action.getWflCurStepsString());
curExitVals = StringUtils.checkString(curExitVals, action.getWflCurExitValsString());
curExitValsNextStepIds = StringUtils.checkString(curExitValsNextStepIds, action.getWflCurExitValNextStepIdsString());
curExitValsNextStepNames = StringUtils.checkString(curExitValsNextStepNames, action.getWflCurExitValNextStepNamesString());
// The back link for this page carries the current state as hidden inputs, so a sub-page such as
// step setup can return here with the workflow name, id and next-step strings intact.
final BackLink allLinks = new BackLink(request_w);
// get_from_session tells the next request to work from the session workflow.
if (doit2.equals("-1")) {
    doit2 = "get_from_session";
}
StringBuffer widgets = new StringBuffer();
widgets.append("<input type=hidden name=cur_exit_val_next_step_names value='" + StringUtils.escapeForHTML(curExitValsNextStepNames) + "'>");
widgets.append("<input type=hidden name=cur_exit_val_next_step_ids value='" + StringUtils.escapeForHTML(curExitValsNextStepIds) + "'>");
widgets.append("<input type=hidden name=cur_steps value='" + StringUtils.escapeForHTML(curSteps) + "'>");
widgets.append("<input type=hidden name=cur_exit_vals value='" + StringUtils.escapeForHTML(curExitVals) + "'>");
widgets.append("<input type=hidden name=doit2 value='" + StringUtils.escapeForHTML(doit2) + "'>");
widgets.append("<input type=hidden name=wfl_id value='" + wflId + "'>");
widgets.append("<input type=hidden name=wfl_name value='" + StringUtils.escapeForHTML(wflName) + "'>");
BackLink workflowSetupBackLinks = allLinks.addNewLink(Tools.getURL(ctx, subMenu), " Workflow Details Setup", widgets.toString());
if (doit.equals("new_wfl") || doit.equals("import_wfl")) {
    viewMode = false;
}
// Adding a step leaves the body unrendered: the parameters and target URL are only recorded here,
// and the forward to the step setup page runs after the finally block has cleaned up.
if (doit.equals("add_wfl_step")) {
    ctx.getGUIContext().setJSPForwardParam("doit", doit);    
    ctx.getGUIContext().setJSPForwardParam("doit2", doit);   
    ctx.getGUIContext().setJSPForwardParam("wflName", wflName);
    ctx.getGUIContext().setJSPForwardParam("wflId", wflId + "");
    ctx.getGUIContext().setJSPForwardParam("sBackLink", workflowSetupBackLinks.getCurrent());
    ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_STEP_SETUP));
} else {
// Shows the action's result or error text, with a link to the workflow console.
if (actionResult != null && !actionResult.equals(""))
{
            out.println(UtilBean.showResultWithLink(ctx, actionResult + " Go to the ", ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE, " page for details/summary of all workflows."));
}
      // For anything other than a new workflow, the page also becomes read-only when the user
      // lacks Workflow__edit on the workflow's object group.
      if (!doit.equals("new_wfl")) {
          if (null != sessionWflObj) {
              int wflObjectGroupId = sessionWflObj.getObjectGroupId();
              viewMode = viewMode ||
                    !ctx.getSecurityContext().hasAccess(ObjectActionInfo.Workflow__edit, wflObjectGroupId);
          }
      } 
// Starts empty, so the row array below has zero rows when no workflow is in the session.
Map wflSteps = new HashMap();
if (null != sessionWflObj) {
    wflSteps = sessionWflObj.getSteps();
}
// Arrow image placed between each exit value and its next steps; it is also used in the steps
// header.
String separator_image = ctx.getImage(ResourceList.NEWLOOK_IMAGE_PROF_SEPARATOR_ARROW, "ADD_EXIT_VAL_NEXT_STEP_BUTTON").toString();
ButtonList bl = new ButtonList();
String doit2_1 = "add_wfl_step";
String title = "Edit Workflow Details";
if (doit.equals("new_wfl")) {
    title = "New Workflow";
}
if (viewMode) {
    title = "View Workflow Details";
}
// Two-column details table; its empty message appears when no rows are added, which happens with
// no session workflow and a doit other than new_wfl.
TableBean bean = new TableBean(request_w, ctx, subMenu, title, 2, null, null, "style='table-layout:fixed' width=570");
bean.setMsgIfEmpty("No workflow with the given info found.");
String[] wfVals = new String[0];
String[] wfNames = new String[0];
String[] headerCellProps;
// One flag per steps column: checkbox, Name, Type, exit values. View mode drops the checkbox
// column, so Name is column 1 when editing and column 0 when viewing, which is what the default
// sort columns below pick.
boolean[] sort_cols = {false, true, true, false};
String s6 = getSpaces(6);

String s47table = "<table style='table-layout:fixed' width=500>";
// Header of the exit value column, laid out as a nested table that matches the per-row tables
// built below.
String hdrStepsExitVal = s47table + "<tr align=left><td align=left style='width=40%'>" + "<b>Exit vals</b>" + "</td>" + "<td align=left>" + separator_image + "</td>" + "<td align=left style='width=55%' colspan=3 nowrap>" + "<b>Next Steps</b>" + "</td></tr></table>";
// Placeholder shown instead of a checkbox for steps that can't be selected for deletion.
String keyJS = "-";
String[] headers;
if (!viewMode) {
    headers = new String[] {"<input type=checkbox name=cb_wfl_step_master onclick='checkAll()'>", "Name", "Type", hdrStepsExitVal};
} else {
    headers = new String[] {"Name", "Type", hdrStepsExitVal};
    sort_cols = new boolean[] {true, true, false};
}
TableBean wfSteps = new TableBean(request_w, ctx, subMenu, "Workflow Steps", 3, headers, null, "");
wfSteps.setSortColumns(sort_cols);
if (!viewMode) {
    wfSteps.setDefaultSortColumn(1);
} else {
    wfSteps.setDefaultSortColumn(0);
}
String[] row1;  
row1 = new String[2];            
String[] addStepCols = new String[headers.length];
// The details controls need either a workflow in the session or a new one; with neither, the
// details table stays empty.
if (null != sessionWflObj || doit.equals("new_wfl")) {
TextInputCtrl nameCtrl = new TextInputCtrl(ctx, "wfl_name", wflName, 40);
form.addCtrl(nameCtrl);
String wflNameJSHandle = nameCtrl.getJSHandle();
row1[0] = "Name";
    // View mode prints escaped text instead of a control; each details row below uses the same
    // split.
    if (!viewMode) {
    row1[1] = nameCtrl.toString();
    } else {
    row1[1] = StringUtils.escapeForHTML(wflName); 
    }
headerCellProps = new String[] {"style='width=20%'", "style='width=80%' nowrap"};
bean.addRow(row1, headerCellProps);
row1[0] = "Description";
    if (!viewMode) {
        row1[1] = "<textarea class=\"form\" name=wfl_desc rows=5 cols=85 maxlength=256>" + StringUtils.escapeForHTML(wflDesc) + "</textarea>";
    } else {
        row1[1] = StringUtils.escapeForHTML(wflDesc);
    }
bean.addRow(row1);
// The preselected group is the request's or workflow's group id, with the user's default object
// group as the checkInt fallback.
int defaultObjectId = StringUtils.checkInt("" + objectGroupId,
                                    ctx.getSecurityContext().getDefaultObjectGroupId());
GenSecObgObjectGroup obgId = null;
// A failed lookup leaves the group null, so the read-only row shows an empty name instead of
// failing the page.
try {
    obgId = GenSecObgObjectGroupTable.getById(ctx, defaultObjectId);
} catch (Exception e) {
    ;
}
String acgName = "";
if (null != obgId) {
    acgName = obgId.getName();
}
row1[0] = "Access Control Group";
// The group drop-down appears only when editing and when the user may modify role access;
// otherwise the row shows the group name after an empty hidden object_group_id input.
boolean security_flag = ctx.getSecurityContext().hasAccess(ObjectActionInfo.Security__modify_roles_access);
if (!viewMode && security_flag) {
SelectIdCtrl objectGroupIdsCtrl;
String ac = "";
String ec = "";
// Lists the object groups offered for Workflow__edit, with defaultObjectId preselected.
objectGroupIdsCtrl = SecurityCtrls.newDropDownObgs(ctx, "object_group_id", defaultObjectId, ObjectActionInfo.Workflow__edit);
objectGroupIdsCtrl.setWidth("200 px ");
form.addCtrl(objectGroupIdsCtrl);
// The new-group and edit-group buttons appear only when groups exist; the edit action reads the
// group id from the drop-down's current value in the browser through a JS expression.
if (!objectGroupIdsCtrl.isEmpty()) {
    NewObjectGroupWA wa = new NewObjectGroupWA(ctx);
    ac = wa.getSubmit(true);
    EditObjectGroupWA ewa = new EditObjectGroupWA(ctx, -1);
    ewa.setObgId(new Exp(objectGroupIdsCtrl.getJSHandle() + ".value"));
    ec = ewa.getSubmit(true);
}
if (objectGroupIdsCtrl.isEmpty()) {
    row1[1] = "<input type=hidden name=\"object_group_id\">" + objectGroupIdsCtrl.toString();
} else {
    row1[1] = "<table><tr><td>" + objectGroupIdsCtrl.toString() + "</td><td>" + ac + "</td><td>" + ec + "</td></tr></table>";
}
} else {
row1[1] = "<input type=hidden name=\"object_group_id\">" + acgName;
}
bean.addRow(row1, headerCellProps);
// Container types come from the enum, and the control is preset to containerType.
SelectInputCtrl wflContainerTypeCtrl = UtilBean.dropDownCtrl(ctx, "wfl_container_type", ContainerTypeEnum.getDbNames(), ContainerTypeEnum.getStrValues(ctx), "", "", false);
form.addCtrl(wflContainerTypeCtrl);
wflContainerTypeCtrl.setForm(form);
wflContainerTypeCtrl.setSorted(true);
wflContainerTypeCtrl.init(new String[]{containerType});
wflContainerTypeCtrl.setWidth("200 px ");
String wflContainerTypeJSHandle = wflContainerTypeCtrl.getJSHandle();
row1[0] = "Container Type";
// The container type stays editable only when editing a workflow that has no collaboration areas;
// otherwise its label is shown with a hidden input, so the value still posts.
if (!viewMode && (sessionWflObj == null || !sessionWflObj.hasCollaborationAreas())) {
row1[1] = wflContainerTypeCtrl.toString();
} else {
row1[1] = ContainerTypeEnum.getEnumFromDbName(containerType).toString(ctx) + "<input type='hidden' name='wfl_container_type' value='" + StringUtils.escapeForHTML(containerType) + "'>";
}
bean.addRow(row1, headerCellProps);
String[] wflStepTypeStrValues = WorkflowStepTypeEnum.getStrValues(ctx);
String[] wflStepTypeDbNames = new String[wflStepTypeStrValues.length - 1];
String[] wflStepTypeEnglish = new String[wflStepTypeStrValues.length - 1];
int curPos = 0;
for (int n = 0; n < wflStepTypeStrValues.length; n++) {
    if ("Nested_Workflow".equals(wflStepTypeStrValues[n])) {
        continue;
    }
    wflStepTypeEnglish[curPos] = wflStepTypeStrValues[n];
    WorkflowStepTypeEnum wflStepType = WorkflowStepTypeEnum.getEnumFromStrValue(ctx, wflStepTypeStrValues[n]);
    wflStepTypeDbNames[curPos++] = wflStepType.db;
}
// Default exit values keyed by step type; the loop further down adds each step's own exit values
// to the same map, keyed by step name.
HashMap defaultStepExitValues = (HashMap)AbstractStep.getStepDefaultExitValues();
HashMap stepImageStrings = (HashMap)AbstractStep.getStepImageStrings(ctx);
headerCellProps = new String[] {"colspan=2"};
int rowPos = 0;
// Adds to the session workflow any default step (name, type db name) it lacks, with every other
// setting left null or false.
for (int i = 0; i < defaultSteps.length; i++) {
    String stepName = defaultSteps[i][0];
    WorkflowStepTypeEnum stepType = WorkflowStepTypeEnum.getEnumFromDbName(defaultSteps[i][1]);   
    if (!wflSteps.containsKey(stepName)) {
    sessionWflObj.addStep(stepName, stepName, stepType, null, null, null, null, null, null, (String)null, false, false, false); 
    }
}
// Turns the steps into rows of name, type db name and id; a step mapped to null is skipped and
// takes no row index.
String[][] rows = new String[wflSteps.size()][3];
Iterator it1 = wflSteps.entrySet().iterator();
int row = 0;
while (it1.hasNext()) {
    Map.Entry me = (Map.Entry)it1.next();
    String stepName = (String)me.getKey();
    IWorkflowStep step = (IWorkflowStep)me.getValue();
    if (null == step) {
        continue;
    }
    rows[row][0] = step.getName(); 
    rows[row][1] = step.getStepType().db;
    rows[row++][2] = step.getId() + "";
    // Registers this step's exit values under its name, so the per-row lookup by name finds them
    // before it falls back to the type defaults.
    if (null != step.getExitValues()) {
        String[] exitVals = (String[])step.getExitValues().toArray(new String[0]);
        defaultStepExitValues.put(step.getName(), (String[])step.getExitValues().toArray(new String[0]));
    }
}
wfVals = new String[0];
// submitCall collects the JavaScript calls that every submit function runs before posting,
// starting with copying the container type; headerJS gathers the functions those calls use.
StringBuffer submitCall = new StringBuffer("");
submitCall.append("    setup_wfl_container_type(f);\n");
StringBuffer headerJS = new StringBuffer("");
headerJS.append("<script language=\"JavaScript\">\n");
headerJS.append("function setup_wfl_name(f) {\n");
// Checks the name control against the characters excluded from workflow names and returns an error
// text or an empty string.
headerJS.append("    var s = '' + checkInvalidString(" + wflNameJSHandle + ", 'workflow name', '" + Workflow.EXCLUDE_CHARS_FOR_WORKFLOW_NAME_IN_JS + "', '" + Workflow.EXCLUDE_CHARS_FOR_WORKFLOW_NAME_IN_JS + "');");
headerJS.append("    if (s != '') { return s; }\n");
headerJS.append("    return '';\n");
headerJS.append("}\n\n");
headerJS.append("function setup_wfl_acg(f) {\n");
headerJS.append("    var s = '' + checkInvalidString(document.wfl_edit.object_group_id, 'workflow access control group');");
headerJS.append("    if (s != '') { return s; }\n");
headerJS.append("    return '';\n");
headerJS.append("}\n\n");
// Copies the drop-down's value into the form field wfl_container_type before submit.
headerJS.append("function setup_wfl_container_type(f) {\n");
headerJS.append("    var container_type = " + wflContainerTypeJSHandle + ";\n");
headerJS.append("    f.wfl_container_type.value = container_type.value;\n");
headerJS.append("    return true;\n");
headerJS.append("}\n");
// One steps-table row per step; steps of the FIXIT type get no row at all.
for (int i = 0; i < rows.length; i++) {
    int curSpot = 0;
    String stepName = rows[i][0];
    String stepId = rows[i][2];
    String stepId2 = stepId;
    String stepTypeDbName = rows[i][1];
    String stepTypeDbName2 = stepTypeDbName;
    boolean isUserApprStep = false;
    boolean isSpecialStep = false;
    if (!stepTypeDbName.equals(WorkflowStepTypeEnum.FIXIT_ENUM.db)) {
    // Steps whose type matches one of the first four default step types are special; those that
    // are neither initial nor nested-workflow types are user approval steps, whose next steps
    // can't be edited here.
    if ((stepTypeDbName.equals(defaultSteps[0][1]))
    || (stepTypeDbName.equals(defaultSteps[1][1]))
    || (stepTypeDbName.equals(defaultSteps[2][1]))
    || (stepTypeDbName.equals(defaultSteps[3][1])))
    {
        isSpecialStep = true;
        if (!stepTypeDbName.equals(WorkflowStepTypeEnum.INITIAL_ENUM.db)
            && !stepTypeDbName.equals(WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM.db)) {
            isUserApprStep = true;
        }
    }
    else stepTypeDbName2 = stepName;
    // exit values are looked up by step name first, then by step type
    String[] stepExitValues = (String[])defaultStepExitValues.get(stepTypeDbName2);
    if (null == stepExitValues || stepExitValues.length == 0) {
        stepExitValues = (String[])defaultStepExitValues.get(stepTypeDbName);
    }
String checkStr = "";
addStepCols[curSpot] = "";
    String checkJS = keyJS;
// In edit mode the first column holds a deletion checkbox for ordinary steps and the "-"
// placeholder for special ones; view mode has no such column, so curSpot stays at 0.
if (!viewMode) {
    if (!isSpecialStep) {
        checkJS = "<input type=checkbox name=cb_wfl_step value='" + StringUtils.escapeForHTML(stepName) + "' " + checkStr + ">";
    addStepCols[curSpot++] += checkJS;
    } else {
        addStepCols[curSpot++] += checkJS;
    }
}
// The name cell is a link that opens the step for viewing or editing through the matching step web
// action.
if (viewMode) {
    ViewWorkflowStepWA wfstep = new ViewWorkflowStepWA(ctx, wflId, wflName, stepId2, stepName);
    addStepCols[curSpot++] = wfstep.getSubmit(stepName);
} else {
EditWorkflowStepWA wfstep = new EditWorkflowStepWA(ctx, wflId, wflName, stepId2, stepName);
addStepCols[curSpot++] = wfstep.getSubmit(stepName);
}
// The type column shows the image registered for the step's type db name.
addStepCols[curSpot++] = (String)stepImageStrings.get(stepTypeDbName);
    // Steps without exit values get an empty last cell; otherwise each exit value becomes one row
    // of a nested table.
    if (null != stepExitValues) {
        addStepCols[curSpot] = "<table style='table-layout:fixed' width=500>";
        for (int n = 0; n < stepExitValues.length; n++) {
                String curPossibleNextSteps = "";
            String stepExitValue = stepExitValues[n];
                // A null exit value still uses up its index n, so the ids of later exit values
                // stay tied to their position.
                if (null == stepExitValue) {
                            addStepCols[curSpot] += "<tr><td></td></tr>";
                            continue;
                }
                // Control and function names end in "<n>_<stepId>": exit value 1 of step id 12
                // gives the list wfl_exit_val_next_steps_1_12 and functions such as
                // add_next_step_1_12.
                String stepExitValId = n + "";
                // Two-slot empty option arrays, replaced below when the step has stored next steps
                // for this exit value.
                String[] nextStepVals = new String[2];
                String[] nextStepNames = new String[2];
SelectInputCtrl exitValNextStepsCtrl = UtilBean.dropDownCtrl(ctx, "wfl_exit_val_next_steps_" + stepExitValId + "_" + stepId2, nextStepVals, nextStepNames, "", "", false);
                form.addCtrl(exitValNextStepsCtrl);
            if (currentSteps.containsKey(stepName)) {
                HashMap stepExitValues1 = (HashMap)currentSteps.get(stepName);
                if (stepExitValues1.containsKey(stepExitValue)) {
                    // Each HashSet entry is {value, label}; the list takes both, and view mode
                    // joins the values with a <br> between neighbours, so values A and B give
                    // "A<br>B".
                    String[][] steps = (String[][])((HashSet)stepExitValues1.get(stepExitValue)).toArray(new String[0][0]);
                    String[] stepVals = new String[steps.length];
                    String[] stepNames = new String[steps.length];
                                for (int i3 = 0; i3 < steps.length; i3++) {
                                    stepVals[i3] = steps[i3][0];
                                    stepNames[i3] = steps[i3][1];
                                    String br = "";
                                    if (viewMode) {
                                            if (i3 != steps.length - 1) {
                                                    br = "<br>";
                                            }
                                            curPossibleNextSteps += StringUtils.escapeForHTML(steps[i3][0]) + br;
                                    }
                                }
                                if (stepVals.length > 0) {
                                    exitValNextStepsCtrl.setOptions(stepVals, stepNames);
                                }
                        }
            }
            // A two-row multi-select, so several next steps can be selected and deleted at once.
            exitValNextStepsCtrl.setSize(2);
            exitValNextStepsCtrl.setStyle(SelectInputCtrl.STYLE_MULTIPLE);
            exitValNextStepsCtrl.setWidth("180 px ");
            String exitValNextStepsJS = exitValNextStepsCtrl.getJSHandle();
                // Per-exit-value scripts are emitted only for editable lists; view mode and user
                // approval steps show text instead.
                if (!isUserApprStep && !viewMode) {
                    headerJS.append("var win_appr_" + stepExitValId + "_" + stepId2 + " = null;\n" +
                            "\n"
                    );
                    // Opens the next-steps popup with the current option values, each preceded by
                    // "*", so values 3 and 7 give ids "*3*7"; the workflow name, step name and
                    // exit value are URL-encoded in the configured charset.
                    headerJS.append("function add_next_step_" + stepExitValId + "_" + stepId2 + "() {\n");
                    headerJS.append("    var cur_next_steps = " + exitValNextStepsJS + ".options;\n");
                    headerJS.append("    var ids = '';\n");
                            headerJS.append("    for (var i = 0; i < cur_next_steps.length; i++) {\n");
                            headerJS.append("    var cur_next_step = cur_next_steps[i];\n");
                            headerJS.append("    ids = ids + \"*\" + cur_next_step.value;\n");
                            headerJS.append("    }\n");
                    headerJS.append("    win_appr_" + stepExitValId + "_" + stepId2 + " = openTrigoPopupWin('" +
                            Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADD_NEXT_STEPS_FOR_WFL_EXIT_VALUES) +
                            "?suffix=" + stepExitValId + "_" + stepId2 + "&wfl_id=" + wflId +
                            "&wfl_name=" + URLEncoder.encode(wflName, Const.CHARSET_VALUE) +
                            "&step_name=" + URLEncoder.encode(stepName, Const.CHARSET_VALUE) +
                            "&exit_val=" + URLEncoder.encode(stepExitValue, Const.CHARSET_VALUE) +
                            "&ids=' + ids + '&dummy=dummy');\n");
                    headerJS.append("    }\n");
                    headerJS.append("    \n");
                    // Removes selected options; i-- checks the same index again, because the next
                    // option moves into it after a removal.
                    headerJS.append("function del_next_step_" + stepExitValId + "_" + stepId2 + "() {\n");
                    headerJS.append("    var cur_next_steps = " + exitValNextStepsJS + ".options;\n");
                    headerJS.append("    for (var i = 0; i < cur_next_steps.length; i++) {\n");
                    headerJS.append("        var cur_next_step = cur_next_steps[i];\n");
                    headerJS.append("        if (cur_next_step.selected) {\n");
                    headerJS.append("        " + exitValNextStepsJS + ".options[i] = null;\n");
                    headerJS.append("        i--;\n");
                    headerJS.append("        }\n");
                    headerJS.append("    }\n");
                    headerJS.append("}\n");
                    headerJS.append("    \n");
                    headerJS.append("function closeNextStepsWin_" + stepExitValId + "_" + stepId2 + "()\n" +
                            "{\n" +
                            "    if (win_appr_" + stepExitValId + "_" + stepId2 + " != null && !win_appr_" + stepExitValId + "_" + stepId2 + ".closed)\n" +
                            "        win_appr_" + stepExitValId + "_" + stepId2 + ".close();\n" +
                            "}\n" +
                            "\n"
                            );
                    // Rebuilds the list from "*"-separated ids and names, pairing them by
                    // position, then closes the popup window.
                    headerJS.append("function postNextStepsRes_" + stepExitValId + "_" + stepId2 + "(ids, names) {\n");
                    headerJS.append("    var stpIdOptions = ids.split('*');\n");
                    headerJS.append("    var stpNameOptions = names.split('*');\n");
                    headerJS.append("    SelectInputCtrl_clearAllOptions(" + exitValNextStepsJS + ");\n");
                    headerJS.append("    var cur_length = " + exitValNextStepsJS + ".options.length;\n");
                    headerJS.append("    for (var i = cur_length - 1; i >= 0; i--) {\n");
                    headerJS.append("        " + exitValNextStepsJS + ".options[i] = null;\n");
                    headerJS.append("    }\n");
                            headerJS.append("    for (var i = 0; i < stpIdOptions.length; i++)\n");
                            headerJS.append("    {\n");
                            headerJS.append("    var id = stpIdOptions[i];\n");
                            headerJS.append("    var name = stpNameOptions[i];\n");
                    headerJS.append("    " + exitValNextStepsJS + ".options[i] = new Option(name, id, false, false);\n");
                            headerJS.append("    }\n");
                    headerJS.append("    closeNextStepsWin_" + stepExitValId + "_" + stepId2 + "();\n");
                            headerJS.append("    }\n");
                    headerJS.append("\n");
                    // Appends ":"-led segments to the four hidden fields: for exit value "Done" of
                    // step "Check" with ids "*3*7", the fields gain ":Done", ":Check", ":*3*7" and
                    // the matching names. The call goes into submitCall, so every submit path
                    // serializes this list.
                    headerJS.append("function setup_wfl_step_exit_value_next_steps" + stepExitValId + "_" + stepId2 + "(f) {\n");
                    headerJS.append("    var cur_exit_value_next_steps = " + exitValNextStepsJS + ".options;\n");
                    headerJS.append("    var ids = '';\n");
                    headerJS.append("    var names = '';\n");
                            headerJS.append("    for (var i = 0; i < cur_exit_value_next_steps.length; i++) {\n");
                            headerJS.append("        var cur_exit_value_next_step = cur_exit_value_next_steps[i];\n");
                    headerJS.append("        names = names + \"*\" + cur_exit_value_next_step.text;\n");
                    headerJS.append("        ids = ids + \"*\" + cur_exit_value_next_step.value;\n");
                            headerJS.append("    }\n");
                    headerJS.append("    f.cur_exit_vals.value += \":\" + '" + StringUtils.escapeForJS(stepExitValue)  + "';\n");
                    headerJS.append("    f.cur_steps.value += \":\" + '" + StringUtils.escapeForJS(stepName)  + "';\n");
                    headerJS.append("    f.cur_exit_val_next_step_ids.value += \":\" + ids;\n");
                    headerJS.append("    f.cur_exit_val_next_step_names.value += \":\" + names;\n");
                    headerJS.append("}\n");
                    submitCall.append("    setup_wfl_step_exit_value_next_steps" + stepExitValId + "_" + stepId2 + "(f);\n");
                    }
            String exitValNextStepsList = exitValNextStepsCtrl.toString();
                // Both buttons return false, so a click runs the script without submitting the
                // form.
                String addNextStepButton = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON, "ADD_EXIT_VAL_NEXT_STEP_BUTTON"), "Add Next Step", "onclick='add_next_step_" + stepExitValId + "_" + stepId2 + "(); return false'", true);
                String delNextStepButton = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON, "DEL_EXIT_VAL_NEXT_STEP_BUTTON"), "Delete Next Step", "onclick='del_next_step_" + stepExitValId + "_" + stepId2 + "(); return false'", false);
                addStepCols[curSpot] += "<td align=left style='width=40%'>" + StringUtils.escapeForHTML(stepExitValue) + "</td>";
                // Editable rows show the list with add and delete buttons; otherwise the next
                // steps appear as text, or "None" for user approval steps.
                if (!viewMode && !isUserApprStep) {
                            addStepCols[curSpot] += ("<td align=left>") + separator_image + ("</td>") +
                            "<td align=left style='width=39%'>" + exitValNextStepsList + "</td>" +
                            "<td align=left style='width=8%'>" + addNextStepButton + "</td>" +
                            "<td align=left style='width=8%'>" + delNextStepButton + "</td>" +
                            "</tr>";
                } else {
                            if (isUserApprStep) {
                                    curPossibleNextSteps = "None";
                            }
                            addStepCols[curSpot] += ("<td align=left>") + separator_image + ("</td>") +
                            "<td align=left style='width=55%' colspan=2>" + curPossibleNextSteps + "</td>" +
                            "</tr>";
                }
        }
        addStepCols[curSpot] += ("</table>");
    } else {
            addStepCols[curSpot] = "";
    }
    wfSteps.addRow(addStepCols);                
    }
}
// All generated functions are printed in one script block before the forms that call them.
headerJS.append("</script>\n");
out.println(headerJS);
// Other workflow definitions of this company with the same container type fill the import
// drop-down, leaving out the current workflow; the list is built only for saved workflows with a
// valid id.
GenWflWfdWorkflowDef[] wfDefs = GenWflWfdWorkflowDefTable.getByType(ctx, ctx.getCompanyId(), containerType);
Map m = null;
if (wfDefs.length != 0 && Checks.isWorkflowIdValid(wflId) 
 && !sessionWflObj.isNewWfl())
{
    // Keyed by name, so among definitions that share a name only the last id is kept.
    m = new HashMap(wfDefs.length);
            for (int i = 0; i < wfDefs.length; i++) {
                    GenWflWfdWorkflowDef wf = wfDefs[i];
                int id = wf.getId();
                String name = wf.getName();
                if (id == wflId) continue;
                    m.put(name, id + "");
            }
    wfNames = (String[])m.keySet().toArray(new String[0]);
    wfVals = (String[])m.values().toArray(new String[0]);
}
            // add_step validates the name and group, runs every serialize call and posts with doit
            // add_wfl_step, which leads to the forward to step setup on the server.
            out.write("\n            <script language='JavaScript'>\n\n            function add_step()\n            {\n                var f = document.wfl_edit;\n                f.doit.value = 'add_wfl_step';\n                f.doit2.value = 'get_from_session';\n\n                var name_result = setup_wfl_name(f);\n                var acg_result = setup_wfl_acg(f);\n                var s = '';\n                s += name_result + acg_result;\n                if (s != '')\n                {\n                    showFormError(s);\n                    return;\n                }\n                ");
            out.print(submitCall);
            // delete_step counts checked step boxes and asks for confirmation, posting
            // delete_steps for several and delete_step for one; with no selection it only shows an
            // error.
            out.write("\n\n                    f.submit();\n            }\n\n        function delete_step()\n        {\n            var f = document.wfl_edit;\n            f.doit.value = 'delete_step';\n            f.doit2.value = 'get_from_session';\n\n            var cb_ct = clicked_chkboxes();\n            if (cb_ct > 1)\n            {\n                if (confirm(\"Do you really want to delete the selected steps?\"))\n                    f.doit.value=\"delete_steps\";\n                else\n                    return;\n            }\n            else if (cb_ct == 1)\n            {\n                if (confirm(\"Do you really want to delete the selected step?\"))\n                    f.doit.value=\"delete_step\";\n                else\n                    return;\n            }\n            else if (cb_ct == 0)\n            { showError('You must select a step.'); return; };\n\n            var name_result = setup_wfl_name(f);\n            var acg_result = setup_wfl_acg(f);\n            var s = '';\n            s += name_result + acg_result;\n            if (s != '')\n            {\n                showFormError(s);\n                return;\n            }\n            ");
            out.print(submitCall);
            // clicked_chkboxes handles a lone checkbox, which the form exposes as a single element
            // rather than a collection.
            out.write("\n\n                f.submit();\n        }\n\n        function clicked_chkboxes()\n        {\n            var f = document.wfl_edit;\n            var cb = f.cb_wfl_step;\n            var cb_ct = 0;\n            if (cb == null) return cb_ct;\n            if ((cb != null) && (cb.checked))\n            {\n                return ++cb_ct;\n            }\n            for (var ii = 0; ii < cb.length; ii++)\n            {\n                if (cb[ii].checked)\n                    cb_ct++;\n            }\n            return cb_ct;\n        }\n\n        function clicked_chkbox()\n        {\n            var f = document.wfl_edit;\n            var cb = f.cb_wfl_step;\n            var cb_ct = 0;\n            if ((cb != null) && (cb.checked))\n            {\n                return cb.value;\n            }\n            for (var ii = 0; ii < cb.length; ii++)\n            {\n                if (cb[ii].checked)\n                {\n                    return cb[ii].value;\n                }\n            }\n            return \"\";\n        }\n\n        function view_wfl_gui(wfl_id)\n        {\n            window.open('");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_VIEW_GUI));
            out.write("?doit=view_wfl&wfl_id=' + wfl_id,\n                        'guiviewer',\n                        'scrollbars=no resizable=yes menubar=no toolbars=no directories=no height=750 width=980');\n        }\n\n        function edit_wfl_gui(wfl_id)\n        {\n            window.open('");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_EDIT_GUI));
            // A separate form that posts straight to the step setup page with this workflow's
            // name, id and back links.
            out.write("?doit=edit_wfl',\n                        'guieditor',\n                        'scrollbars=no resizable=yes menubar=no toolbars=no directories=no height=750 width=980');\n        }\n\n        </script>\n\n            <form name=wfl_step_edit method=post action=\"");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_STEP_SETUP));
            out.write("\" onsubmit='return true'>\n            <input type=hidden name=doit value='add_wfl_step'>\n            <input type=hidden name=doit2 value='");
            out.print(doit2_1);
            out.write("'>\n            <input type=hidden name=wfl_name value='");
            out.print(StringUtils.escapeForHTML(wflName));
            out.write("'>\n            <input type=hidden name=wfl_id value='");
            out.print(wflId);
            out.write("'>\n            ");
            out.print(workflowSetupBackLinks.getIntoForm());
            // submit_wfl serializes all next-step lists and then posts with doit save_wfl.
            out.write("\n            </form>\n\n            <script language='JavaScript'>\n            function submit_wfl()\n            {\n                var f = document.wfl_edit;\n\n                var name_result = setup_wfl_name(f);\n                var acg_result = setup_wfl_acg(f);\n                var s = '';\n                s += name_result + acg_result;\n                if (s != '')\n                {\n                    showFormError(s);\n                    return;\n                }\n                ");
            out.print(submitCall);
            out.write("\n                    f.doit.value = 'save_wfl';\n                if (f.doit != '-1' && f.doit != \"-1\" && f.doit != -1 && f.doit != null)\n                {\n                    f.doit2.value = '");
            out.print(StringUtils.escapeForJS(doit));
            // addWfl posts the import form, whose hidden fields mirror the main form with doit
            // import_wfl.
            out.write("';\n                }\n                else\n                {\n                    f.doit2.value = 'get_from_session';\n                }\n\n                f.submit();\n            }\n\n        function checkAll() {\n            var f = document.wfl_edit;\n            var u = f.elements;\n            for (var i=0; i<u.length; i++) {\n                if (u[i].name == 'cb_wfl_step')\n                {\n                    u[i].checked = f.cb_wfl_step_master.checked;\n                }\n            }\n        }\n\n        function addWfl()\n        {\n            var f = document.import_wfl_form;\n            var wfl_id = getSelectedValue(f.wfl_import_id).value;\n            var name_result = setup_wfl_name(f);\n            var acg_result = setup_wfl_acg(f);\n            var s = '';\n            s += name_result + acg_result;\n            if (s != '')\n            {\n                showFormError(s);\n                return;\n            }\n            ");
            out.print(submitCall);
            out.write("\n\n                f.submit();\n        }\n\n        </script>\n\n            ");
 }
            // Main form. The cur_* fields start empty on each render, so the serialize calls build
            // fresh segments instead of adding to old ones.
            out.write("\n\n        <form name=wfl_edit method=post action=\"");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_SETUP));
            out.write("\" onsubmit='return true'>\n        <input type=hidden name=doit value='save_wfl'>\n        <input type=hidden name=doit2 value='edit_wfl'>\n        <input type=hidden name=wfl_id value='");
            out.print(wflId);
            out.write("'>\n        <input type=hidden name=cur_exit_vals value=''>\n        <input type=hidden name=cur_steps value=''>\n        <input type=hidden name=cur_exit_val_next_step_ids value=''>\n        <input type=hidden name=cur_exit_val_next_step_names value=''>\n\n        ");
            out.print(allLinks.getIntoForm());
            out.write("\n\n        ");
            out.println(bean.displayTable());    
            out.println("<p>");
// The steps table is shown only when a workflow is in the session.
if (null != sessionWflObj) {
            out.println(wfSteps.displayTable());
}
// Back links come first. Save, add step, delete step and import appear only for an editable
// session workflow, and import only when other workflows of the same type exist.
bl.addButton(ctx, allLinks);
if (!viewMode && null != sessionWflObj) {
bl.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "Save workflow", "onClick='submit_wfl();return false'", true));
bl.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.WORKFLOW_MAP_ADD_STEP), "Add Step", "onclick='add_step();return false'", true));
bl.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "Delete Step", "onclick='delete_step();return false'", true));
if (wfNames.length > 0) {
bl.addButton("<table border=0 cellspacing=0 cellpadding=0><tr>" +
                    "<form name='import_wfl_form' method=post action='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_SETUP) + "' onsubmit='return true'>" +
                    "<input type=hidden name=doit value='import_wfl'>" +
                    "<input type=hidden name=doit2 value=''>" +
                    "<input type=hidden name=wfl_id value='" + wflId + "'>" +
                    "<input type=hidden name=wfl_name value='" + StringUtils.escapeForHTML(wflName) + "'>" +
                    "<input type=hidden name=wfl_desc value='" + StringUtils.escapeForHTML(wflDesc) + "'>" +
                    "<input type=hidden name=wfl_container_type value=''>" +
                    "<input type=hidden name=cur_exit_vals value=''>" +
                    "<input type=hidden name=cur_steps value=''>" +
                    "<input type=hidden name=cur_exit_val_next_step_ids value=''>" +
                    "<input type=hidden name=cur_exit_val_next_step_names value=''>" +
                    allLinks.getIntoForm() +
                    "<td>" + UtilBean.dropDown(ctx, "wfl_import_id", wfVals, wfNames, "-1", "") + "</td>" +
                    "</form>" + "</tr>" +
                    "</table>"
                    );
                bl.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.WORKFLOW_MAP_ADD_WORKFLOW), "Add/import Workflow", "onclick='addWfl();return false'", true));
                }
}
// The GUI button opens the graphical editor, or in view mode the viewer for this workflow id.
if (null != sessionWflObj) {
    String guiTitle = "Edit GUI";
    String guiJS = "edit_wfl_gui(); ";
    if (viewMode) {
        guiTitle = "View GUI";
        guiJS = "view_wfl_gui(" + wflId + "); ";
    }
    bl.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_BROWSE), guiTitle, "onclick='" + guiJS + "return false'", true));
}
// The button list goes into the look's scroller and is printed again after the form closes.
out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl));
            out.write("\n\n        </form>\n\n        ");
            out.print(bl);
            out.write("\n\n        ");
            // Hidden forms and scripts that the table sorting and the view-step, edit-step,
            // new-group and edit-group actions submit; each action form gets this page's back
            // link.
            out.print(TableBean.displayForm(ctx, request_w, subMenu, true));
            out.write("\n        ");
            out.print(ViewWorkflowStepWA.getFormAndJS(ctx, workflowSetupBackLinks));
            out.write("\n        ");
            out.print(EditWorkflowStepWA.getFormAndJS(ctx, workflowSetupBackLinks));
            out.write("\n        ");
            out.print(NewObjectGroupWA.getFormAndJS(ctx, workflowSetupBackLinks));
            out.write("\n        ");
            out.print(EditObjectGroupWA.getFormAndJS(ctx, workflowSetupBackLinks));
            out.write("\n\n        ");
}
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");
}
// Footer script: client time is now minus initialTime, and the server time from the timer is added
// to the same text and recorded for this page; timer failures are printed and ignored.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 try{
                    timer.stop();
                    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                    AustinPerformance.update(subMenu, timer.getDiff());
           } catch(Throwable ignored) {
                    ignored.printStackTrace();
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
} catch(Throwable t) {
                        // By default the error output redirects the whole window to the static
                        // error page.
                        String errMsg = "<script language=\"JavaScript\">\n" +
                            "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                            + "</script>\n";
                        try {
                            // AustinException is not logged here; any other Throwable is logged
                            // under jsp.footer.
                            if (!(t instanceof AustinException)) {
                                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                            }

                            // With exception_visible set to "true" and an isAustin context, the
                            // stack trace is shown in the page instead of the redirect.
                            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                                CharArrayWriter cw = new CharArrayWriter(1000);
                                PrintWriter pw = new PrintWriter(cw);
                                t.printStackTrace(pw);
                                errMsg = UtilBean.showError(ctx, cw.toString());
                                pw.close();
                            }
                        } catch (Throwable ignored) {
                        } finally {
                            // Printed in finally, so error output still goes out if logging or
                            // building the trace fails.
                            out.println(errMsg);
                        }
} finally {


                // Ends the request's database work and closes the Page:: timing, then writes the
                // performance log in its own transaction; a failure there is rolled back and
                // logged, and cleanUp runs again in any case.
                try {
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                } catch(Throwable ignored) {
                        ctx.getDBContext().rollback();
                        ignored.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", ignored);
                } finally {
                        ctx.getDBContext().cleanUp();
                }
    // Pairs with the registerJSP call at the start of the page.
    FuzaoThread.unregisterThread();
}
	// A forward recorded during the page, such as for adding a step, runs only now, after cleanup.
	// Parameters become a query string, the first after "?" and the rest after "&", with values
	// URL-encoded; doit=add_wfl_step and wflId=12 give "?doit=add_wfl_step&wflId=12" in HashMap
	// iteration order.
	if ((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet()) {
                StringBuffer sbForward = new StringBuffer("");
                HashMap fwdParams = ctx.getGUIContext().getJSPForwardParams();
                if (null != fwdParams && fwdParams.size() > 0) {
                    Iterator it1 = fwdParams.entrySet().iterator();
                    int i = 0;
                    while (it1.hasNext()) {
                        Map.Entry me = (Map.Entry)it1.next();
                        String key = (String)me.getKey(), val = (String)me.getValue();
                        if ( i == 0 ) {
                            sbForward.append("?" + key + "=" + URLEncoder.encode(val, Const.CHARSET_VALUE) + "");
                        } else {
                            sbForward.append("&" + key + "=" + URLEncoder.encode(val, Const.CHARSET_VALUE) + "");
                        }
                        i++;
                    }
                }
        // Drops the buffered page output so that only the forwarded page is sent.
        out.clear();
	pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sbForward.toString());
return;
	}
            out.write('\n');
            out.write('\n');
            out.write('\n');
        } catch (Exception e) {
                // Page exceptions go to the page context's handler after the buffered output is
                // dropped; Errors are rethrown unchanged, and other Throwables are wrapped in
                // ServletException.
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(e);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new ServletException(t);
            } finally {
                // On every path, flushes the writer and returns the page context to the factory.
                if (out instanceof JspWriterImpl) ((JspWriterImpl)out).flush();
                if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
            }
    }

}
