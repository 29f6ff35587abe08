/*
 * Searches the quick-dialer call-number list for a keypad query and hands the hits to a dialer
 * Handler as a MatrixCursor. startSearch posts a delayed init on an internal Handler; init copies
 * the list, makes a fresh cursor and flag array, then posts start, which runs a name pass on a
 * background thread. Hits come back as messages and become cursor rows on the Handler's thread. A
 * finished name pass launches a number pass over the entries it did not match, and that pass's
 * completion sends the cursor and query to the dialer; a volatile interrupt flag stops either
 * pass.
 */
package com.britedor.nxerfmc.contacts;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Message;

import com.britedor.nxerfmc.data.SearchData;

import java.util.ArrayList;

public class KeypadSearchEngine
{
	/**
	 * The type picks which name code the name pass compares; the mode values 0 and 1 match the
	 * arg1 that the workers put in hit and completion messages.
	 */
	public static final int SEARCH_TYPE_KOR = 0;
	public static final int SEARCH_TYPE_ENG = 1;
	public static final int SEARCH_MODE_NAME = 0;
	public static final int SEARCH_MODE_NUMBER = 1;
	public static final int DATA_TYPE_CONTACT = 0;
	public static final int DATA_TYPE_ORGANIZATION = 1;
	public static final int DATA_TYPE_CALLLOG = 2;
	
	

	private static final String KEYPAD_SEARCH_COLUMN_CONTACTS_ID = "_id";
	private static final String KEYPAD_SEARCH_COLUMN_NAME = "name";
	private static final String KEYPAD_SEARCH_COLUMN_HAS_NUMBER = "has_number";
	private static final String KEYPAD_SEARCH_COLUMN_NUMBER = "number";
	private static final String KEYPAD_SEARCH_COLUMN_TYPE = "type";
	private static final String KEYPAD_SEARCH_COLUMN_MODE = "mode";
	private static final String KEYPAD_SEARCH_COLUMN_LABEL_TYPE = "label_type";
	private static final String KEYPAD_SEARCH_COLUMN_LABEL_STRING = "label_string";
	
	private static final String KEYPAD_SEARCH_COLUMN_KORNUM_CODE = "kor_code";
	private static final String KEYPAD_SEARCH_COLUMN_ENGNUM_CODE = "eng_code";

	private static final String KEYPAD_SEARCH_COLUMN_ISCALLS = "iscalllogs";
	private static final String KEYPAD_SEARCH_COLUMN_DATA_TYPE = "data_type";
	
	/**
	 * onSearchedItem places row values by these indexes, so each must equal its column's position
	 * in KEYPAD_SEARCH_PROJECTION; readers of the delivered cursor can use them as column indexes.
	 */
	public static final int KEYPAD_SEARCH_IDX_CONTACTS_ID = 0;
	public static final int KEYPAD_SEARCH_IDX_HAS_NUMBER = 1;
	public static final int KEYPAD_SEARCH_IDX_NAME = 2;
	public static final int KEYPAD_SEARCH_IDX_NUMBER = 3;
	public static final int KEYPAD_SEARCH_IDX_LABEL_TYPE = 4;
	public static final int KEYPAD_SEARCH_IDX_LABEL_STRING = 5;
	public static final int KEYPAD_SEARCH_IDX_MODE = 6;
	public static final int KEYPAD_SEARCH_IDX_TYPE = 7;
	public static final int KEYPAD_SEARCH_IDX_KORNUM_CODE = 8;
	public static final int KEYPAD_SEARCH_IDX_ENGNUM_CODE = 9;
	public static final int KEYPAD_SEARCH_IDX_ISCALLS = 10;
	public static final int KEYPAD_SEARCH_IDX_DATA_TYPE = 11;


