/*
 * Requests a contributor collection through BusinessDelegate, either by numeric contributor id or
 * by genre string, and relays the result to the handler given at construction. Both overloads
 * report through the same callbacks, so the handler receives CONTRIBUTOR_COLLECTION_COMPLETE with
 * the response or CONTRIBUTOR_COLLECTION_ERROR with the exception, without learning which form was
 * used.
 */
package com.alroto.android.service.listener;

import android.os.Handler;

import com.alroto.android.service.BusinessDelegate;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.response.BaseResponse;
import com.alroto.android.util.NetworkUtil;

public class ContributorCollectionListener implements INetworkListener {
    private Handler handler;

    public ContributorCollectionListener(Handler handler) {
        this.handler = handler;
    }

    public void submitContributorCollectionRequest(int contributorId) {
        BusinessDelegate.submitContributorCollectionRequest(this, contributorId);
    }
    
    public void submitContributorCollectionRequest(String genre) {
        BusinessDelegate.submitContributorCollectionRequest(this, genre);
    }

    @Override
    public void onComplete(BaseResponse response) {
        NetworkUtil.sendProgressMessage(handler, ServiceConstants.CONTRIBUTOR_COLLECTION_COMPLETE, response);
    }

    @Override
    public void onError(Exception exception) {
        NetworkUtil.sendErrorMessage(handler, ServiceConstants.CONTRIBUTOR_COLLECTION_ERROR, exception);
    }
}
