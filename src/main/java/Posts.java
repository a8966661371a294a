import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a SAX document describing the post parameters for a set of URLs. Can
 * be used to validate a POST submission.
 *
 */
public class Posts extends DefaultHandler {

    // all the post data
    protected HashMap _posts = new HashMap();

    // for use while loading
    protected Post _currentPost;

    /**
     * Get a SAX XMLReader from the default SAX parser factory
     *
     * @return an XMLReader from the default SAXParserFactory, or null on failure
     */
    protected XMLReader getXMLReader() {
        XMLReader reader = null;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = spf.newSAXParser();
            reader = parser.getXMLReader();
        } catch (Exception e) {
            System.err.println(e);
            e.printStackTrace(System.err);
        }
        return reader;
    }

    /**
     * Only constructor, takes in one argument
     *
     * @param inputSource the specification of the posts
     */
    public Posts(InputSource inputSource) throws IOException, SAXException {
        XMLReader reader = getXMLReader();
        if (reader == null) {
            throw new SAXException("No SAX parser available: can't load posts");
        } else {
            // This object is its own content handler; _posts is filled by the startElement and
            // endElement callbacks, so it is complete only once parse returns.
            reader.setContentHandler(this);
            reader.parse(inputSource);
        }
    }

    /**
     * Add a Post to the container
     *
     * @param post the Post to add
     */
    void add(String url, Post post) {
        _posts.put(url, post);
    }

    /**
     * Get a Post object by the url
     *
     * @param url the url identifying the Post
     *
     * @return the found Post (or null if not present)
     */
    Post get(String url) {
        return (Post) _posts.get(url);
    }

    public Set urlSet() {
        return _posts.keySet();
    }

    /**
     * Validate parameters based on loaded configuration data. Delegates to
     * method of the same name in the Post class
     *
     * @param servletPath URL for the page in which POST was created
     * @param map params included in the post
     * @return strings describing problems with the values passed in, or null
     *         if no Post is configured for the path
     */
    public HashMap validate(String servletPath, Map map) {
        // The servlet path must equal a post url attribute exactly; anything else means no checks
        // apply.
        Post p = get(servletPath);
        if (p == null) {
            return null;
        } else {
            return p.validate(map);
        }
    }

    /**
     * SAX DefaultHandler callback for an element start tag.
     *
     * @param String namespaceUri (ignored)
     * @param String localName (ignored)
     * @param String qName the qualified name of the tag
     * @param Attributes the attributes of the tag
     * @exception SAXException when a post element is nested in another
     */
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes attrs) throws SAXException {
        // Tags are matched on qName alone; namespaces play no part.
        if (qName.equals("post")) {
            if (_currentPost != null) {
                // A non-null _currentPost means we are still inside a post, so nesting is refused.
                throw new SAXException("<post> not allowed here");
            }
            String url = attrs.getValue("url");
            _currentPost = new Post(url);
            // A later post with the same url replaces the earlier one.
            _posts.put(url,_currentPost);
        } else if (qName.equals("param")) {
            String name = attrs.getValue("name");
            String type = attrs.getValue("type");
            String optional = attrs.getValue("optional");
            // Param elements must sit inside a post; outside one _currentPost is null here.
            _currentPost.put(new Param(name, type, optional));
        }
    }

    /**
     * SAX DefaultHandler callback for an element end tag.
     *
     * @param String namespaceURI (ignored)
     * @param String localName (ignored)
     * @param String qName the qualified name of the tag
     */
    public void endElement(String namespaceURI, String localName, String qName) {
        if (qName.equals("post")) {
            // Clearing this lets the next post pass the nesting check.
            _currentPost = null;
        }
    }

    /**
     * Loads the spec from the system id given as the first argument and prints the /PrintVars post
     * if it is configured.
     */
    public static void main (String args[]) {
        try {
            InputSource is = new InputSource(args[0]);
            Posts posts = new Posts(is);
            Post p = posts.get("/PrintVars");
            if (p != null) System.out.println(p.toString());
        } catch (IOException e) {
            System.err.println(e);
            e.printStackTrace(System.err);   
        } catch (SAXException e) {
            System.err.println(e);
            e.printStackTrace(System.err);            
        }
    }

}
