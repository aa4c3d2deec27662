package austin.gendb;

/** The object group guarding a document of the document store: a row of tdoc_doc_document. */
public class GenDocDocDocument {

    private String path;
    /**
     * The object group whose rights apply to the document at path.
     */
    private int objectGroupId;

    public GenDocDocDocument() {
    }

    public GenDocDocDocument(String path, int objectGroupId) {
        this.path = path;
        this.objectGroupId = objectGroupId;
    }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getObjectGroupId() { return objectGroupId; }
    public void setObjectGroupId(int objectGroupId) { this.objectGroupId = objectGroupId; }
}
