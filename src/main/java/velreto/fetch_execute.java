/*
 * Serves the page that imports an uploaded company environment file by scheduling an import job
 * for it. _jspService sets up the page context and fetches or creates the session-scoped
 * AustinContext. If the security context is not valid, it forwards to the login page; otherwise it
 * checks view rights and renders the header, a session-timeout script and a breadcrumb path. It
 * then passes the request to UploadHandler and, when an upload was processed, stores an immediate
 * import Job and shows a message linking to the stored file and the schedule. A finally block
 * closes the performance log, commits or rolls back the context's database work and unregisters
 * the thread, after which a forward URL set on the GUI context is followed.
 */
package velreto;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.ExecutableEnum;
import austin.enum_.gen.ScheduleTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSchSchSchedule;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.screen.UploadHandler;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.util.Date;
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
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

import trigo_scheduler.common.Job;
import trigo_scheduler.common.Schedule;

/**
 *  JSP page that imports an uploaded company environment.
 *  The uploaded file is handed to a new immediately scheduled
 *  import job.
 */
public class fetch_execute extends org.apache.jasper.runtime.HttpJspBase
{
    /**
     * Page identifier from ResourceList that drives every per-page lookup below: URL, page id,
     * rights check, menu, activity log and performance statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_FETCH_EXECUTE;

    /**
     * Guards _jspx_init so its body runs once per servlet instance; the body only sets this flag.
     */
    private boolean _jspx_inited = false;

    public fetch_execute()
    {
    }


    /**
     * Synchronized so that concurrent first requests switch the flag under one lock.
     */
    public final synchronized void _jspx_init() throws JasperException
    {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }


