/*
 * Renders an HTML page showing one audit-log entry chosen by the alo_id request parameter: its
 * event description, display-formatted timestamp and HTML-escaped message, plus a close-window
 * button and a hidden back-link form. The service method first gets or creates a session-scoped
 * context under a lock on the session, and forwards to the login page when its security context is
 * not valid. Otherwise it checks view rights, renders the entry, and on any failure writes a
 * script that sends the top window to a static error page. A finally block then cleans up database
 * state, commits performance data and unregisters the thread, before either closing the html or
 * forwarding to a pending URL.
 */
package syvilor;

import austin.appsvr.current.context.FuzaoRequest;
import austin.error.AustinException;
import austin.event.EventXML;
import austin.gendb.GenAudAloAuditLog;
import austin.gendb.GenAudAloAuditLogTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.selectBeans.BackLink;
import austin.util.Configuration;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

/**
 * Audit logs
 */
public class event_details extends org.apache.jasper.runtime.HttpJspBase {

  /**
   * Page id used for the page URL, the view-privilege lookup, the performance-log label and the
   * current submenu.
   */
  static int subMenu = ResourceList.PAGE_OBJ_EVENT_DETAILS;

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_report/jsp/event_details.jsp#1 $";
  static final String cvsTagName = "$Name$";

  private boolean _jspx_inited = false;

