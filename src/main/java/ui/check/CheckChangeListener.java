/*
 * Callback invoked with the view whose checked state changed.
 */
package ui.check;

import android.view.View;

public interface CheckChangeListener {

    void onCheckChanged(View view);

}
