/*
 * Serves the page that shows, edits and saves one step of a workflow held in the user's session,
 * and writes both the HTML form and the client-side JavaScript that manages its lists. Every
 * request runs through _jspService, which gets or creates the session-scoped context, checks login
 * and page access, writes the shared header, and reads the posted fields. It then rebuilds the
 * step's exit values, performers, attribute groups and deadline, and on a save or add-script post
 * creates or replaces the step in the session workflow. Next it lays out the form table, whose
 * hidden fields carry the serialized lists back on the next post, and ends by committing the
 * context's database work and forwarding if a forward was requested. The two helper methods turn
 * the per-step-type Boolean capability maps into lists of types and into single yes/no answers.
 */
package talladex;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.ScriptBean;
import austin.context.AustinContext;
import austin.enum_.gen.WorkflowDeadlineTypeEnum;
import austin.enum_.gen.WorkflowPerformerTypeEnum;
import austin.enum_.gen.WorkflowStepExitValueEnum;
import austin.enum_.gen.WorkflowStepTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecScuUser;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.selectBeans.BackLink;
import austin.util.AustinTokenizer;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.Debug;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.CheckboxInputCtrl;
import austin.web.webobjects.controls.DateInputCtrl;
import austin.web.webobjects.controls.DynamicSelectInputCtrl;
import austin.web.webobjects.controls.InputCtrl;
import austin.web.webobjects.controls.RadioInputCtrl;
import austin.web.webobjects.controls.SelectInputCtrl;
import austin.web.webobjects.controls.TextInputCtrl;
import austin.web.webobjects.validators.IInputValidator;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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

import trigo_element.common.AttrGroup;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_workflow.common.Workflow;
import trigo_workflow.common.WorkflowDeadline;
import trigo_workflow.common.WorkflowPerformer;
import trigo_workflow.common.steps.AbstractStep;
import trigo_workflow.common.steps.NestedWorkflowStep;
import trigo_workflow.interfaces.IWorkflow;
import trigo_workflow.interfaces.IWorkflowStep;

