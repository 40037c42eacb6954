package com.lormevio.d3.coresdk.android.catalog.manager;

/**
 * A utility interface to handle the conversion from asynchronous RequestListener/RequestProgressesListener pattern to a POJO request response.
 *
 * @param <T> the POJO response class type
 *            <br />
 *            User code is required to override the onSuccess method with whatever return type its requestor expects.
 *            <br />
 *            User code is required to override the onFailure method to handle the failure.
 */
public interface RequestCallback<T> {

  /**
   * On success.
   *
   * @param result the result
   */
  void onSuccess(T result);

  /**
   * On failure.
   *
   * @param spiceException the spice exception
   */
  void onFailure(Throwable spiceException);

}
