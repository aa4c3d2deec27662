/*
 * Drives the spec pages over HTTP as the logged-in administrator. buildSpec posts the wizard and
 * editor steps to TREE in a fixed order and then reads the new spec's id from the spec list. The
 * tests use that id to view the spec, export it, delete it and import it again, to build a second
 * spec from its XML schema, and to look at the spec cache. export and the schema test read the
 * files the export pages write under the folder named by the data_dir system property, and upload
 * sends XML or XSD text to the import page as a multipart form.
 */
package austin.specs;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The spec pages: the wizard and editor, the list of specs, export and import. */
class SpecPagesTest extends WebTest {

    /**
     * Every wizard and editor step of buildSpec, and the view and delete steps of the tests, go to
     * this one page and differ only in their "doit" value and fields.
     */
    private static final String TREE = "/cyvaro/spec_tree.jsp";

    /** Builds a primary spec with a required "sku" and a "color" through the wizard and the editor; returns its id. */
    private String buildSpec(String name) throws Exception {
        // The wizard steps carry sequence numbers 1 and 2, so the type is chosen before the name
        // and both are posted after "new".
        post(TREE, "doit", "new");
        post(TREE, "doit", "select_selectspectype", "sequence", "1", "sb_selectspectype", "PRIMARY_SPEC");
        post(TREE, "doit", "select_selectspecname", "sequence", "2", "spec_name", name);
        // The first new_node adds a node that later steps address as name + "/New_Node", so it
        // comes before add_attr and before the second new_node.
        post(TREE, "doit", "new_node", "node_path", name, "spec_form", "1", "detail_path", name);
        post(TREE, "doit", "add_attr", "node_path", name + "/New_Node", "node_attr_name", "MIN_OCCURRENCE", "spec_form", "1",
            "detail_path", name + "/New_Node", "node_name", "sku");
        post(TREE, "doit", "new_node", "node_path", name, "spec_form", "1", "detail_path", name + "/sku", "node_name", "sku",
            "facet_MIN_OCCURRENCE", "1", "facet_TYPE", "STRING");
        String saved = post(TREE, "doit", "save_spec", "spec_form", "1", "detail_path", name + "/New_Node", "node_name", "color",
            "facet_TYPE", "NUMBER", "spec_name", name).body();
        // The saved page is passed as the failure message, so a failed save shows what the server
        // answered.
        assertTrue(saved.contains("Spec " + name + " saved"), saved);
        // The name goes into the pattern unescaped, which suits the plain letter names used here;
        // a list entry "value='42'>Shirt<" yields the id "42".
        Matcher m = Pattern.compile("value='(\\d+)'>" + name + "<").matcher(get("/cyvaro/view_spec.jsp").body());
        assertTrue(m.find(), "the spec is listed");
        return m.group(1);
    }

    private String export(String id) throws Exception {
        assertTrue(get("/cyvaro/impexp_spec.jsp?doit=exportXML&spec_ids=" + id).body().contains("XML for Spec written to"));
        File dir = new File(System.getProperty("data_dir"), "docstore/public_html/tmp_files/specs_xml");
        // The filter keeps names that begin with the id and an underscore, so id 4 matches
        // "4_Pants" but not "42_Pants"; only the first match is read, and no match fails at index
        // 0.
        return new String(Files.readAllBytes(dir.listFiles((d, n) -> n.startsWith(id + "_"))[0].toPath()), StandardCharsets.UTF_8);
    }

