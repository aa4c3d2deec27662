/*
 * Serves a page that edits one rule attribute of a schema node. It checks the session's login and
 * page access, then reads the node path and facet type from the request. On "save" it parses the
 * submitted rule as a script and stores it on the node only if parsing succeeds; "edit" and "view"
 * load the node's current rule into the editor. The rule text, buttons and hidden fields for
 * action, node path and type are rendered so the next post returns to the same node and facet. The
 * session-scoped AustinContext is shared across requests; the page registers itself with
 * FuzaoThread and the performance log first, and its finally block cleans up, commits the
 * performance dump and unregisters the thread.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.DynamicRuleTypeEnum;
import austin.enum_.gen.SchemaFacetEnum;
import austin.enum_.gen.ScriptContextEnum;
import austin.error.AustinException;
import austin.interpreter.engine.Script;
import austin.jspTools.UtilBean;
import austin.locale.AustinMessage;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.view.DynamicRuleTable;
import austin.web.webobjects.Form;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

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

import trigo_element.interfaces.IMutableNode;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;
import trigo_element.interfaces.ISpecView;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class validation_rule_editor extends HttpJspBase {
  /**
   * Keys everything page-specific below: page URL and id, title, performance label, the
   * view-access check and the AustinPerformance statistics.
   */
  static int subMenu = ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR;
 
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/validation_rule_editor.jsp#1 $";
  static final String cvsTagName = "$Name:  $";
  
  /**
   * Is the validation rule valid?
   *
   * @param ctx  The context -- Do NOT cleanup in this method.
   * @param s The string representing the rule
   * 
   * @return true Valid; false otherwise
   */
  private boolean isValidationRuleValid(AustinContext ctx, final String s) {
      // A null rule becomes empty text so the reader always has input; whether empty text parses
      // is left to Script.getScript.
      String realScriptlet = s == null ? "" : s;
      boolean valid = true;
      try {
          // Called only to parse; the returned script is discarded. Only an AustinException marks
          // the rule invalid, and any other exception propagates to the caller.
          Script.getScript(ctx, new StringReader(realScriptlet));
      } 
      catch (AustinException e) {
          valid = false;
      }
      
      return valid;
  } // isValidationRuleValid
  
  /**
   * Is the value rule valid?
   *
   * @param ctx  The context -- Do NOT cleanup in this method.
   * @param s The string representing the rule
   * 
   * @return true Valid; false otherwise
   */
  private boolean isValueRuleValid(AustinContext ctx, final String s) {
      // Parses exactly as isValidationRuleValid does; the save branch picks between the two and
      // chooses the matching message label.
      String realScriptlet = s == null ? "" : s;
      boolean valid = true;
      try {
          Script.getScript(ctx, new StringReader(realScriptlet));
      } 
      catch (AustinException e) {
          valid = false;
      }
      
      return valid;
  } // isValueRuleValid

  /**
   * Encodes a value for use inside a quoted HTML attribute.
   *
   * @param s The value to encode
   *
   * @return The encoded value
   */
  private static String encodeAttribute(final String s) {
      // Null yields an empty attribute value rather than the text "null".
      if (s == null) {
          return "";
      }
      // Sized to the input; each entity replacement grows the buffer as needed.
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          // Example: a"b<c becomes a&quot;b&lt;c, so the value cannot end the double-quoted
          // attribute it is written into.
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
  } // encodeAttribute

  private boolean _jspx_inited = false;

  /**
   * Sets the flag once under the instance lock; there is no other initialisation work.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type is set again further down using Const.CHARSET_VALUE.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session and an 8192-byte auto-flushing buffer; buffering is what lets
      // out.clear() discard written output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
     			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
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
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

      // These three headers keep browsers and proxies from caching the editor, so each open shows
      // the node's current rule.
      response.setHeader( "Pragma", "no-cache" );
      response.setHeader( "Expires", "-1" );
      response.setHeader( "Cache-Control", "no-cache" );
      
   
      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');

    AustinContext ctx = null;
    // Locking the session keeps two concurrent requests from the same session from each creating
    // and storing their own context.
    synchronized (session) 
    {
	    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		if (ctx == null) 
		{
			try {
				ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
			} catch (Exception exc) {
				throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
			}
			pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
		}
    }

    
      out.write('\n');
      // The security context must implement ISecurityAuthenticationHandler; otherwise the cast
      // throws into the outermost catch.
      boolean valid = ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid();



        if (!valid)
        {
          FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
          // Stores the validated request URI as the JSP forward URL in the GUI context before
          // sending the user to login.
          String gotoUrl = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());  
          //  set gotoUrl in GUIContext
          ctx.getGUIContext().setJSPForwardURL(gotoUrl);
         
      
      out.write('\n');

                // Empties the buffered output so the forward to the login page starts with a clean
                // response body.
                out.clear();
                String loginURL = Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN);
                pageContext.forward(loginURL + "");
              
        }
        else
        {
          try {

            // Paired with FuzaoThread.unregisterThread in the finally block, which runs even when
            // the body fails.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
    
            // The label begun here is ended with the same label in the finally block before the
            // log is dumped.
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

           
           /*
            *  PAGE_OBJ_NO_PRIVILEGE - No need to check privilege
            *  PAGE_OBJ_SIGN_OUT  - allow user to sign-out even if they have no access
            *  HELP - help will handle its own security. 
            */
           boolean restricted = ( (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE )
           						&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
           						&& !((ISecurityAccessHandler)(ctx.getSecurityContext())).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
           						&& (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
           						&& (subMenu != ResourceList.PAGE_OBJ_RENDERER)
           						&& (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
           						&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));

            // Austin only pages are restricted for non-Austin users
            boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

            // A page counts as restricted when it is not exempt and the user lacks the
            // "<pageId>__view" action. Page ids starting with HELP_ are never marked. Marking only
            // clears the context's valid flag; rendering continues in this request.
            if ((restricted || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
            {
              ctx.setValid(false);
            }  
           
            ctx.getGUIContext().setCurrentSubMenu(subMenu);
            ctx.getCompanyId();

      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      // initialTime is recorded in the browser and later subtracted to report client-side
      // milliseconds.
      out.write("\n\n<script>\nvar initialTime = (new Date()).valueOf();\n</script>\n");
 
  /** Perf. */
  AustinTimer timer = new AustinTimer();
  
  // Set the users locale based on the request... japanese_JP etc
  String localeS = "";
  String langName = "";          // "en"
  String countryName = "";       // "US"
  String variantName = "";       // for platform- or vendor-specific purposes
  
  // Splits the language parameter on underscores into language, country and variant. Example:
  // "ja_JP" gives Locale("ja","JP",""), and "en" gives Locale("en","",""). Tokens after the third
  // are ignored, and an empty parameter gives three empty parts. Without the parameter, the
  // context locale is left unchanged.
  if (null != fuzaoRequest.getParameter("language"))
  {
	  localeS = fuzaoRequest.getParameter("language");
	  StringTokenizer localeTokenizer = new StringTokenizer(localeS,"_");
	  
	  // Only positional if the count is correct	  
	  if (localeTokenizer.hasMoreTokens())
	  {
		  langName = localeTokenizer.nextToken();
		  
		  if (localeTokenizer.hasMoreTokens())
		  {
			  countryName = localeTokenizer.nextToken();
			  if (localeTokenizer.hasMoreTokens())
			  {
				  variantName = localeTokenizer.nextToken();
			  }
		  }
	  }
 
	  
	  Locale currentLocale = new Locale(langName,countryName,variantName);
      ctx.getLocaleContext().setLocale(currentLocale);
  }
        


      out.write("\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n");
 // For the JavaScript menu
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write('\n');
 
  // select the stylesheet to use
  //by calling upon GUIContext and AustinLook
 
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write('\n');
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
      out.write('\n');
      out.write("\n\n");

    /**
    *  Bean Parameters
    */
     String action       = StringUtils.checkString(fuzaoRequest.getParameter("action"));

     // Fall back to doit when no action is given

     String doit = 
     StringUtils.checkString(fuzaoRequest.getParameter("doit"));

     boolean viewOnly = false;
    
     // An absent or empty action takes the value of the doit parameter.
     if (action == null||action.equals(""))
     {
        action = doit;
     }
     
     // request parameter holding the rule text
     String ruleField = "d_rule";
     
     // Holds the submitted rule text from the d_rule field. On save this is what gets parsed and
     // stored; for edit and view it is replaced by the node's stored value.
     String ruleName = StringUtils.checkString(fuzaoRequest.getParameter(ruleField), "");
     
     // The path is unescaped before lookup; the hidden field near the end of the form re-encodes
     // it for the round trip.
     String nodePath = StringUtils.checkString(StringUtils.unescapeEntities(fuzaoRequest.getParameter("nodepath")), "");
     
     // db safe form of the enumeration constant
     String facet = StringUtils.unescapeEntities(fuzaoRequest.getParameter("type"));
     
     // convert into enumeration constant
     SchemaFacetEnum facetEnum = SchemaFacetEnum.getEnumFromDbName(facet);
     
     // Requires an ISpecView stored under "spec_view_entry" in the session context. If it is
     // absent or of another type, this line throws and the main catch renders the error page.
     ISpec spec = ((ISpecView) (ctx.getSessionContext().getFromSession("spec_view_entry"))).getSpec();
     
     // Get the node
     IMutableNode node = (IMutableNode) spec.getPathMap().get(nodePath);
     
     ((INode) node).getAttributeValue(facetEnum.db);
     
     // The same form name is used by the save button's onclick script, so the two must stay in
     // step.
     String formName     = "action_form";
     Form  aForm         = new Form(ctx, formName);

     // The save branch validates and stores the rule; the edit and view branches only load it. Any
     // other action renders the editor with the submitted text.
     if ("save".equals(action)) // save button pressed
     {
       // The rule from the UI
       String ruleToSave = ruleName;
       
       boolean isValid = true;
       AustinMessage type = null;
       
       // Validation and string-enumeration facets use the validation check and message label;
       // every other facet, including a null one, uses the value check.
       if (facetEnum == SchemaFacetEnum.VALIDATION_RULE_ENUM ||
           facetEnum == SchemaFacetEnum.STRING_ENUMERATION_RULE_ENUM)
       {
           if (!isValidationRuleValid(ctx, ruleToSave))
           {
               isValid = false;
               // The label is inserted into the syntax-error message so the user sees which kind
               // of rule failed.
               type = ctx.getMessage(ResourceList.CATALOG_LEXICON_VALIDATION_RULE);
           }
       }
       else
       {
           if (!isValueRuleValid(ctx, ruleToSave))
           {
               isValid = false;
               type = ctx.getMessage(ResourceList.CATALOG_LEXICON_VALUE_RULE);
           }
       }
       
       // Stores only a rule that parsed, keyed by the facet's db name. On failure nothing is
       // stored and ruleName still holds the typed text, so the editor redisplays it under the
       // error.
       if (isValid){
         // save it
         node.addToAttributeValues(facetEnum.db, ruleToSave);
       } else {
           out.println(
           UtilBean.showError(
           ctx, 
           ctx.getMessage(ResourceList.INTERPRETER_ERROR_SYNTAX_ERROR, new Object[]{type})));
       }
     }
     else 
     if ( ("edit".equals(action)) || // 'edit' button pressed
          ("view".equals(action)) )
     {
       // A missing stored rule shows as an empty editor; only "view" makes it read-only.
       String handlerRule = (String) ((INode) node).getAttributeValue(facetEnum.db);
       
       if (handlerRule != null)
       {
         ruleName = handlerRule;
       }
       else
       {
         ruleName = "";
       }
       
       viewOnly = "view".equals(action);
     } // end if .. action
       
       // Maps the facet to a rule type for the editor. A facet outside these four leaves the type
       // null when it is passed on.
       DynamicRuleTypeEnum ruleTypeEnum = null;

       if (facetEnum == SchemaFacetEnum.VALIDATION_RULE_ENUM)
       {
         ruleTypeEnum = DynamicRuleTypeEnum.VALIDATION_RULE_ENUM;
       }
       else
       if (facetEnum == SchemaFacetEnum.VALUE_RULE_ENUM)
       {
         ruleTypeEnum = DynamicRuleTypeEnum.VALUE_RULE_ENUM;
       }
       else
       if (facetEnum == SchemaFacetEnum.STRING_ENUMERATION_RULE_ENUM)
       {
         ruleTypeEnum = DynamicRuleTypeEnum.STRING_ENUMERATION_RULE_ENUM;
       }
       // add support for NON_PERSISTED_ATTRIBUTE_RULE_ENUM
       else
       if (facetEnum == SchemaFacetEnum.NON_PERSISTED_ATTRIBUTE_RULE_ENUM)
       {
         ruleTypeEnum = DynamicRuleTypeEnum.NON_PERSISTED_ATTRIBUTE_RULE_ENUM;
       }
       
       ButtonList buttons = new ButtonList();
       
       // The form's onsubmit returns false, which blocks submission by the Enter key. This button
       // calls submit() directly, which does not run that handler, so only the button posts the
       // form.
       String saveButton = UtilBean.getSubmitButtonJS(
         ctx, 
         ctx.getMap(ResourceList.CATALOG_MAP_SAVE),
         "Validate scriptlet and save", 
         "onclick='document.action_form.submit(); return false'",
         true);
       
       // Closes the editor window without posting anything.
       String cancelButton = UtilBean.getSubmitButtonJS(
         ctx, 
         ctx.getMap(ResourceList.CATALOG_MAP_CLOSE),
         "Return to main window", 
         "onclick='self.close(); return false'",
         true);
       
       buttons.addButton(saveButton);
       buttons.addButton(cancelButton);
      
      out.write("\n\n<form name=\"");
      out.print( formName );
      out.write("\" method=post onsubmit='return false;'>\n\n");
      // Opens the page's titled paragraph for this subMenu inside the form.
      out.print( ctx.getGUIContext().getLook().startParagraph(subMenu,
                          "Validation Rule Editor", -1));
      out.write("\n\n");
   
   
       // Renders the rule editor bound to the d_rule field with the current ruleName, read-only
       // when viewOnly is set, together with the two buttons.
       String link = DynamicRuleTable.getHTML(ctx, 
                                            aForm, 
                                            fuzaoRequest,
                                            ruleField, 
                                            20, 
                                            null,
                                            "[#s]",
                                            spec, 
                                            "[#s]",
                                            ruleTypeEnum, 
                                            ruleName, // rule
                                            null,
                                            ScriptContextEnum.RULE_RESULT_ENUM.db,
                                            viewOnly, 
                                            buttons).toString();
      
     out.println(link);
   

      // The fixed action=save means every post from this form is a save, and the node path and
      // facet db name bring it back to the same node and facet.
      out.write("\n  <input type=hidden name=action value=save>\n  <input type=hidden name=nodepath value=\"");
      out.print( encodeAttribute(nodePath) );
      out.write("\">\n  <input type=hidden name=type value=");
      out.print( facetEnum.db );
      out.write(">\n</form>\n\n<p>\n\n\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      // Starts the sPerformance string in the browser from the difference against initialTime.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
  try
  {
    // Stops the timer created before the locale handling, appends server milliseconds to
    // sPerformance and records them for this page. A failure here is only printed, so the page
    // still closes its HTML.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";" );
    AustinPerformance.update(subMenu,timer.getDiff());
  }  
  catch (Throwable throwable) 
  {
    throwable.printStackTrace();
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
          catch (Throwable  ee) 
          {
            // The default error output is a script that moves the top window to the static error
            // page.
            String errorPage = "<script language=\"JavaScript\">\n" +
              "top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
              "</script>\n";
        
            try {

              // Only exceptions that are not AustinExceptions are logged here.
              if (!(ee instanceof AustinException)) {
                  Logger.getLogger("jsp.footer").error("Not an AustinException", ee);
              }

              String exception_visible = Configuration.getValue("exception_visible", "");

              // The stack trace replaces the redirect only when the configuration value
              // exception_visible is exactly "true" and ctx.isAustin() holds.
              if ("true".equals(exception_visible) && ctx.isAustin()) {
                  CharArrayWriter charStr = new CharArrayWriter(1000);
                  PrintWriter printStr = new PrintWriter(charStr);
                  ee.printStackTrace(printStr);
                  errorPage = UtilBean.showError(ctx, charStr.toString());
                  printStr.close();
              } // if

            } // try
            catch (Throwable t) {
            } finally {
                // Written in a finally block, so the redirect or the trace is printed even when
                // building the trace fails.
                out.println(errorPage);
            } // finally
          } // end of outer catch
          finally 
          {
            try 
            {
              // Order matters: the DB context is cleaned up, then the log label is ended, then a
              // transaction is opened so the dump can be written and committed. Any failure rolls
              // back, is logged, and the inner finally cleans up again.
              ctx.getDBContext().cleanUp();
              ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
              ctx.getDBContext().useTransaction();
              ctx.getPerfLog().dump();
              ctx.getDBContext().commit();
            }
            catch (Throwable rolledBack)
            {
               ctx.getDBContext().rollback();
               rolledBack.printStackTrace();
               Logger.getLogger("jsp.footer").error("Performance: rollback",rolledBack);
            } finally
            {
                ctx.getDBContext().cleanUp();
            }
          
            // Runs after the cleanup whether the page succeeded or failed, balancing registerJSP.
            FuzaoThread.unregisterThread();
           
          
          }

         
        // let's make sure that GUIContext is not NULL before we check for this property
		if (null == ctx ||
			null == ctx.getGUIContext() ||
			!ctx.getGUIContext().isJSPForwardSet()
			)
		{
          
      out.write('\n');
      out.write('\n');
      out.write('\n');

        } else {
           
           // now check for JSP forward parameters
           StringBuffer    jspFwdParams = new StringBuffer("");
           // Builds a query string from the forward parameters. Example: {a=1, b=2} becomes
           // "?a=1&b=2". The first pair gets "?", each later pair gets "&", and the order follows
           // HashMap iteration.
           HashMap guiParams = ctx.getGUIContext().getJSPForwardParams();
           if (null != guiParams && guiParams.size() > 0)
           {
              Set               set         = guiParams.entrySet();
              Iterator          iterator    = set.iterator();
              Map.Entry         mentry      = null;
              int               count       = 0;
              String key;
              String value;
               // roll through the parameters

              while (iterator.hasNext())
              {
                  //  grab name/value pair
                  mentry = (Map.Entry) iterator.next();
                  key = (String) mentry.getKey();
                  value = (String) mentry.getValue();
                  
                  if (0 == count)
                  {
                      // need to "start" the name/value pair list
                     jspFwdParams.append("?"+ key + "=" + value + "");
                  }
                  else
                  {
                     jspFwdParams.append( "&"+ key + "=" + value + "");
                  }
                  count++;
              }  // end of while
           }  // end of if
           
           
           // Discards the page already buffered so the forwarded target writes the whole response.
           out.clear();
           // forward to the url specified in GUIContext
           pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + jspFwdParams.toString());
        }
    }
  } // end of outer try
    catch (Exception ee) {
        // Clears the partial page before handing the exception to the container's error handling.
        if (out != null && out.getBufferSize() != 0) out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ee);
    }
    catch (Error err) {
        // Errors are rethrown unchanged; other non-Exception throwables are wrapped in a
        // ServletException.
        throw err;
    }
    catch (Throwable thr) {
        throw new ServletException(thr);
    }
    finally {
      // Flushes whatever the buffer still holds before the page context is released.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl)out).flush();
      }

    if (_jspxFactory != null) {
        // Returns the page context to the factory, which is done only when the factory was
        // obtained.
        _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
}
