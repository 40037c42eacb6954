/*
 * Package-private base that implements every AdobePassManagerCallbacks method as an empty body, so
 * subclasses override only the updates they act on and silently ignore the rest.
 */
package com.lormevio.d3.android.common.util;

import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.lormevio.d3.coresdk.android.adobepass.AdobePassManagerCallbacks;

import java.util.ArrayList;

class AdobePassManagerCallbacksImpl implements AdobePassManagerCallbacks {

    @Override
    public void requestorStatusUpdate(boolean requestorSet) {
    }

    @Override
    public void displayProviderDialog(ArrayList<Mvpd> mvpds) { }

    @Override
    public void setAutoLoginMVPD(String mvpd) {

    }

    @Override
    public void navigateToUrl(String url) {

    }

    @Override
    public void providerStatusUpdate(boolean providerSet) {

    }


    @Override
    public void authenticationStatusUpdate(boolean authenticated, String errorCode) {

    }

    @Override
    public void authorizationStatusUpdate(boolean authorized, String errorDescription, String resource) {

    }

    /**
     * Metadata results are dropped unless a subclass overrides this; AdobePassAutoLoginHelper does
     * not.
     */
    @Override
    public void metaDataResultUpdate(Object metaObject) {

    }

}
