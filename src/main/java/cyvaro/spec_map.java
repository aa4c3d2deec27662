/*
 * Serves an HTML page for creating, viewing and editing a mapping between a source and a
 * destination (specs or catalogs) and for saving it to the database. `_jspService` does all the
 * work for each request in a fixed order. It fetches or creates the session-scoped AustinContext
 * and forwards to login if the security context is invalid, then checks page permissions. Next it
 * writes the head, menu breadcrumb and session-timeout script. It then resolves the map type and
 * source/destination beans through SelectBeanManager, applies pending attribute mappings and adds,
 * and saves on request. Last it renders the mapping table and controls. `getCtrl` builds the
 * source-attribute dropdown for spec-sourced maps, and `escapeHtml` protects the map name and the
 * flattened attribute list written into form fields. A shared finally block always cleans up the
 * database context, writes the performance log and unregisters the thread, and a forward URL set
 * on the GUI context is followed after rendering.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.SpecBean;
import austin.austinBeans.SpecMapTypeBean;
import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.DynamicRuleTypeEnum;
import austin.enum_.gen.SpecMapType;
import austin.error.Assertion;
import austin.error.AustinException;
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
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCtg;
import austin.selectBeans.SelectSpec;
import austin.selectBeans.SelectSpecMapType;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.Separator;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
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

import trigo_content.controls.AttributeSelectionCtrl;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ISpecMap;

import trigo_element.common.CategorySpecAttrib;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.IUnique;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

//=============================================================================
/**
spec_map jsp compiled servlet
*/
//=============================================================================
public class spec_map extends HttpJspBase
{
	
	/**
	 * Page id for this screen; it drives the menu lookup, titles, URLs, access checks, activity
	 * logging and performance keys throughout the request.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_SPEC_MAP;
	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/spec_map.jsp#1 $";
	static final String cvsTagName = "$Name:  $";
	/**
	 * Guards `_jspx_init` so its body runs once per servlet instance; it is read and written only
	 * inside that synchronized method.
	 */
	private boolean _jspx_inited = false;
	
