package trigo_element.common;

/** The row of a container (a catalog or a hierarchy) as read from its table. */
public abstract class DbContainer {

    public abstract int getId();

    public abstract String getName();
}
