/*
 * Serves the hierarchy access privileges page as a servlet built on HttpJspBase, keeping one
 * AustinContext per session that every later step reads and updates. A request first passes the
 * login check and the page privilege check, then gets a header with a breadcrumb path and a
 * session time-out warning. The body lets the user pick a category tree and a role through a
 * SelectBeanManager, lists the general attribute groups with those already granted preselected,
 * and on a "save_access" post stores the chosen groups and permissions in one database
 * transaction. Performance timings and an optional forward URL are handled at the end.
 * ViewNameComparator orders view node holders by their localized path in a tree.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CategoryTreeBean;
import austin.austinBeans.RoleBean;
import austin.context.AustinContext;
import austin.enum_.gen.AttributeGroupTypeEnum;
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
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCategoryTree;
import austin.selectBeans.SelectRole;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.web.webactions.gen.EditCtrAccessPrvWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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

import trigo_content.common.CtgAccessPrv;
import trigo_content.common.CtgViewUtils;
import trigo_content.common.ViewNodeHolder;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ICtgAccessPrv;

import trigo_element.common.AttrGroup;
import trigo_element.interfaces.INode;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class ctr_access_prv extends HttpJspBase
{
    /**
     * Page id passed to every ctx lookup of this page's URL, id, title, menu and flags, and
     * recorded in the activity log.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CTR_ACCESS_PRV;
    public ctr_access_prv() {}
    private boolean _jspx_inited = false;

    /**
     * Sets the flag on the first call only; it does no other setup.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        JspWriter out = null;
        Object page = this;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments are no error page URL, a session required, an 8192-character output buffer
            // and auto-flush on, so output stays in the buffer and can still be cleared before a
            // forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();





            out.write("\n\n\n\n\n\n\n\n\n\n\n");out.write("\n\n");out.write("\n\n");out.write("\n\n\n\n\n\n\n\n\n\n\n\n");


    
        // These three headers stop the browser from reusing a cached copy, so each visit asks the
        // server again and passes the privilege checks again.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1"); 
        response.setHeader("Cache-Control", "no-cache");

			
			out.write("\n\n");out.write("\n\n");
   // Replaces the ISO-8859-1 content type set above with the configured charset.
   response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);




			out.write("\n");

	AustinContext ctx;
	// Locking on the session stops two requests of one session from each creating a context and
	// one overwriting the other's attribute.
	synchronized (session) {
		ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		if (ctx == null){
			try {
				ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
			} catch (Exception exc) {
				throw new ServletException(" Cannot create bean of class "  + "austin.context.AustinContext", exc);
			}
			pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
		}
	}



			out.write("\n");
// A user who is not signed in has the requested URL stored as the forward target and is sent to
// the login page; clear() drops the buffered output because a forward needs an uncommitted
// response.
if (!ctx.getSecurityContext().isValid()) {
	FuzaoRequest fr = new FuzaoRequest(request);
	
	String sURL = ctx.getGUIContext().validateGotoURL( fr.getRequestURI() );
	ctx.getGUIContext().setJSPForwardURL( sURL );


			out.write("\n");

			out.clear();
			pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

	return;
	}
try {

	// Registers the page with the current thread; FuzaoThread.unregisterThread in the outer
	// finally undoes this on every exit path past this point.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
   	FuzaoRequest req = new FuzaoRequest(request);
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

boolean bInvalidPriviledges = false;
// The flag is set only when the security context denies the "<pageId>__view" action and the page
// is none of the listed pages, which are let through without that check.
if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && 
    !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view") ) &&
    subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && 
    subMenu != ResourceList.PAGE_OBJ_RENDERER &&
    subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT )
    bInvalidPriviledges = true;

// indexOf(...) != 0 means the page id does not start with "HELP_", so help pages are never
// invalidated. Other pages are invalidated on missing privilege, or when the page is limited to
// Austin users and the user is not one. The body checks this flag further down.
if ( (bInvalidPriviledges || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
   	ctx.setValid(false);
   }

ctx.getGUIContext().setCurrentSubMenu(subMenu);
int companyId = ctx.getCompanyId();



			out.write("\n\n");
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
out.write("\n\n");
out.write("\n");


out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

AustinTimer at = new AustinTimer();
if (null != req.getParameter("locale")) {
	// the locale parameter has the form language_country_variant
	String sLocale = req.getParameter("locale");
	String sCountry = "";
	String sLanguage = "";
	String sVariant = "";
	// For "en_US" this gives language "en", country "US" and variant ""; for "de" only the
	// language is set, and the other two stay empty.
	StringTokenizer st = new StringTokenizer(sLocale, "_");
	if (st.hasMoreTokens()) {
		sLanguage = st.nextToken();
		if (st.hasMoreTokens()) {
			sCountry = st.nextToken();
			if (st.hasMoreTokens()) {
				sVariant = st.nextToken();
			}
		}
	}
	ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
}

  // bit 1 of the log flag enables user activity logging
  if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
  	    int iUser = ctx.getSecurityContext().getUserId();

	    // When ctx.isAustin() is true the log entry uses the company taken from the context above;
	    // otherwise it uses the signed-in user's own company.
	    int iCompanyId = ctx.isAustin()? companyId : ctx.getSecurityContext().getCompanyId();
	        
  		GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity(iUser, iCompanyId, subMenu, new Date() ));
  }

	ctx.getLocalContext().setPage(subMenu);
ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
if (null != req.getParameter("display_look")) {
        ctx.getGUIContext().buildLook(req.getParameter("display_look"));
}

out.write("\n\n\n<html>\n<head>\n<title>");
out.print(Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print(UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(ctx));
out.write("\n\n");

// The time-out is in seconds and defaults to 1800 when the setting is missing or not a number.
// With 1800, iWarn is 300, so the script below asks the user (1800-300)*1000 = 1500000 ms after
// the last post, and the message says 300/60 = 5 minutes.
int iTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int iWarn = iTimeout / 6;

// IE4 browsers get a hidden iframe and form, and other browsers get a small popup window. Either
// way the reset form is submitted to /blank.jsp, and the check is then scheduled again.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((iTimeout-iWarn) * 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print(iWarn / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((iTimeout-iWarn) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((iTimeout-iWarn) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((iTimeout-iWarn) * 1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(iWarn / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((iTimeout-iWarn) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((iTimeout-iWarn) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((iTimeout-iWarn) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((iTimeout-iWarn) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    String sMenuTitle = "";
	StringBuffer sConBuffer = new StringBuffer("");
	StringBuffer sPreviewBuffer = new StringBuffer();	
	// Builds the breadcrumb: the current page name is a bold cell with no link, and sPreviewBuffer
	// always holds the path from the current menu down to the page.
	TopMenu2 tmpmenu = ctx.getMenu(subMenu);
	IColorScheme csTheme = ctx.getGUIContext().getColorScheme(tmpmenu.getColorSchemeName());
	sConBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
		
	sPreviewBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	sPreviewBuffer.append("<b><font color='#111111'>");
	sPreviewBuffer.append(tmpmenu.getMainPageName(ctx));
	sPreviewBuffer.append("</font></b></td>");

	// walk up the menu tree, prepending a link cell for each parent menu
	while (tmpmenu.getParentMenu() != null) {
		tmpmenu = tmpmenu.getParentMenu();
		if ( null == tmpmenu.getParentMenu() ) 
			sMenuTitle = tmpmenu.getName();
		else
			sMenuTitle = tmpmenu.getMainPageName(ctx);
			
		// The old buffer is kept so it can be appended after the new parent cell; appending into
		// the same buffer would place the parent after its children.
		StringBuffer sTmpBuffer = sPreviewBuffer;
		sPreviewBuffer = new StringBuffer();

		sPreviewBuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		sPreviewBuffer.append(ctx.getPageURL(tmpmenu.getMainPageId()));		
		sPreviewBuffer.append("'><b><font color='#111111'>");

	sPreviewBuffer.append(sMenuTitle);
	

		sPreviewBuffer.append("</font></b></a>");
	sPreviewBuffer.append("</td>");

		sPreviewBuffer.append("<td valign='middle'>" + csTheme.getSeparatorImgTag(ctx) + "</td>");
	sPreviewBuffer.append(sTmpBuffer);
	}
	
	sConBuffer.append(sPreviewBuffer);
sConBuffer.append("</tr></table>");






out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// Pages flagged as addable register a link with the LastVisitedModule object in the left frame, if
// the nested frames and that object are there.
if ( ctx.getPageAddFlag(subMenu) ) {
		String sTitle = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
  			"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
	   		ctx.getPageTitle(subMenu) + "</td></a>";


	
			out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
			out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
			out.write("', '");
out.print(StringUtils.escapeForJS(sTitle));
			out.write("');\n           }\n        }\n    }\n");

	}



			// Copies the breadcrumb table into the parent window's "path_of_active_page" element,
			// if the parent has one.
			out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(sConBuffer.toString());
			out.write("\";\n    }\n}\n\n</script>\n\n");


ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

	// A page marked invalid shows only a warning. The flag is then reset so the next page of the
	// same session is judged on its own checks.
	if (!ctx.isValid()) {

		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());

		ctx.setValid(true);

	} else {


			out.write("\n");
			// setupForSubmit turns each entry of userList into one value and one permission, then
			// joins them with commas through Array.toString. An option whose text contains "(V)"
			// counts as view ('V'), and any other option as edit ('E'). For options "a (V)" and
			// "b" with values 3 and 7 this gives attribs "3,7" and permissions "V,E".
			out.write("\n\n<script language=\"JavaScript\">\nfunction setupForSubmit(formObj)\n{\n\n    var pos = 0;\n    var ul_attribs = new Array(formObj.userList.length); // take into account Selected Attributes\n    var ul_permission = new Array(formObj.userList.length);\n\n    // go through the selected list of attributes\n    for (i=0; i < formObj.userList.length; i++)\n    {\n        ul_attribs[i] = formObj.userList.options[i].value;\n        pos = formObj.userList.options[i].text.indexOf(\"(V)\");\n\n        // it is either viewable if (V) is found, otherwise, editable\n        if (pos != -1)\n        {\n            ul_permission[i]='");
out.print('V');
			out.write("';\n        }\n        else\n        {\n            ul_permission[i]='");
out.print('E');
			out.write("';\n        }\n    }\n\n    formObj.attribs.value = ul_attribs.toString();\n    formObj.permissions.value = ul_permission.toString();\n    //alert(\"success\\nattribs->\"+ul_attribs.toString()+\"\\npermission->\"+ul_permission.toString());\n    return true;\n}\n\n</script>\n    <script src=\"/js/perSelectListPlay.js\">\n</script>\n<script language='JavaScript' src=\"/js/selectSearch.js\"></script>\n\n");


		ButtonList buttonList = null;

	// Missing or unparsable parameters fall back to "-1" for doit and -1 for the role and tree
	// ids, and those defaults match none of the actions below.
	String doit = StringUtils.checkString(req.getParameter("doit"), "-1");
	String rolename = StringUtils.checkString(req.getParameter("rolename"), "");
	int roleid = StringUtils.checkInt(req.getParameter("roleid"), -1);
	int iCategoryTreeId = StringUtils.checkInt(req.getParameter("category_tree_id"), -1);

	boolean bHasForm = false;

	Object secObj = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__view_hierarchy_nodes);
	// The tree and role beans come from the session basket, so the selection made on an earlier
	// request is still there on this one.
	CategoryTreeBean  catTreeBean = SessionBeanBasket.getCatTree(ctx);
    RoleBean roleBean = SessionBeanBasket.getRoleBean(ctx);
	ICategoryTree ctr = catTreeBean.getBean();
			
    BackLink backLink = new BackLink(req);
    buttonList = new ButtonList();
	buttonList.addButton(ctx, backLink);
    
	// "edit_access" loads the tree named by category_tree_id into the session bean and sets the
	// role from the request. bHasForm makes the editor show even when the select manager reports
	// no role selected.
	if("edit_access".equals(doit)) {
            ctr  = ctx.getCatalogMgr().getCategoryTreeById(iCategoryTreeId);
            catTreeBean.setBean(ctr);
            roleBean.setRoleName(rolename);
            roleBean.setRoleId(roleid);
            bHasForm = true;
    }
    SelectCategoryTree catTree = new SelectCategoryTree(ctx, catTreeBean, secObj);
    SelectRole roleSelector = new SelectRole(ctx, roleBean, true, false);
    ISelectBean[] selectBeans = new ISelectBean[] {catTree, roleSelector};
    
    SelectBeanManager sbm = new SelectBeanManager(ctx, req, subMenu, "Hierarchy Access Privileges", "", false, selectBeans);              
    // A request with the EditCtrAccessPrvWA action value starts the select manager at sequence 3.
    if(doit.equals(EditCtrAccessPrvWA.DOIT)){
           sbm.setSequence(3);
    }

					
    // Saving uses the role id held in the role bean, not the roleid request parameter, and the
    // tree held in the tree bean. Both were set by an earlier "edit_access" request or a
    // selection.
    if ("save_access".equals(doit)){        

                String sMsg = "";
                String attribs = StringUtils.checkString(req.getParameter("attribs"), "");
                String permissions = StringUtils.checkString(req.getParameter("permissions"), "");
                
                roleid = roleBean.getRoleId();

                int catTreeComId = ctx.getCompanyId();
                int actTreeId = ctr.getId();

                // Pairs the comma-separated attribute ids with the permission letters that
                // setupForSubmit posted, in the same order.
                HashMap hm = AttrGroupCtrl.buildAttrGroupHolderHashMap(attribs, permissions);
                ICtgAccessPrv ctgAccessPrv = new CtgAccessPrv(ctx, ctr, roleid, hm,true );
        
                // The write runs in one transaction: success commits, any exception rolls back and
                // changes the message, and cleanUp runs in both cases before the result is shown.
                ctx.getDBContext().useTransaction(true);
                try {
                    ctgAccessPrv.toDB(2);
                    ctx.getDBContext().commit();
                    sMsg = "Hierarchy Access Privileges successfully created";

                } catch (Exception e){
                    ctx.getDBContext().rollback();
                    sMsg = "Error creating Hierarchy Access Privileges";
                }finally {
                    ctx.getDBContext().cleanUp();
                }
                out.println( UtilBean.showResult(ctx, sMsg));
                bHasForm = true;
		}


			out.write("\n\n");
out.print( sbm.render(subMenu, "Hierarchy Access Privileges", "") );

			// The form posts back to this page with doit fixed to "save_access". Its onSubmit
			// fills the hidden attribs and permissions fields just before sending.
			out.write("\n\n<form method='post' name='nodepriv_form' action='");
out.print(Tools.getURL(ctx, subMenu));
			out.write("' onSubmit='return setupForSubmit(document.nodepriv_form)'>\n<input type=hidden name=doit value='save_access'>\n<input type=hidden name='attribs' value=''>\n<input type=hidden name='permissions' value=''>\n<input type=hidden name=sequence value='");
out.print(sbm.getSequence());
			out.write("'>\n");

// The editor appears after a role is selected, or after an edit or save request on this request.
if(sbm.isBeanSelected(roleSelector) || bHasForm){


    TableBean table = new TableBean(req,ctx, subMenu, "Hierarchy Access Privileges Editor", 1, null, null,"");
                      
	
	Object[][] text_value = CtgViewUtils.getSelectOptionsTextValues(ctx, ctr, false, true, false);
	String[] text = (String[])text_value[0];
	String[] value = (String[])text_value[1];		
    int iRoleId = roleBean.getRoleId();
	// Loads the privileges already stored for this tree and role, so the groups granted before
	// start in the selected list.
	List selectedAttrGroups = AttrGroupCtrl.buildSelecteAttrGroupsSet(ctx, ctx.getCtgViewMgr().getCAPByCtgRole(ctr, iRoleId).getHmAttrGroupHolder());

	// Builds the two-list control on nodepriv_form: "availableList" offers all general attribute
	// groups, and "userList" is the list setupForSubmit reads when the form is sent.
	String sAttributes = AttrGroupCtrl.getEntrySelectionCtrl (
	                            ctx, 
	                            AttrGroup.getAllAttrGroupIdNameByType(ctx, AttributeGroupTypeEnum.GENERAL_ENUM),
								selectedAttrGroups,
                                 "nodepriv_form",
								 "availableList",
								 "userList",
								true,
								true
							);
    table.addRow(new String[]{sAttributes});

    // The save button submits nodepriv_form, so the onSubmit serialization runs before the post.
    buttonList.addButton( UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "Save hierarchy access privileges","nodepriv_form", true));
    
    out.println(table.displayTable());

}	

			out.write("\n");
// Writes the back-link state into the form so it survives the post back to this page.
out.print(backLink.getIntoForm());


			out.write("\n</form>\n");

out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));


			out.write("\n");
out.print( buttonList.toString());


			out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

	}

ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));


			out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

     // The server time counts from the timer created before the header. Any failure here is only
     // printed, so timing never breaks the page.
     try {
		at.stop();
		out.println("sPerformance += \"[Server (ms): "+ at.getDiff() + "]\";");
		AustinPerformance.update(subMenu, at.getDiff());
	 } catch (Throwable t) {
		t.printStackTrace();
	 }

out.write("\n// alert(sPerformance);\n</script>\n\n");
    String sFooterContent = ctx.getGUIContext().getLook().displayBottomRow(subMenu);
out.println(sFooterContent );

out.write("       \n\n</body>\n</html>\n");
out.write("\n\n\n\n\n\n\n\n\n");
out.write("\n\n");
out.write("\n");


		} catch(Throwable t) {

		// The default error output is a script that sends the whole window to the static error
		// page.
		StringBuffer sBuffer = new StringBuffer();
    	sBuffer.append("<script language=\"JavaScript\">\n");
    	sBuffer.append("top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n");
    	sBuffer.append("</script>\n");

			

    	String sErrorMsg ="" + sBuffer.toString();

		

		try {

			// Exceptions other than AustinException are logged under "jsp.footer"; AustinException
			// is not logged here.
			if (!(t instanceof AustinException)) {
				Logger.getLogger("jsp.footer").error("Not an AustinException",t);
			}

			

			// Only when the "exception_visible" setting is exactly "true" and the user is an
			// Austin user, the stack trace is shown in place of the redirect script.
			if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
				CharArrayWriter caw = new CharArrayWriter(1000);
    			PrintWriter pw = new PrintWriter(caw);
				t.printStackTrace(pw);

				sErrorMsg = UtilBean.showError(ctx, caw.toString() );

				pw.close();
			}
		} catch(Throwable x) {
			//Ignore
		} finally {
			// Whatever message was chosen is written even if building the trace failed.
			out.println( sErrorMsg );
		}

	} finally {
		try {
			// First releases the page's database work and closes the page timer. The performance
			// log is then written in a transaction of its own, which is rolled back and logged if
			// the write fails.
			ctx.getDBContext().cleanUp();
			ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));

			ctx.getDBContext().useTransaction();
			ctx.getPerfLog().dump();
        	ctx.getDBContext().commit();
		} catch(Throwable t) {
			ctx.getDBContext().rollback();
			t.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback",t);
		} finally {
    		ctx.getDBContext().cleanUp();
    	}

		FuzaoThread.unregisterThread();

	}


			

// A forward URL set in the GUI context during this request replaces the page output. Its
// parameters are added as a query string, "?" before the first pair and "&" before the rest, so
// {a=1, b=2} becomes "?a=1&b=2" in the map's iteration order.
if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()){

String sFwdURL = ctx.getGUIContext().getJSPForwardURL();

StringBuffer sGETParams = new StringBuffer("");

HashMap mapParams = ctx.getGUIContext().getJSPForwardParams();

if(null != mapParams && mapParams.size() > 0){

    int iCt = 0;
        
    Set setEntries = mapParams.entrySet();
    
    for (java.util.Iterator it = setEntries.iterator(); it.hasNext();){
            Map.Entry entry = (Map.Entry)it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if(iCt == 0) 
                sGETParams.append("?" + key + "=" + value + "");
            else sGETParams.append("&" + key + "=" + value + "");
            iCt++;
    }

}

sFwdURL += sGETParams.toString();

			// The buffered page is discarded so the forward target's output is the only response.
			out.clear();
			pageContext.forward("" + sFwdURL + "");

} else {

			out.write("\n");
			out.write("\n");
			out.write("\n");

}

    } catch (Exception ex) {
        // Buffered output is dropped before the page exception handler runs, so a partial page is
        // not sent along with the error.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
        throw error;
    } catch (Throwable throwable) {
        throw new ServletException(throwable);
    } finally {
      // Flushes whatever is still buffered and always hands the page context back to the factory.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  /**
   * Orders ViewNodeHolder objects by the full localized path of their nodes in the tree given at
   * construction; the same context is used to resolve each node.
   */
  public static  class ViewNameComparator implements Comparator
    {
        private AustinContext m_ctx;
        private ICategoryTree m_ctr;

        ViewNameComparator(AustinContext ctx, ICategoryTree ctr)
        {
            m_ctx = ctx;
            m_ctr = ctr;
        }

        /**
         * Two-argument helper that is true when compare returns 0; it does not replace
         * Object.equals.
         */
        public boolean equals(Object obj1, Object obj2)
        {
            return compare(obj1, obj2) == 0;
        }

        public int compare(Object obj1, Object obj2)
        {           
       
            INode n1 = null;
            INode n2 = null;
            try {
                n1 = ((ViewNodeHolder)obj1).getNode(m_ctx);
                n2 = ((ViewNodeHolder)obj2).getNode(m_ctx);
                
                // A holder whose node resolves to null sorts before the other one. If only the
                // second node is null, the first sorts after it. An AustinException while
                // resolving a node or its path also gives -1.
                if(null == n1) {
                    return -1;
                } else if(null == n2) {
                    return 1;
                } else { 
                    return n1.getFullLocalizedPath(m_ctr, m_ctx).compareTo(n2.getFullLocalizedPath(m_ctr, m_ctx));
                }   
            } catch(AustinException ex) {
            }
            return -1;
        }
        }

}
