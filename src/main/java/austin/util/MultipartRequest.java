package austin.util;

import austin.context.AustinContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A "multipart/form-data" request: its fields are read as parameters and its files are saved in a
 * folder (under the data folder when the folder given is relative or none), named by getFile.
 */
public class MultipartRequest extends HttpServletRequestWrapper {

    private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();
    private final Map<String, String> contentTypes = new LinkedHashMap<String, String>();
    private final Map<String, String> displayNames = new LinkedHashMap<String, String>();

    /** A request whose files are saved under names of their own (made unique) in the folder. */
    public MultipartRequest(HttpServletRequest request, AustinContext ctx, String dir) throws Exception {
        this(request, ctx, dir, false);
    }

    public MultipartRequest(HttpServletRequest request, AustinContext ctx, String dir, boolean keepFileNames) throws Exception {
        super(request);
        // With no folder given, files go into tmp under Const.TOP.
        File folder = dir == null || dir.length() == 0 ? new File(Const.TOP, "tmp") : new File(dir);
        if (!folder.isAbsolute()) folder = new File(Const.TOP, dir);
        folder.mkdirs();
        String type = request.getContentType();
        // Takes the text after boundary=, with quotes removed, and adds the two dashes every
        // delimiter line starts with: boundary="abc" gives --abc.
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] body = readAll(request.getInputStream());
        Charset latin = Charset.forName("ISO-8859-1");
        // ISO-8859-1 maps each byte to exactly one char, so indexes in text are byte offsets in
        // body and content can be copied from the raw bytes.
        String text = new String(body, latin);
        int pos = text.indexOf(boundary);
        while (pos >= 0) {
            // A part's headers end at the first blank line after its delimiter.
            int start = text.indexOf("\r\n\r\n", pos);
            // The CRLF before the next delimiter belongs to that delimiter, not to this part's
            // content.
            int next = text.indexOf("\r\n" + boundary, start);
            // The closing --boundary-- line has no blank line after it, so it ends the loop, as
            // does a body that is cut short.
            if (start < 0 || next < 0) break;
            // The headers are decoded again from their bytes in Const.CHARSET_VALUE, so field and
            // file names outside Latin-1 come through.
            String head = new String(text.substring(pos, start).getBytes(latin), Charset.forName(Const.CHARSET_VALUE));
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            // Content runs from just after the four header-ending bytes up to that CRLF: start 100
            // and next 110 give 6 bytes copied from offset 104.
            byte[] content = new byte[next - start - 4];
            System.arraycopy(body, start + 4, content, 0, content.length);
            if (fileName != null && fileName.length() > 0) {
                // Backslashes become slashes first, so a Windows path sent by a browser also loses
                // its folders and only the last name is kept.
                String base = new File(fileName.replace('\\', '/')).getName();
                // A kept name overwrites any file of that name in the folder; otherwise
                // createTempFile makes a new name from upload, a unique number, _ and the base
                // name.
                File f = keepFileNames ? new File(folder, base) : File.createTempFile("upload", "_" + base, folder);
                try (FileOutputStream out = new FileOutputStream(f)) {
                    out.write(content);
                }
                // If one file input brings several files, only the last is kept in the maps,
                // although every file is written.
                files.put(name, f);
                displayNames.put(name, fileName);
                int ct = head.toLowerCase().indexOf("content-type:");
                // Only the type token is kept: the text after Content-Type: up to the first
                // whitespace.
                if (ct >= 0) contentTypes.put(name, head.substring(ct + 13).trim().split("\\s")[0]);
            } else if (name != null) {
                // A file input sent without a file has an empty filename and lands here, as a
                // parameter with empty text. Repeated fields keep their order.
                params.computeIfAbsent(name, k -> new ArrayList<String>()).add(new String(content, Charset.forName(Const.CHARSET_VALUE)));
            }
            // Starts again at the next delimiter, just past the CRLF that came before it.
            pos = next + 2;
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The whole body, files included, is held in memory.
        for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static String attr(String head, String name) {
        // The name must come after a space or a semicolon, so looking up name never matches inside
        // filename=". The value ends at the next quote; escapes are not handled.
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        // Skips the separator, the name, = and the opening quote: for name that is i + 7.
        int s = i + name.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    /** The file posted under a name, as saved, or null. */
    public File getFile(String name) {
        return files.get(name);
    }

    public String getParameter(String name) {
        List<String> v = params.get(name);
        // Fields from the body come first; any other name is answered by the wrapped request. Only
        // the first of several values is returned.
        return v == null ? super.getParameter(name) : v.get(0);
    }

    public String[] getParameterValues(String name) {
        List<String> v = params.get(name);
        return v == null ? super.getParameterValues(name) : v.toArray(new String[0]);
    }

    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(params.keySet());
    }

    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> m = new LinkedHashMap<String, String[]>();
        for (String k : params.keySet()) m.put(k, getParameterValues(k));
        return m;
    }

    /** The names of the file inputs that brought a file. */
    public Enumeration<String> getFileNames() {
        return Collections.enumeration(files.keySet());
    }

    /** The name (with the path, if the browser sent one) the file an input uploaded had on the user's machine, or null. */
    public String getDisplayFileName(String name) {
        return displayNames.get(name);
    }

    /** The content type the browser gave the file an input uploaded, or null. */
    public String getContentType(String name) {
        return contentTypes.get(name);
    }

    /** The name of the file an input uploaded, as it is kept in the upload folder; null if none. */
    public String getFilesystemName(String name) {
        File f = files.get(name);
        return f == null ? null : f.getName();
    }
}
