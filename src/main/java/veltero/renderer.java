/*
 * Serves one page that shows a stand-alone widget inside a full HTML page, after checking the
 * session and the user's access. _jspService sets no-cache headers and gets or creates the
 * session's AustinContext under a lock on the session. If the security context is not valid, it
 * forwards to the login page; otherwise it applies an optional language parameter, writes the page
 * head, and looks up an existing widget from the request parameters, either freeing it or passing
 * it the request and writer. A finally block always closes the performance log and database work
 * and unregisters the thread, then the page ends or forwards to a URL stored in the GUI context.
 */
package veltero;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_rendering.interfaces.IStandAloneWidget;

public class renderer extends HttpJspBase {

    /**
     * Page identifier used for the page URL, the access check, the current sub menu and the
     * performance statistics.
     */
    static int subMenu      = ResourceList.PAGE_OBJ_RENDERER;
    Logger logger           = Logger.getLogger("jsp.renderer");

    private boolean _jspx_inited = false;
    /**
     * Only flips the flag once; synchronized so concurrent first requests cannot race on it, and
     * it has no other effect.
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
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        ServletContext applicationPage = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session and an 8192-character buffer with autoflush; the buffer is what
            // lets out.clear() discard output before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            applicationPage = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

out.write("\n\n\n\n\n\n\n\n\n\n");
    response.setHeader("Pragma","No-Cache"); 
    response.setDateHeader("Expires",0); 
    response.setHeader("Cache-Control", "no-Cache");
out.write("\n");
out.write("\n\n");
//Disable Caching.
out.write("\n");
out.write("\n\n\n\n\n\n\n\n");
          // setHeader replaces earlier values, so the response ends with Expires "-1" instead of
          // the date header set above.
          response.setHeader("Pragma","no-cache"); 
    response.setHeader("Expires","-1"); 
    response.setHeader("Cache-Control","no-cache"); 
out.write("\n\n\n\n");
//Default Mime Type.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");
 
AustinContext ctx = null; 
// Locking the session makes the get-or-create one step, so two concurrent requests of one session
// share a single context instead of each storing its own.
synchronized(session) {
ctx = (austin.context.AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );

if( ctx == null ) {
    try {
    ctx = (austin.context.AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
    } catch ( Exception ex) {
    // A failure to build the bean is wrapped so the servlet container sees a ServletException.
    throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", ex);
    }
pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
}
}
out.write("\n");
//Validate login.
    if( !((austin.security.interfaces.ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ){

    FuzaoRequest hrequest = new FuzaoRequest(request);
    // The requested URI is saved as the forward target before leaving for the login page; the
    // buffer is cleared and return skips the rest of the page, with only the outer finally
    // running.
    String gotoURL = ctx.getGUIContext().validateGotoURL(hrequest.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(gotoURL);
out.write("\n");
    out.clear();
pageContext.forward( Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) + "" );
    return;
    } else {
        try {
            // Paired with FuzaoThread.unregisterThread() in the finally below, so the registration
            // is undone even when rendering fails.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
FuzaoRequest hrequest = new FuzaoRequest(request);
//===============================================
// authority level check begin
//===============================================
ctx.getPerfLog().reset();
// The same "Page::" label is passed to end() in the finally block.
ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
// While subMenu is PAGE_OBJ_RENDERER, the exclusion of that page makes unauthorized false here, so
// only the Austin-only flag can invalidate the context.
boolean unauthorized = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
        && ((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext())
            .hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) == false
        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
        // Renderer, Workflow
        && subMenu != ResourceList.PAGE_OBJ_RENDERER
        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
boolean notAustin = ctx.getPageAustinOnlyFlag(subMenu)
        && ctx.isAustin() == false;
if( unauthorized || notAustin ) {
    // indexOf(...) != 0 means the id does not start with "HELP_"; a page id such as "HELP_X" keeps
    // the context valid.
    if( ctx.getPageId(subMenu).indexOf("HELP_") != 0 ) {
        ctx.setValid(false);
    }
}
//===============================================
// authority level check end
//===============================================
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
// initialTime is read by the script at the end of the page to report client-side milliseconds.
out.write("\n\n<script>\nvar initialTime = (new Date()).valueOf();\n</script>\n");
 AustinTimer timer = new AustinTimer();

// Splits the value on underscores: "de_CH" gives Locale("de","CH",""), "en" gives
// Locale("en","",""); StringTokenizer skips empty tokens, so "_US" gives language "US".
if( null != hrequest.getParameter("language") ) {
    String language = hrequest.getParameter("language");
    String country  = "";
    String lang     = "";
    String variant  = "";
    StringTokenizer st = new StringTokenizer(language, "_");
    if( st.hasMoreTokens() ) {
       lang = st.nextToken();
       if( st.hasMoreTokens() ) {
          country = st.nextToken();
          if( st.hasMoreTokens() ) {
             variant = st.nextToken();
          }
       }
    }
    Locale locale = new Locale(lang, country, variant);
    ctx.getLocaleContext().setLocale(locale);
}
out.write("\n\n<html>\n<head>\n<title>");
out.print(Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n");
out.print(UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n");

// Loads the menu scripts and skins and sets the menu show and close delays to 250 ms.
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n");
out.print(UtilBean.getAppFont(ctx));
out.write("\n");
out.write("\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");

out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
out.write("\n");
out.write("\n");
out.write("\n\n");


    // The type parameter is the widget key; a missing name becomes an empty string before being
    // joined with "/".
    String uuid = hrequest.getParameter("type");
    String widget_name  = hrequest.getParameter("name");
    widget_name = StringUtils.concatPath("/", StringUtils.checkString(widget_name, ""));
    boolean freeTopWidget = StringUtils.checkBoolean(hrequest.getParameter("freetopwidget"), false);
    IStandAloneWidget sawidget = ctx.getRenderingMgr().getExistingStandAloneWidget(hrequest, uuid, widget_name, subMenu);
    // When no matching widget exists, nothing is written into the body.
    if( null != sawidget ) {
            // freetopwidget=true releases the widget without rendering it; it defaults to false
            // when absent.
            if( freeTopWidget ) {
		// free top widget and not plugging it
		ctx.getRenderingMgr().freeStandAloneWidget(sawidget);
		sawidget = null;
		logger.debug("Freeing widget: " + widget_name);
            } else {
		try {
		    sawidget.plug(hrequest, out);
		} catch(OutOfMemoryError err) {
		    ctx.getRenderingMgr().freeStandAloneWidget(sawidget);
		    sawidget = null;
		    System.err.println("out of memory error occurred for widget [" + widget_name + "]. Freeing widget.");
		}
	    }    
    }
    

out.write("\n\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Failures in timing or statistics are only printed, so they cannot replace the page with the
// error page.
try {
    timer.stop();
    // Emits a script line adding the server time, from timer.getDiff(), to sPerformance.
    out.println("sPerformance += \"[Server (ms): " + 
                timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
} catch (Throwable ex) {
    ex.printStackTrace();
}
    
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
} catch ( Throwable th) {

// By default the error output is a script sending the top window to the static error page; it
// shows the stack trace only when exception_visible is "true" and ctx.isAustin() holds.
String errorPage = "<script language=\"JavaScript\">\n" +
                   "top.document.location.href = \"" + Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                      "</script>\n";
    try {
        if( !(th instanceof AustinException) ) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", th);
        }
        if( "true".equals(austin.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin() ) {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            th.printStackTrace(pw);
            errorPage = UtilBean.showError(ctx, caw.toString());
            pw.close();
        }
    } catch (Throwable thf) {
    } finally {
    out.println(errorPage);
    }
} finally {
// Database cleanup runs before the performance log is ended, dumped and committed; on failure the
// work is rolled back, and cleanUp runs again either way.
try {

                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();

                } catch (Throwable th) {
                    ctx.getDBContext().rollback();
                    th.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", th);
                } finally {
                    ctx.getDBContext().cleanUp();
                }
                // Sits after the inner finally so the thread is unregistered on both the normal
                // and the error path.
                FuzaoThread.unregisterThread();
}
    }

// Output ends normally unless some step set a forward URL on the GUI context.
if( null == ctx || 
    null == ctx.getGUIContext() ||
    ctx.getGUIContext().isJSPForwardSet() == false ) {
    //normal control flow.


out.write("\n");
out.write("\n");
out.write("\n\n\n");
} else {

    //jsp forward.

    
    StringBuffer jspParams = new StringBuffer("");

    // Builds a query string in HashMap iteration order: {a=1, b=2} can give "?a=1&b=2", with i
    // choosing "?" for the first entry and "&" for the rest.
    HashMap params = ctx.getGUIContext().getJSPForwardParams();
    if( null != params && params.size() > 0 ) {
        Set set = params.entrySet();
        int i = 0;
        for (Iterator it = set.iterator(); it.hasNext(); i++) {
            Map.Entry entry = (Map.Entry) it.next();

            String parName  = (String) entry.getKey();
            String parValue = (String) entry.getValue();
            
            if( i == 0 ) {
                jspParams.append("?" + parName + "=" + parValue + "");
            }else {
                jspParams.append("&" + parName + "=" + parValue + "");
            }
        }
    }

    //clear internal writer not to interfere with following forward.
    out.clear();
// Done after clearing the buffer, so none of the page written so far goes ahead of the forwarded
// response.
pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + jspParams.toString() );       
}

        } catch (Exception ex) {
            // Container-level handling: buffered output is dropped and the exception is handed to
            // the page context's error handling.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(ex);
            }
        } catch (Error error) {
            // Errors are rethrown as they are; any other Throwable is wrapped in a
            // ServletException.
            throw error;
        } catch (Throwable throwable) {
            throw new ServletException(throwable);
        } finally {
            // Flushes what remains and returns the page context to the factory on every path.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) {
                _jspxFactory.releasePageContext(pageContext);
            }
        }
    }
}
