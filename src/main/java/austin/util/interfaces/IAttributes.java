package austin.util.interfaces;

import java.util.HashMap;

/** Named values (see austin.util.common.Attributes). */
public interface IAttributes {

    /** The value of a name, or null. */
    String getValue(String name);

    /** Every name with the list (ArrayList) of its values. */
    HashMap getAll();
}
