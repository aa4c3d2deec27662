package austin.jspTools;

import austin.context.AustinContext;
import austin.util.StringUtils;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import trigo_content.common.AttrGroupHolder;
import trigo_element.common.AttrGroup;

/**
 * The controls choosing attribute collections. The two-list picker (getEntrySelectionCtrl) moves
 * collections from the available list to the chosen one, each chosen one shown "name (V)" (shown
 * only) or "name (E)" (editable); the pages read the chosen list's values and those marks.
 */
public class AttrGroupCtrl {

    /**
     * A drop-down of attribute collections (rows of id, name), the ones given selected (null: none);
     * sorted by name when asked.
     */
    public static SelectInputCtrl getAttrGroupDropDownCtrl(AustinContext ctx, String name, String[][] idNames, String[] selected,
            String extra, boolean sorted) {
        // Each row needs at least two entries, the id at 0 and the name at 1; they are split into
        // parallel arrays of equal length.
        String[] names = new String[idNames.length];
        String[] ids = new String[idNames.length];
        for (int i = 0; i < idNames.length; i++) {
            ids[i] = idNames[i][0];
            names[i] = idNames[i][1];
        }
        SelectInputCtrl ctrl = new SelectInputCtrl(ctx, name, names, ids, false, sorted);
        if (selected != null) ctrl.init(selected);
        return ctrl;
    }

    /** The collections the picker posted (ids and V/E, comma-separated, in order): id (String) to AttrGroupHolder. */
    public static HashMap buildAttrGroupHolderHashMap(String attribs, String permissions) {
        // A LinkedHashMap keeps the posted order, which buildSelecteAttrGroupsSet returns
        // unchanged; a repeated id keeps its first position and its last permission.
        HashMap holders = new LinkedHashMap();
        // An empty list splits into one empty id, which does not parse and is dropped below.
        String[] ids = StringUtils.checkString(attribs).split(",");
        String[] perms = StringUtils.checkString(permissions).split(",");
        for (int i = 0; i < ids.length; i++) {
            int id = StringUtils.checkInt(ids[i].trim(), -1);
            // Permissions pair with ids by position in the posted list, counting skipped ids too;
            // an id with no permission gets VIEW. Keys are the reparsed id, so " 07" is stored as
            // "7".
            if (id >= 0) holders.put(String.valueOf(id), new AttrGroupHolder(id, i < perms.length ? perms[i].trim() : AttrGroupHolder.VIEW));
        }
        return holders;
    }

    /** The chosen entries of a picker for the collections held (id to AttrGroupHolder): {id, name, V or E}, in order. */
    public static List buildSelecteAttrGroupsSet(AustinContext ctx, HashMap holders) throws Exception {
        List<String[]> selected = new ArrayList<String[]>();
        for (Object o : holders.values()) {
            AttrGroupHolder h = (AttrGroupHolder) o;
            // A collection with no name is left out of the picker.
            String name = AttrGroup.getNameById(ctx, h.getAttrGroupId());
            if (name != null) selected.add(new String[] {String.valueOf(h.getAttrGroupId()), name, h.getPermission()});
        }
        return selected;
    }

    /**
     * The picker with no extra HTML below the buttons.
     */
    public static String getEntrySelectionCtrl(AustinContext ctx, Object available, List selected, String formName, String availableName,
            String selectedName, boolean ordered, boolean editable) {
        return getEntrySelectionCtrl(ctx, available, selected, formName, availableName, selectedName, ordered, editable, "");
    }

