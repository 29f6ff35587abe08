package com.skt.arm;

/**
 * Stand-in for the operator's ARM licence-manager client SDK, which no registry serves: the
 * callback the app implements. Nothing calls it, because nothing creates or starts ArmManager.
 */
public interface ArmListener {
	void onArmResult();
}
