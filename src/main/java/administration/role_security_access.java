/*
 * Serves the role security access administration page. It loads or creates the session context,
 * sends users who are not logged in to the login page, and checks the page's view privilege. It
 * then acts on the "doit" request parameter: it can add a role, update a role's name, description
 * and access, delete one or several roles, or remove a role's locale mapping. Finally it renders
 * the role details, the group-specific and system-wide access tables and the locale mappings, with
 * only the buttons the user may use. deleteRole reports back through the "showMessage" request
 * attribute, which the page body prints later. The instance fields are shared by
 * getInitialParameters, deleteRole and the body, so getInitialParameters must run before
 * deleteRole.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.error.AustinException;
import austin.event.Enqueue;
import austin.gendb.GenSecCmaCapRoleObjectMap;
import austin.gendb.GenSecCmaCapRoleObjectMapTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.gendb.GenSecOacObjectAction;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.gendb.GenSecRatRoleAttributes;
import austin.gendb.GenSecRatRoleAttributesTable;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecRolRoleTable;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.gendb.GenSecUrmUserRoleMap;
import austin.gendb.GenSecUrmUserRoleMapTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.ObjectTypeInfo;
import austin.security.gui.common.SecurityAccessInfoView;
import austin.security.gui.common.SecurityAccessInfoViewHandler;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.LocaleUtils;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Implements SingleThreadModel, so the container runs at most one request at a time on an
 * instance; this matters because deleteRole and getInitialParameters read and write the instance
 * fields below rather than locals.
 */
public class role_security_access extends org.apache.jasper.runtime.HttpJspBase implements javax.servlet.SingleThreadModel {

  /**
   * Key of this page in ResourceList; used for the view-privilege check, the breadcrumb menu, the
   * page title, performance log keys, activity logging and every TableBean built below.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/role_security_access.jsp#2 $";
  static final String cvsTagName = "$Name:  $";


 /**
  * Holds the wrapped request passed to getInitialParameters; deleteRole reads and rewrites its
  * "showMessage" attribute, so it must be set before any deletion runs.
  */
 HttpServletRequest request = null;
 /**
  * Field copy of the session context, separate from the local ctx declared in _jspService;
  * deleteRole uses only this field.
  */
 AustinContext ctx = null;
 /**
  * Current action code, "-1" when the parameter is absent; deleteRole compares it to
  * "delete_roles" to decide how its message is worded.
  */
 String doit = null;
 /**
  * Company used by deleteRole when removing object actions and building the role to delete; set
  * from the context at 138 and again at 655.
  */
 int companyID;
 /**
  * Role name echoed into hidden form fields and page titles; the body and getInitialParameters
  * both assign it, and the later assignment wins.
  */
 String roleNameField = null;
 /**
  * Prefix shared by getCheckBoxName and therefore by every access checkbox name that buildAccess
  * looks up.
  */
 static final String sPREFIX = "obg_cb";
 /**
  * Return the name of the checkbox to be associated to the object group
  * and action
  * @param actionName The action name, like "Category__create"
  * @param objectGroupId The object group id as a string, like "101"
  * @return The name for the checkbox, like "obg_cb_101_Category__create"
  */
 static String getCheckBoxName(String actionName, String objectGroupId)
 {
     // buildAccess rebuilds this exact string for each action to find its checkbox, so the order
     // prefix, group id, action name must stay the same in both places.
     return sPREFIX + "_" + objectGroupId + "_" + actionName;
 }

 /**
  * Returns those actions from pobjActions whose checkbox for the given object group arrived with
  * value "on", keeping their input order; for example actions A and B with only obg_cb_7_B=on in
  * the request give [B]. An empty input array or no checked boxes gives an empty array.
  */
 static GenSecOacObjectAction[] buildAccess(
         GenSecOacObjectAction[] pobjActions,
         String pObjectGroupId,
         HttpServletRequest pRequest)
 {
     // Capacity set to the input length, the largest possible result.
     ArrayList alActions = new ArrayList(pobjActions.length);
     for (int i = 0; i < pobjActions.length; i++)
     {
         GenSecOacObjectAction objAction = pobjActions[i];
         // Unchecked checkboxes are not submitted, so getParameter returns null and
         // "on".equals(null) is false rather than throwing.
         if
         (
             "on".equals
             (
                 pRequest.getParameter
                 (
                     getCheckBoxName
                     (
                         objAction.getName(),
                         pObjectGroupId
                     )
                 )
             )
         )
         {
             alActions.add(objAction);
         }
     }
     // Passing a typed zero-length array makes toArray return a GenSecOacObjectAction[], so the
     // cast from the raw list succeeds.
     return (GenSecOacObjectAction[])alActions.toArray(new GenSecOacObjectAction[0]);
 }


  /*
   ************************************************************************
   *************** ACTUAL WORK ********************************************
   ************************************************************************
   */

  private void   getInitialParameters(
      AustinContext ix_ctx,
      HttpServletRequest ix_request
  ) throws Exception {

      // Copies the context and the wrapped request into fields so deleteRole, which takes only an
      // id and a name, can reach them later.
      this.ctx                  = ix_ctx;
      this.request              = ix_request;

    companyID              = ctx.getCompanyId();
    // A missing "doit" becomes "-1", the value the body treats as "no action requested".
    doit                  = StringUtils.checkString(request.getParameter("doit"), "-1");
    // Defaults to an empty string, whereas the body uses "-1" at 661; the body calls this at 673,
    // after its own lookup, so this value overwrites the one computed there.
    roleNameField         = StringUtils.checkString(request.getParameter("roleNameField"), "");
  }

