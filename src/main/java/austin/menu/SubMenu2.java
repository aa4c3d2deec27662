package austin.menu;

import austin.locale.AustinPage;

/** The entry of a page in its menu. */
public class SubMenu2 extends TopMenu2 {

    SubMenu2(AustinPage page, TopMenu2 parent) {
        super(page, parent);
    }

    /**
     * The id of the page this entry stands for.
     */
    public int getPageId() {
        return getPage().getIntRef();
    }
}
