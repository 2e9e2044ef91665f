/*
 * Same fields and behaviour as RegisterUserRequest, available under the appmodol package.
 */
package com.ixvonia.sdk.business_app.appmodol;

import com.ixvonia.sdk.business_app.apprequest.RegisterUserRequest;

public class RegisterRequest extends RegisterUserRequest {
}
