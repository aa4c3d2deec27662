package austin.util;

import austin.context.AustinContext;

import java.io.File;

/**
 * The files of the companies under the data folder: each company has a folder below the supplier
 * base (setting supplier_base_dir), which the web server also serves at that path.
 */
public class FileUtils {

    private static String base(int companyId, String dir) {
        String base = Configuration.getValue("supplier_base_dir", "/suppliers/");
        return base + companyId + (dir.startsWith("/") ? dir : "/" + dir);
    }

    /** The folder (made if missing, ending with '/') of a company below the supplier base. */
    public static String getDirOffSupplierBase(AustinContext ctx, int companyId, String dir) {
        File f = new File(Const.TOP, base(companyId, dir));
        f.mkdirs();
        return f.getPath() + File.separator;
    }

    /** The URL the web server serves that folder at. */
    public static String getWebDirOffSupplierBase(AustinContext ctx, int companyId, String dir) {
        String url = base(companyId, dir);
        return url.endsWith("/") ? url : url + "/";
    }
}
