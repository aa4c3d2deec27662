/*
 * Serves a page that either exports selected Specs from the catalog into a docstore directory as
 * XML or XSD, or renders a form for uploading a Spec XML or XSD file; the doit request parameter
 * chooses which. _jspService runs everything in one pass. It gets the session-scoped
 * AustinContext, creating it once per session, and sends unauthenticated users to the login page
 * and unprivileged users to the no-privilege page. It then applies an optional locale, writes the
 * HTML head, runs the chosen action and writes a timing footer. Failures in the page body become a
 * script that redirects to a static error page, and a finally block ends performance logging,
 * cleans up the DB context and unregisters the thread. Afterward, any pending forward URL held by
 * the GUI context is followed, with its parameters appended.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.SpecAttributeEnum;
import austin.enum_.gen.SpecFileTypeEnum;
import austin.enum_.gen.SpecTypeEnum;
import austin.error.AustinException;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;
import austin.util.TmpFileWriter;
import austin.util.XMLUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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

import trigo_content.impexp.SpecBridge;
import trigo_content.impexp.xml_schema.impl.trigo.CreateXMLSchema;

import trigo_docstore.interfaces.IDoc;

import trigo_element.interfaces.IMutableSpec;

import trigo_perf.common.AustinPerformance;
import trigo_perf.common.AustinTimer;

/**
 * Page to export Specs as XML or XSD into the docstore, and to upload a Spec XML or XSD.
 */
public class impexp_spec
extends HttpJspBase
{
    public impexp_spec( ) {
    }

    /**
     * Set once by _jspx_init; nothing else in this class reads it.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so concurrent first requests see one consistent flag; the first call flips
     * _jspx_inited to true and later calls do nothing.
     */
    public final synchronized void _jspx_init()
        throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Page id used for every lookup here: the title, the page URL used for perf labels and thread
     * registration, the view-privilege object id, the Austin-only flag, the current sub-menu and
     * the performance statistics bucket.
     */
    static int subMenu = ResourceList.PAGE_OBJ_IMPEXP_SPEC;

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/impexp_spec.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    PageContext _jspx_page_context = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // This content type is replaced further down by one carrying the configured charset.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session and an 8192-character autoflushing buffer; because output stays
      // buffered, out.clear() followed by forward() can still work later, provided the buffer has
      // not filled and been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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

  // Prevent browser from caching dynamically generated pages
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");

        out.write("\n\n");
        out.write("\n\n");
          response.setContentType( "text/html; charset=" + Const.CHARSET_VALUE );
          out.write("\n");
        
        AustinContext ctx = null;
        
        // Locking on the session stops two concurrent requests of the same session from each
        // creating and storing a separate context; the first stores it and later requests reuse
        // it.
        synchronized( session ) {
          ctx = (AustinContext)pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );
          if( ctx == null) {
              try {
                  // Beans.instantiate loads the class by name through this page's class loader;
                  // any failure is rethrown as ServletException and nothing is stored in the
                  // session.
                  ctx = (AustinContext) Beans.instantiate
                    (
                     this.getClass().getClassLoader(),
                     "austin.context.AustinContext"
                     );
              }
              catch (Exception ex) {
                  throw new ServletException (" Cannot create bean of class austin.context.AustinContext", ex);
              }
              pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE );
          }
        }
        
      out.write("\n");

          // Not signed in: remember the requested page and go to the login page
          if ( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() )
          {
              // The requested URI, passed through validateGotoURL, is kept as the forward target
              // in the GUI context, so it outlives this request on the session context.
              FuzaoRequest sRequest = new FuzaoRequest(request);
              String gotoURL = ctx.getGUIContext().validateGotoURL(sRequest.getRequestURI());

              ctx.getGUIContext().setJSPForwardURL( gotoURL );
          
      out.write("\n");
      out.clear();
      // Forwarding needs an uncommitted response, hence the clear just before; this return happens
      // before the inner try, so none of its cleanup runs.
      pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
          return;
          }

