// Stand-in for the XML converter of the org.json library (the platform's org.json lacks it): a small working version.
package org.json;

import java.util.Iterator;

/**
 * Converts between XML text and the platform's {@link JSONObject}, with the conventions of the
 * org.json library:
 * <ul>
 * <li>an element becomes a key (with any namespace prefix, e.g. "soap:Body"); repeated elements
 * become a JSONArray;</li>
 * <li>attributes become keys of the element's object; text becomes the value itself when the
 * element has nothing else, else it goes under "content";</li>
 * <li>an empty element becomes ""; text that reads as true/false/null or as a number (without
 * leading zeros) becomes that value;</li>
 * <li>the XML declaration, processing instructions, comments and DOCTYPE are skipped; CDATA is
 * text; the five named entities and numeric character references are decoded.</li>
 * </ul>
 */
public class XML {

    private XML() {
    }

    /** Parses XML text into a JSONObject. */
    public static JSONObject toJSONObject(String string) throws JSONException {
        JSONObject result = new JSONObject();
        // A null string gives an empty object here, whereas org.json wraps the text in a
        // StringReader, which throws a NullPointerException on null.
        if (string == null) {
            return result;
        }
        Parser parser = new Parser(string);
        while (parser.skipToTag()) {
            parser.parseElementOrSkip(result);
        }
        return result;
    }

    /** Writes a JSONObject (or JSONArray, or value) as XML text, with no root element. */
    public static String toString(Object object) throws JSONException {
        return toString(object, null);
    }

