/*
 * Serves a popup page that lists the enumeration facet values of one node in a spec kept in the
 * session, and lets the user add or remove values. Each request sets up the page context, loads or
 * creates the session context bean, and forwards to the login page when the user is not
 * authenticated. Otherwise it checks page access, may switch the locale, applies the add or remove
 * action named by the "doit" parameter to the node found by "nodepath", and renders one table row
 * per value plus an input row. The page's script functions post the form back to this same page.
 * Afterwards a finally block ends the performance log, commits it, and releases the database
 * context, and a pending forward, if one is set, replaces the output.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.SchemaFacetEnum;
import austin.error.AustinException;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.StringUtils;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.InputCtrl;
import austin.web.webobjects.controls.TextInputCtrl;
import austin.web.webobjects.validators.RequiredValidator;
import austin.web.webobjects.validators.TypeValidator;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_element.interfaces.IMutableNode;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;
import trigo_element.interfaces.ISpecView;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * One instance of this servlet page serves all requests, so per-request state lives in local
 * variables of _jspService and the fields are shared.
 */
public class spec_enum_popup extends org.apache.jasper.runtime.HttpJspBase {
    /**
     * Page identifier used for this page's URL, title, access id, Austin-only flag and performance
     * statistics.
     */
    static int subMenu = austin.locale.ResourceList.PAGE_OBJ_SPEC_ENUM_POPUP;
    /** CVS Information */
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/spec_enum_popup.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    /**
     * Receives errors caught while the enumeration values are edited or rendered.
     */
    Logger logger = Logger.getLogger("jsp.spec_enum_popup");
    private boolean _jspx_inited = false;

