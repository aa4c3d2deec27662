package austin.selectBeans;

import austin.austinBeans.CategoryTreeBean;
import austin.austinBeans.CtgViewBean;
import austin.context.AustinContext;
import austin.enum_.gen.SessionBeanEnum;

/** A step choosing a view of the hierarchy chosen before. */
public class SelectCtrView extends SelectCtgView {

    public SelectCtrView(AustinContext ctx, CtgViewBean viewBean, CategoryTreeBean treeBean) {
        // The same lookup is used, with the hierarchy as container and the hierarchy object type
        // as filter.
        super(ctx, viewBean, treeBean, SessionBeanEnum.CATTREE_ENUM.db);
    }
}
