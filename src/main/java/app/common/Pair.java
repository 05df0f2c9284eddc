/*
 * Immutable two-value holder whose equality and hash are computed from both components, with null
 * allowed in either slot. Two pairs are equal when each component is equal by equals, or when both
 * are null.
 */
package app.common;

import java.io.Serializable;

public final class Pair<A, B> implements Serializable {
  public final A first;
  public final B second;

  @Override
  public String toString() {
    return "(" + first + ", " + second + ')';
  }

  @Override
  public int hashCode() {
    Object value = this.first;
    // The hash is 31 times the first component's hash plus the second's, with null counting as 0.
    // For example, hashes 2 and 5 give 2 * 31 + 5 = 67.
    int result = (value != null ? value.hashCode() : 0) * 31;
    value = this.second;
    return result + (value != null ? value.hashCode() : 0);
  }

  @Override
  public boolean equals(Object other) {
    boolean equal;
    boolean matches;
    // The same instance is equal at once; otherwise the second component is only compared after
    // the first has matched.
    if (this != other) {
      if (other instanceof Pair) {
        Pair otherPair = (Pair)other;
        Object ownFirst = this.first;
        Pair target = otherPair;
        Object ownValue = ownFirst;
        if (ownFirst != null) {
          if (ownFirst.equals(otherPair.first)) {
            equal = true;
          } else {
            equal = false;
          }

          matches = equal;
        } else {
          matches = ownValue == target.first;
        }

        if (matches) {
          ownValue = this.second;
          target = otherPair;
          if (ownValue != null) {
            if (ownValue.equals(otherPair.second)) {
              equal = true;
            } else {
              equal = false;
            }

            matches = equal;
          } else {
            matches = ownValue == target.second;
          }

          if (matches) {
            return true;
          }
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }
}
