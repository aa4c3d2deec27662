/*
 * Renders a popup page where the user picks an attribute tied to a catalog and then passes the
 * chosen attribute back to the window that opened it. Each request gets or creates a
 * session-scoped AustinContext and forwards to the login page when its security context is not
 * valid. It then builds four select beans (related catalog, category tree, attribute groups,
 * attributes) over catalog and spec beans cached in the session, and lets a SelectBeanManager
 * render them. The selected attribute arrives flattened in a request parameter, is normalized
 * through CategorySpecAttrib, and is written escaped into a script and a hidden field. Database
 * cleanup and performance logging run in a finally block, and any forward set on the GUI context
 * runs last.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.CatalogBean;
import austin.austinBeans.CategoryTreeBean;
import austin.austinBeans.SpecBean;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectCategoryTree;
import austin.selectBeans.SelectCtgRelatedAttr;
import austin.selectBeans.SelectCtgRelatedAttributeGroup;
import austin.selectBeans.SelectRelatedCtg;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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

import trigo_content.interfaces.ICatalog;

import trigo_element.common.CategorySpecAttrib;
import trigo_element.interfaces.ISpec;

public class select_spec_attrib extends HttpJspBase {


    /**
     * Page identifier used throughout the request: it drives the access check, the page URL for
     * thread registration and performance timing, the current submenu and the rendered selection
     * header.
     */
    static int                         subMenu          = ResourceList.PAGE_OBJ_SELECT_SPEC_ATTRIB;

    static final String                cvsHeader        = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/select_spec_attrib.jsp#1 $";
    static final String                cvsTagName       = "$Name:  $";


private boolean _jspx_inited = false;
/**
 * Only flips the flag; synchronized so that concurrent first requests set it once.
 */
public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
        _jspx_inited = true;
    }
}

private static String jsStringLiteral(String value) {
    if (value == null) return null;
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
        char c = value.charAt(i);
        if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
            String hex = Integer.toHexString(c);
            sb.append("\\u");
            for (int p = hex.length(); p < 4; p++) sb.append('0');
            sb.append(hex);
        } else {
            sb.append(c);
        }
    }
    return sb.toString();
}

/**
 * Entity-encodes the five characters that could end or break a quoted HTML attribute, e.g. a"b
 * becomes a&quot;b; null is returned as null.
 */
private static String htmlAttribute(String value) {
    if (value == null) return null;
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
        char c = value.charAt(i);
        switch (c) {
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
    // The 8192-character buffer lets out.clear() discard everything written so far before a
    // forward.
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
out.write("\n\n\n");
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

  // Disables caching so each opening of the popup reflects the current session selection.
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");

  out.write("\n\n");
  out.write("\n\n");
  
	// Replaces the ISO-8859-1 content type set above with the configured charset.
	response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

  out.write("\n");

//
// Create a Austin context and check for security
//

	AustinContext ctx = null;
	// Locking on the session keeps two concurrent requests from the same session from each
	// creating and storing a separate context.
	synchronized ( session ) {
		ctx = (AustinContext)pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );
		if ( ctx == null ) {
			try  {
				ctx = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext"); 
			}
			catch ( Exception exception ) {
				throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exception);
			}
			pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE );
		}
	}

  out.write("\n");
	// For an unauthenticated user the requested URL, after validateGotoURL, is stored as the
	// forward target, buffered output is dropped and the login page is shown; the return skips all
	// rendering and cleanup below.
	if( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ) {
                FuzaoRequest t = new FuzaoRequest( request );
		String forwardURL = ctx.getGUIContext().validateGotoURL(t.getRequestURI());
		ctx.getGUIContext().setJSPForwardURL( forwardURL );
  out.write("\n");
		out.clear();
		pageContext.forward ( Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) + "" );
	
		return;
	}