public class workflow_step_setup extends HttpJspBase
{
    /**
     * Page identifier used for the URL, title, access check, perf-log keys, activity log and
     * breadcrumb menu. Because it is static, every request of this page shares the same value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_WORKFLOW_STEP_SETUP;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_workflow/jsp/workflow_step_setup.jsp#2 $";
    static final String cvsTagName = "$Name:  $";
    private boolean _jspx_inited = false;

    /*
     * This method converts a map into a ArrayList of keys whose values are equal to boolean value passed as the flag
     */
    public ArrayList getArrayListForHashMap(Map map, Boolean flag)
    {
        // Collects the keys of map whose value is the very same object as flag, because ==
        // compares Boolean references. Callers pass Boolean.TRUE or Boolean.FALSE, so for
        // {typeA→FALSE, typeB→TRUE} with flag FALSE the result is [typeA]. Order follows the map's
        // iteration order.
        ArrayList arrList = new ArrayList();
        for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); )
        {
            Map.Entry mapentry = (Map.Entry) iter.next();
            String stepName = (String) (mapentry.getKey());
            Boolean bool = (Boolean) (mapentry.getValue());
            // With the identity test, a separately built Boolean holding the same value would not
            // match. Keys are cast to String, so any other key type throws ClassCastException, and
            // an empty map gives an empty list.
            if (bool == flag)
            {
                arrList.add(stepName);
            }
        }
        return arrList;
    }

    /**
     * Answers whether wflStepType is a key whose Boolean value equals flag, comparing primitive
     * values. A type missing from the map gives false for either flag, so callers asking "is this
     * feature switched off" with flag false treat unknown types as enabled. Example: {typeA→FALSE}
     * with typeA and false gives true, and with typeB and false gives false. A present key with a
     * null value throws NullPointerException on unboxing.
     */
    public boolean checkConditionForStepTypeInMap(Map map, String wflStepType, boolean flag)
    {
        boolean b = false;
        if (map.containsKey(wflStepType))
        {
            if (((Boolean) (map.get(wflStepType))).booleanValue() == flag)
                b = true;
        }
        return b;
    }

    /**
     * Synchronized so that concurrent first requests set the flag only once. No other setup
     * happens here.
     */
    public final synchronized void _jspx_init() throws JasperException
    {
        if (!_jspx_inited)
        {
            _jspx_inited = true;
        }
    }

    /**
     * Handles every request. The outermost try/finally always flushes the writer and releases the
     * page context, and the inner try around the page body logs failures, commits the context's
     * database work and performs any requested forward.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        try
        {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Gets a page context from the default factory with a session, an 8192-character
            // buffer and autoflush on. The session and out writer used below come from it, and the
            // outermost finally releases it.
            pageContext = _jspxFactory.getPageContext(this, request, response,
    			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            // These writes only put newlines into the buffered response before any markup.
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
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n");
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

    // HTTP1.0
    response.setHeader("Pragma", "no-cache");

    // HTTP1.0
    response.setHeader("Expires", "-1");

    // HTTP1.1
    response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");
            // Resets the content type to the application charset constant, replacing the
            // ISO-8859-1 value set at the start. The meta tag written in the head uses the same
            // constant, so the header and the document agree.
            response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
            out.write("\n");

            // The context object lives in session scope under "ctx". It carries the security, GUI,
            // locale, database, session and perf-log state that every later step of this request
            // reads.
            AustinContext ctx = null;
  // Locking on the session makes look-up and creation a single step, so two simultaneous requests
  // of one session cannot each create and store a separate context. If instantiation fails, the
  // request ends with a ServletException that names the class.
  synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null ){   
      try {
        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
      } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class "+"austin.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }
            out.write("\n");

            // An invalid security context sends the user to the login page. The requested URI is
            // validated and stored as the GUI context's forward URL, buffered output is cleared,
            // and the request is forwarded with an immediate return, so none of the page below
            // runs.
            if (!ctx.getSecurityContext().isValid())
            {
                FuzaoRequest freq = new FuzaoRequest(request);
                String gotoURL = ctx.getGUIContext().validateGotoURL( freq.getRequestURI() );
                ctx.getGUIContext().setJSPForwardURL(gotoURL);
                out.write("\n");
                out.clear();
                pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
                return;
            }

                try
                {
                    // Registers this page's URL with the current thread. The matching
                    // unregisterThread sits in the finally block near the end, so every path that
                    // passes this point also unregisters.
                    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                    // Getting request parameters
                    FuzaoRequest rpar = new FuzaoRequest(request);


                    // Clears earlier perf-log entries and opens the whole-page timing section. The
                    // finally block closes that section and then dumps the log.
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

                    // Access is denied when the user lacks the page's "__view" object action,
                    // unless the page is one of the listed exempt pages. It is also denied when
                    // the page's only-flag is set and ctx.isAustin() is false. Pages whose id
                    // starts with "HELP_" keep the context valid even when denied.
                    boolean secError = false;
                    if( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                            !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
                            subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                            subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                            subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT )
                        secError = true;
                    if (ctx.getPageAustinOnlyFlag(subMenu))
                        if (!ctx.isAustin())
                            secError = true;

                    if (secError && ctx.getPageId(subMenu).indexOf("HELP_")!=0)
                    {
                        // Marking the context invalid does not stop the request. The header is
                        // still written, and the body branch prints a warning instead of the form,
                        // then sets the context valid again for later requests.
                        ctx.setValid(false);
                    }

                    ctx.getGUIContext().setCurrentSubMenu(subMenu);

                    // Company id captured before the locale and logging work. It becomes the
                    // company written to the activity log when ctx.isAustin() is true; otherwise
                    // the security context's own company is used.
                    int masterCompNum = ctx.getCompanyId();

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

    // Server-side timer whose difference is written into the page's sPerformance script and
    // reported to the performance statistics after the body.
    AustinTimer timer = new AustinTimer();

    // locale parameter has the form language_country_variant
    if (null != rpar.getParameter("locale")) {
        // Splits the value on underscores into at most three parts and leaves missing parts as
        // empty strings. "en_US" gives language "en", country "US" and variant "", while "fr" sets
        // only the language. Tokens after the third are ignored.
        String localeParam = rpar.getParameter("locale");
        String country = "";
        String language = "";
        String variant = "";
        StringTokenizer localeTokenizer = new StringTokenizer(localeParam, "_");
        if (localeTokenizer.hasMoreTokens()) {
            language = localeTokenizer.nextToken();
            if (localeTokenizer.hasMoreTokens()) {
                country = localeTokenizer.nextToken();
                if (localeTokenizer.hasMoreTokens()) {
                    variant = localeTokenizer.nextToken();
                } // if
            } // if
        } // if
        // The locale is stored in the session-scoped context, so it also applies to the pages the
        // user opens next.
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    } // if

    // log the page visit when user activity logging is enabled
    if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
        // Only the lowest bit of the log flag is tested, so a flag of 3 logs the visit and a flag
        // of 2 does not. Each logged visit inserts one row with the user, the chosen company, this
        // page id and the current time.
        int userId = ctx.getSecurityContext().getUserId();
        int logCompanyId = ctx.isAustin() ? masterCompNum : ctx.getSecurityContext().getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
    } // if

    // Records the current page in the local context before the header is built.
    ctx.getLocalContext().setPage(subMenu);

   // This is a header

    ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
// A display_look parameter rebuilds the GUI look before the stylesheet, breadcrumb separator and
// button scroller below are taken from it.
if (rpar.getParameter("display_look") != null) {
    ctx.getGUIContext().buildLook(rpar.getParameter("display_look"));
} // if

    out.write("\n\n\n<html>\n<head>\n<title>");
    // The window title is derived from the page identifier by the menu tools.
    out.print(Tools.displayTitle(ctx, subMenu) );
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print( UtilBean.getHeadFont() );
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
/*  ADAPTATION FOR MENU4.jsp */    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print( ctx.getGUIContext().getLook().getStyleSheet() );
    out.write("\n\n");
    out.print( UtilBean.getAppFont(ctx) );
    out.write("\n\n");

  // Reads the inactivity limit in seconds from configuration and defaults to 1800.
  // showWarningMinutes is one sixth of it and is also in seconds. With 1800 the warning fires
  // after (1800-300)*1000 = 1,500,000 ms without a post, and the message says 300/60 = 5 minutes.
  int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
  int showWarningMinutes = maxInactiveInterval/6;

        // Two timer variants are written. On IE4 a hidden iframe and a reset form are added and
        // the confirm runs in this window. Elsewhere a small popup builds its own reset form and
        // re-arms the timer in its opener. Both reschedule themselves while the last post is more
        // recent than the threshold.
        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((maxInactiveInterval-showWarningMinutes)*1000);
        out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
        out.print(showWarningMinutes/60);
        out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((maxInactiveInterval-showWarningMinutes)*1000);
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((maxInactiveInterval-showWarningMinutes)*1000);
        // Subtracting timeSinceLastPost schedules the next check for the moment the threshold
        // would be reached, not a full interval later.
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((maxInactiveInterval-showWarningMinutes)*1000);
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
        out.print(showWarningMinutes/60);
        out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((maxInactiveInterval-showWarningMinutes)*1000);
        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((maxInactiveInterval-showWarningMinutes)*1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((maxInactiveInterval-showWarningMinutes)*1000);
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((maxInactiveInterval-showWarningMinutes)*1000);
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print( UtilBean.getToolbarPos(ctx) );
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 // GET MENU PATH 

    StringBuffer pathBuf = new StringBuffer();
    // pathItem holds the breadcrumb cells collected so far, starting with the current page's bold,
    // unlinked main page name. pathBuf receives the finished single-row table.
    StringBuffer pathItem = new StringBuffer();
    TopMenu2 menu = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

    pathBuf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    pathItem.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    pathItem.append("<b><font color='#111111'>");
    pathItem.append(menu.getMainPageName(ctx));
    pathItem.append("</font></b></td>");
    // Walks from the current menu up to the root, putting a linked cell and a separator in front
    // of the cells collected so far. For root A, child B and current C, pathItem goes from C to
    // B-link, sep, C and then to A-link, sep, B-link, sep, C. A has no parent, so the next pass
    // appends the cells and stops. The root shows its name; other ancestors show their main page
    // name.
    while (true)
    {
        if ( menu.getParentMenu() == null) {
            pathBuf.append( pathItem );
            pathBuf.append("</tr></table>");
            break;
        } // if
        menu = menu.getParentMenu();
        String name = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
        // Keeping the previous buffer and appending it after the new cell is what puts each
        // ancestor to the left of its descendants.
        StringBuffer old = pathItem;
        pathItem = new StringBuffer();
        pathItem.append("<td valign='middle' nowrap style='font-size:7pt'>");
        pathItem.append("<a target=rightframe href='");
        pathItem.append(ctx.getPageURL(menu.getMainPageId()));
        pathItem.append("'><b><font color='#111111'>");
        pathItem.append(name);
        pathItem.append("</font></b></a></td>");

        pathItem.append("<td valign='middle'>");
        pathItem.append(cs.getSeparatorImgTag(ctx));
        pathItem.append("</td>");
        pathItem.append(old);
    }

    // The bookmark variables are declared empty so the frame scripts always find them, even when
    // the page cannot be added to links.
    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// When the page allows adding, its link markup is escaped for JavaScript and passed to the
// LastVisitedModule of a frame reached through top.frames[0].frames[0].frames[0]. Each frame step
// is null-checked, so the script does nothing outside that frame layout.
if (ctx.getPageAddFlag(subMenu))
{
    String content = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) +"\">";
    content += "<td onMouseOver=this.style.backgroundColor=\"" + "e4e4e4" +"\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";

    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print(ctx.getPageId(subMenu));
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print( subMenu );
    out.write("', '");
    out.print( StringUtils.escapeForJS(content) );
    out.write("');\n           }\n        }\n    }\n");
} // if
    // The breadcrumb table is placed in the parent document's path_of_active_page element, but
    // only when the parent window and that element both exist.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print( pathBuf.toString() );
    out.write("\";\n    }\n}\n\n</script>\n\n");
    // Closes header timing and opens body timing. Body timing is closed after both the form branch
    // and the no-privilege branch.
    ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

            // A valid context renders the step form; the else branch further down prints the
            // no-privilege warning.
            if (ctx.isValid())
            {

    out.write("\n");
    out.write("\n\n");
    out.write("\n\n\n");

/*------------------------
 GET PARAMETER VALUES 
-------------------------*/

    // LOCAL JSP VARIABLES
    String doit            = StringUtils.checkString(rpar.getParameter("doit"), "-1"); // "-1" for first entry into the page
    // Missing parameters become empty strings or -1. doit selects the mode: "-1" on first entry,
    // or add_wfl_step, edit_wfl_step, view_wfl_step, save_wfl_step or add_script.
    String wfl_name        = StringUtils.checkString(rpar.getParameter("wfl_name"), ""); 
    int    wfl_id          = StringUtils.checkInt(rpar.getParameter("wfl_id"), -1); 
    int    wfl_step_id     = StringUtils.checkInt(rpar.getParameter("wfl_step_id"), -1); 
    String wfl_step_name	= StringUtils.checkString(rpar.getParameter("wfl_step_name"), ""); 
    // old_step_name comes back from a hidden field that holds the name the step had when the form
    // was last rendered. A save compares it with the posted name to detect a rename.
    String old_step_name	= StringUtils.checkString(rpar.getParameter("old_step_name"), ""); 
    String wfl_step_desc	= StringUtils.checkString(rpar.getParameter("wfl_step_desc"), ""); 
    String wfl_step_type	= StringUtils.checkString(rpar.getParameter("wfl_step_type"), "");
    String disabledType	    = StringUtils.checkString(rpar.getParameter("disabledType"), "");
    // An empty type is filled in two ways. When adding a step the general type is used. Otherwise
    // disabledType is used, the hidden copy of the type select, because browsers do not submit the
    // value of a disabled select.
    if( wfl_step_type.equals("") ) {
        if (doit.equals("add_wfl_step")) {
            wfl_step_type	= StringUtils.checkString(rpar.getParameter("wfl_step_type"),WorkflowStepTypeEnum.GENERAL_ENUM.db); 
        } else {
            wfl_step_type = disabledType;
        } 
    } // if 

    // These pairs are the serialized lists that the page's own submit scripts put into hidden
    // fields. Exit values and attribute groups are joined with '#', performers with '*', and each
    // item is preceded by its separator.
    String cur_exit_vals_ids	 = StringUtils.checkString(rpar.getParameter("cur_exit_vals_ids"), ""); 
    String cur_exit_vals_names = StringUtils.checkString(rpar.getParameter("cur_exit_vals_names"), ""); 
    String cur_performers_ids  = StringUtils.checkString(rpar.getParameter("cur_performers_ids"), ""); 
    String cur_performers_names = StringUtils.checkString(rpar.getParameter("cur_performers_names"), ""); 
    String cur_attr_groups_ids   = StringUtils.checkString(rpar.getParameter("cur_attr_groups_ids"), ""); 
    String cur_attr_groups_names  = StringUtils.checkString(rpar.getParameter("cur_attr_groups_names"), ""); 
    String wfl_step_entry  = StringUtils.checkString(rpar.getParameter("wfl_step_entry"), ""); 
    String wfl_step_deadline   = StringUtils.checkString(rpar.getParameter("wfl_step_deadline"), ""); 
    String wfl_step_deadline_type  = StringUtils.checkString(rpar.getParameter("wfl_step_deadline_type"), ""); 
    String deadline_choice  = StringUtils.checkString(rpar.getParameter("deadline_choice"), ""); 
    String wfl_step_date_date = StringUtils.checkString(rpar.getParameter("wfl_step_date_date"), ""); 
    String wfl_step_duration = StringUtils.checkString(rpar.getParameter("wfl_step_duration"), ""); 
    // A checkbox is only posted when it is checked, so each flag below is true only when the
    // posted value equals that checkbox's value.
    String col_area_add_items_flag = StringUtils.checkString(rpar.getParameter("col_area_add_items_flag"), ""); 
    String col_area_recategorize_flag = StringUtils.checkString(rpar.getParameter("col_area_recategorize_flag"), ""); 
    String col_area_reserve_entries_flag = StringUtils.checkString(rpar.getParameter("col_area_reserve_entries_flag"), ""); 

/*------------------------
 MAIN DATA OBJECTS USED
-------------------------*/

    // WORKFLOW MANAGEMENT

    AustinTokenizer perf_names_st;
    AustinTokenizer perf_ids_st;
    AustinTokenizer exit_vals_names_st;
    AustinTokenizer exit_vals_ids_st;
    AustinTokenizer attr_groups_names_st;
    AustinTokenizer attr_groups_ids_st;

    HashMap exit_vals_map;    
    HashMap perf_map; 
    HashMap attr_groups_map;

    // The form object collects every control. Its name matches the HTML form written later, which
    // the generated scripts address as document.wfl_step_edit.
    Form form = new Form(ctx,"wfl_step_edit");
    
    String cur_exit_val_name;
    String cur_exit_val_id;
    String cur_perf_name;
    String cur_perf_id;
    String cur_attr_groups_name;
    String cur_attr_groups_id;
    boolean bCol_area_add_items_flag = col_area_add_items_flag.equals("cb_add_items");
    boolean bCol_area_recategorize_flag = col_area_recategorize_flag.equals("cb_recategorize");
    boolean bCol_area_reserve_entries_flag = col_area_reserve_entries_flag.equals("cb_reserve_entries");
    ArrayList perfAL = new ArrayList();
    Set exitValHS = new HashSet();
    ArrayList attrGroupAL  = new ArrayList();
    ArrayList entryEmailsAL = new ArrayList();
    ArrayList deadlineEmailsAL = new ArrayList();

    // Capability maps supplied by the step class, keyed by step-type database name with Boolean
    // values. They decide the server-side enabling below and also supply the type lists handed to
    // the client-side type-change handler.
    Map stepCanHaveNodes = AbstractStep.getStepCanHaveNodes();
    Map stepCanAddEntries = AbstractStep.getStepCanAddEntries();
    Map stepCanRecategorize = AbstractStep.getStepCanRecategorize();
    Map stepCanReserveEntries = AbstractStep.getStepCanReserveEntries();
    Map stepReserveEntriesRequired = AbstractStep.getStepReserveEntriesRequired();

    /* 
     *  return StepTypes for which attributes cannot be added.
     */
    String[] stepTypesNoNodes = (String[]) getArrayListForHashMap(stepCanHaveNodes, Boolean.FALSE).toArray(new String[0]);
    
    /* 
     *  return StepTypes for which entry cannot be added by the user.
     */
    String[] stepTypesNoAddEntries =  (String[]) getArrayListForHashMap(stepCanAddEntries, Boolean.FALSE).toArray(new String[0]);

    /* 
     *  return StepTypes for which entry cannot be recategorized by the the user.
     */
    String[] stepTypesNoRecategorize = (String[]) getArrayListForHashMap(stepCanRecategorize, Boolean.FALSE).toArray(new String[0]);

    /* 
     *  return StepTypes for which entry cannot be reserved by the user.
     */
    String[] stepTypesNoReserveEntries = (String[]) getArrayListForHashMap(stepCanReserveEntries, Boolean.FALSE).toArray(new String[0]);

    /* 
     *  return StepTypes for which entry must be reserved by the user.
     */ 
    String[] stepTypesReserveEntriesRequired = (String[]) getArrayListForHashMap(stepReserveEntriesRequired, Boolean.TRUE).toArray(new String[0]);

    // Both lists are kept from the performer map. FALSE types tell the type-change handler to
    // disable the performer control. TRUE types feed the client check that such steps have at
    // least one performer.
    Map stepCanHavePerformers = AbstractStep.getStepCanHavePerformers();
    ArrayList performerFalseStepTypesAL = getArrayListForHashMap(stepCanHavePerformers, Boolean.FALSE);
    ArrayList performerTrueStepTypesAL = getArrayListForHashMap(stepCanHavePerformers, Boolean.TRUE);
    String[] stepTypesNoPerformers = (String[]) performerFalseStepTypesAL.toArray(new String[0]);
    
    /* 
     *  return StepTypes for which new exit values can be added.
     */
    Map stepCanAddNewExitValues = AbstractStep.getStepCanAddNewExitValues();
    String[] stepTypesAddNewExitValues =  (String[]) getArrayListForHashMap(stepCanAddNewExitValues, Boolean.TRUE).toArray(new String[0]);
        /*
        //stepTypes which require attributes to be selected. Used for validation.
        */
    ArrayList StepTypesMustHaveNodes = getArrayListForHashMap(AbstractStep.getStepShouldHaveAtleastOneNode(), Boolean.TRUE);
    // Deadline capability is used both as a list for the type-change handler and by direct look-up
    // when the timeout row is built.
    Map stepCanHaveDeadline = AbstractStep.getStepCanHaveDeadline();
    String[] stepTypesNoDeadline = (String[]) getArrayListForHashMap(stepCanHaveDeadline, Boolean.FALSE).toArray(new String[0]);

    // Names and ids are read in lockstep, and the loop stops at the shorter list. Pairs with an
    // empty part are skipped, which also drops an empty token produced by the leading separator.
    // The map is keyed by display name, so a repeated name keeps only its last id; names
    // "#Approve#Reject" with the same ids give two entries.
    exit_vals_names_st   = new AustinTokenizer(cur_exit_vals_names,'#');
    exit_vals_ids_st   = new AustinTokenizer(cur_exit_vals_ids,'#');

    exit_vals_map = new HashMap();
    
    /*make a map for exit values selected by the user*/
    while ((exit_vals_names_st.hasMoreTokens()) && (exit_vals_ids_st.hasMoreTokens())) 
    {
      cur_exit_val_name   = exit_vals_names_st.nextToken();  // exit val display name at that moment
      cur_exit_val_id = exit_vals_ids_st.nextToken(); // corresponding exit val ID

        if ( ( null == cur_exit_val_name ) || cur_exit_val_name.equals("") || 
               ( null == cur_exit_val_id ) || cur_exit_val_id.equals("") )
            continue;

        exit_vals_map.put(cur_exit_val_name, cur_exit_val_id);
    } // while

    // Same pairing for performers, split on '*'. Their ids carry a "user_" or "role_" prefix,
    // which the loop below decodes.
    perf_names_st   = new AustinTokenizer(cur_performers_names,'*');
    perf_ids_st   = new AustinTokenizer(cur_performers_ids,'*');

    perf_map = new HashMap();
    while ((perf_names_st.hasMoreTokens()) && (perf_ids_st.hasMoreTokens())) 
    {
      cur_perf_name   = perf_names_st.nextToken();  // performer display name at that moment
      cur_perf_id = perf_ids_st.nextToken(); // corresponding performer ID

        if ( ( null == cur_perf_name ) || cur_perf_name.equals("") || 
               ( null == cur_perf_id ) || cur_perf_id.equals("") )
            continue;
        perf_map.put(cur_perf_name, cur_perf_id);
    } // while

    attr_groups_names_st   = new AustinTokenizer(cur_attr_groups_names,'#');
    attr_groups_ids_st   = new AustinTokenizer(cur_attr_groups_ids,'#');
    
    attr_groups_map = new HashMap();
    while ((attr_groups_names_st.hasMoreTokens()) && (attr_groups_ids_st.hasMoreTokens())) 
    {
        cur_attr_groups_name   = attr_groups_names_st.nextToken();  // node display name at that moment
        cur_attr_groups_id = attr_groups_ids_st.nextToken(); // corresponding node ID

        if ( ( null == cur_attr_groups_name ) || cur_attr_groups_name.equals("") || 
               ( null == cur_attr_groups_id ) || cur_attr_groups_id.equals("") ) {
            continue;
        } // if
        // A name containing "Selected Attributes" after its first character is skipped. A name
        // that starts with that text is kept, because indexOf must be greater than zero.
        if (cur_attr_groups_name.indexOf("Selected Attributes") > 0) {
            continue;
        } // if disabled node
        attr_groups_map.put(cur_attr_groups_name, cur_attr_groups_id);
    } // while

    // Each performer entry becomes a WorkflowPerformer. For id "user_42" with name "ops <User>",
    // the five-character prefix is cut off, leaving "42", which is checked as a user id, and the "
    // <User>" suffix is stripped, leaving "ops". "role_" ids are handled the same way with "
    // <Role>". An id with neither prefix adds null to the list.
    WorkflowPerformer tmpPerformer = null;

    if( (null != perf_map) && (perf_map.size() > 0) )
    {
        Iterator it = perf_map.entrySet().iterator();
        while( it.hasNext() ) {
          Map.Entry entry = (Map.Entry) it.next();
          String tmp_key = (String) entry.getKey();
          String val = (String) entry.getValue();
          tmpPerformer = null;
          if( val.indexOf("user_") == 0 ) {
            val = val.substring(5, val.length());
            int userId = Checks.checkUserId(val);
            String usr = tmp_key;
            if( tmp_key.indexOf(" <User>") > 0 )
                usr = tmp_key.substring(0, tmp_key.indexOf(" <User>"));
            tmpPerformer = new WorkflowPerformer(ctx, userId, usr, WorkflowPerformerTypeEnum.USER_ENUM);
          } else if( val.indexOf("role_") == 0 ) {
            val = val.substring(5, val.length());
            int roleId = Checks.checkRoleId(val);
            String role = tmp_key;
            if( tmp_key.indexOf(" <Role>") > 0 )
                role = tmp_key.substring(0, tmp_key.indexOf(" <Role>"));
            tmpPerformer = new WorkflowPerformer(ctx, roleId, role, WorkflowPerformerTypeEnum.ROLE_ENUM);
          } // if
          perfAL.add(tmpPerformer);
        } // while
    } // if

    // Only the ids of the exit-value map go into the set passed to the step, so equal ids collapse
    // into one.
    if( (null != exit_vals_map) && (exit_vals_map.size() > 0) )
    {
        Iterator it = exit_vals_map.entrySet().iterator();
        while( it.hasNext() ) {
          Map.Entry entry = (Map.Entry) it.next();
          String val = (String) entry.getValue();
          exitValHS.add(val);
        } // while
    } // if

    // Attribute-group ids are parsed with Integer.parseInt. A non-numeric id throws, and the
    // request ends in the outer error handler.
    if( (null != attr_groups_map) && (attr_groups_map.size() > 0) )
    {
        Iterator it = attr_groups_map.entrySet().iterator();
        while( it.hasNext() ) {
          Map.Entry entry = (Map.Entry) it.next();
          String val = (String) entry.getValue();
          attrGroupAL.add(AttrGroup.getById(ctx, Integer.parseInt(val)));
        } // while
    } // if

    // The comma-separated notification strings are split into lists, and empty tokens are dropped.
    String email = "";    
    String token = ""; 
    AustinTokenizer entry_email_st = new AustinTokenizer(wfl_step_entry,',');
    while (entry_email_st.hasMoreTokens()) 
    {
        email   = entry_email_st.nextToken(); // get emailId.
        if( (null != email) && !email.equals("") ) {
            entryEmailsAL.add(email);
        } // if
    } // while        

    AustinTokenizer deadline_email_st = new AustinTokenizer(wfl_step_deadline,',');
    while (deadline_email_st.hasMoreTokens()) 
    {
        token   = deadline_email_st.nextToken(); // get emailId.
        if( (null != token) && !token.equals("") ) {
            deadlineEmailsAL.add(token);
        } // if
    } // while        
                    

    // Only one radio value is posted. When neither date nor duration is chosen, including on first
    // entry, "none" is selected.
    boolean createDate = deadline_choice.equals("date_checked");
    boolean createDuration = deadline_choice.equals("duration_checked");
    boolean defaultNoDeadline = deadline_choice.equals("none_checked");
    if(!createDate && !createDuration)
        defaultNoDeadline = true;
    
    // The workflow being edited lives in the session under "workflow". Only for edit or view is it
    // loaded by id when absent. It is then saved back, so later posts work on the same object and
    // its unsaved step changes.
    IWorkflow selectedWorkflow = (IWorkflow)ctx.getSessionContext().getFromSession("workflow");
    if (null == selectedWorkflow) {
        selectedWorkflow = (IWorkflow)ctx.getSessionContext().getFromSession("workflow");
        if((null == selectedWorkflow) && (doit.equals("edit_wfl_step") || doit.equals("view_wfl_step") ) ) {
            selectedWorkflow = ctx.getWorkflowMgr().getWorkflowById(wfl_id);
            ctx.getSessionContext().saveIntoSession("workflow", selectedWorkflow);
        } // if
    } // if

    // The container type is written into the attribute-group popup script further down.
    String workflowContainerType = selectedWorkflow.getContainerType();

    WorkflowDeadline wflDeadline = null;
    // The script bean comes from the session basket for type 21, the same number used in the
    // script editor links below.
    ScriptBean scriptBean = SessionBeanBasket.getScriptBean(ctx, 21);
    String scriptName = null;
    String scriptPath = null;

    // For edit and view, the posted values are replaced by the stored step's description, type,
    // flags, exit values, performers, attribute groups, deadline and notifications. Exit values
    // are keyed by themselves. Performers are rebuilt into the same name → "user_id"/"role_id"
    // form that the posted list uses.
    if( doit.equals("edit_wfl_step") || doit.equals("view_wfl_step") ) {

        IWorkflowStep oldWflStep = selectedWorkflow.getStep(wfl_step_name);

        wfl_step_desc = oldWflStep.getDesc();
        wfl_step_type = oldWflStep.getStepType().db;
        bCol_area_add_items_flag = oldWflStep.getAddEntriesFlag();
        bCol_area_recategorize_flag = oldWflStep.getRecategorizeFlag();
        bCol_area_reserve_entries_flag = oldWflStep.getReserveEntriesFlag();
        Iterator it = oldWflStep.getExitValues().iterator();
        String tmpExitVal;
        while( it.hasNext() ) {
            tmpExitVal = (String) it.next();
            exit_vals_map.put(tmpExitVal, tmpExitVal);
        } // while
        AbstractList oldPerfAL = oldWflStep.getPerformers();
        if( (null != oldPerfAL) ) {
            for(Iterator iter = oldPerfAL.iterator(); iter.hasNext(); )
            {
                StringBuffer val_prefix_buf = new StringBuffer("");
                StringBuffer tmkey_prefix_buf = new StringBuffer("");
                WorkflowPerformer tmpWflPerf = (WorkflowPerformer) iter.next();

                String name = tmpWflPerf.getName();
                if( (null == name) || name.equals("") ) {
                    continue;
                } // if
                tmkey_prefix_buf.append(name);
                // User performers get " (first, last) [User]" appended unless the name already
                // contains "[User]". Role performers get " [Role]" appended in the same way.
                if(tmpWflPerf.getType().db == WorkflowPerformerTypeEnum.USER_ENUM.db) {
                    val_prefix_buf.append("user_");
                    if( tmkey_prefix_buf.toString().indexOf("[User]") == -1 ) {
                        GenSecScuUser tmpUser = tmpWflPerf.getUserDBPerformer();
                        tmkey_prefix_buf.append(" (" + tmpUser.getFirstName() + ", " + tmpUser.getLastName() + ")");
                        tmkey_prefix_buf.append(" [User]");
                    } // if
                } else if(tmpWflPerf.getType().db == WorkflowPerformerTypeEnum.ROLE_ENUM.db) {
                    val_prefix_buf.append("role_");
                    if( tmkey_prefix_buf.toString().indexOf("[Role]") == -1 ) {
                        tmkey_prefix_buf.append(" [Role]");
                    } // if
                } // if
                val_prefix_buf.append(tmpWflPerf.getId());
                perf_map.put(tmkey_prefix_buf.toString(), val_prefix_buf.toString());
            } // for
        } // if

        // The list built from the post is replaced by the stored step's own list, and each
        // non-null group is added to the map by name and id.
        attrGroupAL = oldWflStep.getAttributeGroups();
        if( (null != attrGroupAL)  ) {
            for( Iterator iter = attrGroupAL.iterator(); iter.hasNext(); ) {
                AttrGroup tmpAttrGroup = (AttrGroup)iter.next();
                if( null == tmpAttrGroup )
                    continue;
                attr_groups_map.put(tmpAttrGroup.getName(), "" + tmpAttrGroup.getId());
            } // for
        } // if

        wflDeadline = oldWflStep.getDeadline();
        if( (null != wflDeadline) ) {
            if( null != wflDeadline.getDate() ) {
                // Formatting holds the shared format object's lock, as the parse further down
                // does, so concurrent requests never use the object at the same time.
                synchronized (DateInputCtrl.dateTimeFormat) { wfl_step_date_date = DateInputCtrl.dateTimeFormat.format(wflDeadline.getDate()).toString(); }
                createDate = true;
            } // if
            // A duration of -1 means none. Stored milliseconds are shown in days when timeMs %
            // 86400 is zero, otherwise in hours. 172,800,000 leaves no remainder and shows "2.0"
            // days; 7,200,000 leaves 28,800 and shows "2.0" hours.
            if( -1 != wflDeadline.getDuration() ) {
                long timeMs = wflDeadline.getDuration();
                double val = new Double(timeMs);
                double mod = val;
                if( (timeMs % 86400) == 0 ) {
                    mod /= (1000 * 60 * 60 * 24);
                    wfl_step_deadline_type = "days";
                } else {
                    mod /= (1000 * 60 * 60);
                    wfl_step_deadline_type = "hours";
                } // if
                wfl_step_duration = "" + mod;
                createDuration = true;
            } // if
        } // if

        // Stored notification strings win. The posted value is kept only when the step's string is
        // empty or missing.
        wfl_step_entry = StringUtils.checkString(oldWflStep.getEntryNotifications(), wfl_step_entry); 
        wfl_step_deadline = StringUtils.checkString(oldWflStep.getDeadlineNotifications(), wfl_step_deadline);
    } // if

    // When a step with the posted name exists, the bean is named "workflow/step". If the bean
    // already has content its path is taken, and fromDb then loads it.
    if (null != selectedWorkflow.getStep(wfl_step_name)) {
        scriptBean.setName(wfl_name + "/" + wfl_step_name);
        scriptName = scriptBean.getName();

        if (!StringUtils.isEmpty(scriptBean.getContent())) {
            scriptPath = StringUtils.checkString(scriptBean.getPath(), "");
        } // if 
        scriptBean.fromDb(ctx);
    } // if

    // Nested workflow, failure, initial and success steps are fixed. Their name input, description
    // textarea and type select are disabled.
    boolean bStepNotToModify = false;
    if( !( wfl_step_type.equals(WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM.db) ||
             wfl_step_type.equals(WorkflowStepTypeEnum.FAILURE_ENUM.db) ||
             wfl_step_type.equals(WorkflowStepTypeEnum.INITIAL_ENUM.db) ||
             wfl_step_type.equals(WorkflowStepTypeEnum.SUCCESS_ENUM.db) ) ) {
        ;    
    } else {
        bStepNotToModify = true;
    } // if
    

    // Each flag is true only when the type is listed in its map with FALSE. Unlisted types keep
    // the feature enabled, and the flags hide buttons and disable controls below.
    boolean disableAddExitValuesFlag = checkConditionForStepTypeInMap(stepCanAddNewExitValues, wfl_step_type, false);
    boolean bDisableAddNodes = checkConditionForStepTypeInMap(stepCanHaveNodes, wfl_step_type, false);
    boolean bDisableAddEntries = checkConditionForStepTypeInMap(stepCanAddEntries, wfl_step_type, false);
    boolean bDisableRecategorize = checkConditionForStepTypeInMap(stepCanRecategorize, wfl_step_type, false);
    boolean bDisableReserveEntries = checkConditionForStepTypeInMap(stepCanReserveEntries, wfl_step_type, false);
    boolean disablePerformers = checkConditionForStepTypeInMap(stepCanHavePerformers, wfl_step_type, false);
    boolean disableDeadlineFlag = checkConditionForStepTypeInMap(stepCanHaveDeadline, wfl_step_type, false);

    // A date choice takes precedence over a duration. "1.5" days becomes 1.5*24*60*60*1000 =
    // 129,600,000 ms and "2" hours becomes 7,200,000 ms. Any other unit leaves 0, and an
    // unparsable number throws NumberFormatException. With no usable choice, edit and view keep
    // the stored deadline; otherwise an empty deadline is created.
    if( createDate && (null != wfl_step_date_date) && !wfl_step_date_date.equals("") ) {
        wflDeadline = new WorkflowDeadline(WorkflowDeadlineTypeEnum.DATE_ENUM);
        synchronized (DateInputCtrl.dateTimeFormat) { wflDeadline.setDate(DateInputCtrl.dateTimeFormat.parse(wfl_step_date_date)); }
    } else if( createDuration && (null != wfl_step_duration) && !wfl_step_duration.equals("") ) {
        wflDeadline = new WorkflowDeadline(WorkflowDeadlineTypeEnum.DURATION_ENUM);
        double duration = Double.parseDouble(wfl_step_duration);
        long duration_ms = 0;
        if (wfl_step_deadline_type.equals("days") )
            duration_ms  = new Double(duration * 24 * 60 * 60 * 1000).longValue();
        else if (wfl_step_deadline_type.equals("hours") )
            duration_ms  = new Double(duration * 60 * 60 *1000).longValue();
        wflDeadline.setDuration(duration_ms);
    } // if
    if (null==wflDeadline) {
        wflDeadline =  new WorkflowDeadline();
    } // if 

    // Holds the success or error text shown after a save or add-script post. It stays empty on
    // other requests.
    String strReturn = "";
    
    // The bean is named again from the posted step name, which can differ from the stored one when
    // the step is being renamed.
    scriptBean.setName(wfl_name + "/" + wfl_step_name);
    scriptName = scriptBean.getName();

        if (!StringUtils.isEmpty(scriptBean.getContent())) {
            scriptPath = StringUtils.checkString(scriptBean.getPath(), "");
        } // if 

    // Stores the workflow's default step script under the bean's name, then falls into the save
    // block below, which also stores the step. Its message survives because the save messages are
    // only set for save_wfl_step. A failure here is caught and leaves strReturn empty.
    if ("add_script".equals(doit)) { //add default script for step
        try {
            String defaultWorkflowStepScript = selectedWorkflow.getDefaultScriptForStep();
            scriptBean.setContent(defaultWorkflowStepScript);
            scriptBean.toDB(ctx);
            strReturn = "Script successfully added to the step. To really commit your changes to database, please do not forget to go back to the workflow edit screen and save the workflow.";
        } catch (Exception exc) {
            
        } // try
    } // if

    // Chooses update or add. If old_step_name finds a step, that step is replaced, and renamed
    // when the name changed. If the new name belongs to a different step, a duplicate error is
    // shown and nothing is saved. If neither exists, a new step is added. Renaming "Review" to an
    // existing "Approve" gives the error; renaming it to an unused "Check" replaces "Review".
    if ("save_wfl_step".equals(doit) || "add_script".equals(doit)) {
        boolean bShowDupStepError = false;	    
        String existingStepName = "";
        IWorkflowStep oldWorkFlowStep= null;
        IWorkflowStep newWorkFlowStep = null;
        try {
            boolean bOldWorkflowStepExist=false;
            boolean bNewWorkFlowStepAdded=false;
            try {
                oldWorkFlowStep = selectedWorkflow.getStep(old_step_name);
                if (null != oldWorkFlowStep) {
                    bOldWorkflowStepExist = true;
                    bNewWorkFlowStepAdded = false;
                    existingStepName = oldWorkFlowStep.getName();
                } // if
                if (null != selectedWorkflow.getStep(wfl_step_name)) {
                     if (!existingStepName.equals(wfl_step_name)) {
                        bShowDupStepError = true;
                        bNewWorkFlowStepAdded=false;
                        bOldWorkflowStepExist = false;
                    } // if
                } else if ( null == oldWorkFlowStep) {
                    bNewWorkFlowStepAdded = true;
                } else {
                    bOldWorkflowStepExist = true;
                } // if 
            } catch ( Exception e ) {
                 e.printStackTrace();
            } // try
            // The replacement keeps the old step's type and id, since the type select is locked
            // for existing steps. It receives the parsed lists, deadline, script path,
            // notification strings and flags from this post.
            if (bOldWorkflowStepExist) {    
                newWorkFlowStep = selectedWorkflow.createStep(
                                              wfl_step_name
                                              ,wfl_step_desc
                                              ,oldWorkFlowStep.getStepType()
                                              ,perfAL
                                              ,exitValHS
                                              ,wflDeadline
                                              ,attrGroupAL
                                              ,scriptPath
                                              ,wfl_step_entry
                                              ,wfl_step_deadline
                                              ,bCol_area_add_items_flag
                                              ,bCol_area_recategorize_flag
                                              ,bCol_area_reserve_entries_flag
                                              ,oldWorkFlowStep.getId());
                newWorkFlowStep.setDeadline(wflDeadline);
                
                // exit_vals_map is rebuilt from the new step so the re-rendered form lists exactly
                // the values the step now has.
                Set newExitValuesSet = newWorkFlowStep.getExitValues();

                    //Rebuild the exit values map from the exit values of the new step
                exit_vals_map.clear();
                for(Iterator itexitval=newExitValuesSet.iterator();itexitval.hasNext();) {
                    String exitVal = (String)itexitval.next();
                    exit_vals_map.put(exitVal,exitVal);
                } // for

                    //Restore the next steps values for the exit values whose names are retained
                for(Iterator itexitval=newExitValuesSet.iterator();itexitval.hasNext();) {
                    String exitVal = (String)itexitval.next();
                    oldWorkFlowStep.addExitValue(exitVal);
                    newWorkFlowStep.setNextStepsForExitValue(exitVal, 
                            oldWorkFlowStep.getNextStepsForExitValue(exitVal),true);
                } // for

                /* Set the script */
                scriptBean.setName(wfl_name + "/" + wfl_step_name);
                scriptName = scriptBean.getName();

                if (!StringUtils.isEmpty(scriptBean.getContent())) {
                    scriptPath = StringUtils.checkString(scriptBean.getPath(), "");
                } // if 

                // When the old step had a script and the bean has content, a different non-empty
                // new path renames the old script. An empty new path reloads the bean from the old
                // path, taking as name the part after the bean's directory prefix.
                String oldScriptPath = oldWorkFlowStep.getScriptPath();
                if ( (!StringUtils.isEmpty(scriptBean.getContent())) 
                    && (oldScriptPath != null)&& (!oldScriptPath.equals(""))) {
                    if ((scriptPath != null) && (!scriptPath.equals("")))  {     
                        if (!scriptPath.equals(oldScriptPath)) {
                            oldWorkFlowStep.renameScript(scriptPath);
                        } // if
                    } else {
                        scriptBean.setName(oldScriptPath.substring(scriptBean.getDir().length(), oldScriptPath.length()));
                        scriptName = scriptBean.getName();
                        scriptPath = StringUtils.checkString(scriptBean.getPath(), "");
                        scriptBean.fromDb(ctx);
                    } // if
                } // if 

                // The nested workflow link is copied across, because createStep takes no
                // nested-workflow argument.
                if(oldWorkFlowStep instanceof NestedWorkflowStep) {
                    ((NestedWorkflowStep)newWorkFlowStep).setNestedWorkflow(((NestedWorkflowStep)oldWorkFlowStep).getNestedWorkflowDb());
                } // if
                    // Replace the step in the workflow
                selectedWorkflow.replaceStep(oldWorkFlowStep,newWorkFlowStep);
                if ("save_wfl_step".equals(doit)) {
                    strReturn = "Step successfully updated to workflow. To really commit your changes to database, please do not forget to go back to the workflow edit screen and save the workflow.";
                } // if
            } else if (bNewWorkFlowStepAdded) {
                selectedWorkflow.addStep(wfl_step_name, wfl_step_desc, WorkflowStepTypeEnum.getEnumFromDbName(wfl_step_type), 
                                        perfAL, exitValHS, wflDeadline, attrGroupAL, scriptPath, wfl_step_entry, 
                                        wfl_step_deadline, bCol_area_add_items_flag, bCol_area_recategorize_flag,
                                        bCol_area_reserve_entries_flag);
                if ("save_wfl_step".equals(doit)) {
                    strReturn = "Step successfully added to workflow. To really commit your changes to database, please do not forget to go back to the workflow edit screen and save the workflow.";
                } // if
            } // if
            // All changes so far exist only in the session workflow. The database is written when
            // the workflow itself is saved on its edit screen, as the messages say.
            ctx.getSessionContext().saveIntoSession("workflow", selectedWorkflow);			    
        } catch (Exception exc) {
            strReturn = "Error creating Step. " + exc;
            exc.printStackTrace();
        } finally {

        } // try 
        // The duplicate-name error replaces any result message; otherwise a non-empty result is
        // shown.
        if (bShowDupStepError) {
            out.println(UtilBean.showError(ctx,"An step with the same name already exists. Please change the name and resubmit."));
        } else {
            if (!strReturn.equals("")) {
                out.println(UtilBean.showResult(ctx,strReturn));
            } // if
        } // if
    } // if       

    // true when the step already has a script with content
    boolean bShowAddScriptButton = (null != scriptPath) && (!scriptPath.equals("")) && (!StringUtils.isEmpty(scriptBean.getContent()));

// View mode renders values as escaped text, writes none of the editing scripts, and disables the
// checkboxes and deadline inputs.
boolean viewOnlyFlag = false;
if ( doit.equals("view_wfl_step") ) {
    viewOnlyFlag = true;
} // if

/************************************

TABLE START 

*************************************/

            ButtonList buttons = new ButtonList();

            // The back link is the first button, and its state is written into the form after the
            // hidden fields.
            BackLink back = new BackLink(rpar);
            buttons.addButton(ctx,back);
          
            String title = "Edit Workflow Step";
            if (viewOnlyFlag) title = "View Workflow Step";
            // The table has two columns. The same two-element rows array is filled again before
            // each addRow call.
            TableBean table = new TableBean(rpar,ctx,subMenu,title,2,null,null,"");
            String[] rows = new String[2];
            // The name control's JavaScript handle is used by the name validation and by the
            // attribute-group popup, which sends the current name.
            TextInputCtrl nameCtrl = new TextInputCtrl(ctx, "wfl_step_name", wfl_step_name, 40);
            if(bStepNotToModify) {
                nameCtrl.setDisabled(true);
            } // if    
            form.addCtrl(nameCtrl);
            String wfl_step_name_js = nameCtrl.getJSHandle();
            rows[0] = "Name";
            if (viewOnlyFlag) rows[1]= StringUtils.escapeForHTML(wfl_step_name); 
            else rows[1] = nameCtrl.toString();
            table.addRow(rows);
            
            TextInputCtrl descCtrl = new TextInputCtrl(ctx, "wfl_step_desc", wfl_step_desc, 100);
            form.addCtrl(descCtrl);
            descCtrl.setTextAreaAllowed(true);
            String tempDisable = "";
            if(bStepNotToModify) {
                tempDisable = " disabled";
            } // if    
            rows[0] = "Description";
            // The textarea is written by hand under the same field name as descCtrl. tempDisable
            // disables it for fixed step types, and its text is HTML-escaped.
            if (viewOnlyFlag) rows[1]= StringUtils.escapeForHTML(wfl_step_desc); 
            else rows[1] = "<textarea class=\"form\" name=wfl_step_desc rows=5 cols=85 maxlength=256"+ tempDisable +">" + StringUtils.escapeForHTML(wfl_step_desc) + "</textarea>";
            table.addRow(rows);

            // Each row of the default-steps array holds a display name and a database name.
            // arrayLength is how many display values are dropped from the type select: all default
            // types plus Nested_Workflow, or one fewer when the current type is itself a default
            // type or nested, because that type stays. With three default types and a general
            // step, four are dropped.
            String[][] availableDefaultSteps = Workflow.getDefaultSteps();
            String[] stepTypeDisplayValues = WorkflowStepTypeEnum.getStrValues(ctx);
            int arrayLength = availableDefaultSteps.length + 1;
            for(int i = 0; i < availableDefaultSteps.length; i++) {
                if(wfl_step_type.equals(availableDefaultSteps[i][1]) || wfl_step_type.equals(WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM.db)) {
                    arrayLength = availableDefaultSteps.length;   
                    break;
                } // if
            } // for
            String[] stepTypeOptions = new String[stepTypeDisplayValues.length - arrayLength];
            String[] stepTypeLabels = new String[stepTypeDisplayValues.length - arrayLength];
            boolean stepAvailable = true;
            int count = 0;
            // Labels and database values are filled in the same order. The number kept must equal
            // the array size, so the type display names and the default-steps table must agree.
            for(int i = 0; i < stepTypeDisplayValues.length; i++) {
                stepAvailable = true;
                for(int j = 0; j < availableDefaultSteps.length; j++) {
                    if(availableDefaultSteps[j][0].equals(stepTypeDisplayValues[i])) {
                        if( !wfl_step_type.equals(availableDefaultSteps[j][1]) ) {
                            stepAvailable = false;
                        } // if
                    } // if
                } // for
                if("Nested_Workflow".equals(stepTypeDisplayValues[i]) && !wfl_step_type.equals(WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM.db)) {
                    stepAvailable = false;
                } // if
                if(stepAvailable == true) {
                    stepTypeLabels[count] = stepTypeDisplayValues[i];
                    stepTypeOptions[count++] = WorkflowStepTypeEnum.getEnumFromStrValue(ctx,stepTypeDisplayValues[i]).db; 
                } // if
            } // for
            SelectInputCtrl stepTypeCtrl = UtilBean.dropDownCtrl(ctx,"wfl_step_type",stepTypeOptions,stepTypeLabels,"","",false);
            form.addCtrl(stepTypeCtrl);
            stepTypeCtrl.setForm(form);
            stepTypeCtrl.setSorted(true);
            // The select is set to the current type. For anything but adding a step, or for fixed
            // types, it is disabled, and disabledType keeps the type for the hidden field.
            stepTypeCtrl.init(new String[] {wfl_step_type}); 
            stepTypeCtrl.setWidth("200 px ");
            if(bStepNotToModify || !(doit.equals("add_wfl_step")) ) {
                stepTypeCtrl.setDisabled(true);
                disabledType = wfl_step_type;
            } // if 

            String wfl_step_type_js = stepTypeCtrl.getJSHandle();   


            String[] attrGroupMapValues = new String[2];
            String[] attrGroupMapKeys = new String[2];

            // The default exit values of every step type are registered as static lists under the
            // control's JavaScript name, so the type-change handler can swap them on the client.
            // The control first shows the current type's defaults, which are replaced by the
            // posted or stored values when there are any.
            HashMap defaultExitValues = (HashMap)AbstractStep.getStepDefaultExitValues();

            DynamicSelectInputCtrl exitValsCtrl = new DynamicSelectInputCtrl(ctx, "wfl_step_exit_vals");
            form.addCtrl(exitValsCtrl);
            exitValsCtrl.setSorted(true);
            Iterator it = defaultExitValues.entrySet().iterator();
            while( it.hasNext() ) {
              Map.Entry entry = (Map.Entry) it.next();
              String key = (String)entry.getKey();
              String[] exitvals = (String[])entry.getValue();
              exitValsCtrl.staticPopulate(key, exitvals, exitvals);
            } // while
            
            exitValsCtrl.setOptions((String[])defaultExitValues.get(wfl_step_type), (String[])defaultExitValues.get(wfl_step_type));
            String[] tmpAL = WorkflowStepExitValueEnum.getDbNames();
            Map can_delete_default_exit_vals = AbstractStep.getStepCanDeleteDefaultExitValues();
            String cur_exit_vals_labels ="";
            // The view-mode label is the exit-value names, HTML-escaped and joined by <br> in the
            // map's iteration order.
            if( (null != exit_vals_map) && (exit_vals_map.size() > 0) )
            {
                exitValsCtrl.setOptions((String[])exit_vals_map.keySet().toArray(new String[0]), (String[])exit_vals_map.values().toArray(new String[0]));
                Iterator it1 = exit_vals_map.entrySet().iterator();
                while( it1.hasNext() ) {
                  Map.Entry entry = (Map.Entry) it1.next();
                  String tmp_key = (String) entry.getKey();
                  cur_exit_vals_labels = cur_exit_vals_labels + StringUtils.escapeForHTML(tmp_key);
                  if( it1.hasNext() ){
                    cur_exit_vals_labels = cur_exit_vals_labels + "<br>";
                  } // if
                } // while
            } // if

            exitValsCtrl.setDropDown(false);
            exitValsCtrl.setForm(form);
            exitValsCtrl.setSize(5);
            exitValsCtrl.setStyle(SelectInputCtrl.STYLE_MULTIPLE);
            exitValsCtrl.setWidth("300 px ");
            String cur_exit_vals_js_handle = exitValsCtrl.getJSHandle();
            String default_exit_values_js_varname = exitValsCtrl.getStaticPopulateJsName();

            TextInputCtrl addExitCtrl = new TextInputCtrl(ctx, "wfl_step_add_exit", "", 40);
            form.addCtrl(addExitCtrl);
            String add_exit_val_js_handle = addExitCtrl.getJSHandle();

            // Starts the exit-value script, which holds the known default exit values as a lookup
            // object and as printable text, the per-type can-delete map, and the add and delete
            // functions.
            StringBuffer js_exit_vals_buf = new StringBuffer("\n<script language=\"JavaScript\">\n");
            js_exit_vals_buf.append("    var default_exit_vals;\n");
            js_exit_vals_buf.append("    var can_delete_default_exit_vals = new Object();\n");
            js_exit_vals_buf.append("    var default_exit_vals_object = new Object();\n");
            js_exit_vals_buf.append("    var default_exit_vals_string = '[';\n");
            // With defaults a and b, default_exit_vals_object gets keys "a" and "b",
            // default_exit_vals_string ends as "[a, b];", and default_exit_vals becomes ['a','b'].
            for( int i = 0; i < tmpAL.length; i++ )
            {
                js_exit_vals_buf.append("    default_exit_vals_object[\"");
                js_exit_vals_buf.append(new StringBuffer().append("").append(StringUtils.escapeForJS(tmpAL[i])).append("").toString());
                js_exit_vals_buf.append("\"]= ");
                js_exit_vals_buf.append(new StringBuffer().append("'").append(StringUtils.escapeForJS(tmpAL[i])).append("';\n").toString());
                js_exit_vals_buf.append("    default_exit_vals_string += ");
                js_exit_vals_buf.append(new StringBuffer().append("'").append(StringUtils.escapeForJS(tmpAL[i])).append("';\n").toString());
                if( i<tmpAL.length-1 )
                    js_exit_vals_buf.append("    default_exit_vals_string += ', ';\n");
            }; // for
            js_exit_vals_buf.append("    default_exit_vals_string += '];';\n");
            js_exit_vals_buf.append("    default_exit_vals = [");
            for( int i = 0; i < tmpAL.length; i++ )
            {
                js_exit_vals_buf.append(new StringBuffer().append("'").append(StringUtils.escapeForJS(tmpAL[i])).append("'").toString());
                if( i<tmpAL.length-1 )
                    js_exit_vals_buf.append(",\n        ");
            }; // for
            js_exit_vals_buf.append("];\n\n");
            it = can_delete_default_exit_vals.entrySet().iterator();
            while( it.hasNext() ) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String)entry.getKey();
                Boolean value = (Boolean)entry.getValue();
                js_exit_vals_buf.append("    can_delete_default_exit_vals[\"");
                js_exit_vals_buf.append( new StringBuffer().append("").append(StringUtils.escapeForJS(key)).append("").toString() );
                js_exit_vals_buf.append("\"]= ");
                js_exit_vals_buf.append( new StringBuffer().append("").append(StringUtils.escapeForJS(value.toString())).append(";\n").toString() );
            } // while 
            js_exit_vals_buf.append("\n\n");
            // The add function rejects characters from the listed set, asks whether to trim
            // leading or trailing spaces or to ignore the value, ignores empty input, and refuses
            // a default exit value or one already in the list. Anything else is appended with the
            // same text and value.
            js_exit_vals_buf.append("function add_wfl_step_exit_value() {\n");
            js_exit_vals_buf.append(new StringBuffer().append("    var cur_length = ").append(cur_exit_vals_js_handle).append(".options.length;\n").toString());
            js_exit_vals_buf.append(new StringBuffer().append("    var new_val = ").append(add_exit_val_js_handle).append(".value;\n").toString());
            js_exit_vals_buf.append(new StringBuffer().append("    var s = '' + checkInvalidString(").append(add_exit_val_js_handle).append(", 'exit value', '").append(StringUtils.escapeForJS("[]{}:\\/\"'#@<>,*|")).append("', '").append(StringUtils.escapeForJS("[]{}:\\/\"'#@<>,*|")).append("');").toString());
            js_exit_vals_buf.append("    if (s != '') { showFormError(s); return;}\n");
            js_exit_vals_buf.append("    var obj1 = /^(\\s*)\\s/;\n");
            js_exit_vals_buf.append("    var obj2 = /(\\s*)\\s$/;\n");
            js_exit_vals_buf.append("    if (obj1.test(new_val) || obj2.test(new_val))\n");
            js_exit_vals_buf.append("    {\n");
            js_exit_vals_buf.append("        if (confirm('The exit value entered has trailing spaces. Do you want to trim the spaces and add the exit value? Otherwise, the exit value will be ignored.'))");
            js_exit_vals_buf.append("            new_val = trimSpaces(new_val);\n");
            js_exit_vals_buf.append("        else return;\n");
            js_exit_vals_buf.append("    }\n");
            js_exit_vals_buf.append("    if (null == new_val || new_val == '') return;\n");
            js_exit_vals_buf.append("    if (default_exit_vals_object[new_val] != null) {\n" );
            js_exit_vals_buf.append("        showError('Cannot add a default exit value. The default exit values = ' + default_exit_vals_string);\n");
            js_exit_vals_buf.append("        return;\n");
            js_exit_vals_buf.append("    }\n");
            js_exit_vals_buf.append("    for(var i = 0; i < cur_length; i++) {\n");
            js_exit_vals_buf.append(new StringBuffer().append("        if (").append(cur_exit_vals_js_handle).append(".options[i].value == new_val) {\n").toString());
            js_exit_vals_buf.append("            showError('Cannot add a duplicate exit value. The exit value already exists for the step.');\n");
            js_exit_vals_buf.append("            return;\n");
            js_exit_vals_buf.append("        }\n");
            js_exit_vals_buf.append("    }\n");
            js_exit_vals_buf.append("    var new_option = new Option(new_val, new_val);\n");
            js_exit_vals_buf.append(new StringBuffer().append("    ").append(cur_exit_vals_js_handle).append(".options[cur_length] = new_option;\n").toString());
            js_exit_vals_buf.append("}\n\n");
            // Removing an option shifts the later options down, so i is decremented to look at the
            // same index again. Deleting a default exit value is refused when the selected type's
            // can-delete entry is false, and the loop stops at that first refusal.
            js_exit_vals_buf.append("function del_wfl_step_exit_value() {\n");
            js_exit_vals_buf.append(new StringBuffer().append("    var cur_wfl_step_exit_values = ").append(cur_exit_vals_js_handle).append(".options;\n").toString());
            js_exit_vals_buf.append(new StringBuffer().append("    var cur_type_val = ").append(wfl_step_type_js).append(".value;\n").toString());
            js_exit_vals_buf.append(new StringBuffer().append("    var current_length = ").append(cur_exit_vals_js_handle).append(".options.length;\n").toString());
            js_exit_vals_buf.append("    for (var i = 0; i < cur_wfl_step_exit_values.length; i++) {\n");
            js_exit_vals_buf.append("        var cur_wfl_step_exit_value = cur_wfl_step_exit_values[i];\n");
            js_exit_vals_buf.append("        if (cur_wfl_step_exit_value.selected) {\n" );
            js_exit_vals_buf.append("            if (can_delete_default_exit_vals[cur_type_val] == false && default_exit_vals_object[cur_wfl_step_exit_value.value] != null) {\n");
            js_exit_vals_buf.append("                showError('Cannot delete a default exit value for step type:' + cur_type_val + '. The default exit values = ' + default_exit_vals_string);\n");
            js_exit_vals_buf.append("                return;\n");
            js_exit_vals_buf.append("            }\n");
            js_exit_vals_buf.append(new StringBuffer().append("            ").append(cur_exit_vals_js_handle).append(".options[i] = null;\n").toString());
            js_exit_vals_buf.append("            i--;\n");
            js_exit_vals_buf.append("        }\n");
            js_exit_vals_buf.append("    }\n");
            js_exit_vals_buf.append("}\n");            
            js_exit_vals_buf.append("    \n"); 

        // The disabling function is only written for types that cannot add exit values. A script
        // after the form calls it.
        if(disableAddExitValuesFlag) {
            js_exit_vals_buf.append("function disableAddExitValCtrl() {\n");
            js_exit_vals_buf.append(new StringBuffer().append("    ").append(add_exit_val_js_handle).append(".disabled = true;\n").toString());
            js_exit_vals_buf.append(new StringBuffer().append("    ").append(add_exit_val_js_handle).append(".value = 'disabled add exit values';\n").toString());
            js_exit_vals_buf.append("}\n");
        } // if

            js_exit_vals_buf.append("</script>\n");


