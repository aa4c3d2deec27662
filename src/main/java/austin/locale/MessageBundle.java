package austin.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The messages, images and maps of a locale, read from locales/<locale>/messages.properties and
 * keyed by the names of the ResourceList constants. A map is a labelled button image.
 */
public class MessageBundle {

    public static final String IMAGE_PLACEHOLDER = "/locales/en_US/images/blank.gif";

    private static final Map<Integer, String> keyNames = new HashMap<Integer, String>();
    private static final Map<String, MessageBundle> bundles = new HashMap<String, MessageBundle>();

    static {
        // Only public static int fields count; when two constants share a value, the name read
        // later replaces the earlier one.
        for (Field f : ResourceList.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                try {
                    keyNames.put(f.getInt(null), f.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** An image of the bundle: its source and the text it stands for. */
    public static class Image {
        private final String src;
        private final String alt;
        private final String name;

        public Image(String src, String alt, String name) {
            this.src = src;
            this.alt = alt;
            this.name = name;
        }

        public String getSrc() { return src; }
        public String getAlt() { return alt; }

        /**
         * Quotes in alt become &#39; because each attribute is single-quoted; a negative width or
         * height and a null name or align leave that attribute out.
         */
        public String toString(int width, int height, String align) {
            StringBuffer b = new StringBuffer("<img src='").append(src).append("' alt='")
                .append(alt.replace("'", "&#39;")).append("' title='").append(alt.replace("'", "&#39;"))
                .append("' border='0'");
            if (name != null) b.append(" name='").append(name).append("' id='").append(name).append("'");
            if (width >= 0) b.append(" width='").append(width).append("'");
            if (height >= 0) b.append(" height='").append(height).append("'");
            if (align != null) b.append(" align='").append(align).append("'");
            return b.append(">").toString();
        }

        public String toString() {
            return toString(-1, -1, null);
        }
    }

    private final Properties texts = new Properties();

    private MessageBundle(Locale locale) {
        InputStream in = MessageBundle.class.getResourceAsStream("/locales/" + locale + "/messages.properties");
        // A locale without its own file falls back to the en_US messages.
        if (in == null) in = MessageBundle.class.getResourceAsStream("/locales/en_US/messages.properties");
        // Read as UTF-8, not the ISO-8859-1 that Properties.load(InputStream) assumes.
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            texts.load(r);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the messages of " + locale, e);
        }
    }

    /**
     * Synchronized so two threads asking for a new locale build and store one bundle; bundles are
     * keyed by the locale's string form, e.g. de_DE, and never dropped.
     */
    public static synchronized MessageBundle getBundle(Locale locale) {
        MessageBundle bundle = bundles.get(locale.toString());
        if (bundle == null) {
            bundle = new MessageBundle(locale);
            bundles.put(locale.toString(), bundle);
        }
        return bundle;
    }

    public static String getKeyName(int key) {
        return keyNames.get(key);
    }

    /** The text of a key; a key missing from the bundle reads as its own name. */
    public String getText(int key) {
        String name = getKeyName(key);
        return texts.getProperty(name, String.valueOf(name));
    }

    public String getMessage(int key, Object[] params) {
        // Turns the int keys of ResourceList into locale texts: a static pass maps each constant's
        // value to its field name, each locale's properties file is read once and cached, and
        // getText looks the key's name up there. getMessage fills MessageFormat placeholders into
        // that text, and getImage puts the text in the alt of a placeholder image.
        String text = getText(key);
        // With null params the text is returned as is, so braces and apostrophes are not read as
        // MessageFormat syntax; text "{0} items" with params {3} gives "3 items".
        return params == null ? text : MessageFormat.format(text, params);
    }

    public Image getImage(int key, String name) {
        // Every image gets the same placeholder source; only alt and title differ by key.
        return new Image(IMAGE_PLACEHOLDER, getText(key), name);
    }
}
