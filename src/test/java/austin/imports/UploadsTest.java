/*
 * Exercises the image uploader and the environment import over HTTP. Images come either from a URL
 * on this same server or from a multipart file upload into the images subfolder, and each is
 * fetched back from the company's file path to prove it was stored; a non-image file is refused.
 * An environment zip built in memory is uploaded, its scheduled job is awaited through finished,
 * and the trigger script it held is then run through the invoker.
 */
package austin.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Uploads: an image taken from a URL (a static file of this server) or from the user's machine
 * into the company's files (a file of another type is refused); a company environment (a zip of documents) imported by a job.
 */
class UploadsTest extends ImportsWebTest {

    @Test
    void anImageIsUploadedFromAUrlAndFromAFile() throws Exception {
        login();
        String page = "/selletec/image_uploader.jsp";
        // The URL points back at a static GIF served by the same server, so the test needs no
        // outside network.
        assertTrue(post(page, "doit", "upload", "upload_type", "url", "url", base() + "/locales/en_US/images/blank.gif", "subdir", "images/")
            .body().contains("Image 'blank.gif' uploaded successfully"));
        assertEquals(200, get("/suppliers/1/images/blank.gif").statusCode());
        // A URL that serves no such file is refused.
        assertTrue(post(page, "doit", "upload", "upload_type", "url", "url", base() + "/nothing-here.gif").body().contains("Invalid URL provided"));
        assertTrue(upload(page, "logo.png", "PNG".getBytes("UTF-8"), "doit", "upload", "upload_type", "file", "subdir", "images")
            .contains("Image 'logo.png' uploaded successfully"));
        // The stored file is read back and must hold exactly the three bytes that were sent.
        assertEquals("PNG", get("/suppliers/1/images/logo.png").body());
        // The same form fields with an .html file are refused.
        assertTrue(upload(page, "page.html", "<p>".getBytes("UTF-8"), "doit", "upload", "upload_type", "file", "subdir", "images")
            .contains("Not an image file"));
    }

    @Test
    void anEnvironmentIsImportedByAJob() throws Exception {
        login();
        assertTrue(get("/velreto/import_env_main.jsp").body().contains("enctype='multipart/form-data'"));
        // Builds a one-entry zip in memory; closing the ZipOutputStream at the end of the try
        // block finishes the archive, so toByteArray is read only after that.
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(zip)) {
            z.putNextEntry(new java.util.zip.ZipEntry("scripts/triggers/hello.js"));
            z.write("out.write('hello');".getBytes("UTF-8"));
        }
        String answer = upload("/velreto/fetch_execute.jsp", "env.zip", zip.toByteArray(), "doit", "upload_file");
        assertTrue(answer.contains("The import of the environment env.zip"), text(answer));
        // The schedule id is taken from the answer and handed to finished, and the resulting page
        // is flattened to text.
        String run = text(finished(find("sch_id=(\\d+)", answer)));
        assertTrue(run.contains("1 documents of /upload/1/") && run.contains("env.zip were imported."), run);
        // The import put hello.js under scripts/triggers, so the invoker can now run it by name.
        assertTrue(get("/utils/invoker.jsp?script=hello.js&company_code=acme").body().contains("hello"));
    }
}
