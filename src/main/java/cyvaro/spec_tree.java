/*
 * Serves the spec tree page. It checks the session login and sets up the per-request context, then
 * writes the page header and the session-timeout script. After that it either walks the user
 * through choosing a new spec's type, name and details, or renders a spec's tree view inside a
 * hidden-field action form. The session-scoped AustinContext stored under "ctx" carries security,
 * locale, GUI, perf-log and DB state through these steps. Spec views are kept in the session under
 * "spec_view_entry", so a view built on one request is picked up by the next. The DB context is
 * cleaned up and committed in finally blocks before any pending forward is carried out.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.SpecTypeBean;
import austin.context.AustinContext;
import austin.enum_.gen.SpecAttributeEnum;
import austin.enum_.gen.SpecFileTypeEnum;
import austin.enum_.gen.SpecLinkTypeEnum;
import austin.enum_.gen.SpecTypeEnum;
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
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectSpecName;
import austin.selectBeans.SelectSpecType;
import austin.selectBeans.SelectSpecTypeDetails;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.web.webactions.gen.EditNodeGroupAssociationsWA;
import austin.web.webactions.gen.EditSubNodeSpecAssociationsWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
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

import trigo_element.interfaces.IMutableSpec;
import trigo_element.interfaces.ISpec;
import trigo_element.interfaces.ISpecView;
import trigo_element.view.SpecView;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Each request runs through _jspService. The only per-instance state is the init flag, so one
 * servlet instance can serve concurrent requests.
 */
public class spec_tree extends HttpJspBase {

