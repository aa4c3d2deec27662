package austin.austinBeans;

import java.util.Date;

/** A day the user chose; its type names the date ("one", "two"). */
public class DateBean extends AustinBean {

    public Date getDate() {
        return (Date) get();
    }

    public void setDate(Date date) {
        set(date);
    }
}
