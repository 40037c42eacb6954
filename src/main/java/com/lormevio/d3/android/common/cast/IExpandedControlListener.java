/*
 * Receives user input from the expanded control: seek bar changes, play/pause taps and
 * configuration changes.
 */
package com.lormevio.d3.android.common.cast;

import android.view.View;
import android.widget.SeekBar;

public interface IExpandedControlListener extends SeekBar.OnSeekBarChangeListener {
    void onPlayPauseClicked(View view);

    void onConfigurationChanged();
}
