/*
 * Serves a page where a signed-in user builds a new alert subscription through a multi-step
 * selection wizard and, at its last step, stores an alert description and a subscription row in
 * one database transaction. A request first gets or creates the session-scoped context and
 * forwards to the login page if the user is not authenticated. It then checks view privilege,
 * applies an optional locale, logs activity and writes the header, which holds a session time-out
 * reminder script and a breadcrumb. The body is either a privilege warning or the wizard, followed
 * by timing output. Last, the performance log is stored in its own transaction, and the request is
 * forwarded if the context holds a forward URL. State shared across requests lives in the session
 * context and in the beans from SessionBeanBasket, which the select beans read and update.
 */
package alerts;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.DistributionGroupBean;
import austin.austinBeans.EventConditionsBean;
import austin.austinBeans.EventGroupBean;
import austin.austinBeans.EventTypeBean;
import austin.austinBeans.StringBean;
import austin.austinBeans.UserIdsBean;
import austin.context.AustinContext;
import austin.enum_.gen.AlertEnum;
import austin.error.AustinException;
import austin.event.EventXML;
import austin.gendb.GenEvtAdsAlertSubscription;
import austin.gendb.GenEvtAdsAlertSubscriptionTable;
import austin.gendb.GenEvtAldAlertDescription;
import austin.gendb.GenEvtAldAlertDescriptionTable;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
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
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectDistributionGroup;
import austin.selectBeans.SelectEventConditions;
import austin.selectBeans.SelectEventGroup;
import austin.selectBeans.SelectEventType;
import austin.selectBeans.SelectStringBean;
import austin.selectBeans.SelectUserIds;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Page servlet whose only instance state is the init flag; everything per request is held in
 * locals of _jspService or in the session.
 */
public class subs_alerts extends HttpJspBase {


	public subs_alerts( ) {
	}

	private boolean _jspx_inited = false;

	/**
	 * Synchronized so that concurrent first requests set the flag exactly once; it does no other
	 * setup.
	 */
	public final synchronized void _jspx_init() throws JasperException {
		if (!_jspx_inited) {
			_jspx_inited = true;
		}
	}

  /**
   * Page object id used to look up this page's URL, id, title, menu, privileges and performance
   * bucket; it is static, so every request reads the same value.
   */
  static int subMenu = ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS;

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/alerts/subs_alerts.jsp#1 $";
  static final String cvsTagName = "$Name:  $";   

