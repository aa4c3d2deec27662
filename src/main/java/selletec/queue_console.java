/*
 * Renders the queue console page, which lists the session company's message queues in a sortable
 * table with links to edit a queue, view its messages or delete it. A delete request posts back to
 * this same page. Each request takes or creates the session's AustinContext and sends anonymous
 * users to the login page. It then checks view rights, applies an optional locale and logs user
 * activity. Next it writes the header, which holds the breadcrumb and a session-timeout script,
 * then either the table or a privilege warning, then a timing footer. Database cleanup and commit
 * run in a finally block, after which any forward stored in the GUI context is carried out.
 */
package selletec;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.MsgQueueProtocolEnum;
import austin.error.AustinException;
import austin.gendb.GenQueMquQueue;
import austin.gendb.GenQueMquQueueTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.io.CharArrayWriter;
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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class queue_console extends org.apache.jasper.runtime.HttpJspBase {


    /**
     * Page identifier behind every lookup below: URL, page id, menu, rights check, performance
     * labels and activity logging. It is static, so all requests share one value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_QUEUE_CONSOLE;

    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_connectivity/jsp/queue_console.jsp#1 $";
    static final String cvsTagName = "$Name$";

  private boolean _jspx_inited = false;

  /**
   * Escapes the five HTML metacharacters so queue names, descriptions and protocols cannot break
   * the table markup. A null input returns null, not an empty string. For example, a<b & "c"
   * becomes a&lt;b &amp; &quot;c&quot;.
   */
  private static String htmlEncode(String text) {
    if (text == null) return null;
    StringBuffer buf = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Synchronized so the flag flips once even under concurrent first requests. It is called at the
   * start of every request.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request0, HttpServletResponse  response)
	throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // This content type is replaced further down by one built from Const.CHARSET_VALUE. That
      // same value goes into the meta tag, so the header and the markup agree.
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments are: no error page URL, session required, an 8192-byte buffer and autoflush.
      // Output stays buffered, so the later out.clear() calls before forward() can still discard
      // it.
      pageContext = _jspxFactory.getPageContext(this, request0, response,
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
     // Disables caching so a reload always shows the current queues and message counts.
     response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");
    out.write("\n\n");
    out.write("\n\n");
     response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE); 
    out.write('\n');
AustinContext ctx = null;
        // Locks on the session so two concurrent requests in one session cannot each create their
        // own AustinContext and overwrite the other's. The lookup and the store happen as one
        // step.
        synchronized (session) { // get CONTEXT from session
                ctx = (AustinContext) pageContext.getAttribute("ctx", pageContext.SESSION_SCOPE);
                if (ctx == null) {
                        try {
                                // Loads the bean with this page's class loader. Any failure
                                // becomes a ServletException, so the page never continues with a
                                // null context.
                                ctx = (AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
                        } catch (Exception e) {
                                throw new ServletException( " Cannot create bean of class austin.context.AustinContext", e);
                        }
                        pageContext.setAttribute("ctx", ctx, pageContext.SESSION_SCOPE);
                }
        }
    out.write('\n');
 // No valid login: the requested URI, after validateGotoURL, is stored as the forward URL in the
 // GUI context. Then the buffered output is dropped and the request is forwarded to the login
 // page. The return skips the inner cleanup block but not the outer finally that releases the page
 // context.
 if (!ctx.getSecurityContext().isValid()) 
                { 
	
		FuzaoRequest fuzaoRequest = new FuzaoRequest(request0);
		String url = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
		ctx.getGUIContext().setJSPForwardURL(url);
		out.write('\n');
 out.clear(); 

                


pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

              return;
              
              } 
        
        try
        {
        // Registers the page with FuzaoThread. The matching unregisterThread call is in the inner
        // finally, so every path past this point unregisters.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        FuzaoRequest request = new FuzaoRequest(request0);
        // Resets the performance log and opens the "Page::" section, which is closed in the
        // finally block before the log is dumped.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
 
        // True only when the user lacks the "<pageId>__view" action right and subMenu matches none
        // of the exempt pages listed here. For an exempt page the flag is false whatever the
        // rights.
        boolean b_NORIGHTS = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                &&  (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) 
                && subMenu !=  	 ResourceList.PAGE_OBJ_ADM_EFF_COMPANY 
                && subMenu !=  	 ResourceList.PAGE_OBJ_RENDERER 
                && subMenu !=  	 ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                && subMenu != 	 ResourceList.PAGE_OBJ_SIGN_OUT;
        
        // Blocks pages marked Austin-only for users who are not Austin users.
        boolean b_AUSTINONLY = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        
        // Page ids starting with "HELP_" are never blocked. Clearing the valid flag makes the body
        // show the privilege warning instead of the table.
        if ( (b_NORIGHTS || b_AUSTINONLY) && (!ctx.getPageId(subMenu).startsWith("HELP_")))
                ctx.setValid(false);

        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        // Captured here for the activity log, where Austin users are logged against this company.
        int nSelectedCompany = ctx.getCompanyId();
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
// Started before any page work; stopped in the footer to report server time in milliseconds.
AustinTimer austinTimer = new AustinTimer();
 
    // Splits the parameter on underscores. "de_CH" gives language "de", country "CH" and an empty
    // variant, while "fr" gives only a language. Missing parts stay empty strings.
    if(request.getParameter("locale") != null) 
        {
                String loc = request.getParameter("locale");
                String language = "";
                String country = "";
                String variant = "";

                StringTokenizer tok = new StringTokenizer(loc, "_");

                if (tok.hasMoreTokens())
                {
                        language = tok.nextToken();
                        if (tok.hasMoreTokens())
                        {
                                country = tok.nextToken();
                                if (tok.hasMoreTokens())
                                {
                                        variant = tok.nextToken();
                                }
                        }
                }

                ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
        }


        // bit 1 of the log flag enables user activity logging
        if ( (1 & ctx.getSecurityContext().getLogFlag()) == 1 )
        {
                int userId = ctx.getSecurityContext().getUserId();
                // Austin users are logged under the company currently selected in the context,
                // other users under their own security-context company. Each row records user,
                // company, page and the current time.
                int cid = ctx.isAustin() ? nSelectedCompany : ctx.getSecurityContext().getCompanyId();

                GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, cid, subMenu, new java.util.Date()));        
        }
        ctx.getLocalContext().setPage(subMenu);
        // Opens the header timing section, which is closed just before the body starts.
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

 
        // Rebuilds the look before any output that depends on it: the stylesheet, the scroller,
        // paragraphs and the bottom row.
        if (null != request.getParameter("display_look"))
        {
                ctx.getGUIContext().buildLook(request.getParameter("display_look"));
        }

    out.write("\n\n\n<html>\n<head>\n<title>");
    out.print( Tools.displayTitle(ctx, subMenu) );
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print( Const.CHARSET_VALUE );
    out.write("\">\n\n");
    out.print( UtilBean.getHeadFont()); 
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print(  ctx.getGUIContext().getLook().getStyleSheet() ); 
    out.write("\n\n");
    out.print( UtilBean.getAppFont(ctx) );
    out.write("\n\n");

    // Falls back to 1800 seconds when the setting is missing or not an integer. The warning lead
    // is one sixth of that, in seconds, not minutes. With 1800 the lead is 300, so the timers fire
    // after (1800-300)*1000 = 1500000 ms and the prompt shows 300/60 = 5 minutes.
    int maxInactive = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); // 30 minutes
	int minutesBeforeExpiration = maxInactive / 6;   // 5 minutes warning advance
    
    // Two variants follow. IE4 submits a form into a hidden iframe, while other browsers open a
    // small popup that asks and submits to /blank.jsp. When the last post is more recent than the
    // threshold, both reschedule for the remaining time, threshold minus timeSinceLastPost.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (maxInactive - minutesBeforeExpiration) * 1000);
    out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
    out.print( minutesBeforeExpiration / 60);
    out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactive - minutesBeforeExpiration) * 1000);
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactive - minutesBeforeExpiration) * 1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (maxInactive - minutesBeforeExpiration) * 1000);
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
    out.print( minutesBeforeExpiration / 60);
    out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactive - minutesBeforeExpiration) * 1000);
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactive - minutesBeforeExpiration) * 1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactive - minutesBeforeExpiration) * 1000);
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactive - minutesBeforeExpiration) * 1000);
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print( UtilBean.getToolbarPos(ctx));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

		// Builds the breadcrumb. s starts as the current page's cell, and each loop step puts a
		// linked parent cell and a separator in front of it. For a chain A > B > C with C current,
		// the result reads A, separator, B, separator, C.
		StringBuffer sb = new StringBuffer();
		StringBuffer s = new StringBuffer();

		TopMenu2 menu = ctx.getMenu(subMenu);

		IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

		sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
		
		s.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
		s.append("<b><font color='#111111'>");
		s.append(menu.getMainPageName(ctx));
		s.append("</font></b></td>");

		while (menu.getParentMenu() != null)
		{
			menu = menu.getParentMenu();
			// The top menu, which has no parent, shows getName(). Intermediate menus show their
			// main page name.
			String name = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);	

			StringBuffer t = s;
			s = new StringBuffer();
			s.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
			s.append(ctx.getPageURL(menu.getMainPageId()));
			s.append("'><b><font color='#111111'>");
			s.append(name);
			s.append("</font></b></a></td>");
			s.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
			s.append(t);
		}
		sb.append(s);
		sb.append("</tr></table>");


    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

        // Pages flagged for adding get a bookmark entry pushed into the left frame's
        // LastVisitedModule. The link is escaped for JavaScript because it is placed inside a
        // single-quoted string.
        if (ctx.getPageAddFlag(subMenu))
        {
                String exLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + 
                        "<" + "td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
                        ctx.getPageTitle(subMenu) + "<" + "/td><" + "/a>";    

    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print( ctx.getPageId(subMenu));
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print( subMenu );
    out.write("', '");
    out.print( StringUtils.escapeForJS(exLink) );
    out.write("');\n           }\n        }\n    }\n");

        } 
    // Copies the breadcrumb HTML into the parent document's path_of_active_page element, when that
    // element exists.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print( sb.toString() );
    out.write("\";\n    }\n}\n\n</script>\n\n");
        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

 // False when the rights checks above failed; the else branch shows the warning instead.
 if (ctx.isValid()) { 
    out.write("\n");

    // Each helper fills hidden fields in one of the forms written after the table and submits it.
    // Adding a queue sends queueId -1 to the detail page.
    out.write("\n\n\n<script language=\"JavaScript\">\n\nfunction submit_view_messages(queue_id)\n{\n    document.queue_messages.doit.value = \"view\";\n    document.queue_messages.srch_by_queue_id.value = queue_id;\n    document.queue_messages.submit();\n    return true;\n}\n\n\nfunction submit_edit_queue(queue_id)\n{\n    document.queue_detail_form.doit.value = \"edit\";\n    document.queue_detail_form.queueId.value = queue_id;\n    document.queue_detail_form.submit();\n    return true;\n}\n\nfunction submit_queue_delete_form(queue_id)\n{\n    document.queue_delete_form.queue_id.value = queue_id;\n    document.queue_delete_form.submit();\n    return true;\n}\n\nfunction submit_add_queue()\n{\n    document.queue_detail_form.doit.value = \"add\";\n    document.queue_detail_form.queueId.value = -1;\n    document.queue_detail_form.submit();\n    return true;\n}\n</script>\n\n");

// Missing or non-numeric parameters become "-1" and -1, and only "delete" acts. Deletion is
// limited to the context's company. It runs before the queues are fetched, so the deleted queue is
// gone from this response.
String doIt = StringUtils.checkString(request.getParameter("doit"), "-1");
int queueId = StringUtils.checkInt(request.getParameter("queue_id"), -1);
if ("delete".equals(doIt))
{
	GenQueMquQueueTable.delByCompanyAndId(ctx, ctx.getCompanyId(), queueId);
}


// backLink2 adds this page as " Queue Console" and travels with the messages and detail forms so
// those pages can link back here. The delete form posts to this page itself and so carries the
// plain backLink.
BackLink backLink = new BackLink(request);
BackLink backLink2 = backLink.addNewLink(Tools.getURL(ctx, subMenu), " Queue Console", "");

ButtonList buttonsList = new ButtonList();
buttonsList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), "Add new queue", "onclick='submit_add_queue() ; return false'", true));
buttonsList.addButton(ctx, backLink);

