package trigo_content.common;

import austin.context.AustinContext;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.IItem;
import trigo_content.interfaces.ISelection;

/**
 * Items of a catalog that a script walks through (a preview script gets them as "items"): items
 * given, or those a selection picks, each read at the catalog's version when the walk reaches it.
 * A read-only set is one whose items are only looked at (a preview), not changed.
 */
public class ItemSet {

    private final AustinContext ctx;
    private final ICatalog catalog;
    private final IItem[] items;
    private final ISelection selection;
    private final boolean readOnly;

    public ItemSet(AustinContext ctx, ICatalog catalog, IItem[] items, boolean readOnly) {
        this(ctx, catalog, items, null, readOnly);
    }

    /** The items a selection picks from its catalog. */
    public ItemSet(AustinContext ctx, ISelection selection, boolean readOnly) {
        this(ctx, selection.getCatalog(), null, selection, readOnly);
    }

    private ItemSet(AustinContext ctx, ICatalog catalog, IItem[] items, ISelection selection, boolean readOnly) {
        this.ctx = ctx;
        this.catalog = catalog;
        this.items = items;
        this.selection = selection;
        this.readOnly = readOnly;
    }

    public ICatalog getCatalog() {
        return catalog;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    private int[] ids() throws Exception {
        return new ItemDataSource(ctx, selection).getItemIdSource().getIds();
    }

    public int size() throws Exception {
        return items != null ? items.length : ids().length;
    }

    /** The items (IItem), in the order of the set. */
    public Iterator getIterator() throws Exception {
        if (items != null) return Arrays.asList(items).iterator();
        final int[] ids = ids();
        return new Iterator() {
            private int next;

            public boolean hasNext() {
                return next < ids.length;
            }

            public Object next() {
                if (!hasNext()) throw new NoSuchElementException();
                try {
                    return catalog.getItemById(ids[next++]);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot read item " + ids[next - 1], e);
                }
            }
        };
    }
}
