/*
 * Renders the role editing popup of the security administration pages and carries out the role
 * actions its form posts back. _jspService first gets or creates the session context and sends
 * users who are not signed in to the login page. It then checks view privilege and writes the page
 * head, the session timeout script and the breadcrumb. Next it acts on the doit parameter:
 * add_new_role inserts a role, delete_role preselects one checked role for confirmation,
 * ok_delete_role and delete_roles call deleteRole, and ok_edit_role or add_new_role in popup mode
 * go to a screen access handler. The role table, its screen access view and the button list are
 * written last, followed by performance timing, error handling and an optional forward;
 * getInitialParameters and deleteRole pass data through instance fields, so callers pair them
 * under a lock on the page object.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.event.Enqueue;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecRolRoleTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.gui.common.ScreenAccessView;
import austin.security.gui.common.ScreenAccessViewHandler;
import austin.security.gui.interfaces.ISecurityAccessInfoView;
import austin.security.gui.interfaces.ISecurityAccessInfoViewHandler;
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

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

//PopUp for Screen Access Control Menu
public class edit_screen_access_popup extends HttpJspBase {

  /**
   * Set by the first call to _jspx_init; no other shown code reads or writes it.
   */
  private boolean _jspx_initialized = false;

  /**
   * Page object id of this screen. It is used to look up the page URL, page id, title, menu,
   * access flags and performance entry, and it is stored as the page number in user activity
   * records.
   */
  static int subMenu = ResourceList.PAGE_OBJ_EDIT_SCREEN_ACCESS_POPUP;



  static final String cvsHeader =
  "$Header: //depot/dev/release/4_2_0/main/public_html/administration/edit_screen_access_popup.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  //the request object
  HttpServletRequest request = null;
  //AustinContext
  AustinContext ctx = null;
  //determines what to do
  String doit = null;
  //to display role_name
  String roleNameField = null;
 //current company
  int companyID;

  //gets passed in request object
  private void getInitialParameters(AustinContext ctx,HttpServletRequest request)
    throws Exception
  {
    // These fields live on the one servlet instance that serves every request, so the values
    // written here are what deleteRole reads back; the callers hold the lock on this page object
    // across both calls.
    this.ctx = ctx;
    this.request = request;
    // The company comes from the signed-in user's data, not from ctx.getCompanyId(); deleteRole
    // uses it both for removing object actions and as part of the role key.
    companyID = ((IUserData)this.ctx.getSecurityContext()).getCompanyId();

    // A missing doit becomes "-1"; deleteRole compares this field with "delete_roles" to choose
    // its final message.
    doit =
    StringUtils.checkString(this.request.getParameter("doit"), "-1");
    roleNameField =
    StringUtils.checkString(this.request.getParameter("role_name"), "");
  } //end-getInitialParameters


  //deletes a role with its object actions and stores a message showing if the role was successfully deleted or not
  private void deleteRole(int roleIDField, String roleNameField) {
    // Text from both steps accumulates here, each part ending in a line break, and the whole text
    // is stored as the showMessage request attribute at the end.
    String showMessage="";
    // The HTML-escaped name goes into the page message, while the raw name goes into the enqueued
    // events.
    String displayRoleName = StringUtils.escapeForHTML(roleNameField);
    // Step one runs in its own transaction: removing the role's object actions is committed or
    // rolled back before the role row itself is touched.
    ctx.getDBContext().useTransaction();
    // Holds the wording used in the messages; it switches to the second wording only after
    // removeObjectActionsForRole returns, so a failure inside that call reports "Problem deleting
    // the security access info".
    String deletemessage = "security access info";
    //delete all role object actions
    try {
        ((ISecurityAccessHandler)ctx.getSecurityContext()).removeObjectActionsForRole(companyID,roleIDField);
        // set the message = role object actions deleted.
        deletemessage = "Access control groups";

        showMessage += "Deleted all the " + deletemessage +
        " for the role: " + displayRoleName + ".<br>";
        ctx.getDBContext().commit();
    }
    catch (Exception ex) {
        ctx.getDBContext().rollback();
        showMessage += "Problem deleting the " + deletemessage +
        " for the role: " + displayRoleName + ".<br>";
    }
    finally {
        // cleanUp runs after both commit and rollback, so the second transaction below starts from
        // a closed state.
        ctx.getDBContext().cleanUp();
    }

    //enqueue
    Enqueue.enQueueRoleObgsDeleted(ctx,
                        "Deleted all the " + deletemessage +
                         " for the role: " + roleNameField,
                        roleNameField);

    //delete role
    GenSecRolRole role = new GenSecRolRole();
    // The role key is built from the given id and the company read in getInitialParameters; no
    // other field of the role object is filled in.
    role.setRoleId(roleIDField);
    role.setCompanyId(companyID);
    // Becomes true only after the delete commits; it decides whether the success text and the
    // role-deleted event follow.
    boolean roleDeleted = false;

    // Step two is a separate transaction, so a failure here leaves the object actions from step
    // one removed and already committed.
    ctx.getDBContext().useTransaction();

    try {
        //delete the necessary role objects
        ((ISecurityAccessHandler)ctx.getSecurityContext()).deleteRole(role);
        ctx.getDBContext().commit();
        roleDeleted = true;
    }
    catch (Exception ex) {
        ctx.getDBContext().rollback();
        showMessage += "Problem deleting the role: " + displayRoleName +
        ".<br>";
    }
    finally {
        ctx.getDBContext().cleanUp();
    }

    if (roleDeleted) {
    showMessage += "Deleted the role: " + displayRoleName + ".<br>";

    //enqueue
    Enqueue.enQueueRoleDeleted(ctx,
                        "Role, " + roleNameField + ", was deleted successfully.",
                        roleNameField);
    }

    // For delete_roles, the accumulated text is replaced by one summary when this role was
    // deleted. Each call stores its own attribute, so after a batch only the last role's text
    // remains: deleting A and then B, where B fails, leaves B's failure text and not A's success.
    if(doit.equals("delete_roles") && roleDeleted) {
        showMessage = "The roles were deleted successfully.";
    }
    // Read back near the end of the page body, where the showMessage attribute is printed.
    request.setAttribute("showMessage",UtilBean.showResult(ctx, showMessage));
  } //end-deleteRole method



  /**
   * Synchronized and repeatable: the first call sets the flag, and later calls change nothing.
   */
  public final synchronized void _jspx_init()
    throws JasperException {
    if (_jspx_initialized == false ) {
      _jspx_initialized = true;
    }
  }
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException{
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // This content type is replaced further down by one built from Const.CHARSET_VALUE; because
      // output is buffered, the response has not been sent yet.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for no error page URL, a required session, an 8192-character buffer and autoflush.
      // The buffer is what lets the later out.clear() and forward calls discard what was written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
        	"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      // These newline writes reproduce template whitespace and carry no logic.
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
      out.write("\n\n");
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n\n");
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
 // These three headers stop browsers and proxies from caching the popup, so each open shows the
 // current role data.
 response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1"); 
response.setHeader("Cache-Control", "no-cache"); 
      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
      AustinContext ctx = null;

      // create/get access to the AustinContext
      synchronized(session) {
           // The lock on the session keeps two simultaneous requests of one session from each
           // creating a context, with one overwriting the other in session scope.
           ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
           if (ctx == null) {
             try {
               // A new context is created by bean instantiation through this class's loader and
               // stored in session scope, so later pages of the session reuse it.
               ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
            } catch (Exception e){
               throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
           }
      }
      out.write('\n');
 // An invalid authentication state sends the user to the login page; before that, the requested
 // URI is validated and stored as the forward URL on the GUI context.
 if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()){
                 HttpServletRequest actionRequest = new FuzaoRequest(request);
                 String gotoURL = ctx.getGUIContext().validateGotoURL(actionRequest.getRequestURI());
                 ctx.getGUIContext().setJSPForwardURL(gotoURL); out.write('\n');
// The buffer is cleared so the forward can replace the response; nothing written so far reaches
// the browser.
out.clear();
           pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+ ("")); //forward
           // Returning skips all page logic, but the outer finally still flushes the writer and
           // releases the page context.
           return;
        }
