/*
 * Tests the request-check classes without a server. Posts loads post and param rules from XML,
 * either the webapp's check.xml or an inline string, and validate maps a URL and request to errors
 * keyed by parameter name. Param checks one value against its type name and reads its optional
 * attribute, and Util.encode escapes text for HTML output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PostsTest {

    @Test
    public void commandLinePrintsThePrintVarsPost() {
        // Posts.main prints to System.out, so output is captured in a buffer while it runs.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            Posts.main(new String[] {"src/main/webapp/check.xml"});
        } finally {
            // Restored in finally so a failing main cannot leave later tests writing into the
            // buffer.
            System.setOut(out);
        }
        String printed = bytes.toString().trim();
        assertTrue(printed, printed.startsWith("Post[/PrintVars] {") && printed.endsWith("}"));
        assertTrue(printed, printed.contains("[name,NonEmptyString,not optional]"));
        assertTrue(printed, printed.contains("[age,Decimal,optional]"));
        assertTrue(printed, printed.contains("[comment,String,optional]"));
    }

    @Test
    public void paramTypes() {
        // A param with no type accepts even a null value.
        assertTrue(new Param("p", null, null).isValid(null));
        assertTrue(new Param("p", "NonEmptyString", null).isValid("x"));
        assertFalse(new Param("p", "NonEmptyString", null).isValid(""));
        assertTrue(new Param("p", "String", null).isValid(""));
        assertFalse(new Param("p", "String", null).isValid(null));
        // These pairs fix the exact Decimal results: "12 3" passes and "-1" fails.
        assertTrue(new Param("p", "Decimal", null).isValid("12 3"));
        assertFalse(new Param("p", "Decimal", null).isValid("-1"));
        assertFalse(new Param("p", "Date", null).isValid("x"));
    }

    @Test
    public void paramOptionalAttribute() {
        // Optionality depends on the attribute's text: null and "no" give false, "false" gives
        // true.
        assertFalse(new Param("p", null, null).isOptional());
        assertFalse(new Param("p", null, "no").isOptional());
        assertTrue(new Param("p", null, "false").isOptional());
    }

    @Test
    public void onlyFirstValueOfRepeatedParameterIsChecked() throws Exception {
        Posts posts = new Posts(new InputSource(new StringReader(
            "<posts><post url=\"/p\"><param name=\"n\" type=\"Decimal\"/></post></posts>")));
        // Values are String arrays, the same shape as a servlet parameter map.
        Map request = new HashMap();
        request.put("n", new String[] {"1", "x"});
        // An empty map means no errors: the first value "1" is valid, so the later "x" is never
        // checked.
        assertTrue(posts.validate("/p", request).isEmpty());
        request.put("n", new String[] {"x", "1"});
        // Errors are keyed by parameter name and formatted as INVALID[type,value].
        assertEquals("INVALID[Decimal,x]", posts.validate("/p", request).get("n"));
    }

    @Test
    public void nestedPostIsRefused() throws Exception {
        try {
            // A post nested inside a post is refused while loading, as a SAXException.
            new Posts(new InputSource(new StringReader(
                "<posts><post url=\"/a\"><post url=\"/b\"/></post></posts>")));
            fail("nested post loaded");
        } catch (SAXException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("<post> not allowed here"));
        }
    }

    @Test
    public void encodeReplacesLessThanAndAmpersand() {
        // Only '<' and '&' are escaped, so '>' comes back unchanged.
        assertEquals("a&lt;b &amp; c>", Util.encode("a<b & c>"));
    }
}
