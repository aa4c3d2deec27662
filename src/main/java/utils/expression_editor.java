/*
 * Renders a pop-up editor in which a user writes an expression or a spec-map script and sends it
 * back to the window that opened it. Each request first gets or creates the session's
 * AustinContext, sends unauthenticated users to the login page, and checks view access for this
 * page. It then writes either one expression table or a table built from a spec map, together with
 * the JavaScript that validates the text, returns it to the opener and closes the window. A
 * request with doit=validate_obm_expr parses the submitted rule on the server, and the page's
 * onLoad handler either returns the rule or shows an error. Every request ends by cleaning up and
 * committing the database context and, if a forward URL is set, by forwarding there.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.DynamicRuleTypeEnum;
import austin.enum_.gen.ScriptContextEnum;
import austin.enum_.gen.SpecMapType;
import austin.error.Assertion;
import austin.error.AustinException;
import austin.interpreter.engine.Script;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.view.DynamicRuleTable;
import austin.web.webobjects.Form;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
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
import trigo_content.interfaces.ISpecMap;

import trigo_element.interfaces.INamed;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;
import trigo_element.interfaces.IVersioned;

public class expression_editor extends HttpJspBase {
    /**
     * Page resource id for this editor; it selects the form action URL, the access check, the
     * performance-log label and the current GUI sub-menu.
     */
    static int subMenu = ResourceList.PAGE_OBJ_EXPRESSION_EDITOR;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/utils/expression_editor.jsp#1 $";
    static final String cvsTagName = "$Name$";
    /**
     * Set once by _jspx_init, which has no other work to do.
     */
    private boolean _jspx_inited = false;

    /**
     * Returns true when Script.getScript parses the rule and false when it throws an
     * AustinException; any other exception reaches the caller.
     */
    private boolean isObjectMapRuleValid(austin.context.AustinContext ctx, String rule) {
        // A null rule is parsed as an empty string, so an absent parameter gets the same answer as
        // an empty one.
        rule = (rule == null) ? "" : rule;
    
        try {
            Script.getScript(ctx, new StringReader(rule));
    
        } catch (AustinException e) {
            return false;
        }
    
        return true;
    }

    /** Escapes a value for use inside an HTML attribute; null stays null. */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // Replaces the five markup-significant characters with entities, so "a<b" becomes "a&lt;b"
        // and "it's" becomes "it&#39;s"; every other character is copied as-is.
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': escaped.append("&amp;"); break;
            case '<': escaped.append("&lt;"); break;
            case '>': escaped.append("&gt;"); break;
            case '"': escaped.append("&quot;"); break;
            case '\'': escaped.append("&#39;"); break;
            default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /** Tells whether a value is a plain property path (such as form.field or forms[0].field)
     *  that can be written as-is into script code. */
    private static boolean isPropertyPath(String value) {
        // An empty string has no characters to reject, so it counts as a path. "forms[0].x"
        // passes, while "a;b()" fails at the semicolon.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '.' && c != '[' && c != ']') {
                return false;
            }
        }
        return true;
    }

    /** Writes every request parameter as a hidden input. The parameter named changeName
     *  is written under the name 'script', and any existing 'script' parameter is dropped. */
    private String getHiddenRequest(HttpServletRequest request, String changeName) {
        // For the parameters d_rule=x+1, script=old and id=5 with changeName d_rule, this writes
        // script='x+1' and id='5'; the old script value is not written.
        StringBuffer s = new StringBuffer();
        // loop through all the parameters from the previous page
        Enumeration e = ((ServletRequest)request).getParameterNames();
        Enumeration n = ((ServletRequest)request).getParameterNames();
        while (e.hasMoreElements()) {
            String nm = (String)n.nextElement();
            String val = ((ServletRequest)request).getParameter((String)e.nextElement());
    
            // Names and values are HTML-escaped, so quotes inside a rule cannot end the
            // single-quoted value attribute.
            if (changeName.equals(nm)) {
                s.append ("<input type=hidden name='script' value='" + escapeHtml(val) + "'>\n");
            }
            else if ("script".equals(nm)) {
                continue;
            }
            else {
                s.append ("<input type=hidden name='" + escapeHtml(nm) + "' value='" + escapeHtml(val) + "'>\n");
            }
        }
    
        return s.toString();
    }

    /**
     * Synchronized so that concurrent requests change the flag only once.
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
        JspWriter out = null;
    
        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session, an 8192-byte buffer and auto-flush; the buffer is what lets the
            // later out.clear() calls drop text already written before a forward.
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
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n\n");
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
    
            //
            //	Disallow caching
            //
            response.setHeader("Pragma","no-cache");
            response.setHeader("Expires","-1");
            response.setHeader("Cache-Control","no-cache");
    
            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 content type set above with the configured charset.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
    
            out.write("\n");
    
            /*
            *  Get the AustinContext from session.
            *  - create it if necessary
            */
            AustinContext ctx = null;
            // Locking on the session stops two requests in one session from both seeing a null
            // context and each storing a different new one.
            synchronized (session) {
                ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception e) {
                        throw new ServletException (" Cannot create bean of class austin.context.AustinContext", e);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
    
            out.write("\n");
    
            if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
                /*
                 * if user is not authenticated - redirect him to login page
                 */
                HttpServletRequest _request = (HttpServletRequest) new FuzaoRequest( request );
                // Stores the validated URL of this page as the forward target, so the user can be
                // brought back here after logging in.
                String from_url = ctx.getGUIContext().validateGotoURL( _request.getRequestURI() );
                ctx.getGUIContext().setJSPForwardURL( from_url );
    
                out.write("\n");
                // Drops the buffered output so the forwarded login page starts from an empty
                // response.
                out.clear();
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN));
                return;
            }
    
            try {
                // Registers this page with the thread and restarts the performance log; the
                // finally block below ends and dumps the log and unregisters the thread.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    
                FuzaoRequest req = new FuzaoRequest(request);
    
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
    
                // True only when the user lacks the "<pageId>__view" right and the page is none of
                // the exempt pages listed here.
                boolean goToNoPrivilege =
                       (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                    && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                    && (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
                    && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
    
                    /* security is not checked for the "renderer" page, so
                     * everybody can call it */
                    && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
                    && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                    && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
    
                boolean goToStaticError;
                // Pages flagged as Austin-only are also refused to users for whom ctx.isAustin()
                // is false.
                goToStaticError = ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin());
                /* help pages are exempt */
                if ( (goToNoPrivilege || goToStaticError) && !((ctx.getPageId(subMenu).indexOf("HELP_")) == 0))
                    ctx.setValid(false);
    
                // Page ids that start with "HELP_" keep the context valid even when access is
                // refused.
                ctx.getGUIContext().setCurrentSubMenu(subMenu);
    
                ctx.getCompanyId();
    
                out.write("\n\n");
                out.write("\n");
                out.write("\n\n<html>\n<head>\n<title>Trigo - Expression Editor Module</title>\n");
                out.print( UtilBean.getHeadFont() );
                out.write("\n<script src=\"/js/tools.js\"></script>\n");
                out.print(ctx.getGUIContext().getLook().getStyleSheet());
                out.write("\n");
                out.print( UtilBean.getAppFont(ctx));
                out.write("\n</head>\n<body bgcolor=\"");
                out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
                out.write("\" onLoad='postLoad()'>\n\n");
    
                ButtonList buttons = new ButtonList();
                ICatalog ctg = SessionBeanBasket.getCtg(ctx).getBean();
                // doit defaults to "-1"; "view" turns on view mode and "validate_obm_expr" asks
                // for a server-side parse.
                String doit = StringUtils.checkString(req.getParameter("doit"), "-1");
                boolean isView = "view".equals(doit);
                String formName = "expr_edit_form";
                String d_rule = "d_rule";
                Form form = new Form(ctx, formName);
                // The rule comes from the d_rule parameter if present, otherwise from script (the
                // name getHiddenRequest gives d_rule), otherwise the empty string.
                String rule = StringUtils.checkString(req.getParameter(d_rule), StringUtils.checkString( req.getParameter("script"), ""));
    
    
                // postLoad runs on body load; its body is empty unless this request asked for
                // validation.
                out.write("\n\n<script language='JavaScript'>\n\nfunction postLoad()\n{\n\n");
    
                if ("validate_obm_expr".equals(doit)) {
                    // Valid rules are sent back with the text from the form field; invalid ones
                    // leave the window open and show an error.
                    if (isObjectMapRuleValid(ctx, rule)) {
                        // pass the expression back to the parent
                        out.println("     returnToParent(\"\", document." + formName + "." + d_rule + ".value);\n");
                    } else {
                        // report the invalid script
                        out.println("     showFormError(\"Invalid script\");\n");
                    }
                }
    
                out.write("\n\n}\n\n</script>\n\n");
    
                // Missing or unreadable numeric ids become -1, the value that marks them as absent
                // below.
                int specMapId = StringUtils.checkInt(req.getParameter("spec_map_id"), -1);
                int src_spec_id = StringUtils.checkInt(req.getParameter("src_spec_id"), -1);
                int dst_spec_id = StringUtils.checkInt(req.getParameter("dst_spec_id"), -1);
                int src_ctg_id = StringUtils.checkInt(req.getParameter("src_ctg_id"), -1);
                int dst_ctg_id = StringUtils.checkInt(req.getParameter("dst_ctg_id"), -1);
                String mapType = StringUtils.checkString(req.getParameter("map_type"), "");
                StringUtils.checkString(req.getParameter("expr_name"), "-1");
                int parentDepId = StringUtils.checkInt(req.getParameter("attrib_id"), -1);
                String parentDepName = StringUtils.checkString(req.getParameter("attrib_name"), "?");
                String editorType = StringUtils.checkString(req.getParameter("editor_type"), "-1");
                String paramName = StringUtils.checkString(req.getParameter("form_element_handle"), "");
                // paramName is later written raw into JavaScript as opener.<paramName>.value, so
                // anything other than a plain property path is replaced with the empty string.
                if (!isPropertyPath(paramName)) {
                    paramName = "";
                }
                String prevScript = "";
    
                out.write("\n\n<form method=post name=\"");
                out.print( formName );
                out.write("\" action='");
                out.print( Tools.getURL(ctx, subMenu));
                // onsubmit returns false so that pressing Enter does not post the form; only
                // check_expr submits it, through f.submit().
                out.write("' onsubmit='return false;'>\n\n\n");
    
                // A plain expression edits against the session catalog with "[#s]" as its
                // reference pattern and is prefilled with the rule from the request.
                if (DynamicRuleTypeEnum.EXPRESSION_ENUM.db.equals(editorType)) {
                    TableBean t = new TableBean(null, ctx, subMenu, DynamicRuleTypeEnum.EXPRESSION_ENUM.toString(ctx), 1, null, null);
                    t.addRow(new String[] {
                        DynamicRuleTable.getHTML(ctx, form, req, d_rule, 20, ctg, "[#s]", null, null, DynamicRuleTypeEnum.getEnumFromDbName(editorType), rule, parentDepName, prevScript, isView, buttons ) .toString()
                    });
                    out.println(t.displayTable());
                }
                else {
    
                    ISpec src_spec=null;
                    ISpec dst_spec=null;
                    INode dst_node;
    
                    ISpecMap specMap;
                    ICatalog unpersistedSrcObject = null;
                    ICatalog unpersistedDstObject = null;
    
                    // With no spec map id the map is built from the request: types 0 and 1 map
                    // spec to spec, 2 spec to catalog, 3 catalog to spec and 4 catalog to catalog.
                    // Any other type gets two new empty specs.
                    if (-1 == specMapId) {
                        switch(SpecMapType.getEnumFromDbName(mapType).num) {
                        case 0: case 1:
                            src_spec = ctx.getCatalogMgr().getSpecById(src_spec_id);
                            dst_spec = ctx.getCatalogMgr().getSpecById(dst_spec_id);
                            specMap = ctx.getCatalogMgr().newSpecMap(mapType, src_spec, dst_spec);
                            break;
                        case 2:
                            src_spec = ctx.getCatalogMgr().getSpecById(src_spec_id);
                            unpersistedDstObject = ctx.getCatalogMgr().getCatalogById(dst_ctg_id);
                            specMap = ctx.getCatalogMgr().newSpecMap(mapType, src_spec, unpersistedDstObject);
                            break;
                        case 3:
                            unpersistedSrcObject = ctx.getCatalogMgr().getCatalogById(src_ctg_id);
                            dst_spec = ctx.getCatalogMgr().getSpecById(dst_spec_id);
                            specMap = ctx.getCatalogMgr().newSpecMap(mapType, unpersistedSrcObject, dst_spec);
                            break;
                        case 4:
                            unpersistedSrcObject = ctx.getCatalogMgr().getCatalogById(src_ctg_id);
                            unpersistedDstObject = ctx.getCatalogMgr().getCatalogById(dst_ctg_id);
                            specMap = ctx.getCatalogMgr().newSpecMap(mapType, unpersistedSrcObject, unpersistedDstObject);
                            break;
                        default:
                            // unknown map type: build the map over two new, empty specs
                            src_spec = ctx.getCatalogMgr().newSpec();
                            dst_spec = ctx.getCatalogMgr().newSpec();
                            specMap = ctx.getCatalogMgr().newSpecMap(mapType, src_spec, dst_spec);
                        }
                    } else {
                        // An existing map is loaded by its id, and src_spec_id, dst_spec_id,
                        // src_ctg_id and dst_ctg_id are then ignored.
                        specMap = ctx.getCatalogMgr().getSpecMapById(specMapId);
                    }
    
                    // Fails when no map was found or when attrib_id was missing, because the
                    // destination attribute is looked up by that id.
                    Assertion.failIfNot(null != specMap && -1 != parentDepId);
    
                    // The destination spec is cleared and read again from the map itself, so it
                    // always reflects the map and not the request ids.
                    dst_spec = null;
                    {
                        /* resolve the source and destination objects from the map type; for catalog
                        destinations the spec is looked up by the map's version */
                        switch(specMap.getMapType().num) {
                        case 0:
                        case 1:
                            src_spec = specMap.getSrcObject().getSpec();
                            dst_spec = specMap.getDstObject().getSpec();
                            break;
                        case 2:
                            src_spec = specMap.getSrcObject().getSpec();
                            ICatalog dstCtg = (ICatalog)specMap.getDstObject();
                            // For catalog destinations the spec is fetched by the attribute id and
                            // the map's version id, not taken from the destination object.
                            dst_spec = ctx.getCatalogMgr().getSpecByNodeIdVersion(parentDepId, ((IVersioned)specMap).getVersionId());
                            break;
                        case 3:
                            unpersistedSrcObject = (ICatalog)specMap.getSrcObject();
                            dst_spec = specMap.getDstObject().getSpec();
                            break;
                        case 4:
                            unpersistedSrcObject = (ICatalog)specMap.getSrcObject();
                            ICatalog unpersistedDstCtg = (ICatalog)specMap.getDstObject();
                            dst_spec = ctx.getCatalogMgr().getSpecByNodeIdVersion(parentDepId, ((IVersioned)specMap).getVersionId());
                            break;
                        default:
                            break;
                        }
                    }
                    Assertion.failIfNot(null != dst_spec);
    
                    // The attribute being edited must exist in the destination spec; its path
                    // builds the reference to the destination attribute.
                    dst_node = dst_spec.getINode(parentDepId);
                    Assertion.failIfNot(null != dst_node);
                    String prefix = ScriptContextEnum.SPECMAP_SCRIPT_DEST_ATTRIB_ENUM.db;
    
                    // The quotes around the path are written as &quot; entities, not as raw
                    // characters.
                    String attribRef = prefix + "[&quot;" + dst_node.getPath() + "&quot;]";
                    String dependRef = "";
    
                    String itemRef;
                    // The two file-spec map types refer to source values through
                    // itemValidatedAttrs, and every other map type refers to them through
                    // item.getCtgItemAttrib.
                    if (!SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db.equals(((INamed)specMap).getType()) &&
                        !SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM.db.equals(((INamed)specMap).getType())) {
    
                        itemRef = "item.getCtgItemAttrib(&quot;#s&quot;)";
                    } else {
                        itemRef = "itemValidatedAttrs[&quot;#s&quot;]";
                    }
    
                    TableBean t = new TableBean(null, ctx, subMenu, DynamicRuleTypeEnum.getEnumFromDbName(editorType).toString(ctx), 1, null, null);
                    t.addRow(new String[] {
                        DynamicRuleTable.getHTML(ctx, form, req, d_rule, 25, unpersistedSrcObject, itemRef, src_spec, itemRef, DynamicRuleTypeEnum.getEnumFromDbName(editorType), "", null, attribRef, isView, buttons) .toString()
                    });
                    out.println(t.displayTable());
    
                    // Carries every request parameter into the form as a hidden field, so the spec
                    // map ids and editor type are still there when check_expr posts the form back.
                    out.println(getHiddenRequest(req, d_rule));
    
                    // When the page is not handling a validation, it fills the rule field from the
                    // opener's field named by paramName, so editing starts from the parent
                    // window's current value.
                    if (!"validate_obm_expr".equals(doit))
                        out.println("<script>document." + formName + "." + d_rule + ".value = opener." + paramName + ".value; </script>");
                }
    
                if (!"validate_obm_expr".equals(doit)) {
                    out.write("\n  <input type=hidden name=\"expr_name\" value=\"\">\n  <input type=hidden name=\"allow_save\" value=\"\"><input type=hidden name=doit>\n\n");
    
                }
    
                // isHere reports whether the opener window still exists; returnToParent refuses to
                // return a value once it is gone.
                out.write("\n\n</form>\n\n\n<script language='JavaScript'>\n\nfunction isHere()\n{\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n\nfunction check_");
                out.print( formName );
                out.write("()\n{\n    var f = document.");
                out.print( formName );
                out.write(";\n    var doit = f.doit.value;\n\n    f.allow_save.value = \"");
                // allow_save is "y" only when the request says exactly "y"; any other value, or
                // none, gives "n".
                out.print( "y".equals(StringUtils.checkString(req.getParameter("allow_save"), "n")) ? "y" : "n");
                out.write("\";\n\n    if (f.allow_save.value == \"y\")\n    {\n        f.expr_name.value = document.expression_name.expr_name.value;\n    }\n\n    var s = \"\";\n    s += checkText(f.");
                out.print( d_rule );
                // checkText from tools.js builds the error text for the rule field; an empty
                // result lets the form pass.
                out.write(", \"current expression\");\n\n    if (s == \"\")\n    {\n        return true;\n    }\n    showFormError(s);\n    return false;\n}\n\n\nfunction return_expr()\n{\n    f = document.");
                out.print( formName );
                out.write(";\n    var doit = f.doit.value;\n    if (check_");
                out.print( formName );
                out.write("())\n        returnToParent(doit, f.");
                out.print( d_rule );
                // return_expr checks the form and then returns the rule with the current doit
                // value.
                out.write(".value);\n}\n\nfunction check_expr()\n{\n    f = document.");
                out.print( formName );
                // check_expr sends the form back with doit set to validate_obm_expr, so the server
                // parses the rule and the reloaded page's postLoad either returns it or reports it
                // invalid.
                out.write(";\n    f.doit.value = \"validate_obm_expr\";\n    f.submit();\n    return true;\n}\n\nfunction returnToParent(doit, expression)\n{\n    if (!isHere())\n        alert(\"Source window closed. Operation canceled\");\n    else\n    {\n\n");
    
                // Expressions go back through opener.postRes, which also receives the save choice
                // and name; every other editor type writes the text into the opener field and
                // closes the window.
                if (DynamicRuleTypeEnum.EXPRESSION_ENUM.db.equals(editorType)) {
                    out.write("\n        if (\"");
                    out.print( "y".equals(StringUtils.checkString(req.getParameter("allow_save"), "n")) ? "y" : "n");
                    // Without allow_save the result is posted unsaved. With it, clicked tells the
                    // "Save with this name" submit apart from the plain button, and an empty name
                    // stops the return with an alert.
                    out.write("\" != \"y\")\n            opener.postRes(doit, expression, window.baseItemType, \"\");\n        else\n        {\n            if (document.expression_name.clicked.value == \"y\")\n            {\n                if (document.expression_name.expr_name.value == \"\")\n                    alert(\"You forgot to enter a name for this expression.  Please enter one and try again\");\n                else\n                    opener.postRes(doit, expression, \"yes\", document.expression_name.expr_name.value);\n            }\n            else\n                opener.postRes(doit, expression, \"no\", \"\");\n        }\n\n");
                }
                else {
                    out.write("\n        ");
                    // With an empty paramName nothing is written to the opener, and the window
                    // only closes.
                    out.print( !"".equals(paramName) ? "opener." + paramName + ".value = expression;" : "" );
                    out.write("\n        self.close();\n");
                }
    
                out.write("\n    }\n}\n\n</script>\n\n");
    
                // The name form appears only for expressions with allow_save=y. Its onsubmit sets
                // clicked to "y" just for the length of the return_expr call.
                if (DynamicRuleTypeEnum.EXPRESSION_ENUM.db.equals(editorType) &&
                    StringUtils.checkString(req.getParameter("allow_save"), "n").equals("y")) {
                    out.write("\n\n<form method=post name=expression_name action=''\n      onsubmit='document.expression_name.clicked.value=\"y\"; return_expr(); document.expression_name.clicked.value=\"n\"; return false;'>\n\n<table>\n  <tr valign='bottom'>\n    <td colspan=2>");
                    out.print( UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.UTILS_MAP_TEMPORARY), "onclick='return_expr(); return false'", true) );
                    out.write("</td>\n    <td><b><font size=+1>&nbsp;&nbsp;&nbsp;OR&nbsp;&nbsp;&nbsp;</font></b></td>\n    <td nowrap>\n      <b>Expression name:</b>\n      <input type=hidden name=\"clicked\" value=\"n\">\n      <input class=\"form\" type=text name=\"expr_name\" size=20 value='");
                    // The submitted name is escaped because it goes into a single-quoted value
                    // attribute.
                    out.print( escapeHtml(StringUtils.checkString(req.getParameter("expr_name"), "")));
                    out.write("'>\n    </td>\n    <td>\n      ");
                    out.print( UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                        "Save with this name and continue",
                        "expression_name",
                        true) );
                    out.write("\n    </td>\n  </tr>\n</table>\n\n</form>\n\n");
    
                }
                else if (DynamicRuleTypeEnum.EXPRESSION_ENUM.db.equals(editorType)) {
                    // A plain expression without saving gets a single Done button, which returns
                    // the rule without validating it on the server.
                    buttons = new ButtonList();
                    buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.UTILS_MAP_DONE), "Return to main window", "onclick='return_expr(); return false'", true));
                }
                else if (DynamicRuleTypeEnum.SCRIPTLET_ENUM.db.equals(editorType)) {
                    /* outside view mode, start from an empty button list */
                    if (!isView) {
                        // In view mode the list passed to DynamicRuleTable.getHTML above is kept
                        // and the two buttons are added to it; otherwise the buttons are added to
                        // a new, empty list.
                        buttons = new ButtonList();
                    }
    
                    // Done for a scriptlet calls check_expr, so the script is parsed on the server
                    // before it is returned; Close shuts the window without returning anything.
                    buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.UTILS_MAP_DONE),
                                                      "Return to main window",
                                                      "onclick='check_expr(); return false'", true));
    
                    buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW),
                                                      "Return to main window",
                                                      "onclick='self.close(); return false'", true));
                }
    
                out.write("\n\n");
                out.print( buttons );
                out.write("\n\n</body>\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n\n");
                out.write("\n");
    
            }	//	End of try
            catch ( Throwable t )
            {
                // By default a failure writes a script that moves the top window to the static
                // error page.
                String itop_forward =
                    "<script language=\"JavaScript\">\n" +
                    "top.document.location.href = \"" + Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) + "\"\n" +
                    "</script>\n";
    
                try
                {
                    // AustinExceptions skip this log call; any other Throwable is logged with its
                    // stack trace.
                    boolean isAustinException = (t instanceof AustinException);
                    // AustinExceptions are not logged here
                    if (!isAustinException) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                    }
    
                    // The stack trace takes the place of the redirect only when the
                    // exception_visible setting is "true" and ctx.isAustin() is true.
                    if( "true".equals( Configuration.getValue( "exception_visible", "" ) ) )
                    {
                        if (ctx.isAustin()) // for debugging only
                        {
                            CharArrayWriter buf  = new CharArrayWriter( 1000 );
                            PrintWriter pr  = new PrintWriter( buf );
    
                            t.printStackTrace( pr );
    
                            itop_forward = UtilBean.showError(ctx, buf.toString());
                            pr.close();
                        }
                    }
    
                }
                catch( Throwable th1 )
                {
                }
                finally
                {
                    // Runs even if building the error text failed, so the response always gets
                    // either the redirect or the trace.
                    out.println( itop_forward );
                }
    
            }	//	End of catch
            finally
            {
                /***********************************************************
                                         CLEAN UP
                ***********************************************************/
                try
                {
                    // Ends the performance entry, dumps the log and commits within a transaction.
                    // Any failure rolls back, and cleanUp runs again in the inner finally whatever
                    // the outcome.
                    ctx.getDBContext().cleanUp();
    
                    ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
    
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                }
                catch( Throwable t2 )
                {
                    ctx.getDBContext().rollback();
                    t2.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", t2);
                }
                finally
                {
                    ctx.getDBContext().cleanUp();
                }
    
                // Unregisters the thread that registerJSP registered above, even when the page
                // failed.
                FuzaoThread.unregisterThread();
            }
    
            // A forward URL, such as the one set before the login forward, sends the request on
            // after cleanup instead of closing the html document.
            if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
    
                StringBuffer pars = new StringBuffer( "" );
                HashMap fwdParsMap = ctx.getGUIContext().getJSPForwardParams();
    
                if ( null != fwdParsMap && fwdParsMap.size() > 0 ) {
                    int curParIdx = 0;
    
                    Set keys = fwdParsMap.entrySet();
    
                    for(Iterator it = keys.iterator(); it.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) it.next();
                        String name = (String)entry.getKey();
                        String value = (String)entry.getValue();
    
                        // Only the first parameter is preceded by "?", and the rest by "&": the
                        // map {a=1, b=2} gives "?a=1&b=2", in the map's iteration order. Values
                        // are appended as they are, without encoding.
                        if ( curParIdx == 0 ) {
                            pars.append( "?" + name + "=" + value + "" );
                        }
                        else {
                            pars.append( "&" + name + "=" + value + "" );
                        }
    
                        curParIdx = curParIdx + 1;
                    }
                }
    
                String url_forward = ctx.getGUIContext().getJSPForwardURL() + pars.toString();
                out.clear();
                pageContext.forward(url_forward);
            }
            else {
                out.write("\n");
                out.write("\n");
                out.write("\n</html>\n\n");
            }
    
        } catch (Exception t) {
            // Exceptions drop any buffered output and go to the container's error handling; Errors
            // are rethrown as they are, and any other Throwable is wrapped in a ServletException.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } catch (Error t) {
            throw t;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Flushes the remaining buffered output and then releases the page context obtained at
            // the start.
            if (out instanceof JspWriterImpl) ((JspWriterImpl)out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
