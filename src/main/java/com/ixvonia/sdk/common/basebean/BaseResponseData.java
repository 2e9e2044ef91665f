/*
 * Adds no fields to BaseResponse, so it carries only the envelope.
 */
package com.ixvonia.sdk.common.basebean;

public class BaseResponseData extends BaseResponse {
}
