/*
 * Renders a popup page of checkboxes for display options, one for each DiffTypeEnum value 0 to 3,
 * and hands the chosen ids and labels back to the opener window through its postRes function.
 * _jspService first gets or creates the session context and forwards to the login page if the user
 * is not authenticated. It then checks view rights and forwards to the no-privilege page when they
 * fail. The body is written between registerJSP and a finally block that ends and dumps the
 * performance log in its own transaction and unregisters the thread. If a forward URL was set on
 * the GUI context during the request, a forward to it replaces the page output at the end.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.DiffTypeEnum;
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

/**
 * Generation of select_diff_type page
 */
public class select_diff_type extends HttpJspBase {

    /**
     * Page constant that keys every lookup on the context: page URL, page id, the only-flag check
     * and the current submenu.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SELECT_DIFF_TYPE;

    static final String cvsHeader =
        "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/select_diff_type.jsp#1 $";

    static final String cvsTagName = "$Name$";

    /**
     * Returns html of one checkbox that displays display name that
     * corresponds to display id
     */
    public String createCb(AustinContext ctx, int dTypeId) {
       // The checkbox value joins the enum's db field and its context-dependent label with a pipe,
       // and the label is repeated as visible text. The page script splits that value at its first
       // pipe, so the id is the part before it and the name is everything after it.
       return "<input type=checkbox name=cb_diff_type value='" +
              ((austin.enum_.Enum)DiffTypeEnum.getEnumFromIntValue(dTypeId)).db + "|" +
              ((austin.enum_.Enum)DiffTypeEnum.getEnumFromIntValue(dTypeId)).toString(ctx) + "'>" +
              ((austin.enum_.Enum)DiffTypeEnum.getEnumFromIntValue(dTypeId)).toString(ctx);
    }

    /**
     * Set once by _jspx_init, which is synchronized so concurrent first requests see a single
     * initialization.
     */
    private boolean _jspx_inited = false;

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
        JspWriter out = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments are an empty error page, session required, an 8192-byte buffer and
            // autoflush. While fewer than 8192 characters have been written, out.clear() can still
            // discard them before a forward.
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

/*
   Generation of select_diff_type page
*/

        // do not cache page
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires","-1");
        response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

    // Replaces the ISO-8859-1 content type set above with the charset taken from Const.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); // Override what was set earlier.

out.write('\n');

    /* Context is registered in session */
    AustinContext ctx = null;

    // Locking the session keeps two concurrent requests of one session from each creating a
    // context and overwriting the other's in session scope.
    synchronized (session) {
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
            try {
                ctx =
                    (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                                                                                     "austin.context.AustinContext");
            } catch (Exception exc) {
                // A context that cannot be instantiated aborts the request; the outer catch passes
                // this exception to handlePageException.
                throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }

out.write('\n');

       //only logged-in users
       if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
       {
            // The request URI passes through validateGotoURL and is stored as the GUI context's
            // forward URL before the user is sent to the login page.
            HttpServletRequest a_request = new FuzaoRequest(request);
            String url = ctx.getGUIContext().validateGotoURL(a_request.getRequestURI());
            ctx.getGUIContext().setJSPForwardURL(url);

out.write('\n');

            // nothing from jsp will be send to client
            out.clear();
            pageContext.forward(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
            // This return comes before registerJSP, so the performance finally block below does
            // not run; only the outer finally flushes the writer and releases the page context.
            return;
       }

        // Everything from registerJSP on is paired with the finally block below. The view right
        // checked is the object action named by the page id plus "__view". That check is skipped
        // for the no-privilege, sign-out, company admin, renderer and workflow-step pages.
        try {
            //register current jsp
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

            //now user context is set
            new FuzaoRequest(request);

            // reset perflog
            ctx.getPerfLog().reset();
            // start performance
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

            // check access rights
            boolean noRightsToDisplay = subMenu != austin.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE
                                        && subMenu != austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT
                                        &&
                                           !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                                              (ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) +
                                                                                     "__view")))
                                        &&
                                           subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                                        &&
                                           subMenu != ResourceList.PAGE_OBJ_RENDERER
                                        &&
                                           subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                                        &&
                                           subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
            //generate page only if user belongs to Austin and page contains austin information
            boolean noAustinRights = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

