/*
 * Serves the mapping console page as a servlet. It finds or creates the session's AustinContext,
 * sends users who are not signed in to the login page, checks page access, and writes the shared
 * page header. It then lists the company's spec maps in a sortable table, building each row with
 * populateRow. A posted doit of delete_map first deletes one map inside a database transaction, so
 * the list drawn afterwards reflects the deletion. Script functions on the page fill hidden forms
 * that post to the spec map page, the spec tree page or this page. An inner finally always cleans
 * up the database context and dumps the performance log, and the page may then forward to a URL
 * the context recorded.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.SpecMapType;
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

import trigo_content.interfaces.ISpecMap;

import trigo_element.interfaces.INamed;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

@SuppressWarnings("all")
public class mapping_console extends HttpJspBase {
  /**
   * Page constant for this console. It selects the menu, the access check, the activity log entry,
   * the performance labels and the table settings throughout the request.
   */
  static int subMenu = ResourceList.PAGE_OBJ_MAPPING_CONSOLE;

    // when populating this row, return a false iff the row should not be added to the table
    private boolean populateRow(AustinContext ctx, String[] mapRow, String[] row)
    {
        // mapRow is read up to index 10: id, name, type, category id, source name, destination id
        // and name, then source spec id and name, then destination spec id and name.
        String mapId = mapRow[0];
        String mapName = mapRow[1];

        // Looked up for every row. Without the modify action, the delete cell shows a dash and the
        // edit button is left out of cell 5.
        boolean bHasModifyAccess = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Spec__modify_spec_map);

        // spec maps generated during feed are not listed
        if (mapName.endsWith(" (generated during feed)"))
            return false;

        String mapType = mapRow[2];
        String ctgId = mapRow[3];
        String srcName = mapRow[4];
        String dstId = mapRow[5];
        String dstName = mapRow[6];
        String srcSpecId = mapRow[7];
        String srcSpecName = mapRow[8];
        String dstSpecId = mapRow[9];
        String dstSpecName = mapRow[10];

        
        // The stored type name becomes the enum whose num drives the switch below and whose label
        // fills the Type column.
        austin.enum_.Enum enumMapType  = SpecMapType.getEnumFromDbName(mapType);

        if (bHasModifyAccess)
        {
            // The map id is written into the inline onclick, so submitMapDeleteForm receives it as
            // a string argument.
            row[0] = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "onclick='submitMapDeleteForm(\""+mapId+"\"); return false'", true);
        }
        else
        {
            row[0] = "-";
        }
        row[1] = enumMapType.toString(ctx);
        // The name links to the edit form with the category and both spec ids, which is the same
        // call the edit button in cell 5 makes.
        row[2] = "<a href='' onClick='submitMapEditForm(\""+mapId+"\", \""+ctgId+"\", \""+srcSpecId+"\", \""+dstSpecId+"\"); return false'>"+StringUtils.escapeForHTML(mapName)+"</a>";

        // Cases 0 and 1 link both sides to the spec tree. Case 2 links only the source spec and
        // shows the destination name as text, case 3 does the reverse, and case 4 shows both names
        // as text. Any other num leaves cells 3 and 4 holding whatever the buffer already held.
        switch(enumMapType.num)
        {
        case 0:
        case 1:
            row[3] = "<a href='' onClick='submitSpecEditForm(\""+srcSpecId+"\"); return false'>"+StringUtils.escapeForHTML(srcSpecName)+"</a>";
            row[4] = "<a href='' onClick='submitSpecEditForm(\""+dstSpecId+"\"); return false'>"+StringUtils.escapeForHTML(dstSpecName)+"</a>";
            break;  
        case 2:
            row[3] = "<a href='' onClick='submitSpecEditForm(\""+srcSpecId+"\"); return false'>"+StringUtils.escapeForHTML(srcSpecName)+"</a>";
            row[4] = StringUtils.escapeForHTML(dstName);
            break;
        case 3:
            row[3] = StringUtils.escapeForHTML(srcName);
            row[4] = "<a href='' onClick='submitSpecEditForm(\""+dstSpecId+"\"); return false'>"+StringUtils.escapeForHTML(dstSpecName)+"</a>";
            break;
        case 4:
            row[3] = StringUtils.escapeForHTML(srcName);
            row[4] = StringUtils.escapeForHTML(dstName);
            break;
        } // switch

        // Cell 5 nests a small table so the view button and the optional edit button sit side by
        // side in one column. The second cell stays empty without modify access.
        row[5] = "<table><tr><td><center>";
        row[5]+=UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_VIEW_BUTTON), "onclick='submitMapViewForm(\""+mapId+"\", \""+ctgId+"\", \""+srcSpecId+"\", \""+dstSpecId+"\"); return false'", true);

        row[5]+="</td><td>";
        if (bHasModifyAccess)
        {
            row[5]+=UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "onclick='submitMapEditForm(\""+mapId+"\", \""+ctgId+"\", \""+srcSpecId+"\", \""+dstSpecId+"\"); return false'", true);
        }

        row[5]+="</center></td></tr></table>";

        return true;
    }
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/mapping_console.jsp#1 $";
  static final String cvsTagName = "$Name$";
  private boolean _jspx_inited = false;
  /**
   * Called on every request but only sets the flag the first time. It is synchronized so
   * concurrent first requests do not race on the flag.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Gets a page context with session support, an 8192-character buffer and auto-flush. Because
      // output is buffered, the later out.clear() calls before a forward can discard what was
      // written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n\n"); out.write("\n\n"); out.write("\n"); out.write("\n\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
      out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
      // Three headers stop browsers and proxies from caching the console, whose contents change
      // after each delete.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set earlier with the configured charset, the same
      // value the meta tag below declares.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      AustinContext ctx = null;
      // Locking the session makes the lookup and the creation a single step, so two concurrent
      // requests in one session share a single AustinContext.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

      // not signed in: remember the requested page and go to the login page
      if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
        // The request URI is passed through validateGotoURL and stored so the login flow can
        // return here. The buffer is cleared before the forward so none of this page's output is
        // sent.
        HttpServletRequest loginRequest = new FuzaoRequest(request);
        String gotoURL = ctx.getGUIContext().validateGotoURL(loginRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(gotoURL);
        out.write("\n");
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN));
        return;
      }

    try {
    // Registers this page for the current thread. The outer finally unregisters it on every path
    // through the request.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
    // The perf log is reset for each request. The Page, Header and Body sections opened here are
    // each ended later, before the log is dumped.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

    // True when the user lacks the <pageId>__view action and this page is not one of the listed
    // exempt pages.
    boolean noPrivilege = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
        && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
        && subMenu != ResourceList.PAGE_OBJ_RENDERER
        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
    boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    // Access failures only mark the context invalid here. The body branch later prints a warning
    // instead of the console and then resets the flag. Page ids that start with HELP_ are never
    // blocked.
    if ((noPrivilege || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
      ctx.setValid(false);
    }
    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    // The company id feeds both the activity log for internal users and the spec map query.
    int coId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
      out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n"); 
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

   AustinTimer austinTimer = new AustinTimer();

    // An optional locale parameter such as en_US splits on underscores into language en, country
    // US and an empty variant. StringTokenizer skips empty pieces, so _US yields language US.
    String localestr   = fuzaoRequest.getParameter("locale");

    if (null != localestr) {
      String language = "";
      String country  = "";
      String variant  = "";

      StringTokenizer st = new StringTokenizer(localestr,"_");

      if ( st.hasMoreTokens() ) {
        language = st.nextToken();
      }
      if ( st.hasMoreTokens() ) {
        country = st.nextToken();
      }
      if ( st.hasMoreTokens() ) {
        variant = st.nextToken();
      }
      Locale newLocale = new Locale(language, country, variant);
      ctx.getLocaleContext().setLocale(newLocale);
    }

    // Bit 0 of the user's log flag turns on page-visit logging: a flag of 3 logs, a flag of 2 does
    // not. Internal users are logged against the current company, others against their own
    // company.
    if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1 ) {
      int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
      int logCoId = (ctx.isAustin() ? coId : ((IUserData)ctx.getSecurityContext()).getCompanyId());
      Date logTS = new Date();
      GenSecLogUseractivity seclog = new GenSecLogUseractivity(userId, logCoId, subMenu, logTS);
      GenSecLogUseractivityTable.insert(ctx, seclog);
    }

    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

    // A display_look parameter rebuilds the GUI look before the header reads its style sheet from
    // it.
    if (null != fuzaoRequest.getParameter("display_look")) {
      ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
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
      out.print(UtilBean.getAppFont(ctx) );
      out.write("\n\n"); 

// offer the user a session reset shortly before the session times out
int intervalSec = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
// The warning fires a sixth of the timeout before expiry. With the default 1800 seconds, minAgoSec
// is 300, the script waits (1800 - 300) * 1000 = 1,500,000 ms, and the prompt says 5 minutes.
int minAgoSec = intervalSec / 6;

      // Both script variants wait until the last post is old enough, then offer to reset the
      // session by submitting a form to /blank.jsp. If they run too early they reschedule
      // themselves for the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((intervalSec-minAgoSec)*1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(minAgoSec/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((intervalSec-minAgoSec)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((intervalSec-minAgoSec)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((intervalSec-minAgoSec)*1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(minAgoSec/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((intervalSec-minAgoSec)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((intervalSec-minAgoSec)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((intervalSec-minAgoSec)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((intervalSec-minAgoSec)*1000);
      out.write(");\n    }\n</script>\n\n"); 
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n"); 
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n"); 


// Builds the breadcrumb. sPathLink starts as the current page's bold, unlinked name, and each
// ancestor found while walking up the menu tree is placed in front of it as a link followed by a
// separator image.
StringBuffer sPath = new StringBuffer();
StringBuffer sPathLink = new StringBuffer();
TopMenu2 tm = ctx.getMenu(subMenu);
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());

sPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
sPathLink.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sPathLink.append("<b><font color='#111111'>");
sPathLink.append(tm.getMainPageName(ctx));
sPathLink.append("</font></b></td>");

while (tm.getParentMenu() != null) {
    tm = tm.getParentMenu();

    // The top menu shows its own name and every other ancestor shows its main page name. For a
    // chain A > B > C seen from C, the result reads A, B, C from left to right.
    String mainMenuName = (null == tm.getParentMenu() ? tm.getName() : tm.getMainPageName(ctx));
    
    // The old buffer is kept and appended after the new ancestor cell, which is how each step
    // prepends rather than appends.
    StringBuffer sPathLinkTemp = sPathLink;
    sPathLink = new StringBuffer();
        
    sPathLink.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    sPathLink.append(ctx.getPageURL(tm.getMainPageId()));
    sPathLink.append("'><b><font color='#111111'>");
    sPathLink.append(mainMenuName);
    sPathLink.append("</font></b></a></td>");
    sPathLink.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");

    sPathLink.append(sPathLinkTemp);
}

sPath.append(sPathLink);
sPath.append("</tr></table>");


      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n"); 
   // Pages that allow it register a bookmark link with the left frame's last-visited module, if
   // that frame and object exist in the browser.
   if (ctx.getPageAddFlag(subMenu)) {
      String bookmarkLink = "<a class=popupMenu target=rightframe href=\"" 
          + ctx.getPageURL(subMenu) 
          + "\">"
          + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" 
          + ctx.getPageTitle(subMenu) 
          + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print(StringUtils.escapeForJS(bookmarkLink));
      out.write("');\n           }\n        }\n    }\n");

   }

      // Pushes the breadcrumb into the parent window's path_of_active_page element when that
      // element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(sPath.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n"); 

    ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

   // The context is invalid here only if the access checks above failed. The flag is reset after
   // the warning so the session's context is valid again for the next page.
   if (!ctx.isValid() ) { 
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));

    out.println("You do not have privilege to access this page.<br>");

    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
  } 
  else { 

      out.write("\n"); 
      // submitMapDeleteForm reuses map_edit_form but points its action back at this console, so
      // the delete runs here and the list is redrawn. The view and edit functions keep the form's
      // action, which targets the spec map page.
      out.write("\n\n<script language=\"JavaScript\">\nfunction submitSpecEditForm(specId, specType) {\n    var f = document.spec_edit_form;\n    f.specid.value = specId;\n    f.submit();\n    return true;\n}\n\nfunction submitMapViewForm(specMapId, ctgId, srcSpecId, dstSpecId) {\n    var f = document.map_edit_form;\n    f.spec_map_id.value = specMapId;\n    f.sel_ctg_id.value = ctgId;\n    f.srcspec_id.value = srcSpecId;\n    f.dstspec_id.value = dstSpecId;\n    f.doit.value = 'view_map';\n    f.submit();\n    return true;\n}\n\nfunction submitMapEditForm(specMapId, ctgId, srcSpecId, dstSpecId) {\n    var f = document.map_edit_form;\n    f.spec_map_id.value = specMapId;\n    f.sel_ctg_id.value = ctgId;\n    f.srcspec_id.value = srcSpecId;\n    f.dstspec_id.value = dstSpecId;\n    f.doit.value = 'edit_map';\n    f.submit();\n    return true;\n}\n\nfunction submitMapDeleteForm(specMapId) {\n    var f = document.map_edit_form;\n    f.spec_map_id.value = specMapId;\n    f.action = '"); 
      out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_MAPPING_CONSOLE));
      out.write("';\n    f.doit.value = 'delete_map';\n    f.submit();\n    return true;\n}\n\nfunction submitNewMapForm(mapType) {\n    var f = document.new_map_form;\n    f.map_type.value = mapType;\n    f.submit();\n    return true;\n}\n</script>\n\n"); 
      out.write("\n\n"); 

// BEGIN application code
String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
boolean bHasModifyAccess = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Spec__modify_spec_map);

// A delete needs both the request and the modify action. A delete_map post without access falls
// through to the unchanged listing.
if ("delete_map".equals(doit) && bHasModifyAccess) 
{
    String result = "";

    ctx.getDBContext().useTransaction();
    try 
    {
        // A missing or non-numeric id becomes -1. If no map is found, the result stays empty, the
        // transaction is still committed and the empty result is shown.
        int nMapId = StringUtils.checkInt(fuzaoRequest.getParameter("spec_map_id"), -1);

        ISpecMap specMap = ctx.getCatalogMgr().getSpecMapById(nMapId);

        if (null != specMap)
        {
            // A positive return from toDB is reported as a deletion. Zero or less is reported as
            // the map being in use.
            if (specMap.toDB(1) > 0)
                result += "Spec Map [" + StringUtils.escapeForHTML(((INamed) specMap).getName()) + "] deleted successfully.";
            else
                result += "Spec Map [" + StringUtils.escapeForHTML(((INamed) specMap).getName()) + "] could <b>NOT</b> be deleted because it is in use.";
        }

        ctx.getDBContext().commit();

        out.println(UtilBean.showResult(ctx, result));
    } 
    catch (Exception e) 
    {
        // Any failure during the lookup or the delete rolls back and shows the exception. cleanUp
        // in the finally block runs on both paths.
        ctx.getDBContext().rollback();
        out.println(UtilBean.showError(ctx,"There was an error deleting the spec map from the Database", e));
    }
    finally
    {
        ctx.getDBContext().cleanUp();
    }
}


BackLink back = new BackLink(fuzaoRequest);
String subTitle = " Mapping Console";

ButtonList buttonsList = new ButtonList();
// This link back to the console is written into every hidden form below, so pages reached from
// those forms can return here.
BackLink topLevelLink = back.addNewLink(Tools.getURL(ctx, subMenu), subTitle, "");

// Each returned row must carry the columns populateRow reads, up to index 10.
String[][] mapIds = QueryExec.getSpecMapList(ctx, coId, austin.gendb.GenCtgSpecPartTable.CURRENT, austin.gendb.GenCtgSpecPartTable.CURRENT);


String[] columnNames = { "", "Type", "Name", "Source", "Destination", ""};
// Only Type, Name, Source and Destination can be sorted. The action columns cannot, and the
// default sort column 2 is Name.
boolean[] columnSortableFlags = { false, true, true, true, true, false};

// With no maps, a one-column table shows only the empty message. When maps exist but populateRow
// rejects all of them, the table has no rows and is widened to full width.
if (mapIds.length != 0)
{

    TableBean t = new TableBean(fuzaoRequest, ctx, subMenu, "Mapping Console", columnNames.length, columnNames, null, "");
    t.setMsgIfEmpty("No mappings available");
    t.setSortColumns(columnSortableFlags);
    t.setConfigurable(true);
    t.setDefaultSortColumn(2);
    for (int i = 0; i < mapIds.length; i++)
    {
        // Maps generated during feed make populateRow return false and are not added.
        if (populateRow(ctx, mapIds[i], columnNames))
        {
            t.addRow(columnNames);
        }
    }

    if (t.getNumberOfRows() == 0)
    {
        t.setOuterTableInfo("width=100%");
    }

        out.println(t.displayTable());
}
else
{
    TableBean t = new TableBean(null, ctx, subMenu, "Mapping Console", 1, null, null);
    t.setMsgIfEmpty("No mappings available");
    out.println(t.displayTable());
}

//////////////////////////////////////////////////////////////
//////////  buttons
//////////////////////////////////////////////////////////////

if (bHasModifyAccess)
{
    // The New Map button reads the type chosen in the spec_map_type dropdown and posts it through
    // new_map_form.
    buttonsList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_NEW_MAP), "onClick='submitNewMapForm(document.spec_map_type_form.spec_map_type.value); return false'", true));
    buttonsList.addButton( "<table border=0 cellspacing=0 cellpadding=0><tr><form name='spec_map_type_form'><td>" 
                            + SpecMapType.newDropDown(ctx, "spec_map_type")
                            + "</td></form></tr></table>" );
}

// No back link is offered on the page shown after a delete.
if (!"delete_map".equals(doit))
{
    buttonsList.addButton(ctx, back);
}

      out.write("\n<p>\n\n"); 
      out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttonsList));
      out.write("\n\n"); 
      out.print(buttonsList.display());
      out.write("\n\n<form method=post name=map_edit_form action='"); 
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_MAP));
      // These hidden fields start empty; the script functions above fill them before each submit.
      out.write("'>\n<input type=hidden name=doit value=edit_map>\n<input type=hidden name=sequence value=5>\n<input type=hidden name=spec_map_id>\n<input type=hidden name=sel_ctg_id>\n<input type=hidden name=srcspec_id>\n<input type=hidden name=dstspec_id>\n"); 
      out.print(topLevelLink.getIntoForm());
      out.write("\n</form>\n\n<form method=post name=new_map_form action='"); 
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_MAP));
      out.write("'>\n<input type=hidden name=doit value=new_map_with_type>\n<input type=hidden name=sequence value=2>\n<input type=hidden name=map_type>\n"); 
      out.print(topLevelLink.getIntoForm());
      out.write("\n</form>\n\n<form method=post name=spec_edit_form action='"); 
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_TREE));
      out.write("'>\n<input type=hidden name=doit value=view>\n<input type=hidden name=specid>\n"); 
      out.print(topLevelLink.getIntoForm());
      out.write("\n</form>\n\n<form method=post name=export_many_form action='"); 
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_IMPEXP_SPEC));
      out.write("'  TARGET=\"_blank\">\n<input type=hidden name=doit value=''>\n"); 
      out.print(topLevelLink.getIntoForm());
      out.write("\n</form>\n\n"); 
      out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu));
      out.write("\n\n"); 
      out.write("\n"); 
      out.write("\n"); 
      out.write("\n"); 
      out.write("\n\n\n<!-- start footer -->\n\n"); 

    }

    // Ends the Body section opened before the access check, on both the warning path and the
    // console path.
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));
  
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n"); 
    // The server time is written into the page's script and recorded for this page. A failure here
    // is printed and does not stop the footer.
    try { austinTimer.stop(); 
 out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");

        AustinPerformance.update(subMenu, austinTimer.getDiff());
    }
    catch (Throwable t) {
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
    catch (Throwable throwable) {
      // The default error output sends the whole browser window to the static error page.
      String errorMsg = "<script language=\"JavaScript\">\ntop.document.location.href = \""+ Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +"\"\n"+"</script>\n";

      try {
        // Only throwables that are not AustinException are logged here.
        if (!(throwable instanceof AustinException)) {
          Logger.getLogger("jsp.footer").error("Not an AustinException",throwable);
        }
        // print the entire stack trace
        if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) {
          CharArrayWriter cw = new CharArrayWriter(1000); 
 PrintWriter pw = new PrintWriter(cw); 
 throwable.printStackTrace(pw); errorMsg = UtilBean.showError(ctx,cw.toString());
          pw.close(); 
        }
      } 
      catch (Throwable t){ 
      }
      finally {
          // Printed from finally so the error script or trace reaches the page even if building
          // the message failed.
          out.println(errorMsg);
      }
    } 
    finally {
    	try{

    		// The page's database state is cleaned up first. The perf log is then ended and dumped
    		// in a fresh transaction, so the dump does not share a transaction with the page's
    		// work. A failed dump is rolled back and logged.
    		ctx.getDBContext().cleanUp();

            ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));

            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable throwable) {
            ctx.getDBContext().rollback();
            throwable.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback",throwable);
        }
        finally {
            ctx.getDBContext().cleanUp();
        }
 // Pairs with registerJSP at the start of the page.
 FuzaoThread.unregisterThread(); 
    } 
    // Without a recorded forward URL the response is finished here. Otherwise the page output is
    // discarded and the request is forwarded.
    if (null == ctx || null == ctx.getGUIContext() || ! ctx.getGUIContext().isJSPForwardSet()) { 
      out.write("\n"); out.write("\n"); out.write("\n");
      return;
    }

    // Builds the query string from the forward parameters: the first pair gets ? and the rest get
    // &, so {a=1, b=2} gives ?a=1&b=2 in the map's iteration order. Keys and values are appended
    // exactly as stored.
    StringBuffer args = new StringBuffer("");
    HashMap params = ctx.getGUIContext().getJSPForwardParams();
    if ((null != params) && (params.size() > 0)) {
        int i = 0;
        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            if (i == 0) {
                args.append("?" + key +"="+ value+ "");
            } else {
                args.append("&" + key +"="+ value+ "");
            }
            i++;
        }
    }
    out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+args.toString() );
  } 
  catch (Exception ex) {
    // Buffered output is dropped before the page context's exception handling produces the error
    // response.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(ex);
  }
  catch (Error err) {
    // Errors are rethrown unchanged, while any other non-Exception throwable is wrapped in a
    // ServletException.
    throw err;
  }
  catch (Throwable t) {
    throw new ServletException(t);
  }
  finally {
    // Flushes whatever output remains and always hands the page context back to the factory.
    if (out instanceof JspWriterImpl) 
      ((JspWriterImpl)out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
