// Stand-in for the IndicatorSeekBar library, which no registry here serves: a plain SeekBar that
// tells its listener as the bar moves.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

		void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosition, String textBelowTick, boolean fromUserTouch);

		void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbIndex);

		void onStopTrackingTouch(IndicatorSeekBar seekBar);
	}

	public IndicatorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekChangeListener(final OnSeekBarChangeListener listener) {
		setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				listener.onProgressChanged(IndicatorSeekBar.this, progress, progress, fromUser);
				// Fires on every progress change with a null tick text, while the library reports
				// only moves into another section, with that tick's text.
				listener.onSectionChanged(IndicatorSeekBar.this, progress, null, fromUser);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				listener.onStartTrackingTouch(IndicatorSeekBar.this, getProgress());
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				listener.onStopTrackingTouch(IndicatorSeekBar.this);
			}
		});
	}
}
