package austin.util;

import austin.context.AustinContext;

import java.io.File;

/** Files and folders under the data folder (Const.TOP). */
public class FileUtils {

    private FileUtils() {
    }

    /** The folder (made if missing, ending with "/") of a company under the data folder's suppliers folder. */
    public static String getDirOffSupplierBase(AustinContext ctx, int companyId, String subDir) {
        // The folder is TOP/suppliers/<companyId>/<subDir>; a null subDir gives the company folder
        // itself. Whether mkdirs succeeded is not checked.
        File dir = new File(new File(Const.TOP, "suppliers/" + companyId), subDir == null ? "" : subDir);
        dir.mkdirs();
        // getPath uses the platform separator; "/" is appended.
        return dir.getPath() + "/";
    }

    /**
     * A name of a file not yet in the folder (made if missing), from a pattern where "${n}" stands for
     * a number: "${n}_spec.xml" gives "1_spec.xml", or "2_spec.xml" when that one exists.
     */
    public static String getUniqueFileName(AustinContext ctx, String dir, String pattern) {
        new File(dir).mkdirs();
        // Numbers are tried from 1 up, so gaps are filled first: with 1 and 3 taken, 2 is
        // returned.
        for (int n = 1;; n++) {
            String name = pattern.replace("${n}", "" + n);
            if (!new File(dir, name).exists()) return name;
        }
    }

    /** As getUniqueFileName(ctx, dir, pattern), the pattern given with its folder; the whole path is returned. */
    public static String getUniqueFileName(AustinContext ctx, String pathPattern) {
        File f = new File(pathPattern);
        // A pattern with no folder uses the current folder.
        String dir = f.getParent() == null ? "." : f.getParent();
        return new File(dir, getUniqueFileName(ctx, dir, f.getName())).getPath();
    }

    /** Writes what a URL (http, ftp, file...) gives into a file; returns its size. */
    public static long downloadFile(java.net.URL url, String file) throws java.io.IOException {
        // The absolute form gives a bare file name a parent folder to make.
        new File(file).getAbsoluteFile().getParentFile().mkdirs();
        try (java.io.InputStream in = url.openStream()) {
            // An existing file is replaced; the number of bytes copied is returned.
            return java.nio.file.Files.copy(in, new File(file).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Moves a file (replacing one at the destination); returns its size, 0 if it could not be moved. */
    public static long moveFile(String from, String to) {
        try {
            java.nio.file.Path p = java.nio.file.Files.move(new File(from).toPath(), new File(to).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return java.nio.file.Files.size(p);
        } catch (java.io.IOException e) {
            // A failed move and a moved empty file both give 0.
            return 0;
        }
    }

    /** The URL the web server serves a company's folder under the suppliers folder at (ending with "/"). */
    public static String getWebDirOffSupplierBase(AustinContext ctx, int companyId, String subDir) {
        // Leading slashes are dropped so the URL has no double slash: company 7 with "/img" gives
        // "/suppliers/7/img/"; null gives "/suppliers/7/".
        String sub = subDir == null ? "" : subDir.replaceAll("^/+", "");
        return "/suppliers/" + companyId + "/" + sub + (sub.length() == 0 || sub.endsWith("/") ? "" : "/");
    }
}
