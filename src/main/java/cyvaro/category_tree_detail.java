/*
 * Renders and edits the detail page of one hierarchy (category tree) as an HTML servlet page.
 * _jspService first checks the session context and page access, then loads the tree by id and
 * version or from the session basket. When a `doit` request parameter names a known action and the
 * tree is not locked, it applies that change in its own database transaction. It then builds a
 * name/value table through buildDropdownHandler and buildScriptHandler, an optional version table,
 * and the hidden forms that the page's JavaScript functions submit. A finally block always closes
 * the performance log, releases the database context and unregisters the thread.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.AttributeGroupTypeEnum;
import austin.enum_.gen.ContainerAttributeEnum;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.CtgVersionEnum;
import austin.enum_.gen.DirectoriesEnum;
import austin.enum_.gen.SaveEventTypeEnum;
import austin.enum_.gen.SessionBeanEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgSpcSpecification;
import austin.gendb.GenCtgSpcSpecificationTable;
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
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.util.Utils;
import austin.web.webactions.Exp;
import austin.web.webactions.gen.EditScriptWA;
import austin.web.webactions.gen.NewScriptWA;
import austin.web.webactions.gen.NewSpecWA;
import austin.web.webactions.gen.SetCategoryTreeScriptWA;
import austin.web.webobjects.Form;
import austin.web.webobjects.JSEventHandler;
import austin.web.webobjects.controls.InputCtrl;
import austin.web.webobjects.controls.SelectInputCtrl;
import austin.web.webobjects.controls.TextInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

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

import trigo_content.controls.SingleValueSpecAttributesCtrl;
import trigo_content.interfaces.ICategoryTree;

import trigo_element.common.AttrGroup;
import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;
import trigo_element.interfaces.IVersioned;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * A page servlet whose single request entry point is _jspService; the two public helpers only add
 * rows to a TableBean that _jspService owns, and they read the static page id below.
 */