    private static String toString(Object object, String tagName) throws JSONException {
        StringBuilder sb = new StringBuilder();
        if (object instanceof JSONObject) {
            JSONObject jo = (JSONObject) object;
            if (tagName != null) {
                sb.append('<').append(tagName).append('>');
            }
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jo.opt(key);
                if (value == null || value == JSONObject.NULL) {
                    value = "";
                }
                if ("content".equals(key)) {
                    if (value instanceof JSONArray) {
                        JSONArray ja = (JSONArray) value;
                        for (int i = 0; i < ja.length(); i++) {
                            if (i > 0) {
                                sb.append('\n');
                            }
                            sb.append(escape(String.valueOf(ja.opt(i))));
                        }
                    } else {
                        sb.append(escape(value.toString()));
                    }
                } else if (value instanceof JSONArray) {
                    JSONArray ja = (JSONArray) value;
                    for (int i = 0; i < ja.length(); i++) {
                        Object element = ja.opt(i);
                        if (element instanceof JSONArray) {
                            sb.append('<').append(key).append('>').append(toString(element))
                                    .append("</").append(key).append('>');
                        } else {
                            sb.append(toString(element, key));
                        }
                    }
                } else if ("".equals(value)) {
                    sb.append('<').append(key).append("/>");
                } else {
                    sb.append(toString(value, key));
                }
            }
            if (tagName != null) {
                sb.append("</").append(tagName).append('>');
            }
            return sb.toString();
        }
        if (object instanceof JSONArray) {
            JSONArray ja = (JSONArray) object;
            for (int i = 0; i < ja.length(); i++) {
                sb.append(toString(ja.opt(i), tagName == null ? "array" : tagName));
            }
            return sb.toString();
        }
        String text = object == null || object == JSONObject.NULL ? "null" : escape(object.toString());
        if (tagName == null) {
            return "\"" + text + "\"";
        }
        if (text.isEmpty()) {
            return "<" + tagName + "/>";
        }
        return "<" + tagName + ">" + text + "</" + tagName + ">";
    }

    private static String escape(String string) {
        StringBuilder sb = new StringBuilder(string.length());
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Text as a value: true, false, null, an int, a long, a double, or the text itself. */
    static Object stringToValue(String string) {
        if (string.isEmpty()) {
            return string;
        }
        if ("true".equalsIgnoreCase(string)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(string)) {
            return Boolean.FALSE;
        }
        if ("null".equalsIgnoreCase(string)) {
            return JSONObject.NULL;
        }
        char initial = string.charAt(0);
        if ((initial >= '0' && initial <= '9') || initial == '-') {
            try {
                if (string.indexOf('.') >= 0 || string.indexOf('e') >= 0 || string.indexOf('E') >= 0
                        || "-0".equals(string)) {
                    Double d = Double.valueOf(string);
                    if (!d.isInfinite() && !d.isNaN()) {
                        return d;
                    }
                } else {
                    Long l = Long.valueOf(string);
                    if (string.equals(l.toString())) {
                        if (l.longValue() == l.intValue()) {
                            return Integer.valueOf(l.intValue());
                        }
                        return l;
                    }
                }
            } catch (NumberFormatException ignore) {
                // Not a number: stays text.
            }
        }
        return string;
    }

    /** Adds a value under a key, turning repeated keys into an array. */
    private static void accumulate(JSONObject target, String key, Object value) throws JSONException {
        Object current = target.opt(key);
        if (current == null) {
            target.put(key, value);
        } else if (current instanceof JSONArray) {
            ((JSONArray) current).put(value);
        } else {
            JSONArray array = new JSONArray();
            array.put(current);
            array.put(value);
            target.put(key, array);
        }
    }

    /** A hand-written reader over the XML text. */
    private static final class Parser {

        private final String s;
        private int pos;

        Parser(String s) {
            this.s = s;
        }

        /** Moves to the next '<' outside elements; false at the end. */
        boolean skipToTag() {
            int next = s.indexOf('<', pos);
            if (next < 0) {
                pos = s.length();
                return false;
            }
            pos = next;
            return true;
        }

        /** At a '<': parses an element into the target, or skips a declaration or comment. */
        void parseElementOrSkip(JSONObject target) throws JSONException {
            if (s.startsWith("<?", pos)) {
                pos = indexOrFail("?>", pos) + 2;
            } else if (s.startsWith("<!--", pos)) {
                pos = indexOrFail("-->", pos) + 3;
            } else if (s.startsWith("<![CDATA[", pos)) {
                // A CDATA section that stands between top-level elements is dropped here, while
                // org.json adds its text under "content" of the object it returns.
                pos = indexOrFail("]]>", pos) + 3;
            } else if (s.startsWith("<!", pos)) {
                skipDeclaration();
            } else if (s.startsWith("</", pos)) {
                throw syntax("Mismatched close tag");
            } else {
                parseElement(target);
            }
        }

        private void parseElement(JSONObject target) throws JSONException {
            pos++;
            String tagName = readName();
            if (tagName.isEmpty()) {
                throw syntax("Misshaped element");
            }
            JSONObject element = new JSONObject();
            while (true) {
                skipSpaces();
                if (pos >= s.length()) {
                    throw syntax("Unclosed tag " + tagName);
                }
                char c = s.charAt(pos);
                if (c == '/') {
                    if (!s.startsWith("/>", pos)) {
                        throw syntax("Misshaped tag");
                    }
                    pos += 2;
                    finish(target, tagName, element);
                    return;
                }
                if (c == '>') {
                    pos++;
                    break;
                }
                String attribute = readName();
                if (attribute.isEmpty()) {
                    throw syntax("Misshaped tag");
                }
                skipSpaces();
                if (pos < s.length() && s.charAt(pos) == '=') {
                    pos++;
                    skipSpaces();
                    accumulate(element, attribute, stringToValue(readQuoted()));
                } else {
                    accumulate(element, attribute, "");
                }
            }
            // Content: text, CDATA, comments and child elements up to the matching close tag.
            StringBuilder text = new StringBuilder();
            while (true) {
                if (pos >= s.length()) {
                    throw syntax("Unclosed tag " + tagName);
                }
                char c = s.charAt(pos);
                if (c != '<') {
                    int next = s.indexOf('<', pos);
                    if (next < 0) {
                        next = s.length();
                    }
                    text.append(unescape(s.substring(pos, next)));
                    pos = next;
                    continue;
                }
                if (s.startsWith("<![CDATA[", pos)) {
                    int end = indexOrFail("]]>", pos);
                    // CDATA text goes into the same buffer as the text around it, so flushText
                    // trims it and passes it through stringToValue with that text. A CDATA section
                    // holding "42" therefore becomes the number 42 here. org.json instead keeps
                    // each CDATA section as its own "content" value, unconverted.
                    text.append(s, pos + 9, end);
                    pos = end + 3;
                    continue;
                }
                if (s.startsWith("<!--", pos)) {
                    pos = indexOrFail("-->", pos) + 3;
                    continue;
                }
                if (s.startsWith("<?", pos)) {
                    pos = indexOrFail("?>", pos) + 2;
                    continue;
                }
                flushText(element, text);
                if (s.startsWith("</", pos)) {
                    pos += 2;
                    String closing = readName();
                    if (!closing.equals(tagName)) {
                        throw syntax("Mismatched " + tagName + " and " + closing);
                    }
                    skipSpaces();
                    if (pos >= s.length() || s.charAt(pos) != '>') {
                        throw syntax("Misshaped close tag");
                    }
                    pos++;
                    finish(target, tagName, element);
                    return;
                }
                parseElement(element);
            }
        }

        /** Adds trimmed, non-empty text as "content" of the element. */
        private void flushText(JSONObject element, StringBuilder text) throws JSONException {
            String trimmed = text.toString().trim();
            text.setLength(0);
            if (!trimmed.isEmpty()) {
                accumulate(element, "content", stringToValue(trimmed));
            }
        }

        private void finish(JSONObject target, String tagName, JSONObject element) throws JSONException {
            if (element.length() == 0) {
                accumulate(target, tagName, "");
            } else if (element.length() == 1 && element.has("content")) {
                accumulate(target, tagName, element.opt("content"));
            } else {
                accumulate(target, tagName, element);
            }
        }

        private void skipDeclaration() throws JSONException {
            int depth = 0;
            while (pos < s.length()) {
                char c = s.charAt(pos++);
                if (c == '<') {
                    depth++;
                } else if (c == '>') {
                    depth--;
                    if (depth == 0) {
                        return;
                    }
                }
            }
            throw syntax("Unclosed declaration");
        }

        private String readName() {
            int start = pos;
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (Character.isWhitespace(c) || c == '>' || c == '/' || c == '=' || c == '<'
                        || c == '"' || c == '\'') {
                    break;
                }
                pos++;
            }
            return s.substring(start, pos);
        }

        private String readQuoted() throws JSONException {
            if (pos >= s.length()) {
                throw syntax("Missing value");
            }
            char quote = s.charAt(pos);
            if (quote != '"' && quote != '\'') {
                return unescape(readName());
            }
            int end = s.indexOf(quote, pos + 1);
            if (end < 0) {
                throw syntax("Unterminated string");
            }
            String value = s.substring(pos + 1, end);
            pos = end + 1;
            return unescape(value);
        }

        private void skipSpaces() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        private int indexOrFail(String token, int from) throws JSONException {
            int index = s.indexOf(token, from);
            if (index < 0) {
                throw syntax("Expected '" + token + "'");
            }
            return index;
        }

        private String unescape(String text) {
            if (text.indexOf('&') < 0) {
                return text;
            }
            StringBuilder sb = new StringBuilder(text.length());
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                int semi = c == '&' ? text.indexOf(';', i) : -1;
                if (semi < 0) {
                    sb.append(c);
                    i++;
                    continue;
                }
                String entity = text.substring(i + 1, semi);
                String decoded = decodeEntity(entity);
                if (decoded == null) {
                    sb.append(c);
                    i++;
                } else {
                    sb.append(decoded);
                    i = semi + 1;
                }
            }
            return sb.toString();
        }

        private static String decodeEntity(String entity) {
            switch (entity) {
                case "amp":
                    return "&";
                case "lt":
                    return "<";
                case "gt":
                    return ">";
                case "quot":
                    return "\"";
                case "apos":
                    return "'";
                default:
                    break;
            }
            if (entity.startsWith("#")) {
                try {
                    int code = entity.startsWith("#x") || entity.startsWith("#X")
                            ? Integer.parseInt(entity.substring(2), 16)
                            : Integer.parseInt(entity.substring(1));
                    return new String(Character.toChars(code));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
            return null;
        }

        private JSONException syntax(String message) {
            return new JSONException(message + " at " + pos);
        }
    }
}
