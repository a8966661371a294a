/**
 * Holds one parameter's name, type name and optional flag, and tests a single string value against
 * that type; Post uses it to report missing, invalid or unknown request parameters.
 */
public class Param {
    
    protected String _name = null;
    protected String _type = null;
    protected boolean _optional = false;

    public Param(String name, String type, String optional) {
        _name = name;
        _type = type;
        // Only null or exactly "no" makes the parameter mandatory; "yes", "No" or "" all mark it
        // optional.
        if (optional == null || optional.equals("no")) {
            _optional = false;
        } else {
            _optional = true;
        }
    }
    
    public boolean isOptional() {
        return _optional;
    }
        
    public String getName() {
        return _name;
    }
    
    public String getType() {
        return _type;
    }
    
    public boolean isValid (String s) {
        if (_type == null) {
            return true;
        } else if (_type.equals("NonEmptyString")) {
            return (s != null && !s.equals(""));
        } else if (_type.equals("String")) {
            return (s != null);
        } else if (_type.equals("Decimal")) {
            // Decimal accepts only digits and spaces, so "12 3" and "" pass while "1.5" and "-7"
            // fail.
            for (int ii = 0; ii < s.length(); ii++) {
                char c = s.charAt(ii);
                if (!(c == ' ' || (c >= '0' && c <= '9'))) {
                    return false;
                }
            }
            return true;
        } else {
            System.err.println("Warning: Param.isValid: no such type '" + _type + "'");
            return false;
        }
    }
    
    /**
     * The format of the string is [_name,_type,optional] or
     * [_name,_type,not optional]
     */
    public String toString() {
        return "[" + _name + "," + _type + "," + (_optional ? "" : "not ") + "optional]";
    }

}
