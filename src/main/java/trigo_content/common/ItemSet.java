package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.UsageReportDataTypeEnum;
import austin.event.Enqueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.IItem;
import trigo_content.interfaces.ISelection;
import trigo_element.common.ArrayIdSource;
import trigo_element.interfaces.IIdSource;
import trigo_element.interfaces.ITrigoObjectSet;

/**
 * Items of a catalog that a script walks through (a preview script gets them as "items"): items
 * given, or those of ids given or a selection picks, each read at the catalog's version when the
 * walk reaches it. A read-only set is one whose items are only looked at (a preview); a set that is
 * not read-only keeps the items it hands out, and save writes those that were changed, recorded as
 * an item macro run over them.
 */
public class ItemSet implements ITrigoObjectSet {

    private final AustinContext ctx;
    private final ICatalog catalog;
    private final List<IItem> items;
    private final ItemDataSource source;
    private final boolean readOnly;
    private final List<IItem> handedOut = new ArrayList<IItem>();

    public ItemSet(AustinContext ctx, ICatalog catalog, IItem[] items, boolean readOnly) {
        this(ctx, catalog, Arrays.asList(items), readOnly);
    }

    /** The items of a list (IItem); the nulls in it (rows left empty) are skipped. */
    public ItemSet(AustinContext ctx, ICatalog catalog, List items, boolean readOnly) {
        this.ctx = ctx;
        this.catalog = catalog;
        this.items = new ArrayList<IItem>();
        // Nulls are dropped here, so size and the walk count only real items; any other element
        // type fails the cast here.
        for (Object o : items) if (o != null) this.items.add((IItem) o);
        this.source = null;
        this.readOnly = readOnly;
    }

    /** The items of these ids. */
    public ItemSet(AustinContext ctx, ICatalog catalog, int[] ids, boolean readOnly) {
        this(ctx, catalog, new ItemDataSource(ctx, catalog, ids), readOnly);
    }

    /** The items a selection picks from its catalog. */
    public ItemSet(AustinContext ctx, ISelection selection, boolean readOnly) {
        this(ctx, selection.getCatalog(), new ItemDataSource(ctx, selection), readOnly);
    }

    private ItemSet(AustinContext ctx, ICatalog catalog, ItemDataSource source, boolean readOnly) {
        this.ctx = ctx;
        this.catalog = catalog;
        this.items = null;
        this.source = source;
        this.readOnly = readOnly;
    }

    public ICatalog getCatalog() {
        return catalog;
    }

    public int size() throws Exception {
        return items != null ? items.size() : source.size();
    }

    /** The ids of the items (those of given items not yet written have none and are left out). */
    public IIdSource getIdSource() {
        if (items == null) return source.getItemIdSource();
        // Given items with a negative id are not yet written and have no row to name, so they are
        // left out.
        return new ArrayIdSource(items.stream().mapToInt(IItem::getId).filter(id -> id >= 0).toArray());
    }

    /** The items (IItem), in the order of the set. */
    public Iterator getIterator() {
        // Given items are walked as they are; otherwise ids are listed once, now, and each item is
        // read only when the walk reaches it.
        final Iterator<IItem> given = items == null ? null : items.iterator();
        final int[] ids;
        try {
            ids = items == null ? source.getItemIdSource().getIds() : null;
        } catch (Exception e) {
            // Iterator cannot throw checked exceptions, so a failure to list is rethrown
            // unchecked.
            throw new IllegalStateException("cannot list the items", e);
        }
        return new Iterator() {
            private int next;

            public boolean hasNext() {
                return given != null ? given.hasNext() : next < ids.length;
            }

            public Object next() {
                if (!hasNext()) throw new NoSuchElementException();
                IItem item;
                try {
                    // next advances before the read, so ids[next - 1] in the message is the id
                    // whose read failed.
                    item = given != null ? given.next() : catalog.getItemById(ids[next++]);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot read item " + ids[next - 1], e);
                }
                // Only a writable set keeps what it hands out; save goes through this list by
                // index, so a set that was never walked saves nothing.
                if (!readOnly) handedOut.add(item);
                return item;
            }
        };
    }

    /** Writes the items handed out that were changed and are valid; the errors of the others go to errors. Returns the number written. */
    public int save(List errors) throws Exception {
        // Recorded as one item macro run on the catalog, over every item handed out, with i as the
        // index into handedOut.
        return new trigo_element.common.AbstractEntryProcessor(ctx, austin.enum_.gen.EntryProcessorTypeEnum.ITEM_MACRO_ENUM,
                austin.enum_.gen.ContainerTypeEnum.CATALOG_ENUM, catalog.getId()) {
            protected boolean processEntry(int i, List<String> errs) throws Exception {
                IItem item = handedOut.get(i);
                // An unchanged item is neither validated nor written, and it is not counted.
                if (!item.isModified()) return false;
                List e = item.validate(ctx);
                errs.addAll(e);
                // An item is written and reported as modified only when validation gave no errors;
                // its errors still go to errs.
                if (e.isEmpty()) item.save();
                if (e.isEmpty()) Enqueue.enQueueItem(ctx, UsageReportDataTypeEnum.ITEM_MODIFIED_ENUM, item);
                return e.isEmpty();
            }
        }.process(handedOut.size(), errors);
    }
}
