/*
 * Renders the catalog detail page as a servlet on the Jasper JSP runtime and applies the catalog
 * changes that the page's own forms post back. Each request first checks the login. It then loads
 * or creates the per-session AustinContext, writes the header, the session-timeout script and the
 * breadcrumb, and resolves the catalog from the request or from the session basket. When the
 * catalog is unlocked and the posted doit names an action, it takes the catalog's master lock,
 * applies the change in a transaction and commits. It then builds the detail, link-attribute and
 * version tables, helped by buildScriptHandler and buildDropdownHandler, and writes the hidden
 * forms that the page's JavaScript submits. A footer records timing, turns errors into a redirect
 * or a stack trace, cleans up the database context and follows any forward URL set during
 * processing.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.AttributeGroupTypeEnum;
import austin.enum_.gen.CatalogAttributeEnum;
import austin.enum_.gen.CategoryTreeTypeEnum;
import austin.enum_.gen.ContainerAttributeEnum;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.CtgVersionEnum;
import austin.enum_.gen.DirectoriesEnum;
import austin.enum_.gen.LockObjectEnum;
import austin.enum_.gen.SchemaFacetEnum;
import austin.enum_.gen.SessionBeanEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgCgmCatalogCatalogMap;
import austin.gendb.GenCtgCgmCatalogCatalogMapTable;
import austin.gendb.GenCtgCtgCatalogTable;
import austin.gendb.GenCtgCtrCategoryTreeTable;
import austin.gendb.GenCtgFeeFeedTable;
import austin.gendb.GenCtgSelSelection;
import austin.gendb.GenCtgSelSelectionTable;
import austin.gendb.GenCtgSynSyndicationTable;
import austin.gendb.GenCtgVerVersion;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.AttrGroupCtrl;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.DelimitedStringTools;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.util.Utils;
import austin.web.webactions.Exp;
import austin.web.webactions.gen.EditScriptWA;
import austin.web.webactions.gen.NewScriptWA;
import austin.web.webactions.gen.SetCatalogScriptWA;
import austin.web.webobjects.Form;
import austin.web.webobjects.JSEventHandler;
import austin.web.webobjects.controls.InputCtrl;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.common.CatalogMgr;
import trigo_content.controls.SingleValueSpecAttributesCtrl;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategoryTree;

import trigo_element.common.AttrGroup;
import trigo_element.common.DbContainer;
import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;
import trigo_element.interfaces.ISpecDriven;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * One servlet instance serves every request, so the only instance state is the init flag; all
 * per-request data lives in locals or in the session's AustinContext.
 */
public class catalog_detail extends HttpJspBase {

    /**
     * Page id used throughout the request: it picks the page URL, the menu, the view-privilege
     * object action, the performance-log keys and the page number written to the user-activity
     * log.
     */
    static    int subMenu =  ResourceList.PAGE_OBJ_CATALOG_DETAIL;

    /**
     * Adds one three-column row for a script attribute of the catalog: the attribute's label, a
     * drop-down of script names with the current one selected, and an Edit button (when a script
     * is set) or a New button (when none is). The row is wrapped in a form named "<attribute db
     * name>_form", and the JavaScript expressions built here read
     * "document.<db>_form.script_name.value", so the form name and the control name "script_name"
     * must stay in step. Changing the selection submits a SetCatalogScriptWA request, which the
     * request handler below turns into a stored attribute value.
     */
    public void buildScriptHandler(AustinContext ac, TableBean tb, ICatalog ctg, ContainerAttributeEnum ae) throws AustinException
    {
         String[] arr = new String[3];
         arr[0] = ae.toString(ac);

         //
         // build script list drop down
         //
         String[] script_name_arr;
         // Entry build scripts are listed from the catalog's entry-build-scripts directory through
         // Utils. Every other script attribute offers the script names the catalog itself reports
         // as a container.
         if (ae == ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM) {
             script_name_arr = Utils.getScriptsForContainerAndScriptType(ac,
                 ContainerTypeEnum.CATALOG_ENUM, ctg.getId(), DirectoriesEnum.ENTRY_BUILD_SCRIPTS_DIR_ENUM, true);
         } else {
             script_name_arr = ((IContainer)ctg).getScriptNames();
         }
         SelectInputCtrl script_ctrl = new SelectInputCtrl(ac, "script_name", script_name_arr);
         script_ctrl.setNoneOptionIncluded(true);
         String cur_script_name = ctg.getAttributeValue(ae.db);
         // A missing attribute and an empty one are treated alike, so the drop-down gets "" and
         // shows its none option.
         if ((cur_script_name==null) || ("".equals(cur_script_name)))
         {
             cur_script_name = "";
         }
         script_ctrl.setValue(cur_script_name);


         EditScriptWA editScript = null;
         // The Edit action is created only when a script name is stored; otherwise editScript
         // stays null and the New button is built further down.
         if ((cur_script_name != null) && !"".equals(cur_script_name))
         {
             editScript = new EditScriptWA(ac, ae == ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM ? 7 : 3, "", 5,
                                                      ctg.getSpec().getId(),
                                                      ctg.getId());
             // The script name is passed as a JavaScript expression, so the Edit action opens
             // whatever is selected in the drop-down when it is clicked, not the value at render
             // time.
             editScript.setSelScriptName(new Exp("document."+ae.db+"_form" +".script_name.value"));
         }
         // SetCatalogScriptWA carries the attribute db name as its type. On submit, the request
         // handler maps that type back to a ContainerAttributeEnum and writes the selected name
         // into that attribute; an empty name unsets it.
         SetCatalogScriptWA setCatalogScript = new SetCatalogScriptWA(ac, "", ae.db);
         setCatalogScript.setScriptName(new Exp("document."+ae.db+"_form" +".script_name.value"));
         // Submitting on change means a selection is saved at once, with no separate Save button
         // for the row.
         script_ctrl.addJSEventHandler(InputCtrl.ONCHANGE, new JSEventHandler(setCatalogScript.getJsSubmit()));
         arr[1] = script_ctrl.toString();

         if (editScript!=null)
         {
             arr[2] = editScript.getSubmit(true)+" ";
         }
         else
         {
             // When no script is set yet, only a New button is offered, with the same
             // entry-build-versus-other split as the Edit action uses.
             NewScriptWA newScript = new NewScriptWA(ac, ae == ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM ? 7 : 3);
             newScript.setSequence(4);
             arr[2] = newScript.getSubmit(true);
         }

         // The row's opening tag carries the form named after the attribute; the expressions above
         // look it up by exactly this name.
         tb.addRow(arr, null, false,
             "<form method=post name="+ae.db+"_form >", "</form>");
    }

    /**
     * Adds a row showing a caller-supplied drop-down for one catalog attribute, preset to the
     * attribute's current value, in a form carrying a hidden doit equal to the attribute's db
     * name. The onchange handler calls set_core_attr_group(), which submits the form of
     * USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM, so the row works as intended only for that attribute
     * and a control named by its db name. The lock flag is true when the control may be changed;
     * the caller passes isEditable.
     */
    public void buildDropdownHandler(AustinContext ac, TableBean tb, ICatalog ctg, ContainerAttributeEnum ae, SelectInputCtrl o_object, boolean lock) throws AustinException
    {
         String[] arr = new String[3];
         String doit  = ae.db;
         arr[0] = ae.toString(ac);


         //
         // set up the given drop down with the current attribute value
         //
         o_object.setNoneOptionIncluded(true);
         String cur_object_name = ctg.getAttributeValue(ae.db);
         if ((cur_object_name==null) || ("".equals(cur_object_name)))
         {
             cur_object_name = "";
         }
         // An empty or missing value selects the none option, which setNoneOptionIncluded(true)
         // made available.
         o_object.setValue(cur_object_name);
         // A catalog that is locked or not the latest version gets isEditable false from the
         // caller, so its control is rendered disabled and cannot post a change.
         o_object.setDisabled(!lock);

         o_object.addJSEventHandler(InputCtrl.ONCHANGE, new JSEventHandler("set_core_attr_group()"));
         arr[1] = o_object.toString();


         // The hidden doit equal to the attribute db name routes the post to the
         // core-attribute-group branch of the request handler. That branch reads the new value
         // from the request parameter of the same name, which is the drop-down's name.
         tb.addRow(arr, null, false,
             "<form method=post name="+ae.db+"_form ><input type=hidden name=doit value='"+ae.db+"'>", "</form>");
    }


      /**
       * Escapes a string for use inside quoted HTML attribute values or element text by replacing
       * the five characters &, <, >, " and '; every other character is copied as is. For example,
       * a<"b" becomes a&lt;&quot;b&quot;. The argument must not be null, since s.length() would
       * throw a NullPointerException. The buffer is sized to the input length and grows when
       * escapes lengthen it.
       */
      private static String htmlAttr(String s)
      {
          StringBuffer sb = new StringBuffer(s.length());
          for (int i = 0; i < s.length(); i++)
          {
              char c = s.charAt(i);
              switch (c)
              {
                  case '&':  sb.append("&amp;");  break;
                  case '<':  sb.append("&lt;");   break;
                  case '>':  sb.append("&gt;");   break;
                  case '"':  sb.append("&quot;"); break;
                  case '\'': sb.append("&#39;");  break;
                  default:   sb.append(c);
              }
          }
          return sb.toString();
      }

      /**
       * Set on the first call to _jspx_init and never cleared; the init does nothing beyond
       * setting it.
       */
      private boolean _jspx_inited = false;

      /**
       * Synchronized so concurrent first requests see a consistent flag.
       */
      public final synchronized void _jspx_init() throws JasperException {
          if (!_jspx_inited) {
              _jspx_inited = true;
          }
      }

