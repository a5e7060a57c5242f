// Stand-in for Gson's serialized-name annotation under its shrunk name (not served under this name); Gson itself does not read it.
package ve;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON name of a field. The models using it name each field as its JSON key, so Gson's
 * own field-name matching gives the same result.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface c_2 {
    String value();
}
