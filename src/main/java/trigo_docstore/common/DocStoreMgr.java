package trigo_docstore.common;

import austin.context.AustinContext;
import austin.db.Query;
import austin.db.String1DProcessor;
import austin.util.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import trigo_docstore.interfaces.IDoc;

/**
 * The document store: documents are the files under the folder docstore/ of the data folder, at
 * their path; their attributes are rows of tdoc_dat_doc_attribute.
 */
public class DocStoreMgr {

    private final AustinContext ctx;

    public DocStoreMgr(AustinContext ctx) {
        this.ctx = ctx;
    }

    public static File getRoot() {
        return new File(Const.TOP, "docstore");
    }

    /** The document at the path, or null when there is none. */
    public IDoc get(String path) {
        final File file = new File(getRoot(), path);
        if (!file.isFile()) return null;
        return doc(path, file);
    }

    /**
     * A new (empty) document at the path, its folders made; an existing one is emptied unless
     * keepExisting is true, when it is returned as it is.
     */
    public IDoc create(String path, boolean keepExisting) throws Exception {
        File file = new File(getRoot(), path);
        file.getParentFile().mkdirs();
        if (!keepExisting || !file.isFile()) java.nio.file.Files.write(file.toPath(), new byte[0]);
        return doc(path, file);
    }

    /** Copies a file (of the local file system) into the document at the path. */
    public void upload(String localPath, String docPath) throws Exception {
        File file = new File(getRoot(), docPath);
        file.getParentFile().mkdirs();
        java.nio.file.Files.copy(new File(localPath).toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private IDoc doc(String path, final File file) {
        final String docPath = path.startsWith("/") ? path : "/" + path;
        return new IDoc() {
            public String getPath() {
                return docPath;
            }

            public Object getAttribute(String name) throws Exception {
                String[] v = (String[]) new Query(ctx, "select dat_value from tdoc_dat_doc_attribute where dat_path = ? and dat_name = ?",
                    new Object[] {docPath, name}).execute(String1DProcessor.inst());
                return v.length == 0 ? null : v[0];
            }

            public Reader getContentReader() throws Exception {
                return new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            }

            public void setAttribute(String name, String value) throws Exception {
                new Query(ctx, "delete from tdoc_dat_doc_attribute where dat_path = ? and dat_name = ?", new Object[] {docPath, name}).executeUpdate();
                new Query(ctx, "insert into tdoc_dat_doc_attribute (dat_path, dat_name, dat_value) values (?, ?, ?)",
                    new Object[] {docPath, name, value}).executeUpdate();
            }

            public void setContent(String content) throws Exception {
                java.nio.file.Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}
