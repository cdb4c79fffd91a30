/*
 * The rewarded network calls that IncentivizedWrapper makes from Lua's cache and show functions.
 */
package plugin.tpnads;

public interface TPNIncentivizedNetwork {
	void cacheIncentivized(String location);

	void showIncentivized(String location);
}
