package austin.austinBeans;

/** A bean naming a document of the document store (a script, a document of input parameters). */
public abstract class DocBean extends AustinBean {

    /** The path of the document in the document store. */
    public abstract String getPath();
}
