/*
 * Declares three window operations, open, show and close, each taking JSON arguments and answering
 * through a Cordova callback.
 */
package com.draveto.summer.core2;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public interface SummerInvoker {
    public void openWindow(JSONObject args, CallbackContext callback);
    public void showWindow(JSONObject args, CallbackContext callback);
    public void closeWindow(JSONObject args, CallbackContext callback);
}
