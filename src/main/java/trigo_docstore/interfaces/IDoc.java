package trigo_docstore.interfaces;

import java.io.Reader;

/** A document of the document store: its path, its attributes and its content. */
public interface IDoc {

    String getPath();

    /** The value of an attribute (DocAttrsEnum), or null. */
    Object getAttribute(String name) throws Exception;

    Reader getContentReader() throws Exception;

    /** Sets an attribute (DocAttrsEnum) of the document. */
    void setAttribute(String name, String value) throws Exception;

    /** The whole content as text. */
    String getContent() throws Exception;

    /** Replaces the content with the text. */
    void setContent(String content) throws Exception;
}
