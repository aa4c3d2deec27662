/*
 * Serves the help search results page. It first obtains or creates a per-session context bean and
 * sends users whose security context is not valid to the login page. For other users it checks
 * page access, writes a client script and a header table, then lists the help pages that
 * HelpTools.search returns for the submitted input_text parameter as numbered links with
 * descriptions. Any throwable during rendering becomes a script that redirects the top window to a
 * static error page. A finally block then tears down the database context, records timing and
 * unregisters the thread, and a forward URL stored in the GUI context, if any, replaces the
 * rendered output.
 */
package help;

import austin.appsvr.current.context.FuzaoRequest;
import austin.help.HelpTools;
import austin.locale.AustinHelpPage;
import austin.locale.AustinPage;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

public class help_search extends HttpJspBase {

    /**
     * Identifies this page to the context: it selects the page URL and page id used for the access
     * check, the perf log label and the current submenu, and the resource passed to HelpTools for
     * the form action.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_HELP_SEARCH;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/help_search.jsp#1 $";
    static final String cvsTagName = "$Name$";

    public help_search( ) {
    }
    private boolean _jspx_inited = false;
    /**
     * Synchronized so the flag is set only once even when first requests arrive concurrently; no
     * other setup is done here.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if( !_jspx_inited ) {
            
            _jspx_inited = true;
        }
    }
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        Object page = null;
        JspWriter _jspx_out = null;
        Object exception = null;
        help_search self = this;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Session support on, an 8192-character buffer and autoflush on; the buffer is what
            // lets the later clear() calls discard written output before a forward, as long as it
            // has not been flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            _jspx_out = pageContext.getOut();
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n\n\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            
            // These three headers keep browsers and proxies from caching the results, so each
            // search is fetched fresh.
            response.setHeader("Pragma","no-cache");
            response.setHeader("Expires","-1");
            response.setHeader("Cache-Control", "no-cache");
            
            _jspx_out.write("\n\n");
            _jspx_out.write("\n\n");
            // Replaces the earlier content type with the charset from Const.CHARSET_VALUE while
            // the output is still buffered.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            _jspx_out.write("\n");
            austin.context.AustinContext ctx = null;

            // Locking on the session keeps two concurrent requests from the same session from each
            // creating and storing their own context bean.
            synchronized(session) {
                ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx",
                pageContext.SESSION_SCOPE);
                if( ctx == null ) {
                    
                    try {
                        ctx =
                        (austin.context.AustinContext)java.beans.Beans.instantiate(
                            (((Object)this).getClass()).getClassLoader(),"austin.context.AustinContext");
                    }
                    catch (Exception exc) {
                        // Wrapped as a ServletException, which reaches the outer catch for
                        // Exception and is passed to handlePageException.
                        throw new ServletException(
                                " Cannot create bean of class " +
                                "austin.context.AustinContext", exc );
                    }
                    pageContext.setAttribute("ctx",ctx, pageContext.SESSION_SCOPE);
                }
            }
            
            _jspx_out.write("\n");

            // Check login
            ISecurityAuthenticationHandler secCtx =
            (ISecurityAuthenticationHandler) ctx.getSecurityContext();
            
            // The requested URI is validated and stored as the forward target before going to the
            // login page, and the buffer is cleared so no page markup precedes the forward; the
            // database cleanup and thread unregistration below run only in the else branch.
            if( !secCtx.isValid() ) {
                HttpServletRequest recRequest = new FuzaoRequest(request);
                String strUrl = recRequest.getRequestURI();
                strUrl = ctx.getGUIContext().validateGotoURL(strUrl);
                ctx.getGUIContext().setJSPForwardURL(strUrl);
                
                _jspx_out.write("\n");
                _jspx_out.clear();
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""
                );
            }
            else {
                try {
                    
                    // Paired with FuzaoThread.unregisterThread in the finally block below, which
                    // runs even when rendering throws.
                    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                    
                    HttpServletRequest recRequest = new FuzaoRequest(request);
                    
                    // The log is reset and then begun with "Page::" plus the page URL; the finally
                    // block ends it with the identical label, so both strings must stay in step.
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                    
                    boolean customer_page = false;
                    boolean bIsError = false;
                    
                    // security check
                    bIsError = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                    &&(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                    &&!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                        ObjectActionInfo.getObjectActionId( ctx.getPageId(subMenu) + "__view" ))
                    &&(subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                    &&(subMenu != ResourceList.PAGE_OBJ_RENDERER)
                    &&(subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                    &&(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
                    
                    // True when the page carries the Austin-only flag and the context's isAustin()
                    // returns false.
                    customer_page = (ctx.getPageAustinOnlyFlag(subMenu)==true)
                    &&(ctx.isAustin()==false);
                    
                    // check for Sign_in
                    if( (bIsError || customer_page) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                        ctx.setValid(false);
                    }
                    
                    ctx.getGUIContext().setCurrentSubMenu(subMenu);
                    ctx.getCompanyId();
                    
                    _jspx_out.write("\n\n");
                    _jspx_out.write("\n");
                    _jspx_out.write("\n");


// search_text rejects null or empty input with an alert, otherwise upper-cases the text and
// submits search_form; it always returns false so the link itself does not navigate.
_jspx_out.write( "<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n" );

         _jspx_out.write( "\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='" );
// The form action is the URL HelpTools builds for this same search resource, so a search posts
// back to this page.
_jspx_out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH) );         _jspx_out.write( "'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n" );
_jspx_out.write( "<br>" );
 _jspx_out.write( "\n<br>\n    " );
 

        // Both request parameters go through StringUtils.checkString with "-1" as the fallback;
        // the case flag is true only when the casecheck result is exactly "1", and any other value
        // gives false.
        ArrayList al = HelpTools.search(ctx,
            StringUtils.checkString(recRequest.getParameter("input_text"), "-1"),
            StringUtils.checkString(recRequest.getParameter("casecheck"), "-1").equals("1"));
        // Entries are numbered from 1, each link targets item.getIntRef() and is followed by the
        // italic description; an element that is not an AustinHelpPage throws ClassCastException,
        // which the catch below turns into the error redirect.
        for (int i = 0; i < al.size(); i++) {
            AustinPage item = (AustinHelpPage) al.get(i);
            _jspx_out.println( (i + 1) + ". " + "<a href='" + HelpTools.getURL(ctx, item.getIntRef()) + "'>"
            + item.getTitle() + "</a> <br>"
            );
            _jspx_out.println( "&nbsp; &nbsp; &nbsp; &nbsp; <i>" + item.getDescription() + "</i><br><br>"
            );
        }

    
        // An empty result list prints a framed "no search results found" line instead of entries.
        if (al.size() ==0 ) {
             _jspx_out.write( "\n------------------------------------------------------------------------------------------------------------------------------------------------------------------\nno search results found\n------------------------------------------------------------------------------------------------------------------------------------------------------------------\n" );
            
        }

         _jspx_out.write( "\n\n<br>\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n\n\n\n            <p>&nbsp;</p>\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n" );
         _jspx_out.write( "\n\n" );
         _jspx_out.write( "\n" );
                
            }
            catch (Throwable t) {
                // Built before the inner try so that a redirect to the static error page is still
                // printed if logging or the configuration lookup fails.
                String dosc =
                "<script language=\"JavaScript\">\n" +
                "top.document.location.href = \"" +
                Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) + "\"\n" +
                "</script>\n";
                
                try {
                    // Throwables that are not AustinException are logged on the "jsp.footer"
                    // logger before any output decision.
                    if(!(t instanceof austin.error.AustinException))
                        austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                    
                    // The stack trace is shown instead of the redirect only when the
                    // exception_visible setting is the string "true" and ctx.isAustin() holds.
                    if( "true".equals(austin.util.Configuration.getValue("exception_visible", ""))
                        && ctx.isAustin() ) {
                        
                        java.io.CharArrayWriter sw = new java.io.CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(sw);
                        t.printStackTrace(pw);
                        
                        dosc = austin.jspTools.UtilBean.showError(ctx, sw.toString());
                        pw.close();
                    }
                }
                catch(Throwable error) {}
                
                finally {
                    // Printing in finally guarantees that the error output reaches the page even
                    // if the inner try threw, since its catch swallows everything.
                    _jspx_out.println(dosc);
                }
            }
            finally {
                // Order: clean up the database context, close the perf entry, open a transaction,
                // dump the perf log and commit; any throwable rolls back and is printed and
                // logged, and the database context is cleaned up again in every case.
                try {                     
                    
                    ctx.getDBContext().cleanUp();                     
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));                     
                    ctx.getDBContext().useTransaction();                     
                    ctx.getPerfLog().dump();                     
                    ctx.getDBContext().commit();                     
                    
                }
                catch (Throwable t) {
                    ctx.getDBContext().rollback();
                    t.printStackTrace();
                    austin.logger.Logger.getLogger("jsp.footer").error( "Performance: rollback", t);
                }
                finally {
                    ctx.getDBContext().cleanUp();
                }
                
                
                // Runs after the database handling whether or not rendering failed, balancing the
                // registerJSP call above.
                FuzaoThread.unregisterThread();
            }
            
            // A forward URL set during rendering wins over the rendered page: parameters are
            // appended in the map's iteration order, the first with "?" and the rest with "&", so
            // {a=1, b=2} yields "?a=1&b=2" or "?b=2&a=1", since HashMap order is not fixed.
            if( null != ctx && null != ctx.getGUIContext() &&
                ctx.getGUIContext().isJSPForwardSet() ) {
                
                StringBuffer strBuf = new StringBuffer("");
                HashMap hashMap = ctx.getGUIContext().getJSPForwardParams();
                
                if( null != hashMap && hashMap.size() > 0 ) {
                    Iterator iterator = hashMap.entrySet().iterator();
                    int iCount = 0;
                    
                    while( iterator.hasNext() ) {
                        Map.Entry entry = (Map.Entry)iterator.next();
                        String key = (String)entry.getKey();
                        String value = (String)entry.getValue();
                        
                        if( iCount == 0 ) {
                            strBuf.append( ("?" + key + "=" + value + "") );
                        }
                        else {
                            strBuf.append( ("&" + key + "=" + value + "") );
                        }
                        
                        iCount = iCount + 1;
                    }
                }
                
                // clear() throws IOException if autoflush has already sent part of the buffer, and
                // that exception then goes to the outer catch instead of the forward.
                _jspx_out.clear();
                pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + strBuf.toString()
                );
                
            }
            else {
                _jspx_out.write("\n");
                _jspx_out.write("\n");
                _jspx_out.write("\n");
            }
            }
            
        } catch( Exception e ) {
            // Exceptions discard any buffered output before the page context handles them; Errors
            // are rethrown unchanged and other throwables are wrapped in ServletException.
            if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
                _jspx_out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(e);
        } catch( Error e ) {
            throw e;
        } catch( Throwable t ) {
            throw new ServletException(t);
        } finally {
            // Runs on every path: the writer is flushed and the page context is handed back to the
            // factory that supplied it.
            if (_jspx_out instanceof JspWriterImpl) {
                ((JspWriterImpl)_jspx_out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
