/*
 * Callback reporting a subscription status change with its id, event, type, dialog data and
 * expiry.
 */
package com.britedor.ims;

public interface SubscriptionListener
{
	public void OnChangeSubscriptionStatus(
			SubscriptionId subsId,
			Ims.IMSSubscriptionEvent subsEvent,
			String subType,
			String dialog,
			String dialogInfo,
			int expires
			);

}
