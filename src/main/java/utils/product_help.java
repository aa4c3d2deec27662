/*
 * Renders a fixed help console page: after the usual page setup it constructs a FuzaoRequest from
 * the request, then writes one HTML document with no per-request data. The document contains a
 * script that records load time, a helper that sets frame locations from argument pairs, and a
 * table with header images, a close link and rows of help entries, two of which open popup lists.
 * Exceptions are cleared from the buffer and passed to the page context handler, Errors are
 * rethrown, other throwables are wrapped in ServletException, and the finally block flushes the
 * writer and releases the page context.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

public class product_help extends HttpJspBase {
    /**
     * Version-control keyword strings; no code in this class reads them.
     */
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/utils/product_help.jsp#1 $";
    static final String cvsTagName = "$Name$";

  private boolean _jspx_inited = false;

  /**
   * Marks the instance initialised once under its lock; there is no other setup.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (_jspx_inited == false) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory factory = null;
    PageContext pageContext = null;
    JspWriter out = null;

    try {
      _jspx_init();
      factory = JspFactory.getDefaultFactory();
      ((ServletResponse)response).setContentType("text/html;charset=ISO-8859-1");
      // The arguments mean no error page, a session is required, an 8192-character buffer and
      // autoflush.
      pageContext = factory.getPageContext(this, request, response,
      			"", true, 8192, true);
      // Results are discarded; with a session required, a session exists for the request after
      // these calls.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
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
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
      // The constructed object is not kept, so only whatever its constructor does to the request
      // has any effect.
      new FuzaoRequest(request); 
      out.write("\n\n"); 
      // initialTime is taken when the browser runs this script, before the html element is parsed,
      // so page scripts can measure time from that point.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // MM_goToURL takes its arguments in (target, url) pairs and steps i by 2 while i < length-1,
      // so a trailing unpaired argument is skipped; MM_goToURL('parent','/a.jsp') sets
      // parent.location to '/a.jsp'.
      out.write("\n\n<html>\n<head>\n<title>Help Console</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n<script language=\"JavaScript\">\n<!--\nfunction MM_goToURL() { //v3.0\n  var i, args=MM_goToURL.arguments; document.MM_returnValue = false;\n  for (i=0; i<(args.length-1); i+=2) eval(args[i]+\".location='\"+args[i+1]+\"'\");\n}\n//-->\n</script>\n<body bgcolor=\"");
      out.print("#054F40");
      // The close image calls window.close(), and the buttons list and icons list rows open their
      // pages in new 500 by 550 scrollable windows placed at 100,100.
      out.write("\" topmargin=\"0\" leftmargin=\"0\">\n<basefont face='Arial, Helvetica, sans-serif'>\n\n<style>\nA { color:#b0d0ca; text-decoration:none }\nA:hover,A:active { color:#b0d0ca; text-decoration:underline}\n</style>\n<script src=\"/js/tools.js\"></script>\n<table width=\"400\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" height=\"350\">\n  <tr>\n    <td height=\"50\" width=\"150\" rowspan=2><img src=\"/images/newlook/trigo_helpscreen_logo.gif\" width=\"150\" height=\"50\"></td>\n    <td height=\"25\" bgcolor=\"ffffff\" width=\"250\"><a href=\"#\" onClick=\"window.close()\"><img src=\"/images/newlook/trigo_helpscreen_close.gif\" width=\"25\" height=\"25\" align=\"right\" border=\"0\"></a></td>\n  </tr>\n  <tr>\n    <td height=\"25\" width=\"250\"><img src=\"/images/newlook/trigo_helpscreen_text.gif\" width=\"250\" height=\"25\"></td>\n  </tr>\n  <tr>\n    <td height=\"300\" colspan=2>\n      <table width=\"100%\" height=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n        <tr>\n         <td height=\"2\" colspan=4>&nbsp;</td>\n        </tr>\n        <tr>\n          <td height=\"60\" width=\"30\">&nbsp;</td>\n          <td height=\"60\" width=\"25\" valign=\"top\"><img src=\"/images/newlook/action_search_keyword_icon.gif\" width=\"26\" height=\"26\"></td>\n          <td height=\"60\" width=\"10\">&nbsp;</td>\n          <td height=\"60\" nowrap valign=\"center\">\n\n             <table width=\"100%\" height=\"25\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n              <tr>\n               <td valign=\"middle\" height=\"25\"><b><font face=\"Arial, Helvetica, sans-serif\" size=\"2\" color=\"#FFFFFF\"><a href=\"#\">Search by Keyword</a></font></b></td>\n               <td valign=\"middle\" height=\"25\">\n                  <input type=\"text\" name=\"textfield\" size=\"20\" maxlength=\"100\">&nbsp;&nbsp;<a href=\"#\"><img src=\"/images/newlook/trigo_helpscreen_go.gif\" width=\"20\" height=\"20\" border=\"0\" align=\"absmiddle\"></a></td>\n               <td valign=\"middle\" height=\"25\">&nbsp;</td>\n              </tr>\n              <tr>\n               <td valign=\"middle\" height=\"25\">&nbsp;</td>\n               <td colspan=2 valign=\"middle\" height=\"25\">\n                  <input type=\"checkbox\" name=\"casecheck\" value=\"false\">&nbsp;&nbsp;<font face=\"Arial, Helvetica, sans-serif\" size=\"2\" color=\"#b0d0ca\">case sensitive</font></td>\n              </tr>\n             </table>\t\n\n          </td>\n        </tr>\n\t\t   <tr><td height=\"2\" colspan=4><hr></td>\n\n        </tr>\n        <tr>\n          <td width=\"30\">&nbsp;</td>\n          <td width=\"25\"><img src=\"/images/newlook/action_user_flows_icon.gif\" width=\"26\" height=\"26\"></td>\n          <td width=\"10\">&nbsp;</td>\n          <td><b><font face=\"Arial, Helvetica, sans-serif\" size=\"2\" color=\"#FFFFFF\"><a href=\"#\">Common\n            User Task Flows</a></font></b></td>\n        </tr>\n        <tr>\n          <td width=\"30\">&nbsp;</td>\n          <td width=\"25\"><a href=\"#\" onClick=\"window.open('/utils/buttons_list.jsp', '', 'scrollbars=yes width=500, height=550, left=100, top=100')\"><img src=\"/images/newlook/action_buttons_list_icon.gif\" width=\"26\" height=\"26\" border=\"0\"></a></td>\n          <td width=\"10\">&nbsp;</td>\n          <td><b><font face=\"Arial, Helvetica, sans-serif\" size=\"2\" color=\"#FFFFFF\"><a href=\"#\" onClick=\"window.open('/utils/buttons_list.jsp', '', 'scrollbars=yes width=500, height=550, left=100, top=100')\">Active Buttons List</a></font></b></td>\n        </tr>\n        <tr>\n          <td width=\"30\">&nbsp;</td>\n          <td width=\"25\"><a href=\"#\" onClick=\"window.open('/utils/icons_list.jsp', '', 'scrollbars=yes width=500, height=550, left=100, top=100')\"><img src=\"/images/newlook/action_icons_list_icon.gif\" width=\"26\" border=\"0\" height=\"26\"></a></td>\n          <td width=\"10\">&nbsp;</td>\n          <td><b><font face=\"Arial, Helvetica, sans-serif\" size=\"2\" color=\"#FFFFFF\"><a href=\"#\" onClick=\"window.open('/utils/icons_list.jsp', '', 'scrollbars=yes width=500, height=550, left=100, top=100')\">Icons List</a></font></b></td>\n        </tr>\n        <tr>\n          <td width=\"30\">&nbsp;</td>\n          <td width=\"25\"><img src=\"/images/newlook/action_release_notes_icon.gif\" width=\"26\" height=\"26\"></td>\n          <td width=\"10\">&nbsp;</td>\n          <td><b><font face=\"Arial, Helvetica, sans-serif\" size=\"2\" color=\"#FFFFFF\"><a href=\"#\">Release\n            Notes</a></font></b></td>\n        </tr>\n\n      </table>\n\n  \t</td>\n  </tr>\n\n</table>\n</body>\n</html>\n");
    } catch (Exception ex) {
        // Buffered output is discarded before the page context handles the exception, so partial
        // HTML is not mixed with the error output.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null)
            pageContext.handlePageException(ex);
    } catch (Error error) {
        // Errors are rethrown as is; any other throwable is wrapped so the method keeps its
        // declared exception types.
        throw error;
    } catch (Throwable throwable) {
        throw new ServletException(throwable);
    } finally {
        // Runs on every path so buffered output is flushed and the page context returned to the
        // factory.
        if (out instanceof JspWriterImpl)
            ((JspWriterImpl) out).flush();
        if (factory != null)
            factory.releasePageContext(pageContext);
    }
}

}