  /**
   * Runs one request: an outer try handles page exceptions and releases the page context, and an
   * inner try/finally wraps the page body so that thread registration and the performance log are
   * always closed.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;


		try {
			_jspx_init();
			_jspxFactory = JspFactory.getDefaultFactory();
			// This content type is replaced at the later setContentType call that uses
			// Const.CHARSET_VALUE, which works only while the response is not yet committed.
			response.setContentType("text/html;charset=ISO-8859-1");
			// Asks for a session and an 8192-character buffer with auto-flush. The out.clear()
			// calls before each forward depend on this buffer not having been flushed yet.
			pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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
      out.write("\n\n");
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
      // No-cache headers keep the browser from showing a stale wizard step from its cache.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      ((ServletResponse)response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

  String useBean_name ="ctx";
  AustinContext ctx = null;
  // Locking on the session means two concurrent requests in one session cannot each create a
  // separate context under the "ctx" attribute.
  synchronized (session) {
     ctx = (AustinContext)pageContext.getAttribute(useBean_name,PageContext.SESSION_SCOPE);
     if (ctx == null){
        try {
           ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext" );
        } catch (Exception ex) {
           throw new ServletException(" Cannot create bean of class "
              + "austin.context.AustinContext", ex);
        }

     pageContext.setAttribute(useBean_name, ctx, PageContext.SESSION_SCOPE);

   }
  }
  out.write("\n");

  // For an unauthenticated user, the validated request URI is stored as the forward target, the
  // buffered output is dropped and the request goes to the login page.
  if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {

        FuzaoRequest fzRequest = new FuzaoRequest(request);
        String redirectURL = ctx.getGUIContext().validateGotoURL(fzRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(redirectURL);

  out.write("\n");
   out.clear();
   pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );

  return;
  }

  try {
    // The page URL is registered for the current thread; the finally block below unregisters it on
    // every path through this try.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest fzRequest = new FuzaoRequest(request);
	 	// The log is reset before the whole-page span begins; that span is ended in the finally
	 	// block just before the log is dumped.
	 	ctx.getPerfLog().reset();
		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    boolean isNotValid = false;
    
    // True only when the page is none of the exempt pages and the user lacks the action named by
    // the page id plus "__view". For example, page id "X" checks the action "X__view".
    isNotValid = (
		subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
		subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT && 		
		!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
		subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER &&
		subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

    // A page flagged by getPageAustinOnlyFlag is refused when ctx.isAustin() is false.
    boolean isToAustin = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    // Pages whose id starts with "HELP_" are never marked invalid. The invalid flag selects the
    // warning body further down, which then sets the flag back.
    if ((isNotValid || isToAustin) && ctx.getPageId(subMenu).indexOf("HELP_")!=0) {
      ctx.setValid(false);
    }
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

		// The context's company id, used as the logged company when ctx.isAustin() is true.
		int talentPackId = ctx.getCompanyId();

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

  // initialTime is read by the footer script to compute client-side load time.
  out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Started before the header is rendered and stopped in the footer, so the reported server time
  // covers the header and the body.
  AustinTimer timer = new AustinTimer();

  	// The locale parameter is split on "_": "en_US" gives language "en", country "US" and variant
  	// "". Missing parts stay empty, and "_" alone yields no tokens, so all three parts are empty.
  	if (fzRequest.getParameter("locale") != null)  {
	 	  String p_locale = fzRequest.getParameter("locale");
		  String p_language = "";
      String p_country = "";
		  String p_variant = "";
  		StringTokenizer st = new StringTokenizer(p_locale, "_");
      if (st.hasMoreTokens()) {
					 p_language = st.nextToken();
 		      if (st.hasMoreTokens()) {
					 p_country = st.nextToken();
		      	if (st.hasMoreTokens()) {
				  	p_variant = st.nextToken();
					 }
        }
      }
	    ctx.getLocaleContext().setLocale(new Locale(p_language, p_country, p_variant));
  	}

	// Only bit 0 of the log flag enables activity logging: flag 3 logs, flag 2 does not.
	if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag() ) == 1) {
					int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
      // The logged company is the context company for isAustin users and the user's own company
      // otherwise.
      int cmp_id = ctx.isAustin()?talentPackId:((IUserData)ctx.getSecurityContext()).getCompanyId();
	    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(
	       				userId,
	       	 			cmp_id,
       			                	subMenu ,
		       	        			new Date()));
	}
				ctx.getLocalContext().setPage(subMenu);
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// The look is rebuilt before the header reads getLook() for its style sheet, so a display_look
// parameter takes effect on this same response.
if (fzRequest.getParameter("display_look") != null) {
	 ctx.getGUIContext().buildLook( fzRequest.getParameter("display_look"));
}

  out.write("\n\n\n<html>\n<head>\n<title>");
  out.print(Tools.displayTitle(ctx, subMenu));
  out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
  out.print(Const.CHARSET_VALUE);
  out.write("\">\n\n");
  out.print( UtilBean.getHeadFont());
  out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

  out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

  out.write("\n\n");
  out.print(ctx.getGUIContext().getLook().getStyleSheet());
  out.write("\n\n");
  out.print( UtilBean.getAppFont(ctx));
  out.write("\n\n");

/* -- session time-out reminder -- */

	int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
	// The reminder fires one sixth of the time-out before expiry. With 1800 s, reminderInterval is
	// 300, timers fire at (1800-300)*1000 = 1500000 ms, and the message says 5 minutes.
	int reminderInterval = maxInactiveInterval/6;

