/*
 * Answers catalog explorer requests with XML. The one JSP service method reads the doit parameter,
 * maps it to an enum number and runs one branch. A branch either searches specs and nodes, lists a
 * node's children, returns the company locales, or edits a mutable spec. Once dispatch starts, all
 * output sits inside one specExplorerServer root element, which is closed in a finally block so
 * the document stays well formed when a branch throws. Read branches build SQL text and page it
 * through the query object's count, order-by and range views. The commit, delete and move branches
 * first check the modify_spec privilege computed once per request.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.db.IQuery;
import austin.db.Int1DProcessor;
import austin.db.String1DProcessor;
import austin.db.String2DProcessor;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.CommonAttributesEnum;
import austin.enum_.gen.NodeTypeEnum;
import austin.enum_.gen.SpecExplorerServerEnum;
import austin.error.AustinException;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.Checks;
import austin.util.FuzaoThread;
import austin.util.SQLConstJava;
import austin.util.StringUtils;

import java.util.Iterator;
import java.util.Locale;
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

import trigo_element.interfaces.IMutableNode;
import trigo_element.interfaces.IMutableSpec;
import trigo_element.interfaces.INode;

/**
 * Serves spec and node data of the catalog explorer as XML.
 */
public class specExplorerServer extends HttpJspBase {

    static int subMenu = ResourceList.PAGE_OBJ_CATALOG_EXPLORER_SERVER;
    private static Logger logger = Logger.getLogger("jsp.catalogExplorerServer");
    /**
     * Guards one-time initialisation; only _jspx_init sets it, and only under that method's lock.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so concurrent first requests set the flag exactly once; later calls find it
     * true and return without work.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Handles one request end to end: sets up the page context and writer, writes the XML prolog
     * and root element, dispatches on doit, and flushes the writer and releases the page context
     * in the outer finally. Failures inside a branch are caught by the inner handler and reported
     * as an error element, so only setup failures or failures while writing the trailer reach the
     * outer handlers.
     */
    @Override
    public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
    throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        JspWriter out = null;
        @SuppressWarnings("unused")
        Object page = this;
        @SuppressWarnings("unused")
        JspWriter _jspx_out = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            // This HTML content type is only provisional and is replaced by the XML one once the
            // page context exists; the context is created with an 8192-byte buffer and autoflush
            // on.
            response.setContentType("text/html;charset=ISO-8859-1");
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();

            // Switched to UTF-8 XML before any body text is written, matching the encoding
            // declared in the prolog that follows.
            response.setContentType("text/xml;charset=UTF-8");
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            out.write("\n");

            // Registers the thread under this page's label; the matching unregisterThread sits in
            // the inner finally, so it runs whether the branch succeeds or throws.
            FuzaoThread.registerJSP("SpecExplorerServer");

            final FuzaoRequest fuzao_request = new FuzaoRequest(request);

            out.println("<specExplorerServer>");

