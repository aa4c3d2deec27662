package trigo_element.common;

import trigo_element.interfaces.IEntry;

/** What the entries of the containers (items, categories) share. */
public abstract class AbstractEntry implements IEntry {

    /**
     * Does nothing here; subclasses may override it to set up what they inherit.
     */
    public void initInheritOveride() {
    }
}
