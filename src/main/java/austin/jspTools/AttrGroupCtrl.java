package austin.jspTools;

import austin.context.AustinContext;
import austin.web.webobjects.controls.SelectInputCtrl;

/** The controls choosing attribute collections. */
public class AttrGroupCtrl {

    /**
     * A drop-down of attribute collections (rows of id, name), the ones given selected (null: none);
     * sorted by name when asked.
     */
    public static SelectInputCtrl getAttrGroupDropDownCtrl(AustinContext ctx, String name, String[][] idNames, String[] selected,
            String extra, boolean sorted) {
        String[] names = new String[idNames.length];
        String[] ids = new String[idNames.length];
        for (int i = 0; i < idNames.length; i++) {
            ids[i] = idNames[i][0];
            names[i] = idNames[i][1];
        }
        SelectInputCtrl ctrl = new SelectInputCtrl(ctx, name, names, ids, false, sorted);
        if (selected != null) ctrl.init(selected);
        return ctrl;
    }
}
