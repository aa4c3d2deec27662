/*
 * Serves the page on which a user defines a destination upload (an export profile) step by step
 * and then stores it. Each request takes the session-scoped context, creating it under the session
 * lock if needed. Unauthenticated users are sent to the login page, view access is checked, and
 * user activity is logged. The page header then carries the session-timeout scripts and a
 * breadcrumb path. The body hands fifteen selection beans to a SelectBeanManager and shows or
 * hides steps by the manager's sequence and the chosen syndication type; once the last bean is
 * selected, an optional approval request and the syndication row are inserted in one transaction.
 * The finally block dumps the performance log and cleans up the DB context, and a forward URL set
 * on the GUI context is followed last.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.CatalogVersionBean;
import austin.austinBeans.CategoryTreeBean;
import austin.austinBeans.DiffTypeBean;
import austin.austinBeans.DistributionGroupBean;
import austin.austinBeans.InputParamsDocBean;
import austin.austinBeans.MapBean;
import austin.austinBeans.NameValuePairBean;
import austin.austinBeans.ScriptBean;
import austin.austinBeans.SelectionBean;
import austin.austinBeans.SpecBean;
import austin.austinBeans.StringBean;
import austin.austinBeans.SyndicationTypeBean;
import austin.context.AustinContext;
import austin.enum_.gen.DiffTypeEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.RequestStatusEnum;
import austin.enum_.gen.RequestTypeEnum;
import austin.enum_.gen.SpecTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenAppReqRequest;
import austin.gendb.GenAppReqRequestTable;
import austin.gendb.GenCtgSynSyndication;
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
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCategoryTree;
import austin.selectBeans.SelectCharset;
import austin.selectBeans.SelectCtg;
import austin.selectBeans.SelectCtgSelection;
import austin.selectBeans.SelectCtgVersion;
import austin.selectBeans.SelectDiffType;
import austin.selectBeans.SelectDistributionGroup;
import austin.selectBeans.SelectScript;
import austin.selectBeans.SelectScriptInputParamsValues;
import austin.selectBeans.SelectSpec;
import austin.selectBeans.SelectSpecMap;
import austin.selectBeans.SelectStringBean;
import austin.selectBeans.SelectSyndicationType;
import austin.selectBeans.SelectTextFieldBean;
import austin.selectBeans.SelectUserID;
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

import trigo_connectivity.common.Syndication;

import trigo_content.interfaces.ISelection;

import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * All work happens in _jspService; the only instance state is the init flag, and all per-user
 * state is kept in the session-scoped context.
 */