// From here on, any Throwable becomes an error-redirect script, and the finally block closes the
// perf log and DB work and unregisters the thread registered just below.
try {
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    FuzaoRequest sRequest = new FuzaoRequest(request);

    // Performance Logging
    ctx.getPerfLog().reset();
    // Reset first so timings left over from an earlier request on the same session context don't
    // mix in; the matching end() call uses the same label in the finally block.
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // Pages exempt from the view-privilege check:
    boolean bNoPrivilege =
        !(
              subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
              || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
              || ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess( ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view") )
              || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
              || subMenu == ResourceList.PAGE_OBJ_RENDERER
              || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
              || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
            );
    // bNoPrivilege is true only when subMenu is none of the exempt pages and the user lacks the
    // "<pageId>__view" action; bAustinOnly blocks pages flagged Austin-only when ctx.isAustin() is
    // false.
    boolean bAustinOnly =  ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    // Special case for HELP features:
    if( (bNoPrivilege || bAustinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0 )
    {
        // A page id starting with "HELP_" (indexOf returns 0) is never blocked. Otherwise the
        // context is marked invalid and the request is forwarded; this return sits inside the try,
        // so the finally cleanup still runs.
        ctx.setValid(false);
        out.clear();
        pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "" );
        return;
    }
    
    // Set the current Menu item id
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    ctx.getCompanyId();
    
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
        // Records the page start time in the browser; the footer script subtracts it to report
        // client-side time.
        out.write("\n\n<script>\nvar initialTime = (new Date()).valueOf();\n</script>\n");

// Server-side timer created here; the footer stops it and reports its difference both in the page
// script and to AustinPerformance under this subMenu.
AustinTimer aTimer = new AustinTimer();

// The "language" parameter holds up to three '_'-separated tokens
if( null != sRequest.getParameter("language") )
{
    // Tokens fill language, country and variant in that order, and missing ones stay empty. For
    // example, "fr_CA" gives Locale("fr","CA",""), and "de" gives Locale("de","",""). A fourth
    // token, as in "a_b_c_d", is ignored. StringTokenizer skips empty tokens, so "_US" yields
    // language "US", and an empty value yields Locale("","","").
    String sLanguage = sRequest.getParameter("language");
    String sCountry  = "";
    String sTitle    = "";
    String sVariant  = "";

    StringTokenizer st = new StringTokenizer(sLanguage, "_");

    if( st.hasMoreTokens() )
    {
        sTitle = st.nextToken();

        if( st.hasMoreTokens() )
        {
            sCountry = st.nextToken();

            if( st.hasMoreTokens() )
            {
                sVariant = st.nextToken();
            }
        }
    }

    Locale locale = new Locale(sTitle, sCountry, sVariant);

    // Set on the session-scoped context rather than the request, so later pages of the session see
    // it too.
    ctx.getLocaleContext().setLocale(locale);
}

      out.write("\n\n<html>\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n");

    // The inline script sets prototype fields on Menu, which menu4.js defines, so it has to come
    // after that include.
    out.write(
                "\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>"
                + "\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>"
                + "\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>"
                + "\n"
                + "\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />"
                + "\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />"
                + "\n"
                + "\n<script>"
                + "\nfunction nyi() { alert('not yet implemented');}"
                + "\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";"
                + "\n//Menu.prototype.mouseHoverDisabled = true;"
                + "\nMenu.prototype.showTimeout = 250;"
                + "\nMenu.prototype.closeTimeout = 250;"
                + "\n</script>"
                + "\n"
                + "\n"
                + "\n"
                );

      out.write("\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");
        out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
      out.write("\n");
      // Two hidden forms let result links post a docstore path, one to the document viewer and one
      // to the docstore browser; the export output calls submit_sel_file_form and
      // submit_sel_directory_form, defined just after.
      out.write("\n\n<form method=post name=sel_file_form action='");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT) );
      out.write("' onsubmit='return true'>\n<input type=hidden name=docstore_selected_path>\n</form>\n\n<form method=post name=sel_directory_form action='");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_BROWSE_DOCSTORE) );
      out.write("' onsubmit='return true'>\n<input type=hidden name=docstore_selected_path>\n</form>\n\n<script language='JavaScript'>\n\nfunction submit_sel_file_form(sCode)\n{\n    var f = document.sel_file_form;\n    f.docstore_selected_path.value = sCode;\n    f.submit();\n}\n\nfunction submit_sel_directory_form(sCode)\n{\n    var f = document.sel_directory_form;\n    f.docstore_selected_path.value = sCode;\n    f.submit();\n}\n</script>\n\n");
  
    // The "-1" default matches none of the actions below, so a request without a recognised doit
    // value renders only the page frame and footer.
    String sDoit = StringUtils.checkString( sRequest.getParameter("doit"), "-1" );

    // Both export modes share one transaction, with all spec lookups and docstore writes between
    // useTransaction and commit; an exception rolls back the whole batch, though lines already
    // printed stay on the page.
    if( "exportXML".equals(sDoit) || "exportXSD".equals(sDoit) ) {
      out.write("\n    ");
      out.print( ctx.getGUIContext().getLook().startParagraph(subMenu, "Spec Export Results", -1) );
      out.write("\n");
            ctx.getDBContext().useTransaction();
            try{
                String sSpecIds[] = sRequest.getParameterValues( "spec_ids" );
                // spec_ids may repeat. Each value must parse as an int, otherwise
                // NumberFormatException ends the loop and the rollback covers every spec,
                // including earlier ones.
                if( null != sSpecIds ){
                    String sDirectory = "/public_html/tmp_files/specs_xml";

                    for( int i=0; i<sSpecIds.length; i++ ){
                        int nSpecId = Integer.parseInt( sSpecIds[i] );
                        // Ids for which null comes back are skipped without any message.
                        IMutableSpec spec = ctx.getCatalogMgr().getMutableSpecById( nSpecId );
                        
                        if( null != spec ){
                            // A Spec whose FILE_TYPE attribute equals the generated-during-feed
                            // code only gets a message; nothing is written for it.
                            if( SpecFileTypeEnum.GENERATED_DURING_FEED_ENUM.db.equals( spec.getAttributeValue( SpecAttributeEnum.FILE_TYPE_ENUM.db ) ) ){
                                out.println("Generated Specs cannot be exported <br>");
                            }else{
                                // The name is the id plus the Spec name with spaces turned into
                                // underscores. For example, spec 42 named "Order Lines" gives
                                // "42_Order_Lines" under /public_html/tmp_files/specs_xml. No
                                // extension is added, so XML and XSD exports of one Spec use the
                                // same path.
                                String sFileName = spec.getId() + "_" + StringUtils.replaceString( spec.getName(), " ", "_" );
                                String sDocPath = sDirectory + "/" + sFileName;
                                IDoc doc = ctx.getDocStoreMgr().create( sDocPath, false );

                                if( "exportXML".equals(sDoit) ){
                                    // Write the XML to a temporary file, then upload it into the docstore
                                    TmpFileWriter tmpWriter = new TmpFileWriter( Const.CHARSET_VALUE );
                                    doc.setAttribute( DocAttrsEnum.CHARSET_ENUM.db, Const.CHARSET_VALUE );
                                    doc.setAttribute( DocAttrsEnum.CONTENT_TYPE_ENUM.db, "text/xml" );
                                    XMLUtils.write( new SpecBridge( ctx, spec ).toXML(), tmpWriter );
                                    ctx.getDocStoreMgr().upload( tmpWriter.getPath(), doc.getPath() );
                                    tmpWriter.delete();
                                }else if( "exportXSD".equals(sDoit) ){
                                    // The XSD text is set as the doc content directly; this branch
                                    // sets no charset or content-type attributes.
                                    doc.setContent( CreateXMLSchema.createXMLSchema( spec, true ) );
                                }

                                // Each link posts the doc path to the viewer through the hidden
                                // sel_file_form; the label shows only the file name.
                                out.println( ("exportXSD".equals(sDoit) ? "XSD" : "XML") + " for Spec written to "
                                             + "<a href='' onclick='submit_sel_file_form(\"" + doc.getPath() + "\"); return false;'>"
                                             + "<b>" + sFileName + "</b>" + "</a><br>" );
                            }
                        }
                    }

                    // Printed once after the loop whenever spec_ids was supplied, even if every
                    // Spec was skipped.
                    out.println( "You can view the content of these files via <a  href='' onclick='submit_sel_directory_form(\""
                                 + sDirectory + "\"); return false;'>" + "<b>this link to the docstore</b>" + "</a>" );
                }else{
                    out.println("Spec was not found");
                }
                ctx.getDBContext().commit();
            }catch(Exception e)
            {
                // The error is logged, the transaction rolled back, and the message also printed
                // into the results paragraph.
                Logger.getLogger("log").error("There was an error exporting the Spec from the Database \n",e);
                ctx.getDBContext().rollback();
                out.println("There was an error exporting the Spec from the Database \n" + e);
                e.printStackTrace();
            }finally{
                // Runs after commit and after rollback alike.
                ctx.getDBContext().cleanUp();
            }

      // Closes the results paragraph in every outcome of the export block.
      out.println( "<br>\n" + ctx.getGUIContext().getLook().endParagraph() );
  }

    // The upload form posts multipart data to the import-spec page, not back here, and carries
    // doit=import as a hidden field.
    if( "import".equals(sDoit) ) {
      response.setContentType( "text/html; charset=" + Const.CHARSET_VALUE );
      out.write("\n\n<form method=post name=\"upload_file\" action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_IMPORT_SPEC) );
      out.write("\" enctype='multipart/form-data' onsubmit='return true'>\n\n");
      out.print( ctx.getGUIContext().getLook().startParagraph(subMenu, "Upload of a Spec XML or XSD", -1) );
      // showXSDOptions clicks the expander image only when the section's visibility differs from
      // the requested state, so choosing the same radio button twice leaves the section as it is.
      out.write("\n\n<script>\n    function showXSDOptions(bShow)\n    {\n        if (bShow && document.getElementById(\"expandable_impexpxsd\").style.display == \"none\")\n        {\n            document.getElementById(\"expandable_impexpxsd_img\").onclick();\n        }\n        else if (!bShow && document.getElementById(\"expandable_impexpxsd\").style.display != \"none\")\n        {\n            document.getElementById(\"expandable_impexpxsd_img\").onclick();\n        }\n    }\n</script>\n\n  <input type=hidden name=doit value=\"import\">\n  <table border='0' width='100%' cellspacing='0' cellpadding='2'>\n    <tr bgcolor='#e4e4e4'>\n      <td colspan='2'>Select the file to upload, then click <i>\"Upload\"</i></td>\n    </tr>\n    <tr bgcolor='#c1ccde'>\n      <td width='320'><b>File</b></td>\n      <td><b>File Type (XML or XSD)</b></td>\n    </tr>\n    <tr bgcolor='#f4f4f4'>\n      <td width='320' valign='top'><input class='form' type='file' name='file'><br><br>");
      out.print( UtilBean.getSubmitButton(ctx, ctx.getMap( ResourceList.CATALOG_MAP_UPLOAD ), "upload_file", true)  );
      out.write("</td>\n      <td valign='top'>\n          <!-- 1. File Type  -->\n          <!-- input type=\"radio\" name=\"filetype\" value=\"autodetect\" checked onclick=\"showXSDOptions(false)\">Auto-detect by filename extension<br -->\n          <input type=\"radio\" name=\"filetype\" value=\"xml\" checked onclick=\"showXSDOptions(false)\">XML Document<br>\n          <input type=\"radio\" name=\"filetype\" value=\"xsd\" onclick=\"showXSDOptions(true)\">XSD Schema Definition\n      </td>\n    </tr>\n  </table>\n\n");
      out.print( ctx.getGUIContext().getLook().endParagraph() );
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().startExpandableParagraph(subMenu, "XSD Options", "impexpxsd", -1, true) );
      // The XSD option fields (specname, spectype, toplevelname, primary_key_path, maxancestors,
      // archived_filename) are only sent along with the form; this page does not read them.
      out.write("\n\n<table border='0' width='100%' cellspacing='0' cellpadding='2' bgcolor=\"#d4d4d4\"><tr><td>\n<!-- Options for XSDs  -->\n\n  <!-- 2. Spec Name -->\n  <table border='0' width='100%' cellspacing='0' cellpadding='2' style='border:1px solid #b1bbcc'>\n    <tr bgcolor='#c1ccde'>\n      <td colspan='2'>\n          If this file is a XSD, the following 3 options are required.&nbsp;");
      out.print( "<img src='/locales/en_US/images/newlook/node_attrib_required.gif' alt='Required' width=16 height=16 align='absmiddle' border='0'>" );
      out.write("\n      </td>\n    </tr>\n    <tr bgcolor='#f4f4f4'>\n      <td width='318'><b>Spec Name:&nbsp;&nbsp;</b></td>\n      <td><input class=\"form\" type=\"text\" name=\"specname\"></td>\n    </tr>\n\n    <!-- 3. Spec Type -->\n    <tr bgcolor='#f4f4f4'>\n      <td width='318'><b>Spec Type:&nbsp;&nbsp;</b></td>\n      <td>\n        <select class=\"form\" name=\"spectype\">\n          <option value=\"none\">No type specified</option>\n          <option value=\"");
      // Option values are the enum db codes, so the import page receives the stored code rather
      // than the label; "none" means no type was chosen.
      out.print( SpecTypeEnum.FILE_SPEC_ENUM.db );
      out.write("\">File</option>\n          <option value=\"");
      out.print( SpecTypeEnum.PRIMARY_SPEC_ENUM.db );
      out.write("\">Primary Key</option>\n          <option value=\"");
      out.print( SpecTypeEnum.LKP_SPEC_ENUM.db );
      out.write("\">Lookup</option>\n          <option value=\"");
      out.print( SpecTypeEnum.MKT_SPEC_ENUM.db );
      out.write("\">Destination</option>\n          <option value=\"");
      out.print( SpecTypeEnum.SECONDARY_SPEC_ENUM.db );
      out.write("\">Secondary Specs</option>\n          <option value=\"");
      out.print( SpecTypeEnum.SUB_SPEC_ENUM.db );
      out.write("\">Sub-spec</option>\n          <option value=\"");
      out.print( SpecTypeEnum.SCRIPT_INPUT_SPEC_ENUM.db );
      out.write("\">Script</option>\n        </select>\n      </td>\n    </tr>\n\n    <!-- 3.5 Top Level Name -->\n    <tr bgcolor='#f4f4f4'>\n      <td width='318'><b>Name of top-level node:&nbsp;&nbsp;</b></td>\n      <td><input class=\"form\" type=\"text\" name=\"toplevelname\"></td>\n    </tr>\n\n  </table>\n  <br>\n  <table border='0' width='100%' cellspacing='0' cellpadding='2' style='border:1px solid #b1bbcc'>\n\n  <!-- Primary Key -->\n    <tr bgcolor=\"#c1ccde\">\n      <td colspan='2' nowrap>\n          For a Primary Key Spec, please specify the Path of the primary key. It must be a top-level attribute.\n      </td>\n    </tr>\n    <tr bgcolor=\"#f4f4f4\">\n      <td width='318'><b>Primary Key Path:&nbsp;&nbsp;<br><br></b></td>\n      <td valign='top'><input class=\"form\" type=\"text\" name=\"primary_key_path\"></td>\n    </tr>\n\n  <!-- 4. Ancestors -->\n    <tr bgcolor=\"#c1ccde\">\n      <td colspan='2' nowrap>\n          XSD allows a node to have ancestors of the same type, leading to unlimited XML Document size.<br>\n          Trigo requires you to limit the number of ancestors of the same type that any node may have.\n      </td>\n    </tr>\n    <tr bgcolor=\"#f4f4f4\">\n      <td width='318'><b>Max. number of  ancestors of same type:&nbsp;&nbsp;<br><br></b></td>\n      <td valign='top'><input class=\"form\" type=\"text\" name=\"maxancestors\" size=\"3\"></td>\n    </tr>\n\n  <!-- 6. Archive -->\n    <tr bgcolor=\"#c1ccde\">\n      <td colspan='2' nowrap>\n          If this file is a ZIP archive, please indicate which archived file should be imported.\n      </td>\n    </tr>\n    <tr bgcolor=\"#f4f4f4\">\n      <td width='318'><b>Archived File Name:&nbsp;&nbsp;<br><br></b></td>\n      <td valign='top'><input class=\"form\" type=\"text\" name=\"archived_filename\"></td>\n    </tr>\n\n  </table>\n\n</td></tr></table>\n");
      out.print( ctx.getGUIContext().getLook().endExpandableParagraph() );
      out.write("\n\n</form>\n\n");
  }   

  // Write the footer (closing </html> tags, clean up, etc):
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
        // Client time is the browser's elapsed milliseconds since initialTime was set in the head.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Timing failures are only printed, so the footer is always completed.
