/*
 * A stand-in for Kit of the Fabric SDK (io.fabric.sdk.android), which no registry here serves:
 * the type Fabric.with takes, extended by the Crashlytics stand-in.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