    /**
     * A two-list picker in the form: the available entries (String[][] of id, name, or a Collection
     * of names, which are then also the values) less the chosen ones, and the chosen ones (String[]
     * {value, name, V or E}, or names); editable lets a chosen entry be switched between V and E,
     * ordered lets it be moved up and down. The extra HTML (a button) goes below the buttons.
     */
    public static String getEntrySelectionCtrl(AustinContext ctx, Object available, List selected, String formName, String availableName,
            String selectedName, boolean ordered, boolean editable, String extra) {
        Map<String, String> chosen = new LinkedHashMap<String, String>();
        Map<String, String> marks = new HashMap<String, String>();
        if (selected != null) {
            for (Object o : selected) {
                // A plain name becomes {name, name, VIEW}: its value is its label.
                String[] e = o instanceof String[] ? (String[]) o : new String[] {(String) o, (String) o, AttrGroupHolder.VIEW};
                // Keyed by value: a repeated value keeps its first position and its last name.
                chosen.put(e[0], e[1]);
                // E only when the picker is editable and the entry says EDIT, so a non-editable
                // picker marks every chosen entry V.
                marks.put(e[0], editable && AttrGroupHolder.EDIT.equals(e[2]) ? AttrGroupHolder.EDIT : AttrGroupHolder.VIEW);
            }
        }
        Map<String, String> offered = new LinkedHashMap<String, String>();
        if (available instanceof String[][]) {
            for (String[] r : (String[][]) available) offered.put(r[0], r[1]);
        } else {
            // Anything that is not a String[][] must be a Collection of Strings; it is sorted
            // case-insensitively, while rows keep the order given.
            List<String> names = new ArrayList<String>((Collection<String>) available);
            java.util.Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
            for (String n : names) offered.put(n, n);
        }
        // The script's references to the two lists, e.g. "document.f.avail" and
        // "document.f.chosen".
        String f = "document." + formName;
        String a = f + "." + availableName;
        String c = f + "." + selectedName;
        // Added entries get " (V)"; removing strips a trailing " (V)" or " (E)"; toggling flips
        // it; moving swaps text and value with the neighbour, so the marks the pages read stay
        // with their entry.
        StringBuffer b = new StringBuffer("<script language=\"JavaScript\">\n"
            + "function agcAdd(a, c) { for (var i = 0; i < a.options.length; i++) { var o = a.options[i];\n"
            + "  if (o.selected) c.options[c.options.length] = new Option(o.text + ' (V)', o.value); }\n"
            + "  removeMultipleSelectedOption(a); }\n"
            + "function agcRemove(c, a) { for (var i = 0; i < c.options.length; i++) { var o = c.options[i];\n"
            + "  if (o.selected) a.options[a.options.length] = new Option(o.text.replace(/ \\([VE]\\)$/, ''), o.value); }\n"
            + "  removeMultipleSelectedOption(c); }\n"
            + "function agcToggle(c) { for (var i = 0; i < c.options.length; i++) { var o = c.options[i];\n"
            + "  if (o.selected) o.text = o.text.replace(/ \\(([VE])\\)$/, function(m, p) { return p == 'V' ? ' (E)' : ' (V)'; }); } }\n"
            + "function agcMove(c, by) { var i = c.selectedIndex, j = i + by; if (i < 0 || j < 0 || j >= c.options.length) return;\n"
            + "  var o = c.options[i], p = c.options[j], t = o.text, v = o.value; o.text = p.text; o.value = p.value; p.text = t; p.value = v;\n"
            + "  c.selectedIndex = j; }\n</script>\n");
        b.append("<table border=0 cellspacing=2 cellpadding=2><tr><td valign=top><b>Available</b><br><select class='form' multiple size=10 name='")
            .append(availableName).append("'>");
        for (Map.Entry<String, String> e : offered.entrySet()) {
            // A chosen entry is left out of the available list, so each entry is in one list only.
            if (chosen.containsKey(e.getKey())) continue;
            b.append("<option value='").append(StringUtils.escapeForHTML(e.getKey())).append("'>").append(StringUtils.escapeForHTML(e.getValue()))
                .append("</option>");
        }
        b.append("</select></td><td valign=middle align=center>")
            .append(button("&gt;&gt;", "add", "agcAdd(" + a + ", " + c + ")"))
            .append("<br>").append(button("&lt;&lt;", "remove", "agcRemove(" + c + ", " + a + ")"));
        if (editable) b.append("<br>").append(button("V/E", "switch view only / edit", "agcToggle(" + c + ")"));
        if (ordered) {
            b.append("<br>").append(button("up", "move up", "agcMove(" + c + ", -1)"))
                .append("<br>").append(button("down", "move down", "agcMove(" + c + ", 1)"));
        }
        if (!StringUtils.isEmpty(extra)) b.append("<br>").append(extra);
        b.append("</td><td valign=top><b>Chosen</b><br><select class='form' multiple size=10 name='").append(selectedName).append("'>");
        for (Map.Entry<String, String> e : chosen.entrySet()) {
            b.append("<option value='").append(StringUtils.escapeForHTML(e.getKey())).append("'>").append(StringUtils.escapeForHTML(e.getValue()))
                .append(" (").append(marks.get(e.getKey())).append(")</option>");
        }
        return b.append("</select></td></tr></table>").toString();
    }

    /**
     * The onclick text goes inside single quotes and must hold none; returning false keeps the
     * button from submitting the form.
     */
    private static String button(String text, String title, String onClick) {
        return "<input type=button class='form' value='" + text + "' title='" + title + "' onclick='" + onClick + "; return false'>";
    }
}
