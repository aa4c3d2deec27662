package austin.appsvr;

import austin.db.Database;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.servlet.jsp.JspFactory;

import org.apache.catalina.Context;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.session.StandardManager;
import org.apache.catalina.startup.Tomcat;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspFactoryImpl;

/**
 * Starts the application: the database, then an embedded Tomcat on the configured port that serves
 * the static web root and each page class at /<folder>/<page>.jsp.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        // Port from the configuration, 8080 as checkInt's fallback; await blocks until the server
        // is told to shut down, keeping the process alive.
        Tomcat tomcat = start(StringUtils.checkInt(Configuration.getValue("port"), 8080));
        System.out.println("Acme Product Center is up on http://localhost:" + port(tomcat) + "/");
        tomcat.getServer().await();
    }

    /**
     * The port actually bound, so a start on port 0 reports the free port chosen; meaningful once
     * started.
     */
    public static int port(Tomcat tomcat) {
        return tomcat.getConnector().getLocalPort();
    }

    /** Starts the application on a port; 0 takes a free one. */
    public static Tomcat start(int port) throws Exception {
        // The database and event processor are set up before any page can be requested.
        Database.init();
        austin.event.EventProcessor.init();
        // Pages are compiled JSP classes; Jasper's factory must be set before any of them runs.
        JspFactory.setDefaultFactory(new JspFactoryImpl());

        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(new File(Const.TOP, "tomcat").getAbsolutePath());
        tomcat.setPort(port);
        // Creates the connector on the port set above; without it the embedded server would not
        // listen.
        tomcat.getConnector();

        File webRoot = new File(System.getProperty("austin.home", "."), "src/main/webapp");
        Context context = tomcat.addContext("", webRoot.getAbsolutePath());
        // Page classes resolve through the application's own class loader, alongside the framework
        // classes.
        context.setParentClassLoader(Main.class.getClassLoader());
        StandardManager manager = new StandardManager();
        // A null pathname keeps sessions from being saved to disk at stop and restored at start.
        manager.setPathname(null);
        context.setManager(manager);
        // the companies' files of the suppliers folder of the data folder are served at /suppliers (austin.util.FileUtils)
        File supplierDir = new File(Const.TOP, "suppliers");
        // The folder must exist before it is mounted as a resource set, even on a fresh data
        // folder.
        supplierDir.mkdirs();
        org.apache.catalina.WebResourceRoot resources = new org.apache.catalina.webresources.StandardRoot(context);
        // Pre-resources take precedence over the web root for paths under /suppliers.
        resources.addPreResources(new org.apache.catalina.webresources.DirResourceSet(resources, "/suppliers",
            supplierDir.getAbsolutePath(), "/"));
        // the lexicons of the spelling dialog (trigo_services.spell.SpellService) are served at /spell/lexicons
        File lexiconDir = trigo_services.spell.SpellService.getLexiconDir();
        lexiconDir.mkdirs();
        // an English lexicon (Debian's word list, shipped in src/main/resources/spell) is laid there at the first start
        File english = new File(lexiconDir, "English" + trigo_services.spell.SpellService.EXTENSION);
        // Copied only when missing, so an edited lexicon is never overwritten.
        if (!english.exists()) {
            try (java.io.InputStream in = Main.class.getResourceAsStream("/spell/English.lex")) {
                Files.copy(in, english.toPath());
            }
        }
        resources.addPreResources(new org.apache.catalina.webresources.DirResourceSet(resources, "/spell/lexicons",
            lexiconDir.getAbsolutePath(), "/"));
        context.setResources(resources);
        // Request bodies without a charset are read as UTF-8 instead of the servlet default
        // ISO-8859-1.
        context.setRequestCharacterEncoding("UTF-8");
        // Embedded Tomcat has no default web.xml; without these mappings static files get no
        // content type.
        Tomcat.addDefaultMimeTypeMappings(context);
        context.addWelcomeFile("index.html");
        // a static page a page forwards to (the login's answer, utils/trigoApplication.html) is sent whole: its reload
        // re-posts the page with the static page's ETag, which a POST would otherwise be refused with (412)
        Tomcat.addServlet(context, "default", new DefaultServlet() {
            protected boolean checkIfHeaders(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response,
                    org.apache.catalina.WebResource resource) throws IOException {
                return request.getDispatcherType() == javax.servlet.DispatcherType.FORWARD || super.checkIfHeaders(request, response, resource);
            }
        });
        // '/' makes this the fallback for any path no other mapping claims.
        context.addServletMappingDecoded("/", "default");

        Tomcat.addServlet(context, "docStoreService", new trigo_docstore.common.DocStoreService());
        context.addServletMappingDecoded("/modules/docStoreExplorer.jsp", "docStoreService");
        Tomcat.addServlet(context, "leftPaneWindows", new austin.per.modules.LeftPaneWindows());
        context.addServletMappingDecoded("/modules/leftPaneWindows", "leftPaneWindows");
        Tomcat.addServlet(context, "catalogExplorerServer", new trigo_content.common.CatalogExplorerServer());
        context.addServletMappingDecoded("/trigo_content/catalogExplorerServer.jsp", "catalogExplorerServer");
        // Both URLs go to the same servlet instance.
        context.addServletMappingDecoded("/utils/delete.jsp", "catalogExplorerServer");
        // the database connections a request took are given back when it ends, whatever the page did
        ((org.apache.catalina.core.StandardContext) context).addApplicationEventListener(new javax.servlet.ServletRequestListener() {
            public void requestDestroyed(javax.servlet.ServletRequestEvent e) {
                austin.context.common.DBContext.cleanUpThread();
            }
        });
        // Each page class is its own servlet, named by its class name and mapped by its package
        // path: pages.login becomes /pages/login.jsp.
        for (String page : findPages()) {
            Tomcat.addServlet(context, page, page);
            context.addServletMappingDecoded("/" + page.replace('.', '/') + ".jsp", page);
        }
        tomcat.start();
        trigo_admin.common.RootAdmin.register(new AppServerService(tomcat));
        austin.logger.Logger.getLogger("appsvr").info("started on port " + port(tomcat));
        // The scheduler starts only once the server is up and registered.
        trigo_scheduler.common.Scheduler.init();
        return tomcat;
    }

    /** The names of the page classes: the servlets outside the framework's packages. */
    static List<String> findPages() throws IOException, URISyntaxException, ClassNotFoundException {
        List<String> names = new ArrayList<String>();
        // The jar or classes folder holding this class; pages are looked for only there.
        URL location = Main.class.getProtectionDomain().getCodeSource().getLocation();
        if (location.getPath().endsWith(".jar")) {
            try (JarFile jar = ((JarURLConnection) new URL("jar:" + location + "!/").openConnection()).getJarFile()) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    names.add(e.nextElement().getName());
                }
            }
        } else {
            // Walking a folder also yields its root (empty name) and subfolders; the filter below
            // drops them since they do not end in .class.
            Path root = Paths.get(location.toURI());
            try (Stream<Path> files = Files.walk(root)) {
                // Separators become '/' so names have the jar form on every OS.
                files.forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
            }
        }
        List<String> pages = new ArrayList<String>();
        for (String name : names) {
            // Inner and anonymous classes ('$') and the framework's packages are never pages.
            if (!name.endsWith(".class") || name.indexOf('$') >= 0 || name.startsWith("austin/") || name.startsWith("trigo_")) {
                continue;
            }
            // Drops ".class" (6 chars): pages/login.class becomes pages.login.
            String className = name.substring(0, name.length() - 6).replace('/', '.');
            // false: the class is not initialized, so checking it runs none of its static code.
            if (HttpJspBase.class.isAssignableFrom(Class.forName(className, false, Main.class.getClassLoader()))) {
                pages.add(className);
            }
        }
        return pages;
    }
}
