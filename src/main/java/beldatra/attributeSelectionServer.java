/*
 * Answers Ajax requests with an XML document wrapped in an attributeSelectionServer element,
 * picking the action from the "doit" parameter through AttributeSelectionServerEnum. Enum number 0
 * writes the locales and spec types that apply, either to one attribute group or to the whole
 * company. Enum number 1 hands off to search, which reads the paging parameters and chooses
 * between a list of specs only and a list of nodes grouped by spec. Both list renderers run a
 * count query first, clamp the page end to that count, write a modify_spec privilege element, and
 * only then fetch the requested row range. The session attribute "ctx" supplies the database and
 * security context used by all of these steps.
 */
package beldatra;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.IQuery;
import austin.db.Int1DProcessor;
import austin.db.String2DProcessor;
import austin.enum_.gen.AttributeGroupTypeEnum;
import austin.enum_.gen.AttributeSelectionServerEnum;
import austin.enum_.gen.CommonAttributesEnum;
import austin.enum_.gen.SpecTypeEnum;
import austin.error.AustinException;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.DelimitedStringTools;
import austin.util.FuzaoThread;
import austin.util.LocaleUtils;
import austin.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_element.common.AttrGroup;
import trigo_element.common.AttributeSelection;
import trigo_element.interfaces.IAttrGroup;

/**
 * Ajax page that returns attribute selection data (tools and search results) as XML.
 */
public class attributeSelectionServer extends HttpJspBase {

	static int subMenu = ResourceList.PAGE_OBJ_CATALOG_EXPLORER_SERVER;
	private static Logger logger = Logger.getLogger("jsp.catalogExplorerServer");
	
	/**
	 * Integer.parseInt throws NumberFormatException when browseMaxResults or listMaxResults is
	 * missing or not numeric, whereas a bad or absent start falls back to 0. Boolean.valueOf
	 * yields true only for "true" (any case), so a missing isSpecOnly selects the node list.
	 */
	private static void search(AustinContext ctx, JspWriter out, HttpServletRequest request) throws Exception, IOException{
		String searchSelectionStr = request.getParameter("searchSelection");
		AttributeSelection searchSelection = new AttributeSelection(ctx, searchSelectionStr);
		int browseMaxResults = Integer.parseInt(request.getParameter("browseMaxResults"));
		int listMaxResults = Integer.parseInt(request.getParameter("listMaxResults"));
		int start = StringUtils.checkInt(request.getParameter("start"), 0);
		boolean isSpecOnly = Boolean.valueOf(request.getParameter("isSpecOnly")).booleanValue();		
		if(isSpecOnly){
			renderXmlForSpecList(ctx, out, searchSelection, listMaxResults, start);
		} else {
			renderXmlForList(ctx, out, searchSelection, listMaxResults, start);	
		}
	}
	