  // The script resets the session by submitting a form to /blank.jsp. The IE4 branch uses a hidden
  // iframe and the other branch uses a popup window. Either one re-arms its timer, either for the
  // full delay or for the time still remaining.
  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print((maxInactiveInterval-reminderInterval)*1000);
  out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
  // Integer division: a reminder interval under 60 seconds is shown as 0 minutes.
  out.print(reminderInterval/60);
  out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((maxInactiveInterval-reminderInterval)*1000);
  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((maxInactiveInterval-reminderInterval)*1000);
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print((maxInactiveInterval-reminderInterval)*1000);
  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
  out.print(reminderInterval/60);
  out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((maxInactiveInterval-reminderInterval)*1000);
  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((maxInactiveInterval-reminderInterval)*1000);
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((maxInactiveInterval-reminderInterval)*1000);
  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((maxInactiveInterval-reminderInterval)*1000);
  out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
  out.print( UtilBean.getToolbarPos(ctx));
  out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // The breadcrumb starts with the current page's name as its last cell. Each step to a parent
  // prepends a link cell and a separator, so the row reads from the top ancestor down to this
  // page.
  StringBuffer title = new StringBuffer();
  StringBuffer html = new StringBuffer();
  TopMenu2 pageMenu = ctx.getMenu(subMenu);
  IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(pageMenu.getColorSchemeName());
  title.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  html.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  html.append("<b><font color='#111111'>");
  html.append(pageMenu.getMainPageName(ctx));
  html.append("</font></b></td>");
  // For C under B under A, the cells become A link, separator, B link, separator, C. Only the top
  // ancestor uses getName(), and the others use getMainPageName(ctx).
  while (pageMenu.getParentMenu() != null) {
             pageMenu = pageMenu.getParentMenu();
             String name =
               pageMenu.getParentMenu() == null?
               pageMenu.getName(): pageMenu.getMainPageName(ctx);
             // The cells built so far are copied aside so that the parent's cells can be written
             // in front of them.
             StringBuffer html2 = new StringBuffer();
             html2.append(html);
             html = new StringBuffer();
             // Attributes are single-quoted because this markup is later printed inside a
             // double-quoted JavaScript string.
             html.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
             html.append(ctx.getPageURL(pageMenu.getMainPageId()));
             html.append("'><b><font color='#111111'>");
             html.append(name);
             html.append("</font></b></a></td>");
             html.append(
               "<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) +
               "</td>");
             html.append(html2);
  }
  title.append(html);
  title.append("</tr></table>");

  out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

     // For pages with the add flag, a link to this page is passed to the left frame's
     // LastVisitedModule, if that frame chain exists; the markup is escaped for JavaScript first.
     if (ctx.getPageAddFlag(subMenu)) {
        String html3 =
           "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) +"\">"
          + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
          + ctx.getPageTitle(subMenu) +"</td></a>";

  out.write("\n   page_bookmark_mylinks_submenu_id = '");
  out.print(ctx.getPageId(subMenu));
  out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
  out.print(subMenu);
  out.write("', '");
  out.print(StringUtils.escapeForJS(html3));
  out.write("');\n           }\n        }\n    }\n");

     }

  out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
  out.print(title.toString());
  out.write("\";\n    }\n}\n\n</script>\n\n");
  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

