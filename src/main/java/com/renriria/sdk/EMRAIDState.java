/*
 * Lists the MRAID ad states, each carrying a display name that toString returns, and maps state
 * strings to constants without regard to case.
 */
package com.renriria.sdk;

enum EMRAIDState {
    LOADING("Loading"),
    DEFAULT("Default"),
    RESIZED("Resized"),
    EXPANDED("Expanded"),
    HIDDEN("Hidden"),
    ;

    private final String friendlyName;

    EMRAIDState(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    static EMRAIDState fromName(String name) {
        EMRAIDState s;
        // For example "Expanded" or "EXPANDED" both give EXPANDED, and any unrecognised name gives
        // DEFAULT. A null name throws NullPointerException at toLowerCase.
        switch (name.toLowerCase()) {
            case "loading":
                s = LOADING;
                break;
            case "default":
                s = DEFAULT;
                break;
            case "resized":
                s = RESIZED;
                break;
            case "expanded":
                s = EXPANDED;
                break;
            case "hidden":
                s = HIDDEN;
                break;
            default:
                s = DEFAULT;
        }
        return s;
    }

    public String toString() {
        return friendlyName;
    }
}
