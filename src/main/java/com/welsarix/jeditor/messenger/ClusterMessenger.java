/*
 * Contract for telling other cluster nodes to reset category data.
 */
package com.welsarix.jeditor.messenger;

public interface ClusterMessenger {
	void sendResetCategoriesMessage();
}
