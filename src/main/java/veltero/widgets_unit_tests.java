/*
 * Serves an authenticated HTML index page that links to the widget test screens. Each request
 * first fetches or creates the session's AustinContext, sends an unauthenticated user to the login
 * page, and sends a user without view access to the no-privilege page. It then writes the link
 * tables and a form that submits the chosen widget path to the test-widgets page. A finally block
 * closes the performance record, commits it and unregisters the thread. Last, if the GUI context
 * holds a forward URL, the request is forwarded there with its stored parameters.
 */
package veltero;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.selectBeans.BackLink;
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
import java.util.Set;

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

public class widgets_unit_tests extends HttpJspBase {


    /**
     * Page identifier used to look up this page's URL and id, to check access, and to mark the
     * current sub-menu.
     */
    static int subMenu = ResourceList.PAGE_OBJ_WIDGETS_UNIT_TESTS;



  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The page is given a session, an 8192-character buffer and autoflush; buffering keeps the
      // response uncommitted, so the later out.clear() and forward calls can still work.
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
// No-cache headers make the browser request the page again each time instead of showing a cached
// copy.
response.setHeader("Pragma", "no-cache");response.setHeader("Expires", "-1");response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

      // Replaces the earlier ISO-8859-1 content type with the configured charset, which works
      // because nothing has been flushed from the buffer yet.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

out.write("\n");

    AustinContext  ctx = null;
    boolean _newCtx = false;