// Collects the call to the disabling function, which is written after the form.
String js = "";

// Written only outside view mode. The performer, attribute-group and validation scripts follow the
// same rule.
if (!viewOnlyFlag) out.println(js_exit_vals_buf); 

String call1_buf;

        // A button's markup is empty when its feature is disabled for the type, so the row then
        // shows only the list.
        call1_buf = disableAddExitValuesFlag ? "" : UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON,"ADD_EXIT_VALUE_BUTTON"),"Add Exit Value","onclick='add_wfl_step_exit_value(); return false'",false);
        
String call2_buf;

        call2_buf = disableAddExitValuesFlag ? "" : UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON,"DEL_EXIT_VALUE_BUTTON"),"Delete Exit Value","onclick='del_wfl_step_exit_value(); return false'",false);
        
String call3_buf;

        call3_buf = bDisableAddNodes  ? "" : UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON,"ADD_ATTR_GROUPS_BUTTON"),"Add Attribute Collections","onclick='add_attr_groups(); return false'",false);
        
String call4_buf;

        call4_buf = bDisableAddNodes ? "" : UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON,"DEL_ATTR_GROUPS_BUTTON"),"Delete Attribute Collections","onclick='del_attr_groups(); return false'",false);
        

            // The performer select starts with two empty placeholder entries. It is then filled
            // from perf_map's keys and "user_"/"role_" values. A type that cannot have performers
            // shows a single disabled placeholder option instead.
            SelectInputCtrl performersCtrl = UtilBean.dropDownCtrl(ctx,"wfl_step_performers",new String[2],new String[2],"","",false);
            form.addCtrl(performersCtrl);
            String cur_performers_labels = "";
            if( (null != perf_map) && (perf_map.size() > 0) )
            {
                performersCtrl.setOptions((String[])perf_map.keySet().toArray(new String[0]), (String[])perf_map.values().toArray(new String[0]));
                Iterator it1 = perf_map.entrySet().iterator();
                while( it1.hasNext() ) {
                  Map.Entry entry = (Map.Entry) it1.next();
                  String tmp_key = (String) entry.getKey();
                  cur_performers_labels = cur_performers_labels + StringUtils.escapeForHTML(tmp_key);
                  if( it1.hasNext() ){
                    cur_performers_labels = cur_performers_labels + "<br>";
                  } // if
                } // while
            } else {
                performersCtrl.setWidth("100%");
            } // if

            performersCtrl.setSize(5);
            performersCtrl.setStyle(SelectInputCtrl.STYLE_MULTIPLE);
            if (disablePerformers) {
                String[] arrperformers = {"disabled add performers"};
                performersCtrl.setOptions(arrperformers, arrperformers);
                performersCtrl.setDisabled(true);
            } // if
            String cur_performers_js_handle = performersCtrl.getJSHandle();

            // add_performers sends the current ids, joined by '*', to the performer selection
            // popup. postPerfRes is called back with '*'-joined ids and names; it clears the list,
            // refills it pair by pair and closes the popup.
            StringBuffer js_wfl_step_perf_buf = new StringBuffer("");
            js_wfl_step_perf_buf.append("<script language=\"JavaScript\">\nvar win_appr = null;\n\n");
            js_wfl_step_perf_buf.append("function add_performers() {\n");
            js_wfl_step_perf_buf.append(new StringBuffer().append("    var cur_length = ").append(cur_performers_js_handle).append(".options.length;\n").toString());
            js_wfl_step_perf_buf.append(new StringBuffer().append("    var cur_performers = ").append(cur_performers_js_handle).append(".options;\n").toString());
            js_wfl_step_perf_buf.append("    var f = document.wfl_step_edit ;\n");
            js_wfl_step_perf_buf.append("    var ids = '';\n");
            js_wfl_step_perf_buf.append("    for (var i = 0; i < cur_performers.length; i++) {\n");
            js_wfl_step_perf_buf.append("    var cur_performer = cur_performers[i];\n");
            js_wfl_step_perf_buf.append("    ids = ids + \"*\" + cur_performer.value;\n");
            js_wfl_step_perf_buf.append("    }\n");
            js_wfl_step_perf_buf.append(new StringBuffer().append("    win_appr = openTrigoPopupWin('").append(Tools.getURL(ctx,ResourceList.PAGE_OBJ_SELECT_PERFORMERS)).append("?ids=' + ids);\n").toString());
            js_wfl_step_perf_buf.append("    }\n");
            js_wfl_step_perf_buf.append("    \n");
            js_wfl_step_perf_buf.append("function del_performers() {\n");
            js_wfl_step_perf_buf.append(new StringBuffer().append("    var cur_performers = ").append(cur_performers_js_handle).append(".options;\n").toString());
            js_wfl_step_perf_buf.append(new StringBuffer().append("    for (var i = 0; i < ").append(cur_performers_js_handle).append(".options.length; i++) {\n").toString());
            js_wfl_step_perf_buf.append(new StringBuffer().append("        var cur_performer = ").append(cur_performers_js_handle).append(".options[i];\n").toString());
            js_wfl_step_perf_buf.append("        if (cur_performer.selected) {\n");
            js_wfl_step_perf_buf.append(new StringBuffer().append("        ").append(cur_performers_js_handle).append(".options[i] = null;\n").toString());
            js_wfl_step_perf_buf.append("        i--;\n");
            js_wfl_step_perf_buf.append("        }\n");
            js_wfl_step_perf_buf.append("    }\n");
            js_wfl_step_perf_buf.append("}\n");
            js_wfl_step_perf_buf.append("    \n");
              js_wfl_step_perf_buf.append("function closePerfWin()\n{\n    if (win_appr != null && !win_appr.closed)\n        win_appr.close();\n}\n\n");
            js_wfl_step_perf_buf.append("function postPerfRes(ids, names) {\n");
            js_wfl_step_perf_buf.append("    var prfIdOptions = ids.split('*');\n");
            js_wfl_step_perf_buf.append("    var prfNameOptions = names.split('*');\n");
            js_wfl_step_perf_buf.append(new StringBuffer().append("    SelectInputCtrl_clearAllOptions(").append(cur_performers_js_handle).append(");\n").toString());
            js_wfl_step_perf_buf.append(new StringBuffer().append("    var cur_length = ").append(cur_performers_js_handle).append(".options.length;\n").toString());
            js_wfl_step_perf_buf.append("    for (var i = cur_length - 1; i >= 0; i--) {\n");
            js_wfl_step_perf_buf.append(new StringBuffer().append("        ").append(cur_performers_js_handle).append(".options[i] = null;\n").toString());
            js_wfl_step_perf_buf.append("    }\n");
            js_wfl_step_perf_buf.append("    for (var i = 0; i < prfIdOptions.length; i++)\n");
            js_wfl_step_perf_buf.append("    {\n");
            js_wfl_step_perf_buf.append("    var id = prfIdOptions[i];\n");
            js_wfl_step_perf_buf.append("    var name = prfNameOptions[i];\n");
            js_wfl_step_perf_buf.append(new StringBuffer().append("    ").append(cur_performers_js_handle).append(".options[i] = new Option(name, id, false, false);\n").toString());
            js_wfl_step_perf_buf.append("    }\n");
            js_wfl_step_perf_buf.append("    closePerfWin();\n");
            js_wfl_step_perf_buf.append("    }\n");
            js_wfl_step_perf_buf.append("\n");
            js_wfl_step_perf_buf.append("</script>\n");

