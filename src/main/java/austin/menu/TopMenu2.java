package austin.menu;

import austin.context.AustinContext;
import austin.locale.AustinPage;
import austin.locale.PageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A menu of the menu bar, or the node of a page under its menu. Built once from the page list:
 * each top menu holds the pages listed under it, in the order of the list.
 */
public class TopMenu2 {

    private static final List<TopMenu2> topMenus = new ArrayList<TopMenu2>();
    private static final Map<Integer, TopMenu2> byPage = new HashMap<Integer, TopMenu2>();

    static {
        // Top menus are built first so that every page can find its menu by key in the second
        // pass.
        Map<String, TopMenu2> tops = new HashMap<String, TopMenu2>();
        for (AustinPage page : PageList.getTopMenus()) {
            TopMenu2 top = new TopMenu2(page, null);
            topMenus.add(top);
            tops.put(page.getKey(), top);
        }
        for (AustinPage page : PageList.getPages()) {
            // Top menus get no page node, so getMenu gives null for their ids.
            if (page.hasFlag("top")) continue;
            // A page whose menu key names no top menu gets a node without a parent, like a page of
            // no menu.
            TopMenu2 parent = page.getMenu() == null ? null : tops.get(page.getMenu());
            SubMenu2 node = new SubMenu2(page, parent);
            if (parent != null) parent.subMenus.add(node);
            byPage.put(page.getIntRef(), node);
        }
    }

    private final AustinPage page;
    private final TopMenu2 parent;
    private final Vector<SubMenu2> subMenus = new Vector<SubMenu2>();

    protected TopMenu2(AustinPage page, TopMenu2 parent) {
        this.page = page;
        this.parent = parent;
    }

    public static List<TopMenu2> getTopMenus() {
        return topMenus;
    }

    /** The node of a page; a page of no menu has a node without a parent. */
    public static TopMenu2 getMenu(int pageId) {
        return byPage.get(pageId);
    }

    public String getId() {
        return page.getKey();
    }

    public String getName() {
        return page.getTitle();
    }

    public AustinPage getPage() {
        return page;
    }

    /**
     * The live vector, shared by every session; changing it changes the menu for all of them.
     */
    public Vector getSubMenus() {
        return subMenus;
    }

    public TopMenu2 getParentMenu() {
        return parent;
    }

    /** The page the menu opens: a page's own, or the main page of a top menu. */
    public int getMainPageId() {
        // A top menu opens the page that has its URL; -1 if no such page exists.
        AustinPage main = page.hasFlag("top") ? PageList.getByURL(page.getURL()) : page;
        return main == null ? -1 : main.getIntRef();
    }

    public String getMainPageName(AustinContext ctx) {
        return ctx.getPageTitle(getMainPageId());
    }

    public String getColorSchemeName() {
        TopMenu2 top = this;
        while (top.parent != null) top = top.parent;
        return top.getId();
    }
}
