package com.britedor.nxerfmc.network;

import android.content.Context;

import com.britedor.nxerfmc.util.NLog;

import java.util.Calendar;

/**
 * 내부의 가상 electronic address book 다운로드를 위한 Manager 클래스
 *
 */
public class ORGNetworkManager {

    final public static String ORG_GROUP_URL = "http://203.0.113.87/presence/get_main_group.php";
    final public static String ORG_BUDDY_URL = "http://203.0.113.87/presence/get_main_buddy.php";
    
	public final static int ORG_GROUP = 1;
	public final static int ORG_BUDDY = 2;

	public final static int NAK_SOCKET = 10000;
	public final static int NAK_USERCANCEL = 10001;

	private ORGNetworkThread mThread;
	private LockableHandler mHandler;
    private int mDownloadRate;

	// 화면 업데이트를 위한 콜백 리스너
	private NetworkCallBack mCallback;

	// 상위의 context 인스턴스
	Context mContext;

	private ORGNetDBAdapter dbAdapter;

	/**
	 * Constructor of the ORGNetworkManager
	 * @param context
	 */
	public ORGNetworkManager(Context context) {
		// context를 맴버변수로 가져온다.
		mContext = context;
		dbAdapter = new ORGNetDBAdapter();
	}

	/**
	 * context 반환
	 * @return context 반환
	 */
	public Context getORGNetManContext() {
		return mContext;
	}

	/**
	 * DB 어댑터 인스턴스 반환
	 * @return ORGNetDBAdapter 인스턴스 반환
	 */
	public ORGNetDBAdapter getORGNetDBAdapter() {
		if (dbAdapter != null)
		    return dbAdapter;
		return null;
	}

	/**
	 * 콜백 리스너 설정
	 * @param handler, callback
	 */
	public void setCallbackListener(LockableHandler handler, NetworkCallBack callback) {
		mHandler = handler;
		mCallback = callback;
	}

	private static String GetCurrentDate()
	{
		Calendar rightNow = Calendar.getInstance();
		int year = rightNow.get(Calendar.YEAR);
		int month = rightNow.get(Calendar.MONTH) + 1;    // 0~11 으로 반환
		int date = rightNow.get(Calendar.DATE);
		int hour = rightNow.get(Calendar.HOUR_OF_DAY);

		return new StringBuilder().append(Integer.toString(year))
				.append(String.format("%02d", month)).append(String.format("%02d", date))
				.append(String.format("%02d", hour)).toString();
	}

	/**
	 * 네트워크를 통해 조직도를 다운로드 시작하는 함수
	 * @param type
	 */
	public void requestORGInfo(int type) {
		// initialize thread
		mThread = new ORGNetworkThread(this, mHandler);
		mThread.start();

		// start thread
		mThread.startORGNetwork(type);
	}

	/**
	 * 조직도 다운로드 시작
	 */
	public String networkStart() {
		// Unlike the other callbacks there is no null check here, so mHandler and mCallback must
		// already be set.
		mHandler.put(new Runnable() {
			@Override
			public void run() {
				mCallback.onStartCallback();
			}
		});
		// Timestamp of the download start. It is ten characters: four-digit year, then two-digit
		// month (Calendar months are 0-based, hence +1), day and 24-hour hour.
		return GetCurrentDate();
	}

	/**
	 * 조직도 다운로드 완료 이후 처리
	 * @param type
	 */
	public void networkComplete(final int type, final String data) {
        if (mHandler != null && mCallback != null)
        {        
            mHandler.put(new Runnable() {
                @Override
                public void run() {
                    // 기존의 네트워크 쓰레드 처리 공간을 정리한다.
				    exitThread();
                    mCallback.onCompleteCallback(type, data);
                }
            });
        }
	}

	/**
	 * 조직도 다운로드 실패 이후 처리
	 * @param errorType
	 */
	public void networkFail(final int errorType) {
        if (mHandler != null && mCallback != null)
        {
            mHandler.put(new Runnable() {
                @Override
				public void run() {
					// 기존의 네트워크 쓰레드 처리 공간을 정리한다.
					exitThread();
					mCallback.onFailureCallback(errorType);
				}
			});
        }
	}

	/**
	 * 네트워크를 중단한다.
	 */
	public void setNetworkCancelInterrupt() {
		// The download runs on mHandler, not on the thread itself, so it is under way until
		// exitThread clears mThread. A cancel after that is ignored.
		if (mThread != null) {
			mThread.setCancelInterrupt();
		}
	}

	/**
	 * 수신 진행 상황을 전달한다.
	 * @param totalFileLength
	 */
	public void networkUpdate(final int receivedFileLength, final int totalFileLength) {	
        if (mHandler != null && mCallback != null)
        {
            mHandler.put(new Runnable() {
                @Override
				public void run() {
					mCallback.onReceiveCallback(receivedFileLength, totalFileLength);
					// Percentage received. For example, 512 of 2048 bytes gives 25.
					mDownloadRate = (receivedFileLength*100)/totalFileLength;
				}
			});
        }
	}

	/**
	 * 네트워크 처리 쓰레드를 종료한다.
	 */
	private void exitThread() {
		if (mThread != null) {
			boolean retry = true;
			// join is retried until it returns normally. mThread is cleared afterwards, so a later
			// call does nothing.
			while (retry) {
				try {
					mThread.join();
					retry = false;
				} catch (Exception e) {
					NLog.d("ORG Network Error: " + e);
				}
			}
			mThread = null;
		}
	}

}
