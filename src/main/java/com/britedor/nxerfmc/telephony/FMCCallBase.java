/*
 * Base of a call: a state plus a list of connections, with helpers that pick connections by
 * creation time. isIdle goes through getState, so a subclass that overrides getState changes both.
 */
package com.britedor.nxerfmc.telephony;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the phone's three calls and the connections in it. The phone keeps the same three
 * objects for its whole life and moves connections between them.
 */
public abstract class FMCCallBase {
	public enum State {
		IDLE, ACTIVE, HOLDING, DIALING, ALERTING, INCOMING, WAITING, DISCONNECTED, DISCONNECTING;

		public boolean isAlive() {
			// DISCONNECTING counts as not alive, so a call being hung up already reads as idle.
			return !(this == IDLE || this == DISCONNECTED || this == DISCONNECTING);
		}

		public boolean isRinging() {
			return this == INCOMING || this == WAITING;
		}
	}

	/**
	 * Public so that the call screen can mark a call DISCONNECTED at once after a hang-up request;
	 * getState() returns it.
	 */
	public State state = State.IDLE;

	protected ArrayList<ConnectionBase> connections = new ArrayList<ConnectionBase>();

	public State getState() {
		return state;
	}

	public boolean isIdle() {
		return !getState().isAlive();
	}

	public List<ConnectionBase> getConnections() {
		return connections;
	}

	/** The connection created first, or null when the call has none. */
	public ConnectionBase getEarliestConnection() {
		ConnectionBase earliest = null;
		for (ConnectionBase c : connections) {
			// Strict less-than: of two created in the same millisecond, the one added first wins.
			if (earliest == null || c.getCreateTime() < earliest.getCreateTime()) {
				earliest = c;
			}
		}
		return earliest;
	}

	/** The connection created last, or null when the call has none. */
	public ConnectionBase getLatestConnection() {
		ConnectionBase latest = null;
		for (ConnectionBase c : connections) {
			// With >=, a tie goes to the one added last, the mirror of getEarliestConnection.
			if (latest == null || c.getCreateTime() >= latest.getCreateTime()) {
				latest = c;
			}
		}
		return latest;
	}
}
