/*
 * Renders a search page that finds attributes within a view and lists each match as a link that
 * focuses that attribute in the opener window's tab. A request passes through session context
 * setup, a login check and a page-access check, then the search form, and, when the form was
 * submitted, a results table built from a database query. Errors inside the page body are turned
 * into a redirect script or, when configured, a stack trace, and a finally block always closes the
 * performance log, commits or rolls back the database context and unregisters the thread. After
 * that, a forward stored on the GUI context may replace the output.
 */
package administration;

import austin.db.QueryExec;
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
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class data_entry_view_search extends org.apache.jasper.runtime.HttpJspBase
{
  // Static data
  static int subMenu = austin.locale.ResourceList.PAGE_OBJ_DATA_ENTRY_VIEW_SEARCH;
  // Initialize jsp
  private boolean _jspx_inited = false;
  /**
   * Only flips the flag on the first call; it does no other setup, and the synchronization keeps
   * concurrent first requests from racing on the flag.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException
  {
  if (!_jspx_inited) {
    _jspx_inited = true;
  }
  }

  // Escapes text for use inside a quoted HTML attribute value
  private static String escapeHtmlAttribute(String value)
  {
    if (value == null) {
      return null;
    }
    StringBuffer escaped = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, ServletException
  {
    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    austin.context.AustinContext ctx = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.jsp.JspWriter out = null;
    Object page = this;

    try {
// Initialize jsp
_jspx_init();

        _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      // A later call replaces this content type with the configured charset.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Uses an 8192-character buffer with autoflush, so output stays unsent while it fits and
      // out.clear() before a forward can still discard it.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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
        out.write("\n\n");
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
        // These three headers stop the browser from caching the page, so each visit reruns the
        // search.
        response.setHeader("Pragma","no-cache");
        response.setHeader("Expires","-1");
        response.setHeader("Cache-Control","no-cache");
        out.write("\n\n");
        out.write("\n\n");
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
        out.write("\n");
        // Locking on the session means two concurrent requests from one user cannot each create
        // and store a separate context.
        synchronized (session)
        {
            ctx = (austin.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx ==null)
            {
                try {
                        ctx = (austin.context.AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    }
                    catch (Exception exc)
                    {
                        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }

        out.write("\n");
        // An invalid security context sends the user to login, storing the requested URL so the
        // login page can return here.
        if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
                {
                    // Remember the requested page and forward to the login page
                    HttpServletRequest login_request = new austin.appsvr.current.context.FuzaoRequest(request);
                    String gotoURL = ctx.getGUIContext().validateGotoURL(login_request.getRequestURI());
                    ctx.getGUIContext().setJSPForwardURL(gotoURL);
                    out.write("\n");
                    // Clearing the buffered output first is needed because a forward fails once
                    // content has been committed.
                    out.clear();
                    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                    return;
                }
                try {
                    // Registers the page on the thread; the outer finally block always calls
                    // unregisterThread to undo this.
                    austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                    austin.appsvr.current.context.FuzaoRequest fuzao_request = new austin.appsvr.current.context.FuzaoRequest(request);
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                    // The short-circuit order means hasAccess is only consulted for pages that are
                    // neither the no-privilege nor the sign-out page; the other exclusions then
                    // clear the flag for their pages even when access is missing.
                    boolean isNoAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                        && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__"+ "view") )
                        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                        && subMenu != ResourceList.PAGE_OBJ_RENDERER
                        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                    boolean austinOnlyFlag = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
                    // Page ids starting with HELP_ (indexOf returns 0) skip this block entirely,
                    // even without access or when restricted to Austin users.
                    if ((isNoAccess || austinOnlyFlag) &&ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                    {
                        ctx.setValid(false);
                        out.clear();
                        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
                        return;
                    }
                    ctx.getGUIContext().setCurrentSubMenu(subMenu);
                    ctx.getCompanyId();

        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n");
        out.write("\n");
        // Client-side start time; the closing script subtracts it from the current time to report
        // client milliseconds.
        out.write("\n\n<script>\nvar initialTime = (new Date()).valueOf();\n</script>\n");
        AustinTimer timer = new AustinTimer();
        // Splits a language parameter on underscores into up to three locale parts, so fr_CA gives
        // language fr, country CA and an empty variant, while en leaves both country and variant
        // empty.
        if (null != fuzao_request.getParameter("language"))
        {
            String str = fuzao_request.getParameter("language");
            String country = "";
            String language = "";
            String variant = "";
            java.util.StringTokenizer st = new java.util.StringTokenizer(str, "_");
            if (st.hasMoreTokens())
            {
                language = st.nextToken();
                if (st.hasMoreTokens())
                {
                    country = st.nextToken();
                    if (st.hasMoreTokens())
                        variant = st.nextToken();
                }
            }
            ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
        }
        out.write("\n\n<html>\n<head>\n<title>");
        out.print( austin.menu.Tools.displayTitle(ctx,subMenu));
        out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        out.print( austin.util.Const.CHARSET_VALUE);
        out.write("\">\n");
        out.print(austin.jspTools.UtilBean.getHeadFont());
        out.write("\n<script src=\"/js/tools.js\"></script>\n");
        out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
        out.write("\n");
        out.print(ctx.getGUIContext().getLook().getStyleSheet());
        out.write("\n");
        out.print(austin.jspTools.UtilBean.getAppFont(ctx));
        out.write("\n\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");
        out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
        out.write("\n");
        out.write("\n\n");
        // A missing or non-numeric viewId throws here, which the catch-all below turns into the
        // error script.
        int startViewId = Integer.parseInt(fuzao_request.getParameter("viewId"));      
        String startDoit = fuzao_request.getParameter("doit");
        String startSearchStr = StringUtils.checkString(fuzao_request.getParameter("searchStr"),"");
        // The form posts back to this same page and jumps to the results anchor; focusOnAttrInTab
        // expects the page to be open as a dialog whose opener defines a g_tabs map of handler
        // functions keyed by tab name.
        out.write("\n\n<script>\n\n    window.onload= function() {document.getElementById('searchStr').focus();}\nfunction focusOnAttrInTab(tabName, attrPath)\n{\nvar opener = dialogArguments['opener'];\nvar handler = opener.g_tabs[tabName];\nhandler(attrPath);\n}\n\nfunction search(value)\n{\n}\n</script>\n\n<form name='reload_table_form' method='post' action=\"/administration/data_entry_view_search.jsp#results\">\n<table width=\"100%\">\n    <tr><td>\n    ");
        austin.jspTools.TableBean myTable = new austin.jspTools. TableBean(fuzao_request, ctx, subMenu, "Attribute Search", 3 , null, null);
        
        // The hidden doit=search field makes every submit take the search branch, and viewId
        // carries the view forward to the next request.
        out.write("\n\n\n\n<input type=hidden name=doit value=search>\n<input type=hidden name=viewId value=");
        out.print( startViewId);
        out.write(">\n");
        // The previous search text is written back into the input, HTML-escaped because it sits
        // inside a single-quoted value attribute.
        myTable.addRow(new String[] { 
              "\n<table><tr><td>Enter the name of the attribute you want to find (without it's spec name)</td></tr>"
            + "\n<tr><td><table cellpadding=0 cellspacing=0>"
            + "\n<tr>"
            +"\n<td><input class='form' id= 'searchStr' name='searchStr' value='" + escapeHtmlAttribute(startSearchStr) + "' type='text'>&nbsp;</td>"
            + "\n<td align='left' valign='middle' width='10' nowrap>"
            + "\n<a onclick='document.reload_table_form.submit();'><img border=0 alt='Search' src='/locales/en_US/images/newlook/search.png'></a>"
            + "\n</td>"
            + "\n</tr>"
            + "\n</table></td></tr></table>",

        });
        
        out.println(myTable.displayTable());
        out.write("\n\n<p>\n\n");
        if ("search".equals(startDoit))
        {
            // Runs the view node search with the SQL-escaped text; each returned row is read as
            // tab name, attribute name and spec name in that column order.
            String[][] rows = (String[][])QueryExec.viewNodeSearchQ(ctx, startViewId, 0, StringUtils.escapeSqlSearch(startSearchStr)).execute();
           
            String title = "Attribute Search Results";
            // With four rows the title becomes "Attribute Search Results (Found 4 matches)"; with
            // none the plain title stays and the table shows the empty message instead.
            if (rows.length > 0 )
                title += " (Found " + rows.length + " matches)";
           
            myTable = new austin.jspTools. TableBean(fuzao_request, ctx, subMenu, title, 3 , new String[] {"Tab", "Spec", "Attribute"}, null);
            // All three columns can be sorted; the hidden sort fields written after the table
            // carry the chosen order into the next submit.
            myTable.setSortColumns(new boolean[] { true, true, true });
            myTable.setMsgIfEmpty("<b>No attributes found</b>");
            for (int i = 0; i<rows.length; ++i)
            {
                String tabName = rows[i][0];
                String specAttrName = rows[i][1];
                String specName = rows[i][2];
                // Builds the path handed to the opener, for example spec Item and attribute Color
                // give Item/Color.
                String fullSpecAttrName = specName + "/" + specAttrName;
                // Tab and attribute path are escaped for the JavaScript string literal inside the
                // href; the visible link text is the HTML-escaped attribute name.
                specAttrName = "<a href=\"javascript:focusOnAttrInTab('" + escapeHtmlAttribute(StringUtils.escapeForJS(tabName)) + "', '" + escapeHtmlAttribute(StringUtils.escapeForJS(fullSpecAttrName)) + "')\">" + escapeHtmlAttribute(specAttrName) + "</a>";
                myTable.addRow(new String[] { escapeHtmlAttribute(tabName), escapeHtmlAttribute(specName), specAttrName});
            }
        out.println("<a name='results'>");
        out.println(myTable.displayTable());
        out.write("\n<input type=hidden name='table_sort_order' value='");
        out.print(myTable.getSortOrder());
        out.write("'>\n<input type=hidden name='table_sort_column' value='");
        out.print( myTable.getSortColumn());
        out.write("'>\n<input type=hidden name='table_start_at_row' value=''>\n");
        }
        out.write("\n</td></tr></table>\n</form>\n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n");
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
        // Server time is measured from the timer created before the head output; a failure here is
        // printed and swallowed so it cannot replace the finished page with the error script.
        try { timer.stop(); out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";"); AustinPerformance.update(subMenu, timer.getDiff()); } catch (Throwable t) { t.printStackTrace(); }
        out.write("\n// alert(sPerformance);\n</script>\n\n  </body>\n</html>\n");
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
                } catch (Throwable t) {
                    // Send the client to the error page, or show the stack trace when allowed
                    String errorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \""
                        + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                        + "</script>\n";
                    try {
                        // Only non-AustinException failures are logged here, as unexpected errors.
                        if (!(t instanceof AustinException)) {
                            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                        }
                        // The stack trace is shown in place of the redirect only when
                        // exception_visible is the string true and the current user is an Austin
                        // user.
                        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                            CharArrayWriter traceBuffer = new CharArrayWriter(1000);
                            PrintWriter traceWriter = new PrintWriter(traceBuffer);
                            t.printStackTrace(traceWriter);
                            errorScript = UtilBean.showError(ctx, traceBuffer.toString());
                            traceWriter.close();
                        }
                    } catch (Throwable ignored) {
                    } finally {
                        // Printed from a finally block so the client still gets the redirect
                        // script even if logging or trace formatting fails.
                        out.println(errorScript);
                    }
                } finally {
                    try {
                        // Closing the performance entry, writing the log and committing run inside
                        // a fresh transaction after cleanUp; any failure rolls that transaction
                        // back, and cleanUp runs again either way.
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    } catch (Throwable t) {
                        ctx.getDBContext().rollback();
                        t.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                    } finally {
                        ctx.getDBContext().cleanUp();
                    }
                    // Runs after the commit or rollback, matching the registerJSP call made before
                    // the page body.
                    FuzaoThread.unregisterThread();
                }

        // A forward stored on the GUI context, for example by the login check, takes over the
        // response after the page body has run.
        if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
        {
            // Append the pending forward parameters as a query string
            String point = "";
            // Parameters are joined in HashMap iteration order, so {a=1, b=2} may become ?a=1&b=2
            // or ?b=2&a=1; keys and values are appended exactly as stored.
            HashMap map = ctx.getGUIContext().getJSPForwardParams();
            if (null != map && map.size() > 0)
            {
                Iterator iter = map.entrySet().iterator();
                int i = 0;
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (i == 0) {
                        point += "?" + key + "=" + value + "";
                    } else {
                        point += "&" + key + "=" + value + "";
                    }
                    i++;
                }
            }
            out.clear();
            pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + point);
        }
        else
        {
            out.write("\n");
            out.write("\n");
            out.write("\n");
        }
      } catch (Exception e) {
        // Buffered output is discarded before handing the exception to the container's error
        // handling.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(e);
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new ServletException(e);
      } finally {
        // The writer is flushed and the page context released on every path, including forwards
        // and failures.
        if (out instanceof org.apache.jasper.runtime.JspWriterImpl)
          ((org.apache.jasper.runtime.JspWriterImpl) out).flush();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
  }
}
