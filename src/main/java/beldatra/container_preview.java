/*
 * Renders a catalog preview by running a stored script against a selection of the catalog's items
 * and writing the script's output into the HTML response. A request reuses or creates a
 * session-scoped context and sends unauthenticated users to the login page. It then registers the
 * page, starts a performance timer, checks the catalog group's preview permission, resolves the
 * selection and script document, builds the script environment and runs the script. Failures in
 * the body become an error snippet or a redirect script. A cleanup block then closes timing,
 * commits or rolls back the database context and unregisters the thread before any pending forward
 * is performed.
 */
package beldatra;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.NonLocalizedEnum;
import austin.enum_.gen.DirectoriesEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.ScriptContextEnum;
import austin.error.AustinException;
import austin.interpreter.engine.Script;
import austin.interpreter.util.ScriptUtils;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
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

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.common.EntireCatalogSelection;
import trigo_content.common.ItemSet;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ISelection;

import trigo_docstore.interfaces.IDoc;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INamed;

public class container_preview extends org.apache.jasper.runtime.HttpJspBase
{

  /**
   * Page identifier given to the context for the page URL, page id, performance label and current
   * submenu lookups below.
   */
  static int subMenu = austin.locale.ResourceList.PAGE_OBJ_CONTAINER_PREVIEW;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_element/jsp/container_preview.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  private boolean _jspx_inited = false;