public class category_tree_detail extends HttpJspBase
    {

/**
 * Resource id of this page. It is used for the page URL, the access check, the current menu, the
 * breadcrumb, performance labels and the action URL of every self-posting form.
 */
static	int		subMenu	=	 ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL ;

// Encodes plain text for display inside HTML content or attribute values.
private static String encodeHtml(String s)
	{
	// A null input yields null rather than an empty string, so callers that concatenate the result
	// would print "null".
	if (s == null)
		return null;
	// Reserves 16 extra chars because each escaped character grows the output. For example, "a<b"
	// becomes "a&lt;b", six chars from three.
	StringBuffer sb = new StringBuffer(s.length() + 16);
	for (int i = 0; i < s.length(); i++)
		{
		char c = s.charAt(i);
		// Only these five characters are replaced, which covers both element text and single- or
		// double-quoted attribute values; every other char is copied unchanged.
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


// Utility function to build a row for a table listing a set of scripts
// associated with a hierarchy. The row includes the script names, an edit
// button and a form to set a new script
public void buildScriptHandler(AustinContext ctx, TableBean tb, 
			ICategoryTree tree, ContainerAttributeEnum containerScriptEnum)
	throws AustinException
	{
	// Row cells: [0] the localized attribute label, [1] the script drop-down HTML, [2] the edit
	// button or, when no script is set, the new-script button.
	String[] values = new String[3];

	values[0] = containerScriptEnum.toString(ctx);

	String[] scriptFiles = null;
	// The entry build script list comes from the script directory for this tree's id and container
	// type. Every other script slot offers the names that the tree itself reports.
	if(containerScriptEnum == 
		ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM)
	    {
	    scriptFiles = 
		Utils.getScriptsForContainerAndScriptType(ctx,
		    ContainerTypeEnum.CATEGORY_TREE_ENUM, tree.getId(), 
		    DirectoriesEnum.ENTRY_BUILD_SCRIPTS_DIR_ENUM, true);
            }
	else
	    {
	    scriptFiles = tree.getScriptNames();
            }	 

	SelectInputCtrl ctrlScriptName = null;
	ctrlScriptName = new SelectInputCtrl(ctx,
		"script_name",
		scriptFiles);
	ctrlScriptName.setNoneOptionIncluded(true);
	
	// The currently assigned script name is stored as a tree attribute keyed by the enum's db
	// name. Null is normalized to "" so the drop-down shows its none option.
	String cur_name = 
	    tree.getAttributeValue(containerScriptEnum.db);

	if (cur_name == null || "".equals(cur_name))
		cur_name = "";
	    
	ctrlScriptName.setValue(cur_name);
	
	EditScriptWA waEditScript = null;
	// An edit action is built only when a script is assigned; otherwise the else branch at the end
	// offers the new-script action instead.
	if(cur_name != null && !("".equals(cur_name)))
	    {
	    // A tree without a spec passes Checks.SPEC_ID_DEFAULT_VALUE to the edit action instead of
	    // a spec id.
	    int specId = Checks.SPEC_ID_DEFAULT_VALUE;
	    ISpec spec = tree.getSpec();
	    if(spec != null)
	        specId = spec.getId();

	    waEditScript = new EditScriptWA(ctx,
		containerScriptEnum == ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM
		? 7 : 4,
		"",
		5,
		specId,
		tree.getId());
  
	    // The JavaScript expression reads the selected name from the form named "<db>_form". That
	    // form is the wrapper passed to tb.addRow below, so both names must change together.
	    waEditScript.setSelScriptName(
		new Exp("document." + containerScriptEnum.db +
			"_form" + ".script_name.value"));
		}

	// A new drop-down value is posted through this action. _jspService handles it in the branch
	// where doit equals SetCategoryTreeScriptWA.DOIT, and writes the chosen name to the attribute
	// given by the action's type.
	SetCategoryTreeScriptWA waSetScript = 
	    new SetCategoryTreeScriptWA(ctx, "", containerScriptEnum.db);

	waSetScript.setScriptName(new Exp("document." + containerScriptEnum.db + "_form"
		+ ".script_name.value"));
  	    
	// Submits the set-script action on every change of the drop-down, so choosing the none option
	// unsets the script.
	ctrlScriptName.addJSEventHandler(
	    InputCtrl.ONCHANGE,
	    new JSEventHandler(waSetScript.getJsSubmit()));

	values[1] = ctrlScriptName.toString();
    
	if (waEditScript != null)
	    {
	    values[2] = waEditScript.getSubmit(true) + " ";
	    }
	else
	    {
	    // The new-script action takes the same enum-dependent argument as the edit action above,
	    // so both create or open scripts of the same kind.
	    NewScriptWA waNewScript = new NewScriptWA(ctx,
		containerScriptEnum == ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM
		? 7 : 4);
	    waNewScript.setSequence(4);
	    values[2] = waNewScript.getSubmit(true);

	    }

	// Wraps the row in its own POST form named "<db>_form" that targets this page. The hidden
	// ctr_id tells the reloaded page which tree to load.
	tb.addRow(values,
		null,
		false,
		"<form method=post name=" + containerScriptEnum.db + "_form" + 
		" action='" + Tools.getURL(ctx, subMenu) + "'>",
		"<input type='hidden' name='ctr_id' value='" + tree.getId() + "'></form>");
	}
	
/**
 * Adds one row whose drop-down selects the tree's value for containerAttrEnum. Its change handler
 * calls the page script set_core_attr_group(), which submits the form named after
 * USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM; the single call in _jspService passes that enum. When
 * bEditable is false the control is rendered disabled. The third cell is left null.
 */
public void buildDropdownHandler(AustinContext ctx, TableBean tb, 
			ICategoryTree tree, ContainerAttributeEnum containerAttrEnum,
			SelectInputCtrl attributeDropDownCtrl,
			boolean bEditable)
	throws AustinException
	{
	String[] values = new String[3];
	String attrName = containerAttrEnum.db;
	values[0] = containerAttrEnum.toString(ctx);

	// The none option lets the user clear the attribute; the handler in _jspService then stores ""
	// and reports the value as unset.
	attributeDropDownCtrl.setNoneOptionIncluded(true);
	
	String cur_attr_value = 
	    tree.getAttributeValue(containerAttrEnum.db);

	if (cur_attr_value == null || "".equals(cur_attr_value))
		cur_attr_value = "";

	attributeDropDownCtrl.setValue(cur_attr_value);
	attributeDropDownCtrl.setDisabled(!bEditable);
	
	// The form below carries doit set to the attribute's db name, which selects the core attribute
	// group branch in _jspService. That branch reads the new value from the request parameter with
	// the same db name.
	attributeDropDownCtrl.addJSEventHandler(
	    InputCtrl.ONCHANGE,
	    new JSEventHandler("set_core_attr_group()"));

	values[1] = attributeDropDownCtrl.toString();
	
	// This form has no action and no ctr_id, so it posts back to the current URL. The tree is then
	// taken from the session basket that the previous request filled.
	tb.addRow(values, null, false, 
	    "<form method=post name=" + containerAttrEnum.db + "_form " + 
	    "><input type=hidden name=doit value='" + containerAttrEnum.db + "'>",
	    "</form>");
        }


      /**
       * Set once by _jspx_init; no other code in this class reads it.
       */
      private boolean _jspx_inited = false;

 /**
  * Synchronized so concurrent first requests flip the flag only once.
  */
 public final synchronized void _jspx_init() throws JasperException {
     if (!_jspx_inited) {
         _jspx_inited = true;
     }
 }

  /**
   * Serves one request. It ends in one of four ways: a forward to the login page, the rendered
   * page, an early return after a load error, or a final forward when the GUI context holds a
   * forward URL.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
    {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try
	{
        _jspx_init();
        _jspxFactory = JspFactory.getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        // Requests a session and an 8192-char buffer with auto-flush. Output stays buffered, which
        // lets out.clear() and forward work later as long as the buffer has not flushed.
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

    // All three headers stop browsers and proxies from caching the page, because it shows live
    // edit state.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

out.write("\n");
AustinContext ctx = null;
boolean _jspx_specialInstance = false;

// Locking the session makes concurrent requests of one user share a single AustinContext instead
// of each creating and storing its own.
synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){  
	_jspx_specialInstance = true;
	try {
	    ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
	} catch (Exception ex) {
	    throw new ServletException(" Cannot create bean of class austin.context.AustinContext", ex);
	}
	pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}
out.write("\n");
 
    // An invalid security context means no login. The requested URI is saved as the forward target
    // so the login page can return here after sign-in.
    if (!ctx.getSecurityContext().isValid()) {
        // attach the start page request
        FuzaoRequest fr = new FuzaoRequest(request);
        String uri = fr.getRequestURI();
        // check to make sure that the target page isn't one of the pages that
        // would infinately loop
        uri = ctx.getGUIContext().validateGotoURL(uri);
        ctx.getGUIContext().setJSPForwardURL(uri);
        
out.write("\n");
// Clears the buffered output first, because a forward needs an uncommitted response.
out.clear();
pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return; 
    } 

    try
	{
    // Registered here and unregistered in the finally block near the end, so every path out of
    // this try pairs the two calls.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest r = new FuzaoRequest(request);
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	// Access is denied when the user lacks the page's "<pageId>__view" action, unless the page is
	// one of the listed exempt pages.
	boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
	    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
	    !ctx.getSecurityContext().hasAccess(
		ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
		    subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
		    subMenu != ResourceList.PAGE_OBJ_RENDERER &&
		    subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
		    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

	// Pages flagged as isAustin-only are blocked for any context whose isAustin() is false.
	boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && ! ctx.isAustin();

	// help pages stay accessible
	if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
	    {
	    // Marks the request invalid instead of returning. The body then prints the no-privilege
	    // warning, and ctx.isValid() is reset to true afterwards.
	    ctx.setValid(false);
	    }

	    // Column indexes into the three-cell row arrays used for the hierarchy table.
	    int NAME_COL = 0;
	    int VALUE_COL = 1;
		
	    ctx.getGUIContext().setCurrentSubMenu(subMenu) ; 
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
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 
    AustinTimer pageTimer = new AustinTimer(); 
    // set the new locale if requested
    if ( null != r.getParameter("locale") )
    {
        // Splits on "_" into up to three parts. For example, "en_US" gives lang "en", country "US"
        // and variant "", and "fr" gives only lang "fr".
        String szLocale = r.getParameter("locale");
        String lang    = "";
        String country = "";
        String variant = "";
        java.util.StringTokenizer st =
            new java.util.StringTokenizer(szLocale, "_");
        if ( st.hasMoreTokens() )
        {
            lang = st.nextToken();
            if ( st.hasMoreTokens() )
            {
                country = st.nextToken();
                if ( st.hasMoreTokens() )
                {
                    variant = st.nextToken();
                }
            }
        }
        java.util.Locale l = new java.util.Locale(lang,country,variant);
        ctx.getLocaleContext().setLocale( l );
    }
    // Only the lowest bit of the log flag enables logging of this page visit.
    if ((ctx.getSecurityContext().getLogFlag() & 1) == 1)
        {
        int lastPageId = ctx.getSecurityContext().getUserId();
        // isAustin() contexts log the context's company id; other users log the company id of
        // their security context.
        int companyIdForPage = ctx.isAustin() ? companyId : 
	    ctx.getSecurityContext().getCompanyId();
        GenSecLogUseractivityTable.insert(ctx,
            new GenSecLogUseractivity(lastPageId, companyIdForPage, subMenu, 
                new java.util.Date())) ;
        }

    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    // A display_look parameter rebuilds the page look before any styling is printed below.
    if ( null !=  r.getParameter("display_look") )
    {
        ctx.getGUIContext().buildLook(r.getParameter("display_look")) ;
    }
    
out.write("\n\n\n<html>\n<head>\n<title>");
out.print(Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">");
out.write("\n\n");
out.print(UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");


out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(ctx));
out.write("\n\n");

	// Session length in seconds, read from configuration, with 1800 when the value is missing or
	// not an integer.
	int maxInterval = StringUtils.checkInt(
	    Configuration.getValue("max_inactive_interval"), 
	    1800);
	// Warns one sixth of the session before it expires. With 1800 seconds that is 300 seconds, so
	// the script below waits (1800-300)*1000 = 1500000 ms and reports 300/60 = 5 minutes left.
	int timeToWarnBeforeTimeOut = maxInterval / 6;

out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxInterval - timeToWarnBeforeTimeOut) * 1000);
out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
out.print(timeToWarnBeforeTimeOut / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInterval - timeToWarnBeforeTimeOut) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInterval - timeToWarnBeforeTimeOut) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxInterval - timeToWarnBeforeTimeOut) * 1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
out.print(timeToWarnBeforeTimeOut / 60);
out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInterval - timeToWarnBeforeTimeOut) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInterval - timeToWarnBeforeTimeOut) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInterval - timeToWarnBeforeTimeOut) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInterval - timeToWarnBeforeTimeOut) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
    // We provide 'bread crumbs' in all pages...
    StringBuffer pathHtml = new StringBuffer();
    // Built from the current page outward: each parent is put in front of what was built so far.
    StringBuffer crumbsHtml = new StringBuffer();

    TopMenu2 menu = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
    
    pathHtml.append(
"<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    crumbsHtml.append(
"<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    crumbsHtml.append("<b><font color='#111111'>");
    crumbsHtml.append(menu.getMainPageName(ctx));
    crumbsHtml.append("</font></b></td>");

    // For a chain Root > Catalog > this page, the loop first puts Catalog before the page name,
    // then Root before both, with a separator image after each link.
    while (menu.getParentMenu() != null)
    {
        menu = menu.getParentMenu();
        // The topmost menu shows its own name; every lower menu shows its main page name.
        String menuName = null == menu.getParentMenu() ? 
            menu.getName() : menu.getMainPageName(ctx);
        StringBuffer tmpCrumbs = crumbsHtml;
        crumbsHtml = new StringBuffer();        
        crumbsHtml.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        crumbsHtml.append(ctx.getPageURL(menu.getMainPageId()));
        crumbsHtml.append("'><b><font color='#111111'>");
        crumbsHtml.append(menuName);
        crumbsHtml.append("</font></b></a></td>");
        crumbsHtml.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");

        crumbsHtml.append(tmpCrumbs);        
    }

    pathHtml.append(crumbsHtml);        
    pathHtml.append("</tr></table>");   


out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

	// For pages with the add flag, the script adds this page as a link to the left frame's
	// LastVisitedModule, but only when the frames and that object exist.
	if (ctx.getPageAddFlag(subMenu))
	    {
	    String realPage =
		    "<a class=popupMenu target=rightframe href=\"" + 
		    ctx.getPageURL(subMenu) + "\">" + 
		    "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " + 
		    "onMouseOut=this.style.backgroundColor=\"\">" + 
		    ctx.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// The anchor HTML is escaped for a single-quoted JavaScript string literal.
out.print(StringUtils.escapeForJS(realPage));
out.write("');\n           }\n        }\n    }\n");

	}

// Puts the breadcrumb table into the parent frame's path_of_active_page element, if that element
// exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(pathHtml.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
    // Runs only when access was granted; otherwise the else branch prints the no-privilege
    // warning.
    if(ctx.isValid())
	{

out.write("\n");
out.write("\n\n<script language=\"JavaScript\">\n\nfunction spec_explore(id)\n{\n    var f = document.spec_explore_form;\n    f.specid.value = id;\n    f.submit();\n    return true;\n}\n\n\nfunction add_attribute(attrName, attrValue)\n{\n    var f = document.add_attribute_form;\n    f.attribute_name.value = attrName;\n    f.attribute_value.value = attrValue;\n\n    var s = \"\";\n\n    s += checkText(f.attribute_value, \"attribute value\");\n    s += checkText(f.attribute_name, \"attribute name\");\n\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    f.submit();\n    return true;\n}\n\nfunction delete_attribute(name)\n{\n    var f = document.delete_attribute_form;\n    f.attribute_name.value = name;\n    if (confirm(\"Are you sure you want to delete all the attributes with name \" + name + \" ?\"))\n        f.submit();\n    return false;\n}\n\n\nfunction set_display_attribute(specCtrl)\n{\n    var f = document.associate_tree_display_attr_data_form;\n    var node = getSelectedValue(specCtrl).value;\n    f.sel_node.value = node;\n    f.submit();\n    return false;\n}\n\nfunction check_version_name_form()\n{\n    var f = document.insert_new_version_form;\n    var s = \"\";\n    s += checkInvalidString(f.attribute_value, \"Version Tag Name\");\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    return true;\n}\n\n\nfunction submit_rename_version_form()\n{\n    var f = document.rename_version_form;\n    var s = \"\";\n    var sel_radio = get_selected_radio(f.radio_ver_id);\n    if (sel_radio == null)\n    {\n        showError('You must select a version to rename.');\n        return;\n    }\n\n    var id = sel_radio.value;\n    s += checkInvalidString(f.elements(\"new_version_name_\" + id), \"Version Tag Name\");\n    if (s != \"\")\n    {\n        showFormError(s);\n    }\n    else\n    {\n        f.submit();\n    }\n}\n\nfunction set_core_attr_group()\n{\n    var f = document.");
// Builds the form name "<db>_form" from the same enum that buildDropdownHandler uses, so the
// change handler submits that row's form.
out.print(ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db);
out.write("_form;\n    f.submit();\n    return false;\n}\n\n</script>\n\n\n\n\n");


// Get values.
	String doit = StringUtils.checkString(r.getParameter("doit"), "");
	// ctr_id is checked by Checks; an id it does not accept makes the tree come from the session
	// basket below.
	int ctrId = Checks.checkCategoryTreeId(r.getParameter("ctr_id"));
	// When ctr_version is missing, "999999999" is passed to the version check instead.
	int verId = Checks.checkVersionId(StringUtils.checkString(r.getParameter("ctr_version"), 
		"999999999"));
	// The new core attribute group value arrives under a request parameter named after the enum's
	// db name; a missing value becomes "", which unsets the group.
	String newAttributeGroupValue = 
	    StringUtils.checkString(r.getParameter(
	    	ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db), "");

	ICategoryTree catTree;
		try
		    {
		    // A valid id with a valid version loads that version; a valid id alone loads by id
		    // only; no valid id falls back to the tree kept in the session.
		    if(Checks.isCategoryTreeIdValid(ctrId))
		        {
		        if(Checks.isVersionIdValid(verId))
		            {
		            catTree = ctx.getCatalogMgr().getCategoryTreeByIdVersion(ctrId, verId);
                            }
		        else
		            {
	     	            catTree = ctx.getCatalogMgr().getCategoryTreeById(ctrId);
                            }	     
                        }
		    else
		        {
			catTree = SessionBeanBasket.getCatTree(ctx).getBean();
                        }
                    }   
		catch (AustinException e)
			{
			// A tree that cannot be loaded ends the page with an error and a back button. The
			// return still runs the finally block that releases the database context, but skips
			// the forward check after it.
			out.println(UtilBean.showError(ctx, "Category Tree with id " + ctrId +
				" is not available. It may have been deleted"));

			BackLink bl = new BackLink(r);
			ButtonList bl_buttons = new ButtonList();
			bl_buttons.addButton(ctx, bl);
			out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl_buttons));
			
out.write("\n");
out.print(bl_buttons);
out.write("\n");
 return;
			}
		
		// Remember the current hierarchy in the session.
		String cur_dbid = String.valueOf(catTree.getId());
		ISpec spec = catTree.getSpec();
		// Storing the loaded tree lets later posts without a ctr_id, such as the core attribute
		// group form, work on the same tree.
		SessionBeanBasket.getCatTree(ctx).setBean(catTree);
		
		boolean locked = catTree.isLocked();
		// Only the latest version of an unlocked tree can be edited. Every edit control below is
		// shown only when this is true.
		boolean editable = (((IVersioned) catTree).isLatest() && !locked);

		BackLink bl = new BackLink(r);
		
		ButtonList buttons = new ButtonList();
		buttons.addButton(ctx, bl);

		// The button submits user_defined_logs_form, which is written near the end of the page.
		buttons.addButton(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.CATALOG_MAP_USER_DEFINED_LOGS), "user_defined_logs_form", true));
		
		// A back link to this exact tree version with doit=reload. The forms for new specs,
		// scripts, logs and spec browsing carry it so those pages can return here.
		BackLink categoryTreeDetailBackLink = bl.addNewLink(Tools.getURL(ctx, subMenu), " Hierarchy Attributes",
			"<input type=hidden name=ctr_id value=\"" + catTree.getId() + "\">" + 
	 		"<input type=hidden name=ctr_version value=\"" + 
	 		((IVersioned)catTree).getVersionId() + "\">" +
	 		"<input type=hidden name=doit value=reload>" 
 		);

		if (editable)
			buttons.addButton(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.CATALOG_MAP_NEW_HIERARCHY), "new_category_tree_form", true));
		
		// A locked tree only shows a notice; no posted action is applied, even when doit names
		// one.
		if (locked)
			{
			String noteHTML = "";
			out.println(UtilBean.showResult(ctx, "Hierarchy is currently LOCKED."));
			}
		else if (    doit.equals("insert_new_version")
			|| doit.equals("add_attribute")
			|| doit.equals("delete_attribute")
			|| doit.equals("delete_secondary_category_tree")
			|| doit.equals("associate_spec")
			|| doit.equals("set_display_attribute")
		   	|| doit.equals("rename_version")
			|| doit.equals("toggle_items_only_on_leaves")
			|| doit.equals("toggle_use_code_for_agg_syn")
			|| doit.equals(ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db)
			|| doit.equals(SetCategoryTreeScriptWA.DOIT + "") 
			)
			{
			// Each action uses its own useTransaction(true) ... commit() pair. On any exception
			// the commit is skipped and an error is shown, and finally always calls cleanUp on the
			// database context.
			try
				{
				String attribute_name = StringUtils.checkString(r.getParameter("attribute_name"), "");
				String attribute_value = StringUtils.checkString(r.getParameter("attribute_value"), "");
				// The version id comes from the radio button in rename_version_form; it must pass
				// the version check before a rename happens.
				int radio_ver_id = Checks.checkVersionId(r.getParameter("radio_ver_id"));
				if (doit.equals("rename_version") &&
					Checks.isVersionIdValid(radio_ver_id))
					{
					ctx.getDBContext().useTransaction(true);
					// The new name is read from the text field named "new_version_name_<id>" that
					// the version table wrote for the selected row.
					String newName = StringUtils.checkString(
						r.getParameter("new_version_name_" + radio_ver_id), "");
					// An empty name skips the rename call.
					if (!newName.equals(""))
						{
						ctx.getCatalogMgr().renameVersion(catTree, radio_ver_id, newName);
						}
					ctx.getDBContext().commit();
					out.println(UtilBean.showResult(ctx, "Hierarchy Versions were successfully renamed."));
					}
				// attribute_value holds the tag name typed into insert_new_version_form; an empty
				// name does nothing.
				if (doit.equals("insert_new_version") && !attribute_value.equals(""))
					{
					ctx.getDBContext().useTransaction(true);
					ctx.getCatalogMgr().insertNewVersion(catTree, 
						CtgVersionEnum.MANUAL_MODIFICATIONS_ENUM.db, attribute_value);
					ctx.getDBContext().commit();
					out.println(UtilBean.showResult(ctx, "Hierarchy was successfully tagged."));
					}
				// Both name and value must be non-empty. The page's add_attribute script checks
				// the same before it submits.
				if (doit.equals("add_attribute") && !attribute_value.equals("") && !attribute_name.equals(""))
					{
					ctx.getDBContext().useTransaction(true);

					catTree.addToAttributeValues(attribute_name, attribute_value);
					catTree.toDB(2, 
						new ArrayList(), 
						SaveEventTypeEnum.OTHER_ENUM);
					ctx.getDBContext().commit();
					// The value is HTML-encoded because it comes straight from the request.
					out.println(UtilBean.showResult(ctx, "Attribute " + encodeHtml(attribute_value) + 
						" was added successfully"));
					}
					
				// Removes the attribute by name; the confirm dialog says this deletes every value
				// stored under that name.
				if(doit.equals("delete_attribute")) // Delete an Attribute
					{
					ctx.getDBContext().useTransaction(true);
					catTree.deleteAttribute(attribute_name);
					catTree.toDB(2, 
						new ArrayList(), 
						SaveEventTypeEnum.OTHER_ENUM);
					ctx.getDBContext().commit();
					out.println(UtilBean.showResult(ctx, "Attribute " + encodeHtml(attribute_name) + 
						" was deleted " + " successfully"));
					}

				if(doit.equals("set_display_attribute")) 
					{
					String specId1 = r.getParameter("sel_node");
					ctx.getDBContext().useTransaction(true);

					// sel_node is filled by the set_display_attribute script from the selected
					// spec attribute.
					catTree.setDisplayAttributeId(specId1);

					catTree.toDB(2, 
						new ArrayList(), 
						SaveEventTypeEnum.OTHER_ENUM);
					ctx.getDBContext().commit();
					out.println(UtilBean.showResult(ctx, "Display Attribute Successfully Updated.")); 
					}
				if(doit.equals("toggle_items_only_on_leaves")) 
					{
					ctx.getDBContext().useTransaction(true);
					// The toggle form posts "on" or "off", the opposite of the current state. A
					// missing value becomes "unchanged", which leaves the flag as it is but still
					// saves the tree.
					String action = StringUtils.checkString(r.getParameter("action"), "unchanged");
		 			if(action.equals("on"))
						catTree.itemsOnlyOnLeaves(true);
					else if(action.equals("off"))
						catTree.itemsOnlyOnLeaves(false);
					catTree.toDB(2, 
						new ArrayList(), 
						SaveEventTypeEnum.OTHER_ENUM);
					ctx.getDBContext().commit();
					out.println(UtilBean.showResult(ctx, 
						"Hierarchy items only on leaves are: " + encodeHtml(action)));
					}
					
				if (doit.equals(SetCategoryTreeScriptWA.DOIT + ""))
				    {
			    	    // Parses the posted script type and name from the request.
			    	    SetCategoryTreeScriptWA theAction = new SetCategoryTreeScriptWA(
		    		    	    ctx, 
		    		    	    r);
				    ctx.getDBContext().useTransaction(true);
				    
				    // The type is the db name of the script attribute, so one branch serves all
				    // four script rows built by buildScriptHandler.
				    austin.enum_.Enum containerEnum = 
					ContainerAttributeEnum.getEnumFromDbName(theAction.getType());
					
				    
				    catTree.setAttributeValue(containerEnum.db, 
					theAction.getScriptName());
				    catTree.toDB(2, 
					new ArrayList(), 
					SaveEventTypeEnum.OTHER_ENUM);
				    ctx.getDBContext().commit();

				    // An empty script name, from the none option, clears the assignment.
				    if (theAction.getScriptName().equals(""))
				    {
					out.println(UtilBean.showResult(ctx, 
					    containerEnum.toString(ctx) + " successfully unset"));
				    }
				    else
				    {
				        out.println(UtilBean.showResult(ctx, 
					    containerEnum.toString(ctx) + " successfully set to " + encodeHtml(theAction.getScriptName())));
                                    }
				    }
					
				if (doit.equals(ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db + ""))
				    {
				    	
				    	austin.enum_.Enum containerEnum = 
					ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM;
					
				    
				    // Unlike the script branch, this one does not open a transaction before toDB
				    // and commit.
				    catTree.setAttributeValue(containerEnum.db, 
					newAttributeGroupValue);
				    catTree.toDB(2, 
					new ArrayList(), 
					SaveEventTypeEnum.OTHER_ENUM);
				    ctx.getDBContext().commit();

				    if (newAttributeGroupValue.equals(""))
				    {
					out.println(UtilBean.showResult(ctx, 
					    containerEnum.toString(ctx) + " successfully unset"));
				    }
				    else
				    {
				        out.println(UtilBean.showResult(ctx, 
					    containerEnum.toString(ctx) + " successfully set"));
                                    }
				    
				    // Clears the view cache for this tree so later reads see the changed core
				    // attribute group.
				    ctx.getCtgViewMgr().cleanCacheForCtg(SessionBeanEnum.CATTREE_ENUM,
				    	catTree.getId());
				    
			        }									

								
				}
			catch (Exception e)
				{
				// Catches every exception, including runtime errors, so a failed action still
				// renders the rest of the page.
				out.println(UtilBean.showError(ctx, "An error occured.", e));
				}
			finally
				{
				ctx.getDBContext().cleanUp();
				}
			}

		// PROCESSING: OVER

		GenCtgSpcSpecification[] specs = 
			GenCtgSpcSpecificationTable.getByCompany(ctx, ctx.getCompanyId());		
                // One slot per company spec, minus the tree's own spec when it has one. For
                // example, 5 specs and an assigned spec give 4 entries.
                int numberOfOptions = specs.length - (spec == null ? 0 : 1);
                String[] specNames = new String[numberOfOptions];
                String[] specIds = new String[numberOfOptions];
                int specCounter = 0;
                for(int i = 0; i < specs.length; i++){
                    // Skips the tree's current spec so it is not offered twice.
                    if(spec == null || (spec != null && specs[i].getId() != spec.getId()) ){
                        // note these arrays hold id's for selecting
                        specNames[specCounter] = specs[i].getName();
                        specIds[specCounter++] = String.valueOf(specs[i].getId());
                    }
                }

		String [] header = { "Name", "Value", "" };
		// The header array is reused as the row buffer for every addRow call below; each row sets
		// all three cells before it is added.
		TableBean tb = new TableBean(
			null, 
			ctx, 
			subMenu, 
			"Hierarchy Detail for \"" + encodeHtml(((INamed)catTree).getName()) + "\"",
			header.length, 
			header, 
			null, 
			"");
			
		header[NAME_COL] = "Name";
		header[VALUE_COL] = encodeHtml(((INamed)catTree).getName());
		header[2] = "";
		tb.addRow(header);		

		// set Name/Value fields
		header[NAME_COL] = "Spec";
		// The spec name links to spec_explore(), which posts its id through spec_explore_form to
		// the spec tree page.
		header[VALUE_COL] = spec == null ? "" : "<a href='' onclick='spec_explore(\"" + spec.getId() + "\"); return false;'>" + encodeHtml(spec.getName()) + "</a></center>";
		tb.addRow(header);		

		INode attributeToDisplay = 
			((IContainer)catTree).getDisplayAttribute();
		System.out.println(" 9 [category_tree_detail.jsp] attributeToDisplay -> " + attributeToDisplay);

		// Editable trees with a spec get a drop-down of single-value spec attributes. Otherwise
		// the current display attribute's path is shown as text.
		if (editable && spec != null)
			{
			SingleValueSpecAttributesCtrl specAttributesCtrl = 
				new SingleValueSpecAttributesCtrl(ctx, spec, "sel_spec_attrs", true);
			specAttributesCtrl.setNoneOptionIncluded(false);

			// Preselects the current display attribute by its id.
			specAttributesCtrl.setValue(attributeToDisplay.getId() + "");

			Form formInput_DisplayAttr = new Form(ctx, "associate_tree_display_attr_data");

			String displayAttribute_key = "Hierarchy Display Attribute";
			formInput_DisplayAttr.addCtrl(specAttributesCtrl);

			// The button passes the control's JavaScript handle to set_display_attribute, which
			// copies the selected value into the hidden form and submits it.
			String specAttributeAssociationButton_value = "<center><table border='0' cellspacing='0' cellpadding='1'><tr><td>"						
					+ UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "Set Display Attribute", "onclick='set_display_attribute(" + (specAttributesCtrl).getJSHandle() + ") ; return false'", true)
					+ "</td>" 
					+ "</tr></table></center>";

			tb.addRow(new Object []{displayAttribute_key, specAttributesCtrl, specAttributeAssociationButton_value}, formInput_DisplayAttr);
			
			}
		else
			{
			// PATH
			header[NAME_COL] = "Selected Display Attribute";
			header[VALUE_COL] = "" + 	
				attributeToDisplay.getPath();
			header[2] = "";
			tb.addRow(header);
			}

		INode attributeToDisplayPath = 
			catTree.getPathAttribute();
		header[NAME_COL] = "Path Attribute";
		header[VALUE_COL] = "" + 	
			attributeToDisplayPath.getPath();
			
		header[2] = "";
			
		tb.addRow(header);

		// Lists every general attribute group as id and name for the core attribute group row.
		SelectInputCtrl attributeDropDownCtrl = 
		    AttrGroupCtrl.getAttrGroupDropDownCtrl(ctx,
			ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db, 
			AttrGroup.
			    getAllAttrGroupIdNameByType(ctx, 
				AttributeGroupTypeEnum.GENERAL_ENUM), 
			null, null, true);
			
		buildDropdownHandler(ctx, tb, catTree, 
		    ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM,
		    attributeDropDownCtrl, editable);

		// The four calls add one row each, in this order: entry build, pre, main and post-save
		// script.
		buildScriptHandler(ctx, tb, catTree, 
		    ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM);

		buildScriptHandler(ctx, tb, catTree, 
		    ContainerAttributeEnum.PRE_SCRIPT_NAME_ENUM);

		buildScriptHandler(ctx, tb, catTree, 
		    ContainerAttributeEnum.SCRIPT_NAME_ENUM);

		buildScriptHandler(ctx, tb, catTree, 
		    ContainerAttributeEnum.POST_SAVE_SCRIPT_NAME_ENUM);

		
		if (editable)
			{
			// The tag form posts doit=insert_new_version with the typed name as attribute_value,
			// after check_version_name_form validates it.
			String tagForm = "<form method=post name=insert_new_version_form" +
				" onsubmit='return check_version_name_form(); '" + 
				" action='" + Tools.getURL(ctx, subMenu) + "'>" +
				"<input type=hidden name=doit value='insert_new_version'>" + 
				"<input type=hidden name=ctr_id value=\"" + cur_dbid + "\">" + 
				bl.getIntoForm();

			header[NAME_COL] = "Add a version with the name:";
			header[VALUE_COL] = "<input type=text name=attribute_value>";
			header[2] = "<center>" + UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "freeze the contents of the category_tree by versioning the current contents", "insert_new_version_form", true) + "</center>";
			tb.addRow(header, null, false, tagForm, "</form>");
			}


		// List the Properties

		HashMap hashMap = ((IContainer)catTree).getAttributes();
		
		header[2] = "";

		if(hashMap.size() == 0)
			{
			header[NAME_COL] = "Name";
			header[VALUE_COL] = "No attributes";
			}
		else
			{
			// Each key maps to a list of string values, and each value is shown on its own line.
			Set set = hashMap.keySet();
			Iterator i = set.iterator();
                        String key;
			// Display elements
                        while(i.hasNext())
                            {
                            key = (String) i.next();
                            // System attributes are left out of this list.
                            if(!((IContainer)catTree).isSystemAttribute(key))
                                {
				header[NAME_COL] = encodeHtml(key);
				ArrayList values = (ArrayList)hashMap.get(key);
				header[VALUE_COL] = "";

				for (int j = 0; j < values.size(); j++)
					{
					header[VALUE_COL] += encodeHtml((String)values.get(j)) + "<br>";
					}

				if (editable)
				    {
				    // The key is first escaped for a JavaScript string and then HTML-encoded,
				    // because it sits inside the single-quoted onclick attribute.
				    header[2] = "<center>" +
					UtilBean.getSubmitButtonJS(
					    ctx, 
					    ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), 
					    "onclick='delete_attribute(\"" + 
					    encodeHtml(StringUtils.escapeForJS(key)) + "\") ; return false'", 
					    true) + 
					"</center>";
                                    }
				else
				    {					
				    header[2] = "";
				    }

				tb.addRow(header);
				}
			}
		}
		
		if (editable)
			{
			// ADD NEW ATTRIBUTE ROW
			InputCtrl t_input1 = new TextInputCtrl(ctx, "a", "", 20);
			InputCtrl t_input2 = new TextInputCtrl(ctx, "b", "", 20);
	
			// The two text inputs only collect the name and value. The add_attribute script copies
			// them into the hidden add_attribute_form, which is the form that is submitted.
			Form formInput = new Form(ctx, r, "add_attribute_data", 
				new InputCtrl [] {t_input1, t_input2} );
	
			String addButton = "<center>" + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "onclick='add_attribute(" + 
	
				t_input1.getJSHandle() + ".value , " +
				t_input2.getJSHandle() + ".value) ; return false'", true) + "</center>";
			tb.addRow(new Object []{t_input1, t_input2, addButton}, formInput);
			}

		// The checkbox is disabled and only shows the state; changing it goes through the toggle
		// form.
		header[NAME_COL] = "<input type=checkbox" + (catTree.itemsOnlyOnLeaves() ? " CHECKED " : " ") + " DISABLED>";
		header[VALUE_COL] = "<b>Items only on leaves</b>";
		if (editable)
			header[2] = "<center>" + UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.COMMON_MAP_TOGGLE), "items_only_on_leaves_toggle_form", true) + "</center>";
		else
			header[2] = "";
		// The hidden action is the opposite of the current flag, so each submit flips it.
		tb.addRow(header, null, false, "<form method=post name=items_only_on_leaves_toggle_form action='" + Tools.getURL(ctx, subMenu) + "' onsubmit='return true;'>" + 
			"<input type=hidden name=doit value=\"" + "toggle_items_only_on_leaves\">" + 
			bl.getIntoForm() + 
			"<input type=hidden name=action value=" + (catTree.itemsOnlyOnLeaves() ? "off" : "on") + ">" + 
			"<input type=hidden name=ctr_id value=\"" + cur_dbid + "\">"
			, "</form>");

		// DISPLAY THE TABLE
		out.println(tb.displayTable() + "<br>");

		// VERSIONING TABLE
		ArrayList alVersions = ctx.getCatalogMgr().getVersionSummaryForObject(catTree);
		// The table is shown only with more than one version entry, and the loop below starts at
		// index 1, so the first entry is never listed.
		if (alVersions.size() > 1)
			{
			String [] verSumHeader = {"", "Date", "Type", "Name"};
			
			boolean [] sorting = {false, true, true, false};
			TableBean tbVerSum = new TableBean(
				r, 
				ctx, 
				subMenu, 
				"Version Summary for \"" + encodeHtml(((INamed)catTree).getName()) + "\"",
				verSumHeader.length, 
				verSumHeader, 
				null, 
				"");
			tbVerSum.setSortColumns(sorting);

			// One form wraps the whole version table so the radio buttons and name fields post
			// together as rename_version.
			out.println("<form method=post name=rename_version_form action='" + Tools.getURL(ctx, subMenu) + "' onsubmit='return true;' >\n" + 
				"<input type=hidden name=doit value=rename_version>\n" + 
				bl.getIntoForm() + 
	 			"<input type=hidden name=ctr_id value=" + catTree.getId() + ">\n" 
			);
	
			for (int i=1; i < alVersions.size(); i++)
				{
				GenCtgVerVersion v = (GenCtgVerVersion)alVersions.get(i);
				verSumHeader[0] = "<input type=radio name=radio_ver_id value='" + v.getId() + "'" + " >"; 
				verSumHeader[1] = ctx.getDateContext().formatJava4DBDateTime(ctx.getDateContext().addDateForDisplay(v.getDate()));
				verSumHeader[2] = ((austin.enum_.Enum)CtgVersionEnum.getEnumFromDbName(v.getType())).toString(ctx);
				// Each row's name field is named after its version id, which the rename branch
				// reads back with the selected radio value.
				verSumHeader[3] = "<input type=text value=\"" + encodeHtml(v.getName()) + "\" name=new_version_name_" + v.getId() + " size=30 maxlength=50>\n";

				tbVerSum.addRow(verSumHeader);
                                }	
			out.println(tbVerSum.displayTable());
			out.println("</form>");

			// ADD TO BUTTONS
			buttons.addButton(UtilBean.getSubmitButtonJS(ctx, 
				ctx.getMap(ResourceList.CATALOG_MAP_RENAME_VERSION), 
				"rename this version tag", 
				"onclick='submit_rename_version_form(); return false;'", true));
			}

	
		// PRINT BUTTONS
		
out.write("\n\n");
// The toolbar is printed here, after the buttons were added, including the rename button added in
// the version branch.
out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
out.write("\n\n");
out.print(buttons);
out.write("\n\n");
// The hidden forms below are the targets that the page scripts and toolbar buttons submit by name;
// renaming any of them breaks its caller.
out.print(NewSpecWA.getFormAndJS(ctx, categoryTreeDetailBackLink));
out.write("\n\n<form method=post name=user_defined_logs_form action='");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE));
out.write("' onsubmit='return true'>\n  <input type=hidden name=doit value='edit'>\n  <input type=hidden name=udl_container_type value='");
out.print(ContainerTypeEnum.CATEGORY_TREE_ENUM.db);
out.write("'>\n  <input type=hidden name=udl_container_id value='");
out.print(cur_dbid);
out.write("'>\n  ");
out.print(categoryTreeDetailBackLink.getIntoForm());
out.write("\n</form>\n\n<form method=post name=view_category_tree_detail_form action='");
out.print(Tools.getURL(ctx, subMenu));
out.write("'>\n  <input type=hidden name=ctr_id value=");
out.print(cur_dbid);
out.write(">\n  ");
out.print(categoryTreeDetailBackLink.getIntoForm());
out.write("\n</form>\n\n<form method=post name=spec_explore_form action='");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_TREE));
out.write("'>\n  <input type=hidden name=doit value='view'>\n  <input type=hidden name=specid value=''>\n  ");
out.print(categoryTreeDetailBackLink.getIntoForm());
// Filled and submitted by delete_attribute() after the user confirms.
out.write("\n</form>\n\n<form method=post name=delete_attribute_form action='");
out.print(Tools.getURL(ctx, subMenu));
out.write("'>\n  <input type=hidden name=doit value='delete_attribute'>\n  <input type=hidden name=ctr_id value=\"");
out.print(cur_dbid);
out.write("\">\n  <input type=hidden name=attribute_name value=\"\">\n  ");
out.print(bl.getIntoForm());
out.write("\n</form>\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n<form method=post name=new_category_tree_form action='");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTR_CREATE));
out.write("' onsubmit='return true;'>\n  <input type=hidden name=doit value='new'>\n  ");
out.print(categoryTreeDetailBackLink.getIntoForm());
out.write("\n</form>\n\n");
out.print(NewScriptWA.getFormAndJS(ctx, categoryTreeDetailBackLink));
out.write("\n");
out.print(EditScriptWA.getFormAndJS(ctx, categoryTreeDetailBackLink));
out.write("\n");
out.print(SetCategoryTreeScriptWA.getFormAndJS(ctx, bl));
// Filled by add_attribute() from the visible text inputs.
out.write("\n\n\n<form method=post name=add_attribute_form action='");
out.print(Tools.getURL(ctx, subMenu));
out.write("'>\n  <input type=hidden name=doit value='add_attribute'>\n  <input type=hidden name=ctr_id value=\"");
out.print(cur_dbid);
out.write("\">\n  <input type=hidden name=attribute_name>\n  <input type=hidden name=attribute_value>\n  ");
out.print(bl.getIntoForm());
out.write("\n</form>\n\n<form method=post name=associate_spec_form action='");
out.print(Tools.getURL(ctx, subMenu));
out.write("'>\n  <input type=hidden name=doit value=associate_spec>\n  <input type=hidden name=sel_spec>\n  <input type=hidden name=spec_id>\n  <input type=hidden name=ctr_id value=\"");
out.print(cur_dbid);
out.write("\">\n  ");
out.print(bl.getIntoForm());
// Submitted by set_display_attribute() with sel_node set.
out.write("\n  <input type=hidden name=sel_spec>\n</form>\n\n<form method=post name=associate_tree_display_attr_data_form action='");
out.print(Tools.getURL(ctx, subMenu));
out.write("'>\n  <input type=hidden name=doit value=set_display_attribute>\n  <input type=hidden name=sel_node>\n  <input type=hidden name=ctr_id value=\"");
out.print(cur_dbid);
out.write("\">\n  ");
out.print(bl.getIntoForm());
out.write("\n</form>\n\n");
out.print(TableBean.displayForm(ctx, r, subMenu));
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

        }
    else
	{
	out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
	out.println("You do not have privilege to access this page.<br>");
	out.println(ctx.getGUIContext().getLook().endParagraph());
	// Resets the flag so the next request runs the access check again.
	ctx.setValid(true);
	}
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 try 
	{ 
     pageTimer.stop(); 
// Adds the server time to the client-side performance string and records it for this page; any
// error there is only printed.
out.println("sPerformance += \"[Server (ms): " + pageTimer.getDiff() + "]\";");
AustinPerformance.update(subMenu, pageTimer.getDiff());
	}
     catch (Throwable th) { 
		th.printStackTrace();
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
    catch (Throwable t)
	{
	// Redirect to the error page unless the stack trace may be shown.
	String errorHtml = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
	    Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
	    "</script>\n";
	try
	    {
	    // Errors that are not AustinException are also logged.
	    if (!(t instanceof AustinException))
		{
		Logger.getLogger("jsp.footer").error("Not an AustinException", t);
		}
	    // The stack trace replaces the redirect only when exception_visible is configured as
	    // "true" and ctx.isAustin() is true.
	    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
		{
		CharArrayWriter caw = new CharArrayWriter(1000);
		PrintWriter pw = new PrintWriter(caw);
		t.printStackTrace(pw);
		errorHtml = UtilBean.showError(ctx, caw.toString());
		pw.close();
		}
	    }
	catch (Throwable ignored)
	    {
	    }
	finally
	    {
	    // Runs even if building the stack trace failed, so some error output always reaches the
	    // page.
	    out.println(errorHtml);
	    }
	}
    finally
    	{
    	// Close the page's performance log and release the database context.
    	try
    	    {
    	    // cleanUp runs first so the performance dump starts a fresh transaction that does not
    	    // carry any state left over from the page.
    	    ctx.getDBContext().cleanUp();
    	    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
    	    ctx.getDBContext().useTransaction();
    	    ctx.getPerfLog().dump();
    	    ctx.getDBContext().commit();
    	    }
    	catch (Throwable th)
    	    {
    	    // If dumping fails, the dump transaction is rolled back, and cleanUp in the finally
    	    // block still releases the context.
    	    ctx.getDBContext().rollback();
    	    th.printStackTrace();
    	    Logger.getLogger("jsp.footer").error("Performance: rollback", th);
    	    }
    	finally
    	    {
    	    ctx.getDBContext().cleanUp();
    	    }
    	// Pairs with FuzaoThread.registerJSP at the start of the page body.
    	FuzaoThread.unregisterThread();
    	}

	// A forward URL set in the GUI context during the request replaces the rendered page.
	if (null != ctx &&
	    null != ctx.getGUIContext() && 
	    ctx.getGUIContext().isJSPForwardSet() )
	    {
	    StringBuffer forwardParamString = new StringBuffer("");

    	    HashMap params = ctx.getGUIContext().getJSPForwardParams();
    	    if ( (null != params) && 
	    	 (params.size() > 0) )
                {
                int ii = 0;
                for (Iterator it = params.entrySet().iterator(); it.hasNext();)
                    {
            	    Map.Entry entry = (Map.Entry) it.next();
            	    String k = (String) entry.getKey();
            	    String v = (String) entry.getValue();
            	    // The first entry starts the query with "?" and later ones use "&". For
            	    // example, {id=5, mode=view} gives "?id=5&mode=view", in HashMap iteration
            	    // order.
            	    if (ii == 0)
            		forwardParamString.append("?" + k + "=" + v + "");        		
            	    else
            		forwardParamString.append("&" + k + "=" + v + "");
            	    ii++;
            	    }
                }
            // Drops the page already buffered so only the forward target's output is sent.
            out.clear();
    	    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forwardParamString.toString());
	    }
        else
	    {
		
out.write("\n");
out.write("\n");
out.write("\n\n\n");
out.write("\n");

	    }
  } catch (Exception ex) {
    // Clears partial output before the error page is rendered.
    if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(ex);
  } catch (Error err) {
    // Errors are rethrown unchanged; any other non-Exception throwable is wrapped in a
    // ServletException.
    throw err;
  } catch (Throwable t) {
    throw new ServletException(t);
  } finally {
    // Flushes whatever is still buffered and then returns the page context to the factory, on
    // every path.
    if (out instanceof JspWriterImpl) {
        ((JspWriterImpl)out).flush();
    }
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
