/*
 * Tests inheritance rules through their console page and through the pages that show which entries
 * inherit. Before each test, data() writes a fresh spec, a category tree Top > Child, a catalog
 * whose item I-1 sits in Child and an INHERITANCE attribute group holding the label node, all in
 * one transaction, and then logs in. The ids it keeps in fields feed save(), the page URLs and the
 * direct lookups in the tests. Every setup takes a new name prefix from a static counter, so tests
 * sharing one database do not clash on names.
 */
package austin.itemops;

import austin.WebTest;
import austin.context.AustinContext;
import austin.db.Query;
import austin.enum_.gen.CategoryTreeTypeEnum;
import austin.enum_.gen.SaveEventTypeEnum;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.IItem;
import trigo_content.view.InheritanceView;
import trigo_element.interfaces.IMutableSpec;
import trigo_element.interfaces.ISpec;

/**
 * Inheritance rules made, edited and deleted in their console, and what they lead to: the items
 * inheriting a category's label, and the paths of a catalog's attribute. A spec (code, label) is
 * shared by a hierarchy (Top above Child) and a catalog whose item I-1 is in Child.
 */
class InheritanceTest extends WebTest {

    private static final String CONSOLE = "/cyvaro/inheritance_rule_console.jsp";
    /**
     * Static because JUnit creates a new instance for each test; an instance field would restart
     * at zero every time and repeat names.
     */
    private static int count;

    /**
     * Name prefix of this run's spec, tree, catalog, group and rule, for example Inh3 on the third
     * setup.
     */
    private String n;
    private int ctg;
    private int ctr;
    private int top;
    private int child;
    /**
     * Id of the stored label node. The attribute group covers it, and the show pages take it as
     * node_id.
     */
    private int label;
    /**
     * Id of the attribute group, sent as inr_grp_id with every rule that save() posts.
     */
    private int group;
    private int item;

    @BeforeEach
    void data() throws Exception {
        base();
        n = "Inh" + (++count);
        AustinContext ctx = AustinContext.getInitializedContext("acme", "admin");
        // The whole setup is one transaction committed at its end. cleanUp in the finally block
        // releases the context whether or not the commit was reached.
        try {
            ctx.getDBContext().useTransaction();
            IMutableSpec spec = ctx.getCatalogMgr().newSpec();
            spec.setCompanyId(ctx.getCompanyId());
            spec.setName(n);
            spec.setType("PRIMARY_SPEC");
            spec.newNode(n);
            // The code node becomes the primary key and is also the tree's path attribute below.
            // The label node is the plain value that inherits.
            spec.setPrimaryKeyAttribute(spec.newNode(n + "/code").getId());
            spec.newNode(n + "/label");
            // The spec is saved first and then read back by the id toDB returns. This way the tree
            // and the catalog refer to the stored spec, and label holds the stored node's id.
            ISpec s = ctx.getCatalogMgr().getSpecById(spec.toDB(0));
            label = s.getINode(n + "/label").getId();
            ICategoryTree tree = ctx.getCatalogMgr().newCategoryTree();
            tree.setName(n + " tree");
            tree.setCategoryTreeTypeEnum(CategoryTreeTypeEnum.CATEGORY_TREE_ENUM);
            tree.setObjectGroupId(1);
            tree.setSpec(s);
            tree.setPathAttribute(s.getINode(n + "/code"));
            // The root category must exist before Top can be added under it. Child goes under Top,
            // so Top has a category below it to pass its label to.
            tree.setNewRootCategory();
            ICategory t = tree.newCategory("Top", "Top");
            ICategory c = tree.newCategory("Child", "Child");
            tree.getRootCategory().addChild(t);
            t.addChild(c);
            // Saving the tree assigns the ids of the tree and its categories, which is why ctr,
            // top and child are read only after this call.
            tree.toDB(0, new ArrayList(), SaveEventTypeEnum.OTHER_ENUM);
            ctr = tree.getId();
            top = t.getId();
            child = c.getId();
            ICatalog catalog = ctx.getCatalogMgr().newCatalog();
            catalog.setName(n + " catalog");
            catalog.setSpec(s);
            catalog.addToCategoryTreeList(tree);
            ctg = catalog.toDB(0);
            IItem item = ctx.getCatalogMgr().getCatalogById(ctg).newItem();
            item.setAttributeValue(n + "/code", "I-1");
            // I-1 is mapped only to Child, so a look from Top reaches it through Child and a look
            // from Child reaches it directly.
            item.addToCategoryMapAndCCMCategories(c);
            item.save();
            this.item = item.getId();
            // The group id comes from the same generator, and the two inserts make an INHERITANCE
            // group whose single node is this spec's label.
            group = austin.gendb.GenTable.nextId(ctx);
            new Query(ctx, "insert into tctg_atg_attr_group values (?, 1, ?, 'INHERITANCE', '')", new Object[] {group, n + " group"}).executeUpdate();
            new Query(ctx, "insert into tctg_agn_attr_group_node values (?, ?, ?, 'L', 1, 999999999)", new Object[] {group, s.getId(), label})
                .executeUpdate();
            ctx.getDBContext().commit();
        } finally {
            ctx.getDBContext().cleanUp();
        }
        login();
    }

