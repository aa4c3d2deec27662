/*
 * Takes a document store folder and a keep-paths flag for a ZipPathBean. renderSelect prints a
 * text field and a checkbox, processRequest reads both straight from the request, and describe
 * shows the stored folder, adding a note when the zip's paths are kept.
 */
package austin.selectBeans;

import austin.austinBeans.ZipPathBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

/** The step giving the folder of the document store a binary feed unzips into, and whether the zip's paths are kept below it. */
public class SelectZipPath extends SelectBean {

    private final ZipPathBean path;

    public SelectZipPath(AustinContext ctx, ZipPathBean path) {
        super(ctx, path, "Unzip Into");
        this.path = path;
    }

    public void processRequest(ServletRequest request) {
        String dir = StringUtils.checkString(request.getParameter(getParamName()), "").trim();
        // A blank or missing folder leaves the bean unchanged, even if the checkbox changed.
        // Otherwise a missing trailing "/" is added, so "docs" is stored as "docs/". The keep flag
        // is true only when the "_keep" checkbox was sent, which browsers do only when it is
        // ticked.
        if (dir.length() > 0) path.setPath(dir.endsWith("/") ? dir : dir + "/", request.getParameter(getParamName() + "_keep") != null);
    }

    protected void setValue(String posted) {
    }

    protected String describe() {
        return path.getDocStorePath() + (path.getKeepPath() ? " (keeping the paths of the zip)" : "");
    }

    public String renderSelect() {
        return "<input class='form' type=text size=40 name='" + getParamName() + "' value='" + StringUtils.escapeForHTML(path.getDocStorePath())
            + "'> <input type=checkbox name='" + getParamName() + "_keep'" + (path.getKeepPath() ? " checked" : "") + "> keep the paths of the zip";
    }
}
