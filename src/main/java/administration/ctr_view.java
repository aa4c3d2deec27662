/*
 * Servlet generated from a page that lets a user create, edit, save and delete hierarchy views,
 * each holding an attribute-group selection for every CATEGORY_ view type of a category tree. One
 * _jspService call first makes sure a session-scoped context exists and that the user is signed
 * in. It then checks page access and writes the shared header, the session-timeout script and the
 * breadcrumb path, running the view logic only when access holds. That logic reads the doit
 * parameter to choose new, edit, delete or save, keeps tree, view and name in session-held beans,
 * and drives three select beans through a SelectBeanManager before writing the selection and
 * hidden forms. Delete and save each use their own transaction; the footer always closes and
 * stores the performance log, unregisters the thread and then follows any forward URL set on the
 * GUI context.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CategoryTreeBean;
import austin.austinBeans.CtgViewBean;
import austin.austinBeans.StringBean;
import austin.context.AustinContext;
import austin.enum_.gen.AttributeGroupTypeEnum;
import austin.enum_.gen.CatalogViewEnum;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.SessionBeanEnum;
import austin.error.AustinException;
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
import austin.selectBeans.ISelectBean;
import austin.selectBeans.ISelectBeanAdapter;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCategoryTree;
import austin.selectBeans.SelectCtrView;
import austin.selectBeans.SelectStringBean;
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
import java.util.List;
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

import trigo_content.common.CtgView;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ICtgView;

import trigo_element.common.AttrGroup;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Page servlet whose work all happens in _jspService; the only instance state is the init flag,
 * and subMenu is the page id that every lookup in the page is keyed on.
 */
public class ctr_view extends HttpJspBase
{

