package trigo_element.common;

import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.SpecAttributeEnum;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A dynamic selection of specs and attributes, sent by the attribute picker as XML:
 * <pre>
 * &lt;attributeSelection type="dynamic" specOnly="false"&gt;
 *   &lt;specName&gt;Shirt*&lt;/specName&gt; &lt;nodeName&gt;col*&lt;/nodeName&gt;
 *   &lt;specType&gt;PRIMARY_SPEC&lt;/specType&gt;...
 * &lt;/attributeSelection&gt;
 * </pre>
 * Names match case-insensitively, "*" standing for any text; a node name matches the last part
 * of the node's path. It selects the specs of the company and the system specs.
 */
public class AttributeSelection {

    protected final AustinContext ctx;
    protected final Element root;
    private final String specName;
    private final String nodeName;
    private final List<String> specTypes;

    public AttributeSelection(AustinContext ctx, String xml) throws Exception {
        this.ctx = ctx;
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // No DOCTYPE, XInclude or entity expansion, so the picker's XML cannot pull in outside
        // files or entities.
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setXIncludeAware(false);
        f.setExpandEntityReferences(false);
        // The text is encoded as UTF-8 bytes, so the parser reads it in that encoding.
        root = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        specName = text("specName");
        nodeName = text("nodeName");
        specTypes = texts("specType");
    }

    /**
     * Only the first non-blank element counts; "" means the element is absent or blank.
     */
    private String text(String tag) {
        List<String> t = texts(tag);
        return t.isEmpty() ? "" : t.get(0);
    }

    private List<String> texts(String tag) {
        List<String> result = new ArrayList<String>();
        NodeList l = root.getElementsByTagName(tag);
        for (int i = 0; i < l.getLength(); i++) {
            String s = l.item(i).getTextContent().trim();
            // Blank elements are left out, so an empty specType adds no type condition.
            if (s.length() > 0) result.add(s);
        }
        return result;
    }

    /** Whether whole specs are selected, not their attributes. */
    public boolean isSpecOnly() {
        // Only the exact value "true" counts; an absent attribute gives "" and so false.
        return "true".equals(root.getAttribute("specOnly"));
    }

    /** A name pattern as an SQL like pattern on upper-case text ("*" is any text). */
    public static String likePattern(String pattern) {
        // Quotes are doubled for the SQL literal: "Shirt*" gives SHIRT% and "O'B*" gives O''B%.
        return pattern.toUpperCase().replace("'", "''").replace('*', '%');
    }

    private String specWhere() {
        // -2 is the system's company id, so system specs are selected too.
        StringBuffer w = new StringBuffer(" spc_company_id in (" + ctx.getCompanyId() + ", -2)");
        if (specName.length() > 0) w.append(" and upper(spc_name) like '").append(likePattern(specName)).append("'");
        if (!specTypes.isEmpty()) {
            // A spec's type is the value of its current TYPE attribute; each given type is quoted
            // with its quotes doubled.
            w.append(" and spc_id in (select spa_spec_id from spa where spa_name = '").append(SpecAttributeEnum.TYPE_ENUM.db)
                .append("' and spa_next_version_id = 999999999 and spa_value in (");
            for (int i = 0; i < specTypes.size(); i++) w.append(i > 0 ? ", '" : "'").append(specTypes.get(i).replace("'", "''")).append("'");
            w.append("))");
        }
        return w.toString();
    }

    /** The query of the selected specs: spc_name, spc_id, by name. */
    public String getSpecsQueryStr() {
        return "select spc_name, spc_id from spc where" + specWhere() + " order by upper(spc_name)";
    }

    /**
     * The query of the selected nodes (below the roots), with the given columns of spc, nod, noh
     * and noa_localized (the node's LOCALIZED attribute); leavesOnly leaves the grouping nodes out.
     */
    public String getNodesQueryStr(String columns, boolean leavesOnly) {
        // Left joins keep the nodes that have no parent row or no LOCALIZED attribute.
        StringBuffer q = new StringBuffer("select ").append(columns).append(" from spc, nod")
            .append(" left join noh on (noh_child_node_id = nod_id and noh_next_version_id = 999999999)")
            .append(" left join noa noa_localized on (noa_localized.noa_node_id = nod_id and noa_localized.noa_name = 'LOCALIZED'")
            .append(" and noa_localized.noa_next_version_id = 999999999)")
            .append(" where nod_spec_id = spc_id and nod_next_version_id = 999999999 and nod_type <> 'ROOTNODE' and")
            .append(specWhere());
        // The pattern must follow a "/": "col*" gives like '%/COL%'.
        if (nodeName.length() > 0) q.append(" and upper(nod_name) like '%/").append(likePattern(nodeName)).append("'");
        if (leavesOnly) {
            // Leaves only: nodes whose current TYPE is GROUPING are dropped.
            q.append(" and not exists (select 1 from noa g where g.noa_node_id = nod_id and g.noa_name = 'TYPE' and g.noa_value = '")
                .append(BasicTypeEnum.GROUPING_ENUM.db).append("' and g.noa_next_version_id = 999999999)");
        }
        return q.toString();
    }
}