    /**
     * Fixed page identifier that the code hands to ctx for this page's URL, title, menu, access
     * id, bookmark and perf statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SPEC_TREE;

    static Logger logger = Logger.getLogger("jsp.spec_tree");

    private boolean _jspx_inited = false;

    /**
     * Synchronized so concurrent first requests flip the flag once. It does nothing beyond setting
     * the flag.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    // escapes a request value for use inside a quoted HTML attribute
    private static String escapeAttr(String value) {
        // String.valueOf turns a null argument into the text "null", so a missing request
        // parameter is written as those four characters instead of raising an exception.
        String s = String.valueOf(value);
        // The buffer starts at the input length; each escaped character adds extra length, so
        // "a<b" becomes "a&lt;b" (3 characters in, 6 out).
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only these five characters are replaced, and every other character, non-ASCII
            // included, is copied unchanged. For example, say "hi" becomes say &quot;hi&quot;.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&#39;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session, an 8192-character buffer and autoflush. The out.clear() calls
            // before forwarding only work while nothing has been flushed yet; once the buffer
            // fills and flushes, clear throws an IOException.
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

 // These headers stop the browser and proxies from reusing a cached copy, so every visit re-reads
 // the spec state from the server.
 response.setHeader("Pragma","no-cache");
 response.setHeader("Expires","-1");
 response.setHeader("Cache-Control", "no-cache"); 

            out.write("\n\n");
            out.write("\n\n");
   // Replaces the ISO-8859-1 content type set when the page context was created with the
   // configured charset, which the meta tag in the head also declares.
   response.setContentType("text/html; charset="+Const.CHARSET_VALUE); 
            out.write("\n");
 AustinContext ctx = null; 
            // Locking the session keeps two concurrent requests from the same user from each
            // creating their own AustinContext and overwriting the other's in session scope.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    try {
                        ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");


    // An unauthenticated request has its validated URL remembered as the post-login destination
    // and is forwarded to the login page. This return happens before the thread is registered, so
    // none of the DB or thread cleanup below is needed.
    if (!ctx.getSecurityContext().isValid()) 
    {
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        String postLoginURL = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(postLoginURL);
        
            out.write("\n");

        out.clear();
        pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
        return;

    }
    
// Three nested blocks. The innermost catches any Throwable from rendering and writes an error
// redirect. The middle finally does DB cleanup, commit and the perf dump. The outer finally
// unregisters the thread that the first statement inside registers.
try
{
    try
    {
    try
    {
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        // The perf log is reset per request and the whole-page timer begins here. The matching end
        // call sits in the finally block, so the timer is closed even after an error.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
        
    // noAccess is true only when this page is outside the exempt list and the user lacks the
    // "<pageId>__view" action. For a page id X, the checked action is "X__view". Because subMenu
    // is fixed, the exempt comparisons are constant for this page.
    boolean noAccess = subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT &&
            (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+ "__view"))) &&
            subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY  && 
            subMenu != ResourceList.PAGE_OBJ_RENDERER &&
            subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

    boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        
    // even allow a non-Austin admin to access Austin help
    if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_")!=0)
    {
        // Marking the context invalid does not stop processing. The header is still written, and
        // the body branch shows the privilege warning instead of the spec content.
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

    AustinTimer austinTimer = new AustinTimer();

    // The locale parameter is split on underscores. "en_US" gives language en, country US and an
    // empty variant, and "fr" gives fr with empty country and variant. The locale is set on the
    // session-scoped context, so it stays for later requests.
    if (null != fuzaoRequest.getParameter("locale"))
    {
         String sLocale =  fuzaoRequest.getParameter("locale");
         String language = "";
         String country = "";
         String variant = "";
         StringTokenizer stLocaleTokeninzerGeneral = new StringTokenizer(sLocale,"_");
         if (stLocaleTokeninzerGeneral.hasMoreTokens())
         {
              language = stLocaleTokeninzerGeneral.nextToken();
              if (stLocaleTokeninzerGeneral.hasMoreTokens())
              {
                  country = stLocaleTokeninzerGeneral.nextToken();
                  if (stLocaleTokeninzerGeneral.hasMoreTokens())
                  {
                      variant = stLocaleTokeninzerGeneral.nextToken();
                  }
              }
         }
         ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
    }
   
    int logFlag = ctx.getSecurityContext().getLogFlag();
     
    // Bit 1 of the log flag turns on activity logging: a flag of 3 logs, 2 does not. Austin users
    // are logged against the selected company, other users against their own company.
    if ((logFlag & 1)==1)
    {
        GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity(ctx.getSecurityContext().getUserId(),(ctx.isAustin()?companyId:ctx.getSecurityContext().getCompanyId()), subMenu, new java.util.Date()));
    }
    
    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
    
    // The look must be rebuilt here, before its stylesheet and fonts are written into the head
    // below.
    if (null != fuzaoRequest.getParameter("display_look")) ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));

            out.write("\n\n\n<html>\n<head>\n<title>");
            out.print( Tools.displayTitle(ctx,subMenu) );
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print(Const.CHARSET_VALUE);
            out.write("\">\n\n");
            out.print(UtilBean.getHeadFont());
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write("\n\n");
            out.print( ctx.getGUIContext().getLook().getStyleSheet() );
            out.write("\n\n");
            out.print( UtilBean.getAppFont(ctx) );
            out.write("\n\n");

    // Interval in seconds, falling back to 1800. The warning window is one sixth of it, rounded
    // down. For 1800 the warning is 300 seconds, so the prompt is scheduled after (1800-300)*1000
    // = 1500000 ms and says 300/60 = 5 minutes.
    int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int warningInterval = maxInactiveInterval/6;
 
            // If the time since the last post has reached the threshold, the script asks to reset
            // and submits the reset form. Otherwise it reschedules itself for the remaining time,
            // threshold minus elapsed. IE4 submits through a hidden iframe and other browsers
            // through a small popup window.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((maxInactiveInterval-warningInterval)*1000);
            out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
            out.print(warningInterval/60);
            out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval-warningInterval)*1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval-warningInterval)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((maxInactiveInterval-warningInterval)*1000);
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
            out.print(warningInterval/60);
            out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((maxInactiveInterval-warningInterval)*1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((maxInactiveInterval-warningInterval)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval-warningInterval)*1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((maxInactiveInterval-warningInterval)*1000);
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print( UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Builds the breadcrumb from the current page up to the root. Each parent step prepends a link
    // and a separator in front of what was built so far. For menus A > B > C with C current, the
    // cells read A, separator, B, separator, C. The topmost menu uses its own name rather than its
    // main page name. The current page's cell is unlinked and takes the remaining width.
    StringBuffer path = new StringBuffer();
    StringBuffer paths = new StringBuffer();
    TopMenu2 tempMenu = ctx.getMenu(subMenu);
    IColorScheme scheme = ctx.getGUIContext().getColorScheme(tempMenu.getColorSchemeName());
    path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    paths.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    paths.append("<b><font color='#111111'>");
    paths.append(tempMenu.getMainPageName(ctx));
    paths.append("</font></b></td>");
    while (tempMenu.getParentMenu() != null) {
        tempMenu = tempMenu.getParentMenu();
        String name = (tempMenu.getParentMenu()!=null)?tempMenu.getMainPageName(ctx):tempMenu.getName();
        StringBuffer tempPaths = paths;
        paths = new StringBuffer();
        paths.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        paths.append(ctx.getPageURL(tempMenu.getMainPageId()));
        paths.append("'><b><font color='#111111'>");
        paths.append(name);
        paths.append("</font></b></a></td>");
        paths.append("<td valign='middle'>"+scheme.getSeparatorImgTag(ctx)+"</td>");
        paths.append(tempPaths);
    }
    path.append(paths);
    path.append("</tr></table>");

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                    // For pages that may be bookmarked, the script adds this page to the left
                    // frame's last-visited module when that frame chain exists. The link HTML is
                    // passed through escapeForJS because it is placed inside a single-quoted
                    // script string.
                    if (ctx.getPageAddFlag(subMenu))
                    {
                        String linkhtml = "<a class=popupMenu target=rightframe " + "href=\"" + ctx.getPageURL(subMenu) + "\">" +"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                                            ctx.getPageTitle(subMenu) + "</td></a>";
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            out.print(StringUtils.escapeForJS(linkhtml));
            out.write("');\n           }\n        }\n    }\n");

                    }
                
            // Shows the breadcrumb in the parent document's path_of_active_page element, but only
            // when the page sits in a frame that has that element.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print( path.toString() );
            out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

		
    // Resetting valid to true after the warning keeps the session-scoped flag from blocking the
    // user's next page.
    if (!ctx.isValid())
    {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning", -1));
        out.println("You do not have privilege to access this page."+"<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    }
    else
    {

            out.write("\n");
            out.write("\n\n");
            // Each script function fills fields of node_action_form and submits it. The node_path,
            // doit, specid and readonly fields match the hidden inputs written after the spec view
            // HTML. The delete confirmation runs the action only when the user answers OK.
            out.write("\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n\n<script language=\"JavaScript\">\n\n\nfunction toggleEditView(readonly, specid)\n{\n    var g = document.node_action_form;\n    g.specid.value = specid;\n    g.readonly.value=readonly;\n    g.submit();\n    return false;\n}\n\nfunction save_spec()\n{\n    var g = document.node_action_form;\n    g.doit.value=\"save_spec\";\n    g.submit();\n    return false;\n}\n\nfunction perform_node_action(action, path)\n{\n    var g = document.node_action_form;\n    g.node_path.value = path;\n    g.doit.value = action;\n    g.submit();\n    return false;\n}\n\nfunction confirm_node_delete(action, path, msg)\n{\n    var g = document.node_action_form;\n    var text = new String(msg);\n    if (confirm(text+\"\\n\\nDo you really want to delete it?\"+\"\\n(saying OK will delete it from both Spec and workflow steps)\"))\n    {\n        perform_node_action(action, path);\n    }\n    return false;\n}\n\nfunction add_node_detail(path)\n{\n    var g = document.node_action_form;\n    g.node_path.value = path;\n    g.doit.value = \"");
            out.print("add_attr");
            out.write("\";\n    g.node_attr_name.value = getSelectedValue(g.new_node_attr_name).value;\n    g.submit();\n    return false;\n}\n\n\nfunction rem_node_detail(path, attrib)\n{\n    var g = document.node_action_form;\n    g.node_path.value = path;\n    g.doit.value = \"");
            out.print("rem_attr");
            out.write("\";\n    g.node_attr_name.value  = attrib;\n    g.submit();\n    return false;\n}\n\n\nfunction add_new_node(path)\n{\n    var g = document.node_action_form;\n    g.node_path.value = path;\n    g.doit.value = \"");
            out.print("new_node");
            out.write("\";\n    g.submit();\n    return false;\n}\n\nfunction add_sub_spec(spec_id, path)\n{\n    var g = document.node_action_form;\n    g.sub_spec_id.value = spec_id;\n    g.node_path.value = path;\n    g.doit.value = \"");
            out.print("new_node");
            out.write("\";\n    g.submit();\n    return false;\n}\n\n</script>\n\n");

    ButtonList buttons = new ButtonList();
    BackLink backlink = new BackLink(fuzaoRequest);
    
    // define states
	final int STATE_SHOW_TEXT_SEPARATOR = 3;
	final int STATE_SHOW_SPEC = 4;

    String sAction    = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
    // Checks.checkSpecId normalizes the specid parameter. Whether a spec is loaded below depends
    // on Checks.isSpecIdValid.
    int nSpecId       = Checks.checkSpecId(fuzaoRequest.getParameter("specid"));
	String spec_type  = StringUtils.checkString(fuzaoRequest.getParameter("spec_type"),"");
    
	ISpecView spec_view = null;
	// May hold a view left by an earlier request in the same session. The next steps either
	// replace it, clear it or reuse it.
	spec_view = (ISpecView) ctx.getSessionContext().getFromSession("spec_view_entry");

	// This first lookup confirms the spec can be read. On failure the return still runs the DB and
	// thread finally blocks, but it skips the footer and any pending forward.
	if (Checks.isSpecIdValid(nSpecId)) {
		
		ISpec spec;
		try{
			spec = ctx.getCatalogMgr().getMutableSpecById(nSpecId);
		}
		catch(Exception any){
			logger.error("Error in retrieving spec by id "+any);
			out.println(UtilBean.showError(ctx, "Error: Unable to retrieve spec. The spec may have been deleted."));
			// stop rendering the page
			return;
		}
		// Specs whose name ends with this suffix are not shown. Switching the action to "new"
		// makes the next step clear the stored view.
		if (spec.getName().endsWith(" (generated during feed)")){
			out.println(UtilBean.showResult(ctx, "Generated Specs cannot be displayed."));
			sAction = "new";
			nSpecId = -1;
		}
		
	}

	
	// clean up spec in context before adding a new spec
	if("new_with_type".equals(sAction) || "new".equals(sAction)){
		spec_view = null;
    	ctx.getSessionContext().saveIntoSession("spec_view_entry", spec_view);
	}

	boolean view_only;
	
	
	// "view" always forces read-only; any other action is read-only for users without the
	// modify privilege or when the readonly parameter is "true".
	if (sAction.equals("view")) {
		view_only = true;
	}
    else {
		boolean may_modify = ctx.getSecurityContext().hasAccess(ObjectActionInfo.Spec__modify_spec);
		boolean read_only = "true".equals(StringUtils.checkString(fuzaoRequest.getParameter("readonly"), "false"));
		view_only = !may_modify || read_only;
	}

	// The spec is loaded as mutable and wrapped in a view that honors view_only. The view replaces
	// the one in the session, so later actions work on this spec.
	if (Checks.isSpecIdValid(nSpecId)) {
		IMutableSpec spec = ctx.getCatalogMgr().getMutableSpecById(nSpecId);
		spec_view = ctx.getCatalogMgr().getSpecView(spec, view_only);
		ctx.getSessionContext().saveIntoSession("spec_view_entry", spec_view);
		
	}
	
	// With no view, a wizard of three select beans sharing the session's spec type bean collects
	// the type, the name and, for file specs, the details. The manager decides which screen is
	// current.
	if (null == spec_view) 
	{
        SpecTypeBean stBean = SessionBeanBasket.getSpecType(ctx);
        
		SelectSpecType selBean1 = new SelectSpecType(ctx, stBean);
		SelectSpecName selBeanN = new SelectSpecName(ctx, stBean);
		SelectSpecTypeDetails selBean2 = new SelectSpecTypeDetails(ctx, stBean);	
		ISelectBean[] selBeans = {selBean1, selBeanN, selBean2};
		SelectBeanManager selBeanManager = new SelectBeanManager(ctx, fuzaoRequest, subMenu, 
                                                                 " Spec Tree", "", false, 
                                                                 selBeans );

		// load suggested spec type. Second screen will be displayed
		if("new_with_type".equals(sAction))
		{
		   stBean.setType(spec_type);
		   selBeanManager.setSequence(2);
		}
		
            	  	
		// If the entered name already belongs to a spec of this company, the sequence is set back
		// to 2 so the user must choose another name before going on.
		if (selBeanManager.isBeanSelected(selBeanN) && 
            null != ctx.getCatalogMgr().getMutableSpecByName(stBean.name, ctx.getCompanyId()))
        {
        	// reset sequence.  we are still on the spec name screen.
			selBeanManager.setSequence(2);
			out.println(UtilBean.showError(ctx, "Spec with this name already exists. Please choose another"));
		}
		

				
		int last_state = STATE_SHOW_TEXT_SEPARATOR;
	
		// The bean at position 2 stays hidden unless the chosen type is a file spec. Showing it
		// adds a step, which moves the creation state from 3 to 4.
		selBeanManager.hideBean(2);

		// The type is only known once the first screen is done, that is when the sequence is past
		// 1.
		if (selBeanManager.getSequence() > 1){
				
            if (SpecTypeEnum.FILE_SPEC_ENUM.db.equals(stBean.specType)) {
               	selBeanManager.showBean(2);
               	last_state = STATE_SHOW_SPEC;
            }	
            
            else if(SpecTypeEnum.PRIMARY_SPEC_ENUM.db.equals(stBean.specType)) {
            	last_state = STATE_SHOW_TEXT_SEPARATOR;
            }
        }
	
        out.println(selBeanManager.render(subMenu, "Spec Tree", ""));

		// At the final state a new spec is built from the collected values. File specs get header
		// and file type attributes, plus a delimiter only when the file type is delimited. Primary
		// specs get the master link type. An editable view of it goes into the session.
		if (selBeanManager.isCurrentSequence(last_state)) {
			
			IMutableSpec spec = ctx.getCatalogMgr().newSpec();
			spec.setCompanyId(ctx.getCompanyId());
			spec.setName(stBean.name);
			spec.setType(stBean.specType);
			
			if (SpecTypeEnum.FILE_SPEC_ENUM.db.equals(stBean.specType)) {
                spec.setAttributeValue(SpecAttributeEnum.IGNORE_HEADER_ENUM.db, stBean.ignoreHeader);
                spec.setAttributeValue(SpecAttributeEnum.FILE_TYPE_ENUM.db, stBean.fileType);
                
                if(SpecFileTypeEnum.DELIMITED_ENUM.db.equals(stBean.fileType))
                {
                	spec.setAttributeValue(SpecAttributeEnum.DELIMITER_ENUM.db, stBean.delim);
                }
            }
            
			if (SpecTypeEnum.PRIMARY_SPEC_ENUM.db.equals(stBean.specType)) {
				spec.setAttributeValue(SpecAttributeEnum.LINK_TYPE_ENUM.db, 
                                       SpecLinkTypeEnum.MASTER_ENUM.db);
			}
			spec_view = ctx.getCatalogMgr().getSpecView(spec, false);
			ctx.getSessionContext().saveIntoSession("spec_view_entry", spec_view);
		}
	}
	
	if (null != spec_view) {

            // The form posts back to this page. onsubmit returns false so pressing Enter does not
            // submit it; the script functions call submit(), which does not run onsubmit.
            out.println("\n<form method=post name=node_action_form action='" + Tools.getURL(ctx, subMenu) + "' onsubmit='return false'>");
	
		// The back button goes into the same button list the view receives, and the scroller and
		// buttons.display() show that list after the form.
		buttons.addButton(ctx, backlink);
		out.println(spec_view.getHTML(fuzaoRequest, buttons));
		String diplay_tree = StringUtils.checkString(fuzaoRequest.getParameter("bDisplayTree"), "");
		// Rendering stops when the view reports an error and bDisplayTree is present. The cast
		// requires the session view to be a SpecView; any other class throws and ends up in the
		// error handler below.
		if (((SpecView) spec_view).hasErrorOccurred() && !diplay_tree.equals("")) 
        {
			// stop rendering the page
			return;
		}
		out.println(spec_view.getFormJS(fuzaoRequest));

		out.println("\n  <input type=hidden name=node_path value=''>");
		out.println("\n  <input type=hidden name=doit value=''>");
		out.println("\n  <input type=hidden name=specid value=''>");
		out.println("\n  <input type=hidden name=readonly value=''>");
		// bDisplayTree is echoed back escaped, so its value survives the next post from this form.
		out.println("\n  <input type=hidden name=bDisplayTree value='" + escapeAttr(StringUtils.checkString(fuzaoRequest.getParameter("bDisplayTree"), "")) + "'>");
		out.println("\n" + backlink.getIntoForm());


		out.println("\n</form>");
        out.println(ctx.getGUIContext().getLook().getScroller(subMenu,buttons));
        out.println(buttons.display());
	
	}
	
	
    // The sub-link returns to this page at the current node_path with doit=detail. Both
    // association forms use it to come back after editing.
    BackLink subLink = backlink.addNewLink(Tools.getURL(ctx, subMenu), "Spec Tree",
                                           "<input type=hidden name=node_path value='" + escapeAttr(fuzaoRequest.getParameter("node_path")) + "'>" +
										   "<input type=hidden name=doit value='" + "detail" + "'>");
	
	out.println(EditSubNodeSpecAssociationsWA.getFormAndJS(ctx, subLink));
	out.println(EditNodeGroupAssociationsWA.getFormAndJS(ctx, subLink));
	
		
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");

    }


    // The body timer ends before the footer script. The client part measures from initialTime, set
    // at the start of the page.
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // The server time comes from the timer started before the header and is also recorded in
    // AustinPerformance. A failure here is only printed, so the footer is still written.
    try
    {
        austinTimer.stop();
        out.println("sPerformance += \"[Server (ms): "+ austinTimer.getDiff()+"]\";");
        AustinPerformance.update(subMenu, austinTimer.getDiff());
    }
    catch(Throwable t)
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
            
        } // try
        catch (Throwable err) 
        {
            // By default the error output is a script that sends the top window to the static
            // error page. The stack trace is shown instead only when exception_visible is "true"
            // and the user is an Austin user.
            String dumpText = new StringBuffer()
                .append("<script language=\"JavaScript\">\n")
                .append("top.document.location.href = \"")
                .append(Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR))
                .append("\"\n")
                .append("</script>\n")
                .toString();
            
            // Errors while building the dump are swallowed, and the finally block always prints
            // whichever text was set last.
            try

            {

                if (!(err instanceof AustinException))
                {
                    Logger.getLogger("jsp.footer").error("Not an AustinException", err);
                }
                if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin())
                {
                    CharArrayWriter cw = new CharArrayWriter(1000);
                    PrintWriter pw=new PrintWriter(cw);
                    err.printStackTrace(pw);
                    dumpText = UtilBean.showError(ctx,cw.toString());
                    pw.close();
                }
            }
            catch(Throwable t)
            {
                // don't report this exception
            }
            finally
            {
                out.println(dumpText);
            }
        } 

    } 
    finally 
        {
            // Cleanup runs first, then the page timer ends, and the perf dump runs inside a
            // transaction that is committed. If any of this fails, the transaction is rolled back,
            // and cleanUp runs again in the inner finally either way.
            try
            {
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
                 Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
            }
            finally
            {
                  ctx.getDBContext().cleanUp();
            } 
            
        }
    }
    finally
    {
         
        // This is paired with registerJSP at the start of the rendering block, so the thread is
        // unregistered even after errors or early returns.
        FuzaoThread.unregisterThread();
    }
     

// A forward requested during rendering is carried out only now, after the DB work is finished.
if (ctx != null && ctx.getGUIContext() != null) {
    if (ctx.getGUIContext().isJSPForwardSet()) 
    {
        // Parameters are joined as a query string: the first key gets "?" and later keys get "&",
        // so {a=1, b=2} gives ?a=1&b=2. HashMap iteration order is unspecified, so the order may
        // differ.
        StringBuffer params = new StringBuffer("");
        HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
        if (forwardParams != null && forwardParams.size() > 0) {
            int i = 0;
            for (Iterator it = forwardParams.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                String key = (String) e.getKey();
                String value = (String) e.getValue();
                if (i == 0) params.append("?" + key + "=" + value + "");
                else params.append("&" + key + "=" + value + "");
                i++;
             }
        } 
        
        
        // Clearing the buffer discards the page output written so far. This only works while the
        // 8192-character buffer has not been flushed.
        out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params.toString());
        return;
        
    }
} 

            out.write("\n");
            out.write("\n");
            out.write("\n\n");

        } catch (Exception ex) {
            // Any other exception clears the buffered output, if buffering is on, and goes to the
            // page's error handling. Errors are rethrown as they are, and other Throwables are
            // wrapped in a ServletException.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error error) {
            throw error;
        } catch (Throwable throwable) {
            throw new ServletException(throwable);
        } finally {
            // The writer is always flushed and the page context released, including after the
            // early returns above.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
