/*
 * AutoValue-generated value type holding two strings marked non-null.
 */
package f.b.b.t;

import com.google.auto.value.AutoValue;

import javax.annotation.Nonnull;

@AutoValue
public abstract class e_2 {
    @Nonnull
    public abstract String a();

    @Nonnull
    public abstract String b();
}
