// Stand-in for the app's HTTPS API (not the real server): the tiny JSON reader/writer ApiServer uses. Objects read
// as LinkedHashMap, arrays as ArrayList, integers as Long; written JSON is one ASCII line (other characters escaped).
package stubs.server;

import java.util.*;

final class Json {
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        if (p.ws() < text.length()) throw new IllegalArgumentException("Trailing text at " + p.i);
        return v;
    }

    private int ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private boolean take(char c) {
        boolean found = ws() < s.length() && s.charAt(i) == c;
        if (found) i++;
        return found;
    }

    private char next() {
        if (i >= s.length()) throw new IllegalArgumentException("Unexpected end of JSON");
        return s.charAt(i++);
    }

    private Object value() {
        if (take('{')) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (!take('}')) { do { String k = string(); expect(':'); m.put(k, value()); } while (take(',')); expect('}'); }
            return m;
        }
        if (take('[')) {
            List<Object> l = new ArrayList<>();
            if (!take(']')) { do l.add(value()); while (take(',')); expect(']'); }
            return l;
        }
        if (ws() < s.length() && s.charAt(i) == '"') return string();
        for (Object literal : new Object[] {true, false, null})
            if (s.startsWith(String.valueOf(literal), i)) { i += String.valueOf(literal).length(); return literal; }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i); // a Long or a Double; anything else throws NumberFormatException
        return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private void expect(char c) { if (!take(c)) throw new IllegalArgumentException("Expected '" + c + "' at " + i); }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        for (char c; (c = next()) != '"'; ) {
            if (c != '\\') b.append(c);
            else if ((c = next()) == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
            else b.append("nrtbf".indexOf(c) >= 0 ? "\n\r\t\b\f".charAt("nrtbf".indexOf(c)) : c);
        }
        return b.toString();
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(v, b);
        return b.toString();
    }

    private static void write(Object v, StringBuilder b) {
        int n = 0;
        if (v instanceof Map<?, ?> m) {
            b.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) {
                quote(String.valueOf(e.getKey()), n++ > 0 ? b.append(',') : b);
                write(e.getValue(), b.append(':'));
            }
            b.append('}');
        } else if (v instanceof Collection<?> c) {
            b.append('[');
            for (Object o : c) write(o, n++ > 0 ? b.append(',') : b);
            b.append(']');
        } else if (v instanceof String str) {
            quote(str, b);
        } else {
            b.append(v); // null, Boolean, Long
        }
    }

    private static void quote(String str, StringBuilder b) {
        b.append('"');
        for (char c : str.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
