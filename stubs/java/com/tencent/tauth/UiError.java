// Stand-in for the QQ SDK (share and sign-in host app): an error QQ reports. The stand-in reports none.
package com.tencent.tauth;

/**
 * The QQ SDK's errorCode, errorMessage and errorDetail fields are absent here.
 */
public class UiError {
}
