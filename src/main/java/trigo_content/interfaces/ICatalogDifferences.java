package trigo_content.interfaces;

import austin.context.AustinContext;
import austin.enum_.gen.DiffTypeEnum;

import java.util.Map;

/** How the items of a catalog differ between two of its versions: added, deleted, modified or unchanged. */
public interface ICatalogDifferences {

    /** The items of a kind of difference: item id (Integer) to primary key, by primary key. */
    Map getItems(AustinContext ctx, DiffTypeEnum type);

    /**
     * The number of items of one kind of difference, the same items getItems gives for that kind.
     */
    int getItemsCount(AustinContext ctx, DiffTypeEnum type);
}
