// Stand-in for a shrunk string helper of an outside library (not served under this name): joins texts.
package jn;

import java.util.List;

/**
 * Text joining.
 */
public final class a_2 {

    private a_2() {
    }

    /** Joins the parts with the separator between them ("a", "b" and "." give "a.b"). */
    public static String a(List<String> parts, String separator) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                joined.append(separator);
            }
            joined.append(parts.get(i));
        }
        return joined.toString();
    }
}
