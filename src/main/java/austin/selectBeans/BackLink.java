package austin.selectBeans;

import austin.context.AustinContext;
import austin.locale.MessageBundle;
import austin.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;

/**
 * The way back through the pages a user came by: a chain of links (URL, title, hidden form fields)
 * carried from page to page in the request parameter "sBackLink". A page reads the chain it was
 * given ({@code new BackLink(request)}), adds itself ({@code addNewLink}) and puts the result into
 * its forms ({@code getIntoForm}); the next page shows the chain ({@code displayBackTable}) or a
 * Back button to the last link. The chain's text holds only URL-safe characters, so it can go into
 * an HTML attribute or a JavaScript string as it is.
 */
public class BackLink {

    /**
     * makeHiddenOutOfRequestParameters skips this parameter, so a page never hands the chain on
     * twice.
     */
    public static final String PARAM = "sBackLink";

    private final List<String[]> links = new ArrayList<String[]>();

    /**
     * Groups 2 and 4 are the name and the value; the back-references make a closing quote match
     * its opening one, and neither text may hold quotes or angle brackets.
     */
    private static final Pattern HIDDEN_FIELD = Pattern.compile(
        "<input\\s+type=['\"]?hidden['\"]?\\s+name=(['\"]?)([^'\"<>]*)\\1\\s+value=(['\"]?)([^'\"<>]*)\\3\\s*/?>",
        Pattern.CASE_INSENSITIVE);

    /** The chain the request carries. */
    public BackLink(ServletRequest request) {
        this(request == null ? null : request.getParameter(PARAM));
    }

    /** The chain of a text made by getCurrent. */
    public BackLink(String current) {
        // A missing or empty parameter gives an empty chain.
        if (current == null || current.length() == 0) return;
        for (String link : current.split(";")) {
            // The limit -1 keeps trailing empty fields, so "a,," splits into three parts instead
            // of one; a link that does not split into exactly three parts is dropped.
            String[] f = link.split(",", -1);
            if (f.length == 3) links.add(new String[] {decode(f[0]), decode(f[1]), decode(f[2])});
        }
    }

    /**
     * The list is copied, so addNewLink leaves this chain as it was.
     */
    private BackLink(List<String[]> links) {
        this.links.addAll(links);
    }

    /** A new chain: this one followed by a link to url, titled title, posting the hidden fields. */
    public BackLink addNewLink(String url, String title, String hiddenFields) {
        BackLink b = new BackLink(links);
        // Null title and fields become "", because URLEncoder.encode throws on null.
        b.links.add(new String[] {url, title == null ? "" : title.trim(), hiddenFields == null ? "" : hiddenFields});
        return b;
    }

    public int size() {
        return links.size();
    }

    /** The chain as the text of the sBackLink parameter. */
    public String getCurrent() {
        return encode(links);
    }

    private static String encode(List<String[]> links) {
        StringBuffer b = new StringBuffer();
        for (String[] l : links) {
            if (b.length() > 0) b.append(';');
            b.append(encodePart(l[0])).append(',').append(encodePart(l[1])).append(',').append(encodePart(l[2]));
        }
        return b.toString();
    }

    private static String encodePart(String s) {
        try {
            // ";" and "," come out as %3B and %2C, so they never clash with the separators; "*" is
            // escaped as well, so "a b,*" becomes "a+b%2C%2A".
            return URLEncoder.encode(s, "UTF-8").replace("*", "%2A");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // A malformed escape such as "%zz" yields "" for that field instead of failing the
            // page.
            return "";
        }
    }

    /** The hidden field that hands the chain on to the page a form posts to. */
    public String getIntoForm() {
        // getCurrent holds no quotes, so the single-quoted value needs no escaping.
        return "<input type=hidden name=" + PARAM + " value='" + getCurrent() + "'>";
    }

    /** A form posting to link i with its hidden fields and the chain before it. */
    private String linkForm(int i, String name) {
        String[] l = links.get(i);
        return "<form method=post name=" + name + " action='" + StringUtils.escapeForHTML(l[0]) + "' style='display:inline'>"
            + hiddenFieldsOnly(l[2]) + "<input type=hidden name=" + PARAM + " value='" + encode(links.subList(0, i)) + "'></form>";
    }

    /** Only the hidden input fields of the text, written out again with quoted name and value. */
    private static String hiddenFieldsOnly(String fields) {
        StringBuffer b = new StringBuffer();
        Matcher m = HIDDEN_FIELD.matcher(fields);
        while (m.find()) {
            // The pattern lets no quote into either group, so each stays inside its single-quoted
            // attribute.
            b.append("<input type=hidden name='").append(m.group(2)).append("' value='").append(m.group(4)).append("'>");
        }
        return b.toString();
    }

    /** The chain as a row of links, the first page first; empty when there is none. */
    public String displayBackTable(AustinContext ctx) {
        if (links.isEmpty()) return "";
        StringBuffer forms = new StringBuffer();
        StringBuffer b = new StringBuffer("<table border=0 cellspacing=0 cellpadding=2 class='backLinks'><tr><td nowrap>");
        for (int i = 0; i < links.size(); i++) {
            String name = "backlink_form_" + i;
            // The forms go after the table, and each link submits its own form by name.
            forms.append(linkForm(i, name));
            if (i > 0) b.append(" &gt; ");
            b.append("<a href='#' onclick='document.").append(name).append(".submit(); return false'>")
                .append(StringUtils.escapeForHTML(links.get(i)[1])).append("</a>");
        }
        return b.append("</td></tr></table>").append(forms).toString();
    }

    /** A Back button to the last link of the chain; empty when there is none. */
    public String displayBackButton(AustinContext ctx) {
        if (links.isEmpty()) return "";
        int last = links.size() - 1;
        String name = "backlink_button_form";
        return linkForm(last, name) + austin.jspTools.UtilBean.getSubmitButtonJS(ctx,
            new MessageBundle.Image(MessageBundle.IMAGE_PLACEHOLDER, "Back", null), "Back to " + links.get(last)[1],
            "onClick='document." + name + ".submit(); return false'", true);
    }

    /** Hidden fields repeating every parameter of the request but the chain itself. */
    public static String makeHiddenOutOfRequestParameters(ServletRequest request) {
        StringBuffer b = new StringBuffer();
        for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (PARAM.equals(name)) continue;
            String[] values = request.getParameterValues(name);
            // A parameter posted several times gets one field per value.
            for (int i = 0; i < values.length; i++) {
                b.append("<input type=hidden name='").append(StringUtils.escapeForHTML(name)).append("' value='")
                    .append(StringUtils.escapeForHTML(values[i])).append("'>");
            }
        }
        return b.toString();
    }

    /** The same fields as makeHiddenOutOfRequestParameters. */
    public static String makeHiddenOutOfRequestParameters2(ServletRequest request) {
        return makeHiddenOutOfRequestParameters(request);
    }
}
