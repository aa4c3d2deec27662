/*
 * Serves an HTML page that builds a table of the visible selections of the user's effective
 * company and passes it, as a JavaScript string, to the SelectionsModule instance in the parent
 * window. Each request fetches or creates an AustinContext held in the session, forwards
 * unauthenticated users to the login page, checks page access, and then renders through
 * renderSelection. After the page body, a finally block cleans up the database context, ends and
 * dumps the performance log in its own transaction, and unregisters the thread. If a forward URL
 * was then set on the GUI context, the request is forwarded there with its parameters added as a
 * query string.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.SelectionTypeEnum;
import austin.error.AustinException;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.util.Configuration;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import trigo_element.interfaces.IContainer;

/**
 * subMenu is the page key for this class: it builds the page URL for thread registration and
 * performance labels, looks up the page id for the "__view" access check, and becomes the GUI
 * context's current sub menu.
 */
public class selectionServer extends org.apache.jasper.runtime.HttpJspBase {
  /**
   *  current sub menu item
   */
  static int subMenu = ResourceList.PAGE_OBJ_SELECTION_SERVER;

    /**
     * Returns null when the query yields no rows, and the fixed text "None Available<br>" when any
     * exception is thrown while building. Otherwise it returns a table that holds only the rows
     * the user may see.
     */
    private static String renderSelection(AustinContext ctx) {
        StringBuffer sb = new StringBuffer(1000);
        try {
            sb.append("<table border='0' cellspacing='0' cellpadding='0'" +
                    " style='padding-left:3; padding-bottom:1' width='100%'>");

            // Each row is read by position: 0 catalog id, 1 selection type, 2 name, 3 selection
            // id, 4 description, 7 extra info and 8 the selection's security object id.
            String str_arr[][] =
                    QueryExec.getSelectionsFullInfoByCompanyHiddenOrderByName(
                            ctx, ((IUserData)ctx.getSecurityContext()).getEffCmpId(), SelectionTypeEnum.VISIBLESELECTION_ENUM.db);
            if (str_arr == null || str_arr.length == 0)
                return null;

            // check access for all controls
            ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP__view);

            for (int i = 0; i < str_arr.length; i++) {
                String selectionName = str_arr[i][2];
                String selectionId = str_arr[i][3];
                String selectionDescription = str_arr[i][4];

                String catalogId = str_arr[i][0];
                String extraInfo = str_arr[i][7];
                String selectionType = str_arr[i][1];

                // A non-numeric catalog id or object id throws NumberFormatException here, which
                // the catch at the end turns into "None Available<br>" for the whole table, not
                // just this row.
                int cId = Integer.parseInt(catalogId);
                int selectionObjectId = Integer.parseInt(str_arr[i][8]);

                // The catalog's object group is the object that the catalog-level view right is
                // checked against.
                int objectGroupId = ((IContainer)ctx.getCatalogMgr().getCatalogById(cId)).getObjectGroupId();
                // Visibility is (view catalog items OR view selection members) AND list selection.
                // For example, with catalog view false, members view true and list true, the row
                // is shown; with list false it is hidden whatever the view rights are.
                boolean flag = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                        ObjectActionInfo.Catalog__view_items, objectGroupId);
                if (!flag) {
                    flag = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                            ObjectActionInfo.SelectionMembers__view_items, selectionObjectId);
                }

