// Stand-in for ApiException of Google Play services: the failure of a service call.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
}
