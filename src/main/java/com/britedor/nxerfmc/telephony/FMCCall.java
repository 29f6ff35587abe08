/*
 * Moves connections between the phone's call objects and records their endings. attach is the
 * single way a connection joins a call, setting its back link and the call's state together;
 * moveTo and swapWith build on it, disconnect marks endings, and clearDisconnected later removes
 * the ended connections.
 */
package com.britedor.nxerfmc.telephony;

import java.util.ArrayList;

/**
 * The FMC phone's call. It also remembers whether the far end answered the dial with 183
 * (early media), which lets the dialpad work before the call is connected.
 */
public class FMCCall extends FMCCallBase {
	private boolean m183;

	public void set183(boolean is183) {
		m183 = is183;
	}

	public boolean is183() {
		return m183;
	}

	void attach(ConnectionBase conn, State newState) {
		conn.call = this;
		connections.add(conn);
		// The new state applies to the whole call, not just the added connection.
		state = newState;
	}

	/** Moves every connection of this call to the other one, which must be empty. */
	void moveTo(FMCCall other, State newState) {
		for (ConnectionBase c : connections) {
			other.attach(c, newState);
		}
		// With no connections the other call keeps its state, and this one still turns IDLE.
		connections = new ArrayList<ConnectionBase>();
		state = State.IDLE;
	}

	/** Exchanges the connections of the two calls; ACTIVE turns HOLDING and HOLDING turns ACTIVE. */
	void swapWith(FMCCall other) {
		ArrayList<ConnectionBase> mine = connections;
		State myState = state;
		connections = new ArrayList<ConnectionBase>();
		state = State.IDLE;
		for (ConnectionBase c : other.connections) {
			// Example: this ACTIVE with A and other HOLDING with B end as this ACTIVE with B and
			// other HOLDING with A. States other than ACTIVE and HOLDING carry over unchanged, and
			// an empty side leaves the receiving call IDLE.
			attach(c, flip(other.state));
		}
		other.connections = new ArrayList<ConnectionBase>();
		other.state = State.IDLE;
		for (ConnectionBase c : mine) {
			other.attach(c, flip(myState));
		}
	}

	private static State flip(State s) {
		return s == State.ACTIVE ? State.HOLDING : (s == State.HOLDING ? State.ACTIVE : s);
	}

	/**
	 * Marks DISCONNECTED each live connection, or only the one with the given call id; the call
	 * turns DISCONNECTED when none is left alive. Returns the connections it marked.
	 */
	ArrayList<ConnectionBase> disconnect(ConnectionBase.DisconnectCause failCause, String callId) {
		ArrayList<ConnectionBase> dropped = new ArrayList<ConnectionBase>();
		boolean alive = false;
		for (ConnectionBase c : connections) {
			// Connections already ended are skipped and count neither as dropped nor as alive.
			if (c.cause != ConnectionBase.DisconnectCause.NOT_DISCONNECTED) {
				continue;
			}
			if (callId == null || callId.equals(c.callId)) {
				c.onDisconnect(failCause);
				dropped.add(c);
			} else {
				alive = true;
			}
		}
		// If nothing matched, the call's state is left as it was.
		if (!dropped.isEmpty() && !alive) {
			state = State.DISCONNECTED;
		}
		return dropped;
	}

	/** Returns whether anything changed. */
	boolean clearDisconnected() {
		State oldState = state;
		int oldCount = connections.size();
		// Walks backwards so a removal does not shift the entries still to be checked.
		for (int i = connections.size() - 1; i >= 0; i--) {
			if (connections.get(i).cause != ConnectionBase.DisconnectCause.NOT_DISCONNECTED) {
				connections.remove(i);
			}
		}
		if (connections.isEmpty()) {
			state = State.IDLE;
		}
		return state != oldState || connections.size() != oldCount;
	}
}
