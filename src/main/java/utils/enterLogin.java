/*
 * Serves the login page. Any request whose doit parameter is not chk_login gets the login form,
 * and a post of that form checks username, password and company code against the session's
 * security context. The per-session AustinContext bean is created on first use, under a lock on
 * the session, and kept in session scope; the login step and the page rendering both read it. On
 * success the page takes a new session id and sets the timeout, an optional company and a forward
 * URL, then discards its buffered output and forwards. On a failure, or any error during the
 * check, it shows the form again with an error message; FuzaoThread registration brackets the work
 * and is undone in a finally block.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.LoginLogoutListener;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Servlet for the login page, built on Jasper's HttpJspBase, which calls _jspService once for each
 * request.
 */
public class enterLogin extends org.apache.jasper.runtime.HttpJspBase {


    static int subMenu=ResourceList.PAGE_OBJ_SITE_MAP;

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/utils/enterLogin.jsp#1 $";
    static final String cvsTagName = "$Name:  $";


    public enterLogin( ) {
    }

    private boolean _jspx_inited = false;
    /**
     * Sets the flag once under the instance lock; later calls do nothing.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a session (true), an 8192-byte buffer and autoflush. The buffer matters
            // later: the forward can only discard output that has not yet been flushed to the
            // client.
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
            // Browser-side frame breaker: when the page loads inside a frameset, the top window is
            // sent to this page instead.
            out.write("\n\n\n<script>\nif (top.frames[0])\n{\n    top.location.href = '");
            out.print( "/utils/enterLogin.jsp" );
            out.write("';\n}\n</script>\n\n");
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n\n");
            out.write("\n");
            austin.context.AustinContext ctx = null;
            // Locking the session means two parallel requests from one browser cannot both find no
            // context and create two different beans.
            synchronized (session) {
                ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    try {
                        // The bean is loaded through this servlet's class loader; any failure is
                        // rethrown as a ServletException, which the outer handler passes to
                        // handlePageException.
                        ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n\n");
            // Becomes true only as the very last step of a successful login. It chooses between
            // rendering the form and forwarding, and a login that throws part way through leaves
            // it false.
            boolean bLoggedInUsingSecToken = false;
            try
            {
                // Paired with unregisterThread in the finally block below, so the registration is
                // undone on every path out of this try.
                FuzaoThread.registerJSP( "enterLogin.jsp" );

                austin.logger.Logger logger = austin.logger.Logger.getLogger( "jsp.enterLogin" );

				// for intercepting standard HttpRequest
				javax.servlet.ServletRequest fzRequest = new FuzaoRequest( request );

                // Absent parameters fall back to the second argument, so doit becomes "-1" and no
                // login is attempted when the form was not posted.
                String doit = StringUtils.checkString( fzRequest.getParameter("doit"), "-1" );
                String username = StringUtils.checkString( fzRequest.getParameter("username"), "" );
                String password = StringUtils.checkString( fzRequest.getParameter("password"), "" );
                String company_code = StringUtils.checkString( fzRequest.getParameter("company_code"), "" );
                String sChangeCompanyCode = StringUtils.checkString(fzRequest.getParameter("change_to_company_code"),"");

                boolean bInvalidPW = false;

                try
                {
                    // This one username is refused before any check and is treated like a wrong
                    // password.
                    if ("trigo_root".equals( username ))
                    {
                        // the root account may not log in through this page
                        bInvalidPW = true;
                    }
                    else if (doit.equals( "chk_login" ))
                    {
                        // the login takes a new session id, so the sign-out the window it replaces sends (on a
                        // reload, which posts the login again) ends the old id, not this login
                        request.changeSessionId();
                        // attempt to log this person in
                        ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).validate( username, password, company_code );

                        // The result of validate is read back from the same security context, not
                        // returned by the call.
                        if ( ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() )
                        {
                            // The listener receives the now-validated context and stays in the
                            // session for as long as the session lasts.
                            session.setAttribute( "LoginLogoutListener", new LoginLogoutListener( ctx ));

                            // set session timeout based on configuration.
                            session.setMaxInactiveInterval( StringUtils.checkInt( Configuration.getValue("max_inactive_interval"), 1800 ));

                            // set selected company if passed
                            if( !"".equals( sChangeCompanyCode ))
                            {
                                ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).setEffCmpUsingCode ( sChangeCompanyCode );
                            }

                            ctx.getGUIContext().getGotoURL();
			                // The application page's URL is looked up for this context and stored
			                // as the forward URL in the GUI context, then written to the log.
			                String sURL = Tools.getURL( ctx, ResourceList.PAGE_OBJ_TRIGO_APPLICATION );

                            ctx.getGUIContext().setJSPForwardURL( sURL );

                            logger.info( "user '" + username  + "' successfully logged in." + sURL );

							ctx.getGUIContext().buildLook( null );

                            bLoggedInUsingSecToken = true;
                        }
                        else
                        {
                            bInvalidPW = true;
                        }
                    }
                }
                catch (Exception e)
                {
                    logger.debug("", e);
                    bInvalidPW = true;

                    logger.error( "error = " + e + "." );
                }

                try
                {
                // The form is written only when no login succeeded: a first visit, a refused name,
                // bad credentials or an error.
                if (!bLoggedInUsingSecToken)
                {
                    out.write("\n\n<html>\n<head>\n<title>:: Acme Product Center v4.2 :: login :: </title>\n");
                    out.print( UtilBean.getHeadFont() );
                    out.write("\n<link rel=stylesheet href=\"/css/pa_prof.css\" type=\"text/css\">\n<style>\n.loginform {\n  color: #111111;\n  font-family: Verdana, Arial, Helvetica, sans-serif;\n  border:1px solid #242424;\n  font-size: 9px;\n  background-color: #CBDADF;\n  }\n</style>\n<script src=\"/js/tools.js\"></script>\n<script>\n    function submitOnEnter()\n    {\n        if (event.keyCode == \"13\")\n        {\n            document.chk_login_form.submit();\n        }\n        return false;\n    }\n</script>\n");
                    out.print( UtilBean.getAppFont ( ctx ) );
                    out.write("\n</head>\n\n<body bgcolor='#D8E2EA' text='#BFC9D0' scroll='no' topmargin='0' bottommargin='0' leftmargin='0' rightmargin='0' marginwidth='0' marginheight='0' onLoad=\" doInitialStuff(); if ( bLoginAllowed ) { document.chk_login_form.username.focus(); } \">\n");

                    if (bInvalidPW)
                    {
                        // The error banner is written above the form. The entered username is
                        // logged, but the password is not.
                        out.println ( UtilBean.showError( ctx, "Invalid username/password/company code." ) );
                        Logger.getLogger( "jsp.footer" ).info ("invalid pw: Username entered = " + username + "." );
                    }

                    out.write("\n<img src='/locales/en_US/images/login/spacer.gif' width='1' height='150'>\n<div align='center' style='width:100%; height:272px; background-color:#466C80; border-bottom:1px solid #304858; border-top:1px solid #304858'>\n<!--div align='center' style='width:100%; height:272px;'-->\n<table width='610' height='272' border='0' cellspacing='0' cellpadding='0'>\n<tr><td height='21'><img src='/locales/en_US/images/newlook/spacer.gif' height='21' width='1'></td><td rowspan='3' width='10'><img src='/locales/en_US/images/login/shadow_right.gif' width='10' height='272' align='absmiddle'></td></tr>\n<tr><td>\n<div style='width:600px; background-color:#304858; border:1px solid #000000;'>\n<table border='0' cellspacing='0' cellpadding='0' width='100%' height='100%'>\n  <tr>\n\t<td width='100%' colspan='2' valign='bottom' align='left' NOWRAP style='padding:5px; font-family:Arial, Tahoma, Verdana, Helvetica, sans-serif; font-size:8pt; font-weight:bold;'><img src='/locales/en_US/images/login/arrow12.gif' align='absmiddle'>&nbsp;&nbsp;\n\t");
                    // The heading combines fixed text with the configured version_info value,
                    // which passes through checkString in both places.
                    out.println (new StringBuffer()
                        .append("<map title='Acme Product Center 4.2.0.17#01 ")
                        .append( StringUtils.checkString( Configuration.getValue("version_info") ) )
                        .append("'>Login to Acme Product Center ")
                        .append("4.2.0.17 ")
                        .append( StringUtils.checkString( Configuration.getValue("version_info") ) )
                        .append("</map>").toString());
                    // The form posts back to this same page with the hidden doit=chk_login, so
                    // submitting it takes the login branch above. The company code field is masked
                    // like the password, and Enter in any field submits. When the browser-side
                    // flag bLoginAllowed is false, the form is hidden and the browser notice is
                    // shown instead. The closing script reloads the page in the top window when it
                    // sits inside an iframe.
                    out.write("\n\t</td>\n\t<td valign='top' align='right'><img src='/locales/en_US/images/login/logo42.gif'></td>\n  </tr>\n  <form method=\"post\" name=chk_login_form action=\"/utils/enterLogin.jsp\" onsubmit='return true'>\n  <tr>\n\t<td bgcolor='#ffffff'><img src='/locales/en_US/images/login/42_1.gif'></td>\n\t<td width='100%' align='left' bgcolor='#ffffff' style='padding:5px; font-family:Arial, Tahoma, Verdana, Helvetica, sans-serif; font-size:8pt; font-weight:bold;'>\n\t<div id='login_div' style='position:relative; top:0px; left:0px; width:100%;' align=center>\n\t  <input type=hidden name=doit value=chk_login>\n\t  <table border='0' width='200' height='110' cellspacgin='0' cellpadding='1'>\n\t\t<tr>\n\t\t  <td><font size=\"1\" color=\"#000000\">Username</font></td>\n\t\t  <td><input class=\"loginform\" onkeyup='submitOnEnter();' type=text name=username size=20></td>\n\t\t</tr>\n\t\t<tr>\n\t\t  <td><font size=\"1\" color=\"#000000\">Password</font></td>\n\t\t  <td><input class=\"loginform\" onkeyup='submitOnEnter();' type=password name=password size=20></td>\n\t\t</tr>\n\t\t<tr>\n\t\t  <td><font size=\"1\" color=\"#000000\">Company</font></td>\n\t\t  <td><input class=\"loginform\" onkeyup='submitOnEnter();' type=password name=company_code size=20></td>\n\t\t</tr>\n\t\t<tr>\n\t\t  <td align=\"center\" colspan='2'>\n\t\t\t"); out.println( UtilBean.getSubmitButton ( ctx, ctx.getImage( ResourceList.LOGIN_IMAGE_LOGIN_BUTTON ), "chk_login_form", true ) ); out.write("\n\t\t  </td>\n\t\t</tr>\n\t  </table>\n\t</div>\n\t<div id='alert_div' style='position:relative; top:0; left:0; width=100%; display:none' align=center>\n\t  <table border=0 width=200 height=110 cellspacing=0 cellpadding=3 style='border:0px solid #242424;'>\n\t\t<tr>\n\t\t  <td style='size:1; color:#000000'>\n\t\t\tYou are <script>document.write(browserName)</script></b>.<br>\n\t\t\tYou need <b>at least IE 6</b> to run the Acme application.<br>\n\t\t\tPlease contact your internal tech support for an upgrade, or contact <a href='mailto:support@acme.example'>Acme support</a> if you have any questions. Thank You.\n\t\t</td>\n\t  </tr>\n\t</table>\n\t</div>\n\t</td>\n\t<td bgcolor='#ffffff'><img src='/locales/en_US/images/login/42_2.gif'><img src='/locales/en_US/images/login/42_3.gif'></td>\n  </tr>\n  <tr>\n\t<td width='100%' valign='bottom' align='center' colspan='3' style='padding:3px; font-family:Arial, Tahoma, Verdana, Helvetica, sans-serif; font-size:7pt; font-weight:bold;'>Copyright &copy; 2001-2003 Acme Software, Inc.</td>\n  </tr>\n  </form>\n</table>\n</div>\n</td></tr>\n<tr><td width='600' height='21' valign='top'><img src='/locales/en_US/images/login/shadow_bottom.gif' width='600' height='21'></td></tr>\n</table>\n</div>\n\n<script>\nif ( !bLoginAllowed )\n{\n\tdocument.getElementById(\"login_div\").style.display = \"none\";\n\tdocument.getElementById(\"alert_div\").style.display = \"block\";\n}\n</script>\n</body>\n</html>\n\n<script>\n// if login is loaded in iframe, the main window gets it (P4462)\nif (top != window) { top.window.location.href = window.location.href; }\n</script>\n\n");
                }
                }
                    catch (Exception e)
                {
                    System.err.println( e );
                    e.printStackTrace ();
                }
            }
            finally
            {
                FuzaoThread.unregisterThread();
            }
            out.write("\n");
            // On success, the small preamble written so far is still in the 8192-byte buffer.
            // Clearing it lets the forward take over a response that has not yet been committed.
            if (bLoggedInUsingSecToken)
            {
                out.clear();
                // forward to gotoURL
                pageContext.forward( ctx.getGUIContext().getGotoURL() + "" );
            }
        } catch (Exception ex) {
            // Clears only what is still buffered, then hands the exception to the page context's
            // error handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error err) {
            // Errors are rethrown unchanged, and any other Throwable is wrapped so the container
            // receives a ServletException.
            throw err;
        } catch (java.lang.Throwable t) {
            throw new ServletException(t);
        } finally {
           // Flushes the remaining output and returns the page context to the factory, whether the
           // request succeeded or failed.
           if (out instanceof org.apache.jasper.runtime.JspWriterImpl)
                ((org.apache.jasper.runtime.JspWriterImpl)out).flush();
            if ( _jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