    /**
     * Page id passed to every context lookup for URL, title, page id, flags and menu, and recorded
     * in the activity log and performance stats.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CTR_VIEW;

  private boolean _jspx_inited = false;

  /**
   * Synchronized on the servlet so the flag is set once; there is no other init work, so later
   * calls only return.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

    // escapes a value for output inside an HTML attribute
    private static String escapeHtml(String value) {
        // A null value comes back as null rather than as an empty string.
        if (value == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each of the five markup-significant characters is replaced by its entity and every
            // other character is copied, so a tree name like a"b<c becomes a&quot;b&lt;c and can
            // sit inside single- or double-quoted attribute values.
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

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    try {
        _jspx_init();
        _jspxFactory = JspFactory.getDefaultFactory();
        ((ServletResponse)response).setContentType("text/html;charset=ISO-8859-1");
        // Writer with an 8192-character buffer, autoflush and a session; the buffer is what lets
        // out.clear() discard text already written before the login forward and the final forward.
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
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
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

    
    // These headers keep browsers and proxies from caching the page, whose content depends on
    // session state and on each posted action.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");
                                                
  
      out.write("\n\n");
      out.write("\n\n");
      ((ServletResponse)response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

                    Object loading = null;
                    boolean newAustinContext = false;
                    AustinContext ctx = null;
                // Lookup and creation run under the session lock so two first requests of one
                // session cannot each store their own context; the later one finds the context the
                // earlier one stored.
                synchronized (session) {
                ctx = (austin.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    newAustinContext = true;
                    try {
                        ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception exc) {
                        throw new ServletException (" Cannot create bean of class austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
  
      out.write('\n');

                // Sign-in check before any page work: the requested URI, after validateGotoURL, is
                // remembered as the forward target, output so far is dropped and the request goes
                // to the login page. The return still runs the outer finally, which flushes and
                // releases the page context.
                if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()){
                    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
                    String gotoURL = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
                    ctx.getGUIContext().setJSPForwardURL(gotoURL);
                    out.write('\n');
                    out.clear();
                    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
                    return;
                }

				try{
        			// Registers the page URL for this thread; the matching unregisterThread call
        			// sits in the finally further down, so it runs however the page ends.
        			FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                
	                FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
                    // The performance log is reset per request and a Page:: span opened here; the
                    // footer's finally ends that span and dumps the log.
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
		            boolean invalid;
                    // Access is refused when the user lacks the page's <pageId>__view action,
                    // unless the page is one of the listed exempt pages such as no-privilege,
                    // sign-out or renderer. A user without that action on this page gets invalid =
                    // true.
                    if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                        !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                        subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                        subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                        subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) {
		            	invalid = true;
		            }else{
		            	invalid = false;
		            }
		            boolean austinOnly;
                    // A page whose restricted flag is set is refused whenever ctx.isAustin() is
                    // false.
                    if ((ctx.getPageAustinOnlyFlag(subMenu) &&
                            !ctx.isAustin())){
		            	austinOnly = true;
		            }else{
		            	austinOnly = false;
		            }
		
                    // Either refusal clears the context's valid flag, except on pages whose id
                    // starts with HELP_ (indexOf returns 0). The body tests isValid later to
                    // choose between the editor and a warning.
                    if ((invalid || austinOnly)
                                &&
                           ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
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
      out.write("\n\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
      out.write("\n");
      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("    var pagectx = new Object();\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Started here and read in the footer, so the reported server time covers header, body and
    // footer generation.
    AustinTimer timer = new AustinTimer();
    
    // support for overwriting locale
    if (null !=  fuzaoRequest.getParameter("locale")) {

        String languageCode = fuzaoRequest.getParameter("locale");
        String country = "";
        String language = "";
        String variant = "";

        StringTokenizer st = new StringTokenizer(languageCode,"_");

        if (st.hasMoreTokens()) {
            language = st.nextToken();

            if(st.hasMoreTokens()) {
                country = st.nextToken();

                if(st.hasMoreTokens()) {
                    variant = st.nextToken();
                }
            }
        }

        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

    // Activity is logged only when bit 0 of the user's log flag is set: a flag of 3 logs (3 & 1 =
    // 1), a flag of 2 does not. The record holds user, company, page id and the current time.
    if (1 == (1 & ((IUserData) ctx.getSecurityContext()).getLogFlag())) {
        int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
        // When ctx.isAustin() holds, the context's current company id is logged; otherwise the
        // company from the user's own data.
        int logCompanyId = ctx.isAustin() ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();

        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
    }

    // Stores the current page on the local context and opens the header span, which is ended after
    // the breadcrumb script.
    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // A display_look parameter rebuilds the look before the head is written, so the style sheet
    // printed below already reflects it.
    if(null !=  fuzaoRequest.getParameter("display_look")) {
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
    }

      out.write("\n\n");
      out.write("\n");
      out.write("<html>\n");
      out.write("<head>\n");
      out.write("<title>");
      out.print( Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n");
      out.write("\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n");
      out.write("<script src=\"/js/tools.js\"></script>\n");
      out.write("\n");
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
      out.write("\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
      out.write("\n");
      out.write("<script>\n");
      out.write("function nyi() { alert('not yet implemented');}\n");
      out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
      out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
      out.write("Menu.prototype.showTimeout = 250;\n");
      out.write("Menu.prototype.closeTimeout = 250;\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n");
      out.write("\n");

    // Session timeout in seconds from configuration, 1800 when missing or not a number; the client
    // warning comes one sixth before it. With 1800, warningPeriod is 300, every script timer is
    // (1800-300)*1000 = 1500000 ms and the prompt says 5 minutes.
    int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int warningPeriod = maxInactiveInterval / 6;

  
      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("\n");
      out.write("\n");
      out.write("    setLastPostTime();\n");
      // If the time since the last post has reached the threshold, the script asks the user,
      // submits reset_session_form to touch the server session and rearms; otherwise it rearms for
      // the rest of the interval, threshold minus elapsed.
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - warningPeriod) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"Your session will time-out in ");
      out.print(warningPeriod / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warningPeriod) * 1000);
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warningPeriod) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // Same check for browsers other than IE4: prompt and reset form are written into a small
      // popup window, whose script rearms the timer on its opener and which is then closed.
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - warningPeriod) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            h = 100;\n");
      out.write("            w = 100;\n");
      out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
      out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
      out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
      out.write("                \n");
      out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
      out.write("            reset_session_window.document.writeln('<html><body>');\n");
      out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
      out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
      out.write("            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(warningPeriod / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warningPeriod) * 1000);
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warningPeriod) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // IE4 gets a hidden zero-size iframe as the target of the reset form, so the reset GET does
      // not leave the page; other browsers use the popup variant. Both arm their first check at
      // the full threshold.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - warningPeriod) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - warningPeriod) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
      out.write("\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n");
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
      out.write("\n");
      out.write("<style type=\"text/css\">\n");
      out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
      out.write("</style>\n");
      out.write("\n");
      out.write("</head>\n");
      out.write("\n");
      out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	
	// Breadcrumb built by walking up the parent menus, prepending each ancestor as a link plus
	// separator. For page C under B under root A: start with C's page name, then B's main page
	// name linked, then A's plain name (the root uses getName) linked, giving A, B, C. Only the
	// current page is unlinked and takes the remaining width.
	StringBuffer path = new StringBuffer();
	StringBuffer path_sofar = new StringBuffer();
	TopMenu2 topMenu = ctx.getMenu(subMenu);
	// The colour scheme of the page's own menu supplies the separator image for every step,
	// ancestors included.
	IColorScheme menucolor = ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());
	path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	path_sofar.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	path_sofar.append("<b><font color='#111111'>");
	path_sofar.append(topMenu.getMainPageName(ctx));
	path_sofar.append("</font></b></td>");
	while (topMenu.getParentMenu() != null)
	{
		topMenu = topMenu.getParentMenu();
		String menuname = (null == topMenu.getParentMenu()) ? topMenu.getName() : topMenu.getMainPageName(ctx);
		StringBuffer sBuf = path_sofar;
		path_sofar = new StringBuffer();
		path_sofar.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		path_sofar.append(ctx.getPageURL(topMenu.getMainPageId())); //id instead of URL
		path_sofar.append("'><b><font color='#111111'>");
		path_sofar.append(menuname);
		path_sofar.append("</font></b></a></td>");
		path_sofar.append("<td valign='middle'>" + menucolor.getSeparatorImgTag(ctx) + "</td>");
		path_sofar.append(sBuf);
	}
	path.append(path_sofar);
	path.append("</tr></table>");
	
  
      out.write("\n");
      out.write("\n");
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
      out.write("\n");
      out.write("<script language='JavaScript'>\n");
      out.write("\n");
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

	// When the page's add flag is set, a bookmark link to this page is handed to the left frame's
	// LastVisitedModule through top.frames[0].frames[0].frames[0]; each level is null-checked, so
	// outside that frameset the script does nothing. The link HTML is escaped for a single-quoted
	// JS string.
	if (ctx.getPageAddFlag(subMenu)) {
	    String links = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
	
    	out.write("\n");
    	out.write("   page_bookmark_mylinks_submenu_id = '");
    	out.print(ctx.getPageId(subMenu));
    	out.write("';\n");
    	out.write("   var trigoframe = top.frames[0];\n");
    	out.write("    if (trigoframe != null)\n");
    	out.write("    {\n");
    	out.write("        var contentframe = trigoframe.frames[0];\n");
    	out.write("        if (contentframe != null)\n");
    	out.write("        {\n");
    	out.write("           var leftfrm = contentframe.frames[0];\n");
    	out.write("           if (leftfrm != null\n");
    	out.write("               && leftfrm.LastVisitedModule != null\n");
    	out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
    	out.write("           {\n");
    	out.write("               leftfrm.LastVisitedModule.instance.addLink('");
    	out.print(subMenu);
    	out.write("', '");
    	out.print(StringUtils.escapeForJS(links));
    	out.write("');\n");
    	out.write("           }\n");
    	out.write("        }\n");
    	out.write("    }\n");
	}
  
      out.write("\n");
      out.write("\n");
      // Pushes the breadcrumb table into the parent document's path_of_active_page element when
      // the page runs inside a frame that has one.
      out.write("if (window.parent)\n");
      out.write("{\n");
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
      out.write("    {\n");
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // Editor path; when the valid flag was cleared above, the else branch writes a warning
    // instead.
    if (ctx.isValid()) { // If privileges OK

      out.write('\n');

		CatalogViewEnum ctf = null;
//
//        stuff that manipulates ctgView for saving and deleting
//
  
      out.write("\n\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("\n");
      // Client helper behind the Delete View button: asks for confirmation and submits
      // delete_view_form, which is written after the button list below.
      out.write("function deleteView(viewId)\n");
      out.write("{\n");
      out.write("    var f = document.delete_view_form;\n");
      out.write("\n");
      out.write("    if (!confirm(\"Are you sure you want to delete the current view\"))\n");
      out.write("    {\n");
      out.write("        return false;\n");
      out.write("    }\n");
      out.write("\n");
      out.write("    f.submit();\n");
      out.write("    return true;\n");
      out.write("}\n");
      out.write("\n");
      out.write("// given formobject, setup the form for submit by getting the values from individual objects\n");
      out.write("function setupForSubmit()\n");
      out.write("{\n");
      out.write("    var formObj = document.submit_view_form;\n");
      out.write("\n");
      out.write("    // call the setup for the four view types before submit\n");
      out.write("    ");

    // One setupForViewType call is written for each view type whose db name starts with CATEGORY_,
    // so every list's hidden fields are filled before submit_view_form posts.
    for (int i = 0; i < CatalogViewEnum.dbNames.length; i++){
        if(CatalogViewEnum.dbNames[i].startsWith("CATEGORY_")){
            out.println("setupForViewType(formObj, '" + CatalogViewEnum.dbNames[i] + "');\n");
        }
    }
  
      out.write("\n");
      out.write("    formObj.submit();\n");
      out.write("    return true;\n");
      out.write("}\n");
      out.write("\n");
      out.write("// view_type {ItemEdit = ie, ItemList = il, ItemPopup = ip, BulkEdit = be}\n");
      // For one view type, copies the value of every option in <type>_userList into <type>_attribs
      // and a matching V or E into <type>_permissions, V when the option text contains (V).
      // Options valued 12 and 7 with texts Name (V) and Price give 12,7 and V,E, the comma form
      // the save branch reads back.
      out.write("function setupForViewType(formObj, view_type)\n");
      out.write("{\n");
      out.write("\n");
      out.write("    var pos = 0;\n");
      out.write("    var ul_attribs = new Array(formObj[view_type+'_userList'].length);\n");
      out.write("    var ul_permission = new Array(formObj[view_type+'_userList'].length);\n");
      out.write("\n");
      out.write("    // go through the selected list of attributes\n");
      out.write("    for (i=0; i < formObj[view_type+'_userList'].length; i++)\n");
      out.write("    {\n");
      out.write("        ul_attribs[i] = formObj[view_type+'_userList'].options[i].value;\n");
      out.write("        pos = formObj[view_type+'_userList'].options[i].text.indexOf('(V)');\n");
      out.write("\n");
      out.write("        // it is either viewable if (V) is found, otherwise, editable\n");
      out.write("        if (pos != -1)\n");
      out.write("        {\n");
      out.write("            ul_permission[i]='");
      out.print('V');
      out.write("';\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            ul_permission[i]='");
      out.print('E');
      out.write("';\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      out.write("    formObj[view_type+'_attribs'].value = ul_attribs.toString();\n");
      out.write("    formObj[view_type+'_permissions'].value = ul_permission.toString();\n");
      out.write("\n");
      out.write("    //alert(\"success\\nattribs->\"+ul_attribs.toString()+\"\\npermission->\"+ul_permission.toString());\n");
      out.write("    return true;\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("<script src=\"/js/perSelectListPlay.js\"></script>\n");
      out.write("<script src=\"/js/selectSearch.js\"></script>\n");

		// Request defaults: doit and tree name fall back to -1, container type to the
		// category-tree kind, view id to -1; doit selects the action further down.
		String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
		String catTreeName = StringUtils.checkString(fuzaoRequest.getParameter("category_tree_name"), "-1");
        String containerType = StringUtils.checkString(fuzaoRequest.getParameter("container_type"), SessionBeanEnum.CATTREE_ENUM.db);
    	int categoryTreeId = Checks.checkCategoryTreeId(fuzaoRequest.getParameter("container_id"));
		String origViewName = StringUtils.checkString(fuzaoRequest.getParameter("viewname"), "-1");
		int origViewId = StringUtils.checkInt(fuzaoRequest.getParameter("viewid"), -1);
        ctx.getCompanyId();
    	boolean fullRefresh = false;

    	Object securityObject = ((ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__edit_hierarchy_views);
    	
    	// Create select beans, set up the SBM, render
    	CategoryTreeBean catTreeBean = SessionBeanBasket.getCatTree(ctx);
    	CtgViewBean ctgViewBean = SessionBeanBasket.getCtgViewBean(ctx);
        StringBean stringBean = SessionBeanBasket.getStringBean(ctx, 
        		"Hierarchy View Name");
    	
    	ICategoryTree categoryTree = catTreeBean.getBean();
        SelectCategoryTree sct = new SelectCategoryTree(ctx, catTreeBean, securityObject);
        SelectCtrView scv = new SelectCtrView(ctx, ctgViewBean, catTreeBean);
		ISelectBeanAdapter sba = new SelectStringBean(ctx, stringBean, 
				"[]{}:\\/\"'#@<>,*|");
	    ISelectBean[] selectBeans = new ISelectBean[]{sct, scv, sba};
	    SelectBeanManager sbm = new SelectBeanManager(ctx, fuzaoRequest, subMenu, 
	    		"Edit Hierarchy View", 
	    		"", false, selectBeans);
	    
	    // **** Set string, delete, save, entry and view vars ****
	    boolean isSelectBeanString = sba.getSelectBeanString().equals(doit);
	    // The five literal flags are exclusive since their strings differ; the sixth compares doit
	    // with the name bean's own action string. An unknown value such as the -1 default sets
	    // none of the literal flags and falls to the view-selector branch below.
	    boolean isDelete = "delete_view".equals(doit);
    	boolean isSave = "ctr_view_save".equals(doit);
        boolean isInitialEntry = "new".equals(doit);
        boolean isNewView = "new_view".equals(doit);
        boolean isEditView = "edit_view".equals(doit);
        
        // new_view loads the tree found by the posted container id into the session bean, starting
        // a fresh view on that tree.
        if(isNewView) {
        	if("-1".equals(catTreeName)) {
	            categoryTree = ctx.getCatalogMgr().getCategoryTreeById(categoryTreeId);
    		} else {
	        	categoryTree = ctx.getCatalogMgr().getCategoryTreeById(categoryTreeId);
    		}
	    	catTreeBean.setBean(categoryTree);
        } else if(isEditView || isDelete) {
    		// Set the name of the category tree (name is passed back from the category 
            // tree selector), initialize the grid from the bean, and populate the bean
            categoryTree = ctx.getCatalogMgr().getCategoryTreeByName(catTreeName);
	    	catTreeBean.setBean(categoryTree);
	    	// Name and id from the request replace the session view so delete and edit act on the
	    	// posted view; edit also forces the editor form to render even if no bean was just
	    	// selected.
	    	ctgViewBean.setCtgViewName(origViewName);
	    	ctgViewBean.setCtgViewId(origViewId);
        	if(!isDelete) {
        		fullRefresh = true;
        	}
        }
        
        // Always update the cancel menu
        BackLink back = new BackLink(fuzaoRequest);
        // The back link is always the first button; save and delete are appended later, only in
        // sequences 3 and 4.
        ButtonList bl = new ButtonList();
        bl.addButton(ctx, back);
        
        ISelectBean isb = null;
	    // For a new view or name entry, the view selector (index 1) is hidden and the name bean
	    // gates the editor; otherwise the name entry (index 2) is hidden and the view selector
	    // gates it. A posted name becomes the view name with id -1, marking a view not yet stored.
	    if(isNewView || isInitialEntry || isSelectBeanString) {
	    	sbm.hideBean(1);
	    	isb = sba;
			String rawStr = stringBean.getName();
		    // If the string bean was selected, take the new view name from it
	    	if(isSelectBeanString) {
	            ctgViewBean.setCtgViewName(rawStr);
	            ctgViewBean.setCtgViewId(-1);
	    	}
	    } else {
	    	sbm.hideBean(2);
	    	isb = scv;
			ctgViewBean.getName();
	    }
		
        // Snapshot after the branch above, feeding save, hidden forms and buttons; origViewName
        // now holds the bean's name rather than the request value.
        String treeName = catTreeBean.getName();
        int viewId = ctgViewBean.getCtgViewId();
        origViewName = ctgViewBean.getCtgViewName();
        
    	boolean editFlag = false;
        // Only delete and save need the edit_hierarchy_views right, checked on the tree's object
        // group or on the default group when no tree is set; every other action keeps editFlag
        // true. A user opening a view gets true; the same user posting ctr_view_save without the
        // right gets false and the message.
        editFlag = !(isDelete || isSave) || ctx.getSecurityContext().hasAccess(ObjectActionInfo.Hierarchy__edit_hierarchy_views,
            categoryTree == null ? ctx.getSecurityContext().getDefaultObjectGroupId() : categoryTree.getObjectGroupId());

    	if (editFlag == false){
        	out.println(UtilBean.showResult(ctx, "You do not have enough privileges to perform this operation."));
        }
        else if(isDelete)
        {
        	String message = "";
        	// Delete runs in its own transaction: commit on success, rollback and an error message
        	// on any exception, cleanup in every case; only the message reaches the user.
        	ctx.getDBContext().useTransaction();
    	    try
    	    {
    	        ctx.getCtgViewMgr().delById(viewId);
	    	    ctx.getDBContext().commit();
	    	    message = "Hierarchy View successfully deleted";
    	    }
    	    catch(Exception ex)
    	    {
    	        ctx.getDBContext().rollback();
    	        message = "Error deleting Hierarchy View";
	    	}
    	    finally{
    	        ctx.getDBContext().cleanUp();
    	    }
        	out.println(UtilBean.showResult(ctx, message));    	    
        }
        else if (isSave)
        {
        	String message = "";
            ICtgView ctgv = null;

            categoryTree.getId();
		    // All CATEGORY_ view types are written in one transaction, so an exception on any of
		    // them rolls back every type.
		    ctx.getDBContext().useTransaction(true);
            try
            {
                for (int i = 0; i < CatalogViewEnum.dbNames.length; i++)
                {
                    String singleViewType = CatalogViewEnum.dbNames[i];
                    if(singleViewType.startsWith("CATEGORY_"))
                    {
		                // Comma lists posted by setupForViewType for this type; together they
		                // build the attribute group holder map for the view.
		                String attribs = StringUtils.checkString(fuzaoRequest.getParameter(singleViewType + "_attribs"));
		                String permission = StringUtils.checkString(fuzaoRequest.getParameter(singleViewType + "_permissions"));

                        // build the attribute hashmap holder
						HashMap attributeHashMapHolder = AttrGroupCtrl.buildAttrGroupHolderHashMap(attribs, permission); 
                        
		                StringTokenizer st_a = new StringTokenizer(attribs, ",");
		                StringTokenizer st_p = new StringTokenizer(permission, ",");
                        // A new view starts with viewId -1; the id from getViewId is carried into
                        // the next type, so all later types are stored under the id the first
                        // write reports.
                        ctgv = new CtgView(ctx, viewId, origViewName, categoryTree, CatalogViewEnum.getEnumFromDbName(singleViewType), null, attributeHashMapHolder, null, false);
						ctgv.toDB(2);
						viewId = ctgv.getViewId();
                    }
                }
    		    ctx.getDBContext().commit();
				message = "Hierarchy View successfully updated";
            }
            catch (Exception e)
            {
    		    ctx.getDBContext().rollback();
				message = "Error creating Hierarchy View";
            }
            finally
            {
                ctx.getDBContext().cleanUp();
            }
	    	out.println(UtilBean.showResult(ctx, message));
	    	// Forces the editor to re-render with the stored state even if the manager reports no
	    	// fresh selection.
	    	fullRefresh = true;
        }
  
      out.write("\n");
      out.write("\n");
      out.write("    ");
      // The manager renders the select beans for its current sequence; that sequence is read again
      // below for the hidden field and the button choice.
      out.print(sbm.render(subMenu, "Hierarchy View", ""));
      out.write("\n");
      out.write("\n");
      out.write("    ");

    // The editor form shows when the gating bean (name entry or view selector) is selected, or
    // when edit or save forced a full refresh.
    if(!sbm.isBeanSelected(isb) && !fullRefresh) {
        // Do nothing
    } else { 
  
      out.write("\n");
      out.write("\n");
      out.write("        <form method='post' name='submit_view_form'>\n");
      out.write("        <input type=hidden name=doit value='ctr_view_save'>\n");
      out.write("        <input type=hidden name=sequence value='");
      out.print(sbm.getSequence());
      out.write("'>\n");
      out.write("        ");

        // Walks enum int values from 0 to the enum count, keeping only types whose db name starts
        // with CATEGORY_; nulls and other types are skipped, and ctf holds the type being
        // rendered.
        for (int i = 0; i < CatalogViewEnum.getEnums().length; i++) {
                CatalogViewEnum theCtf = CatalogViewEnum.getEnumFromIntValue(i);
                if (null != theCtf && theCtf.db.startsWith("CATEGORY_")) {
                    ctf = theCtf;
                } else {
                    continue;
                }

                /** add hidden fields for attributes selected and permission */
                out.println("<input type=hidden name='" + ctf.db + "_attribs' value=''>");
                out.println("<input type=hidden name='" + ctf.db + "_permissions' value=''>");

