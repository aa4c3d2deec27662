/*
 * Selects what two selections both select by joining their conditions with and; the catalog and
 * name come from the first.
 */
package trigo_content.common;

import austin.context.AustinContext;

import trigo_content.interfaces.ISelection;

/** The items two selections of a catalog both select. */
public class CompositeSelection extends Selection {

    private final ISelection first;
    private final ISelection second;

    public CompositeSelection(AustinContext ctx, ISelection first, ISelection second) {
        super(ctx, first.getCatalog(), -1, first.getName(), null);
        this.first = first;
        this.second = second;
    }

    public String getCondition() throws Exception {
        String a = first.getCondition();
        String b = second.getCondition();
        // An empty condition limits nothing, so the other stands alone: "a=1" and "" give "a=1",
        // while "a=1" and "b=2" give "(a=1) and (b=2)".
        return a.length() == 0 ? b : b.length() == 0 ? a : "(" + a + ") and (" + b + ")";
    }
}
