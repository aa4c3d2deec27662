package austin.appsvr.current.context;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** The request as the pages read it. */
public class FuzaoRequest extends HttpServletRequestWrapper {

    public FuzaoRequest(ServletRequest request) {
        // A request that is not an HTTP request fails here with ClassCastException.
        super((HttpServletRequest) request);
    }
}
