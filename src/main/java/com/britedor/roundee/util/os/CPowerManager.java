package com.britedor.roundee.util.os;

import android.content.Context;
import android.os.PowerManager;

public class CPowerManager {

	/**
	 * 화면이 켜져 있는지 확인
	 * 
	 * @param	pContext								context 객체
	 * @return												화면이 켜져 있는 경우 true, 그 외의 경우 false
	 */
	public static boolean isScreenOn(final Context pContext) {
		// A missing context or PowerManager also gives false, so callers cannot tell that case
		// from a screen that is off.
		boolean result = false;

		if(pContext != null) {
			final PowerManager POWER_MANAGER = (PowerManager)pContext.getSystemService(Context.POWER_SERVICE);

			if(POWER_MANAGER != null) {
				result = POWER_MANAGER.isScreenOn();
			}
		}

		return result;
	}

}
