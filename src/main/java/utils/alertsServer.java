/*
 * Builds an HTML summary of alert counts per event group and hands it to the parent frame's alerts
 * module. The _jspService request path gets or creates a session-scoped AustinContext, forwards
 * unauthenticated users to the login page and checks page access. It then writes a script that
 * passes the output of renderAlerts, escaped for JavaScript, to
 * window.parent.AlertsModule.instance.setContent. renderAlerts builds the header row and takes its
 * body rows from renderAlertsUnused, which counts company actionables by event group name and
 * level; the queue overload counts queue actionable messages by type and state. Both feed
 * displayAlertGroup, which escapes text through htmlText and jsLiteral. Afterwards a finally block
 * flushes the performance log and commits, and a forward URL left on the GUI context is followed.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.error.AustinException;
import austin.gendb.GenEvtAcmActionableMessages;
import austin.gendb.GenEvtAcmActionableMessagesTable;
import austin.gendb.GenEvtActActionables;
import austin.gendb.GenEvtActActionablesTable;
import austin.gendb.GenQueMquQueue;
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

public class alertsServer extends HttpJspBase {


  /**
   * Page resource id used for the page URL, the "__view" access check, the performance log label
   * and the current submenu.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ALERTS_SERVER;



  /**
   * Wraps the body rows from renderAlertsUnused in a table headed by three icons, error, info and
   * actionable, in the same order as the count columns written by displayAlertGroup. Any Exception
   * is swallowed, so the caller gets whatever HTML was appended before the failure, possibly
   * without the closing table tag.
   */
  public String renderAlerts(AustinContext ctx) {
    StringBuffer output = new StringBuffer();
    try {
      // hidden form used to open the actionables of a queue in the right frame
      output.append(
        "\n" +
        "<form method='post' name='alert_detail_form' action='/alerts/alert_actionables.jsp' target=rightframe >\n"+
        "   <input type=hidden name=event_level value='display'> \n"+
        "   <input type=hidden name=queue_id > \n"+
        "</form> ");
      // The first header cell is blank because it sits above the group-name column.
      output.append(
        "<table width='100%' border=0 bgcolor='#336699' cellpadding=1 cellSpacing=0 style='border-bottom-style:solid; border-bottom-width:1' > \n "+
          "<tr bgcolor='#e4e4e4'> \n " +
            "<td style='border-bottom-style:solid; border-bottom-width:1'>" +
            "<font color='#000000' size='1'><b>&nbsp;</b></font></td>\n" +

            "<td style='border-bottom-style:solid; border-bottom-width:1; border-left-style:solid; border-left-width:1' align=center>  \n " +
	            ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_ERROR_LEFTBAR_ICON, -1, -1, "center") +
	            " </td> \n " +

            "<td style='border-bottom-style:solid; border-bottom-width:1; border-left-style:solid; border-left-width:1' align=center>  \n " +
	            ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_INFO_LEFTBAR_ICON, -1,-1,"center")  +
	            " </td> \n " +

            "<td style='border-bottom-style:solid; border-bottom-width:1; border-left-style:solid; border-left-width:1' align=center>  \n " +
	            ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_ACTIONABLE_LEFTBAR_ICON, -1,-1,"center") +
	            " </td> \n " +

          "</tr> \n " 

        );
      output.append(renderAlertsUnused(ctx));
      output.append("</table>");
    } catch (Exception ae) {
    }

    return output.toString();
  }

  
  /**
   * Counts one queue's actionable messages per event group, using the message type as the group
   * key and the message state as the level key. Each message's type must be one of the queue's
   * event groups and its state one of the five seeded keys; otherwise the map lookup gives null
   * and the loop throws an exception that the AustinException handler does not catch.
   */
  public String renderAlerts(AustinContext ctx, GenQueMquQueue queue) {
    StringBuffer sb = new StringBuffer();
    try {
      // First we need a lookup table of eventGroup -> evt groupCounts
      String eventGroups[][] = 
        QueryExec.getEventGroupsForQueue(ctx, ctx.getCompanyId(), queue.getQueueId());
      // A queue with no event groups renders nothing at all, not even the queue name cell.
      if(eventGroups.length == 0) return "";
      // Counts are stored as decimal strings seeded with "0" for ERR, INF, SYS, WAR and ACT, so
      // every increment can parse the current value.
      HashMap eventGroupCountMap = new HashMap(eventGroups.length);
      for (int i = 0; i < eventGroups.length; i++) {
        HashMap groupCounts = new HashMap(4);
        groupCounts.put("ERR", "0");
        groupCounts.put("INF", "0");
        groupCounts.put("SYS", "0");
        groupCounts.put("WAR", "0");
        groupCounts.put("ACT", "0");
        eventGroupCountMap.put(eventGroups[i][0], groupCounts);
      }

      // Now we need to loop and fill in the eventGroupCountLookup
      GenEvtAcmActionableMessages acmActionables[] ;
      acmActionables = (GenEvtAcmActionableMessages[])QueryExec.
                   getOrderedActionablesForCompanyQueueExternalQ(ctx, ctx.getCompanyId(), queue.getQueueId()).
                   execute(GenEvtAcmActionableMessagesTable.inst());
      for (int i = 0; i < acmActionables.length; i++) {
        HashMap groupCounts = (HashMap)eventGroupCountMap.get(acmActionables[i].getType());
        // the message state is used as the level key
        String currentTotal = (String)groupCounts.get(acmActionables[i].getState());
        // Example: a message in state "ERR" whose group already holds "2" stores "3".
        groupCounts.put(acmActionables[i].getState(), 
                        ""+(Integer.parseInt(currentTotal) + 1));
      }

      // Queue name cell linking to the queue's actionables
      sb.append("<td style='border-left-style:solid; border-left-width:1' align=left> ");
      sb.append("<a href='' onclick='document.alert_detail_form.queue_id.value=\"");
      sb.append(jsLiteral(String.valueOf(queue.getQueueId())));
      sb.append("\"; document.alert_detail_form.submit(); return false'>");
      sb.append("<font color='#FFFFFF' size='1'>");
      sb.append("<b>").append(htmlText(queue.getName())).append("</b>"); 
      sb.append("</font>");
      sb.append("</a>");
      sb.append("</td>");


      // Now we can loop over the eventGroups and display them.
      for (int i = 0; i < eventGroups.length; i++) {
        // Rows alternate background colours: even indexes get f9f9f9, odd ones ededed.
        sb.append("<tr bgcolor=").append(i % 2 == 0 ? "f9f9f9" : "ededed");
        sb.append(" style='cursor:hand'>");

        // false makes the counts plain text instead of preview links.
        sb.append(displayAlertGroup(ctx, (HashMap)eventGroupCountMap.get(eventGroups[i][0]), eventGroups[i][0], false));

        sb.append("</tr>");
      
      }
    } catch (AustinException ae) {
      // The error text is appended after any HTML already built.
      ae.printStackTrace();
      sb.append("Error Retrieving Links");
    }

    return sb.toString();
  }


  
  /**
   * Escapes the five HTML-special chars one char at a time, so an existing "&amp;" is escaped
   * again rather than kept. For example, a<b becomes a&lt;b. A null value is rendered as "null".
   */
  private static String htmlText(String value) {
    String str = String.valueOf(value);
    StringBuffer b = new StringBuffer(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      switch (c) {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&#39;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  private static String jsLiteral(String value) {
    String str = String.valueOf(value);
    StringBuffer b = new StringBuffer(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '_' || c == '-') {
        b.append(c);
      } else {
        String hex = Integer.toHexString(c);
        b.append("\\u");
        // Left-pads the hex to four digits; a char never needs more than four.
        for (int j = hex.length(); j < 4; j++) {
          b.append('0');
        }
        b.append(hex);
      }
    }
    return b.toString();
  }

  /**
   * Emits the group-name cell, then one cell each for ERR, INF and ACT; SYS and WAR are not shown.
   * A count of zero or less gives an &nbsp; cell. With linkable set, each count links to
   * AlertsModule.instance.preview(level, group), with the group passed through jsLiteral so it
   * stays inside the single-quoted argument. Example: ERR "3", INF "0", ACT "1" gives a 3 link, a
   * blank cell and a 1 link. counts must hold parseable ERR, INF and ACT values.
   */
  private static String displayAlertGroup(AustinContext ctx, HashMap counts, String grouping, boolean linkable) {
    String groupingJs = jsLiteral(grouping);
    String s = "<td><font color='#000000' size='1'><b>" + htmlText(grouping) + "</b></font></td>";
    int countErr = Integer.parseInt(counts.get("ERR").toString());
    int countInf = Integer.parseInt(counts.get("INF").toString());
    int countAct = Integer.parseInt(counts.get("ACT").toString());
    s +=
      (countErr <= 0 ?
        "<td style='border-left-style:solid; border-left-width:1' align=center> &nbsp; </td>" :
        "<td style='border-left-style:solid; border-left-width:1' align=center>" + (linkable ? ("<a href=\"javascript:AlertsModule.instance.preview('ERR', '"+groupingJs+"')\"> " + countErr+ " </a>") : (countErr+"")) + "</td>") +
      (countInf <= 0 ?
        "<td style='border-left-style:solid; border-left-width:1' align=center> &nbsp; </td>" :
        "<td style='border-left-style:solid; border-left-width:1' align=center>" + (linkable? ("<a href=\"javascript:AlertsModule.instance.preview('INF', '"+groupingJs+"')\"> " + countInf + " </a>"): (countInf+"")) + "</td>") +
      (countAct <= 0 ?
        "<td style='border-left-style:solid; border-left-width:1' align=center> &nbsp; </td>" :
        "<td style='border-left-style:solid; border-left-width:1' align=center>" + (linkable?("<a href=\"javascript:AlertsModule.instance.preview('ACT', '"+groupingJs+"')\"> " + countAct + " </a>"):(countAct+"")) + "</td>");
    return s;
  }
  
  
  
  
  
  // TODO: refactor these somehow so this stuff only occurs in one place.
  public String renderAlertsUnused(AustinContext ctx) {
    StringBuffer output = new StringBuffer();
    try {
      // First we need a lookup table of eventGroup -> evt groupCounts
      String eventGroups[][] = QueryExec.getEventGroups(ctx, ctx.getCompanyId());
      HashMap eventGroupCountMap = new HashMap(eventGroups.length);
      for (int i = 0; i < eventGroups.length; i++) {
        HashMap groupCounts = new HashMap(4);
        groupCounts.put("ERR", "0");
        groupCounts.put("INF", "0");
        groupCounts.put("SYS", "0");
        groupCounts.put("WAR", "0");
        groupCounts.put("ACT", "0");
        eventGroupCountMap.put(eventGroups[i][0], groupCounts);
      }

      // Now we need to loop and fill in the eventGroupCountLookup
      GenEvtActActionables actionables[] ;
      actionables = (GenEvtActActionables[])QueryExec.
                   getOrderedActionablesForCompanyNonQueueQ(ctx, ctx.getCompanyId()).
                   execute(GenEvtActActionablesTable.inst());
      for (int i = 0; i < actionables.length; i++) {
        // Each actionable's event group name must appear in eventGroups and its level must be one
        // of the five seeded keys, or the lookup yields null.
        HashMap groupCounts = (HashMap)eventGroupCountMap.get(actionables[i].getEventGroupName());
        String currentTotal = (String)groupCounts.get(actionables[i].getLevel());
        groupCounts.put(actionables[i].getLevel(), ""+(Integer.parseInt(currentTotal) + 1));
      }

      // Now we can loop over the eventGroups and display them.
      for (int i = 0; i < eventGroups.length; i++) {
        output.append("<tr bgcolor=").append(i % 2 == 0 ? "f9f9f9" : "ededed");
        output.append(" style='cursor:hand'>");

        output.append(displayAlertGroup(ctx, (HashMap)eventGroupCountMap.get(eventGroups[i][0]), eventGroups[i][0], true));

        output.append("</tr>");
      }
    } catch (AustinException ae) {
      output.append("Error Retrieving Links");
    }

    return output.toString();
  }
  


  private boolean _jspx_inited = false;

  /**
   * Only sets the flag once; synchronized so that concurrent first requests see a consistent
   * value.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
                throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out     = null;
    try {

      _jspx_init();

      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session, an 8192-char buffer and auto-flush.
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
      out.write("\n");

    // PREVENT ALL BROWSERS FROM CACHING RESULTS.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
 response.setContentType("text/html; charset="+ Const.CHARSET_VALUE); 
      out.write("\n");

     // session-scoped context, created on first use
     AustinContext ctx;
        // Locking the session stops two concurrent requests from each creating a context; only one
        // is stored and reused.
        synchronized (session) {
          ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctx == null) {
            try {
              // Creation failure is rethrown as a ServletException, which the outer handler passes
              // to handlePageException.
              ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }

      out.write("\n");
  
      // An invalid security context stores the validated request URI as the forward target, clears
      // the buffered output and forwards to the login page. The return skips the page body, the
      // cleanup finally and the redirector; the outer finally still flushes and releases the page
      // context.
      if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()){
        String SESSION_VALIDATION__goto = new FuzaoRequest(request).getRequestURI();
        SESSION_VALIDATION__goto = ctx.getGUIContext().validateGotoURL(SESSION_VALIDATION__goto);
        ctx.getGUIContext().setJSPForwardURL(SESSION_VALIDATION__goto);
      out.write("\n");

        out.clear();
        pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      }else         
      {
        try{
          // Registered here and unregistered at the end of the inner finally.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    
          new FuzaoRequest(request);
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
          // True only when the user lacks the "<pageId>__view" action and the page is not one of
          // the listed exempt pages.
          boolean filterObjectNotFound =
          (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
          (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
          !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
          (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
          (subMenu != ResourceList.PAGE_OBJ_RENDERER)&&
          (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)&&
          (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

          boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    
            // Pages whose id starts with HELP_ are exempt. For other pages the context is marked
            // invalid, but rendering below still proceeds in this request.
            if ( (filterObjectNotFound || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                ctx.setValid(false);
            }
          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          ctx.getCompanyId();
      out.write("\n\n");
      out.write("\n");
      // The content is placed in a single-quoted JavaScript string, so StringUtils.escapeForJS
      // escapes the HTML from renderAlerts. This works only when the page loads in a frame whose
      // parent defines AlertsModule.instance.
      out.write("\n\n<html>\n<body>\n\n<script>\n    var alrt = window.parent.AlertsModule.instance;\n    var alerts_content = '");
      out.print(StringUtils.escapeForJS(renderAlerts(ctx)));
      out.write("';\n    alrt.setContent(alerts_content);\n</script>\n\n</body>\n</html>\n\n\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
          }catch(Throwable e){
          // By default the error output sends the top window to the static error page.
          String errorReturnHtml = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
            + "</script>\n";
    
          try {
            if (!(e instanceof AustinException)) {
              Logger.getLogger("jsp.footer").error("Not an AustinException", e);
            }
            // A stack trace is shown only when the exception_visible setting is "true" and
            // ctx.isAustin() holds.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
              CharArrayWriter cw = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(cw);
              e.printStackTrace(pw);
              errorReturnHtml = UtilBean.showError(ctx, cw.toString());
              pw.close();
            }
          }catch(Throwable thr) { /*ignored exception*/ } finally{
            // Printed in finally, so the error HTML is sent even if logging or formatting the
            // trace fails.
            out.println(errorReturnHtml);
          }
    
        }finally{
          // Cleans up the page's database work first, then ends the timer and opens a new
          // transaction so the performance dump can be committed. Any failure rolls it back, and
          // cleanUp runs again either way.
          try{
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
          }catch(Throwable e){
            ctx.getDBContext().rollback();
            e.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", e);
          }finally{
            ctx.getDBContext().cleanUp();
          }

          FuzaoThread.unregisterThread();
        }
      }

   /***
    * REDIRECTOR
    *
    * Description: Allows application pages to forward requests to other
    * application pages
    */

      if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()){
        // Builds the query string from the forward parameters: the first pair is written as
        // "?name=value" and each later one as "&name=value". Example: a=1 and b=2 give "?a=1&b=2",
        // in HashMap iteration order. Values are appended as they are.
        StringBuffer parameters = new StringBuffer("");
        HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
        if(null != jspForwardParams && jspForwardParams.size() > 0){
          Iterator myIT = jspForwardParams.entrySet().iterator();
          int i = 0;
          while(myIT.hasNext()){
          Map.Entry pairs = (Map.Entry)myIT.next();
          String name = (String)pairs.getKey();
          String value = (String)pairs.getValue();
          if(i == 0) {
            parameters.append("?" + name + "="+value+"");
           }
          else{
            parameters.append("&" + name + "="+value+"");
          }
          i++;
          }
        }
        // Buffered output is discarded so the forwarded page starts with an empty body.
        out.clear();
        pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + "" + parameters.toString() + "");
      }else{
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");
      }
    } catch (Exception t) {
      // Drops any partial output before the page context handles the exception.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Flushes the writer and releases the page context on every path, including the
      // login-forward return.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
