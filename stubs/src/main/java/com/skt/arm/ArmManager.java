package com.skt.arm;

/**
 * Stand-in for the operator's ARM licence-manager client SDK, which no registry serves. It always
 * refuses: its state is SERVICE_FAIL. Nothing may create or start it, so it has no public
 * constructor and no start call.
 */
public class ArmManager {
	/** 20 is SERVICE_FAIL in DialtactsActivity.onArmResult. */
	public int nNetState = 20;

	private ArmManager() {
	}
}
