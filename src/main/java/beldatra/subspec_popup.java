/*
 * Renders a popup HTML page that lists the current company's sub specs. Each row has an add button
 * that hands the spec id and the request's nodepath back to the window that opened the popup. A
 * request first gets or creates the session-scoped context `ctx`. It forwards to the login page if
 * the user is not authenticated, and to the no-privilege page if the page's view right is missing.
 * Otherwise it applies an optional locale change, then writes the head, the table, a close button
 * and client script. A finally block records timing and commits or rolls back the context's
 * database work, and a forward stored in the GUI context is followed afterwards.
 */
package beldatra;

import austin.appsvr.current.context.FuzaoRequest;
import austin.error.AustinException;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class subspec_popup extends org.apache.jasper.runtime.HttpJspBase {

  /**
   * Page id for this view; it drives the page URL, the access checks, the current-submenu marker
   * and the timing record.
   */
  static int subMenu=ResourceList.PAGE_OBJ_SUB_SPEC_POPUP;
  static final String cvsHeader="$Header: //depot/dev/release/4_2_0/main/src/java/trigo_element/jsp/subspec_popup.jsp#1 $";
  static final String cvsTagName="$Name:  $";
  Logger logger = Logger.getLogger("jsp.subspec_popup");

  private boolean _jspx_inited = false;

  /**
   * Only flips the flag on the first call; synchronized so concurrent first requests set it once.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Escapes a value for use inside a double-quoted JavaScript string
   * that sits in a single-quoted HTML attribute.
   */
  private static String escapeJsAttribute(String value) {
    // Each character is either copied or replaced by a short escape, so the input length is a good
    // starting capacity; a null value throws NullPointerException here.
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        // The quote becomes backslash plus an HTML entity: the attribute parser turns `a"b` into
        // `a\"b`, which the JavaScript string then reads as `a"b`.
        case '"': sb.append("\\&quot;"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '&': sb.append("&amp;"); break;
        // Single quotes are entity-encoded because the onclick attribute that receives this text
        // is delimited by them, e.g. `O'Brien` becomes `O&#39;Brien`.
        case '\'': sb.append("&#39;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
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


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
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
 * Code to setup page caching
 */

  response.setHeader("Pragma","no-cache");
  response.setHeader("Expires","-1");
  response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
 austin.context.AustinContext ctx = null;
  // Locking the session keeps two concurrent requests of one user from each creating and storing
  // their own context.
  synchronized (session) {
    ctx = (austin.context.AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
      try {
        // Created through the bean mechanism with this class's loader, then stored in session
        // scope so later pages share the same context.
        ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
      }
      catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
      }

      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }
      out.write('\n');

      if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {

        HttpServletRequest enterRequest = new FuzaoRequest(request);
        // The current URI is checked by the GUI context and remembered as the forward target, so
        // the login flow can come back to this popup.
        String redirectUrl = ctx.getGUIContext().validateGotoURL(enterRequest.getRequestURI()
        );
        ctx.getGUIContext().setJSPForwardURL( redirectUrl);

      out.write('\n');
 // Clearing the buffer discards the blank lines already written, so the forward starts from an
 // empty response.
 out.clear(); String url = austin.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN); pageContext.forward(url+""); 
        // This return comes before the try that opens below, so its finally (database clean-up,
        // timing end, thread unregister) does not run on the login path.
        return;
      }

      try {
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        FuzaoRequest request1 = new FuzaoRequest(request);
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin(("Page::"+ (ctx.getPageURL(subMenu))));
        // True only when the page is none of the listed exempt pages and the security context
        // denies the object action named by the page id plus `__view`.
        boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
        boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

        // mark the context invalid and show the no-privilege page when access is disallowed, except for help pages
        if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0){
          ctx.setValid(false);
          out.clear(); String url = austin.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_NO_PRIVILEGE); pageContext.forward(url+"");
          // This return is inside the try, so the finally below still cleans up the database
          // context and ends the timing entry.
          return;
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        ctx.getCompanyId();

      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n<script>\nvar initialTime = (new Date()).valueOf();\n</script>\n");
      // Server-side timer; it is stopped near the end of the body and its difference is printed
      // into the client script and passed to AustinPerformance.
      AustinTimer timer = new AustinTimer();
 if (null != request1.getParameter("language")) {
            String input = request1.getParameter("language");
            String country = "";
            String language = "";
            String variant = "";
            // Splits on underscores into language, country and variant: `en_US` gives
            // ("en","US",""), `de` gives ("de","",""); extra tokens past the third are ignored.
            StringTokenizer st = new StringTokenizer(input, "_");
            if (st.hasMoreTokens()) {
              language = st.nextToken();
              if (st.hasMoreTokens()) {
                country = st.nextToken();
                if (st.hasMoreTokens()) {
                  variant = st.nextToken();
                }
              }
            }
            Locale locale = new Locale(language, country, variant);
            ctx.getLocaleContext().setLocale(locale);
          }

      out.write("\n\n<html>\n<head>\n<title>");
      out.print(austin.menu.Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n");
      out.print(austin.jspTools.UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write('\n');
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write('\n');
      out.print(austin.jspTools.UtilBean.getAppFont(ctx));
      out.write("\n\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
 	try {
        String paramstr;
        paramstr = request1.getParameter("nodepath");
        // fetch the parameters
        // caution: for string parameters always init the variable
        String nodepath = StringUtils.checkString(StringUtils.unescapeEntities(paramstr), "");

    	    out.println("Please choose a sub Spec to be added! <br>");

    			String[] colNames = {"Name","Action"};	// Table Head Labels
    	     // The table gets two columns from colNames.length; the same array is then overwritten
    	     // for each row below.
    	     austin.jspTools.TableBean tb = new austin.jspTools.TableBean(request1,ctx,subMenu, "Available Sub Specs", colNames.length, null, null);	// Construct a Table Bean

    			String[][] specElements = austin.db.QueryExec.getSpecsByCompanyAndType(ctx, ctx.getCompanyId(), -2,austin.enum_.gen.SpecAttributeEnum.TYPE_ENUM.db, austin.enum_.gen.SpecTypeEnum.SUB_SPEC_ENUM.db);
    		  if (specElements != null && specElements.length > 0) {
    				// Each result row holds the spec id as text in column 0 and the display name
    				// in column 1.
    				for (int i =0; i < (specElements).length; i++ ) {
    			  	  // A non-numeric id throws NumberFormatException, which the catch below logs
    			  	  // and writes into the page instead of the table.
    			  	  int specId = Integer.parseInt(specElements[i][0]);
    		  	  	colNames[0] = specElements[i][1];
    			  	  // The button's onclick calls the client function add_subspec_form with the
    			  	  // spec id and the escaped nodepath, and returns false so no form submit
    			  	  // follows.
    			  	  colNames[1] = austin.jspTools.UtilBean.getSubmitButtonJS(ctx,ctx.getImage(austin.locale.ResourceList.SPECS_IMAGE_ADD_SPEC_NODE),"onclick='add_subspec_form(\""+specId+"\", \""+escapeJsAttribute(nodepath)+"\"); return false;'",true);

    			      // Add row
    			    tb.addRow(colNames);
    			 	}
    			// Display the table:
    			 out.println(tb.displayTable());
    	  	} else {
    	  		 out.println("No SUB Specs available");
    	  	}

      } catch (Exception e) {
        // Errors while building the list are logged here and shown inline, so the close button and
        // scripts below are still written.
        logger.error("",e);

	      out.println(e);
      }

      out.write("\n\n<p>\n\n");
      out.print( austin.jspTools.UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW), "onClick='self.close();return false;'", true ));
      // add_subspec_form passes id and path to opener.add_sub_spec only while the opening window
      // is still open, otherwise it alerts, and in both cases closes the popup.
      out.write("\n\n<script language=\"JavaScript\">\n    function isHere() {\n        if (opener == null || opener.closed)\n           return false;\n        return true;\n    }\n\nfunction add_subspec_form(id, path) {\n    returnToParent(id, path);\n    self.close();\n    return false;\n}\n\n\nfunction returnToParent(id, path) {\n    if (!isHere())\n        alert(\"Source window closed. Operation canceled\");\n    else\n        opener.add_sub_spec(id, path);\n}\n\n</script>\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 // Failures in timing or in the performance update are only printed, so they cannot break the
 // closing of the page.
 try {timer.stop(); out.println("sPerformance += \"[Server (ms): " + timer.getDiff()+ "]\";"); AustinPerformance.update(subMenu, timer.getDiff()); } catch (Throwable t) {t.printStackTrace();} 

      out.write("\n// alert(sPerformance);\n</script>\n\n  </body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write("\n");
      } catch (Throwable e) {
        // The default error output is a script that sends the top window to the static error page.
        String s = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
        try {
          if ((e instanceof AustinException) == false) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", e);
          }
          // The stack trace replaces the redirect only when the `exception_visible` setting is
          // exactly "true" and the context reports isAustin.
          boolean exceptionVisible = "true".equals(Configuration.getValue("exception_visible", ""));
          if (exceptionVisible && ctx.isAustin()) {
            CharArrayWriter charOut = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(charOut);
            e.printStackTrace(pw);
            s = austin.jspTools.UtilBean.showError(ctx, charOut.toString());
            pw.close();
          }
        } catch (Throwable ex) {
        } finally {
            // Written from finally so the error script or trace is emitted even if logging or
            // formatting the error fails.
            out.println(s);
        }
      } finally {
        try {
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end(("Page::" + (ctx.getPageURL(subMenu))));
          // After the first clean-up, the performance log is dumped within a transaction and
          // committed; any failure there rolls it back.
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch (Throwable e) {
          ctx.getDBContext().rollback();
          e.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", e);
        } finally {
          // Clean-up runs again whether the commit succeeded or was rolled back.
          ctx.getDBContext().cleanUp();
        }
        FuzaoThread.unregisterThread();
      }

      // forward to another page if set
      if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {

        StringBuffer queryString = new StringBuffer("");
        HashMap map = ctx.getGUIContext().getJSPForwardParams();
        // append parameter if set
        if (null != map && map.size() > 0) {
          int i = 0;
          Iterator iter = map.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // The first entry opens the query with `?` and later ones use `&`: entries a=1 and b=2
            // give `?a=1&b=2`, in the map's iteration order.
            if (i == 0) {
              queryString.append("?" + key + "=" + value + "");
            } else {
              queryString.append("&" + key + "=" + value + "");
            }
            i++;
          }
        }
 out.clear(); String url = ctx.getGUIContext().getJSPForwardURL() + queryString.toString(); pageContext.forward(url); 
      } else {

      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");
      }
    } catch (Exception t) {
      // Buffered output is dropped before the container's error handling takes over the response.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } catch (Error t) {
      throw t;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushing in finally pushes the buffered page, or whatever the forward left, to the client
      // before the page context is released.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
