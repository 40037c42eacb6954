/*
 * Posts results of background work to a caller's Handler as Messages, with what set to the
 * caller's code and obj holding a response or an exception. With no handler the message is dropped
 * and an error is logged.
 */
package com.alroto.android.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alroto.android.service.response.BaseResponse;

public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getSimpleName();

    /**
       The Constructor.

       Making the Constructor private prevents the class from being instantiated.

       */
    private NetworkUtil() {
    }

    public static void sendProgressMessage(Handler aProgressHandler, int msgWhat, BaseResponse aResponse) {

        if (aProgressHandler != null) {
            // obtainMessage takes a pooled Message already targeted at this handler.
            Message mess = aProgressHandler.obtainMessage();
            mess.what = msgWhat;
            mess.obj = aResponse;
            aProgressHandler.sendMessage(mess);
        } else {
            AppLogger.log(TAG, "progressHandler was null!", Log.ERROR);
        }
        
    }

    /**
     * Same path as sendProgressMessage but carries an exception, which also goes into the log when
     * no handler exists.
     */
    public static void sendErrorMessage(Handler aProgressHandler, int msgWhat, Exception aException) {

        if (aProgressHandler != null) {
            Message mess = aProgressHandler.obtainMessage();
            mess.what = msgWhat;
            mess.obj = aException;
            aProgressHandler.sendMessage(mess);
        } else {
            AppLogger.e(TAG, "progressHandler was null!", aException);
        }
        
    }

}