  /**
   * Deletes a role only when no user mappings and no access mappings point to it. It first removes
   * the role's object actions and then deletes the role, each in its own transaction. Otherwise it
   * explains why the role was kept. Text is appended to any existing "showMessage", so repeated
   * calls during "delete_roles" build up one combined message.
   */
  private void deleteRole(int pRoleID, String pRoleName) {
    //
    // Before deleting the role, check that:
    //   1. There are no users attached to it
    //   2. There are no access mappings attached to it
    //
    String
        showMessage = ( String ) request.getAttribute("showMessage"),
        strDetailedMessage =  null != showMessage ? showMessage : "";
    // The HTML-escaped name is used in the page messages; the queued events below get the raw
    // pRoleName.
    String sRoleName = StringUtils.escapeForHTML( pRoleName );

    //
    // 1. Check for the users mapped to the role
    //

    GenSecUrmUserRoleMap[] userRoleMap = new GenSecUrmUserRoleMap[0];
    // Both arrays start empty, so if a lookup in the try block below throws, they keep their
    // previous value and the checks after the block see them as empty.
    GenSecCmaCapRoleObjectMap[] roleAccessMap = new GenSecCmaCapRoleObjectMap[0];
    // Counts only the mapped users the caller may see, for the message link; the decision to
    // delete uses the raw mapping length instead.
    int iUserCount = 0;
    // One try block wraps both lookups, and any exception is swallowed by the empty catch at its
    // end.
    try {
      userRoleMap = GenSecUrmUserRoleMapTable.getByRole( ctx, pRoleID );
      for ( int i = 0; i < userRoleMap.length; i++ ) {
        GenSecUrmUserRoleMap aUserRoleMap = userRoleMap[ i ];
        int iUserWhoseInfoToBeDisplayedId = aUserRoleMap.getUserId();

        // Caller's company, taken from the security context; it is read again on each pass of the
        // loop.
        int iMyCompanyId = ( (IUserData) ( ctx.getSecurityContext() ) ).getCompanyId();
        int iCurrentCompanyId = -1;

        GenSecScuUser aUserWhoseInfoToBeDisplayed = new GenSecScuUser();
        // A failed user lookup is ignored and leaves the empty placeholder object; a null result
        // skips this user entirely.
        try {
          aUserWhoseInfoToBeDisplayed =
              GenSecScuUserTable.getById( ctx, iUserWhoseInfoToBeDisplayedId );
        } catch ( Exception e1 ) { /*Do nothing.*/ }

        // Users named with the reserved root account name in the literal here are never counted.
        if ( ( null != aUserWhoseInfoToBeDisplayed )
            && !( aUserWhoseInfoToBeDisplayed.getUsername().equals( "trigo_root" ) ) ) {
          iCurrentCompanyId = aUserWhoseInfoToBeDisplayed.getCompanyId();
          // Company 1 sees users of every company. For example, a caller in company 5 with mapped
          // users in companies 5, 5 and 9 counts 2; a caller in company 1 counts 3.
          if ( ( iCurrentCompanyId == iMyCompanyId ) || ( iMyCompanyId == 1 ) ) {
            iUserCount++;
          }
        }
      }

      // The access mappings are loaded only after every user mapping has been examined.
      roleAccessMap = GenSecCmaCapRoleObjectMapTable.getByRole( ctx, pRoleID );

    } catch ( Exception e1 ) {
    }

    // The null checks also cover the table lookups returning null instead of an array.
    boolean bMapIsEmpty = ( null == userRoleMap ) || userRoleMap.length <= 0;
    boolean bAccessMapIsEmpty = ( null == roleAccessMap ) || roleAccessMap.length <= 0;

    // Any user mapping blocks deletion, even one the caller cannot see, because this test uses the
    // raw map length and not iUserCount.
    if ( bMapIsEmpty && bAccessMapIsEmpty ) {
      //
      // 2. Delete the role's access info, then the role itself
      //

      //
      // 2.a. Delete the Caps_Roles_Objects associated with the role
      //
      String sAccessMessage = "security access info";
      boolean bAccessDeleted = false;
      // Separate transaction for the access removal; it is committed before the role deletion
      // starts, so if the role deletion later fails, the removed access stays removed.
      ctx.getDBContext().useTransaction();
      try {
        ISecurityAccessHandler securityHandler =
            (ISecurityAccessHandler) ( ctx.getSecurityContext() );
        // Uses the companyID field, so the field must hold the company of the role being deleted.
        securityHandler.removeObjectActionsForRole(companyID, pRoleID);
        // The wording changes only after removeObjectActionsForRole returns, so the failure
        // message below still uses the first wording.
        sAccessMessage = "Access control groups";
        strDetailedMessage += "Deleted all the " + sAccessMessage +
            " for the role: " + sRoleName + ".<br>";
        ctx.getDBContext().commit();
        bAccessDeleted = true;
      }
      catch ( Exception ex ) {
        ctx.getDBContext().rollback();
        strDetailedMessage += "Problem deleting the " + sAccessMessage +
            " for the role: " + sRoleName + ".<br>";
      }
      finally {
        // cleanUp runs in finally, after either commit or rollback.
        ctx.getDBContext().cleanUp();
      }

      // This event is queued whether or not the access removal above succeeded.
      Enqueue.enQueueRoleObgsDeleted( ctx,
                                      "Deleted all the " + sAccessMessage +
                                      " for the role: " + pRoleName, pRoleName );

      //
      // 2.b. Delete the role
      //
      GenSecRolRole role = new GenSecRolRole();
      // Only the id and the company are set on the role object passed to deleteRole.
      role.setRoleId( pRoleID );
      boolean bRoleDeleted = false;
      role.setCompanyId( companyID );
      // Second, independent transaction for the role row itself.
      ctx.getDBContext().useTransaction();
      try {
        ISecurityAccessHandler securityHandler =
            (ISecurityAccessHandler) ( ctx.getSecurityContext() );
        securityHandler.deleteRole(role);
        ctx.getDBContext().commit();
        bRoleDeleted = true;
      }
      catch ( Exception ex ) {
        ctx.getDBContext().rollback();
        strDetailedMessage += "Problem deleting the role: " + sRoleName + ".<br>";
      }
      finally {
        ctx.getDBContext().cleanUp();
      }
      // The success line and the "role deleted" event are emitted only after the commit succeeded.
      if ( bRoleDeleted ) {
        strDetailedMessage += "Deleted the role: " + sRoleName + ".<br>";
        Enqueue.enQueueRoleDeleted( ctx, "Role, " + pRoleName +
                                    ", was deleted successfully.", pRoleName );
      }

      // During "delete_roles", a fully successful deletion replaces this call's lines with the
      // message from before the call plus one line. For example, "A.<br>" becomes "A.<br>Deleted
      // the role: X.<br>", without the access line.
      if ( doit.equals( "delete_roles" ) && bRoleDeleted && bAccessDeleted ) {
          strDetailedMessage = ( null != showMessage ? showMessage : "" ) +
              "Deleted the role: " + sRoleName + ".<br>";
      }
    }

    else if ( !bMapIsEmpty ) {
      // When every mapped user is hidden from the caller, the text reads "No users" even though
      // deletion is still refused.
      String userCountMsg = "No users";
      if ( iUserCount >= 1 ) {
        // The name is escaped for JavaScript and then for HTML because it sits in a JavaScript
        // string inside an HTML onClick attribute; the link sends the parent frame to the
        // users-for-role page.
        userCountMsg = "<a href='' onClick=\"parent.location='" +
            Tools.getURL( ctx, ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE ) +
            "?doit=display_users_for_role&" +
            "role_id=" + pRoleID + "&" +
            "role_name=" + StringUtils.escapeForHTML( StringUtils.escapeForJS( pRoleName ) ) +
            "'; return false;\" >";
      }
      // Closes the link opened above, with singular or plural wording; for a count of 0 no link
      // was opened, so nothing is closed.
      if ( iUserCount == 1 ) {
        userCountMsg += iUserCount + " user" + "</a>";
      }
      else if ( iUserCount > 1 ) {
        userCountMsg += iUserCount + " users" + "</a>";
      }

      strDetailedMessage += "Problem deleting the role: " + sRoleName + ". " +
          userCountMsg + " associated with the role. Please delete all the " +
          "users associated with the role before deleting the role itself.<br>";
    }
    else if ( roleAccessMap.length > 0 ) {
      // Reached only when no users are mapped but access mappings remain.
      strDetailedMessage += "Problem deleting the role: " + sRoleName + ". " +
          "Please delete the Access Priviledge Mappings associated with this role " +
          "before deleting the role itself.<br>";
    }

    // Written back even when nothing was appended; the body prints it later unless the action is
    // "add_new_role".
    request.setAttribute( "showMessage", strDetailedMessage );
  }

  private boolean _jspx_inited = false;


