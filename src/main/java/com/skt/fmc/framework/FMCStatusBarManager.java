package com.skt.fmc.framework;

import android.app.StatusBarManager;
import android.content.Context;

/**
 * Wraps the platform StatusBarManager: the factory looks up the "statusbar" system service, and
 * the instance methods forward disable, expand and collapse to it.
 */
public class FMCStatusBarManager {
	
	/**
	 * Disable flags are bits that can be OR-ed together. For example, 1 | 2 = 3 blocks expanding
	 * and hides notification icons, while 0 clears every restriction.
	 */
	public static final int DISABLE_NONE = 0;
	public static final int DISABLE_EXPAND = 1;
	/**
	 * @hide
	 */
	public static final int DISABLE_NOTIFICATION_ICONS = 2;
	/**
	 * @hide
	 */
	public static final int DISABLE_NOTIFICATION_ALERTS = 4;

	private StatusBarManager mManager;
	
	public static FMCStatusBarManager CreateStatusBarServce(Context context)
	{
		FMCStatusBarManager self = null;
		StatusBarManager statusbarservice = (StatusBarManager)context.getSystemService("statusbar");
		if (statusbarservice != null)
		{
			self = new FMCStatusBarManager(statusbarservice);
		}
		// This is null when the service lookup returned null, so callers must check the result
		// before calling any method.
		return self;
	}
	private FMCStatusBarManager(StatusBarManager service)
	{
		mManager = service;
	}
	public void disable(int what)
	{
		if (mManager != null)
			mManager.disable(what);
	}
	public void expand()
	{
		if (mManager != null)
			mManager.expandNotificationsPanel();
	}
	/**
	 * Collapse the notifications and settings panel.
	 */
	public void collapse()
	{
		if (mManager != null)
			mManager.collapsePanels();
	}
}
