package com.evlalio.android;

import android.preference.Preference;
import android.util.Log;
import android.view.View;

import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Click listener that calls a public no-argument method of the target, named by a string. It
 * serves as a view click listener and as a preference click listener.
 */
public class ReflectiveAction<T> implements View.OnClickListener, Preference.OnPreferenceClickListener {
    private static final String TAG = ReflectiveAction.class.getSimpleName();

    private final T target;
    private final String methodName;

    public ReflectiveAction(T target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    @Override
    public void onClick(View v) {
        invoke();
    }

    /**
     * Always reports the click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        invoke();
        return true;
    }

    /**
     * A missing method or one that throws is logged; the click is not passed on.
     */
    private void invoke() {
        try {
            MethodUtils.invokeMethod(target, methodName);
        } catch (Exception e) {
            Log.e(TAG, "Unable to invoke " + methodName + " on " + target, e);
        }
    }
}
