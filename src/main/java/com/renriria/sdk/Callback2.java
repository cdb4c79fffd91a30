/*
 * A callback that receives two values, of types A and B.
 */
package com.renriria.sdk;

interface Callback2<A, B> {
    void callback(A a, B b);
}
