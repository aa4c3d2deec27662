import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * /blank.jsp: the empty page that every page's session-reset prompt submits to; the request touches
 * the user's session, so the session stays alive.
 */
public final class blank extends HttpJspBase {

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Passing false never creates a session; only an existing one is touched and kept alive.
        // Without one, the empty page is still written.
        request.getSession(false);
        response.setContentType("text/html");
        response.getWriter().write("<html><head><title></title></head><body></body></html>\n");
    }
}
