/*
 * Called when an ad at a location becomes ready, or stops being ready.
 */
package plugin.tpnads;

public interface AvailabilityListener {
	void notifyAvailabilityChanged(String location, boolean available);
}
