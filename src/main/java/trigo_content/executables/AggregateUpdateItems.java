package trigo_content.executables;

import austin.context.AustinContext;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.ScriptContextEnum;
import austin.error.AustinException;
import austin.interpreter.engine.Script;
import austin.interpreter.util.ScriptUtils;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import trigo_content.common.ItemSet;
import trigo_content.interfaces.ICatalog;
import trigo_docstore.interfaces.IDoc;
import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.interfaces.IExecutable;

/**
 * The mass update of the items a selection (sel_id) picks of a catalog (catalog_id): the script
 * (scriptPath) walks through them (items, with ctg and the params of params_path) and changes
 * them; then the items it changed are written, those it made invalid are not (their errors go to
 * the run's debug output).
 */
public class AggregateUpdateItems implements IExecutable {

    public String execute(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception {
        // The transaction is opened before any read, so the script's changes and the save below
        // share it.
        ctx.getDBContext().useTransaction();
        // A missing or non-numeric parameter becomes -1 here, and the same holds for sel_id.
        ICatalog catalog = ctx.getCatalogMgr().getCatalogById(StringUtils.checkInt(job.getParam("catalog_id"), -1));
        ItemSet items = (ItemSet) ctx.getCatalogMgr().getSelection(ctx, catalog, StringUtils.checkInt(job.getParam("sel_id"), -1)).getItemSet(false);
        String path = job.getParam("scriptPath");
        IDoc doc = ctx.getDocStoreMgr().get(path, false);
        if (doc == null) throw new AustinException("There is no script " + path);
        Map<String, Object> vars = new HashMap<String, Object>();
        // The params document is read first. The entries put below replace any same-named params.
        ScriptUtils.readParamsDoc(ctx, StringUtils.checkString(job.getParam("params_path"), null), vars);
        vars.put(ScriptContextEnum.CTX_ENUM.db, ctx);
        vars.put(ScriptContextEnum.CTG_ENUM.db, catalog);
        // The script receives the items as a one-element array of item sets.
        vars.put(ScriptContextEnum.ITEMS_ENUM.db, new ItemSet[] {items});
        vars.put(ScriptContextEnum.ERR_ENUM.db, run.getDebugWriter());
        run.debug("Running " + path + " on " + items.size() + " items of " + catalog.getName());
        // The doc attribute "true" selects the JSP-like form of the script. Any other value, or
        // none, selects the plain form.
        Script.getScript(ctx, doc.getContentReader(), "true".equals(doc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db))).run(ctx, path, vars);
        List errors = new ArrayList();
        // Only after the script has run are the items saved. The invalid ones are not written, and
        // their errors are collected in the list.
        int written = items.save(errors);
        for (Object e : errors) run.debug(String.valueOf(e));
        // For example, this returns "12 items of X updated, 2 errors", with no error part when the
        // list is empty.
        return written + " items of " + catalog.getName() + " updated" + (errors.isEmpty() ? "" : ", " + errors.size() + " errors");
    }
}
