// Stand-in for a Fabric kit.
package io.fabric.sdk.android;

/**
 * Declares no members, unlike Fabric's Kit, whose subclasses must supply an identifier and a
 * version.
 */
public abstract class Kit {
}
