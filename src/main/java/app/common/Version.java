/*
 * Version triple packed into one int: major in bits 16 and up, minor in bits 8 to 15 and patch in
 * the low byte. Ordering, equality and hashing all use only the packed number, so they agree with
 * each other.
 */
package app.common;

import kotlin.jvm.internal.Intrinsics;

public final class Version implements Comparable {
  public final int packed;

  public final int major;
  public final int minor;
  public final int patch;
  public static final Version currentVersion;

  @Override
  public int compareTo(Object other) {
    Version version = (Version)other;
    if (version == null) {
      Intrinsics.checkNotNullParameter(version, "other");
      throw null;
    } else {
      // The result is positive, zero or negative as this version is newer, equal or older. The
      // subtraction cannot overflow because both packed values stay below 2^24.
      return this.packed - version.packed;
    }
  }

  @Override
  public String toString() {
    return "" + major + '.' + minor + '.' + patch;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else {
      Object candidate = other instanceof Version ? other : null;
      Version version = (Version)candidate;
      return version != null ? this.packed == version.packed : false;
    }
  }

  @Override
  public int hashCode() {
    return this.packed;
  }

  static {
    currentVersion = new Version(1, 3, 72);
  }

  public Version(int major, int minor, int patch) {
    this.major = major;
    this.minor = minor;
    this.patch = patch;
    // Each component must fit into one byte of the packed value.
    if (major < 0 || 255 < major || minor < 0 || 255 < minor || patch < 0 || 255 < patch) {
      String message = "Version components are out of range: " + major + '.' + minor + '.' + patch;
      throw new IllegalArgumentException(message.toString());
    }
    // For 1.3.72 this gives 65536 + 768 + 72 = 66376; the range check above keeps each component
    // inside its own byte.
    this.packed = (major << 16) + (minor << 8) + patch;
  }
}
