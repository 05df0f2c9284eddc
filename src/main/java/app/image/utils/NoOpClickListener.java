/*
 * Shared click listener that ignores clicks; it is used where a dialog button only needs the
 * default dismissal.
 */
package app.image.utils;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
  public static final NoOpClickListener instance = new NoOpClickListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }
}
