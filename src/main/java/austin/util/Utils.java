package austin.util;

import austin.context.AustinContext;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.DirectoriesEnum;

import java.io.File;
import java.util.Arrays;

/** Helpers of the pages. */
public class Utils {

    /**
     * The scripts of a kind (the folder of the document store holding them) a container may run:
     * those of the folder, with the ones of the container's own subfolder (&lt;kind&gt;/&lt;id&gt;)
     * when containerOwn is set, sorted.
     */
    public static String[] getScriptsForContainerAndScriptType(AustinContext ctx, ContainerTypeEnum containerType, int containerId,
            DirectoriesEnum dir, boolean containerOwn) {
        File folder = new File(new File(Const.TOP, "docstore"), dir.str);
        // list() gives null when the folder is missing, which counts as no scripts; subfolders are
        // left out.
        String[] common = folder.list((d, n) -> new File(d, n).isFile());
        String[] own = containerOwn ? new File(folder, containerType.db + "/" + containerId).list((d, n) -> new File(d, n).isFile()) : null;
        String[] all = new String[(common == null ? 0 : common.length) + (own == null ? 0 : own.length)];
        if (common != null) System.arraycopy(common, 0, all, 0, common.length);
        // The container's own scripts fill the end of the array. A name in both folders stays
        // twice after sorting.
        if (own != null) System.arraycopy(own, 0, all, all.length - own.length, own.length);
        Arrays.sort(all);
        return all;
    }

    /**
     * Two lists in a form to choose several objects: the ones not chosen ("&lt;title&gt;_available")
     * and the chosen ones (named after the title), ids (String) to names given, by name, with the
     * buttons moving the selected ones between them (perSelectListPlay.js).
     */
    public static String getMultiSelectionControl(AustinContext ctx, String title, java.util.Set notSelected, java.util.Set selected,
            java.util.Map names, String formName) {
        String chosen = "document." + formName + "." + title;
        String available = chosen + "_available";
        // The handlers reach both selects through document.<formName>.<title>, so both must work
        // as JavaScript property names. '>>' moves from the left (available) list to the right
        // (chosen) one.
        return "<table border=0 cellspacing=2 cellpadding=2><tr><td valign=top>" + options(title + "_available", notSelected, names)
            + "</td><td valign=middle align=center><input type=button class='form' value='&gt;&gt;' onclick='moveSelection(" + available + ", "
            + chosen + "); return false'><br><input type=button class='form' value='&lt;&lt;' onclick='moveSelection(" + chosen + ", "
            + available + "); return false'></td><td valign=top>" + options(title, selected, names) + "</td></tr></table>";
    }

    private static String options(String name, java.util.Set ids, java.util.Map names) {
        java.util.List<String> sorted = new java.util.ArrayList<String>(ids);
        // Sorted by shown name, ignoring case; an id missing from names shows and sorts as "null".
        // Each id must be a String or the loop throws ClassCastException.
        sorted.sort((a, b) -> String.valueOf(names.get(a)).compareToIgnoreCase(String.valueOf(names.get(b))));
        StringBuffer b = new StringBuffer("<select class='form' multiple size=8 name='").append(StringUtils.escapeForHTML(name)).append("'>");
        for (String id : sorted) {
            b.append("<option value='").append(StringUtils.escapeForHTML(id)).append("'>")
                .append(StringUtils.escapeForHTML(String.valueOf(names.get(id)))).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
