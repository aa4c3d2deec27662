/*
 * Renders the catalog differences page. Once a catalog, two of its versions and a set of
 * difference types are chosen, it shows how many items were added, deleted, modified or unchanged,
 * and on request a paged list of one of those groups. Each request gets or creates the session's
 * AustinContext, forwards to login if the session is not valid, checks page rights, and writes the
 * header, breadcrumb and session-timeout script. A SelectBeanManager then walks the user through
 * the four choices, whose beans come from SessionBeanBasket, and the summary buttons post back
 * here with the group to list. Afterwards a finally block commits or rolls back the DB context,
 * and any forward queued in the GUI context is honoured last.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.CatalogVersionBean;
import austin.austinBeans.DiffTypeBean;
import austin.context.AustinContext;
import austin.enum_.Enum;
import austin.enum_.gen.DiffTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.menu.TopMenu2;
import austin.menu.interfaces.IColorScheme;
import austin.security.ObjectActionInfo;
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCtg;
import austin.selectBeans.SelectCtgVersion;
import austin.selectBeans.SelectDiffType;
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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_content.common.ItemDataSource;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICatalogDifferences;
import trigo_content.view.ItemAction;
import trigo_content.view.ItemSetView;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.ITrigoObjectSet;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * All per-request state lives in locals of _jspService; the only mutable instance field is the
 * init flag.
 */
public class cat_differences extends HttpJspBase {
	/**
	 * Page id passed to every ctx lookup below: URL, title, page id, menu, access flags and
	 * performance labels all derive from it.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_CAT_DIFFERENCES;

    // CVS keyword strings
	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/cat_differences.jsp#1 $";
	static final String cvsTagName = "$Name:  $";

	/**
	 * Read and set only in _jspx_init.
	 */
	private boolean _jspx_inited = false;