// These labels become the table header. The same array then serves as the row buffer, refilled for
// each queue before addRow.
String titles[] = new String[] {"Name", "Description", "Protocol", "Messages", ""};
String cols2[] = new String[titles.length];
boolean colsSort[] = new boolean[] {true, true, true, true, true, true, true};

TableBean queueTable = new TableBean(request, ctx, subMenu, "Queue Console", titles.length, titles, null, "");
queueTable.setMsgIfEmpty("No queues found.");
queueTable.setSortColumns(colsSort);
queueTable.setConfigurable(true);
// Rows start sorted by the first column, the queue name.
queueTable.setDefaultSortColumn(0);

GenQueMquQueue[] queues = GenQueMquQueueTable.getByCompany(ctx, ctx.getCompanyId());

for (int n = 0; n < queues.length; n++)
{
	// The name links to the detail page through submit_edit_queue. Name, description and protocol
	// pass through htmlEncode before going into the markup.
	titles[0] = "<a href='' onClick='submit_edit_queue(\"" + queues[n].getQueueId() + "\"); return false'>" + htmlEncode(queues[n].getName()) + "</a>";
	titles[1] = htmlEncode(queues[n].getDesc());
	// HTTP and HTTPS queues get a protocol icon, other protocols none. The protocol text always
	// follows after a non-breaking space, and a null protocol prints as "null".
	if (MsgQueueProtocolEnum.HTTP_ENUM.db.equals(queues[n].getProtocol()))
	{
		titles[2] = ctx.getImageString(ResourceList.NEWLOOK_IMAGE_MSG_PROTOCOL_HTTP, -1, -1, "absmiddle"); 
	}
	else if (MsgQueueProtocolEnum.HTTPS_ENUM.db.equals(queues[n].getProtocol()))
	{
		titles[2] = ctx.getImageString(ResourceList.NEWLOOK_IMAGE_MSG_PROTOCOL_HTTPS, -1, -1, "absmiddle"); 
	}
	else
	{
		titles[2] = "";
	}
	titles[2] += "&nbsp;" + htmlEncode(queues[n].getProtocol());

	// One count query per queue row. The count links to the message console filtered by this
	// queue.
	int messageCount = QueryExec.getMessageCountForQueue(ctx, queues[n].getQueueId(), ctx.getCompanyId());
	titles[3] = "<a href='' onClick='submit_view_messages(\"" + queues[n].getQueueId() + "\"); return false'>" + messageCount + "</a>";

	// Each row's delete button puts the queue id into queue_delete_form, which posts doit=delete
	// back to this page.
	titles[4] = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "Delete queue", "onclick='submit_queue_delete_form(\"" + queues[n].getQueueId() + "\") ; return false'", true);
	queueTable.addRow(titles);
}