try{
  aTimer.stop();
  // Emits a JavaScript statement; for example, a getDiff() of 120 writes sPerformance += "[Server
  // (ms): 120]";.
  out.println("sPerformance += \"[Server (ms): " + aTimer.getDiff() + "]\";");
  AustinPerformance.update(subMenu, aTimer.getDiff());
} catch( Throwable t )
{
  t.printStackTrace();
}

      out.write("\n// alert(sPerformance);\n</script>\n\n  </body>\n</html>\n");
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

} catch( Throwable t ) {

  // The default failure output is a script that moves the top window, not just this frame, to the
  // static error page.
  String sErrorPage = "<script language=\"JavaScript\">\n"
      + "top.document.location.href = \"" + Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) + "\"\n"
      + "</script>\n";

  try {

      // AustinException is not logged here; every other Throwable is logged to jsp.footer.
      if (!(t instanceof AustinException))
      {
          Logger.getLogger("jsp.footer").error("Not an AustinException", t);
      }

    // The stack trace replaces the redirect script only when the exception_visible setting is
    // "true" and ctx.isAustin() holds. Any failure while building it is swallowed, and the finally
    // below still prints whatever sErrorPage holds.
    boolean bVisible = "true".equals( Configuration.getValue( "exception_visible", "" ) );
    if ( bVisible && ctx.isAustin() )
    {
      CharArrayWriter cWriter = new CharArrayWriter(1000);
      PrintWriter pWriter = new PrintWriter(cWriter);
      t.printStackTrace(pWriter);
      sErrorPage = UtilBean.showError(ctx, cWriter.toString());
      pWriter.close();
    }
  } catch (Throwable t2) {
  } finally {
    out.println( sErrorPage );
  }

} finally {

  // Order matters here: finish pending DB work, end the page timing, then write the perf log in
  // its own transaction. A failure there rolls back only that write.
  try {
    ctx.getDBContext().cleanUp();

    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
  } catch( Throwable t ) {
    ctx.getDBContext().rollback();
    t.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback", t);
  } finally {
    ctx.getDBContext().cleanUp();
  }

  // Pairs with registerJSP and is reached on every exit from the try, including the no-privilege
  // return.
  FuzaoThread.unregisterThread();
}

    // Check for page forwarding:
    if( null == ctx ||
        null == ctx.getGUIContext() ||
        !ctx.getGUIContext().isJSPForwardSet() ){
        out.write("\n");
        out.write("\n");
        out.write("\n\n");
        return;
    }
    // Parameters of a pending forward are appended as a query string, "?" before the first and "&"
    // before the rest. For example, {a=1, b=2} gives "?a=1&b=2", in HashMap iteration order, with
    // keys and values appended as they are.
    StringBuffer sbParams = new StringBuffer( "" );
    HashMap map = ctx.getGUIContext().getJSPForwardParams();
    if( null != map && map.size() > 0 ){
        Set set = map.entrySet();
        Iterator i = set.iterator();
        int iterator = 0;
        while( i.hasNext() ){
            Map.Entry me = (Map.Entry)i.next();
            String key = (String)me.getKey();
            String value = (String)me.getValue();
            if( 0 == iterator ){
                 sbParams.append( "?" + key + "=" + value + "" );
            }else{
                 sbParams.append( "&" + key + "=" + value + "" );
            }
            iterator++;
        }
    }
    // Discards the page rendered so far so the forwarded resource writes a fresh response; this
    // works only while the buffer has not yet been flushed.
    out.clear();
    pageContext.forward( ctx.getGUIContext().getJSPForwardURL() + sbParams.toString() );

    } catch (Exception ex) {
      // Other exceptions discard the buffered output and are passed to the page context's error
      // handling; Errors are rethrown unchanged and any other Throwable is wrapped in a
      // ServletException.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null) {
        pageContext.handlePageException(ex);
      }
    } catch (Error error) {
      throw error;
    } catch (Throwable throwable) {
      throw new ServletException(throwable);
    } finally {
      // Flushes the buffered output and releases the page context on every exit.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (_jspxFactory != null) {
        _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
}
