package austin.web.webobjects.controls;

import austin.context.AustinContext;
import austin.util.StringUtils;

/** A drop-down whose values are ids; getId is the selected id, or the default id when none is. */
public class SelectIdCtrl extends SelectInputCtrl {

    private int idDefaultValue = -1;

    public SelectIdCtrl(AustinContext ctx, String name, String[] names, String[] ids) {
        super(ctx, name, names, ids);
    }

    public void setIdDefaultValue(int id) {
        idDefaultValue = id;
        // The default becomes the value only while nothing is selected, and a value that was
        // already set stays.
        if (values.isEmpty()) setValue(String.valueOf(id));
    }

    public int getId() {
        return StringUtils.checkInt(getValue(), idDefaultValue);
    }

    public boolean isEmpty() {
        // The control is empty only when neither the value nor the default is an id; -1 stands for
        // none.
        return StringUtils.checkInt(getValue(), -1) == -1 && idDefaultValue == -1;
    }
}