    /** Saves the rule of the form: its id (-1 new), the container inheriting, and the paths to add and remove. */
    private String save(String id, String container, String... paths) throws Exception {
        String[] form = {"doit", "save", "inr_id", id, "inr_name", n + " rule", "inr_container", container, "inr_grp_id", "" + group,
            "catalog_id", "" + ctg};
        // The form pairs come first and the path pairs are appended in the order given. For
        // example, one add_path pair turns the 12-entry form into a 14-entry name/value array.
        String[] all = java.util.Arrays.copyOf(form, form.length + paths.length);
        System.arraycopy(paths, 0, all, form.length, paths.length);
        return post(CONSOLE, all).body();
    }

    @Test
    void rulesAreMadeEditedAndDeleted() throws Exception {
        assertTrue(text(post(CONSOLE, "doit", "new_rule").body()).contains("New Inheritance Rule"));
        String made = save("-1", "CATALOG:" + ctg, "add_path", "CATEGORY_TREE:" + ctr);
        assertTrue(text(made).contains("The inheritance rule [" + n + " rule] was saved."));
        assertTrue(text(made).contains("Catalog " + n + " catalog " + n + " group Hierarchy " + n + " tree"));
        // The saved page lists the rule with a delete checkbox whose value is the rule id; that id
        // is reused below to edit and then delete the rule.
        String id = find("name=del_grp_ids value='(\\d+)'", made);
        String form = post(CONSOLE, "doit", "edit_rule", "inr_id", id).body();
        // The edit form shows the existing tree path at index 0, with the catalog preselected as
        // container. The edit below drops index 0 and adds the catalog itself as the path.
        assertTrue(form.contains("name=del_path value='0'") && form.contains("value='CATALOG:" + ctg + "' selected"));
        String edited = text(save(id, "CATALOG:" + ctg, "del_path", "0", "add_path", "CATALOG:" + ctg));
        assertTrue(edited.contains(n + " group Catalog " + n + " catalog") && !edited.contains("Hierarchy " + n + " tree"));
        String deleted = text(post(CONSOLE, "doit", "del", "del_grp_ids", id, "catalog_id", "" + ctg).body());
        assertTrue(deleted.contains("There are no inheritance rules."));
    }

    @Test
    void theEntriesBelowACategoryInheritItsValues() throws Exception {
        save("-1", "CATALOG:" + ctg, "add_path", "CATEGORY_TREE:" + ctr);
        // Two rules are saved, one with the catalog and one with the tree inheriting along the
        // tree, before the category view is checked.
        save("-1", "CATEGORY_TREE:" + ctr, "add_path", "CATEGORY_TREE:" + ctr);
        String shown = text(get("/utils/show_inherit_entries.jsp?entry_type=cat&container_id=" + ctr + "&entry_id=" + top + "&node_id=" + label).body());
        // Seen from Top, Child inherits and I-1 in Child is listed. Seen from Child, no category
        // inherits, but I-1 still does.
        assertTrue(shown.contains("Category Inheriting data Child") && shown.contains(n + " catalog [ I-1 ]"));
        shown = text(get("/utils/show_inherit_entries.jsp?entry_type=cat&container_id=" + ctr + "&entry_id=" + child + "&node_id=" + label).body());
        assertTrue(shown.contains("No Category inherits this Attribute") && shown.contains(n + " catalog [ I-1 ]"));
    }