            ///---------- Body of main logic ----------
            try {
                // The session must already hold an AustinContext under "ctx"; if it is absent the
                // cast yields null and the next dereference throws, which the inner catch turns
                // into the generic error element.
                final AustinContext ctx = (AustinContext) fuzao_request.getSession().getAttribute("ctx");

                // A missing doit parameter becomes the empty string before the lookup; when the
                // lookup returns null, the switch is skipped and the root element stays empty.
                SpecExplorerServerEnum doitEnum = SpecExplorerServerEnum.getEnumFromDbName(StringUtils.checkString(fuzao_request.getParameter("doit"), ""));
                ISecurityAccessHandler sec_others = (ISecurityAccessHandler)ctx.getSecurityContext();
                // Read once and reused in two ways: as the privilege attribute on every spec in
                // the search output, and as the gate of each modifying branch.
                boolean hasModifySpecAccess = sec_others.hasAccess(ObjectActionInfo.Spec__modify_spec);
                if (doitEnum != null)
                    switch (doitEnum.num) {

                    ///---------- Search the catalog for specs and nodes matching a search criteria. ----------
                    case 0:
                         {
                            String specSearchStr = fuzao_request.getParameter("specSearchStr");
                            String nodeSearchStr = fuzao_request.getParameter("nodeSearchStr");
                            // start and maxResults must both be numeric; parseInt throws on null
                            // or other text, and the inner catch reports it. For example, start 20
                            // with maxResults 10 gives end 30.
                            int start = Integer.parseInt(fuzao_request.getParameter("start"));
                            int end = start + Integer.parseInt(fuzao_request.getParameter("maxResults"));
                            // Without a spec pattern the branch stops before writing any specs or
                            // nodes element.
                            if (specSearchStr == null) {
                                break;
                            }
                            String nodeSubQuery = "";
                            // The node filter is added only for a non-empty node pattern, and as
                            // an EXISTS clause, so each spec appears once however many of its
                            // nodes match.
                            if (nodeSearchStr != null && !nodeSearchStr.equals("")) {
                                nodeSubQuery = " and exists (select 1 from nod where upper(nod_name) like '" +
                                    StringUtils.escapeSqlSearch(nodeSearchStr) +
                                    "' and nod_next_version_id = 999999999" +
                                    " and nod_spec_id = spc_id)";
                            }

                            // Joins each matching spec to its current ROOTNODE row so every result
                            // carries the root node id the client uses to open that spec's tree.
                            final IQuery specsQuery = ctx.getDBContext().newQuery("select spc_name, spc_id, nod_id " +
                                    "from spc, nod where upper(spc_name) like '" +
                                    StringUtils.escapeSqlSearch(specSearchStr) + "'" +
                                    " and nod_spec_id = spc_id" +
                                    " and nod_type = 'ROOTNODE' and nod_next_version_id = 999999999"
                                    + nodeSubQuery);

                            // count[0] is the total number of rows of the unpaged query, used both
                            // for clamping and for the count attribute.
                            final int[] count = (int[]) specsQuery.getCountQuery().execute(Int1DProcessor.inst());
                            // Clamps the page end to the total: start 20, maxResults 10 and a
                            // count of 25 give end 25, so the range below asks for rows 20 to 25.
                            final int finalEnd = Math.min(end,count[0]);

                            out.println("<specs start=\"" + start + "\"  end=\"" + finalEnd + "\" count=\"" + count[0] + "\">");
                            if (count[0] > 0) {
                                // Rows are ordered ascending by the first column, the spec name,
                                // before being cut to the page.
                                final String[][] specs = (String[][]) specsQuery.getOrderByQuery(0, true).getRangeQuery(start, finalEnd).execute(String2DProcessor.inst());
                                for (int i = 0; i < specs.length; i++) {
                                    String name = specs[i][0];
                                     final String id = specs[i][1];
                                     final String nodeId = specs[i][2];
                                     // Only the name is escaped; id and root node id are written
                                     // as they come from the database.
                                     out.println("<spec id=\"" + id + "\" rootNodeId=\"" + nodeId + "\" name=\"" + StringUtils.escapeForHTML(name) + "\">");
                                     out.println("<security>");
                                     out.println("<privilege name=\"modify_spec\" access=\"" + hasModifySpecAccess + "\"/>");
                                     out.println("</security>");
                                     out.println("</spec>");
                                 }
                             }

                             out.println("</specs>");

                             // The nodeSubQuery variable is reused for the full node search:
                             // non-grouping nodes whose name and spec name both match. The TYPE
                             // attribute row is joined in only to drop GROUPING nodes.
                             nodeSubQuery = "select nod_id, nod_name, spc_name, spc_id from nod, " +
                                 "spc, noa where upper(nod_name) like '" + StringUtils.escapeSqlSearch(nodeSearchStr) + "'" +
                                 " and nod_next_version_id = 999999999" +
                                 " and nod_spec_id = spc_id" +
                                 " and upper(spc_name) like '" + StringUtils.escapeSqlSearch(specSearchStr) + "'" +
                                 " and noa_next_version_id = 999999999" +
                                 " and noa_node_id = nod_id" +
                                 " and noa_name = 'TYPE'" +
                                 " and noa_value != 'GROUPING'";

                             // specId falls back to -1 when absent or unparsable, and -1 leaves
                             // the node query unrestricted by spec.
                             int selectedSpecId = StringUtils.checkInt(fuzao_request.getParameter("specId"), -1);
                             int selectedNodeId = Checks.checkNodeId(fuzao_request.getParameter("nodeId"));
                             if (selectedSpecId != -1) {
                                 nodeSubQuery += " and spc_id = " + selectedSpecId;
                             }

                             // A node id other than -1 replaces the whole query built above with
                             // the one from SQLConstJava, so both patterns and the spec filter
                             // just added no longer apply.
                             if (selectedNodeId != -1) {
                                 nodeSubQuery = SQLConstJava.specExplorerServerSearchQuery(selectedSpecId, selectedNodeId);
                             }

                             final IQuery nodesQuery = ctx.getDBContext().newQuery(nodeSubQuery);

                             final int[] nodesCnt = (int[])nodesQuery.getCountQuery().execute(Int1DProcessor.inst());

                             // The node page has a fixed size of 100 rows from start and does not
                             // use maxResults; for example, start 0 with 40 matches gives end 40.
                             final int finalNodesEnd = Math.min(start + 100, nodesCnt[0]);
                             out.println("<nodes start=\"" + start + "\"  end=\"" + finalNodesEnd + "\" count=\"" + nodesCnt[0] + "\">");
                             if (nodesCnt[0] > 0) {
                                 // Ordered by the third column, the spec name, so the rows of one
                                 // spec are contiguous; the grouping loop below relies on that to
                                 // open each spec element only once.
                                 final String[][] nodes = (String[][])  nodesQuery.getOrderByQuery(2, true).getRangeQuery(start, finalNodesEnd).execute(String2DProcessor.inst());

                                 // Holds the spec whose element is open; when the spec name
                                 // changes, the previous spec element is closed and a new one
                                 // opened.
                                 String currentSpecName = null;
                                 for (int i = 0; i <  nodes.length; i++) {
                                     String nodeId = nodes[i][0];
                                     String nodeName = nodes[i][1];
                                     String specName = nodes[i][2];
                                     String specId = nodes[i][3];
                                     if (!specName.equals(currentSpecName)) {
                                         if (currentSpecName != null) {
                                             out.println("</spec>");
                                         }
                                         currentSpecName = specName;
                                         out.println("<spec name=\"" + StringUtils.escapeForHTML(specName) + "\">");
                                     }
                                     out.println("<node id=\"" + nodeId + "\"" + " specId=\"" + specId + "\">" + StringUtils.escapeForHTML(nodeName) + "</node>");
                                 }
                                 // Closes the last spec element left open by the loop; it is
                                 // skipped when the range returns no rows, since then no spec
                                 // element was opened.
                                 if (nodes.length > 0) {
                                     out.println("</spec>");
                                 }

                             }

                             out.println("</nodes>");

                             break;
                         }

                       ///---------- Load the children of a node. ----------
                    case 1:
                        {  int specId_l = StringUtils.checkInt(fuzao_request.getParameter("specId"), -1);
                            // nodeId is either a numeric node id or the literal rootNode; if it is
                            // missing, the equals call throws and the inner catch reports it.
                            String nodeId_l = fuzao_request.getParameter("nodeId");

                            String pkNodeId = null;
                            // If we are loading the root, we find the pk node id
                            if (nodeId_l.equals("rootNode")) {
                                // Get the rootNode id
                                String nodeUid =
                                    "select nod_id from nod where nod_spec_id = " + specId_l
                                    + " and nod_next_version_id = " + austin.gendb.GenCtgSpecPartTable.CURRENT
                                    + " and nod_type = '" + NodeTypeEnum.ROOTNODE_ENUM.db + "'";
                                /*
                                 * get the rootnode id of the spec
                                 */
                                nodeId_l = ((String[])ctx.getDBContext().newQuery(nodeUid)
                                                          .execute(String1DProcessor.inst()))[0];
                                // Only when loading the root, reads the spec's primary-key
                                // attribute so that child can be flagged; otherwise pkNodeId stays
                                // null and no child gets the flag.
                                String pkUid =
                                    "select spa_value from spa where spa_spec_id = " + specId_l
                                    + " and spa_next_version_id = " + austin.gendb.GenCtgSpecPartTable.CURRENT
                                    + " and spa_name = '" + CommonAttributesEnum.PRIMARY_KEY_ENUM.db + "'";
                                String[] pkIds =
                                    (String[])ctx.getDBContext().newQuery(pkUid)
                                     .execute(String1DProcessor.inst());

                                if (pkIds != null && pkIds.length > 0) {
                                    pkNodeId = pkIds[0];
                                }
                            }

                            // Lists the direct children of the parent in hierarchy order, with the
                            // TYPE attribute as the fourth column and the localized attribute
                            // value as the fifth. A non-numeric parent id becomes -1 through
                            // checkInt.
                            final String query_t =
                            "SELECT nod_name, nod_id, nod_spec_id, noa_type.noa_value, noa_localized.noa_value"
                            +SQLConstJava.attributeSelectionGetNodesQueryStrGetFromSubClause(null, null, false, true)
                            + " WHERE noh_spec_id = " +  specId_l
                            + "   AND noh_parent_node_id = " + StringUtils.checkInt(nodeId_l, -1)
                            + "   AND noh_next_version_id = 999999999"
                            + "   AND nod_id = noh_child_node_id"
                            + "   AND nod_next_version_id = 999999999"
                            + "   AND noa_type.noa_node_id = nod_id"
                            + "   AND noa_type.noa_next_version_id = 999999999"
                            + "   AND noa_type.noa_name ='TYPE'"
                            + SQLConstJava.attributeSelectionGetNodesQueryStrGetWhereClauseJoins1()
                            + " ORDER BY noh_order ";
                            final IQuery childrenQuery = ctx.getDBContext().newQuery(query_t);
                            final String[][] children = (String[][]) childrenQuery.execute(String2DProcessor.inst());

                            out.println("<results>");
                            for (int i = 0; i < children.length; i++) {
                                String name_l = children[i][0];
                                // Node names are path-like, so only the text after the last slash
                                // is shown; for example, a/b/c is shown as c.
                                final int lastIndexOf = name_l.lastIndexOf('/');
                                if (lastIndexOf != -1) {
                                    name_l = name_l.substring(lastIndexOf + 1);
                                }
                                final String id_l = children[i][1];
                                final String specId_t = children[i][2];

                                // GROUPING is checked first; a non-grouping node whose localized
                                // value is exactly "yes" becomes LOCALIZED, and any other node
                                // LEAF.
                                String type;
                                if (BasicTypeEnum.GROUPING_ENUM.db.equals(children[i][3])) {
                                    type = "GROUPING";
                                } else if ("yes".equals(children[i][4])) {
                                    type = "LOCALIZED";
                                } else {
                                    type = "LEAF";
                                }

                                out.print("<node id=\"" + id_l + "\" specId=\"" + specId_t + "\" type=\"" + type + "\"");
                                // mark the primary key node
                                if (id_l.equals(pkNodeId)) {
                                    out.print(" pkNode=\"true\"");
                                }
                                out.println(">"  + StringUtils.escapeForHTML(name_l)    + "</node>");
                            }
                            out.println("</results>");
                            break;
                         }
                     ///---------- Find init data for 'dynamic-selection-browse' from a catalog. ----------
                    case 2:
                        {
                            // The helper writes its own results element from the same request and
                            // context.
                            dynamicSelectionBrowseNode(ctx, out, fuzao_request);
                            break;
                          }

                      ///---------- Get all the specs that have an attribute in a certain group. ----------
                    case 3:
                         {
                            // Uses the same paging as the spec search, but the rows are the
                            // distinct root nodes of specs that have any attribute in the named
                            // group.
                            final int start = Integer.parseInt(fuzao_request.getParameter("start"));
                            final int end = start + Integer.parseInt(fuzao_request.getParameter("maxResults"));
                            // Quotes are doubled before the group name goes inside the SQL
                            // literal; a null group name is concatenated as the text null.
                            final String groupName = escapeSqlLiteral(fuzao_request.getParameter("group_name"));
                            final IQuery specsQuery = ctx.getDBContext().newQuery("select distinct nod_name, nod_spec_id, nod_id" +
                                    " from agr, agd, nod" +
                                    " where agr_attr_group_id = agd_attr_group_id" +
                                    " and agr_attr_group_name = '" + groupName + "'" +
                                    " and nod_spec_id = agd_spec_id" +
                                    " and nod_next_version_id = 999999999" +
                                    " and nod_type = 'ROOTNODE'");
                            final int[] count = (int[]) specsQuery.getCountQuery().execute(Int1DProcessor.inst());

                            // Clamped to the total in the same way as the spec search page end.
                            final int finalEnd = Math.min(end, count[0]);
                            out.println("<results start=\"" + start + "\"  end=\"" + finalEnd + "\" count=\"" + count[0] + "\">");
                            if (count[0] > 0) {
                                final String[][] specs = (String[][]) specsQuery.getOrderByQuery(0, true).getRangeQuery(start, finalEnd).execute(String2DProcessor.inst());
                                for (int i = 0; i < specs.length; i++) {
                                    String name_g = specs[i][0];
                                     final String id = specs[i][1];
                                     final String nodeId_g = specs[i][2];
                                     // Unlike the spec search output, the escaped name is the
                                     // element text, not an attribute.
                                     out.println("<spec id=\"" + id + "\" rootNodeId=\"" + nodeId_g + "\">" + StringUtils.escapeForHTML(name_g)  + "</spec>");
                                 }
                             }

                            out.println("</results>");
                            break;
                         }

                      ///---------- Load the children of a node with their attribute group selection. ----------
                    case 4:
                        {
                            final int specId_ng = StringUtils.checkInt(fuzao_request.getParameter("specId"), -1);
                            final int nodeId_ng = StringUtils.checkInt(fuzao_request.getParameter("nodeId"), -1);
                            final String groupName = escapeSqlLiteral(fuzao_request.getParameter("group_name"));
                            // show_populated defaults to true when the parameter is absent.
                            final boolean showPopulated = StringUtils.checkBoolean(fuzao_request.getParameter("show_populated"), true);
                            IQuery children_ng = null;
                            // When true, an inner join with the group tables returns only the
                            // children assigned to the group, with a constant 1 as the fourth
                            // column. When false, all children are returned, and the fourth column
                            // is a correlated count of that child's assignments to the group.
                            if (showPopulated) {
                                children_ng = ctx.getDBContext().newQuery(" select nod_name, nod_id, noa_value, 1"
                                                                      + " from noh,nod,noa,agr, agd"
                                                                      + " where noh_spec_id = " + specId_ng
                                                                      + " and noh_parent_node_id = " + nodeId_ng
                                                                      + " and noh_next_version_id = 999999999"
                                                                      + " and nod_id = noh_child_node_id"
                                                                      + " and nod_next_version_id = 999999999"
                                                                      + " and noa_node_id = nod_id"
                                                                      + " and noa_next_version_id = 999999999"
                                                                      + " and noa_name ='TYPE'"
                                                                      + " and agr_attr_group_id = agd_attr_group_id"
                                                                      + " and agr_attr_group_name = '" + groupName + "'"
                                                                      + " and agd_node_id = nod_id"
                                                                      + " and agd_spec_id = " + specId_ng);
                            } else {
                                children_ng = ctx.getDBContext().newQuery("select nod_name, nod_id, noa_value, "
                                                                          + "(select count(1) from agr, agd where agd_spec_id  = "
                                                                          + specId_ng + " and agd_node_id = nod_id"
                                                                          + " and agr_attr_group_name = '" + groupName + "'"
                                                                          + " and agd_attr_group_id = agr_attr_group_id) "
                                                                          + " from noh, nod, noa "
                                                                          + "where noh_spec_id = " + specId_ng
                                                                          + " and noh_parent_node_id = " + nodeId_ng
                                                                          + " and noh_next_version_id = 999999999"
                                                                          + " and nod_id = noh_child_node_id"
                                                                          + " and nod_next_version_id = 999999999"
                                                                          + " and noa_node_id = nod_id"
                                                                          + " and noa_next_version_id = 999999999"
                                                                          + " and noa_name ='TYPE'"
                                                                          );
                            }

                            final String[][] children_t_ng = (String[][]) children_ng.execute(String2DProcessor.inst());

                            out.println("<results>");
                            for (int i = 0; i < children_t_ng.length; i++) {
                                String name_ng = children_t_ng[i][0];
                                final String id_ng = children_t_ng[i][1];
                                final String type_ng = children_t_ng[i][2];
                                // selected is true only when the fourth column reads exactly 1; in
                                // the count form, a child with 0 assignments gives false.
                                boolean selected = children_t_ng[i][3].equals("1");
                                // Same path trimming as the children branch: only the last segment
                                // of the name is shown.
                                final int lastIndexOf_ng = name_ng.lastIndexOf('/');
                                if (lastIndexOf_ng != -1) {
                                    name_ng = name_ng.substring(lastIndexOf_ng + 1);
                                }
                                out.println("<node id=\"" + id_ng + "\" type=\"" + type_ng + "\" selected=\"" + selected + "\">"  + StringUtils.escapeForHTML(name_ng)    + "</node>");
                            }
                            out.println("</results>");
                            break;
                         }

                        ///----------Commit the pending changes.----------
                     case 6:
                         {
                            // Commits whatever is pending on the session's DB context; without the
                            // privilege, the error element is written and nothing is committed.
                            if (!hasModifySpecAccess) {
                                out.println("<error>You do not have permission to modify this spec.</error>");
                                break;
                            }
                            ctx.getDBContext().commit();
                            break;
                         }

                        ///----------Get the locales of the company.----------
                     case 5:
                         {
                            out.println("<results>");
                            // Each locale is written with its display name in the JVM's default
                            // locale and its toString value, for example en_US.
                            final ISecurityAccessHandler sec = (ISecurityAccessHandler)ctx.getSecurityContext();
                            final Set<Locale> locales = sec.getCompanyLocales();
                            for (Iterator<Locale> iter = locales.iterator(); iter.hasNext(); ) {
                                Locale l =  iter.next();
                                out.println("<locale name=\"" + l.getDisplayName() + "\" value=\"" + l + "\"/>");
                            }
                            out.println("</results>");
                            break;
                         }

                        ///---------- Delete a node from the spec. ----------
                     case 8:
                         {
                            // Same privilege gate as the commit branch; the node is not touched
                            // when access is missing.
                            if (!hasModifySpecAccess) {
                                out.println("<error>You do not have permission to modify this spec.</error>");
                                break;
                            }
                            String specId_dn = fuzao_request.getParameter("specId");
                            String nodeId_dn = fuzao_request.getParameter("nodeId");

                            // Both ids pass through Checks before the mutable spec is looked up by
                            // id.
                            int specIdDomain_dn = Checks.checkSpecId(specId_dn);
                            int nodeIdDomain_dn = Checks.checkNodeId(nodeId_dn);

                            // Get the mutable spec
                            IMutableSpec spec_dn = ctx.getCatalogMgr().getMutableSpecById(specIdDomain_dn);
                            // The node is found by id but removed by its path; if the id is not in
                            // the spec, the dereference throws and the inner catch reports it.
                            INode node_dn = spec_dn.getINode(nodeIdDomain_dn);

                            spec_dn.removeNode(node_dn.getPath());

                            String msg_dn;
                            // Writes the spec back with toDB. A positive return is reported as a
                            // deletion, and zero or less as the node being or having been in use.
                            // This branch does not call commit itself.
                            if (spec_dn.toDB(2) > 0) {
                                msg_dn = "Node [" + node_dn.getName() + "] deleted successfully.";
                            } else {
                                msg_dn = "Node [" + node_dn.getName() + "] could NOT be deleted because it is or was in use.";
                            }
                            out.println("<result>" + msg_dn + "</result>");
                            break;
                         }

                        ///---------- Move a node up. ----------
                     case 9:
                         {
                            if (!hasModifySpecAccess) {
                                out.println("<error>You do not have permission to modify this spec.</error>");
                                break;
                            }
                            String specId_nu = fuzao_request.getParameter("specId");
                            String nodeId_nu = fuzao_request.getParameter("nodeId");

                            int specIdDomain_nu = Checks.checkSpecId(specId_nu);
                            int nodeIdDomain_nu = Checks.checkNodeId(nodeId_nu);

                            // Get the mutable spec
                            IMutableSpec spec_nu = ctx.getCatalogMgr().getMutableSpecById(specIdDomain_nu);
                            // The node is cast to IMutableNode so that it can be reordered within
                            // its parent.
                            IMutableNode node_nu = (IMutableNode)spec_nu.getINode(nodeIdDomain_nu);

                            // The move is reported as done only when the toDB call below returns a
                            // positive value.
                            node_nu.moveUp();

                            String msg_nu;
                            // Zero or less from toDB is reported as a failed move, with the node's
                            // name in the message.
                            if (spec_nu.toDB(2) > 0) {
                                msg_nu = "Node [" + node_nu.getName() + "] moved up.";
                            } else {
                                msg_nu = "Node [" + node_nu.getName() + "] could NOT be moved up.";
                            }
                            out.println("<result>" + msg_nu + "</result>");
                            break;
                         }

                        ///---------- Move a node down. ----------
                     case 10:
                         {
                            if (!hasModifySpecAccess) {
                                out.println("<error>You do not have permission to modify this spec.</error>");
                                break;
                            }
                            String specId_nd = fuzao_request.getParameter("specId");
                            String nodeId_nd = fuzao_request.getParameter("nodeId");

                            int specIdDomain_nd = Checks.checkSpecId(specId_nd);
                            int nodeIdDomain_nd = Checks.checkNodeId(nodeId_nd);

                            // Get the mutable spec
                            IMutableSpec spec_nd = ctx.getCatalogMgr().getMutableSpecById(specIdDomain_nd);
                            // Same lookup and cast as the move-up branch, with the same privilege
                            // gate before it.
                            IMutableNode node_nd = (IMutableNode)spec_nd.getINode(nodeIdDomain_nd);

                            // As with moving up, success is decided by the positive toDB return
                            // below, not by this call.
                            node_nd.moveDown();

                            String msg_nd;
                            if (spec_nd.toDB(2) > 0) {
                                msg_nd = "Node [" + node_nd.getName() + "] moved down.";
                            } else {
                                msg_nd = "Node [" + node_nd.getName() + "] could NOT be moved down.";
                            }
                            out.println("<result>" + msg_nd + "</result>");
                            break;
                          }

                        // Any other enum number writes nothing inside the root element.
                        default:
                            break;
                    }

            } catch (Throwable ex) {
                // Any failure in a branch, including unparsable numbers and missing parameters,
                // ends with this one generic element; branch output written before the failure is
                // not removed.
                out.println("<error>Unable to retrieve data. The spec/node may have been deleted.</error>");
                ex.printStackTrace();
            } finally {
                // Runs after both success and failure: it unregisters the thread and closes the
                // root element, keeping the XML well formed.
                FuzaoThread.unregisterThread();
                out.println("</specExplorerServer>");
            }
            out.write("\n\n");
            out.write("\n");
        } catch (Exception t) {
            // For failures outside the branches, unflushed output is cleared before the page
            // context handles the exception.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(t);
            }
        } catch (Error t) {
            // Errors propagate unchanged; any other throwable that is not an Exception is wrapped
            // for the servlet container.
            throw t;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Flushes buffered output and hands the page context back to the factory; both run
            // even after an exception.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) {
                _jspxFactory.releasePageContext(pageContext);
            }
        }
    }

    /**
     * Lists nodes for dynamic-selection browsing. Only nodeId and nodeStr feed the query, which
     * SQLConstJava builds. Each row gives a name, an id and a type, written as one node element
     * inside a results element.
     */
    private static void dynamicSelectionBrowseNode(AustinContext ctx, JspWriter out, HttpServletRequest request)
    throws AustinException, java.io.IOException {

        request.getParameter("specId");
        String parentNodeId = request.getParameter("nodeId");
        String parentNodeName = request.getParameter("nodeStr");
        request.getParameterValues("locales");

                 //get all the nodes
                 String query = SQLConstJava.specExplorerServerDynamicSelectionBrowseNodeQuery(parentNodeId, parentNodeName);

                 // Each row is read by position: name first, id second, type third.
                 String[][] rs = (String[][]) ctx.getDBContext().newQuery(query).execute(String2DProcessor.inst());

                 out.println("<results>");
                 for (int i = 0; i < rs.length; i++) {
                     String name_g = rs[i][0];
                     // The name is trimmed to its last path segment, as in the children branches.
                     final int lastIndexOf = name_g.lastIndexOf('/');
                     if (lastIndexOf != -1) {
                         name_g = name_g.substring(lastIndexOf + 1);
                     }
                     final String id = rs[i][1];
                     String type = rs[i][2];
                     // The type is written as the query returns it, not mapped to GROUPING,
                     // LOCALIZED or LEAF as in the children branch.
                     out.println("<node id=\"" + id + "\" type=\"" + type + "\">" + StringUtils.escapeForHTML(name_g)  + "</node>");
                 }
                 out.println("</results>");
    }

    /** Doubles single quotes so the value can be placed inside an SQL string literal. */
    private static String escapeSqlLiteral(String value) {
        // Null passes through as null; otherwise each single quote is doubled, so O'Brien becomes
        // O''Brien.
        return value == null ? null : value.replace("'", "''");
    }
}
