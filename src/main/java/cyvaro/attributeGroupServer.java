/*
 * Serves XML for an attribute group editor. Each request reads the session's AustinContext,
 * dispatches on the doit parameter, and writes one attributeGroupServer element holding a paged
 * spec list, a paged node list, or both. specList and the five-argument getAttrsForSpec share one
 * paging scheme: count the rows, step back a page if the start equals the count, order the query,
 * then move the window to the page holding a given id when that id falls outside it. add and del
 * each change the group inside their own database transaction before the lists are written. add
 * passes the first spec and node it added through a FirstDataAdded object, so the lists open on
 * that spot.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.IQuery;
import austin.db.Int1DProcessor;
import austin.error.AustinException;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.util.FuzaoThread;
import austin.util.SQLConstJava;
import austin.util.StringUtils;
import austin.util.XMLUtils;

import java.io.IOException;
import java.io.StringReader;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;

import trigo_element.common.AttrGroup;
import trigo_element.common.AttributeSelection;
import trigo_element.common.SpecNodeId;
import trigo_element.common.StaticAttributeSelection;

public class attributeGroupServer extends HttpJspBase {


  static int subMenu = ResourceList.PAGE_OBJ_CATALOG_EXPLORER_SERVER;
  private static Logger logger = Logger.getLogger("jsp.catalogExplorerServer");
  
  /**
   * Writes a nodeList element for one spec in the group named by attr_group_id, with the window
   * taken from node_start and node_max_res. A nodeId other than -1 moves the window to the page
   * holding that node when the list has more than one page.
   */
  private static void getAttrsForSpec(
    AustinContext austinContext, 
    HttpServletRequest request, JspWriter out, int specId, int nodeId
  ) throws AustinException, IOException 
  {
    int attrGroupId = Integer.parseInt(request.getParameter("attr_group_id"));
    int version = austin.gendb.GenCtgSpecPartTable.CURRENT;
    int nodeStart = Integer.parseInt(request.getParameter("node_start"));
    int nodeMaxRes = Integer.parseInt(request.getParameter("node_max_res"));
    
    IQuery query = austinContext.getDBContext().newQuery(
      SQLConstJava.attributeGroupServerGetAttrsForSpecQuery(specId, attrGroupId, version, "N")
    );
    
    // Total rows, read before paging so that start and end can be clamped to it.
    int count = ((int[]) query.getCountQuery().execute(Int1DProcessor.inst()))[0];
    // A start equal to the count would give an empty page, so it steps back one page: count 40,
    // node_start 40 and node_max_res 20 give start 20 and end 40.
    if (count != 0 && nodeStart == count)
    {
      nodeStart -= nodeMaxRes;
    }
    // start keeps the requested window only for the boundary test below; nodeStart may be moved,
    // and it is the value that is written and fetched.
    int start = nodeStart;
    int end = Math.min(nodeStart + nodeMaxRes, count);
    if (count > 0)
    {
      // The order is set before the row-number and range queries, so a row's position and the page
      // it lands on agree between them.
      query = query.getOrderByQuery("noh_order", true);
    }
    
    // A row is looked up only when there is more than one page and a node was named.
    if (count > nodeMaxRes && nodeId != -1)
    {
      // Get row number
      int rowNumber = ((int[]) query
              .getRowNumberQuery(new String[] {"nod_id"}, "nod_id=" + nodeId)
                  .execute(Int1DProcessor.inst()))[0];
      if (rowNumber < start || rowNumber >= end) // Determine if outside the boundary
      {
        // Rounds the row down to its page start: row 45 with node_max_res 20 gives 40, and end
        // becomes the smaller of 60 and count.
        nodeStart = (rowNumber / nodeMaxRes) * nodeMaxRes;
        end = Math.min(nodeStart + nodeMaxRes, count);
      }
    }    
    
    // The attributes report the window actually used, so the client can tell when it was moved to
    // show the named node.
    out.println("<nodeList start=\"" + nodeStart + "\"" +  "  end=\"" + end + "\" count=\"" + count  + "\">");
      
    if (count > 0) 
    {
      // The range query uses the same nodeStart and end written in the header, so the emitted
      // nodes match it.
      String[][] result = (String[][]) query.getRangeQuery(nodeStart, end).execute();

      for (int i = 0; i < result.length; ++i) 
      {
        // Column 0 is the name, escaped because it becomes element text. Column 1 is the id, and
        // column 2 decides dynamic, which is true for every value except L.
        out.println(
          "<node id=\"" + result[i][1] + "\" dynamic=\"" + ("L".equals(result[i][2]) == false) + "\">" +
            StringUtils.escapeForHTML(result[i][0]) +
          "</node>"
        );       
      }    
    }
    out.println("</nodeList>");
  }
  
  /**
   * Writes the node list only when spec_id is given, with no node to jump to; without spec_id
   * nothing is written.
   */
  private static void getAttrsForSpec(
    AustinContext austinContext, 
    HttpServletRequest request, JspWriter out
  ) throws AustinException, IOException 
  {
    String sSpecId = request.getParameter("spec_id");
    if (sSpecId != null)
    {
      getAttrsForSpec(austinContext, request, out, Integer.parseInt(sSpecId), -1);
    }
  }
  
  /**
   * Spec list with no spec to jump to, so the window stays where spec_start puts it.
   */
  private static void specList(
    AustinContext austinContext, HttpServletRequest request, JspWriter out
  ) throws AustinException, IOException 
  {
    specList(austinContext, request, out, -1);  
  }
  
  /**
   * Writes a specList element for the group in attr_group_id, paged by spec_start and spec_max_res
   * in the same way as the node list. A specId other than -1 moves the window to the page holding
   * that spec.
   */
  private static void specList(
    AustinContext austinContext, HttpServletRequest request, JspWriter out, int specId
  ) throws AustinException, IOException 
  {
    int attrGroupId = Integer.parseInt(request.getParameter("attr_group_id"));
    int version = austin.gendb.GenCtgSpecPartTable.CURRENT;
    int specStart = Integer.parseInt(request.getParameter("spec_start"));
    int specMaxRes = Integer.parseInt(request.getParameter("spec_max_res"));         
    
    // Joins spc to the group's agn rows whose version range spans the current version. The first
    // branch takes rows whose included flag is neither R nor N and marks them root 0; the second
    // takes rows with R and marks them root 1.
    IQuery query = austinContext.getDBContext().newQuery(
      "select " +
              "spc_name, spc_id, root " +
      "from " +
              "spc, " +
              "((" +
                      "select " +
                              "distinct agn_spec_id, 0 root " +
                      "from " +
                              "agn " +
                      "where " +
                              "agn_version_id <= " + version + " " +
                      "and agn_next_version_id >= " + version + " " +
                      "and agn_attr_group_id = " + attrGroupId + " " +
                      "and agn_included != '" + "R" + "' " +
                      "and agn_included != '" + "N" + "'" +
              ") " +
              "union all " +
              "(" +
                      "select " +
                              "distinct agn_spec_id, 1 root " +
                      "from " +
                              "agn " +
                      "where " +
                              "agn_version_id <= " + version + " " +
                      "and agn_next_version_id >= " + version + " " +
                      "and agn_attr_group_id = " + attrGroupId + " " +
                      "and agn_included = '" + "R" + "'" +
              ")) " + 
      " " +
      " where spc_id = agn_spec_id "
    );
    
    int count = ((int[]) query.getCountQuery().execute(Int1DProcessor.inst()))[0];
    if (count != 0 && specStart == count)
    {
      specStart -= specMaxRes;
    }
    int start = specStart;
    int end = Math.min(specStart + specMaxRes, count);
    
    if (count > 0)
    {
      // Ordering by the upper-cased name sorts specs without regard to case and fixes the
      // positions used by the row-number and range queries.
      query = query.getOrderByQuery("upper(spc_name)", true);
    }
    
    if (count > specMaxRes && specId != -1)
    {
      // Get row number
      int rowNumber = ((int[]) query
              .getRowNumberQuery(new String[] {"spc_id"}, "spc_id=" + specId)
                  .execute(Int1DProcessor.inst()))[0];
      if (rowNumber < start || rowNumber >= end) // Determine if outside the boundary
      {
        // Same page rounding as for nodes: row 7 with spec_max_res 5 gives start 5.
        specStart = (rowNumber / specMaxRes) * specMaxRes;
        end = Math.min(specStart + specMaxRes, count);
      }
    }
    
    out.println("<specList start=\"" + specStart + "\"" +  "  end=\"" + end + "\" count=\"" + count  + "\">");
      
    if (count > 0) 
    {
      String[][] result = (String[][]) query.getRangeQuery(specStart, end).execute();

      for (int i = 0; i < result.length; ++i) 
      {
        // dynamic is true only for rows from the second branch, where root is 1.
        out.println(
          "<spec id=\"" + result[i][1] + "\" dynamic=\"" + ("1".equals(result[i][2])) + "\">" +
            StringUtils.escapeForHTML(result[i][0]) +
          "</spec>"
        );       
      }    
    }
    out.println("</specList>");        
  }
  
  /**
   * Removes the selection in attribute_selection from the group inside one transaction. An
   * AustinException is printed and swallowed, so the caller still writes the lists; other
   * exceptions propagate after the rollback.
   */
  private static void del(
    AustinContext austinContext, HttpServletRequest request
  ) throws Exception 
  {
    int attrGroupId = Integer.parseInt(request.getParameter("attr_group_id"));
    String sAttrSel = request.getParameter("attribute_selection");
    
    Document doc = XMLUtils.read(new StringReader(sAttrSel), false, false);
    boolean bCommitted = false;
    try
    {
      austinContext.getDBContext().useTransaction();
      // The root element's type attribute picks the selection class: static gives
      // StaticAttributeSelection, and any other value gives AttributeSelection.
      if (XPathAPI.selectSingleNode(doc.getDocumentElement(), "@type").getNodeValue().equals("static"))
      {
        AttrGroup.remove(austinContext, attrGroupId, new StaticAttributeSelection(austinContext, sAttrSel));
      }
      else
      {
        AttrGroup.remove(austinContext, attrGroupId, new AttributeSelection(austinContext, sAttrSel));
      }
      austinContext.getDBContext().commit();
      bCommitted = true;
    }
    catch (AustinException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Any path that did not reach commit rolls back, whether the exception was swallowed or
      // thrown.
      if (!bCommitted)
        austinContext.getDBContext().rollback();
    }
  }

  /**
   * Carries the spec and node ids of the first item add placed in the group; -1 in either means
   * none. toString renders both as a selected element.
   */
  private class FirstDataAdded
  {
    int specId = -1;
    int attrId = -1;
    
    public String toString()
    {
      return 
        "<selected>" +
          "<spec id=\"" + specId + "\" />\n" +
          "<node id=\"" + attrId + "\" />" + 
        "</selected>";
    }
  }
  
  /**
   * Adds the selection in attribute_selection to the group in one transaction and records the
   * first spec and node added into firstDataAdded.
   */
  private static void add(
    AustinContext austinContext, HttpServletRequest request, FirstDataAdded firstDataAdded
  ) throws Exception 
  {
    int attrGroupId = Integer.parseInt(request.getParameter("attr_group_id"));
    String sAttrSel = request.getParameter("attribute_selection");
    
    Document doc = XMLUtils.read(new StringReader(sAttrSel), false, false);
    boolean bCommitted = false;
    try
    {
      austinContext.getDBContext().useTransaction();
      if (XPathAPI.selectSingleNode(doc.getDocumentElement(), "@type").getNodeValue().equals("static"))
      {
        StaticAttributeSelection attrSel = new StaticAttributeSelection(austinContext, sAttrSel);
        AttrGroup.add(austinContext, attrGroupId, attrSel);
        
        SpecNodeId specNodeId = attrSel.getFirstSpecNodeAdded();
        firstDataAdded.specId = specNodeId.getSpecId();
        firstDataAdded.attrId = specNodeId.getNodeId();
      }
      else
      {
        AttributeSelection attrSel = new AttributeSelection(austinContext, sAttrSel);
        // A spec-only selection adds dynamic specs and yields only a spec id, so attrId stays -1.
        if (attrSel.isSpecOnly())
        {
          firstDataAdded.specId = AttrGroup.addDynamicSpecs(austinContext, attrGroupId, attrSel);
        }
        else
        {
          // Here add returns the spec id at index 0 and the node id at index 1.
          int[] specNodeIds = AttrGroup.add(austinContext, attrGroupId, attrSel);
          
          firstDataAdded.specId = specNodeIds[0];
          firstDataAdded.attrId = specNodeIds[1];
        }
      }
      austinContext.getDBContext().commit();
      bCommitted = true;
    }
    catch (AustinException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // On failure the ids are reset to -1, so the lists written next are not moved toward data
      // that was rolled back.
      if (!bCommitted)
      {
        austinContext.getDBContext().rollback();
        firstDataAdded.specId = -1;
        firstDataAdded.attrId = -1;
      }
    }    
  }
  

  private boolean _jspx_inited = false;

  /**
   * Sets the flag once under the lock; it does no other work.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // The page context is made with no error page URL, a session, an 8192-byte buffer and
      // auto-flush. The content type set here is replaced below with UTF-8 XML.
      response.setContentType("text/html;charset=ISO-8859-1");      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

response.setContentType("text/xml;charset=UTF-8");

	out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	out.write('\n');

// Registering here is matched by unregisterThread in the finally below, which runs on every path.
FuzaoThread.registerJSP("AttributeGroupServer");

FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
FirstDataAdded firstDataAdded = new FirstDataAdded();
out.println("<attributeGroupServer>");
try
{
  // The context comes from the session attribute ctx and is shared by every helper called below.
  AustinContext austinContext = (AustinContext) fuzaoRequest.getSession().getAttribute("ctx");
  String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
  // Any doit value other than the four below leaves the root element empty.
  if (doit != null) {
    if (doit.equals("SPEC_LIST")) {
      specList(austinContext, fuzaoRequest, out);
    }
    else if (doit.equals("ADD")) {
      add(austinContext, fuzaoRequest, firstDataAdded);
      
      // Written before the lists so the client gets the selected ids first; the lists then open on
      // the pages holding them.
      out.println(firstDataAdded);
      specList(austinContext, fuzaoRequest, out, firstDataAdded.specId);
      getAttrsForSpec(austinContext, fuzaoRequest, out, firstDataAdded.specId, firstDataAdded.attrId);
    }
    else if (doit.equals("DEL")) {
      // After a delete there is no item to select, so both lists use the requested windows.
      del(austinContext, fuzaoRequest);

      specList(austinContext, fuzaoRequest, out);
      getAttrsForSpec(austinContext, fuzaoRequest, out);
    }
    else if (doit.equals("GET_ATTRS_FOR_SPEC")) {
      getAttrsForSpec(austinContext, fuzaoRequest, out);
    }
  }
}
catch (Throwable t) {
  t.printStackTrace();
  // Rethrown after printing so that the outer handler still sees the failure.
  throw t;
}
finally
{
  FuzaoThread.unregisterThread();
  // The closing tag is written on every path, including after a helper throws.
  out.println("</attributeGroupServer>");
}

	out.write("\n\n");
	out.write('\n');
  } catch (Exception ex) {
    // An Exception discards any unflushed output and is passed to the page context's handler.
    // Errors are rethrown as they are, and other Throwables are wrapped in ServletException.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(ex);
  }  catch (Error _err_) {
      throw _err_;
  }  catch (Throwable _t_) {
      throw new ServletException(_t_);
  } finally {
      // Flushing and releasing the page context run whether or not the request failed.
      if (out instanceof JspWriterImpl) {
          ((JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }
}
