/*
 * Events an ad request reports to its owner; each call names the request it concerns.
 */
package com.renriria.sdk;

interface AdRequestListener {
    void OnLoaded(AdRequest adRequest);

    void OnFailed(AdRequest adRequest, AdZoneError error);

    void OnClicked(AdRequest adRequest);

    void OnExpanded(AdRequest adRequest);

    void OnCollapsed(AdRequest adRequest);
}
