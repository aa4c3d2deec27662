/*
 * Chooses the bridge that writes an uploaded file to the database. getBridge reads the file's
 * bytes, taking them from an entry of a ZIP archive when the file starts with "PK". It parses them
 * with external entities, external DTDs and XInclude turned off. It returns an XSDBridge when
 * fileType is "xsd", or when fileType is not "xml" and the root element's local name is schema;
 * otherwise it returns a SpecBridge. Only XSDBridge receives the extra arguments.
 */
package trigo_content.impexp;

import austin.context.AustinContext;
import austin.error.AustinException;
import org.w3c.dom.Document;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The bridge that writes an uploaded file to the database: a spec in XML (SpecBridge) or an XML
 * schema to build a spec from (XSDBridge). A ZIP archive is opened and the named file read.
 */
public class XMLDBBridgeFactory {

    /**
     * Only static methods; no instances.
     */
    private XMLDBBridgeFactory() {
    }

    /** The bridge of a spec XML document, or of an XML schema when the file is one. */
    public static IXMLDBBridge getBridge(AustinContext ctx, String path) throws Exception {
        // With every option null, the kind of bridge follows from the root element alone, and in
        // an archive the first file entry is read.
        return getBridge(ctx, path, null, null, null, null, null, null, null, null);
    }

    public static IXMLDBBridge getBridge(AustinContext ctx, String path, String fileType, String specName, String specType,
                                         String primaryKeyPath, String maxAncestors, String topLevelNamespace,
                                         String topLevelName, String archivedFileName) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getLocalName to return "schema" for an xs:schema root;
        // without it DOM gives null local names.
        f.setNamespaceAware(true);
        // These settings keep the parser from fetching external entities, DTDs or included files
        // named in the upload.
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        f.setXIncludeAware(false);
        f.setExpandEntityReferences(false);
        Document doc;
        try {
            // The whole file is read into memory before parsing.
            doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(read(new File(path), archivedFileName)));
        } catch (org.xml.sax.SAXException e) {
            throw new AustinException("The file is not an XML document: " + e.getMessage(), e);
        }
        // For example, fileType "xml" forces a SpecBridge even for a schema, while null or any
        // other value falls back to the root element's name.
        boolean xsd = "xsd".equals(fileType)
            || (!"xml".equals(fileType) && "schema".equals(doc.getDocumentElement().getLocalName()));
        if (xsd) {
            return new XSDBridge(ctx, doc, specName, specType, primaryKeyPath, maxAncestors, topLevelNamespace, topLevelName);
        }
        return new SpecBridge(ctx, doc);
    }

    private static byte[] read(File file, String archivedFileName) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // "PK" is the start of a ZIP file; any other file, or one shorter than two bytes, is
        // returned as read.
        if (bytes.length < 2 || bytes[0] != 'P' || bytes[1] != 'K') return bytes;
        try (ZipFile zip = new ZipFile(file)) {
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
                ZipEntry e = en.nextElement();
                if (e.isDirectory()) continue;
                // Entries are tried in archive order and the first match wins. An empty or null
                // name matches any file; otherwise the name matches exactly or as the last path
                // part, so "spec.xml" finds "docs/spec.xml".
                if (archivedFileName == null || archivedFileName.trim().length() == 0 || e.getName().equals(archivedFileName.trim())
                    || e.getName().endsWith("/" + archivedFileName.trim())) {
                    return zip.getInputStream(e).readAllBytes();
                }
            }
        }
        // Reached when no file entry matches, which includes an archive holding only directories.
        throw new AustinException("The archive has no file " + archivedFileName);
    }
}