  /**
   * Synchronized so that concurrent first requests set the flag once; it performs no other
   * initialization.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are: no error page URL, a session is required, an 8192-character output buffer
      // and autoflush enabled.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      // These writes emit only whitespace between template sections; they add nothing but blank
      // lines to the HTML.
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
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

// The three headers ask browsers and proxies not to cache, so each preview reflects the current
// catalog and script.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set earlier with the configured charset.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');

AustinContext ctx = null;
// Locking on the session keeps two concurrent requests of one session from each creating a context
// and overwriting the other's.
synchronized ( session ) {
  ctx = (AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);

  if ( ctx == null ) {
    try {
       // Instantiated with this class's loader; any failure is wrapped in a ServletException,
       // which reaches the outer handler and handlePageException.
       ctx = (AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
    } catch (Exception exc) {
      throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
    }
    pageContext.setAttribute("ctx",ctx,PageContext.SESSION_SCOPE);
  }
}

      out.write('\n');

// Security
  if ( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ) {

    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

    // the gotoURL is where we go after the login. however, we need to check that that URL 
    // is a valid URL (for no privilege, etc..)
    String gotoURL  = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
    // Stored so the login page can return to this validated URL after sign-in.
    ctx.getGUIContext().setJSPForwardURL(gotoURL);
    out.write('\n');
    // Clears the buffered whitespace so it does not precede the login page; a forward needs an
    // uncommitted response.
    out.clear();
    pageContext.forward(austin.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    // Returning here also skips the cleanup block below, because its try has not been entered yet.
    return;
  }

  try {

  // Registers the page URL for the current thread; paired with unregisterThread at the end of the
  // cleanup block.
  austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

  FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

  // Reset then begin with the label "Page::" plus the URL; the cleanup block ends timing with the
  // same label.
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

  // we must also check to see if this page.id is visible for the subMenu, so the user
  // really has access to it. This is done manually.
      boolean hasAccess = true;
      if ( subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE     ||
           subMenu == ResourceList.PAGE_OBJ_SIGN_OUT         ||
           ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) ||
           subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY  ||
           subMenu == ResourceList.PAGE_OBJ_RENDERER ||
           subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP )
        hasAccess = false;

      boolean parmAustinOnly = ctx.getPageAustinOnlyFlag(subMenu);

      // allow the HELP_ page to be visible
      if ( (hasAccess || (parmAustinOnly && !ctx.isAustin() ) ) &&
           (ctx.getPageId(subMenu).indexOf("HELP_") != 0) )
        // making the session authentication unvalid so the login page reappears
        ctx.setValid(false);

  ctx.getGUIContext().setCurrentSubMenu(subMenu);
  int companyId = ctx.getCompanyId();

      out.write("\n\n");
      out.write('\n');
      out.write("\n\n");
      out.write("\n\n");


  // Each parameter is converted with its Checks default as the fallback value.
  int parmCatalogId = StringUtils.checkInt(fuzaoRequest.getParameter("catalog_id"), Checks.CATALOG_ID_DEFAULT_VALUE);
  int parmSelectionId = StringUtils.checkInt(fuzaoRequest.getParameter("selection_id"), Checks.SELECTION_ID_DEFAULT_VALUE);
  
  DirectoriesEnum dirEnum = DirectoriesEnum.CATALOG_PREVIEW_SCRIPTS_DIR_ENUM;
  ICatalog catalog = ctx.getCatalogMgr().getCatalogById(parmCatalogId);
  boolean allowed = true;

  // The catalog's object group is the scope for the preview-script permission check that follows.
  int groupId = ((IContainer)catalog).getObjectGroupId();

  // On denial only a plain-text message naming the catalog is printed, and no selection or script
  // is loaded.
  if ( !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__run_preview_script, groupId)) {
    allowed = false;
    out.println("You do not have enough privileges to run the preview script on the catalog '" + ((INamed)catalog).getName() + "'.");
  }
  else {
    ISelection selection = null;

    // A valid selection id loads that stored selection; otherwise the whole catalog is used, for
    // example when selection_id is absent and the default is not a valid id.
    if (Checks.isSelectionIdValid(parmSelectionId))
      selection = ctx.getCatalogMgr().getSelection(ctx, catalog, parmSelectionId);
    else 
      selection = new EntireCatalogSelection(ctx, catalog);

    // the path to the preview script
    String previewScriptPath = StringUtils.checkString(fuzaoRequest.getParameter("preview_script_path"), null);
    
    // the preview script must reside in the preview scripts directory
    if ((null != previewScriptPath) && !previewScriptPath.startsWith(((NonLocalizedEnum)dirEnum).toString(ctx)))
      previewScriptPath = null;
    
    if ((null != selection) && (null != previewScriptPath)) {
      try {
        IDoc doc = ctx.getDocStoreMgr().get(previewScriptPath);
        // A missing document or a null parsed script ends the preview silently, with no output and
        // no error message.
        if (null != doc) {
          String val = doc.getAttribute(((NonLocalizedEnum)DocAttrsEnum.ATTR_JSPLIKE_ENUM).toString(ctx));
          // Only the exact lowercase string "true" selects JSP-like parsing; a missing attribute
          // or any other value means plain parsing.
          boolean jspLike = "true".equals(val);

          // parse the script
          Script script = Script.getScript(ctx, doc.getContentReader(), jspLike);
          if (null != script) {
            // setup the context
            Map scriptEnv = new HashMap();

            // add any input parameters to the envinronment
            String inputParamsPath = StringUtils.checkString(fuzaoRequest.getParameter("input_params_path"), null);
            // Input parameters go in first, so the fixed entries put afterwards override any
            // parameter with the same key.
            ScriptUtils.readParamsDoc(ctx, inputParamsPath, scriptEnv);
            
            scriptEnv.put(ScriptContextEnum.CTX_ENUM.db, ctx);

            // Error and warning output share the same system error writer.
            scriptEnv.put(ScriptContextEnum.ERR_ENUM.db, Const.SYSTEM_ERR_PW);
            scriptEnv.put(ScriptContextEnum.WRN_ENUM.db, Const.SYSTEM_ERR_PW);
            scriptEnv.put(ScriptContextEnum.CTG_ENUM.db, catalog);

            ItemSet items = (ItemSet)selection.getItemSet(true);
            // The selection's item set is passed as a one-element array.
            scriptEnv.put(ScriptContextEnum.ITEMS_ENUM.db, new ItemSet[] { items });
            
            // add the writer
            scriptEnv.put(ScriptContextEnum.OUT_ENUM.db, new PrintWriter(out, true));

            // run the script
            script.run(ctx, // executing ctx 
                       "Container Preview Script", // ContextId
                       scriptEnv);
          }
        }
      }
      catch (Exception ex) {
        // Any exception while fetching, parsing or running the script becomes an inline error
        // block instead of reaching the outer handler.
        out.println(UtilBean.showError(ctx, "Error in rendering a preview of the container", ex));
      }
    }
    else {
      out.println(UtilBean.showError(ctx, "Required information is not available to render a preview of the container"));
    }
  }

      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');

  }
  catch ( Throwable exc ) {
    // By default the client gets a script that sends the top window to the static error page; the
    // stack trace replaces it only when exception_visible is "true" and ctx.isAustin() holds.
    String msg = "<script language=\"JavaScript\">\n"
      + "top.document.location.href = \"" + ( austin.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR)) + "\"\n"
      + "</script>\n";
    try {
      // AustinExceptions are not logged here; every other throwable is logged under "jsp.footer".
      if ( !(exc instanceof AustinException) )
        (Logger.getLogger("jsp.footer")).error("Not an AustinException", exc);
      String propValue = Configuration.getValue("exception_visible", "");
      if ( "true".equals(propValue) && ctx.isAustin() ) {
        CharArrayWriter cw1 = new CharArrayWriter(1000);
        PrintWriter cout1 = new PrintWriter(cw1);
        exc.printStackTrace(cout1);
        msg = UtilBean.showError(ctx,cw1.toString());
        cout1.close();
      }
    } catch (Throwable exc1) {}
    finally {
      // Failures while building the message are swallowed, and whichever message is set at that
      // point is printed.
      out.println(msg);
    }
  }
  finally {
    // Order matters: cleanup, end timing, open a transaction, dump the performance log, then
    // commit, so the dump runs inside a transaction that is committed.
    try {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    }
    catch (Throwable exc) {
      // On any failure the transaction is rolled back and logged, and cleanUp runs in both
      // outcomes.
      ctx.getDBContext().rollback();
      exc.printStackTrace();
      (Logger.getLogger("jsp.footer")).error("Performance: rollback", exc);
    }
    finally {
      ctx.getDBContext().cleanUp();
    }
    // Pairs with the registerJSP call made at the start of the body.
    austin.util.FuzaoThread.unregisterThread();
  }


// Forward
if ( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ) {

  // check for additional parameters passed back with this forwarding
  StringBuffer params = new StringBuffer("");
  // Parameters become "?name=value&name=value" in HashMap iteration order, appended without
  // encoding; for {a=1,b=2} the suffix is "?a=1&b=2" or "?b=2&a=1".
  HashMap jspParams = ctx.getGUIContext().getJSPForwardParams();

  if ( (null != jspParams) && (jspParams.size() > 0) ) {
    int index = 0;
    Iterator iterator = jspParams.entrySet().iterator();
    while (iterator.hasNext() ) {
      Map.Entry entry = (Map.Entry)iterator.next();
      String pName = (String)entry.getKey();
      String pVal = (String)entry.getValue();
      if ( index == 0 ) {
        // this is the first param
        params.append("?");
        params.append(pName);
        params.append("=");
        params.append(pVal);
        params.append("");
      }
      else {
        // this is the next param
        params.append("&");
        params.append(pName);
        params.append("=");
        params.append(pVal);
        params.append("");
      }
      index++;
    }
  }

  // we are about to forward to a new location. before we do so clear the contents of the output stream
  out.clear();

  // The return skips the trailing newline writes; the outer finally still flushes and releases the
  // page context.
  pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params.toString());
  return;
}



      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Exception ex) {
      // Buffered output is discarded before the page context handles the exception.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
      // Errors propagate unchanged; any other non-Exception throwable is wrapped in a
      // ServletException.
      throw error;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Only a JspWriterImpl is flushed; the page context is then released back to the factory.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
