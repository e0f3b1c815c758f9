// Stand-in for Jay-Goo RangeSeekBar (com.jaygoo.widget.SeekBar): one thumb of a RangeSeekBar, with its indicator text.
package com.jaygoo.widget;

public class SeekBar {

    private final RangeSeekBar rangeSeekBar;
    private String indicatorText;

    SeekBar(RangeSeekBar rangeSeekBar) {
        this.rangeSeekBar = rangeSeekBar;
    }

    public void setIndicatorText(String text) {
        indicatorText = text;
        rangeSeekBar.invalidate();
    }

    String getIndicatorText() {
        return indicatorText;
    }
}