      /**
       * Serves one request inside nested try blocks. The innermost labelled block, pageBody, can
       * be left early when no catalog can be loaded, and the page footer still runs. A Throwable
       * from the page is written as an error script. The page finally block always cleans the
       * database context and unregisters the thread. Any other Exception reaches the outer catch
       * and goes to the container's page-exception handling.
       */
      public void _jspService(HttpServletRequest request, HttpServletResponse response)
              throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;

        try {
          _jspx_init();
          _jspxFactory = JspFactory.getDefaultFactory();
          // This content type only stands until the Const.CHARSET_VALUE type is set further down.
          // That later change still takes effect because the page buffers 8192 characters with
          // autoflush, and the few newlines written before it cannot fill the buffer and commit
          // the response.
          response.setContentType("text/html;charset=ISO-8859-1");
          // Arguments are: no error page URL, a session required, a buffer of 8192 characters and
          // autoflush on.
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
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n\n");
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

    // All three headers stop caching, so each post of an action form and each return to the page
    // fetches fresh catalog state.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

    out.write("\n\n");
    out.write("\n\n");
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

    out.write("\n");

    AustinContext austinContext = null;
    // Locking the session makes the lookup-then-create of the "ctx" attribute atomic. Without it,
    // two parallel requests of one session could each create a context, and one would be lost.
    synchronized (session) {
        austinContext = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (austinContext == null) {
          try {
            // Beans.instantiate creates the context through this page's class loader. Any failure
            // is wrapped in a ServletException, because the page cannot run without a context.
            austinContext = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
        }
    }

    out.write("\n");
    // An unauthenticated user is sent to the login page. The requested URI is first stored, after
    // the GUI context validates it, as the forward URL to use after login.
    if (!((ISecurityAuthenticationHandler)austinContext.getSecurityContext()).isValid()) {

      HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
      String url = austinContext.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
      austinContext.getGUIContext().setJSPForwardURL(url);

      out.write("\n");
      // Clearing the buffer drops the newlines written so far; forward needs an uncommitted
      // response.
      out.clear();
      pageContext.forward (new StringBuffer().append(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());


    } else {

      try {
      // left early when the requested catalog cannot be loaded
      pageBody: {

      // Registers the current thread under the page URL; the page finally block always unregisters
      // it.
      FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
      FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

      // The perf log is reset per request. The "Page::" section opened here is closed in the page
      // finally block with the same key, and that block then dumps the log.
      austinContext.getPerfLog().reset();
      austinContext.getPerfLog().begin("Page::"+austinContext.getPageURL(subMenu));

      // pages that are always reachable are exempt from the view privilege check
      boolean noPrivilege  = (subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                             (subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT) &&
          !((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu)+"__view")) &&
                             (subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                             (subMenu!=ResourceList.PAGE_OBJ_RENDERER) &&
                             (subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                             (subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT);

      // A page flagged Austin-only is barred to non-Austin users. Together with the missing view
      // privilege computed above (pages such as sign-out or the renderer are exempt), this marks
      // the context invalid. Pages whose id starts with "HELP_" (indexOf returns 0) are never
      // invalidated. The invalid flag only swaps the body for a warning further down, where it is
      // also set back to true.
      boolean accessInc = austinContext.getPageAustinOnlyFlag(subMenu) && !austinContext.isAustin();
      if ( (noPrivilege || accessInc) && (austinContext.getPageId(subMenu).indexOf("HELP_")!=0))
      {
        austinContext.setValid(false);
      }

      // The current submenu is recorded before the menu and the breadcrumb are drawn.
      austinContext.getGUIContext().setCurrentSubMenu(subMenu);

      // The effective company id, which is logged for Austin users instead of their own company.
      int eff_cid = austinContext.getCompanyId();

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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      // initialTime is read again by the footer script to compute the client-side time in
      // milliseconds.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
  // Started before any body work; stopped in the footer to report server time and to feed
  // AustinPerformance under this page id.
  AustinTimer at = new AustinTimer();

  // A "locale" parameter is split on underscores into language, country and variant. For example,
  // "en_US" gives "en", "US", "". Missing parts stay empty, and tokens beyond the third are
  // ignored.
  if (null!=fuzaoRequest.getParameter("locale"))
  {
      String locale_param = fuzaoRequest.getParameter("locale");
      String lang    = "";
      String country = "";
      String variant = "";
      StringTokenizer st = new StringTokenizer(locale_param, "_");
      if (st.hasMoreTokens()) {
          lang = st.nextToken();
          if (st.hasMoreTokens()) {
              country = st.nextToken();
              if (st.hasMoreTokens()) {
                  variant = st.nextToken();
              }
          }
      }

      Locale locale = new Locale(lang, country, variant);
      austinContext.getLocaleContext().setLocale(locale);    }

  // Only bit 0x01 of the user's log flag turns activity logging on. For example, flag 3 gives 3 &
  // 1 = 1 and a row is inserted, while flag 2 gives 0 and nothing is logged.
  if ( (((IUserData)austinContext.getSecurityContext()).getLogFlag() & 0x01) == 0x01)
  {
      int logUserId = ((IUserData)austinContext.getSecurityContext()).getUserId();
      int logCompanyId;
      // Austin users are logged against the effective company; other users against their own
      // company.
      if (austinContext.isAustin())
          logCompanyId = eff_cid;
      else
          logCompanyId = ((IUserData)austinContext.getSecurityContext()).getCompanyId();

      GenSecLogUseractivityTable.insert(austinContext,
          new GenSecLogUseractivity(logUserId, logCompanyId, subMenu, new Date()));
  }

  // Records this page as the current page in the local context.
  austinContext.getLocalContext().setPage(subMenu);

  austinContext.getPerfLog().begin("Page::Header::"+austinContext.getPageURL(subMenu));

      // A "display_look" parameter rebuilds the look before the head output uses its style sheet,
      // so it must come before that output.
      if (null!=fuzaoRequest.getParameter("display_look"))
      {
        austinContext.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
      }
    out.write("\n\n\n<html>\n<head>\n<title>");
    out.print( Tools.displayTitle(austinContext, subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print( Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print( UtilBean.getHeadFont());
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print( austinContext.getGUIContext().getLook().getStyleSheet());
    out.write("\n\n");
    out.print( UtilBean.getAppFont(austinContext));
    out.write("\n\n");

    // The session-timeout script is driven by "max_inactive_interval" in seconds, defaulting to
    // 1800, and warns one sixth of that period early. With 1800 the warning interval is 300 s; the
    // script fires after (1800 - 300) * 1000 = 1,500,000 ms and tells the user 300 / 60 = 5
    // minutes remain.
    int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int warning_interval = max_inactive_interval / 6;

    // Both script variants measure the time since the last post. If the warning point has passed,
    // they ask the user and submit reset_session_form to refresh the server session; otherwise
    // they re-arm the timer for the remaining time.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (max_inactive_interval-warning_interval)*1000);
    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
    out.print( warning_interval/60);
    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (max_inactive_interval-warning_interval)*1000);
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (max_inactive_interval-warning_interval)*1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (max_inactive_interval-warning_interval)*1000);
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
    out.print( warning_interval/60);
    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (max_inactive_interval-warning_interval)*1000);
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (max_inactive_interval-warning_interval)*1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (max_inactive_interval-warning_interval)*1000);
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (max_inactive_interval-warning_interval)*1000);
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print( UtilBean.getToolbarPos(austinContext));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // The breadcrumb is built right to left. It starts with the current menu's main page name, then
  // walks up the parent menus and inserts a separator and a link at position 0 for each. For a
  // chain A > B > C seen from C, the result is A, separator, B, separator, C. The top menu (no
  // parent) shows its name; intermediate menus show their main page name.
  StringBuffer sbPathOfActivePage = new StringBuffer();
  StringBuffer sbMyLink = new StringBuffer();
  TopMenu2 tm2 = austinContext.getMenu(subMenu);
  // The separator image between breadcrumb cells comes from the color scheme of the current menu.
  IColorScheme cscheme = austinContext.getGUIContext().getColorScheme(tm2.getColorSchemeName());

  // path of active page
  sbPathOfActivePage.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  sbMyLink.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  sbMyLink.append("<b><font color='#111111'>");
  sbMyLink.append(tm2.getMainPageName(austinContext));
  sbMyLink.append("</font></b></td>");

  while (tm2.getParentMenu() != null)
  {
      tm2 = tm2.getParentMenu();

      String name = null == tm2.getParentMenu() ? tm2.getName() : tm2.getMainPageName(austinContext);
      sbMyLink.insert(0, "<td valign='middle'>" + cscheme.getSeparatorImgTag(austinContext) + "</td>");
      sbMyLink.insert(0, "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" +
                         austinContext.getPageURL(tm2.getMainPageId()) +
                         "'><b><font color='#111111'>" + name +
                         "</font></b></a></td>");
  }
  sbPathOfActivePage.append(sbMyLink);

  sbPathOfActivePage.append("</tr></table>");

    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

        // Only pages with the add flag offer a bookmark link. The link markup is escaped for
        // JavaScript because it is printed inside a single-quoted string passed to addLink in the
        // left frame's LastVisitedModule, if that frame exists.
        if (austinContext.getPageAddFlag(subMenu))
        {
            String page_bookmark_mylinks =
            	"<a class=popupMenu target=rightframe href=\"" + austinContext.getPageURL(subMenu) + "\">" +
            	"<td " +
                 "onMouseOver=this.style.backgroundColor=\"e4e4e4\"" +
                 " onMouseOut=this.style.backgroundColor=\"\"" +
               ">" + austinContext.getPageTitle(subMenu) + "</td>" +
            	"</a>";

            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print( austinContext.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print( subMenu);
            out.write("', '");
            out.print( StringUtils.escapeForJS(page_bookmark_mylinks));
            out.write("');\n           }\n        }\n    }\n");
        }
        
    // The breadcrumb is written into the parent document's path_of_active_page element. Its markup
    // is placed inside a double-quoted JavaScript string literal, which is why the attributes
    // built above use single quotes.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print( sbPathOfActivePage.toString());
    out.write("\";\n    }\n}\n\n</script>\n\n");
    // Closes the header section of the perf log and opens the body section, which is closed after
    // the pageBody block ends.
    austinContext.getPerfLog().end("Page::Header::"+austinContext.getPageURL(subMenu));
    austinContext.getPerfLog().begin("Page::Body::"+austinContext.getPageURL(subMenu));

      // An invalid context shows only the privilege warning. Setting valid back to true keeps the
      // flag from leaking into the next request that uses this session's context.
      if (!austinContext.isValid()) {
        out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning" ,-1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(austinContext.getGUIContext().getLook().endParagraph());
        austinContext.setValid(true);
      } else {

    out.write("\n");
    // The helper scripts submit the hidden forms written near the end of the page
    // (spec_explore_form, delete_attribute_form, rename_version_form and others), so the form and
    // field names in both places must match.
    out.write("\n\n<script src=\"/js/tools.js\"></script>\n\n\n<script language=\"JavaScript\">\nvar window_version_summary = null;\n\nfunction openVerWin(ver_id)\n{\n    window_version_summary = openTrigoPopupWin('");
    out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CATALOG_VERSION_STATISTICS));
    out.write("?ver_id=' + ver_id);\n}\n\nfunction closeWin()\n{\n    if (window_version_summary != null && !window_version_summary.closed)\n    {\n        window_version_summary.close();\n    }\n}\n\nfunction spec_explore(id)\n{\n    var f = document.spec_explore_form;\n    f.specid.value = id;\n    f.submit();\n    return true;\n}\n\nfunction category_tree_explore(id)\n{\n    var f = document.category_tree_explore_form;\n    f.ctr_id.value = id;\n    f.submit();\n    return true;\n}\n\nfunction add_attribute()\n{\n    var f = document.add_attribute_form;\n    if ((f.attribute_value.value == null) || (f.attribute_value.value == \"\"))\n    {\n        alert(\"You must give an attribute a value\");\n    }\n    else if ((f.attribute_name.value == null) || (f.attribute_name.value == \"\"))\n    {\n        alert(\"You must give an attribute a name\");\n    }\n    else\n    {\n        f.submit();\n    }\n    return false;\n}\n\nfunction delete_attribute(name)\n{\n    var f = document.delete_attribute_form;\n    f.attribute_name.value = name;\n    if (confirm(\"Are you sure you want to delete all the attributes with name \" + name + \" ?\"))\n    {\n        f.submit();\n    }\n    return false;\n}\n\nfunction set_display_attribute(specCtrl)\n{\n    var f = document.associate_catalog_display_attr_data_form;\n    var node = getSelectedValue(specCtrl).value;\n    f.sel_node.value = node;\n    f.submit();\n    return false;\n}\n\nfunction delete_secondary_category_tree(value, friendlyName)\n{\n    var f = document.delete_secondary_category_tree_form;\n    f.attribute_value.value = value;\n    if (confirm(\"Are you sure you want to disassociate hierarchy \" + friendlyName + \" ?\"))\n    {\n        f.submit();\n    }\n    return false;\n}\n\nfunction add_secondary_category_tree()\n{\n    var f = document.add_secondary_category_tree_form;\n    var secondary_ctr = getSelectedValue(f.sel_secondary_category_tree).value;\n    f.ctr_id.value = secondary_ctr;\n    f.submit();\n    return false;\n}\n\nfunction set_ordering()\n{\n    var f = document.set_ordering_form;\n    if (f.use_ordering_cbox.checked)\n    {\n        f.use_ordering.value = 'true';\n    }\n    else\n    {\n        f.use_ordering.value = 'false';\n    }\n\n    f.submit();\n    return false;\n}\n\nfunction set_core_attr_group()\n{\n    var f = document.");
    // set_core_attr_group submits the form that buildDropdownHandler names after this attribute's
    // db name.
    out.print( ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db);
    out.write("_form;\n    f.submit();\n    return false;\n}\n\nfunction check_version_name_form()\n{\n    var f = document.insert_new_version_form;\n    var s = \"\";\n    s += checkInvalidString(f.attribute_value, \"Version Tag Name\");\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    return true;\n}\n\nfunction submit_rename_version_form()\n{\n    var f = document.rename_version_form;\n    var s = \"\";\n    var sel_radio = get_selected_radio(f.radio_ver_id);\n    if (sel_radio == null)\n    {\n        showError('You must select a version to rename.');\n        return;\n    }\n\n    var id = sel_radio.value;\n    s += checkInvalidString(f.elements(\"new_version_name_\" + id), \"Version Tag Name\");\n    if (s != \"\")\n    {\n        showFormError(s);\n    }\n    else\n    {\n        f.submit();\n    }\n}\n\nfunction submit_statistics_form()\n{\n    var f = document.rename_version_form;\n    var s = \"\";\n    var sel_radio = get_selected_radio(f.radio_ver_id);\n    if (sel_radio == null)\n    {\n        showError('You must select a version for statistics.');\n        return;\n    }\n\n    openVerWin(sel_radio.value);\n}\n\nfunction add_link()\n{\n    var f = document.link_attr_form;\n\n    if (f.catalog_id.value == f.sel_dst_ctg.value)\n        alert(\"An attribute cannot be linked to the same catalog it belongs to.\\nPlease select a different catalog.\");\n    else\n        if (f.sel_dst_ctg.value == -1)\n            alert(\"You must select a catalog and its unique attribute\");\n        else\n            f.submit();\n    return false;\n}\n\nfunction del_link(node_id)\n{\n    var f = document.link_attr_form;\n\n    f.src_node_id.value = node_id;\n    f.doit.value = \"del_link_attr\";\n    f.submit();\n    return false;\n}\n\nfunction nuke_left_nav_bar(ctg_id)\n{\n    var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n            var leftfrm = contentframe.frames[0];\n            if (leftfrm != null && leftfrm.CatalogExplorer != null)\n            {\n                leftfrm.refreshCatalogModule(ctg_id);\n            }\n        }\n    }\n}\n</script>\n\n\n");

   // Missing request parameters default to "", so the doit comparisons below never see null.
   String doit            = StringUtils.checkString(fuzaoRequest.getParameter("doit"),            "");
   String script_name     = StringUtils.checkString(fuzaoRequest.getParameter("script_name"),     "");
   String type            = StringUtils.checkString(fuzaoRequest.getParameter("type"),            "");
   // The core attribute group value arrives under a parameter named by the attribute's db name,
   // matching the drop-down built for that attribute.
   String core_attr_group = StringUtils.checkString(fuzaoRequest.getParameter(ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db), "");
   int    catalog_id      = Checks.checkCatalogId(fuzaoRequest.getParameter("catalog_id"));
   // A missing version parameter is replaced by the string "999999999" before the version check,
   // so the latest catalog is loaded unless that value passes as a valid version.
   int ctg_version  = Checks.checkCatalogId(StringUtils.checkString(fuzaoRequest.getParameter("ctg_version"), "999999999"));

   ICatalog ctg = null;
   try
   {
       // The catalog is resolved in one of three ways: by id and version, by id alone when the
       // version is not valid, or from the session's catalog basket when the id is not valid.
       if (Checks.isCatalogIdValid(catalog_id))
       {
           if (Checks.isVersionIdValid(ctg_version))
           {
              ctg = austinContext.getCatalogMgr().getCatalogByIdVersion(catalog_id, ctg_version);
           }
           else
           {
              ctg = austinContext.getCatalogMgr().getCatalogById(catalog_id);
           }
       }
       else
       {
          // no valid catalog id given, so take the catalog from the session bean
           ctg = SessionBeanBasket.getCtg(austinContext).getBean();
           if (ctg != null)
           {
               catalog_id = ctg.getId();
               type = ctg.getType();
               ctg_version = ctg.getVersionId();
           }
           else
           {
               System.out.println("catalog_detail.jsp could not find catalog, catalogId = "+catalog_id);
               out.println(UtilBean.showError(austinContext, "No catalog was selected."));
               // With no catalog at all, the page shows only an error and jumps past the body.
               break pageBody;
           }
       }
   }
   catch (AustinException see)
   {
       out.println(UtilBean.showError(austinContext,
                                      "Catalog with id " + catalog_id + " is not " +
                                          "available. It may have been deleted"));

       BackLink bl = new BackLink(fuzaoRequest);
       ButtonList buttonList = new ButtonList();
       buttonList.addButton(austinContext, bl);
       out.println(austinContext.getGUIContext().getLook().getScroller(subMenu, buttonList));

    out.write("\n");
    out.print(buttonList);
    out.write("\n");
 break pageBody;

   }

   // The resolved catalog becomes the session's current catalog, so a later request without a
   // valid catalog_id reuses it.
   SessionBeanBasket.getCtg(austinContext).setBean(ctg);

   // use_ordering defaults to the catalog's current ordered flag. new Boolean(String) yields true
   // only for "true" in any letter case, so "TRUE" gives true and "yes" gives false.
   String use_ordering_str_tmp = StringUtils.checkString(fuzaoRequest.getParameter("use_ordering"), ctg.getOrdered() + "");
   boolean use_ordering = new Boolean(use_ordering_str_tmp).booleanValue();

   boolean isLocked = ctg.isLocked();
   boolean isLatest = ctg.isLatest();
   // Editing controls and the New Hierarchy button appear only for the latest, unlocked version;
   // older versions and locked catalogs are shown read-only.
   boolean isEditable = (isLatest) && (!isLocked);



    // The preview script posts preview_container_form to the container preview page with this
    // catalog's id, no selection (-1) and the chosen preview script path.
    out.write("\n\n<script language=\"JavaScript\">\n\nfunction submit_preview_container_form()\n{\n    var f = document.preview_container_form;\n    f.action = '");
    out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CONTAINER_PREVIEW));
    out.write("?catalog_id=");
    out.print( catalog_id);
    out.write("&selection_id=-1&preview_script_path=' + getSelectedValue(f.preview_script_path).value;\n    f.submit();\n    return false;\n}\n\n</script>\n\n");

  // Image map for the user-defined-logs button; the button submits user_defined_logs_form, written
  // at the end of the page with this catalog's type and id.
  austin.locale.MessageBundle.Image udl_container_url = austinContext.getMap(ResourceList.CATALOG_MAP_USER_DEFINED_LOGS);

   // back button for scroller
  BackLink bl = new BackLink(fuzaoRequest);

  // Buttons collected here are rendered at the bottom of the page. Buttons added later, such as
  // the version buttons, appear only when their section is shown. The forward link built next,
  // bl2, carries doit, script_name and type back through htmlAttr, because these request values
  // are echoed inside double-quoted value attributes.
  ButtonList buttonList = new ButtonList();


  buttonList.addButton(austinContext, bl);
  buttonList.addButton(UtilBean.getSubmitButton(austinContext, udl_container_url, "user_defined_logs_form", true));

  // forward button for sub forms
  BackLink bl2 = bl.addNewLink(Tools.getURL(austinContext, subMenu), " Catalog Detail",
      "<input type=hidden name=doit value=\""+htmlAttr(doit)+"\">" +
      "<input type=hidden name=script_name value=\""+htmlAttr(script_name)+"\">" +
      "<input type=hidden name=type value=\""+htmlAttr(type)+"\">" +
      "<input type=hidden name=catalog_id value=\""+ctg.getId()+"\">" +
      "<input type=hidden name=ctg_version value=\""+ctg.getVersionId()+"\">" );


       // Lookup catalogs skip the attribute-privilege check. Any other catalog needs the
       // Catalog__attributes action on its object group, or the page shows only a privilege
       // message.
       boolean has_privilege = true;
        int object_group_id = ((IContainer)ctg).getObjectGroupId();
                                    boolean isLookup = ctg.isLkp();
                           if ((!isLookup) && (!((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__attributes, object_group_id)))
                                    {
                                         has_privilege = false;
                                     }

                  if (has_privilege)
                  {
                     if (isEditable)
                     {
                         // New Hierarchy is offered only when the catalog can be edited.
                         buttonList.addButton(UtilBean.getSubmitButton(austinContext, austinContext.getMap(ResourceList.CATALOG_MAP_NEW_HIERARCHY), "new_category_tree_form", true));
                     }
                     // On a locked catalog no posted action is applied, whatever doit says; the
                     // page only reports the lock.
                     if (isLocked)
                     {
                         String unlockButton = "";
                         out.println(UtilBean.showResult(austinContext, "Catalog is currently LOCKED."));
                     }
                     else if (((doit.equals("insert_new_version")) ||
                                (doit.equals("add_attribute")) ||
                                (doit.equals("delete_attribute")) ||
                                (doit.equals("delete_secondary_category_tree")) ||
                                (doit.equals("add_secondary_category_tree")) ||
                                (doit.equals("use_ordering")) ||
                                (doit.equals("set_display_attribute")) ||
                                (doit.equals("rename_version")) ||
                                (doit.equals("add_link_attr")) || (doit.equals("del_link_attr")) ||
                                (doit.equals(ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db))
                                || (doit.equals(SetCatalogScriptWA.DOIT+"")) ))
                     {
                         // A listed doit value is applied only after the catalog's master lock is
                         // acquired; otherwise a lock message is shown and nothing changes. Work
                         // runs in a transaction: each branch stores the catalog with toDB(2), and
                         // one commit follows all branches. Any exception is shown as an error,
                         // and the finally block cleans up the database context.
                         try
                         {
                            if (austinContext.getLockMgr().acquireMasterLock(LockObjectEnum.CATALOG_ENUM, ctg.getId()))
                            {
                                austinContext.getDBContext().useTransaction(true);

                                // Parameters shared by several branches are read once. Missing
                                // text parameters become "", and the ids go through their Checks
                                // validators.
                                String attribute_name = StringUtils.checkString(fuzaoRequest.getParameter("attribute_name"), "");
                                String attribute_value = StringUtils.checkString(fuzaoRequest.getParameter("attribute_value"), "");
                                int ctr_id = Checks.checkCategoryTreeId(fuzaoRequest.getParameter("ctr_id"));
                                int ver_id = Checks.checkVersionId(fuzaoRequest.getParameter("radio_ver_id"));
                                String message = "Saved successfully";

                                // The new name is read from the text field suffixed with the
                                // chosen version id, so radio value 42 reads new_version_name_42.
                                // An empty name leaves the version unchanged.
                                if (doit.equals("rename_version") && Checks.isVersionIdValid(ver_id))
                                {
                                  String new_version_name = StringUtils.checkString(fuzaoRequest.getParameter("new_version_name_" + ver_id), "");
                                  if (!new_version_name.equals(""))
                                  {
                                      austinContext.getCatalogMgr().renameVersion(ctg, ver_id, new_version_name);
                                  }
                                  message = "Catalog Versions were successfully renamed.";
                                }
                                // Tagging creates a version of type MANUAL_MODIFICATIONS with the
                                // given name. An empty name does nothing here, and the page script
                                // also rejects it before posting.
                                if (doit.equals("insert_new_version") && (!attribute_value.equals("")))
                                {
                                    austinContext.getCatalogMgr().insertNewVersion(ctg, CtgVersionEnum.MANUAL_MODIFICATIONS_ENUM.db, attribute_value);
                                    message = "Catalog was successfully tagged.";
                                }
                                // Both name and value must be non-empty before the value is added
                                // under that name.
                                if (doit.equals("add_attribute") && (!attribute_value.equals("") && !attribute_name.equals("")))
                                {
                                    ctg.addToAttributeValues(attribute_name, attribute_value);
                                    ctg.toDB(2);
                                    message = "Attribute " + attribute_value + " was added successfully";
                                }

                                // Removes the attributes with the given name, as the confirm text
                                // in delete_attribute() tells the user, then stores the catalog.
                                if (doit.equals("delete_attribute"))
                                {
                                    ctg.deleteAttribute(attribute_name);
                                    ctg.toDB(2);
                                    message = "Attribute " + attribute_name + " was deleted  successfully";
                                }
                                // sel_node is copied by set_display_attribute() from the spec
                                // attribute drop-down into the hidden
                                // associate_catalog_display_attr_data_form. This branch commits
                                // and prints its own result.
                                if (doit.equals("set_display_attribute"))
                                {
                                    String sel_node = fuzaoRequest.getParameter("sel_node");
                                    
                                    austinContext.getDBContext().useTransaction(true);
                                    ((IContainer)ctg).setDisplayAttributeId(sel_node);                                    ctg.toDB(2);
                                    austinContext.getDBContext().commit();
                                    out.println(UtilBean.showResult(austinContext, "Display Attribute Successfully Updated."));
                                }
                                // attribute_value carries the hierarchy id here, set by
                                // delete_secondary_category_tree(). The tree is removed from the
                                // catalog, then syndication and feed rows for this company,
                                // catalog and tree are deleted, and finally every selection on
                                // this catalog and tree. All of this runs in the same transaction.
                                if (doit.equals("delete_secondary_category_tree") && (!attribute_value.equals("")))
                                {
                                    ctg.removeFromCategoryTreeList(ctg.getCategoryTree(Checks.checkCategoryTreeId(attribute_value)));
                                    ctg.toDB(2);

                                    GenCtgSynSyndicationTable.delByCtgIdCatTreeId(austinContext, austinContext.getCompanyId(), catalog_id, Checks.checkCategoryTreeId(attribute_value));

                                    GenCtgFeeFeedTable.delByCtgIdCatTreeId(austinContext, austinContext.getCompanyId(), catalog_id, Checks.checkCategoryTreeId(attribute_value));

                                    //
                                    // and cleanup the selections
                                    //
                                    int tree_id = Checks.checkCategoryTreeId(attribute_value);
                                    GenCtgSelSelection[] selAry = GenCtgSelSelectionTable.getByCtgCtrId(austinContext,
                                            austinContext.getCompanyId(), catalog_id, tree_id);
                                    for (int i = 0; i < selAry.length; i++)
                                    {
                                       int sel_prime_id = selAry[i].getSelectionId();
                                       austinContext.getCatalogMgr().getSelection(austinContext, sel_prime_id).delete(false);
                                    }


                                    message = "Secondary Hierarchy was successfully disassociated.";
                                }

                                // ctr_id comes from the hidden field that
                                // add_secondary_category_tree() fills from the drop-down; an
                                // invalid id leaves the catalog unchanged.
                                if (doit.equals("add_secondary_category_tree") && Checks.isCategoryTreeIdValid(ctr_id))
                                {
                                    ICategoryTree ctr4 = austinContext.getCatalogMgr().getCategoryTreeById(ctr_id);
                                    ctg.addToCategoryTreeList(ctr4);
                                    ctg.toDB(2);
                                    message = "Secondary Hierarchy was added successfully";
                                }

                                // The hidden use_ordering field is set to 'true' or 'false' by
                                // set_ordering() from the checkbox, and is parsed near the top of
                                // the request handling.
                                if (doit.equals("use_ordering"))
                                {
                                    ctg.setOrdered(use_ordering);
                                    ctg.toDB(2);
                                    message = "Ordering was set to " + ctg.getOrdered();
                                }

                                // SetCatalogScriptWA reads the posted attribute type and script
                                // name. A type that maps to no ContainerAttributeEnum changes
                                // nothing. An empty script name stores "", which the message
                                // reports as unset.
                                if (doit.equals(SetCatalogScriptWA.DOIT + ""))
                                {
                                   SetCatalogScriptWA sc = new SetCatalogScriptWA(austinContext, fuzaoRequest);
                                   austin.enum_.Enum ambiguousType = ContainerAttributeEnum.getEnumFromDbName(sc.getType());
                                   if (ambiguousType != null)
                                   {
                                      ctg.setAttributeValue(ambiguousType.db, sc.getScriptName());
                                      ctg.toDB(2);
                                      austinContext.getDBContext().commit();
                                      if (sc.getScriptName().equals(""))
                                      {
                                        message = ambiguousType.toString(austinContext) + " successfully unset";
                                      }
                                      else
                                      {
                                        message = ambiguousType.toString(austinContext) + " successfully set to " + sc.getScriptName();
                                      }
                                   }
                                }

                                // The new core attribute group is stored and committed. Then the
                                // cached catalog views for this catalog and the session's
                                // selection caches are flushed, so views built with the old group
                                // are not reused.
                                if (doit.equals("" + ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db))
                                {
                                      austin.enum_.Enum type_ = ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM;
                                      ctg.setAttributeValue(type_.db, core_attr_group);
                                      ctg.toDB(2);
                                      
                                      austinContext.getDBContext().commit();
                                      if (core_attr_group.equals(""))
                                      {
                                         message = type_.toString(austinContext) + " successfully unset";
                                      }
                                      else
                                      {
                                         message = type_.toString(austinContext) + " successfully set";
                                      }
                                      
                                      //nuke entire containerview
                                      
                                      austinContext.getCtgViewMgr().cleanCacheForCtg(SessionBeanEnum.CTG_ENUM, ctg.getId());
                                         austinContext.getSessionContext().flushSessionCacheByType(SessionBeanEnum.SELECTION_ENUM.db);
                                }

                                // Source node, destination catalog and destination node come from
                                // link_attr_form. The script's add_link() rejects the same catalog
                                // and the -1 placeholder before posting.
                                if (doit.equals("add_link_attr"))
                                {
                                    int src_node_id = Checks.checkNodeId(fuzaoRequest.getParameter("src_node_id"));
                                    int dst_ctg_id =  Checks.checkCatalogId(fuzaoRequest.getParameter("sel_dst_ctg"));
                                    int dst_node_id = Checks.checkNodeId(fuzaoRequest.getParameter("sel_dst_node"));
                                    ctg.addLinkedCatalog(dst_ctg_id, src_node_id, dst_node_id);
                                    ctg.toDB(2);
                                    message = "Link successfully added";
                                }

                                // src_node_id is set by del_link() to the source node of the
                                // mapping row being deleted.
                                if (doit.equals("del_link_attr"))
                                {
                                    int src_node_id = Checks.checkCatalogId(fuzaoRequest.getParameter("src_node_id"));
                                    ctg.deleteLinkedCatalog(src_node_id);
                                    ctg.toDB(2);
                                    message = "Link successfully deleted";
                                }


                                // The changed catalog replaces the session's current catalog
                                // before the commit, so later requests without an id see the
                                // changes.
                                SessionBeanBasket.getCtg(austinContext).setBean(ctg);
                                austinContext.getDBContext().commit();
                                out.println(UtilBean.showResult(austinContext, message));
                            } else {
                                out.println(UtilBean.showResult(austinContext, "Unable to get a lock.  Maybe the catalog is LOCKED."));
                            }

                        }
                        catch (Exception e)
                        {
                            out.println(UtilBean.showError(austinContext, "An error occurred.", e));
                        }
                        finally
                        {

                            austinContext.getDBContext().cleanUp();
                        }
                     }
                     else if (doit.equals("add_link_attr"))
                     {
                         int src_node_id = Checks.checkNodeId(fuzaoRequest.getParameter("src_node_id"));
                         int dst_ctg_id =  Checks.checkCatalogId(fuzaoRequest.getParameter("sel_dst_ctg"));
                         int dst_node_id = Checks.checkNodeId(fuzaoRequest.getParameter("sel_dst_node"));
                         ctg.addLinkedCatalog(dst_ctg_id, src_node_id, dst_node_id);
                         ctg.toDB(2);
                         austinContext.getDBContext().commit();
                         out.println(UtilBean.showResult(austinContext, "Link successfully added"));
                     }
                     else if (doit.equals("del_link_attr"))
                     {
                         int src_node_id = Checks.checkCatalogId(fuzaoRequest.getParameter("src_node_id"));
                         ctg.deleteLinkedCatalog(src_node_id);
                         ctg.toDB(2);
                         austinContext.getDBContext().commit();
                         out.println(UtilBean.showResult(austinContext, "Link successfully deleted"));
                     }


              // Ids of the hierarchies already on the catalog, as strings, so contains() can
              // compare them with the string ids built from the query below.
              ArrayList child_trees = ctg.getCategoryTreeList();
              ArrayList child_ids_list = new ArrayList();


              for (int i = 0; i < child_trees.size(); i++)
              {
                  int tmp_id = ((ICategoryTree)child_trees.get(i)).getId();

                  child_ids_list.add("" + tmp_id);

              }

              // Every organization and category tree of the company; the ones not yet on the
              // catalog become the Add a Secondary Hierarchy choices.
              DbContainer[] all_ctr = (DbContainer[]) QueryExec.getCategoryTreesByTypeQ(austinContext,
                                                                              austinContext.getCompanyId(),
                                                                               CategoryTreeTypeEnum.ORGANIZATION_TREE_ENUM.db,
                                                                               CategoryTreeTypeEnum.CATEGORY_TREE_ENUM.db).execute(GenCtgCtrCategoryTreeTable.inst());




              // Room for the trees not yet associated, never below zero. For example, 5 trees with
              // 2 associated gives 3 slots. The loop fills exactly that many slots only when each
              // associated tree appears in the query result.
              String[] all_ctr_ids = new String[all_ctr.length - child_trees.size() <= 0 ? 0 : all_ctr.length - child_trees.size()];
              String[] all_ctr_names = new String[all_ctr.length - child_trees.size() <= 0 ? 0 : all_ctr.length - child_trees.size()];
              int d = 0;
              for (int j = 0; j < all_ctr.length; j++)
              {
                  String tmp_id = Integer.toString( all_ctr[j].getId());
                  if (child_ids_list.contains(tmp_id)) continue;
                  // all_ctr_ids receives tree names and all_ctr_names receives tree ids. The
                  // drop-down below passes them in the order that makes the ids option values and
                  // the names labels.
                  all_ctr_ids[d] = all_ctr[j].getName();
                  all_ctr_names[d] = Integer.toString(all_ctr[j].getId());
                  d++;
              }


              // Maps each company catalog id (as a string) to its name, for the child and master
              // catalog rows, whose attribute values are id strings.
              DbContainer[] companyCatalogs = GenCtgCtgCatalogTable.getByCompany(
                      austinContext, austinContext.getCompanyId());

              Map ctgIdNameMap = new HashMap();
              for (int i=0; i< companyCatalogs.length; i++)
              {
                  ctgIdNameMap.put(Integer.toString(companyCatalogs[i].getId()),
                                   companyCatalogs[i].getName());
              }

              // After serving as the header, col_names is refilled for each row of the detail
              // table.
              String[] col_names = {"Name", "Value", ""};
              TableBean tb = new TableBean(null, austinContext, subMenu,
                      "Catalog Detail"+" for \"" + ctg.getName() + "\"", col_names.length, col_names, null, "");

              col_names[0] = "Name";
              col_names[1] =  ctg.getName();
              col_names[2] = "";
              tb.addRow(col_names);

              ISpec spec = ctg.getSpec();
              col_names[0] = "Spec";
              // The spec name links to spec_explore(), which posts the spec id to the spec tree
              // page.
              col_names[1] = "<a href='' onclick='spec_explore(\"" +
                  ctg.getSpec().getId() +
                              "\"); return false;'>" +
                              spec.getName()
                + "</a></center>"
                            ;
              tb.addRow(col_names);


              // The inheritance key row is shown only when the catalog defines inheritance; its
              // name comes from the spec node with the inheritance key id.
              if (ctg.hasInheritanceDefined())
              {
                  INode inheritance_key_node = ctg.getSpec().getINode(ctg.getInheritanceKeyNodeId());
                  col_names[0] = "Inheritance Key";
                  col_names[1] = inheritance_key_node.getName();
                  col_names[2] = "";
                  tb.addRow(col_names);
              }

              // With no primary hierarchy the row says "None Selected"; otherwise the name links
              // to category_tree_explore().
              ICategoryTree primaryCategoryTree = ctg.getPrimaryCategoryTree();
              col_names[0] = "Primary Hierarchy";
              if (primaryCategoryTree == null)
              {
                  col_names[1] = "None Selected";
              }
              else
              { col_names[1] = "<a href='' onclick='category_tree_explore(\"" +
                              primaryCategoryTree.getId() +
                              "\"); return false;'>" +
                              primaryCategoryTree.getName()
                              + "</a></center>"
                              ;
              }
              col_names[2] = "";
              tb.addRow(col_names);

              col_names[0] = "Secondary Hierarchy";
              col_names[1] = "";
              col_names[2] = "";

              // The rows start from entry 1, since entry 0 of the list is not shown as a secondary
              // hierarchy. A list of one entry gives no rows.
              if (child_trees.size() > 1) // start at 1, not 0
                  {
            	for (int j = 1; j < child_trees.size(); j++)
                  {
                      StringBuffer temp = new StringBuffer();
                      ICategoryTree child = (ICategoryTree)child_trees.get(j);
                      String display_category_tree_name = "None selected";
                      if (child != null)
                      {
                          display_category_tree_name = "<a href='' onclick='category_tree_explore(\"" +
                              child.getId() +
                              "\"); return false;'>" +
                              child.getName()
                              + "</a></center>"
                              ;
                      }
                      temp.append(display_category_tree_name);
                      col_names[1] = temp.toString();

                     // The delete button passes the tree id and name to
                     // delete_secondary_category_tree(), which asks for confirmation and posts the
                     // id as attribute_value.
                     if (isEditable)
                     {
                        col_names[2]= "<center>" +
                         UtilBean.getSubmitButtonJS(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                              "onclick='delete_secondary_category_tree(\"" + child.getId() + "\", \"" +  child.getName() + "\"); return false'", true)
                          + "</center>";
                     }
                     else
                     {
                         col_names[2] = "";
                     }
                     tb.addRow(col_names);
                  }
              }

              // Add a secondary hierarchy
              if (isEditable)
              {
                  col_names[0] = "Add a Secondary Hierarchy";
                  col_names[1] = "";
                  col_names[2] = "";
                  if (all_ctr_names.length == 0)
                  {
                      col_names[1] = "None available";
                  }
                  else
                  {
                     // Option values are tree ids and labels are tree names, given the contents of
                     // the two arrays.
                     col_names[1] = UtilBean.dropDown(austinContext, "sel_secondary_category_tree", all_ctr_names, all_ctr_ids, null, null);
                     col_names[2] = "<center>" + UtilBean.getSubmitButtonJS(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "onclick='add_secondary_category_tree() ; return false'", true) + "</center>";
                  }
                  tb.addRow(col_names, null, false,
        "<form method=post name=add_secondary_category_tree_form action='"+Tools.getURL(austinContext, subMenu)+"'>" +
        "<input type=hidden name=doit value=add_secondary_category_tree>" +
        "<input type=hidden name=ctr_id>" +
        "<input type=hidden name=catalog_id value=\""+catalog_id+"\">" +
        bl.getIntoForm(),
       "</form>");
             }

              // Set Ordering
              if (isEditable)
              {
                  // The checkbox mirrors use_ordering. Clicking it runs set_ordering(), which
                  // posts 'true' or 'false' with doit use_ordering.
                  col_names[0] = ((austin.enum_.Enum)CatalogAttributeEnum.ORDERED_ENUM).toString(austinContext);
                  col_names[1] = "<input type=checkbox name='use_ordering_cbox' "+(use_ordering ? "checked" : "")+" value='true' onClick='set_ordering()'>";
                  col_names[2] = "";
                  tb.addRow(col_names, null, false,
        "<form method=post name=set_ordering_form action='"+Tools.getURL(austinContext, subMenu)+"'>" +
        "<input type=hidden name=doit value=use_ordering>" +
        "<input type=hidden name=use_ordering>" +
        "<input type=hidden name=catalog_id value=\""+catalog_id+"\">" +
        bl.getIntoForm(),
       "</form>");
              }


              if (true)
              {
                  // Child catalog ids stored on the catalog are shown by name; an id not in the
                  // company map shows "Unknown". The row is added only when at least one id
                  // exists.
                  ArrayList al = ((IContainer)ctg).getAttributeValues(((austin.enum_.Enum)CatalogAttributeEnum.CHILD_CATALOG_IDS_ENUM).db);
                  if (al.size() != 0)
                  {
                      col_names[0] = "Child Catalogs";
                      col_names[1] = "";
                      col_names[2] = "";                      
                      for (int p=0; p<al.size(); p++)
                      {
                          col_names[1] += StringUtils.checkString((String)ctgIdNameMap.get(al.get(p)), "Unknown") + "<br>";
                      }
                      tb.addRow(col_names);
                  }
              }

              if (true)
              {
                  // Master catalogs use the same lookup and "Unknown" fallback as the child
                  // catalogs.
                  ArrayList al = ((IContainer)ctg).getAttributeValues(((austin.enum_.Enum)CatalogAttributeEnum.MASTER_CATALOG_ID_ENUM).db);
                  if (al.size() != 0)
                  {
                      col_names[0] = "Master Catalogs";
                      col_names[1] = "";
                      col_names[2] = "";                                            
                      for (int p=0; p<al.size(); p++)
                      {
                          col_names[1] += StringUtils.checkString((String) ctgIdNameMap.get(al.get(p)), "Unknown") + "<br>";
                      }
                      tb.addRow(col_names);
                  }
              }





              // The version-tag form posts insert_new_version only after check_version_name_form()
              // accepts the name.
              if (isEditable)
              {
                col_names[0] = "Add a version with the name:";
                col_names[1] = "<input type=text name=attribute_value>";
                col_names[2] = "<center>" + UtilBean.getSubmitButton(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                                                             "freeze the contents of the catalog by versioning the current contents", "insert_new_version_form", true) + "</center>";
                tb.addRow(col_names, null, false,
        "<form method=post name=insert_new_version_form onsubmit='return check_version_name_form(); ' action='"+Tools.getURL(austinContext, subMenu)+"'>" +
        "<input type=hidden name=doit value='insert_new_version'>" +
        "<input type=hidden name=catalog_id value=\""+catalog_id+"\">" +       
        bl.getIntoForm(),
       "</form>");
              }

              // An editable catalog with a spec gets a selector of single-value spec attributes
              // preset to the current display attribute. Otherwise the current display attribute's
              // path, or "", is shown read-only.
              INode display_attribute = ((IContainer)ctg).getDisplayAttribute();
              if (isEditable && spec != null)
              {
                 SingleValueSpecAttributesCtrl sva = new SingleValueSpecAttributesCtrl(austinContext, spec, "sel_spec_attrs", true);
                 ((SelectInputCtrl)sva).setNoneOptionIncluded(false);
                 ((SelectInputCtrl)sva).setValue(display_attribute != null? display_attribute.getId()+"" : "");

                 String form_name = "associate_tree_display_attr_data";
                 Form form = new Form(austinContext, form_name);

                 String col0Name = "Catalog Display Attribute";

                 form.addCtrl(sva);

                 // The button passes the selector's script handle to set_display_attribute(),
                 // which posts the hidden associate_catalog_display_attr_data_form rather than the
                 // form around the selector.
                 String col2Name = "<center><table border='0' cellspacing='0' cellpadding='1'><tr><td>" +
                 UtilBean.getSubmitButtonJS(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "Set Display Attribute",
                 "onclick='set_display_attribute(" + ((InputCtrl)sva).getJSHandle() + ") ; return false'", true) + "</td>" +
                     "</tr></table></center>";

                 tb.addRow(new Object[] {col0Name, sva, col2Name}, form);
              }
              else
              {
              col_names[0] = "Selected Display Attribute";
              col_names[1] = "" + (display_attribute != null ? display_attribute.getPath() : "");
              col_names[2] = "";
              tb.addRow(col_names);
              }

              // The control is named by the core attribute group's db name and lists the GENERAL
              // attribute groups, so its value arrives in the parameter read near the top of the
              // request handling.
              SelectInputCtrl sic = AttrGroupCtrl.getAttrGroupDropDownCtrl(austinContext, ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db, AttrGroup.getAllAttrGroupIdNameByType(austinContext,AttributeGroupTypeEnum.GENERAL_ENUM), null, null, true);
              
              buildDropdownHandler(austinContext, tb, ctg, ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM, sic, isEditable);
              // One row for each of the four script attributes; only the entry build script list
              // comes from the scripts directory.
              buildScriptHandler(austinContext, tb, ctg, ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM);
              buildScriptHandler(austinContext, tb, ctg, ContainerAttributeEnum.PRE_SCRIPT_NAME_ENUM);
              buildScriptHandler(austinContext, tb, ctg, ContainerAttributeEnum.SCRIPT_NAME_ENUM);
              buildScriptHandler(austinContext, tb, ctg, ContainerAttributeEnum.POST_SAVE_SCRIPT_NAME_ENUM);


      // Lists the catalog's user attributes: system attributes are skipped, and each name's values
      // are joined with <br>.
      java.util.HashMap displayAttr = ((IContainer)ctg).getAttributes();
      col_names[2] = "";
      if (displayAttr.size() != 0)
                 {
                   java.util.Iterator it = displayAttr.keySet().iterator();

                   while (it.hasNext())
                      {
                      String name = (String) it.next();
                      if ( ((IContainer)ctg).isSystemAttribute(name)  )
                      {
                         continue;
                      }


                      // Names and values are HTML-escaped, since they are user-entered text.
                      col_names[0] =  htmlAttr(name);
                      ArrayList values_list = (ArrayList) displayAttr.get(name);
                      col_names[1] = "";
                      for (int i = 0; i < values_list.size(); i++)
                      {

                           col_names[1] += htmlAttr((String)values_list.get(i)) + "<br>";
                      }

                 if (isEditable)
                 {
                 // The name is first escaped for JavaScript, because it sits in a script string,
                 // and then for HTML, because that script sits in a single-quoted onclick
                 // attribute.
                 col_names[2] = "<center>" + UtilBean.getSubmitButtonJS(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                     "onclick='delete_attribute(\"" + htmlAttr(StringUtils.escapeForJS(name)) + "\") ; return false'", true)
                     + "</center>";
                 } else col_names[2] = "";
                 tb.addRow(col_names);

                      }
                 }
                 else
                 {
                      col_names[0] = "Name"; col_names[1] = "No attributes";
                 }
// The add-attribute row posts add_attribute; add_attribute() refuses an empty name or value.
if (isEditable)
  {
                 col_names[0] = "<input type=text name=attribute_name>";
                 col_names[1] = "<input type=text name=attribute_value>";
                 col_names[2] = "<center>" + UtilBean.getSubmitButtonJS(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                     "onclick='add_attribute() ; return false'", true) + "</center>";
                 tb.addRow(col_names, null, false,
        "<form method=post name=add_attribute_form action='"+Tools.getURL(austinContext, subMenu)+"'>" +
        "<input type=hidden name=doit value='add_attribute'>" +
        "<input type=hidden name=catalog_id value=\""+catalog_id+"\">" +
        bl.getIntoForm(),
       "</form>");
  }

  // The detail table is complete here and is written before the link and version sections.
  out.println(tb.displayTable() + "<br>");

  // link attributes: spec nodes marked as links to another catalog
  ISpec link_spec = ctg.getSpec();
  // Link attributes are spec nodes whose LINK_TO_CATALOG facet is "yes". Without any, a table with
  // just an explanatory message is shown.
  ArrayList link_attr_nodes = link_spec.getNodesWithAttributeValue(SchemaFacetEnum.LINK_TO_CATALOG_ENUM, "yes");
  if (link_attr_nodes.size() > 0)
  {
      // Ids of the current link nodes, so only mappings whose source node is still a link node are
      // listed.
      HashSet link_node_id_set = new HashSet();
      Iterator node_it = link_attr_nodes.iterator();
      while (node_it.hasNext())
      {
          link_node_id_set.add(((INode)node_it.next()).getId() + "");
      }

      String[] link_table_column_names = {"Source Attribute Name", "Catalog", "Destination Attribute Name", ""};
      // Existing mappings from this catalog and version, for the user's effective company.
      GenCtgCgmCatalogCatalogMap[] catalog_catalog_map_arr = GenCtgCgmCatalogCatalogMapTable.getBySrcCtgId(austinContext,
              ((IUserData)austinContext.getSecurityContext()).getEffCmpId(), ctg.getId(), ctg.getVersionId(), ctg.getVersionId());
      // The table starts with the existing mappings and ends with one add row wrapped in
      // link_attr_form.
      TableBean link_table_bean = new TableBean(fuzaoRequest, austinContext, subMenu,
                    "Link Attributes for \"" + ctg.getName() + "\"", link_table_column_names.length, link_table_column_names, null, "");
      link_table_bean.setMsgIfEmpty("No link attributes");

      if (null != catalog_catalog_map_arr)
      {
          for (int i = 0; i < catalog_catalog_map_arr.length; i++)
          {
              // For each kept mapping, the destination catalog is loaded to show its name and the
              // name of its destination node.
              if (link_node_id_set.contains(catalog_catalog_map_arr[i].getSrcNodeId() + ""))
              {
                  link_table_column_names[0] = link_spec.getINode(catalog_catalog_map_arr[i].getSrcNodeId()).getName();
                  ICatalog dst_catalog = austinContext.getCatalogMgr().getCatalogById(catalog_catalog_map_arr[i].getDstCtgId());
                  link_table_column_names[1] = dst_catalog.getName();
                  link_table_column_names[2] = dst_catalog.getSpec().getINode(catalog_catalog_map_arr[i].getDstNodeId()).getName();
                  // del_link() posts this row's source node id with doit del_link_attr.
                  link_table_column_names[3] = "<center>" + UtilBean.getSubmitButtonJS(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                          "onclick='del_link(\"" + catalog_catalog_map_arr[i].getSrcNodeId() + "\") ; return false'", true)
                      + "</center>";
                  link_table_bean.addRow(link_table_column_names);
              }
          }
      }

      // Opening tags for link_attr_form, which wraps only the add row and is closed when that row
      // is added.
      String user_body = "<form method=post name=link_attr_form action='"+Tools.getURL(austinContext, subMenu)+"' onsubmit='return true;' >\n" +
           "<input type=hidden name=doit value=add_link_attr>\n" +
           "<input type=hidden name=catalog_id value="+ctg.getId()+">\n" +
           "<input type=hidden name=dst_ctg_id>\n" + bl.getIntoForm();

      String[] link_attr_node_names_arr = new String[link_attr_nodes.size()];
      String[] link_attr_node_ids_arr = new String[link_attr_nodes.size()];

      for (int i = 0; i < link_attr_nodes.size(); i++)
      {
          link_attr_node_names_arr[i] = ((INode)link_attr_nodes.get(i)).getEntryNodeDisplayName(austinContext);
          link_attr_node_ids_arr[i] = ((INode)link_attr_nodes.get(i)).getId() + "";
      }

      // Source choices are the link nodes, with node ids as values and entry display names as
      // labels.
      link_table_column_names[0] = UtilBean.dropDown(austinContext, "src_node_id", link_attr_node_ids_arr, link_attr_node_names_arr, "", "");

      int object_type_id = ObjectActionInfo.Catalog__list;
      int search_company_id = austinContext.getCompanyId();

      boolean isAdmin = ((ISecurityAccessHandler)austinContext.getSecurityContext()).isAdmin();
      // Catalogs the user may list: the object groups with the Catalog__list action are joined
      // with commas, and "-1" replaces an empty result. In each row of data, [1] is the catalog id
      // and [2] its name.
      String[][] data = CatalogMgr.getCtgAccessibleByCompany(austinContext, search_company_id,
              StringUtils.checkString(DelimitedStringTools.arrayListToDelim(((ISecurityAccessHandler)austinContext.getSecurityContext()).getObjectGroupsWithObjectAction(object_type_id), ","), "-1"), isAdmin);

      // Both arrays are one longer than data, so slot 0 can hold the -1 placeholder with an empty
      // label, which add_link() rejects.
      String[] catalog_ids_arr = new String [data.length + 1];
      String[] catalog_ids_names_arr = new String [data.length + 1];

      StringBuffer js_script = new StringBuffer(10000);
      js_script.append("<script langauge=\"javascript\">\n");
      js_script.append("var ctgAttrArray = new Array();\n");

      catalog_ids_arr[0] = "-1";
      catalog_ids_names_arr[0] = "";
      for (int i = 0; i < data.length; i++)
      {
           // For each catalog, the spec's primary key node name and id are stored as 'name#id'
           // under the catalog id. For example, catalog 12 with key node "sku" of id 7 gives
           // ctgAttrArray [12] = 'sku#7'. changeDropDownValues reads this to fill sel_dst_node
           // when a catalog is picked.
           int x = Integer.parseInt(data[i][1]);
           catalog_ids_arr[i+1] = x + "";
           catalog_ids_names_arr[i+1] = data[i][2];
           ISpec spec3 = ((ISpecDriven)austinContext.getCatalogMgr().getCatalogById(x)).getSpec();
           int primary_key_id = spec3.getPrimaryKeyAttribute();
           String primaryKeyName = spec3.getINode(primary_key_id).getName();
           js_script.append("ctgAttrArray ["+x+"] = '" + primaryKeyName + "#"+primary_key_id+"';\n");
      }
      js_script.append("</script>\n");

      out.println(js_script.toString());

      StringBuffer sb = new StringBuffer(1000);
      sb.append("onChange=\"changeDropDownValues(document.link_attr_form.sel_dst_ctg, document.link_attr_form.sel_dst_node, ctgAttrArray);\"");

      link_table_column_names[1] = UtilBean.dropDown(austinContext, "sel_dst_ctg", catalog_ids_arr, catalog_ids_names_arr, "", sb.toString());
      // The destination node list starts with a single placeholder until a catalog is chosen.
      link_table_column_names[2] = "<select name='sel_dst_node'><option value='-1'>Select a catalog first</option></select>";
      link_table_column_names[3] = "<center>" + UtilBean.getSubmitButtonJS(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
              "onclick='add_link() ; return false'", true)
        + "</center>";
      link_table_bean.addRow(link_table_column_names, null, false, user_body, "</form>");

      out.println(link_table_bean.displayTable() + "<br>");
  }
  else
  {
      // With no link nodes, an empty table reuses the detail table's column names and carries a
      // message naming the spec.
      TableBean link_table_bean = new TableBean(fuzaoRequest, austinContext, subMenu,
                    "Link Attributes for \"" + ctg.getName() + "\"", col_names.length, col_names, null, "");
      link_table_bean.setMsgIfEmpty("No node in the spec " + link_spec.getName() + " is marked as 'link'.");

      out.println(link_table_bean.displayTable() + "<br>");
  }

  // version summary, the first entry is skipped
  ArrayList ver_summary_list = austinContext.getCatalogMgr().getVersionSummaryForObject(ctg);
  if (ver_summary_list.size() > 1)
  {
      String[] ver_row = {"", "Date", "Type", "Name"};
      boolean[] sort_columns = {false, true, true, false, true};
      TableBean ver_table_bean = new TableBean(fuzaoRequest, austinContext, subMenu,
                    "Version Summary for \"" + ctg.getName() + "\"", ver_row.length, ver_row, null, "");
      ver_table_bean.setSortColumns(sort_columns);
      // The version table sits inside rename_version_form. Each row has a radio named radio_ver_id
      // and a text field new_version_name_<id>, which the rename branch reads back.
      out.println("<form method=post name=rename_version_form action='"+Tools.getURL(austinContext, subMenu)+"' onsubmit='return true;' >\n" +
           "<input type=hidden name=doit value=rename_version>\n" +
           bl.getIntoForm() +
           "<input type=hidden name=catalog_id value="+ctg.getId()+">\n");
      for (int i = 1; i < ver_summary_list.size(); i++)
      {
          GenCtgVerVersion ver_bean = (GenCtgVerVersion)ver_summary_list.get(i);
          ver_row[0] = "<input type=radio name=radio_ver_id value='" + ver_bean.getId() + "'" + " >";
          // The stored date is adjusted for display before formatting.
          ver_row[1] = austinContext.getDateContext().formatJava4DBDateTime(austinContext.getDateContext().addDateForDisplay(ver_bean.getDate()));
          // The stored type code is mapped back to its CtgVersionEnum for a readable label.
          ver_row[2] = ((austin.enum_.Enum)CtgVersionEnum.getEnumFromDbName(ver_bean.getType())).toString(austinContext);
          ver_row[3] = "<input type=text value=\"" + htmlAttr(StringUtils.checkString(ver_bean.getName(), "")) + "\" name=new_version_name_" + ver_bean.getId() + " size=30 maxlength=50>\n";
          ver_table_bean.addRow(ver_row);
      }
      out.println(ver_table_bean.displayTable());
      out.println("</form>");
      // Both buttons need a selected radio. Statistics opens the version statistics page in a
      // popup for that id.
      buttonList.addButton(UtilBean.getSubmitButtonJS(austinContext, austinContext.getMap(ResourceList.CATALOG_MAP_RENAME_VERSION),
              "rename this version tag", "onclick='submit_rename_version_form(); return false;'", true));
      buttonList.addButton(UtilBean.getSubmitButtonJS(austinContext, austinContext.getMap(ResourceList.CATALOG_MAP_STATISTICS),
              "show statistics for this version", "onclick='submit_statistics_form(); return false;'", true));
  }

                  }
                  else
                  {
                      // Shown instead of the whole catalog content when the attribute privilege
                      // check failed.
                      out.println(UtilBean.showResult(austinContext, "You do not have enough privileges to access this page."));
                  }


          out.write("\n\n");

      // Forms that leave this page carry bl2, so coming back lands on Catalog Detail with the same
      // doit, script name, type, catalog and version.
      BackLink forward = bl2;

      // The scroller shows the collected buttons; the list is also printed again in the table
      // below.
      out.println(austinContext.getGUIContext().getLook().getScroller(subMenu, buttonList));

    out.write("\n\n<table border=0 cellspacing=0 cellpadding=0>\n<tr>\n<td>\n");
    out.print( buttonList);
    // The user-defined-logs form opens the logs console for this catalog, identified by the
    // catalog container type and id.
    out.write("\n</td>\n\n<form method=post name=user_defined_logs_form action='");
    out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE));
    out.write("' onsubmit='return true'>\n  <input type=hidden name=doit value='edit'>\n  <input type=hidden name=udl_container_type value='");
    out.print( ContainerTypeEnum.CATALOG_ENUM.db);
    out.write("'>\n  <input type=hidden name=udl_container_id value='");
    out.print( catalog_id);
    out.write("'>\n  ");
    out.print( forward.getIntoForm());
    // spec_explore() fills specid and submits this form to the spec tree page.
    out.write("\n</form>\n\n<form method=post name=spec_explore_form action='");
    out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_SPEC_TREE));
    out.write("'>\n  <input type=hidden name=doit value='view'>\n  <input type=hidden name=specid value=''>\n  ");
    out.print( forward.getIntoForm());
    // category_tree_explore() fills ctr_id and submits this form to the hierarchy detail page.
    out.write("\n</form>\n\n<form method=post name=category_tree_explore_form action='");
    out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL));
    out.write("'>\n  <input type=hidden name=doit value='edit'>\n  <input type=hidden name=ctr_id value=\"\">\n  ");
    out.print( forward.getIntoForm());
    out.write("\n</form>\n\n<form method=post name=view_catalog_detail_form action='");
    out.print( Tools.getURL(austinContext, subMenu));
    out.write("'>\n  <input type=hidden name=catalog_id value=");
    out.print( catalog_id);
    out.write(">\n  ");
    out.print( bl.getIntoForm());
    // The delete forms post back to this page with an empty field that the scripts fill before
    // submitting.
    out.write("\n</form>\n\n<form method=post name=delete_attribute_form action='");
    out.print( Tools.getURL(austinContext, subMenu));
    out.write("'>\n  <input type=hidden name=doit value='delete_attribute'>\n  <input type=hidden name=catalog_id value=\"");
    out.print( catalog_id);
    out.write("\">\n  <input type=hidden name=attribute_name value=\"\">\n  ");
    out.print( bl.getIntoForm());
    out.write("\n</form>\n\n<form method=post name=delete_secondary_category_tree_form action='");
    out.print( Tools.getURL(austinContext, subMenu));
    out.write("'>\n  <input type=hidden name=doit value='delete_secondary_category_tree'>\n  <input type=hidden name=catalog_id value=\"");
    out.print( catalog_id);
    out.write("\">\n  <input type=hidden name=attribute_value value=\"\">\n  ");
    out.print( bl.getIntoForm());
    // set_display_attribute() fills sel_node before submitting.
    out.write("\n</form>\n\n<form method=post name=associate_catalog_display_attr_data_form action='");
    out.print( Tools.getURL(austinContext, subMenu));
    out.write("'>\n  <input type=hidden name=doit value=set_display_attribute>\n  <input type=hidden name=sel_node>\n  <input type=hidden name=catalog_id value=\"");
    out.print( catalog_id);
    out.write("\">\n  ");
    out.print( bl.getIntoForm());
    out.write("\n</form>\n\n\n<form method=post name=new_category_tree_form onsubmit='return true;' action='");
    out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CTR_CREATE));
    out.write("'>\n  <input type=hidden name=doit value='new'>\n  ");
    out.print( forward.getIntoForm());
    out.write("\n</form>\n\n");
    // The helper forms and scripts for the table, New Script, Edit Script and Set Script actions
    // must be present for the buttons built above to work.
    out.print(TableBean.displayForm(austinContext, fuzaoRequest, subMenu));
    out.write("\n\n");
    out.print( NewScriptWA.getFormAndJS(austinContext, forward));
    out.write("\n");
    out.print( EditScriptWA.getFormAndJS(austinContext, forward));
    out.write("\n");
    out.print( SetCatalogScriptWA.getFormAndJS(austinContext, bl));
    out.write("\n\n</tr></table>\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");
 }

    // Reached both after the full body and after an early exit from the pageBody block.
    austinContext.getPerfLog().end("Page::Body::"+austinContext.getPageURL(subMenu));

    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  // A timing failure is only printed, so the page still ends normally.
  try {
    at.stop();
        out.println("sPerformance += \"[Server (ms): " + at.getDiff()+"]\";");
        // The server time measured for this request is recorded for this page id.
        AustinPerformance.update(subMenu, at.getDiff());
  } catch (Throwable t) {
      t.printStackTrace();
  }
 
    out.write("\n// alert(sPerformance);\n</script>\n\n");
    out.println(austinContext.getGUIContext().getLook().displayBottomRow(subMenu));
    out.write("       \n\n</body>\n</html>\n");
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
   } catch (Throwable pageError) {
      // send the browser to the static error page, or show the stack trace when configured
      String errorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
          Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
          "</script>\n";
      // Exceptions other than AustinException are also logged. The stack trace replaces the
      // redirect only when "exception_visible" is "true" and the user is Austin; otherwise the top
      // window is sent to the static error page.
      try {
        if (!(pageError instanceof AustinException)) {
          Logger.getLogger("jsp.footer").error("Not an AustinException", pageError);
        }
        if ("true".equals(Configuration.getValue("exception_visible", "")) && austinContext.isAustin()) {
          CharArrayWriter caw = new CharArrayWriter(1000);
          PrintWriter pw = new PrintWriter(caw);
          pageError.printStackTrace(pw);
          errorScript = UtilBean.showError(austinContext, caw.toString());
          pw.close();
        }
      } catch (Throwable ignored) {
      } finally {
        // Printed in the finally block, so a failure while building the trace still leaves the
        // redirect script in the page.
        out.println(errorScript);
      }
   } finally {
      // The perf log is closed and dumped in its own transaction and committed. If that fails, it
      // is rolled back and logged. The context is cleaned up both before and after, so the request
      // leaves no open work.
      try {
        austinContext.getDBContext().cleanUp();
        austinContext.getPerfLog().end("Page::"+austinContext.getPageURL(subMenu));
        austinContext.getDBContext().useTransaction();
        austinContext.getPerfLog().dump();
        austinContext.getDBContext().commit();
      } catch (Throwable t) {
        austinContext.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback",t);
      } finally {
        austinContext.getDBContext().cleanUp();
      }
      // Matches the registration at the start of the page body.
      FuzaoThread.unregisterThread();
   }

      // forward to a page requested during processing, if any
      if (null == austinContext || null == austinContext.getGUIContext() || !austinContext.getGUIContext().isJSPForwardSet())
      {
    // No forward requested: only trailing newlines are written.
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n");
    out.write("\n");
      }
      else
      {
          // Forward parameters are appended as a query string, the first with "?" and the rest
          // with "&", in the map's iteration order. For example, {a=1, b=2} can give "?a=1&b=2".
          StringBuffer forward_params = new StringBuffer("");
          HashMap jspForwardParams = austinContext.getGUIContext().getJSPForwardParams();
          if (null != jspForwardParams && jspForwardParams.size() > 0)
          {
              int param_count = 0;
              Iterator param_it = jspForwardParams.entrySet().iterator();
              while (param_it.hasNext())
              {
                  Map.Entry entry = (Map.Entry) param_it.next();
                  String key = (String) entry.getKey();
                  String value = (String) entry.getValue();
                  if (param_count == 0)
                  {
                      forward_params.append("?" + key + "=" + value + "");
                  }
                  else
                  {
                      forward_params.append("&" + key + "=" + value + "");
                  }
                  param_count++;
              }
          }
          // The buffered page is discarded so the forward can take over the response.
          out.clear();
          pageContext.forward(austinContext.getGUIContext().getJSPForwardURL() + forward_params.toString());
      }
    }

        } catch (Exception ex) {
          // The buffer is cleared before the container's error handling runs, so a partial page is
          // not mixed with the error output.
          if (out != null && out.getBufferSize() != 0) {
            out.clearBuffer();
          }
          if (pageContext != null) {
            pageContext.handlePageException(ex);
          }
        } catch (Error error) {
          // Errors pass through unchanged; any other Throwable is wrapped in a ServletException.
          throw error;
        } catch (Throwable throwable) {
          throw new ServletException(throwable);
        } finally {
          // The writer is always flushed and the page context released, whether the request
          // succeeded or failed.
          if (out instanceof JspWriterImpl) {
            ((JspWriterImpl) out).flush();
          }
          if (_jspxFactory != null) {
            _jspxFactory.releasePageContext(pageContext);
          }
        }
      }
}
