package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.error.AustinException;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import trigo_docstore.common.DocStoreMgr;
import trigo_docstore.interfaces.IDoc;
import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.interfaces.IExecutable;

/**
 * Imports the environment of a company (ExecutableEnum IMPORTCOMPANYENV): a zip of the document
 * store (doc_store_path) whose entries are documents (scripts, their parameters, specs in XML...)
 * put at their paths, each replacing the document there. The return value counts them.
 */
public class ImportEnvExecutable implements IExecutable {

    /**
     * Reads the zip named by the job's doc_store_path and writes each file entry into the document
     * store at its own path. Returns a line giving how many documents were imported.
     */
    public String execute(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception {
        String path = job.getParam("doc_store_path");
        // A missing doc_store_path gives the same error as a path with no document.
        IDoc zip = path == null ? null : ctx.getDocStoreMgr().get(path, false);
        if (zip == null) throw new AustinException("There is no environment to import at " + path);
        int n = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(DocStoreMgr.getRoot(), zip.getPath())))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                // Folder entries are skipped and not counted.
                if (e.isDirectory()) continue;
                // On a stop request the remaining entries are left unimported, and the count
                // covers only those written.
                if (run.isStopRequested()) break;
                // Backslashes become slashes and leading slashes are dropped before one "/" is
                // added; "\scripts\a.js" and "//scripts/a.js" both become "/scripts/a.js".
                String doc = "/" + e.getName().replace('\\', '/').replaceAll("^/+", "");
                run.debug("Importing " + doc);
                // setContent may close the stream it gets, and closing the zip stream would end
                // the whole loop, so close is made to do nothing.
                ctx.getDocStoreMgr().create(doc, false).setContent(new java.io.FilterInputStream(in) {
                    public void close() {
                        // the entry ends, the zip goes on
                    }
                });
                n++;
            }
        }
        return n + " documents of " + path + " were imported.";
    }
}
