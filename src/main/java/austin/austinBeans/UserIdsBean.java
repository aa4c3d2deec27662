package austin.austinBeans;

/** Users chosen: their ids joined by '|', their names shown as the bean's name. */
public class UserIdsBean extends AustinBean {

    public String userIds;

    public boolean isSet() {
        // Null and empty both mean no users; for two users the text looks like "3|17".
        return userIds != null && userIds.length() > 0;
    }

    public void clear() {
        super.clear();
        userIds = null;
    }
}
