/*
 * Renders an HTTP page where a user builds, validates and saves a dynamic rule that picks items
 * from a catalog, and can then preview the matching items. A request first gets or creates the
 * session-wide context and sends users whose security context is invalid to the login page. It
 * then checks page privileges and writes the shared page header, session-timeout script and
 * breadcrumb. It handles the edit, validate and save actions and writes the rule form and buttons.
 * The footer writes timing data, and database cleanup runs in a finally block. A forward URL set
 * in the GUI context during the request is followed at the end.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.ObjectGroupBean;
import austin.austinBeans.ObjectTypeBean;
import austin.enum_.gen.DynamicRuleTypeEnum;
import austin.enum_.gen.SelectionTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSecLogUseractivity;
import austin.gendb.GenSecLogUseractivityTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.ObjectTypeInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectCtg;
import austin.selectBeans.SelectObjectGroup;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.view.DynamicRuleTable;

import java.beans.Beans;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.IDynamicSelection;
import trigo_content.interfaces.ISelection;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

public class cat_item_sel_dynamic extends org.apache.jasper.runtime.HttpJspBase {

  /**
   * Page identifier used throughout the request to look up the page URL, page id, menu, title and
   * privilege names, and to key user-activity and performance records.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC;;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/cat_item_sel_dynamic.jsp#2 $";
  static final String cvsTagName = "$Name:  $";

  public cat_item_sel_dynamic( ) {
  }

  private boolean _jspx_inited = false;

  /**
   * Runs its body at most once per instance: the flag is set under the instance lock, so
   * concurrent first requests cannot both pass the check. Apart from the flag, nothing is
   * initialised here.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  // escapes text for use inside an HTML attribute value
  private static String escapeHtml(String text) {
    // A null input gives null. The ampersand is replaced first so that the ampersands of the
    // entities added by the later replacements are not escaped again; for example a<"b" becomes
    // a&lt;&quot;b&quot;.
    if (text == null) return null;
    return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    Object page = this;
    JspWriter out = null;
    Object _jspx_tmp_obj_0 = null;
    try {
      _jspx_init();
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The page context is created with session support, an 8192-character buffer and auto-flush,
      // so output stays buffered and can still be cleared before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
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

//include jsp_header.jsp

      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n\n");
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
      // These three headers ask browsers and proxies not to cache the page, so returning to it
      // fetches fresh state from the server.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // This replaces the content type set earlier, so the charset configured in Const is the one
      // that is sent.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      austin.context.AustinContext ctx = null;
      // Locking on the session means concurrent requests from one user share a single context
      // object instead of each creating and storing its own.
      synchronized (session) {
        ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (austin.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");


  //If we are here, then our session has been wiped
  //so have to go to login page. Login page will redirect to page what they are looking for
	if (!ctx.getSecurityContext().isValid()){  //if invalid (logged out)
	  //Let's determine where this page ends
      HttpServletRequest _req = new FuzaoRequest(request);
	  // The requested URI is checked by the GUI context and stored as the forward target before
	  // the user is sent to the login page. The buffer is cleared because a forward needs output
	  // that has not been sent.
	  String current_page = _req.getRequestURI();
      current_page = ctx.getGUIContext().validateGotoURL(current_page);
      ctx.getGUIContext().setJSPForwardURL(current_page);
      out.write("\n");
      out.clear();pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
	  return;
	}

try
{
  // Registers the current thread for this page. The matching unregisterThread call sits in the
  // finally block near the end, so it runs however the page body ends.
  FuzaoThread.registerJSP(
    ctx.getPageURL(subMenu)
    );

  FuzaoRequest _req = new FuzaoRequest(request);
  
  // Resetting the performance log starts a new measurement for this request. The outer "Page::"
  // span opened here is closed in the finally block before the log is dumped.
  ctx.getPerfLog().reset();  //Starts the request
  ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

  // pages the user has no view privilege for, and Austin-only pages for other users, are invalid (except help pages)
  if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
      (! ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))) {

     if ((subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
         (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
		 (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
         (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
         (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) 
	 {
      ctx.setValid(false);
     }
  }
  // Pages flagged with the isAustin-only page flag are marked invalid for users whose context
  // fails isAustin(), again except pages whose id starts with HELP_.
  if ((ctx.getPageAustinOnlyFlag(subMenu)) && (! ctx.isAustin()) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
    ctx.setValid(false);
  }
  ctx.getGUIContext().setCurrentSubMenu(subMenu);


  int companyid = ctx.getCompanyId();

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

	//include header.jsp
  	if (_req.getParameter("locale") != null) {
		String sLang = _req.getParameter("locale");
		String lLang = "";
		String lCountry = "";
		String lVariant = "";
	  	java.util.StringTokenizer st = new java.util.StringTokenizer(sLang,"_");
  		if (st.hasMoreTokens()) {
			lLang = st.nextToken();
    		if (st.hasMoreTokens()) {
    			lCountry = st.nextToken();
    			if (st.hasMoreTokens())
    				lVariant = st.nextToken();
			} 
		}
		ctx.getLocaleContext().setLocale(new java.util.Locale(lLang, lCountry, lVariant));
	}	

   //make an entry for logging (useractivity)
   if ((1 & ctx.getSecurityContext().getLogFlag()) == 1){
   	  int _userid = ctx.getSecurityContext().getUserId();
   	  // Users for whom isAustin() is true are logged against the company held in the context;
   	  // other users are logged against their own security-context company.
   	  int _companyid = (ctx.isAustin()) ? companyid : ctx.getSecurityContext().getCompanyId();
      GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(_userid, _companyid, subMenu, new java.util.Date()));
   }  
   
  //set the current page
  ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

       if (null != _req.getParameter("display_look"))
          ctx.getGUIContext().buildLook( _req.getParameter("display_look") );

       out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() ); //font desc
	  out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
	  out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
 out.write("\n\n"); 
      out.print( ctx.getGUIContext().getLook().getStyleSheet() ); //css
      out.write("\n");
      out.write("\n");
      out.print( UtilBean.getAppFont(ctx) ); //font desc
      out.write("\n\n");

// reset session: warn the user shortly before the session times out

int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
int time_window = maxInactiveInterval / 6;  //10 min for 1 hr duration

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval-time_window)*1000);
      out.write(")\n        {\n            if (window.confirm(\"Your session will time-out in ");
      out.print(time_window/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-time_window)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-time_window)*1000);
      // Each timer branch re-arms itself. When less than the warning delay has passed since the
      // last post, the script waits only the remaining difference, so the prompt still appears at
      // the same point after the last post.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval-time_window)*1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print(time_window/60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval-time_window)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval-time_window)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-time_window)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval-time_window)*1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) ); //toolbar pos
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
    StringBuffer mytext = new StringBuffer();
    StringBuffer mytext1 = new StringBuffer();
    // Builds the breadcrumb from the current page outward. Each parent's link and a separator are
    // put in front of what has been built so far. With menus A, then B, then the current page C,
    // the loop first adds B in front of C and then A in front, giving A > B > C. The topmost menu
    // shows its own name; the others show their main page name.
    austin.menu.TopMenu2 tm = ctx.getMenu(subMenu);
	austin.menu.interfaces.IColorScheme ics = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());

    mytext.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    //the current page comes last; each parent menu is put in front of it
    mytext1.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    mytext1.append("<b><font color='#111111'>" + tm.getMainPageName(ctx) + "</font></b></td>");
    while (tm.getParentMenu() != null) {
        tm = tm.getParentMenu();

        String display = (null == tm.getParentMenu())
                        ?tm.getName()
                        :tm.getMainPageName(ctx);
        
        StringBuffer previous = mytext1;

        mytext1 = new StringBuffer();
        mytext1.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='"+ctx.getPageURL(tm.getMainPageId()) + "'>");
        mytext1.append("<b><font color='#111111'>" + display + "</font></b></a>");
        mytext1.append("</td>");
        mytext1.append("<td valign='middle'>");
        mytext1.append("" + ics.getSeparatorImgTag(ctx) + "");
        mytext1.append("</td>");
        mytext1.append(previous);
    }
    mytext.append(mytext1);
    mytext.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // When the page add flag is set, the script adds a link to this page in the left frame's
 // last-visited list. Each nested frame lookup is checked for null, so pages shown outside that
 // frame layout skip the step.
 if (ctx.getPageAddFlag(subMenu)) { 
        String sBookmark = "";
        sBookmark = "<a class=popupMenu target=rightframe href=\""+ctx.getPageURL(subMenu)+"\">"
                  + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                  + ctx.getPageTitle(subMenu)+"</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(sBookmark) );
      out.write("');\n           }\n        }\n    }\n");
 } 
      // Puts the breadcrumb HTML into the parent window's path_of_active_page element when that
      // element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( mytext.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
      ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));

    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

  	// The warning replaces the whole page body. The valid flag is then reset so the next request
  	// starts from a valid context.
  	if (!ctx.isValid()){
       	out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
        out.println("You do not have privilege to access this page.<br>");
      	out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
	}
	else {
		
      out.write("\n");
      out.write("\n\n");
      
    CatalogBean ctgBean = SessionBeanBasket.getCtg(ctx);
    ICatalog ctg = ctgBean.getBean();
    ObjectGroupBean obgBean = SessionBeanBasket.getObgBean(ctx);
  	ObjectTypeBean obtBean = SessionBeanBasket.getObtBean(ctx);
    // The object type bean is set to the Selection type before it is handed to SelectObjectGroup
    // below.
    obtBean.setBean(ObjectTypeInfo.getObjectType(ObjectTypeInfo.Selection));

    Object secOb = ((ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(austin.security.ObjectActionInfo.Catalog__view_items);
    
    SelectCtg selCtg = new SelectCtg(ctx, ctgBean, secOb);
    SelectObjectGroup selObg = new SelectObjectGroup(ctx, obgBean, obtBean);

	// The two select beans, catalog first and object group second, are passed to the manager that
	// renders the selection steps. The code below treats a sequence of 3 or more as the
	// rule-editing step.
	ISelectBean[] selectCtgS = new ISelectBean[2];
    selectCtgS[0] = selCtg;
    selectCtgS[1] = selObg;
    
		austin.selectBeans.SelectBeanManager sbm = new austin.selectBeans.SelectBeanManager(ctx,_req,subMenu, " Advanced Selection", 
     		   "", false, selectCtgS);
       
	  String name = "rule_edit_form";
      String mainRuleID = "d_rule";
      
    	austin.web.webobjects.Form form = new austin.web.webobjects.Form(ctx,name);
				
	    int _catalogid = austin.util.Checks.checkCatalogId(_req.getParameter("ctg_id"));;
		int _selectionid;
	    
		String _objectdoit = StringUtils.checkString(_req.getParameter("doit"),"");

	    String _rule_name =
		    StringUtils.checkString(_req.getParameter("rule_name"),"");
 		String _rule = StringUtils.checkString(_req.getParameter(mainRuleID),"");
		_selectionid = austin.util.Checks.checkSelectionId(_req.getParameter("selection_id"));
		IDynamicSelection selCurrent = null;
		BackLink bl = new BackLink(_req);
    
    

  // Only at the editing step, or when an edit is requested, is the user checked for item-view
  // access on the catalog's object group. A user without it sees only a message, and the button
  // list stays empty.
  Boolean canEdit = true; //if the user then lands on the sequence >=3, determine if have privilege to edit it
  if (sbm.getSequence() >= 3 || _objectdoit.equals("edit")){
  int _objid = ctg.getObjectGroupId();
      if (! ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__view_items, _objid))  {
        canEdit = false;
      }
  }
  
    ButtonList bb = new ButtonList();
  if (canEdit == false){
		out.println(UtilBean.showResult(ctx,"You do not have enough privileges to create/edit an advanced selection on the catalog (" + ctg.getName() + ")."));
  }
  else {
  // "edit" loads an existing selection by selection_id and copies its name, rule and catalog into
  // the form values. "save_search_as_selection" with a valid catalog id instead builds a new
  // selection from the posted name and rule. Both store the catalog in the session bean and move
  // the manager to sequence 3.
  if (_objectdoit.equals("edit") || _objectdoit.equals("save_search_as_selection")){
    if ("save_search_as_selection".equals(_objectdoit) && Checks.isCatalogIdValid(_catalogid)) {
          ctg = ctx.getCatalogMgr().getCatalogById(_catalogid);
          selCurrent = ctx.getCatalogMgr().buildDynamicSelection(ctx, ctg, _rule_name, _rule);
          selCurrent.setObjectGroupId(obgBean.getBean().getId());
      }
    else {
	     selCurrent = (IDynamicSelection)ctx.getCatalogMgr().getSelection(ctx, _selectionid);
         _rule_name = selCurrent.getName();
         _rule = selCurrent.getRule();
	     ctg = selCurrent.getCatalog();
		 
    }
		 ctgBean.setBean(ctg);
		 sbm.setSequence(3);
  }
	else if (3 == sbm.getSequence()) {
		   ctg = ctgBean.getBean();			 
           selCurrent = ctx.getCatalogMgr().buildDynamicSelection(ctx, ctg, _rule_name, _rule);
           selCurrent.setId( _selectionid);
           selCurrent.setObjectGroupId(obgBean.getBean().getId());
        
	}		 
 
      out.write("\n\n        ");
      out.print( sbm.render(subMenu, "Advanced Item Selection", "This screen allows you to specify a set of rules to choose a group of items from a catalog. The rule you build is saved for use in the future.<br>Item selection defined by a dynamic rule <b>applies to the latest version of the catalog</b>") );
      out.write("\n\n        ");

	boolean saved = false;
	if (sbm.getSequence() >= 3){
	
	   // The action names are the form name plus "_validate" or "_save", set by the client
	   // functions written below.
	   if (_objectdoit.equals(name + "_validate") || _objectdoit.equals(name + "_save")) {
	   	
        // This is only a warning and validation still runs. A rule of "   " trims to empty and a
        // rule such as "a=b;" ends with ';', so both print it.
        if ((selCurrent.getRule().trim().length() == 0) || (selCurrent.getRule().trim().charAt(selCurrent.getRule().trim().length() - 1) == ';')) {
          out.println(UtilBean.showError(ctx,"Warning: Rule is empty or the rule ends with a \";\"."));
        }
        try {
          // validate() returns the number of items the rule matches. The count is shown for both
          // actions, and a save is attempted only after validation succeeds.
          int returnedRules = selCurrent.validate();			
            if (_objectdoit.equals(name + "_save")){
              try {
      				  selCurrent.save();
      				 // The id read back after saving is written into the hidden fields and the
      				 // preview form below, so later posts and the preview refer to the saved
      				 // selection.
      				 _selectionid = ((ISelection)selCurrent).getId();
      				 saved = true;
      				 out.println(UtilBean.showResultWithLink(ctx, "The rule is valid and would have returned " + returnedRules + " item(s). " +
      		              "It has been saved with name '" + escapeHtml(_rule_name) + "'. Go to the ", ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE, "  page for details/summary of all selections."));
             }
             catch(austin.error.AustinException e) {
      	    	 saved = false;
                 out.println(UtilBean.showError(ctx, "Error saving the selection.", e));
   	    	 }
		   }
		   else {
             out.println(UtilBean.showResult(ctx, "The rule is valid and would have returned " + returnedRules + " item(s)."));
           }
        }
        catch(austin.error.AustinException e) {
          // An invalid rule shows the exception message after the fixed text. No save is attempted
          // because validate threw first.
          out.println(UtilBean.showError(ctx, "The rule is invalid." + e.getMessage()));
          e.printStackTrace();
        }
	   }

      out.write("\n                <script language=\"JavaScript\">\n                function ");
      out.print(name);
      out.write("_save()\n                {\n                    var f = document.");
      out.print(name);
      out.write(";\n                    var s = \"\";\n                    s += checkInvalidString(f.rule_name, \"rule name\", null, null, true)\n                        + checkText(f.");
      out.print(mainRuleID);
      out.write(", \"current rule\");\n                    f.doit.value='");
      out.print(name);
      // Both client functions check that the rule name and rule text are filled in, set the hidden
      // doit field to the matching action, and submit only when no errors were collected.
      out.write("_save';\n                    if (s != \"\")\n                    {\n                        showFormError(s);\n                        return false;\n                    }\n                    if (f.onsubmit())\n                        f.submit();\n                }\n\n            function ");
      out.print(name);
      out.write("_validate()\n            {\n                var f = document.");
      out.print(name);
      out.write(";\n                var s = \"\";\n                s += checkInvalidString(f.rule_name, \"rule name\", null, null, true)\n                    + checkText(f.");
      out.print(mainRuleID);
      out.write(", \"current rule\");\n                f.doit.value='");
      out.print(name);
      out.write("_validate';\n                if (s != \"\")\n                {\n                    showFormError(s);\n                    return false;\n                }\n                if (f.onsubmit())\n                    f.submit();\n            }\n\n            function check_");
      out.print(name);
      out.write("()\n            {\n                var f = document.");
      out.print(name);
      // The form posts back to this same page URL. Its onsubmit handler always returns true.
      out.write(";\n                var doit = f.doit.value;\n                return true;\n            }\n\n            </script>\n\n\n\n                <form method=post name=\"");
      out.print(name);
      out.write("\" action=\"");
      out.print(Tools.getURL(ctx,subMenu));
      out.write("\" onsubmit='return check_");
      out.print(name);
      out.write("()'>\n                <table><tr>\n                <td><b>Enter rule name:</b>&nbsp;<input type=text name=\"rule_name\" size=30 value=\"");
      out.print(escapeHtml(_rule_name));
      out.write("\"></td>\n                </tr></table>\n\n                ");

                // A one-column table whose single row holds the rule editor HTML for the current
                // catalog and rule text.
                TableBean tb = new TableBean(null, ctx, subMenu, 
                         DynamicRuleTypeEnum.SELECTION_RULE_ENUM.toString(ctx), 1, null, null);

		        tb.addRow(new String[] {DynamicRuleTable.getHTML(ctx, form, _req, mainRuleID, 20, ctg, "[#s]", null, 
		    	     null, DynamicRuleTypeEnum.SELECTION_RULE_ENUM, _rule, null, null, false, null).toString() });
            out.println(tb.displayTable());
        
		 	    out.write("\n\n                <input type=hidden name=doit>\n                <input type=hidden name=sequence value=3>\n                <input type=hidden name=selection_id value='");
      out.print(_selectionid);
      out.write("'>\n                ");
      out.print(bl.getIntoForm());
      out.write("\n                </form>\n\n");
		 
		 
          
          //button and add in link buttons
          bb.addButton(ctx,bl); //back button
          // The validate and commit buttons call the client functions above and return false, so
          // the button does not also submit the form by itself.
          bb.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_VALIDATE_RULE),"onclick='"+name+"_validate(); return false'",true));
          bb.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON) ,"onclick='"+name+"_save(); return false'",true));
          // The preview button appears only after a successful save in this request, and it
          // submits cat_preview_form below.
          if (saved) {
             bb.addButton(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.CATALOG_MAP_PREVIEW_CURRENT_SELECTION),"cat_preview_form",true));
          }
      }
      // Registers a back link that reopens this page at sequence 3 with doit=edit and the current
      // catalog and selection ids. The preview form is written only in this non-null catalog
      // block.
      if (ctg != null) { BackLink bl1 = bl.addNewLink(Tools.getURL(ctx, subMenu), " Advanced Item Selection", "<input type=hidden name=sequence value=3>" +
         "<input type=hidden name=version_id value=" + ctg.getVersionId() + ">" + 
         "<input type=hidden name=catalog_id value=" + ctg.getId() + ">" + 
         "<input type=hidden name=doit value=edit>" +
         "<input type=hidden name=selection_id value=\"" + _selectionid + "\">");

      out.write("\n        <form method=\"post\" action=\"");
      out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT));
      out.write("\" name=cat_preview_form onsubmit='return true'>\n        <input type=hidden name=selection_id value=\"");
      out.print(_selectionid);
      out.write("\">\n        <input type=hidden name=selection_type value=\"");
      // The preview page receives the stored code for the dynamic selection type, together with
      // the selection id, catalog id and catalog version.
      out.print(SelectionTypeEnum.DYNAMICSELECTION_ENUM.db);
      out.write("\">\n        <input type=hidden name=version_id value=\"");
      out.print(ctg.getVersionId());
      out.write("\">\n        <input type=hidden name=catalog_id value=\"");
      out.print(ctg.getId());
      out.write("\">\n        ");
      out.print(bl1.getIntoForm());
      out.write("\n        </form>\n\n        "); }

	}
      // The scroller and buttons are written whether or not the user may edit. Without edit access
      // the list holds no buttons.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu,bb));
	  out.println(bb.toString());

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
	}
 ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

      // The client script computes elapsed browser time from initialTime. The server time comes
      // from the timer started after the header include.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  // A failure while recording timing is printed and ignored, so the footer and closing tags are
  // still written.
  try {
     timer.stop();
     out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
     AustinPerformance.update(subMenu, timer.getDiff());
  } 
	catch(Throwable t){t.printStackTrace();}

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
  catch(Throwable t) {
    // By default the error output is a script that sends the top window to the static error page.
    // It is replaced by the stack trace only when the exception_visible setting is "true" and
    // isAustin() holds.
    String content = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\""
					+ "\n"
					+ "</script>\n";
    try {
      // AustinException is not logged here. Any other throwable is logged under "jsp.footer"
      // before the error output is built.
      if (!(t instanceof AustinException)){
        Logger.getLogger("jsp.footer").error("Not an AustinException",t);
      }
	    String exc = Configuration.getValue("exception_visible", "");
      if ("true".equals(exc) && ctx.isAustin()) { //show debugging message
        java.io.CharArrayWriter caw = new java.io.CharArrayWriter(1000);
        java.io.PrintWriter pw = new java.io.PrintWriter(caw);
        t.printStackTrace(pw);
        content = UtilBean.showError(ctx, caw.toString());
        pw.close();
      }
    } catch (Throwable ex) {
        //Nothing to do...
    } finally {
        // Printing from the finally block writes the error output even if building the debug
        // version threw.
        out.println(content);
    }
   }
   finally {
    try {
		// Order matters: pending database work is cleaned up and the page span is closed first.
		// Then a transaction is opened so that dumping the performance log can be committed.
		ctx.getDBContext().cleanUp();
      	ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
      	
    } catch (Throwable t) {
        // If cleanup, dumping or commit fails, the transaction is rolled back and the failure is
        // logged. The inner finally then runs cleanup again in every case.
        ctx.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback",t);
	} finally {
 		 ctx.getDBContext().cleanUp();
	}
    
    // Pairs with registerJSP near the top of the page body, so the thread is unregistered after
    // every request that got that far.
    FuzaoThread.unregisterThread();
  } 
  
  // forward to the page set in the GUI context, if any
  if (null != ctx && null != ctx.getGUIContext() &&
      ctx.getGUIContext().isJSPForwardSet()){

    // The forward parameters become a query string: the first entry is preceded by "?" and later
    // ones by "&". For example, entries a=1 and b=2 give "?a=1&b=2", in the map's iteration order.
    String serverSideQueryStr = "";
    java.util.HashMap fwParams = ctx.getGUIContext().getJSPForwardParams();
    if (null != fwParams && fwParams.size() > 0) {
      int count = 0;
      for (java.util.Iterator iter = fwParams.entrySet().iterator(); iter.hasNext();) {
              Map.Entry entry = (Map.Entry) iter.next();
              String key = (String) entry.getKey();
              String val = (String) entry.getValue();

              if (count == 0) {
                serverSideQueryStr += ("?" + key + "=" + val + "");
              } else {
                serverSideQueryStr += ("&" + key + "=" + val + "");
              }
              count++;
      }
    }

    // The buffer is cleared so that none of this page's output comes before the forwarded page's
    // response.
    out.clear();pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + serverSideQueryStr);
  }
  else {
    out.write("\n");
    out.write("\n");
    out.write("\n");
  }

  } catch (Exception exc) {
     // Any buffered output is discarded before the page context handles the exception.
     if (out != null && out.getBufferSize() != 0)
         out.clearBuffer();
     if (pageContext != null) pageContext.handlePageException(exc);
  } catch (Error err) {
     // Errors are rethrown unchanged. Other non-Exception throwables are wrapped in a
     // ServletException.
     throw err;
  } catch (Throwable t) {
     throw new ServletException(t);
  } finally {
     // The writer is flushed and the page context released on every path, including the early
     // login forward.
     if (out instanceof org.apache.jasper.runtime.JspWriterImpl)
		     ((org.apache.jasper.runtime.JspWriterImpl) out).flush();
     if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
