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
        };
    }
}
