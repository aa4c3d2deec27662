/*
 * Serves a page where a signed-in user picks a catalog, then a group of items in it, then a
 * preview script tied to that catalog and, if the script needs them, input parameter values. It
 * ends by emitting a button that posts those choices to the container preview page in a new
 * window. _jspService runs each request through these stages in order: context lookup, a login
 * check, a privilege check, optional locale and look switches, activity logging, the HTML header
 * with session-timeout scripts and a breadcrumb path, and finally the step-by-step selection body.
 * The session-scoped AustinContext holds the state shared by all of these stages and carries it
 * across requests. Cleanup then commits the performance log and follows any forward URL stored on
 * the GUI context.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.DocBean;
import austin.austinBeans.InputParamsDocBean;
import austin.austinBeans.ScriptBean;
import austin.austinBeans.SelectionBean;
import austin.context.AustinContext;
import austin.enum_.gen.DocAttrsEnum;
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
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCtg;
import austin.selectBeans.SelectCtgSelection;
import austin.selectBeans.SelectScript;
import austin.selectBeans.SelectScriptInputParamsValues;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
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

import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class cat_run_preview_script extends org.apache.jasper.runtime.HttpJspBase
{
    /**
     * Identifies this page in every context lookup below, including URL, page id, title, menu,
     * privileges, activity log and performance log keys.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/cat_run_preview_script.jsp#1 $";
    static final String cvsTagName = "$Name$";
    private boolean _jspx_inited = false;
    /**
     * Only flips the flag; synchronized so that concurrent first requests see a consistent value.
     */
    public final synchronized void _jspx_init() throws JasperException 
    {
        if (!_jspx_inited) 
        {

            _jspx_inited = true;
        }
    }
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException 
    {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        AustinContext ctx = null;
        HttpSession session = null;
        JspWriter out = null;
        JspWriter _jspx_out = null;





        try 
        {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session, an 8192-character buffer and autoflush. The buffer is what lets
            // the out.clear() calls before each forward discard output that has already been
            // written.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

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
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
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

 // Disables browser caching so that each visit re-renders the step state held in the session.
 response.setHeader("Pragma", "no-cache"); 
  response.setHeader("Expires", "-1"); 
  response.setHeader("Cache-Control", "no-cache"); 
out.write("\n\n");
out.write("\n\n");
  // Replaces the content type set above with the configured charset, before any body output is
  // flushed.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");


  // Locking the session keeps two concurrent requests from the same session from each creating and
  // storing their own context.
  synchronized (session) 
  {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
if (ctx == null)
  {
    try 
    {
      ctx = (AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
    }
 catch (Exception exc) 
    {
      throw new ServletException (" Cannot create bean of class austin.context.AustinContext", exc);
    }
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
  }
out.write("\n");


  // When the user is not signed in, the requested URI is saved as the forward target so that login
  // can return here. The buffered output is then cleared, the request is forwarded to the login
  // page, and the method returns before any page work or per-page cleanup runs.
  if (! ctx.getSecurityContext().isValid())
  {
    HttpServletRequest req = new FuzaoRequest(request);
    String forwardUrl = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(forwardUrl);
    out.write("\n");
out.clear();pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
    					    return;
}
  try 
  {
    // Paired with FuzaoThread.unregisterThread in the finally block below.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest req = new FuzaoRequest(request);

    // Starts the whole-page timing; the matching end call is in the finally block, just before the
    // log is dumped and committed.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

    // True only when the user lacks the page's view right and the page is not one of the exempt
    // pages listed. The right checked is the page id with "__view" appended, so a page id X checks
    // the action X__view.
    boolean noPriv = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) 
                  && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) 
                  && (!ctx.getSecurityContext().hasAccess(
                      ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")))
                  && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                  && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
                  && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                  && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

    boolean austinPageNotAustin = ctx.getPageAustinOnlyFlag(subMenu) && ! ctx.isAustin();
    // Help pages are never blocked: indexOf(...) != 0 means the id does not start with "HELP_".
    // Marking the context invalid makes the body print a warning instead of the selection form.
    if ((noPriv || austinPageNotAustin) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) 
    {
      ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    int company_id = ctx.getCompanyId();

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

 AustinTimer austinTimer = new AustinTimer(); 
// Splits the parameter on underscores into language, country and variant in that order. For
// example "fr_CA" gives language fr, country CA and an empty variant; any tokens after the third
// are ignored.
if (null != req.getParameter("locale"))
{
    String sLocale = req.getParameter("locale");
    String country = "";
    String language = "";
    String variant = "";
    StringTokenizer st = new StringTokenizer(sLocale, "_");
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
    Locale newLocale = new Locale(language,country,variant);
    ctx.getLocaleContext().setLocale(newLocale);
}
// lowest bit of the log flag enables user activity logging
if ((1 == 
                  (1 & ctx.getSecurityContext().getLogFlag())))
            {
                int userId = ctx.getSecurityContext().getUserId();
                // Austin users are logged under the context's current company, and other users
                // under their own company.
                int companyId = ctx.isAustin() ? company_id: ctx.getSecurityContext().getCompanyId();

                GenSecLogUseractivityTable.insert(ctx,
                                  new GenSecLogUseractivity ( 
                                      userId,
                                      companyId,
                                      subMenu,    
                                      new Date()));
            }
  
  ctx.getLocalContext().setPage(subMenu);
	ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

    // The look is rebuilt before the header writes its stylesheet, so a new display_look value
    // takes effect on this same response.
    if (null != req.getParameter("display_look"))
	{
		ctx.getGUIContext().buildLook(req.getParameter("display_look"));
	}

out.write("\n\n\n<html>\n<head>\n");
out.write("<title>");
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

// The inactive interval is in seconds, with 30*60 = 1800 passed as the default. The prompt lead
// time is one sixth of it, so with the default the client prompts after (1800-300)*1000 =
// 1,500,000 ms and says "5 minutes".
final int MAX_INACTIVE_INTERVAL = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
final int RESET_PROMPT_BEFORE = MAX_INACTIVE_INTERVAL/6;
// The emitted script has two variants. On IE4 it submits a form into a hidden iframe. Elsewhere it
// writes the confirm and form into a small popup window. Both variants reschedule themselves: for
// a full interval after a reset, or for the time still left when the prompt is not yet due.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((MAX_INACTIVE_INTERVAL-RESET_PROMPT_BEFORE)*1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print(RESET_PROMPT_BEFORE/60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((MAX_INACTIVE_INTERVAL-RESET_PROMPT_BEFORE)*1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((MAX_INACTIVE_INTERVAL-RESET_PROMPT_BEFORE)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((MAX_INACTIVE_INTERVAL-RESET_PROMPT_BEFORE)*1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(RESET_PROMPT_BEFORE/60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((MAX_INACTIVE_INTERVAL-RESET_PROMPT_BEFORE)*1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((MAX_INACTIVE_INTERVAL-RESET_PROMPT_BEFORE)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((MAX_INACTIVE_INTERVAL-RESET_PROMPT_BEFORE)*1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((MAX_INACTIVE_INTERVAL-RESET_PROMPT_BEFORE)*1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // sb holds the breadcrumb table; sbTmp collects its cells, starting with the current page's
    // unlinked name.
    StringBuffer sb = new StringBuffer();
    StringBuffer sbTmp = new StringBuffer();

    TopMenu2 currentMenu = ctx.getMenu(subMenu);
    IColorScheme cs =  ctx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName());

    sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    sbTmp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    sbTmp.append("<b><font color='#111111'>");
    sbTmp.append(currentMenu.getMainPageName(ctx));
    sbTmp.append("</font></b></td>");

    // Each parent's cell (a link to its main page followed by a separator image) goes in front of
    // the cells built so far, so the final order runs from the root down to the current page. The
    // root shows its menu name and the other menus show their main page name. For example, root R
    // above menu M above this page P gives R > M > P.
    while (currentMenu.getParentMenu() != null)
    {
        currentMenu = currentMenu.getParentMenu();
        String name = null == currentMenu.getParentMenu() ? currentMenu.getName() : currentMenu.getMainPageName(ctx);

        StringBuffer sbTmpSaved = sbTmp;
        sbTmp = new StringBuffer();

        sbTmp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        sbTmp.append(ctx.getPageURL(currentMenu.getMainPageId()));
        sbTmp.append("'><b><font color='#111111'>");
        sbTmp.append(name);
        sbTmp.append("</font></b></a></td>");
        sbTmp.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");

        sbTmp.append(sbTmpSaved);
    }

    sb.append(sbTmp);
    sb.append("</tr></table>");


out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // For pages that can be bookmarked, the script adds a link to the left frame's recently visited
 // list. Each null check lets the page work when it is not loaded inside the expected frame
 // nesting.
 if (ctx.getPageAddFlag(subMenu)) 
{
    String sTmpText =    "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
                      + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                      + ctx.getPageTitle(subMenu) + "</td></a>";
 
out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// Escaped because the link markup is placed inside a single-quoted JavaScript string.
out.print(StringUtils.escapeForJS(sTmpText));
out.write("');\n           }\n        }\n    }\n");
 } 
// Writes the breadcrumb into the parent window's path element, if that element exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(sb.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

	ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
	ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));
	
 // Resets the flag after the warning so that the shared session context does not block the next
 // page too.
 if (! ctx.isValid())   
{
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
  
} 
else 
{
out.write("\n");
out.write("\n\n\n\n\n");
 // The beans come from the session basket, so choices made in earlier steps survive across the
 // requests of the step sequence.
 SelectionBean selectionBean = SessionBeanBasket.getSelectionBean(ctx);    
CatalogBean ctgBean = SessionBeanBasket.getCtg(ctx);
IUnique catalogBean = ctgBean.getBean();

// This security object limits the catalog step to catalogs the user may run preview scripts on.
Object ctgSecurity = ((ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__run_preview_script);		

ScriptBean scriptBeanBean = SessionBeanBasket.getScriptBean(ctx, 6);
InputParamsDocBean inputParamsDocBean = SessionBeanBasket.getInputParamsDocBean(ctx);    

SelectCtg ctgSelect = new SelectCtg(ctx, ctgBean,ctgSecurity);
SelectCtgSelection selectionSelect = new SelectCtgSelection(ctx, ctgBean,selectionBean); 
SelectScript scriptBeanSelect = new SelectScript(ctx, scriptBeanBean, 1);

// Only scripts whose catalog-id attribute matches the chosen catalog's id, passed as a string, are
// offered in the script step.
scriptBeanSelect.filterByAttributes(
    new String[]{DocAttrsEnum.CATALOG_ID_ENUM.db},
    new String[]{catalogBean.getId() + ""}
    );


SelectScriptInputParamsValues inputParamsValueSelect = new SelectScriptInputParamsValues(ctx,inputParamsDocBean);

// Array order sets the step order. Index 3 is the input-parameter step that hideBean(3) removes,
// and beans.length + 1 is the position past the last step.
ISelectBean[] beans = { 
    ctgSelect, 
    selectionSelect, 
    scriptBeanSelect, 
    inputParamsValueSelect
};

ButtonList btnList = new ButtonList();
// The back link is registered in the button list and given this page's URL and title as a new
// entry.
BackLink backLink = new BackLink(req);
btnList.addButton(ctx, backLink);
backLink.addNewLink(Tools.getURL(ctx, subMenu), "Run Catalog Preview Script","");

// The manager reads the request to decide which step is current and which beans have already been
// chosen.
SelectBeanManager manager = new SelectBeanManager(ctx, req, subMenu, " Run Catalog Preview Script", "", false, beans);

// Once a script is chosen, the parameter bean is prepared for that script so the next step offers
// its parameters.
if (manager.isBeanSelected(scriptBeanSelect)) 
{
   inputParamsDocBean.setForScript(ctx, scriptBeanBean);
}

// the input parameters step is only shown for scripts that take parameters
if (!scriptBeanBean.needInputParameters()) 
{
   manager.hideBean(3);
}

out.println(manager.render(subMenu, "Catalog Preview", " This screen allows you to choose and run a catalog preview script. <br>"+
            "  You choose a catalog, then a group of items (or the whole catalog) you want to pass to the script. Then "+
 "choose the script to run. You preview in a popup window using the preview script selected"));


// The preview button appears once every step is done, or as soon as a script is chosen that needs
// no parameters, since its parameter step is hidden. With four beans the finished position is 5.
if (manager.isCurrentSequence(beans.length + 1)
    || (manager.isBeanSelected(scriptBeanSelect) && !scriptBeanBean.needInputParameters()))
  {
    // The catalog id, selection id and document paths come from the session beans and are passed
    // on the preview URL.
    int selectionId = selectionBean.getBean().getId();
	int ctgId = catalogBean.getId();
	String scriptPath = ((DocBean)scriptBeanBean).getPath();
	String inputParamsPath = ((DocBean)inputParamsDocBean).getPath();
 

// The function sets the form's action to the preview page plus the query and submits it.
// TARGET='_blank' opens the preview in a new window. The paths are escaped because they sit inside
// a single-quoted JavaScript string.
out.write("\n\n<script language=\"JavaScript\">\n\nfunction submit_preview_container_form()\n{\n    var f = document.preview_container_form;\n    f.action = '");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CONTAINER_PREVIEW));
out.write("?catalog_id=");
out.print(ctgId);
out.write("&selection_id=");
out.print(selectionId);
out.write("&preview_script_path=");
out.print(StringUtils.escapeForJS(scriptPath));
out.write("&input_params_path=");
out.print(StringUtils.escapeForJS(inputParamsPath));
out.write("';\n    f.submit();\n    return false;\n}\n\n</script>\n\n           <form method=\"post\" name=preview_container_form\n");
out.write("\n                onsubmit='return true;' TARGET='_blank'>\n              </form>\n\n<table><tr><td>Run Catalog Preview Script</td><td>\n\n\n");

 // The button's onClick runs the submit function and returns false so that the button's own
 // default action does not fire as well.
 out.println(UtilBean.getSubmitButtonJS(ctx,
                      ctx.getImage(ResourceList.COMMON_IMAGE_PREVIEW_BUTTON), 
                      "Preview in a popup window using the preview script selected.",
                      "onClick='submit_preview_container_form(); return false;'",true));

out.write("\n");
out.write("</td></tr></table>\n        ");
 } 
out.write("\n\n");
out.print(btnList);
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

} //END Else
   
 ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Timing errors are only printed, so a timer failure cannot replace the finished page with the
// error page.
try
{
  austinTimer.stop();
  out.println("sPerformance += \"[Server (ms): "+austinTimer.getDiff()+"]\";");
  AustinPerformance.update(subMenu, austinTimer.getDiff());
}
catch (Throwable timerError)
{
  timerError.printStackTrace();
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
catch(Throwable throwable)
  {
    // By default the error output is a script that sends the top window to the static error page.
    String sError = "<script language=\"JavaScript\">\n" +
                    "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                    "</script>\n";
    try
    {
      if (! (throwable instanceof AustinException)) 
      {
	    Logger.getLogger ("jsp.footer").error ("Not an AustinException", throwable);
      }
 
      // Only when exception_visible is configured as "true" and the user is an Austin user is the
      // stack trace shown instead of the redirect.
      if ("true".equals(Configuration.getValue("exception_visible", "")) &&  (ctx.isAustin()))
      {
		CharArrayWriter caw = new CharArrayWriter(1000);
		PrintWriter pw = new PrintWriter(caw);
		throwable.printStackTrace(pw);
        sError = UtilBean.showError(ctx, caw.toString());
		pw.close();
      }
    }
    catch (Throwable t) {}
    finally
    {
      // Printed from finally, so the redirect script still goes out if building the detailed error
      // fails.
      out.println(sError);
    }
  } 
  finally 
  {
    try
    {
      // The order is: clean up, close the page timing, open a transaction, write the performance
      // log, then commit. On any failure it rolls back, and the final cleanUp runs either way.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    }
    catch(Throwable ex)
    {
      ctx.getDBContext().rollback();
      ex.printStackTrace();
      Logger.getLogger ("jsp.footer").error("Performance: rollback", ex);
    }
   finally
    {
      ctx.getDBContext().cleanUp();
    }
    FuzaoThread.unregisterThread();
  }

 // Without a pending forward the response is complete; otherwise the stored forward URL is
 // followed below.
 if (null == ctx || null == ctx.getGUIContext() || ! ctx.getGUIContext().isJSPForwardSet()) { 
out.write("\n");
out.write("\n");
out.write("\n");
 
            return;
     }

                // The first map entry is prefixed with "?" and the rest with "&". For example,
                // entries a=1 and b=2 give "?a=1&b=2", in the map's iteration order.
                StringBuffer params = new StringBuffer("");
                HashMap map = ctx.getGUIContext().getJSPForwardParams();
                if (null != map && map.size() > 0)
                {
                    int count = 0;
                    for (Iterator iter = map.entrySet().iterator(); iter.hasNext();)
                    {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        if (count == 0) 
                        {
                            params.append("?" + key + "=" + value + "");
                        }
                        else 
                        {
                            params.append("&" + key + "=" + value + "");
                        }
                        count++;
                    }
                }
              
// The buffer is cleared so that the forwarded page's output is not mixed with this page's output.
out.clear();pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+params.toString());
          } catch( Exception e) {
                    // Clears any buffered output and hands the exception to the page context's
                    // error handling. Errors are rethrown unchanged, and other throwables are
                    // wrapped in a ServletException.
                    out = _jspx_out;
                    if( out != null && out.getBufferSize() != 0 )
                         out.clearBuffer();
                    if( pageContext != null ) pageContext.handlePageException(e);
          } catch( Error e) {
               throw e;
          } catch( Throwable t) {
               throw new ServletException(t);
          } finally {
               // Flushes the writer and releases the page context whether the request succeeded,
               // forwarded or failed.
               if( out instanceof org.apache.jasper.runtime.JspWriterImpl )
                    ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
               if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
          }
     }
}
