import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

public class Util {

    /**
     * Prints the map as a table, for debugging
     *
     * @param map the map of key to value pair
     * @param firstHeader
     *            text for heading above key column
     * @param secondHeader
     *            text for heading above value column
     * @param out
     *            a PrintWriter to the output page
     */
    static public void printMapAsTable(PrintWriter out, Map map,
                                 String firstHeader, String secondHeader) {

        // Keys must be Strings; rows follow the map's iteration order, so a TreeMap prints sorted.
        Iterator mapItr = map.keySet().iterator();
        out.println("<TABLE BORDER=\"1\">");

        // write the headers
        out.println("<TR><TH>" + firstHeader + "</TH><TH>"
                    + secondHeader + "</TH></TR>");

        // write the values
        while (mapItr.hasNext()) {
            String key = (String) mapItr.next();
            Object value = map.get(key);
            out.println("<TR><TD>");
            out.println(Util.encode(key));
            out.println("</TD><TD>");
            // Request parameter maps hold String arrays, while the error map holds Strings; other
            // value types fail the casts.
            if (value.getClass().isArray()) {
                String [] sarr = (String []) map.get(key);
                for (int ii = 0; ii < sarr.length; ii++) {
                    // Each array element goes on its own line in the same cell.
                    out.println(Util.encode(sarr[ii]) + "<br>");
                }
            }
            else {
                out.println(Util.encode((String) value));
            }
            out.println("</TD></TR>");
        }
        out.println("</TABLE>");
    }

    static public void printMapAsTable(PrintWriter out, Map map) {
        // Uses "Key" and "Value" as the column headings.
        printMapAsTable(out, map, "Key", "Value");
    }

    /**
     * Only '<' and '&' are replaced, so "a<b & c" becomes "a&lt;b &amp; c".
     */
    public static String encode(String s) {
        StringBuffer sb = new StringBuffer();
        for (int ii = 0; ii < s.length(); ii++) {
            char ci = s.charAt(ii);
            if (ci == '<') {
                sb.append("&lt;");
            }
            else if (ci == '&') {
                sb.append("&amp;");
            }
            else {
                sb.append(ci);
            }
        }
        return new String(sb);
    }

}
