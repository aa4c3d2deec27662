/*
 * Renders a one-column HTML table of item and category counts for one version of the catalog held
 * in the session. The request first gets or creates the session-scoped AustinContext. If its
 * security context is invalid, the request is forwarded to the login page. Otherwise the page
 * registers the thread, runs the count queries, and writes a table with one total row and one row
 * per category tree. A finally block then closes the performance log and database work, and a
 * pending forward URL set on the GUI context, if any, replaces the closing HTML.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.db.QueryExec;
import austin.error.AustinException;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategoryTree;

public class catalog_version_statistics extends org.apache.jasper.runtime.HttpJspBase {
  /**
   * Page identifier passed to the access check, the page URL lookups, the table bean and the
   * current sub-menu setting.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CATALOG_VERSION_STATISTICS;




  // CVS Identification
  final static String cvsHeader =
      "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/catalog_version_statistics.jsp#1 $";
  final static String cvsTagName = "$Name$";
  private boolean _jspx_inited = false;

  /**
   * Only flips the flag once, and is synchronized so concurrent first requests do not race on it.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    javax.servlet.jsp.PageContext _jspx_page_context = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      _jspx_page_context = pageContext;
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
      out.write("\n\n");
      out.write("\n\n");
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
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Overrides the ISO-8859-1 content type set above with the charset from Const; it has to run
      // before output is committed to take effect.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write("\n");
      austin.context.AustinContext ctx = null;
      // Locking on the session makes concurrent requests from one session share a single
      // AustinContext instead of each creating and storing its own.
      synchronized (session) {
        ctx = (austin.context.AustinContext) _jspx_page_context.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          }
          _jspx_page_context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
      // Without a valid security context, the current request URI is validated and saved as the
      // forward target, the buffered output is discarded, and the request goes to the login page;
      // the return skips the page body, but the outer finally still releases the page context.
      if (!ctx.getSecurityContext().isValid()) {
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        java.lang.String gotoURL = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(gotoURL);
        out.write("\n");

		out.clear();
		pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
		return;

      } else {
        try {
          // Pairs with FuzaoThread.unregisterThread in the finally block below, so the
          // registration is undone even when the body throws.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

          // True only when the page lacks the view privilege, looked up as the page id plus
          // "__view", and subMenu is none of the exempt pages.
          boolean securityError = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                                    (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                                    !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                                   (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                                   (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                                   (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                                   (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));
          boolean isAustinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

          // indexOf("HELP_") != 0 means the page id does not start with HELP_, so help pages are
          // never marked invalid, even on an access failure or an Austin-only page.
          if ((securityError || isAustinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
            ctx.setValid(false);
          }
          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          ctx.getCompanyId();
          out.write("\n\n");
          out.write("\n");
          out.write("\n\n<html>\n<head>\n<title>Trigo</title>\n");
          out.print(UtilBean.getHeadFont());
          out.write("\n<script src=\"/js/tools.js\"></script>\n");
          out.print(ctx.getGUIContext().getLook().getStyleSheet());
          out.write("\n");
          out.print(UtilBean.getAppFont(ctx));
          out.write("\n</head>\n<body bgcolor=\"");
          out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
          out.write("\">\n");
// Version number from the ver_id request parameter, passed as both bounds of the version range in
// each count query.
int verId = Checks.checkVersionId( fuzaoRequest.getParameter( "ver_id" ) );
  ICatalog version = SessionBeanBasket.getCtg(ctx).getBean();

// A single-cell row that is refilled and passed to addRow for each table row; its length (1) is
// also the count handed to the TableBean constructor.
String[] list = new String[1];

TableBean tb = new TableBean(fuzaoRequest, ctx, subMenu, "Statistics Summary for \"" + version.getName() + "\"", list.length, null, null, "");
int totalItems = 0, assignedItems = 0;

// The count is read from row 0, column 0 of the result; an empty result or a non-numeric value
// throws, and the Throwable handler below turns that into the error output.
String[][] itemsInVer = QueryExec.getItemCountInCtgVer(ctx, ctx.getCompanyId(), version.getId(), verId, verId);
totalItems = Integer.parseInt(itemsInVer[0][0]);
list[0] = itemsInVer[0][0] + " items in this version";
tb.addRow(list);


// One extra row is added per tree; a version with no trees shows only the total row.
ArrayList<ICategoryTree> catalogTrees = version.getCategoryTreeList();



for (int i = 0; i < catalogTrees.size(); i++) {
  ICategoryTree ctgTree = catalogTrees.get(i);

  String[][] itmCountResult = QueryExec.getItemCountInCtgCtrVer(ctx, ctx.getCompanyId(), version.getId(), ctgTree.getId(), verId, verId);
  String[][] ctgCountResult = QueryExec.getCategoryCountInCtgCtrVer(ctx, ctx.getCompanyId(), version.getId(), ctgTree.getId(), verId, verId);

  // Subtracted from the version total to get the unassigned figure; for example 120 items in the
  // version and 90 in this tree give "[ 30 unassigned items ]".
  final int itemsInTree = Integer.parseInt(itmCountResult[0][0]);
  // The unassigned count is per tree, not across all trees together.
  list[0] = itmCountResult[0][0] + " items in " + ctgCountResult[0][0] + " categories in tree " + ctgTree.getName() + " [ " +  (totalItems - itemsInTree) + " unassigned items ]";
  tb.addRow(list);
}


// The table is written only after all queries succeed, so a failing query leaves no partial table
// in this output.
out.println(tb.displayTable());




          out.write("\n\n\n</body>\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n\n");
          out.write("\n");
        } catch (Throwable x) {
          // Default error output, a script that sends the top window to the static error page; it
          // is replaced below only when stack traces may be shown.
          String ret = "<script language=\"JavaScript\">\n"
                       + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                       + "</script>\n";
          try {
            if (! (x instanceof AustinException)) {
              Logger.getLogger("jsp.footer").error("Not an AustinException", x);
            }
            // The stack trace is shown only if the exception_visible setting is exactly "true" and
            // the context reports isAustin().
            String ev = Configuration.getValue("exception_visible", "");
            if ("true".equals(ev) && ctx.isAustin()) {
              CharArrayWriter caw = new CharArrayWriter(1000);
              PrintWriter caos = new PrintWriter(caw);
              x.printStackTrace(caos);
              ret = UtilBean.showError(ctx, caw.toString());
              caos.close();
            }
          } catch (Throwable e) {
            // do nothing
          } finally {
            // Runs even if logging or formatting the error throws, so some error output is always
            // written.
            out.println(ret);
          }
        } finally {
          try {

            // Database work is cleaned up first; the performance log is then closed and dumped
            // inside a new transaction that is committed.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();

          } catch (Throwable err) {

            // Any failure while writing the performance data rolls that transaction back, and the
            // inner finally still cleans up the database context.
            ctx.getDBContext().rollback();
            err.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", err);

          } finally {
            ctx.getDBContext().cleanUp();
          }

          FuzaoThread.unregisterThread();
        }
        // A forward URL set while the page ran replaces the closing HTML: the parameters are added
        // as a query string and the buffered output is cleared before forwarding.
        if ((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet()){
          StringBuffer getParams = new StringBuffer("");
          HashMap params = ctx.getGUIContext().getJSPForwardParams();
          if ((null != params) && (params.size() > 0)){
            int paramCounter = 0;
            java.util.Iterator paramsIterator = params.entrySet().iterator();
            while (paramsIterator.hasNext()){
              Map.Entry entry = (Map.Entry) paramsIterator.next();
              String paramName = (String) entry.getKey();
              String paramValue = (String) entry.getValue();
              // The first entry starts the query string with "?" and the rest are joined with "&";
              // for example {a=1, b=2} gives "?a=1&b=2" or "?b=2&a=1", depending on HashMap
              // iteration order.
              if (paramCounter == 0){
                getParams.append("?" + paramName + "=" + paramValue + "");
              } else{
                getParams.append("&" + paramName + "=" + paramValue + "");
              }
              paramCounter ++;
            }
          }

          out.clear();
          pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + getParams.toString());
        } else{
          out.write("\n");
          out.write("\n");
          out.write("\n</html>\n    \n");
        }

      }

    } catch (java.lang.Exception ex) {
      // Checked exceptions and runtime exceptions discard any buffered output and go to the page's
      // error handling; Errors are rethrown as they are, and any other Throwable is wrapped in a
      // ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (java.lang.Error ex) {
      throw ex;
    } catch (java.lang.Throwable ex) {
      throw new ServletException(ex);
    } finally {
      // Flushes the writer and returns the page context to the factory, and only does so when the
      // factory was obtained.
      if (_jspxFactory != null) { if (out instanceof org.apache.jasper.runtime.JspWriterImpl) ((org.apache.jasper.runtime.JspWriterImpl) out).flush(); _jspxFactory.releasePageContext(pageContext); }
    }
  }

}