//catch exceptions
try {
    // The thread is registered with this page's URL; the finally block of this try unregisters it,
    // so the pair matches once this line is reached.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest actionRequest = new FuzaoRequest(request);
    // The perf log is reset before the page timer starts; that timer is ended in the finally block
    // and the log is dumped there.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
//check security to access this page
    boolean noViewAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
        && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
        && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
               ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
        && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
        && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
        && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
        && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
    // Pages flagged for that context are refused when ctx.isAustin() is false.
    boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin());
    if (noViewAccess || austinOnly) {
      // Help pages, whose id starts with HELP_, keep a valid context. For other pages,
      // setValid(false) makes the body print a no-privilege warning instead of the role form.
      if (!(ctx.getPageId(subMenu).indexOf("HELP_") == 0)) {//if it is help, just use this page's menu
         ctx.setValid(false);
      }
    }
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Used only to choose the company stored in the user activity record.
    int companyId = ctx.getCompanyId();
      out.write("\n\n");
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
      out.write('\n');
      // initialTime is read by the closing script to report client-side render time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Starts the server-side timer; it is stopped after the body and its result is reported to
// AustinPerformance.
AustinTimer pageTimer = new AustinTimer();

// The locale parameter is split on underscores into language, country and variant. "en_US" gives
// ("en", "US", "") and "fr" gives ("fr", "", ""); any tokens after the third are ignored.
if (null != actionRequest.getParameter("locale")) {
   String locale = actionRequest.getParameter("locale");
   String myLanguage = "";
   String myCountry = "";
   String myVariant = "";
   StringTokenizer st = new StringTokenizer(locale, "_");
   if (st.hasMoreTokens()) {
      myLanguage = st.nextToken();
      if (st.hasMoreTokens()) {
         myCountry = st.nextToken();
         if (st.hasMoreTokens()) {
            myVariant = st.nextToken();
         }
      }
   }
   ctx.getLocaleContext().setLocale(new Locale(myLanguage, myCountry, myVariant));
}

