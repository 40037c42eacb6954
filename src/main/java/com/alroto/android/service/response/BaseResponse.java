/*
 * Empty common supertype for the response objects handed to network listeners.
 */
package com.alroto.android.service.response;

public class BaseResponse {
}