public class cat_ctg_to_mkt_upload extends HttpJspBase
{
/**
 * Page id used for the menu, access checks, activity logging, titles and performance-log keys
 * throughout the request.
 */
static int subMenu = ResourceList.PAGE_OBJ_CAT_CTG_TO_MKT_UPLOAD;
static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/cat_ctg_to_mkt_upload.jsp#2 $";
static final String cvsTagName = "$Name:  $";
  private boolean _jspx_inited = false;
  /**
   * Synchronized so that the flag is set by one thread only; the body has no other effect.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Renders the whole page for one request; the outer try makes sure the writer is flushed and the
   * page context is released, whatever fails inside.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The writer buffers 8192 chars with autoflush on, so the out.clear() calls before each
      // forward below work only while no buffer has been flushed yet.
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
      // Three no-cache headers so that browsers and proxies do not reuse an earlier rendering of
      // this multi-step form.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      AustinContext ctx;
      // Locking the session keeps two concurrent requests from each creating and storing a
      // separate context.
      synchronized( session ) {
        ctx = (AustinContext) pageContext.getAttribute( "ctx",
                           PageContext.SESSION_SCOPE);
        if( ctx == null) {
          try {
            ctx = (AustinContext)
            Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          }
          pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE);
            }  
      }
      out.write("\n");

        // When not authenticated, the requested URI is stored (after validateGotoURL) as the
        // forward URL so that login can return here; the page then forwards to the login page and
        // stops.
        if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
          

        FuzaoRequest fr = new FuzaoRequest(request);
        String url=fr.getRequestURI();
        ctx.getGUIContext().setJSPForwardURL(ctx.getGUIContext().validateGotoURL(url));
        out.write("\n");
        // Discards the buffered newlines, because a forward must not follow committed output.
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");

          return;
        }

      try {

      IUserData user = (IUserData) ctx.getSecurityContext();

        // Paired with FuzaoThread.unregisterThread in the finally block further down.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        FuzaoRequest fr = new FuzaoRequest ( request );

        // generate the header
        ctx.getPerfLog().reset();
        // The reset leaves only this request's timings in the log; the matching end call and the
        // dump are in the finally block.
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // Access is granted for the listed exempt pages, or when the user holds this page's
        // '<pageId>__view' action.
        boolean securityAccess = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
                                 subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
                                 ((ISecurityAccessHandler) user).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) ||
                                 subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
                                 subMenu == ResourceList.PAGE_OBJ_RENDERER ||
                                 subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP;

        // Pages flagged by getPageAustinOnlyFlag are denied whenever ctx.isAustin() is false, even
        // if the user has access.
        boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag( subMenu ) && !ctx.isAustin();
        
       // Denied pages whose id starts with HELP_ stay valid; all others are flagged invalid, so
       // the body shows only a warning.
       if (!securityAccess || austinOnlyDenied) {
         if ( ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
             ctx.setValid(false);
         }
       }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        int cmp_id = ctx.getCompanyId(); // used for logging user activity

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
/********** JavaScript object to record settings for the current screen **********/
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
      // locale	
        AustinTimer _austinUpdateTimer = new AustinTimer();
        // A locale such as 'en_US' gives lang 'en', country 'US' and variant ''; 'de' sets only
        // lang. StringTokenizer skips empty tokens, so '_US' yields lang 'US'.
        if( null != fr.getParameter("locale") ) {

            java.lang.String _strLocale = fr.getParameter("locale");
            // set the session locale from a new one
            String lang = "";
            String country = "";
            String variant = "";
            StringTokenizer st = new StringTokenizer(_strLocale,"_");
            if(st.hasMoreTokens()) {
              lang = st.nextToken();
              if(st.hasMoreTokens()) {
                country = st.nextToken();
                if(st.hasMoreTokens())
                  variant = st.nextToken();
              }
            }
            ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));

        }
        // log user activity
        if ((user.getLogFlag() & 1) == 1 ) {
              int userid = user.getUserId();
            GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userid, (ctx.isAustin()?cmp_id:user.getCompanyId()), subMenu, new Date()));
        }       

        ctx.getLocalContext().setPage(subMenu);  

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    
    // display_look switches the look before any of its styles are written into the head below.
    if( null != fr.getParameter("display_look") ) {
        ctx.getGUIContext().buildLook(fr.getParameter("display_look"));
    }

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx,subMenu));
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
      // the following is to reset trigo session (after max_inactive_interval seconds)
        int maxInactiveInterval = 
            StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60); // in seconds
        // With the default of 1800 s, the warning comes 300 s early: the timers fire after
        // (1800-300)*1000 = 1,500,000 ms and the prompt says 300/60 = 5 minutes. Integer division
        // makes intervals below 360 s announce 0 minutes.
        final int WARN_BEFORE_MAX_INACTIVE_INTERVAL = maxInactiveInterval / 6; // in seconds
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - WARN_BEFORE_MAX_INACTIVE_INTERVAL)*1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(WARN_BEFORE_MAX_INACTIVE_INTERVAL/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - WARN_BEFORE_MAX_INACTIVE_INTERVAL)*1000);
      // The subtraction happens in the browser, so the next check is scheduled for exactly the
      // time left until the warning point.
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - WARN_BEFORE_MAX_INACTIVE_INTERVAL)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - WARN_BEFORE_MAX_INACTIVE_INTERVAL)*1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(WARN_BEFORE_MAX_INACTIVE_INTERVAL/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - WARN_BEFORE_MAX_INACTIVE_INTERVAL)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - WARN_BEFORE_MAX_INACTIVE_INTERVAL)*1000);
      // In the IE4 branch the reset form is posted through a hidden iframe; in the other branch a
      // small popup asks the user and submits the form itself.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - WARN_BEFORE_MAX_INACTIVE_INTERVAL)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - WARN_BEFORE_MAX_INACTIVE_INTERVAL)*1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
    // build the breadcrumb path of the active page, from the top menu down to this page
    StringBuffer activePath = new StringBuffer();
    // The path is built from the current page upward, each parent's cells being prepended, so the
    // top menu ends up leftmost. For page P under menu B under top menu A the row reads A,
    // separator, B, separator, P; the top menu shows getName(), and only P is not a link.
    StringBuffer pathCells = new StringBuffer();
    TopMenu2 menu = ctx.getMenu(subMenu);
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
    activePath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    pathCells.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    pathCells.append("<b><font color='#111111'>");
    pathCells.append(menu.getMainPageName(ctx));
    pathCells.append("</font></b></td>");
    while (menu.getParentMenu() != null) {
        menu = menu.getParentMenu();
        String menuName = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
        StringBuffer childCells = pathCells;
        pathCells = new StringBuffer();
        pathCells.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        pathCells.append(ctx.getPageURL(menu.getMainPageId()));
        pathCells.append("'><b><font color='#111111'>");
        pathCells.append(menuName);
        pathCells.append("</font></b></a></td>");
        pathCells.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
        pathCells.append(childCells);
    }
    activePath.append(pathCells);
    activePath.append("</tr></table>");
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // Only pages flagged as addable register a link with the left frame's LastVisitedModule; the
    // link HTML is escaped because it goes inside a JavaScript string literal.
    if (ctx.getPageAddFlag( subMenu ))
    {
        // generate the links...
        String bm_link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) +
                         "\">" +
                         "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                         ctx.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(bm_link));
      out.write("');\n           }\n        }\n    }\n");

    }

      // The breadcrumb goes into the parent frame's path_of_active_page element, if that frame has
      // one.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(activePath.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
 ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
 ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // False here only when the access check above denied the page.
    if( !ctx.isValid()) {
    
     

      out.println(ctx.getGUIContext().getLook().startParagraph( subMenu, "Warning", -1));

        out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());

        // Reset because the context lives in the session; otherwise the invalid flag would also
        // block the next page.
        ctx.setValid(true);
    } else
    {

      out.write("\n");
      out.write("\n\n");

  SpecBean mktSpec = SessionBeanBasket.getMktSpec(ctx);
  SessionBeanBasket.getPkSpec(ctx);
  SelectionBean selectionBean = SessionBeanBasket.getSelectionBean(ctx);
  CatalogBean ctg = SessionBeanBasket.getCtg(ctx);
  MapBean specMap = SessionBeanBasket.getSpecMap(ctx, ctg, mktSpec );
  SyndicationTypeBean synType = SessionBeanBasket.getSynType(ctx);
  CatalogVersionBean ctgVer = SessionBeanBasket.getCtgVer(ctx);
  CatalogVersionBean ctgVer2 = SessionBeanBasket.getCtgVer(ctx, "two");
  DiffTypeBean diffItems = SessionBeanBasket.getDiffType(ctx);
  CategoryTreeBean catTree = SessionBeanBasket.getCatTree(ctx);
  NameValuePairBean feedCharset = SessionBeanBasket.getFeedCharset( ctx );
  StringBean profileName = SessionBeanBasket.getStringBean(ctx, "Export Name");
  DistributionGroupBean dgBean = SessionBeanBasket.getDistributionGroup(ctx);
  SelectDistributionGroup dgSelect = new SelectDistributionGroup( ctx, true, dgBean );
  // The script bean is fetched for the script type mapped from the currently chosen syndication
  // type.
  ScriptBean scriptBean = SessionBeanBasket.getScriptBean( ctx, Syndication.mapSyndicationTypeToScriptType(synType.getSyndicationType() ).num);
  InputParamsDocBean inputParamsDocBean = SessionBeanBasket.getInputParamsDocBean(ctx);
  StringBean requestUserBean = SessionBeanBasket.getStringBean(ctx, "Request User");	
  requestUserBean.setType( "Approving Authority For Generated File Distribution");

      out.write('\n');

    // Access control on catalog selection bean
    Object selectBeanObject = ((ISecurityAccessHandler) ctx.getSecurityContext())
                              .getSelectBeanSecurityObject(ObjectActionInfo.Catalog__view_items);
    // Access control on hierarchy selection bean
    Object hierSelectBeanObject = ((ISecurityAccessHandler) ctx.getSecurityContext())
                                  .getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__view_hierarchy_nodes);

    SelectSpec selectMktSpec = new SelectSpec( ctx, mktSpec, "destination", SpecTypeEnum.MKT_SPEC_ENUM );
    SelectSyndicationType selectSyndicationType = new SelectSyndicationType( ctx, synType );
    SelectCtg selectCtg = new SelectCtg( ctx, ctg, selectBeanObject );
    selectCtg.setLkpIncluded( true );
    selectCtg.setCollaborationAreaIncluded( true );
    SelectCtgVersion selectCtgVer = new SelectCtgVersion( ctx, ctg, ctgVer );  
    // The second version selector also receives the first chosen version, ctgVer.
    SelectCtgVersion selectCtgVer2 = new SelectCtgVersion( ctx, ctg, ctgVer2, ctgVer );
    SelectDiffType selectDiffItems = new SelectDiffType( ctx, diffItems, true );
    SelectCategoryTree selectCatTree = new SelectCategoryTree( ctx, catTree, ctg, hierSelectBeanObject);
    selectCatTree.setCollaborationAreaIncluded(true);
    SelectCtgSelection selectCtgSelection = new SelectCtgSelection( ctx, ctg, selectionBean );
    SelectSpecMap selectSpecMap = new SelectSpecMap( ctx, specMap, ctg, mktSpec );
    SelectScript selectScript = new SelectScript( ctx, scriptBean, 1);
    SelectUserID selectRequestUser =  new SelectUserID( ctx, requestUserBean );
    SelectCharset selectCharset = new SelectCharset( ctx, feedCharset );
    SelectScriptInputParamsValues selectScriptParams = new SelectScriptInputParamsValues( ctx, inputParamsDocBean );
    // the export name may not contain any of these characters
    SelectTextFieldBean selectProfileName = new SelectStringBean(ctx, profileName, "[]{}:\\/\"'#@<>,*|" );

    // Offers only the scripts whose spec-id attribute equals the chosen destination spec's id.
    selectScript.filterByAttributes(new String[]{ DocAttrsEnum.ATTR_SPEC_ID_ENUM.db}, new String[]{Integer.toString(mktSpec.getSpecId())});
    selectCtg.setShowNew( false );

    // Positions in this array are the indices passed to hideBean and showBean below: 4 is
    // selectCtgSelection, 5 selectCatTree, 7 selectCtgVer2, 8 selectDiffItems, 10 selectCharset
    // and 13 selectScriptParams.
    ISelectBean[] selectBeans = new ISelectBean[] {
                                    selectProfileName,
                                    selectMktSpec,
                                    selectCtg,
                                    selectCtgVer,
                                    selectCtgSelection,
                                    selectCatTree,
                                    selectSyndicationType,
                                    selectCtgVer2,
                                    selectDiffItems,
                                    selectSpecMap,
                                    selectCharset,
                                    dgSelect,
                                    selectScript,
                                    selectScriptParams, 
                                    selectRequestUser, 
                                };
    // The manager receives the request and every bean, and its getSequence value drives the show
    // and hide rules that follow.
    SelectBeanManager manager = new SelectBeanManager( ctx, fr, subMenu, " " + ctx.getPageTitle( subMenu ), "", false, selectBeans );
    BackLink backLink = new BackLink(fr);

    // These four steps start hidden; only the type and script checks below reveal them.
    manager.hideBean(7);
    manager.hideBean(8);
    manager.hideBean(10);
    manager.hideBean(13);

    // after catalog has been selected hide selection and category tree for lookup tables
    if( (manager.getSequence() > 3) && ctg.getBean().isLkp() ) {
      manager.hideBean(4);
      manager.hideBean(5);
    }
   
    // From sequence 8 on, the syndication type number adds steps: 0 adds the charset; 1 and 2 add
    // the second version, the diff types and the charset; 4 and 5 add only the second version; any
    // other number adds none.
    if( manager.getSequence() >= 8 ) {
      switch( synType.getSyndicationType().num ) {
          case 0: 
              manager.showBean(10);
              break;        
              
          case 1:
          case 2:
              manager.showBean(7);
              manager.showBean(8);
              manager.showBean(10);
              break;
          case 4:
          case 5:
              manager.showBean(7);
              break;
          default:
              break;
      }
    }
    
    // From sequence 12 on, the input-parameter step appears only if the chosen script needs
    // parameters, and the parameter document is then bound to that script.
    if (manager.getSequence() >= 12){
        if (scriptBean.needInputParameters()){
            manager.showBean(13);
            inputParamsDocBean.setForScript( ctx, scriptBean);
            
        }
    }
       
    IUnique ctgObj = ctg.getBean();
    IUnique catTreeObj = catTree.getBean();
    ISelection selectionObj = selectionBean.getBean();

    // Once a catalog is selected, the destination spec id is passed to the parameter document and
    // to the script bean.
    if( manager.isBeanSelected( selectCtg )) {
       int specId = mktSpec.getSpecId();
      inputParamsDocBean.setInputSpecId(specId + "");
      
      scriptBean.setSpecId(ctx, specId);
    }

      out.write("\n\n");
      // The visible steps are rendered first; the block below runs only once the last bean,
      // selectRequestUser, counts as selected.
      out.print(manager.render( subMenu, "Destination Upload", "" ));
      out.write("\n\n");
      out.write("\n");
 if( manager.isBeanSelected( selectRequestUser )){ 



    // The value comes from the export-name field; it is checked against existing exports by name
    // and passed as the last syndication argument.
    String requestUser = selectProfileName.getElementValue();

    // A non-null result means an export with this name already exists, so nothing is written.
    if (Syndication.getByName(ctx, requestUser) != null) { 
    
        out.println(UtilBean.showError(ctx, "Could not create a new export having the " +
                                    "same name as an existing one. Please choose another name."));
    } else {
      // The optional approval request and the syndication are written in this single transaction,
      // so an exception rolls both back.
      ctx.getDBContext().useTransaction();
      try {
        String script_path = scriptBean.getPath();
        String input_parameter_userid = scriptBean.needInputParameters() ? inputParamsDocBean.getPath() : "";

        int version_id;
        String diff_ids;
        // Types 1 and 2 store the second version and the chosen diff ids; 4 and 5 store the second
        // version with no diffs; every other type uses Checks.checkVersionId(null) and no diffs.
        switch( synType.getSyndicationType().num ){
        case 1:
        case 2:
          version_id = ctgVer2.getId();
          diff_ids = diffItems.diff_type_ids;
          break;
        case 4:
        case 5:
          version_id = ctgVer2.getId();
          diff_ids = "";
          break;
        default:
          version_id = Checks.checkVersionId( null );
          diff_ids = "";
        }        

   
   
        // replace diff for all
        if( diff_ids.equals( DiffTypeEnum.ALL_ENUM.toString( ctx ))) {
          // The compared value is ALL_ENUM's display text for the current context, so its db code
          // is stored in its place.
          diff_ids = DiffTypeEnum.ALL_ENUM.db;
        }
        
        // A blank charset falls back to Const.CHARSET_VALUE.
        String charset = StringUtils.checkString(feedCharset.getValue(),"");
        if("".equals(charset)) charset = Const.CHARSET_VALUE;
        // request_id keeps the checkRequestId(null) value unless an approval request is inserted
        // below, in which case it takes that row's sequence id.
        int request_id = Checks.checkRequestId( null );
           
        // An approval request is created only for a valid approver id, with NEW status and the
        // syndication request type; its id is then carried into the syndication row.
        if (Checks.isUserIdValid( requestUserBean.getType() ))    {
            GenAppReqRequest genApp = new GenAppReqRequest();
            genApp.setApproverId( Checks.checkUserId( requestUserBean.getType() ) );
            genApp.setStatus( RequestStatusEnum.NEW_ENUM.db);
            genApp.setType(RequestTypeEnum.SYNDICATION_ENUM.db);
            genApp.setCmpId(ctx.getCompanyId());
            request_id = GenAppReqRequestTable.getSequence(ctx);
            genApp.setId(request_id);
            GenAppReqRequestTable.insertAll(ctx,genApp);
            
        }

                                           
 
        // The arguments are positional; the syndication id and job id are not selected by the user
        // and take the Checks defaults for null.
        GenCtgSynSyndication genSyn = 
                new GenCtgSynSyndication(  
                    ctx.getCompanyId(),
                    Checks.checkSyndicationId(null), 
                    synType.getSyndicationType().db, 
                    mktSpec.getBean().getId(), 
                    script_path, 
                    StringUtils.getNameFromPath( script_path ),
                    ctgObj.getId(),
                    ((IUnique) specMap.getBean()).getId(), 
                    ctgVer.getId(),
                    catTreeObj.getId(), 
                    version_id,
                    diff_ids,
                    selectionObj.getId(),
                    Checks.checkJobId(null),
                    dgSelect.getDists(), 
                    dgSelect.getDistGrps(),
                    request_id,
                    charset,
                    input_parameter_userid,
                    requestUser);

        // The insert goes through Syndication and is committed only if it succeeds; the success
        // message links to the syndication console.
        Syndication synd = new Syndication(ctx, genSyn);
        synd.insert(ctx);
        ctx.getDBContext().commit();
        
        out.println(UtilBean.showResultWithLink(
                             ctx,
                             "This profile was added to your list of exports. " +
                             "Please go to the ",
                             ResourceList.PAGE_OBJ_SYNDICATION_MAIN,                             
                             " console for details/summary."));
        out.write("\n");
      
      } catch( Exception e ) {
        // The rollback also undoes an approval request inserted earlier in the same transaction,
        // then the error is shown together with the exception.
        ctx.getDBContext().rollback();
        out.println(UtilBean.showError( ctx, "Could not schedule job.", e ));
      }
    }         
  }

      out.write("\n");
      // The back link is built from the incoming request wrapper.
      out.print( backLink.displayBackTable(ctx));
      out.write("\n<p>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
  } // end isValid()
 ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
      // The browser measures client time from initialTime, set near the top of the page; the
      // server time is appended below.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Failures while timing or updating performance are printed and swallowed, so the footer still