if (!viewOnlyFlag) out.println(js_wfl_step_perf_buf); 

String call5_buf;

        call5_buf = disablePerformers ? "" : UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON,"ADD_PERF_BUTTON"),"Add Performers","onclick='add_performers(); return false'",false);
        
String call6_buf;

        call6_buf = disablePerformers ? "" : UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON,"DEL_PERF_BUTTON"),"Delete Performers","onclick='del_performers(); return false'",false);
        

            // The attribute-group select works like the performer one. Its disabled placeholder
            // value "disabled add attr groups" is recognised by the client serialization and sent
            // as empty strings.
            SelectInputCtrl attrGroupsCtrl = UtilBean.dropDownCtrl(ctx,"wfl_step_attr_groups",attrGroupMapValues,attrGroupMapKeys,"","",false);
            form.addCtrl(attrGroupsCtrl);
            String cur_attr_groups_labels = "";
            if( (null != attr_groups_map) && (attr_groups_map.size() > 0) )
            {
                attrGroupsCtrl.setOptions((String[])attr_groups_map.keySet().toArray(new String[0]), (String[])attr_groups_map.values().toArray(new String[0]));
                Iterator it1 = attr_groups_map.entrySet().iterator();
                while( it1.hasNext() ) {
                  Map.Entry entry = (Map.Entry) it1.next();
                  String tmp_key = (String) entry.getKey();
                  cur_attr_groups_labels = cur_attr_groups_labels + StringUtils.escapeForHTML(tmp_key);
                  if( it1.hasNext() ){
                    cur_attr_groups_labels = cur_attr_groups_labels + "<br>";
                  } // if
                } // while
            } else {
                attrGroupsCtrl.setWidth("100%");
            } // if

            attrGroupsCtrl.setSize(5);
            attrGroupsCtrl.setStyle(SelectInputCtrl.STYLE_MULTIPLE);

            if (bDisableAddNodes) {
                String[] arrAttrGroups = {"disabled add attr groups"};
                attrGroupsCtrl.setOptions(arrAttrGroups, arrAttrGroups);
                attrGroupsCtrl.setDisabled(true);
            } // if
            String cur_attr_groups_js_handle = attrGroupsCtrl.getJSHandle();

            // The three radios share the name deadline_choice, and the one computed above is
            // checked. The date control accepts future dates only and starts with the formatted
            // stored or posted date.
            RadioInputCtrl ctrlRIC1 = new RadioInputCtrl(ctx,"deadline_choice","date_checked",createDate);
            RadioInputCtrl ctrlRIC2 = new RadioInputCtrl(ctx,"deadline_choice","duration_checked",createDuration);
            RadioInputCtrl ctrlRIC3 = new RadioInputCtrl(ctx,"deadline_choice","none_checked",defaultNoDeadline);
            DateInputCtrl ctrlIC1 = new DateInputCtrl(ctx, "wfl_step_date", null, 0, DateInputCtrl.DATES_FUTURE);
            ctrlIC1.init(new String[]{wfl_step_date_date});
            form.addCtrl(ctrlIC1);

            TextInputCtrl ctrlIC2 = new TextInputCtrl(ctx, "wfl_step_duration", wfl_step_duration, 10);

            form.addCtrl(ctrlRIC1);
            form.addCtrl(ctrlRIC2);
            form.addCtrl(ctrlRIC3);
            form.addCtrl(ctrlIC2);

            SelectInputCtrl ctrlDuration = UtilBean.dropDownCtrl(ctx,"wfl_step_deadline_type",new String[]{"days","hours"},new String[]{"Days","Hours"},wfl_step_deadline_type,"",false);
            form.addCtrl(ctrlDuration);
            ctrlDuration.setWidth("55 px ");

            String wfl_step_date_js = ctrlRIC1.getJSHandle();
            String wfl_step_duration_js = ctrlRIC2.getJSHandle();
            String wfl_step_deadline_js = ctrlRIC3.getJSHandle();
            String wfl_step_date_date_js = ctrlIC1.getJSHandle();
            String wfl_step_duration_date_js = ctrlIC2.getJSHandle();
            String wfl_step_deadline_duration_type_js = ctrlDuration.getJSHandle();

            // Each checkbox is disabled in view mode or when its capability map lists the current
            // type as FALSE.
            CheckboxInputCtrl ctrlAddItems = new CheckboxInputCtrl(ctx, "col_area_add_items_flag", "cb_add_items", bCol_area_add_items_flag);
            if( viewOnlyFlag ||  bDisableAddEntries ) {
                Debug.print("[workflow_step_setup.jsp]viewOnlyFlag " + viewOnlyFlag + " bDisableAddEntries " + bDisableAddEntries);
                ctrlAddItems.setDisabled(true);
            } // if
            form.addCtrl(ctrlAddItems);
            String col_area_add_items_flag_js = ctrlAddItems.getJSHandle();    

            CheckboxInputCtrl ctrlRecategorize = new CheckboxInputCtrl(ctx, "col_area_recategorize_flag", "cb_recategorize", bCol_area_recategorize_flag);
              if( viewOnlyFlag || bDisableRecategorize ) {
                ctrlRecategorize.setDisabled(true);
            } // if
            form.addCtrl(ctrlRecategorize);
            String col_area_recategorize_flag_js = ctrlRecategorize.getJSHandle();    

            CheckboxInputCtrl ctrlReserve = new CheckboxInputCtrl(ctx, "col_area_reserve_entries_flag", "cb_reserve_entries", bCol_area_reserve_entries_flag);
              if( viewOnlyFlag || bDisableReserveEntries ) {
                ctrlReserve.setDisabled(true);
            } // if
            form.addCtrl(ctrlReserve);
            String col_area_reserve_entries_flag_js = ctrlReserve.getJSHandle();    

            // The date control's onchange handler receives the date radio's JavaScript handle.
            ctrlIC1.addJSEventHandler(InputCtrl.ONCHANGE, new WorkflowStepSetupClosure(this, wfl_step_date_js));
            
            // The attribute-group popup receives the current ids joined by ',', the sequence 1 and
            // the step name. postAttrGroupsRes splits its callback on '#', refills the list, skips
            // ids below zero and closes the popup.
            StringBuffer js_attr_groups_buf = new StringBuffer("");
            js_attr_groups_buf.append("<script language=\"JavaScript\">\nvar win_appr = null;\n\n");
            js_attr_groups_buf.append("function add_attr_groups() {\n");
            js_attr_groups_buf.append(new StringBuffer().append("    var cur_length = ").append(cur_attr_groups_js_handle).append(".options.length;\n").toString());
            js_attr_groups_buf.append(new StringBuffer().append("    var cur_attr_groups = ").append(cur_attr_groups_js_handle).append(".options;\n").toString());
            js_attr_groups_buf.append(new StringBuffer().append("    var step_name = ").append(wfl_step_name_js).append(".value;\n").toString());
            js_attr_groups_buf.append("    var f = document.wfl_step_edit ;\n");
            js_attr_groups_buf.append("    var ids = '';\n");
            js_attr_groups_buf.append("    var sequence = 1;\n");
            js_attr_groups_buf.append( new StringBuffer().append("    var container_type = '").append( workflowContainerType ).append("';\n").toString() );
            js_attr_groups_buf.append("    for (var i = 0; i < cur_attr_groups.length; i++) {\n");
            js_attr_groups_buf.append("    var cur_node = cur_attr_groups[i];\n");
            js_attr_groups_buf.append("    ids = ids + \",\" + cur_node.value;\n");
            js_attr_groups_buf.append("    }\n");

            js_attr_groups_buf.append(new StringBuffer().append("    win_attr_groups = openTrigoPopupWin('").append(Tools.getURL(ctx,ResourceList.PAGE_OBJ_SELECT_ATTR_GROUPS_FOR_WFL_STEP)).append("?&attr_group_ids=' + ids +  '&sequence=' + sequence + '&step_name=' + step_name);\n").toString());
            js_attr_groups_buf.append("    }\n");
            js_attr_groups_buf.append("    \n");
            js_attr_groups_buf.append("function del_attr_groups() {\n");
            js_attr_groups_buf.append(new StringBuffer().append("    var cur_attr_groups = ").append(cur_attr_groups_js_handle).append(".options;\n").toString());
            js_attr_groups_buf.append("    for (var i = 0; i < cur_attr_groups.length; i++) {\n");
            js_attr_groups_buf.append("        var cur_node = cur_attr_groups[i];\n");
            js_attr_groups_buf.append("        if (cur_node.selected) {\n");
            js_attr_groups_buf.append(new StringBuffer().append("            ").append(cur_attr_groups_js_handle).append(".options[i] = null;\n").toString());
            js_attr_groups_buf.append("            i--;\n");
            js_attr_groups_buf.append("        }\n");
            js_attr_groups_buf.append("    }\n");
            js_attr_groups_buf.append("}\n");
            js_attr_groups_buf.append("    \n");
              js_attr_groups_buf.append("function closeAttrGroupsWin()\n{\n    if (win_attr_groups != null && !win_attr_groups.closed)\n        win_attr_groups.close();\n}\n\n");
            js_attr_groups_buf.append("function postAttrGroupsRes(ids, names) {\n");
            js_attr_groups_buf.append("    var nodIdOptions = ids.split('#');\n");
            js_attr_groups_buf.append("    var nodNameOptions = names.split('#');\n");
            js_attr_groups_buf.append(new StringBuffer().append("    SelectInputCtrl_clearAllOptions(").append(cur_attr_groups_js_handle).append(");\n").toString());
            js_attr_groups_buf.append(new StringBuffer().append("    var cur_length = ").append(cur_attr_groups_js_handle).append(".options.length;\n").toString());
            js_attr_groups_buf.append("    for (var i = cur_length - 1; i >= 0; i--) {\n");
            js_attr_groups_buf.append(new StringBuffer().append("        ").append(cur_attr_groups_js_handle).append(".options[i] = null;\n").toString());
            js_attr_groups_buf.append("    }\n");
            js_attr_groups_buf.append("    var cnt = 0;\n");
            js_attr_groups_buf.append("    for (var i = 0; i < nodIdOptions.length; i++)\n");
            js_attr_groups_buf.append("    {\n");
            js_attr_groups_buf.append("    var id = nodIdOptions[i];\n");
            js_attr_groups_buf.append("    var name = nodNameOptions[i];\n");
            js_attr_groups_buf.append("    if (id < 0) continue;\n");
            js_attr_groups_buf.append(new StringBuffer().append("    ").append(cur_attr_groups_js_handle).append(".options[cnt++] = new Option(name, id, false, false);\n").toString());
            js_attr_groups_buf.append("    }\n");
            js_attr_groups_buf.append("    closeAttrGroupsWin();\n");
            js_attr_groups_buf.append("    }\n");
            js_attr_groups_buf.append("\n");
            js_attr_groups_buf.append("</script>\n");

