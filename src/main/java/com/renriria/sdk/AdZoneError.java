/*
 * Error values passed to AdRequestListener.OnFailed along with the failed ad request.
 */
package com.renriria.sdk;

enum AdZoneError {
    E_30401,
    E_30604,
}
