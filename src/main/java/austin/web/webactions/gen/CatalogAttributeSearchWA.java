/*
 * Builds the buttons and the hidden form that open the full catalog search page with a catalog id
 * and a version, under an empty doit value.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens the search of a catalog at a version (its items by attribute values). */
public class CatalogAttributeSearchWA extends WebAction {

    /**
     * With doit "", the hidden doit field is written with an empty value, and the version travels
     * in ctg_version rather than in version_id.
     */
    private static final Info INFO = new Info("CatalogAttributeSearch", ResourceList.PAGE_OBJ_CAT_FULL_SEARCH, "",
        new String[] {"ctg_id", "ctg_version"}, ResourceList.COMMON_IMAGE_SEARCH_BUTTON);

    public CatalogAttributeSearchWA(AustinContext ctx, int catalogId, int versionId) {
        super(ctx, INFO);
        set("ctg_id", catalogId);
        set("ctg_version", versionId);
    }

    /**
     * Holds both parameters as the posted strings, and this class offers no getters for them.
     */
    public CatalogAttributeSearchWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
