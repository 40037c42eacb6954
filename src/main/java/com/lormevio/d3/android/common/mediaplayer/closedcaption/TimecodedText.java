/*
 * Holds one caption entry, made up of a start time, an end time and its text, with value equality
 * over all three fields.
 */
package com.lormevio.d3.android.common.mediaplayer.closedcaption;

public class TimecodedText {

    public long startTime;
    public long endTime;
    public String text;

    public TimecodedText() {

    }


    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (o instanceof TimecodedText) {
            TimecodedText that = (TimecodedText) o;
            if (this.endTime != that.endTime) {
                result = false;
            } else if (this.startTime != that.startTime) {
                result = false;
            } else if (!this.text.equals(that.text)) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;

    }

    @Override
    public int hashCode() {
        // Each long is folded by XORing its high and low halves, then combined with factor 31,
        // using the same fields that equals compares.
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + text.hashCode();
        return result;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The int argument is widened to the long field.
     */
    public void setStartTime(int time) {
        this.startTime = time;
    }
}
