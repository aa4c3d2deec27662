/*
 * Serves an HTML help page explaining how fields of a source data file are mapped onto catalog
 * fields. Each request gets or creates a per-session context bean, sends unauthenticated users to
 * the login page, and checks view access for the page. It then writes the page body while
 * performance timing is running. Afterwards it runs database cleanup and commit, and it may
 * forward to a URL queued in the GUI context. Output goes through a buffered page writer, so it
 * can still be cleared before any forward.
 */
package help.aggregation;

import austin.appsvr.current.context.FuzaoRequest;
import austin.error.AustinException;
import austin.help.HelpTools;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.util.Configuration;
import austin.util.FuzaoThread;

import java.io.CharArrayWriter;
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

import org.apache.jasper.runtime.JspWriterImpl;

public class mapping_aggregation_help extends org.apache.jasper.runtime.HttpJspBase
    {


    /**
    Help for Mapping new data file fields into the catelog.
    */ 
    static int subMenu = ResourceList.HELP_SYSTEM_FILE_MAPPING;


    static  final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/aggregation/mapping_aggregation_help.jsp#1 $";
    static  final String cvsTagName = "$Name$";




    private boolean _jspx_inited = false;

    /**
     * Synchronized so the flag is set once even when several requests reach it at the same time;
     * it does no other work.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {

        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        PageContext pageContext = null;
        JspFactory _jspxFactory = null;


        try {

            _jspxFactory = JspFactory.getDefaultFactory();
            _jspx_init();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error page URL, a session is required, an 8192-character buffer and
            // autoflush on, so pageContext.getSession() below returns a session.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            javax.servlet.ServletContext application = pageContext.getServletContext();
            javax.servlet.ServletConfig config = pageContext.getServletConfig();
            HttpSession session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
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
  
    // Three headers together stop browsers and proxies from caching the page, so a later access
    // change is applied on the next visit.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");
   out.write("\n\n");
   out.write("\n\n");

  // Replaces the ISO-8859-1 content type set earlier with the charset from the shared constant.
  response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
   out.write('\n');
  austin.context.AustinContext ctx = null;
        // Locking on the session stops two concurrent requests of one session from each creating
        // and storing a separate context bean.
        synchronized (session) {
          if ((ctx = (austin.context.AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE )) == null ){ 
            try { 
              ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext"); 
            } 
            catch (Exception e) { 
              // Any failure to build the bean becomes a ServletException; the outer catch then
              // passes it to handlePageException.
              throw new ServletException( " Cannot create bean of class " + "austin.context.AustinContext", e);
            } 
            pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE);
          } 
        }
   out.write('\n');
 // For an unauthenticated user, the requested URI is checked and stored as the forward URL, and
 // the request moves to the login page. Clearing the buffer drops the whitespace written so far.
 // The return skips the rest of the page, but the outer finally still flushes the writer and
 // releases the page context.
 if (!((austin.security.interfaces.ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
            HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
            String gotoURL = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
            ctx.getGUIContext().setJSPForwardURL(gotoURL);
      out.write('\n');
 
            out.clear();
            pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
            return;
    }

  try { 
            // Registered here and unregistered in the finally below, so the registration lasts
            // exactly as long as the page body.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            
            FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
            // The timer is reset, then started under the label "Page::" plus the page URL, and it
            // is ended under the same label in the finally.
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
            // True when this is neither the no-privilege nor the sign-out page and the user lacks
            // the "<pageId>__view" action.
            boolean invalidPage = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                                   && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                                   && !((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                      austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")));
            // Even without access, a few listed pages are never counted as invalid.
            invalidPage = invalidPage &&
                          ((subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                           && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
                           && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                           && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));
            boolean austinPageNotDisplayedForCustomer = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
            // A page whose id starts with "HELP_" makes indexOf return 0, so it is never marked
            // invalid. For any other id, lacking access or being restricted to isAustin() users
            // marks the context invalid. Rendering continues either way.
            if ((invalidPage || austinPageNotDisplayedForCustomer) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                ctx.setValid(false);
            }
            //Indicate to the GUIContext what page we are currently on.
            ctx.getGUIContext().setCurrentSubMenu(subMenu);
    ctx.getCompanyId();
   out.write("\n\n");
   out.write("\n");
   out.write("\n");
   // The search form sits inside an HTML comment, so the browser does not show it. The search_text
   // script would upper-case the keyword before submitting, and it would reject null or empty
   // input.
   out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // The search page URL is printed into the action attribute of the commented-out form.
      out.print( HelpTools.getURL( ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH) );
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
   out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>How do I specify how the fields in my source file should be imported into my catalog?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nAfter having defined the data fields in the file specification and the catalog specification, it is now necessary\nto tell Trigo how the fields in the data file should be routed to the fields in the catalog.\nThis data mapping is equivalent to \"connecting the dots\".\n<br>\n<br>\nMappings exist and can be saved for any file specification-catalog specification combination.\nTo create a mapping during an aggregation, click the hyperlink Create a mapping (you can also create a mapping\nfrom the Create/Edit link at the top of every Aggregation screen).\n<br>\n<br>\nThe left side of the screen includes a number of drop-down menus that all list all the\nfields specified in the file specification. The right side of the screen lists all the\nfields specified in the catalog specification. The work consists in associating which\nfield in the file should be routed to which field in the catalog by selecting the correct\nfield from the drop-down on the left for each corresponding catalog field on the right.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
   out.write("\n");
   out.write("\n");
   out.write("\n");
   out.write("\n");
   out.write("\n");
   out.write("\n");
   out.write("\n");
   out.write("\n\n\n\n            <p>&nbsp;</p>\n");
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
  catch (Throwable t) { 
              // The default response to any failure is a script that sends the top window to the
              // static error page.
              String scriptToRun =  
               "<script language=\"JavaScript\">\n" +
               "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
               "</script>\n";
              try {
                // Only exceptions that are not AustinException are logged here.
                if (!(t instanceof AustinException)) {
                  Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                }
                // Only when the exception_visible setting is exactly "true" and ctx.isAustin()
                // holds, the redirect is replaced by the stack trace shown through
                // UtilBean.showError.
                if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                  CharArrayWriter caw = new CharArrayWriter(1000);  
                  PrintWriter pw = new PrintWriter(caw);
                  t.printStackTrace(pw);
                  scriptToRun = austin.jspTools.UtilBean.showError(ctx, caw.toString());
                  pw.close();
                }
              } catch (Throwable ignored) {
                // failures while reporting the error are ignored; the error script is still written
              } finally {
                // Placed in finally so the error script is written even if logging or stack-trace
                // formatting throws.
                out.println(scriptToRun);
              }
            }
            
            finally {
              // The timer is ended and dumped between useTransaction and commit, so anything dump
              // does through the DB context is committed, or rolled back if a step fails. cleanUp
              // runs before and again in the inner finally.
              try { 
                ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
              }
              catch (Throwable t) {
                // On any failure in the sequence above, the transaction is rolled back and the
                // error is logged. Cleanup and thread unregistration still follow.
                ctx.getDBContext().rollback();
                t.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", t);
              } 
              finally {
                ctx.getDBContext().cleanUp();
              } 
              FuzaoThread.unregisterThread();
            }
       // If the page queued a forward, its parameters become a query string. The first key gets
       // "?" and later keys get "&", so {a=1, b=2} gives "?a=1&b=2" in HashMap iteration order.
       // Values are appended as they are.
       if ((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet()) {
        StringBuffer queryString = new StringBuffer("");
        HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
        if (null != forwardParams && forwardParams.size() > 0) {
          Set set = forwardParams.entrySet();
          Iterator iterator = set.iterator();
          int index = 0;
          while (iterator.hasNext()) {
            Map.Entry me = (Map.Entry) iterator.next();
            String key = (String) me.getKey();
            String value = (String) me.getValue();
            if (index == 0) {
                queryString.append("?" + key + "=" + value + "");
            } else {
                queryString.append("&" + key + "=" + value + "");
            }
            index++;
          }
        }

        // Clearing the buffer drops the page body before forwarding. Under the standard JspWriter
        // contract, clear throws IOException if the 8192-character buffer has already been
        // flushed.
        out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + queryString.toString());
        return;
      }
   out.write("\n");
   out.write("\n");
   out.write("\n");
            } catch (Exception e) {
                // On an uncaught exception, buffered output is discarded and the page context
                // handles the exception, for example with the container's error handling.
                if (out != null && out.getBufferSize() != 0) out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(e);
            } finally {
                // Flushing and then releasing the page context always happen, including after the
                // early returns for login and forward.
                if (_jspx_out instanceof JspWriterImpl) ((JspWriterImpl) _jspx_out).flush();
                if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
            }
        }

    }
