/*
 * Declares two no-argument callbacks for reacting to login and logout.
 */
package com.lormevio.d3.android.common.components;

public interface LoginStateListener {
    void onLogin();
    void onLogout();

}
