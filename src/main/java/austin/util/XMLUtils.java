package austin.util;

import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** Reading XML documents. */
public class XMLUtils {

    /** The document of the text, read with or without validation and namespaces. */
    /** A document read without namespaces. */
    public static Document read(Reader reader, boolean validate) throws Exception {
        return read(reader, validate, false);
    }

    public static Document read(Reader reader, boolean validate, boolean namespaceAware) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setValidating(validate);
        f.setNamespaceAware(namespaceAware);
        f.setExpandEntityReferences(false);
        // Any DOCTYPE makes the parse fail, which also rules out external entities. The feature is
        // one of the Xerces parser the JDK ships; a factory not knowing it throws here.
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        javax.xml.parsers.DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler() {
            // Only fatal errors stop the parse; validation errors and warnings are ignored by
            // DefaultHandler, so validate=true does not reject an invalid document.
            public void fatalError(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException {
                throw e;
            }
        });
        return b.parse(new InputSource(reader));
    }

    /** Writes a document as indented XML text to a writer (and flushes it). */
    public static void write(Document doc, java.io.Writer writer) throws Exception {
        javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
        // This only sets the declaration in the output; the writer's own charset decides the
        // bytes, so the two must agree.
        t.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, austin.util.Const.CHARSET_VALUE);
        t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(writer));
        writer.flush();
    }
}
