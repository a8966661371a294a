/*
 * Runs the web app in embedded Jetty and checks the text of its pages. start deploys two copies
 * with the same web.xml: one serves src/main/webapp, and one serves an empty temporary directory.
 * Each test sends a raw HTTP/1.1 request through an in-memory LocalConnector and matches strings
 * in the reply. stop shuts down both servers after the tests.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the web app as it deploys: src/main/webapp with its web.xml, in an embedded Jetty.
 */
public class WebAppTest {

    static LocalConnector _app;
    static LocalConnector _noSpecApp;

    /**
     * Each call builds its own Server and returns its LocalConnector. Requests then reach the app
     * in memory, without opening a network port.
     */
    static LocalConnector deploy(String resourceBase) throws Exception {
        Server server = new Server();
        LocalConnector connector = new LocalConnector(server);
        server.addConnector(connector);
        WebAppContext context = new WebAppContext();
        context.setDescriptor("src/main/webapp/WEB-INF/web.xml");
        context.setResourceBase(resourceBase);
        // With context path "/", request paths such as /PrintVars reach the app's mappings
        // unchanged.
        context.setContextPath("/");
        server.setHandler(context);
        server.start();
        return connector;
    }

    @BeforeClass
    public static void start() throws Exception {
        _app = deploy("src/main/webapp");
        // same web.xml, but no /check.xml among the resources
        _noSpecApp = deploy(Files.createTempDirectory("nospec").toString());
    }

    @AfterClass
    public static void stop() throws Exception {
        _app.getServer().stop();
        _noSpecApp.getServer().stop();
    }

    static String get(LocalConnector connector, String pathAndQuery) throws Exception {
        // Connection: close makes the server end the exchange after one response, so getResponse
        // returns the whole page.
        return connector.getResponse("GET " + pathAndQuery + " HTTP/1.1\r\nHost: localhost\r\n"
                                     + "Connection: close\r\n\r\n");
    }

    static String post(String path, String body) throws Exception {
        // body.length() gives the right Content-Length here because the URL-encoded bodies are
        // plain ASCII.
        return _app.getResponse("POST " + path + " HTTP/1.1\r\nHost: localhost\r\n"
                                + "Content-Type: application/x-www-form-urlencoded\r\n"
                                + "Content-Length: " + body.length() + "\r\n"
                                + "Connection: close\r\n\r\n" + body);
    }

    @Test
    public void printVarsPrintsSortedEncodedTable() throws Exception {
        // "%3C" decodes to '<', which the page must show escaped.
        String page = post("/PrintVars", "name=Ann&comment=a%3Cb&age=42");
        assertTrue(page, page.contains("Servlet PrintVars"));
        // Each name appears on a line of its own. age > 0 shows it was found, and the ordering
        // checks that names print alphabetically.
        int age = page.indexOf("\nage\n"), comment = page.indexOf("\ncomment\n");
        int name = page.indexOf("\nname\n");
        assertTrue(page, age > 0 && age < comment && comment < name);
        // The decoded value appears HTML-escaped and is followed by a line break.
        assertTrue(page, page.contains("a&lt;b<br>"));
    }

    @Test
    public void paramFilterRefusesBadRequests() throws Exception {
        // Three faults in one request: an empty name, a non-integer age and an unknown parameter
        // colour.
        String page = get(_app, "/PrintVars?name=&age=1.5&colour=red");
        assertTrue(page, page.contains("Filter ParamFilter"));
        assertTrue(page, page.contains("INVALID[NonEmptyString,]"));
        assertTrue(page, page.contains("INVALID[Decimal,1.5]"));
        assertTrue(page, page.contains("UNKNOWN"));
        // The filter answers by itself, so the servlet's page is never produced.
        assertFalse(page, page.contains("Servlet PrintVars"));

        // Leaving out the required name gives MISSING.
        page = get(_app, "/PrintVars?age=7");
        assertTrue(page, page.contains("MISSING"));
        assertFalse(page, page.contains("Servlet PrintVars"));
    }

    @Test
    public void pathWithNoPostPassesTheFilter() throws Exception {
        // No post is defined for /check.xml, so even an unknown parameter passes and the file
        // itself is returned.
        String page = get(_app, "/check.xml?colour=red");
        assertTrue(page, page.contains("<post url=\"/PrintVars\">"));
    }

    @Test
    public void specThatCannotLoadLeavesFilterPassing() throws Exception {
        // Without check.xml the filter lets the request through, and PrintVars reports it got no
        // variables.
        String page = get(_noSpecApp, "/PrintVars");
        assertTrue(page, page.contains("No variables"));
    }
}
