/*
 * Renders a popup page that lists the company's distribution groups and distributions as
 * checkboxes, and passes the selection back to the window that opened it. _jspService gets or
 * creates the session-scoped AustinContext and forwards to the login page if the user is not
 * authenticated. It then checks view privilege and writes the HTML. Errors are replaced by a
 * script that redirects to the static error page. A finally block closes the performance log,
 * commits or rolls back the database context and unregisters the thread, and only after that is a
 * forward queued on the GUI context carried out.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.LocModeEnum;
import austin.error.AustinException;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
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

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_connectivity.common.Distribution;
import trigo_connectivity.common.DistributionGroup;

public class select_distribution extends HttpJspBase {
    /**
     * Page resource id used for this page's URL, privilege lookup, performance-log label and
     * current submenu.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SELECT_DISTRIBUTION;
    final static String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/select_distribution.jsp#1 $";
    final static String cvsTagName = "$Name$";



  private boolean _jspx_inited = false;

  /**
   * Synchronized so that concurrent first requests set the init flag only once.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * String.valueOf turns null into "null". The five replaced characters keep a name containing a
   * quote or angle bracket from ending the single-quoted value attribute or adding markup; for
   * example "A&B's" becomes "A&amp;B&#39;s".
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
                throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;



    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments give no error page, request a session, and set an 8192-byte autoflushing
      // buffer; the later out.clear() calls before forwarding work only while nothing has been
      // flushed.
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
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n\n");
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
      // No-cache headers make the browser fetch the list again each time the popup opens.
      response.setHeader("Pragma","no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control","no-cache");
      out.write("\n\n");
      out.write("\n\n");
      ((ServletResponse)response).setContentType("text/html"+"; charset="+Const.CHARSET_VALUE);
      out.write("\n");
      AustinContext ctx = null;
      // Locking on the session keeps two concurrent requests of one session from each creating a
      // context and one overwriting the other.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", javax.servlet.jsp.PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, javax.servlet.jsp.PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
      if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
	// not logged in: remember the requested page and go to the login page
	HttpServletRequest req = new FuzaoRequest(request);
	// The validated request URI is stored as the forward URL so the user can be returned here
	// after logging in.
	String url = ctx.getGUIContext().validateGotoURL(req.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(url);
	out.write("\n");
	// Buffered output is discarded because a forward needs an uncommitted response.
	out.clear();
		pageContext.forward(Tools.getURL(ctx, (austin.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) ) + "");
	return;
      }

      // try protection domain for page type
      try {
        // Registration here is undone by unregisterThread in the finally block below.
        FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );
        HttpServletRequest req = new FuzaoRequest(request);

        // Performance
        ctx.getPerfLog().reset();
        // The timer begun here is ended with the same label in the finally block, before the log
        // is dumped.
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        boolean invalid; 
        boolean invalid2;

        // The view-access check is evaluated only when subMenu is neither the no-privilege nor the
        // sign-out page; the result is then forced false for the company, renderer and
        // workflow-step pages.
        invalid = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && 
                    (!((ISecurityAccessHandler)ctx.getSecurityContext()).
                      hasAccess(ObjectActionInfo.getObjectActionId(
                        ctx.getPageId(subMenu)+"__view"))
                    ) 
                ) &&
                (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

        // Pages flagged Austin-only are refused to users for whom isAustin() is false.
        invalid2 = (  ctx.getPageAustinOnlyFlag(subMenu) &&
                    (!ctx.isAustin()) );

        // indexOf("HELP_") == 0 means the page id starts with that prefix, so a page like "HELP_X"
        // skips both refusals.
        if ( (invalid || invalid2) && 
             (ctx.getPageId(subMenu).indexOf("HELP_") != 0) ) 
        {
          ctx.setValid(false);
          out.clear();
          pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
          return;
        }

	ctx.getGUIContext().setCurrentSubMenu( subMenu );

	ctx.getCompanyId();



        //  ////////////////////////////////////////////
        //  start page body
        //  ////////////////////////////////////////////
        out.write("\n\n");
        out.write("\n");
        out.write("\n\n<html>\n");
	out.write("<head>\n");

	out.write("<title>Trigo</title>\n");
	out.print( UtilBean.getHeadFont() );
	out.write("\n<script src=\"/js/tools.js\"></script>\n");
	out.print( ctx.getGUIContext().getLook().getStyleSheet() );
	out.write("\n");
	// font for application
	out.print( UtilBean.getAppFont(ctx) );
	
	out.write("\n</head>\n<body bgcolor=\"");
	out.print( ctx.getGUIContext().getLook().getMainCellBackGround() );
	out.write("\">\n");
	// check_list_dist_form splits each checked value at the first '|', joins ids with commas and
	// quotes names. Checked values "G5|Sales" and "7|Ftp1" give ids "G5,7" and names
	// "'Sales','Ftp1'". If the master box is checked, the names become 'All' but the ids stay the
	// checked list. The function returns false, so the form is never posted; the result goes to
	// opener.postRes, or an alert is shown if the opener is closed.
	out.write("<script language='JavaScript'>\n\nfunction isHere() {\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n\nfunction check_list_dist_form() {\n    var f = document.list_dist_form;\n    var res_ids = \"\";\n    var res_names = \"\";\n    var first = true;\n    \n    var lst = f.elements;\n    for (var i=0; i<lst.length; i++) {\n        if ((lst[i].name == 'cb_dist') && (lst[i].checked)) {\n            var both = lst[i].value;\n            var posPipe = both.indexOf('|');\n            var id = both.substring(0, posPipe);\n            var name = both.substring(posPipe+1, both.length);\n            if (!first) {\n                res_ids += \",\";\n                res_names += \",\";\n            }\n            res_ids += \"\" + id + \"\";\n            res_names += \"'\" + name + \"'\";\n            first = false;\n        }\n    }\n    if (f.cb_dist_master.checked) \n        res_names = 'All';\n    returnToParent(res_ids, res_names);\n    return false;\n}\n\nfunction returnToParent(res_ids, res_names) {\n    if (!isHere())\n        alert(\"Source window closed. Operation canceled\");\n    else\n        opener.postRes(res_ids, res_names);\n}\n\nfunction checkAll() {\n    var f = document.list_dist_form;\n    var u = f.elements;\n    for (var i=0; i<u.length; i++) {\n        if (u[i].name == 'cb_dist')\n            u[i].checked = f.cb_dist_master.checked;\n    }\n}\n\n</script>\n    ");
	out.write("\n<form method=post name=list_dist_form onsubmit='return check_list_dist_form()'>\n");
	out.print( ctx.getGUIContext().getLook().startParagraph(subMenu, "Select Distribution",-1) );
	// checkAll copies this master box's state to every cb_dist checkbox.
	out.write("\n<input type=checkbox name=cb_dist_master onclick='checkAll()'>All<br><br>\n\n    ");

    // get distribution groups
    DistributionGroup[] groups = DistributionGroup.getByCompany(ctx);
    if (groups != null) {
	for (int i=0; i<groups.length; i++) {
	    DistributionGroup distributionGroup = groups[i];
	    
	    out.println("<input type=checkbox name=cb_dist value='G" + escapeHtml(distributionGroup.getDistributionGroupId()+ "|" +  distributionGroup.getDistributionGroupName()) + "'>"+
			"<img src='/locales/en_US/images/newlook/distribution_group_icon.gif' border=0 align=center>" +
			"<b>" + escapeHtml(distributionGroup.getDistributionGroupName()) + "</b><br>");
	}
    }

    // get distributions
    Distribution[] ds = Distribution.getByCompany(ctx, ((IUserData)ctx.getSecurityContext()).getEffCmpId());
    if (ds != null) {
	for (int i=0; i<ds.length; i++) {
	    Distribution distribution = ds[i];
	    // INCOMING_FTP distributions are not shown
	    if (!(distribution.getDistributionType()).equals(LocModeEnum.INCOMING_FTP_ENUM.db)) {
		out.println("<input type=checkbox name=cb_dist value='" + escapeHtml(distribution.getDistributionId()+ "|" +  distribution.getDistributionName()) + "'>"+
			    "<img src='/locales/en_US/images/newlook/distribution_single_icon.gif' border=0 align=center> " +
			    escapeHtml(distribution.getDistributionName()) + "<br>");
	    }
	}
    }
    
	out.write("\n\n<br>\n");
	out.print( UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "list_dist_form", true) );
	out.write("\n");
	out.print( ctx.getGUIContext().getLook().endParagraph() );
	out.write("\n</form>\n</body>\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");



        //  ////////////////////////////////////////////
        //  end page body
        //  ////////////////////////////////////////////

        out.write("\n\n");
        out.write("\n");

      } // try
      catch (Throwable t) {

	// Default error output: a script that sends the top-level window to the static error page.
	String forwardAction = "<script language=\"JavaScript\">\n"
	    + "top.document.location.href = \""
	    + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
	    + "\""
	    + "\n"
	    + "</script>\n"
	    ;

	try {
	  //log
	  if ( ! (t instanceof AustinException) ) {
	      Logger.getLogger("jsp.footer").
		  error("Not an AustinException", t);
	  }

	  //handle
	  if ( "true".equals(Configuration.getValue("exception_visible", "")) &&
	       ctx.isAustin() ) {
	      // debugging mode
	      CharArrayWriter male = new CharArrayWriter(1000);
	      PrintWriter pw = new PrintWriter(male);
	      t.printStackTrace(pw);
	      forwardAction = UtilBean.showError(ctx, male.toString());
	      pw.close();
	  }
	} catch(Throwable t1) {
	} finally {
	  // Printed even if logging or rendering the trace failed, since that failure is swallowed
	  // above.
	  out.println(forwardAction);
	}
      }
      finally {
	// Runs after success and after error. It ends the timer, switches to a transaction, dumps the
	// log and commits. Any failure causes a rollback, and cleanUp runs again either way.
	try {
	  // clean up
	  ctx.getDBContext().cleanUp();

	  ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
	  ctx.getDBContext().useTransaction();
	  ctx.getPerfLog().dump();
	  // commit to database
	  ctx.getDBContext().commit();
	}
	catch (Throwable t1) {
	  ctx.getDBContext().rollback();
	  t1.printStackTrace();
	  Logger.getLogger("jsp.footer").error("Performance: rollback",t1);
	}
	finally {
	  ctx.getDBContext().cleanUp();
	}

	// Pairs with registerJSP above.
	FuzaoThread.unregisterThread();
      }

      // forward tail-section
      if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
	StringBuffer allPar = new StringBuffer( "" );
	HashMap hm = ctx.getGUIContext().getJSPForwardParams();
	if (null != hm && hm.size() > 0) {
	  Iterator it = hm.entrySet().iterator();
	  int i = 0;
	  while (it.hasNext()) {
	    Map.Entry me = (Map.Entry)it.next();
	    String key = (String)me.getKey();
	    String val = (String)me.getValue();
	    if (0 == i)
	      allPar.append( "?"+key+"="+val+"" );
	    else
	      allPar.append( "&"+key+"="+val+"" );
	    i++;
	  }
	}
	// Drops the page already buffered so the forward target produces the whole response.
	out.clear();
		pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + allPar.toString());
	return;
      }
      // end forward-tail


      out.write("\n");
      out.write("\n");
      // The closing html tag is written only when no forward took place.
      out.write("\n</html>\n");
    } catch (Exception ex) {
      // The buffer is cleared before the page context's exception handling writes its own output.
      // Errors are rethrown unchanged, and other throwables are wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
      throw error;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushing and releasing the page context happen on every exit path, including after a
      // forward.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
