package trigo_docstore.common;

import austin.context.AustinContext;
import austin.db.Query;
import austin.error.AustinException;
import austin.db.String1DProcessor;
import austin.util.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

            public String getContent() throws Exception {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }

            public void setContent(String content) throws Exception {
                Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    /** The document at the path, made empty if there is none; an existing one is refused if mustBeNew. */
    public IDoc create(String path, boolean mustBeNew) throws Exception {
        File file = new File(getRoot(), path);
        if (file.isFile() && mustBeNew) throw new AustinException("The document " + path + " exists already");
        file.getParentFile().mkdirs();
        if (!file.isFile()) Files.write(file.toPath(), new byte[0]);
        return get(path);
    }

    /** Deletes the document at the path; a missing one is an AustinException if mustExist. */
    public void delete(String path, boolean mustExist) throws Exception {
        if (!Files.deleteIfExists(new File(getRoot(), path).toPath()) && mustExist) {
            throw new AustinException("No document " + path + " in the document store");
        }
    }

    /** The paths of the documents under a folder and its subfolders, sorted. */
    public String[] getSubTree(String dir) {
        List<String> paths = new ArrayList<String>();
        addTree(new File(getRoot(), dir), dir.endsWith("/") ? dir : dir + "/", paths);
        Collections.sort(paths);
        return paths.toArray(new String[paths.size()]);
    }

    private static void addTree(File dir, String path, List<String> paths) {
        String[] names = dir.list();
        if (names == null) return;
        for (String name : names) {
            File f = new File(dir, name);
            if (f.isDirectory()) addTree(f, path + name + "/", paths);
            else paths.add(path + name);
        }
    }
}
