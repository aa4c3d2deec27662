/*
 * Serves the multi-step "New Import" wizard page and, at its last step, stores a new import feed.
 * Each request finds or creates the session's AustinContext, forwards unauthenticated users to the
 * login page, and checks page access. It then writes the page header, the breadcrumb trail and a
 * session-timeout script. Wizard state lives in session-held beans, each wrapped in a selector
 * that a SelectBeanManager drives. The manager's sequence and the feed type decide which selectors
 * are shown and which generated specs and maps are created. Once a user is chosen, an optional
 * approval request and the Feed are inserted in one transaction, then timings are logged and any
 * pending forward is performed.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.CategoryTreeBean;
import austin.austinBeans.DataFeedBean;
import austin.austinBeans.DataSourceBean;
import austin.austinBeans.InputParamsDocBean;
import austin.austinBeans.MapBean;
import austin.austinBeans.NameValuePairBean;
import austin.austinBeans.ObjectGroupBean;
import austin.austinBeans.ObjectTypeBean;
import austin.austinBeans.ScriptBean;
import austin.austinBeans.SpecBean;
import austin.austinBeans.StringBean;
import austin.austinBeans.WorkflowStepObjectBean;
import austin.austinBeans.ZipPathBean;
import austin.context.AustinContext;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.ExtraAttribsEnum;
import austin.enum_.gen.FeedTypeEnum;
import austin.enum_.gen.ItmFeedSemanticsEnum;
import austin.enum_.gen.NodeTypeEnum;
import austin.enum_.gen.RequestStatusEnum;
import austin.enum_.gen.RequestTypeEnum;
import austin.enum_.gen.SpecAttributeEnum;
import austin.enum_.gen.SpecFileTypeEnum;
import austin.enum_.gen.SpecMapType;
import austin.enum_.gen.SpecTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenAppReqRequest;
import austin.gendb.GenAppReqRequestTable;
import austin.gendb.GenCtgFeeFeedTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.ObjectTypeInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCategoryTree;
import austin.selectBeans.SelectCharset;
import austin.selectBeans.SelectCtg;
import austin.selectBeans.SelectDataFeedType;
import austin.selectBeans.SelectDataSource;
import austin.selectBeans.SelectFeedName;
import austin.selectBeans.SelectFeedSemantics;
import austin.selectBeans.SelectFileAction;
import austin.selectBeans.SelectObjectGroup;
import austin.selectBeans.SelectScript;
import austin.selectBeans.SelectScriptInputParamsValues;
import austin.selectBeans.SelectSpec;
import austin.selectBeans.SelectSpecMap;
import austin.selectBeans.SelectUserID;
import austin.selectBeans.SelectWorkflowStep;
import austin.selectBeans.SelectZipPath;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.util.common.Attributes;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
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

import trigo_connectivity.common.Feed;

import trigo_content.interfaces.ISpecMap;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.IMutableNode;
import trigo_element.interfaces.IMutableSpec;
import trigo_element.interfaces.ISpec;
import trigo_element.interfaces.ISpecDriven;
import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class add_new_feed extends HttpJspBase {

  /**
   * Page constant used throughout the request for this page's URL, id, title, access check,
   * activity log entry and performance labels.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADD_NEW_FEED;
  static Logger logger = Logger.getLogger("jsp.add_new_feed");
      


  /**
   * Guards _jspx_init so its body runs only on the first call; nothing else reads it.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so concurrent first requests cannot both run the initialisation; today it only
   * flips the flag.
   */
  public final synchronized void _jspx_init()
    throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Handles one request end to end; every failure path ends in the outer catch blocks, and the
   * outer finally always flushes the writer and releases the page context.
   */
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
      // Initial content type; a later call with the configured charset replaces it before any page
      // markup is written.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Page context with a session and an 8192-character auto-flushing buffer; because output is
      // buffered, the later out.clear() calls can still discard text before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      out = pageContext.getOut();
      session = pageContext.getSession();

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
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write("\n\n\n\n");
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

      // All three no-cache headers are sent so each wizard step is fetched again instead of being
      // replayed from a browser or proxy cache.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write('\n');
      
      AustinContext ctx = null;
      // Lookup and creation happen under the session lock so two simultaneous requests in one
      // session cannot each create and store a separate AustinContext.
      synchronized(session) {
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (AustinContext )Beans.instantiate(getClass().getClassLoader(),  "austin.context.AustinContext");
          }
          catch (Exception _jspx_exception) { 
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", _jspx_exception);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
       }

      out.write('\n');

    // An unauthenticated user is sent to the login page; the requested URI is first validated and
    // saved as the forward target so login can return here, and the buffer is cleared so no
    // partial page precedes the forward.
    if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) 
    { 
        FuzaoRequest fr = new FuzaoRequest(request);
        String gotourl =  ctx.getGUIContext().validateGotoURL(fr.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(gotourl);
      
      out.write('\n');
 
            out.clear();
            pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
       return;
    }
    
	// Inner try for the page body: any Throwable from here on is turned into an error display, and
	// its finally writes the performance log and unregisters the thread.
	try {
	// Registers this thread for the page URL; paired with FuzaoThread.unregisterThread() at the
	// end of the finally block.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		FuzaoRequest fr = new FuzaoRequest(request); 

        // Resets the per-request performance log; the "Page::" span opened here is closed in the
        // finally block so it is recorded even on failure.
        ctx.getPerfLog().reset(); 
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // Access is denied only when the user lacks the "<pageId>__view" action and subMenu is
        // none of the listed exempt pages; the exemptions are tested after hasAccess, so the
        // access call always runs.
        boolean invalid = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
            && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(
                    ctx.getPageId(subMenu) + "__view"))
            && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
            && subMenu != ResourceList.PAGE_OBJ_RENDERER
            && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
            
        // Pages flagged as Austin-only are also denied to users for whom ctx.isAustin() is false.
        boolean austinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
        if (invalid ||  austinOnly)
		{
		    // indexOf("HELP_") != 0 means the page id does not begin with "HELP_"; help pages are
		    // never marked invalid, and any other denial makes the body show a warning instead of
		    // the wizard.
		    if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
			    ctx.setValid(false);
		}

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        int companyId = ctx.getCompanyId();
        
      out.write("\n\n");
      out.write("\n");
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
      out.write("\n");
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

        AustinTimer timer = new AustinTimer();

        // Parses a "locale" parameter of the form language_country_variant; for example "fr_CA"
        // gives language "fr", country "CA" and variant "", and tokens after the third are
        // ignored.
        if (null != fr.getParameter("locale")) {
            String localeParm = fr.getParameter("locale");
            String locale_language = "";
            String locale_country = "";
            String locale_variant = "";
            StringTokenizer stLocale = new StringTokenizer(localeParm, "_");
            if (stLocale.hasMoreTokens()) {
                locale_language = stLocale.nextToken();
                if (stLocale.hasMoreTokens()) {
                    locale_country = stLocale.nextToken();
                    if (stLocale.hasMoreTokens()) {
                        locale_variant = stLocale.nextToken();
                    }
                }
            }
            ctx.getLocaleContext().setLocale(new Locale(locale_language, locale_country, locale_variant));
        }
        
        // update activity log
        if ((0x00000001 & 
            ((IUserData)ctx.getSecurityContext()).getLogFlag()) 
                == 1)
        { 
          int uid = ((IUserData)ctx.getSecurityContext()).getUserId();
          // Austin users are logged under the context's current company; other users are logged
          // under the company stored in their security data.
          int realCmpId = (ctx.isAustin() ) ? 
              companyId :
              ((IUserData)ctx.getSecurityContext()).getCompanyId();
          GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(uid, realCmpId, subMenu, new Date()));
        }

        ctx.getLocalContext().setPage(subMenu);

        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

        // An optional "display_look" parameter rebuilds the GUI look before the header uses its
        // style sheet.
        if (null != fr.getParameter("display_look"))
            ctx.getGUIContext().buildLook(fr.getParameter("display_look"));

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");

    // Session timeout in seconds, 1800 when unset or not an int; the warning comes one sixth
    // earlier, so 1800 gives a 300-second warning shown as 300 / 60 = 5 minutes and a timer of
    // (1800 - 300) * 1000 = 1,500,000 ms.
    int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int warnInterval = maxInactiveInterval / 6; // 5 minute default warning time interval

      // Client-side timer: when the idle time reaches the threshold the user is asked to reset the
      // session. IE4 submits a hidden form through an iframe, and other browsers use a small popup
      // that submits the form. Otherwise the timer is re-armed for the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( warnInterval / 60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( warnInterval / 60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Builds the breadcrumb: the current page's name is bold and unlinked, and each loop pass climbs
