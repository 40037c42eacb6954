/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric), which no registry serves.
 */
package io.fabric.sdk.android;

/**
 * A library Fabric starts, such as Crashlytics.
 */
public abstract class Kit {
}
