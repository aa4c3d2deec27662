package austin.austinBeans;

/** A document the user chose or names (search parameters, a script...): its name, and its path, the name unless a kind of document keeps its own. */
public class DocBean extends AustinBean {

    public String getPath() {
        // Subclasses keeping a folder override this; here the path is the name.
        return getName();
    }
}
