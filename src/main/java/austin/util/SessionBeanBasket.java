package austin.util;

import austin.austinBeans.AustinBean;
import austin.austinBeans.StringBean;
import austin.context.AustinContext;

/**
 * The austin beans of a session, by kind and name, kept in its session context so the pages of a
 * task share them. An area adds a getter per bean kind it uses, such as
 * {@code public static CatalogBean getCtg(AustinContext ctx, String name) { return (CatalogBean) getBean(ctx, CatalogBean.class, name); }}.
 */
public class SessionBeanBasket {

    /** The session's bean of the class under the name, made on first use. */
    public static AustinBean getBean(AustinContext ctx, Class<? extends AustinBean> beanClass, String name) {
        // The key holds both the class and the name, so beans of different kinds can share a name.
        String key = "austinBean:" + beanClass.getName() + ":" + name;
        // Look-up and save happen as one step for threads that lock the same context, so parallel
        // requests do not each make their own bean.
        synchronized (ctx.getSessionContext()) {
            AustinBean bean = (AustinBean) ctx.getSessionContext().getFromSession(key);
            if (bean == null) {
                try {
                    // Every bean class needs a constructor with no arguments; any reflection
                    // failure is rethrown as IllegalStateException.
                    bean = beanClass.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                // The type is set only on a new bean.
                bean.setType(name);
                ctx.getSessionContext().saveIntoSession(key, bean);
            }
            return bean;
        }
    }

    /** The session's text of the name; its type is the name ("Catalog View Name"). */
    public static StringBean getStringBean(AustinContext ctx, String name) {
        return (StringBean) getBean(ctx, StringBean.class, name);
    }

    /** The session's object bean of the name. */
    public static austin.austinBeans.ObjectBean getObjectBean(AustinContext ctx, String name) {
        return (austin.austinBeans.ObjectBean) getBean(ctx, austin.austinBeans.ObjectBean.class, name);
    }

    /** The spec wizard's choices (type, name, file details) of the session. */
    public static austin.austinBeans.SpecTypeBean getSpecType(AustinContext ctx) {
        synchronized (ctx.getSessionContext()) {
            // Kept under its own key, outside the austinBean:<class>:<name> scheme, so getBean
            // with SpecTypeBean returns a different bean.
            Object bean = ctx.getSessionContext().getFromSession("austinBean:specType");
            if (bean == null) {
                bean = new austin.austinBeans.SpecTypeBean();
                ctx.getSessionContext().saveIntoSession("austinBean:specType", bean);
            }
            return (austin.austinBeans.SpecTypeBean) bean;
        }
    }

    /** The session's spec of the name ("source", "destination"...). */
    public static austin.austinBeans.SpecBean getSpec(AustinContext ctx, String name) {
        return (austin.austinBeans.SpecBean) getBean(ctx, austin.austinBeans.SpecBean.class, name);
    }

    /** The session's day of the name ("one", "two"). */
    public static austin.austinBeans.DateBean getDate(AustinContext ctx, String name) {
        return (austin.austinBeans.DateBean) getBean(ctx, austin.austinBeans.DateBean.class, name);
    }

    /** The session's catalog of the name ("source", "destination"...). */
    public static austin.austinBeans.CatalogBean getCtg(AustinContext ctx, String name) {
        return (austin.austinBeans.CatalogBean) getBean(ctx, austin.austinBeans.CatalogBean.class, name);
    }

    /**
     * The kind of spec map the session works on; choosing another kind forgets the map's source and
     * destination specs and catalogs.
     */
    public static austin.austinBeans.SpecMapTypeBean getSpecMapType(AustinContext ctx, AustinBean srcSpec, AustinBean dstSpec,
                                                                     AustinBean srcCtg, AustinBean dstCtg) {
        austin.austinBeans.SpecMapTypeBean bean = (austin.austinBeans.SpecMapTypeBean)
            getBean(ctx, austin.austinBeans.SpecMapTypeBean.class, "Map Type");
        // The ends are set on every call, to the four beans the caller passes this time.
        bean.setEnds(new AustinBean[] {srcSpec, dstSpec, srcCtg, dstCtg});
        return bean;
    }

    // alerts: the choices of a new alert subscription

    public static austin.austinBeans.EventGroupBean getEventGroupBean(AustinContext ctx) {
        return (austin.austinBeans.EventGroupBean) getBean(ctx, austin.austinBeans.EventGroupBean.class, "Event Group");
    }

    public static austin.austinBeans.EventTypeBean getEventTypeBean(AustinContext ctx) {
        return (austin.austinBeans.EventTypeBean) getBean(ctx, austin.austinBeans.EventTypeBean.class, "Event Type");
    }

    public static austin.austinBeans.EventConditionsBean getEventConditionBean(AustinContext ctx) {
        return (austin.austinBeans.EventConditionsBean) getBean(ctx, austin.austinBeans.EventConditionsBean.class, "Alert Conditions");
    }

    public static austin.austinBeans.DistributionGroupBean getDistributionGroup(AustinContext ctx) {
        return (austin.austinBeans.DistributionGroupBean) getBean(ctx, austin.austinBeans.DistributionGroupBean.class, "Distributions");
    }

    public static austin.austinBeans.UserIdsBean getUserIdsBean(AustinContext ctx) {
        return (austin.austinBeans.UserIdsBean) getBean(ctx, austin.austinBeans.UserIdsBean.class, "Users");
    }

    /** The session's hierarchy being worked on. */
    public static austin.austinBeans.CategoryTreeBean getCatTree(AustinContext ctx) {
        return getCatTree(ctx, "Hierarchy");
    }

    /** The session's hierarchy of the name ("From", "To"...): a new, empty one until one is chosen. */
    public static austin.austinBeans.CategoryTreeBean getCatTree(AustinContext ctx, String name) {
        austin.austinBeans.CategoryTreeBean bean = (austin.austinBeans.CategoryTreeBean)
            getBean(ctx, austin.austinBeans.CategoryTreeBean.class, name);
        // Only an unset bean gets a new tree from newCategoryTree; a chosen hierarchy is kept.
        if (!bean.isSet()) bean.setBean(ctx.getCatalogMgr().newCategoryTree());
        return bean;
    }

    /** The session's yes or no of the name (the question). */
    public static austin.austinBeans.BooleanBean getBooleanBean(AustinContext ctx, String name) {
        return (austin.austinBeans.BooleanBean) getBean(ctx, austin.austinBeans.BooleanBean.class, name);
    }

    /** The session's chosen object group. */
    public static austin.austinBeans.ObjectGroupBean getObgBean(AustinContext ctx) {
        return (austin.austinBeans.ObjectGroupBean) getBean(ctx, austin.austinBeans.ObjectGroupBean.class, "Access Control Group");
    }

    /** The session's type of object a task works on. */
    public static austin.austinBeans.ObjectTypeBean getObtBean(AustinContext ctx) {
        return (austin.austinBeans.ObjectTypeBean) getBean(ctx, austin.austinBeans.ObjectTypeBean.class, "Object Type");
    }

    /** The session's primary spec (of a new hierarchy or catalog). */
    public static austin.austinBeans.SpecBean getPkSpec(AustinContext ctx) {
        return getSpec(ctx, "Primary Spec");
    }

    /** The session's display attribute of a new hierarchy. */
    public static austin.austinBeans.SpecAttributeBean getSpecDisplayAttribute(AustinContext ctx) {
        return (austin.austinBeans.SpecAttributeBean) getBean(ctx, austin.austinBeans.SpecAttributeBean.class, "Display Attribute");
    }

    /** The session's path attribute of a new hierarchy. */
    public static austin.austinBeans.SpecAttributeBean getSpecPathAttribute(AustinContext ctx) {
        return (austin.austinBeans.SpecAttributeBean) getBean(ctx, austin.austinBeans.SpecAttributeBean.class, "Path Attribute");
    }

    /** The session's chosen version of an object. */
    public static austin.austinBeans.UniqueObjectVersionBean getUniqueObjectVersion(AustinContext ctx) {
        return (austin.austinBeans.UniqueObjectVersionBean) getBean(ctx, austin.austinBeans.UniqueObjectVersionBean.class, "Version");
    }

    // access: the role and the object (catalog, hierarchy) an access page works on

    /** The session's chosen role. */
    public static austin.austinBeans.RoleBean getRoleBean(AustinContext ctx) {
        return (austin.austinBeans.RoleBean) getBean(ctx, austin.austinBeans.RoleBean.class, "Role");
    }

    /** The session's chosen object (of the type of getObtBean). */
    public static austin.austinBeans.ObjectBean getObjectBean(AustinContext ctx) {
        return getObjectBean(ctx, "Object");
    }

    /** The session's chosen (or named) view of a catalog or hierarchy. */
    public static austin.austinBeans.CtgViewBean getCtgViewBean(AustinContext ctx) {
        return (austin.austinBeans.CtgViewBean) getBean(ctx, austin.austinBeans.CtgViewBean.class, "View");
    }

    /** The schedule being edited in the session (saved under SessionBeanEnum.SCHEDULE_ENUM), or null. */
    public static trigo_scheduler.common.Schedule getSchedule(AustinContext ctx) {
        return (trigo_scheduler.common.Schedule) ctx.getSessionContext().getFromSession(
            austin.enum_.gen.SessionBeanEnum.SCHEDULE_ENUM.db);
    }

    /** The session's script of a kind (ScriptTypeEnum number). */
    public static austin.austinBeans.ScriptBean getScriptBean(AustinContext ctx, int scriptType) {
        austin.austinBeans.ScriptBean bean = (austin.austinBeans.ScriptBean) getBean(ctx, austin.austinBeans.ScriptBean.class,
            "Script " + scriptType);
        // There is one bean per script type, under the name "Script <n>". Its type is set again on
        // every call.
        bean.setScriptType(scriptType);
        return bean;
    }

    /** The session's document of input parameters of a script. */
    public static austin.austinBeans.InputParamsDocBean getInputParamsDocBean(AustinContext ctx) {
        return (austin.austinBeans.InputParamsDocBean) getBean(ctx, austin.austinBeans.InputParamsDocBean.class, "Input Parameters");
    }

    /** The distribution the session is choosing (id -1 until one is chosen). */
    public static trigo_connectivity.common.Distribution getDistribution(AustinContext ctx) {
        synchronized (ctx.getSessionContext()) {
            Object d = ctx.getSessionContext().getFromSession("distribution");
            // Kept under the plain key distribution, outside the austinBean: keys.
            if (d == null) {
                d = new trigo_connectivity.common.Distribution();
                ctx.getSessionContext().saveIntoSession("distribution", d);
            }
            return (trigo_connectivity.common.Distribution) d;
        }
    }

    // imports: the choices of a new feed and of a data source

    /** The session's data source, started for the company on first use. */
    public static austin.austinBeans.DataSourceBean getDataSource(AustinContext ctx) {
        austin.austinBeans.DataSourceBean bean = (austin.austinBeans.DataSourceBean) getBean(ctx, austin.austinBeans.DataSourceBean.class,
            "Data Source");
        // init runs with the company of the current context, and only while the bean reports that
        // it is not initialized.
        if (!bean.isInitialized()) bean.init(ctx, ctx.getCompanyId());
        return bean;
    }

    public static austin.austinBeans.DataFeedBean getDataFeed(AustinContext ctx) {
        return (austin.austinBeans.DataFeedBean) getBean(ctx, austin.austinBeans.DataFeedBean.class, "Import");
    }

    /** The file spec of the feed being made. */
    public static austin.austinBeans.SpecBean getFileSpec(AustinContext ctx) {
        return getSpec(ctx, "File Spec");
    }

    // catalogs and items

    /** The session's catalog being worked on; until one is chosen, that of the items it lists (cat_item_list takes it from ctg_id). */
    public static austin.austinBeans.CatalogBean getCtg(AustinContext ctx) {
        // This is the same bean as getCtg(ctx, "Catalog").
        austin.austinBeans.CatalogBean bean = getCtg(ctx, "Catalog");
        if (!bean.isSet() && getSelectionBean(ctx).isSet()) bean.setBean(getSelectionBean(ctx).getBean().getCatalog());
        return bean;
    }

    public static austin.austinBeans.WorkflowStepObjectBean getWorkflowStepObjectBean(AustinContext ctx) {
        return (austin.austinBeans.WorkflowStepObjectBean) getBean(ctx, austin.austinBeans.WorkflowStepObjectBean.class, "Workflow Step");
    }

    /**
     * The session's spec map from a file spec to a catalog; a map whose ends are no longer the
     * chosen spec and catalog is forgotten.
     */
    public static austin.austinBeans.MapBean getSpecMap(AustinContext ctx, austin.austinBeans.SpecBean spec, austin.austinBeans.CatalogBean ctg) {
        austin.austinBeans.MapBean bean = (austin.austinBeans.MapBean) getBean(ctx, austin.austinBeans.MapBean.class, "Spec Map");
        trigo_content.interfaces.ISpecMap map = bean.getMap();
        // The map is kept only if spec and ctg are set, its source id equals the spec's id, and
        // its destination's spec id equals the catalog's spec id. The isSet checks come first, so
        // getSpecId and getBean are never reached on an unset bean.
        if (map != null && (!spec.isSet() || !ctg.isSet() || ((trigo_element.interfaces.IUnique) map.getSrcObject()).getId() != spec.getSpecId()
            || map.getDstObject().getSpec().getId() != ctg.getBean().getSpec().getId())) {
            bean.clear();
        }
        return bean;
    }

    /** The character set the feed's file is read in. */
    public static austin.austinBeans.NameValuePairBean getFeedCharset(AustinContext ctx) {
        return (austin.austinBeans.NameValuePairBean) getBean(ctx, austin.austinBeans.NameValuePairBean.class, "Character Set");
    }

    public static austin.austinBeans.ZipPathBean getZipPathBean(AustinContext ctx) {
        return (austin.austinBeans.ZipPathBean) getBean(ctx, austin.austinBeans.ZipPathBean.class, "Unzip Into");
    }

    /** The session's selection of items being listed. */
    public static austin.austinBeans.SelectionBean getSelectionBean(AustinContext ctx) {
        return (austin.austinBeans.SelectionBean) getBean(ctx, austin.austinBeans.SelectionBean.class, "Selection");
    }

    /** The session's kind of search (basic or aggregate). */
    public static austin.austinBeans.SearchBean getSearch(AustinContext ctx) {
        return (austin.austinBeans.SearchBean) getBean(ctx, austin.austinBeans.SearchBean.class, "Search Type");
    }

    /** The session's yes or no of a search ("Show Lookup Attributes"). */
    public static austin.austinBeans.BooleanBean getBooleanBean(AustinContext ctx) {
        // This is the same bean as getBooleanBean(ctx, "Show Lookup Attributes").
        return getBooleanBean(ctx, "Show Lookup Attributes");
    }

    /** The session's search parameters, of the kind of search and the catalog chosen. */
    public static austin.austinBeans.SearchParametersBean getSearchParametersBean(AustinContext ctx, austin.austinBeans.SearchBean search,
            austin.austinBeans.CatalogBean catalog) {
        austin.austinBeans.SearchParametersBean bean = (austin.austinBeans.SearchParametersBean)
            getBean(ctx, austin.austinBeans.SearchParametersBean.class, "Search Parameters");
        // The catalog is set again on every call, to the one passed this time.
        bean.setCatalogBean(catalog);
        return bean;
    }

    // exports: the choices of a new export of a catalog (to a file or into a catalog)

    /** The destination spec of the export being made. */
    public static austin.austinBeans.SpecBean getMktSpec(AustinContext ctx) {
        // This is the same bean as getSpec(ctx, "destination").
        return getSpec(ctx, "destination");
    }

    /** The session's version of the catalog being worked on. */
    public static austin.austinBeans.CatalogVersionBean getCtgVer(AustinContext ctx) {
        return getCtgVer(ctx, "Version");
    }

    /** The session's version of a catalog of the name ("two": the older version of a comparison). */
    public static austin.austinBeans.CatalogVersionBean getCtgVer(AustinContext ctx, String name) {
        return (austin.austinBeans.CatalogVersionBean) getBean(ctx, austin.austinBeans.CatalogVersionBean.class, name);
    }

    /** The kinds of differences of items chosen. */
    public static austin.austinBeans.DiffTypeBean getDiffType(AustinContext ctx) {
        return (austin.austinBeans.DiffTypeBean) getBean(ctx, austin.austinBeans.DiffTypeBean.class, "Differences");
    }

    /** The kind of the export of a catalog being made. */
    public static austin.austinBeans.SyndicationTypeBean getSynType(AustinContext ctx) {
        return (austin.austinBeans.SyndicationTypeBean) getBean(ctx, austin.austinBeans.SyndicationTypeBean.class, "Export Type");
    }

    /** The kind of the export of a catalog into a catalog being made. */
    public static austin.austinBeans.CatalogCatalogExportTypeBean getExportType(AustinContext ctx) {
        return (austin.austinBeans.CatalogCatalogExportTypeBean) getBean(ctx, austin.austinBeans.CatalogCatalogExportTypeBean.class,
            "Catalog Export Type");
    }

    // lookup tables

    /** The choices of the lookup table being made. */
    public static austin.austinBeans.LookupTableBean getLookupTableBean(AustinContext ctx) {
        return (austin.austinBeans.LookupTableBean) getBean(ctx, austin.austinBeans.LookupTableBean.class, "Lookup Table");
    }

    /**
     * The session's spec map from a catalog to a destination spec; a map whose ends are no longer
     * the chosen catalog and spec is forgotten.
     */
    public static austin.austinBeans.MapBean getSpecMap(AustinContext ctx, austin.austinBeans.CatalogBean ctg, austin.austinBeans.SpecBean spec) {
        // An unset spec passes -1 in place of a destination id.
        return exportMap(ctx, "Export Map", ctg, spec.isSet() ? spec.getSpecId() : -1);
    }

    /** The session's spec map from a catalog to another; forgotten when its ends are no longer those chosen. */
    public static austin.austinBeans.MapBean getSpecMap(AustinContext ctx, austin.austinBeans.CatalogBean src, austin.austinBeans.CatalogBean dst) {
        return exportMap(ctx, "Catalog Export Map", src, dst.isSet() ? dst.getBean().getId() : -1);
    }

    /**
     * Both getSpecMap overloads with a catalog source use this under different names, so their
     * maps never replace each other.
     */
    private static austin.austinBeans.MapBean exportMap(AustinContext ctx, String name, austin.austinBeans.CatalogBean src, int dstId) {
        austin.austinBeans.MapBean bean = (austin.austinBeans.MapBean) getBean(ctx, austin.austinBeans.MapBean.class, name);
        trigo_content.interfaces.ISpecMap map = bean.getMap();
        // The map is cleared when the source catalog is unset or the destination id differs. It is
        // also cleared when the map's source is neither the catalog nor the catalog's spec; either
        // one may be the source.
        if (map != null && (!src.isSet() || ((trigo_element.interfaces.IUnique) map.getDstObject()).getId() != dstId
            || (((trigo_element.interfaces.IUnique) map.getSrcObject()).getId() != src.getBean().getId()
                && ((trigo_element.interfaces.IUnique) map.getSrcObject()).getId() != src.getBean().getSpec().getId()))) {
            bean.clear();
        }
        return bean;
    }
}