                // When the id is not a valid view id, the lookup result is replaced by an empty
                // view of this type with an empty attribute map, so a new view starts with no
                // selected groups.
                ICtgView cView = ctx.getCtgViewMgr().getById(categoryTree, viewId, ctf, false);
                if (!Checks.isCtgViewIdValid(viewId)) {
					cView = new CtgView(ctx, origViewName, categoryTree, ctf, null, new HashMap());
                }
	            List atgsel = AttrGroupCtrl.buildSelecteAttrGroupsSet(ctx, cView.getHmAttrGroupHolder());

           	    TableBean tbean = new TableBean(fuzaoRequest, ctx, subMenu, ctf.toString(ctx), 1, null, null, "");

                String[] td = new String[2];

                String sBtn = "";
                // Only stored views of the edit and rich-search types get a tab-view button; it
                // sets ctg_sub_view_id to the type's number and submits tab_view_form.
                if (Checks.isCtgViewIdValid(viewId) && 
                   (ctf == CatalogViewEnum.CATEGORY_EDIT_ENUM || ctf == CatalogViewEnum.CATEGORY_RICH_SEARCH_ENUM)){
                    sBtn = UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_TAB_VIEW), "onclick='document.tab_view_form.ctg_sub_view_id.value = " + ctf.num + "; document.tab_view_form.submit(); return false'", true);
                }
        
	            boolean isEdit = false;
	            // Edit and bulk-edit types pass isEdit = true to the selection control; all other
	            // types pass false.
	            if (ctf == CatalogViewEnum.CATEGORY_EDIT_ENUM || ctf == CatalogViewEnum.CATEGORY_BULK_EDIT_ENUM){
	            	isEdit = true;
	            }
        
                // The control lists all general attribute groups as available and the view's
                // groups as selected, under the <type>_availableList and <type>_userList names
                // that setupForViewType reads.
                String tmp = AttrGroupCtrl.getEntrySelectionCtrl(ctx, AttrGroup.getAllAttrGroupIdNameByType(ctx, AttributeGroupTypeEnum.GENERAL_ENUM), atgsel, "submit_view_form", ctf.db + "_availableList", ctf.db + "_userList", true, isEdit, sBtn);
                
                tbean.addRow(new String[]{tmp}, new String[]{"colspan='2' align=center"});
                out.println(tbean.displayTable() + "<p>");
            }

      out.write("\n");
      out.write("\n");
      out.write("        ");
      out.print( back.getIntoForm() );
      out.write("\n");
      out.write("        </form>\n");
      out.write("\n");
      out.write("        ");

    // Save is offered only in sequences 3 and 4; delete also needs a stored view (id not -1) and
    // editFlag.
    if(sbm.getSequence() == 4 || sbm.getSequence() == 3) {
        // Add save button 
        bl.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "Save View", "onclick='setupForSubmit(); return false'", true));
        if(-1 != viewId && editFlag) {
            // Add in delete button
	        bl.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), "Delete View", "onclick='deleteView(" + viewId + ") ; return false'", true));
       }
    }
  }
  // Back link that reopens this view for editing
  String strUrl = "<input type=\"hidden\" name=\"doit\" value=\"edit_view\">"
        + "<input type=\"hidden\" name=\"sequence\" value=\"3\">"
        + "<input type=\"hidden\" name=\"container_id\" value=\"" + (categoryTree == null ? -1 : categoryTree.getId()) + "\">"
        + "<input type=\"hidden\" name=\"container_type\" value=\"" + SessionBeanEnum.CATTREE_ENUM.db + "\">"
        + "<input type=\"hidden\" name=\"category_tree_name\" value=\"" + escapeHtml(categoryTree == null ? "" : categoryTree.getName()) + "\">"
        + "<input type=\"hidden\" name=\"viewname\" value=\"" + escapeHtml(origViewName) + "\">"
        + "<input type=\"hidden\" name=\"viewid\" value=\"" + viewId + "\">";
  // Adds a return entry whose fields reopen this page in edit_view mode at sequence 3 for the
  // current tree and view, names escaped for the double-quoted attributes. Only tab_view_form
  // carries it, so the tab view page can come back here.
  BackLink newBack = back.addNewLink(Tools.getURL(ctx, subMenu), "Hierarchy View", strUrl);
  
      out.write("\n");
      out.write("   ");
      // The look's scroller and the button list are written after the body, whether or not the
      // editor form was shown.
      out.print(ctx.getGUIContext().getLook().getScroller(subMenu, bl));
      out.write("\n");
      out.write("   ");
      out.print(bl);
      out.write("\n");
      out.write("\n");
      // Target of deleteView: posts delete_view with tree name and view id, which the edit/delete
      // branch reads back; values are escaped because these attributes are single-quoted.
      out.write("   <form method=post name=delete_view_form onsubmit='return true' action=\"");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("\" >\n");
      out.write("   <input type=hidden name=doit value='delete_view'>\n");
      out.write("   <input type=hidden name=category_tree_name value='");
      out.print(escapeHtml(treeName));
      out.write("'>\n");
      out.write("   <input type=hidden name=container_type value='");
      out.print(escapeHtml(containerType));
      out.write("'>\n");
      out.write("   <input type=hidden name=viewid value='");
      out.print(viewId);
      out.write("'>\n");
      out.write("   ");
      out.print( back.getIntoForm() );
      out.write("\n");
      out.write("   </form>\n");
      out.write("\n");
      // Submitted by the tab-view buttons; ctg_sub_view_id starts at the edit type and each button
      // overwrites it with its own type.
      out.write("   <form method='post' name='tab_view_form' onsubmit='return true' action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTG_TAB_VIEW));
      out.write("'>\n");
      out.write("   <input type='hidden' name='doit' value='noop'>\n");
      out.write("   <input type='hidden' name='ctg_view_id' value='");
      out.print(viewId);
      out.write("'>\n");
      out.write("   <input type='hidden' name='ctg_sub_view_id' value='");
      out.print(CatalogViewEnum.CATEGORY_EDIT_ENUM.num);
      out.write("'>\n");
      out.write("   <input type='hidden' name='container_id' value='");
      out.print(categoryTree == null ? -1 : categoryTree.getId());
      out.write("'>\n");
      out.write("   <input type='hidden' name='container_type' value='");
      out.print(ContainerTypeEnum.CATEGORY_TREE_ENUM.db);
      out.write("'>\n");
      out.write("   ");
      out.print( newBack.getIntoForm() );
      out.write("\n");
      out.write("   </form>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("<!-- start footer -->\n");
      out.write("\n");

	}
else{
		
		// warning box user is not allowed
				out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
				// Shown when the valid flag was cleared above; the flag is set back to true so the
				// refusal covers only this request.
				out.println("You do not have privilege to access this page.<br>");
				out.println(ctx.getGUIContext().getLook().endParagraph());
				
				ctx.setValid(true);
	}

    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
  
      out.write("\n");
      out.write("\n");
      out.write("<script>\n");
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");
      // Server time goes into the client sPerformance string and the page stats; any failure here
      // is printed and does not stop the footer.
      try {
      timer.stop();
      out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
      AustinPerformance.update(subMenu, timer.getDiff());
      } catch (Throwable ex) {
      ex.printStackTrace();
      }
      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n");
      out.write("\n");
      out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu));
      out.write("       \n");
      out.write("\n");
      out.write("</body>\n");
      out.write("</html>\n");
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

    } catch (Throwable ex) {
        // Default error output sends the top window to the static error page. It is replaced by
        // the stack trace only when exception_visible is configured true and ctx.isAustin() holds;
        // the finally prints s even if logging or the trace build throws.
        String s = "<script language=\"JavaScript\">\n"
        + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
        try {
            if (!(ex instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
            }
            if("true".equals (Configuration.getValue("exception_visible", ""))
                    && ctx.isAustin()) {
                CharArrayWriter aw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(aw);
                ex.printStackTrace(pw);
                s = UtilBean.showError(ctx, aw.toString());
                pw.close();
            }
        } catch (Throwable ex1) {
         } finally {
            out.println(s);
        }
    } finally {
        // Runs on every path: cleans up the page's DB context, ends the Page:: span, then dumps
        // the performance log inside a new transaction; a failure rolls back and is logged, and
        // cleanup and thread unregistration follow in every case.
        try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();

            ctx.getDBContext().commit();
        } catch (Throwable ex) {
            ctx.getDBContext().rollback();
            ex.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
        } finally {
            ctx.getDBContext().cleanUp();

    		FuzaoThread.unregisterThread();
        }
    }

        // A forward URL set on the GUI context during the page is followed after the footer:
        // output is cleared and params appended as a query, the first with ? and later ones with
        // &, so {a=1, b=2} gives ?a=1&b=2 in the map's iteration order.
        if ((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet() ) {
            StringBuffer strBuf = new StringBuffer("");
            HashMap urlParamHashMap = ctx.getGUIContext().getJSPForwardParams();
            if (null != urlParamHashMap && urlParamHashMap.size() > 0) {
                int i = 0;
                java.util.Iterator iter = urlParamHashMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String)entry.getKey();
                    String value = (String)entry.getValue();
                    if (i == 0)
                        strBuf.append("?" + key + "=" + value + "");
                    else
                        strBuf.append("&" + key + "=" + value + "");
                    i++;
                }
            }
            out.clear();
			pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + strBuf.toString());
        } else {
            out.write("\n");
            out.write("\n");
            out.write("\n");
        }

    } catch (Exception ex) {
        // Exceptions from setup or forwarding drop buffered output, if the writer buffers, and go
        // to the container's page exception handling; Errors pass through unchanged and other
        // throwables are wrapped in a ServletException.
        if (out != null && out.getBufferSize() != 0) {
            out.clearBuffer();
        }
        if (pageContext != null) {
            pageContext.handlePageException(ex);
        }
    } catch (Error err) {
        throw err;
    } catch (Throwable t) {
        throw new ServletException(t);
    } finally {
        // Flushes remaining output and releases the page context on every exit, including the
        // early return after the login forward.
        if (out instanceof JspWriterImpl) {
            ((JspWriterImpl) out).flush();
        }
        if (_jspxFactory != null) {
            _jspxFactory.releasePageContext(pageContext);
        }
    }

  }
}