// From thread registration on, the matching finally block always cleans up the database context
// and unregisters the thread.
try {

	FuzaoThread.registerJSP( ctx.getPageURL( subMenu ) );

	FuzaoRequest t = new FuzaoRequest( request);

	// The timer begun here is closed by the end call in the finally block under the same label.
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL( subMenu ) );

	// the page is marked invalid when the user lacks view access or it is restricted to Austin users; help pages are exempt
	boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
		! ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId( subMenu ) + "__view"))  &&
		subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
		subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
	boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu)  && ! ctx.isAustin();

	// Pages whose id starts with HELP_ are never invalidated; marking the context invalid does not
	// stop rendering here.
	if( (noAccess || austinOnly) && ctx.getPageId( subMenu ).indexOf("HELP_") != 0 ) {
		ctx.setValid(false);
	}
	
	ctx.getGUIContext().setCurrentSubMenu(subMenu);
  
	ctx.getCompanyId();

  out.write("\n\n");
  out.write("\n");
  out.write("\n\n<html>\n<head>\n<title>Trigo</title>\n");
  out.print(UtilBean.getHeadFont());
  out.write("\n<script src=\"/js/tools.js\"></script>\n");
  out.print(ctx.getGUIContext().getLook().getStyleSheet());
  out.write("\n");
  out.print(UtilBean.getAppFont(ctx));
  out.write("\n</head>\n<body bgcolor=\"");
  out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
  out.write("\">\n\n");
	
	CatalogBean ctgBean = null;
	
	ICatalog reqCtg = null;
	// A missing or non-integer source_ctg_id yields -1.
	int reqCtgId = StringUtils.checkInt(t.getParameter( "source_ctg_id" ), -1);
	CatalogBean ctgSessionSelBean = SessionBeanBasket.getCtg(ctx);
	
	// With a catalog id, the catalog is loaded into the session selection bean and ctgBean stays
	// null, so a fresh CatalogBean replaces the cached one below; without it, the cached bean and
	// the session selection are reused.
	if ( reqCtgId != -1 ) {
		reqCtg = ctx.getCatalogMgr().getCatalogById( reqCtgId );
		ctgSessionSelBean.setBean( reqCtg );
	}
	else  {
		ctgBean = (CatalogBean) ctx.getSessionContext().getFromSession("ctg_bean_for_attrib_selection");	
		reqCtg = ctgSessionSelBean.getBean();
	}
	
	// no catalog bean for the attribute selection yet: create one and keep it in the session
	if ( null == ctgBean ) {
		ctgBean = new CatalogBean( reqCtg );
		ctx.getSessionContext().saveIntoSession("ctg_bean_for_attrib_selection", ctgBean);
	}
	
	//Category Tree 
	CategoryTreeBean catTreeBeanSelection = SessionBeanBasket.getCatTree(ctx);
	
	
	//Now get a reference to the Spec Bean
	ISpec selSpec = SessionBeanBasket.getSpec(ctx,"").getBean();

	// Once stored, the cached spec bean is reused as is; selSpec only matters when none is cached
	// yet.
	SpecBean selSpcBean =  (SpecBean)ctx.getSessionContext().getFromSession("spc_bean_for_attrib_selection");
	
	// no spec bean for the attribute selection yet: create one and keep it in the session
	if ( null == selSpcBean ) {
		selSpcBean = new SpecBean( selSpec );
	       
 		ctx.getSessionContext().saveIntoSession("spc_bean_for_attrib_selection", selSpcBean);
		
	}
	//Group where to put the new Related Attrib
	int attr_relation_type = 0;
	// A request value wins and is saved to the session; otherwise the saved value is used, and
	// missing or non-integer text gives 0. Example: a request with "2" saves "2", and a later
	// request without the parameter still gets 2.
	String attr_relation_type_str = t.getParameter("select_attribute_group_type");
	if ( null != attr_relation_type_str  ) {
		ctx.getSessionContext().saveIntoSession("select_attribute_group_type", attr_relation_type_str + "");
		attr_relation_type = StringUtils.checkInt(attr_relation_type_str, 0 );
	}
	else 
		attr_relation_type = StringUtils.checkInt((String)ctx.getSessionContext().getFromSession("select_attribute_group_type"), 0);
	
	
	// The catalog view-items capability secures the catalog, attribute-group and attribute beans;
	// the tree bean gets the hierarchy view capability.
	Object sbCapability = ((ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__view_items);

	SelectRelatedCtg selCtgBean = new SelectRelatedCtg( ctx, reqCtg, ctgBean, sbCapability );
	
	Object sbCapabilityCTree = ((ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__view_hierarchy_nodes);
	SelectCategoryTree hierarchyTreeBeanSelection= new SelectCategoryTree ( ctx, catTreeBeanSelection, ctgBean, sbCapabilityCTree );
	
	// Associate the data objects to the security object
	SelectCtgRelatedAttributeGroup attrBeanSelection = new SelectCtgRelatedAttributeGroup(  ctx, ctgBean, catTreeBeanSelection, selSpcBean, sbCapability, attr_relation_type );
	//Select the Attributes not the Groups
	SelectCtgRelatedAttr relAttrBeanSelection = new SelectCtgRelatedAttr(ctx, ctgBean, catTreeBeanSelection, selSpcBean, sbCapability );
	 
	ISelectBean[] beans = { selCtgBean, hierarchyTreeBeanSelection, attrBeanSelection, relAttrBeanSelection };
	
	 
	SelectBeanManager sbm = new SelectBeanManager ( ctx, t, subMenu, " Attribute Collection Selection",
													"", false, beans);

	//gets the attribute selected
	String s  = t.getParameter("sel_attr_csa");
	s = StringUtils.replaceString(s, "@@", "||");
	String csaName = "";
	
	
	if ( s != null && ! s.equals("") ) {
		CategorySpecAttrib csa = CategorySpecAttrib.unflatten(s);
		s = csa.flatten();
		csaName = csa.getDisplayAttributeName();
	}
	
	BackLink bkLnk = new BackLink( t );
	
	
	ButtonList buttons = new ButtonList();


  out.write("\n\n");
  out.print( sbm.render( subMenu, "Select an Attribute Associated to a Catalog", "" ) );
  out.write("\n\n\n");
  // The script checks that the opener window is still open before calling its attrSelectPostRes
  // with the flattened attribute and its name; both values come from the request, hence the
  // escaping.
  out.write("\n\n<script language='JavaScript'>\n\nfunction isHere()\n{\n    return !(opener == null || opener.closed);\n}\n\nfunction returnToParent()\n{\n    if (!isHere())\n    {\n        alert(\"Source window closed. Operation canceled\");\n    }\n    else\n    {\n        var f = document.select_attrib_form;\n        var flat_csa = '");
  out.print(jsStringLiteral(s));
  out.write("';\n        var csa_name = '");
  out.print(jsStringLiteral(csaName));
  out.write("';\n        opener.attrSelectPostRes(flat_csa, csa_name);\n    }\n}\n</script>\n\n<form name=\"select_attrib_form\">\n    <input type=\"hidden\" name=\"flattened_csa\" value=\"");
  out.print(htmlAttribute(s));
  out.write("\">\n</form>\n\n<table cellspacing=0 cellpadding=0 border=0>\n<tr valign='top'><td>\n");
  // The commit button runs returnToParent and the abort button asks the opener to close this
  // window; return false keeps either from submitting the form.
  out.print(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='returnToParent(); return false;'", true));
  out.write("\n</td><td>");
  out.print(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_ABORT), "onclick='opener.attrSelectCloseWin(); return false;'", true));
  out.write("\n</td></tr>\n</table>\n\n</body>\n</html>\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n\n");
  out.write("\n");
	
} catch (Throwable t ) {

	// By default the error output is a script that sends the top window to the static error page.
	StringBuffer buff = new StringBuffer();
	buff.append(
			 "<script language=\"JavaScript\">\n" + 
		     "top.document.location.href = \"").append( Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) ).append( "\"\n" ).append(
		     "</script>\n" );
	String str = buff.toString();
	
	try {
		if ( ! (t instanceof AustinException) ) Logger.getLogger("jsp.footer").error("Not an AustinException", t );
		// Only when exception_visible is "true" and the user is an Austin user is the stack trace
		// shown instead; any failure in this block is swallowed so the finally still prints the
		// output.
		if ( "true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin() ) {	
			CharArrayWriter caw = new CharArrayWriter(1000);
			PrintWriter pw = new PrintWriter( caw );
			t.printStackTrace( pw );
			str = UtilBean.showError( ctx, caw.toString()  );	
			pw.close();
		}
	} 
	catch ( Throwable e ) {}
	finally { out.println(str); }

} finally {

	// Cleanup first, then the performance log is written inside its own transaction and committed;
	// on failure it is rolled back and logged, and cleanUp runs once more either way.
	try {
		ctx.getDBContext().cleanUp();
		ctx.getPerfLog().end("Page::" + ctx.getPageURL( subMenu ) );
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
	}
	catch( Throwable t ) {
		ctx.getDBContext().rollback();
		t.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", t );
	}
	finally { ctx.getDBContext().cleanUp(); }
	
	// Pairs with registerJSP at the start of the inner try.
	FuzaoThread.unregisterThread();
}


	// A forward requested through the GUI context during the page replaces the rendered output.
	// Parameters form the query string, the first with ? and the rest with &, e.g. {a=1, b=2}
	// gives ?a=1&b=2 in HashMap iteration order.
	if ( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ) {
		StringBuffer sb = new StringBuffer("");
		HashMap hm = ctx.getGUIContext().getJSPForwardParams();

		if ( hm != null && hm.size() > 0 ) {
			int i = 0;
			Iterator it = hm.entrySet().iterator();
			while ( it.hasNext() ) {
				Map.Entry entry = (Map.Entry)it.next();
				String key = (String)entry.getKey();
				String val = (String)entry.getValue();
				if ( i == 0 ) sb.append( "?" + key + "=" + val + "" );
				else sb.append( "&" + key + "=" + val + "" );
				i++;
			}	
		}
		out.clear();
		pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + sb.toString() );
		return;
	}

  out.write("\n");
  out.write("\n");
  out.write("\n");

  } catch( Exception e ) {
    // Drops any partial page before the page context handles the exception.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(e);
  } finally {
    // Flushes buffered output, then returns the page context to the factory.
    if (out instanceof JspWriterImpl)
      ((JspWriterImpl) out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
