/*
 * Wraps one stored document: its content is the file, while its attributes and object group are
 * database rows keyed by its path. Every content read or write records an audit entry through
 * DocStoreMgr.audit; reads audit before opening the file, and writes audit only after the file is
 * written. Text is decoded and encoded with the charset named by the CHARSET attribute, or UTF-8
 * when that attribute is absent.
 */
package trigo_docstore.common;

import austin.context.AustinContext;
import austin.enum_.Enum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.DocAuditTypeEnum;
import austin.gendb.GenDocDatDocAttribute;
import austin.gendb.GenDocDatDocAttributeTable;
import austin.gendb.GenDocDocDocument;
import austin.gendb.GenDocDocDocumentTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;

import trigo_docstore.interfaces.IDoc;

/** A document of the document store: the file at its path below the store's folder. */
public class Doc implements IDoc {

    private final AustinContext ctx;
    private final String path;
    private final File file;

    Doc(AustinContext ctx, String path, File file) {
        this.ctx = ctx;
        this.path = path;
        this.file = file;
    }

    public String getPath() {
        return path;
    }

    public String getAttribute(String name) throws Exception {
        GenDocDatDocAttribute a = GenDocDatDocAttributeTable.getByPathName(ctx, path, name);
        return a == null ? null : a.getValue();
    }

    public String getAttribute(Enum name) throws Exception {
        return getAttribute(name.db);
    }

    /**
     * Deleting before inserting keeps at most one row per name; a null value just removes the
     * attribute.
     */
    public void setAttribute(String name, String value) throws Exception {
        GenDocDatDocAttributeTable.delByPathName(ctx, path, name);
        if (value != null) GenDocDatDocAttributeTable.insert(ctx, new GenDocDatDocAttribute(path, name, value));
    }

    /**
     * If a name did appear twice, the row read last would win in the map.
     */
    public HashMap getAttributes() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        for (GenDocDatDocAttribute a : GenDocDatDocAttributeTable.getByPath(ctx, path)) map.put(a.getName(), a.getValue());
        return map;
    }

    /** The document's object group; the company's default group when none was set. */
    public int getObjectGroupId() throws Exception {
        GenDocDocDocument d = GenDocDocDocumentTable.getByPath(ctx, path);
        return d == null ? ctx.getSecurityContext().getDefaultObjectGroupId() : d.getObjectGroupId();
    }

    public void setObjectGroupId(int objectGroupId) throws Exception {
        // Replaces any existing row for the path, so a later getObjectGroupId returns this group
        // instead of the default.
        GenDocDocDocumentTable.delByPath(ctx, path);
        GenDocDocDocumentTable.insert(ctx, new GenDocDocDocument(path, objectGroupId));
    }

    private Charset charset() throws Exception {
        String cs = getAttribute(DocAttrsEnum.CHARSET_ENUM);
        return cs == null ? Charset.forName("UTF-8") : Charset.forName(cs);
    }

    public Reader getContentReader() throws Exception {
        DocStoreMgr.audit(ctx, path, DocAuditTypeEnum.READ_ENUM);
        return new InputStreamReader(new FileInputStream(file), charset());
    }

    public String getContent() throws Exception {
        DocStoreMgr.audit(ctx, path, DocAuditTypeEnum.READ_ENUM);
        return new String(Files.readAllBytes(file.toPath()), charset());
    }

    /**
     * Audits once, through getContent(), and holds the whole text in memory before writing it.
     */
    public void getContent(Writer out) throws Exception {
        out.write(getContent());
        out.flush();
    }

    /** Writes the content to a stream, as a thread of its own may (a pipe's writer): its audit entry is committed at once. */
    public void getContent(OutputStream out) throws Exception {
        DocStoreMgr.audit(ctx, path, DocAuditTypeEnum.READ_ENUM);
        // The connection is released before the copy, so the copy runs without holding it.
        ctx.getDBContext().releaseConnection(ctx.getDBContext().getConnection());
        Files.copy(file.toPath(), out);
        out.flush();
    }

    public void setContent(String content) throws Exception {
        // Encodes with the charset attribute as it stands now, so set CHARSET before setting text
        // content that needs it.
        setContent(new ByteArrayInputStream(content.getBytes(charset())));
    }

    public void setContent(InputStream content) throws Exception {
        // FileOutputStream replaces the existing file content, and try-with-resources closes the
        // file even if reading fails, in which case no write audit is recorded.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1; the caller's input stream is left
            // open.
            for (int n; (n = content.read(buf)) > 0;) out.write(buf, 0, n);
        }
        DocStoreMgr.audit(ctx, path, DocAuditTypeEnum.WRITE_ENUM);
    }
}
