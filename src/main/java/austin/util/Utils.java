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
        String[] common = folder.list((d, n) -> new File(d, n).isFile());
        String[] own = containerOwn ? new File(folder, containerType.db + "/" + containerId).list((d, n) -> new File(d, n).isFile()) : null;
        String[] all = new String[(common == null ? 0 : common.length) + (own == null ? 0 : own.length)];
        if (common != null) System.arraycopy(common, 0, all, 0, common.length);
        if (own != null) System.arraycopy(own, 0, all, all.length - own.length, own.length);
        Arrays.sort(all);
        return all;
    }
}
