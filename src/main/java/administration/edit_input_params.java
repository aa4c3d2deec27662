/*
 * Renders a page that creates or edits a stored input-parameters document, which is a named set of
 * attribute values keyed by the paths of a chosen spec. The request parameter "doit" drives the
 * flow. "new" resets the session's parameter bean and seeds it with the spec's default values,
 * "edit" loads it from the database by path, and "save" copies the posted "ita_<nodeId>" fields
 * into the bean and writes it back. A select-bean manager first collects the document name, and
 * only once it reports complete is an item built from the spec, filled and shown as an editable
 * table in a form whose script sets doit to "save" before submitting. Around this work the page
 * checks login and view privilege, logs user activity, writes the shared header, session-timeout
 * script and breadcrumb, and its finally blocks dump the performance log and follow any forward
 * URL set during the request.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.austinBeans.InputParamsDocBean;
import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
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
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.selectBeans.ISelectBean;
import austin.selectBeans.SelectBeanManager;
import austin.selectBeans.SelectTextFieldBean;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.SessionBeanBasket;
import austin.util.StringUtils;
import austin.web.webactions.gen.EditSpecWA;
import austin.web.webobjects.Form;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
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

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.IItem;
import trigo_content.view.ItemView;

import trigo_element.common.AttrValue;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Keeps no per-request state in fields: everything a request needs lives in locals of the service
 * method and in the session-scoped ctx.
 */