  /**
   * Runs on every request, but the instance lock lets the flag flip only once; it does no other
   * setup.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {

      _jspx_inited = true;
    }
  }

  public void _jspService(
    final javax.servlet.http.HttpServletRequest request, 
    final javax.servlet.http.HttpServletResponse response
  )
    throws java.io.IOException, javax.servlet.ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response,
        "", true, 8192, true);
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
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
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
      	// Disables caching so reopening the window fetches the entry again.
      	response.setHeader( "Pragma", "no-cache" );
      	response.setHeader( "Expires", "-1" );
      	response.setHeader( "Cache-Control", "no-cache" );
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set earlier with the application's configured
      // charset.
      response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
      out.write('\n');
      
	java.lang.Object status_OutVar_0 = null;
    austin.context.AustinContext ctx = null;
	
	boolean status_result_0 = false;
	// Locking the session stops two concurrent requests from the same session from each creating
	// and storing a separate context.
	synchronized (session) {
		ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		if (ctx == null) {
			status_result_0 = true;
			try {
				ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
			} catch (java.lang.Exception exc) {
				throw new javax.servlet.ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
			}
			pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
		}
	}
	out.write('\n');
	
	// When the session is not authenticated, the current URL is stored as the forward target so
	// the login page can return here.
	if (!((austin.security.interfaces.ISecurityAuthenticationHandler )ctx.getSecurityContext()).isValid()) {
		FuzaoRequest fuzaoreq = new FuzaoRequest(request);
		String curPage = ctx.getGUIContext().validateGotoURL(fuzaoreq.getRequestURI());
		ctx.getGUIContext().setJSPForwardURL(curPage);
	
      out.write('\n');
	
		// Buffered output must be discarded before forwarding, since a forward needs an
		// uncommitted response.
		out.clear();
		pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
		
	}else {
	try {
	// Paired with unregisterThread in the outer finally block.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

	FuzaoRequest fuzaoreq = new FuzaoRequest(request);
	// Reset then begin; the matching end and dump happen in the finally block.
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
	
	// True only when the user lacks the page's "__view" right and the page is not one of the
	// exempt pages; for this page id it reduces to the access check.
	boolean checkPriv = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
			&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
			&& (! ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) )
			&& (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
			&& (subMenu != ResourceList.PAGE_OBJ_RENDERER)
      && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
			&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

	// True when the page is flagged for isAustin users only and the current user is not one.
	boolean austinPage =
		ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

	// indexOf(...) != 0 means the page id does not start with "HELP_"; the context is marked
	// invalid but this request still renders.
	if ((checkPriv || austinPage) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
		ctx.setValid(false);
	}
	ctx.getGUIContext().setCurrentSubMenu(subMenu);
	
	ctx.getCompanyId();
	
	
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n<html>\n");
      out.write("<head>\n");
      out.write("<title>Trigo</title>\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n");
      out.write("<script src=\"/js/tools.js\"></script>\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n");
      out.write("</head>\n");
      out.write("<body bgcolor=\"");
      out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
      out.write("\">\n");
      out.write("\n");


  // The parameter is parsed as an int, with -1 as the fallback value.
  int aloId = StringUtils.checkInt(fuzaoreq.getParameter("alo_id"), -1);

  // The hidden alo_id field lets a return through the back link reopen this same entry; the link
  // data is written into the form below.
  BackLink bl = new BackLink(fuzaoreq).addNewLink(Tools.getURL(ctx, subMenu), " Event Details",
    "<input type=hidden name=alo_id value=" +aloId + ">");

      out.write('\n');
      out.print( ctx.getGUIContext().getLook().startParagraph( subMenu, "Event Details", -1 ) );
      out.write("\n<br>\n");

    String logLbl = "";
    String logVal = "";

    GenAudAloAuditLog alo = GenAudAloAuditLogTable.getById( ctx, aloId );

    // Either a not-found message or the three fields are printed, never both.
    if( null == alo ) {
      out.println("No such entry in the audit logs.");
    } else {
      // The event name is mapped to an id that indexes the description table; any exception here
      // reaches the Throwable handler and becomes the error redirect.
      out.println("<b>Description: </b>" +
        EventXML.eventDesc[EventXML.getEventId(alo.getEventName())] +
        "<br>");

      out.println("<b>Timestamp: </b>" +
        ctx.getDateContext().addDateForDisplay(alo.getTimestamp()) +
        "<br><br>");

      out.println("<b>Message: </b>" +
        StringUtils.escapeForHTML(alo.getDescription())  + "<br>");

    }


      out.write("\n<br>\n");
      // The button calls opener.closeEvtDetails(), so the page relies on its opener window to
      // define that function.
      out.print( UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW), "onclick=opener.closeEvtDetails()", true)  );
      out.write("\n");
      out.write("<br>\n");
      out.print( ctx.getGUIContext().getLook().endParagraph() );

      out.write("\n");
      // Form posting to the document-view page, carrying an empty docstore_selected_path and the
      // back-link fields.
      out.write("\n<form method=post name=sel_file_form action='");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT) );
      out.write("' onsubmit='return true'>\n");
      out.write("<input type=hidden name=docstore_selected_path>\n");
      out.print( bl.getIntoForm() );
      out.write("\n</form>\n\n");
      out.write("</body>\n");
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

	}   catch (Throwable e)
		{
		// Default error output; it is replaced by a stack-trace display only when the
		// exception_visible setting is "true" and the user isAustin.
		String errorScript =
			"<script language=\"JavaScript\">\n" +
			"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
			"</script>\n";
		try {
				// Only exceptions that are not AustinException instances are logged.
				if( !(e instanceof AustinException)) {
				Logger.getLogger("jsp.footer").error("Not an AustinException", e);
			}
			if( "true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin() ) {
				CharArrayWriter charArrayWriter = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(charArrayWriter);
				e.printStackTrace(pw);
				errorScript = UtilBean.showError( ctx, charArrayWriter.toString() );
				pw.close();
			}

		} catch(Throwable th2) {
		} finally {
			out.println(errorScript);
		}
	} finally {
    // Cleans up first, closes the timing, then dumps the performance log inside its own
    // transaction and commits; any failure rolls back, and cleanUp runs again regardless.
    try {
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
    } catch (java.lang.Throwable ea) {
      ctx.getDBContext().rollback();
      ea.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", ea);
    } finally {
    ctx.getDBContext().cleanUp();
    }
	// Releases the thread registration made before rendering, whether the page succeeded or
	// failed.
	FuzaoThread.unregisterThread();
	}
	
		
	// With no forward pending the page just closes the html; otherwise it forwards to the stored
	// URL.
	if ((null == ctx) || (null == ctx.getGUIContext()) || (! ctx.getGUIContext().isJSPForwardSet()) ) {
	
      out.write('\n');
      out.write('\n');
      out.write("\n</html>\n");

	} else {
		// Builds a query string from the forward parameters in map iteration order, e.g. {a=1,
		// b=2} becomes "?a=1&b=2"; names and values are appended unencoded.
		StringBuffer _jspx_tmp_redirectURL = new StringBuffer("");
		if( null != ctx.getGUIContext().getJSPForwardParams() && ctx.getGUIContext().getJSPForwardParams().size() > 0 ) {
			int iPar = 0;
				for (  Map.Entry ent : (Set<Map.Entry>) ctx.getGUIContext().getJSPForwardParams().entrySet() ) {
					String atrName = (String) ent.getKey();
					String atrValue = (String) ent.getValue();
					if (iPar == 0) {
						_jspx_tmp_redirectURL.append("?" + atrName + "=" + atrValue + "");
					} else {
						_jspx_tmp_redirectURL.append("&" + atrName + "=" + atrValue + "");
					}
					iPar++;
				}
		}
		// Cleared so the forward starts from an empty buffer.
		out.clear();
		pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + _jspx_tmp_redirectURL.toString() + "");
	}
	}


    } catch (Exception e) {
      // Exceptions discard buffered output and go to the container's page-exception handling;
      // Errors are rethrown as-is, and any other Throwable is wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(e);
    } catch (Error e) {
      throw e;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes remaining output and returns the page context to the factory on every path.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