            // Help pages stay visible even without the view right or the Austin-only right; any
            // other page marks the context invalid and forwards to the no-privilege page.
            if ((noRightsToDisplay || noAustinRights) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                // Returning from inside this try still runs the finally below, so the performance
                // log is closed and the thread unregistered for a denied page too.
                ctx.setValid(false);
                out.clear();
                pageContext.forward(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
                return;
            }

            //for menu when logging off
            ctx.getGUIContext().setCurrentSubMenu(subMenu);

            //for menu
            ctx.getCompanyId();

out.write("\n\n");
out.write("\n");
out.write("\n\n");
out.write("\n\n<html>\n<head>\n<title>Trigo</title>\n");
out.print( UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n");
out.print( UtilBean.getAppFont(ctx));
out.write("\n</head>\n<body bgcolor=\"");
out.print( ctx.getGUIContext().getLook().getMainCellBackGround());
// If every option box is ticked, both ids and names become "All". Otherwise ids are concatenated
// with no separator and names are joined by ", ": ticking the first and third boxes gives db0
// followed directly by db2, and names "label0, label2". With none ticked, an error is shown and
// nothing is returned. The handler always returns false, so the form never posts; results reach
// opener.postRes only while the opener is open. checkAll copies the master box's state to every
// option box.
out.write("\">\n\n<script language='JavaScript'>\n\nfunction isHere() {\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n\nfunction check_list_diff_type_form() {\n    var f = document.list_diff_type_form;\n    var cb = f.cb_diff_type;\n    var res_ids = \"\";\n    var res_names = \"\";\n    var first = true;\n    var all = true;\n    for (var i=0; i<cb.length; i++) {\n        if (cb[i].checked) {\n            var both = cb[i].value;\n            var diff_typesPipe = both.indexOf('|');\n            var id = both.substring(0, diff_typesPipe);\n            var name = both.substring(diff_typesPipe+1, both.length);\n            if (!first) {\n                res_names += \", \";\n            }\n            res_ids += id;\n            res_names += \"\" + name + \"\";\n            first = false;\n        }\n        else\n            all = false;\n    }\n    if (res_ids == \"\")\n        showError(\"You must select at least one display option.\");\n    else {\n        if (all) {\n            res_ids = \"All\";\n            res_names = \"All\";\n        }\n        returnToParent(res_ids, res_names);\n    }\n    return false;\n}\nfunction returnToParent(res_ids, res_names) {\n    if (!isHere())\n        alert(\"Source window closed. Operation canceled\");\n    else\n        opener.postRes(res_ids, res_names);\n}\n\nfunction checkAll() {\n    var f = document.list_diff_type_form;\n    var cb = f.cb_diff_type;\n    for (var i=0; i<cb.length; i++) {\n        cb[i].checked = f.cb_diff_type_master.checked;\n    }\n}\n</script>\n\n<form method=post name=list_diff_type_form onsubmit='return check_list_diff_type_form()'>\n");
out.print( ctx.getGUIContext().getLook().startParagraph(subMenu, "Select display option", -1));
out.write("\n<input type=checkbox name=cb_diff_type_master onclick='checkAll()'>All<br><br>\n");
// The four ids 0 to 3 are the whole option set on this page, so the script's "All" result means
// all four were ticked.
out.print( createCb(ctx, 0));
out.write("<br>\n");
out.print( createCb(ctx, 1));
out.write("<br>\n");
out.print( createCb(ctx, 2));
out.write("<br>\n");
out.print( createCb(ctx, 3));
out.write("<br>\n<br>\n");
// The submit button targets list_diff_type_form, whose onsubmit handler runs the selection check.
out.print( UtilBean.getSubmitButton(ctx, (ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON)), "list_diff_type_form", true));
out.write("\n");
out.print( ctx.getGUIContext().getLook().endParagraph());
out.write("\n</form>\n</body>\n");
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
            // The default error output is a script that moves the top window to the static error
            // page.
            String error = "<script language=\"JavaScript\">\n" +
                                "top.document.location.href = \"" +
                                    Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                                "</script>\n";

            try {
                {
                    // write exception to log
                    if (!(t instanceof AustinException)) {
                        // Only throwables other than AustinException are logged here.
                        Logger logger = Logger.getLogger("jsp.footer");
                        logger.error("Not an AustinException", t);
                    }

                    //if dev option is on and user is from Austin
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                        // When the exception_visible setting is exactly "true" and ctx.isAustin()
                        // holds, the redirect script is replaced by the stack trace shown through
                        // UtilBean.showError.
                        CharArrayWriter chars = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(chars);
                        t.printStackTrace(pw);
                        error = UtilBean.showError(ctx, chars.toString());
                        pw.close();
                    }
                }
            } catch (Throwable th) {
            } finally {
                // Because the catch above is empty, a failure while logging or formatting still
                // reaches this point and prints whichever error text was last set.
                out.println(error);
            }
        }
        finally {
            // clean performance counter
            try {
                // This page's timer is ended before the log is dumped, and the dump runs in a
                // transaction that is then committed. Any failure rolls back and is logged, and
                // cleanUp runs again either way. Afterwards the thread registered by registerJSP
                // is unregistered.
                ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
            } catch (Throwable exc) {
                ctx.getDBContext().rollback();
                exc.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", exc);
            } finally {
                ctx.getDBContext().cleanUp();
            }
            // then remove the jsp from the local repository
            FuzaoThread.unregisterThread();
        }

        // forward if a JSP forward was requested
        // params to append to the forward URL
        String params = "";

        // Parameters are appended in the map's iteration order, the first with "?" and the rest
        // with "&"; for example, a=1 and b=2 give "?a=1&b=2". Names and values are added as they
        // are.
        if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
            HashMap guicMap = ctx.getGUIContext().getJSPForwardParams();
            if (null != guicMap && guicMap.size() > 0) {
                int i = 0;
                for (Iterator it = guicMap.entrySet().iterator();
                     it.hasNext() ;) {

                    Map.Entry me = (Map.Entry)it.next();
                    String name = (String)me.getKey();
                    String value = (String)me.getValue();
                    if (i == 0) {
                        params = params + ("?" + name + "=" + value) ;
                    } else {
                        params = params + ("&" + name + "=" + value) ;
                    }
                    i++;
                }
            }
            // Discarding the buffered page means only the forward target's output reaches the
            // client; the closing html tag below is written only when no forward was set.
            out.clear();
            pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params);
            return;
        }

out.write("\n");
out.write("\n");
out.write("\n</html>\n");

    } catch (Exception e) {
    // Buffered partial output is dropped before handlePageException renders the error, unless the
    // writer has no buffer.
    if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(e);
    } catch (Error e) {
    // Errors are rethrown unchanged; other throwables that are not Exceptions are wrapped in
    // ServletException.
    throw e;
    } catch (Throwable t) {
    throw new ServletException(t);
    } finally {
    // This block runs on every path, including the returns after forwards, so the writer is
    // flushed and the page context released once per request.
    if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
    }
}
