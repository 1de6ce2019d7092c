// Stand-in for androidx.annotation.RecentlyNonNull (androidx is not served by any registry here): a marker
// that documents nullability and has no effect at run time.
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