	/**
	 * Builds the "add_src_attr" dropdown from the map's ordered source nodes, with display names
	 * and encoded values held in two parallel lists. Only the spec-sourced map types call it;
	 * other types use AttributeSelectionCtrl instead.
	 */
	private SelectInputCtrl getCtrl(AustinContext ctx, ISpecMap spec_map)
	{
		// Each entry is cast to CategorySpecAttrib below, so this list is expected to hold only
		// those objects or nulls.
		ArrayList acsa        = spec_map.getOrderedSrcObjectNodes(true);
		ArrayList displayArray = new ArrayList();
		ArrayList valueArray = new ArrayList();
		// Never read; the option values are built straight into valueArray.
		String[] temp = new String[5];
		CategorySpecAttrib csa;
		                                   
		//add a null node
		displayArray.add("");
		// The blank first option is added to both lists so the first choice in the dropdown
		// selects no attribute, carrying ":" as its value.
		valueArray.add(":");

		// Null entries and attributes with no type are skipped, so the dropdown can be shorter
		// than the node list; an empty node list gives a dropdown with only the blank option.
		for(int i = 0; i < acsa.size(); i++)
		{
			csa = (CategorySpecAttrib)acsa.get(i);
			if (null != csa)
			{
				// Relationship, grouping and period attributes are left out, so only plain value
				// attributes can be chosen as a mapping source.
				if (null != csa.getType()
						&& ! (BasicTypeEnum.RELATIONSHIP_ENUM.db.equals(csa.getType())
						||    BasicTypeEnum.GROUPING_ENUM.db.equals(csa.getType())
						||    BasicTypeEnum.PERIOD_ENUM.db.equals(csa.getType())))
				{
		           // The value layout is "catalog|spec|node", with -1 marking the unused slot, and
		           // the map type number decides which slot holds a real id.
		           switch(spec_map.getMapType().num)
		           {
		               case 0:
		               case 1:
		               case 2:
	                      // For example specId 7 and node id 42 give "-1|7|42".
	                      valueArray.add( "-1|" + csa.getSpecId() + "|" + csa.getId() );
	                      break;
		               case 3:
		               case 4:
	                      // For example ctgId 3 and node id 42 give "3|-1|42".
	                      valueArray.add( csa.getCtgId() + "|-1|" + csa.getId() );
	                      break;
		               default:
		            	   // Any type number outside 0-4 is handed to Assertion.fellThroughSwitch
		            	   // and adds no value for this attribute.
		            	   Assertion.fellThroughSwitch(spec_map.getMapType().num);
		            	   break;
	                }
					displayArray.add( csa.getDisplayAttributeName() );
				}
			}
		}

		// Passing the shared empty String array makes toArray return a String[], so the cast
		// succeeds.
		String[] displayStr = (String[]) displayArray.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);
		String[] valueStr   = (String[]) valueArray.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);
		
		// The control name "add_src_attr" is the field that the page's popup_ script and the
		// request handling read back.
		return new SelectInputCtrl(ctx,"add_src_attr", displayStr, valueStr);
	}

	// escapes text for use in HTML content and attribute values
	private static String escapeHtml(String s)
	{
		// A null argument becomes the empty string, so a null map name is shown as an empty
		// field.
		String text = (null == s) ? "" : s;
		// The buffer starts at the input length and grows when entities lengthen it; for example
		// "a<b" becomes "a&lt;b".
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Escaping both quote kinds lets the result go inside single- or double-quoted
			// attributes; this page uses both, a single-quoted hidden field and a double-quoted
			// text field.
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
	 * Synchronized so concurrent first requests see and set the flag consistently; the body has no
	 * other effect.
	 */
	public final synchronized void _jspx_init() throws JasperException
	{
		if (!_jspx_inited)
		{
			_jspx_inited = true;
		}
	}

	/**
	 * Handles one request from start to end. An invalid login forwards early; otherwise the page
	 * is rendered inside an inner try whose finally always releases the database context, and a
	 * pending GUI forward is followed at the end.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			JspFactory _jspxFactory = null;
			PageContext pageContext = null;
			HttpSession session = null;
			Object page = null;
			Object config = null;
			JspWriter out = null;

			spec_map _this = this;
			JspWriter _out = null;


			try {
				// finish init-can only do this once for the entire page
				_jspx_init();

				// set up implicit objects
				_jspxFactory = JspFactory.getDefaultFactory();
				// The page context is requested with an 8192-byte autoflush buffer, which is what
				// lets later `out.clear()` calls drop output before a forward as long as the
				// buffer has not been flushed.
				response.setContentType("text/html;charset=ISO-8859-1");
				// Session is enabled (the fifth argument), so `session` below is non-null and can
				// be used as a lock.
				pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
				pageContext.getServletContext();
				config = pageContext.getServletConfig();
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
				out.write("\n\n");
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
				// All three headers ask browsers and proxies not to cache the page, so each view
				// reflects the current mapping state.
				response.setHeader("Pragma","no-cache");
				response.setHeader("Expires","-1");
				response.setHeader("Cache-Control", "no-cache");
				out.write("\n\n");
				out.write("\n\n");

    // Sets the content type again with the configured charset, the same value later written into
    // the meta tag.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

				out.write("\n");

    // get action context
	AustinContext ctx = null;
    AustinContext aContext = null;
    // Locking the session keeps two concurrent requests of one session from each creating and
    // storing their own AustinContext.
    synchronized (session) {
        aContext = (AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
        if (aContext == null) {
            try {
                // Created through Beans.instantiate with this class's loader; any failure is
                // wrapped in a ServletException and stops the request.
                aContext = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
            }
            catch (Exception ex) {
				throw new ServletException(" Cannot create bean of class austin.context.AustinContext", ex);
            }
            pageContext.setAttribute("ctx", aContext,PageContext.SESSION_SCOPE);
        }
    }
    ctx = aContext;

				out.write("\n");

		// Without a valid login the requested URI is stored as the post-login destination and the
		// request is forwarded to the login page.
		if(!ctx.getSecurityContext().isValid())
    {
        HttpServletRequest fuzaoRequest = new FuzaoRequest(request);

        // set redirect URL if user is trying to access a secure page
        String gotoURL = fuzaoRequest.getRequestURI();
        // The URI is passed through validateGotoURL before being stored as the forward URL.
        gotoURL = ctx.getGUIContext().validateGotoURL(gotoURL);
        ctx.getGUIContext().setJSPForwardURL(gotoURL);

				out.write("\n");

	    // Discards anything buffered so far; the forward needs an uncommitted response.
	    out.clear();
	    pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );

				return;
			}


			// Everything from here to the footer runs under this try, so the finally below always
			// cleans up the database context and unregisters the thread, even when rendering
			// fails.
			try {

    // register the JSP
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    // create request
    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

	// initialize the performance logger
	ctx.getPerfLog().reset();

    // start the performance logger
    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

    // access flags
    boolean denyAccess = false;
    // denyAccess is set when the user lacks the page's "__view" action and the page is not one of
    // the listed exempt pages; admOnlyDenyAccess is set when the page is flagged Austin-only and
    // the user is not Austin. Either one clears ctx validity unless the page id starts with
    // "HELP_", and ctx.isValid() later chooses between the body and the warning.
    boolean admOnlyDenyAccess = false;

	// check access permission
	if( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
		&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
		&& !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))
		&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
		&& subMenu != ResourceList.PAGE_OBJ_RENDERER
		&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
		&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
		) denyAccess = true;

	// check administrator-only access permission
	if(ctx.getPageAustinOnlyFlag(subMenu) && ! ctx.isAustin())
	  admOnlyDenyAccess = true;
	
	// special rule: user has access to Help pages 
        if((denyAccess || admOnlyDenyAccess) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) ctx.setValid(false);

	// The current sub-menu is recorded before rendering so the menu and the look objects used
	// below can refer to it.
	ctx.getGUIContext().setCurrentSubMenu(subMenu);
	
	// Company id from the context; for Austin users it is also the company recorded in the
	// activity log.
	int compid = ctx.getCompanyId();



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


    // Starts the server-side timer whose elapsed time is written into the footer script and passed
    // to AustinPerformance.
    AustinTimer timer = new AustinTimer();
    // use locale from request parameter if given
    if(null != fuzaoRequest.getParameter("locale"))
    {
	       // A "locale" parameter such as "en_US" is split on underscores into language, country
	       // and variant; "en_US" gives Locale("en", "US", ""), and extra tokens after the third
	       // are ignored.
	       String l = fuzaoRequest.getParameter("locale");
	       String lang, country, variant;
	       lang = country = variant = "";
	       // Empty segments are skipped by the tokenizer, so "en__X" yields language "en" and
	       // country "X".
	       StringTokenizer st = new StringTokenizer(l,"_");
	       if(st.hasMoreTokens())
	       {
	           lang = st.nextToken();
	           if(st.hasMoreTokens())
	           {
	               country = st.nextToken();
	               if(st.hasMoreTokens())
	                   variant = st.nextToken();
	           }
	       }
	       // Stored on the locale context, so the choice stays for later requests in the session.
	       ctx.getLocaleContext().setLocale( new Locale(lang, country ,variant) );
	}

    // log user activity
    if((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
        // Activity logging runs only when bit 1 of the user's log flag is set; for example a flag
        // of 3 logs, a flag of 2 does not.
        int uid = ctx.getSecurityContext().getUserId();
        int cid;
        // Austin users are logged under the context's company id, other users under their own
        // security-context company.
        if(ctx.isAustin())
           cid = compid;
        else 
           cid = ctx.getSecurityContext().getCompanyId();
       // One row per page view with user, company, page id and the current time.
       GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(uid, cid, subMenu, new Date()));
    }
    
    // The current page is also recorded on the local context.
    ctx.getLocalContext().setPage(subMenu);

    // log H-time
    ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

    // set UI look (detailed) -- if any
    if(null != fuzaoRequest.getParameter("display_look"))
    {
	// A "display_look" parameter rebuilds the GUI look before the head is rendered, so its
	// stylesheet and fonts apply to this response.
	ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
    }


				out.write("\n\n\n<html>\n<head>\n<title>");
 

  							out.print( Tools.displayTitle(ctx, subMenu) );


				out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");


  							out.print( Const.CHARSET_VALUE );


				out.write("\">\n\n");


  							out.print( UtilBean.getHeadFont() );


				out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
				out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
				out.write("\n\n");


  						out.print(ctx.getGUIContext().getLook().getStyleSheet());


				out.write("\n\n");


  						out.print(UtilBean.getAppFont(ctx));


				out.write("\n\n");


  // The session length in seconds comes from configuration, defaulting to 1800 when missing or not
  // a number.
  int NumberInactiveSeconds = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800 );
  // The warning lead time is one sixth of the session; with 1800 seconds that is 300 seconds,
  // shown to the user as 300/60 = 5 minutes.
  int nTimeToWarn = NumberInactiveSeconds/6;


    				out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");


    // The client timer fires after 1000*(1800-300) = 1,500,000 ms with the default, that is 25
    // minutes after the last post.
    out.print( 1000*(NumberInactiveSeconds-nTimeToWarn) );


    				out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");


    out.print( nTimeToWarn/60 );


    				out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");


    out.print( 1000*(NumberInactiveSeconds-nTimeToWarn) );


    				out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");


    out.print( 1000*(NumberInactiveSeconds-nTimeToWarn) );


    				out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");


    out.print( 1000*(NumberInactiveSeconds-nTimeToWarn) );


    				out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");


    out.print( nTimeToWarn/60 );


    				out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");


    out.print( 1000*(NumberInactiveSeconds-nTimeToWarn) );


    				out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");


    out.print( 1000*(NumberInactiveSeconds-nTimeToWarn) );


    				out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");


    out.print( 1000*(NumberInactiveSeconds-nTimeToWarn) );


    				out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");


    out.print( 1000*(NumberInactiveSeconds-nTimeToWarn) );


    				out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");


  						out.print(UtilBean.getToolbarPos(ctx));


				out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


                // menu code for keeping track of current page name
                StringBuffer sPathHtml = new StringBuffer();
                
                StringBuffer sTempPathHtml = new StringBuffer();
                // The breadcrumb starts at this page's menu and walks up through parent menus.
                TopMenu2 tm = ctx.getMenu(subMenu);
                IColorScheme cs = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());

				// sPathHtml holds the outer table; sTempPathHtml collects the cells and is rebuilt
				// on each step.
				sPathHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

                // The current page is the last cell, shown in bold without a link.
                sTempPathHtml.append( "<td valign='middle' nowrap style='font-size:7pt' width='100%'>"
                             + "<b><font color='#111111'>"
                             + tm.getMainPageName(ctx)   
                             + "</font></b></td>");

				// Stops at the menu whose parent is null, so the root is the final cell added.
				while(tm.getParentMenu() != null)
				{
				  tm = tm.getParentMenu();
				  // The root menu shows its own name; intermediate menus show their main page
				  // name.
				  String menuTxt = (null==tm.getParentMenu()?tm.getName():tm.getMainPageName(ctx));
				  
				  // Each parent's link and separator are written before the previous content, so
				  // the finished row reads from the root to the current page.
				  StringBuffer tem = sTempPathHtml;
				  sTempPathHtml = new StringBuffer();
				  
                  sTempPathHtml.append( "<td valign='middle' nowrap style='font-size:7pt'>"
                                + "<a target=rightframe href='" + ctx.getPageURL(tm.getMainPageId()) + "'>"
                                + "<b><font color='#111111'>"
                                + menuTxt   
                                + "</font></b></a></td>");

                  // A separator image from the menu's color scheme follows each parent link.
                  sTempPathHtml.append( "<td valign='middle'>" + cs.getSeparatorImgTag(ctx)  + "</td>");

                  // Appends the cells built so far after this parent's cell and separator.
                  sTempPathHtml.append( tem );
				}
                // The row is written into the parent document's path_of_active_page element by the
                // script below, if that element exists.
                sPathHtml.append(sTempPathHtml);
				sPathHtml.append("</tr></table>");  
              

				out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
						// Only pages flagged as addable register a "last visited" link in the left
						// frame's module.
						if(ctx.getPageAddFlag(subMenu))
						{
						  // The link markup is escaped for JavaScript before it is placed inside
						  // the quoted addLink argument.
						  String sCurrentUrl = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
			    			                             + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
			    			                             + ctx.getPageTitle(subMenu) + "</td></a>";
						
                          out.write("\n   page_bookmark_mylinks_submenu_id = '");



				out.print( ctx.getPageId(subMenu) );


				out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");



				out.print( subMenu );


				out.write("', '");



				out.print( StringUtils.escapeForJS(sCurrentUrl) );


				out.write("');\n           }\n        }\n    }\n");

						}
					
				out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");



					// Inserted unescaped inside a double-quoted JS string, so the breadcrumb
					// markup is built only with single-quoted attributes.
					out.print(sPathHtml.toString());



				out.write("\";\n    }\n}\n\n</script>\n\n");


    // Closes the header timing span opened before the title was written.
    ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));

    // log body
    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

    // display body if valid
    if( ctx.isValid() )
    {

				out.write("\n");
				out.write("\n\n<script language=\"JavaScript\">\n\n//================================================================================\n//\n// check_forms\n//\n//================================================================================\n\nfunction submit_spec_map_form()\n{\n    var f = document.spec_map_form;\n    var s = \"\";\n\n    s += checkInvalidString(f.map_name, \"Map name\");\n    if (s == \"\")\n        f.submit();\n    else\n        showFormError(s);\n}\n\n</script>\n\n");


    // A spec_map_id of -1 (or a missing or non-numeric value) means a new map is being built; any
    // other id loads that stored map.
    int iSpecMapIDToDisplay    = StringUtils.checkInt(fuzaoRequest.getParameter("spec_map_id"), -1);
    ISpecMap map               = null;
    // Attributes added in earlier submits but not yet saved travel between requests in this hidden
    // field as flattened CategorySpecAttrib strings.
    String delim_extra_attribs = StringUtils.checkString(fuzaoRequest.getParameter("delim_extra_attribs"), "");


    // The source and destination spec and catalog beans, and the map type bean, come from the
    // session basket, so selections made on earlier steps persist across submits.
    SpecBean src_spec_sb = SessionBeanBasket.getSpec( ctx, "source" );
    SpecBean dst_spec_sb = SessionBeanBasket.getSpec( ctx, "destination" );
    CatalogBean src_ctg_cb = SessionBeanBasket.getCtg( ctx, "source" );
    CatalogBean dst_ctg_cb = SessionBeanBasket.getCtg( ctx, "destination" );
	SpecMapTypeBean specMapTypeB = SessionBeanBasket.getSpecMapType(ctx, src_spec_sb, dst_spec_sb, src_ctg_cb, dst_ctg_cb);

    // For an existing map its stored type overrides the session type bean before any selector is
    // built.
    if (-1 != iSpecMapIDToDisplay)
    {
        map = ctx.getCatalogMgr().getSpecMapById(iSpecMapIDToDisplay);
        specMapTypeB.setName( ctx, ((INamed)map).getType() );
		
		// For types whose destination is a catalog, the destination catalog bean is set from the
		// map.
		if (SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM.db.equals(specMapTypeB.getName()) ||
			SpecMapType.CATALOG_CATALOG_MAP_ENUM.db.equals(specMapTypeB.getName()))
		{
			dst_ctg_cb.setBean( (ICatalog) map.getDstObject() );		
		}			
    }

				out.write("\n\n");

    // doit picks the action: "view_map", "edit_map", "new_map_with_type",
    // "new_map_with_type_and_beans", "spec_map" (save) or "add_destination"; "-1" means none.
    String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
    // Edit controls appear only when the request is not a view and the user has the modify-map
    // right.
    boolean has_modify_spec_map = !"view_map".equals(doit) && ctx.getSecurityContext().hasAccess(ObjectActionInfo.Spec__modify_spec_map);
    // Restricts which catalogs the catalog selectors list to those the user may view items of.
    Object limitCatalogIds = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Catalog__view_items );

    SelectSpecMapType ssmt_sb = new SelectSpecMapType(ctx, specMapTypeB);
    SelectSpec        ss_sb   = new SelectSpec(ctx, src_spec_sb, "source");
    SelectSpec        ss_sb1  = new SelectSpec(ctx, dst_spec_sb, "destination");

    // Only the destination spec selector has setLkpIncluded called on it.
    ss_sb1.setLkpIncluded();
    // Both catalog selectors use the same catalog restriction.
    SelectCtg         ctg_sb  = new SelectCtg(ctx, src_ctg_cb, limitCatalogIds);
    SelectCtg         ctg_sb1 = new SelectCtg(ctx, dst_ctg_cb, limitCatalogIds);

    // The group type passed to the attribute controls: 1 for file-spec-to-catalog maps, 2 for the
    // other four listed types, and -1 for anything else.
    int CSA_group_type = -1;
    if (SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM.db.equals(specMapTypeB.getName()))
        CSA_group_type = 1;
    else if (SpecMapType.CATALOG_MARKET_SPEC_MAP_ENUM.db.equals(specMapTypeB.getName()))
        CSA_group_type = 2;
    else if (SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db.equals(specMapTypeB.getName()))
    	CSA_group_type = 2;
    else if (SpecMapType.CATALOG_SPEC_MARKET_SPEC_MAP_ENUM.db.equals(specMapTypeB.getName()))
    	CSA_group_type = 2; 
    else if (SpecMapType.CATALOG_CATALOG_MAP_ENUM.db.equals(specMapTypeB.getName()))
        CSA_group_type = 2;

    // Position 0 is the type selector; positions 1 and 3 are the source and destination spec
    // selectors, and positions 2 and 4 the source and destination catalog selectors. The show/hide
    // calls below use these positions.
    ISelectBean sb_array[] = { ssmt_sb, ss_sb, ctg_sb, ss_sb1, ctg_sb1 };
    SelectBeanManager sbm  = new SelectBeanManager(ctx, fuzaoRequest, subMenu, " Mapping", "", false, sb_array);

    // A type chosen up front sets the type bean from "map_type" and moves the manager to sequence
    // 2.
    if ("new_map_with_type".equals(doit))
    {
        specMapTypeB.setName( ctx, StringUtils.checkString(fuzaoRequest.getParameter("map_type"), "") );
        sbm.setSequence(2);
    }


    // Type and beans chosen up front go straight to sequence 5, the level at which the mapping
    // table is shown.
    if ("new_map_with_type_and_beans".equals(doit))
    {
        specMapTypeB.setName( ctx, StringUtils.checkString(fuzaoRequest.getParameter("map_type"), "") );
        sbm.setSequence(5);
    }
    
    // All four object selectors start hidden; the type branches below show only the two that match
    // the chosen type.
    sbm.hideBean(1);
    sbm.hideBean(2);
    sbm.hideBean(3);
    sbm.hideBean(4);

	// An existing map always opens at sequence 5 so its table shows without the selection steps.
	if (-1 != iSpecMapIDToDisplay)
		sbm.setSequence(5);
	
    // With no sequence the map stays null and only the selector UI is rendered.
    if( sbm.getSequence() > 0 )
    {
		// Spec-to-spec types show both spec selectors, at positions 1 and 3.
		if (SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db.equals(specMapTypeB.getName())
			|| SpecMapType.CATALOG_SPEC_MARKET_SPEC_MAP_ENUM.db.equals(specMapTypeB.getName())	)
		{
		        // The source spec selector's filter is set to " (generated during feed)" for both
		        // file-spec types.
		        ss_sb.setFilter(" (generated during feed)");
                sbm.showBean(1);

                sbm.showBean(3);

                // A new map is built in memory from the selected beans; nothing is stored until a
                // "spec_map" submit.
                if (-1 == iSpecMapIDToDisplay)
                {
                    map = ctx.getCatalogMgr().newSpecMap(specMapTypeB.getName(), src_spec_sb.getBean(), dst_spec_sb.getBean() );
                }
                else
                {
                    // For a stored map the beans are set from the map's own source and
                    // destination, so the selectors match it.
                    src_spec_sb.setBean(map.getSrcObject().getSpec());
                    dst_spec_sb.setBean(map.getDstObject().getSpec());
                }
		}		
        else if(SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM.db.equals(specMapTypeB.getName()))
        {
            // This type shows the source spec selector and the destination catalog selector,
            // positions 1 and 4.
            ss_sb.setFilter(" (generated during feed)");
            sbm.showBean(1);

            sbm.showBean(4);
            if (-1 == iSpecMapIDToDisplay)
            {
                map = ctx.getCatalogMgr().newSpecMap(specMapTypeB.getName(), src_spec_sb.getBean(), dst_ctg_cb.getBean());
            }
            else
            {
                src_spec_sb.setBean(map.getSrcObject().getSpec());
                dst_ctg_cb.setBean( (ICatalog)map.getDstObject() );
            }            
        }
        else if( SpecMapType.CATALOG_MARKET_SPEC_MAP_ENUM.db.equals(specMapTypeB.getName()))
        {
            // Catalog-to-market-spec shows the source catalog and destination spec selectors,
            // positions 2 and 3.
            sbm.showBean(2);

            sbm.showBean(3);
            if (-1 == iSpecMapIDToDisplay)
            {
                map = ctx.getCatalogMgr().newSpecMap(specMapTypeB.getName(), src_ctg_cb.getBean(), dst_spec_sb.getBean());
            }
            else
            {
                src_ctg_cb.setBean( (ICatalog)map.getSrcObject() );
                dst_spec_sb.setBean(map.getDstObject().getSpec());
            }
            
        }
        else if( SpecMapType.CATALOG_CATALOG_MAP_ENUM.db.equals(specMapTypeB.getName()))
        {
            // Catalog-to-catalog shows both catalog selectors, positions 2 and 4.
            sbm.showBean(2);

            sbm.showBean(4);

			// Past sequence 2 a source catalog has been picked, and it is hidden from the
			// destination choices so a catalog cannot map to itself.
			if( sbm.getSequence() > 2 )
			{
				// don't allow selecting the source catalog as destination
				ctg_sb1.hideCatalog( ((IUnique) src_ctg_cb.getBean()).getId());
			}

            // As above, a new map is built in memory and a stored map refreshes both catalog
            // beans.
            if (-1 == iSpecMapIDToDisplay)
            {
                map = ctx.getCatalogMgr().newSpecMap(specMapTypeB.getName(), src_ctg_cb.getBean(), dst_ctg_cb.getBean());
            }
            else
            {
                src_ctg_cb.setBean( (ICatalog)map.getSrcObject() );
                dst_ctg_cb.setBean( (ICatalog)map.getDstObject() );
            }
            
        }
	}

    TableBean tb = null;

    // The submitted name wins; otherwise the stored map's name is used, and a new map with no
    // submitted name stays null.
    String map_name = StringUtils.checkString(fuzaoRequest.getParameter("map_name"), null);
    
    if(null == map_name && null != map)
    {
        map_name = ((INamed)map).getName();
    }

    // The back link offers the two earlier selection steps, sequence 1 and 2, each as a hidden
    // field.
    BackLink bl = new BackLink(fuzaoRequest);
    bl.addNewLink( Tools.getURL(ctx, subMenu), " Mapping", "<input type=hidden name=sequence value=1>");
    bl.addNewLink( Tools.getURL(ctx, subMenu), " Mapping", "<input type=hidden name=sequence value=2>");

    // Buttons gathered here are shown by the look's scroller and printed after the table.
    ButtonList bl_buttons = new ButtonList();


				out.write("\n\n");


    			// The selector UI renders on every request; the mapping table below is added only
    			// at sequence 5.
    			out.print( sbm.render(subMenu, "Source to Destination Mapping", "") );


				out.write("\n\n");



			// existingAttribs holds the pending added attributes, newAttribs those added on this
			// request, and existingIds the ids already in the table, used to reject duplicates.
			ArrayList existingAttribs = new ArrayList();
			ArrayList newAttribs = new ArrayList();
			HashSet existingIds = new HashSet();

			 // get dst attributes already populated
			StringTokenizer st = new StringTokenizer(delim_extra_attribs, "@@@");
			// StringTokenizer treats each '@' as a separator and skips empty tokens, so the "@@@"
			// joins split cleanly as long as no flattened attribute contains '@'.
			while( st.hasMoreTokens() )
			{
				CategorySpecAttrib csa = CategorySpecAttrib.unflatten(st.nextToken());
				existingAttribs.add( csa );

				// Ids are stored as strings, so later checks must also use the "" + id form.
				existingIds.add( csa.getId() + "" );
			}

		// Mapping data is only handled once all selections are complete (sequence 5 or more).
		if( sbm.getSequence() >= 5 )
		{

			// get any pending attributes to be added to table
			if( !"edit_map".equals(doit)
				&& !"view_map".equals(doit) )
			{					
				// Except on edit or view requests, each destination node plus each pending
				// attribute takes its current expression from the form.
				ArrayList acsa   = map.getOrderedDstObjectNodes(true);
				acsa.addAll( existingAttribs);

				for(int i=0; i<acsa.size(); i++)
				{
					CategorySpecAttrib csa = (CategorySpecAttrib) acsa.get(i);

					// Marking each table row's id keeps add_destination from adding an attribute
					// already shown.
					int csa_id = csa.getId();
					existingIds.add( csa_id + "" );

					// get expression
					String expr = StringUtils.checkString( fuzaoRequest.getParameter("ita_" + csa_id), "-" );

					// redundant...
					int csa_id1       = -1;
					int parent_id     = -1;
					int expression_id = -1;

					// The "ita_<id>" field carries "a|b|c"; a missing field defaults to "-". For
					// example "12|34|56" gives csa_id1 12, parent_id 34 and expression_id 56.
					Separator s  = new Separator(expr,'|');
					Separator s1 = new Separator(s.sAfter,'|');

					// Each part falls back to -1 when missing or not a number.
					csa_id1       = StringUtils.checkInt(s.sBefore, -1);
					parent_id     = StringUtils.checkInt(s1.sBefore, -1);
					expression_id = StringUtils.checkInt(s1.sAfter, -1);

					// Catalog-sourced types take the first field as the source object id; all
					// other types take the second field.
					int src_obj = (SpecMapType.CATALOG_MARKET_SPEC_MAP_ENUM == map.getMapType()
										|| SpecMapType.CATALOG_CATALOG_MAP_ENUM == map.getMapType())
											? csa_id1
											: parent_id;

					// Records the mapping for this destination attribute, with the optional
					// "ita_<id>_script" text, in memory only; persistence happens on save.
					map.addMapping(src_obj, expression_id, ((IUnique)map.getDstObject()).getId(), csa_id,
													fuzaoRequest.getParameter("ita_" + csa_id+"_script") );
				}
			}

            // Save path: the map name must be non-empty, and insert or update runs in one
            // transaction.
            if( doit.equals("spec_map") )
            {

				// A missing or empty name fails the assertion; the submit_spec_map_form script is
				// meant to block that on the client.
				Assertion.failIfNot( (null != map_name) && (!"".equals(map_name)) );
				map.setName(map_name);

                // Insert or update and commit happen inside one transaction; any exception rolls
                // it back.
                ctx.getDBContext().useTransaction(true);
                try
                {
                    int test = -1;
                    // A negative id marks a map not yet stored, which is inserted with toDB(0).
                    if(0 > ((IUnique)map).getId())
                    {
                        // A non-positive result is reported as a duplicate map name, not as an
                        // exception.
                        test = map.toDB(0);
                        if(test > 0)
                            out.println( UtilBean.showResult(ctx, "Mapping successfully inserted") );
                        else
                            out.println( UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_DUPLICATE_MAP_NAME, null)) );
                    }
                    else
                    {
                        // Stored maps are updated with toDB(2), and success is reported regardless
                        // of its result.
                        test = map.toDB(2);
                        out.println( UtilBean.showResult(ctx, "Mapping successfully updated") );
                    }
                    ctx.getDBContext().commit();
                    // Keeps the new id in the hidden spec_map_id field written below, so later
                    // submits edit this map and do not insert it again.
                    iSpecMapIDToDisplay = ((IUnique)map).getId();
                }
                catch(Exception e)
                {
                    // Rolls back, shows the error, then rethrows so the outer handler shows the
                    // error page.
                    ctx.getDBContext().rollback();
                    out.println(UtilBean.showError(ctx, "Error adding mapping", e));
                    throw e;
                }
            }
            else if(doit.equals("add_destination"))
            {
                        
            	// The chosen destination attribute arrives flattened; "-" means nothing was
            	// chosen.
            	String addDestCsa = fuzaoRequest.getParameter("add_dst_attr");

            	if( ! "-".equals(addDestCsa) )
            	{
	        		CategorySpecAttrib csa = CategorySpecAttrib.unflatten( addDestCsa);

	                // An attribute whose id is already in the table is ignored, so repeated adds
	                // do not duplicate rows.
	                if(!existingIds.contains(csa.getId() + ""))
	                {                       
	                    // Newly added attributes are passed to the table display so they appear as
	                    // new rows.
	                    newAttribs.add( csa );
	                    
	                    // save flat format
	                    if(delim_extra_attribs.equals(""))
	                    {
	                        // The first pending attribute becomes the whole field; later ones are
	                        // joined with "@@@", matching the split above.
	                        delim_extra_attribs = addDestCsa;
	                    }
	                    else
	                    {
	                        delim_extra_attribs += "@@@" + addDestCsa;
	                    }
	                }
				}
            }
            
            
            // The form posts back to this page with doit defaulting to "spec_map", so a plain
            // submit saves; addAttribute changes doit to "add_destination" first.
            out.println("<form method=post name=spec_map_form action=" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_MAP)+">");
            out.println("<input type=hidden name=doit value=spec_map>");
            // Escaped because it sits in a single-quoted attribute and the flattened text may
            // contain quotes or markup.
            out.println("<input type=hidden name=delim_extra_attribs value='" + escapeHtml(delim_extra_attribs) + "'>");
            out.println(bl.getIntoForm());
            // Carries the map id (or -1) so the next request loads the same map.
            out.println("<input type=hidden name=spec_map_id value=\"" + iSpecMapIDToDisplay +"\">");
            out.println("<input type=hidden name=sequence value=5>");
            String sHeaders[] = {"Source Attribute", "Expression", "", "Destination Attribute", "Type"};

            // The table title names the source and destination objects, for example "Source (A) to
            // Destination (B) Mapping".
            String sTableTitle = "Source ("
                                  + ((INamed)map.getSrcObject()).getName()
                                  + ") to Destination ("
                                  + ((INamed)map.getDstObject()).getName()
                                  + ") Mapping";
            // The five headers set the table's column count.
            tb = new TableBean(null, ctx, subMenu, sTableTitle, sHeaders.length, sHeaders, null, "");

			int iNumberOfPendingSaves = 0;

            boolean allowAdd = true;
                
            // Collects the controls so their validation script can be written after the table.
            Form form = new Form(ctx, "spec_map_form");

            // The map fills the table rows; a true read-only flag, from !has_modify_spec_map,
            // makes it show rows without edit inputs.
            map.displayAddModTable(tb, "spec_map_form", !has_modify_spec_map, newAttribs, allowAdd );
            
			// Read-only users see the name as bold text; others get an editable field whose value
			// is escaped for a double-quoted attribute.
			if( !has_modify_spec_map )
			{
				out.println( "<b>Map Name: " + escapeHtml(map_name) + "</b>" );
			}
			else
			{
				out.println( "<table><tr><td><b>Enter map name:</b>&nbsp;"
							 + "<br><input type=text name=\"map_name\" size=80 value=\"" + escapeHtml(map_name) + "\">"
							 + "</td></tr></table>" );
			}
			
            out.println( "<table border=0 cellspacing=0 cellpadding=0>" );

            // The source-attribute picker appears only when additions are allowed and the user may
            // modify.
            if( allowAdd
			    	&& has_modify_spec_map)
            {
                out.println("<tr><td>");
                // Spec-sourced types list attributes from the map's own source nodes with getCtrl;
                // the other types use the catalog attribute picker.
                if(SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db.equals(specMapTypeB.getName()) 
					|| SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM.db.equals(specMapTypeB.getName())
					|| SpecMapType.CATALOG_SPEC_MARKET_SPEC_MAP_ENUM.db.equals(specMapTypeB.getName()))
                {
                	out.println( "<b>Selected Source Attribute</b><br>" );
                	
                	// The dropdown is added to the form so its validation script is included.
                	SelectInputCtrl ctrlSrcAttrib = getCtrl(ctx, map);
                	form.addCtrl( ctrlSrcAttrib );
                	out.println( ctrlSrcAttrib.toString() );
                }
                else
                {
                    // The catalog picker uses the same "add_src_attr" name, so popup_ reads either
                    // kind of control the same way.
                    AttributeSelectionCtrl ctrlSrcAttrib = new AttributeSelectionCtrl(ctx, "add_src_attr", src_ctg_cb.getBean(), form, "Select Source Attribute", DynamicRuleTypeEnum.EXPRESSION_ENUM, false, true, true, true);
                    ctrlSrcAttrib.setShowButton(false);
                    form.addCtrl(ctrlSrcAttrib.getCtrl());
                    // The group type from the type checks above limits which attribute groups are
                    // offered.
                    ctrlSrcAttrib.setSelectAttributeGroupType(CSA_group_type);
                    out.println(ctrlSrcAttrib.toString());
                }
		            
                out.println("</td></tr>");
            }

			// Only maps with a catalog destination let the user add destination attributes; the
			// others map onto fixed destination nodes.
			boolean bAddNewDstAttribCtrl = SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM.db.equals(specMapTypeB.getName())
									 		|| SpecMapType.CATALOG_CATALOG_MAP_ENUM.db.equals(specMapTypeB.getName());
            if( bAddNewDstAttribCtrl
                && has_modify_spec_map)
            {
                out.println( "<tr><td>" );
                
				AttributeSelectionCtrl ctrlDstAttrib = new AttributeSelectionCtrl(ctx, "add_dst_attr", dst_ctg_cb.getBean(), form, "Add Destination Attribute", DynamicRuleTypeEnum.EXPRESSION_ENUM, false, true, true);
				// The button is hidden while the inner control is added to the form, then enabled
				// for the rendered output.
				ctrlDstAttrib.setShowButton(false);
				form.addCtrl(ctrlDstAttrib.getCtrl());
				ctrlDstAttrib.setShowButton(true);
				// Clicking runs addAttribute, which checks the text field if present, sets doit to
				// "add_destination" and submits.
				ctrlDstAttrib.addJSEventHandler(InputCtrl.ONCLICK, new JSEventHandler("addAttribute(" + ctrlDstAttrib.getJSHandle() + ")"));
				ctrlDstAttrib.setSelectAttributeGroupType(CSA_group_type);
				out.println(ctrlDstAttrib.toString());
				
                out.println("</td></tr>");
            }

            out.println("<p>");
		// The table is written after the pickers but before the form closes, so its "ita_" fields
		// are posted with the form.
		out.println( tb.displayTable() );
            out.println("<p>");
            out.println("</form>");


		// The map's own script and the form's validation code follow the form.
		out.println( map.displayJS() );
		out.println("<script>" + form.getJSValidationCode() + "</script>");
            
            out.println("</table>");
            out.println("<table border=0 cellspacing=0 cellpadding=0><tr>");

            // The back link is always the first button.
            bl_buttons.addButton( ctx, bl );

            // The save button calls submit_spec_map_form, which checks the map name before
            // submitting.
            if(0 == iNumberOfPendingSaves && has_modify_spec_map)
            {                    
                bl_buttons.addButton(
                    UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),"Save Mapping","onclick='submit_spec_map_form(); return false'", true)
                );
            }
        }
        else
            out.println("<table><tr>");


				out.write("\n\n</tr></table>\n\n    ");


    // The look's scroller renders the button list for this page.
    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl_buttons));


				out.write("\n\n    ");


out.print(bl_buttons);


				out.write("\n\n");


		// Adds TableBean's shared form for this page and request.
		out.print(TableBean.displayForm(ctx,fuzaoRequest,subMenu));


				// popup_ copies the chosen source attribute into a row: the visible name into
				// handle1 and the value into handle2, turning "key::value" pairs joined by "||"
				// into "ctg|spec|node".
				out.write("\n\n<script language=\"JavaScript\">\n\n    function addAttribute(ctrlHandle)\n    {\n        var f = document.spec_map_form;\n\n        if(ctrlHandle.type == \"hidden\")\n        {\n            var s = checkText(f.add_dst_attr_name, 'Selected Destination Attribute');\n\n            if(s != \"\")\n            {\n                showError(s);\n                return;\n            }\n        }\n\n        f.doit.value = 'add_destination';\n        f.submit();\n    }\n\n    function popup_(handle1, handle2)\n    {\n        var f = document.spec_map_form;\n        var selectedText;\n        var selectedValue;\n\n        //if hidden, means text box and not a select\n        if(f.add_src_attr.type == \"hidden\")\n        {\n            var s = checkText(f.add_src_attr_name, 'Selected Source Attribute');\n\n            if(s != \"\")\n            {\n                showError(s);\n                return;\n            }\n            selectedText = f.add_src_attr_name.value;\n            selectedValue = f.add_src_attr.value;\n\n        }\n        else\n        {\n            selectedText = getSelectedValue(f.add_src_attr).text;\n            selectedValue = getSelectedValue(f.add_src_attr).value;\n        }\n\n        handle2.value = selectedValue;\n\n        if ((selectedValue.indexOf(':') ||selectedValue.indexOf('-'))  >= 0)\n        {\n            var a = Split(selectedValue, '||');\n            var ctg_id = -1;\n            var spc_id = -1;\n            var nod_id = -1;\n\n            for(x=0; x<a.length;x++)\n            {\n                var b = Split(a[x], '::');\n\n                if(b[0]=='ctg_id')\n                    ctg_id = b[1];\n                else if (b[0]=='specId')\n                    spc_id = b[1];\n                else if (b[0]=='id')\n                    nod_id = b[1];\n            }\n            handle2.value = ctg_id + '|' + spc_id + '|' + nod_id;\n        }\n\n        // need to convert flat CSA to the int|int|int value expected\n        handle1.value = selectedText;\n\n\n        /*\n        alert(handle1);\n        alert(handle1.value);\n        alert(handle2);\n        alert(handle2.value);\n\n        alert(f.add_src_attr.value);\n        alert(f.add_src_attr_name.value);\n        */\n    }\n\n</script>\n\n");


				out.write("\n\n");
				out.write("\n");
				out.write("\n");
				out.write("\n");
				out.write("\n\n\n<!-- start footer -->\n\n");

}
else
{
    // Shown when access checks cleared validity; the mapping UI is not rendered.
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    // The flag lives on the session-scoped context, so it is set back here and the next request
    // starts valid before its own checks.
    ctx.setValid(true);
}


    // end body
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));


				// The client script computes elapsed browser time from initialTime set in the
				// head.
				out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");


        try
        {
            // Stopping the timer here leaves out only the footer and cleanup from the server time.
            timer.stop();

            
            // The server time is written into the same sPerformance script string as the client
            // time.
            out.println("sPerformance += \"[Server (ms): " +
                            timer.getDiff() +
                            "]\";");

            // Any failure in timing or reporting is caught and printed, so performance tracking
            // never breaks the page.
            AustinPerformance.update(subMenu, timer.getDiff());
        }
        catch(Throwable d)
        {
            d.printStackTrace();
        }



				out.write("\n// alert(sPerformance);\n</script>\n\n");


    out.println(ctx.getGUIContext().getLook().displayBottomRow( subMenu ));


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
            catch (Throwable t) {
				// The default response to any rendering failure is a script that sends the top
				// window to the static error page.
				String sError = "<script language=\"JavaScript\">\n" +"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n" + "</script>\n";
                try
                {
                    // Non-AustinException failures are also logged under "jsp.footer".
                    if(!(t instanceof AustinException))
                    {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                    }


        		     // Only when exception_visible is "true" and the user is Austin is the
        		     // redirect replaced by a rendered stack trace.
        		     if( "true".equals( Configuration.getValue("exception_visible", "") )
        					&& ctx.isAustin() )
        		     {

                        // The stack trace is captured in memory so it can be shown through
                        // showError.
                        CharArrayWriter sw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(sw);
                        t.printStackTrace(pw);

        				sError = UtilBean.showError(ctx, sw.toString());

                        pw.close();
        		    }
        		    }
        		    catch(Throwable y)
        		    {

        		    }
        		    finally
        		    {
        		    	// Runs even if building the message failed, so the user always gets either
        		    	// the redirect or the trace.
        		    	out.println( sError );
        		    }
            }
            finally {
                // cleanup connection
				try
				{
	                // Releases the request's database resources before the performance data is
	                // written in its own transaction.
	                ctx.getDBContext().cleanUp();

    	            // stop performance
        	        ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));

            	    // commit performance
                	ctx.getDBContext().useTransaction();
                    // The performance log is dumped inside a new transaction and committed; any
                    // failure rolls back and is logged.
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
				}
				catch(Throwable e)
				{
                    ctx.getDBContext().rollback();
                    e.printStackTrace();

                    Logger.getLogger("jsp.footer").error("Performance: rollback",e);
                }
                finally
                {
	                // A second cleanup releases whatever the performance transaction used, whether
	                // it committed or rolled back.
	                ctx.getDBContext().cleanUp();
				}
				// Unregisters the thread set up by registerJSP at the start, whether or not the
				// page succeeded.
				FuzaoThread.unregisterThread();
            }

			// Without a pending forward the page is complete and the request ends here.
			if (null == ctx || null == ctx.getGUIContext() || ! ctx.getGUIContext().isJSPForwardSet())
			{


				out.write("\n");
				out.write("\n");
				out.write("\n\n");

				// Returning skips the forward code; the outer finally still flushes the writer and
				// releases the page context.
				return;
			}

		// Forward parameters become a query string, "?" before the first pair and "&" before the
		// rest; {a=1, b=2} gives "?a=1&b=2" in HashMap iteration order, with no encoding applied.
		StringBuffer query = new StringBuffer("");
		    
		// append forward parameters as query string
		HashMap hmParams = ctx.getGUIContext().getJSPForwardParams();
		if (null != hmParams && hmParams.size() > 0)
		{
			Set set = hmParams.entrySet();
			Iterator it = set.iterator();
			int i = 0;
			
			while(it.hasNext())
			{
			    Map.Entry me = (Map.Entry)it.next();
			    String key = (String)me.getKey();
			    String value = (String)me.getValue();
			    
   			    if (0 == i)
   			    {
			        query.append("?" + key + "=" + value + "");
			    }
			    else
			    {
			        query.append("&" + key + "=" + value + "");
			    }
			    i++;
			}
		}
		    
	    // Buffered page output is discarded so the forward target writes the whole response.
	    out.clear();
	    pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + query.toString() );

			}
		    catch (Exception ex) {
		        // Buffered output is dropped before the container's error page handling takes
		        // over.
		        if (out != null && out.getBufferSize() != 0)
		            out.clearBuffer();
		        // Without a page context there is no handler, and the exception is dropped here.
		        if (pageContext != null) pageContext.handlePageException(ex);
		    }
		    catch (Error error) {
		        // Errors are rethrown unchanged, and other throwables are wrapped in
		        // ServletException.
		        throw error;
		    }
		    catch (Throwable t) {
		        throw new ServletException(t);
		    }
		    finally {
		        // Flushes whatever output remains, then returns the page context to the factory,
		        // on every path.
		        if (out instanceof JspWriterImpl) {
		            ((JspWriterImpl)out).flush();
		        }
		        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		    }
	}
}
