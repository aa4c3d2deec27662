/*
 * Serves a help page explaining how a user updates their own profile, password and roles, as a JSP
 * servlet. Each request gets or creates the session's AustinContext under a lock on the session.
 * An unauthenticated request has its URI saved and is forwarded to the login page. Otherwise the
 * page checks view access, writes static HTML and, in a finally block, closes the performance log
 * and database transaction. Afterwards it forwards if a forward URL was set on the GUI context,
 * and any exception in the body is replaced by a script that redirects the top window to the
 * static error page.
 */
package help.admin;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.help.HelpTools;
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

    public class update_profile_admin_help extends HttpJspBase {
        /**
         * Page key passed to getPageURL, getPageId, getPageAustinOnlyFlag and setCurrentSubMenu,
         * so every per-page lookup below refers to this help entry.
         */
        static int subMenu=ResourceList.HELP_SYSTEM_UPDATE_PROFILE;
                                        		static final String cvsHeader="$Header: //depot/dev/release/4_2_0/main/public_html/help/admin/update_profile_admin_help.jsp#1 $";

                                        		static final String cvsTagName="$Name$";
      private boolean _jspx_inited = false;
      /**
       * Synchronized so the one-time flag is set once even when several requests reach an
       * uninitialised servlet together; the caller tests the flag first to skip the lock
       * afterwards.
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
        Object page = this;
        JspWriter _jspx_out = null;

        try {
          if (!_jspx_inited) {
            _jspx_init();
          }
          _jspxFactory = JspFactory.getDefaultFactory();
          response.setContentType("text/html;charset=ISO-8859-1");
          // Arguments are no error page URL, session required, an 8192-byte buffer and autoflush;
          // the buffer is what lets the clear() calls before each forward discard output not yet
          // sent.
          pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
          pageContext.getServletContext();
          pageContext.getServletConfig();
          HttpSession session = pageContext.getSession();
          _jspx_out = pageContext.getOut();
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n\n\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
           // These headers stop browsers caching the page, so every view comes back to the server
           // and passes the authentication check again.
           response.setHeader( "Pragma", "no-cache"); response.setHeader("Expires", "-1"); response.setHeader("Cache-Control", "no-cache");
          _jspx_out.write("\n\n");
          _jspx_out.write("\n\n");
    
  
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

          _jspx_out.write("\n");
          /* ---- bean:useBean ---- */
        AustinContext austinContext = null;
        // Locking the session means two concurrent requests from one session cannot each create a
        // context; only the first stores its bean under "ctx" in session scope and the second
        // reads it.
        synchronized (session) {
          austinContext = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (austinContext == null){
            try {
              austinContext = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
            } catch (Exception exc) {
              // A context that cannot be instantiated ends the request with a ServletException,
              // since every step below dereferences it.
              throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
          }
        }
        /* ---- /bean:useBean ---- */
          _jspx_out.write("\n");
          // The security context is cast to the authentication handler; an invalid session takes
          // the login path and never renders the help text.
          if (!((ISecurityAuthenticationHandler)austinContext.getSecurityContext()).isValid()) {
                            HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
                            // The requested URI, as seen through the FuzaoRequest wrapper, is
                            // passed through validateGotoURL and stored as the forward URL, so the
                            // login flow has a target to return to.
                            String retURL = austinContext.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
                            austinContext.getGUIContext().setJSPForwardURL(retURL);
                         
          _jspx_out.write("\n");
            // Forwarding needs an uncommitted response, so the buffered newlines are discarded
            // first.
            _jspx_out.clear();
          pageContext.forward(new StringBuffer().append(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
          } else {
          try {
    		  // Paired with unregisterThread in the finally block below, which runs even when
    		  // registration or later steps throw.
    		  FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
    		  FuzaoRequest fuzaoRequest =new FuzaoRequest(request);
    		  // The log is reset before begin so timings from an earlier page on the same session
    		  // context are not mixed in; the label built here must match the one passed to end().
    		  austinContext.getPerfLog().reset();
    		  austinContext.getPerfLog().begin(new StringBuffer().append("Page::").append(austinContext.getPageURL(subMenu)).toString());
              
            /** Authorize action */
 			 boolean noViewAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&  (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&  !((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(austinContext.getPageId(subMenu)).append("__view").toString())) && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
 			 boolean austinFlag = (austinContext.getPageAustinOnlyFlag(subMenu) && !austinContext.isAustin());
			 // Denial comes from either lacking the "<pageId>__view" action (with the listed page
			 // constants exempt) or the page being restricted to contexts where isAustin() is
			 // true.
			 if  (noViewAccess || austinFlag) {
			 	// Only page ids starting with "HELP_" are exempt: "HELP_X" gives indexOf 0 and
			 	// stays valid, while "ADMIN_HELP_X" gives 6 and the context is marked invalid;
			 	// either way rendering continues for this request.
			 	if (austinContext.getPageId(subMenu).indexOf("HELP_") != 0) {
			 		austinContext.setValid(false);
			 	}
			}

		austinContext.getGUIContext().setCurrentSubMenu(subMenu);
		austinContext.getCompanyId();

          _jspx_out.write("\n\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          // The script rejects a null or empty keyword with an alert and otherwise upper-cases it
          // before submitting search_form.
          _jspx_out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
          _jspx_out.print( HelpTools.getURL(austinContext, ResourceList.HELP_SYSTEM_HELP_SEARCH) );
          _jspx_out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
          // Static help text describing the profile, password and roles sections of My Profile.
          _jspx_out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>How can I modify my user information and profile?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nLook into <b>Management | Users | My Profile</b>.\n<br>\n<br>\nA user is defined by three bits of information: the Profile, its Password and its\nRoles. Individual sections can be updated individually by using the corresponding\nModify button, and the entire profile can also be saved at once by clicking the\nSave User Info at the bottom of the screen.\n<br>\n<br>\n<b>User Profile</b><br>\nThe profile contains such information as the user first and last name,\nusername (used for authentication at login time), title, email, address, phone,\nfax, notification email and organization. Certain fields, such as the first and\nlast name, username, email and notification email, are mandatory, while others\ncan be left empty. The email entered in the notification email field will\nreceive such notices as application access, aggregation and syndication\ninformation.\n<br>\n<br>\n<b>Reset Password</b><br>\nThe password section is used to set a user password. It can also be used by\nthe Administrator to reset a lost password. Lost passwords cannot be\nretrieved and can only be reset.\n<br>\n<br>\nAs a general rule, passwords should be at least six characters in length and\nshould not correspond to words easily found in, for instance, a dictionary.\nIdeally, a password will contain at least a number and a special character\n(such as !, @, # or $).\n<br>\n<br>\n<b>Roles for current user</b><br>\nRoles is a powerful feature of Trigo that allows to assign similar permissions\nto groups of users. Roles can be defined as explained in the next section of this\nguide, but roles can be assigned from this screen. If multiple roles are assigned\nto a user, the role with the most permissions will take precedence.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n\n\n\n            <p>&nbsp;</p>\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n\n");
          _jspx_out.write("\n");
          } catch (Throwable exc) {
				// Default error output sets top.document.location, so the outermost window, not
				// just this frame, moves to the static error page.
				String errorStr = new StringBuffer().append("<script language=\"JavaScript\">\n").append("top.document.location.href = \"").append(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
				// The inner try ends in a finally that prints errorStr, so a failure while logging
				// or formatting the trace still sends the redirect script.
				try {
        			// AustinException instances are not logged here; every other throwable is
        			// logged under "jsp.footer".
        			if (!(exc instanceof AustinException)) {
            			Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
        		}

        // The stack trace is shown only when the configuration value "exception_visible" is
        // exactly "true" and the context reports isAustin(); a missing key falls back to "" and
        // keeps the plain redirect.
        if ("true".equals(Configuration.getValue("exception_visible","")) && austinContext.isAustin()) {
            CharArrayWriter charWriter = new CharArrayWriter(1000);
            PrintWriter printWriter = new PrintWriter(charWriter);
            exc.printStackTrace(printWriter);

        	errorStr = UtilBean.showError(austinContext,charWriter.toString());
			printWriter.close();
        }
         } catch (Throwable t) {
        	// failures while building the error output are ignored
        } finally { _jspx_out.println(errorStr); }
        
          } finally {
            try{
                // Dump runs after useTransaction and before commit, so any database work it does
                // is committed as one unit or undone by the rollback below.
                austinContext.getDBContext().cleanUp();
        		austinContext.getPerfLog().end(new StringBuffer().append("Page::").append(austinContext.getPageURL(subMenu)).toString());
                austinContext.getDBContext().useTransaction();
				austinContext.getPerfLog().dump();
                austinContext.getDBContext().commit();
            }
            catch(Throwable t){
                // Any failure in ending, dumping or committing rolls the transaction back and is
                // printed and logged, but is not rethrown, so the page still finishes.
                austinContext.getDBContext().rollback();
                t.printStackTrace();
        		Logger.getLogger("jsp.footer").error("Performance: rollback", t);

            }
            finally{
                austinContext.getDBContext().cleanUp();
            }
             FuzaoThread.unregisterThread();
            }
          // Without a GUI context or a set forward URL the page ends here; only a set forward URL
          // triggers the forward below.
          if ((null == austinContext) || (null == austinContext.getGUIContext()) || (!austinContext.getGUIContext().isJSPForwardSet())) {
          _jspx_out.write("\n");
          _jspx_out.write("\n");
          _jspx_out.write("\n");
         } else {
            StringBuffer sbParams = new StringBuffer("");
            // Parameters become a query string: the first entry is prefixed with "?" and later
            // ones with "&", so {a=1, b=2} yields "?a=1&b=2", in the map's iteration order.
            HashMap jspParamsHolder = austinContext.getGUIContext().getJSPForwardParams();
            if ((null != jspParamsHolder) && 
    			(jspParamsHolder.size() > 0 )) {
            	int i =0;
            	
				Iterator hashIterator = jspParamsHolder.entrySet().iterator();
				while (hashIterator.hasNext()) {
      				Map.Entry mapEntry = (Map.Entry) hashIterator.next();
      				String key = (String)mapEntry.getKey();
      				String value = (String)mapEntry.getValue();
            		if (i == 0)  {
            			sbParams.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
            		} else {
            			sbParams.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
            			}
            		i++;
				}
            }
          // Buffered page output is dropped so the forward target produces the whole response.
          _jspx_out.clear();
          pageContext.forward(new StringBuffer().append(austinContext.getGUIContext().getJSPForwardURL()).append(sbParams.toString()).toString());
         }
          }
        } catch (Exception exc) {
            // Unhandled exceptions discard any buffered output and go to the page context's
            // exception handling.
            if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
              _jspx_out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(exc);
        } catch (Error err) {
          // Errors are rethrown unchanged, while other non-Exception throwables are wrapped in a
          // ServletException.
          throw err;
        } catch (Throwable t) {
          throw new ServletException(t);
        } finally {
          // Flushing and releasing the page context happen on every path, including after a
          // forward or a failure.
          if (_jspx_out instanceof JspWriterImpl) ((JspWriterImpl) _jspx_out).flush();
          if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
      }
    }