    private String upload(String xml, String... fields) throws Exception {
        // The boundary changes with each call through nanoTime, so it is unlikely to occur inside
        // the XML it frames.
        String b = "----specs" + System.nanoTime();
        StringBuilder body = new StringBuilder();
        // fields holds name and value pairs, so i steps by two; an odd count reads past the end
        // and throws.
        for (int i = 0; i < fields.length; i += 2) {
            body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n")
                .append(fields[i + 1]).append("\r\n");
        }
        // The file part comes last, under the field name "file", and the closing boundary ends
        // with "--" to mark the end of the form.
        body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"spec.xml\"\r\n")
            .append("Content-Type: text/xml\r\n\r\n").append(xml).append("\r\n--").append(b).append("--\r\n");
        return client.send(HttpRequest.newBuilder(URI.create(base() + "/cyvaro/import_spec.jsp"))
            .header("Content-Type", "multipart/form-data; boundary=" + b)
            .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void specIsBuiltListedShownAndItsEmptyNameRefused() throws Exception {
        login();
        post(TREE, "doit", "new");
        post(TREE, "doit", "select_selectspectype", "sequence", "1", "sb_selectspectype", "PRIMARY_SPEC");
        // A name of one space is refused with the same message as a missing name.
        assertTrue(post(TREE, "doit", "select_selectspecname", "sequence", "2", "spec_name", " ").body()
            .contains("Please enter a name for the spec"));
        String id = buildSpec("Shirt");
        String shown = post(TREE, "doit", "view", "specid", id).body();
        // The required image follows sku because buildSpec gave it MIN_OCCURRENCE 1.
        assertTrue(shown.contains(">sku</a> <img src='/locales/en_US/images/newlook/node_attrib_required.gif' alt='Required'"), shown);
        assertTrue(shown.contains(">color</a></td><td>Number"));
        // An editable name field holding 'Shirt' would mean the spec opened for editing rather
        // than for viewing.
        assertFalse(shown.contains("name=spec_name size=40 maxlength=256 value='Shirt'>"), "shown read-only");
    }

    @Test
    void specIsExportedAndImportedBackTheSame() throws Exception {
        login();
        String id = buildSpec("Pants");
        String xml = export(id);
        // The export is checked for the sku node before the spec is deleted, so a broken export
        // fails here and not later in the import.
        assertTrue(xml.contains("<node path=\"Pants/sku\" type=\"TYPE\">"), xml);
        post(TREE, "doit", "view", "specid", id);
        // The delete is posted only after the spec has been opened with view and readonly has been
        // set to false.
        post(TREE, "readonly", "false", "specid", id);
        assertTrue(post(TREE, "doit", "delete_spec", "node_path", "").body().contains("Spec Pants deleted"));
        assertTrue(upload(xml, "doit", "import", "filetype", "xml").contains("Spec was uploaded completely"));
        Matcher m = Pattern.compile("value='(\\d+)'>Pants<").matcher(get("/cyvaro/view_spec.jsp").body());
        assertTrue(m.find());
        // The spec imported from the export must export to exactly the same text, although it is
        // read back under a new id.
        assertEquals(xml, export(m.group(1)));
        // A second import of the same XML is refused because a spec named Pants now exists.
        assertTrue(upload(xml, "doit", "import", "filetype", "xml").contains("A spec named Pants exists already"));
    }

    @Test
    void xmlSchemaOfASpecBuildsANamedSpec() throws Exception {
        login();
        String id = buildSpec("Coat");
        assertTrue(get("/cyvaro/impexp_spec.jsp?doit=exportXSD&spec_ids=" + id).body().contains("XSD for Spec written to"));
        // The XSD export is read from a file named by the id, an underscore and the spec name,
        // with no extension, such as "42_Coat".
        String xsd = new String(Files.readAllBytes(new File(System.getProperty("data_dir"),
            "docstore/public_html/tmp_files/specs_xml/" + id + "_Coat").toPath()), StandardCharsets.UTF_8);
        assertTrue(xsd.contains("<xs:element maxOccurs=\"1\" minOccurs=\"1\" name=\"sku\">"), xsd);
        // An XSD import needs a spec name, so an empty one is refused before anything is built.
        assertTrue(upload(xsd, "doit", "import", "filetype", "xsd", "specname", "").contains("Please give the name of the spec"));
        // The schema is imported as a FILE_SPEC named CoatFile, with sku as its primary key path.
        assertTrue(upload(xsd, "doit", "import", "filetype", "xsd", "specname", "CoatFile", "spectype", "FILE_SPEC",
            "primary_key_path", "sku").contains("Spec was uploaded completely"));
        assertTrue(get("/cyvaro/view_spec.jsp").body().contains(">CoatFile<"));
    }

    @Test
    void specCacheShowsTheSpecsReadAndIsFlushed() throws Exception {
        login();
        String id = buildSpec("Scarf");
        // The spec is viewed first so that it has been read before the cache page is asked for it.
        post(TREE, "doit", "view", "specid", id);
        String cache = post("/beldatra/spec_cache.jsp", "cache_type", "SPEC").body();
        assertTrue(cache.contains("<td>Scarf</td>"), cache);
        // After the flush the SPEC cache reports 0 objects.
        assertTrue(post("/beldatra/spec_cache.jsp", "cache_type", "SPEC", "doit", "flush_cache").body().contains("Objects in cache: <b>0</b>"));
        // The ROLE cache still lists Admin after the SPEC cache is flushed.
        assertTrue(post("/beldatra/spec_cache.jsp", "cache_type", "ROLE").body().contains("<td>Admin</td>"));
    }
}
