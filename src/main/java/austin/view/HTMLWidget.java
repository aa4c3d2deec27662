package austin.view;

import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.SearchPredicateEnum;
import austin.web.webobjects.controls.SelectInputCtrl;

/** Controls the search pages build: the drop-down of the predicates of a type of value. */
public class HTMLWidget {

    /** The predicates that make sense for values of a type, posted as their texts; empty included when emptyOption. */
    public static SelectInputCtrl getPredicateWidgetForType(AustinContext ctx, BasicTypeEnum type, String name, String selected,
            boolean emptyOption) {
        SearchPredicateEnum[] p = SearchPredicateEnum.getEnumsFor(type);
        // When the empty option takes index 0, off shifts every predicate up by one slot.
        int off = emptyOption ? 1 : 0;
        String[] texts = new String[p.length + off];
        if (emptyOption) texts[0] = "";
        for (int i = 0; i < p.length; i++) texts[i + off] = p[i].toString(ctx);
        // The same array is passed twice, so each option's label and posted value are the same
        // localized text.
        SelectInputCtrl c = new SelectInputCtrl(ctx, name, texts, texts);
        // No selection picks texts[0]. That needs at least one entry.
        c.setValue(selected == null || selected.length() == 0 ? texts[0] : selected);
        return c;
    }
}
