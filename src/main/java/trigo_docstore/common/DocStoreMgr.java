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

            public void setContent(String content) throws Exception {
                java.nio.file.Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            }

            public void setAttribute(String name, String value) throws Exception {
                new Query(ctx, "delete from tdoc_dat_doc_attribute where dat_path = ? and dat_name = ?",
                    new Object[] {docPath, name}).executeUpdate();
                if (value == null) return;
                new Query(ctx, "insert into tdoc_dat_doc_attribute (dat_path, dat_name, dat_value) values (?, ?, ?)",
                    new Object[] {docPath, name, value}).executeUpdate();
            }
        };
    }

    /**
     * The document at the path, made empty if there is none (with its folders); with mustBeNew an
     * existing document is an error.
     */
    public IDoc create(String path, boolean mustBeNew) throws Exception {
        File file = new File(getRoot(), path);
        if (file.exists() && mustBeNew) throw new austin.error.AustinException("The document " + path + " exists already");
        file.getParentFile().mkdirs();
        if (!file.exists() && !file.createNewFile()) throw new austin.error.AustinException("Cannot create the document " + path);
        return get(path);
    }

    /** Deletes the document or the folder at the path (a folder with what it holds if recursive), and their attributes. */
    public void delete(String path, boolean recursive) throws Exception {
        File file = new File(getRoot(), path);
        String docPath = path.startsWith("/") ? path : "/" + path;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null && children.length > 0 && !recursive) {
                throw new austin.error.AustinException("The folder " + path + " is not empty");
            }
            for (int i = 0; children != null && i < children.length; i++) delete(docPath + "/" + children[i].getName(), true);
        }
        if (file.exists() && !file.delete()) throw new austin.error.AustinException("Cannot delete " + path);
        new Query(ctx, "delete from tdoc_dat_doc_attribute where dat_path = ?", new Object[] {docPath}).executeUpdate();
    }
}
