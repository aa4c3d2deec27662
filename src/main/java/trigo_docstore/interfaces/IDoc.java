package trigo_docstore.interfaces;

import austin.enum_.Enum;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;

/**
 * A document of the document store: its path, its attributes (DocAttrsEnum names, or any), the
 * object group whose rights guard it, and its content. Reading and writing the content are kept in
 * the document's audit trail.
 */
public interface IDoc {

    String getPath();

    /** The value of an attribute, or null. */
    String getAttribute(String name) throws Exception;

    /** The value of the attribute named by the enum's db value, or null. */
    String getAttribute(Enum name) throws Exception;

    /**
     * A null value removes the attribute.
     */
    void setAttribute(String name, String value) throws Exception;

    /** Every attribute, by name. */
    HashMap getAttributes() throws Exception;

    /**
     * The company's default group when none was set.
     */
    int getObjectGroupId() throws Exception;

    void setObjectGroupId(int objectGroupId) throws Exception;

    /**
     * Audited as a read when the reader is opened; the caller closes it.
     */
    Reader getContentReader() throws Exception;

    String getContent() throws Exception;

    void getContent(Writer out) throws Exception;

    /**
     * The stream is flushed but not closed.
     */
    void getContent(OutputStream out) throws Exception;

    void setContent(String content) throws Exception;

    /**
     * Replaces the whole content; the given stream is not closed.
     */
    void setContent(InputStream content) throws Exception;
}
