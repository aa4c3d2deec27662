/*
 * Serves an HTML frame page whose script builds a browser menu bar from the session's menu tree,
 * keeping only the pages the user may see. _jspService gets or creates the session-scoped
 * AustinContext and forwards to the login page when its security context is invalid. It then
 * checks access to the right-pane page in subMenu and writes markup and JavaScript. renderSubmenus
 * recurses through submenus, calls hasPageAccess for each one, and emits nested Menu and RPMI
 * constructor code; a second menu lists app scripts allowed by the user's roles. On failure a
 * redirect script to the static error page is written, and a finally block ends the performance
 * log and commits or rolls back the DB context before an optional parameterised forward.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.ScriptTypeEnum;
import austin.enum_.gen.UserSettingEnum;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecRsmRoleToScriptMap;
import austin.gendb.GenSecRsmRoleToScriptMapTable;
import austin.interpreter.util.ScriptManager;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.SubMenu2;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.security.interfaces.IUserSettingMgr;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

public class  trigoMain extends org.apache.jasper.runtime.HttpJspBase {

  /**
   * Page object id of this page's right pane, shared by every request: it labels the performance
   * log entries, is stored as the current submenu and is the page checked for view access.
   */
  static int subMenu = ResourceList.PAGE_OBJ_MENU_RIGHT_PANE;

  /**
   * Builds the action id as "PAGE_OBJ_" + id + "__view", so a menu with id "ADMIN" is checked as
   * "PAGE_OBJ_ADMIN__view". The home tab id is granted without a lookup. Any exception from the
   * cast or the lookup is printed and counts as no access.
   */
  public static boolean hasPageAccess (AustinContext ctx, TopMenu2 m) {
      String page_id = "PAGE_OBJ_" + m.getId() + "__view";

    try {
		if (m.getId().equals("DEFAULT_LAYOUT_HOME_TAB") ||
            ((ISecurityAccessHandler)(ctx.getSecurityContext())).hasAccess(ObjectActionInfo.getObjectActionId(page_id))) {
            return true;
        }
    } catch (Exception e) {
        e.printStackTrace();
        return false;
    }
    return false;
  }

  /**
   * Submenu entries must also be TopMenu2 instances, since the id is read through a cast. Unlike
   * the top-menu overload, the id gets no "PAGE_OBJ_" prefix, only the "__view" suffix.
   */
  public static boolean hasPageAccess (AustinContext ctx, SubMenu2 sm) {
    String page_id = ((TopMenu2)sm).getId() + "__view";
	// Pages flagged Austin-only are hidden unless the user's company id is 1. This test runs
	// before the try, so exceptions here reach the caller instead of meaning no access.
	if (ctx.getPageAustinOnlyFlag(((TopMenu2)sm).getId()) && !(((IUserData)(ctx.getSecurityContext())).getCompanyId() == 1)) return false;
    try {
		// The sign-out page is shown whatever the permission lookup says, as long as it passed the
		// Austin-only test above.
		if (((TopMenu2)sm).getId().equals("PAGE_OBJ_SIGN_OUT") ||
            ((ISecurityAccessHandler)(ctx.getSecurityContext())).hasAccess(ObjectActionInfo.getObjectActionId(page_id))) {
            return true;
        }
    } catch (Exception e) {
        e.printStackTrace();
        return false;
    }
    return false;
  }

  /**
   * Returns either an empty string or ", (function () { var menu = new Menu(); ... return menu;
   * })()". The leading comma lets the caller paste the result straight in as the next constructor
   * argument of a MenuButton or RPMI. The parent argument is the menu one level up, and the
   * recursive call passes tm in that role.
   */
  private static String renderSubmenus (AustinContext ctx, TopMenu2 tm, TopMenu2 parent) throws Exception {
    StringBuffer s = new StringBuffer(500);
    boolean m = false;
    Vector v = tm.getSubMenus();
    // When nested (parent non-null), the loop walks a copy of tm's submenu Vector instead of the
    // Vector that getSubMenus returned.
    if (parent != null) {
        Vector copy = new Vector(v.size() + 1);
        copy.addAll(v);
        v = copy;
    }

    Iterator<SubMenu2> it = v.iterator();
    while (it.hasNext()) {
        SubMenu2 sm = it.next();
        // Entries whose page add flag is off or whose view access is denied emit nothing at all.
        if (!ctx.getPageAddFlag(sm.getPageId()) || !hasPageAccess(ctx, sm)) continue;

        // The Menu wrapper is opened only on the first visible entry. A list with every entry
        // filtered out therefore yields "", and the caller drops the button.
        if (!m) {
            s.append(", (function () {\n");
            s.append("var menu = new Menu();\n");
            m=true;
        }
        // An entry becomes a cascading item only if all three hold: it is not the caller's own
        // menu, which stops it recursing back one level; it has at least one submenu; and its page
        // show flag is set. Its children, rendered recursively, become the RPMI's fourth argument.
        if (sm != parent && ((TopMenu2)sm).getSubMenus() != null && ((TopMenu2)sm).getSubMenus().size() > 0 && ((TopMenu2)sm).getPage().getShowFlag()) {
            s.append("var menuItem = new RPMI('" + StringUtils.escapeForJS(((TopMenu2)sm).getMainPageName(ctx)) + "', '" + ctx.getPageURL(sm.getPageId()) + "', ''");

            s.append(renderSubmenus(ctx, (TopMenu2)sm, tm).toString());
            s.append(");\n");
            s.append("menuItem.target='rightframe';\n");
            s.append("menu.add(menuItem);\n");
            continue;
        }

        // Leaf entry: display name escaped for JavaScript, page URL, empty icon, opened in the
        // right frame.
        s.append("var menuItem = new RPMI('" + StringUtils.escapeForJS(((TopMenu2)sm).getMainPageName(ctx)) + "', '" +  ctx.getPageURL(sm.getPageId()) + "', '');\n");
        s.append("menuItem.target='rightframe';\n");
        s.append("menu.add(menuItem);\n");
        // The emitted script compares the entry's escaped name with "Signout". When they match, it
        // adds the separator ms and an Exit item calling exitApp, both defined in the page script,
        // after that entry.
        s.append("var exitNext = \"" + StringUtils.escapeForJS(((TopMenu2)sm).getMainPageName(ctx)) + "\";\n");
        s.append("if (exitNext==\"Signout\"){\n");
        s.append("    var menuItem = new MenuItem();\n");
        s.append("    menu.add(ms);\n");
        s.append("    var menuItem = new MenuItem('Exit', exitApp, '../locales/en_US/images/menu/menu_exit_app.gif');\n");
        s.append("    menu.add(menuItem);\n");
        s.append("}\n");
        s.append("\n");
    }
    // Closes the function wrapper only if it was opened, so the output stays balanced.
    if (m) {
        s.append("return menu;\n");
        s.append("})()\n");
    }
    return s.toString();
  }

  private boolean _jspx_inited = false;
  /**
   * Synchronized one-time initialisation; it only sets the flag.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse  response)
        throws java.io.IOException, javax.servlet.ServletException {

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.jsp.JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The page context gets a session, an 8192-byte buffer and autoflush. The out.clear() calls
      // before each forward below discard output held in that buffer.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");


		    // These headers tell browsers and proxies not to cache the page, so each load reruns
		    // the permission checks.
		    response.setHeader("Pragma", "no-cache");
		    response.setHeader("Expires", "-1");
		    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set earlier with the configured charset. This must
      // happen before any output is committed.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
      austin.context.AustinContext ctx = null;
      // Lookup and creation are synchronized on the session, so that two concurrent requests from
      // one session cannot each create and store their own AustinContext.
      synchronized (session) {
        ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){   
          try {
            ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');
  // Unauthenticated path: the validated request URI is stored as the forward URL on the GUI
  // context, buffered output is dropped and the request goes to the login page. The return comes
  // before the inner try, so the performance log and DB cleanup finally block do not run.
  if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
                        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
                        String url = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
                        ctx.getGUIContext().setJSPForwardURL(url);
      out.write('\n');
      out.clear();
      pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
  return;
    }
  try {
		// Registers this thread under the page URL. The finally block below pairs this with
		// unregisterThread.
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		new FuzaoRequest(request);
		// The log is reset and then started with the label "Page::" + URL. The finally block ends
		// it with the same label, so both strings must stay equal.
		ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                int iError403 = 0;
                // Marks a 403 when the page is not one of the listed exempt pages and the user
                // lacks "<pageId>__view". The exempt tests short-circuit, so no permission lookup
                // is made for the no-privilege and sign-out pages.
                if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                    !((ISecurityAccessHandler)(ctx.getSecurityContext())).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                    subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                    subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                    subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                    iError403 = 1;
                int iAustinOnly = 0;
                if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) {
                    iAustinOnly = 1;
                }
                // Either flag makes the context invalid, except for pages whose id starts with
                // "HELP_". indexOf must be 0, so "HELP_INTRO" is exempt but "ADM_HELP_X" is not.
                if ((iError403!=0 || iAustinOnly != 0) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    ctx.setValid(false);
                }
                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");

    try {
    // The per-user hide-left-pane setting for instance "DEFAULT_INSTANCE", defaulting to false. It
    // decides the body onLoad handler below and the initial state of the Window menu checkbox.
    boolean bHideLeftNavPane = StringUtils.checkBoolean(((IUserSettingMgr)ctx.getSecurityContext()).getUserSettingValue(((austin.enum_.Enum)UserSettingEnum.HIDE_LEFT_NAV_PANE_ENUM).db, "DEFAULT_INSTANCE"), false);

      out.write("\n\n<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(austin.util.Const.CHARSET_VALUE);
      out.write("\">\n<script language=\"JavaScript\" src=\"/js/tools.js\"></script>\n<script language=\"JavaScript\" src=\"/js/rightpane.jsp\"></script>\n<script type=\"text/javascript\" src=\"/js/controller.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n<script language=\"JavaScript\" src=\"/js/modules/utils.js\"></script>\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<style>\n body {\n     border:\t\t0;\n     margin:\t        0;\n     overflow:\thidden;\n     background: ButtonFace;\n}\n</style>\n</head>\n");
     if (bHideLeftNavPane) {
      out.write("\n          <body onLoad=\"hideLeftNavPane()\">\n          ");
     } else {
      out.write("\n          <body>\n          ");
     }
      // The hidden sign-out form is submitted by onbeforeunload, so leaving or closing the window
      // signs the user out. trigoReload clears that handler first so that a reload does not.
      out.write("\n\n<form id=sign_out_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SIGN_OUT));
      // The splash popup is centred in the body: with a body 1000 pixels wide, splashX = 500 - 200
      // = 300. The version text is HTML-escaped before it goes into the script string.
      out.write("\"></form>\n\n<script>\n      window.onbeforeunload =  submitSignout;\ndocument.body.onclick=null;\n\nfunction trigoReload()\n{\n    var handler = window.onbeforeunload;\n    window.onbeforeunload = null;\n    window.location.reload();\n}\n\nfunction submitSignout()\n{\n    document.forms[\"sign_out_form\"].submit();\n}\n\nfunction showSplashScreen()\n    {\n        var splashWidth = 400; // wide\n        var splashHeight = 275; // high\n        var splashX = (document.body.clientWidth/2)-(splashWidth/2);\n        var splashY = (document.body.clientHeight/2)-(splashHeight/2);\n        \n        splashWin = window.createPopup();\n        splashWinDoc = splashWin.document;\n        var versionString = '");
      out.print(austin.util.StringUtils.escapeForHTML("4.2.0.17#01 " + StringUtils.checkString(Configuration.getValue("version_info"))));
      // Every RPMI inherits from a MenuItem whose action opens this.url in the right pane.
      // hideLeftNavPane saves the frameset columns in the global left_frame_col before setting
      // "0,*", and showLeftNavPane restores them, so a show needs an earlier hide. onToggle also
      // saves the choice through an asynchronous GET to the user settings page.
      out.write("';\n        var splashString=\"\"+\n            \"<html>\\n\"+\n            \"<head>\\n\"+\n            \"</head>\\n\"+\n            \"<body marginwidth=0 marginheight=0 leftmargin=0 topmargin=0 rightmargin=0 bottommargin=0 scroll=no bgcolor='#ffffff' text='#000000'>\\n\"+\n            \"\\n\"+\n            \"<table width='400' border='0' cellspacing='0' cellpadding='0' height='275'>\\n\"+\n            \"  <tr>\\n\"+\n            \"    <td><img src='/locales/en_US/images/login/splash42.gif' width='400' height='115'></td>\\n\"+\n            \"  </tr>\\n\"+\n            \"  <tr>\\n\"+\n            \"    <td height='160' bgcolor='#466980'>\\n\"+\n            \"      <table width='400' border='0' cellspacing='0' cellpadding='4' height='160'>\\n\"+\n            \"        <tr>\\n\"+\n            \"          <td align=right valign=top height='15'><font face='arial, sans-serif' size='1' color='#DAE5EC'>Acme Catalog Suite \" + versionString + \" </td>\\n\"+\n            \"        </tr>\\n\"+\n            \"        <tr>\\n\"+\n            \"          <td align=right valign=bottom><font face='arial, sans-serif' size='1' color='#DAE5EC'>Copyright &copy 2001-2003 Acme Software, Inc.\\n\"+\n            \"          <br>All rights reserved. Acme, Acme Software,\\n\"+\n            \"          <br>Acme Catalog Suite, and the Acme logo are trademarks\\n\"+\n            \"          <br>or registered trademarks of Acme Software, Inc.\\n\"+\n            \"          </font>\\n\"+\n            \"          </td>\\n\"+\n            \"        </tr>\\n\"+\n            \"      </table>\\n\"+\n            \"    </td>\\n\"+\n            \"  </tr>\\n\"+\n            \"</table>\\n\"+\n            \"</body>\\n\"+\n            \"</html>\\n\";\n        splashWinDoc.open('text/html', 'replace');\n        splashWinDoc.write(splashString);\n        splashWinDoc.close();\n\n        splashWinBody = splashWinDoc.body;\n        splashWinBody.style.backgroundColor = '#ffffff';\n        splashWinBody.style.border = '1px solid #000000';\n        splashWin.show(splashX, splashY, splashWidth, splashHeight, document.body);\n    }\n\nshowSplashScreen();\n\n// right pane menu item\n// right pane menu item\nfunction RPMI(text, url, sIconSrc, oSubMenu)\n{\n    this.text = text;\n    this.url = url;\n    this.icon = sIconSrc;\n    this.subMenu = oSubMenu;\n}\n\nRPMI.prototype = new MenuItem('', function () {\n    openInRightPane(this.url);\n});\n\nfunction hideLeftNavPane()\n{\n    // alert(\"called hideLeftNavPane\");\n    var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n            var contentframeset = contentframe.document.getElementById(\"topframeset\");\n            if (contentframeset != null)\n            {\n                left_frame_col = contentframeset.cols;\n                contentframeset.cols = \"0,*\";\n            }\n        }\n        \n    }\n}\n\nfunction showLeftNavPane()\n{\n    var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n            var contentframeset = contentframe.document.getElementById(\"topframeset\");\n            if (contentframeset != null)\n            {\n                contentframeset.cols = left_frame_col;\n            }\n        }\n        \n    }\n}\n\nfunction onToggle()\n{\n    if (!this.checked)\n    {\n        showLeftNavPane();\n    }\n    else\n    {\n        hideLeftNavPane();\n    }\n\n    var server = XmlHttp.create();\n    var page_to_submit_to = \"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_USER_SETTINGS));
      // loadMenus uses the XP stylesheet when the user agent contains "xp", and sets show and
      // close delays of 250 ms. The menu code emitted below runs inside this function and uses its
      // mb and ms variables.
      out.write("\";\n    var query_string = \"?doit=submit_just_one&property_to_submit=HIDE_LEFT_NAV_PANE&property_to_submit_value=\" + this.checked;\n    server.Open(\"GET\", page_to_submit_to + query_string, true);\n    server.send();\n}\n\nfunction exitApp()\n{\n    top.parent.opener=top;\n    top.parent.window.close();\n}\n\n</script>\n\n<script>\nfunction loadMenus(){\n\ncontroller = new Controller();\n\nvar agt = navigator.userAgent.toLowerCase();\n\nif (agt.indexOf(\"xp\") != -1)\n{\n    Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n}\nelse\n{\n    Menu.prototype.cssFile = \"/menu4/skins/winclassic.css\";\n}\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n\nvar mb = new MenuBar();\nvar ms = new MenuSeparator();\n\n");
   Iterator it1 = ((ArrayList)ctx.getTopMenus()).iterator();

 while (it1.hasNext()) {
   TopMenu2 tm = (TopMenu2)(it1.next());

  						// A top menu is written only when the user may view it and at least one of
  						// its submenus survived filtering. smStr starts with a comma and becomes
  						// the button's second argument.
  						if (hasPageAccess(ctx, tm)) {
  		    					String smStr = renderSubmenus(ctx, tm, null);
                                                if (smStr != null && smStr.length() != 0) {
  						// Menu names are escaped for JavaScript, like submenu names.
  						out.println("var menuButton = new MenuButton('" + StringUtils.escapeForJS(tm.getName()) + "'" + smStr + ");\n");
  							out.println("mb.add(menuButton);\n");
                                                }
  						}
   }


                // Gathers the user's roles for this company. Any role with admin access unlocks
                // every app script. For the other roles, script names from the role-to-script map
                // go into a set, so a script granted by several roles appears once.
                int user_id = ((IUserData)ctx.getSecurityContext()).getUserId();
                int company_id = ctx.getCompanyId();
                boolean bHasAdmin = false;

                HashSet roleUniqueScriptsArray = new HashSet();
                GenSecRolRole[] aroles = ((ISecurityAccessHandler)ctx.getSecurityContext()).getRolesForUser(user_id, company_id);
                if (aroles != null) {
                    for (int j = 0; j < aroles.length; j++) {
                        int role_id = aroles[j].getRoleId();

                        if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccessToObjectActionForRole(role_id, ObjectActionInfo.Admin__access)) {
                            bHasAdmin = true;
                        } else {
                            GenSecRsmRoleToScriptMap [] map_entries = GenSecRsmRoleToScriptMapTable.getByRoleId(ctx, company_id, role_id);
                            // A role without map entries adds nothing and the loop moves on.
                            if (map_entries == null) continue;

                            for (int i = 0; i < map_entries.length; i++) {
                                roleUniqueScriptsArray.add(map_entries[i].getScriptName());
                            }
                        }
                    }
                }
                ScriptManager scriptManager = new ScriptManager(ctx);
                // Only scripts of the app type are listed, and the app menu button is emitted only
                // if at least one of them is allowed.
                String scriptNames[] = scriptManager.getScriptNames(ScriptTypeEnum.TRIGO_APP_ENUM);
                if (scriptNames != null && scriptNames.length > 0) {
                    StringBuffer str = new StringBuffer();
                    boolean bFoundRole = false;

                    String mName = "" + ctx.getMessage(ResourceList.GENERAL_INFO_TRIGO_APPS, null) + "";

                    for (int i = 0; i < scriptNames.length; i++) {
                        if (bHasAdmin == true || roleUniqueScriptsArray.contains(scriptNames[i])) {
                            bFoundRole = true;
                            // Script names are escaped for the label and URL-encoded for the query
                            // string.
                            str.append("var menuItem = new RPMI('" + StringUtils.escapeForJS(scriptNames[i]) + "', 'custom_page.jsp?script_name=" + StringUtils.escapeForJS(URLEncoder.encode(scriptNames[i], Const.CHARSET_VALUE)) + "', '');");
                            str.append("menuItem.target='rightframe';");
                            str.append("menu.add(menuItem);");
                        }
                    }
                    if (bFoundRole == true) {
                        // The allowed items are wrapped in the same function pattern
                        // renderSubmenus uses, labelled with the localised apps message.
                        out.println("var menuButton = new MenuButton('" + mName + "', (function() {");
                        out.println("var menu = new Menu();");
                        out.println(str.toString());
                        out.println("return menu;");
                        out.println("})()");

                        out.println(");");
                        out.println("mb.add(menuButton);");
                    }
                }
      out.write("\n\n");
      out.write("\n\nvar menuButton = new MenuButton('");
 out.print("" + ctx.getMessage(ResourceList.GENERAL_INFO_WINDOW, null) + "");
      // The Window menu's checkbox starts in the saved hide state, and clicking it runs onToggle.
      out.write("', (function() {\n    var menu = new Menu();\n    var menuItem = new CheckBoxMenuItem('");
 out.print("" + ctx.getMessage(ResourceList.GENERAL_INFO_HIDE_LEFT, null) + "");
      out.write("', ");
      out.print(bHideLeftNavPane);
      out.write(", onToggle);\n    menu.add(menuItem);\n    var menuItem = new MenuItem();\n    menu.add(ms);\n    var menuItem = new MenuItem('");
 out.print("" + ctx.getMessage(ResourceList.GENERAL_INFO_NAV_MAP, null) + "");
      out.write("', '/site_map.jsp', '../locales/en_US/images/menu/menu_navigation_map.gif');\n    menuItem.target='rightframe';\n    menu.add(menuItem);\n    return menu;\n})()\n);\nmb.add(menuButton);\n\n");
      out.write("\n\n    var menuButton = new MenuButton('");
 out.print("" + ctx.getMessage(ResourceList.GENERAL_INFO_HELP, null) + "");
 ctx.getMessage(ResourceList.GENERAL_INFO_RELEASE_NOTES, null);
      // Help menu: help, release notes, support mail and an About item that shows the splash popup
      // again.
      out.write("', (function() {\n    var menu = new Menu();\n    var menuItem = new RPMI('Help',  '../help/help_intro.jsp', '../locales/en_US/images/menu/menu_help.gif');\n    menu.add(menuItem);\n    var menuItem = new RPMI('Release Notes', '../help/help_release_notes.jsp', '../locales/en_US/images/menu/menu_release_notes.gif');\n    menuItem.target='rightframe';\n    menu.add(menuItem);\n    var menuItem = new MenuItem('");
 out.print("" + ctx.getMessage(ResourceList.GENERAL_INFO_EMAIL_SUPPORT, null) + "");
      out.write("', 'mailto:support@acme.example', '../locales/en_US/images/menu/menu_email_support.gif');\n    menu.add(menuItem);\n    var menuItem = new MenuItem();\n    menu.add(ms);\n    var menuItem = new MenuItem('");
 out.print("" + ctx.getMessage(ResourceList.GENERAL_INFO_ABOUT_TRIGO, null) + "");
      // mb.write() draws the bar and must follow every mb.add call; loadMenus runs as soon as the
      // script is parsed.
      out.write("', showSplashScreen);\n    menu.add(menuItem);\n    return menu;\n})()\n);\nmb.add(menuButton);\n\nmb.write();\n\n");
      // The content iframe's onload clears the body click handler and hides the splash popup, so
      // the splash stays up until the main content has loaded.
      out.write("}\n\nloadMenus();\n</script>\n\n<IFRAME name=contentmain id=\"content_main\" application=yes scrolling=no frameborder=\"0\" width=100% height=97% src='/cyvaro/trigo_enterprise.jsp'");
      out.write(" topmargin=0 leftmargin=0 rightmargin=0 bottommargin=0 marginheight=0 marginwidth=0 style='border-right:0' onload=\"document.body.onclick=''; splashWin.hide();\">\n</IFRAME>\n\n</body>\n</html>\n\n\n");
    }  catch (Exception exception) {
        // a failure while rendering the page body is passed on to the error handling below
        throw exception;
    }
      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
 } catch (Throwable ex) { 
		  // By default the error output is a script sending the top window to the static error
		  // page. Exceptions that are not AustinException are logged. When the configured
		  // exception_visible is "true" and the user isAustin, the stack trace is shown instead.
		  // The finally block prints whichever string resulted, even if building the detailed one
		  // failed.
		  String error = "<script language=\"JavaScript\">\n" +
                                 "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                                 + "</script>\n";
		try
		{
			if (!(ex instanceof austin.error.AustinException)) {
		                austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
			}
	    		if ("true".equals(austin.util.Configuration.getValue("exception_visible", ""))
				&& ctx.isAustin())	 
			{
				CharArrayWriter charArrayWriter = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(charArrayWriter);
			    	ex.printStackTrace(pw);
	                        error = UtilBean.showError(ctx, charArrayWriter.toString());
				pw.close();
			}
		} catch (Throwable t) {
		} finally {
  	                out.println(error);
		}
      	  } finally {
		  try {
		      // Clears the page's DB work, ends the performance entry, then dumps the log and
		      // commits it in a fresh transaction. If any step throws, the transaction is rolled
		      // back and the error logged, and cleanUp runs again either way.
		      ctx.getDBContext().cleanUp();
		      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
		      ctx.getDBContext().useTransaction();
		      ctx.getPerfLog().dump();
		      ctx.getDBContext().commit();
                  } 
		  catch (Throwable tt) {
                      ctx.getDBContext().rollback();
		      tt.printStackTrace();
	              austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", tt);
                  } 
		  finally {
		      ctx.getDBContext().cleanUp();
                  }

		  // Removes the registration made before the page work.
		  FuzaoThread.unregisterThread();
      	  }
	// Without a requested forward the response is finished. Otherwise the forward parameters are
	// appended in HashMap iteration order, with "?" before the first and "&" before the rest:
	// {a=1, b=2} could give "?a=1&b=2". Keys and values are inserted as they are.
	if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");
      out.write("\n");
    	return;
  	} else {
	    		StringBuffer urlToForwardTo = new StringBuffer("");
        		java.util.HashMap hm = ctx.getGUIContext().getJSPForwardParams();
            		if (null != hm && hm.size() > 0) {
                	    int i = 0;
        	    	    for (Iterator iter = hm.entrySet().iterator(); iter.hasNext(); i++) {
            		       Map.Entry entry = (Map.Entry) iter.next();
                           String key = (String) entry.getKey();
                           String value = (String) entry.getValue();
    	           if (i == 0) //for the first parameter, put a question mark
                                urlToForwardTo.append("" + "?" + key + "=" + value + "");
    	           else //for all the next parameters, put the ampersand
                                urlToForwardTo.append("" + "&" + key + "=" + value + "");
                    }
            	    }
			    // Buffered page output is dropped so that only the forward target's output reaches
			    // the client.
			    out.clear();
                   pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + urlToForwardTo.toString() + "");
    	}
    } catch (Exception e) {
        // Exceptions escaping the page drop any buffered output and go to the container's page
        // exception handling. Errors are rethrown unchanged, and any other Throwable is wrapped in
        // a ServletException.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(e);
    } catch (Error e) {
        throw e;
    } catch (Throwable t) {
        throw new ServletException(t);
    } finally {
      // Flushes remaining output and returns the page context to the factory, whatever path the
      // request took.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