public class edit_input_params
  extends HttpJspBase {

  /**
   * Page id of this screen, used as the key for URLs, titles, access checks, the activity log and
   * the performance-log entry names; it is static and not final, so it is shared by every
   * instance.
   */
  static int subMenu = ResourceList.PAGE_OBJ_EDIT_INPUT_PARAMS;

  public edit_input_params() {
  }

  static final String cvsHeader =
      "$Header: //depot/dev/release/4_2_0/main/public_html/administration/edit_input_params.jsp#3 $";
  static final String cvsTagName =
      "$Name:  $";


  /**
   * Set once by the init method below, which does no other setup.
   */
  private boolean _jspx_inited = false;

  /**
   * Replaces the five HTML-special characters with entities so the text can sit inside a quoted
   * attribute, and returns "" for null; for example a"b<c becomes a&quot;b&lt;c. It is used for
   * the document path in the hidden back-link form.
   */
  private static String escapeHtmlAttribute(String value) {
    if (value == null) {
      return "";
    }
    // The input length is only a starting capacity; the buffer grows when a character expands into
    // an entity.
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

  /**
   * Synchronized so that concurrent first requests flip the flag exactly once.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws java.io.IOException, ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type set here is replaced a few steps later by one built from
      // Const.CHARSET_VALUE, the same charset the head's meta tag prints.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for a session, an 8 KB buffer and autoflush; the buffering is what lets out.clear()
      // discard already-written newlines before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n");
      out.write('\n');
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
      out.write("\n\n");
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
      // No-cache headers make the browser fetch the form again rather than show stale values after
      // a save.
      response.setHeader("Pragma","no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control","no-cache");
      out.write("\n\n");

  // prevent browser from caching page

      out.write("\n\n");

// Set charset
      ((javax.servlet.ServletResponse)response).setContentType("text/html; charset=" +
          Const.CHARSET_VALUE);

      out.write('\n');
      boolean _jspx_ctx_created = false;
      AustinContext ctx = null;
        // Locks the session so two concurrent requests in one session cannot each create a ctx and
        // overwrite each other's.
        synchronized (session) {
          ctx = (AustinContext)
              pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctx == null){
            _jspx_ctx_created = true;
            try {
              // Creates the ctx with this class's loader, and any failure becomes a
              // ServletException so the page stops before ctx is used.
              ctx = (AustinContext )
                  java.beans.Beans.instantiate(
                      this.getClass().getClassLoader(),
                      "austin.context.AustinContext");
            }catch (Exception exc){
              throw new ServletException(
                  " Cannot create bean of class austin.context.AustinContext",
                  exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }
      out.write('\n');

      // When the user is not logged in, the requested URI is remembered as the forward target
      // after validateGotoURL, and the request goes to the login page; none of the page below is
      // rendered.
      if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        String sForwardURL = ctx.getGUIContext().validateGotoURL(
            fuzaoRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(sForwardURL);
      
      out.write('\n');
      //  jsp:forward
      out.clear();
      // The buffer is cleared first because a forward needs uncommitted output, and the newlines
      // written so far would otherwise precede the login page.
      pageContext.forward( austin.menu.Tools.getURL(ctx,
        ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      
      }else{
      
      try{
   // Registers the page URL on the current thread; the outer finally unregisters it on every path.
   FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
   FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
   // Starts the whole-page timing entry that the finally block ends and dumps.
   ctx.getPerfLog().reset();
   ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
   ISecurityAccessHandler securityAccessHandler =
       (ISecurityAccessHandler) ctx.getSecurityContext();
   // Access is denied only when the page is none of the exempt pages and the user lacks the
   // "<pageId>__view" action.
   boolean accessIsDenied = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                            (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                            !securityAccessHandler.hasAccess(
       ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) +
                                          "__view")) &&
                            ( (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
       (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
       (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
       (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));
   // Pages flagged as austin-only are also denied whenever ctx.isAustin() is false.
   boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) &&
       !ctx.isAustin();
   // Pages whose id starts with "HELP_" are never marked invalid. Denial only clears ctx's valid
   // flag: the body below still runs, and the rendering step later shows a warning instead of the
   // form.
   if ((accessIsDenied || austinOnlyDenied) &&
       (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
     ctx.setValid(false);
   }
      // Persist new current menu
    ctx.getGUIContext().setCurrentSubMenu(subMenu);
   // Captured before any further work so the activity log can record this company for users where
   // ctx.isAustin() holds.
   int subMenuOwnerId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n");

  // Opens the transaction that the commit inside the complete branch closes; in every other case
  // the finally block's cleanUp ends it.
  ctx.getDBContext().useTransaction();
  TableBean mainTable = null;
  ItemView itemUI = null;
  Form subForm = null;
  BackLink backUsingEdit = new BackLink(fuzaoRequest);
  ButtonList buttonList = new ButtonList();
  // A missing "doit" counts as "new", and a missing document path becomes "".
  String sDoit =
      StringUtils.checkString(fuzaoRequest.getParameter("doit"), "new");
  String sParamsDocPath = StringUtils.checkString(
      fuzaoRequest.getParameter("params_doc_path"), "");

  // The bean comes from the session basket, so values set on one request are still there when the
  // form posts back.
  InputParamsDocBean inputParamsDocBean = SessionBeanBasket.
      getInputParamsDocBean(ctx);

  // When the request has no usable spec id, the one stored in the bean by an earlier "new" or
  // "edit" request is used, which is how a "save" post knows its spec.
  int nInputSpecId = StringUtils.checkInt(fuzaoRequest.getParameter(
      "input_spec_id"), Checks.SPEC_ID_DEFAULT_VALUE);
  if (nInputSpecId == Checks.SPEC_ID_DEFAULT_VALUE) {
    nInputSpecId = StringUtils.checkInt(
        inputParamsDocBean.getInputSpecId(),
        Checks.SPEC_ID_DEFAULT_VALUE);
  }

  // Name field "sel_params_doc_name" bound to the session bean; the character string given last is
  // passed to the field bean as it stands.
  SelectTextFieldBean docNameBean = new SelectTextFieldBean(
      ctx, inputParamsDocBean,
      "sel_params_doc_name",
      "[]{}:\\/\"'#@<>,*|");
  // "new" clears the attributes, keeps the given directory, blanks the name, records the spec id,
  // then seeds every spec path whose node has a non-null default; for example a path with default
  // "10" starts with attribute value "10".
  if ("new".equals(sDoit)) {
    inputParamsDocBean.setAttributes(new HashMap());
    inputParamsDocBean.setDir(sParamsDocPath);
    inputParamsDocBean.setName("");
    inputParamsDocBean.setInputSpecId("" + nInputSpecId);
    docNameBean.setElementValue("");
    ISpec spec = ctx.getCatalogMgr().getSpecById(nInputSpecId);
    Set specPathSet = spec.getPathMap().keySet();
    Iterator pathIter = specPathSet.iterator();
    while (pathIter.hasNext()) {
      String specPath = (String)pathIter.next();
      String defaultValue = spec.getINode(specPath).getDefaultValue();
      if (defaultValue != null) {
        inputParamsDocBean.setAttribute(specPath, defaultValue);
      }
    }
  }else if ("edit".equals(sDoit)) {
    // "edit" splits the given path into its parent plus a trailing "/" for the directory and its
    // name part, loads the stored values, then fills the name field with the loaded name.
    inputParamsDocBean.setDir(
            StringUtils.getParentPath(sParamsDocPath) + "/");
    inputParamsDocBean.setName(StringUtils.getNameFromPath(sParamsDocPath));
    inputParamsDocBean.fromDb(ctx);
    docNameBean.setElementValue(inputParamsDocBean.getName());
    inputParamsDocBean.setInputSpecId("" + nInputSpecId);
    inputParamsDocBean.fromDb(ctx);
  }
  // The manager drives the single name step; every request other than "new" starts it at sequence
  // 2, and isComplete gates all item building below.
  ISelectBean[] selectBeans = new ISelectBean[] {docNameBean};
  SelectBeanManager beanManager = new SelectBeanManager(
      ctx, fuzaoRequest,
      subMenu, " create/edit",
      "", false, selectBeans);
  if (!"new".equals(sDoit)) {
    beanManager.setSequence(2);
  }
  // The document name is taken from the field with every "/" removed, so "a/b" becomes "ab", and
  // the path is rebuilt from the bean for the back-link form.
  if (beanManager.isComplete()) {
    inputParamsDocBean.setName(
        StringUtils.replaceString(docNameBean.getElementValue(), "/", ""));
    sParamsDocPath = inputParamsDocBean.getPath();
    HashMap attrMap = inputParamsDocBean.getAttributes();
    // A fresh item of the chosen spec starts without values; it is filled either from the posted
    // fields on a save or from the bean's stored attributes otherwise.
    ICatalog cat = ctx.getCatalogMgr().newCatalog();
    ISpec spec = ctx.getCatalogMgr().getSpecById(nInputSpecId);
    cat.setSpec(spec);
    IItem item = cat.newItem();
    // Saving also needs ctx.isValid(), so a user denied above cannot write. The node-id-to-path
    // map turns posted field ids back into spec paths; for example node 7 at path "/x" gives key
    // "7", so field "ita_7" is stored under "/x".
    if ("save".equals(sDoit) && ctx.isValid()) {
      HashMap specMap = spec.getPathMap();
      Iterator specMapIter = specMap.keySet().iterator();
      HashMap tmpId2Path = new HashMap();
      while (specMapIter.hasNext()) {
        String specPathNext = (String)specMapIter.next();
        INode nextNode = (INode)specMap.get(specPathNext);
        tmpId2Path.put("" + nextNode.getId(), specPathNext);
      }
      // Each attribute id in the item's order is read from "ita_<id>", falling back to
      // "ita_<id>_date" for date inputs. The value is typed by the node's attribute type and set
      // on both the item, for redisplay, and the bean, for storage. toDB then writes the bean.
      Iterator attrIntIter = item.getOrderedAttributeList().iterator();
      while (attrIntIter.hasNext()) {
        String attrIntStr = (String)attrIntIter.next();
        int attrInt = Checks.checkNodeId(attrIntStr);
        BasicTypeEnum attributeType = item.getNode(attrInt).getAttrType();
        String attrValue = fuzaoRequest.getParameter("ita_" + attrInt);
        if (attrValue == null) {
          attrValue = fuzaoRequest.getParameter("ita_" + attrInt + "_date");
        }
        AttrValue value = new AttrValue(attrValue, attributeType);
        item.setAttributeValue(attrInt, value);
        String specPath = (String) tmpId2Path.get("" + attrInt);
        inputParamsDocBean.setAttribute(specPath, attrValue);
      }
      inputParamsDocBean.toDB(ctx);
    }else {
      // Copies stored attributes into the item by path, skipping any path with no valid node id in
      // this spec.
      Set attrNameSet = attrMap.keySet();
      Iterator attrNameIter = attrNameSet.iterator();
      while (attrNameIter.hasNext()) {
        String attrName = (String)attrNameIter.next();
        int nodeId = spec.getNodeIdFromPath(attrName);
        if (Checks.isNodeIdValid(nodeId)) {
          item.setAttributeValueUsingPath(attrName, (String)attrMap.get(attrName));
        }
      }
    }

    // Three-column view of the item; if building the table throws an AustinException, the trace is
    // printed and the page continues with whatever the table holds.
    itemUI = new ItemView(ctx, null, item);
    String[] colHeaders = new String[] {
        "Name", "Type", "Value"};
    mainTable = new TableBean(null, ctx, subMenu,
                              "Enter Values",
                              colHeaders.length, colHeaders, null,
                              "");

    // The back button is always offered. The commit button is omitted on the response to a save,
    // and it calls the submit script written further down.
    buttonList.addButton(ctx, backUsingEdit);
    if (!"save".equals(sDoit)) {
      buttonList.addButton(UtilBean.getSubmitButtonJS(ctx,
          ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
          "onClick='submit_edit_input_params_form(); return false'", true));
    }
    subForm = new Form(ctx, "edit_input_params_form");
    try{
    itemUI.displayHierarchalAddModTable(mainTable, subForm);
    }catch (AustinException ex) {
      ex.printStackTrace();
    }

    // Commits only here, after the item work; paths that skip this branch leave the transaction to
    // the finally block.
    ctx.getDBContext().commit();
  }


      out.write("\n\n\n\n");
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
      out.write("\n");
      // Client-side start time that the footer script subtracts to report client milliseconds.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n"+
              "    var pagectx = new Object();\n"+
              "</script>\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Started after the item work, so the server time reported covers only header, body and footer
  // rendering.
  AustinTimer s = new AustinTimer();  // server-side performance timer
  // The locale parameter is split on underscores into language, country and variant, with missing
  // parts left ""; for example "fr_CA" gives Locale("fr", "CA", "").
  if (null != fuzaoRequest.getParameter("locale")) {
    String sLocale = fuzaoRequest.getParameter("locale");
    String sLanguage = "", sCountry = "", sVariant = "";
    java.util.StringTokenizer st =
        new java.util.StringTokenizer(sLocale, "_");
    if (st.hasMoreTokens()) {
      sLanguage = st.nextToken();
      if (st.hasMoreTokens()) {
        sCountry = st.nextToken();
        if (st.hasMoreTokens()) {
          sVariant = st.nextToken();
        }
      }
    }
    ctx.getLocaleContext().setLocale(new java.util.Locale(sLanguage, sCountry,
        sVariant));
  }
//check if request is worthy of entry to log table
  int mask = 1;
  // Only the low bit of the user's log flag counts: a flag of 3 gives mask 1 and inserts an
  // activity row, while a flag of 2 gives 0 and logs nothing.
  mask &= ((IUserData) ctx.getSecurityContext()).getLogFlag();
  if (mask == 1) {
    int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
    // Users where ctx.isAustin() holds are logged against the company captured earlier; everyone
    // else against their own company.
    int accom_companyId = ctx.isAustin() ? subMenuOwnerId :
        ((IUserData) ctx.getSecurityContext()).getCompanyId();
    GenSecLogUseractivity obj = new GenSecLogUseractivity(
       userId,accom_companyId, subMenu, new java.util.Date());
    GenSecLogUseractivityTable.insert(ctx, obj);
  }

  ctx.getLocalContext().setPage(subMenu);
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
// Rebuilds the look before its stylesheet is printed just below, so the new look applies to this
// page.
if (null != fuzaoRequest.getParameter("display_look")) {
  ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
}

      out.write("\n\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n"+
        "<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n"+
   "<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n"+
   "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n"+
   "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n"+
   "<script>\n"+
   "function nyi() { alert('not yet implemented');}\n"+
   "Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n"+
   "//Menu.prototype.mouseHoverDisabled = true;\n"+
   "Menu.prototype.showTimeout = 250;\n"+
   "Menu.prototype.closeTimeout = 250;\n"+
   "</script>\n\n\n"+
   "");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx));
      out.write("\n\n");

// this will remind users shortly before their session times out,
// and allow them to reset their session by submitting a hidden form
// which does okay with a blank page being "posted" to the server
  int maxInactiveInterval = StringUtils.checkInt(
       austin.util.Configuration.getValue("max_inactive_interval"), 1800);
  int warningTime = (maxInactiveInterval / 6);

      out.write("\n<script language=\"JavaScript\">\n"+
              "\n"+
              "\n"+
              "    setLastPostTime();\n"+
              "    function resetTrigoSessionIE4()\n"+
              "    {\n"+
              "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"+
              "        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval - warningTime)*1000);
      out.write(")\n"+
              "        {\n"+
              "            if (window.confirm(\"Your session will time-out in ");
      // Integer division, so a 100-second lead is announced as 1 minute.
      out.print( warningTime / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))\n"+
              "            {\n"+
              "                var f = document.reset_session_form;\n"+
              "                f.submit();\n"+
              "                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - warningTime)*1000);
      out.write(");\n"+
              "            }\n"+
              "        }\n"+
              "        else\n"+
              "        {\n"+
              "            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - warningTime)*1000);
      out.write("-timeSinceLastPost);\n"+
              "        }\n"+
              "    }\n"+
              "\n"+
              "    function resetTrigoSessionPopup(a) {\n"+
              "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"+
              "        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval - warningTime)*1000);
      out.write(")\n"+
              "        {\n"+
              "            h = 100;\n"+
              "            w = 100;\n"+
              "            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n"+
              "            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n"+
              "            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n"+
              "                \n"+
              "            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n"+
              "            reset_session_window.document.writeln('<html><body>');\n"+
              "            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n"+
              "            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n"+
              "            reset_session_window.document.writeln('    if (window.confirm(\"Your session will time-out in ");
      out.print( warningTime / 60);
      out.write(" minutes. Would you like to reset your session with the server?\"))');\n"+
              "            reset_session_window.document.writeln('    {');\n"+
              "            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n"+
              "            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - warningTime)*1000);
      out.write(");');\n"+
              "            reset_session_window.document.writeln('    }');\n"+
              "            reset_session_window.document.writeln('<\\/script>');\n"+
              "            reset_session_window.document.writeln('</body></html>');\n"+
              "            reset_session_window.close();\n"+
              "        }\n"+
              "        else\n"+
              "        {\n"+
              "            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - warningTime)*1000);
      out.write("-timeSinceLastPost);\n"+
              "        }\n"+
              "    }\n"+
              "\n"+
              "    if (IE4)\n"+
              "    {\n"+
              "        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n"+
              "        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n"+
              "        document.writeln(\" action='/blank.jsp'></form>\");\n"+
              "        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      // IE4 browsers reset through a hidden iframe form; other browsers use the popup variant,
      // both first scheduled after the same delay.
      out.print( (maxInactiveInterval - warningTime)*1000);
      out.write(");\n"+
              "    }\n"+
              "    else\n"+
              "    {\n"+
              "        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - warningTime)*1000);
      out.write(");\n"+
              "    }\n"+
              "</script>\n"+
              "\n"+
              "<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n"+
              "\n");
      out.print( UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n"+
              "<style type=\"text/css\">\n"+
              ".coolButton\t{width: 20; height: 20; margin: 1px;}\n"+
              "</style>\n\n"+
              "</head>\n\n"+
              "<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // Builds the breadcrumb right to left. It starts with the current module's page name as the last
  // cell, then each parent is placed in front as a link followed by a separator. The top-level
  // ancestor shows getName and the others their main page name; for C under B under A, the trail
  // reads A, B, C, with A and B linked.
  StringBuffer strb = new StringBuffer();
  StringBuffer strbPart = new StringBuffer();
  TopMenu2 module = ctx.getMenu(subMenu);
  IColorScheme csc = ctx.getGUIContext().getColorScheme(module.getColorSchemeName());
  strb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  strbPart.append("<td valign='middle' nowrap").append(" style='font-size:7pt' width='100%'>");
  strbPart.append("<b><font color='#111111'>");
  strbPart.append(module.getMainPageName(ctx));
  strbPart.append("</font></b>");
  strbPart.append("</td>");
  while(module.getParentMenu() != null) {
    module = module.getParentMenu();
    String name = null == module.getParentMenu() ? module.getName() : module.getMainPageName(ctx);
    // Holds the trail built so far so the new parent cell can be placed before it.
    StringBuffer strbTemp = strbPart;
    strbPart = new StringBuffer();
    strbPart.append("<td valign='middle' nowrap").append(" style='font-size:7pt'>");
    strbPart.append("<a target=").append("rightframe").append(" href='");
      strbPart.append(ctx.getPageURL(module.getMainPageId()));

    strbPart.append("'><b><font color='#111111'>");
    strbPart.append(name);
    strbPart.append("</font></b></a>");
    strbPart.append("</td>");
    strbPart.append("<td valign='middle'>")
          .append(csc.getSeparatorImgTag(ctx))
          .append("</td>");
    strbPart.append(strbTemp);
  }
  strb.append(strbPart);
  strb.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n"+
              "<script language='JavaScript'>\n\n"+
              "var page_bookmark_mylinks_extra = '';\n"+
              "var page_bookmark_mylinks_title = '';\n"+
              "var page_bookmark_mylinks_submenu_id = '';\n"+
              "");

  // Pages with the add flag push a link to themselves into the left frame's last visited module,
  // and the script checks each nested frame for null before using it.
  boolean bMylinksEditContext = ctx.getPageAddFlag(subMenu);
  if (bMylinksEditContext) {
    String sTitle = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"+
   "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+
     ctx.getPageTitle(subMenu) + "</td></a>";
      out.write("\n"+
              "   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu));
      out.write("';\n"+
              "   var trigoframe = top.frames[0];\n"+
              "    if (trigoframe != null)\n"+
              "    {\n"+
              "        var contentframe = trigoframe.frames[0];\n"+
              "        if (contentframe != null)\n"+
              "        {\n"+
              "           var leftfrm = contentframe.frames[0];\n"+
              "           if (leftfrm != null\n"+
              "               && leftfrm.LastVisitedModule != null\n"+
              "               && leftfrm.LastVisitedModule.instance != null)\n"+
              "           {\n"+
              "               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu);
      out.write("', '");
      out.print( StringUtils.escapeForJS(sTitle));
      out.write("');\n"+
              "           }\n"+
              "        }\n"+
              "    }\n"+
              "");
  }

      out.write("\n\n"+
              "if (window.parent)\n"+
              "{\n"+
              "    if (window.parent.document.getElementById(\"path_of_active_page\"))\n"+
              "    {\n"+
              "        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // The breadcrumb is written into the parent window's "path_of_active_page" element when that
      // element exists.
      out.print(strb.toString());
      out.write("\";\n"+
              "    }\n"+
              "}\n\n"+
              "</script>\n\n");
      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
      ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
    // A denied request shows only a warning, then sets ctx valid again so later requests in this
    // session are judged afresh.
    if(!ctx.isValid()) {
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
    out.println("You do not have privilege to access this page." + "<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
} else {

      out.write("\n");
      out.write("\n");
      out.write(beanManager.render(subMenu, "Paramaters Value Set", ""));

if (beanManager.isComplete()) {

      // The submit script sets doit to "save" and submits only when the form's onsubmit
      // validation, generated by subForm, returns true.
      out.write("\n<script>\n"+
              "function submit_edit_input_params_form()\n"+
              "{\n"+
              "    var f = document.edit_input_params_form;\n"+
              "    f.doit.value='save';\n"+
              "    if (f.onsubmit())\n"+
              "        f.submit();\n"+
              "}\n\n");
      out.print( subForm.getJSValidationCode());
      out.write("\n"+
              "</script>\n"+
              "<form method=post\n"+
              "       name=edit_input_params_form\n"+
              "       action=\"");
      out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_EDIT_INPUT_PARAMS));
      out.write("\"\n"+
              "       onsubmit='return check_edit_input_params_form();'>\n"+
              "<input type=hidden name=doit>\n");
      		out.println(mainTable.displayTable());
		out.println("<p>");
		if ("save".equals(sDoit))
		{
			out.println(UtilBean.showResult(ctx,
								"Values successfully saved."));
		}
		out.println(itemUI.getFormHidden());

      out.write("\n");
      out.print( backUsingEdit.getIntoForm());
      out.write("\n</form>\n");
// Hidden fields for the "Modify Input Parameters" back link: they post doit=edit with the escaped
// document path and the spec id, so following the link reloads the saved document.
String form = "";
form += "<input type=\"hidden\" name=\"doit\" value=\"edit\">" +
       "<input type=\"hidden\" name=\"params_doc_path\" value=\"" +
       escapeHtmlAttribute(sParamsDocPath) +
       "\">";
form += "<input type=\"hidden\" name=\"" + "input_spec_id"
      +
       "\" value=\"" + nInputSpecId + "\">";
BackLink backToEntering = new BackLink(fuzaoRequest);
backToEntering = backToEntering.addNewLink(Tools.getURL(ctx, subMenu),
       " Modify Input Parameters", form);
		out.println(EditSpecWA.getForm(ctx, backToEntering) + EditSpecWA.getJSAction());
		} //end of "if (beanManager.isComplete())"

      out.write("\n\n");
 out.println(ctx.getGUIContext().getLook().getScroller(subMenu,buttonList)); 

      out.write("\n\n");
      out.print( buttonList);
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");

   } // for valid/not.

      // Closes the body timing entry opened after the header.
      ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n\n<script>\n"+
              "if (null != initialTime)\n"+
              "{\n"+
              "  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n"+
              "}\n");

    // Adds the server time to the client script and records it per page in the performance
    // statistics; any failure here is only printed.
    try { // to get Performance Statistics
	s.stop();
	out.println("sPerformance += \"[Server (ms): "+s.getDiff()+"]\";");
	AustinPerformance.update(subMenu, s.getDiff());
   } catch (Throwable globalT) { globalT.printStackTrace(); }
      out.write("\n// alert(sPerformance);\n"+
              "</script>\n\n");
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
      }catch (Throwable throwableEx){
  // Any throwable from the page body defaults to a script that sends the top window to the static
  // error page.
  String redirectToPage = "<script language=\"JavaScript\">\n" +
                          "top.document.location.href = \"" +
                          Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
                          "\"\n</script>\n";
  try {
    // Only throwables that are not AustinExceptions are logged here.
    if (!(throwableEx instanceof AustinException)) {
      Logger.getLogger("jsp.footer").error("Not an AustinException",
          throwableEx);
    }

    // When configuration sets exception_visible to "true" and ctx.isAustin() holds, the stack
    // trace is shown in place of the redirect; whatever redirectToPage holds is printed in every
    // case.
    if ("true".equals(
        Configuration.getValue("exception_visible", "")) &&
        ctx.isAustin()) {
      CharArrayWriter caw = new CharArrayWriter(1000);
      PrintWriter pw = new PrintWriter(caw);
      throwableEx.printStackTrace(pw);
      redirectToPage = UtilBean.showError(ctx, caw.toString());
      pw.close();
    }
  }catch (Throwable t) {}finally {
    out.println(redirectToPage);
  }
  }finally{
    // Ends and dumps the page timing in its own transaction. A failure rolls back and is logged,
    // and cleanUp runs either way before the thread is unregistered.
    try {
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();

    }catch (Throwable performanceExc) {
      ctx.getDBContext().rollback();
      performanceExc.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback",
                                            performanceExc);
    }finally {
      ctx.getDBContext().cleanUp();
    }
    austin.util.FuzaoThread.unregisterThread();
  }
 // Without a forward URL the page simply ends. Otherwise the forward parameters become a query
 // string, the first prefixed "?" and the rest "&", so {a=1, b=2} gives "?a=1&b=2" in the map's
 // iteration order.
 if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {

      out.write("\n");
      out.write("\n");
      out.write("\n\n\n\n");
}else {
  //  jsp:forward - translation of forward
  StringBuffer pName = new StringBuffer("");
  HashMap sParams = ctx.getGUIContext().getJSPForwardParams();
  if (null != sParams && sParams.size() > 0) {
    int sParamsK=0;
    Iterator sParamsIter = sParams.entrySet().iterator();
    while (sParamsIter.hasNext()) {
      java.util.Map.Entry entryV = (java.util.Map.Entry) sParamsIter.next();
      String paramName = (String)entryV.getKey();
      String paramValue = (String)entryV.getValue();
      if (sParamsK==0) pName.append("?" + paramName + "=" + paramValue + "");
      else pName.append("&" + paramName + "=" + paramValue + "");
      sParamsK++;
  }
  }

  // Clears the buffered page so the forwarded target starts on empty output.
  out.clear();
  //  jsp:forward
  pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + pName.toString() );
}} 
      } catch (Exception ex) {
        // Exceptions clear the buffer and go to the page's exception handling, Errors are rethrown
        // as they are, and any other throwable is wrapped in a ServletException.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ex);
      } catch (Error err) {
        throw err;
      } catch (Throwable t) {
        throw new ServletException(t);
      } finally {
        // Flushes the writer and releases the page context on every path, including after a
        // forward.
        if (out instanceof JspWriterImpl)
            ((JspWriterImpl)out).flush();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
