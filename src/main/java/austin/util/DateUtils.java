package austin.util;

import java.text.DateFormatSymbols;
import java.util.Locale;

/** Names used in showing dates. */
public class DateUtils {

    /** The names of the months, January first. */
    public static final String[] months = new DateFormatSymbols(Locale.ENGLISH).getMonths();
}
