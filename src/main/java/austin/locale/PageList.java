/*
 * Parses pages.txt once, in a static block, into lookups by numeric id and by key, plus a list of
 * the entries flagged top in file order; every accessor reads these, and getByURL scans them in
 * file order.
 */
package austin.locale;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The pages of the application, read once from pages.txt. Top menus are listed there too. */
public class PageList {

    private static final Map<Integer, AustinPage> byId = new LinkedHashMap<Integer, AustinPage>();
    private static final Map<String, AustinPage> byKey = new HashMap<String, AustinPage>();
    private static final List<AustinPage> topMenus = new ArrayList<AustinPage>();

    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PageList.class.getResourceAsStream("/pages.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("#") || line.trim().length() == 0) continue;
                // The -1 limit keeps trailing empty fields, so "5|K|/u|T|D|-|" gives seven fields
                // with f[6] empty rather than six.
                String[] f = line.split("\\|", -1);
                AustinPage page = new AustinPage(Integer.parseInt(f[0]), f[1], f[2], f[3], f[4], f[5], f[6]);
                // A repeated id or key replaces the earlier page, though byId keeps the position
                // of the first.
                byId.put(page.getIntRef(), page);
                byKey.put(page.getKey(), page);
                if (page.hasFlag("top")) topMenus.add(page);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read pages.txt", e);
        }
    }

    public static AustinPage get(int id) {
        return byId.get(id);
    }

    public static AustinPage get(String key) {
        return byKey.get(key);
    }

    public static List<AustinPage> getPages() {
        return Collections.unmodifiableList(new ArrayList<AustinPage>(byId.values()));
    }

    public static List<AustinPage> getTopMenus() {
        return Collections.unmodifiableList(topMenus);
    }

    /** The page a URL belongs to, or null. */
    public static AustinPage getByURL(String url) {
        for (AustinPage page : byId.values()) {
            // Top entries are skipped so a top menu sharing its main page's URL is never returned;
            // the first matching page in file order wins.
            if (!page.hasFlag("top") && page.getURL().equals(url)) return page;
        }
        return null;
    }
}
