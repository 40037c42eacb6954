/*
 * Adapts the listener callbacks to methods named at construction and called by reflection on one
 * target object. Success and failure pass their single argument, the loading callbacks pass none,
 * and a null name makes that callback do nothing.
 */
package com.lormevio.d3.coresdk.android.catalog.manager;

import com.lormevio.d3.coresdk.android.util.D3Log;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.apache.commons.lang3.reflect.MethodUtils;

import java.util.Arrays;

public class ReflectiveCatalogServiceListener<T> extends CatalogServiceListener<T> {
    private static final String TAG = ReflectiveCatalogServiceListener.class.getSimpleName();
    Object invokeOn;
    String success;
    String failure;
    String loadingOn;
    String loadingOff;

    public ReflectiveCatalogServiceListener(Object invokeOn, String success, String failure, String loadingOn, String loadingOff) {
        this.invokeOn = invokeOn;
        this.success = success;
        this.failure = failure;
        this.loadingOn = loadingOn;
        this.loadingOff = loadingOff;
    }

    @Override
    public void onSuccess(T t) {
        D3Log.i(TAG, "Success called " +t);
        run(success, t);
    }

    @Override
    public void onFailure(SpiceException spiceException) {
        D3Log.i(TAG, "Failure called " +spiceException);
        run(failure, spiceException);
    }

    @Override
    public void showLoadingIndicator() {
        run(loadingOn);
    }

    @Override
    public void hideLoadingIndicator() {
        run(loadingOff);
    }

    private void run(String methodName, Object... params) {
        try {
            if (methodName != null) {
                // invokeExactMethod looks for a public method whose parameter types match the
                // argument classes exactly, so the success method must declare the result's exact
                // runtime class. Lookup or invocation errors are logged and swallowed.
                MethodUtils.invokeExactMethod(invokeOn, methodName, params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            D3Log.e(TAG, "Unable to invoke method " + methodName + "   " + Arrays.toString(params));
        }
    }


}