if (!viewOnlyFlag) out.println(js_attr_groups_buf); 

// setting the onchange event javascript of the step type

    stepTypeCtrl.addJSEventHandler(InputCtrl.ONCHANGE, new WorkflowStepSetupClosure2(this, default_exit_values_js_varname));

    stepTypeCtrl.addJSEventHandler(InputCtrl.ONCHANGE, new WorkflowStepSetupClosure3(this,
            stepTypesAddNewExitValues, add_exit_val_js_handle,
            stepTypesNoPerformers, cur_performers_js_handle,
            stepTypesNoAddEntries, col_area_add_items_flag_js,
            stepTypesNoRecategorize, col_area_recategorize_flag_js,
            stepTypesNoReserveEntries, col_area_reserve_entries_flag_js,
            stepTypesReserveEntriesRequired, stepTypesNoNodes, cur_attr_groups_js_handle,
            stepTypesNoDeadline, wfl_step_date_js, wfl_step_duration_js, wfl_step_deadline_js,
            wfl_step_date_date_js, wfl_step_duration_date_js, wfl_step_deadline_duration_type_js));

            // The help button opens the step-types help page in its own resizable window. The two
            // non-breaking spaces below separate it from the select.
            String helpButtonStr = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.NEWLOOK_IMAGE_PRODUCT_HELP_ICON_SIMPLE,"HELP_STEP_TYPES_ICON"),"Help on Step types","onclick='window.open(\"/trigo_workflow/steps.html\", \"\", \"width=900, height=700,resizable=yes,scrollbars=yes\"); return false;'\n",false);   

            helpButtonStr = "&nbsp" + "&nbsp" + helpButtonStr;

                rows[0] = "Type";
            if (viewOnlyFlag) rows[1] = "<table><tr><td>" + wfl_step_type + "</td><td>" + helpButtonStr + "</td></tr></table>"; 
            else rows[1] = "<table><tr><td>" + stepTypeCtrl.toString() + "</td><td>" + helpButtonStr + "</td></tr></table>";
            table.addRow(rows);  

            rows[0] = "Exit values";
            if (viewOnlyFlag) rows[1]= cur_exit_vals_labels; 
            else rows[1] = "<table><tr><td>" + exitValsCtrl.toString() + "&nbsp" + call2_buf + "</tr>" + "<tr><td><br>&nbsp" + addExitCtrl.toString() + "&nbsp" + call1_buf + "</td></tr></table>";
              table.addRow(rows);

            rows[0] = "Performers";
            if (viewOnlyFlag) rows[1]= cur_performers_labels; 
            else rows[1] = performersCtrl.toString() + "&nbsp" + call5_buf + "&nbsp" + call6_buf ;
              table.addRow(rows);


            rows[0] = "Attributes";
            if (viewOnlyFlag) rows[1]= cur_attr_groups_labels; 
            else rows[1] = attrGroupsCtrl.toString() + "&nbsp;" + call3_buf + "&nbsp;" + call4_buf ;
              table.addRow(rows);

            // Unlike the flags above, this reads the deadline capability directly. The deadline
            // inputs are disabled in view mode or when the map holds FALSE for the type. A type
            // absent from the map makes unboxing throw NullPointerException, which ends in the
            // outer error handler.
            boolean disableDeadlineFlag1 = ((Boolean)stepCanHaveDeadline.get(wfl_step_type)).booleanValue();
            
            if (viewOnlyFlag || !disableDeadlineFlag1) {
                ctrlRIC1.setDisabled(true);
                ctrlRIC2.setDisabled(true);
                ctrlRIC3.setDisabled(true);
                ctrlIC1.setDisabled(true);
                ctrlIC2.setDisabled(true);
                ctrlDuration.setDisabled(true);
            }  // if
            // The timeout row is built in both modes. In view mode its controls are only disabled.
            rows[0] = "Timeout";
               rows[1] = "<table><tr><td>" + ctrlRIC3 + " None<td colspan=2></tr>";
               rows[1]  += "<tr><td>" + ctrlRIC2 + " Duration:</td><td>" + ctrlIC2 + "&nbsp"+ ctrlDuration + "</td></tr>";
               rows[1] += "<tr><td>" + ctrlRIC1 + " Date:</td><td>" + ctrlIC1 + "</td></tr></table>";
               table.addRow(rows);

               rows[0] = "Allow Import into Step";
               rows[1] = ctrlAddItems.toString();
            table.addRow(rows);
            
               rows[0] = "Allow Re-categorization";
               rows[1] = ctrlRecategorize.toString();
            table.addRow(rows);
             
                 rows[0] = "Reserve to Edit";
            rows[1] = ctrlReserve.toString();
            table.addRow(rows);
            
            // The notification textareas are written by hand under the same field names as these
            // controls. The deadline textarea is disabled and given placeholder text when the type
            // cannot have a deadline.
            TextInputCtrl ctrlEntry = new TextInputCtrl(ctx, "wfl_step_entry", "", 80);
            form.addCtrl(ctrlEntry);
            ctrlEntry.setTextAreaAllowed(true);

            TextInputCtrl ctrlDeadline = new TextInputCtrl(ctx, "wfl_step_deadline", "", 80);
            form.addCtrl(ctrlDeadline);
            ctrlDeadline.setTextAreaAllowed(true);
              rows[0] = "Notifications";
              String sNotifyEntry = "<map title=\"Please enter comma-separated emails\">Trigger message to following e-mails when step is entered (comma-separated emails):</map>";
              String sNotifyDeadline = "<map title=\"Please enter comma-separated emails\">Trigger message to following e-mails when step times out (comma-separated emails):</map>";       
              if (viewOnlyFlag) { 
                  rows[1] = "<table><tr><td>" + StringUtils.escapeForHTML(wfl_step_entry) + "</td></tr>";
                                rows[1] += "<tr><td>" + StringUtils.escapeForHTML(wfl_step_deadline) + "</td></tr></table>";
              } else {
                            if(disableDeadlineFlag) {
                                tempDisable = " disabled";
                                wfl_step_deadline = "disabled deadline notification emails";
                            } else {
                                tempDisable = "";
                            } // if
                                rows[1] = "<table><tr><td>" + sNotifyEntry + "<br>"+ "<textarea class=\"form\" name=wfl_step_entry rows=5 cols=85 maxlength=256" + "" + ">" + StringUtils.escapeForHTML(wfl_step_entry) + "</textarea>" + "</td></tr>";
                                          rows[1] += "<tr><td><br>" + sNotifyDeadline + "<br>"+ "<textarea class=\"form\" name=wfl_step_deadline rows=5 cols=85 maxlength=256" + tempDisable + ">" + StringUtils.escapeForHTML(wfl_step_deadline) + "</textarea>" + "</td></tr></table>";
              } // if
              table.addRow(rows);

              // Controls are filled from the request only after every control has been added to
              // the form.
              form.populateCtrls(rpar);
              String call7_buf = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON,"EDIT_SCRIPT_BUTTON"),"Edit Script","onclick='edit_script(); return false'",false);
                String call8_buf = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_VIEW_BUTTON,"VIEW_SCRIPT_BUTTON"),"View Script","onclick='view_script(); return false'",false);             
              String workflowName = selectedWorkflow.getName();
          
              // When the step already has a script with content, popup functions for viewing and
              // editing are written, with the script name escaped for JavaScript. The Script row
              // shows the escaped path with an Edit button, or a View button in view mode.
              if (bShowAddScriptButton) {
                        StringBuffer add_script_buf = new StringBuffer("");
                        add_script_buf.append("<script language=\"JavaScript\">\nvar win_script = null;\n\n");
                        add_script_buf.append("function view_script() {\n");
                        add_script_buf.append(new StringBuffer().append("    win_script = openTrigoPopupWin('").append(Tools.getURL(ctx,ResourceList.PAGE_OBJ_EDIT_SCRIPT)).append("?&doit=view&script_name=").append(StringUtils.escapeForJS(scriptName)).append("&script_type=").append(21).append("');\n").toString());
                        add_script_buf.append("    }\n");
                        add_script_buf.append("    \n");
                        add_script_buf.append("function edit_script() {\n");
                        add_script_buf.append(new StringBuffer().append("    win_script = openTrigoPopupWin('").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCRIPT)).append("?&doit=edit&script_name=").append(StringUtils.escapeForJS(scriptName)).append("&script_type=").append(21).append("');\n").toString());
                        add_script_buf.append("    }\n");
                        add_script_buf.append("    \n");
                  add_script_buf.append("function closeScriptWin()\n{\n    if (win_script != null && !win_script.closed)\n        win_script.close();\n}\n\n");
                        add_script_buf.append("function postScriptRes(ids, names) {\n");
                        add_script_buf.append("    closeScriptWin();\n");
                        add_script_buf.append("    }\n");
                        add_script_buf.append("\n");
                        add_script_buf.append("</script>\n");
                        
                      out.println(add_script_buf);
                        
                        String scriptLabelHtml = "<b>" + StringUtils.escapeForHTML(scriptPath) + "</b>";
                        rows[0] = "Script";
                          if (viewOnlyFlag) rows[1] = "<table><tr><td>" + scriptLabelHtml + "</td><td align=left> "  + call8_buf + "</td></tr></table>"; 
                          else rows[1]= "<table><tr><td>" + scriptLabelHtml + "</td><td align=left> "  + call7_buf + "</td></tr></table>"; 
                          table.addRow(rows); 
              } // if   

            // Each setup function returns an error string, empty when valid, and writes hidden
            // fields that the server reads on the next post.
            StringBuffer js_wfl_step_buf = new StringBuffer("\n<script language=\"JavaScript\">\n");
            js_wfl_step_buf.append("function setup_wfl_step_name(f) {\n");
            js_wfl_step_buf.append(new StringBuffer().append("    var s = '' + checkInvalidString(").append(wfl_step_name_js).append(", 'step name', '").append(Workflow.EXCLUDE_CHARS_FOR_WORKFLOW_NAME_IN_JS).append("', '").append(Workflow.EXCLUDE_CHARS_FOR_WORKFLOW_NAME_IN_JS).append("');").toString());
            js_wfl_step_buf.append("    if (s != '') { return s; }\n");

            js_wfl_step_buf.append("    return ''\n");
            js_wfl_step_buf.append("}\n");
            js_wfl_step_buf.append("function setup_wfl_step_deadline(f) {\n");
            js_wfl_step_buf.append("    var s = '';\n");
            // A duration may contain only digits and dots. A chosen date is checked by the date
            // control's own validator, rendered as a function and evaluated.
            js_wfl_step_buf.append(new StringBuffer().append("    if (").append(wfl_step_duration_js).append(".checked) {").toString());
            js_wfl_step_buf.append(new StringBuffer().append("        s += '' + checkRegularString(").append(wfl_step_duration_date_js).append(", 'deadline', '").append("0123456789.").append("', '").append("0123456789.").append("');").toString());
            js_wfl_step_buf.append("    }\n");
            js_wfl_step_buf.append(new StringBuffer().append("    if (").append(wfl_step_date_js).append(".checked) {").toString());
            IInputValidator val = ctrlIC1.getCtrlValidator();
            if (val != null){
                js_wfl_step_buf.append("        s += eval(\"var fct = ");
                val.render(js_wfl_step_buf);
                js_wfl_step_buf.append("; fct(); \");\n");
            } // if
            js_wfl_step_buf.append("    }\n");
            js_wfl_step_buf.append("    return s;\n");
            js_wfl_step_buf.append("}\n");


            // Options A and B are serialized as names "#A#B" and ids "#A#B", the form the server
            // tokenizers split on '#'.
            js_wfl_step_buf.append("function setup_wfl_step_exit_values(f) {\n");
            js_wfl_step_buf.append(new StringBuffer().append("    var cur_exit_values = ").append(cur_exit_vals_js_handle).append(".options;\n").toString());
            js_wfl_step_buf.append("    var ids = '';\n");
            js_wfl_step_buf.append("    var names = '';\n");
            js_wfl_step_buf.append("    for (var i = 0; i < cur_exit_values.length; i++) {\n");
            js_wfl_step_buf.append("        var cur_exit_value = cur_exit_values[i];\n");
            js_wfl_step_buf.append("        names = names + \"#\" + cur_exit_value.text;\n");
            js_wfl_step_buf.append("        ids = ids + \"#\" + cur_exit_value.value;\n");
            js_wfl_step_buf.append("    }\n");
            js_wfl_step_buf.append("    f.cur_exit_vals_ids.value = ids;\n");
            js_wfl_step_buf.append("    f.cur_exit_vals_names.value = names;\n");
            js_wfl_step_buf.append("}\n");
            
            String[] arrTypes = (String[]) performerTrueStepTypesAL.toArray(new String[0]);
            
            js_wfl_step_buf.append("    \n");
            // atleast_one_perf_types lists the types whose performer capability is TRUE.
            // Submitting such a type with an empty performer list returns an error.
            js_wfl_step_buf.append("    var atleast_one_perf_types = [");
            for( int i = 0; i < arrTypes.length; i++ )
            {
                js_wfl_step_buf.append(new StringBuffer().append("'").append(StringUtils.escapeForJS(arrTypes[i])).append("'").toString());
                if( i<arrTypes.length-1 )
                    js_wfl_step_buf.append(",\n        ");                
            }; // for
            js_wfl_step_buf.append("];\n\n");
            
            js_wfl_step_buf.append("function setup_wfl_step_performers(f) {\n");
            js_wfl_step_buf.append(new StringBuffer().append("    var cur_performers = ").append(cur_performers_js_handle).append(".options;\n").toString());
            js_wfl_step_buf.append(new StringBuffer().append("    var cur_type_val = ").append(wfl_step_type_js).append(".value;\n").toString());
            js_wfl_step_buf.append(new StringBuffer().append("    var cur_type_text = ").append(wfl_step_type_js).append(".options[").append(wfl_step_type_js).append(".selectedIndex].text;\n").toString());

            js_wfl_step_buf.append("    for (var i = 0; i < atleast_one_perf_types.length; i++) {\n");
            js_wfl_step_buf.append("        var cur_type_in_perf_list = atleast_one_perf_types[i];\n");
            js_wfl_step_buf.append("        if (cur_type_in_perf_list == cur_type_val) {\n");
            js_wfl_step_buf.append("            if (cur_performers.length < 1) {// || cur_performers[0].value.indexOf('disabled add performers')) {\n");
            js_wfl_step_buf.append("                return '- At least one performer should be selected for the step type: ' + cur_type_text + '\\n';\n");
            js_wfl_step_buf.append("            }\n");
            js_wfl_step_buf.append("        }\n");
            js_wfl_step_buf.append("    }\n");
            js_wfl_step_buf.append("    var ids = '';\n");
            js_wfl_step_buf.append("    var names = '';\n");
            js_wfl_step_buf.append("    var str = 'disabled add performers';\n");
            js_wfl_step_buf.append(new StringBuffer().append("    if (cur_performers.length == 1 && str == ").append(cur_performers_js_handle).append(".options[0].value) {\n").toString());
            js_wfl_step_buf.append(new StringBuffer().append("        //").append(cur_performers_js_handle).append(".options[0] = null;\n").toString());
            js_wfl_step_buf.append("    }\n");
            js_wfl_step_buf.append("    else {\n");
            js_wfl_step_buf.append("        for (var i = 0; i < cur_performers.length; i++) {\n");
            js_wfl_step_buf.append("            var cur_performer = cur_performers[i];\n");
            js_wfl_step_buf.append("            names = names + \"*\" + cur_performer.text;\n");
            js_wfl_step_buf.append("            ids = ids + \"*\" + cur_performer.value;\n");
            js_wfl_step_buf.append("        }\n");
            js_wfl_step_buf.append("    }\n");
            js_wfl_step_buf.append("    f.cur_performers_ids.value = ids;\n");
            js_wfl_step_buf.append("    f.cur_performers_names.value = names;\n");
            js_wfl_step_buf.append("    return ''\n");

            js_wfl_step_buf.append("}\n");            
            js_wfl_step_buf.append("    \n"); 

            // arrTypes is reused for the types that must have at least one attribute group.
            arrTypes = (String[]) StepTypesMustHaveNodes.toArray(new String[0]);
            
            js_wfl_step_buf.append("    \n");
            js_wfl_step_buf.append("    var atleast_one_node_types = [");
            for( int i = 0; i < arrTypes.length; i++ )
            {
                js_wfl_step_buf.append(new StringBuffer().append("'").append(StringUtils.escapeForJS(arrTypes[i])).append("'").toString());
                if( i<arrTypes.length-1 )
                    js_wfl_step_buf.append(",\n        ");                
            }; // for
            js_wfl_step_buf.append("];\n\n");
            
        
            js_wfl_step_buf.append("function setup_wfl_step_attr_groups(f) {\n");
            js_wfl_step_buf.append(new StringBuffer().append("    var cur_attr_groups = ").append(cur_attr_groups_js_handle).append(".options;\n").toString());
            js_wfl_step_buf.append(new StringBuffer().append("    var cur_type_val = ").append(wfl_step_type_js).append(".value;\n").toString());
            js_wfl_step_buf.append(new StringBuffer().append("    var cur_type_text = ").append(wfl_step_type_js).append(".options[").append(wfl_step_type_js).append(".selectedIndex].text;\n").toString());
            js_wfl_step_buf.append("    for (var i = 0; i < atleast_one_node_types.length; i++) {\n");
            js_wfl_step_buf.append("        var cur_type_in_node_list = atleast_one_node_types[i];\n");
            js_wfl_step_buf.append("        if (cur_type_in_node_list == cur_type_val) {\n");
            js_wfl_step_buf.append("            if (cur_attr_groups.length < 1) {// || cur_attr_groups[0].value.indexOf('disabled add attr groups')) {\n");
            js_wfl_step_buf.append("                return '- At least one node should be selected for the step type: ' + cur_type_text + '\\n';\n");
            js_wfl_step_buf.append("            }\n");
            js_wfl_step_buf.append("        }\n");
            js_wfl_step_buf.append("    }\n");
            js_wfl_step_buf.append("    var ids = '';\n");
            js_wfl_step_buf.append("    var names = '';\n");
            js_wfl_step_buf.append("    var str = 'disabled add attr groups';\n");
            js_wfl_step_buf.append(new StringBuffer().append("    if (cur_attr_groups.length == 1 && str == ").append(cur_attr_groups_js_handle).append(".options[0].value) {\n").toString());
            js_wfl_step_buf.append(new StringBuffer().append("        //").append(cur_attr_groups_js_handle).append(".options[0] = null;\n").toString());
            js_wfl_step_buf.append("    }\n");
            js_wfl_step_buf.append("    else {\n");
            js_wfl_step_buf.append("        for (var i = 0; i < cur_attr_groups.length; i++) {\n");
            js_wfl_step_buf.append("            var cur_node = cur_attr_groups[i];\n");
            js_wfl_step_buf.append("            names = names + \"#\" + cur_node.text;\n");
            js_wfl_step_buf.append("            ids = ids + \"#\" + cur_node.value;\n");
            js_wfl_step_buf.append("        }\n");
            js_wfl_step_buf.append("    }\n");
            js_wfl_step_buf.append("    f.cur_attr_groups_ids.value = ids;\n");
            js_wfl_step_buf.append("    f.cur_attr_groups_names.value = names;\n");
            js_wfl_step_buf.append("    return ''\n");
            js_wfl_step_buf.append("}\n");            
            js_wfl_step_buf.append("    \n"); 
            
            js_wfl_step_buf.append("</script>\n");

            if (viewOnlyFlag) {} 
            else {out.println(js_wfl_step_buf); }

            // submit_wfl_step and add_script both run every setup function, join the error texts
            // and show them if any. Otherwise they set doit to save_wfl_step or add_script and
            // submit the form, with the hidden list fields already filled.
            out.write("\n<script language='JavaScript'>\n\nfunction submit_wfl_step()\n{\n    var formObj = document.wfl_step_edit;\n\n    var name_result = setup_wfl_step_name(formObj);\n    setup_wfl_step_exit_values(formObj);\n    var perf_result = setup_wfl_step_performers(formObj);\n    var node_result = setup_wfl_step_attr_groups(formObj);\n    var dead_result = setup_wfl_step_deadline(formObj);\n\n    var s = '';\n    s += name_result + perf_result + node_result + dead_result;\n    if (s != '')\n    {\n        showFormError(s);\n        return;\n    }\n    formObj.doit.value = 'save_wfl_step';\n\n    formObj.submit();\n}\n\nfunction add_script()\n{\n    var formObj = document.wfl_step_edit;\n\n    var name_result = setup_wfl_step_name(formObj);\n    setup_wfl_step_exit_values(formObj);\n    var perf_result = setup_wfl_step_performers(formObj);\n    var node_result = setup_wfl_step_attr_groups(formObj);\n    var dead_result = setup_wfl_step_deadline(formObj);\n\n    var s = '';\n    s += name_result + perf_result + node_result + dead_result;\n    if (s != '')\n    {\n        showFormError(s);\n        return;\n    }\n\n    formObj.doit.value = 'add_script';\n    formObj.submit();\n}\n\n</script>\n\n<form name=wfl_step_edit method=post action=\"");
            out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_WORKFLOW_STEP_SETUP) );
            out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='save_wfl_step'>\n<input type=hidden name=doit2 value='");
            out.print(StringUtils.escapeForHTML(doit));
            out.write("'>\n<input type=hidden name=wfl_name value='");
            out.print(workflowName);
            out.write("'>\n<input type=hidden name=wfl_id value='");
            out.print(wfl_id);
            // old_step_name carries the name as rendered, so the next post finds the step even
            // after the user edits the name field.
            out.write("'>\n<input type=hidden name=old_step_name value='");
            out.print(StringUtils.escapeForHTML(wfl_step_name));
            out.write("'>\n<input type=hidden name=wfl_step_id value='");
            out.print(wfl_step_id);
            out.write("'>\n<input type=hidden name=cur_performers_ids value=''>\n<input type=hidden name=cur_performers_names value=''>\n<input type=hidden name=cur_exit_vals_ids value=''>\n<input type=hidden name=cur_exit_vals_names value=''>\n<input type=hidden name=cur_attr_groups_ids value=''>\n<input type=hidden name=cur_attr_groups_names value=''>\n<input type=hidden name=disabledType value='");
            out.print(StringUtils.escapeForHTML(disabledType));
            out.write("''>\n");
            out.print(back.getIntoForm());
            out.write("\n");