                flag = flag && ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Selection__list, selectionObjectId);

                // Row striping uses i, the index in the query result, not the count of rows shown.
                // A hidden row between two shown ones can therefore give both the same colour (i=0
                // white, i=2 white).
                if (flag) {
                    // Concatenating with "" turns each boolean into the text true or false, which
                    // then sits in the context-menu call as a JavaScript boolean literal that
                    // enables or disables the delete and edit entries.
                    String s_del_btn = "" + ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                            ObjectActionInfo.Selection__delete, selectionObjectId);
                    String s_edit_btn = "" + ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                            ObjectActionInfo.Selection__edit_rule, selectionObjectId);

                    // row
                    sb.append("<tr bgcolor=" + (i%2 == 0 ? "ffffff" : "f8f8f8") + " style='cursor:hand'>");

                    // PREVIEW cell
                        String preview = "SelectionsModule.instance.preview(" + selectionId + ")";
                    sb.append("<a href='' class=popupMenu ");
                    sb.append("  onclick=\"try{" + preview + "; return false;} catch(e){return false;}\" ");
                    // Name and description go inside single-quoted JavaScript strings within a
                    // double-quoted HTML attribute, so they are escaped for JavaScript first and
                    // then for HTML. The ids, extra info and type are inserted raw as JavaScript
                    // expressions.
                    String contextMenu = "showSelectionContextMenu(new Selection(" +
                            selectionId +
                            ", " + catalogId +
                            ",  " + extraInfo +
                            ",  " + selectionType +
                            ", '" + StringUtils.escapeForHTML(StringUtils.escapeForJS(selectionName)) +
                            "',  '" + StringUtils.escapeForHTML(StringUtils.escapeForJS(selectionDescription)) +
                            "',  " + s_edit_btn +
                            ", " + s_del_btn +
                            ")); return false ";
                    sb.append("  oncontextmenu=\"" + contextMenu+ "\" ");

                    sb.append(" onclick='return false;' >");
                    sb.append("<td nowrap onMouseOver=" +
                            "oncontextmenu=this.style.backgroundColor=\"e4e4e4\" " +
                            "onMouseOut=this.style.backgroundColor=\"\">");
                    // As visible cell text, the name needs only HTML escaping.
                    sb.append(StringUtils.escapeForHTML(selectionName));
                    sb.append("</td>");
                    sb.append("</a>");

                    sb.append("</tr>");

                }
            }

            sb.append("</table>");
        } catch (Exception e) {
            // Any failure replaces the whole result, so a partly built table is never returned.
            return "None Available<br>";
        }
        return sb.toString();
    }


    private boolean _jspx_inited = false;
    /**
     * Sets the init flag once under the instance lock and does nothing else.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments give no error page, require a session, and set an 8192-character
            // buffer with auto-flush. The out.clear() calls before each forward can discard
            // earlier output only while it is still in this buffer.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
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

    // No-cache headers make the browser fetch the selection list again on each load instead of
    // showing a stale copy.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");

	((ServletResponse)response).setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);

            out.write("\n");
  // Initialize the austin context object
    austin.context.AustinContext ctx = null;
    // Locking on the session stops two parallel requests from each creating a context. The first
    // one creates the bean and stores it in session scope, and later requests reuse it.
    synchronized (session) {
        ctx = (austin.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
            try {
                ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }

            out.write("\n");

    // When the security context is not valid, the requested URI, checked by validateGotoURL, is
    // stored as the GUI context's forward URL before control passes to the login page.
    if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
      HttpServletRequest req = new FuzaoRequest(request);

      String fwdStr = ctx.getGUIContext().validateGotoURL(req.getRequestURI());

      ctx.getGUIContext().setJSPForwardURL(fwdStr);

            out.write("\n");
       out.clear();
       pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

  // Returning here skips the try block below, so its finally cleanup and the forward handling
  // after it do not run for this request.
  return;
    } 

    try {

        // Registration is paired with FuzaoThread.unregisterThread() in the finally block below.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                HttpServletRequest req = new FuzaoRequest(request);

        // The label built here must match the one passed to end() in the finally block, which
        // rebuilds it the same way.
        ctx.getPerfLog().reset();
        String perfReporting = "Page::" + ctx.getPageURL(subMenu);
        ctx.getPerfLog().begin(perfReporting);


        boolean oaFail = false;

        // oaFail becomes true only when the user lacks the "<page id>__view" action and subMenu is
        // none of the listed exempt pages.
        if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE 
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
        && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) 
        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
        &&  subMenu != ResourceList.PAGE_OBJ_RENDERER  
        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP 
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)

        { oaFail = true; } 

        // Fails when the page is flagged as restricted to Austin users and the current user is not
        // one.
        boolean austinOnlyFail = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

        // Either failure marks the context invalid unless the page id starts with "HELP_". The
        // rendering below still runs in this request.
        if( (   oaFail || austinOnlyFail   )   &&  !ctx.getPageId(subMenu).startsWith("HELP_")) ctx.setValid(false);

        // set current sub menu
        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        int company = ctx.getCompanyId();

            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");
          // The generated page reads SelectionsModule.instance from the parent window and calls
          // setContent with the table. The table is escaped for JavaScript so it fits inside the
          // single-quoted literal.
          out.write("\n\n<html>\n<body>\n<script>\nvar selModule = window.parent.SelectionsModule.instance;\nvar sel_content = '");
          out.print( StringUtils.escapeForJS(renderSelection(ctx)));
          out.write("';\nselModule.setContent(sel_content);\n</script>\n</body>\n</html>\n\n\n\n");

            out.write("\n\n\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");

    } catch(Throwable th) {
    // The default message sends the top window to the static error page.
    String message = "<script language=\"JavaScript\">\n" +
                "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                "</script>\n";

    // Exceptions other than AustinException are logged. The stack trace replaces the default
    // message only when the exception_visible setting is "true" and the user is an Austin user.
    // Any failure in this step is swallowed, so the message is still printed.
    try  { // guard shouldn't crash
        if (!(th instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", th);
        }
        if ("true".equals(Configuration.getValue("exception_visible", ""))) {
          // print for Austin people
          if (ctx.isAustin()) {
              java.io.CharArrayWriter chArrayWriter = new java.io.CharArrayWriter(1000);
                java.io.PrintWriter printWriter = new java.io.PrintWriter(chArrayWriter);
                th.printStackTrace(printWriter);
              message = austin.jspTools.UtilBean.showError(ctx, (chArrayWriter.toString()) );
              printWriter.close();
          }
        }
    } catch (Throwable thr) {  // if exception just ignore it
    } finally {
        // print static error to the client
        out.println(message);
    }
    } finally {
        // The database context is cleaned up before the performance log is dumped in a fresh
        // transaction and committed. On failure it rolls back, and the inner finally cleans up
        // again in both cases.
        try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        } catch (Throwable th) {
            ctx.getDBContext().rollback();
            th.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", th);
        } finally {
            ctx.getDBContext().cleanUp();
        }

	    FuzaoThread.unregisterThread();

    }

    // With no forward URL set, only trailing whitespace is written and the rendered page stands.
    if (null == ctx ||
        null == ctx.getGUIContext() ||
        !ctx.getGUIContext().isJSPForwardSet()) {
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n");
    } else {
      // JSP forward is set, pass the control
      StringBuffer paramBuffer = new StringBuffer("");
      // render params if needed
      HashMap syncErrs = ctx.getGUIContext().getJSPForwardParams();
      if (null != syncErrs && syncErrs.size() > 0) {
          // iterate through the params map and extract pars
          int _paramNumber = 0;
          // The first parameter is prefixed with "?" and the others with "&". For example, {a=1,
          // b=2} gives "?a=1&b=2", in the order HashMap iteration returns. Names and values are
          // appended as given.
          for (Iterator it = syncErrs.entrySet().iterator(); it.hasNext();) {
            java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
            String name = (String) (entry.getKey());
            String value = (String) (entry.getValue());

            if (_paramNumber == 0) {
                paramBuffer.append("?" + name + "=" + value + "");
            } else {
                paramBuffer.append("&" + name + "=" + value + "");
            }

            _paramNumber++;
          }
      }

      // Buffered output is discarded so the forwarded page starts with an empty response body.
      out.clear();
      pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + paramBuffer.toString() + "");

    }

          } catch (Exception t) {
              // Buffered output is dropped before the page exception handler runs. Errors are
              // rethrown unchanged, and any other Throwable is wrapped in a ServletException.
              if (out != null && out.getBufferSize() != 0)
            	  out.clearBuffer();
              if (pageContext != null) pageContext.handlePageException(t);
          } catch (Error t) {
            throw t;
          } catch (Throwable t) {
            throw new ServletException(t);
          } finally {
            // Whatever the outcome, the writer is flushed and the page context is released to the
            // factory that created it.
            if( out instanceof org.apache.jasper.runtime.JspWriterImpl ) {
              ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
          }
        }
      }
