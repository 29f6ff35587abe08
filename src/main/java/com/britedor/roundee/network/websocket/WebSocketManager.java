/*
 * Keeps one process-wide WebSocket connection and passes its events to registered listeners.
 * connect() starts the handshake through the async HTTP client. On success it installs the socket
 * callbacks, starts a PacketSendThread and the ping timer, and then notifies listeners. send()
 * only queues text for that thread, which writes it while the socket stays open, and each send
 * restarts the ping timer. When the socket closes, the close callback stops pinging and tells
 * listeners. If any listener was registered, it also drops the singleton, so the next
 * getSingleton() builds a fresh manager.
 */
package com.britedor.roundee.network.websocket;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.callback.WritableCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.WebSocket;
import com.britedor.nxerfmc.util.NLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WebSocketManager {

	private static WebSocketManager _this = null;
	private WebSocket _webSocket = null;
	private boolean _isConnecting = false;
	/**
	 * Counter handed out by getNextTransactionId(), starting at 0 and incremented under the
	 * monitor so concurrent callers get distinct values.
	 */
	private long _transactionId = 0;

	/**
	 * Interval in ms between pings; 0 or less keeps the ping timer off, and setPingDelay refuses
	 * positive values under 30000.
	 */
	private int _pingDelay = 0;
	private String _logTag;
	private int _logLevel;
	/**
	 * Replaced by a new Timer on each startPingTimer call after the old one is cancelled.
	 */
	private Timer _pingTimer;

    private String     LOG_TAG = WebSocketManager.class.getSimpleName();

	/**
	 * The explicit synchronized blocks hold the lock across the contains-then-add check and during
	 * the notification loops, which a Vector alone would not cover.
	 */
	private Vector<WebSocketManagerListener> _listeners = new Vector<>();
	private PacketSendThread _packetSendThread;

	private WebSocketManager() {}

	/**
	 * Creates the instance lazily; synchronized so two threads can't each build one. After
	 * releaseSingleton() clears the reference, this returns a new manager, while earlier holders
	 * still reference the old one.
	 */
	public static synchronized WebSocketManager getSingleton() {
		if (_this == null) {
			_this = new WebSocketManager();
			NLog.v("Create instance " + _this);
		}
		return _this;
	}

	public static synchronized void releaseSingleton() {
		NLog.i("releaseSingleton " + _this);
		_this = null;
	}

	/**
	 * Registering the same listener twice has no effect because of the contains check.
	 */
	public void addListener(WebSocketManagerListener listener) {
		synchronized (this) {
			synchronized (this) {
				if (!_listeners.contains(listener))
					_listeners.add(listener);
			}
			NLog.v("addListener(). current listeners count = " + _listeners.size());
		}
	}

	public void removeListener(WebSocketManagerListener listener) {
		synchronized (this) {
			synchronized (this) {
				_listeners.remove(listener);
			}
			NLog.v("removeListener(). current listeners count = " + _listeners.size());
		}
	}

	// Forwards every received text message to the listeners
	private WebSocket.StringCallback _stringCallback = new WebSocket.StringCallback() {
		public void onStringAvailable(String s) {
			NLog.d(false, LOG_TAG, "\n== RECV ============\n" + s + "\n==================\n");
			synchronized (WebSocketManager.this) {
				if (_listeners.size() > 0) {
					// A copy, since a listener may remove itself here (LoginImpl does on its result).
					for (WebSocketManagerListener each : new Vector<>(_listeners))
						each.onReceiveString(s);
				}
			}
		}
	};

	private DataCallback _dataCallback = new DataCallback() {
		public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
			NLog.e("Use This? " + dataEmitter + ", " + byteBufferList);
		}
	};

	/**
	 * Runs when the socket closes, with ex null on a normal close; listeners get the exception's
	 * message as the reason, so a normal close reports null. A listener that throws ends the loop,
	 * and the singleton is then not released either. With no listeners the instance stays current.
	 */
	private CompletedCallback _closeCallback = new CompletedCallback() {
		public synchronized void onCompleted(Exception ex) {
			try {
				// androidasync gives no close reason of its own; the exception carries it.
				String reason = ex == null ? null : ex.getMessage();
				if (ex != null) {
					NLog.w("onDisconnected reason: " + reason + ", ex: " + ex);
					ex.printStackTrace();
				}
				else
					NLog.i("onDisconnected reason: " + reason);

				stopPingTimer();

				synchronized (WebSocketManager.this) {
					if (_listeners.size() > 0) {
						for (WebSocketManagerListener each : _listeners)
							each.onDisconnected(reason, ex);

						WebSocketManager.releaseSingleton();
					}
				}
			}
			catch (Exception e) {
				NLog.e(e);
			}
		}
	};

	private CompletedCallback _endCallback = new CompletedCallback() {
		public void onCompleted(Exception ex) {
			NLog.e("Use This? " + ex);
		}
	};

	private WritableCallback _writableCallback = new WritableCallback() {
		public void onWriteable() {
			NLog.e("Use This? ");
		}
	};

	private WebSocket.PongCallback _pongCallback = new WebSocket.PongCallback() {
		public void onPongReceived(String s) {
			NLog.d("onPongReceived " + s);
		}
	};

	/**
	 * androidasync logs per request, so the tag and level are applied to the connect request.
	 */
	public void setLogging(String tag, int minLogLevel) {
		_logTag = tag;
		_logLevel = minLogLevel;
	}

	/**
	 * Values from 1 to 29999 ms are refused with an error log and leave the old delay in place; 0
	 * or a negative value turns pinging off, and 45000 pings every 45 s.
	 */
	public void setPingDelay(int delayInMillisec) {
		if (delayInMillisec > 0 && delayInMillisec < 30000) {
			NLog.e("Minimum ping delay time is 30 sec");
		} else {
			_pingDelay = delayInMillisec;
		}
	}

	/**
	 * Returns the current value and then increments, so the first call gives 0 and the next gives
	 * 1.
	 */
	public long getNextTransactionId() {
		synchronized (this) {
			return _transactionId++;
		}
	}

	/**
	 * Returns false only when a socket is already open. While a handshake is pending it returns
	 * true without starting another. Otherwise it returns true once the handshake has started,
	 * before its outcome is known; listeners learn the outcome through onConnected or
	 * onConnectError.
	 */
	public boolean connect(String uri) {
		boolean result = true;

		if (isConnected()) {
			NLog.w("Already connected. Disconnect first");
			result = false;
		}
		else if (_isConnecting) {
			NLog.v("Trying to connect. Returning true");
		}
		else {
			_isConnecting = true;
			NLog.i("connect() uri = " + uri);
			AsyncHttpRequest request = new AsyncHttpGet(uri.replace("ws://", "http://").replace("wss://", "https://"));
			request.setLogging(_logTag, _logLevel);
			AsyncHttpClient.getDefaultInstance().websocket(request, null, new AsyncHttpClient.WebSocketConnectCallback() {
				@Override
				public void onCompleted(Exception ex, WebSocket webSocket) {
					// Cleared before the outcome is handled, so a failed attempt can be retried
					// with connect().
					_isConnecting = false;

					if (ex != null) {
						_webSocket = null;

						fireOnConnectError(ex);
					}
					else {
						_webSocket = webSocket;
						webSocket.setStringCallback(_stringCallback);
						webSocket.setDataCallback(_dataCallback);
						webSocket.setClosedCallback(_closeCallback);
						webSocket.setEndCallback(_endCallback);
						webSocket.setWriteableCallback(_writableCallback);
						webSocket.setPongCallback(_pongCallback);
						// Each successful connection starts a new send thread, and send() queues
						// to the newest one.
						_packetSendThread = new PacketSendThread();
						_packetSendThread.start();

						// Started before listeners hear onConnected, so pings run even if no
						// listener sends anything.
						startPingTimer();

						fireOnConnected();
					}
				}

				// A listener that throws stops the loop, so the listeners after it get no callback
				// for this event; fireOnConnected behaves the same way.
				private void fireOnConnectError(Exception ex) {
					NLog.e("onConnectError " + ex);
					synchronized (WebSocketManager.this) {
						if (_listeners.size() > 0) {
							try {
								for (WebSocketManagerListener each : _listeners)
									each.onConnectError(ex);
							}
							catch (Exception e) {
								NLog.e(e);
							}
						}
					}
				}

				private void fireOnConnected() {
					NLog.i("fireOnConnected");
					synchronized (WebSocketManager.this) {
						if (_listeners.size() > 0) {
							try {
								for (WebSocketManagerListener each : _listeners)
									each.onConnected();
							}
							catch (Exception e) {
								NLog.e(e);
							}
						}
					}
				}
			});
		}
		return result;
	}

	/**
	 * True only while a socket exists and reports itself open; a socket that has closed but is not
	 * yet cleared counts as disconnected.
	 */
	public boolean isConnected() {
		if (_webSocket == null)
			return false;
		return _webSocket.isOpen();
	}

	public void disconnect() {
		if (_webSocket != null) {
			NLog.i("disconnect()");
			_webSocket.close();
			_webSocket = null;
		}
		stopPingTimer();
	}

	private synchronized void stopPingTimer() {
		if (_pingTimer != null) {
			_pingTimer.cancel();
			_pingTimer = null;
		}
	}

	/**
	 * True means the socket was open when called; the message is written later by the send thread.
	 * Each send pushes the next ping a full delay away, so pings go out only after that long with
	 * no outgoing message.
	 */
	public boolean send(String message) {
		boolean result = true;

		if (!isConnected()) {
			NLog.e("WebSocket is not connected");
			result = false;
		}
		else {
			if (_packetSendThread != null) {
				_packetSendThread.send(message);

				startPingTimer();
			}
		}

		return result;
	}

	/**
	 * Restarts the periodic ping. The first ping goes out _pingDelay ms after the call and then
	 * every _pingDelay ms, so 30000 gives pings at 30 s, 60 s and onward while no send()
	 * intervenes. Does nothing when the delay is 0 or less.
	 */
	private void startPingTimer() {
		if (_pingDelay > 0) {
			stopPingTimer();

			_pingTimer = new Timer();
			_pingTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (isConnected()) {
						NLog.v("send ping");
						// Sends an empty ping payload; replies are logged by _pongCallback.
						_webSocket.ping("");
					}
				}
			}, _pingDelay, _pingDelay);
		}
	}

	/**
	 * Writes queued messages in arrival order and sleeps 30 ms when the queue is empty. The thread
	 * ends once the socket is no longer open, and anything still queued then is not written. The
	 * socket is read once per message, since disconnect() on another thread may clear it meanwhile.
	 */
	private class PacketSendThread extends Thread {
		private ConcurrentLinkedQueue<String> _queue = new ConcurrentLinkedQueue<>();

		@Override
		public void run() {
			while (isConnected()) {
				String toSend = _queue.poll();
				WebSocket webSocket = _webSocket;
				if (toSend != null && webSocket != null) {
                    NLog.d(false, LOG_TAG, "\n== SEND ============\n" + toSend + "\n==================\n");
					webSocket.send(toSend);
				}
				else {
					try {
						sleep(30);
					} catch (InterruptedException e) {
						NLog.e(e.toString());
					}
				}
			}
		}

		public void send(String message) {
			_queue.add(message);
		}
	}

	/**
	 * Every callback is invoked while the manager's monitor is held, so a listener calling
	 * addListener or removeListener reenters the same lock on that thread.
	 */
	public interface WebSocketManagerListener {
		void onConnected();
		void onConnectError(Exception ex);
		void onDisconnected(String reason, Exception ex);
		void onReceiveString(String message);
	}
}