    /**
     * Handles one request; the session-scoped AustinContext carries user, locale, GUI and database
     * state across requests of the same session.
     */
    public void _jspService(
        HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException
    {

        JspFactory       _jspx_factory = null;
        PageContext      pageContext = null;
        fetch_execute page = this;
        JspWriter        out = null;

        try {
            _jspx_init();
            _jspx_factory = JspFactory.getDefaultFactory();
            // Provisional content type; the call below that uses Const.CHARSET_VALUE replaces it
            // while the response is still uncommitted.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error page, session required, an 8192-byte buffer with autoflush. The
            // buffer is what lets out.clear() before a forward discard text already written.
            pageContext = _jspx_factory.getPageContext(this, request, response,
            			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            HttpSession session = pageContext.getSession();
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

    // The three headers stop browsers and proxies from caching the page, so every visit reaches
    // the server and reruns the upload handling.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");
 response.setContentType("text/html; charset="
                + Const.CHARSET_VALUE);
out.write("\n");

            AustinContext ctx = null;
            boolean _jspx_specialCreation = false;
            // Locking on the session stops two parallel requests of one session from each creating
            // and storing their own AustinContext.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    _jspx_specialCreation = true;
                    try {
                        // Beans.instantiate builds the context through this class's loader; a
                        // failure becomes a ServletException carrying the cause.
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    }
                    catch (Exception e) {
                        throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
out.write("\n");


            // Unauthenticated users are sent to the login page before any rights check, logging or
            // output beyond blank lines takes place.
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
            {
                HttpServletRequest request2 = new FuzaoRequest(request);
                // The requested URI, after validation by the GUI context, is stored as the
                // context's forward URL before control leaves for the login page.
                String urlGoto = ctx.getGUIContext().validateGotoURL(request2.getRequestURI());
                ctx.getGUIContext().setJSPForwardURL(urlGoto);
                out.write("\n");
                // Discards the buffered blank lines; forwarding needs an uncommitted response.
                out.clear();
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }

            try {
                // Registered here and always unregistered in the outer finally block via
                // FuzaoThread.unregisterThread.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                FuzaoRequest req = new FuzaoRequest(request);
                // Resets the per-request performance log; the "Page::" section opened next is
                // closed in the finally block right before the log is dumped.
                ctx.getPerfLog().reset();

                // Logging
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // actual rights check for subMenu
                boolean noViewAccess = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                    && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                    && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                        ObjectActionInfo.getObjectActionId(
                            ctx.getPageId(subMenu) + "__view"))
                    && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                    && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
                    && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                    && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));
                // True when the page is flagged as Austin-only and the current user is not an
                // Austin user.
                boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
                // Page ids that start with "HELP_" (indexOf returns 0) are exempt. Any other page
                // that fails the check marks the context invalid, and the body later shows a
                // warning in place of the upload handling.
                if ((noViewAccess || austinOnly)
                    && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                    ctx.setValid(false);

                // needed by menu functions
                ctx.getGUIContext().setCurrentSubMenu(subMenu);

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
 AustinTimer pageTimerServ = new AustinTimer();

			    // An optional locale parameter is split on underscores into language, country and
			    // variant. For example "de_CH" gives ("de", "CH", ""), "en" gives ("en", "", ""),
			    // and tokens after the third are ignored.
			    if (null != req.getParameter("locale"))
                {
                    String strLocale = req.getParameter("locale");
                    String strLanguage = "";
                    String strCountry = "";
                    String strVariant = "";

                    StringTokenizer st = new StringTokenizer(strLocale, "_");
		            if (st.hasMoreTokens())
		            {
		                strLanguage = st.nextToken();

		                if (st.hasMoreTokens())
		                {
		                    strCountry = st.nextToken();

		                    if (st.hasMoreTokens())
		                        strVariant = st.nextToken();
		                }
		            }

			        Locale locale = new Locale(strLanguage, strCountry, strVariant);
			        // Stored in the session context, so the chosen locale also holds for later
			        // pages.
			        ctx.getLocaleContext().setLocale(locale);
		        }

                // Logging
                if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
                {
                    int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
                    // Austin users are logged under the context's company id, other users under
                    // the company id from their own user data.
                    int companyId = ctx.isAustin()
                        ? ctx.getCompanyId()
                        : ((IUserData)ctx.getSecurityContext()).getCompanyId();

                    GenSecLogUseractivityTable.insert(ctx,
                        new GenSecLogUseractivity(userId, companyId, subMenu, new Date()));
                }

                ctx.getLocalContext().setPage(subMenu);

 ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
 // A display_look parameter rebuilds the look before the header asks it for a style sheet.
 if (null != req.getParameter("display_look")) {
                    ctx.getGUIContext().buildLook(req.getParameter("display_look"));
                } out.write("\n\n\n<html>\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n\n");

                    // the user is asked to reset the session warnLead seconds
                    // before max_inactive_interval runs out
                    int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800 /* i.e. 1/2 h */);
                    int warnLead = maxInactiveInterval / 6;

                    // the script resets the session through a hidden frame on IE4,
                    // otherwise through a popup window


out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// Both client functions fire only if the elapsed time since the last post has reached this
// threshold; otherwise they reschedule for the remaining difference.
out.print( (maxInactiveInterval - warnLead) * 1000 );
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print( warnLead / 60 );
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - warnLead) * 1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - warnLead) * 1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval - warnLead) * 1000 );
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print( warnLead / 60 );
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - warnLead) * 1000 );
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - warnLead) * 1000 );
// The IE4 branch submits a hidden form into an invisible iframe. The other branch writes the
// confirm prompt and form into a small popup that re-arms the timer through its opener.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - warnLead) * 1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - warnLead) * 1000 );
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                  // build paths that will be displayed
                  StringBuffer pathOfActivePageSb = new StringBuffer();
                  // Holds the breadcrumb cells. Each pass of the loop below wraps the cells built
                  // so far by prepending a linked ancestor and a separator.
                  StringBuffer pathOfActivePageSbProt = new StringBuffer();

                  TopMenu2 tm = ctx.getMenu(subMenu);
                  // The menu's color scheme supplies the separator image placed between breadcrumb
                  // entries.
                  IColorScheme menuColorScheme = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());

                  pathOfActivePageSb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

                  // The current page is the last cell, shown in bold and not as a link, and takes
                  // the remaining width.
                  pathOfActivePageSbProt.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                  pathOfActivePageSbProt.append("<b><font color='#111111'>");
                  pathOfActivePageSbProt.append(tm.getMainPageName(ctx));
                  pathOfActivePageSbProt.append("</font></b></td>");
                  String mainMenuName;
                  // Walks up to the root menu. For a page C under B under A, the result reads A
                  // link, separator, B link, separator, C. Only the topmost ancestor is labelled
                  // with getName; intermediate ancestors use their main page name.
                  while (null != tm.getParentMenu())
                  {
                      tm = tm.getParentMenu();
                      if (null == tm.getParentMenu())
                      {
                          mainMenuName = tm.getName();
                      }
                      else
                      {
                          mainMenuName = tm.getMainPageName(ctx);
                      }

                      // The previous buffer is kept so it can be appended after the newly
                      // prepended ancestor cell.
                      StringBuffer pathOfActivePageSbProtOldTemp = pathOfActivePageSbProt;
                      pathOfActivePageSbProt = new StringBuffer();
                      pathOfActivePageSbProt.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                      pathOfActivePageSbProt.append(ctx.getPageURL(tm.getMainPageId()));
                      pathOfActivePageSbProt.append("'><b><font color='#111111'>");
                      pathOfActivePageSbProt.append(mainMenuName);
                      pathOfActivePageSbProt.append("</font></b></a></td>");
                      pathOfActivePageSbProt.append("<td valign='middle'>");
                      pathOfActivePageSbProt.append(menuColorScheme.getSeparatorImgTag(ctx));
                      pathOfActivePageSbProt.append("</td>");
                      pathOfActivePageSbProt.append(pathOfActivePageSbProtOldTemp);
                  }
                  pathOfActivePageSb.append( pathOfActivePageSbProt );
                  pathOfActivePageSb.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                   // Add to the active menu on the leftframe javascript copy of the page
                   if (ctx.getPageAddFlag(subMenu))
                   {

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
// The link HTML is escaped with escapeForJS so it fits inside the single-quoted JavaScript string
// argument.
out.print( StringUtils.escapeForJS(new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>").toString()) );
out.write("');\n           }\n        }\n    }\n");

                   }

// Copies the breadcrumb table into the parent document's path_of_active_page element, if the
// parent has one.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( pathOfActivePageSb.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");
 ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
 ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

                // An invalid context gets a warning paragraph; validity is then restored so the
                // session-scoped flag does not carry over to the next page.
                if (!ctx.isValid())
                {
                    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                    out.println("You do not have privilege to access this page.<br>");
                    out.println(ctx.getGUIContext().getLook().endParagraph());
                    ctx.setValid(true);
                }
                else
                {

out.write("\n");
// Client helper that puts a schedule id into status_sch_form and submits it.
out.write("\n\n\n<script language=\"JavaScript\">\nfunction check_status_form(id) {\n    document.status_sch_form.sch_id.value = id;\n    document.status_sch_form.submit();\n    return true;\n}\n</script>\n\n\n");
 BackLink backLink = new BackLink(Tools.getURL(ctx, ResourceList.PAGE_OBJ_IMPORT_ENV_MAIN));
 UploadHandler oUploadHandler = new UploadHandler(ctx);
 // processRequest reports whether an upload was handled. If it returns false, no job is created
 // and sErrMsg keeps its null value.
 boolean blnHasExecuted = oUploadHandler.processRequest(req);
 String displayFileName = oUploadHandler.getDisplayFileName();
 String sErrMsg = null;
 ButtonList oButtonList = new ButtonList();
 oButtonList.addButton(ctx, backLink);
 if (blnHasExecuted)
          // schedule an immediate import job for the uploaded file
          {

         	// The job name is "envexpimp" followed by the context's date-formatted file name for
         	// the current time. It serves both as the job name and as the job_desc parameter.
         	String endFilenameNoSuffix = ctx.getDateContext().formatAustinFilename(new Date());
         	String zipFilename = "envexpimp" + endFilenameNoSuffix;
            Job job = new Job(ctx, ExecutableEnum.IMPORTCOMPANYENV_ENUM, zipFilename,
                ((IUserData)ctx.getSecurityContext()).getUserId(), ctx.getCompanyId(), 'R');
            // An immediate schedule attached to the job, so the import runs right after insertion
            // rather than at a set time.
            Schedule oSchedule = new Schedule(ctx, -1, "Logenvexpimp", ScheduleTypeEnum.IMMEDIATE_ENUM);
            job.addSchedule(oSchedule);

            // Passes the document store path where UploadHandler placed the file, so the job can
            // locate it.
            job.addParam("doc_store_path", oUploadHandler.docStorePath);
            job.addParam("job_desc", zipFilename);

            // Persists the job with its schedule and parameters; the schedule id read below is
            // only used after this call.
            job.insertToDb();


              // Message arguments: the uploaded file's name without its path, a link to browse the
              // document store at the URL-encoded upload path, and a schedule popup link for the
              // new schedule id.
              Object[] args1 = new Object[] {
                StringUtils.getNameFromPath(displayFileName),
                ctx.getPageURL(ResourceList.PAGE_OBJ_ADM_BROWSE_DOCSTORE)
                    + "?docstore_selected_path=" + java.net.URLEncoder.encode(oUploadHandler.docStorePath),
                Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP)
                    + "?sch_id=" + ((GenSchSchSchedule) oSchedule).getScheduleId() };
            sErrMsg = ctx.getMessage(ResourceList.ENVEXPIMP_INFO_ENVIRONMENT_IMPORT_SCHEDULED, args1);

          }

        // display the result message

        { out.write("\n");
out.print( ctx.getGUIContext().getLook().startParagraph(subMenu, "Import Company Environment", -1) ); out.write("\n");
out.print( sErrMsg ); out.write("  \n");
out.print( ctx.getGUIContext().getLook().endParagraph() ); out.write("\n");
 }
out.print( ctx.getGUIContext().getLook().getScroller(subMenu, oButtonList) ); out.write("\n");
out.print( oButtonList ); out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

                } // valid
                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));


