/*
 * Answers an XML request for one page of categories from a category tree. _jspService switches the
 * reply to UTF-8 XML and wraps it in a <trigo> element. It calls processRequest only when the
 * session holds "ctx". Any failure there is logged at debug level and written as an <error>
 * element. processRequest parses the paging and id parameters, looks up the tree, an optional
 * catalog and an optional selection, and gets rows from TrigoTreeView.browseCategory. It then
 * writes those rows as a <results> element with one <path> per row.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.util.Checks;
import austin.util.FuzaoThread;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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

import trigo_content.common.EntryDataGatherer;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICatalogMgr;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ISelection;
import trigo_content.view.TrigoTreeView;

public class hierarchyBrowser extends HttpJspBase
{
  static int subMenu = ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT_POPUP;

  public hierarchyBrowser( ) {
  }

  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws JasperException {
 if (!_jspx_inited){
 _jspx_inited = true;
  }
  }

  /**
   * Instance logger, used for the debug entry at 497.
   */
  Logger logger = Logger.getLogger("jsp.hierarchyBrowser");

  /**
   * count, start, ctrId, catId and verId must be integer strings. Integer.parseInt throws
   * NumberFormatException when one is missing or not numeric, and the caller turns that into an
   * <error> element.
   */
  private static void processRequest(
				AustinContext ctx,
				HttpServletRequest request,
				Writer out) throws Exception {

		int count = Integer.parseInt(request.getParameter("count"));
		int start = Integer.parseInt(request.getParameter("start"));
		int categoryTreeId = Integer.parseInt(request.getParameter("ctrId"));
		int startingCategoryId = Integer.parseInt(request.getParameter("catId"));
		int catalogId = Checks.checkCatalogId(request.getParameter("ctgId"));
		int ctgVersionId = Integer.parseInt(request.getParameter("verId"));
		int selectionId = Checks.checkSelectionId(request.getParameter("selId"));
		String fruitful = request.getParameter("fruitful");

		//look up the category tree, catalog and selection to browse
		ICatalogMgr cmgr = ctx.getCatalogMgr();
		ICategoryTree ctree = cmgr.getCategoryTreeByIdVersion(categoryTreeId,ctgVersionId);
		ICatalog catalog = null;
		// The catalog is looked up only for a valid id and otherwise stays null. The selection
		// lookup then receives that catalog even when it is null.
		if(Checks.isCatalogIdValid(catalogId)){
			catalog = cmgr.getCatalogByIdVersion(catalogId,ctgVersionId);
    }
		ISelection selection = null;
		if(Checks.isSelectionIdValid(selectionId)){
			selection = ctx.getCatalogMgr().getSelection(ctx,catalog,selectionId);
    }

		// fruitful is true only when the parameter is exactly "true". start and count set which
		// slice of rows comes back.
		EntryDataGatherer.OutputData data = TrigoTreeView.browseCategory(
			ctx,
			out,
			ctree,
			startingCategoryId,
			catalog,
			ctgVersionId,
			"true".equals(fruitful),
			selection,
			false,
			start,
			count,
			true
			);

		String[][] results = data.queryResults;

		// start echoes the request, but count reports data.resultCount rather than the requested
		// count.
		out.write("<results start=\"" + start + "\" count=\"" + data.resultCount + "\">");

		for(int i = 0 ; i < results.length ; i++ ){
			String[] categoryResults = results[i];
			// Row layout: [0] id, [1] pk, [2] display, [3] path value, with a non-null [4] meaning
			// the row has children. Row {"7","P7","Shoes","/a/b",null} gives <path id="7"
			// hasChildren="false"> with the three CDATA children.
			boolean hasChildren = null != categoryResults[4];

			String catPK = categoryResults[1];
			String catDisplay = categoryResults[2];
			String pathValue = categoryResults[3];

			out.write(
				"<path" +
				" id=\"" + categoryResults[0] + "\"" +
				" hasChildren=\"" + hasChildren + "\"" +
				">"
				);
			out.write("<display><![CDATA["+catDisplay+"]]></display>");
			out.write("<pk><![CDATA["+catPK+"]]></pk>");
			out.write("<pathValue><![CDATA["+pathValue+"]]></pathValue>");
			out.write("</path>");
    }

		out.write("</results>");
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

  // Replaces the ISO-8859-1 content type before any body is written; the XML declaration follows.
  response.setContentType("text/xml;charset=UTF-8");

      out.write("<?xml version=\"1.0\"?>\n\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
 
  ServletRequest oReq = null;
{FuzaoThread.registerJSP("HierarchyBrowserServer");
  {
    oReq = new FuzaoRequest(request);
  }

  // The finally at 500 always closes <trigo>, even when processRequest throws partway through.
  // Output written before the failure stays in the reply.
  out.println("<trigo>");

	try {
		// The context is read straight from the session. When it is absent, the reply is just an
		// empty <trigo> element.
		AustinContext ctx = (AustinContext)((HttpServletRequest)oReq).getSession().getAttribute("ctx");
		if(ctx != null){
			processRequest(ctx,(HttpServletRequest)oReq,out);
    }
  } catch (Throwable t) {
    logger.debug("",t);
    out.println("<error>Unexpected Error Occurred.</error>");
  } finally {
    out.println("</trigo>");
  }

      out.write("\n\n\n");
      out.write("\n\n");
 }
    } catch (Exception ex) {
      // Exceptions that escape the inner try clear the buffer and go to handlePageException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error){
      throw error;
    } catch (Throwable t){
      throw new ServletException(t);
    } finally {
      // The writer is flushed and the page context released on every path.
      if (out instanceof JspWriterImpl)
        ((JspWriterImpl)out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }


}
