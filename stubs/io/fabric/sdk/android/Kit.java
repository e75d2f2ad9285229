/*
 * Stand-in for a Fabric kit: a module that Fabric.with starts.
 */
package io.fabric.sdk.android;

public class Kit {
}
