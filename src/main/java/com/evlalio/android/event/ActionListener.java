package com.evlalio.android.event;

/**
 * Receives the action of a source such as {@link com.evlalio.android.Timer}.
 */
public interface ActionListener {

    void onAction();
}