 // The warning replaces the whole body, and the valid flag is set back to true so that the next
 // request is checked afresh.
 if(!ctx.isValid()) {
 out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
 out.println("You do not have privilege to access this page.<br>");
 out.println(ctx.getGUIContext().getLook().endParagraph());
 ctx.setValid(true);  // reset
 } else {

  out.write("\n");
  out.write("\n\n\n");

	StringUtils.checkString(fzRequest.getParameter("pos"), "-1");
	ButtonList bl = null;

	// Back link to this page; it is added to the button list on every path through the wizard
	// body.
	BackLink btnUpdate = new BackLink(fzRequest);
	btnUpdate.addNewLink(Tools.getURL(ctx, subMenu), " Alerts Display", "");

  bl = new ButtonList();

	// Initialize the session variables and select beans
  EventTypeBean eventTypeBean = SessionBeanBasket.getEventTypeBean(ctx);
	EventGroupBean eventGroupBean = SessionBeanBasket.getEventGroupBean(ctx);
	EventConditionsBean eventConditionBean = SessionBeanBasket.getEventConditionBean(ctx);
	StringBean descriptionBean = SessionBeanBasket.getStringBean(ctx,"Alert Description");
	DistributionGroupBean distGroup = SessionBeanBasket.getDistributionGroup(ctx);
  UserIdsBean userIdsBean = SessionBeanBasket.getUserIdsBean(ctx);

	// Initialize selectbeans to their corresponding updated beans from sessionbasket
  ISelectBean[] selectBeans = new ISelectBean[] {
		 new SelectEventGroup(ctx, eventGroupBean),
    new SelectEventType(ctx, eventTypeBean, eventGroupBean),
    new SelectEventConditions(ctx, eventConditionBean, eventTypeBean),
    new SelectStringBean(ctx,descriptionBean, "'\"<>/"),
    new SelectDistributionGroup(ctx, true, distGroup),
    new SelectUserIds(ctx,userIdsBean)
  };

  // create an instance of Selectbean manager
  SelectBeanManager manager = new SelectBeanManager(ctx, fzRequest,
  subMenu, " Alert Subscription","" , false, selectBeans);

	// "-1" means no group was passed in; any other value loads that group into the session bean
	// before the wizard renders.
	String sel_event_grp_id=StringUtils.checkString(fzRequest.getParameter("sel_event_group"), "-1");
	// a preselected event group skips sequence 1
	if (!"-1".equals(sel_event_grp_id)) {
		eventGroupBean.getById(sel_event_grp_id);
		manager.setSequence(2);
	}

  out.write("\n\n");
  // Rendering reads the request and the current sequence, so the commit check below sees the step
  // reached on this request.
  out.print(manager.render(subMenu, "Add A New Alert Subscription", ""));
  out.write("\n\n");


	// Step 7 is the only place where data is written. The transaction is committed after both
	// inserts or rolled back on an AustinException.
	if (manager.isCurrentSequence(7)) {
	try {
	   ctx.getDBContext().useTransaction();

				// Add to Gen Table Event Alert Descriptions
	      GenEvtAldAlertDescription gen = new GenEvtAldAlertDescription(
             Checks.checkAlertDescId(null),
             AlertEnum.ENABLED_ENUM.db,
             (((IUserData) ctx.getSecurityContext()).getUserId()),
							((IUserData)(ctx.getSecurityContext())).getEffCmpId(),
							EventXML.eventName[ Integer.parseInt(eventTypeBean.eventTypeId)],
							eventConditionBean.cond,
							descriptionBean.getName() );
         // A sequence value replaces the initial id before insert; the same id links the
         // subscription row to this description.
         int id = GenEvtAldAlertDescriptionTable.getSequence(ctx) ;
         gen.setArlDescId(id);
        GenEvtAldAlertDescriptionTable.insertAll(ctx, gen);

				// Add to Gen Table Event Alert Subscriptions
        GenEvtAdsAlertSubscriptionTable.insert(ctx, new GenEvtAdsAlertSubscription( id,
			  		userIdsBean.userIds,
						((IUserData)ctx.getSecurityContext()).getEffCmpId(),
             distGroup.getDistGrpsString(), distGroup.getDistsString() ));

        ctx.getDBContext().commit();
		  out.println(UtilBean.showResult(ctx, "Your selection has been committed"));

	// A button to the subscribed-alerts page is offered only after a successful commit.
	bl.addButton( UtilBean.getURLButton( ctx, ctx.getMap(ResourceList.ALERTS_MAP_VIEW_SUBSCRIBED_ALERTS), Tools.getURL(ctx, ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS), true));
		 } catch (AustinException ex) {
	   // Only AustinException is caught here: the insert is rolled back, the error is shown and
	   // logged, and the page goes on to render its buttons.
	   ctx.getDBContext().rollback();
		 out.println(UtilBean.showError(ctx, "Unable to enter the Alert Definition", ex));
		 Logger.getLogger("jsp.subscribe_alerts").error("Could not enter Alert Definition", ex);
	}
	}
	bl.addButton(ctx,btnUpdate );

  out.write("\n");
  out.print(bl );
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n\n\n<!-- start footer -->\n\n");

 }

  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