	public static final String[] KEYPAD_SEARCH_PROJECTION = new String[] {
			KEYPAD_SEARCH_COLUMN_CONTACTS_ID,
			KEYPAD_SEARCH_COLUMN_HAS_NUMBER,
			KEYPAD_SEARCH_COLUMN_NAME,
			KEYPAD_SEARCH_COLUMN_NUMBER,
			KEYPAD_SEARCH_COLUMN_LABEL_TYPE,
			KEYPAD_SEARCH_COLUMN_LABEL_STRING,
			KEYPAD_SEARCH_COLUMN_MODE,
			KEYPAD_SEARCH_COLUMN_TYPE,
			KEYPAD_SEARCH_COLUMN_KORNUM_CODE,
			KEYPAD_SEARCH_COLUMN_ENGNUM_CODE,
			KEYPAD_SEARCH_COLUMN_ISCALLS,
			KEYPAD_SEARCH_COLUMN_DATA_TYPE
			};
	

    /**
     * SEARCH_COMPLETED (2) is also the what sent to the dialer Handler, with a
     * KeypadSearchCompleteObj, when the number pass ends.
     */
    private static final int HANDLE_MSG_SEARCH_INIT = 0;
    private static final int HANDLE_MSG_SEARCH_START = 1;
    private static final int HANDLE_MSG_SEARCH_COMPLETED = 2;
    private static final int HANDLE_MSG_ITEM_SEARCHED = 3;
    /**
     * NOINIT lasts until the first setSearchMode; STARTED spans init and the name pass; a finished
     * pass or an interrupt sets IDLE.
     */
    private static final int SEARCH_STATE_IDLE = 0; 
    private static final int SEARCH_STATE_STARTED = 1;
    private static final int SEARCH_STATE_NOINIT = -1;
    
	private int mSearchType;
	private String mSearchNumber;
	private Handler mDialerHandler;
	/**
	 * Written on the Handler thread and polled before each entry by the worker threads.
	 */
	private volatile boolean mInterrupt;
	private MatrixCursor mSearchedCursor;
	/**
	 * One flag per list entry, shared by reference with both workers of a search: the name pass
	 * marks its matches true so the number pass skips them. Null when the list is empty.
	 */
	private boolean[] mIsSearchedItem;
	private ArrayList<SearchData>  mCallNumberList = new ArrayList<SearchData> ();
	
	/**
	 * The no-argument constructor binds this Handler to the looper of the thread that builds the
	 * engine, so every cursor row is added there, one message at a time.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case HANDLE_MSG_SEARCH_INIT :
				mSearchState = SEARCH_STATE_STARTED;
				onSearchInit();
				break;
			case HANDLE_MSG_SEARCH_START :
				mSearchState = SEARCH_STATE_STARTED;
				onSearchStart();
				break;
				
			case HANDLE_MSG_SEARCH_COMPLETED :
				int search_mode = msg.arg1;
				int search_size = msg.arg2;
				onSearchComplete(search_mode, search_size);
				// Set after onSearchComplete, so any number pass it launches runs while the state
				// is IDLE; setSearchMode then leaves mInterrupt alone, though startSearch still
				// sets it.
				mSearchState = SEARCH_STATE_IDLE;
				break;
			// arg1 is the pass (0 name, 1 number), arg2 the search type, obj the matched entry.
			case HANDLE_MSG_ITEM_SEARCHED :
				SearchData item = (SearchData) msg.obj;
				int SearchMode = msg.arg1;
				int SearchType = msg.arg2;
				onSearchedItem(SearchMode, SearchType, item);
				break;	
			default :
				break;
			}
		}
	};
    
	public KeypadSearchEngine(Handler handler) {
		mDialerHandler = handler;
		mInterrupt = false;
	}
	
	private int mSearchState = SEARCH_STATE_NOINIT;
	
	/**
	 * Runs only on the Handler thread, after onSearchInit has made the cursor; each hit adds one
	 * row.
	 */
	private void onSearchedItem(int mode, int type, SearchData item)
	{
			Object[] columnValues = new Object[KEYPAD_SEARCH_PROJECTION.length];

			columnValues[KEYPAD_SEARCH_IDX_CONTACTS_ID] = item.getID();
			columnValues[KEYPAD_SEARCH_IDX_HAS_NUMBER] = item.getHasNumber();
			columnValues[KEYPAD_SEARCH_IDX_NAME] = item.getName();
			columnValues[KEYPAD_SEARCH_IDX_NUMBER] = item.getNumber();
			columnValues[KEYPAD_SEARCH_IDX_LABEL_TYPE] = item.getLabelType();
			columnValues[KEYPAD_SEARCH_IDX_LABEL_STRING] = item.getLabelString();
			columnValues[KEYPAD_SEARCH_IDX_MODE] = mode;
			columnValues[KEYPAD_SEARCH_IDX_TYPE] = type;
			columnValues[KEYPAD_SEARCH_IDX_KORNUM_CODE] = item.getKorNameCode();
			columnValues[KEYPAD_SEARCH_IDX_ENGNUM_CODE] = item.getEngNameCode();
			// An entry with id 0 and a null name is marked as a call-log row; id 0 with a name
			// gets false.
			if (item.getID() == 0 && item.getName() == null)
				columnValues[KEYPAD_SEARCH_IDX_ISCALLS] = true;
			else
				columnValues[KEYPAD_SEARCH_IDX_ISCALLS] = false;
	        columnValues[KEYPAD_SEARCH_IDX_DATA_TYPE] = item.getDataType();
			
			mSearchedCursor.addRow(columnValues);
			
	}
	
