/*
 * Serves the page for creating, editing, saving and deleting an attribute collection as a JSP
 * servlet. Each request loads or creates a session context, checks login and page access, and
 * writes the common header with menu breadcrumbs and session time-out scripts. It then acts on the
 * doit parameter and renders the edit form. Saving goes through doSave, which validates the name,
 * rejects a name held by another collection, commits in its own transaction and flushes the
 * collection cache. Failures in the page body become an error-page redirect or a stack trace, and
 * a final block cleans up the database context, records timing and may forward to a queued URL.
 */
package beldatra;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.AttributeGroupTypeEnum;
import austin.error.AustinException;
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
import austin.util.FuzaoThread;
import austin.util.LocaleUtils;
import austin.util.StringUtils;
import austin.web.webactions.gen.EditAttributeGroupWA;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.SelectInputCtrl;
import austin.web.webobjects.controls.TextInputCtrl;
import austin.web.webobjects.validators.RequiredValidator;

import java.beans.Beans;
import java.util.HashMap;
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

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_element.common.AttrGroup;
import trigo_element.common.AttrGroupCache;
import trigo_element.interfaces.IAttrGroup;
import trigo_element.interfaces.ICache;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class attribute_group extends HttpJspBase
{

    /**
     * Page identifier passed to the menu, access, URL and performance lookups below; it also tags
     * the user-activity log entry and the timing update.
     */
    static int subMenu = ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP;
    static Logger logger = Logger.getLogger("jsp.attr_group_create");
   static final java.lang.String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_element/jsp/attribute_group.jsp#2 $";
   static final java.lang.String cvsTagName = "$Name:  $";
    /**
     * Set once by _jspx_init; the init method has no other effect.
     */
    private boolean _jspx_inited = false;

	/**
	 * Validates and persists the group inside a transaction and returns the message to show; the
	 * caller prints it unchanged. The finally block rolls back whenever success is still false, so
	 * each rejected name and each caught exception leaves nothing written.
	 */
	private static final String doSave(AustinContext context, HttpServletRequest request, IAttrGroup group)
	{
		// Only set true after the commit, so the finally block rolls back every other outcome,
		// including validation failures that throw nothing.
		boolean success = false;
		int id = group.getId();
		// A group carrying the default id has never been stored, which picks the Created/Create
		// wording and the stricter duplicate check below.
		boolean isNew = (id == Checks.ATTR_GROUP_ID_DEFAULT_VALUE);
		String message;

		try
		{
			context.getDBContext().useTransaction();
			String name = group.getName();
			if("".equals(name))
			{
				message = "No name provided collection";
			}
			else if(!StringUtils.checkValidChars(name))
			{
				message = "Name cannot contain one of the following character: []{}:\\/\"'#@<>,*|";
			}
			else
			{
				// Looks up which stored collection already owns this name; the default id comes
				// back when none does.
				int existingId = AttrGroup.getIdByName(context, name);
				// A new group passes only when the name is free; an existing group always passes
				// here and is checked against its own id next. Example: creating a collection with
				// the name of existing id 9 gives existingId 9, fails here and reaches the message
				// in the outer else.
				if(isNew && existingId == Checks.ATTR_GROUP_ID_DEFAULT_VALUE || !isNew)
				{
					// For an update, the name may stay on the same record or move to an unused
					// name. Example: renaming group 7 to a name held by group 9 yields existingId
					// 9, which matches neither, so nothing is saved.
					if(existingId == group.getId() || existingId == Checks.ATTR_GROUP_ID_DEFAULT_VALUE)
					{
						group.save(context);
						context.getDBContext().commit();
						message = "Attribute Collection Successfully "+(isNew ? "Created" : "Updated");
						success = true;

						// flush the cached collections
    		    ICache cache = (ICache)trigo_element.common.AttrGroupCache.getInstance();
				    // Cleared after the commit so later reads of the collection cache pick up the
				    // changed data.
				    cache.flushCache();
					}
					else
					{
						message = "Failed to "+(isNew ? "Create" : "Update")+" Attribute Collection: a collection already exists with the given name ";
					}
				}
				else
				{
					message = "Failed to "+(isNew ? "Create" : "Update")+" Attribute Collection: a collection already exists with the given name ";
				}

			}
		}
		catch(AustinException ae)
		{
			// The finally block still runs before this value is returned, so the transaction is
			// rolled back.
			return "Failed to "+(isNew ? "Create" : "Update")+" Attribute Collection";
		}
		finally
		{
			if(!success)
			{
				context.getDBContext().rollback();
			}
		}
		return message;
	}




  /**
   * Synchronized so that concurrent first requests run the init body only once.
   */
  public final synchronized void _jspx_init()
    throws org.apache.jasper.JasperException
  {
    if(!_jspx_inited) {
      _jspx_inited = true;

    }
  }

  // -- _jspService
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
  {
      JspFactory _jspxFactory = null;
      PageContext pageContext = null;
      HttpSession session = null;
      JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // Provisional content type; it is replaced below with the configured charset.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Creates the page context with a session, an 8 KB buffer and auto-flush; it supplies the
      // session and writer used throughout and is released in the outermost finally.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write(' ');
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
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n\n");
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
 // Forbids browser and proxy caching so the browser refetches the page instead of showing a stored
 // copy of the form.
 response.setHeader("Pragma", "no-cache");response.setHeader("Expires", "-1");response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
 // Overrides the earlier content type with the configured charset; the meta tag in the head writes
 // the same value.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write('\n');

 // Fetches the per-session context or creates and stores one; the lock on the session keeps two
 // simultaneous requests in one session from each creating their own context.
 AustinContext context = null; synchronized (session) { context = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE); if (context == null){ try { context = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext"); } catch ( Exception exc ) { throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc); } pageContext.setAttribute("ctx", context, PageContext.SESSION_SCOPE); }} 
      out.write('\n');

	// Login check: an invalid security context stores the requested URL as the context's forward
	// URL and sends the user to the login page.
	if(!((ISecurityAuthenticationHandler)context.getSecurityContext()).isValid())
	{
		// session invalidated
		HttpServletRequest frq = new FuzaoRequest(request);
		String url = context.getGUIContext().validateGotoURL(frq.getRequestURI());
		context.getGUIContext().setJSPForwardURL(url);
 
      out.write('\n');

      // Discards buffered output so the forward starts with an empty response; the return then
      // skips the rest of the page, including the cleanup block of the page body.
      out.clear();
      pageContext.forward(""+Tools.getURL(context, ResourceList.PAGE_OBJ_ENTER_LOGIN)+""); 

	  return;
	}

    try {
	// Registers the page URL for this thread; the matching unregisterThread call sits in the
	// finally block of this try, so it runs for every path past this point.
	FuzaoThread.registerJSP( context.getPageURL(subMenu) );

	FuzaoRequest frq = new FuzaoRequest(request);


		// Starts a fresh timing log for this request; the outer page section begun here is ended
		// in the finally block.
		context.getPerfLog().reset();
		context.getPerfLog().begin("Page::"+context.getPageURL(subMenu));
			boolean is_user_valid = true;
			// A user without the page's __view privilege is marked invalid unless the page is one
			// of the listed exempt ones.
			if(subMenu!= ResourceList.PAGE_OBJ_NO_PRIVILEGE  &&
			subMenu!= ResourceList.PAGE_OBJ_SIGN_OUT  &&
			!((ISecurityAccessHandler)context.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(context.getPageId(subMenu)+"__view"))&&
			subMenu!= ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
    		subMenu!= ResourceList.PAGE_OBJ_RENDERER &&
    		subMenu!= ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
    		subMenu!= ResourceList.PAGE_OBJ_SIGN_OUT)
        	{
        		is_user_valid = false;
        	}
        	// Pages flagged this way additionally require isAustin to be true.
        	boolean austinOnlyCheck = context.getPageAustinOnlyFlag(subMenu);
        	if(austinOnlyCheck)
        	{
        		if(!context.isAustin()) {
        			is_user_valid = false;
        		}
        	}
        	// help pages stay accessible
        	if(!is_user_valid)
        	{
        	  String id = context.getPageId(subMenu);
        	  // indexOf(...) != 0 means the id does not start with HELP_; only such pages mark the
        	  // context invalid, and the body then shows a privilege warning instead of the form.
        	  if(id.indexOf("HELP_") != 0)
        	  {
        		context.setValid(false);
        	  }
        	}
	context.getGUIContext().setCurrentSubMenu(subMenu);
	int company_id =  context.getCompanyId();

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
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Started before the body so the footer can report total server time for this request.
	AustinTimer timer = new AustinTimer();
    // A locale parameter splits on underscores into language, country and variant. Example: en_US
    // gives language en, country US and an empty variant; a bare de leaves both later parts empty.
    if(frq.getParameter("locale")!=null)
    {
		String locale = frq.getParameter("locale");
    	String lang = "";
    	String country = "";
    	String variant = "";
		StringTokenizer t = new StringTokenizer(locale, "_");
        if ( t.hasMoreTokens()) {
    		lang= t.nextToken();
	        if ( t.hasMoreTokens()) {
    			country= t.nextToken();
		        if ( t.hasMoreTokens()) {
    				variant= t.nextToken();
        		}
			}
		}
		context.getLocaleContext().setLocale(new Locale(lang, country, variant));
	}
	int log = ((IUserData)context.getSecurityContext()).getLogFlag();
    // Bit 1 of the user's log flag turns on activity logging; when isAustin is true the entry uses
    // the context's current company instead of the user's own.
    if((log&1)==1)
    {
      austin.gendb.GenSecLogUseractivityTable.insert(context,
                                                new austin.gendb.GenSecLogUseractivity(
                                                            ((IUserData)context.getSecurityContext()).getUserId(),
                                                            context.isAustin() ? company_id :  ((IUserData)context.getSecurityContext()).getCompanyId(),
                                                            subMenu,
                                                            new java.util.Date()
                                                ));
    }
	// remember which page the user is on
		context.getLocalContext().setPage(subMenu);

      context.getPerfLog().begin("Page::Header::"+context.getPageURL(subMenu));
      // A display_look parameter rebuilds the look before its style sheet is written into the
      // header.
      if(frq.getParameter("display_look")!=null)
      {
	  context.getGUIContext().buildLook(frq.getParameter("display_look"));
      }
      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(context, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(context.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print( UtilBean.getAppFont(context) );
      out.write("\n\n");

    // Time-out comes from configuration with 1800 seconds as the fallback, and the warning fires
    // one sixth before it. Example: 1800 gives warnTime 300, so the scripts wait (1800-300)*1000 =
    // 1500000 ms and announce 5 minutes; integer division makes any timeout under 360 seconds
    // announce 0 minutes.
    int sessionTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int warnTime = sessionTimeout / 6;

      // Both script variants compare the time since the last post with the warning threshold: once
      // reached they ask to submit the reset form and rearm for a full interval, otherwise they
      // rearm for the time remaining.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (sessionTimeout - warnTime) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print( warnTime / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (sessionTimeout - warnTime) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (sessionTimeout - warnTime) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (sessionTimeout - warnTime) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( warnTime / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (sessionTimeout - warnTime) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (sessionTimeout - warnTime) * 1000);
      // On IE4 the reset form targets a hidden iframe; other browsers get a small popup window
      // that holds the form and the confirm prompt.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (sessionTimeout - warnTime) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (sessionTimeout - warnTime) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(context) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Breadcrumbs are built from the current page up to the root menu and emitted as one table row.
StringBuffer breadcrumbsOutputBuffer = new StringBuffer();
StringBuffer bufferOutput = new StringBuffer();
TopMenu2 topMenu = context.getMenu(subMenu);
IColorScheme colorScheme = context.getGUIContext().getColorScheme(topMenu.getColorSchemeName());
breadcrumbsOutputBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

	/* current page, last entry of the path */
	bufferOutput.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	bufferOutput.append("<b><font color='#111111'>");
	bufferOutput.append( topMenu.getMainPageName(context));
	bufferOutput.append("</font></b></td>");


	// Each parent is prepended: its link and a separator go before what was built so far, so the
	// row reads root first. Example: page C under B under A becomes A, B, C. The topmost menu
	// shows its own name; other ancestors show their main page name.
	while(topMenu.getParentMenu()!=null)
	{
		topMenu = topMenu.getParentMenu();
		String breadcrumbHyperLink = (null == topMenu.getParentMenu()) ? topMenu.getName() : topMenu.getMainPageName(context);

		StringBuffer linkObj = bufferOutput;
		bufferOutput = new StringBuffer();
		bufferOutput.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		bufferOutput.append(context.getPageURL(topMenu.getMainPageId()));
		bufferOutput.append("'><b><font color='#111111'>");
		bufferOutput.append(breadcrumbHyperLink);
		bufferOutput.append("</font></b></a></td>");

		bufferOutput.append("<td valign='middle'>"+colorScheme.getSeparatorImgTag(context)+"</td>");
		bufferOutput.append(linkObj);
	}
	breadcrumbsOutputBuffer.append(bufferOutput);
	breadcrumbsOutputBuffer.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

	// Pages that may be bookmarked register a link with the left frame's last-visited list; the
	// link HTML is escaped for use inside a JavaScript string.
	if(context.getPageAddFlag(subMenu))
	{
		String bookmarklink =   "<a class=popupMenu target=rightframe href=\""+
	                            context.getPageURL(subMenu) + "\">"+
                               "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+
                               context.getPageTitle(subMenu) +
                               "</td></a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( context.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu);
      out.write("', '");
      out.print( StringUtils.escapeForJS(bookmarklink));
      out.write("');\n           }\n        }\n    }\n");
	}
      // Writes the breadcrumb row into the parent window's path element when the page sits in a
      // frame that has one.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( breadcrumbsOutputBuffer.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
      context.getPerfLog().end("Page::Header::"+context.getPageURL(subMenu));

      context.getPerfLog().begin("Page::Body::"+context.getPageURL(subMenu));

	// Set by the access check above; the flag is reset to true after the warning so it does not
	// carry into the next page using this session context.
	if(!context.isValid())
	{
			out.println(context.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
			out.println("You do not have privilege to access this page.<br>");
			out.println(context.getGUIContext().getLook().endParagraph());
			context.setValid(true);
	}
	else
	{


      out.write('\n');

      out.write("\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/css/pa_prof.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/js/catalogExplorer.css\" />\n\n\n<script>\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n</script>\n\n<script src=\"/js/tools.js\"></script>\n<script language=\"JavaScript\" src=\"/js/modules/utils.js\"></script>\n<script language=\"JavaScript\" src=\"/js/modules/Module.js\"></script>\n<script language=\"JavaScript\" src=\"/js/AttributePicker.js\"></script>\n<script language=\"JavaScript\" src=\"/js/AttributeGroup.js\"></script>\n<script language=\"JavaScript\" src=\"/js/ResultPager.js\"></script>\n<script language=\"JavaScript\" src=\"/js/DataModelSearchForm.js\"></script>\n<script language=\"JavaScript\" src=\"/js/DataModelSearchFormLeftNav.js\"></script>\n\n");


	// Stays null after a delete or an unrecognised doit value, in which case no form is rendered
	// and only the button bar is shown.
	IAttrGroup group = null;

	BackLink backlink = new BackLink(frq);
	ButtonList buttons = new ButtonList();
	buttons.addButton(context, backlink);

	String doit_action = frq.getParameter("doit");
	// No doit or doit=new shows an empty collection with the default id, which doSave later treats
	// as a new record.
	if(doit_action != null && !doit_action.equals("new"))
	{
		if(doit_action.equals("save"))
		{
			String name = frq.getParameter("grp_name");
			String desc = frq.getParameter("grp_desc");
			String typeStr = frq.getParameter("grp_type");
			AttributeGroupTypeEnum type = AttributeGroupTypeEnum.getEnumFromDbName(typeStr);
			String localeStr = LocaleUtils.getSelectedLocales(frq);
			Set newLocales = LocaleUtils.getLocalesFromCSVLocaleString(localeStr);
			// grp_id comes from the hidden field written with the form; a non-numeric value throws
			// here and ends in the error handling below.
			int id = Integer.parseInt(frq.getParameter("grp_id"));

			// The group is rebuilt from the posted fields and shown again after saving, so a
			// rejected save keeps the user's input in the form.
			group = new AttrGroup(context.getCompanyId(), id, name, type, desc);
			group.setLocales(newLocales);

			out.println(UtilBean.showResult(context, doSave(context, frq, group)));
		}
		else if(doit_action.equals("delete"))
		{
			int id = Integer.parseInt(frq.getParameter("grp_id"));
			try
			{
				// Delete runs in its own transaction and is rolled back when it fails.
				context.getDBContext().useTransaction();
				AttrGroup.delete(context, id);
				context.getDBContext().commit();
				out.println(UtilBean.showResult(context, "Successfully Deleted Attribute Collection"));
			}
			catch(AustinException ae)
			{
				out.println(UtilBean.showResult(context, "Failed to Delete Attribute Collection"));
				context.getDBContext().rollback();
			}
		}
		else if (doit_action.equals("edit"))
		{
			// The web action parses the collection id from the request; getById supplies the
			// stored group that fills the form.
			int id = new EditAttributeGroupWA(context, frq).getAttrGroupId();
			group = AttrGroup.getById(context, id);
		}
	}
	else
	{
		group = new AttrGroup(context.getCompanyId(), Checks.ATTR_GROUP_ID_DEFAULT_VALUE, "", AttributeGroupTypeEnum.GENERAL_ENUM, "");
	}


	if(group != null)
	{
		String currentName = group.getName();
		String currentDesc = group.getDescription();
		AttributeGroupTypeEnum currentType  = group.getType();
		final Form form = new Form(context, "details");
		final TextInputCtrl nameCtrl = new TextInputCtrl(context, "grp_name", currentName);
	  	nameCtrl.addValidator(new RequiredValidator(nameCtrl, "No value for 'Name' provided"));
		// Names are limited to 33 characters in the browser; the same control carries the
		// required-field check emitted as script below.
		nameCtrl.setMaxLength(33);
		form.addCtrl(nameCtrl);

      out.write("\n<script>\n");
      out.print( form.getJSValidationCode() );
      out.write("\n</script>\n");

		int maxDescLength = 2000;
		TextInputCtrl descCtrl = new TextInputCtrl(context, "grp_desc", currentDesc);
		descCtrl.setMaxLength(maxDescLength);
		descCtrl.setLength(maxDescLength);

	 	SelectInputCtrl typeCtrl = AttributeGroupTypeEnum.newDropDown(context,"grp_type");
		typeCtrl.setValue(currentType.db);

		// The type of a stored collection cannot be changed; a disabled drop-down is not posted by
		// the browser, so a hidden grp_type field is written with the form to keep the value.
		if(group.getId() != Checks.ATTR_GROUP_ID_DEFAULT_VALUE)
		{
			typeCtrl.setDisabled(true);
		}

    // Offers the company's locales with those already stored for this group preselected.
    String localeSelectionControl =
      LocaleUtils.getLocaleSelectionControl(context, ((ISecurityAccessHandler)context.getSecurityContext()).getCompanyLocales(), AttrGroup.getLocalesFromDb(context, group.getId(), austin.gendb.GenCtgSpecPartTable.CURRENT), "details");

		TableBean t = new TableBean(frq, context, subMenu, "Attribute Collection", 2, new String[0], null, "width='600'");
		t.addRow(new String[]{ "Name <img src='/locales/en_US/images/newlook/node_attrib_required.gif' alt='Required' width=16 height=16 align='absmiddle' border='0'>", nameCtrl.toString() });
		t.addRow(new String[]{ "Type", typeCtrl.toString() });
		t.addRow(new String[]{ "Description<br> (max "+maxDescLength+")", descCtrl.toString() });

		// locale restrictions and the spec table only for saved collections that are not generated defaults
		if(group.getId() != Checks.ATTR_GROUP_ID_DEFAULT_VALUE && group.getName().indexOf("Generated Default Core Collection for ") == -1)
		{
		    // Shown only for stored collections whose name lacks the generated-default marker; the
		    // next row creates the attrGroup script object that the attribute picker below listens
		    // to.
		    t.addRow(new String[] {"Locale Restrictions", localeSelectionControl}, null, null, false, null, null, true, "Locale Restrictions");
			String scriptStart = "<script>var attrGroup = new AttributeGroup(";
			String scriptEnd =  ");document.writeln(attrGroup);attrGroup.init();</script>";
			t.addRow(new String[]{"Selected Specs/Nodes", scriptStart +  group.getId()+ scriptEnd});
		}

		// Posts back to this page; the submit happens only when check_details() returns true.
		out.write("<form name='details' method='post' action='" + Tools.getURL(context, subMenu) + "' onsubmit='if(check_details()){this.submit();}'>\n");
		out.write("<input type='hidden' name=doit value='save'>\n");
		// Carries the default id for new collections, which makes doSave create rather than
		// update.
		out.write("<input type='hidden' name=grp_id value='"+group.getId()+"'>\n");
		if(typeCtrl.isDisabled())
		{
			out.write("<input type=hidden name='grp_type' value='"+group.getType().db+"'>");
		}


		out.write(backlink.getIntoForm());

		out.write(t.displayTable());
		out.write("</form>\n");

		// Same condition as the rows above, so the attrGroup object the picker registers as a
		// listener exists whenever this script is written.
		if(group.getId() != Checks.ATTR_GROUP_ID_DEFAULT_VALUE && group.getName().indexOf("Generated Default Core Collection for ") == -1)
		{

      out.write("\n<table cellspacing='0' cellpadding='0' width='600' border='0'>\n  <tr>\n    <td>\n\n<p>\n<script>\n        var locales = \"\";\n\n        var picker = new AttributePicker();\n        picker.setContext(\"attr_group\", [\"attr_group_id\", ");
      out.print( group.getId());
      out.write("]);\n        picker.addListener(attrGroup);\n        var subModule = new SubModule(\"Attribute Picker :: Search for Specs and/or Attributes\", picker, \"<img src='/locales/en_US/images/spec/attr_picker_header_icon.gif' border='0' width='22' height='18'>\", true);\n        document.writeln(subModule);\n        // Need to init the attribute picker. This used to be done in the expand method.\n        // This method is no longer called as the attribute picker is called expanded.\n        picker.init();\n</script>\n\n\n    </td>\n  </tr>\n</table>\n\n");
		}


		// Collections named with the generated-default marker get no save button, and only stored
		// collections without the marker get delete.
		if(group.getName().indexOf("Generated Default Core Collection for ") == -1)
		{
			buttons.addButton(UtilBean.getSubmitButtonJS(context, context.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='save(); return false;'", true));
		}

		if(group.getId() != Checks.ATTR_GROUP_ID_DEFAULT_VALUE && group.getName().indexOf("Generated Default Core Collection for ") == -1 )
		{
			buttons.addButton(UtilBean.getSubmitButtonJS(context, context.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "onclick='del(); return false;'", true));
		}
	}
	// The button bar is rendered even when no form was shown, so the back link stays available
	// after a delete.
	out.println(context.getGUIContext().getLook().getScroller(subMenu,buttons));
	out.println(buttons);

      // del() switches the hidden doit field to delete before submitting; save() reuses the
      // onsubmit handler so the validation runs first.
      out.write("\n\n<script>\n\n    function del()\n    {\n        document.details.doit.value='delete';\n        document.details.submit();\n    }\n    function save()\n");
      out.write("{\n    document.details.onsubmit();\n}\n");
      out.write("</script>\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");

	}

      context.getPerfLog().end("Page::Body::"+context.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

      // Timing output is best effort: any failure is printed and ignored so the page still
      // finishes.
      try
      {
      		timer.stop();
      		out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
			AustinPerformance.update(subMenu, timer.getDiff());
      }
      catch(Throwable ignore)
      {
		ignore.printStackTrace();
      }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println(context.getGUIContext().getLook().displayBottomRow(subMenu));
      out.write("       \n\n</body>\n</html>\n");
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
    } catch (Throwable t) {
 		// Default reaction to any failure in the page body: a script sending the top window to the
 		// static error page.
 		StringBuffer sFallback = new StringBuffer();
	    sFallback.append("<script language=\"JavaScript\">\n");
	    sFallback.append("top.document.location.href = \"").append(Tools.getURL(context, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n");
	    sFallback.append("</script>\n");
        try
        {
			// Exceptions other than AustinException are logged before the response is chosen.
			if(!(t instanceof AustinException))
   		    {
	      		Logger.getLogger("jsp.footer").error("Not an AustinException", t);
   		    }


			// When the exception_visible setting is true and isAustin holds, the redirect is
			// replaced by the formatted stack trace.
			if("true".equals(java.lang.String.valueOf(Configuration.getValue("exception_visible", ""))) && context.isAustin())
	   	    {
      			java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
	      		java.io.PrintWriter pw = new java.io.PrintWriter(cw);
	      		t.printStackTrace(pw);
	      		String errorHtml = UtilBean.showError(context, cw.toString());
	      		sFallback.setLength(0);
	      		sFallback.append(errorHtml);
	      		pw.close();
    	   	}
        }
        catch(Throwable e)
        {
          	// keep the redirect to the error page
        }
        finally
        {
    	    // Printed in every case, whether the redirect or the stack trace ended up in the
    	    // buffer.
    	    out.println(sFallback);
        }
    } finally {
	       try {
     	   // Releases the page's database work before the timing log is written in a separate
     	   // transaction; a failure there is rolled back and logged without changing the response.
     	   context.getDBContext().cleanUp();
       	   context.getPerfLog().end("Page::"+context.getPageURL(subMenu));


	       context.getDBContext().useTransaction();
    	   context.getPerfLog().dump();
       	   context.getDBContext().commit();
       } catch(Throwable e)
       {
       		context.getDBContext().rollback();
             		e.printStackTrace();
       	  Logger.getLogger("jsp.footer").error("Performance: rollback", e);

	   }
       finally
       {
		 // Runs even when the timing commit fails, so the context is cleaned up after the dump as
		 // well.
		 context.getDBContext().cleanUp();
       }

		// Pairs with registerJSP at the start of the page body.
		FuzaoThread.unregisterThread();
    }

	boolean useForward = false;
        // A forward URL set in the GUI context replaces the normal end of the page.
        if(null != context && null != context.getGUIContext() && context.getGUIContext().isJSPForwardSet())
	{
		useForward = true;
	}
	else
	{
 
      out.write("\n");
      out.write("\n");
      out.write("\n");

	}



if(useForward)
{
	String sEndURL = "";
	StringBuffer sParams = new StringBuffer("");
	HashMap params = context.getGUIContext().getJSPForwardParams();
	// Appends the stored parameters as a query string, ? before the first and & before the rest.
	// Example: a=1 and b=2 give ?a=1&b=2, in the map's iteration order; values are appended as
	// stored.
	if ((params != null) && (params.size() > 0))
	{
		int cnt = 0;
		java.util.Iterator it = params.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry currentEntry = (Map.Entry)it.next();
			String name = (String)currentEntry.getKey();
			String value = (String)currentEntry.getValue();
			if (cnt == 0)
			{
				sParams.append("?" + name + "=" + value + "");
			}
			else
			{
				sParams.append("&" + name + "=" + value + "");
			}

			cnt++;
		}
	}

	sEndURL = context.getGUIContext().getJSPForwardURL() + sParams.toString();

      // Buffered page output is discarded so only the forward target's output reaches the client.
      out.clear();
      pageContext.forward(""+sEndURL+"");
}

    } catch (Exception ex) {
      // Outermost handling: exceptions clear the buffer and go to the container's page exception
      // handling, errors are rethrown unchanged, and any other throwable is wrapped in a
      // ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
      throw error;
    } catch (Throwable throwable) {
      throw new ServletException(throwable);
    } finally {
      // Flushes remaining output and returns the page context to the factory on every path.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