    // Locking on the session stops two concurrent requests in one session from each creating a
    // context and overwriting the other's.
    synchronized(session) {
      ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){
          _newCtx = true;
        try {
          // The context bean is created by class name through this page's class loader, and any
          // failure becomes a ServletException.
          ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception e) {
          throw new ServletException(" Cannot create bean of class "+"austin.context.AustinContext", e);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }

out.write("\n");
 
    // For an unauthenticated user, the requested URI, as validated by the GUI context, is saved as
    // the forward URL before going to the login page.
    if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()){
        FuzaoRequest rq = new FuzaoRequest(request);
        String gotoURL = ctx.getGUIContext().validateGotoURL(rq.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(gotoURL);

out.write('\n');

        // The buffered output is discarded so the forward starts from an empty response.
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
        return;
    }
    try { // start performance try/catch
          // Registers this page's URL on the current thread; unregisterThread in the finally block
          // below undoes this.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          // compute the FuzaoRequest
          FuzaoRequest rq = new FuzaoRequest(request);
          // The log is reset before begin so this page's record holds only its own timings; the
          // matching end is in the finally block.
          ctx.getPerfLog().reset(); // start performance record
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
          // check this guy can see this
          boolean _check = 
                        subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                        !((ISecurityAccessHandler)ctx.getSecurityContext()).
                            hasAccess(
                             ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) +
                             		"__view"))
                        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                        && subMenu != ResourceList.PAGE_OBJ_RENDERER
                        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                        ;
          // the page requires austin admin and you are not
          boolean _austinOnly = ctx.getPageAustinOnlyFlag(subMenu) &&
                                !ctx.isAustin() ;
          // Access is refused when the page is not one of the excluded pages and the user lacks
          // the "<pageId>__view" action, or when the page is flagged admin-only and the user is
          // not. Ids starting with "HELP_" skip this check: for "HELP_X", indexOf returns 0, so
          // nothing is forwarded.
          if ((_check || _austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0){
              // The no-privilege page shows the warning and resets the flag.
              ctx.setValid(false);
              out.clear();
              pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
              return;
          }

          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          ctx.getCompanyId();

out.write("\n\n");
out.write("\n");

out.print(
"\n\n<table border=0 width='100%'>\n<thead bgcolor=\"#bbbbbb\"><th>Rendering Widgets</th></thead>\n<tr><td>\n<ul>\n<li><a href=\"javascript:goTo('rendering/test/BasicTest')\">Basic widgets</a>\n<li><a href=\"javascript:goTo('rendering/test/DetachableBasicTest')\">Basic widgets in a detachable widget</a>\n<li><a href=\"javascript:goTo('rendering/test/TabbedPaneTest')\">Tabbed pane widget</a>\n" +
""
);

// The form posts to the test-widgets page, and its hidden "type" field starts empty until goTo
// fills it.
out.print(
"\n</ul>\n</td></tr>\n</table>\n\n<table border=0 width='100%'>\n<thead bgcolor=\"#bbbbbb\"><th>Data Entry</th></thead>\n<tr><td>\n<ul>\n<li><a href=\"javascript:goTo('content/test/SingleEntryTest')\">Basic content widgets</a>\n<li><a href=\"javascript:goTo('content/test/PopupsTest')\">The data entry popups</a>\n<li><a href=\"javascript:goTo('content/test/TopBarBreakDown')\">The data entry top bar broken apart</a>\n<li><a href=\"javascript:goTo('content/test/BottomBarBreakDown')\">The data entry bottom bar broken apart</a>\n<li><a href=\"javascript:goTo('content/test/SearchItemTest')\">The item rich search screen broken apart</a>\n<li><a href=\"javascript:goTo('content/test/SearchCategoryTest')\">The category rich search screen broken apart</a>\n<li><a href=\"javascript:goTo('content/test/ItemSingleEditBreakDown')\">The item single edit screen broken apart</a>\n<li><a href=\"javascript:goTo('content/test/ItemMultiEditBreakDown')\">The item multi edit screen broken apart</a>\n<li><a href=\"javascript:goTo('content/test/StandAloneItemEditTest')\">The stand alone item edit screen introspected</a>\n<li><a href=\"javascript:goTo('content/test/ItemDataEntryWidgetTest')\">The item data entry screen introspected</a>\n</ul>\n</td></tr>\n</table>\n\n<table border=0 width='100%'>\n<thead bgcolor=\"#bbbbbb\"><th>DocStore/Scripts</th></thead>\n<tr><td>\n<ul>\n<li><a href=\"javascript:goTo('docstore/test/DocWidgetsTest')\">DocStore Widgets</a>\n</ul>\n</td></tr>\n</table>\n\n<form name=\"mainForm\" action=\"" +Tools.getURL(ctx, ResourceList.PAGE_OBJ_TEST_WIDGETS) + "\" >\n<input type=hidden name=type value=\"\">\n" +
""
);

// Adds a back link to this page, titled "Widgets Unit Test", and places its form content inside
// mainForm.
out.print("" + new BackLink(rq).addNewLink(Tools.getURL(ctx,subMenu),"Widgets Unit Test","").getIntoForm() + "");

// goTo puts a path such as 'rendering/test/BasicTest' into the "type" field and submits mainForm.
out.print(
"\n</form>\n\n<script>\nfunction goTo(widgetType)\n{\n  var f = document.forms[\"mainForm\"];\n  f.elements[\"type\"].value = widgetType;\n  f.submit();\n}\n</script>\n\n\n" +
""
);

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
 } catch(Throwable e) {
       // By default the error output is a script that sends the top window to the static error
       // page.
       String errorMsg = "<script language=\"JavaScript\">\n" +
                         "top.document.location.href = \"" +
                         Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) + "\"\n" +
                         "</script>\n";
       try {
         if ( !(e instanceof AustinException))
          Logger.getLogger("jsp.footer").error("Not an AustinException", e);
         // Only when the configuration value exception_visible is "true" and the user is an admin
         // does the stack trace, shown through UtilBean.showError, replace the redirect script.
         if("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()){
           CharArrayWriter ca = new CharArrayWriter(1000);
           PrintWriter pw = new PrintWriter(ca);
           e.printStackTrace(pw);
           errorMsg = UtilBean.showError(ctx,ca.toString());
           pw.close();
         }
       } catch(Throwable err){
       }
       finally {
           // Written in a finally block, so errorMsg still goes out even if logging or building
           // the trace fails.
           out.println(errorMsg);
       }
  } finally {
    try{
        // Cleans up, ends the timing, then opens a transaction so the performance dump is
        // committed on its own; any failure rolls it back, and the cleanup is repeated in every
        // case.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump(); // end performance record
        ctx.getDBContext().commit();
    } catch (Throwable e){
        ctx.getDBContext().rollback();
        e.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback",e);
    } finally {
        ctx.getDBContext().cleanUp();
    }
    FuzaoThread.unregisterThread();
  } // end performance try/catch

  // With no forward URL set, the page ends after its own output.
  if (null == ctx ||
      null == ctx.getGUIContext() ||
      !ctx.getGUIContext().isJSPForwardSet() )
  {

out.write("\n");
out.write("\n");
out.write("\n");

    return;
  }

  // Builds the query string by putting "?" before the first entry and "&" before each later one,
  // so {a=1, b=2} gives "?a=1&b=2". The order follows HashMap iteration, and values are appended
  // exactly as stored.
  StringBuffer params = new StringBuffer("");
  int z=0;
  HashMap aHash = ctx.getGUIContext().getJSPForwardParams();
  if (null != aHash && aHash.size() > 0)
  {
      Set set = aHash.entrySet();
      for (Iterator i = set.iterator(); i.hasNext(); ){
        Map.Entry me = ( Map.Entry ) i.next();
        String key = (String)me.getKey();
        String value = (String)me.getValue();
        if (z == 0)
           params.append("?" + key + "=" + value+"");
        else
           params.append("&" + key + "=" + value+"");
        z++;
      }
  }
  // Clears the rendered page so the forward target's output replaces it.
  out.clear();
  pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params.toString());

  } catch (Exception e) {
        // On other exceptions the buffer is cleared before the page context handles the exception.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(e);
  } catch (Error e) {
    // Errors pass through unchanged, while any other Throwable is wrapped in a ServletException.
    throw e;
  } catch (Throwable t) {
    throw new ServletException(t);
  } finally {
    // Flushes the writer and then releases the page context back to the factory, on every path.
    if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
