package austin.per.modules;

import austin.context.AustinContext;
import austin.gendb.GenPerLftLeftnavTable;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps the windows of the session user's left pane (/modules/leftPaneWindows, posted by
 * LeftPaneModuleWindow.js whenever a window is added, closed, folded or moved): the parameters
 * moniker, maximized (Y or N) and state, once per window in the pane's order, replace the windows
 * stored (tper_lft_leftnav, read back by ctg_left_nav_pane), id giving the window's id until then.
 * Answers the windows' new ids, one a line.
 */
public class LeftPaneWindows extends HttpServlet {

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        AustinContext ctx = (AustinContext) request.getSession().getAttribute("ctx");
        // Without a context or a valid login the answer is 403 and nothing is stored.
        if (ctx == null || !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        // A missing parameter reads as an empty array, so a post with no windows passes empty
        // lists and clears the pane.
        String[] monikers = values(request, "moniker");
        try {
            // One transaction, so the pane's windows are replaced all or not at all.
            ctx.getDBContext().useTransaction();
            int[] ids = GenPerLftLeftnavTable.save(ctx, ctx.getCompanyId(), ((IUserData) ctx.getSecurityContext()).getUserId(),
                values(request, "id"), monikers, values(request, "maximized"), values(request, "state"));
            ctx.getDBContext().commit();
            // The ids are written only after the commit, so every id answered is stored.
            response.setContentType("text/plain");
            for (int id : ids) response.getWriter().println(id);
        } catch (Exception e) {
            // Any failure rolls back and answers 400 with the exception's message.
            ctx.getDBContext().rollback();
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        } finally {
            // Runs after success and after failure alike.
            ctx.getDBContext().cleanUp();
        }
    }

    private static String[] values(HttpServletRequest request, String name) {
        String[] values = request.getParameterValues(name);
        return values == null ? new String[0] : values;
    }
}
