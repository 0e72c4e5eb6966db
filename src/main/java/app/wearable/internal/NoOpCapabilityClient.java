/*
 * Implements CapabilityApi with no members of its own; CapabilityClient holds one and passes it
 * into each CapabilityRequest.
 */
package app.wearable.internal;

public final class NoOpCapabilityClient implements wearable.CapabilityApi {
}
