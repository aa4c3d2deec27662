package trigo_connectivity.staging;

import austin.austinBeans.DataSourceBean;
import austin.context.AustinContext;
import austin.enum_.gen.DataSourceEnum;
import austin.enum_.gen.DataSourceTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenDocStaStagingArea;
import austin.gendb.GenDocStaStagingAreaTable;
import austin.gendb.GenTable;

import java.io.File;

import trigo_docstore.common.DocStoreMgr;

/**
 * A staging area of the company: a folder of the document store where files are put to be
 * imported, and a data source (of the same name) feeds take them from.
 */
public class StagingArea {

    private final AustinContext ctx;
    private final String name;

    public StagingArea(AustinContext ctx, String name) {
        this.ctx = ctx;
        // A null name becomes "" and names are trimmed, so commit's empty check also catches blank
        // names.
        this.name = name == null ? "" : name.trim();
    }

    public String getName() {
        return name;
    }

    /** The folder of the document store holding the area's files (ending with "/"). */
    public String getDocStorePath() {
        return getDocStorePath(ctx.getCompanyId(), name);
    }

    public static String getDocStorePath(int companyId, String name) {
        // Company 3 and name "in" give "/staging_areas/3/in/".
        return "/staging_areas/" + companyId + "/" + name + "/";
    }

    /** Stores the new staging area: its row, its folder and its data source. */
    public void commit() throws Exception {
        if (name.length() == 0) throw new AustinException("A staging area needs a name.");
        // Staging area names are unique within a company.
        if (GenDocStaStagingAreaTable.getByName(ctx, ctx.getCompanyId(), name) != null) {
            throw new AustinException("There is a staging area named " + name + " already.");
        }
        GenDocStaStagingArea row = new GenDocStaStagingArea();
        row.setId(GenTable.nextId(ctx));
        row.setCompanyId(ctx.getCompanyId());
        row.setName(name);
        GenDocStaStagingAreaTable.insert(ctx, row);
        // The data source takes the area's name and points at its folder, from which feeds read.
        DataSourceBean source = new DataSourceBean(ctx, ctx.getCompanyId());
        source.set(DataSourceEnum.SOURCE_NAME_ENUM.db, name);
        source.set(DataSourceEnum.SOURCE_TYPE_ENUM.db, DataSourceTypeEnum.STAGING_AREA_ENUM.db);
        source.set(DataSourceEnum.DOC_STORE_PATH_ENUM.db, getDocStorePath());
        source.insert();
        // The folder is made last, along with any missing parents; one that exists already is left
        // as it is.
        new File(DocStoreMgr.getRoot(), getDocStorePath()).mkdirs();
    }
}
