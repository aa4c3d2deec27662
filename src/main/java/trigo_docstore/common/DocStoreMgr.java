package trigo_docstore.common;

import austin.context.AustinContext;
import austin.enum_.gen.DocAuditTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenDocDadDocstoreAudit;
import austin.gendb.GenDocDadDocstoreAuditTable;
import austin.gendb.GenDocDatDocAttributeTable;
import austin.gendb.GenDocDocDocument;
import austin.gendb.GenDocDocDocumentTable;
import austin.gendb.GenTable;
import austin.security.interfaces.IUserData;
import austin.util.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import trigo_docstore.interfaces.IDoc;

/**
 * The document store: documents are the files under the folder docstore/ of the data folder, at
 * their path ("/scripts/triggers/a.js"); their attributes, object groups and audit trails are rows
 * of tdoc_dat_doc_attribute, tdoc_doc_document and tdoc_dad_docstore_audit.
 */
public class DocStoreMgr {

    private final AustinContext ctx;

    public DocStoreMgr(AustinContext ctx) {
        this.ctx = ctx;
    }

    public static File getRoot() {
        // Const.TOP is the data folder.
        return new File(Const.TOP, "docstore");
    }

    /**
     * A path as the store keeps it: from the top ("/"), without a '/' at the end; no path (null, as
     * the database gives back an empty text) is the top.
     */
    static String normalize(String path) {
        // "scripts\\a.js/" becomes "/scripts/a.js", and null or "" becomes "/".
        String p = path == null ? "" : path.replace('\\', '/');
        if (!p.startsWith("/")) p = "/" + p;
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private static File fileOf(String path) throws AustinException {
        // Any ".." segment is refused, e.g. "/a/../b"; every other segment goes to File as it is.
        for (String part : path.split("/")) {
            if (part.equals("..")) throw new AustinException("Invalid document path: " + path);
        }
        return new File(getRoot(), path);
    }

    /** The document at the path; an AustinException when there is none. */
    public IDoc get(String path) throws Exception {
        return get(path, true);
    }

    /** The document at the path; when there is none, null, or an AustinException if mustExist. */
    public IDoc get(String path, boolean mustExist) throws Exception {
        String p = normalize(path);
        File file = fileOf(p);
        // A folder at the path is not a document.
        if (!file.isFile()) {
            if (mustExist) throw new AustinException("No document " + p + " in the document store");
            return null;
        }
        return new Doc(ctx, p, file);
    }

    /**
     * Makes an empty document at the path in the company's default object group; an existing
     * document is given back as it is, or refused with an AustinException if mustBeNew.
     */
    public IDoc create(String path, boolean mustBeNew) throws Exception {
        String p = normalize(path);
        File file = fileOf(p);
        if (file.isFile()) {
            if (mustBeNew) throw new AustinException("The document " + p + " exists already");
            return new Doc(ctx, p, file);
        }
        file.getParentFile().mkdirs();
        // createNewFile fails when a file appeared at the path since the check.
        if (!file.createNewFile()) throw new AustinException("Cannot create the document " + p);
        // Any old row for the path is cleared first, so a row left by a file removed outside the
        // store is replaced.
        GenDocDocDocumentTable.delByPath(ctx, p);
        GenDocDocDocumentTable.insert(ctx, new GenDocDocDocument(p, ctx.getSecurityContext().getDefaultObjectGroupId()));
        audit(ctx, p, DocAuditTypeEnum.CREATE_ENUM);
        return new Doc(ctx, p, file);
    }

    /** Removes a document with its attributes; a missing one is an AustinException if mustExist. */
    public void delete(String path, boolean mustExist) throws Exception {
        String p = normalize(path);
        File file = fileOf(p);
        if (!file.isFile()) {
            if (mustExist) throw new AustinException("No document " + p + " in the document store");
            return;
        }
        // The file goes first; if it cannot be deleted, its rows and attributes stay.
        if (!file.delete()) throw new AustinException("Cannot delete the document " + p);
        GenDocDatDocAttributeTable.delByPath(ctx, p);
        GenDocDocDocumentTable.delByPath(ctx, p);
        audit(ctx, p, DocAuditTypeEnum.DELETE_ENUM);
    }

    /** The folders in a folder, as paths ending with '/', sorted. */
    public String[] getDirsInDir(String dir) throws Exception {
        String p = normalize(dir);
        List<String> dirs = new ArrayList<String>();
        File[] files = fileOf(p).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // In "/scripts" a folder named triggers gives "/scripts/triggers/", and at the top it
            // gives "/triggers/".
            if (files[i].isDirectory()) dirs.add((p.equals("/") ? "" : p) + "/" + files[i].getName() + "/");
        }
        String[] a = dirs.toArray(new String[0]);
        Arrays.sort(a);
        return a;
    }

    /**
     * The documents in a folder, sorted: for each its path, its object group (whose rights say who
     * may view or delete it) and "true" if it is a link to another file rather than a file itself.
     */
    public String[][] getFilesInDirWithPriv(String dir) throws Exception {
        String p = normalize(dir);
        List<String[]> docs = new ArrayList<String[]>();
        File[] files = fileOf(p).listFiles();
        if (files != null) Arrays.sort(files);
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].isFile()) continue;
            String path = (p.equals("/") ? "" : p) + "/" + files[i].getName();
            // Each document costs one database read for its object group.
            docs.add(new String[] {path, String.valueOf(new Doc(ctx, path, files[i]).getObjectGroupId()),
                String.valueOf(Files.isSymbolicLink(files[i].toPath()))});
        }
        return docs.toArray(new String[0][]);
    }

    /** The paths of the documents in a folder and all folders below it, sorted. */
    public String[] getSubTree(String dir) throws Exception {
        List<String> paths = new ArrayList<String>();
        String p = normalize(dir);
        // The top is passed as "" so that paths do not start with "//".
        addSubTree(p.equals("/") ? "" : p, fileOf(p), paths);
        String[] a = paths.toArray(new String[0]);
        Arrays.sort(a);
        return a;
    }

    private static void addSubTree(String path, File dir, List<String> paths) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) addSubTree(path + "/" + files[i].getName(), files[i], paths);
            else paths.add(path + "/" + files[i].getName());
        }
    }

    /** Makes the content of the document at docPath (made if missing) that of a file of the server. */
    public void upload(String localPath, String docPath) throws Exception {
        try (InputStream in = new FileInputStream(localPath)) {
            // create with mustBeNew false gives back an existing document, so an upload overwrites
            // it.
            create(docPath, false).setContent(in);
        }
    }

    /** Writes the content of a document to a file of the server. */
    public void download(IDoc doc, String localPath) throws Exception {
        try (OutputStream out = new FileOutputStream(localPath)) {
            // This counts as a read in the document's audit trail.
            doc.getContent(out);
        }
    }

    /** Keeps an access to a document in its audit trail, as the user's of the company worked on. */
    static void audit(AustinContext ctx, String path, DocAuditTypeEnum type) throws Exception {
        GenDocDadDocstoreAudit a = new GenDocDadDocstoreAudit();
        // Each audit row takes its own id, and the company comes from the context being worked on.
        a.setId(GenTable.nextId(ctx));
        a.setCmpId(ctx.getCompanyId());
        a.setDocPath(path);
        a.setType(type.db);
        a.setDate(new Date());
        // The security context must implement IUserData, or this cast throws.
        a.setUserId(((IUserData) ctx.getSecurityContext()).getUserId());
        GenDocDadDocstoreAuditTable.insert(ctx, a);
    }
}