// log the page visit when user activity logging is switched on
if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
   int sessionUserId   = ((IUserData)ctx.getSecurityContext()).getUserId();
   // When ctx.isAustin() is true, the record takes the company from ctx.getCompanyId() instead of
   // the user's own company.
   int sessionCompanyId = ctx.isAustin()?companyId:((IUserData)ctx.getSecurityContext()).getCompanyId();
   GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(sessionUserId, sessionCompanyId, subMenu, new Date()));
}

ctx.getLocalContext().setPage(subMenu);

// The header timer runs until the breadcrumb script has been written.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

 // A display_look parameter rebuilds the look before any style sheet or paragraph is written from
 // it.
 if (null != actionRequest.getParameter("display_look")) {
   ctx.getGUIContext().buildLook(actionRequest.getParameter("display_look"));
 }
      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\n");
      out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\n");
      out.write("Menu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n");
      out.write("</script>\n\n\n");
      out.write('\n');
      out.write('\n');
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write('\n');
      out.write('\n');
      out.print(UtilBean.getAppFont(ctx));
      out.write('\n');
      out.write('\n');
    
  //initialise the running functions that continuously check how much inactive time has elapsed for a session
  //and if necessary warns user and resets session.
  int maxInactiveInterval = StringUtils.checkInt(
             Configuration.getValue("max_inactive_interval"), 1800);
  // The warning fires one sixth of the timeout early. With the 1800-second default, warningTime is
  // 300, the script timers wait (1800 - 300) * 1000 = 1,500,000 ms, and the prompt says 300 / 60 =
  // 5 minutes. Integer division truncates, so a 2000-second timeout gives 333 seconds, shown as 5
  // minutes.
  int warningTime = maxInactiveInterval / 6; // warn about resetting session this number of seconds before time
  
      out.write("\n<script language=\"JavaScript\">\n\n");
      // In the generated script, once the time since the last post reaches the threshold the user
      // is asked to reset. A yes submits reset_session_form and schedules the next check;
      // otherwise the check is scheduled again for the remaining time.
      out.write("\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - warningTime) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(warningTime/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warningTime) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warningTime) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - warningTime) * 1000);
      out.write(")\n        {\n");
      // For browsers other than IE4, a small window is opened and given its own form and confirm
      // prompt, then closed once that script has run.
      out.write("            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(warningTime/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warningTime) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warningTime) * 1000);
      // IE4 gets a hidden iframe as the form target, so the reset request does not replace the
      // page.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warningTime) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warningTime) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
      out.write("<style type=\"text/css\">\n.coolButton");
      out.write("\t{width: 20; height: 20; margin: 1px;}\n");
      out.write("</style>\n\n");
      out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// build the path of the current submenu page HTML;
   StringBuffer html = new StringBuffer();
   StringBuffer tmpHtml = new StringBuffer();
   TopMenu2 menu = ctx.getMenu(subMenu);
   //setup color scheme
   IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

   //write beginning table
   html.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
   // The current page's cell is bold text with no link and takes the full width.
   tmpHtml.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
   tmpHtml.append("<b><font color='#111111'>");
   tmpHtml.append(menu.getMainPageName(ctx));
   tmpHtml.append("</font></b></td>");

   // Each step up the menu tree builds the parent's linked cell and a separator, then appends the
   // cells built so far. The final order therefore runs from the top menu down to this page: for a
   // chain Top, Security, this page, the row reads Top, separator, Security, separator, this page.
   while (menu.getParentMenu() != null) {  //if I haven't reached the main page
       menu = menu.getParentMenu();
       // The top menu, which has no parent, is labelled by its name; intermediate menus are
       // labelled by their main page name.
       String submenuName = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx);
       StringBuffer childHtml = tmpHtml;
       tmpHtml = new StringBuffer();
       tmpHtml.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
       tmpHtml.append(ctx.getPageURL(menu.getMainPageId()));
       tmpHtml.append("'><b><font color='#111111'>");
       tmpHtml.append(submenuName);
       tmpHtml.append("</font></b></a></td>");
       tmpHtml.append("<td valign='middle'>"+colorScheme.getSeparatorImgTag(ctx)+"</td>");
       tmpHtml.append(childHtml);
   }

   html.append(tmpHtml);
   html.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
      out.write("<script language='JavaScript'>\n");
      out.write("\n");
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");
// When the page's add flag is set, the script offers this page to the left frame's last-visited
// list. Each frame level is checked for null, so the script does nothing when the expected frames
// are absent.
if (ctx.getPageAddFlag(subMenu)) { 


  // This markup is JavaScript-escaped below before it is embedded as a quoted string argument.
  String addData = "<a class=popupMenu target=rightframe href=\"" +
  ctx.getPageURL(subMenu) + "\">" +
  "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
  ctx.getPageTitle(subMenu) + "</td></a>";


      out.write("\n");
      out.write("   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n");
      out.write("   var trigoframe = top.frames[0];\n");
      out.write("    if (trigoframe != null)\n");
      out.write("    {\n");
      out.write("        var contentframe = trigoframe.frames[0];\n");
      out.write("        if (contentframe != null)\n");
      out.write("        {\n");
      out.write("           var leftfrm = contentframe.frames[0];\n");
      out.write("           if (leftfrm != null\n");
      out.write("               && leftfrm.LastVisitedModule != null\n");
      out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
      out.write("           {\n");
      out.write("               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(addData));
      out.write("');\n");
      out.write("           }\n");
      out.write("        }\n");
      out.write("    }\n");
 } 
      out.write("\n");
      out.write("\n");
      // The breadcrumb replaces the contents of the parent window's path_of_active_page element
      // when that element exists. Its fixed markup uses only single quotes, so it fits inside the
      // double-quoted script string.
      out.write("if (window.parent)\n");
      out.write("{\n");
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
      out.write("    {\n");
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(html.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n\n");
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

       // The no-privilege warning replaces the whole body. setValid(true) then resets the flag
       // kept in the session context, so the next page starts valid.
       if(!ctx.isValid()){
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1)); 
        out.println("You do not have privilege to access this page.<br>");                             
        out.println(ctx.getGUIContext().getLook().endParagraph());                               
        ctx.setValid(true);                               
       }else{       
      out.write('\n');
      out.write("\n\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("\n");
      // Each helper fills the hidden doit, role_id and role_name fields of
      // chk_role_privileges_form and submits it back to this page; the doit value picks the branch
      // taken on the next request.
      out.write("function ok_edit_role_privileges_form(roleIDField, roleNameField)\n");
      out.write("{\n");
      out.write("  var f = document.chk_role_privileges_form;\n");
      out.write("  f.doit.value=\"ok_edit_role\";\n");
      out.write("  f.role_id.value=roleIDField;\n");
      out.write("  f.role_name.value=roleNameField;\n");
      out.write("  f.submit();\n");
      out.write("  return true;\n");
      out.write("}\n");
      out.write("\n");
      out.write("function new_role_privileges_form()\n");
      out.write("{\n");
      out.write("  var f = document.chk_role_privileges_form;\n");
      // Posts role_id -1. The error text s stays empty, so showFormError is not reached.
      out.write("  f.doit.value=\"add_new_role\";\n");
      out.write("  var s = \"\";\n");
      out.write("  f.role_id.value=\"-1\";\n");
      out.write("  if (s != \"\")\n");
      out.write("  {\n");
      out.write("    showFormError(s);\n");
      out.write("    return false;\n");
      out.write("  }\n");
      out.write("\n");
      out.write("  f.submit();\n");
      out.write("  return true;\n");
      out.write("}\n");
      out.write("\n");
      out.write("function ok_delete_role_privileges_form(roleIDField, roleNameField)\n");
      out.write("{\n");
      out.write("  var f = document.chk_role_privileges_form;\n");
      out.write("  f.doit.value=\"ok_delete_role\";\n");
      out.write("  f.role_id.value=roleIDField;\n");
      out.write("  f.role_name.value=roleNameField;\n");
      out.write("  f.submit();\n");
      out.write("  return true;\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("\n\n");

// Fills the shared fields with this request's values; the delete branches call it again inside the
// lock just before deleteRole.
getInitialParameters(ctx,actionRequest);

BackLink backLink             = new BackLink(actionRequest);
ButtonList list               = new ButtonList();
String showMessage            = null;
// This local doit shadows the field of the same name, and the branches below use the local copy.
String doit                   = StringUtils.checkString(actionRequest.getParameter("doit"), "-1");
String doit2                  = StringUtils.checkString(actionRequest.getParameter("doit2"), "-1");
// The form always posts doit2=popup, so every postback from this page runs in popup mode.
int isPopup                   = doit2.equals("popup")?1:0;

int accessToRole              = Checks.checkRoleId(actionRequest.getParameter("role_id"));
// True when the selected role itself holds the Admin access action. Such a role is not deleted
// through ok_delete_role or delete_roles, and it gets no modify button.
boolean hasAccessToObjectActionForRole = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccessToObjectActionForRole(accessToRole,ObjectActionInfo.Admin__access);
// Gates adding and deleting roles, and also the modify button.
boolean canModifyRoles = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access);

ctx.getCompanyId();
              
String roleName               = StringUtils.checkString(actionRequest.getParameter("role_name"), "");
String roleDesc               = StringUtils.checkString(actionRequest.getParameter("role_desc"), "");

// Only the exact string "true" shows all screens in the privilege view.
boolean viewAll = StringUtils.checkString(actionRequest.getParameter("view_all_screens"), "").equals("true");

// A showRoleInfo of 0 suppresses the role table and form; a privilegesValid of 0 hides the modify
// button.
int showRoleInfo              = 1;
int privilegesValid           = 1;

//Adding a new role
if(doit.equals("add_new_role") && canModifyRoles) {
// The transaction is opened before the name checks; the insert path closes it with commit or
// rollback followed by cleanUp.
ctx.getDBContext().useTransaction();                 
String newRoleName = StringUtils.checkString(actionRequest.getParameter("mRoleName"), "");
String newRoleDesc = StringUtils.checkString(actionRequest.getParameter("mRoleDesc"), "");

// An empty name adds nothing, and the page falls through to the normal display.
if(newRoleName == null || newRoleName.equals("")){
//allow proceeding if no role name is given.
}else {
// ensure that no same role name exists for the current company.
   GenSecRolRole role = GenSecRolRoleTable.getByRoleName(ctx, newRoleName, ((IUserData)ctx.getSecurityContext()).getCompanyId());
   boolean exists = false;
   if (role != null && Checks.isRoleIdValid(role.getRoleId()) ) {
      exists = true;
      out.println(UtilBean.showResult(ctx, "RoleName already exists. Please choose a different RoleName other than:" + StringUtils.escapeForHTML(newRoleName) + "."));
      showRoleInfo = 0;
   }
   if(!exists) {
       try {
          // The id is drawn from the sequence before the insert, so it can become the current role
          // afterwards.
          int tempID = GenSecRolRoleTable.getSequence(ctx);
                            
          GenSecRolRole newobj = new GenSecRolRole();
          newobj.setRoleId(tempID);
          newobj.setRoleName(newRoleName);
          newobj.setRoleDesc(newRoleDesc);
          newobj.setCompanyId(ctx.getCompanyId());

          // The message is built before the insert but printed only after the commit succeeds; on
          // failure the catch prints an error instead.
          showMessage = "New role, " + StringUtils.escapeForHTML(newRoleName) +  ", added successfully.";
          GenSecRolRoleTable.insertAll(ctx,newobj);
          ctx.getDBContext().commit();
          out.println(UtilBean.showResult(ctx, showMessage));
          //enqueue
          Enqueue.enQueueRoleAdded(ctx,
                               "Role, " + newRoleName +
                               ", was added successfully.",
                               newRoleName);
          // continue with the newly added role
          accessToRole    = tempID;
          roleName = newRoleName;
          roleDesc = newRoleDesc;

       } catch (Exception ex) {
           // On failure the insert is rolled back, an error including the exception is shown, and
           // a warning is logged.
           ctx.getDBContext().rollback();
           out.println(UtilBean.showError(ctx,
                              "Problem inserting role: " + StringUtils.escapeForHTML(newRoleName),ex));
           Logger logger = Logger.getLogger("jsp.edit_screen_access_popup");
           logger.warn(ex.toString());
      }finally {
         ctx.getDBContext().cleanUp();
      }
   }
}
}else if(doit.equals("delete_role") ) {
    // delete_role only prepares the confirmation view. It takes the first checked box and makes
    // that role the current one; the delete button is offered further down, and no data changes
    // here.
    String[] getValues = actionRequest.getParameterValues("role_chkbox");
    if(getValues != null) {
        try {
            int count = getValues.length;
            int chosenRoleID = Checks.checkRoleId(null);
            String chosenRoleName = "";
            // Each checkbox value has the form "id#name", so "42#Clerks" yields role id 42 and the
            // name "Clerks". A value without exactly two tokens, such as a name containing "#",
            // leaves the id at what Checks.checkRoleId returns for null and the name empty.
            StringTokenizer st = new StringTokenizer(getValues[0],"#");
            if(st.countTokens() == 2){
                chosenRoleID   = Checks.checkRoleId(st.nextToken());
                chosenRoleName = st.nextToken();
            }
            accessToRole = chosenRoleID;
            roleName = chosenRoleName;
        } catch (Exception e) {
        }
     }
} else if(doit.equals("ok_delete_role") && canModifyRoles && !hasAccessToObjectActionForRole) {
    // The lock on the page object keeps another request from replacing the shared fields between
    // getInitialParameters and deleteRole.
    synchronized(this) {
        getInitialParameters(ctx,actionRequest);
        deleteRole(accessToRole,roleName);
    }
    // The role table is hidden after a delete attempt; the outcome is shown from the showMessage
    // attribute.
    showRoleInfo = 0;
} else if( doit.equals("delete_roles") && canModifyRoles ) {
    //delete these roles
    String[] getValues = actionRequest.getParameterValues("role_chkbox");
    // Batch delete over every checked box, using the same id#name format.
    if(getValues != null) {
        try {
            int count = getValues.length;
            int chosenRoleID = Checks.checkRoleId(null);
            String chosenRoleName = "";
            showMessage = "";
            for(int i=0;i<count;i++) {
                StringTokenizer st = new StringTokenizer(getValues[i],"#");
                if(st.countTokens() == 2){
                   chosenRoleID   = Checks.checkRoleId(st.nextToken());
                   chosenRoleName = st.nextToken();
                   // Roles that hold Admin access are skipped without any message.
                   if(!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccessToObjectActionForRole(chosenRoleID,ObjectActionInfo.Admin__access)) {
                      synchronized(this) {
                         getInitialParameters(ctx,actionRequest);
                         deleteRole(chosenRoleID,chosenRoleName);
                      }
                   }
                   // Set for each well-formed entry, whether deleted or skipped, so the role table
                   // is hidden after the batch.
                   showRoleInfo = 0;
                }
            }
        } catch (Exception e) {
        }
     }
}

// Replaces the local showMessage with the attribute set by deleteRole; it is null when no delete
// ran. Add-role messages were already printed directly.
showMessage = (String)actionRequest.getAttribute("showMessage");
if(null != showMessage)
    out.println(showMessage);
if(showRoleInfo == 1){
//allows editing priviledges for this role
GenSecRolRole role = null;
try {
     // If the lookup throws, "Invalid role." is printed and the role stays null.
     role = ((ISecurityAccessHandler)ctx.getSecurityContext()).getRoleInfo(accessToRole);
}catch(Exception e){
out.println(UtilBean.showError(ctx,"Invalid role.",e));
}

int roleID          = accessToRole;
String storedRoleName = "";
String storedRoleDesc = "";
if (role != null ) {
   storedRoleName   = role.getRoleName();
   storedRoleDesc   = role.getRoleDesc();
}

// In popup mode, an ok_edit_role or add_new_role post is passed to ScreenAccessViewHandler with
// the request, the doit2 value and the role id. The returned message is shown only for
// ok_edit_role.
if(isPopup == 1 && (doit.equals("ok_edit_role") || doit.equals("add_new_role"))){
String[] messages = new String[1];
messages[0] = "";
String[] errors = new String[1];
Object[] params = new Object[3];
params[0] = actionRequest;
params[1] = doit2;
params[2] = new Integer(accessToRole);
try {
             ISecurityAccessInfoViewHandler viewHandler =
             new ScreenAccessViewHandler();

             messages[0] = viewHandler.handleSecurityAccessInfo(ctx,params);

        }catch(Exception e) { out.println(e.toString()); }

    if(!doit.equals("add_new_role")){
                                out.println(UtilBean.showResult(ctx,
                                    messages[0]));
                                }

                                }
// The Role Info table has two columns, label and value; the same bThis array is refilled for each
// row.
int colspan = 2;
                                String[] bThis = new String[colspan];
                                String[] bThisAttr = new String[colspan];

                                TableBean table =
                                new TableBean(actionRequest,ctx,subMenu,"Role Info", colspan, null, null, "");

      out.write("\n\n");
      // The form posts back to this page. Its hidden fields carry doit, doit2, the back link data
      // and the current role id, name and description, so the next request can rebuild the same
      // state.
      out.write("<form method=\"post\" name=chk_role_privileges_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCREEN_ACCESS_POPUP));
      out.write("\" onsubmit='return true'>\n");
      out.write("<input type=hidden name=doit value=''>\n");
      out.write("<input type=hidden name=doit2 value='popup'>\n");
      out.print( backLink.getIntoForm() );
      out.write("\n");
      out.write("<input type=hidden name=role_id value='");
      out.print( roleID );
      out.write("'>\n");
      out.write("<input type=hidden name=role_name value='");
      // The name and description are HTML-escaped because they sit inside single-quoted attribute
      // values.
      out.print( StringUtils.escapeForHTML(roleName) );
      out.write("'>\n");
      out.write("<input type=hidden name=role_desc value='");
      out.print( StringUtils.escapeForHTML(roleDesc) );
      out.write("'>\n");
      out.write("\n");
                                bThis[0]     = "Role Name: ";
                                bThis[1]     = StringUtils.escapeForHTML(roleName);
                                table.addRow(bThis);
                                bThis[0]     = "Role Description: ";
                                bThis[1]     = StringUtils.escapeForHTML(roleDesc);
                                table.addRow(bThis);

      out.write("\n");
      out.write("\n");

// The back button is added first, so it comes before any action buttons in the list.
list.addButton(ctx,backLink); //back

      out.write("\n");
      out.write("\n");

   // For ok_delete_role the privilege view row is left out.
   if(!doit.equals("ok_delete_role")) {


                                  String[] bThis2    = new String[1];
                                  bThis2[0] = "";

                                  final String pageId = null;

                                  // ScreenAccessView receives the doit2 value, the role id and the
                                  // view_all_screens flag, and returns markup that fills one cell
                                  // spanning both columns.
                                  Object[] params2 = new Object[3];
                                  params2[0] = doit2;
                                  params2[1] = new Integer(roleID);
                                  params2[2] = new Boolean(viewAll);

                                  try {
                                                ISecurityAccessInfoView view =
                                  new ScreenAccessView();

                                                bThis2[0] += view.getView(ctx,params2);
                                        }catch(Exception e) {
                                                // If building the view throws, the stack trace is
                                                // printed, a notice replaces the view, and
                                                // privilegesValid drops to 0, which hides the modify
                                                // button.
                                                e.printStackTrace();
                                                bThis2[0] += UtilBean.showResult(ctx,"The Role does not have vaild privileges.");
                                                privilegesValid = 0;
                                        }

                                        String[] bThis2Attr = new String[1];
                                        bThis2Attr[0] = "colspan=2 nowrap align=left";
                                        if(privilegesValid == 0){
                                        bThis2Attr[0] = "colspan=2 nowrap align=left";
                                        } 
                                        bThisAttr[0] = "nowrap colspan=2 align=center";

                                        table.addRow(bThis2, bThis2Attr);

}

// True exactly when doit is delete_role; the confirmation view then offers a delete button whose
// script posts ok_delete_role for this role.
if( ( doit.equals("delete_role") || doit.equals("ok_delete_role") ) && !doit.equals("ok_delete_role") ) { 

list.addButton(UtilBean.getSubmitButtonJS(ctx,
               ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
               "onclick=' ok_delete_role_privileges_form(\"" + roleID + "\", \"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(roleName)) + "\") ; return false'", true));

}
// Viewing, saving or adding a role can offer the modify button, whose script posts ok_edit_role.
if( doit.equals("edit_role") || doit.equals("ok_edit_role") || doit.equals("add_new_role") ){


 boolean hasAccess = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access);
// The button needs a working privilege view, the modify-roles privilege and a role without Admin
// access.
if(privilegesValid==1 && hasAccess && !hasAccessToObjectActionForRole){

list.addButton(UtilBean.getSubmitButtonJS(ctx,
               ctx.getMap(ResourceList.CATALOG_MAP_MODIFY),
               "modify role", "onclick=' ok_edit_role_privileges_form(\"" + roleID + "\", \"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(roleName)) + "\") ; return false'", true));

} }
// new_role shows a save button whose script posts add_new_role with role id -1.
if(doit.equals("new_role")) { 

list.addButton(UtilBean.getSubmitButtonJS(ctx,
               ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
               "save role", "onclick=' new_role_privileges_form() ; return false'", true));

}

      // The table is written before the closing form tag, so any inputs it contains belong to
      // chk_role_privileges_form.
      out.println( table.displayTable() );
      out.write("\n");
      out.write("</form>\n");
}
      out.write("\n\n");
      // The scroller and the button list are written outside the role block, so the back button
      // appears even when the role table is hidden.
      out.println( ctx.getGUIContext().getLook().getScroller(subMenu, list));
      out.write("\n\n");
      out.print( list );
      out.write("\n");
      out.print( TableBean.displayForm(ctx, actionRequest, subMenu) );
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
       }   
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // The closing script reports the client time since initialTime and the server time from
      // pageTimer.
      out.write("\n\n<script>\n");
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");
// Failures while stopping the timer or updating the performance record are caught and printed, so
// they do not fail the page.
try {
    pageTimer.stop();
    out.println("sPerformance += \"[Server (ms): " + pageTimer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, pageTimer.getDiff());
} catch (Throwable t) {
    t.printStackTrace();
}
      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n\n");
 String tdBottomRow = ctx.getGUIContext().getLook().displayBottomRow(subMenu);
      out.println( tdBottomRow );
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
      out.write('\n');
 } catch (Throwable t) {
// By default the error output is a script that sends the top window to the static error page.
String throwableStaticErrorURL = "<script language=\"JavaScript\">\n" +
"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
"</script>\n";
try {
  // Only throwables that are not an AustinException are logged here.
  if (!(t  instanceof AustinException)) {
    Logger.getLogger("jsp" + ".footer").error("Not an AustinException", t);
  }
  // The full stack trace is shown in the page instead of the redirect only when exception_visible
  // is "true" and ctx.isAustin() is true.
  if ("true".equals(Configuration.getValue("exception_visible", ""))  //CONFIGURATION FILE
      && (ctx.isAustin())) {
      CharArrayWriter cur_writer = new CharArrayWriter(1000);
      PrintWriter printWriter = new PrintWriter(cur_writer);
      t.printStackTrace(printWriter);
      throwableStaticErrorURL = UtilBean.showError(ctx, cur_writer.toString());  //TAGLIB UtilBean
      printWriter.close();
  } 
    }
    catch (java.lang.Throwable ex) {
    }
    finally {
    // Any failure while preparing the error output is ignored, and this still prints whichever
    // text was ready.
    out.println(throwableStaticErrorURL);
    }
  }
 finally {
           // Runs after success or error. It closes the page's database work, ends the page timer,
           // then dumps the performance log in its own transaction; a failure there is rolled back
           // and logged, and cleanUp runs once more.
           try { 
          ctx.getDBContext().cleanUp(); 
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu)); 

          ctx.getDBContext().useTransaction(); 
          ctx.getPerfLog().dump();

          ctx.getDBContext().commit(); 
          } catch (Throwable e2) { 
             ctx.getDBContext().rollback(); 
             e2.printStackTrace(); 
             Logger.getLogger("jsp" + ".footer").error("Performance: rollback", e2); 
          }
       finally { ctx.getDBContext().cleanUp();  }
       // Pairs with registerJSP at the start of the page.
       FuzaoThread.unregisterThread();
 } 

