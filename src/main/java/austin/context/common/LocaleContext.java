package austin.context.common;

import austin.locale.MessageBundle;

import java.util.Locale;

/** The locale a session's pages are shown in. */
public class LocaleContext {

    /**
     * Locale.US until setLocale is called.
     */
    private Locale locale = Locale.US;

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /** The page of a key ("PAGE_OBJ_MY_HOME"), or null. */
    public austin.locale.AustinPage getPage(String key) {
        // Does not depend on the locale.
        return austin.locale.PageList.get(key);
    }

    public MessageBundle getBundle() {
        // Looked up at each call, so a changed locale shows at once.
        return MessageBundle.getBundle(locale);
    }
}
