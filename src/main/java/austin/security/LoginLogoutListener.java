package austin.security;

import austin.context.AustinContext;
import austin.gendb.GenSecScuUserTable;
import austin.logger.Logger;
import austin.security.interfaces.IUserData;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Bound to the session at login: marks the user logged in, and logged out again when the session
 * ends, whether by signing out or by timing out.
 */
public class LoginLogoutListener implements HttpSessionBindingListener {

    private final AustinContext ctx;
    private final int userId;
    private boolean userLoggedOutManually;

    public LoginLogoutListener(AustinContext ctx) {
        this.ctx = ctx;
        // The user id is fixed at construction, so unbinding marks the same user that binding
        // marked.
        this.userId = ((IUserData) ctx.getSecurityContext()).getUserId();
    }

    public void setUserLoggedOutManually(boolean manually) {
        userLoggedOutManually = manually;
    }

    public void valueBound(HttpSessionBindingEvent event) {
        mark(1);
    }

    public void valueUnbound(HttpSessionBindingEvent event) {
        mark(0);
        // Unless setUserLoggedOutManually(true) was called before the unbinding, the logout is
        // logged as a time out.
        Logger.getLogger("security").info("user " + userId + (userLoggedOutManually ? " signed out" : " timed out"));
    }

    private void mark(int loggedIn) {
        try {
            // A failure is only logged, so binding or unbinding the session goes on regardless.
            GenSecScuUserTable.setLoggedIn(ctx, userId, loggedIn);
        } catch (Exception e) {
            Logger.getLogger("security").error("cannot mark user " + userId, e);
        } finally {
            // The database context is released whether or not the update worked.
            ctx.getDBContext().cleanUp();
        }
    }
}
