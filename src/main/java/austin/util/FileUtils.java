package austin.util;

import austin.context.AustinContext;

import java.io.File;

/** Files and folders under the data folder (Const.TOP). */
public class FileUtils {

    private FileUtils() {
    }

    /** The folder (made if missing, ending with "/") of a company under the data folder's suppliers folder. */
    public static String getDirOffSupplierBase(AustinContext ctx, int companyId, String subDir) {
        File dir = new File(new File(Const.TOP, "suppliers/" + companyId), subDir == null ? "" : subDir);
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    /**
     * A name of a file not yet in the folder (made if missing), from a pattern where "${n}" stands for
     * a number: "${n}_spec.xml" gives "1_spec.xml", or "2_spec.xml" when that one exists.
     */
    public static String getUniqueFileName(AustinContext ctx, String dir, String pattern) {
        new File(dir).mkdirs();
        for (int n = 1;; n++) {
            String name = pattern.replace("${n}", "" + n);
            if (!new File(dir, name).exists()) return name;
        }
    }

    /** The URL the web server serves a company's folder under the suppliers folder at (ending with "/"). */
    public static String getWebDirOffSupplierBase(AustinContext ctx, int companyId, String subDir) {
        String sub = subDir == null ? "" : subDir.replaceAll("^/+", "");
        return "/suppliers/" + companyId + "/" + sub + (sub.length() == 0 || sub.endsWith("/") ? "" : "/");
    }
}
