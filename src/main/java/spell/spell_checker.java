/*
 * Renders a spell-checking dialog as an HTML page. The page turns off browser caching, gets or
 * creates a session-scoped context, and forwards users who are not authenticated to the login
 * page. For everyone else it checks view access, opens a performance log entry, and writes the
 * editor, the suggestion list and a dictionary select filled from SpellService's lexicon list. Any
 * failure while rendering becomes a script that sends the browser to an error page, and a finally
 * block closes the performance entry and stores it in its own database transaction. Afterwards, if
 * the GUI context holds a forward URL, the request is forwarded there with the stored parameters
 * appended.
 */
package spell;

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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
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

import trigo_services.spell.SpellService;
import trigo_services.spell.TrigoLexicon;

/**
  * DHTML based interface for spellchecking a field.
  */

public class spell_checker extends HttpJspBase {

	/**
	 * Page identifier used for URL lookups, the view-access check, performance log keys and the
	 * current submenu. It is static and not final, so one value is shared by every request this
	 * class serves.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_ADM_ALG_MAIN;

  
    /**
     * Handles one request. Output is buffered, so the login redirect and the later forward can
     * discard what was written and hand the request elsewhere.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        try {
            // Only sets the init flag on the first call; later calls do nothing.
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error page URL, a session is required, an 8192-character buffer and
            // autoflush on.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            // Because a session was required above, this is the session the synchronized block
            // below locks on.
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("\n\n");


        // Needed anywhere we need to create the context 
    
  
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

        // These three headers ask browsers and proxies not to cache the dialog, so every open
        // fetches fresh markup.
        response.setHeader("Pragma","no-cache");
        response.setHeader("Expires","-1");
        response.setHeader("Cache-Control", "no-cache");
    
    out.write("\n\n");
    out.write("\n\n");
    // Sets the content type a second time, now with the charset from Const.CHARSET_VALUE.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
    out.write("\n");

        // Read and used through the rest of the method, including the catch and finally blocks
        // below.
        AustinContext         austinContext = null;   // -- austin context

        // session scoped bean, created on first use
        synchronized (session) {
            austinContext = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (austinContext == null) {
                try {
                    // Creates the context with this class's class loader; any failure is rethrown
                    // as a ServletException, which stops the page.
                    austinContext = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                        "austin.context.AustinContext");
                } catch (Exception exc) {
                    throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
                }
                pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
            }
        }

    
  
    out.write("\n");

    // Unauthenticated users are sent to login before the try block below, so its finally block
    // (perf log, thread unregister) does not run for them.
    if (!((ISecurityAuthenticationHandler) austinContext.getSecurityContext()).isValid()) {
        HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
        // The requested URI is run through validateGotoURL before it is stored as the address to
        // return to after login.
        String gotoURL = austinContext.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());;

        // remember the requested page before forwarding to the login page
        austinContext.getGUIContext().setJSPForwardURL(gotoURL);

        out.write("\n");
        // Discards the buffered whitespace so the forward can replace this response; the return
        // stops rendering.
        out.clear();
        pageContext.forward("" + Tools.getURL(austinContext,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
    }

    try {
        // Paired with unregisterThread in the finally block below.
        FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
        HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
        
        // Begin performance statistics collection for this page
        austinContext.getPerfLog().reset();
        austinContext.getPerfLog().begin("Page::"+austinContext.getPageURL(subMenu));
        
        // the page may not be viewed by this user, apart from a few always allowed pages
        boolean accessViolation = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                                  (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                                  (!((ISecurityAccessHandler) austinContext.getSecurityContext()).hasAccess(
                                      ObjectActionInfo.getObjectActionId(
                                          austinContext.getPageId(subMenu) + "__view"))) &&
                                  (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                                  (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                                  (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                                  (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
        
        // Set when the page is flagged for one class of user only and isAustin() is false for this
        // user.
        boolean austinOnlyOperation = (austinContext.getPageAustinOnlyFlag(subMenu) &&
                                       !austinContext.isAustin());
        
        if (accessViolation || austinOnlyOperation) {
            // indexOf(...) != 0 means the page id does not start with "HELP_", so help pages never
            // clear the flag. Rendering still goes on in this request; only the context's valid
            // flag is changed.
            if (austinContext.getPageId(subMenu).indexOf("HELP_") != 0) {
                austinContext.setValid(false);
            }
        }
        
        // Records this page as the current submenu in the GUI context.
        austinContext.getGUIContext().setCurrentSubMenu(subMenu);
        
        austinContext.getCompanyId();
        
    
  
    out.write("\n\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    // The element ids and handler names written here are what the referenced scripts work with, so
    // renaming one in only one place breaks the dialog.
    out.write("\n\n<html>\n\n  <head>\n    <title>Spelling</title>\n    <script src=\"/js/modules/utils.js\"></script>\n    <script src=\"js/SpellService.js\"></script>\n    <script src=\"js/spell_checker_ui.js\"></script>\n    <link rel=\"stylesheet\" type=\"text/css\" href=\"spell_checker.css\">\n  </head>\n\n  <body onload=\"BODY_onload()\" onunload=\"BODY_onunload()\" onkeydown=\"BODY_onkeydown()\">\n    <table cellpadding=\"1\" cellspacing=\"1\" id=\"formTable\">\n\n      <!-- editor widget -->\n      <tr>\n        <td>\n          <table cellpadding=\"1\" cellspacing=\"1\">\n            <tr><td align=\"left\" colspan=\"2\"><span class=\"label\">Not In Dictionary:</span></td></tr>\n            <tr>\n              <td class=\"widget\">\n                <textarea id=\"editorCtrl\" class=\"inputCtrl\" onpaste=\"editorCtrl_onpaste()\" onkeydown=\"editorCtrl_onkeydown()\"></textarea>\n              </td>\n              <td valign=\"top\">\n                <table cellpadding=\"1\" cellspacing=\"1\">\n                  <tr>\n                    <td>\n                      <button accesskey=\"I\" class=\"button\" name=\"ignoreBtn\" onclick=\"ignoreBtn_onclick()\" state=\"ignore\">\n                        <u>I</u>gnore\n                      </button>\n                    </td>\n                  </tr>\n                  <tr>\n                    <td>\n                      <button accesskey=\"G\" class=\"button\" name=\"ignoreAllBtn\" onclick=\"ignoreAllBtn_onclick()\">\n                        I<u>g</u>nore All\n                      </button>\n                    </td>\n                  </tr>\n\n                  <tr><td><input class=\"button\" disabled=\"true\" type=button name=\"addToDictBtn\" value=\"Add to Dictionary\" onclick=\"addToDictBtn_onclick()\"></td></tr>\n                </table>\n              </td>\n            </tr>\n          </table>\n        </td>\n      </tr>\n\n      <!-- suggestions widget -->\n      <tr>\n        <td>\n          <table cellpadding=\"1\" cellspacing=\"1\">\n            <tr><td align=\"left\" colspan=\"2\"><span class=\"label\">Suggestions:</span></td></tr>\n            <tr>\n              <td class=\"widget\">\n                <select size=\"10\" id=\"suggestionsCtrl\" class=\"inputCtrl\" onkeydown=\"suggestionsCtrl_onkeydown()\" ondblclick=\"suggestionsCtrl_ondblclick()\">\n                </select>\n              </td>\n              <td valign=\"top\">\n                <table cellpadding=\"1\" cellspacing=\"1\">\n                  <tr>\n                    <td>\n                      <button  accesskey=\"C\" class=\"button\" name=\"changeBtn\" onclick=\"changeBtn_onclick()\">\n                        <u>C</u>hange\n                      </button>\n                    </td>\n                  </tr>\n                  <tr>\n                    <td>\n                      <button  accesskey=\"l\" class=\"button\" name=\"changeAllBtn\" onclick=\"changeAllBtn_onclick()\">\n                        Change A<u>l</u>l\n                      </button>\n                    </td>\n                  </tr>\n                </table>\n              </td>\n            </tr>\n          </table>\n        </td>\n      </tr>\n\n      <tr>\n        <td>\n          <table cellpadding=\"1\" cellspacing=\"1\" >\n            <tr>\n              <td valign=\"bottom\">\n                <table cellpadding=\"1\" cellspacing=\"1\" class=\"widget\">\n                  <tr>\n                    <td align=\"left\">\n                      <span class=\"label\">Dictionary Language:</span>\n                    </td>\n                    <td align=\"right\">\n                      <select name=\"dictCtrl\" id=\"dictCtrl\" class=\"inputCtrl\" onchange=\"dictCtrl_onchange()\">\n                        ");
 // An empty lexicon list gives an empty select; the list is cast without a check, so its elements
 // must be TrigoLexicon.
 for (TrigoLexicon lexicon : (List<TrigoLexicon>) SpellService.getLexiconList()) { 
                            // Escaped once and used three times, as the option's name, its value
                            // and its visible label.
                            String name = StringUtils.escapeForHTML(lexicon.getName());
                        
    out.write("\n                          <option name=\"");
    out.print(name);
    out.write("\" value=\"");
    out.print(name);
    out.write("\">");
    out.print(name);
    out.write("</option>\n                        ");
 } 
    out.write("\n                      </select>\n                    </td>\n                  </tr>\n\n                  <tr>\n                    <td align=\"right\" colspan=\"2\">\n                      <input disabled class=button type=button name=\"Options\" value=\"Options\" onclick=\"options_onclick()\">\n                    </td>\n                  </tr>\n                </table>\n              </td>\n              <td align=\"right\" valign=\"bottom\">\n                <table cellpadding=\"1\" cellspacing=\"1\">\n                  <tr><td>\n                      <input class=button type=button name=\"Cancel\" value=\"Cancel\" onclick=\"cancel_onclick()\">\n                  </tr></td>\n                </table>\n              </td>\n            </tr>\n          </table>\n        </td>\n      </tr>\n    </table>\n  </body>\n</html>\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n");
 
    } catch (Throwable e) {

        // Catch any exception and send the browser to the error page
        String scriptForErrorPage = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
                                    Tools.getURL(austinContext,ResourceList.PAGE_OBJ_STATIC_ERROR) +
                                    "\"\n" +
                                    "</script>\n";
        // Building the detailed error output is guarded on its own, so a failure there still
        // leaves the default redirect script to be printed.
        try { 
		
            // Only exceptions other than AustinException are logged here.
            if (!(e instanceof AustinException)) {
	        Logger.getLogger("jsp.footer").error("Not an AustinException", e);
            }

            // Show the stack trace only when enabled and the user is an Austin user
            if ("true".equals(Configuration.getValue("exception_visible", "")) &&
                austinContext.isAustin()) {
                
                // The stack trace is collected in memory. The 1000-character size is only a
                // starting capacity, and the writer grows as needed.
                CharArrayWriter carrayWriter = new CharArrayWriter(1000);
                PrintWriter printWriter = new PrintWriter(carrayWriter);
                e.printStackTrace(printWriter);
                
                // Replaces the redirect script with the error display from UtilBean, but only when
                // the configuration enables it and isAustin() is true.
                scriptForErrorPage = UtilBean.showError(austinContext, carrayWriter.toString());
                printWriter.close();
            }
        } catch (Throwable ignored) {
        } finally {

            // Prints whichever script is current: the error page redirect, or the detailed error
            // output if it was built.
            out.println(scriptForErrorPage);
        }

    } finally {

        // cleanUp runs first, then the log entry is ended, a transaction is started, the stats are
        // dumped and committed. Any failure is rolled back and logged, and cleanUp runs again in
        // the inner finally.
        try {
            austinContext.getDBContext().cleanUp();
            
            // Record performance stats
            austinContext.getPerfLog().end("Page::"+austinContext.getPageURL(subMenu));
            
            austinContext.getDBContext().useTransaction();          
            
            // Write performance stats to DB
            austinContext.getPerfLog().dump();
            
            austinContext.getDBContext().commit();
            
        } catch (Throwable perfEx) {

            austinContext.getDBContext().rollback();
            perfEx.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", perfEx);

        } finally {
            
            austinContext.getDBContext().cleanUp();
        }
        
        // Runs after the performance log is written, pairing the registerJSP call made at the
        // start of the try block.
        FuzaoThread.unregisterThread();
    }

    // -- Check whether we forward GUIContext to some JSP page
    if ( (null != austinContext) && 
         (null != austinContext.getGUIContext()) && 
         (austinContext.getGUIContext().isJSPForwardSet()) ) { 
  
        // -- Forward parameters to new URL
        StringBuffer request_url_sb = new StringBuffer("");
        // Parameters are appended to the forward URL as given, without encoding.
        HashMap      fwd_params     = austinContext.getGUIContext().getJSPForwardParams();
        
        // Counts the entries written, so the first one gets "?" and the rest get "&". For {a=1,
        // b=2} the suffix is "?a=1&b=2", in HashMap iteration order.
        int          idx = 0;
        
        if ( (null != fwd_params) && (fwd_params.size() > 0) ) { 
            java.util.Iterator it = fwd_params.entrySet().iterator();
            
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                
                String   key = (String) e.getKey();
                String value = (String) e.getValue();
  
                if (idx == 0) {
                    request_url_sb.append("?" + key + "=" + value + "");
                } else {
                    request_url_sb.append("&" + key + "=" + value + "");
                }
                
                idx++;
            }
        }

    
  
    // Drops output still in the buffer so the forward target renders the response instead of this
    // dialog.
    out.clear();
    pageContext.forward("" + austinContext.getGUIContext().getJSPForwardURL() + request_url_sb.toString() + "");
    return;
    }

  
    out.write("\n");
    out.write("\n");
    out.write("\n");
        } catch (Exception ex) {
            // Clears buffered output, if any, before the page context handles the exception.
            if (out != null && out.getBufferSize() != 0) out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error error) {
            // Errors are rethrown unchanged; any other Throwable is wrapped in a ServletException.
            throw error;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Flushes what is left and releases the page context whatever the outcome.
            if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }

    /**
     * Set by _jspx_init.
     */
    private boolean _jspx_inited  = false;


    /**
     * Synchronized, so two threads calling it at the same time cannot both find the flag unset.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) { 

            _jspx_inited = true;
        }
    }

}
