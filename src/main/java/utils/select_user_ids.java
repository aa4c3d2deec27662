/*
 * Renders a popup page that lists the current company's users with checkboxes and hands the chosen
 * ids and names back to the window that opened it, using client-side script. Each request reuses
 * or creates a session-scoped context and forwards to the login page if its security context is
 * not valid. It then starts a performance log, checks view rights and writes the HTML table.
 * Errors become a redirect script or a stack-trace view. A finally block always closes the
 * database context and performance log, and the page ends by closing the HTML or forwarding to a
 * URL the GUI context has set.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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

public class select_user_ids extends HttpJspBase {
   /**
    * Page key passed to every context lookup here: page URL, page id, access check, current
    * submenu, table and form rendering.
    */
   static int subMenu = ResourceList.PAGE_OBJ_SELECT_USER_IDS;
   static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/utils/select_user_ids.jsp#1 $";
   static final String cvsTagName = "$Name$";

   public select_user_ids( ) {
   }
   /**
    * Flipped to true on the first _jspx_init call; the synchronized method does nothing else.
    */
   private boolean _jspx_inited = false;

   public final synchronized void _jspx_init() throws JasperException {
        if( !_jspx_inited ) {
            _jspx_inited = true;
        }
   }

/**
 * Order matters: headers and content type come first, then the context, login check, access check,
 * body, cleanup, and finally the closing tag or a forward.
 */
