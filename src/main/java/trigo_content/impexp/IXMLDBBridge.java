package trigo_content.impexp;

/** Writes what a document (a spec as XML, or an XML schema) describes to the database. */
public interface IXMLDBBridge {
    /**
     * Both shown implementations throw instead of writing when the document cannot become a spec.
     */
    void toDB() throws Exception;
}
