package austin.util;

import java.util.ArrayList;

/** A list of values of the simple types, read and added as such (ints kept as Integers). */
public class MultiTypeList extends ArrayList {

    public MultiTypeList() {
    }

    public MultiTypeList(int capacity) {
        super(capacity);
    }

    public void addInt(int value) {
        add(Integer.valueOf(value));
    }

    public int getInt(int index) {
        // Casting to Number, not Integer, also reads Longs or Doubles put in through add; a
        // fraction is cut off toward zero.
        return ((Number) get(index)).intValue();
    }

    /** The values as ints. */
    public int[] toArrayInt() {
        int[] a = new int[size()];
        // A null element throws NullPointerException here.
        for (int i = 0; i < a.length; i++) a[i] = getInt(i);
        return a;
    }
}