public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;
    JspWriter out = null;

    try {
        _jspxFactory = JspFactory.getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        // The 8192-byte autoflushing buffer keeps output uncommitted, so the later clear() and
        // forward() calls can still discard what was written.
        pageContext = _jspxFactory.getPageContext(this, request, response,
                    "", true, 8192, true);

        _jspx_init();

        pageContext.getServletContext();
        pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();



        out.write("\n");
        out.write("\n");
        out.write("\n");



        out.write("\n\n");
        out.write("\n");
        out.write("\n\n");
        out.write("\n");



        out.write("\n\n\n\n");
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
 
  // Three headers cover different caches so the popup always reloads the current user list.
  response.setHeader("Pragma","no-cache");
  response.setHeader("Expires","-1");
  response.setHeader("Cache-Control","no-cache");

        out.write("\n\n");
        out.write("\n\n");

    // Sets the content type again, now with the charset constant; so far only newlines are
    // buffered, so nothing has reached the client.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

        out.write("\n");

    AustinContext ctx = null;
  
    if( ctx == null ) {
      // Locks on the session and checks again inside, so two concurrent requests of one session
      // cannot each create and store their own context.
      synchronized( session ) {
        ctx = (AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );
        if( ctx == null ) {
          AustinContext newCtx = null;
          try {
            newCtx = (AustinContext) Beans.instantiate(
                    getClass().getClassLoader(), "austin.context.AustinContext");
          }
          catch( Exception e ) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
          }
          ctx = newCtx;
          newCtx = null;
          // Stored in session scope, so later pages of the same session get this same instance.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE );
        }
      }
    }

        out.write("\n");

  // For an unauthenticated session, the requested URI is validated and stored as the forward
  // target before the login page is shown.
  if( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ) {
      HttpServletRequest fuzaoRequest = new FuzaoRequest( request );
      String url = fuzaoRequest.getRequestURI();
      String validatedURL = ctx.getGUIContext().validateGotoURL( url );
      ctx.getGUIContext().setJSPForwardURL(validatedURL);

        out.write("\n");

      // Buffered output is dropped before forwarding; forwarding with committed output would fail.
      out.clear();
      pageContext.forward(Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) + "");
      return;
    }
    try {

      // set this thread id for the logging registration of the current JSP
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu) );
      FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
      // Reset before begin, so the log only times this page; the matching end and dump happen in
      // the outer finally block.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" +ctx.getPageURL(subMenu));
        // verify we have the rights to access this page and are authorized ...
    boolean hasNoAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                           subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                           !((ISecurityAccessHandler )ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&

	// pages exempt from the view-privilege check
                           subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                           subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                           subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                           subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                          );

      // Pages flagged for one user class are invalid for any other user, independent of the
      // privilege check above.
      boolean inValidPage = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
      
      // if not valid *or* this may not be seen by the non-AUSTIN and this user is not an AUSTIN user ... clear out
      if( (hasNoAccess || inValidPage) &&
          !ctx.getPageId(subMenu).startsWith("HELP_"))
        ctx.setValid( false );
    
      // Marks this page as the current submenu in the GUI context.
      ctx.getGUIContext().setCurrentSubMenu(subMenu);
      ctx.getCompanyId();

        out.write("\n\n");
        out.write("\n");
        out.write("\n\n<html>\n<head>\n<title>Trigo</title>\n");
        out.print( UtilBean.getHeadFont() );
        out.write("\n<script src=\"/js/tools.js\"></script>\n");
        out.print( ctx.getGUIContext().getLook().getStyleSheet() );
        out.write("\n");
        out.print( UtilBean.getAppFont( ctx ) );
        out.write("\n</head>\n<body bgcolor=\"");
        out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
        // check_user_list_form splits each checked value at the first pipe; for checked "12|Ann
        // Lee" and "40|Bo Kim" it passes ids "12|40" and names "'Ann Lee','Bo Kim'" to
        // opener.setupNames. It then closes the window and returns false, so the form is never
        // posted. checkAll only sets boxes when the master box is checked and never clears them.
        out.write("\">\n<script language='JavaScript'>\n\nfunction isHere() {\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n\nfunction check_user_list_form() {\n    var f = document.user_list_form;\n    var first = true;\n    var userids = \"\";\n    var usernames = \"\";\n    var u_lst = f.elements;\n    for (var i=0; i<u_lst.length; i++) {\n        if ((u_lst[i].name =='user_list') && (u_lst[i].checked)) {\n            var both = u_lst[i].value;\n            var posPipe = both.indexOf('|');\n            var id = both.substring(0, posPipe);\n            var name = both.substring(posPipe+1, both.length);\n            if (!first) {\n                userids += \"|\";\n                usernames += \",\";\n                    }\n            userids += \"\" + id + \"\";\n            usernames += \"'\" + name + \"'\";\n            first = false;\n        }\n    }\n    returnToParent(userids, usernames);\n    self.close();\n    return false;\n}\n\nfunction returnToParent(ids, names) {\n    if (!isHere())\n        alert(\"Source window closed. Operation canceled\");\n    else\n        opener.setupNames(ids, names);\n}\n\nfunction checkAll() {\n    var f = document.user_list_form;\n    var u = f.elements;\n    for (var i=0; i<u.length; i++) {\n        if (u[i].name == 'user_list') {\n\t  if (f.user_list_master.checked == 1)\n\t    u[i].checked = 1;\n            //u[i].checked = f.user_list_master.checked;\n\t}\n    }\n\n}\n\n</script>\n");


                    // The onsubmit handler drives selection, so this form's post method never
                    // runs.
                    out.println("<form method=post name=user_list_form onsubmit='return check_user_list_form()'>");



                    // Users come back ordered by username for the context's company; an empty
                    // array renders a table with headers only.
                    GenSecScuUser[] users = GenSecScuUserTable.getByCompanyOrderedUsername( ctx, ctx.getCompanyId());
                    // The first header cell holds the select-all checkbox that calls checkAll().
                    String cols[] = { "<input type=checkbox name=user_list_master onclick='checkAll()'><font color=#000000> All</font>", "User Name"};
                    TableBean tb = new TableBean(fuzaoRequest, ctx, subMenu, "Select Users", cols.length, cols,(String[]) null,"");
                    // One array is refilled for every user and passed to addRow each time.
                    String colval[] = new String[cols.length];
                    for (int i=0; i<users.length; i++) {
                        // checkbox value is "<user id>|<first name> <last name>", split again by check_user_list_form()
                        colval[0] = "<input type=checkbox name=user_list value='" + users[i].getUserId() + "|" + escapeHtml(users[i].getFirstName()) + " " + escapeHtml(users[i].getLastName()) + "'>";
                        // Names are escaped for display as well, so markup in a stored name shows
                        // as text.
                        colval[1] = escapeHtml(users[i].getFirstName()) + " " + escapeHtml(users[i].getLastName());
                        tb.addRow(colval);
                    }
                    out.println(tb.displayTable());
                    out.println("<br>");



                    // The commit-button image and the form name tie the generated submit control
                    // to user_list_form.
                    out.println(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "user_list_form", true));

                    out.println("</form>");

        out.write("\n\n");
        // Appends the table bean's form markup after the user form closes.
        out.print( TableBean.displayForm(ctx, fuzaoRequest, subMenu) );
        out.write("\n</body>\n");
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
    catch(Throwable e) {
        // Default error output is a script that sends the top window to the static error page.
        String htmlError = "<script language=\"JavaScript\">\n" +
                           "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) + "\"\n" +
                           "</script>\n";
        try {
            if( !(e instanceof AustinException) ) {
              Logger.getLogger( "jsp.footer" ).error( "Not an AustinException" , e);
            }
            // The stack trace replaces the redirect only if configuration exception_visible is
            // exactly "true" and ctx.isAustin() holds; the empty default keeps the redirect.
            if( "true".equals( Configuration.getValue( "exception_visible", "") ) && ctx.isAustin() ) {
              CharArrayWriter caw = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(caw);
              e.printStackTrace(pw);
              htmlError = UtilBean.showError( ctx , caw.toString() );
              pw.close();
            }
        }
        catch(Throwable me) {
        }
        finally {
                // Printed in finally, so some error output is written even if logging or trace
                // formatting throws; the catch above discards such failures.
                out.println( htmlError) ;
        }
    }
    finally {

            // Runs on success and on error: the database context is cleaned up, the page timing is
            // ended, and the log is dumped inside a transaction and committed.
            try {

                    // clean up the DB Context
                    ctx.getDBContext().cleanUp();

                    // end the performance log monitoring for this page and dump its results
                    ctx.getPerfLog().end("Page::" +ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
            }
            catch( Throwable rollbackPerf ) {
                    // If ending, dumping or committing fails, the transaction is rolled back and
                    // the failure is printed and logged instead of thrown.
                    ctx.getDBContext().rollback();
                    rollbackPerf.printStackTrace();
                    Logger.getLogger( "jsp.footer" ).error( "Performance: rollback", rollbackPerf);
            }
            finally {
                    // Cleans up again whether the commit succeeded or failed.
                    ctx.getDBContext().cleanUp();
            }

            // Pairs with registerJSP at the start, so the thread's logging registration is removed
            // on every path past the login check.
            FuzaoThread.unregisterThread();
    }

    // With no forward URL set, the page just closes the HTML and returns; the forward branch below
    // never writes it.
    if( null == ctx ||
        null == ctx.getGUIContext() ||
        !ctx.getGUIContext().isJSPForwardSet()) {

        out.write("\n");
        out.write("\n");

        out.write("\n</html>\n");



        return;
    }

    // handle a forward to the destination jsp
    StringBuffer paramBuffer = new StringBuffer("");
    // Builds the query string in map iteration order: {a=1, b=2} gives "?a=1&b=2", since the first
    // entry gets '?' and every later entry '&'.
    HashMap params = ctx.getGUIContext().getJSPForwardParams();
    if( null != params && params.size() > 0 ) {
      Iterator keys = params.entrySet().iterator();
      int index=0;
      while( keys.hasNext()) {
        Map.Entry entry = (Map.Entry)keys.next();
        String key = (String)entry.getKey();
        String value = (String)entry.getValue();

        if( index == 0 )
          paramBuffer.append( "?" + key + "=" + value + "");
        else paramBuffer.append( "&" + key + "=" + value + "");
        index++;
      }
    }

    // Clears the buffered page so the forward target's output replaces it entirely.
    out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() +
                        paramBuffer.toString() + "");



    } catch (Exception ex) {
        // Any buffered partial page is discarded before the container's page exception handling
        // takes over.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
        // Errors are rethrown unchanged, and any other throwable is wrapped in a ServletException.
        throw error;
    } catch (Throwable throwable) {
        throw new ServletException(throwable);
    } finally {
        // Flushes remaining output and releases the page context on every exit path, including the
        // early returns.
        if (out instanceof JspWriterImpl) {
            ((JspWriterImpl)out).flush();
        }
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
}

    // escapes text for use in HTML content and quoted attribute values
    private static String escapeHtml(String text) {
        // A null name becomes "null" through String.valueOf. The ampersand is replaced first so
        // the entities added later are not escaped twice: "A&B's" becomes "A&amp;B&#39;s".
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&#39;").replace("\"", "&quot;");
    }
}
