// Callback run once an offers-gated feature may be used.
package org.welsalor.base.other;

public interface OffersGetHandler {
	/**
	 * Called with no data; the implementer keeps whatever state it needs.
	 */
	public void onOffersGet();
}
