/*
 * Holds a static release flag that the analytics logger copies once to decide whether events are
 * sent; the flag is set when the class loads.
 */
package app.image.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BuildFlags {
  public static final BuildFlags.Companion companion;

  public static boolean isReleaseBuild;

  static {
    companion = new BuildFlags.Companion(null);
    isReleaseBuild = Intrinsics.areEqual("release", "release");
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
    }
  }
}
