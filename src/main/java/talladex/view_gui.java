/*
 * Renders an HTML page that shows the graph of a workflow, chosen directly by `wfl_id` or through
 * the workflow of a collaboration area. The page finds or creates the session-scoped
 * `AustinContext`. It forwards unauthenticated users to the login page, then checks page access.
 * Next it reads the request parameters, looks up the workflow and writes its GUI string plus a
 * script that sets up the workflow steps. Failures in the page body are rendered as an error
 * script. Cleanup then records the performance log in its own transaction, and any forward URL
 * stored in the GUI context is followed last, with its parameters appended.
 */
package talladex;

import austin.appsvr.current.context.FuzaoRequest;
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
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_workflow.common.WorkflowGuiUtils;
import trigo_workflow.interfaces.ICollaborationArea;
import trigo_workflow.interfaces.IWorkflow;

public class view_gui extends org.apache.jasper.runtime.HttpJspBase {
    /**
     * Page id used for the page URL, the performance log label, the `__view` access check and the
     * current submenu setting.
     */
    static int subMenu = ResourceList.PAGE_OBJ_WORKFLOW_VIEW_GUI;

    private boolean _jspx_inited = false;

    /**
     * Only flips the flag on the first call, so later calls do nothing.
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
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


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
            _jspx_out = out;
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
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
            // These headers stop browsers and proxies from caching the page, so each request
            // renders the current workflow graph.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");

            // Replaces the ISO-8859-1 content type set before the page context existed with the
            // charset from `Const`.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");

            // Use Austin Context Bean
            austin.context.AustinContext context = null;
            // Locking the session ensures concurrent requests from one session share a single
            // context bean instead of each creating and storing its own.
            synchronized (session) {
                context = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (context == null) {
                    try {
                        context = (austin.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", context, PageContext.SESSION_SCOPE);
                }
            }

            out.write("\n");
            // Validate Session

            if (!((ISecurityAuthenticationHandler) context.getSecurityContext()).isValid()) {

                // The requested URI is kept as the forward URL so the login page can return here.
                // The buffer is cleared before forwarding, and the return skips the inner try, so
                // only the outer finally runs.
                FuzaoRequest fzRequest = new FuzaoRequest(request);
                String gotoUrl = context.getGUIContext().validateGotoURL(fzRequest.getRequestURI());
                context.getGUIContext().setJSPForwardURL(gotoUrl);
                out.write("\n");
                _jspx_out.clear();
                pageContext.forward(Tools.getURL(context, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
                return;
            } // else session is valid

            try{
                FuzaoThread.registerJSP(context.getPageURL(subMenu));

                FuzaoRequest fzRequest = new FuzaoRequest(request);
                context.getPerfLog().reset();
                context.getPerfLog().begin("Page::" + context.getPageURL(subMenu));
                // The expression reads as `(chain of && checks) || (Austin-only page && user not
                // Austin)`. The first part marks the user as lacking `__view` access on a page
                // that is not one of the listed exempt pages.
                if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                        (!((ISecurityAccessHandler) context.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(context.getPageId(subMenu) + "__view"))) &&
                        (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                        (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) ||
                        context.getPageAustinOnlyFlag(subMenu) && !context.isAustin()) {
                    // `indexOf` returns 0 only for ids that start with `HELP_`, so help pages keep
                    // the context valid even when access is denied.
                    if (context.getPageId(subMenu).indexOf("HELP_") != 0) {
                        context.setValid(false);
                    }
                }
                context.getGUIContext().setCurrentSubMenu(subMenu);
                int USER = context.getCompanyId();


                out.write("\n\n");
                out.write("\n");
                out.write("\n\n");
                out.write("\n\n");
 
	// Input variables:
	BackLink backLink = new BackLink(fzRequest);

	// Get passed variables
			String doit = StringUtils.checkString(fzRequest.getParameter("doit"),"");
			// `-1` is the default and means no workflow or collaboration area was given.
			int wfl_id = StringUtils.checkInt(fzRequest.getParameter("wfl_id"), -1 );
			int ca_id = StringUtils.checkInt(fzRequest.getParameter("ca_id"), -1 );
	
	// local variables
	boolean collaboration_area = false;
	String guiString = null;
	boolean hasGraph = false;
			IWorkflow workflow = null;
			ICollaborationArea collab_area = null;
			
			// A found collaboration area overrides `wfl_id` with its workflow's id. If the area is
			// not found, the requested `wfl_id` is kept and `collaboration_area` stays false.
			if ( "view_ca".equals(doit) && -1 != ca_id ) {
				collab_area = context.getWorkflowMgr().getCollaborationAreaById( ca_id );
				if ( null != collab_area ) {
					wfl_id = collab_area.getWorkflow().getId();
					collaboration_area = true;
				}
			}
	

	if ( wfl_id != -1 ) {
		workflow = context.getWorkflowMgr().getWorkflowById( wfl_id );
		if ( null != workflow ) {
			guiString = workflow.getGUIString();
		}
	}
	
	// `hasGraph` is set only when `checkString` yields a non-null value for the GUI string.
	// Otherwise the placeholder text is shown and no step script is emitted.
	if ( null != StringUtils.checkString(guiString, null ) ) {
		hasGraph = true;
	}
		
	if ( !hasGraph ) {
		guiString = "No workflow graph found";
	}

		
                out.write("\n\n<link rel=stylesheet href=\"/css/wfl_edit.css\" type=\"text/css\">\n<link rel=stylesheet href=\"/css/wfl_step.css\" type=\"text/css\">\n\n<script>\nvar ca_id = ");
                // Exposes `ca_id` to the page scripts; it is `-1` when the request gave none.
                out.print( ca_id );
                out.write(";\n</script>\n\n<script src=\"/js/wfl_step.js\"></script>\n<script src=\"/js/wfl_gui.js\"></script>\n\n<table width=100% height=100% border=0 cellspacing=0 cellpadding=0>\n  <tr>\n    <td style='padding-left:5; padding-top:5' valign=top>\n      <table border=0 width=100%>\n        <tr>\n          <td width=100%>\n            <div class=\"main_table_for_view\" style=\"width:expression(document.body.clientWidth-30);\">\n");

	// The workflow's GUI string goes into the div exactly as stored.
	out.print( guiString );

                out.write("\n            </div>\n          </td>\n        </tr>\n      </table>\n      <table border=0 width='100%'>\n        <tr>\n          <td>\n            <table style=\"border-style: solid; border-width:1; border-color:000000\" cellspacing=0 cellpadding=2>\n              <tr height=100% id=available_steps_row>\n              </tr>\n            </table>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n</table>\n\n<script>\n");

	// `collaboration_area` is true only when `collab_area` was found, so neither branch passes a
	// null. The three calls below use the function just printed together with the step scripts
	// loaded above.
	if ( hasGraph ) {
		if( collaboration_area ) {
				out.println( WorkflowGuiUtils.getInitStepsFunction( context, collab_area) );
		} else {
				out.println( WorkflowGuiUtils.getInitStepsFunction( context, workflow ) );
		}

                out.write("\n\n    define_steps();\n    validate_steps_in_table();\n    place_steps_in_toolbar(false);\n");
	}
                out.write("\n</script>\n\n");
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
                // Default failure output is a script that sends the whole window to the static
                // error page.
                String forwardString = "<script language=\"JavaScript\">\n"
                        + "top.document.location.href = \"" + Tools.getURL(context, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                        + "</script>\n";
                try {
                    // `AustinException`s are not logged here, while any other throwable is logged
                    // before rendering.
                    if (!(t instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                    }
                    // Only when `exception_visible` is configured as `true` and the user is Austin
                    // is the redirect replaced by a rendered stack trace.
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && context.isAustin()) {
                        CharArrayWriter cout = new CharArrayWriter(1000);
                        PrintWriter pout = new PrintWriter(cout);
                        t.printStackTrace(pout);
                        forwardString = UtilBean.showError(context, cout.toString());
                        pout.close();
                    }
                } catch (Throwable tt) {
                } finally {
                    out.println(forwardString);
                }
            } finally {
                // Runs after both success and failure. The DB context is cleaned, the performance
                // timer ended, and the log dumped inside a fresh transaction that is committed. On
                // failure it is rolled back, and the DB context is cleaned again either way.
                try {
                    context.getDBContext().cleanUp();
                    context.getPerfLog().end("Page::" + context.getPageURL(subMenu));
                    context.getDBContext().useTransaction();
                    context.getPerfLog().dump();
                    context.getDBContext().commit();
                } catch (Throwable t) {
                    context.getDBContext().rollback();
                    t.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                } finally {
                    context.getDBContext().cleanUp();
                }
                // Pairs with `registerJSP` at the start of the inner try.
                FuzaoThread.unregisterThread();
            }

            // A forward can be requested through the GUI context; its parameters become a query
            // string. For example, params `a=1` and `b=2` give `?a=1&b=2`, although `HashMap`
            // iteration order decides which comes first.
            if (null != context && null != context.getGUIContext() && context.getGUIContext().isJSPForwardSet()) {
                StringBuffer frd_params = new StringBuffer("");


                HashMap fwd_param = context.getGUIContext().getJSPForwardParams();
                if (null != fwd_param && fwd_param.size() > 0) {
                    boolean firstParam = true;
                    Set set = fwd_param.entrySet();
                    Map.Entry entry;
                    for (Iterator i = set.iterator(); i.hasNext(); ) {
                        entry = (Map.Entry) i.next();
                        String param = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        if (firstParam) {
                            firstParam = false;
                            frd_params.append("?" + param + "=" + value + "");
                        } else {
                            frd_params.append("&" + param + "=" + value + "");
                        }
                    }
                }

                // Buffered page output is discarded so the forward target renders alone.
                _jspx_out.clear();
                pageContext.forward(context.getGUIContext().getJSPForwardURL() + frd_params.toString() + "");
            } else {


                out.write("\n");
                out.write("\n");
                out.write("\n");
            }
        } catch (Exception e) {
            // Clears any partial output before passing the exception to the page context; `Error`s
            // are rethrown and other throwables are wrapped in `ServletException`.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(e);
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Always flushes the writer and returns the page context to the factory, including
            // after a forward or early return.
            if (_jspx_out instanceof JspWriterImpl)
                ((JspWriterImpl) _jspx_out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