  out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  // Timing failures are printed and swallowed, so the bottom row and the closing tags are still
  // written.
  try {
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
  } catch (Throwable ex_1) {
    ex_1.printStackTrace();
  }

  out.write("\n// alert(sPerformance);\n</script>\n\n");
  out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu));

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
	 catch (Throwable ex) {
      // Any throwable from the page body lands here. Only those that are not an AustinException
      // are logged.
      boolean isException = (ex instanceof AustinException);
    // The default output is a script that sends the top window to the static error page.
    String jsMessage = "<script language=\"JavaScript\">\n" +
      		  "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
    "</script>\n";
		try {
			if (!isException) Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
			// The stack trace is shown instead only when exception_visible is "true" and
			// ctx.isAustin() is true.
			if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
					 CharArrayWriter caw = new CharArrayWriter(1000);
					 PrintWriter pw = new PrintWriter(caw);
					 ex.printStackTrace(pw);
	      					 jsMessage = UtilBean.showError(ctx, caw.toString());
					 pw.close();
		}
		}
		catch (Throwable irrelevant) {}
		finally {
	   // The message is printed even if building it failed, because errors there are swallowed.
	   out.println(jsMessage);
		}

	} finally {
	try {
		// cleanUp runs once before the performance-log transaction and again after it, whether the
		// dump commits or rolls back.
		ctx.getDBContext().cleanUp();
		ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
	    ctx.getDBContext().useTransaction();
	     // The dump is committed in its own transaction, so a failed page does not prevent its
	     // timing from being stored.
	     ctx.getPerfLog().dump();
	    ctx.getDBContext().commit();

		} catch (Throwable th) {
			ctx.getDBContext().rollback();
			th.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", th);
		}
		finally {
			ctx.getDBContext().cleanUp();
		}

     // Pairs with registerJSP at the start of the page try.
     FuzaoThread.unregisterThread();
   }


  // Without a forward URL set on the GUI context, the response is complete as it stands.
  if (
    null == ctx ||
    null == ctx.getGUIContext() ||
	!(ctx.getGUIContext().isJSPForwardSet())
  ) {

  out.write("\n");
  out.write("\n");
  out.write("\n");
   return; 
  }

  // Forward parameters become a query string: the first entry gets "?" and the rest get "&". For
  // {a=1, b=2} this gives "?a=1&b=2", in HashMap iteration order, with keys and values appended as
  // stored.
  StringBuffer inputs = new StringBuffer("");
  // Warning: This nested HashMap inside GUIContext. Make sure you understand the design before modify this.
  HashMap fw_params = ctx.getGUIContext().getJSPForwardParams();
  if(fw_params!=null && fw_params.size()>0){
    Iterator iterator = fw_params.entrySet().iterator();
    int counter = 0;
    while (iterator.hasNext() ) {
      Map.Entry me1 = (Map.Entry)iterator.next();
      String key1 = (String)me1.getKey();
      String value1 = (String)me1.getValue();
      if (counter == 0 ) {
        inputs.append( "?" + key1 + "=" + value1 + "" ) ;
      }
      else {
         inputs.append( "&" + key1 + "=" + value1 + "" ) ;
      }
      counter++;
    }
  }
  // The buffer must be cleared before forwarding, and the forward fails if the response has
  // already been committed.
  out.clear();
   pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + inputs.toString() );

		} catch (Exception t) {
			// Page content already written is dropped before the container's exception handling
			// renders its own response.
			if (out != null && out.getBufferSize() != 0)
		   	out.clearBuffer();
			if (pageContext != null) pageContext.handlePageException(t);
		} finally {
			// Flushes any remaining buffered output and returns the page context to the factory,
			// whatever the outcome.
			if (out instanceof JspWriterImpl)
		   	((JspWriterImpl)out).flush();
			if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}
	}

}