out.println(queueTable.displayTable());

    out.write("\n\n");
    out.print( ctx.getGUIContext().getLook().getScroller(subMenu, buttonsList) );
    out.write('\n');
    out.print( buttonsList );
    out.write("\n\n\n<form method=post name=queue_messages action='");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_MESSAGE_CONSOLE));
    out.write("'>\n<input type=hidden name=doit>\n<input type=hidden name=srch_by_queue_id>\n");
    out.print(  backLink2.getIntoForm() );
    out.write("\n</form>\n\n\n<form method=post name=queue_detail_form action='");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_QUEUE_DETAIL));
    out.write("'>\n<input type=hidden name=doit>\n<input type=hidden name=queueId>\n");
    out.print(  backLink2.getIntoForm() );
    out.write("\n</form>\n\n<form method=post name=queue_delete_form action='");
    out.print( Tools.getURL(ctx, subMenu));
    out.write("'>\n<input type=hidden name=doit value=delete>\n<input type=hidden name=queue_id>\n");
    out.print( backLink.getIntoForm() );
    out.write("\n</form>\n\n\n\n");
    out.print( TableBean.displayForm(ctx, request, subMenu) );
    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");
 } 
else 
{ 
    // Warning path. Resetting the valid flag afterwards keeps the denial from carrying over to the
    // next page in the same session.
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
} 

    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu)); 
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Adds server time to the client timing string and records it for this page. Any failure is
// printed and swallowed so the footer still renders.
try{austinTimer.stop(); out.println( "sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");AustinPerformance.update(subMenu, austinTimer.getDiff() );} catch (Throwable exc){exc.printStackTrace();}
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
	// The default error output sends the top window to the static error page.
	String errEnd = "<script language=\"JavaScript\">\n" +
	       		   "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
	       		   "</script>\n";
        try
        {
                Logger logger = Logger.getLogger("jsp.footer");
                // Only exceptions that are not AustinException are logged here.
                if (!(ex instanceof AustinException))
                        logger.error("Not an AustinException",  ex);
                // When exception_visible is "true" and the user is an Austin user, the redirect is
                // replaced by the stack trace shown through showError. Any failure while building
                // this is ignored, and whichever errEnd remains is printed in the finally.
                if ("true".equals(Configuration.getValue("exception_visible", "")) && (ctx.isAustin()))
                {
					CharArrayWriter os = new CharArrayWriter(1000);
		 			PrintWriter s = new PrintWriter(os);
		 			ex.printStackTrace(s);
								
		 			errEnd= UtilBean.showError(ctx, os.toString());
		 			s.close();     
                }
        }
        catch (Throwable t) {}
        finally
        {
        	out.println(errEnd);

        }
        
} 
finally
{
        try 
        {
                // Cleans up first, closes the whole-page timing section, then dumps the
                // performance log inside a transaction and commits. A failure rolls back and is
                // logged. cleanUp runs again in the inner finally either way.
                ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                ctx.getDBContext().useTransaction();                
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
        } 
        catch (Throwable ex) 
        { 
                ctx.getDBContext().rollback(); 
                ex.printStackTrace();
                Logger logger = Logger.getLogger("jsp.footer");
                logger.error("Performance: rollback", ex);
        }
        finally
        {
                ctx.getDBContext().cleanUp();
        }
        // Matches registerJSP and runs whether the page succeeded or failed.
        FuzaoThread.unregisterThread();
}
 /***** Forward if there is forward set in page context *****/
  if ((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet()){
  StringBuffer forwardParamBuffer = new StringBuffer("");
  HashMap params = ctx.getGUIContext().getJSPForwardParams();
  if ((null != params) && (params.size() > 0))
  {
    int iParam = 0;
    Iterator it = params.entrySet().iterator();
    while (it.hasNext())
            {
              Map.Entry pair = (Map.Entry)it.next();
              String key = (String)pair.getKey();
              String value = (String) pair.getValue();
              if (iParam == 0){
                forwardParamBuffer.append("?" + key + "=" + value );
              }
              else{
                forwardParamBuffer.append("&" + key + "=" + value );
              }
              iParam++;
            }
  }
  // Drops the buffered page so only the forward target's output reaches the client. This works
  // only while the buffer is still unflushed.
  out.clear();
 

pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forwardParamBuffer.toString());
}
else{ 
    out.write('\n');
    out.write('\n');
    out.write('\n');
  }
    }
    catch (Exception ex) {
      // Exceptions clear any buffered output and go to the page context's exception handling.
      // Errors are rethrown unchanged, and any other Throwable is wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    }
    catch (Error err) {
      throw err;
    }
    catch (Throwable t) {
      throw new ServletException(t);
    }
    finally {
      // Flushes the remaining output and always returns the page context to the factory, including
      // after the login forward's return.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