	/**
	 * Writes one page of nodes grouped into spec elements. Each node is flagged as localized or
	 * not, and as primary-key node or not. Row columns are read by position from the select list
	 * passed to getNodesQueryStr, so that list and the indices below must change together.
	 */
	private static void renderXmlForList(AustinContext ctx, JspWriter out, AttributeSelection searchSelection, int listMaxResults, int start) throws AustinException, IOException{
		String query = searchSelection.getNodesQueryStr("spc_name, spc_id, nod_spec_id, nod_name, nod_id, noa_localized.noa_value,  upper(spc_name), noh_order", true);
     	IQuery q = ctx.getDBContext().newQuery(query);  
     	int count = ((int[])q.getCountQuery().execute(Int1DProcessor.inst()))[0];
		// The page end never passes the total. For example, start 40, listMaxResults 20 and count
		// 50 give end 50, so the attributes report 40, 50, 50.
		int end = Math.min(start + listMaxResults, count);
		boolean canModifySpecs = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Spec__modify_spec);
		out.println("<security>");
		out.println("<privilege name=\"modify_spec\" access=\"" + canModifySpecs + "\"/>");
		out.println("</security>");
		out.println("<nodes start=\"" + start + "\"  end=\"" + end + "\" count=\"" + count + "\">");
		if(count > 0){
			// Counting from zero, positions 6 and 7 of the select list are upper(spc_name) and
			// noh_order. Rows therefore arrive grouped by spec name, which the open/close logic
			// below depends on to emit each spec once per page.
			String[][] rs = (String[][])q.getOrderByQuery(new int[] {6,7}, true).getRangeQuery(start,end).execute(String2DProcessor.inst());
						
			// Only the specs on this page are collected, and a Set removes repeats, so one IN
			// query fetches their primary-key values.
			Set specIds = new HashSet();
			for(int i=0; i < rs.length; i+=1) {
				String specId = rs[i][1]; // spc_id
				specIds.add(specId);
			}
			// 999999999 marks the current version of a spec attribute
			String q2 = " select spa_spec_id, spa_value from spa where " + DelimitedStringTools.fixInStatementMaxExpression("spa_spec_id in",specIds,false) + "  and spa_next_version_id = " + austin.gendb.GenCtgSpecPartTable.CURRENT + "  and spa_name = '" + CommonAttributesEnum.PRIMARY_KEY_ENUM.db + "'"; 
			String[][] rs2 = (String[][])ctx.getDBContext().newQuery(q2).execute(String2DProcessor.inst());
			
			// Maps a spec id to its primary-key attribute value. If a spec has several matching
			// rows, the last one read wins.
			Map primaryKeyNodes = new HashMap(rs2.length);
			for(int i = 0; i < rs2.length; i++){
				primaryKeyNodes.put(rs2[i][0],rs2[i][1]);
			}
			
			String prevSpecName = null;
			for(int i=0; i < rs.length; i+=1) {
				String specId = rs[i][1]; // spec id
				String specName = rs[i][0]; // spec name
				// A new spec element starts whenever the name differs from the previous row. For
				// example, names A, A, B produce the sequence open A, node, node, close A, open B,
				// node.
				if(!specName.equals(prevSpecName)){
					if(prevSpecName != null){
						out.println("</spec>");
					}
					prevSpecName = specName;
					out.println("<spec id=\"" + specId + "\" name=\"" + StringUtils.escapeForHTML(prevSpecName) + "\">");
				}
				
				String specIdForNode = rs[i][2]; // nod_spec_id
				String nodeName = rs[i][3]; // nod_name
				String nodeId = rs[i][4]; // nod_id
				// The flag is true only for the exact string "yes"; a null or any other value
				// gives false.
				boolean isLocalized = "yes".equals(rs[i][5]); //noa_value
				out.print("<node id=\"" + nodeId + "\" specId=\"" + 
				    specIdForNode + "\" localized=\"" + isLocalized +
                                    "\"");
				// A spec with no primary-key row maps to null, so the comparison is false and no
				// pkNode attribute is written.
				if (nodeId.equals(primaryKeyNodes.get(specId))) { // nod_id is equal to pk for spec
					out.print(" pkNode=\"true\"");
				}
				out.println(">" + StringUtils.escapeForHTML(nodeName) + "</node>");
			}
			// Closes the spec still open after the loop. An empty range, for example a start past
			// the count, opened no spec and so needs no closing tag.
			if(rs.length > 0){
				out.println("</spec>");
			}
			
		}
		out.println("</nodes>");
	}
	
	/**
	 * Same count, clamp and security pattern as the node list, but with one self-closing spec
	 * element per row. No ordering is applied beyond what getSpecsQueryStr returns.
	 */
	private static void renderXmlForSpecList(AustinContext ctx, JspWriter out, AttributeSelection searchSelection, int listMaxResults, int start) throws AustinException, IOException{
		String query = searchSelection.getSpecsQueryStr();
     	IQuery q = ctx.getDBContext().newQuery(query);  
     	int count = ((int[])q.getCountQuery().execute(Int1DProcessor.inst()))[0];
		int end = Math.min(start + listMaxResults, count);
		boolean canModifySpecs = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Spec__modify_spec);
		out.println("<security>");
		out.println("<privilege name=\"modify_spec\" access=\"" + canModifySpecs + "\"/>");
		out.println("</security>");
		out.println("<specs start=\"" + start + "\"  end=\"" + end + "\" count=\"" + count + "\">");
		if(count > 0){
			String[][] rs = (String[][])q.getRangeQuery(start,end).execute(String2DProcessor.inst());
			for(int i=0; i < rs.length; i+=1) {
				String specName = rs[i][0]; // spec name
				String specId = rs[i][1]; // spec id
				out.println("<spec id=\"" + specId + "\" name=\"" + StringUtils.escapeForHTML(specName) + "\" />");
			}			
		}
		out.println("</specs>");
	}

  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

 // Replaces the text/html type set earlier, so the client receives UTF-8 XML. The prolog must come
 // before any element.
 response.setContentType("text/xml;charset=UTF-8"); 
	_jspx_out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	_jspx_out.write('\n');
	_jspx_out.write('\n');

   // Paired with unregisterThread in the finally block below, which runs on both success and
   // failure.
   FuzaoThread.registerJSP("AttributeSelectionServer");
   FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
   // The matching closing tag is written in the finally block, so it still appears after an
   // exception is thrown.
   out.println("<attributeSelectionServer>");