//if JSPForwardURL exists in LocalContext, forward
if(ctx != null && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet()){

            // When a forward URL was set on the GUI context during this request, the buffered page
            // is discarded and the request goes to that URL instead.
            StringBuffer urlParams = new StringBuffer("");
            HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();


            if(jspForwardParams != null
            && jspForwardParams.size() > 0
            ){
                int tmpCount = 0;
                // Parameters are appended as a query string, with "?" before the first and "&"
                // before the rest. A map of a=1 and b=2 gives "?a=1&b=2" or "?b=2&a=1", following
                // the HashMap's iteration order.
                for(Iterator j = jspForwardParams.entrySet().iterator();j.hasNext();){
                   Map.Entry tmpEntry = (Map.Entry)j.next();
                   String    tmpName = (String)tmpEntry.getKey();
                   String   tmpValues = (String)tmpEntry.getValue();
                   if(tmpCount == 0){
                      urlParams.append("?" + tmpName + "=" + tmpValues + "");
                   }else{
                      urlParams.append("&" + tmpName + "=" + tmpValues + "");
                   }
                   tmpCount++;
                }
            }
            out.clear();
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + urlParams.toString()); //forward
} else { 
      out.write("\n");
      out.write("\n");
      out.write("\n");
}//end of else
    } catch (Exception ex) {
      // Unhandled exceptions drop the buffered output and go to the container's page exception
      // handling; Errors are rethrown unchanged, and other throwables are wrapped in a
      // ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null)
        pageContext.handlePageException(ex);
    } catch (Error error) {
      throw error;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // The writer is flushed and the page context released on every exit, including the early
      // return to the login page.
      if (out instanceof JspWriterImpl)
        ((JspWriterImpl)out).flush();
      if (_jspxFactory != null)
        _jspxFactory.releasePageContext(pageContext);
    }
  }
}