	/**
	 * Payload for the dialer: the cursor holding the rows from both passes and the query they
	 * matched.
	 */
	public class KeypadSearchCompleteObj 
	{
		public Cursor mCursor;
		public String mSearchNumber;
	}	

	
	/**
	 * Drops queued start, hit and completion messages, so hits or a completion from a stopped pass
	 * never reach the cursor or the dialer. A queued init is kept so the next search still runs.
	 */
	private void doInterrupt()
	{
        mHandler.removeMessages(HANDLE_MSG_SEARCH_START);
        mHandler.removeMessages(HANDLE_MSG_SEARCH_COMPLETED);
        mHandler.removeMessages(HANDLE_MSG_ITEM_SEARCHED);		

        mSearchState = SEARCH_STATE_IDLE;
	}
	/**
	 * An interrupted pass is dropped; a finished name pass chains the number pass with the same
	 * query and list; a finished number pass delivers the result.
	 */
	private void onSearchComplete(int SearchMode, int count) 
	{
		
		if (mInterrupt)
		{
			doInterrupt();
		}
		else 
		{
			if (SearchMode == SEARCH_MODE_NAME) 
			{
				// The worker captures mIsSearchedItem now, the array the name pass filled unless
				// another init has run since.
				QuickDialerNumberSearchWork mSearchNumberWorker = new QuickDialerNumberSearchWork(mSearchNumber, mCallNumberList, mSearchType);
				mSearchNumberWorker.setSearchHandler(mHandler);
				Thread backgroundworker = new Thread(mSearchNumberWorker);
				backgroundworker.start();
			} 
			else 
			{
			    KeypadSearchCompleteObj mObj = new KeypadSearchCompleteObj();
			    // The cursor itself is handed over; the next onSearchInit makes a new one instead
			    // of clearing this one.
			    mObj.mCursor = mSearchedCursor;
			    mObj.mSearchNumber = mSearchNumber; 
				Message msg = mDialerHandler.obtainMessage(HANDLE_MSG_SEARCH_COMPLETED, mObj);
				mDialerHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * The list copy and flag array are new objects, so workers still holding the previous ones
	 * keep reading those.
	 */
	private void onSearchInit() 
	{
		mCallNumberList = new ArrayList<SearchData>();
		mIsSearchedItem = null;
		ArrayList<SearchData> list = ContactsMain.getApp().getCallNumberInfoForQuickDialer(); 
		// With a null or empty list the flags stay null, which makes each worker skip its loop and
		// report zero hits.
		if(list != null && list.size() > 0)
		{
			mCallNumberList.addAll(list);
			mIsSearchedItem = new boolean[list.size()];
		}
		mSearchedCursor = new MatrixCursor(KEYPAD_SEARCH_PROJECTION);
		mHandler.sendEmptyMessage(HANDLE_MSG_SEARCH_START);
		// START cannot run before this returns, since both run on the Handler thread, so the name
		// pass begins with mInterrupt false.
		mInterrupt = false;
	}
	
	/**
	 * Posts a hit for each entry whose name code contains the query, then a completion with the
	 * hit count in arg2.
	 */
	public class QuickDialerNameSearchWork implements Runnable 
	{
	    private String mNumber;
	    private ArrayList<SearchData> mList;
	    private int mType;
	    private Handler mSearchHandler;
		    	
	    private boolean[] mSearchedFlags;
	    public QuickDialerNameSearchWork(String number, ArrayList<SearchData> list, int searchtype) 
	    {
	    	mNumber = number;
	    	mList = list;
	    	mType = searchtype;
	    	mSearchedFlags = mIsSearchedItem;
	    }
	    
	    public void setSearchHandler(Handler handler)
	    {
	    	mSearchHandler = handler;
	    }
	    
	    public void run()
	    {
	    	if (mList != null && mList.size() > 0 && mSearchedFlags != null) 
	    	{
	    		int search_count = mList.size();
	    		int searchedcount = 0;
	    		int index = 0;
	    		try 
	    		{
		    		do 
		    		{

		    			// On interrupt the pass ends without sending a completion.
		    			if (mInterrupt) 
		    			{
		    				doInterrupt();
		    				return;
		    			} 
		    			else 
		    			{
		    				// An index past the list or flag array ends the pass as an interrupt,
		    				// again with no completion sent.
		    				if(mList.size() > index && mSearchedFlags != null && mSearchedFlags.length > index)
		    				{
			    				SearchData item = mList.get(index);
			    				String namecode;
			    				if (mType == SEARCH_TYPE_KOR)
			    					namecode = item.getKorNameCode();
			    				else
			    					namecode = item.getEngNameCode();
			    				if (namecode != null) 
			    				{
			    					// Codes shorter than the query, and null codes, keep the false
			    					// flag they were allocated with, so the number pass still
			    					// checks those entries. Example: query "26" matches code
			    					// "5264".
			    					if (namecode.length() >= mNumber.length()) 
			    					{
				    					if (namecode.contains(mNumber)) 
				    					{
				    						mSearchedFlags[index] = true;
				    						Message msg = mSearchHandler.obtainMessage(HANDLE_MSG_ITEM_SEARCHED, 0, mType, item);
				    						mSearchHandler.sendMessage(msg);
				    						searchedcount ++;
				    					} 
				    					else 
				    					{
				    						mSearchedFlags[index] = false;
				    					}
			    					}
			    				}
		    				}
		    				else
		    				{
			    				doInterrupt();
			    				return;
		    				}
		    			}
		    			index++; 
		    		} while (index < search_count);
	    		}
	    		catch (Exception e) 
	    		{
	    			e.printStackTrace();
	    			return;
	    		}
	    		
	    		Message msg = mSearchHandler.obtainMessage(HANDLE_MSG_SEARCH_COMPLETED, 0, searchedcount, null);	
	    		mSearchHandler.sendMessage(msg);
	    		
	    	} 
	    	else 
	    	{
	    		// An empty list still reports a finished name pass with zero hits, so the number
	    		// pass runs and an empty cursor reaches the dialer.
	    		Message msg = mSearchHandler.obtainMessage(HANDLE_MSG_SEARCH_COMPLETED, 0, 0, null);
	    		mSearchHandler.sendMessage(msg);
	    	}
	    }
	    
	}

	/**
	 * Scans entries the name pass did not match and posts a hit when the entry's number contains
	 * the query, then a completion with arg1 1 that triggers delivery.
	 */
	public class QuickDialerNumberSearchWork implements Runnable 
	{
	    private String 	mNumber;
	    private ArrayList<SearchData> mList;
	    private int mType;
	    private Handler mSearchHandler;
	    private boolean[] mSearchedFlags;
	    public QuickDialerNumberSearchWork(String number, ArrayList<SearchData> list, int type) 
	    {
	    	mNumber = number;
	    	mList = list;
	    	mType = type;
	    	mSearchedFlags = mIsSearchedItem;
	    }
	    
	    public void setSearchHandler(Handler handler)
	    {
	    	mSearchHandler = handler;
	    }
	    

	    public void run()
	    {
	    	if (mList != null && mList.size() > 0 && mSearchedFlags != null) 
	    	{
	    		
	    		int search_count = mList.size();
	    		int searchedcount = 0;
	    		int index = 0;
	    		do 
	    		{
    				if (mInterrupt) 
	    			{
	    				doInterrupt();
	    				return;
	    			} 
    				else 
    				{
	    				if(mList.size() > index && mSearchedFlags != null && mSearchedFlags.length > index)
	    				{
		    				SearchData item = mList.get(index);
		    				String number = item.getNumber();
		    				// Skipping entries flagged true keeps a name match from being added
		    				// again as a number match.
		    				if (mSearchedFlags[index] == false && number != null) 
		    				{
		    					
		    					// Number matching needs at least three query digits: "12" gives no
		    					// number hits, while "123" matches "0212345".
		    					if (mNumber.length() > 2) 
		    					{
			    					
		    						if (number.length() >= mNumber.length() && number.contains(mNumber)) 
			    					{
			    							Message msg = mSearchHandler.obtainMessage(HANDLE_MSG_ITEM_SEARCHED, 1, mType, item);
			    							mSearchHandler.sendMessage(msg);
			    							searchedcount ++;
			    					}
			    				}
		    				}
	    				}
	    				else
	    				{
	    					doInterrupt();
	    					return;
	    				}
	    			}

	    			index++; 
	    		} while (index < search_count);
	    		
	    		Message msg = mSearchHandler.obtainMessage(HANDLE_MSG_SEARCH_COMPLETED, 1, searchedcount, null);	
	    		mSearchHandler.sendMessage(msg);
	    		
	    	}
	    	else
	    	{
    			Message msg = mSearchHandler.obtainMessage(HANDLE_MSG_SEARCH_COMPLETED, 1, 0, null);
    			mSearchHandler.sendMessage(msg);
	    	}
	    } 
	}
	
	private void onSearchStart() 
	{
		QuickDialerNameSearchWork mSearchNameWorker = new QuickDialerNameSearchWork(mSearchNumber, mCallNumberList, mSearchType);
		mSearchNameWorker.setSearchHandler(mHandler);
		Thread backgroundworker = new Thread(mSearchNameWorker);
		backgroundworker.start();
	}

	public void setKorSearchMode(String number)
	{
		setSearchMode(number, SEARCH_TYPE_KOR);
	}
	
	public void setEngSearchMode(String number)
	{
		setSearchMode(number, SEARCH_TYPE_ENG);
	}
	
	/**
	 * Stores the query and type for the next search without starting one. A running name pass is
	 * told to stop; the first call only moves NOINIT to IDLE so startSearch can work.
	 */
	private void setSearchMode(String number, int type)
	{
		mSearchType = type;
		mSearchNumber = number;
		if (mSearchState == SEARCH_STATE_STARTED) 
		{
			mInterrupt = true;
		} 
		else if (mSearchState == SEARCH_STATE_NOINIT)
    	{
			mSearchState = SEARCH_STATE_IDLE;
		}
	}
	/**
	 * Returns false until setSearchMode has run once. Otherwise it flags any running pass to stop
	 * and schedules init 100 ms later; onSearchInit clears the flag, so a worker polling within
	 * that delay sees it set.
	 */
	public boolean startSearch()
	{
		boolean retVal = false;
		if (mSearchState != SEARCH_STATE_NOINIT)
		{
			mInterrupt = true;
			mHandler.sendEmptyMessageDelayed(HANDLE_MSG_SEARCH_INIT, 100);
			retVal = true;
		}
		return retVal;
	}
}
