/*
 * Wrappers around android.os.Handler that queue a message by what code, with an optional object
 * and delay, or drop pending messages with that code; a null handler makes every call do nothing.
 */
package com.britedor.roundee.util.io;

import android.os.Handler;
import android.os.Message;

public class CHandler {

	public static void sendMessage(final Handler pHandler, final int pWhat, final Object pObject) {
		// A delay of 0 queues the message without waiting.
		sendMessage(pHandler, pWhat, pObject, 0);
	}

	public static void sendMessage(final Handler pHandler, final int pWhat, final Object pObject, final int pDelayMillis) {
		if(pHandler != null) {
			Message msg = pHandler.obtainMessage();

			msg.obj = pObject;
			msg.what = pWhat;

			pHandler.sendMessageDelayed(msg, pDelayMillis);
		}
	}

	public static void sendMessage(final Handler pHandler, final int pWhat) {
		// Sends an empty message with no delay.
		sendMessage(pHandler, pWhat, 0);
	}

	public static void sendMessage(final Handler pHandler, final int pWhat, final int pDelayMillis) {
		if(pHandler != null) {
			pHandler.sendEmptyMessageDelayed(pWhat, pDelayMillis);
		}
	}

	public static void removeMessages(final Handler pHandler, final int pWhat) {
		if(pHandler != null) {
			// Drops every pending message with this what code, whether it carries an object or
			// not.
			pHandler.removeMessages(pWhat);
		}
	}

}