    @Test
    void theItemsWhoseKeyNamesAnItemInheritFromIt() throws Exception {
        AustinContext ctx = AustinContext.getInitializedContext("acme", "admin");
        try {
            ctx.getDBContext().useTransaction();
            ICatalog catalog = ctx.getCatalogMgr().getCatalogById(ctg);
            // The label node becomes the catalog's inheritance key, and catalog.toDB(2) stores
            // that setting before the new items are made.
            catalog.setAttributeValue("INHERITANCE_KEY_NODE_ID", "" + label);
            catalog.toDB(2);
            for (String code : new String[] {"I-2", "I-3"}) {
                IItem i = catalog.newItem();
                i.setAttributeValue(n + "/code", code);
                // I-2's label names I-1, and I-3's label names I-2. The check below expects the
                // page for I-1 to list I-1 and I-2 but not I-3, which reaches I-1 only through
                // I-2.
                i.setAttributeValue(n + "/label", code.equals("I-2") ? "I-1" : "I-2");
                i.save();
            }
            ctx.getDBContext().commit();
        } finally {
            ctx.getDBContext().cleanUp();
        }
        save("-1", "CATALOG:" + ctg, "add_path", "CATALOG:" + ctg);
        String shown = text(get("/utils/show_inherit_entries.jsp?entry_type=itm&container_id=" + ctg + "&entry_id=" + item + "&node_id=" + label).body());
        assertTrue(shown.contains(n + " catalog [ I-1 ]") && shown.contains(n + " catalog [ I-2 ]") && !shown.contains("[ I-3 ]"));
    }

    @Test
    void thePathsOfAnAttributeShowItsRule() throws Exception {
        // The values parameter is the label id, the word label and CATALOG joined by pipes and
        // then URL-encoded. For example, 42|label|CATALOG becomes 42%7Clabel%7CCATALOG.
        String values = java.net.URLEncoder.encode(label + "|label|CATALOG", "UTF-8");
        assertTrue(text(get("/utils/show_inheritance_paths.jsp?catalog_id=" + ctg + "&values=" + values).body())
            .contains("None of the attributes for this catalog are inheriting any values"));
        // A single rule carrying two paths, the tree and the catalog. The expected page then shows
        // the tree hierarchy for the label attribute.
        save("-1", "CATALOG:" + ctg, "add_path", "CATEGORY_TREE:" + ctr, "add_path", "CATALOG:" + ctg);
        String shown = text(get("/utils/show_inheritance_paths.jsp?catalog_id=" + ctg + "&values=" + values).body());
        assertTrue(shown.contains(n + "/label Hierarchy " + n + " tree"), shown);
    }

    /** The rule ids of the catalog a node (inserted with that path) inherits by. */
    private static int[] rulesOfNode(AustinContext ctx, int catalogId, String path) throws Exception {
        // Each call inserts a new node row with the given path, so two calls never share a node
        // and each lookup sees only its own path.
        int node = austin.gendb.GenTable.nextId(ctx);
        new Query(ctx, "insert into tctg_nod_node values (?, -1, ?, 'TYPE', 1, 999999999)", new Object[] {node, path}).executeUpdate();
        // The rule ids come back as an int array through Int1DProcessor, for the new node in this
        // catalog.
        return (int[]) austin.db.QueryExec.getInhRuleIdsByNodeIdQ(ctx, node, catalogId, -1, 999999999, 999999999, 999999999, 999999999,
            999999999, 999999999).execute(austin.db.Int1DProcessor.inst());
    }

    @Test
    void copiesOfTheCollectionsNodesInheritAndEarlierVersionsKeepTheirPaths() throws Exception {
        String id = find("name=del_grp_ids value='(\\d+)'", save("-1", "CATALOG:" + ctg, "add_path", "CATEGORY_TREE:" + ctr));
        AustinContext ctx = AustinContext.getInitializedContext("acme", "admin");
        try {
            // With the spec's own name before /label, exactly one rule is found. With an X in
            // front of the name, none is.
            assertTrue(rulesOfNode(ctx, ctg, "Item/held/" + n + "/label").length == 1);
            assertTrue(rulesOfNode(ctx, ctg, "Item/held/X" + n + "/label").length == 0);
            // An id drawn before the edit marks the point in time the edit follows. The view at
            // that id still shows the tree path, while the view kept as now shows the catalog path
            // that replaced it.
            int before = austin.gendb.GenTable.nextId(ctx);
            save(id, "CATALOG:" + ctg, "del_path", "0", "add_path", "CATALOG:" + ctg);
            String then = InheritanceView.getHierarchicalViewForRuleVersion(ctx, Integer.parseInt(id), before, false, List.of(), List.of());
            String now = InheritanceView.getHierarchicalViewForRuleVersion(ctx, Integer.parseInt(id), 999999999, false, List.of(), List.of());
            assertTrue(then.contains(n + " tree") && !then.contains(n + " catalog") && now.contains(n + " catalog") && !now.contains(n + " tree"));
        } finally {
            ctx.getDBContext().cleanUp();
        }
    }
}
