// Stand-in for Facebook Audience Network's Ad (an ad service's SDK): what each of its ads is to the listeners.
package com.facebook.ads;

public interface Ad {
}