// one parent menu and puts its linked crumb and a separator in front of what was built so far, so
// current C under B under root A renders as A, B, C.
StringBuffer fullPageName = new StringBuffer();
StringBuffer currentCrumbLinks = new StringBuffer();
TopMenu2 menu = ctx.getMenu(subMenu);
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme
    ( menu.getColorSchemeName());
    
fullPageName.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

currentCrumbLinks.append
    ("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
currentCrumbLinks.append("<b><font color='#111111'>").append( menu.getMainPageName(ctx)).append("</font></b>");
currentCrumbLinks.append("</td>");

while (menu.getParentMenu() != null)
{
    menu = menu.getParentMenu();
    // The top-most menu shows its menu name, while intermediate menus show their main page name.
    String crumbname = (null == menu.getParentMenu()) ? menu.getName(): menu.getMainPageName(ctx);
    StringBuffer finalLinks = currentCrumbLinks;
    currentCrumbLinks = new StringBuffer();
    
    if (null == menu.getParentMenu())
    {
        currentCrumbLinks.append
            ("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ctx.getPageURL(menu.getMainPageId()) + "'>");
        currentCrumbLinks.append
            ("<b><font color='#111111'>").
            append(crumbname).
            append("</font></b></a>");
        currentCrumbLinks.append("</td>");
    }
    else
    {
        currentCrumbLinks.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='").append( ctx.getPageURL(menu.getMainPageId())); // url
        currentCrumbLinks.append("'><b><font color='#111111'>").append( crumbname); // description
        currentCrumbLinks.append("</font></b></a></td>");
    }
    
    currentCrumbLinks.append("<td valign='middle'>").append( colorScheme.getSeparatorImgTag(ctx)).append("</td>");
    
    currentCrumbLinks.append( finalLinks);
}

fullPageName.append( currentCrumbLinks);
fullPageName.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

        // For pages with the add flag, a link to this page is pushed into the left frame's
        // last-visited list, if that frame structure exists; the markup is JS-escaped because it
        // is inserted into a single-quoted string.
        if (ctx.getPageAddFlag(subMenu))
        {
          String s = ("<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">") +
		"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(s));
      out.write("');\n           }\n        }\n    }\n");
        }
      // Copies the breadcrumb HTML into the parent window's "path_of_active_page" element when the
      // page is framed.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(fullPageName.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
        
        // A page denied above shows only a warning, then the context is set valid again so the
        // next request is judged afresh.
        if (!ctx.isValid())
        {
            out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
            out.println( "You do not have privilege to access this page." + "<br>");
            out.println( ctx.getGUIContext().getLook().endParagraph());
            ctx.setValid(true);
        }
        else
        { 

      out.write("\n");
      out.write("\n\n");
      out.print( DataSourceBean.getDataSourceJS() );
      out.write("\n\n");

    // Wizard state is kept in session-held beans, so choices made on earlier steps persist across
    // requests until reset.
    DataFeedBean dataFeedBean = SessionBeanBasket.getDataFeed(ctx);
    DataSourceBean dataSourceBean = SessionBeanBasket.getDataSource(ctx);
    SpecBean specBean = SessionBeanBasket.getFileSpec(ctx);
    SessionBeanBasket.getPkSpec(ctx);
    CatalogBean catalogBean = SessionBeanBasket.getCtg(ctx);
    WorkflowStepObjectBean workflowStepBean = SessionBeanBasket.getWorkflowStepObjectBean(ctx);
    MapBean specMapBean = SessionBeanBasket.getSpecMap(ctx, specBean, catalogBean);
    CategoryTreeBean categoryTreeBean = SessionBeanBasket.getCatTree(ctx);
    SessionBeanBasket.getScriptBean(ctx, 0);
    InputParamsDocBean inputParamsDocBean = SessionBeanBasket.getInputParamsDocBean(ctx);
    
    NameValuePairBean feedCharsetBean = SessionBeanBasket.getFeedCharset(ctx);
    
    ZipPathBean zipPathBean = SessionBeanBasket.getZipPathBean(ctx);
    StringBean fileActionBean = SessionBeanBasket.getStringBean(ctx, "fileaction");
    ObjectGroupBean obgb = SessionBeanBasket.getObgBean(ctx);
    ObjectTypeBean obtb = SessionBeanBasket.getObtBean(ctx);

    // Restricts the object-group selector to groups of the Import object type.
    obtb.setBean(ObjectTypeInfo.getObjectType(ObjectTypeInfo.Import));

    String doit = StringUtils.checkString(fr.getParameter("doit"), "-1");
    ISelectBean[] select = null;
    SelectCategoryTree sct = null;
    ScriptBean scriptBean2 = null; 
    
    // From step 3 on, a category tree feed gets a category-tree selector without a catalog that
    // includes collaboration areas, plus script bean slot 14; every other case uses the
    // catalog-aware selector and script slot 0.
    if (Integer.parseInt(StringUtils.checkString(fr.getParameter("sequence"), "-1")) >= 3 && 
        dataFeedBean.getFeedType().equals(FeedTypeEnum.CATEGORY_TREE_FEED_ENUM.db))
    {  
        Object ColExists = ((ISecurityAccessHandler)ctx.getSecurityContext()).
            getSelectBeanSecurityObject(ObjectActionInfo.Import__perform_import);
        sct = new SelectCategoryTree(ctx, categoryTreeBean, ColExists);
        sct.setCollaborationAreaIncluded(true);
        scriptBean2 = SessionBeanBasket.getScriptBean(ctx, 14);
    }
    else
    {   
        Object ColExists = ((ISecurityAccessHandler)ctx.getSecurityContext()).
            getSelectBeanSecurityObject(ObjectActionInfo.Import__perform_import);
        sct = new SelectCategoryTree(ctx, categoryTreeBean, catalogBean, ColExists);
        scriptBean2 = SessionBeanBasket.getScriptBean(ctx, 0);
    }

    Object ColExists = ((ISecurityAccessHandler)ctx.getSecurityContext()).
        getSelectBeanSecurityObject(ObjectActionInfo.Import__perform_import); 
    SelectFeedName sfeedname = new SelectFeedName(ctx, dataFeedBean);    
    SelectObjectGroup sObjectGroup = new SelectObjectGroup(ctx, obgb, obtb);
    SelectDataFeedType sdft = new SelectDataFeedType(ctx, dataFeedBean);
    SelectFeedSemantics sfs = new SelectFeedSemantics(ctx, dataFeedBean);
    SelectDataSource sds = new SelectDataSource(ctx, dataSourceBean);
    SelectSpec sSpec = new SelectSpec(ctx, specBean, "file", SpecTypeEnum.FILE_SPEC_ENUM);
    SelectCtg sCtg = new SelectCtg(ctx, catalogBean, ColExists);
    sCtg.setLkpIncluded(true);
    SelectWorkflowStep swfs = new SelectWorkflowStep(ctx, workflowStepBean, catalogBean); 
    SelectSpecMap ssm = new SelectSpecMap(ctx, specMapBean, specBean, catalogBean);
    SelectScript ss = new SelectScript(ctx, scriptBean2, 2);
    SelectScriptInputParamsValues sdpv = new SelectScriptInputParamsValues(ctx, inputParamsDocBean);
    SelectCharset scs = new SelectCharset(ctx, feedCharsetBean);
    
    SelectZipPath szp = new SelectZipPath(ctx, zipPathBean);
    SelectFileAction sfa = new SelectFileAction(ctx, fileActionBean);
    
    StringBean request_user_bean = SessionBeanBasket.getStringBean(ctx, "Request User");
    request_user_bean.setType("Authorized User");
    SelectUserID suid = new SelectUserID(ctx, request_user_bean);
    
    // The array position of each selector is the index used by hideBean and showBean: 0 name, 1
    // object group, 2 feed type, 3 semantics, 4 data source, 5 charset, 6 spec, 7 catalog, 8
    // category tree, 9 workflow step, 10 spec map, 11 script, 12 script parameters, 13 zip path,
    // 14 file action, 15 user; reordering the array breaks every index below.
    select = new ISelectBean[] { sfeedname, sObjectGroup, sdft, sfs, sds, scs, sSpec, sCtg, sct, 
        swfs, ssm, ss, sdpv, szp, sfa, suid } ; 

    SelectBeanManager sbm = new SelectBeanManager(ctx, fr, subMenu, "New Import", "", false, select);
    BackLink bl = new BackLink(fr);

    // Starting a new import with doit=add_new_feed clears the feed and data source beans, so an
    // earlier wizard run's values are not reused.
    if (doit.equals("add_new_feed"))
    {
        dataFeedBean.init();
        dataSourceBean.init(ctx, companyId);
    }
    
    // Indices 5 to 14 start hidden and are shown below by step and feed type; name, object group,
    // type, semantics, data source and user are left as the manager shows them.
    sbm.hideBean(5);
    sbm.hideBean(6);
    sbm.hideBean(7);    
    sbm.hideBean(8);
    sbm.hideBean(9);
    sbm.hideBean(10);
    sbm.hideBean(11);
    sbm.hideBean(12);
    sbm.hideBean(13);
    sbm.hideBean(14);
    
    // A chosen name that already belongs to a feed produces an error, and the wizard is sent back
    // to step 1 to pick another name.
    if (sbm.isBeanSelected(sfeedname) && null != Feed.getByName(ctx, dataFeedBean.getFeedName()))
    {
        out.println( UtilBean.showError(ctx, "An import with that name already exists:  please select a different name."));
        sbm.setSequence(1);
    }

    // Choosing a script ties the input-parameter document to that script, so the parameter
    // selector lists its parameters.
    if (sbm.isBeanSelected(ss))
    {
        inputParamsDocBean.setForScript(ctx, scriptBean2);
    }

    // Up to step 2 the feed uses the user's default object group; after step 2 it uses the group
    // chosen in the wizard.
    int objectGroupId = ((ISecurityAccessHandler)ctx.getSecurityContext()).getDefaultObjectGroupId();
    if (sbm.getSequence() > 2) objectGroupId = obgb.getBean().getId(); 

    // Choosing a file spec passes its id to the parameter document and the script bean, so both
    // work against that spec.
    if (sbm.isBeanSelected(sSpec))
    {
        int specId = specBean.getSpecId();
        inputParamsDocBean.setInputSpecId(specId + "");
        scriptBean2.setSpecId(ctx, specId);
    }

    // From step 4 on, the feed type decides the remaining steps: binary feeds get only the zip
    // path and file action selectors, and every other type follows the branches below.
    if (sbm.getSequence() >= 4)
    {
        if (!dataFeedBean.getFeedType().equals(FeedTypeEnum.BINARY_FEED_ENUM.db))
        {
            if (dataFeedBean.getFeedType().equals(FeedTypeEnum.ITEM_FEED_ENUM.db))
            {
                // For an item update feed at step 5 or later, collaboration areas are also offered
                // as catalogs.
                if (sbm.getSequence() >= 5 && 
                    dataFeedBean.getFeedSemantics().equals(ItmFeedSemanticsEnum.FEED_UPDATE_ENUM.db))
                    sCtg.setCollaborationAreaIncluded(true);
                // Each item feed has a file spec named after it, for example feed "Shoes" gives
                // "Shoes (generated during feed)"; the spec selector is filtered to that name, and
                // the spec is created when missing.
                String specName = dataFeedBean.getFeedName() + " (generated during feed)";
                IMutableSpec is;
                is = ctx.getCatalogMgr().getMutableSpecByName(specName, ctx.getCompanyId());
                sSpec.setFilter(specName);

                // A new generated spec gets the file type GENERATED_DURING_FEED, a root node of
                // TYPE at order 0 and a child node named "dummy" before it is saved.
                if (null == is)
                {
                    is = ctx.getCatalogMgr().newSpec();
                    is.setName(specName);
                    is.setType(SpecTypeEnum.FILE_SPEC_ENUM.db);
                    is.setCompanyId(ctx.getCompanyId());
                    is.setAttributeValue(SpecAttributeEnum.FILE_TYPE_ENUM.db, SpecFileTypeEnum.GENERATED_DURING_FEED_ENUM.db);
                    
                    IMutableNode node;
                    node = (IMutableNode)is.newNode(specName);
                    node.setNodeType(NodeTypeEnum.TYPE_ENUM);
                    node.setOrder(0);

                    node = (IMutableNode)is.newNode(specName + "/dummy");
                    node.setNodeType(NodeTypeEnum.TYPE_ENUM);
                    
                    is.toDB(0);
                }
                sbm.showBean(5);
                sbm.showBean(6);
                sbm.showBean(7);
                // The workflow-step selector appears only after step 8, when the catalog selector
                // is visible and the chosen catalog is a collaboration area.
                if (sbm.getSequence() > 8 && sbm.isBeanVisible(7) && ((IContainer)catalogBean.getBean()).isCollaborationArea()) sbm.showBean(9);
                if (sbm.getSequence() >= 9)
                {
                    // From step 9 the map name joins the feed name and the catalog's spec name,
                    // for example "Shoes - Items (generated during feed)"; when missing, a
                    // file-spec-to-catalog-spec map from the generated spec to the catalog spec is
                    // created.
                    String autoGenMapName = "" + dataFeedBean.getFeedName() + " - " + ((ISpecDriven)catalogBean.getBean()).getSpec().getName() + " (generated during feed)";
                    ISpecMap sm = ctx.getCatalogMgr().getSpecMapByName(autoGenMapName);
                    if (null == sm)
                    {
                        sm = ctx.getCatalogMgr().newSpecMap(SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db, is, ((ISpecDriven)catalogBean.getBean()).getSpec());
                        sm.setName(autoGenMapName);
                        sm.toDB(0);
                    }

                    if (specBean.getSpecId() != ((ISpec)is).getId())
                    { 
                        sbm.showBean(10);
                        ss.filterByAttributes(new String[] {DocAttrsEnum.ATTR_SPEC_ID_ENUM.db, DocAttrsEnum.GENERATED_ENUM.db},
                                              new String[] {Integer.toString(specBean.getSpecId()), "yes"},
                                              new boolean[] {true, false});
                    }
                    else
                    {
                        specMapBean.setBean(sm);
                        ss.filterByAttributes(new String[] {DocAttrsEnum.ATTR_AUTO_GEN_SPEC_ENUM.db, DocAttrsEnum.GENERATED_ENUM.db},
                                              new String[] {"true", "yes"},
                                              new boolean[] {true, false});
                    }
                }
            }
            else if (dataFeedBean.getFeedType().equals(FeedTypeEnum.ITEM_TO_CATEGORY_MAP_FEED_ENUM.db))
            {
                // Item-to-category-map feeds list specs whose names contain the generated suffix
                // and show the charset, spec, catalog, category tree and spec map selectors;
                // lookup tables are dropped from the catalog list.
                sSpec.setFilter( " (generated during feed)");
                sbm.showBean(5);
                sbm.showBean(6);
                sbm.showBean(7);
                sbm.showBean(8);
                sbm.showBean(10);

                ss.filterByAttributes(new String[] {DocAttrsEnum.ATTR_SPEC_ID_ENUM.db, DocAttrsEnum.GENERATED_ENUM.db},
                                      new String[] {Integer.toString(specBean.getSpecId()), "yes"},
                                      new boolean[] {true, false});
                sCtg.setLkpIncluded(false);
            }
            else if (dataFeedBean.getFeedType().equals(FeedTypeEnum.CATEGORY_TREE_FEED_ENUM.db))
            {
                // Category tree feeds show the charset and category tree selectors, add the
                // workflow step after step 8 when the tree is a collaboration area, and always
                // show the script selector with one extra button.
                sbm.showBean(5);
                sbm.showBean(8);
                if (sbm.getSequence() > 8 && sbm.isBeanVisible(8) && ((IContainer)categoryTreeBean.getBean()).isCollaborationArea())
                { 
                    swfs.setCtrBean(categoryTreeBean);
                    sbm.showBean(9);
                }
                ss.setExtraButtons(1);
                sbm.showBean(11);
            }
            
            // Types other than category tree show the script selector only when the filtered
            // script list is not null.
            if (!dataFeedBean.getFeedType().equals(FeedTypeEnum.CATEGORY_TREE_FEED_ENUM.db))
            {
                if (null != ss.getScriptsList())
                    sbm.showBean(11);        
            }
            
            // The script-parameter selector appears only when the chosen script needs input
            // parameters.
            if (scriptBean2.needInputParameters())
                sbm.showBean(12);
        }
        else
        {
          sbm.showBean(13);
          sbm.showBean(14);
        }
    }
    
    out.println( sbm.render(subMenu, "New Import", ""));
    
    // Defaults used when no user has been selected; catalog and category tree ids stay -1 for feed
    // types that do not use them.
    Feed feed = null;
    int feedId = Checks.checkFeedId(null);
    String feedName = "";
    String feedType = FeedTypeEnum.ITEM_FEED_ENUM.db;
    int specId = Checks.checkSpecId(null);
    String docStorePath = "";
    IUnique iuCat = null;
    IUnique iuCtt = null;
    int docStoreId = Checks.checkDataSourceId(null);
    int catalogId = -1;
    int categoryTreeId = -1;
    String scriptName = "";
    
    // Selecting the requesting user is the wizard's last step and triggers creation of the feed
    // from the collected beans.
    if (sbm.isBeanSelected(suid))
    {        
        Attributes attribs = new Attributes();
        
        
        // Non-binary feeds record their category tree, if any. Spec and catalog are recorded only
        // when the feed is not a category tree feed, and a catalog must then be selected. A script
        // path is stored only when a script name is set.
        if (!dataFeedBean.getFeedType().equals(FeedTypeEnum.BINARY_FEED_ENUM.db))
        {
            iuCtt = (IUnique)categoryTreeBean.getBean();
            if (iuCtt != null) categoryTreeId = iuCtt.getId();
        
            if (!dataFeedBean.getFeedType().equals(FeedTypeEnum.CATEGORY_TREE_FEED_ENUM.db))
            {
                specId = specBean.getSpecId();
                iuCat = (IUnique)catalogBean.getBean();
                catalogId = iuCat.getId();
            }
            if (!"".equals(scriptBean2.getName())) scriptName = scriptBean2.getPath();
        }
        else
        {
            // Binary feeds instead store their zip handling choices (keep path, target path, file
            // action) as extra attributes.
            attribs.setValue(ExtraAttribsEnum.ZIP_KEEP_PATH_ENUM.db, zipPathBean.getKeepPath() + "");
            attribs.setValue(ExtraAttribsEnum.ZIP_DOCSTORE_PATH_ENUM.db, zipPathBean.getDocStorePath());
            attribs.setValue(ExtraAttribsEnum.ZIP_FILE_ACTION_ENUM.db, fileActionBean.getName());
        }
        
         
        if (workflowStepBean.getBean() != null)
        {
            String workflowStepId = workflowStepBean.getBean().getIdPath();
            attribs.setValue(ExtraAttribsEnum.WORKFLOW_STEP_PATH_ENUM.db, workflowStepId);
        }

        logger.info("ScriptInput path: " + inputParamsDocBean.getPath()) ;
        // A parameter document path of "/" means none was chosen, so no params_doc_path attribute
        // is stored.
        if (! "/" .equals(inputParamsDocBean.getPath())) 
        {
            logger.info("...setting params_doc_path: " + inputParamsDocBean.getPath()) ;
            attribs.setValue("params_doc_path", inputParamsDocBean.getPath()) ;
        } 
                
        	
        docStorePath = dataFeedBean.getDocStorePath();
        
        // The feed id is taken from the table sequence before the name check, so a rejected
        // duplicate still uses up one sequence value.
        feedId = GenCtgFeeFeedTable.getSequence(ctx);
        feedName = dataFeedBean.getFeedName();
        feedType = dataFeedBean.getFeedType();
        String feedSemantics = dataFeedBean.getFeedSemantics();
        docStoreId = dataSourceBean.sourceId;
        
        // The name is checked again at creation time, since another feed with it may have been
        // added after the wizard's earlier check.
        if (null != Feed.getByName(ctx, feedName))
        {
            out.println(UtilBean.showError(ctx, "Could not create new feed having the same name as an existing feed. Please choose another name."));
        }
        else
        {
            try 
            {
                // The approval request and the feed are written in one transaction, and commit is
                // reached only after both inserts succeed.
                ctx.getDBContext().useTransaction();
                
                int requestId = Checks.checkRequestId(null);
                // The selected approver id is carried in the user bean's type field; only when it
                // is a valid user id is a NEW aggregation request created, and its id is stored on
                // the feed instead of the default request id.
                if (Checks.isUserIdValid(request_user_bean.getType()))
                {
                    GenAppReqRequest reqRequest = new GenAppReqRequest();
                    reqRequest.setApproverId(Checks.checkUserId(request_user_bean.getType()));
                    reqRequest.setStatus(RequestStatusEnum.NEW_ENUM.db);
                    reqRequest.setType(RequestTypeEnum.AGGREGATION_ENUM.db);
                    reqRequest.setCmpId(ctx.getCompanyId());
                    requestId = GenAppReqRequestTable.getSequence(ctx);
                    reqRequest.setId(requestId);
                    GenAppReqRequestTable.insertAll(ctx, reqRequest);    
                }
                
                // A spec map must be selected at this point, because its id is read without a null
                // check.
                feed = new Feed(ctx, feedId, feedName, feedType, feedSemantics, docStoreId, specId, docStorePath,
                        catalogId, ((IUnique)specMapBean.getBean()).getId(), categoryTreeId,
                        ((IUserData)ctx.getSecurityContext()).getUserId(), 
                        scriptName, requestId, feedCharsetBean.getValue(), attribs, objectGroupId);
                feed.setDataSource(dataSourceBean);
                feed.insert(ctx);
                
                ctx.getDBContext().commit();
                out.println(UtilBean.showResultWithLink(ctx, 
                        "Successfully added this new entry to the Feed Table. Please go to the ",
                        ResourceList.PAGE_OBJ_FEEDS_MAIN, " console for details/summary."));
            }
            catch(Exception e) 
            {
                out.println(UtilBean.showError(ctx, "Problem adding an entry in to the Feed Table.", e));
            }   
        }
    }

    // The back link is shown after any result or error message.
    out.println( bl.displayBackTable(ctx));

      out.write("\n\n<p>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

        } // end !ctx.isValid()

        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
       
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

        // Server time is appended to the client timing script and recorded per page; a failure
        // here is only printed, so the footer still renders.
        try
        {
            timer.stop();
            out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
            AustinPerformance.update(subMenu, timer.getDiff());
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
      
      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu));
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
    catch(Throwable e)
    {
        // caught some unexpected exception: redirect to the static error page
        String jsError = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +"\"\n" +
			"</script>\n";        
        
        // Logs exceptions that are not AustinException. For Austin users, when exception_visible
        // is "true", the stack trace replaces the script that redirects the top window to the
        // static error page. Failures while building the message are ignored, and the finally
        // always prints whichever text is set.
        try
        {
            if (!(e instanceof AustinException))
                Logger.getLogger("jsp.footer").error("Not an AustinException", e);
            
            // show the stack trace only if 'exception_visible' is true and only for Austin users
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
            {
                CharArrayWriter logBuffer = new CharArrayWriter(1000); 
                PrintWriter out1 = new PrintWriter(logBuffer);
                e.printStackTrace(out1);
                jsError = UtilBean.showError(ctx, logBuffer.toString());
                out1.close();
            }
        }
        catch (Throwable e1)
        { // never mind...
        }
        finally
        {
            out.println( jsError);
        }
    }
    finally
    {
        // The performance log is written in a transaction of its own: cleanUp drops the page's
        // database state first, then a new transaction dumps and commits the log, and any failure
        // rolls back. The final cleanUp runs in every case.
        try
        {
            // write the performance log in its own transaction
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable e1)
        {
            ctx.getDBContext().rollback();
            e1.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", e1);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
    FuzaoThread.unregisterThread(); }
    {

      // Runs after the page body; with no forward URL set the request ends here, otherwise the
      // stored parameters are appended and the request is forwarded.
      if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet())
      {
        out.write("\n");
        out.write("\n");
        out.write("\n");
        return;
      }
        
      StringBuffer queryString = new StringBuffer("");
      HashMap params = ctx.getGUIContext().getJSPForwardParams();
      if (null != params && params.size() > 0)
      {
          int ix = 0;
          Set set = params.entrySet();
          java.util.Iterator iterator = set.iterator();
          while (iterator.hasNext()) 
          {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                // The first parameter gets "?" and later ones "&", so {a=1, b=2} gives "?a=1&b=2",
                // in the HashMap's iteration order.
                if (ix == 0)
                {
                    queryString.append("?" + key + "=" + value + "");
                }
                else
                {
                    queryString.append("&" + key + "=" + value + "");
                }
               ix++;
          }
      }

            // Buffered page output is discarded so the forward target starts with an empty
            // response.
            out.clear();
            pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + queryString.toString());
    }
  } catch (Exception t) {
    // Exceptions clear any buffered output and go to the page's error handling; Errors are
    // rethrown unchanged, and other Throwables are wrapped in a ServletException.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
  } catch (Error t) {
    throw t;
  } catch (Throwable t) {
    throw new ServletException(t);
  } finally {
    // Runs on every path, including the early login return: flushes buffered output and returns
    // the page context to the factory.
    if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
