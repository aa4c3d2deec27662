/*
 * Builds drop-downs of content objects from database rows, pairing a display name with an id for
 * each option. The hierarchy list is limited to what the user's security context may list; admins
 * are passed through to the query as a flag. The version list puts the current state first and
 * selects it.
 */
package trigo_content.controls;

import austin.context.AustinContext;
import austin.enum_.gen.ContainerTypeEnum;
import austin.gendb.GenCtgVerVersion;
import austin.gendb.GenCtgVerVersionTable;
import austin.web.webobjects.controls.SelectIdCtrl;
import trigo_content.interfaces.ICatalog;
import austin.db.QueryExec;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.ObjectActionInfo;
import austin.util.DelimitedStringTools;
import austin.web.webobjects.controls.SelectInputCtrl;

/** The drop-downs of content objects (hierarchies) of the company. */
public class CatalogCtrls {

    /** A drop-down of the hierarchies the user may list, the given one selected. */
    public static SelectInputCtrl newDropDownCategoryTrees(AustinContext ctx, String name, int selectedId) throws Exception {
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        // Collects the object groups whose members the user may list, joined with commas for the
        // query.
        String groups = DelimitedStringTools.arrayListToDelim(sec.getObjectGroupsWithObjectAction(ObjectActionInfo.Hierarchy__list), ",");
        // An empty group list is sent as "-1", so the query never gets an empty list.
        String[][] trees = QueryExec.getHierarchiesAccessible(ctx, ctx.getCompanyId(), groups.length() == 0 ? "-1" : groups, sec.isAdmin());
        String[] names = new String[trees.length];
        String[] ids = new String[trees.length];
        for (int i = 0; i < trees.length; i++) {
            // Each row holds the id in column 0 and the display name in column 2.
            names[i] = trees[i][2];
            ids[i] = trees[i][0];
        }
        SelectInputCtrl ctrl = new SelectInputCtrl(ctx, name, names, ids);
        // The value is set as a string, so it matches only if that id is among the options.
        ctrl.setValue("" + selectedId);
        return ctrl;
    }

    /** A drop-down of the recorded versions of a catalog, the current one (999999999) first and selected. */
    public static SelectIdCtrl newDropDownVersions(AustinContext ctx, String name, int catalogId) throws Exception {
        GenCtgVerVersion[] versions = GenCtgVerVersionTable.getByContainer(ctx, ContainerTypeEnum.CATALOG_ENUM.db, catalogId);
        String[] names = new String[versions.length];
        String[] ids = new String[versions.length];
        for (int i = 0; i < versions.length; i++) {
            // The first row always stands for the current state. Its own id is replaced by
            // CURRENT, while later rows keep their version ids.
            ids[i] = "" + (i == 0 ? austin.gendb.GenCtgItmItemTable.CURRENT : versions[i].getId());
            // The display name is looked up from the id just chosen, so the first option shows the
            // current version's name.
            names[i] = ctx.getCatalogMgr().getVersionDisplayName((ICatalog) null, Integer.parseInt(ids[i]));
        }
        SelectIdCtrl ctrl = new SelectIdCtrl(ctx, name, names, ids);
        // With no recorded versions the list is empty and nothing is selected.
        if (ids.length > 0) ctrl.setValue(ids[0]);
        return ctrl;
    }
}
