import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class does basic validation on post data. First, it checks
 * that mandatory parameters are present. Next, it checks that all
 * parameters are of type specified in the xml. If either test fails,
 * an error page is printed instead of continuing the filter chain.
 */
public class ParamFilter implements Filter {

    /**
     * The FilterConfig passed in on initialisation
     */
    protected FilterConfig _config;

    /** 
     * All the post data loaded from the xml file
     */
    protected Posts _posts = null;

    /**
     * Get the filter configuration and load up the check spec xml
     * file, creating an instance of the Posts data structure.
     */
    public void init(FilterConfig config) {
        _config = config;
        try {
            InputStream is = getCheckSpecificationStream();
            _posts = new Posts(new InputSource(is));
        } catch (IOException e) {
            System.err.println(e);
            e.printStackTrace(System.err);
        } catch (SAXException e) {
            System.err.println(e);
            e.printStackTrace(System.err);
        }
        // Either exception leaves _posts null, and validate then returns null for every request,
        // so all requests pass through unchecked.
        if (_posts == null) {
            System.err.println("WARNING: ParamFilter disabled because it failed to load configuration");
        }
    }

    /**
     * Set members to null
     */
    public void destroy() {
        // After this, validate returns null, so any later request passes through unchecked.
        _posts = null;
        _config = null;
    }

    /**
     * Checks if any of the parameters are missing, invalid or unknown.
     * If so, prints an error page; otherwise continues the chain.
     */
    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest hreq = (HttpServletRequest) request;
        // The servlet path is the lookup key, so it must equal a post url attribute exactly; paths
        // with no configured post get null and continue.
        Map errors = validate(hreq.getServletPath(), hreq.getParameterMap());
        // Null (no post for this path, or the filter disabled) and an empty map both continue the
        // chain.
        if (errors != null && !errors.isEmpty()) {
            String requestURL = new String(hreq.getRequestURL());
            // On errors the chain stops here, so the target servlet never sees the request and
            // this page is the whole response.
            PrintWriter out = response.getWriter();
            printErrors(out, requestURL, errors);
        }
        else {
            // no errors - so continue the chain
            chain.doFilter(request, response);
        }
    }

    /**
     * Just delegates to the method of the same name in the Posts class
     *
     * @param servletPath the path to the page being requested
     * @param map the parameters passed in with the request
     * @return the errors found, or null if no checks are configured
     */
    protected HashMap validate(String servletPath, Map map) {
        if (_posts != null) {
            return _posts.validate(servletPath, map);
        } else {
            return null;
        }
    }

    /**
     * Generate an error page
     * 
     * @param out
     *            the PrintWriter to write the html to
     * @param requestURL
     *            the URL that was submitted, shown in the page heading
     * @param errors
     *            map of parameter names to error descriptions
     */
    protected void printErrors(PrintWriter out, String requestURL,
                               Map errors) {
        out.println("<HTML><HEAD><TITLE>Error page</TITLE></HEAD>");
        out.println("<BODY><H1>" + "<FONT COLOR=\"red\">Filter ParamFilter"
                    + "</FONT></H1>");
        // The URL comes from the request, so it is encoded before going into the page; the error
        // values are encoded by printMapAsTable.
        out.println("<H3>Errors for form post to URL " + Util.encode(requestURL) + "</H3>");
        Util.printMapAsTable(out, errors, "Parameter", "Error");
        out.println("</BODY></HTML>");
    }

    /**
     * Load the check spec XML from the path specified in the filter init
     * parameters, defaulting to /check.xml.
     */
    protected InputStream getCheckSpecificationStream() throws IOException {
        // CheckSpecPath is a resource path inside the web application, read through the servlet
        // context rather than the file system.
        String path = _config.getInitParameter("CheckSpecPath");
        if (path == null) {
            path = "/check.xml";
        }
        ServletContext context = _config.getServletContext();
        return context.getResourceAsStream(path);
    }

}
