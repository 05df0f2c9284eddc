/*
 * A single shared instance whose onClick leaves the view untouched.
 */
package app.ui;

import android.view.View;

// Click listener that does nothing.
public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();
    @Override
    public final void onClick(View view) {
    }
}