try {
	AustinContext ctx = (AustinContext)fuzaoRequest.getSession().getAttribute("ctx");
		
	String doit=null;

   	doit=StringUtils.checkString(fuzaoRequest.getParameter("doit"),"");
   	// An unknown or empty doit gives null, and the response then holds only the empty root
   	// element.
   	AttributeSelectionServerEnum doitEnum = AttributeSelectionServerEnum.getEnumFromDbName(doit);
   	if(doitEnum!=null){
   		switch(((austin.enum_.Enum)doitEnum).num) {
   			case 0:{ // tools: locales and spec types
				out.println("<results>");
				IAttrGroup attrGroup;
				Set locales;
				SpecTypeEnum[] specTypes;
				if("attr_group".equals(fuzaoRequest.getParameter("ctxName"))){
					int attrGroupId = Integer.parseInt(fuzaoRequest.getParameter("attr_group_id"));
					attrGroup = AttrGroup.getById(ctx, attrGroupId);
					locales = attrGroup.getLocales(ctx);
					// Falls back to the company locales when the attribute group defines none of
					// its own.
					if(locales.size() == 0){
						locales = ((ISecurityAccessHandler)ctx.getSecurityContext()).getCompanyLocales();
					}
					// Inheritance groups offer only sub specs; every other group type offers
					// primary and secondary specs.
					if(attrGroup.getType() == AttributeGroupTypeEnum.INHERITANCE_ENUM) {
						specTypes = new SpecTypeEnum[] {SpecTypeEnum.SUB_SPEC_ENUM};
					} else {						
						specTypes = new SpecTypeEnum[] {SpecTypeEnum.PRIMARY_SPEC_ENUM, SpecTypeEnum.SECONDARY_SPEC_ENUM};
					}
				} else {
					locales = ((ISecurityAccessHandler)ctx.getSecurityContext()).getCompanyLocales();
					specTypes = SpecTypeEnum.getEnums();					
				}				
				out.println("<locales>");
				// Sorting gives the client a stable locale order regardless of how the Set
				// iterates.
				Locale[] localeArray = LocaleUtils.convertLocaleSetToSortedArray(locales);
				for(int i = 0; i < localeArray.length; i++){
					Locale locale = localeArray[i];
					out.println("<locale name=\"" + locale.getDisplayName() + "\" value=\"" + locale + "\"/>");
				}
				out.println("</locales>");				
				out.println("<specTypes>");
				for(int i = 0; i < specTypes.length; i++) {
					austin.enum_.Enum specTypeEnum = specTypes[i];					
					out.println("<specTypeEnum name=\"" + StringUtils.escapeForHTML(specTypeEnum.toString(ctx)) + "\" value=\"" + StringUtils.escapeForHTML(specTypeEnum.db) + "\"/>");
				}
				out.println("</specTypes>");
				out.println("</results>");
				break;
			}
			case 1:{ // search
				search(ctx, out, fuzaoRequest);
			}
		}

 	}
   } catch(Throwable t) {
       t.printStackTrace();
       throw t;
   } finally {
      FuzaoThread.unregisterThread();
      out.println("</attributeSelectionServer>");
   }
{
	_jspx_out.write('\n');
	_jspx_out.write('\n');
	}

    } catch (Exception ex) {
      // Discards the partial output before the error page takes over the response.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) { 
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      if (_jspx_out instanceof JspWriterImpl)
        ((JspWriterImpl)_jspx_out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
