package austin.context.interfaces;

import java.util.Date;

/** Reading, shifting and writing dates for the user of a session (austin.context.common.DateContext). */
public interface IDateContext {

    Date addDateForDisplay(Date date);

    Date addDateForJava(Date date);

    boolean isValid(String text);

    Date parseCurrentDate(String text);

    Date dateFromDB(String text);

    /** The date of a text as formatDateForDB writes it, or null. */
    Date parseDate(String text);

    /**
     * Writes the form that parseDate reads back.
     */
    String formatDateForDB(Date date);

    String formatJava4HtmlDate(Date date);

    String formatJava4HtmlDateTime(Date date);
}
