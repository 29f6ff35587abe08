package com.britedor.nxerfmc.network;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Lock state changes travel as messages, so they are applied on the handler thread in order with
 * puts. The no-argument constructor binds to the calling thread's looper.
 */
public class LockableHandler extends Handler {
	private static final int CODE_LOCK = 0x01;
	private static final int CODE_UNLOCK = 0x02;
	private static final int CODE_UNLOCKANDPOST = 0x03;
	private static final int CODE_PUT = 0x04;
	private static final int CODE_PUT_ONCE = 0x05;
	private static final int CODE_PUT_DELAYED = 0x06;
	private static final int CODE_PUT_IDENTIFIED = 0x07;
	private boolean isLocked = false;
	private BlockingQueue<Runnable> mRunnableQueue;
	private volatile BlockingQueue<IdentifiedRunnable> mIdentifiedRunnableQueue;
	
	private static class IdentifiedRunnable {
		/** Identifier given by the caller */
		int hashCode;
		/** The Runnable to be called */
		Runnable r;
	}

	/**
	 * Bounded queue: while locked, put() drops the runnable when the queue is full.
	 */
	public LockableHandler(int capacity) {
		super();
		mRunnableQueue = new ArrayBlockingQueue<Runnable>(capacity);
	}
	
	public LockableHandler() {
		super();
		mRunnableQueue = new LinkedBlockingQueue<Runnable>();
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case CODE_LOCK:
			isLocked = true;
			break;
		case CODE_UNLOCK:
			isLocked = false;
			// Deferred runnables are discarded, not run.
			mRunnableQueue.clear();
			break;
		case CODE_UNLOCKANDPOST:
			isLocked = false;
			while (mRunnableQueue.size() > 0) {
				Runnable r = mRunnableQueue.poll();
				post(r);
			}
			break;
		case CODE_PUT: {
			Runnable r = (Runnable) msg.obj;
			if (r != null) {
				if (!isLocked) {
					post(r);
				} else {
					mRunnableQueue.offer(r);
				}
			}
		}
			break;
			
		case CODE_PUT_ONCE: {
			Runnable r = (Runnable) msg.obj;
			if (r != null) {
				if (!isLocked) {
					// r runs first, then the follow-up unlocks. Anything put in between is
					// deferred and then discarded.
					isLocked = true;
					post(r);
					post(new Runnable() {
						@Override
						public void run() {
							isLocked = false;
							mRunnableQueue.clear();
						}
					});
				} else {
					mRunnableQueue.offer(r);
				}
			}
		}
		break;
			
			
		case CODE_PUT_DELAYED: {
			Runnable r = (Runnable) msg.obj;
			if (r != null) {
				if (!isLocked) {
					// The delay applies only when unlocked. A deferred runnable is later posted
					// without its delay.
					postDelayed(r, msg.arg1);
				} else {
					mRunnableQueue.offer(r);
				}
			}
		}
			break;
		 
		}
		
		// what is 7 plus the identifier, so identifiers from -6 to -1 collide with the other
		// codes. For example, -3 gives 4, which is also handled as a plain put.
		if (msg.what == CODE_PUT_IDENTIFIED + msg.arg1) {
			IdentifiedRunnable ir = (IdentifiedRunnable)msg.obj;
			if(ir != null && ir.r != null) {
				if (!isLocked) {
					post(ir.r);
				} else {
					mRunnableQueue.offer(ir.r);
				}
			}
		}
	}

	/** Block this handler, with the messages to be queued */
	public void lock() {
		Message.obtain(this, CODE_LOCK).sendToTarget();
	}

	/**
	 * Unblock the handler, and clear any queued messages. Queued messages are
	 * just thrown away. To take further operations to queued messages, use
	 * {@link #unlockAndPost()}
	 */
	public void unlock() {
		Message.obtain(this, CODE_UNLOCK).sendToTarget();
	}

	/** Unblock the handler, then post all the queued messages */
	public void unlockAndPost() {
		Message.obtain(this, CODE_UNLOCKANDPOST).sendToTarget();
	}

	/** Post Runnable. If not locked, post it immediately, if locked, enqueue it */
	public void put(Runnable r) {
		Message.obtain(this, CODE_PUT, r).sendToTarget();
	}
	
	/** Put Runnable at front of the message queue; it is still enqueued if locked */
	public void putFront(Runnable r) {
		sendMessageAtFrontOfQueue(Message.obtain(this, CODE_PUT, r));
	}
	
	/** Post once and lock handler */
	public void putOnce(Runnable r) {
		Message.obtain(this, CODE_PUT_ONCE, r).sendToTarget();
	}

	public void putDelayed(Runnable r, int delay) {
		Message.obtain(this, CODE_PUT_DELAYED, delay, 0, r).sendToTarget();
	}
	
	/**
	 * Post Runnable indentified. If not locked, post it immediately,
	 * if locked, enqueue it. Identified Runnable is clear-able by 
	 * {@link #clearIdentified(int)} method call. Use {@link Runnable#hashCode()}
	 * as a Runnable identifier.
	 */
	public void putIdentified(Runnable r, int sIdentifier) {
		if(mIdentifiedRunnableQueue == null){
			mIdentifiedRunnableQueue = new LinkedBlockingQueue<IdentifiedRunnable>();
		}
		IdentifiedRunnable ir = new IdentifiedRunnable();
		ir.hashCode = sIdentifier;
		ir.r = r;
		// The entry stays here after it runs. Only clearIdentified removes it.
		mIdentifiedRunnableQueue.offer(ir);
		Message.obtain(this, CODE_PUT_IDENTIFIED + sIdentifier, sIdentifier, 0, ir).sendToTarget();
	}
	
	/**
	 * Lock the handler, drop the queued Runnables and remove all pending
	 * messages and callbacks.
	 */
	public void lockAndClear() {
		// Acts at once on the caller's thread, unlike lock(). Removing all messages also drops a
		// pending putOnce unlock, so the handler stays locked.
		isLocked = true;
		mRunnableQueue.clear();
		removeCallbacksAndMessages(null);
	}
	
	/** Clear identified Runnable if enqueued */
	public void clearIdentified(int sIdentifier) {
		// Runnables already deferred in mRunnableQueue are not removed. Removing during iteration
		// is allowed by LinkedBlockingQueue's weakly consistent iterator.
		removeMessages(CODE_PUT_IDENTIFIED + sIdentifier);
		if(mIdentifiedRunnableQueue != null) {
			for(IdentifiedRunnable ir : mIdentifiedRunnableQueue) {
				if(ir.hashCode == sIdentifier) {
					removeCallbacks(ir.r);
					mIdentifiedRunnableQueue.remove(ir);
				}
			}
		}
	}
}