out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Timing failures only print a stack trace, so the footer and bottom row are still written. The
// server-side duration is both emitted to the page script and added to AustinPerformance for this
// page.
try {pageTimerServ.stop();
out.println("sPerformance += \"[Server (ms): " + pageTimerServ.getDiff() + "]\";");
AustinPerformance.update(subMenu, pageTimerServ.getDiff());
} catch (Throwable t) {t.printStackTrace();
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

            } catch (Throwable t) {

                // Default error output is a script that redirects the top window to the static
                // error page.
                String scr = "<script language=\"JavaScript\">\n"
                        + "top.document.location.href = \""
                        + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
                        + "\"\n" + "</script>\n";

                try
                {
                    // Exceptions that are not AustinException are logged to the jsp.footer logger
                    // with their stack trace.
                    if (!(t instanceof AustinException))
                        Logger.getLogger("jsp.footer").error("Not an AustinException", t);

                    // Only when the exception_visible setting is "true" and the user is an Austin
                    // user is the stack trace rendered through UtilBean.showError in place of the
                    // redirect.
                    if (("true".equals(Configuration.getValue("exception_visible", "")))
                        && ctx.isAustin())
                    {
                        java.io.CharArrayWriter caw = new java.io.CharArrayWriter(1000);
                        java.io.PrintWriter pw = new java.io.PrintWriter(caw);
                        t.printStackTrace(pw);
                        scr = UtilBean.showError(ctx, caw.toString());
                        pw.close();
                    }
                }
                catch (Throwable tx) {
                    // fall back to the generic error script
                }
                finally
                {
                    // Runs even if building the detailed error fails, so the client always gets
                    // either the redirect or the error display.
                    out.println(scr);
                }

            } finally {
                try {
                    // Clean-up, closing the page performance section, a transaction for dumping
                    // the log, then commit. If any step throws, the transaction is rolled back and
                    // logged, and the inner finally cleans up the database context again in every
                    // case.
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                }
                catch (Throwable t)
                {
                    ctx.getDBContext().rollback();
                    t.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                }
                finally
                {
                    ctx.getDBContext().cleanUp();
                }
                // Pairs with registerJSP at the start of the page body.
                FuzaoThread.unregisterThread();
            }

            // Do a forward if the ctx indicated that we should.

            if ((ctx == null) || (ctx.getGUIContext() == null)
                || !ctx.getGUIContext().isJSPForwardSet()) {

out.write("\n");
out.write("\n");
out.write("\n");
return;
}

            StringBuffer addParam = new StringBuffer("");
            HashMap params = ctx.getGUIContext().getJSPForwardParams();

            // Forward parameters become a query string: the first entry is joined with "?" and
            // later ones with "&". For example {a=1, b=2} gives "?a=1&b=2", with order following
            // HashMap iteration.
            if (null != params && (params.size() > 0))
            {
                int i = 0;
                Set set = params.entrySet();
                Iterator it = set.iterator();
                String parName;
                String parValue;
                while (it.hasNext())
                {
                    Map.Entry map = (Map.Entry) it.next();
                    parName = (String) map.getKey();
                    parValue = (String) map.getValue();

                    if (i == 0)
                        addParam.append("?" + parName + "=" + parValue + "");
                    else
                        addParam.append("&" + parName + "=" + parValue + "");
                    i++;
                }
            }

            // Drops the rendered page from the buffer so the forward target writes to an
            // uncommitted response.
            out.clear();
            pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + addParam.toString());

        } catch (Exception e) {
            // Catches exceptions from setup, the login forward and the final forward. It clears
            // any buffered output and passes the exception to the page context's error handling;
            // Errors are rethrown as they are and other throwables wrapped in ServletException.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(e);
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Flushes the writer and releases the page context whether the request ended normally
            // or with an exception.
            if (out instanceof JspWriterImpl)
            ((JspWriterImpl) out).flush();
            if (_jspx_factory != null) _jspx_factory.releasePageContext(pageContext);
        }
    }
}
