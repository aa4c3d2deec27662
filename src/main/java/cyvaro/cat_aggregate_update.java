/*
 * Serves the catalog Mass Update page as a servlet. It makes sure the session holds an
 * AustinContext, sends unauthenticated users to the login page and checks page access. It then
 * writes the shared header, breadcrumb path and session-timeout script, and drives a four-step
 * selection wizard: catalog, item selection, script, input parameters. When the wizard is complete
 * and the user may modify the catalog, it inserts a scheduled job carrying the chosen ids and
 * paths, and links to that job's details page. Failures in the body redirect the browser to a
 * static error page. A finally block closes and commits the performance log, and afterwards any
 * forward URL recorded in the GUI context is followed.
 */
package cyvaro;

import austin.austinBeans.CatalogBean;
import austin.austinBeans.DocBean;
import austin.austinBeans.InputParamsDocBean;
import austin.austinBeans.ScriptBean;
import austin.austinBeans.SelectionBean;
import austin.logger.Logger;
import austin.util.common.Attributes;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.interfaces.ICatalog;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.ISpec;
import trigo_element.interfaces.ISpecDriven;
import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.Job;

/**
 * One shared instance serves all requests, so per-request state lives in locals and the
 * session-scoped context, never in fields, apart from the init flag.
 */
public class cat_aggregate_update extends org.apache.jasper.runtime.HttpJspBase
{
    /**
     * Page resource id used as the key for every page-scoped lookup below: URL, page id, menu,
     * title, access flags, activity logging and timing statistics.
     */
    static int subMenu = austin.locale.ResourceList.PAGE_OBJ_CAT_AGGREGATE_UPDATE;

  private boolean _jspx_inited = false;

