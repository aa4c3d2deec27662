/*
 * Renders a popup page where a logged-in user ticks users and roles of the current company as
 * approvers, and passes the chosen ids and names back to the window that opened it. A
 * session-scoped AustinContext, created on first use, carries the login state, access rights,
 * look-and-feel, performance log and database context through each request. Requests without a
 * valid login are forwarded to the login page after their URI is stored, and requests failing the
 * access check go to the no-privilege page. The "ids" request parameter pre-checks matching boxes,
 * and "step" is echoed back in a hidden field. After rendering, the performance log is closed and
 * committed, and any forward registered on the GUI context is followed with its parameters as a
 * query string.
 */
package talladex;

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
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class select_approvers extends org.apache.jasper.runtime.HttpJspBase {
    /**
     * Page identifier used for the URL lookup, the access check, the performance-log label and the
     * current submenu; it is static, so every request to this page shares it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SELECT_PERFORMERS;

    private boolean _jspx_inited = false;

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_workflow/jsp/select_approvers.jsp#1 $";

    static final String cvsTagName = "$Name:  $";

    /**
     * Only flips the flag on the first call; synchronized so concurrent first requests set it
     * once, and no other setup happens here.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    // Escapes text for use inside an HTML attribute value
    private static String escapeHtml(String text) {
        // Null passes through as null rather than becoming an empty string.
        if (text == null)
            return null;
        // Capacity is only the starting size; the buffer grows when entities make the result
        // longer than the input.
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Both quote characters are replaced so the text cannot close a single- or
            // double-quoted attribute; for example O'Neil & Co becomes O&#39;Neil &amp; Co.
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

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException,
            ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        String endPage = null;
        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // The content type is set again further down using the charset from Const.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Session enabled, an 8 KB buffer and autoflush; the buffer is what lets out.clear()
            // discard output before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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

            // Three headers together keep browsers and proxies from caching, so each time the
            // popup opens it reflects the current users, roles and selection.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");

            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write('\n');
            austin.context.AustinContext ctx_1 = null;
            // Locking on the session keeps two concurrent requests from the same session from each
            // creating and storing their own context.
            synchronized (session) {
                ctx_1 = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx_1 == null) {
                    try {
                        // Created through the class loader of this page; any failure is rethrown
                        // as a ServletException with the class name.
                        ctx_1 = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                                "austin.context.AustinContext");
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext",
                                exc);
                    }
                    pageContext.setAttribute("ctx", ctx_1, PageContext.SESSION_SCOPE);
                }
            }

            out.write('\n');

            // Login check; this and the branch below run before the thread registration and the
            // performance log, so the cleanup block further down does not run for it.
            if (!((ISecurityAuthenticationHandler) ctx_1.getSecurityContext()).isValid()) {

                austin.appsvr.current.context.FuzaoRequest originalRequest = new austin.appsvr.current.context.FuzaoRequest(
                        request);
                String srcUrl = originalRequest.getRequestURI();
                // The URI is validated before being stored as the forward URL so the login page
                // can send the user back here afterwards.
                srcUrl = ctx_1.getGUIContext().validateGotoURL(srcUrl);
                ctx_1.getGUIContext().setJSPForwardURL(srcUrl);

                out.write('\n');
                // Clearing the buffer drops the newline already written so the forward starts from
                // an empty response.
                out.clear();
                pageContext.forward(Tools.getURL(ctx_1, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

                return;
            }

            try {
                // Paired with unregisterThread in the outer finally, which runs even when the
                // no-privilege branch returns early.
                FuzaoThread.registerJSP(ctx_1.getPageURL(subMenu));
                austin.appsvr.current.context.FuzaoRequest originalRequest = new austin.appsvr.current.context.FuzaoRequest(
                        request);
                // new context for performance log, reset first
                ctx_1.getPerfLog().reset();
                // The same "Page::" label must be passed to end() in the cleanup block for the
                // timing to close.
                ctx_1.getPerfLog().begin("Page::" + ctx_1.getPageURL(subMenu));
                // isNoAccess is true only when none of the listed conditions hold: the page is one
                // of the named special pages, or the user has the "<pageId>__view" action right.
                boolean isNoAccess = ((subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                        || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
                        || ((ISecurityAccessHandler) ctx_1.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(
                                ctx_1.getPageId(subMenu) + "__view")) || (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                        || (subMenu == ResourceList.PAGE_OBJ_RENDERER)
                        || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) == false;
                // True when the page is flagged for Austin users only and the current user is not
                // one.
                boolean isAusOnly = ctx_1.getPageAustinOnlyFlag(subMenu) && !ctx_1.isAustin();
                // Help pages are exempt only when their page id starts with "HELP_". Denial
                // marks the context invalid and forwards to the no-privilege page.
                if ((isNoAccess || isAusOnly) && ctx_1.getPageId(subMenu).indexOf("HELP_") != 0) {
                    // The context is marked invalid before forwarding, so later checks see the
                    // denied state.
                    ctx_1.setValid(false);
                    out.clear();
                    pageContext.forward(Tools.getURL(ctx_1, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
                    return;
                }
                // Records this page as the current submenu on the GUI context for later rendering.
                ctx_1.getGUIContext().setCurrentSubMenu(subMenu);
                ctx_1.getCompanyId();

                out.write("\n\n");
                out.write("\n");
                out
                        .write("\n\n<html>\n<head>\n<title>Trigo</title>\n");
                out.print(UtilBean.getHeadFont());
                out.write("\n<script src=\"/js/tools.js\"></script>\n");
                out.print(ctx_1.getGUIContext().getLook().getStyleSheet());
                out.write("\n");
                out.print(UtilBean.getAppFont(ctx_1));
                out.write("\n</head>\n<body bgcolor=\"");
                out.print(ctx_1.getGUIContext().getLook().getMainCellBackGround());
                // On submit, check_list_appr_form walks every checked cb_appr box, splits its
                // value at the first '|' into id and name, and joins ids with commas and
                // single-quoted names with commas; if the master box is checked the names become
                // 'All'. returnToParent then calls opener.postRes with step, ids and names, or
                // alerts if the opener is closed, and the handler returns false so the form is
                // never posted.
                out
                        .write("\">\n<script language='JavaScript'>\n\nfunction isHere() {\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n\nfunction check_list_appr_form() {\n    var f = document.list_appr_form;\n    var res_ids = \"\";\n    var res_names = \"\";\n    var first = true;\n    var step = f.step.value;\n\n    var lst = f.elements;\n    for (var i=0; i<lst.length; i++) {\n        if ((lst[i].name == 'cb_appr') && (lst[i].checked)) {\n            var both = lst[i].value;\n            var posPipe = both.indexOf('|');\n            var id = both.substring(0, posPipe);\n            var name = both.substring(posPipe+1, both.length);\n            if (!first) {\n                res_ids += \",\";\n                res_names += \",\";\n            }\n            res_ids += \"\" + id + \"\";\n            res_names += \"'\" + name + \"'\";\n            first = false;\n        }\n    }\n    if (f.cb_appr_master.checked)\n        res_names = 'All';\n    returnToParent(step, res_ids, res_names);\n    return false;\n}\n\nfunction returnToParent(step, res_ids, res_names) {\n    if (!isHere())\n        alert(\"Source window closed. Operation canceled\");\n    else\n        opener.postRes(step, res_ids, res_names);\n}\n\nfunction checkAll() {\n    var f = document.list_appr_form;\n    var u = f.elements;\n    for (var i=0; i<u.length; i++) {\n        if (u[i].name == 'cb_appr')\n            u[i].checked = f.cb_appr_master.checked;\n    }\n}\n\n</script>\n\n<form method=post name=list_appr_form onsubmit='return check_list_appr_form()'>\n");

                // Opens the look's paragraph block titled "Select Approvers"; it is closed by
                // endParagraph just before the form ends.
                out.print(ctx_1.getGUIContext().getLook().startParagraph(subMenu, "Select Approvers", -1));

                out
                        .write("\n<input type=checkbox name=cb_appr_master onclick='checkAll()'>All<br><br>\n<input type=hidden name=step value='");
                // Escaped so a quote in the step parameter cannot end the single-quoted value
                // attribute of the hidden field.
                out.print(escapeHtml(austin.util.StringUtils.checkString(originalRequest.getParameter("step"))));
                out.write("'>\n\n    ");
                // Users and roles are both fetched for the current company; either array may be
                // null, which the loops below guard against.
                austin.gendb.GenSecScuUser usrs[] = ((ISecurityAccessHandler) ctx_1.getSecurityContext())
                        .getUsersInCompany(ctx_1.getCompanyId());
                austin.gendb.GenSecRolRole rols[] = ((ISecurityAccessHandler) ctx_1.getSecurityContext())
                        .getAllRolesForCompany(ctx_1.getCompanyId());

                // The ids parameter is a comma-separated list used as a set: each non-empty token
                // becomes a key and the values are ignored, so "5,,9" yields the keys "5" and "9".
                String ids = austin.util.StringUtils.checkString(originalRequest.getParameter("ids"));
                austin.util.AustinTokenizer tokens = new austin.util.AustinTokenizer(ids, ',');
                java.util.HashMap selected = new java.util.HashMap();
                while (tokens.hasMoreTokens()) {
                    String tok = tokens.nextToken();
                    System.out.println("tok = " + tok);
                    if (null != tok && !tok.equals(""))
                        selected.put(tok, "");
                }

                if (usrs != null) {
                    for (int i = 0; i < usrs.length; i++) {
                        String extra = "";
                        austin.gendb.GenSecScuUser usr = usrs[i];
                        // The numeric id is compared as a string, and users and roles share one
                        // key set, so a token "5" pre-checks user 5 and also a role whose id is 5.
                        if (selected.containsKey(usr.getUserId() + "")) {
                            extra = "checked";
                        }
                        // For user 5 named ann the value is user_'5|ann'; the script splits it at
                        // the first '|', and the name is escaped here because it sits inside a
                        // double-quoted attribute and in the label.
                        out
                                .println("<input type=checkbox name=cb_appr value=\"user_'" + usr.getUserId()
                                        + "|" + escapeHtml(usr.getUsername()) + "'\" " + extra + ">"
                                        + "<img src='/locales/en_US/images/newlook/distribution_single_icon.gif' border=0 align=center>"
                                        + "<b>" + escapeHtml(usr.getUsername()) + " (user)</b><br>");
                    }
                }

                if (rols != null) {
                    for (int i = 0; i < rols.length; i++) {
                        String extra = "";
                        austin.gendb.GenSecRolRole rol = rols[i];
                        if (selected.containsKey(rol.getRoleId() + "")) {
                            extra = "checked";
                        }
                        out
                                .println("<input type=checkbox name=cb_appr value=\"role_'" + rol.getRoleId()
                                        + "|" + escapeHtml(rol.getRoleName()) + "'\" " + extra + ">"
                                        + "<img src='/locales/en_US/images/newlook/distribution_single_icon.gif' border=0 align=center>"
                                        + "<b>" + escapeHtml(rol.getRoleName()) + " (role)</b><br>");
                    }
                }

                out.write("\n\n<br>\n");
                // The submit button targets list_appr_form, so pressing it runs the onsubmit
                // handler defined in the script above.
                out.print(UtilBean.getSubmitButton(ctx_1, ctx_1
                        .getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "list_appr_form", true));
                out.write("\n");
                out.print(ctx_1.getGUIContext().getLook().endParagraph());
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
            } catch (Throwable e) {
                // Default error output is a script sending the top window to the static error
                // page; it may be replaced below by a detailed error view.
                endPage = "<script language=\"JavaScript\">\n" + "top.document.location.href = \""
                        + Tools.getURL(ctx_1, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
                try {
                    // Only exceptions that are not AustinException are logged here.
                    if (!(e instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                    }		// if (!(e instanceof AustinException))

                    // The stack trace is shown only when the configuration value exception_visible
                    // is exactly "true" and the current user is an Austin user.
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx_1.isAustin()) {
                        CharArrayWriter out1 = new CharArrayWriter(1000);
                        PrintWriter pout = new PrintWriter(out1);
                        e.printStackTrace(pout);
                        endPage = UtilBean.showError(ctx_1, out1.toString());

                        pout.close();
                    }		// if ("true".equals(Configuration.getValue("exception_visible", "")))

                } catch (Throwable t) {
                    // ignore, building the error message may fail

                } finally {
                    // Printed in a finally block so the redirect script still reaches the page
                    // when building the detailed error fails.
                    out.println(endPage);
                }
            } finally {
                try {
                    // Order matters: the page's database work is cleaned up first, then the log is
                    // ended and dumped inside a fresh transaction and committed; on any failure
                    // that transaction is rolled back, and cleanUp runs again in every case.
                    ctx_1.getDBContext().cleanUp();
                    ctx_1.getPerfLog().end("Page::" + ctx_1.getPageURL(subMenu));
                    ctx_1.getDBContext().useTransaction();
                    ctx_1.getPerfLog().dump();
                    // end performance log
                    ctx_1.getDBContext().commit();
                } catch (Throwable e1) {
                    ctx_1.getDBContext().rollback();
                    e1.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", e1);
                } finally {
                    ctx_1.getDBContext().cleanUp();
                }
                // Runs on every path through the inner try, including the early no-privilege
                // return.
                FuzaoThread.unregisterThread();
            }
            // Without a pending forward the page is closed normally; otherwise the registered
            // forward URL is followed instead of finishing the HTML.
            if ((null == ctx_1) || (null == ctx_1.getGUIContext()) || !ctx_1.getGUIContext().isJSPForwardSet()) {
                out.write("\n");
                out.write("\n");
                out.write("\n</html>\n");

            } else {
                // if have a forward, then we should build the parameters first
                StringBuffer parsToJsp = new StringBuffer("");
                // Parameters are appended in HashMap iteration order, the first with '?' and the
                // rest with '&', so {a=1, b=2} gives ?a=1&b=2 in either order.
                java.util.HashMap md = ctx_1.getGUIContext().getJSPForwardParams();
                if ((null != md) && (md.size() > 0)) {
                    int i = 0;
                    for (Iterator iter = md.entrySet().iterator(); iter.hasNext();) {
                        Map.Entry mapEntry = (Map.Entry) iter.next();
                        String key = (String) mapEntry.getKey();
                        String value = (String) mapEntry.getValue();
                        if (i == 0) {
                            parsToJsp.append("?" + key + "=" + value + "");
                        } else {
                            parsToJsp.append("&" + key + "=" + value + "");
                        }
                        i++;
                    }
                }
                // Buffered page output is discarded so only the forward target's output is sent.
                out.clear();
                pageContext.forward(ctx_1.getGUIContext().getJSPForwardURL() + parsToJsp.toString());
            }
        } catch (Exception ex) {
            // Buffered output is dropped before the page context turns the exception into an error
            // response.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(ex);
        } finally {
            // Output is flushed and the page context released on every path, including after a
            // forward or an error.
            if (out instanceof org.apache.jasper.runtime.JspWriterImpl)
                ((org.apache.jasper.runtime.JspWriterImpl) out).flush();
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }
}
