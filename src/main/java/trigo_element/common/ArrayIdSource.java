/*
 * Serves a fixed array of ids as an IIdSource, handing back the very array it was given.
 */
package trigo_element.common;

import trigo_element.interfaces.IIdSource;

/** Ids given as an array. */
public class ArrayIdSource implements IIdSource {

    private final int[] ids;

    public ArrayIdSource(int[] ids) {
        this.ids = ids;
    }

    public int[] getIds() {
        return ids;
    }
}
