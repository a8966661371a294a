import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Collects parameter information for a particular URL.
 *
 */
public class Post {

    protected HashMap _params;
    protected String _url;

    /**
     * @param url the target of a POST
     */
    public Post(String url) {
        _url = url;
        _params = new HashMap();
    }

    /**
     * Add a Param object to the set
     */
    public void put(Param param) {
        // Params are keyed by name, so a second param with the same name replaces the first.
        _params.put(param.getName(), param);
    }

    /**
     * Get a Param object by name
     */
    public Param get(String name) {
        return (Param) _params.get(name);
    }

    /**
     * Get the set of parameter names
     */
    public Set nameSet() {
        return _params.keySet();
    }

    /**
     * Validate parameters based on loaded configuration data
     *
     * @param map contains values keyed by parameter name; for array
     *            values only the first element is checked
     * @return strings describing problems with the values passed in
     */
    public HashMap validate(Map map) {
        HashMap allErrors = new HashMap();
        // check for parameters absent from the map
        allErrors.putAll(getMissingParameters(map));
        // check all the elements in the map are okay
        allErrors.putAll(getInvalidOrUnknownParameters(map));
        return allErrors;
    }

    /**
     * Find any mandatory parameters that are missing
     *
     * @param map contains post parameter to check
     * @return the names of parameters that were missing
     */
    protected HashMap getMissingParameters(Map map) {
        // look for parameters not in the map
        HashMap missing = new HashMap();
        for (Iterator pitr = nameSet().iterator(); pitr.hasNext();) {
            String name = (String) pitr.next();
            Param param = get(name);
            // A mandatory parameter that is present but empty is not reported here; only a
            // NonEmptyString type catches that.
            if (!param.isOptional() && !map.containsKey(param.getName())) {
                missing.put(param.getName(), "MISSING");
            }
        }
        return missing;
    }

    /**
     * Find parameters that have invalid values or are not specified
     *
     * @param map contains post parameter to check
     * @return the names of the parameters that were invalid or unknown
     */
    protected HashMap getInvalidOrUnknownParameters(Map map) {
        // look for parameters with wrong values, or unknown names
        HashMap errors = new HashMap();
        Set reqNames = map.keySet();
        Set names = nameSet();
        for (Iterator jitr = reqNames.iterator(); jitr.hasNext();) {
            String reqName = (String) jitr.next();
            // Any request parameter not declared for this URL is rejected, so the spec must list
            // every field the form sends, optional ones included.
            if (names.contains(reqName)) {
                Param postParam = get(reqName);
                Object reqObject = map.get(reqName);
                String reqValue = null;
                if (reqObject instanceof String[]) {
                    // Only the first value of a repeated parameter is checked; later values are
                    // not looked at.
                    reqValue = ((String []) reqObject)[0];
                } else {
                    reqValue = (String) reqObject;
                }
                if (!postParam.isValid(reqValue)) {
                    // A Decimal param sent as "1.5" gives "INVALID[Decimal,1.5]".
                    errors.put(reqName, "INVALID["
                                        + postParam.getType() + "," + reqValue
                                        + "]");
                }
            } else {
                errors.put(reqName, "UNKNOWN");
            }
        }
        return errors;
    }

    /**
     * for debugging
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Post[");
        sb.append(_url);
        sb.append("] {");
        for (Iterator pitr = _params.keySet().iterator(); pitr.hasNext();) {
            sb.append(get((String) pitr.next()).toString());
            if (pitr.hasNext()) sb.append(",");
        }
        sb.append("}");
        return new String(sb);
    }

}