  /**
   * Synchronized so that concurrent first requests set the flag once. Setting the flag is its only
   * effect.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Handles one request end to end. The outer catch passes any Exception to handlePageException,
   * and the outer finally always flushes the writer and releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // Provisional content type. It is replaced later with the configured charset once the cache
      // headers are set.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments request a session, an 8192-byte buffer and autoflush. The buffer lets the login
      // and forward branches call out.clear() before forwarding, which works only while nothing
      // has been flushed to the client.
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

    // Marks the response as uncacheable, since the page content depends on session state and on
    // the wizard's current step.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
 response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE); 
      out.write("\n");

  austin.context.AustinContext ctx = null;
  // Locks on the session so two concurrent requests from one user cannot each create a context;
  // the first one stored is the one every later request sees.
  synchronized(session)
   {
     ctx = (austin.context.AustinContext)pageContext.getAttribute("ctx",  PageContext.SESSION_SCOPE);

     if(null == ctx)
     {
       try
       {
          // Instantiated reflectively through this class's loader. Any failure is rethrown as a
          // ServletException naming the class.
          ctx = (austin.context.AustinContext)

                        java.beans.Beans.instantiate(this.getClass().getClassLoader(),
                                                             "austin.context.AustinContext");
        } catch(java.lang.Exception exception) {
          throw new javax.servlet.ServletException(" Cannot create bean of class " +
                             "austin.context.AustinContext"
                             , exception);
        }

        pageContext.setAttribute("ctx", ctx, javax.servlet.jsp.PageContext.SESSION_SCOPE);
     }
  }
  out.write("\n");

      // Unauthenticated users get the validated request URI saved as the forward target, so they
      // can return to this page after logging in. The buffer is then cleared, the request is
      // forwarded to the login page, and the return skips everything below except the outer
      // finally.
      if(!((austin.security.interfaces.ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
      {
         javax.servlet.http.HttpServletRequest sreq = new austin.appsvr.current.context.FuzaoRequest(request);
         String sURL = ctx.getGUIContext().validateGotoURL(sreq.getRequestURI());
         ctx.getGUIContext().setJSPForwardURL(sURL);

         out.write("\n");
         out.clear();

         pageContext.forward(austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
         return;
      }

    try
    {
          // Registers this page with the current thread. The inner finally undoes it with
          // unregisterThread, so every path that reaches this point unregisters.
          austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

          austin.appsvr.current.context.FuzaoRequest req = new austin.appsvr.current.context.FuzaoRequest(request);

           // clear the performance log
         ctx.getPerfLog().reset();
         // Starts the whole-page timer. It is ended in the inner finally just before the log is
         // dumped.
         ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

          int trgCmpId;
          // The leading false terms are no-ops, and && binds tighter than ||. The flag is true
          // only when the page is neither the no-privilege nor the sign-out page, the user lacks
          // the "<pageId>__view" action (for id X, "X__view"), and the page is not one of the
          // listed exempt pages.
          boolean authErr =  false
                     || (false
                         || (subMenu != austin.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                         && (subMenu != austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT)
                         )
                     && !((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess( austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                     && (false
                         || (subMenu != austin.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                         && (subMenu != austin.locale.ResourceList.PAGE_OBJ_RENDERER)

                         && (subMenu != austin.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                         && (subMenu != austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT)
                         );


          // Pages flagged as restricted to ctx.isAustin() users fail for any user for whom
          // isAustin() is false.
          boolean austinOnlyErr =  ctx.getPageAustinOnlyFlag(subMenu)
                                                      && !ctx.isAustin();

          if( false
                 || authErr
                 || austinOnlyErr
             )
          {
             // handle permission problems
            if(0 != ctx.getPageId(subMenu).indexOf("HELP_"))
            {
               ctx.setValid(false);
            }
          }

          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          // Target company. It goes into the activity log record when ctx.isAustin() is true.
          trgCmpId = ctx.getCompanyId();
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

  out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
  out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
  AustinTimer timer = new AustinTimer();

  // Splits the optional locale parameter on underscores. "en_US_WIN" gives language en, country
  // US, variant WIN; "fr" gives fr with an empty country and variant; an empty value gives no
  // tokens, so all three stay empty. Tokens after the third are ignored.
  if (null != req.getParameter("locale"))
  {
 	String sLocale = req.getParameter("locale");
 	String sLanguage = "";
 	String sScountry = "";
 	String sVariant = "";
 	java.util.StringTokenizer sTokenizer = new java.util.StringTokenizer(sLocale,"_");
 	if (sTokenizer.hasMoreTokens())
 	{
 		sLanguage = sTokenizer.nextToken();
 		if (sTokenizer.hasMoreTokens())
 		{
 			sScountry = sTokenizer.nextToken();
 			if (sTokenizer.hasMoreTokens())
 				sVariant = sTokenizer.nextToken();
 		}
 	}
 	java.util.Locale locale = new java.util.Locale(sLanguage,sScountry,sVariant);
 	ctx.getLocaleContext().setLocale(locale);

  }

  // Only bit 0 of the user's log flag enables activity logging. A flag of 3 logs (3 & 1 = 1),
  // while a flag of 2 does not (2 & 1 = 0).
  if((1 & ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
  {
    austin.gendb.GenSecLogUseractivity log_rec;
    int    user_id;

    user_id = ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getUserId();

    // The company recorded is the target company for isAustin() users and the user's own company
    // for everyone else, together with the page id and the current time.
    log_rec = new austin.gendb.GenSecLogUseractivity
                  (user_id,
                  (ctx.isAustin()) ? (trgCmpId) : (((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getCompanyId() ),
                  subMenu,
                  new java.util.Date());

     austin.gendb.GenSecLogUseractivityTable.insert(ctx, log_rec);
  }

           ctx.getLocalContext().setPage(subMenu);


           ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

          // Rebuilds the look from the request before the header calls getLook() for the
          // stylesheet, so a requested look applies on this same response.
          if(null != req.getParameter("display_look"))
          {
            ctx.getGUIContext().buildLook( req.getParameter("display_look"));
          }
          out.write("\n\n\n<html>\n<head>\n<title>");
          out.print(austin.menu.Tools.displayTitle(ctx, subMenu));
          out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
          out.print(austin.util.Const.CHARSET_VALUE);
          out.write("\">\n\n");
          out.print(austin.jspTools.UtilBean.getHeadFont());
          out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
          out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
          out.write("\n\n");
          out.print(ctx.getGUIContext().getLook().getStyleSheet());
          out.write("\n\n");
          out.print(austin.jspTools.UtilBean.getAppFont(ctx));
          out.write("\n\n");

// Session length in seconds, read from configuration with 1800 passed to checkInt as the fallback.
int iTimeout = austin.util.StringUtils.checkInt(
                austin.util.Configuration.getValue("max_inactive_interval"),
                1800);
// The warning comes one sixth of the timeout before expiry. With 1800 s the warning is 300 s, so
// the script below waits (1800 - 300) * 1000 = 1,500,000 ms and tells the user "5 minutes".
int iWarningTimeout = iTimeout / 6;

          // Emits two client-side timers that both wait the same delay since the last post. The
          // IE4 one submits a hidden-iframe form; the other opens a small popup that confirms and
          // submits. Each rearms itself for the remaining time if a post happened in between.
          out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print((iTimeout - iWarningTimeout) * 1000);
          out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
          out.print(iWarningTimeout / 60);
          out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((iTimeout - iWarningTimeout) * 1000);
          out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((iTimeout - iWarningTimeout) * 1000);
          out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print((iTimeout - iWarningTimeout) * 1000);
          out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
          out.print(iWarningTimeout / 60);
          out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((iTimeout - iWarningTimeout) * 1000);
          out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((iTimeout - iWarningTimeout) * 1000);
          out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((iTimeout - iWarningTimeout) * 1000);
          out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((iTimeout - iWarningTimeout) * 1000);
          out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
          out.print(austin.jspTools.UtilBean.getToolbarPos(ctx));
          out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
          out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

          // The breadcrumb is built from the current menu upward. The current page is plain, bold
          // and 100% wide, and each ancestor is prepended as a link plus a separator image.
          java.lang.StringBuffer buff = new java.lang.StringBuffer();
          java.lang.StringBuffer path = new java.lang.StringBuffer();

          austin.menu.TopMenu2 t = ctx.getMenu(subMenu);

          austin.menu.interfaces.IColorScheme menu_color_scheme =
            ctx.getGUIContext().getColorScheme(t.getColorSchemeName());

          String sMain;
          buff.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
          path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
          path.append("<b><font color='#111111'>");
          path.append(t.getMainPageName(ctx));
          path.append("</font></b></td>");

          // Example with menu C under B under root A: the walk starts with "C", prepends linked B
          // to give "B sep C", then reaches the root A. The root has no parent, so its plain name
          // is used, giving "A sep B sep C".
          while(null != t.getParentMenu())
          {
            t = t.getParentMenu();


            if(null == t.getParentMenu())
            {
               sMain = t.getName();
            }
            else
            {
               sMain = t.getMainPageName(ctx);
            }
            // Keeps the path built so far so that the new ancestor cell can be written in front of
            // it.
            java.lang.StringBuffer tmp = path;
            path = new java.lang.StringBuffer();
            path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
            path.append(ctx.getPageURL(t.getMainPageId()));
            path.append("'><b><font color='#111111'>");
            path.append(sMain);
            path.append("</font></b></a></td>");

            path.append("<td valign='middle'>" + menu_color_scheme.getSeparatorImgTag(ctx) + "</td>");

            path.append(tmp);
          }

          buff.append(path);
          buff.append("</tr></table>");
          out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n");
          out.write("\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

          // For pages that allow bookmarking, the script adds a link for this page to the left
          // frame's LastVisitedModule, provided the nested frames exist. The HTML is escaped with
          // escapeForJS because it is embedded inside a quoted JavaScript string.
          if(ctx.getPageAddFlag(subMenu))
          {
            java.lang.String s = "<a class=popupMenu target=rightframe href=\"" +
                                 ctx.getPageURL(subMenu) +
                                 "\">" +
                                 "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\"" +
                                 " onMouseOut=this.style.backgroundColor=\"\">" +
                                 ctx.getPageTitle(subMenu) +
                                 "</td></a>";

            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            out.print(austin.util.StringUtils.escapeForJS(s));
            out.write("');\n           }\n        }\n    }\n");

          }
          // Writes the breadcrumb into the parent document's path_of_active_page element when one
          // exists.
          out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
          out.print(buff.toString());
          out.write("\";\n    }\n}\n\n</script>\n\n");

          ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

          ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

          // Shows the privilege warning, then resets the context to valid so the next request is
          // checked afresh.
          if(!ctx.isValid())
          {
            out.println(ctx.getGUIContext().getLook().startParagraph(
                               subMenu,
                               "Warning",
                               -1));

        out.println("You do not have privilege to access this page.<br>");
              out.println(ctx.getGUIContext().getLook().endParagraph());
              ctx.setValid(true);
          }
          else
          {
          // begin page content
          out.write("\n");
              // Client helper that puts a schedule id into schedule_information_form and submits
              // it.
              out.write("\n\n    <script language=\"JavaScript\">\nfunction submit_schedule_information_form(id)\n{\n    var f = document.schedule_information_form;\n    f.sch_id.value = id;\n    f.submit();\n    return true;\n}\n</script>\n\n");


    // The selection, catalog, spec, script and parameter beans come from SessionBeanBasket, which
    // keeps the wizard's choices across requests.
    SelectionBean selection_bean = austin.util.SessionBeanBasket.getSelectionBean(ctx);

    CatalogBean catBean = austin.util.SessionBeanBasket.getCtg(ctx);
    ICatalog ctg = catBean.getBean();

    austin.util.SessionBeanBasket.getPkSpec(ctx);
    ISpec spec;

    austin.util.StringUtils.checkString(req.getParameter("doit"), "-1");

    // Casting a null catalog is legal in Java, so the spec is fetched only after a catalog has
    // been chosen and otherwise stays null.
    ISpecDriven content = (ISpecDriven)ctg;

    spec = null;

    if(null != ctg)
    {
      spec = content.getSpec();
    }

    Object security_object;

    // Security object for the Catalog__modify_items action, handed to the catalog selector.
    security_object = ((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(
               austin.security.ObjectActionInfo.Catalog__modify_items);


    ScriptBean script = austin.util.SessionBeanBasket.getScriptBean(ctx, 16);

    InputParamsDocBean params_doc;
    params_doc = austin.util.SessionBeanBasket.getInputParamsDocBean(ctx);

    austin.selectBeans.SelectCtg select_ctg = new austin.selectBeans.SelectCtg(ctx, catBean, security_object);
    austin.selectBeans.SelectCtgSelection select_selection = new austin.selectBeans.SelectCtgSelection(ctx, catBean, selection_bean);

    austin.selectBeans.SelectScript select_script =
        new austin.selectBeans.SelectScript(ctx, script, 1);

    austin.selectBeans.SelectScriptInputParamsValues select_input_params =
        new austin.selectBeans.SelectScriptInputParamsValues(ctx, params_doc);

    // Once both a catalog and its spec are known, the script selector is switched to
    // aggregate-update mode using the catalog name and the spec id as a string.
    if(null != ctg && null != spec)
    {
      select_script.setAggregateUpdateMode(((INamed)ctg).getName(), spec.getId() + "");
    }

    // The order of this array is the wizard's step order. The last element, the input-parameter
    // step, is the one hidden below when the chosen script needs no parameters.
    austin.selectBeans.ISelectBean[] select_beans = {
                                                     select_ctg,
                                                     select_selection,
                                                     select_script,
                                                     select_input_params
                                                    };

    // set buttons
    austin.util.ButtonList buttons = new austin.util.ButtonList();

    // The back link is built from this request, registered as a button, and given an entry that
    // returns to this page.
    austin.selectBeans.BackLink backLink = new austin.selectBeans.BackLink(req);
    buttons.addButton(ctx, backLink);
    backLink.addNewLink(austin.menu.Tools.getURL(ctx,subMenu), "Mass Update","");


    austin.selectBeans.SelectBeanManager selectBeans= new austin.selectBeans.SelectBeanManager(ctx,
                                    req,
                                    subMenu,
                                    " Mass Update",
                                    "",
                                    false,
                                    select_beans);

  // bind the input parameters document to the selected script
  if(selectBeans.isBeanSelected(select_script))
  {
      // Binds the parameter document to the chosen script so that the input-parameter step edits
      // that script's parameters.
      params_doc.setForScript(ctx, script);
  }

  if( !script.needInputParameters())
  {
      selectBeans.hideBean(select_beans.length-1);
  }

  // Re-reads the catalog after the SelectBeanManager has processed the request, so it reflects a
  // choice made on this request.
  ICatalog cCat = catBean.getBean();

  // check the action permissions
   boolean actionPermission = true;

   // Permission is checked only once an item selection has been made. Before that,
   // actionPermission stays true and the wizard renders. After that, it needs access to
   // Catalog__modify_items on the catalog's object group and a modifiable catalog.
   if(selectBeans.isBeanSelected(select_selection))
   {
       int objGroupId = ((IContainer)cCat).getObjectGroupId();

       // Check the security - if the user is allowed to modify any items in this catalog


           if(((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                   austin.security.ObjectActionInfo.Catalog__modify_items,
                   objGroupId))
           {
              actionPermission = cCat.isModifiable();
           }
           else
           {
              actionPermission = false;
           }
       }



   if(!actionPermission)
   {
        out.println(austin.jspTools.UtilBean.showResult(ctx,"You do not have enough privileges to perform the " +
                    "aggregate update operation on the catalog " +
                    "(" + ((INamed)cCat).getName() + ")."));
   }
   else
   {
    // Renders every wizard step, with the current step taking input.
    out.println(selectBeans.render(subMenu,
                                   "Mass Update",
                                   " This screen allows you to change a particular attribute for any part of a catalog. <br>  You choose a catalog, then a group of items (or the whole catalog) you want to modify. Then choose the attribute to change and then choose a value to set it to." ));


  // && binds tighter than ||. The job is created either once the sequence has moved past the last
  // step, or at the last step when the script needs no input parameters.
  if(selectBeans.isCurrentSequence(select_beans.length + 1) // all done
      || selectBeans.isCurrentSequence(select_beans.length)  // last script selected
          && !script.needInputParameters() // no input parameters needed, nothing to set up
    )
{
    try
    {
      // The selection's id, the catalog id, both document paths, the user and the effective
      // company are passed to the job as string-keyed attributes.
      int key_fields_id = selection_bean.getBean().getId();
      int user_id       = ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getUserId();

      String script_path = ((DocBean)script).getPath();
      String params_path = ((DocBean)params_doc).getPath();

      austin.enum_.gen.ExecutableEnum enColAttributes = austin.enum_.gen.ExecutableEnum.AGGREGATEUPDATEITEMS_ENUM;

      Attributes atrAgregateAttributes = new Attributes();
      atrAgregateAttributes.addToValues("eff_comp_id", Integer.toString(((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getEffCmpId()));
      atrAgregateAttributes.addToValues("catalog_id", ((IUnique)cCat).getId());
      atrAgregateAttributes.addToValues("sel_id", key_fields_id);
      atrAgregateAttributes.addToValues("scriptPath", script_path);
      atrAgregateAttributes.addToValues("user_id", Integer.toString(user_id));
      atrAgregateAttributes.addToValues("params_path", params_path);

      // Creates the Mass Update job with an HTML description naming the catalog and script path,
      // then persists it with insertToDb. Its job id is read back through GenSchScjJob.
      Job scheduledJob = new Job(ctx,
                          enColAttributes,
                          "Mass Update catalog <b>" + ((INamed)cCat).getName() +
                            "</b> using <b><i>" + script_path + "</i></b>",
                          user_id,
                          ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getEffCmpId(),
                          atrAgregateAttributes,
                          'R');
        scheduledJob.insertToDb();

        if (null != scheduledJob)
        {
          new austin.web.webactions.gen.ViewJobInforationWA(ctx,
                                            ((austin.gendb.GenSchScjJob)scheduledJob).getJobId());

          String sJobId = "" + ((austin.gendb.GenSchScjJob)scheduledJob).getJobId();

          // Button script that navigates the parent window to the job details page with job_id set
          // to the new job's id.
          String viewJobsInformationHTML =
              austin.jspTools.UtilBean.getSubmitButtonJS(ctx,
                                                     ctx.getImage(austin.locale.ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_COMPARE_SCHEDULES),
                                                     "onClick=\"parent.location='" + austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_JOB_DETAILS) + "?job_id=" + sJobId + "'; return false;\"",
                                                     true);

          out.println(austin.jspTools.UtilBean.showResult(ctx," A new Mass Update has been created for you. Please click the following button " + viewJobsInformationHTML + " to create a schedule for it."));
                }

    }
    catch(Exception e)
    {
          // Any failure while building or inserting the job is shown as an error message with the
          // exception, and the rest of the page still renders.
          out.println(austin.jspTools.UtilBean.showError(ctx,"There was an error executing the update.  Please contact Brightfield for assistance.", e));
    }
}


     }

    // Writes the job information form and its script, then the scroller holding the buttons built
    // above.
    out.println(austin.web.webactions.gen.ViewJobInforationWA.getFormAndJS(ctx, backLink));
    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));

          out.write("\n\n");
           out.print(buttons); 
          out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

          }  //if valid

          // Ends the body timer that was started after the header.
          ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

          // The client-side script measures the time since page start. The server part appends the
          // timer's elapsed value and records it per page in AustinPerformance. Any Throwable
          // there is only printed, so timing can never break the page.
          out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");


      try
      {
         timer.stop();
            out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
            AustinPerformance.update(subMenu, timer.getDiff());
      }
      catch (java.lang.Throwable ex)
      {
        ex.printStackTrace();
      }


      out.write("\n// alert(sPerformance);\n</script>\n\n");

    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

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
    catch (Throwable ex)
    {
          // By default the error response is a script that redirects the top window to the static
          // error page.
          String endScript = "<script language=\"JavaScript\">\n" +
              "top.document.location.href = \"" +
                  austin.menu.Tools.getURL(ctx, austin.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
              "</script>\n";

    try
    {
      // Exceptions that are not AustinException are logged before the response is built.
      if(!(ex instanceof austin.error.AustinException))
      {
            Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
      }

      // When the exception_visible configuration value is "true" and ctx.isAustin() is true, the
      // redirect is replaced by the stack trace rendered as an error. Any failure while building
      // it is swallowed, and the finally prints whichever script was last assigned.
      if("true".equals(austin.util.Configuration.getValue("exception_visible", ""))
         && ctx.isAustin())
      {
        java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
        java.io.PrintWriter pw = new java.io.PrintWriter(cw);
        ex.printStackTrace(pw);
        endScript = austin.jspTools.UtilBean.showError(ctx, cw.toString());
        pw.close();
      }
    }
    catch(Throwable ex_instance)
    {
    }
    finally
    {
       out.println(endScript);
    }
    }
    finally
    {
      try
      {
        // Releases database resources, ends the page timer, then dumps the performance log inside
        // its own transaction and commits it. If any of that fails it rolls back and logs, and
        // cleanUp runs again in every case.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    }
    catch(Throwable ex)
    {
         ctx.getDBContext().rollback();
         ex.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
    }
    finally
      {
       ctx.getDBContext().cleanUp();
      }

       // Pairs with registerJSP and runs whether the page succeeded or failed.
       austin.util.FuzaoThread.unregisterThread();
    }



    // see if there is a forward to make
    if(null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet())
    {

	   out.write("\n");
      out.write("\n");
      out.write("\n");
      return;
    }

      String addParam = new String("");
      java.util.HashMap params = ctx.getGUIContext().getJSPForwardParams();

      // Builds a query string from the forward parameters: the first entry gets "?" and the rest
      // get "&", so {a=1, b=2} becomes "?a=1&b=2". HashMap order decides which key comes first,
      // and values are appended unchanged.
      if (null != params &&
          params.size() > 0)
      {
        int i=0;
        for (java.util.Iterator iterator = params.entrySet().iterator(); iterator.hasNext();) {
		        java.util.Map.Entry param = (java.util.Map.Entry)iterator.next();
            String key = (String)param.getKey();
            String value = (String)param.getValue();
            if (i == 0)
              addParam = addParam + new String("?" + key + "=" + value + "");
            else
              addParam = addParam + new String("&" + key + "=" + value + "");
            i++;
        }
      }

      // Discards buffered page output so that the forward can take over the response.
      out.clear();

      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + addParam.toString());
    }
    catch (Exception ex)
    {
        // Clears any buffered output before delegating the exception to the page context's error
        // handling.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ex);
    }
    finally
    {
      // Flushes the buffered writer and returns the page context to the factory on every path,
      // including the early login return.
      if (out instanceof JspWriterImpl)
        ((JspWriterImpl)out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
