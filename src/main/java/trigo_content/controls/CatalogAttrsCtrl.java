package trigo_content.controls;

import austin.context.AustinContext;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;

import trigo_element.common.CategorySpecAttrib;

/** A multiple-choice list of attributes (of a catalog, of its hierarchies), each posted as its flat CategorySpecAttrib. */
public class CatalogAttrsCtrl extends SelectInputCtrl {

    private final int count;

    public CatalogAttrsCtrl(AustinContext ctx, CategorySpecAttrib[] attrs, String name, int size, boolean sorted) {
        super(ctx, name);
        String[] names = new String[attrs.length];
        String[] values = new String[attrs.length];
        for (int i = 0; i < attrs.length; i++) {
            names[i] = attrs[i].getDisplayAttributeName();
            // The option value is the flattened attribute, which getSelectedAttrs turns back with
            // unflatten.
            values[i] = attrs[i].flatten();
        }
        setOptions(names, values);
        setStyle(STYLE_MULTIPLE);
        // The list shows at least the requested number of rows, and more when there are more
        // attributes, up to 10. For example, size 3 with 25 attributes shows 10 rows, size 3 with
        // 4 attributes shows 4, and size 15 shows 15.
        setSize(Math.max(size, Math.min(attrs.length, 10)));
        setSorted(sorted);
        count = attrs.length;
    }

    /** Whether the list offers no attribute. */
    public boolean isEmpty() {
        return count == 0;
    }

    /** The attributes chosen in the list of that name. */
    public static CategorySpecAttrib[] getSelectedAttrs(AustinContext ctx, ServletRequest request, String name) {
        List<CategorySpecAttrib> chosen = new ArrayList<CategorySpecAttrib>();
        String[] v = request.getParameterValues(name);
        // No parameter of that name gives an empty array. Empty values are skipped rather than
        // unflattened.
        if (v != null) for (String s : v) if (s.length() > 0) chosen.add(CategorySpecAttrib.unflatten(s));
        return chosen.toArray(new CategorySpecAttrib[0]);
    }
}
