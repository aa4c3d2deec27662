package austin.context.common;

import austin.locale.MessageBundle;

import java.util.Locale;

/** The locale a session's pages are shown in. */
public class LocaleContext {

    private Locale locale = Locale.US;

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public MessageBundle getBundle() {
        return MessageBundle.getBundle(locale);
    }
}