	/**
	 * Escapes the five characters that can end or open an HTML attribute or tag, so a request
	 * value cannot break out of a quoted attribute. For example, a"<b becomes a&quot;&lt;b. A null
	 * argument throws, so callers wrap values in String.valueOf first.
	 */
	private static String htmlAttr(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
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

	/**
	 * Called at the start of each request; it is synchronized, so concurrent first requests flip
	 * the flag once, and after that it does nothing.
	 */
	public final synchronized void _jspx_init() throws JasperException
	{
		if( !_jspx_inited ) {
			_jspx_inited = true;
		}
	}

	/**
	 * Handles every request for the page. The outer try owns the page context and writer, and its
	 * finally always flushes the writer and releases the context, including on the early return to
	 * the login page.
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
			response.setContentType("text/html;charset=ISO-8859-1");
			// The arguments ask for no error page, a session, an 8192-character buffer and
			// autoflush. Because output is buffered, out.clear can still discard what was written
			// before a forward.
			pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();

			// Only blank lines are written here; they stay in the buffer and are dropped if the
			// page forwards.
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
			out.write("\n\n\n");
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

		// These three headers keep browsers and proxies from caching the page, so the counts are
		// requested again on each visit.
		response.setHeader("Pragma","no-cache");
		response.setHeader("Expires","-1");
		response.setHeader("Cache-Control","no-cache");

			out.write("\n\n");
			out.write("\n\n");
			response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
			out.write('\n');

	AustinContext ctx		= null;

	// Locking the session makes lookup and creation one step, so two parallel requests of the same
	// session cannot each create and store their own context.
	synchronized (session ) {
		ctx = (AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
		if (ctx == null) {
				try {
			ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
				}
				catch (Exception exc) {
					throw new ServletException (" Cannot create bean of class " + "austin.context.AustinContext", exc);
				}
			// Stored in session scope, so every later page of the session reuses this context and
			// its security, GUI and DB state.
			pageContext.setAttribute("ctx",ctx,PageContext.SESSION_SCOPE);
		}

	}

			out.write('\n');

    // An invalid security context sends the request to the login page. The requested URI, passed
    // through validateGotoURL, is first saved as the forward target.
    if (!ctx.getSecurityContext().isValid()){
        HttpServletRequest r = new FuzaoRequest(request);
        String target=ctx.getGUIContext().validateGotoURL(r.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(target);

            out.write("\n");
// Clears the buffered blank lines, since a forward needs a response with nothing committed.
out.clear();
            pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
            // The return skips the inner try, so none of its DB cleanup runs, but the outer
            // finally still flushes and releases the page context.
            return;
    }

	try
	{
        // Registered here and unregistered at the end of the inner finally, so registration covers
        // the whole page whether it succeeds or fails.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		FuzaoRequest req = new FuzaoRequest(request);

        // Resets the session's performance log so timings from an earlier page are not mixed in;
        // the page-level entry begun here is closed in the finally block.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
		// True when the user lacks the page's "<pageId>__view" action, unless subMenu equals one
		// of the listed exempt pages.
		boolean cannot_access =
            (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
               && ! ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))
               && (subMenu !=  ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
               && (subMenu != ResourceList.PAGE_OBJ_RENDERER) 
                && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                    && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

		// Pages flagged as Austin-only are refused to users whose context is not Austin.
		boolean not_austin = (ctx.getPageAustinOnlyFlag(subMenu) && (! ctx.isAustin()));

		// Page ids beginning with HELP_ are never refused; indexOf(...) != 0 tests that the id
		// does not start with that prefix.
		if((cannot_access || not_austin) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
		{
			// Marks the shared context invalid; the body checks this flag and sets it back to true
			// after printing the warning.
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
			// initialTime is read by the footer script to report how long the client took to load
			// the page.
			out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
			out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Constructed here and stopped in the footer, where its difference goes both to the client
    // script and to AustinPerformance.
    AustinTimer t = new AustinTimer();

                // An optional locale parameter switches the session locale. It is split on
                // underscores into language, country and variant, so "en_US" gives language en,
                // country US and an empty variant. Any parts after the third are ignored.
                if (null != req.getParameter("locale"))
                {
                    String locale = req.getParameter("locale");
                    String language = "";
                    String country = "";
                    String variant = "";
                    StringTokenizer tokens = new StringTokenizer(locale, "_");
                    if (tokens.hasMoreTokens())
                    {
                        language=tokens.nextToken();
                        if (tokens.hasMoreTokens())
                        {
                            country=tokens.nextToken();
                            if (tokens.hasMoreTokens())
                            {
                                variant=tokens.nextToken();
                            }
                        }
                    }
                    ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
                }

					// Bit 1 of the log flag turns on user-activity logging: each view inserts a
					// row with user, company, page id and time.
					if ((1&ctx.getSecurityContext().getLogFlag()) == 1)
					{
						int userId = ctx.getSecurityContext().getUserId();
						// Austin users are logged under the context's current company, others
						// under their own security-context company.
						int c_id = ctx.isAustin()?companyId:ctx.getSecurityContext().getCompanyId();
						GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity(userId, c_id, subMenu, new Date()));
					}

                    ctx.getLocalContext().setPage(subMenu);

      // Header timing; it ends just before the body starts.
      ctx.getPerfLog().begin("Page::"+"Header"+"::"+ctx.getPageURL(subMenu));

				// A display_look parameter rebuilds the look before any stylesheet or font is
				// written, so this page is already drawn with the new look.
				if (null != req.getParameter("display_look"))
						ctx.getGUIContext().buildLook(req.getParameter("display_look"));

			out.write("\n\n\n<html>\n<head>\n<title>");
  out.print (Tools.displayTitle(ctx, subMenu));
			out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
  out.print(Const.CHARSET_VALUE);
			out.write("\">\n\n");
  out.print ( UtilBean.getHeadFont());
			out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
			out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
			out.write("\n\n");
   out.print (ctx.getGUIContext().getLook().getStyleSheet());
			out.write("\n\n");
   out.print( UtilBean.getAppFont(ctx));
			out.write("\n\n");

  // the session warning pops up one sixth of the session lifetime before it expires
  int maxInactive = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
  // With the default of 1800 seconds, warnBefore is 300. The scripts below wait (1800-300)*1000 =
  // 1500000 ms after the last post, then offer to reset a session with 300/60 = 5 minutes left.
  // Integer division truncates, so 1000 seconds gives 166 and "2 minutes".
  int warnBefore = maxInactive / 6;
			out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  // Every timer in the script uses this same delay in milliseconds. When the delay has not yet
  // passed, the script re-arms itself for the remainder, the delay minus timeSinceLastPost.
  out.print((maxInactive - warnBefore) * 1000);
			out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
  out.print(warnBefore / 60);
			out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((maxInactive - warnBefore) * 1000);
			out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((maxInactive - warnBefore) * 1000);
			out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print((maxInactive - warnBefore) * 1000);
			out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
  out.print(warnBefore / 60);
			out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((maxInactive - warnBefore) * 1000);
			out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((maxInactive - warnBefore) * 1000);
			out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((maxInactive - warnBefore) * 1000);
			out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((maxInactive - warnBefore) * 1000);
			out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
  out.print( UtilBean.getToolbarPos(ctx));
			out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

        // The breadcrumb is built as one table row of cells, from the current page's menu upward.
        StringBuffer sbPath    = new StringBuffer(), sbCrumbLink = new StringBuffer();
        // The color scheme of the current page's menu supplies the separator image placed between
        // crumbs.
        TopMenu2     tmParent2  = ctx.getMenu(subMenu);
        IColorScheme ics        = ctx.getGUIContext().getColorScheme(tmParent2.getColorSchemeName());
        sbPath.append ("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

        // The current page's own crumb is plain bold text, not a link.
        sbCrumbLink.append ("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        sbCrumbLink.append("<b><font color='#111111'>");
        sbCrumbLink.append(tmParent2.getMainPageName (ctx));
        sbCrumbLink.append("</font></b></td>");

        // Each parent is prepended: a new buffer gets the parent's link and a separator, then the
        // crumbs built so far. For menus A > B > C the loop turns "C" into "B | C" and then "A | B
        // | C", with A and B linked into rightframe.
        while (tmParent2.getParentMenu () != null)
        {
            tmParent2     =  tmParent2.getParentMenu();
            // The topmost menu, which has no parent, is labelled with getName; every lower
            // ancestor uses its main page name.
            String strTmp = (null == tmParent2.getParentMenu ())?tmParent2.getName ():tmParent2.getMainPageName (ctx);

            StringBuffer sbTmp = sbCrumbLink;
            sbCrumbLink   = new StringBuffer ();

            sbCrumbLink.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
            sbCrumbLink.append (ctx.getPageURL (tmParent2.getMainPageId ()));
            sbCrumbLink.append("'><b><font color='#111111'>");
            sbCrumbLink.append(strTmp);
            sbCrumbLink.append("</font></b></a></td>");

            sbCrumbLink.append("<td valign='middle'>"+ics.getSeparatorImgTag(ctx)+"</td>");
            sbCrumbLink.append(sbTmp);
        }

        sbPath.append(sbCrumbLink);
        sbPath.append("</tr></table>");

			out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // When the page has the add flag, a link to it is passed to addLink of the left frame's
 // LastVisitedModule instance, if those frames and that object exist. The link HTML is escaped for
 // a JavaScript string literal.
 if (ctx.getPageAddFlag(subMenu)) {
   StringBuffer sbTemp = new StringBuffer();
   sbTemp.append("<a class=popupMenu target=rightframe href=\"").append( ctx.getPageURL(subMenu) ).append( "\">");
   sbTemp.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
   sbTemp.append( ctx.getPageTitle(subMenu) );
   sbTemp.append( "</td></a>");
			out.write("\n   page_bookmark_mylinks_submenu_id = '");
  out.print( ctx.getPageId(subMenu) );
			out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
  out.print( subMenu );
			out.write("', '");
  out.print(StringUtils.escapeForJS(sbTemp.toString()));
			out.write("');\n           }\n        }\n    }\n");
 }
			// Places the breadcrumb HTML into the parent window's path_of_active_page element, if
			// there is one.
			out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
  out.print( sbPath.toString() );
			out.write("\";\n    }\n}\n\n</script>\n\n");
 ctx.getPerfLog().end("Page::"+"Header"+"::"+ctx.getPageURL(subMenu));
 ctx.getPerfLog().begin("Page::"+"Body"+"::"+ctx.getPageURL(subMenu));
        // False when the access check above refused the page; then only the warning is written
        // before the footer.
        if (! ctx.isValid())
		{

    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    // Sets the session context back to valid so the denial does not carry over to the next page of
    // the session.
    ctx.setValid(true);
    }
    else
    {

			out.write('\n');
			out.write('\n');
			// Client functions for the item list. Selected items are tracked as a pipe-delimited
			// list of id_version values in action_items_form, merged with the checkboxes on the
			// current page. The forms post that list with a doit or action_doit value.
			out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError('You must select at least one item.');\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = 'Are you sure you want to delete the selected item(s) ?';\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('");
  out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
			out.write("?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert('No categories selected!  A copy will not do anything!');\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) {\n        msg = 'No categories selected. Are you sure you want to UNCATEGORIZE all these items in this hierarchy?';\n    } else {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"You must select an item to be added\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n");
			out.write("\n\n");
			// The summary buttons call this to post view_item_list_of_diff_type_form with the
			// chosen type's db name.
			out.write("\n\n\n    <script language=\"JavaScript\">\nfunction submit_view_item_list_of_diff_type_form(diff_type_to_display)\n{\n    var f = document.view_item_list_of_diff_type_form;\n    f.diff_type_to_display.value = diff_type_to_display;\n    f.submit();\n}\n</script>\n\n\n");

  // Version one and version two use separate beans, keyed "one" and "two".
  CatalogBean ctgBean = SessionBeanBasket.getCtg(ctx);
  CatalogVersionBean ctgVer1Bean = SessionBeanBasket.getCtgVer(ctx, "one");
  CatalogVersionBean ctgVer2Bean = SessionBeanBasket.getCtgVer(ctx, "two");
  DiffTypeBean diffTypeBean = SessionBeanBasket.getDiffType(ctx);

	// The catalog selector is built with the security object for Catalog__differences.
	Object secobj = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Catalog__differences);
	SelectCtg selCtg = new SelectCtg(ctx, ctgBean, secobj);
	SelectCtgVersion selCtgVerOne = new SelectCtgVersion(ctx, ctgBean, ctgVer1Bean);
	// The second version selector also receives version one's bean.
	SelectCtgVersion selCtgVerTwo = new SelectCtgVersion(ctx, ctgBean, ctgVer2Bean, ctgVer1Bean);
	SelectDiffType selDiffType = new SelectDiffType(ctx, diffTypeBean, true);

	// The array's length also sets the sequence value in the hidden fields below: four beans give
	// 5.
	ISelectBean[] beans = new ISelectBean[]{ selCtg, selCtgVerOne, selCtgVerTwo, selDiffType };

	SelectBeanManager selBeanMgr = new SelectBeanManager(ctx, req, subMenu, "Differences", "", false, beans);

		int catalogId = Checks.checkCatalogId(req.getParameter("catalog_id"));
		// A valid catalog_id parameter preselects the catalog and moves the manager to sequence 2.
		// It does so only while the sequence is below 2, so a later step is not set back.
		if(Checks.isCatalogIdValid(catalogId) && selBeanMgr.getSequence() < 2)
		{
            ctgBean.setBean(ctx.getCatalogMgr().getCatalogById(catalogId));
			selBeanMgr.setSequence(2);
		}

	// Collects buttons from the item list and the back link; they are rendered after the body.
	ButtonList buttons = new ButtonList();

	BackLink backlink = new BackLink(req);
	IContainer catBean = ctgBean.getBean();

	if (catBean != null) ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__view_items, catBean.getObjectGroupId());

	// hasSec stays true until a catalog is chosen (sequence 2 or more). From then on the user also
	// needs Catalog__differences on that catalog's object group.
	boolean hasSec = true;
	if(selBeanMgr.getSequence() >= 2)
	{
		int groupId = catBean.getObjectGroupId();

		if( ! ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__differences, groupId))
		{
			hasSec = false;
		}
	}

	// On refusal only a message is shown; the selectors and results are skipped, but the buttons
	// below are still written.
	if(hasSec == false)
	{
		out.println(UtilBean.showResult(ctx, "You do not have enough privileges to see the differences for this catalog."));
	}

	else
	{
			out.write("\n\n        ");
  // The selectors are rendered on every allowed view; the results follow only once every choice
  // has been made.
  out.print( selBeanMgr.render(subMenu, ""+ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_DIFFERENCES)+"", "") );
			out.write("\n\n        ");
   if (selBeanMgr.isComplete())
            {
		ICatalog catalog = ctgBean.getBean();
		int ctgVer1 = ctgVer1Bean.getId();
		int ctgVer2 = ctgVer2Bean.getId();

		// diff_type_ids holds the chosen types as one string; each show flag below tests whether a
		// type's db name occurs in it.
		String diffTypeId = diffTypeBean.diff_type_ids;
        // The difference set is requested with version two's bean first and version one's second;
        // all counts and item maps below come from it.
        ICatalogDifferences catDiff = ctx.getCatalogMgr().getCatalogDifferences(catalog,ctgVer2Bean,ctgVer1Bean);

        // Choosing ALL sets every flag. Otherwise each of the four types, taken by enum int values
        // 0 to 3, is shown only when its db name is a substring of diffTypeId.
        boolean showAll = diffTypeId.equals(DiffTypeEnum.ALL_ENUM.toString(ctx));
		// The ternary reduces to showAll, or diffTypeId containing the db name.
		boolean showAdded = (!showAll && (diffTypeId.indexOf(DiffTypeEnum.getEnumFromIntValue(0).db) < 0))?false:true;
		boolean showDeleted = (!showAll && (diffTypeId.indexOf(DiffTypeEnum.getEnumFromIntValue(1).db) < 0))?false:true;
		boolean showModified = (!showAll && (diffTypeId.indexOf(DiffTypeEnum.getEnumFromIntValue(2).db) < 0))?false:true;
        boolean showUnchanged = (!showAll && (diffTypeId.indexOf(DiffTypeEnum.getEnumFromIntValue(3).db) < 0))?false:true;
        // Stays an empty map unless the type named in diff_type_to_display is also a shown type,
        // in which case that type's items replace it. An empty map shows no list.
        Map itemMap = new HashMap();

        // Set only when a summary button posted the form back; its db name picks the enum whose
        // num, 0 to 3, selects the group to list.
        String displayType = StringUtils.checkString(req.getParameter("diff_type_to_display"), null);
        Enum displayEnum = DiffTypeEnum.getEnumFromDbName(displayType);

        // With a group requested, both ctgBean and the local catalog switch to a fixed version, so
        // the data source and permissions below read that version.
        if (null != displayType)
        {
            // deleted items are listed from version two, all other types from version one
            if (displayEnum.num == 1)
            {
                ctgBean.setBean(catalog=ctx.getCatalogMgr().getCatalogByIdVersion(catalog.getId(), ctgVer2));
            }
            else
            {
                ctgBean.setBean(catalog=ctx.getCatalogMgr().getCatalogByIdVersion(catalog.getId(), ctgVer1));
            }
        }

		// A count stays 0 for any type that is not shown.
		int addedQty = 0;
		int delQty = 0;
		int modQty = 0;
		int unchangedQty = 0;

        // The summary is a header table followed by one row per shown type, each with its count
        // and a preview button.
        out.println("<br>");
        out.println("<table cellspacing='1' cellpadding='0' border='0' bgcolor='"+ctx.getGUIContext().getLook().getTableBackGroundColor()+"'><tr><td>");
		out.println("<table cellspacing='0' cellpadding='2' border='0' width='100%' height='20'><tr><td align='left'>");
		out.println("<font color='#ffffff' size='2'><b>"+ctx.getMessage(ResourceList.CATALOG_INFO_DIFFERENCES_SUMMARY)+"</b></font>");
		out.println("</td></tr></table>");
		out.println("</td></tr>");

		if (showAdded)
		{
            // Only the requested group's items are loaded; the count is fetched for every shown
            // type.
            if (displayEnum != null && displayEnum.num==0) itemMap = catDiff.getItems(ctx, DiffTypeEnum.ADDED_ENUM);
			addedQty = catDiff.getItemsCount(ctx, DiffTypeEnum.ADDED_ENUM);
			out.println("<tr><td><table border='0' bgcolor='#c4c4c4' cellpadding='3' cellspacing='0' width='100%'>");
			out.println("<tr><td nowrap width='100%'><p><b>"+ctx.getMessage(ResourceList.CATALOG_INFO_NUMBER_ADDED)+": </b></td><td nowrap align='right'><b>&nbsp;&nbsp;&nbsp;"+addedQty+"</b></td>");
			// The button passes ADDED_ENUM's db name to the posting script, so the next request
			// lists the added items.
			out.println("<td align='right'>"+
				UtilBean.getSubmitButtonJS(ctx,  ctx.getImage(ResourceList.COMMON_IMAGE_PREVIEW_BUTTON), 
                "onClick='submit_view_item_list_of_diff_type_form(\""+DiffTypeEnum.ADDED_ENUM.db+"\"); return false'", true)+
				"</td></tr></table></td></tr>");
		}

		// Same pattern as above: num 1 pairs with DELETED_ENUM.
		if (showDeleted)
		{
            if (displayEnum != null && displayEnum.num==1) itemMap = catDiff.getItems(ctx, DiffTypeEnum.DELETED_ENUM);
 			delQty = catDiff.getItemsCount(ctx, DiffTypeEnum.DELETED_ENUM);
			out.println("<tr><td><table border='0' bgcolor='#c4c4c4' cellpadding='3' cellspacing='0' width='100%'>");
			out.println("<tr><td nowrap width='100%'><p><b>"+ctx.getMessage(ResourceList.CATALOG_INFO_NUMBER_DELETED)+": </b></td><td nowrap align='right'><b>&nbsp;&nbsp;&nbsp;"+delQty+"</b></td>");
			out.println("<td align='right'>"+
				UtilBean.getSubmitButtonJS(ctx,  ctx.getImage(ResourceList.COMMON_IMAGE_PREVIEW_BUTTON), 
                "onClick='submit_view_item_list_of_diff_type_form(\""+DiffTypeEnum.DELETED_ENUM.db+"\"); return false'", true)+
				"</td></tr></table></td></tr>");
		}

		// num 2 pairs with MODIFIED_ENUM; the list call below also passes displayEnum.num==2 as a
		// flag.
		if (showModified)
		{
            if (displayEnum != null && displayEnum.num==2) itemMap = catDiff.getItems(ctx, DiffTypeEnum.MODIFIED_ENUM);
   			modQty = catDiff.getItemsCount(ctx, DiffTypeEnum.MODIFIED_ENUM);
			out.println("<tr><td><table border='0' bgcolor='#c4c4c4' cellpadding='3' cellspacing='0' width='100%'>");
			out.println("<tr><td nowrap width='100%'><p><b>"+ctx.getMessage(ResourceList.CATALOG_INFO_NUMBER_MODIFIED)+": </b></td><td nowrap align='right'><b>&nbsp;&nbsp;&nbsp;"+modQty+"</b></td>");
			out.println("<td align='right'>"+
				UtilBean.getSubmitButtonJS(ctx,  ctx.getImage(ResourceList.COMMON_IMAGE_PREVIEW_BUTTON), 
                "onClick='submit_view_item_list_of_diff_type_form(\""+DiffTypeEnum.MODIFIED_ENUM.db+"\"); return false'", true)+
				"</td></tr></table></td></tr>");
		}


		// num 3 pairs with UNCHANGED_ENUM.
		if (showUnchanged)
		{
            if (displayEnum != null && displayEnum.num==3) itemMap = catDiff.getItems(ctx, DiffTypeEnum.UNCHANGED_ENUM);
   			unchangedQty = catDiff.getItemsCount(ctx, DiffTypeEnum.UNCHANGED_ENUM);
			out.println("<tr><td><table border='0' bgcolor='#c4c4c4' cellpadding='3' cellspacing='0' width='100%'>");
			out.println("<tr><td nowrap width='100%'><p><b>"+ctx.getMessage(ResourceList.CATALOG_INFO_NUMBER_UNCHANGED)+": </b></td><td nowrap align='right'><b>&nbsp;&nbsp;&nbsp;"+unchangedQty+"</b></td>");
			out.println("<td align='right'>"+
				UtilBean.getSubmitButtonJS(ctx,  ctx.getImage(ResourceList.COMMON_IMAGE_PREVIEW_BUTTON), 
                "onClick='submit_view_item_list_of_diff_type_form(\""+DiffTypeEnum.UNCHANGED_ENUM.db+"\"); return false'", true)+
				"</td></tr></table></td></tr>");
		}

		out.println("</table>");
		
        // These hidden fields carry the sequence and the diff-type choice. The same string goes
        // into the back link and the post-back form, and starts the item list's form fields. Each
        // request value is escaped with htmlAttr, and String.valueOf turns a missing value into
        // the text "null".
        String backlinkFormFields = "<input type=hidden name=sequence value="+(beans.length+1)+">"
         + "<input type=hidden name=diff_type_names value=\""+htmlAttr(String.valueOf(req.getParameter("diff_type_names")))+"\">"
         + "<input type=hidden name=diff_type_ids value=\""+htmlAttr(String.valueOf(req.getParameter("diff_type_ids")))+"\">"
         + "<input type=hidden name=diff_type_to_display value=\""+htmlAttr(String.valueOf(displayType))+"\">";
		// Registers a link back to this page that carries the hidden fields above, labelled
		// Catalog Differences.
		backlink.addNewLink(Tools.getURL(ctx, subMenu), " Catalog Differences", backlinkFormFields);

        // ItemAction.doAction runs before the list is built, and its result text is printed above
        // the list.
        out.println("<p>"+ItemAction.doAction(req,ctx));

        if (itemMap != null && itemMap.size() > 0)
		{
			ItemDataSource ds = null;
            ICatalog catId = catalog;
            // Keys of itemMap are Integer item ids; they are copied into an int array in the map's
            // iteration order.
            int[] item_ids = new int[itemMap.size()];
            int i=0;
            for (Iterator iter = itemMap.keySet().iterator(); iter.hasNext(); )
            {
                item_ids[i++] = ((Integer)iter.next()).intValue();
            }
            // Below 1000 ids the array is used directly; from 1000 up, the ids are taken from the
            // item set's id source instead.
            if (itemMap.size()<1000)      ds = new ItemDataSource(ctx, catId, item_ids);
            else
            {
                ds = new ItemDataSource(ctx, catId, ((ITrigoObjectSet)ctx.getCatalogMgr().getItemSet(catId, item_ids, false)).getIdSource().getIds());
            }

			// An empty data source prints no list.
			if (ds.size() != 0)
			{

                // repaginate_start_at_row is the zero-based first row; start and end below are
                // one-based and inclusive.
                String page = StringUtils.checkString(req.getParameter("repaginate_start_at_row"), "0");
                int maxItems = ds.size();

                // With 250 items, page size 100 and row 0, start is 1; since 249 is not below 100,
                // end = 1+99 = 100. Row 200 gives start 201 and end 201+49 = 250.
                int start = maxItems==0?0:Integer.parseInt(page)+1;
                int pageSize = ItemSetView.getPageSize(ctx, catId);
                int end = start + (((maxItems - start) < pageSize)?
                                   (maxItems - start):(pageSize-1));
                // A start past the last item makes end fall below start. For row 300 of 250, end =
                // 301-51 = 250 < 301, so the view resets to rows 1 to min(100, 250) = 100.
                if (end < start)
                {
                    start = 1;
                    end = Math.min(pageSize, maxItems);
                }
                // For the example above this reads "<type> Items (1-100 of 250)".
                String strTitle = displayEnum.toString(ctx) + " Items ("+start+"-"+end+" of "+maxItems+")";

				StringBuffer sbItemFormFields  = new StringBuffer(backlinkFormFields);
				StringBuffer sbItemHTML = new StringBuffer();
				StringBuffer sbScrollHTML = new StringBuffer();
				StringBuffer sbScrollJS = new StringBuffer();

				boolean canView = false;
				boolean canModify = false;
				boolean canDelete = false;
				// isModifiable decides whether a right to modify or delete becomes that right or
				// only viewing.
				boolean isModifiable = catId.isModifiable();

				// set permissions
				if (!catId.isLkp())
				{
					// When catId.isLkp() is false, rights come from the catalog's object group.
					// For a catalog that cannot be modified, a user with only modify rights gets
					// canView true and canModify false.
					if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__modify_items,catId.getObjectGroupId()) )
					{
						if(isModifiable) canModify = true;
						else canView = true;
					}
					if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__delete_items,catId.getObjectGroupId()) )
					{
						if(isModifiable) canDelete = true;
            			else canView = true;
					}
					if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__view_items,catId.getObjectGroupId()) )
						canView = true;
				}
				else
				{
					// When isLkp() is true no rights are checked: viewing is always allowed, and
					// modify and delete follow isModifiable.
					if (isModifiable)
					{
						canModify = true;
						canDelete = true;
					}
					canView = true;
				}

				// Fills four buffers with the list HTML, scroller HTML, form fields and scroll
				// script; the form fields start from the hidden fields above. The shared button
				// list is passed in as well.
				ItemSetView.displayItemListAttributes(req, catId, null, ctx, ds,
					null, subMenu, strTitle, canView, canModify, canDelete, true, false, displayEnum.num==2,
					ctgVer2, null, buttons, sbItemHTML, sbScrollHTML, sbItemFormFields, sbScrollJS);

				// The scroller script is written inside its own script tag.
				out.println(sbItemHTML);
				out.println(sbScrollHTML);
				out.println("<script language='JavaScript'>");
				out.println(sbScrollJS);
				out.println("</script>");
			}
		}

			// This form posts back to the same page; the script sets its diff_type_to_display
			// field before submitting.
			out.write("\n            <form method=post name=view_item_list_of_diff_type_form action=\"");
  out.print (Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_DIFFERENCES));
			out.write("\">\n            ");
out.print(backlinkFormFields);
			out.write("\n            ");
out.print(backlink.getIntoForm());
			out.write("\n            </form>\n");

        }
    }

        // Buttons are written on every valid view, including when the differences were refused.
        buttons.addButton(ctx,backlink);
        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
        out.println(buttons.toString());

			out.write("\n\n<script language=\"JavaScript\">\n\nfunction submit_view_item_list_of_diff_type_form(diff_type_to_display)\n{\n    var f = document.view_item_list_of_diff_type_form;\n    f.diff_type_to_display.value = diff_type_to_display;\n    f.submit();\n}\n\n</script>\n\n\n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write("\n\n\n<!-- start footer -->\n\n");
}
ctx.getPerfLog().end("Page::"+"Body"+"::"+ctx.getPageURL(subMenu));

			// sPerformance starts with the client time since initialTime; the server time from t
			// is appended below.
			out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Any failure while timing is only printed, so the footer still completes.
try {
t.stop();
out.println("sPerformance += \"[Server (ms): " + t.getDiff() + "]\";");
  AustinPerformance.update(subMenu, t.getDiff());
}catch(Throwable th) { th.printStackTrace();}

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
	catch(Throwable th_page)
	{
		// Default error output: a script that sends the whole window to the static error page.
		String sError = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
			Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n</script>\n";
		try
		{
			// AustinExceptions are not logged here; any other throwable is logged as an error.
			if(!(th_page instanceof AustinException))
				Logger.getLogger("jsp.footer").error("Not an AustinException", th_page);
			// When exception_visible is "true" and the user is an Austin user, the stack trace is
			// shown in the page instead of redirecting.
			if("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) {
				CharArrayWriter caw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(caw);
				th_page.printStackTrace(pw);
				sError = UtilBean.showError(ctx, caw.toString());
				pw.close();
			}
		}
		catch (Throwable th)
		{
		}
		finally
		{
			// Runs even if building the message failed, so at least the default redirect script is
			// written.
			out.println(sError);
		}
	}
	finally
	{
		try
		{
			// Cleans the DB context first, then ends the page timing begun at the top.
			ctx.getDBContext().cleanUp();
			ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));

			// The performance log is dumped inside a transaction that is committed afterwards. If
			// any step throws, the transaction is rolled back and the error logged, and the DB
			// context is cleaned again in either case.
			ctx.getDBContext().useTransaction();

			ctx.getPerfLog().dump();

			ctx.getDBContext().commit();
		}
		catch (Throwable th)
		{
			ctx.getDBContext().rollback();
			th.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", th);
		}
		finally
		{
			ctx.getDBContext().cleanUp();
		}
		FuzaoThread.unregisterThread();
	}

            // Runs after the page body. When a forward URL is set in the GUI context, it replaces
            // the written page, whose buffered output is discarded.
            if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
            {
                HashMap       ht      = null;
                Iterator      it      = null;
                StringBuffer  sb      = new StringBuffer("");
                ht                    = ctx.getGUIContext().getJSPForwardParams();

                // Parameters become a query string: the first pair gets ? and the rest &, so {a=1,
                // b=2} becomes ?a=1&b=2, in the HashMap's iteration order.
                if (null != ht && ht.size()>0)
                {
                    int i=0;
                    for (it = ht.entrySet().iterator();it.hasNext();)
                    {
                        Map.Entry entry = ((Map.Entry)it.next());
                        String key = (String)entry.getKey();
                        String value = (String)entry.getValue();

                        if (i==0)
                        {
                            sb.append("?"+key+"="+value+"");
                        }
                        else
                        {
                            sb.append("&"+key+"="+value+"");
                        }

                        i++;
                    }
                }
    // Discards the buffered page so the forward starts with an empty response.
    out.clear();
                pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+sb.toString());
            }
            else
            {
			out.write("\n");
			out.write("\n");
			out.write("\n");
            }
		} catch( Exception e ) {
			// Any buffered output is dropped before the page context's exception handling takes
			// over.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null) pageContext.handlePageException(e);
		} catch( Error e ) {
			// Errors are rethrown unchanged; other throwables are wrapped in a ServletException.
			throw e;
		} catch( Throwable t ) {
			throw new ServletException(t);
		} finally {
			// Flushes what remains and releases the page context in every case.
			if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
			if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
		}
	}
}
