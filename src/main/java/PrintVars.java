/*
 * Servlet that echoes every request parameter back as an HTML table sorted by name, answering GET
 * and POST alike through doPost. Util.printMapAsTable escapes each name and value with Util.encode
 * and lists multi-valued parameters one value per line.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.TreeMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Print HTTP request parameters as a table.
 */
public class PrintVars extends HttpServlet {

    ServletConfig _config = null;

    /** keeps the config object */
    public void init(ServletConfig config) {
        _config = config;
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException {
        // GET requests produce the same page as POST.
        doPost(req, res);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException {

        res.setContentType("text/html");

        // TreeMap orders the keySet alphabetically
        TreeMap sortedParams =
                new TreeMap(req.getParameterMap());
        
        // prepare to output table
        PrintWriter out = null;
        try {
            out = res.getWriter();
        } catch (IOException e) {
            // The IOException is wrapped because doPost here declares only ServletException.
            throw new ServletException("Can't get response writer", e);            
        }
        // An empty parameter map yields a one-line page with no table.
        if (sortedParams.keySet().isEmpty()) {
            out.println("<HTML><BODY>No variables</BODY></HTML>");
        } else {
            out.println("<HTML><HEAD><TITLE>Variables</TITLE></HEAD>");
            out.println("<H1>" + "<FONT COLOR=\"green\">Servlet PrintVars</FONT></H1>"); 
            out.println("<BODY><H3>Variables sent to ");
            out.println(Util.encode(req.getRequestURL().toString()));
            out.println("</H3><P>");
            Util.printMapAsTable(out, sortedParams, "Parameter",
                    "Value");
            out.println("</BODY></HTML>");
        }

    }

}