// View mode prints only the table. Edit mode adds the Save button and, when the step has no script
// yet and both names are set, the Add script button.
if (viewOnlyFlag) out.println(table.displayTable());
else
{

out.println(table.displayTable());
  
                   buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),"Save step to workflow","onClick='submit_wfl_step();return false'",true));        
                   if (!bShowAddScriptButton && (null!=wfl_step_name)&&(!wfl_step_name.equals("")) && (null!=wfl_name)&&(!wfl_name.equals("")) ) {
                       buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.WORKFLOW_MAP_ADD_SCRIPT),"Add script to step","onClick='add_script();return false'", true));        
            } // if
} // if

            out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
            out.write("\n\n</form>\n");
            out.print(buttons);
            out.write("\n\n\n<script language='JavaScript'>\n");
            // The disabling call is written after the form, where the add-exit input it changes
            // already exists in the document.
            if (disableAddExitValuesFlag) {
                js = "";
                js += "var exec = disableAddExitValCtrl();\n";
                if (!viewOnlyFlag) out.println(js);        
                    } // if
            out.write("\n</script>\n\n");

            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n\n<!-- start footer -->\n\n");

//-------------------------------------------
// This is a footer start
//-------------------------------------------

    }
        else
        {
            // No-privilege branch. It prints a warning paragraph and sets the context valid again,
            // so the next request re-evaluates access.
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning", -1));
            out.println("You do not have privilege to access this page.<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());
            ctx.setValid(true);
        }

    // Closes body timing. The script below adds the client time and the server time in
    // milliseconds to sPerformance.
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Failures while stopping or reporting the timer are printed and swallowed, so they cannot break
// the end of the page.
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
      // The default response to any failure in the body is a script that sends the top window to
      // the static error page. Only failures that are not an AustinException are logged. When
      // "exception_visible" is "true" and ctx.isAustin() is true, the stack trace is shown
      // instead. The finally always prints the chosen text.
      String str = "<script language=\"JavaScript\">\n"+
                  "top.document.location.href = \""+
                  Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                  "</script>\n";
            try {
                if (!(t instanceof AustinException)) {
                    Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                }
                if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) {

                  CharArrayWriter caw = new CharArrayWriter(1000);
                  PrintWriter pw = new PrintWriter(caw);
                  t.printStackTrace(pw);
                  str = UtilBean.showError(ctx, caw.toString());
                  pw.close();
               }

            } catch (Throwable ty){
            }  finally {

            out.println(str);
            }
    }
    finally {
        
       // Cleans up, closes the page timing section, starts a transaction, dumps the perf log and
       // commits, so the dump is committed or rolled back together with the transaction. On
       // failure it rolls back and logs, and cleanUp runs in every case before the thread is
       // unregistered.
       try
       {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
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
        FuzaoThread.unregisterThread();
    }
    // Performs a forward requested during this request. Parameters are joined in map order, so
    // {a=1, b=2} gives "?a=1&b=2", with keys and values appended as they are. Buffered output is
    // cleared before forwarding.
    if (null!=ctx && (ctx.getGUIContext()) != null && ctx.getGUIContext().isJSPForwardSet())
    {
      StringBuffer forwardURLParameters = new StringBuffer("");
      HashMap params = ctx.getGUIContext().getJSPForwardParams();
      if(params != null && params.size() > 0)
      {
            int counter = 0;
            for (Iterator it = params.entrySet().iterator(); it.hasNext(); counter++ )
            {
              Map.Entry entry = (Map.Entry) it.next();
                String key = (String)entry.getKey();
                String lvalue = (String)entry.getValue();
                if (counter == 0 )
                    forwardURLParameters.append("?" + key + new StringBuffer().append("=").append(lvalue).append("").toString());
                else
                    forwardURLParameters.append("&" + key + new StringBuffer().append("=").append(lvalue).append("").toString());
            } // for
      } // if
      out.clear();
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forwardURLParameters.toString());
    }
    else
    {
    out.write("\n");
    out.write("\n");
    out.write("\n");
    } // if
        }
        catch (Exception exc) {
            // Exceptions clear the buffer and go to the page exception handler. Errors are
            // rethrown unchanged, and any other Throwable is wrapped in a ServletException.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(exc);
        }
        catch (Error err) {
            throw err;
        }
        catch (Throwable t) {
            throw new ServletException(t);
        }
        finally {
            // The writer is flushed and the page context released whether the request succeeded or
            // not.
            if (out instanceof JspWriterImpl)
                ((JspWriterImpl) out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