    /**
     * Escapes the five HTML-special characters so text can sit in element content or in an
     * attribute in either quote style, e.g. a<b"c becomes a&lt;b&quot;c. The argument must be
     * non-null because s.length() is read first.
     */
    private static String htmlEncode(String s) {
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

    private static String jsStringEncode(String s) {
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Synchronized so that the flag is set once even when requests race. It does no other setup.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Builds the whole response for one request; control passes to the login page, to a forward
     * target, or to the error script instead of the normal popup when those cases apply.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
    	throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
	Object	page = this;
	JspWriter	_jspx_out = null;


        try {
            if (_jspx_inited == false) {
                _jspx_init();
                _jspx_inited = true;
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Page context with session support, an 8192-character buffer and auto-flush. Output
            // is buffered, so headers and forwards below still work after the blank writes.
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

// Turn-off the cache ...
response.setHeader("Pragma", "no-cache");
// Three headers together keep browsers and proxies from caching the popup, so each add or remove
// shows the current values.
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

                out.write("\n\n");
                out.write("\n\n");

// Replaces the content type set above with the configured charset. This works only because the
// response has not been committed yet.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

                out.write("\n");
austin.context.AustinContext ctx = null;
// Locking on the session stops two concurrent requests of the same session from each creating and
// storing their own context bean.
synchronized (session) {
    ctx = (austin.context.AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
        try { 
            ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext" );
        } catch (Exception exc) {
            throw new ServletException (" Cannot create bean of class " + "austin.context.AustinContext" , exc);
        } 
	pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
     } 
}

                out.write("\n");

    // When the session is not authenticated, the validated request URI is stored as the forward
    // URL so the login page can return here, and the request forwards to login.
    ISecurityAuthenticationHandler securityCtx = (ISecurityAuthenticationHandler) ctx.getSecurityContext();
    if (! securityCtx.isValid()){
        FuzaoRequest optRequest = new FuzaoRequest(request);
        String fromURL = optRequest.getRequestURI();
        String enterLoginURL = Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN);
        String gotoURL = ctx.getGUIContext().validateGotoURL(fromURL);
        ctx.getGUIContext().setJSPForwardURL(gotoURL);

                out.write("\n");
// Drops the buffered blank lines so the forward starts with an empty response.
out.clear();
pageContext.forward(enterLoginURL+"");
        return;
    } 
try {
    austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    FuzaoRequest requestWrapper = new FuzaoRequest(request);

    // The performance log is reset and opened here. It is ended and dumped in the finally block
    // below, whatever happens in between.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));


    // True only when the user lacks the "<pageId>__view" action and subMenu is none of the listed
    // exempt pages.
    boolean accessIsInvalid =
	    	( subMenu != austin.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE 
	    	&& subMenu != austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT 
	    	&& ! ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) 
		&& subMenu != austin.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
		&& subMenu != austin.locale.ResourceList.PAGE_OBJ_RENDERER
		&& subMenu != austin.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
		&& subMenu != austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT
           );

    boolean pageAustinOnlyFlag = ctx.getPageAustinOnlyFlag(subMenu) && ! ctx.isAustin();
    

    // Marks the context invalid for denied or Austin-only pages, except pages whose id starts with
    // "HELP_". This does not stop the rest of this page from rendering.
    if ((accessIsInvalid || pageAustinOnlyFlag) && ! ctx.getPageId(subMenu).startsWith("HELP_")){
        ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    int companyId = ctx.getCompanyId();


                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n\n");
                out.write("\n");
                // The browser start time is later subtracted from the time at the end of the page
                // to report client render time.
                out.write("\n\n<script>\nvar initialTime = (new Date()).valueOf();\n</script>\n");

// Measures server time until the timer is stopped in the closing script block.
AustinTimer timer = new AustinTimer();
// A "language" parameter is split on underscores into language, country and variant, e.g. "en_US"
// gives Locale("en","US",""). StringTokenizer skips empty tokens, so "_US" gives language "US".
if (null != requestWrapper.getParameter("language"))
{
   String strLanguage = requestWrapper.getParameter("language");
   String strCountry = "";
   String strLang = "";
   String strVar = "";
   StringTokenizer st = new StringTokenizer(strLanguage, "_");
   if (st.hasMoreTokens())
   {
      strLang = st.nextToken();
      if (st.hasMoreTokens())
      {
	 strCountry = st.nextToken();
	 if (st.hasMoreTokens())
	 {
	    strVar = st.nextToken();
	 }
      }
   }
   ctx.getLocaleContext().setLocale(new java.util.Locale(strLang, strCountry, strVar));
} 

                out.write("\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx,subMenu) );
                out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
                out.write("\">\n");
out.print( UtilBean.getHeadFont() );
                out.write("\n<script src=\"/js/tools.js\"></script>\n");
                out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                out.write("\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
                out.write("\n");
out.print( UtilBean.getAppFont(ctx) );
                out.write("\n\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");
                out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
                out.write("\n");
                out.write("\n\n");
                out.write("\n\n");

// Action names sent in the hidden "doit" field by the add and remove script functions. The default
// "-1" matches neither, so a plain load changes nothing.
String theAction1		= "_add_enum";
String theAction2		= "_remove_enum";
String theAction 		= "";
String nodePath      = "";
String type          = "";
String enumValue     = "";
boolean readOnly     = false;
// Path key into the spec's path map. Entity-unescaping reverses the &amp; and &quot; encoding
// applied to the hidden nodepath field.
nodePath    = StringUtils.checkString(StringUtils.unescapeEntities(requestWrapper.getParameter("nodepath")),"");  //used to identify a node in storage
// A missing type falls back to the number enumeration facet, so the node's attribute key is always
// a facet db name.
type        = StringUtils.checkString(StringUtils.unescapeEntities(requestWrapper.getParameter("type")),SchemaFacetEnum.NUMBER_ENUMERATION_ENUM.db);  //enumeration facet type from request
enumValue   = StringUtils.checkString(requestWrapper.getParameter("enum_value"),"");  //enumeration value to add or remove
theAction   = StringUtils.checkString(requestWrapper.getParameter("doit"),"-1");  //action to be performed (add or remove enumeration values)

Form form = new Form(ctx, "enum_action_form");

// cast into the type enum from db name
SchemaFacetEnum typeEnum = SchemaFacetEnum.getEnumFromDbName( type );

try {
  // The spec view is stored in the session under "spec_view_entry". The node is looked up by its
  // path only when that view exists.
  ISpecView spec_view = (ISpecView)ctx.getSessionContext().getFromSession("spec_view_entry");
  IMutableNode specNode = spec_view == null ? null : (IMutableNode)spec_view.getSpec().getPathMap().get(nodePath);
  //add an element.
  if ( theAction1.equals(theAction) && !"".equals(enumValue)) {
    specNode.addToAttributeValues(typeEnum.db, enumValue);
  }
  //delete an element.
  if (theAction2.equals(theAction) && !"".equals(enumValue)) {
      // Removes one entry equal to the posted value from the collection returned for the facet.
      Collection coll = ((INode)specNode).getAttributeValues(typeEnum.db);
      coll.remove(enumValue);
  }
  //make popup read only
  if ("readonly".equals(theAction)) {
    readOnly = true;
  }

  // The array first holds the header names and is then overwritten as the cell buffer for each row
  // added below.
  String columnNames[] = new String[]{"Value", "Action"};
  TableBean tableBean = new TableBean(requestWrapper, ctx, subMenu, "Spec Enum Details", columnNames.length, null, null);

  //form posting back to this page; submitted by the add/remove script functions below
  String formStr = "<form method=post "
            + "name=enum_action_form "
            + "action='" + Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_SPEC_ENUM_POPUP)
            + "' onsubmit='return false;'>"
            + "\n<input type=hidden name=type value=\"" + typeEnum.db +  "\">"
            + "\n<input type=hidden name=nodepath value=\"" + StringUtils.replaceString(StringUtils.replaceString(nodePath,"&","&amp;"),"\"","&quot;") +  "\">"
            + "\n<input type=hidden name=enum_value>"
            + "\n<input type=hidden name=doit>"
            + "\n";

  if (spec_view == null) {
     out.println("Error retrieving Spec");
  }
  else {
     // Values are read from the node's attribute map under the facet's db name. A null collection
     // simply produces no value rows.
     Collection values = (Collection) ((INode)specNode).getAttributes().get(typeEnum.db);

     if (null != values) {
         for (Iterator iter = values.iterator(); iter.hasNext();) {
             String enumval = (String)iter.next();
             // The cell text is HTML-encoded. The remove handler's argument is JavaScript-encoded
             // first and HTML-encoded second because it is a JS string inside a single-quoted HTML
             // attribute, e.g. a"b becomes a\"b and then a\&quot;b, which the browser decodes back
             // to a"b.
             columnNames[0] = htmlEncode(enumval);
             if (!readOnly) {
                columnNames[1] =
                   UtilBean.getSubmitButtonJS( ctx, ctx.getImage(austin.locale.ResourceList.SPECS_IMAGE_REMOVE_SPEC_NODE),
                                                    "onclick='rem_enum_form(\"" + htmlEncode(jsStringEncode(enumval)) + "\"); return false;'",true);
             } else { columnNames[1] = "-"; }
             tableBean.addRow( columnNames );
       }
     }

     // The entry row with a text input and an add button is built only when the popup is editable.
     if (!readOnly) { // hide data entry cell
        InputCtrl str_ctrl = new TextInputCtrl( ctx, "input_enum_value", "", 30 );
        ((TextInputCtrl) str_ctrl).setTextAreaAllowed(false);
        form.addCtrl(str_ctrl);
        // String enumerations only require a non-empty value. Every other facet type must parse as
        // a number.
        if (typeEnum == SchemaFacetEnum.STRING_ENUMERATION_ENUM) {
            str_ctrl.addValidator( new RequiredValidator(str_ctrl, "This field must have a value") );
        } else {
            str_ctrl.addValidator( new TypeValidator(str_ctrl, BasicTypeEnum.NUMBER_ENUM, "Only a number is allowed for this type.") );
        }
        columnNames[0] = str_ctrl.toString();
        columnNames[1] =
              UtilBean.getSubmitButtonJS( ctx, ctx.getImage(austin.locale.ResourceList.SPECS_IMAGE_ADD_SPEC_NODE),
                                         "onclick='if (" + form.getJSCheckFunction() + ") { add_enum_form() }; return false;"+ "'",true);

        tableBean.addRow( columnNames ); //row for adding a new value
     }

     // The form opens before the table so the hidden fields and the input control are submitted
     // together.
     out.println(formStr);
     out.println(tableBean.displayTable());
     out.println("</form>\n");
  }
}
catch (Exception x) {
  // Any failure while editing or rendering is logged and its text is printed in place of the
  // table. The close button and scripts below are still written.
  logger.error("", x);
  out.println(x);
}


                out.write("\n\n<p>\n\n");
out.print( UtilBean.getSubmitButtonJS(ctx, ctx.getMap( austin.locale.ResourceList.COMMON_MAP_CLOSE_WINDOW ),"onClick='self.close();return false;'",true) );
                // add_enum_form copies the visible input into the hidden enum_value field.
                // rem_enum_form takes the value from its argument.
                out.write("\n\n<script language=\"JavaScript\">\n    function add_enum_form() {\n        var f = document.enum_action_form;\n        f.doit.value = '");
out.print(theAction1);
                out.write("';\n        f.enum_value.value = f.input_enum_value.value;\n        f.submit();\n        return false;\n    }\n    function rem_enum_form(val) {\n        var f = document.enum_action_form;\n        f.doit.value = '");
out.print(theAction2);
                out.write("';\n        f.enum_value.value = val;\n        f.submit();\n        return false;\n    }\n");
// Defines the client-side validation, including the check function referenced by the add button.
out.print( form.getJSValidationCode() );
                out.write("\n</script>\n\n\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n\n");

                // Client time is the interval from initialTime to the point where the browser runs
                // this script.
                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try
{
  // The server duration is written into the page and recorded for this page id. Failures here are
  // only printed so the page still closes its tags.
  timer.stop();
  out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
  AustinPerformance.update( subMenu, timer.getDiff());
} catch (Throwable td) {
  td.printStackTrace();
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

}
catch (Throwable t) {

            // By default the error response redirects the top window to the static error page.
            String script =  "<script language=\"JavaScript\">\n"
            +"top.document.location.href = \"" + Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
            +"</script>\n"
            ;
	    try {
	    	// Errors other than AustinException are logged under the footer logger before the
	    	// response is chosen.
	    	if (! (t instanceof AustinException)) {
		    	Logger ul = Logger.getLogger("jsp.footer");
			ul.error("Not an AustinException",t);
		}

	    	// A visible stack trace replaces the redirect only when configuration
	    	// "exception_visible" is "true" and the context reports isAustin().
	    	if ("true".equals(Configuration.getValue("exception_visible", ""))
	        &&  ctx.isAustin()) {
	    		CharArrayWriter tempOut = new CharArrayWriter(1000);
			PrintWriter tempPrintOut = new PrintWriter(tempOut);
			t.printStackTrace(tempPrintOut);
			script = UtilBean.showError(ctx,tempOut.toString());
			tempPrintOut.close();
		}
	    } catch (Throwable t2) {
	    
	    } finally {
	        // In finally, so a script is always printed even if building the detailed error itself
	        // fails.
	        out.println(script); 
	    }

}
finally {
	try {
        // Cleans up, ends the page's performance entry, then dumps the log inside a transaction
        // and commits. On any failure it rolls back and logs the error, and it cleans up the
        // database context again in every case.
        ctx.getDBContext().cleanUp();

	ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

	ctx.getDBContext().useTransaction();
	ctx.getPerfLog().dump();
	ctx.getDBContext().commit();
	}
	catch(Throwable t){
		ctx.getDBContext().rollback();
		t.printStackTrace();
		Logger ul = Logger.getLogger("jsp.footer");
		ul.error("Performance: rollback",t);
	} finally {
        ctx.getDBContext().cleanUp();
    }
    // Pairs with registerJSP at the start of the page.
    austin.util.FuzaoThread.unregisterThread();
}

  // A forward requested during the page wins over the rendered output. Parameters are joined as a
  // query string in HashMap iteration order, e.g. {a=1, b=2} can give "?a=1&b=2".
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
      StringBuffer sbuf = new StringBuffer("");
      HashMap optMap = ctx.getGUIContext().getJSPForwardParams();
      if (null != optMap && optMap.size() > 0) {
         Set entrySet = optMap.entrySet();
         int i = 0;
         Iterator iter = entrySet.iterator();
         while (iter.hasNext()) {
             Map.Entry entry = (Map.Entry) iter.next();
             String key = (String) entry.getKey();
             String val = (String) entry.getValue();
             if (0 == i++) {
                 sbuf.append("?" + key + "=" + val + "");
             } else {
                 sbuf.append("&" + key + "=" + val + "");
             }
         }
      }
      String forwardStr = ctx.getGUIContext().getJSPForwardURL() + sbuf.toString();
      // Discards everything rendered so far so the forward target starts with an empty buffer.
      out.clear();
      pageContext.forward(forwardStr+"");
  } else {
                out.write("\n");
                out.write("\n");
                out.write("\n\n\n\n");
  }

} catch (Exception ex) {
// Exceptions escaping the page body clear any buffered output and are passed to the container's
// error handling through the page context.
if (out != null && out.getBufferSize() != 0) out.clearBuffer();
if (pageContext != null) pageContext.handlePageException(ex);
} finally {
// The writer is flushed and the page context released on every path, including after forwards and
// errors.
if (out instanceof JspWriterImpl ) {
((JspWriterImpl)out).flush();
}
if (_jspxFactory != null) { _jspxFactory.releasePageContext(pageContext); }
}
}
}
