package austin.austinBeans;

/** Where a binary feed unzips its file: a folder of the document store, and whether the paths of the zip are kept below it. */
public class ZipPathBean extends AustinBean {

    private boolean keepPath;

    public boolean getKeepPath() {
        return keepPath;
    }

    public String getDocStorePath() {
        return getName();
    }

    /**
     * The path is both the name and the value; getDocStorePath reads the name.
     */
    public void setPath(String docStorePath, boolean keepPath) {
        setName(docStorePath);
        this.keepPath = keepPath;
        set(docStorePath);
    }
}
