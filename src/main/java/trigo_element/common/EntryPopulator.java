package trigo_element.common;

import austin.context.AustinContext;

import java.util.Arrays;

import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/**
 * Fills a new entry with the values it starts with. The flags name the kinds of values taken:
 * inherited, linked, rule and script values (which no spec here gives yet) and the default values
 * of the spec's nodes, for the nodes the entry has no value of.
 */
public class EntryPopulator {

    private final AustinContext ctx;
    private final boolean defaults;

    /**
     * Only the defaults flag is kept; the other flags have no effect on what populateEntry does.
     */
    public EntryPopulator(AustinContext ctx, boolean inherited, boolean linked, boolean rules, boolean scripts, boolean defaults) {
        this.ctx = ctx;
        this.defaults = defaults;
    }

    /** Gives the entry the values of its spec (the spec given, or the entry's own). */
    public void populateEntry(IEntry entry, ISpec spec) {
        ISpec s = spec != null ? spec : entry.getSpec();
        // With no spec on either side, or with defaults off, the entry is left as it is.
        if (s == null || !defaults) return;
        for (Object o : s.getNodes()) {
            INode n = (INode) o;
            String d = n.getDefaultValue();
            // A default is written only to a node with no values in the entry, so values already
            // there are kept. An empty default is never written.
            if (d != null && d.length() > 0 && entry.getValues(n.getId()).isEmpty()) entry.setValues(n.getId(), Arrays.asList(d));
        }
    }
}