// renders.
try {
	_austinUpdateTimer.stop();
	out.println("sPerformance += \"[Server (ms): " + _austinUpdateTimer.getDiff() + "]\";");
	AustinPerformance.update( subMenu, _austinUpdateTimer.getDiff() );
}catch(java.lang.Throwable e){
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
      } catch( Throwable e ) {

        // The default response to an unexpected error redirects the top window to the static error
        // page.
        String err_script = new StringBuffer()
            .append("<script language=\"JavaScript\">\n")
            .append("top.document.location.href = \"")
            .append(Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) )
            .append("\"\n")
            .append("</script>\n")
            .toString();
            
        try {
          // An AustinException is not logged here; any other throwable is logged as an error.
          if( !(e instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", e );
          }
          // The stack trace is shown instead of the redirect only when exception_visible is 'true'
          // and ctx.isAustin() holds.
          if("true".equals(Configuration.getValue("exception_visible",""))
             && ctx.isAustin() ) {
            CharArrayWriter st = new CharArrayWriter( 1000 );
            PrintWriter pt = new PrintWriter( st );
            e.printStackTrace( pt );
            err_script = UtilBean.showError( ctx, st.toString());
            pt.close();
          }
        } catch( Throwable t ) {
            //IGNORED
        } finally {
          // Printed in finally, so the user gets either the redirect or the trace even if logging
          // itself throws.
          out.println( err_script );
        }

      } finally {
        try {
          ctx.getDBContext().cleanUp(); // Just in case something has failed
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          // Ends the 'Page::' timer begun at the top, then dumps the log in its own transaction; a
          // failure rolls it back and logs it.
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch (java.lang.Throwable t) {
          ctx.getDBContext().rollback();
          t.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback",t);
        } finally {
          ctx.getDBContext().cleanUp();
        } 
        // Runs for every request that got past the login check, matching registerJSP above.
        FuzaoThread.unregisterThread();
      }

      // Without a forward URL on the GUI context the page is complete; otherwise the forward
      // parameters become a query string and the request is forwarded.
      if( null == ctx || 
          null == ctx.getGUIContext() ||
          !ctx.getGUIContext().isJSPForwardSet()){
       out.write("\n");
       out.write("\n");
       out.write("\n");
     }else{
          StringBuffer forwardPageParams = new StringBuffer("");
          HashMap hm = ctx.getGUIContext().getJSPForwardParams();
          // The first entry gets '?' and later entries '&': {a=1, b=2} gives '?a=1&b=2', in the
          // HashMap's iteration order.
          if( null != hm && hm.size() > 0 ){
             int counter = 0;
             for(Iterator it = hm.entrySet().iterator(); it.hasNext();counter++){
                 Map.Entry ent = (Map.Entry) it.next();
                 java.lang.String key = (java.lang.String) ent.getKey();
                 java.lang.String val = (java.lang.String) ent.getValue();
                 if( counter == 0 )
                     forwardPageParams.append( "?" + key + "=" + val +"" );
                 else
                     forwardPageParams.append( "&" + key + "=" + val +"" );
             }
          }
   
          // Clears the rendered page so that only the forward target's output is sent.
          out.clear(); 
          pageContext.forward(ctx.getGUIContext().getJSPForwardURL() +""+ forwardPageParams.toString() );
   
      }
    } catch (Exception e) {
      // Pending output is cleared before the page context's error handling takes the exception;
      // Errors are rethrown unchanged and other throwables are wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(e);
    } catch (Error e) {
      throw e;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Always flushes and releases the page context, including after a forward or an error.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }                                
  }

}