  /**
   * Synchronized, and the flag makes the body run only on the first call.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Request entry point. It sets up the page context, resolves the session context and handles
   * login, the privilege check and the page header. It then runs the action and renders the body
   * inside an inner try whose finally always releases the database context and writes the
   * performance log. Last, it forwards when the GUI context asks for a forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // These start as null so the outer finally can test what was created before a failure.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type is set again at 363 with the configured charset.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Creates the page context with a session, an 8192-character buffer and autoflush enabled.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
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
      out.write("\n\n\n");
      out.write("\n\n");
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
      // The three no-cache headers make the browser fetch the role data again instead of showing
      // an old copy after an edit.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
 // This local shadows the ctx field; the field is filled only later, by getInitialParameters.
 AustinContext ctx = null;
 // Locking on the session makes concurrent requests of one session share a single context instead
 // of each creating one.
 synchronized( session )
              {
                    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                    if( null == ctx )
                    {
                        try
                        {
                            // Instantiated through this class's loader; a failure is rethrown as a
                            // ServletException naming the class.
                            ctx = (AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader()
                            , "austin.context.AustinContext");
                        }
                        catch(Exception e)
                        {
                            throw new javax.servlet.ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
                        }
                        // Stored in session scope, so later requests of the session reuse it.
                        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                    }
              }

      out.write("\n");

{
    // An unauthenticated user is sent to the login page. The requested URL is saved as the forward
    // target first, so the login page can send the user back here.
    if (!(((ISecurityAuthenticationHandler) (ctx.getSecurityContext())).isValid()))
    {

        // The login URL is taken from the wrapped request.
        HttpServletRequest req 
            = new FuzaoRequest(request);

        // determine from which page user came to log in
        String 
            sGotoURL = ctx.getGUIContext().validateGotoURL(req.getRequestURI());

        // store the extracted goto URL
        ctx.getGUIContext().setJSPForwardURL(sGotoURL);
        
        out.write("\n");
// The buffered output is cleared because a forward needs an empty, uncommitted response.
out.clear();
        pageContext.forward(Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) + "");

        return;
    }
}
// The catch of this inner try turns any failure into an error page script, and its finally always
// cleans up the database context, stores the performance log and unregisters the thread.
try {

  // Registers the page URL for the current thread; paired with unregisterThread at 1411.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
  FuzaoRequest myrequest = new FuzaoRequest(request);


      // The performance log is reset and a page-wide span is opened; it is closed at 1398.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

// The page is denied when the user lacks the "<pageId>__view" object action, unless subMenu is one
// of the exempt pages listed here.
boolean invalidUser = 
    subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !(
    ((ISecurityAccessHandler)(ctx.getSecurityContext())).hasAccess(
    ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
    && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY 
    && subMenu != ResourceList.PAGE_OBJ_RENDERER
    && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
    ;


// Pages flagged by getPageAustinOnlyFlag are also denied when ctx.isAustin() is false.
boolean nonAustinUser = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

// Page ids starting with "HELP_" are never denied. Clearing the valid flag makes the body at 616
// print a warning instead of the page and then set the flag back.
if (( invalidUser || nonAustinUser ) && ctx.getPageId(subMenu).indexOf("HELP_") != 0){
  ctx.setValid( false );
}

ctx.getGUIContext().setCurrentSubMenu(subMenu);

// Company id used for the object group query at 946 and for activity logging.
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
      // initialTime is read by the footer script to measure client-side rendering time.
      out.write("\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


// Measures server time from here; it is stopped at 1345.
AustinTimer at = new AustinTimer();

   // The locale parameter is split on underscores into language, country and variant, and missing
   // parts stay empty. For example, "de_CH" gives Locale("de","CH",""); tokens after the third are
   // ignored.
   if( null != myrequest.getParameter( "locale"))
        { 
          String localeparam = myrequest.getParameter("locale");
          String country = ""; //$NON-NLS-1$
          String language= ""; //$NON-NLS-1$
          String variant = ""; //$NON-NLS-1$
          StringTokenizer st = new StringTokenizer (localeparam,"_"); //$NON-NLS-1$
          if ( st.hasMoreTokens() )
          {
              language = st.nextToken();
              if ( st.hasMoreTokens() )
              {
                  country = st.nextToken();
                  if ( st.hasMoreTokens() )
                  {
                      variant = st.nextToken();
                  }
              }
          }
          ctx.getLocaleContext().setLocale( new Locale(language,country,variant) );
        }



    // The lowest bit of the user's log flag enables activity logging; a flag of 3 logs this visit,
    // 2 does not.
    if( ( 1 & ((( IUserData ) ( ctx.getSecurityContext() ) ).getLogFlag() )) == 1 )
    { int userId      = (( IUserData ) ( ctx.getSecurityContext() ) ).getUserId();
      // When ctx.isAustin() is true the entry is logged under the context's company, otherwise
      // under the user's own company.
      int companyId_    = ctx.isAustin() ? companyId : ((IUserData) (ctx.getSecurityContext())).getCompanyId();
      GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(
        userId, companyId_, subMenu, new Date()));
    }

ctx.getLocalContext().setPage(subMenu);

ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// When given, display_look rebuilds the look before any styled header is written.
String display_look = myrequest.getParameter("display_look");
if ( null != display_look ) ctx.getGUIContext().buildLook( display_look );



      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");

// maxidle is the session timeout in seconds, 1800 by default, and clp is one sixth of it. With
// 1800, clp is 300: the warning fires after (1800-300)*1000 = 1,500,000 ms and says 5 minutes.
int maxidle = StringUtils.checkInt( Configuration.getValue("max_inactive_interval"), 1800);
int clp =  maxidle / 6; 

      // If the warning timer fires early, it is set again for the remaining time. IE4 resets the
      // session by submitting a form to a hidden iframe; other browsers open a small popup that
      // asks and submits. Both then restart the timer.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxidle-clp) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( clp/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxidle-clp) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxidle-clp) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxidle-clp) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( clp/60 );
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxidle-clp) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxidle-clp) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxidle-clp) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxidle-clp) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");





    // Builds the breadcrumb path from the current menu item up through its parents.
    StringBuffer pathBuffer = new StringBuffer();
    StringBuffer linkBuffer = new StringBuffer();
    
    TopMenu2 muItem = ctx.getMenu( subMenu );
    IColorScheme colors = ctx.getGUIContext().getColorScheme(muItem.getColorSchemeName());


    pathBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    linkBuffer.append( "<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    linkBuffer.append( "<b><font color='#111111'>" );
    linkBuffer.append( muItem.getMainPageName( ctx ));
    linkBuffer.append( "</font></b></td>");

    // Each step puts the parent's link and a separator in front of the text built so far, so for a
    // current page C under B under root A the result reads A, B, C.
    while(null != muItem.getParentMenu())
    {
        muItem = muItem.getParentMenu();

        // The topmost menu shows its plain name; every other level shows its main page name.
        String path = ( muItem.getParentMenu() == null ) ?
                                    muItem.getName() :
                                    muItem.getMainPageName( ctx );

        // The previous chain is kept in tmpBuffer and appended after the new link; that is how
        // each parent is added at the front.
        StringBuffer tmpBuffer = linkBuffer;
        linkBuffer = new StringBuffer();
        linkBuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe"
                + " href='" + ctx.getPageURL(muItem.getMainPageId()) + "'"
                 + ">"
                + "<b><font color='#111111'>"
                + path 
                + "</font></b></a></td>" );
        linkBuffer.append("<td valign='middle'>"
                + colors.getSeparatorImgTag( ctx ) 
                + "</td>" );
        
        linkBuffer.append( tmpBuffer );
    }

    pathBuffer.append( linkBuffer );
    pathBuffer.append("</tr></table>");


      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
  // For pages with the add flag, emits a script that adds this page to the left frame's
  // last-visited list, but only if the whole frame chain and the list instance exist.
  if ( ctx.getPageAddFlag( subMenu ) ) {
    String s = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
      "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " +
      "onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>" ;
    // The link markup is JavaScript-escaped because it is placed inside a single-quoted JavaScript
    // string.
    out.print("\n   page_bookmark_mylinks_submenu_id = '" + ctx.getPageId(subMenu) + "';\n" +
        "   var trigoframe = top.frames[0];\n" +
        "    if (trigoframe != null)\n" +
        "    {\n" +
        "        var contentframe = trigoframe.frames[0];\n" +
        "        if (contentframe != null)\n" +
        "        {\n" +
        "           var leftfrm = contentframe.frames[0];\n" +
        "           if (leftfrm != null\n" +
        "               && leftfrm.LastVisitedModule != null\n" +
        "               && leftfrm.LastVisitedModule.instance != null)\n" +
        "           {\n" +
        "               leftfrm.LastVisitedModule.instance.addLink('" + subMenu + "', '" + StringUtils.escapeForJS(s) + "');\n" +
        "           }\n" +
        "        }\n" +
        "    }\n");
  }

      // Puts the breadcrumb into the parent window's "path_of_active_page" element, if that
      // element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( pathBuffer.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// A denied page prints only the warning. The flag is reset so the next request is checked again,
// and the footer below is still written.
if (!ctx.isValid()) {
  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning", -1));
  out.println("You do not have privilege to access this page.<br>");
  out.println(ctx.getGUIContext().getLook().endParagraph());
  ctx.setValid(true);
}
else {


      out.write("\n");
      // Each of these client functions sets "doit", and where needed the role id, name and group,
      // on chk_role_privileges_form and submits it back to this page; the add and edit versions
      // first check the name and description fields.
      out.write("\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n\n<script language=\"JavaScript\">\n\nfunction edit_object_group()\n{\n    var f = document.chk_role_privileges_form;\n    f.doit.value=\"ok_edit_role\";\n    f.roleIDField.value=roleIDField;\n    f.roleNameField.value=roleNameField;\n    f.submit();\n    return true;\n\n}\n\nfunction ok_edit_role_privileges_form(roleIDField, roleNameField, obgId)\n{\n    var f = document.chk_role_privileges_form;\n    var s = \"\";\n    s += checkInvalidString(f.mRoleName, \"role name\")\n        + checkText(f.mRoleDesc, \"role description\");\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    f.doit.value=\"ok_edit_role\";\n    f.roleIDField.value=roleIDField;\n    f.roleNameField.value=roleNameField;\n    f.obg_id.value=obgId;\n    f.submit();\n    return true;\n}\n\nfunction new_role_privileges_form()\n{\n    var f = document.chk_role_privileges_form;\n    f.doit.value=\"add_new_role\";\n    var s = \"\";\n    s += checkInvalidString(f.mRoleName, \"role name\")\n        + checkText(f.mRoleDesc, \"role description\");\n    f.roleIDField.value=\"-1\";\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n\n    f.submit();\n    return true;\n}\n\nfunction ok_delete_role_privileges_form(roleIDField, roleNameField)\n{\n    var f = document.chk_role_privileges_form;\n    f.doit.value=\"ok_delete_role\";\n    f.roleIDField.value=roleIDField;\n    f.roleNameField.value=roleNameField;\n    f.submit();\n    return true;\n}\n\nfunction edit_screens(doit, role_id, role_name, role_desc, view_all_screens)\n{\n    var f = document.edit_screens_form;\n    var s = \"\";\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    f.doit.value = \"edit_role\";\n    f.role_id.value = role_id;\n    f.role_name.value = role_name;\n    f.role_desc.value = role_desc;\n    f.view_all_screens.value = view_all_screens;\n    f.submit();\n}\n\n");
      out.write("\n\nfunction submit_role_locales_mapping_form(type_name, type_id, obj_id, locales, sequence)\n{\n    var f = document.role_locales_mapping_form;\n    f.object_type_bean_name.value = type_name;\n    f.object_type_bean_id.value = type_id;\n    f.object_bean_id.value = obj_id;\n    f.role_locales.value = locales;\n    if(sequence != null)\n    {\n        f.sequence.value = sequence;\n    }\n\n    f.submit();\n    return true;\n}\n\n\n");
      out.write("\n\nfunction submit_role_locales_delete_form(roleIDField, roleNameField, type_name, obj_id)\n{\n    var f = document.role_locales_delete_form;\n    f.roleIDField.value=roleIDField;\n    f.roleNameField.value=roleNameField;\n    f.type_name.value=type_name;\n    f.obj_id.value=obj_id;\n    f.submit();\n    return true;\n}\n\n</script>\n\n");
      out.write("\n\n");

// Role id from the hidden roleIDField, as parsed by Checks.checkRoleId.
int chckRoleId = Checks.checkRoleId(myrequest.getParameter("roleIDField")); 
boolean bDoitRequested = false;
int checkObjID;
doit = StringUtils.checkString( myrequest.getParameter("doit"), "-1");

// When creating a role, the requested object group is replaced by the handler's default group.
checkObjID = Checks.checkObjectGroupId(myrequest.getParameter("obg_id")); //or the default id

if( doit.equals("new_role") || doit.equals("add_new_role") )
    checkObjID =
    ( (ISecurityAccessHandler) ( ctx.getSecurityContext() ) ).getDefaultObjectGroupId();

// Any action other than "-1" counts as requested; only then does the edit branch update access
// privileges at 917.
if( null != doit && !doit.equals("-1") )
    bDoitRequested = true;

// If loading the role fails, an error is printed and role stays null. Unless a new role is being
// created, the page then shows "Not a valid role.".
GenSecRolRole role = null;
try{
    role = ( (ISecurityAccessHandler) ( ctx.getSecurityContext() ) ).
               getRoleInfo( chckRoleId );
}
catch( Exception excp )
{
    out.println(UtilBean.showError(ctx, "Invalid role.", excp));
}

companyID = ctx.getCompanyId();

// Echoed back unchanged into the hidden hasAPrivilege field at 1116.
String hasAValidAccessPriv = StringUtils.checkString(
                                        myrequest.getParameter("hasAPrivilege"),
                                        "-1");

// "-1" marks a missing parameter; the stored role's name, and below its description, is used
// instead.
roleNameField  = StringUtils.checkString(
                                  myrequest.getParameter("roleNameField"),
                                  "-1");
                if( roleNameField.equals("-1") && null != role )
                    roleNameField = role.getRoleName();

String roleDescField  = StringUtils.checkString(
                                  myrequest.getParameter("roleDescField"),
                                  "-1");
                if( roleDescField.equals("-1") && null != role )
                    roleDescField = role.getRoleDesc();

// Runs after the locals above are set. It fills the ctx and request fields that deleteRole needs,
// and it overwrites doit and roleNameField with the raw parameters.
getInitialParameters(ctx,myrequest);
// Back link that returns to this page in "edit_role" mode for the current role and object group;
// 1283 builds the same link again with the id values as they stand after the action.
BackLink b = new BackLink( myrequest );

b.addNewLink( 
    Tools.getURL( ctx, subMenu )
   ,
   " Role-Security Access Map"
   ,
   "<input type=hidden name=roleIDField value=" +
                        chckRoleId +
                        ">" +
   "<input type=hidden name=obg_id value=" +
                        checkObjID +
                        ">" +
   "<input type=hidden name=doit value=edit_role>"
);

// Collects the buttons shown by the scroller at 1325 and printed at 1328.
ButtonList bl = new ButtonList();
bl.addButton( ctx, b );
// Cleared after deletions, after a duplicate or empty role name, and when a new role cannot be
// created, so the role tables are not drawn.
boolean bNeedToShowDetails = true;
boolean bHasAValidPrivilege = true;

// Creates a role. A name already used in the company stops it. Otherwise a new id is taken from
// the sequence, the role is inserted, all company locales are given to it, and an event is queued,
// all in one transaction.
if( doit.equals("add_new_role") )
{
    String
        addNewRoleName = StringUtils.checkString( myrequest.getParameter("mRoleName"),
                                               ""),
        addNewRoleDesc = StringUtils.checkString( myrequest.getParameter("mRoleDesc"),
                                               "");

        if( addNewRoleName != null && !addNewRoleName.equals("") )
        {
            // The duplicate check is an exact name lookup within the current company.
            GenSecRolRole newRole = GenSecRolRoleTable.getByRoleName(ctx, addNewRoleName,
                                                           ctx.getCompanyId());
            // Only an existing role with a valid id blocks creation.
            if ( null != newRole && Checks.isRoleIdValid( newRole.getRoleId() ) )
            {
                bNeedToShowDetails = false;
                out.println( UtilBean.showResult( ctx,
                                                   "Role name already exists. " +
                                                   "Please choose a different Role name other than:" +
                                                    StringUtils.escapeForHTML( addNewRoleName ) + "." ) );
            }
            else
            {
                try {
                    // useTransaction is inside the try, so the rollback in the catch and the
                    // cleanUp in the finally always pair with it.
                    ctx.getDBContext().useTransaction();
                    // The new role id is taken from the table sequence inside the transaction.
                    int iNextSequenceForRoleId = GenSecRolRoleTable.getSequence(ctx);
                    newRole = new GenSecRolRole();
                    newRole.setRoleId(iNextSequenceForRoleId);
                    newRole.setRoleName( addNewRoleName );
                    newRole.setRoleDesc( addNewRoleDesc );
                    newRole.setCompanyId( ctx.getCompanyId() );
                    GenSecRolRoleTable.insertAll( ctx, newRole );

                    // The new role gets every company locale, joined as a comma-separated string.
                    String strLocales = LocaleUtils.getCSVLocaleStringForLocales(
                            ((ISecurityAccessHandler) ((ctx).getSecurityContext())).getCompanyLocales());
                    LocaleUtils.setRoleLocales(ctx, iNextSequenceForRoleId, strLocales, null);

                    Enqueue.enQueueRoleAdded( ctx, "Role, " + addNewRoleName +
                                               ", was added successfully.",
                                               addNewRoleName );
                    ctx.getDBContext().commit();
                    out.println(UtilBean.showResult( ctx, "New role, " + StringUtils.escapeForHTML( addNewRoleName ) +
                                               ", added successfully."));
                    // After a successful insert, the id, name and description are switched to the
                    // new role so the detail section below shows it.
                    chckRoleId = iNextSequenceForRoleId;
                    roleNameField = addNewRoleName;
                    roleDescField = addNewRoleDesc;
                }
                catch (Exception ex) {
                    ctx.getDBContext().rollback();
                    out.println(UtilBean.showError( ctx,  "Problem inserting role: " + StringUtils.escapeForHTML( addNewRoleName ), ex));
                    Logger.getLogger("jsp.role_security_access").warn(ex.toString());
                }
                finally {
                    ctx.getDBContext().cleanUp();
                }
            }
        }
        else
        {
            // An empty name is refused and the detail section is hidden.
            bNeedToShowDetails = false;
            out.println(UtilBean.showResult(ctx, "Role name incorrect."));
        }

}
else if( doit.equals("delete_role"))
{
   // role_chkbox holds one "id#name" entry, which puts the page in read-only delete mode for that
   // role. For example, "42#Editors" gives the id parsed from "42" and the name "Editors". Any
   // other token count keeps the defaults.
   String deletablesString = myrequest.getParameter("role_chkbox");
   if( null != deletablesString )
   {
            try
            {
                // Default id, as Checks.checkRoleId gives for a null input, used when the entry
                // cannot be split.
                int chkRoleId = Checks.checkRoleId(null);
                String chkRoleName = "";
                // Splitting on "#" means a role name that itself contains "#" gives more than two
                // tokens, and the entry is ignored.
                StringTokenizer st = new StringTokenizer(deletablesString, "#");
                if (st.countTokens() == 2)
                {
                    chkRoleId = Checks.checkRoleId(st.nextToken());
                    chkRoleName = st.nextToken();
                }
                // The chosen role becomes the page's current role and is reloaded so the delete
                // confirmation shows its stored details.
                chckRoleId = chkRoleId;
                roleNameField = chkRoleName;

                try
                {
                    role = ( (ISecurityAccessHandler) ( ctx.getSecurityContext() ) ).
                               getRoleInfo( chckRoleId );
                }
                catch( Exception excp )
                {
                    out.println(UtilBean.showError(ctx, "Invalid role.", excp));
                }
            }
            catch( Exception nfe )
            {
            }
   }
}
else if( doit.equals("ok_delete_role"))
{
    // Deletes the role named by the confirmation form's hidden fields; the result is shown through
    // showMessage, and the detail tables are hidden.
    deleteRole(chckRoleId, roleNameField);
    bNeedToShowDetails = false;
}
else if( doit.equals("delete_roles"))
{
   // role_chkbox holds "|"-separated "id#name" entries. For example, "4#A|7#B" calls
   // deleteRole(4,"A") and then deleteRole(7,"B"), and their messages add up in showMessage.
   // Entries without exactly two tokens are skipped.
   String deletablesString[] = StringUtils.getFields(myrequest.getParameter("role_chkbox"), "|");
   if( null != deletablesString )
   {
            try
            {
                int nEntries = deletablesString.length;
                int chkRoleId = Checks.checkRoleId(null);
                String chkRoleName = "";
                for( int i = 0;i < nEntries;i++)
                {
                    StringTokenizer st = new StringTokenizer(deletablesString[i], "#");
                    if (st.countTokens() == 2)
                    {
                        deleteRole(Checks.checkRoleId(st.nextToken()), st.nextToken());
                        bNeedToShowDetails = false;
                    }
                }
            }
            catch( Exception nfe )
            {
            }
   }
}
else if (doit.equals("delete_role_locale"))
{
    // Builds the attribute name to delete: "ROLE_LOCALES_CATALOG_<id>" when type_name is
    // "Catalog", otherwise "ROLE_LOCALES_CATEGORY_TREE_<id>". For example, type "Catalog" and
    // obj_id "12" give "ROLE_LOCALES_CATALOG_12"; a missing type falls to the category tree form.
    String
            type = myrequest.getParameter("type_name"),
            objectId = myrequest.getParameter("obj_id");
    String
            bean = "ROLE_LOCALES_" + ("Catalog".equals(type) ? "CATALOG" : "CATEGORY_TREE") + "_" + objectId;
    try
    {
        LocaleUtils.deleteRoleLocales(ctx, chckRoleId, bean);
        out.println(UtilBean.showResult(ctx, "The mapping was deleted successfully."));
    }
    catch( Exception excp )
    {
        out.println(UtilBean.showError(ctx, "Problem deleting role to locales map", excp));
    }
}

// Set only by deleteRole during this request; printed for every action except "add_new_role".
String detailedmessage = ( String ) myrequest.getAttribute("showMessage");


if ( null != detailedmessage )
{
    if( !doit.equals("add_new_role") )
        out.println( UtilBean.showResult( ctx, detailedmessage ) );
}


if( bNeedToShowDetails )
{
    // Details are drawn when the role was loaded, or when a role is being created even though none
    // was loaded.
    if(role !=null || doit.equals("new_role") || doit.equals("add_new_role"))
    {
        int roleID = -1;

        String roleName = "";
        String roleDesc = "";

        // The stored role's values are used first, and the description field is refreshed from
        // them.
        if(role != null)
        {
            roleID = role.getRoleId();
            roleName = role.getRoleName();
            roleDesc = role.getRoleDesc();
            roleDescField = roleDesc;
        }
        boolean bDoneAnyEdit = false;
        // Runs for "ok_edit_role" and also right after "add_new_role", then compares the submitted
        // name and description with the loaded role.
        if( doit.equals("ok_edit_role") || doit.equals("add_new_role") )
        {
            String message = "";
                    String[] message1 = new String[1];
            String
            newName = StringUtils.checkString( myrequest.getParameter("mRoleName"),
                                               ""),
            newDesc = StringUtils.checkString( myrequest.getParameter("mRoleDesc"),
                                               "");

            // Updates only when both new values are non-empty and at least one differs. For
            // example, stored "A"/"x" with submitted "A"/"y" updates; submitted "A"/"" does not.
            if( !newName.equals("") &&
                 !newDesc.equals("") &&
                ( !roleName.equals(newName) ||
                 !roleDesc.equals(newDesc) ) )
            {
                bDoneAnyEdit = true;
                roleName = newName;
                roleDesc = newDesc;
                // The role is replaced by an object built from the form, using chckRoleId as its
                // id and the companyID field as its company.
                role = new GenSecRolRole();
                role.setRoleId( chckRoleId );
                role.setRoleName( newName );
                role.setRoleDesc( newDesc );
                role.setCompanyId( companyID );

                try {
                    ctx.getDBContext().useTransaction();
                    ISecurityAccessHandler securityHandler =
                    (ISecurityAccessHandler) ( ctx.getSecurityContext() );
                    securityHandler.updateRole(role);
                    ctx.getDBContext().commit();
                    message += "Updated role, with role_name = " + StringUtils.escapeForHTML( newName ) + ", and role_desc = " + StringUtils.escapeForHTML( newDesc ) + "<br>";
                    Enqueue.enQueueRoleModified( ctx,
                                                 "Updated role, with role_name = " + newName +
                                                 ", and role_desc = " + newDesc, newName );
                }
                catch ( Exception ex ) {
                    ctx.getDBContext().rollback();
                    message += "Problem updating role, with role_name = " + StringUtils.escapeForHTML( newName ) + ", and role_desc = " + StringUtils.escapeForHTML( newDesc ) + "<br>";
                }
                finally {
                    ctx.getDBContext().cleanUp();
                }

            }


            //
            // Update the access priviliges on security access objects for role
            //
            if(bDoitRequested)
            {
                // Arguments for the handler, in order: request, action, role id, object group id.
                // Its returned text replaces the role update message built above, and only a
                // failure appends to it.
                Object o[] = {myrequest, doit, new Integer(chckRoleId), new Integer(checkObjID)};
                try
                {
                    message = SecurityAccessInfoViewHandler.getInstance().
                        handleSecurityAccessInfo( ctx, o );
                }
                catch(Exception e)
                {
                    message += "Problem updating the access privileges for the role: " +
                        StringUtils.escapeForHTML( roleNameField ) + ".<br>";
                }
            }

            //
            // Show the messages
            //
            if( !message.equals("") && !doit.equals( "add_new_role" ) )
                out.println(UtilBean.showResult( ctx,  message ));
        } // edit role


        //
        // Display the details for the role, and access for role
        //
        int totalRowCount = 2;
        String row[] = new String[totalRowCount];
        String rowStyle[] = new String[totalRowCount];
        String strAnyError = "";

        // One row per object group mapped to the role in this company; column 0 holds the group id
        // as a string.
        String[][] statusObg =
            QueryExec.getOrmByRoleId( ctx, chckRoleId, companyId );

        int nTotalObgs = statusObg.length;
        int[] arrObgIds = new int[ nTotalObgs ];
        for( int i = 0; i < nTotalObgs; i++ )
        {
            arrObgIds[ i ] = Checks.checkObjectGroupId( statusObg[ i ][ 0 ] );
        }

        // Collects the company's object groups that are not mapped to the role, by checking each
        // group against every mapped id.
        GenSecObgObjectGroup[] objectGroups =
            GenSecObgObjectGroupTable.getAll(ctx, ctx.getCompanyId());
        ArrayList alObgs = new ArrayList(objectGroups.length);
        int objectGroupId = -1;
        for( int i = 0; i < objectGroups.length; i++ )
        {
            GenSecObgObjectGroup objectGroup = objectGroups[ i ];
            objectGroupId = objectGroup.getId();
            boolean bIsAssociated = false;
            for( int j = 0; j < nTotalObgs; j++ )
            {
                if( arrObgIds[ j ] == objectGroupId )
                {
                    bIsAssociated = true;
                    break;
                }
            }
            if( !bIsAssociated )
                alObgs.add(objectGroup);
        }
        // +1 for header rows
        totalRowCount = nTotalObgs + 1;
        // One additional row if some object groups are not associated with the role
        if( alObgs.size() != 0 )
        {
            // The group table gets one header row, one row per mapped group, and one extra row
            // when some groups are unmapped; with 3 mapped groups and any unmapped group that
            // makes 5 rows.
            ++totalRowCount;
        }

        // Titles use the role name from the form; for "new_role" generic titles without a name are
        // used.
        String
            showTitle = "Role info for role '" + StringUtils.escapeForHTML( roleNameField ) + "'",
            mmessage1 = "Group specific access for role '" + StringUtils.escapeForHTML( roleNameField ) + "'",
            mmessage3 = "System-wide access for role '" + StringUtils.escapeForHTML( roleNameField ) + "'",
            mmessage2 = "Locale access for role '" + StringUtils.escapeForHTML( roleNameField ) + "'";
        if( doit.equals("new_role") )
        {
            showTitle = "Role info for new role ";
            mmessage1 = "Group specific access for new role ";
            mmessage3 = "System-wide access for new role ";
            mmessage2 = "Locale access for new role";
        }

        // Two rows, role name and description, are added at 1058 and 1070.
        TableBean tb                     = new TableBean(
                                               myrequest
                                               ,ctx
                                               ,subMenu
                                               ,showTitle
                                               ,2
                                               ,null
                                               ,null
                                               ,"");

        // Filled, like tb_system, by SecurityAccessInfoView at 1098.
        TableBean tb_privilege =           new TableBean(
                                               myrequest
                                               ,ctx
                                               ,subMenu
                                               ,mmessage1
                                               ,totalRowCount
                                               ,null
                                               ,null
                                               ,"");

        TableBean tb_system =              new TableBean(
                                               myrequest
                                               ,ctx
                                               ,subMenu
                                               ,mmessage3
                                               ,2
                                               ,null
                                               ,null
                                               ,"");



      // Main form; the client functions above change its doit, roleIDField, roleNameField and
      // obg_id fields before submitting it back to this page.
      out.write("\n\n            <form method=\"post\" name=chk_role_privileges_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS));
      out.write("\" onsubmit='return true'>\n            <input type=hidden name=doit value='");
      out.print( StringUtils.escapeForHTML( doit ) );
      out.write("'>\n            <input type=hidden name=obg_id value='");
      out.print( checkObjID );
      out.write("'>\n            ");
      out.print( b.getIntoForm() );
      out.write("\n            <input type=hidden name=roleIDField value='");
      out.print( chckRoleId );
      out.write("'>\n            <input type=hidden name=roleNameField value='");
      out.print( StringUtils.escapeForHTML( roleNameField ) );
      out.write("'>\n\n");


            ////////////////////////////////////////////
            //    Show the role information
            ////////////////////////////////////////////

    row = new String[ 2 ];
    rowStyle = new String[ 2 ];
    int temp = -1;
    row[ ++temp ] = "Role Name" + "&nbsp;" + "<img src='/locales/en_US/images/newlook/node_attrib_required.gif' alt='Required' width=16 height=16 align='absmiddle' border='0'>" + "&nbsp" + ": ";
    rowStyle[ temp ] = "";
    // The name is an editable input except in "view_role" and "delete_role" modes, which show
    // escaped read-only text; mRoleName and mRoleDesc are the parameters read by the add and edit
    // branches.
    if( !doit.equals("view_role") && !doit.equals("delete_role") )
        row[ ++temp ] = "<input class=\"form\" type=text name=mRoleName value = \"" + StringUtils.escapeForHTML(roleName) + "\" size=80>";
    else
        row[ ++temp ] = StringUtils.escapeForHTML(roleName);
    rowStyle[ temp ] = "";
    tb.addRow(row);

    temp = -1;
    row[ ++temp ] = "Role Description" + "&nbsp;" + "<img src='/locales/en_US/images/newlook/node_attrib_required.gif' alt='Required' width=16 height=16 align='absmiddle' border='0'>" + "&nbsp;" + ": ";
    if( !doit.equals("view_role") && !doit.equals("delete_role") )
    {
        row[ ++temp ] = "<textarea class=\"form\" name=mRoleDesc rows=5 cols=60>" +
             StringUtils.escapeForHTML(roleDesc) + "</textarea>";
    }
    else
        row[ ++temp ] = StringUtils.escapeForHTML(roleDesc);
    rowStyle[ temp ] = "";
    tb.addRow(row);

            ////////////////////////////
            //    Show the priviliges
            ////////////////////////////

            temp = -1;
            rowStyle[ ++temp ] = "nowrap colspan=2 align=center";

    boolean bShowEntries = true;
    // The access tables are filled only when Checks accepts the object group id and the action is
    // not "ok_delete_role".
    boolean bOrmActive = ( Checks.isObjectGroupIdValid( checkObjID ) );
    if( !doit.equals("ok_delete_role") && bOrmActive )
    {
    temp = -1;
            row = new String[1];
        ++temp;

            row[ temp ] = "";
    rowStyle[ temp ] = "";


        temp = -1;
    //
        // Display all the object groups in a table
        //
        Object[] selectArgs = { doit, new Integer( chckRoleId ), new Integer( checkObjID ), tb_privilege, tb_system };
                try
                {
                    // Fills tb_privilege and tb_system for the role and group. On failure it logs
                    // the error, records a message and clears bHasAValidPrivilege, which hides the
                    // save and locale buttons at 1152.
                    SecurityAccessInfoView.getInstance().getView( ctx, selectArgs );
                }
                catch (Exception ex) {
                    Logger.getLogger( "jsp.role_security_access").warn(ex.toString());
                    ex.printStackTrace();
                    strAnyError += UtilBean.showResult( ctx,  "The Role does not have vaild privileges." );
                    bHasAValidPrivilege = false;
                }

            temp = -1;
    String[] values_for_row = new String[ 1 ];
    values_for_row[ ++temp ] = "colspan=2 nowrap align=left";

        if( !bHasAValidPrivilege )
            values_for_row[ temp ] = "colspan=2 nowrap align=left";
    }

      out.write("\n            <input type=hidden name=hasAPrivilege value='");
      // Sends the incoming hasAPrivilege value back in a hidden field.
      out.println( StringUtils.escapeForHTML( hasAValidAccessPriv ) );
      out.write("'>\n\n");


        // The condition holds only in "delete_role" mode; the button calls
        // ok_delete_role_privileges_form, which posts "ok_delete_role".
        if((doit.equals("delete_role") || doit.equals("ok_delete_role")) && !doit.equals("ok_delete_role"))
        {
            bl.addButton( UtilBean.getSubmitButtonJS( ctx,
                         ctx.getImage( ResourceList.COMMON_IMAGE_DELETE_BUTTON ),
                        "onclick=' ok_delete_role_privileges_form(\"" +
                        chckRoleId + "\", \"" +
                        StringUtils.escapeForHTML( StringUtils.escapeForJS( roleNameField ) ) + "\") ; return false'", true)
                             );
        }

            boolean ormAccessValid = false, bHasAccessAsRoleLocales = false;

        if(doit.equals("new_role"))
        {
            ormAccessValid = true;
            ormAccessValid = Checks.isObjectGroupIdValid( checkObjID );
        }
        else
        {
            // Access rows need a valid role id and object group id; "new_role" needs only a valid
            // group id. The value also controls the locale mapping section and whether any table
            // is printed.
            ormAccessValid = ( Checks.isRoleIdValid( chckRoleId ) &&
                               Checks.isObjectGroupIdValid( checkObjID ) );
        }

        // Edit buttons appear only in these edit-related modes.
        if( doit.equals("edit_role") ||
                   doit.equals("ok_edit_role") ||
                   doit.equals("add_new_role") ||
                   doit.equals("delete_role_locale"))
        {
            // Roles holding Admin__access cannot be saved from this page; the user also needs
            // Security__modify_roles_access, and the privileges must have loaded.
            boolean bAccessAsAdminRole = ( (ISecurityAccessHandler ) ( ctx.getSecurityContext() ) )
                             .hasAccessToObjectActionForRole( chckRoleId, ObjectActionInfo.Admin__access );
            boolean bAccessAsSecurityModifyRoles = ( (ISecurityAccessHandler ) ( ctx.getSecurityContext() ) ).hasAccess(
                ObjectActionInfo.Security__modify_roles_access );
            if( bHasAValidPrivilege && bAccessAsSecurityModifyRoles && !bAccessAsAdminRole && ormAccessValid )
            {
                // the locales table is shown only together with these buttons
                bHasAccessAsRoleLocales = true;
                // The save button passes the role id, name and group id to
                // ok_edit_role_privileges_form. The next button submits role_locales_mapping_form
                // to the locale mapping page for this role.
                bl.addButton( UtilBean.getSubmitButtonJS( ctx,
                                ctx.getImage( ResourceList.COMMON_IMAGE_COMMIT_BUTTON ),
                               "save role",
                            "onclick=' ok_edit_role_privileges_form(\"" +
                            chckRoleId + "\", \"" +
                            StringUtils.escapeForHTML( StringUtils.escapeForJS( roleNameField ) ) + "\", \"" +
                            checkObjID + "\") ; return false'", true)
                                        );

                // create complete role to locales mapping
                bl.addButton( UtilBean.getSubmitButtonJS( ctx,
                                ctx.getMap( ResourceList.SECURITY_MAP_NEW_LOCALE_ACCESS ),
                               "create new locale access",
                            "onclick='submit_role_locales_mapping_form() ; return false'", true)
                                        );
            }
        }

        // Save button for a role that does not exist yet; it posts "add_new_role".
        if(doit.equals("new_role") && ormAccessValid)
        {
           bl.addButton( UtilBean.getSubmitButtonJS( ctx,
                         ctx.getImage( ResourceList.COMMON_IMAGE_COMMIT_BUTTON ),
                         "save role" ,
                        "onclick=' new_role_privileges_form() ; return false'", true)
                                    );

        }


            // Showing all role_locales mapping if there are any
        if( ormAccessValid )
        {
            // Four columns: scope, locale values, edit button, delete button.
            TableBean tb_roleLocales       = new TableBean(
                                               myrequest
                                               ,ctx
                                               ,subMenu
                                               ,mmessage2
                                               ,4
                                               ,null
                                               ,null
                                               ,"");
            // Loads every role attribute whose name starts with "ROLE_LOCALES" for this role and
            // company.
            GenSecRatRoleAttributes[] allLocales = (GenSecRatRoleAttributes[])
                QueryExec.getAllRoleLocalesQ( ctx, ctx.getCompanyId(), chckRoleId, "ROLE_LOCALES%" ).
                        execute( GenSecRatRoleAttributesTable.inst() );

            // With no entries the locale table is hidden even when the buttons above were allowed.
            if( allLocales != null && allLocales.length > 0 )
            {
                String row1[] = new String[4];
                GenSecRatRoleAttributes attribute = null;

                for( int i = 0; i < allLocales.length; i++ )
                {
                    // These defaults describe the role-wide entry named exactly "ROLE_LOCALES":
                    // type "All", id -3, sequence 3, and no delete button.
                    String name = "Default for all catalogs and hierarchies";
                    attribute = allLocales[i];
                    int descLen = attribute.getName().length();
                    int objImpl = -1;
                    int objId = -3;
                    String objType = "All";
                    int sequence = 3;
                    int countOfattr = 0;

                    // Longer names carry a scope after the 13-character "ROLE_LOCALES_" prefix,
                    // which substring(13) removes.
                    if ( descLen > "ROLE_LOCALES".length() ) //$NON-NLS-1$
                    {
                        sequence = 4;
                        String bean =
                            attribute.getName().substring(13, descLen ); //ROLE_LOCALES_CATALOG_1 or ROLE_LOCALES_CATEGORY_TREE_1
                        // "CATALOG_" has 'A' at index 3, while "CATEGORY_TREE_" has 'E' there, so
                        // one character tells the two scopes apart.
                        if (bean.charAt(3) == 'A') //ROLE_LOCALES_CATALOG_1
                        {
                            // Skips the 8 characters of "CATALOG_"; for example "CATALOG_12" gives
                            // 12, and a non-numeric rest falls back to -1.
                            objImpl = StringUtils.checkInt(bean.substring(8, bean.length()), -1);
                            name = "Catalog: " + ctx.getCatalogMgr().getCatalogNameById(objImpl);
                            objId  = ObjectTypeInfo.Catalog;
                            objType = "Catalog"; //$NON-NLS-1$
                        }
                        else //ROLE_LOCALES_CATEGORY_TREE_1
                        {
                            // Skips the 14 characters of "CATEGORY_TREE_"; for example
                            // "CATEGORY_TREE_5" gives 5.
                            objImpl = StringUtils.checkInt(bean.substring(14, bean.length()), -1);
                            name = "Hierarchy: " + ctx.getCatalogMgr().getCategoryTreeNameById(objImpl);
                            objId  = ObjectTypeInfo.Hierarchy;
                            objType = "Hierarchy"; //$NON-NLS-1$
                        }
                    }
                    row1[ 0 ] = name;
                    row1[ 1 ] = attribute.getAttrValue();
                    // Passes the scope type, type id, object id, current locales and sequence to
                    // the locale mapping form.
                    row1[2] = UtilBean.getSubmitButtonJS( ctx,
                                    ctx.getImage( ResourceList.COMMON_IMAGE_EDIT_BUTTON ),
                                    "edit locales mapping",
                    "onclick='submit_role_locales_mapping_form(\"" + objType+ "\",\"" +
                                                                objId+ "\",\"" +
                                                                objImpl + "\",\"" +
                                                                attribute.getAttrValue() + "\",\"" +
                                                                sequence + "\") ; return false'", true);
                    // Only scoped entries can be deleted. The type sent is "Catalog" or
                    // "Hierarchy", which 827 turns back into the attribute name.
                    if ( descLen > "ROLE_LOCALES".length() ) //$NON-NLS-1$
                    {
                        row1[3] = UtilBean.getSubmitButtonJS( ctx,
                                        ctx.getImage( ResourceList.COMMON_IMAGE_DELETE_BUTTON ),
                                        "delete locales mapping",
                        "onclick='submit_role_locales_delete_form(\"" + chckRoleId + "\",\"" + StringUtils.escapeForHTML( StringUtils.escapeForJS( roleNameField ) ) + "\",\"" + objType+ "\",\"" + objImpl + "\") ; return false'", true );
                    }
                    else
                    {
                        row1[3] = "";
                    }
                    tb_roleLocales.addRow( row1 );
                }
            }
            else
            {
                bHasAccessAsRoleLocales = false;
            }

            // The three main tables are printed only when ormAccessValid holds.
            out.println(tb.displayTable());
            out.println("<br>");
            out.println(tb_privilege.displayTable());
            out.println("<br>");
            out.println(tb_system.displayTable());

            // The locale table needs both the edit permission checked at 1152 and at least one
            // entry.
            if ( bHasAccessAsRoleLocales )
            {
                out.println("<br>");
                out.println(tb_roleLocales.displayTable());
                out.println("<br>");
            }
        } // Display the table of locales for the role
    } // Display role information and priviliges
    else
        out.println( UtilBean.showResult( ctx,   "Not a valid role." ) );

    // Second back link based on b, used by the edit screens and locale mapping forms; the locale
    // delete form posts back here and uses b itself.
    BackLink b2 = b.addNewLink( Tools.getURL( ctx, subMenu ) , " Role-Security Access Map",
               "<input type=hidden name=roleIDField value=" +
                                    chckRoleId +
                                    ">" +
               "<input type=hidden name=obg_id value=" +
                                    checkObjID +
                                    ">" +
               "<input type=hidden name=doit value=edit_role>" );

      // Closes the main form and writes edit_screens_form, which posts the role id, name and
      // description to the screen access popup.
      out.write("\n        </form>\n        <form method=\"post\" name=edit_screens_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCREEN_ACCESS_POPUP));
      out.write("\" onsubmit='return true'>\n        <input type=hidden name=doit value=''>\n        <input type=hidden name=view_all_screens value=''>\n        ");
      out.print( b2.getIntoForm() );
      out.write("\n        <input type=hidden name=role_id value='");
      out.print( chckRoleId );
      out.write("'>\n        <input type=hidden name=role_name value='");
      out.print( StringUtils.escapeForHTML( roleNameField ) );
      out.write("'>\n        <input type=hidden name=role_desc value='");
      out.print( StringUtils.escapeForHTML( roleDescField ) );
      // This form's sequence field is 2 unless submit_role_locales_mapping_form receives a
      // sequence; the edit buttons pass 3 for the role-wide entry and 4 for scoped ones.
      out.write("'>\n        </form>\n\n        <form method=\"post\" name=role_locales_mapping_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_MAP_CONTAINER_TO_LOCALES));
      out.write("\" onsubmit='return true'>\n        <input type=hidden name=doit value='edit_locales'>\n        ");
      out.print( b2.getIntoForm() );
      out.write("\n        <input type=hidden name=role_bean_id value='");
      out.print( chckRoleId );
      out.write("'>\n        <input type=hidden name=role_bean_name value='");
      out.print( StringUtils.escapeForHTML( roleNameField ) );
      // Posts back to this page with "delete_role_locale"; the delete buttons fill type_name and
      // obj_id.
      out.write("'>\n        <input type=hidden name=sequence value='2'>\n        <input type=hidden name=object_type_bean_name>\n        <input type=hidden name=object_type_bean_id>\n        <input type=hidden name=object_bean_id>\n        <input type=hidden name=role_locales>\n        </form>\n\n        <form method=\"post\" name=role_locales_delete_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS));
      out.write("\" onsubmit='return true'>\n        <input type=hidden name=doit value='delete_role_locale'>\n        ");
      out.print( b.getIntoForm() );
      out.write("\n        <input type=hidden name=roleIDField value='");
      out.print( chckRoleId );
      out.write("'>\n        <input type=hidden name=roleNameField value='");
      out.print( StringUtils.escapeForHTML( roleNameField ) );
      out.write("'>\n        <input type=hidden name=obg_id value='");
      out.print( checkObjID );
      out.write("'>\n        <input type=hidden name=type_name>\n        <input type=hidden name=obj_id>\n        </form>\n\n");
}



// Buttons are shown through the look's scroller and then printed at 1328.
out.println(ctx.getGUIContext().getLook().getScroller(subMenu,bl));

      out.write("\n\n");
      out.print( bl );
      out.write('\n');
      out.print( TableBean.displayForm(ctx, myrequest, subMenu ));
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");

}

// Closes the body span opened at 614; it also runs for a denied page.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Server time is added to the client script and recorded for this page; any Throwable is only
// printed, so timing never breaks the page.
try
{
    at.stop();
    out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");
    AustinPerformance.update(subMenu, at.getDiff());

}
catch ( Throwable e )  { e.printStackTrace();}


      out.write("\n// alert(sPerformance);\n</script>\n\n");

// The bottom row is written whether or not the body was shown.
out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu ));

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
    catch (Throwable ex)
    {
      // By default the error output is a script that sends the top window to the static error
      // page.
      String tmpstr = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
          Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) + "\"\n" +
          "</script>\n";

      try {
        // Failures that are not AustinException are logged as errors.
        if (!(ex instanceof AustinException))
          austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
        // A stack trace replaces the redirect only when the exception_visible setting is "true"
        // and ctx.isAustin() is true.
        if ("true".equals(austin.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
          java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
          java.io.PrintWriter pw = new java.io.PrintWriter(cw);
          ex.printStackTrace(pw);
          tmpstr = UtilBean.showError(ctx, cw.toString());
          pw.close();
        }
      }
      catch (Throwable ignore) {}
      finally {
        //Dump error message onto application ResponseWriter to show user.
        out.println(tmpstr);
      }
    }
    finally {
      try {
        // Any work left by a failed body is cleaned up first, so the performance log can be stored
        // in a fresh transaction.
        ctx.getDBContext().cleanUp();

        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        // Writing the performance log in its own transaction means a failure there only rolls back
        // that write.
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      }
      catch (Throwable ex) {
        ctx.getDBContext().rollback();
        ex.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
      }
      finally {
        ctx.getDBContext().cleanUp();
      }
      // Paired with registerJSP at 409; it runs after both the success and the error paths.
      FuzaoThread.unregisterThread();
    }
 // Without a requested forward the page ends here, and the outer finally flushes the output.
 if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet())
        {
      out.write('\n');
      out.write('\n');
      out.write('\n');
 return; }

        StringBuffer 
            sbParams = new StringBuffer(""); 

        // Forward parameters are appended as a query string: the first with "?", the rest with
        // "&". For example {a=1, b=2} gives "?a=1&b=2" in HashMap order, with values copied as
        // they are.
        HashMap 
            hmapParams = ctx.getGUIContext().getJSPForwardParams();

        if (null != hmapParams && hmapParams.size() > 0)
        {
            int 
                iCnt = 0;
            Iterator 
                itr = hmapParams.entrySet().iterator();
            while (itr.hasNext())
            {
                Map.Entry 
                    ent = (Map.Entry)itr.next();

                String 
                    sKey = (String)ent.getKey(),
                    sValue = (String)ent.getValue();

                if (0 == iCnt)
                {
                    sbParams.append("?" + sKey + "=" + sValue + "");
                }
                else
                {
                    sbParams.append("&" + sKey + "=" + sValue + "");
                }
                iCnt++;
            }
        }

        // Buffered page output is discarded before forwarding.
        out.clear();

        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sbParams.toString());
      
    } catch (Exception ex) {
      // Clears the buffer and lets the page context handle any exception not caught above.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
      // Errors are rethrown unchanged; any other Throwable is wrapped in a ServletException.
      throw error;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Always flushes the writer and releases the page context, even after a forward or an
      // exception.
      if (out instanceof org.apache.jasper.runtime.JspWriterImpl) {
            ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
