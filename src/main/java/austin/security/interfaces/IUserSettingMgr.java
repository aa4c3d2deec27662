package austin.security.interfaces;

/** The settings of the logged-in user, by name and instance; null where none is stored. */
public interface IUserSettingMgr {
    /**
     * These act on the logged-in user; the direct methods take a user id and act on that user
     * instead.
     */
    String getUserSettingValue(String name, String instance) throws Exception;
    void setUserSettingValue(String name, String instance, String value) throws Exception;
    String directGetUserSettingValue(int userId, String name, String instance) throws Exception;
    void directSetUserSettingValue(int userId, String name, String instance, String value) throws Exception;
    void deleteUserSetting(String name, String instance) throws Exception;
    void directDeleteUserSetting(int userId, String name, String instance) throws Exception;
}
