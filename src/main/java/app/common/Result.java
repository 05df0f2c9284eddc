/*
 * Wraps a thrown exception in a Failure marker, so a result slot can hold either a plain value or
 * a failure, and exceptionOrNull tells the two apart.
 */
package app.common;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Result<T> implements Serializable {
  public static final class Failure implements Serializable {
    public final Throwable exception;

    @Override
    public boolean equals(Object other) {
      return other instanceof Failure && Intrinsics.areEqual(this.exception, ((Failure)other).exception);
    }

    @Override
    public int hashCode() {
      return this.exception.hashCode();
    }

    @Override
    public String toString() {
      return "Failure(" + this.exception + ')';
    }

    public Failure(Throwable exception) {
      this.exception = exception;
    }
  }

  /**
   * Returns the wrapped exception when the value is a Failure, and null for any other value,
   * including null itself.
   */
  public static final Throwable exceptionOrNull(Object value) {
    Throwable exception;
    if (value instanceof Result.Failure) {
      Failure failure = (Failure)value;
      exception = failure.exception;
    } else {
      exception = (Throwable)null;
    }

    return exception;
  }
}
