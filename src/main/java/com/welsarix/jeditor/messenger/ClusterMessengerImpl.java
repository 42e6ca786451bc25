/*
 * Sends, and reacts to, a cluster message that clears the static
 * ProjectCategoryProviderImpl.projectsAndCategories field. The first instance constructed
 * registers a single static consumer on the channel, and later instances reuse it.
 */
package com.welsarix.jeditor.messenger;

import com.atlassian.jira.cluster.ClusterMessageConsumer;
import com.atlassian.jira.cluster.ClusterMessagingService;
import com.welsarix.jeditor.project_service.ProjectCategoryProviderImpl;

public class ClusterMessengerImpl implements ClusterMessenger {

	private static final String JEDITOR_CHANNEL = "JEDITOR_MSG";
	private static final String RESET_CATEGORIES = "RESET_CATEGORIES";
	private static MessageConsumer messageConsumer = null;

	private final ClusterMessagingService clusterMessagingService;

	public ClusterMessengerImpl(ClusterMessagingService clusterMessagingService) {
		this.clusterMessagingService = clusterMessagingService;
		if (messageConsumer == null) {
			messageConsumer = new MessageConsumer();
			this.clusterMessagingService.registerListener(JEDITOR_CHANNEL, messageConsumer);
		}
	}

	@Override
	public void sendResetCategoriesMessage() {
		// sendRemote reaches only the other nodes, not the node that sends the message.
		clusterMessagingService.sendRemote(JEDITOR_CHANNEL, RESET_CATEGORIES);
	}

	private static class MessageConsumer implements ClusterMessageConsumer {
		@Override
		public void receive(String channel, String message, String senderId) {
			// Channel and message are matched case-insensitively, and any other message on this
			// channel is ignored.
			if (channel.equalsIgnoreCase(JEDITOR_CHANNEL)) {
				if (message.equalsIgnoreCase(RESET_CATEGORIES)) {
					ProjectCategoryProviderImpl.projectsAndCategories = null;
				}
			}
		}
	}

}
