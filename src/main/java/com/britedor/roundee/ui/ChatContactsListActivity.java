/*
 * Lets the user pick chat participants from an organization directory held in a content provider.
 * The directory is shown as a tree: group rows (header = 'Y') open and close to show member rows.
 * Browse and search selections are built as SQL strings and run through QueryHandler, whose
 * onQueryComplete passes each cursor to ContactItemListAdapter. A token-0 query started at
 * creation fills the member-info map and the member total. Selection state lives in shared tables
 * (mSelectedChatMember, per-group counts, checked-group lists) that the click listeners change and
 * every bind reads. The confirm button sends the selected ucids to ChatRoomActivity.
 */
package com.britedor.roundee.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.network.ChoSungSearchString;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.activity.BaseListActivity;
import com.britedor.nxerfmc.ui.activity.DialtactsActivity;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.login.LoginService;
import com.britedor.roundee.ui.chat.ChatRoomActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * One instance drives the whole screen. onCreate must finish its setup before any query result
 * arrives, because onQueryComplete and the adapter read the fields it fills: mSearchBox, mAdapter,
 * mQueryHandler and the selection tables.
 */
public class ChatContactsListActivity extends BaseListActivity implements View.OnCreateContextMenuListener {

	public static boolean mUpdateList = false;
	/**
	 * Static, so every instance shares it. While it is true, onContentChanged schedules no delayed
	 * re-query. onCreate and onRestart set it, and the first list result after FMCApplication's
	 * first flag is set clears it.
	 */
	public static boolean mInitList = false;

	/**
	 * When true, the next content change that has no text filter only clears this flag and does
	 * not schedule a re-query.
	 */
	public static boolean mUpdateListAddCallLog = false;
	/**
	 * Intent actions compared in onTitleButtonClicked: with ENTER_LIST the confirm button starts
	 * ChatRoomActivity, and with ENTER_ROOM it returns the participants to the caller as the
	 * result.
	 */
	public static String ENTER_LIST = "enter_list";
	public static String ENTER_ROOM = "enter_room";

	/**
	 * Becomes false when the provisioned organization display setting equals "OFF". The list then
	 * stays hidden until search text is typed, and the empty view asks the user to search.
	 */
	private boolean mIsDisplayOrganization = true;

	/**
	 * Static flag set from anywhere in the process through refreshGRPListWhenResume. onResume
	 * reloads the group list and clears it only when the search box is empty. Otherwise it stays
	 * set and is checked again on the next resume.
	 */
	private static boolean mReloadList = false;

	/**
	 * Bit flags and combined modes. MODE_DEFAULT 0x4B000004 has MODE_MASK_NO_PRESENCE
	 * (0x40000000), MODE_MASK_SHOW_PHOTOS (0x08000000), MODE_MASK_SHOW_CALL_BUTTON (0x02000000)
	 * and MODE_MASK_DISABLE_QUIKCCONTACT (0x01000000) set. It has MODE_MASK_NO_FILTER,
	 * MODE_MASK_CREATE_NEW and MODE_MASK_SHOW_NUMBER_OF_CONTACTS clear, so the list gets a text
	 * filter, can show an empty state and has no count row at position 0.
	 */
	static final int MODE_UNKNOWN = 0;
	static final int MODE_MASK_SHOW_PHOTOS = 0x08000000;
	static final int MODE_MASK_SHOW_CALL_BUTTON = 0x02000000;
	static final int MODE_MASK_CREATE_NEW = 0x10000000;
	static final int MODE_MASK_SHOW_NUMBER_OF_CONTACTS = 0x00800000;
	static final int MODE_MASK_DISABLE_QUIKCCONTACT = 0x01000000;
	static final int MODE_DEFAULT = 0x4B000004;
	/**
	 * MODE_QUERY 0x2080003C includes MODE_MASK_NO_FILTER (0x20000000) and
	 * MODE_MASK_SHOW_NUMBER_OF_CONTACTS (0x00800000). onStop stops the system search in this mode.
	 */
	static final int MODE_QUERY = 0x2080003C;

	static final int MODE_MASK_NO_FILTER = 0x20000000;
	static final int MODE_MASK_NO_PRESENCE = 0x40000000;

	/**
	 * Column 0 of the projection holds the row _id. It is read when the min and max ids are
	 * scanned.
	 */
	static final int SUMMARY_ID_COLUMN_INDEX = 0;

	private static final int SUBMODE_DEFAULT = 0x0;

	private static final int SUBACTIVITY_VIEW_CONTACT = 2;

	/**
	 * Starts as MODE_DEFAULT, the only mode that startQuery and doFilter build selections for.
	 * doFilter throws UnsupportedOperationException for any other mode.
	 */
	int mMode = ChatContactsListActivity.MODE_DEFAULT;

	private static final String FOCUS_KEY = "focused";
	private static final String LIST_STATE_KEY = "liststate";

	/**
	 * List scroll state and focus from onRestoreInstanceState. The next completed list query
	 * applies them once and then resets them.
	 */
	private Parcelable mListState = null;
	private boolean mListHasFocus;

	private ContactItemListAdapter mAdapter;
	private ListView mListView;
	/**
	 * While it equals SUBMODE_DEFAULT, visibleTitle does nothing, bindView indents member rows by
	 * group depth, and onQueryComplete skips the min/max id scan.
	 */
	private int mSubMode = SUBMODE_DEFAULT;

	private QueryHandler mQueryHandler;
	private boolean mJustCreated; // set to false after the first startQuery()

	/**
	 * Token of list queries. onQueryComplete treats any other token (initItemInfo uses 0) as the
	 * member-info load, and cancelOperation(QUERY_TOKEN) cancels only list queries.
	 */
	private static final int QUERY_TOKEN = 42;

	private EditText mSearchBox = null;
	private Filter mFilter = null;
	/**
	 * Last text from the search box watcher; null until the first edit. Many branches test it for
	 * a non-empty value to choose search behaviour over tree browsing.
	 */
	private String mSearchStr = null;
	private ImageButton mClearSeachWordBtn = null;
	private String mAction = null;
	private int mTotalMemberCount = 0; // Total org member count
	/**
	 * Ucids already in the chat, from the KEY_PARTICIPANT extra. They are stored as disabled
	 * (false) selections and reduce maxParticipantsCount by their number.
	 */
	private ArrayList<String> mAddedParticipant = null;

	/**
	 * Remaining invitation capacity: 99 minus the existing participants, so 3 existing
	 * participants leave 96. checkMaxParticipants compares requested totals against it.
	 */
	private int maxParticipantsCount = 99;

	// key: ucId (sgid for group rows), value: ItemInfo(sgid, pid, _id)
	private Hashtable<String, ItemInfo> mOrgMemberInfo = new Hashtable<String, ItemInfo>();
	// key: ucid, value: true if selectable, false if already a participant
	private Hashtable<String, Boolean> mSelectedChatMember = new Hashtable<String, Boolean>();

	// key: group gid, value : org member count
	private Hashtable<String, Integer> mGroupItemTotalCount = new Hashtable<String, Integer>();
	// key: group gid, value : selected count
	private Hashtable<String, Integer> mGroupItemSelectCount = new Hashtable<String, Integer>();
	/**
	 * Groups whose members onQueryComplete adds as selected when they appear in a result.
	 * mUnCheckedGroup lists groups whose members it removes. Both are applied to every row of each
	 * list result.
	 */
	private ArrayList<String> mCheckedGroup = new ArrayList<String>();
	private ArrayList<String> mUnCheckedGroup = new ArrayList<String>();
	/**
	 * Row _id values shown as checked. They are boxed Integers, so removals pass Integer.valueOf
	 * to remove by value rather than by index.
	 */
	private ArrayList<Integer> mCheckedPosition = new ArrayList<Integer>();
	/**
	 * Maps a ucid to its VisibleItem, filled by addItemList when a member row is first bound.
	 */
	private Hashtable<String, VisibleItem> mVisibleItems = new Hashtable<String, VisibleItem>();

	/**
	 * Listener of group select buttons. It is replaced each time a header row that can open is
	 * bound. findContactListHeaderCache(c, name) attaches the current one to the caches it builds.
	 */
	private View.OnClickListener groupSelectClickListener = null;
	private TextView confirmText = null;

	int[] headerEnablePosition;
	boolean[] headerOpen;
	/**
	 * Number of header rows, counted by makeOrgIndex.
	 */
	int orgHeaderCnt = 0;

	/**
	 * vItemList and vHeaderList hold the state (opened, visible and so on) of rows bound so far,
	 * matched by row _id. The pre* lists hold a snapshot of them taken when a search starts, so
	 * that clearing the search restores the tree.
	 */
	private ArrayList<VisibleItem> vItemList = new ArrayList<VisibleItem>();
	private ArrayList<HeaderTitle> vHeaderList = new ArrayList<HeaderTitle>();
	private ArrayList<VisibleItem> preItemList = new ArrayList<VisibleItem>();
	private ArrayList<HeaderTitle> preHeaderList = new ArrayList<HeaderTitle>();
	/**
	 * Group ids added to the search-mode selection in startQuery. Opening a group while searching
	 * removes it from this list.
	 */
	private ArrayList<String> searchList = new ArrayList<String>();
	/**
	 * Ids of groups whose children are shown. startQuery turns each id into pid and sgid terms of
	 * the browse selection. During a search, doFilter reuses this list to hold the names of
	 * matching rows.
	 */
	private ArrayList<String> viewGRPList = new ArrayList<String>();
	private ArrayList<String> preGRPList = new ArrayList<String>();
	/**
	 * Groups on the path from the user's own group up to ROOT. A header in this list is forced
	 * open when it is bound without search text.
	 */
	private ArrayList<String> prList = new ArrayList<String>();
	/**
	 * Group tree by level, built by makeOrgDepth. Index 0 holds the top group, and index n holds
	 * the groups n steps below it.
	 */
	ArrayList<ArrayList<HeaderTitle>> listTreeDepth = new ArrayList<ArrayList<HeaderTitle>>();

	StringBuffer orgIndex;
	StringBuffer orgName;
	StringBuffer orgPid;
	String[] useOrgName;

	private ArrayList<GroupIndex> grpIndexArry;
	/**
	 * Id of the user's own group, found on the first browse query. The first list result scrolls
	 * to the row whose id column matches it.
	 */
	private String myGRPName = "";
	private int myGRPPosition = 0;
	/**
	 * True while a search snapshot is active, that is, while the tree lists have been copied to
	 * the pre* lists and cleared. runQueryOnBackgroundThread filters only while it is true.
	 */
	private boolean mSearhListClear = false;
	/**
	 * Flipped each time a header row is bound in getView. The new value is copied into that
	 * header's hCount.
	 */
	private boolean visibleHeaderCnt = false;
	/**
	 * Set before a query that should keep the list at myGRPPosition. onQueryComplete scrolls there
	 * and clears the flag, and the scroll listener records a new position only while the flag is
	 * false.
	 */
	private boolean orgPositionState = false;
	boolean mFadeInComplete = false;

	// what == 1 reloads the group list, what == 2 sets up the search box.
	private Handler mLoadDBMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				loadGRPList();
			} else if (msg.what == 2) {
				// The box starts unfocusable so that it does not take focus when the message
				// arrives. The touch listener below makes it focusable on the first ACTION_DOWN.
				mSearchBox.setFocusable(false);
				mSearchBox.setFocusableInTouchMode(false);
				mSearchBox.requestFocus();
				final ImageView glassicon = (ImageView) findViewById(R.id.glassicon);
				mClearSeachWordBtn = (ImageButton) findViewById(R.id.clear_search_btn);
				mClearSeachWordBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Clearing the text also fires the watcher below, which restores the tree.
						// The filter call with "" then ends the search state.
						mSearchBox.setText("");
						mFilter.filter("");
					}
				});
				mSearchBox.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View arg0, MotionEvent motion) {
						if (motion.getAction() == MotionEvent.ACTION_DOWN) {
							mSearchBox.setFocusable(true);
							mSearchBox.setFocusableInTouchMode(true);
							mSearchBox.requestFocus();
						}
						// Returns false so the EditText still handles the touch itself, placing
						// the cursor and opening input.
						return false;
					}
				});

				mSearchBox.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						mSearchStr = s.toString();
						// Empty text: hide the clear button, restore the tree lists saved when the
						// search began (if a snapshot exists) and re-run the browse query.
						// orgPositionState keeps the list at the stored position.
						if (mSearchStr.length() == 0) {
							if (!mIsDisplayOrganization) {
								mListView.setVisibility(View.GONE);
							}
							glassicon.setVisibility(View.VISIBLE);
							mClearSeachWordBtn.setVisibility(View.GONE);
							if (mSearhListClear) {
								vHeaderList.clear();
								vItemList.clear();
								vHeaderList.addAll(preHeaderList);
								vItemList.addAll(preItemList);
								viewGRPList.clear();
								viewGRPList.addAll(preGRPList);
								searchList.clear();
							}
							orgPositionState = true;

							startQuery();
						} else {
							glassicon.setVisibility(View.GONE);
							mClearSeachWordBtn.setVisibility(View.VISIBLE);
							if (mSearchStr.length() >= 1) {
								// The snapshot is taken only once per search. The first non-empty
								// text copies the tree lists into the pre* lists and clears them.
								// Later keystrokes keep that snapshot because mSearhListClear is
								// already true.
								if (!mSearhListClear) {
									preItemList.clear();
									preHeaderList.clear();
									preGRPList.clear();
									preItemList.addAll(vItemList);
									preHeaderList.addAll(vHeaderList);
									preGRPList.addAll(viewGRPList);
									vHeaderList.clear();
									vItemList.clear();
									viewGRPList.clear();
								}
								mSearhListClear = true;
								mListView.setSelectionFromTop(0, 0);
							}
						}
						// The filter calls runQueryOnBackgroundThread, which runs doFilter on the
						// UI thread. For empty text it also ends the search state, because
						// mSearhListClear is still true at this point.
						mFilter.filter(mSearchStr);
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					public void afterTextChanged(Editable s) {

					}
				});
			}
		}
	};

	/**
	 * Lowest and highest row _id of the last list result. They are computed only when mSubMode is
	 * not SUBMODE_DEFAULT.
	 */
	private long mMaxContactId = 0L;
	private long mMinContactId = 0L;

	private boolean isSelectedItem(int idx) {
		String key = Integer.toString(idx);
		return mSelectedChatMember.containsKey(key);
	}

	// Get selectedChatMemberSize, exclude disable item
	private int getSelectedChatMemberSize() {
		int size = 0;
		for (Map.Entry<String, Boolean> entry : mSelectedChatMember.entrySet()) {
			if (entry.getValue() == true) {
				size++;
			}
		}

		return size;
	}

	/**
	 * Records a ucid as selected (enable true) or as an existing participant (false). An entry
	 * already stored as false stays false, so selecting a group cannot make an existing
	 * participant selectable. The group's count rises by one only for a new, enabled ucid with a
	 * non-empty gid. Adding two new members of group G gives a count of 2, and adding the first
	 * one again leaves it at 2.
	 */
	private void addSelectedChatMember(String ucId, String userGid, boolean enable) {

		NLog.d("addSelectedChatMember ucId = " + ucId + " , userGid = " + userGid + " , enable = " + enable);
		boolean enableMode = enable;
		if (mSelectedChatMember.get(ucId) != null && mSelectedChatMember.get(ucId) == false) {
			enableMode = false;
		}
		boolean isContain = mSelectedChatMember.containsKey(ucId);
		mSelectedChatMember.put(ucId, enableMode); // enable: true, disable: false

		if ((userGid != null && !userGid.isEmpty()) && enableMode && !isContain) {
			if (mGroupItemSelectCount.get(userGid) == null) {
				putGroupItemSelectCount(userGid, 1);
			} else {
				int result = mGroupItemSelectCount.get(userGid);
				result++;
				NLog.d("addGroupItemSelectCount userGid = " + userGid + " , result = " + result);
				mGroupItemSelectCount.put(userGid, result);
			}
		}
	}

	/**
	 * Removes only entries stored as true, so existing participants are kept. The group's count
	 * drops by one but never below zero. The count is unboxed, so mGroupItemSelectCount must hold
	 * userGid whenever this ucid is stored as selected.
	 */
	private void removeSelectedChatMember(String ucId, String userGid) {

		NLog.d("removeSelectedChatMember ucId = " + ucId + " , userGid = " + userGid);
		if (mSelectedChatMember.get(ucId) != null && mSelectedChatMember.get(ucId) == true) {
			mSelectedChatMember.remove(ucId);
			int result = mGroupItemSelectCount.get(userGid);
			if (result > 0) {
				result--;
			}
			NLog.d("subGroupItemSelectCount userGid = " + userGid + " , result = " + result);
			mGroupItemSelectCount.put(userGid, result);
		}
	}

	void updateListview() {
		// Updates the empty text first, then invalidates the adapter so every visible row is
		// rebuilt.
		setEmptyText();
		mAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Must run before startQuery, which reads mSearchBox. onCreate reaches it through
	 * displayTitleByContactsListMode, and input is capped at 20 characters.
	 */
	void initializeSearchBar() {
		View addContacts = findViewById(R.id.add_contact_btn);
		addContacts.setVisibility(View.GONE);
		mSearchStr = null;
		mSearchBox = (EditText) findViewById(R.id.EditText01);
		mSearchBox.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		View glass = findViewById(R.id.search_plate);
		glass.setVisibility(View.VISIBLE);
	}

	void visibleTitle() {
		if (mSubMode != SUBMODE_DEFAULT)
			visibleFMC1ButtonTitle(true);
	}

	void createAdapter() {
		// Creates the adapter only once. The adapter also serves as the scroll listener and
		// supplies mFilter, which the search box watcher feeds.
		if (mAdapter == null) {
			mAdapter = new ContactItemListAdapter(this);
			setListAdapter(mAdapter);
			mListView.setOnScrollListener(mAdapter);
			mFilter = mAdapter.getFilter();
		}
	}

	private void displayTitleByContactsListMode(int mMode) {
		if (mMode == MODE_DEFAULT) {
			initializeSearchBar();
			visibleTitle();
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		NLog.d("==== onCreate() ====");
		final Intent intent = getIntent();

		// The organization setting decides between the browsable tree and a search-only list.
		if (ProvisionPreference.getInstance().getOrganizationDisplay(this).equals("OFF")) {
			mIsDisplayOrganization = false;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_list_item_total_chat);

		confirmText = (TextView) findViewById(R.id.fmcTitleConfirmButtonText);

		ListView listview = getListView();
		mListView = listview;

		mAction = intent.getAction();
		// Existing participants are stored as disabled, so they show checked and greyed. The
		// counter stays 0 because getSelectedChatMemberSize counts only enabled entries, and the
		// capacity shrinks by their number.
		mAddedParticipant = intent.getStringArrayListExtra("KEY_PARTICIPANT");
		setParticipantsNumber(0);

		if (mAddedParticipant != null) {

			for (int i = 0; i < mAddedParticipant.size(); i++) {
				addSelectedChatMember(mAddedParticipant.get(i), null, false);
			}
			setParticipantsNumber(getSelectedChatMemberSize());
			maxParticipantsCount -= mAddedParticipant.size();
		}

		NLog.d("Called with action: " + mAction);

		visibleFMC1ButtonTitle(true);
		listview.setDividerHeight(0);
		// In MODE_DEFAULT the NO_FILTER bit is clear, so list text filtering is enabled.
		if ((mMode & MODE_MASK_NO_FILTER) != MODE_MASK_NO_FILTER) {
			listview.setTextFilterEnabled(true);
		}

		setEmptyText();
		// mQueryHandler must exist before initItemInfo and loadGRPList start queries. mSearchBox
		// (set through displayTitleByContactsListMode) and mAdapter (set by createAdapter) must
		// exist before startQuery reads them.
		mQueryHandler = new QueryHandler(this);
		mJustCreated = true;
		displayTitleByContactsListMode(mMode);

		createAdapter();

		listview.setSaveEnabled(false);

		grpIndexArry = new ArrayList<GroupIndex>();

		// Marks the first load. The browse query then finds the user's group and its parent chain,
		// and the first list result scrolls to that group and clears this flag.
		FMCApplication.getInstance().setFirst(true);
		ChatContactsListActivity.mInitList = true;
		// Starts the asynchronous token-0 member-info query, fills the per-group totals
		// synchronously, and then starts the first list query.
		initItemInfo();
		loadGRPList();

	}

	/**
	 * Adds the state of a header row unless a header with the same idx is already stored.
	 */
	private boolean addHeaderList(ContactListItemCache c, String t, boolean set, int idx, String pid, String id) {
		boolean result = true;

		// A linear scan by row _id, so a header bound again (for example after scrolling back)
		// keeps its stored state instead of being added twice.
		for (int i = 0; i < vHeaderList.size(); i++) {
			if (idx == vHeaderList.get(i).getIdx()) {
				result = false;
				break;
			}
		}

		if (result) {
			HeaderTitle hv = new HeaderTitle();
			hv.setHeaderView(c);
			hv.setOrgName(t);
			hv.setIdx(idx);
			hv.setPid(pid);
			hv.setId(id);
			hv.setHeaderView(c);
			vHeaderList.add(hv);
		}

		return result;
	}

	/**
	 * Copies the stored state of the header with the given idx into c.
	 */
	private boolean findContactListHeaderCache(ContactListItemCache c, int idx) {

		boolean result = false;

		// Returns false and leaves c untouched when no stored header has this _id.
		for (int i = 0; i < vHeaderList.size(); i++) {
			if (idx == vHeaderList.get(i).getIdx()) {
				c.favor = vHeaderList.get(i).favor;
				c.hCount = vHeaderList.get(i).hCount;
				c.opened = vHeaderList.get(i).opened;
				c.visible = vHeaderList.get(i).visible;
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Maps a group id to the _id of its header row, returning 0 when none matches. With at most
	 * one stored header, it temporarily rebuilds vHeaderList from the mOrgMemberInfo entries that
	 * have a non-null pid, using each entry's sgid as id and its _id as idx. It searches that list
	 * and then puts the saved list back, so callers see no change.
	 */
	private int findContactListHeaderCache(ContactListItemCache c, String name) {

		int ret = 0;
		boolean tempData = false;

		ArrayList<HeaderTitle> backupHeaderList = new ArrayList<HeaderTitle>();
		if (vHeaderList.size() <= 1) {
			backupHeaderList.addAll(vHeaderList);
			tempData = true;

			vHeaderList.clear();
			for (Map.Entry<String, ItemInfo> entry : mOrgMemberInfo.entrySet()) {
				if (entry.getValue().pid != null) {
					ContactListItemCache cache = new ContactListItemCache();
					// Only the boolean flags of this cache reach the HeaderTitle, since
					// setHeaderView copies nothing else; the view lookups search the activity
					// layout, not a list row.
					cache.header = findViewById(R.id.header);

					cache.headerLine = (LinearLayout) findViewById(R.id.header_line);
					cache.headerText = (TextView) findViewById(R.id.header_text);
					cache.headerTextRight = (TextView) findViewById(R.id.header_text_right);
					cache.header_tree_btn = (Button) findViewById(R.id.tree_btn);
					cache.tab_open_btn = (Button) findViewById(R.id.open_btn);

					cache.relativeLayout = (RelativeLayout) findViewById(R.id.list_data);
					cache.divider = findViewById(R.id.list_divider);
					cache.item_tree_btn = (TextView) findViewById(R.id.item_tree_btn);
					cache.titleView = (TextView) findViewById(R.id.title);
					cache.nameView = (TextView) findViewById(R.id.name);
					cache.accountLayout = (LinearLayout) findViewById(R.id.contact_account_icon_layout);
					cache.selectCheckView = (ImageView) findViewById(R.id.chat_member_single_select_button);
					cache.group_select_btn = (ImageView) findViewById(R.id.chat_member_group_select_button);
					cache.group_select_btn.setOnClickListener(groupSelectClickListener);
					cache.visible = true;

					HeaderTitle hv = new HeaderTitle();
					hv.setOrgName(entry.getValue().sgid);
					hv.setIdx(entry.getValue()._id);
					hv.setPid(entry.getValue().pid);
					hv.setId(entry.getValue().sgid);
					hv.setHeaderView(cache);
					vHeaderList.add(hv);
				}
			}
		}

		for (int i = 0; i < vHeaderList.size(); i++) {
			if (name.equals(vHeaderList.get(i).getId())) {
				ret = vHeaderList.get(i).getIdx();
				break;
			}
		}

		if (tempData) {
			vHeaderList.clear();
			vHeaderList.addAll(backupHeaderList);
		}
		return ret;
	}

	/**
	 * Stores the state of c into the header with the given idx.
	 */
	private void setHeaderTitleIndex(ContactListItemCache c, int idx) {

		// Does nothing when no stored header has this _id.
		for (int i = 0; i < vHeaderList.size(); i++) {
			if (idx == vHeaderList.get(i).getIdx()) {
				setHeaderTitle(c, i);
				break;
			}
		}
	}

	/**
	 * Stores the state of c into the header at list position i.
	 */
	private void setHeaderTitle(ContactListItemCache c, int i) {
		// i must be a valid index of vHeaderList. Only the four state flags are copied.
		vHeaderList.get(i).favor = c.favor;
		vHeaderList.get(i).hCount = c.hCount;
		vHeaderList.get(i).opened = c.opened;
		vHeaderList.get(i).visible = c.visible;
	}

	/**
	 * Adds the state of a member row unless an item with the same idx is already stored.
	 */
	private boolean addItemList(ContactListItemCache c, String t, boolean set, int idx, String pid, String ucid) {

		// getView passes the row's sgid as pid. Closing a group therefore finds its members'
		// stored state by comparing getPid with the group id.
		boolean result = true;

		for (int i = 0; i < vItemList.size(); i++) {
			if (idx == vItemList.get(i).getIdx()) {
				result = false;
				break;
			}
		}

		if (result) {
			VisibleItem v = new VisibleItem();
			v.setItemView(c);
			v.setIdx(idx);
			v.setPid(pid);
			v.setItemView(c);
			vItemList.add(v);
			// Only new items are put into mVisibleItems. A later row with the same ucid but a
			// different _id would replace the mapping.
			mVisibleItems.put(ucid, v);
		}

		return result;
	}

	/**
	 * Copies the stored state of the item with the given idx into c.
	 */
	private boolean findContactListItemCache(ContactListItemCache c, int idx) {

		boolean result = false;

		for (int i = 0; i < vItemList.size(); i++) {
			if (idx == vItemList.get(i).getIdx()) {
				c.favor = vItemList.get(i).favor;
				c.hCount = vItemList.get(i).hCount;
				c.opened = vItemList.get(i).opened;
				c.visible = vItemList.get(i).visible;
				result = true;
				break;
			}
		}

		return result;
	}

	public void setHeaderOpen(int pos, boolean set) {

		// An unknown position falls back to slot 0 instead of being ignored.
		int p = getHeaderEnablePosition(pos);

		if (p == -1) {
			p = 0;
		}

		headerOpen[p] = set;
	}

	public boolean isHeaderOpen(int pos) {

		int p = getHeaderEnablePosition(pos);

		return (p == -1) ? false : headerOpen[p];
	}

	public void clearHeaderOpen() {

		for (int i = 0; i < headerOpen.length; i++) {
			headerOpen[i] = false;
		}
	}

	/**
	 * Stores pos in the first free (-1) slot.
	 */
	public void setHeaderEnablePosition(int pos) {

		// When no slot holds -1, the position is not stored.
		for (int i = 0; i < headerEnablePosition.length; i++) {
			if (headerEnablePosition[i] == -1) {
				headerEnablePosition[i] = pos;
				break;
			}
		}
	}

	public boolean isHeaderEnablePosition(int pos) {

		for (int i = 0; i < headerEnablePosition.length; i++) {
			if (headerEnablePosition[i] == pos) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the slot holding pos, or -1.
	 */
	public int getHeaderEnablePosition(int pos) {

		for (int i = 0; i < headerEnablePosition.length; i++) {
			if (headerEnablePosition[i] == pos) {
				return i;
			}
		}

		return -1;
	}

	public void deleteHeaderEnablePosition(int pos) {

		for (int i = 0; i < headerEnablePosition.length; i++) {
			if (headerEnablePosition[i] == pos) {
				headerEnablePosition[i] = -1;
				break;
			}
		}
	}

	public void clearHeaderEnablePosition() {

		for (int i = 0; i < headerEnablePosition.length; i++) {
			headerEnablePosition[i] = -1;
		}
	}

	public int getOrgHeaderCnt() {

		return orgHeaderCnt;
	}

	public void setOrgHeaderCnt(int orgHeaderCnt) {

		this.orgHeaderCnt = orgHeaderCnt;
	}

	public ArrayList<GroupIndex> getGrpIndexArry() {

		return grpIndexArry;
	}

	public void setGrpIndexArry(GroupIndex grp) {

		grpIndexArry.add(grp);
	}

	public GroupIndex findGrpIndex(String pid) {

		// Returns the first entry whose parent id equals pid, or null. pid must not be null
		// because equals is called on it.
		for (int i = 0; i < getGrpIndexArry().size(); i++) {
			if (pid.equals(getGrpIndexArry().get(i).getGrpPID())) {
				return getGrpIndexArry().get(i);
			}
		}

		return null;
	}

	/**
	 * Counts the group header rows.
	 */
	private void makeOrgIndex() {
		// The count query runs only while useOrgName is null.
		if (useOrgName == null) {
			String where = "header='Y'";
			Cursor c = getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, ORGNetDBAdapter.SEARCH_COLUMN, where, null, null);

			setOrgHeaderCnt(c.getCount());
			c.close();
		}
	}

	/**
	 * Builds the group tree level by level, starting at the group without a parent.
	 */
	private void makeOrgDepth() {

		// Cleared first so that a reload rebuilds all levels from scratch.
		listTreeDepth.clear();

		ArrayList<HeaderTitle> tempOrganizationList = new ArrayList<HeaderTitle>();

		Cursor c = getContentResolver().query(ORGNetDBAdapter.ORGNET_GROUP_URI, ORGNetDBAdapter.GROUP_COLUMN, null, null, null);

		HeaderTitle topNode = new HeaderTitle();

		if (c != null && c.moveToFirst()) {
			do {
				String id = c.getString(1);
				String pid = c.getString(2);
				String name = c.getString(3);

				HeaderTitle node = new HeaderTitle();

				// A row with a null or empty parent is taken as the top group and put at level 0.
				// Every other row waits in tempOrganizationList for the level walk below.
				if (pid == null || pid.length() == 0) {
					topNode.setId(id);
					topNode.setPid(pid);
					topNode.setOrgName(name);
					ArrayList<HeaderTitle> top = new ArrayList<HeaderTitle>();
					top.add(topNode);
					listTreeDepth.add(0, top);
				} else {
					node.setId(id);
					node.setPid(pid);
					node.setOrgName(name);
					tempOrganizationList.add(node);
				}
			} while (c.moveToNext());
			c.close();
		}

		// Example: top T, children A and B of T, and C under A give the levels [[T], [A, B], [C]].
		// Each pass moves the children of the previous level out of tempOrganizationList. A pass
		// that finds no children ends the loop, so groups whose parents never lead to the top are
		// left out rather than searched for again.
		if (topNode.getId() != null) {

			ArrayList<HeaderTitle> upperNode = new ArrayList<HeaderTitle>();
			upperNode.add(topNode);
			do {
				ArrayList<HeaderTitle> tempUpper = new ArrayList<HeaderTitle>();
				for (int i = 0; i < upperNode.size(); i++) {
					String upperId = upperNode.get(i).getId();
					for (int j = 0; j < tempOrganizationList.size(); j++) {
						HeaderTitle node = tempOrganizationList.get(j);
						if (upperId.equals(node.getPid())) {
							tempUpper.add(node);
						}
					}
				}
				upperNode.clear();
				listTreeDepth.add(tempUpper);
				for (int i = 0; i < tempUpper.size(); i++) {
					HeaderTitle node = tempUpper.get(i);
					upperNode.add(node);
					// HeaderTitle does not override equals, so remove drops this exact object from
					// the waiting list.
					tempOrganizationList.remove(node);
				}

			} while (tempOrganizationList.size() != 0 && upperNode.size() != 0);
		}
	}

	/**
	 * Returns the tree level of the group with the given name, or -1.
	 */
	private int getTreeDepth(String name) {
		// Matches by display name, so groups that share a name get the depth of the first one
		// found. For the levels [[T], [A, B], [C]], name C gives 2 and T gives 0.
		int depth = -1;

		for (int i = 0; i < listTreeDepth.size(); i++) {
			ArrayList<HeaderTitle> tree = listTreeDepth.get(i);

			for (int j = 0; j < tree.size(); j++) {
				HeaderTitle node = tree.get(j);

				if (name.equals(node.orgName)) {
					return i;
				}
			}
		}

		return depth;
	}

	/**
	 * Returns the tree level of the group with the given id, or -1.
	 */
	private int getGroupDepth(String id) {
		// Same search as getTreeDepth but by group id; null nodes and null ids are skipped.
		int depth = -1;

		for (int i = 0; i < listTreeDepth.size(); i++) {
			ArrayList<HeaderTitle> tree = listTreeDepth.get(i);

			for (int j = 0; j < tree.size(); j++) {
				HeaderTitle node = tree.get(j);
				if (node != null) {
					String groupId = node.getId();
					if (groupId != null) {
						if (id.equals(groupId)) {
							return i;
						}
					}
				}
			}
		}

		return depth;
	}

	private void setEmptyText() {

		TextView empty = (TextView) findViewById(R.id.emptyText);
		// With the organization shown, the empty text changes to the no-match message only when
		// the adapter has no rows and search text exists. Without it, the list stays hidden and
		// the empty view asks for a search until text is typed.
		if (mIsDisplayOrganization) {
			if (mAdapter == null || mAdapter.getCount() == 0) {
				if (mSearchStr != null && mSearchStr.length() > 0) {
					empty.setText(R.string.noMatchingContacts);
				}
			}
		} else {
			if (mSearchStr == null || mSearchStr.length() <= 0) {
				empty.setVisibility(View.VISIBLE);
				empty.setText(R.string.please_use_the_search);
				mListView.setVisibility(View.GONE);
			} else {
				empty.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setDefaultMode() {
		setEmptyText();
	}

	@Override
	protected void onResume() {
		NLog.d("onResume");
		super.onResume();
		if (mReloadList && TextUtils.isEmpty(mSearchBox.getText().toString())) {
			loadGRPList();
			mReloadList = false;
		}

		// Posted 100 ms later, on every resume, to set up the search box through message 2.
		mLoadDBMessage.sendEmptyMessageDelayed(2, 100);
	}

	public static void refreshGRPListWhenResume() {
		NLog.d("refreshGRPListWhenResume");
		mReloadList = true;
	}

	/**
	 * Drops the current cursor, counts the header rows, starts the asynchronous list query and
	 * rebuilds the depth table. makeOrgDepth runs after startQuery, but the result is delivered on
	 * this thread later, so binding sees the new depths.
	 */
	public void loadGRPList() {
		NLog.d("loadGRPList mMode:" + mMode + ", mSubMode: " + mSubMode);

		if (mAdapter != null) {
			mAdapter.changeCursor(null);
			mAdapter.notifyDataSetChanged();
		}

		mListView.setDividerHeight(0);

		Activity parent = getParent();

		if (mMode == MODE_DEFAULT) {
			setDefaultMode();
		}

		// When hosted in DialtactsActivity, filter text handed over by the parent is applied. On
		// the first load without such text, any old filter is cleared.
		if (parent != null && parent instanceof DialtactsActivity) {
			DialtactsActivity dialtacts = (DialtactsActivity) parent;
			String filterText = dialtacts.getAndClearFilterText();
			if (filterText != null && filterText.length() > 0) {
				getListView().setFilterText(filterText);
			} else if (mJustCreated) {
				getListView().clearTextFilter();
			}
		}

		makeOrgIndex();
		startQuery();
		makeOrgDepth();
		mJustCreated = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides input from the search box so it does not stay open after the screen is left.
		EditText contactlist_searchEdit = (EditText) findViewById(R.id.EditText01);
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(contactlist_searchEdit.getWindowToken(), 0);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		NLog.d("onRestart");
		mInitList = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);

		icicle.putParcelable(LIST_STATE_KEY, getListView().onSaveInstanceState());

		icicle.putBoolean(FOCUS_KEY, getListView().hasFocus());
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		mListState = icicle.getParcelable(LIST_STATE_KEY);
		mListHasFocus = icicle.getBoolean(FOCUS_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the adapter as loading so isEmpty reports false and the empty state does not show
		// before the next result.
		mAdapter.setLoading(true);

		if (mMode == MODE_QUERY) {
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			searchManager.stopSearch();
		}
	}

	void UpdateContact() {
		if (FMCApplication.getInstance() != null && FMCApplication.mContacts != null) {
			FMCApplication.mContacts.UpdateWidget();
			FMCApplication.mContacts.mContactsNumberListGetter.startSearch();
		}
	}

	void StopUpdateContact() {
		if (FMCApplication.getInstance() != null && FMCApplication.mContacts != null) {
			FMCApplication.mContacts.mContactsNumberListGetter.stopSearch();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results matter. Returning from a contact view just rebinds the rows.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case SUBACTIVITY_VIEW_CONTACT: {
			mAdapter.notifyDataSetChanged();
			break;
		}
		}

	}

	void UpdateList() {
		visibleTitle();
		startQuery();
		updateListview();
	}

	/**
	 * Empty body, so search requests to this activity do nothing; searching goes through the
	 * search box in the layout.
	 */
	@Override
	public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	String[] getProjectionForQuery() {
		return ORGNetDBAdapter.SEARCH_COLUMN;
	}

	/**
	 * Does its work only while the search box is empty; with text typed, queries come from the
	 * filter through doFilter. It sets loading and cancels a pending list query before starting a
	 * new one, whose result reaches onQueryComplete.
	 */
	void startQuery() {

		NLog.d("startQuery mMode: " + mMode);

		final Editable searchWord = mSearchBox.getText();

		if (searchWord == null || !(searchWord.length() > 0)) {

			mAdapter.setLoading(true);

			mQueryHandler.cancelOperation(QUERY_TOKEN);

			Uri uri = ORGNetDBAdapter.ORGNET_SEARCH_URI;
			String[] projection = getProjectionForQuery();

			String selection = "";
			String s = "ROOT";

			switch (mMode) {
			case MODE_DEFAULT: {
				// Search-mode selection. With open groups, it matches their rows by sgid plus
				// searchList ids with header 'N'. Otherwise it adds one getFirstCh condition per
				// typed character, joined with and, plus header 'N'.
				if (mSearchStr != null && mSearchStr.length() > 0) {
					String set = "(";
					if (viewGRPList.size() > 0) {
						String[] sb = new String[viewGRPList.size()];
						for (int i = 0; i < viewGRPList.size(); i++) {
							sb[i] = viewGRPList.get(i);
						}

						for (int j = 0; j < sb.length; j++) {
							if (j != sb.length - 1) {
								set += "sgid='" + sb[j] + "'" + " or ";
							} else {
								set += "sgid='" + sb[j] + "'";
							}
						}

						set += " or (";
						for (int k = 0; k < searchList.size(); k++) {
							if (k == searchList.size() - 1) {
								set += "id='" + searchList.get(k) + "' and header='N') ORDER BY name COLLATE LOCALIZED ASC";
							} else {
								set += "id='" + searchList.get(k) + "' or ";
							}
						}

						mQueryHandler.startQuery(QUERY_TOKEN, null, ORGNetDBAdapter.ORGNET_SEARCH_URI, projection, set, null, null);
					} else {
						for (int index = 0; index < mSearchStr.length(); index++) {
							String val = mSearchStr.substring(index, index + 1);

							val = getFirstCh(val, index + 1);

							set += val + " and ";
						}

						set += "header='N' ORDER BY name COLLATE LOCALIZED ASC";

						mQueryHandler.startQuery(QUERY_TOKEN, null, ORGNetDBAdapter.ORGNET_SEARCH_URI, projection, set, null, null);
					}
				} else {
					// Browse selection: rows whose pid is ROOT, plus, for each open group, its
					// children (pid) and its own header (sgid). For viewGRPList [G1] this gives
					// (pid='ROOT' or pid='G1' or sgid='G1') and ifnull(uc_id, '1') != my ucid.
					// ifnull lets group rows, whose uc_id is null, pass that test.
					if (viewGRPList.size() > 0) {
						selection = "pid='" + s + "'" + " or ";
					} else {
						selection += "pid='" + s + "'";
						// On the first load with no open groups, the user's group is looked up in
						// three steps. The setting row's auth column gives the user's id, that
						// id's row gives the group (sgid), and the group's row gives its parent.
						if (FMCApplication.getInstance().IsFirst()) {
							String _id = "";
							String pid = "";
							String val;

							Cursor c = getContentResolver().query(ORGNetDBAdapter.ORGNET_SETTING_URI, ORGNetDBAdapter.SETTING_COLUMN, null, null,
									null);
							if (c.moveToFirst()) {
								int idx_auth = c.getColumnIndex("auth");
								_id = c.getString(idx_auth);
							}
							c.close();

							val = "id='" + _id + "'";
							Cursor cursor = getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, projection, val, null, null);
							if (cursor != null && cursor.getCount() > 0) {
								if (cursor.moveToFirst()) {
									int idx_cell = cursor.getColumnIndex("sgid");
									s = cursor.getString(idx_cell);
								}
								cursor.close();
							}

							val = "id='" + s + "'";
							cursor = getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, projection, val, null, null);
							if (cursor != null && cursor.getCount() > 0) {
								if (cursor.moveToFirst()) {
									int idx_cell = cursor.getColumnIndex("pid");
									pid = cursor.getString(idx_cell);
								}
								cursor.close();
							} else {
								cursor.close();
								s = "";
							}

							// If the parent is a real group, the user's group and every ancestor
							// below ROOT are opened, so the tree starts unfolded down to the user.
							// For the chain G3, G2, G1, ROOT with G3 as the user's group,
							// viewGRPList and prList receive G3, G2 and G1.
							if (pid != null && pid.length() > 0 && !pid.equals("ROOT")) {
								selection += " or ";
								viewGRPList.add(s);
								prList.add(s);
								myGRPName = s;

								viewGRPList.add(pid);
								prList.add(pid);

								// Walk up the parent chain of my group until the root.
								while (true) {
									val = "id='" + pid + "'";
									cursor = getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, projection, val, null, null);
									if (cursor.moveToFirst()) {
										int idx_cell = cursor.getColumnIndex("pid");

										pid = cursor.getString(idx_cell);

										if (pid != null && pid.length() > 0) {
											if (pid.equals("ROOT")) {
												cursor.close();
												break;
											}
											viewGRPList.add(pid);
											prList.add(pid);

											cursor.close();

										} else {
											cursor.close();
											break;
										}
									} else {
										cursor.close();
										break;
									}
								}
							}
						}
					}

					// With no open groups the loop adds nothing, and the selection stays
					// pid='ROOT' without the own-row test.
					for (int i = 0; i < viewGRPList.size(); i++) {
						String s1 = viewGRPList.get(i);

						selection += "pid='" + s1 + "' or " + "sgid" + "='" + s1 + "'";

						if (i != viewGRPList.size() - 1) {
							selection += " or ";
						} else {
							selection = "(" + selection + ") and ifnull(uc_id, '1') != '" + LoginService.getMyUcId()
									+ "'";
						}
					}

					// Subclasses can change the browse selection here before the query starts.
					selection = getBrowseSelection(selection);
					mQueryHandler.startQuery(QUERY_TOKEN, null, uri, projection, selection, null, null);
				}
				break;
			}

			}
		}
	}

	/**
	 * Selection of the list shown while no search text is typed; this screen shows the group tree.
	 */
	protected String getBrowseSelection(String treeSelection) {
		return treeSelection;
	}

	/**
	 * Called after each row is bound, for screens that show the same rows in their own way.
	 */
	protected void onBindListItem(View view, Cursor cursor) {
	}

	/**
	 * Builds the SQL condition for one search character at the given position of the name. An initial
	 * consonant matches every syllable starting with it.
	 */
	public String getFirstCh(String name, int index) {
		// Returns substr(name, index, 1) with index counted from 1. For the fourteen cases, the
		// expression is wrapped in a half-open range test: at least the case character and below
		// the case's upper bound. Any other character leaves the bare substr expression. For
		// example, index 2 tests substr(name,2,1).
		char b = name.charAt(0);

		String s = "substr(name," + String.valueOf(index) + ",1)";

		switch (b) {
		case 0x3131:
			s = "(" + s + ">='\u3131' AND " + s + "<'\uae4b')";
			break;
		case 0x3134:
			s = "(" + s + ">='\u3134' AND " + s + "<'\ub2e3')";
			break;
		case 0x3137:
			s = "(" + s + ">='\u3137' AND " + s + "<'\ub52f')";
			break;
		case 0x3139:
			s = "(" + s + ">='\u3139' AND " + s + "<'\ub9c7')";
			break;
		case 0x3141:
			s = "(" + s + ">='\u3141' AND " + s + "<'\ubc13')";
			break;
		case 0x3142:
			s = "(" + s + ">='\u3142' AND " + s + "<'\ube5f')";
			break;
		case 0x3145:
			s = "(" + s + ">='\u3145' AND " + s + "<'\uc2f7')";
			break;
		case 0x3147:
			s = "(" + s + ">='\u3147' AND " + s + "<'\uc78f')";
			break;
		case 0x3148:
			s = "(" + s + ">='\u3148' AND " + s + "<'\uc9db')";
			break;
		case 0x314a:
			s = "(" + s + ">='\u314a' AND " + s + "<'\uce73')";
			break;
		case 0x314b:
			s = "(" + s + ">='\u314b' AND " + s + "<'\ud0bf')";
			break;
		case 0x314c:
			s = "(" + s + ">='\u314c' AND " + s + "<'\ud30b')";
			break;
		case 0x314d:
			s = "(" + s + ">='\u314d' AND " + s + "<'\ud557')";
			break;
		case 0x314e:
			s = "(" + s + ">='\u314e' AND " + s + "<'\ud7a3')";
			break;
		default:
			break;
		}

		return s;
	}

	/**
	 * Rows reach the list through QueryHandler.onQueryComplete for QUERY_TOKEN, not through a
	 * returned cursor, so MODE_DEFAULT returns null. Called on the UI thread.
	 */
	Cursor doFilter(String filter) {

		// Search path: reads every row and keeps the name of each row whose cell, ext, phonenumber
		// or name matches the filter through ChoSungSearchString.matchString2. The fields are
		// tested in that order, stopping at the first match.
		ContentResolver resolver = getContentResolver();
		final String[] projection = getProjectionForQuery();

		switch (mMode) {
		case MODE_DEFAULT: {
			if (filter != null && filter.length() > 0) {
				String selection = "";

				Cursor cursor = resolver.query(ORGNetDBAdapter.ORGNET_SEARCH_URI, projection, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					// Positions the cursor before the first row so the while loop reads every row.
					cursor.move(-1);

					viewGRPList.clear();
					// ischosung stays true only when every typed character passes isInitialString,
					// which switches matchString2 to matching by initials.
					boolean ischosung = true;
					for (int i = 0; i < filter.length(); i++) {
						if (!ChoSungSearchString.isInitialString(filter.charAt(i))) {
							ischosung = false;
							break;
						}
					}

					while (cursor.moveToNext()) {
						String cellNum = cursor.getString(cursor.getColumnIndex("cell"));

						if (ChoSungSearchString.matchString2(cellNum, filter, ischosung)) {
							viewGRPList.add(cursor.getString(cursor.getColumnIndex("name")));
						} else {
							String extNum = cursor.getString(cursor.getColumnIndex("ext"));

							if (ChoSungSearchString.matchString2(extNum, filter, ischosung)) {
								viewGRPList.add(cursor.getString(cursor.getColumnIndex("name")));
							} else {
								String helperNum = cursor.getString(cursor.getColumnIndex("phonenumber"));

								if (ChoSungSearchString.matchString2(helperNum, filter, ischosung)) {
									viewGRPList.add(cursor.getString(cursor.getColumnIndex("name")));
								} else {
									String name = cursor.getString(cursor.getColumnIndex("name"));

									if (ChoSungSearchString.matchString2(name, filter, ischosung)) {
										viewGRPList.add(cursor.getString(cursor.getColumnIndex("name")));
									}
								}
							}
						}
					}
				}
				cursor.close();

				// Builds (name='A' or name='B') and uc_id != my ucid and header='N', ordered by
				// name. vItemList is cleared so that the rows of the result get new state.
				selection = "(";
				for (int i = 0; i < viewGRPList.size(); i++) {
					String s = viewGRPList.get(i);

					selection += "name='" + s + "'";

					if (i != viewGRPList.size() - 1) {
						selection += " or ";
					}
				}

				selection += ") and uc_id != '" + LoginService.getMyUcId() + "'" + " and header='N'"
						+ " ORDER BY name COLLATE LOCALIZED ASC";

				vItemList.clear();
				mQueryHandler.startQuery(QUERY_TOKEN, null, ORGNetDBAdapter.ORGNET_SEARCH_URI, projection, selection, null, null);
			} else {
				// Empty filter: the browse selection as in startQuery, but it always excludes the
				// user's own row and sorts by name. With no open groups this gives (pid='ROOT')
				// and ifnull(uc_id, '1') != my ucid.
				String s = "ROOT";
				String selection = "";

				if (viewGRPList.size() > 0) {
					selection = "pid='" + s + "'" + " or ";
				} else {
					selection += "pid='" + s + "'";
				}

				for (int i = 0; i < viewGRPList.size(); i++) {
					String s1 = viewGRPList.get(i);

					selection += "pid='" + s1 + "'" + " or " + "sgid='" + s1 + "'";

					if (i != viewGRPList.size() - 1) {
						selection += " or ";
					}
				}

				selection = "(" + selection + ") and ifnull(uc_id, '1') != '" + LoginService.getMyUcId() + "'";

				mQueryHandler.startQuery(QUERY_TOKEN, null, ORGNetDBAdapter.ORGNET_SEARCH_URI, projection, selection, null, " name ASC");
			}

			return null;
		}

		default: {
			break;
		}
		}

		throw new UnsupportedOperationException("filtering not allowed in mode " + mMode);
	}

	Cursor getItemForView(View view) {
		ListView listView = getListView();
		int index = listView.getPositionForView(view);
		// getPositionForView returns a negative value when the view is not a row of this list.
		if (index < 0) {
			return null;
		}

		return (Cursor) listView.getAdapter().getItem(index);
	}

	void visibleFMC1ButtonTitle(boolean isVisible) {
		if (isVisible) {
			findViewById(R.id.fmc_title).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.fmc_title).setVisibility(View.GONE);
		}

	}

	/**
	 * Confirm collects the ucids stored as true in Hashtable iteration order. They are joined with
	 * commas for KEY_NAME and passed as a list for KEY_PARTICIPANT, so existing participants are
	 * left out. For picks u1 and u2 the name is "u1,u2" in either order. Nothing happens without
	 * at least one pick, and with any other action, or none, the screen finishes without sending.
	 */
	public void onTitleButtonClicked(View view) {

		switch (view.getId()) {
		case R.id.fmcTitleBackbutton:
			finish();
			break;
		case R.id.fmcTitleConfirmButton:
			NLog.d("Chat member select Confirm button click!");
			if (existSelectMember()) {
				StringBuilder sbParticipants = new StringBuilder("");
				int i = 0;
				ArrayList<String> participants = new ArrayList<String>();

				for (Map.Entry<String, Boolean> entry : mSelectedChatMember.entrySet()) {
					if (entry.getValue()) {
						String result = entry.getKey();

						if (i != 0) {
							sbParticipants.append(",");
						}
						sbParticipants.append(result);
						participants.add(result);
						i++;
					}
				}

				NLog.d("participant: " + sbParticipants.toString());

				Intent intent = new Intent(this, ChatRoomActivity.class);
				// SINGLE_TOP with CLEAR_TOP brings an existing ChatRoomActivity in the task to the
				// top instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("KEY_NAME", sbParticipants.toString());
				intent.putStringArrayListExtra("KEY_PARTICIPANT", participants);

				if (mAction != null) {
					if (mAction.equals(ChatContactsListActivity.ENTER_LIST))
						startActivity(intent);
					else if (mAction.equals(ChatContactsListActivity.ENTER_ROOM)) {
						setResult(Activity.RESULT_OK, intent);
					}

				}
				finish();
			}
			break;
		}

	}

	/**
	 * Opens the group userGid: it finds the group's header _id, loads the stored state, and if the
	 * group is closed marks it open and adds it to viewGRPList. With isTop true no query starts,
	 * so the top-row handler can open many groups and query once at the end.
	 */
	public void unFoldGroupList(int position, int idx, String userGid, boolean isTop) {

		String org = userGid;
		ContactListItemCache c = new ContactListItemCache();

		// The two lookups turn the group id into the header's _id and then copy that header's
		// stored flags into c.
		int index = findContactListHeaderCache(c, org);

		findContactListHeaderCache(c, index);

		orgPositionState = true;
		myGRPPosition = position;
		if (!c.opened) {

			c.opened = true;

			setHeaderTitleIndex(c, index);

			if (mSearchStr != null && mSearchStr.length() > 0) {
				searchList.remove(org);
			}

			viewGRPList.add(org);
		}

		if (!isTop)
			startQuery();
	}

	private void setParticipantsNumber(int participantsNumber) {
		NLog.d("setParticipantsNumber number = " + participantsNumber);
		if (confirmText != null) {
			// For 3 selected members the button shows the confirm string followed by (3).
			String text = (getString(R.string.confirm) + "(" + participantsNumber + ")");
			confirmText.setText(text);
		}
	}

	/**
	 * Shows a toast and returns false when no capacity remains or selectCount exceeds it.
	 * selectCount is the total after the change, including earlier picks. With capacity 96, a
	 * count of 96 passes and 97 fails; with capacity 0, every count fails.
	 */
	private boolean checkMaxParticipants(int selectCount) {
		NLog.d("checkMaxParticipants selectCount = " + selectCount);
		boolean canBeAdd = true;
		String toastString = "";
		if (maxParticipantsCount < 1) {
			toastString = getString(R.string.can_not_anymore_invite);
		} else if (maxParticipantsCount < selectCount) {
			toastString = getString(R.string.select_member_count_limit_toast, maxParticipantsCount);
		}

		if (!toastString.isEmpty()) {
			Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
			canBeAdd = false;
		}

		return canBeAdd;
	}

	private void initItemInfo() {
		// Token 0 marks this as the member-info query in onQueryComplete. The subquery column
		// counts all member rows and is read from the first result row.
		mQueryHandler.startQuery(0, null, ORGNetDBAdapter.ORGNET_SEARCH_URI,
				new String[] { "uc_id", "sgid", "pid", "_id",
						"(select count(*) from orgsearch where header = 'N') as count" }, "get count", null, null);

		makeGroupItemTotalCount();
	}

	/**
	 * Counts member rows per gid, leaving out the user's own row; for example, group G with 5 rows
	 * including the user gives 4. Group buttons compare these totals with selected and existing
	 * counts.
	 */
	private void makeGroupItemTotalCount() {
		Cursor cursor = getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, new String[] { "gid", "COUNT(*)" },
				"header = 'N' AND uc_id != '" + LoginService.getMyUcId() + "' GROUP BY gid", null,
				null);

		if (cursor != null && cursor.moveToFirst()) {

			do {
				String gid = cursor.getString(0);
				int count = cursor.getInt(1);
				mGroupItemTotalCount.put(gid, count);
			} while (cursor.moveToNext());
		}
	}

	private void putGroupItemSelectCount(String userGid, int count) {
		NLog.d("putGroupItemSelectCount userGid = " + userGid + " , count = " + count);
		mGroupItemSelectCount.put(userGid, count);
	}

	/**
	 * Counts entries stored as false, that is the existing participants, not the selected members.
	 */
	private int getEnableItemCount() {
		int count = 0;
		for (Map.Entry<String, Boolean> entry : mSelectedChatMember.entrySet()) {
			if (entry.getValue() == false) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts existing participants (false entries) that belong to userGid. Each ucid is mapped
	 * through mOrgMemberInfo to its sgid. A group whose count reaches its total gets a disabled
	 * select button.
	 */
	private int getEnableItemCountForGid(String userGid) {
		int count = 0;
		Hashtable<String, String> tempData = new Hashtable<String, String>();
		for (Map.Entry<String, Boolean> entry : mSelectedChatMember.entrySet()) {
			if (entry.getValue() == false) {
				String ucid = entry.getKey();
				tempData.put(ucid, "");
			}
		}

		for (Map.Entry<String, String> entry : tempData.entrySet()) {
			String ucid = entry.getKey();
			ItemInfo item = mOrgMemberInfo.get(ucid);
			if (item != null) {
				String gid = item.sgid;
				tempData.put(ucid, gid);
			}
		}

		for (Map.Entry<String, String> entry : tempData.entrySet()) {

			String gid = entry.getValue();
			if (gid != null && gid.equals(userGid)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * True as soon as one entry is stored as true. Existing participants alone do not enable
	 * confirming.
	 */
	private boolean existSelectMember() {

		boolean isExistSelectMember = false;
		for (Map.Entry<String, Boolean> entry : mSelectedChatMember.entrySet()) {
			if (entry.getValue() == true) {
				isExistSelectMember = true;
				break;
			}
		}
		return isExistSelectMember;
	}

	/**
	 * Returns the keys whose info has this sgid. Group entries are keyed by their own sgid, so the
	 * group's key is among them.
	 */
	private List<String> getUcidForGid(String userGid) {

		List<String> ucid = new ArrayList<String>();
		for (Map.Entry<String, ItemInfo> entry : mOrgMemberInfo.entrySet()) {
			ItemInfo item = entry.getValue();
			if (item.sgid != null && item.sgid.equals(userGid)) {
				ucid.add(entry.getKey());
			}
		}

		return ucid;
	}

	/**
	 * Total minus selected, each counting as 0 when missing. For example, 10 members with 3
	 * selected gives 7. Group selection adds this to the current selections before checking
	 * capacity.
	 */
	private int getUncheckedGroupMemberCount(String sgid) {

		int totalCount = 0;
		int selectedCount = 0;
		int unselectedCount = 0;

		// let's get the total org member count.
		if (mGroupItemTotalCount.containsKey(sgid)) {
			totalCount = mGroupItemTotalCount.get(sgid);
		}

		// let's get the org member(selected count).
		if (mGroupItemSelectCount.containsKey(sgid)) {
			selectedCount = mGroupItemSelectCount.get(sgid);
		}

		unselectedCount = totalCount - selectedCount;
		NLog.d("getUnselectedMemberCount sgid = " + sgid + " , unselected count = " + unselectedCount);
		return unselectedCount;
	}

	/**
	 * Cursor adapter with its own getView. It binds group headers and member rows, restores their
	 * state from vHeaderList and vItemList by row _id, and attaches the folding and selection
	 * listeners. getCount is 0 while no cursor is set.
	 */
	private final class ContactItemListAdapter extends ResourceCursorAdapter implements AbsListView.OnScrollListener {

		private Context mContext;

		private boolean mLoading = true;

		private static final int HMSG_RESTARTQUERY_DELAYED = 0;

		private CharSequence mUnknownNameText;

		/**
		 * Runs startQuery when its delayed message arrives, on the thread that created the
		 * adapter.
		 */
		private Handler mReQueryHandler;

		public ContactItemListAdapter(Context context) {
			super(context, R.layout.contacts_list_item_chat, null, false);
			mContext = context;
			mReQueryHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case HMSG_RESTARTQUERY_DELAYED:
						startQuery();
						break;
					}
				}
			};

			mUnknownNameText = context.getText(android.R.string.unknownName);

			if ((mMode & MODE_MASK_SHOW_PHOTOS) == MODE_MASK_SHOW_PHOTOS) {
				setViewResource(R.layout.contacts_list_item_chat);
			}

		}

		@Override
		protected void onContentChanged() {
			// Called when the provider data changes. With a list text filter it re-filters.
			// Otherwise, unless the list is initializing, it schedules startQuery 3 seconds later
			// and replaces any pending message, so a burst of changes gives one query.
			CharSequence constraint = getListView().getTextFilter();
			if (!TextUtils.isEmpty(constraint)) {
				Filter filter = getFilter();
				filter.filter(constraint);
			} else {
				// Re-query after a delay unless the list is being initialized.
				NLog.d("onContentChanged mUpdateList:" + mUpdateList + ", mInitList:" + mInitList + ", mUpdateListAddCallLog:"
						+ mUpdateListAddCallLog);

				if (!mInitList) {
					if (!mUpdateListAddCallLog) {

						mReQueryHandler.removeMessages(HMSG_RESTARTQUERY_DELAYED);
						mReQueryHandler.sendEmptyMessageDelayed(HMSG_RESTARTQUERY_DELAYED, 3 * 1000);
					} else {
						mUpdateListAddCallLog = false;
					}
				}
			}
		}

		public void setLoading(boolean loading) {
			mLoading = loading;
		}

		@Override
		public boolean isEmpty() {
			// CREATE_NEW is clear in MODE_DEFAULT, so the empty state depends on mLoading.
			if ((mMode & MODE_MASK_CREATE_NEW) == MODE_MASK_CREATE_NEW) {
				// Treated as non-empty in this mode.
				return false;
			} else if (mLoading) {
				// We don't want the empty state to show when loading.
				return false;
			} else {
				return super.isEmpty();
			}
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCursor() == null) {
				throw new IllegalStateException("this should only be called when the cursor is valid");
			}

			View v;

			// When in the the total count list item mode and the position is
			// zero, create a view in which the total contacts count is shown,
			// instead of a regular list item view.
			if (position == 0 && (mMode & MODE_MASK_SHOW_NUMBER_OF_CONTACTS) != 0) {
				v = getTotalContactCountView(parent);
			} else {
				Cursor cursor = getCursor();

				if (!cursor.moveToPosition(position)) {
					throw new IllegalStateException("couldn't move cursor to position " + position);
				}

				View workView;
				if (convertView == null) {
					workView = newView(mContext, cursor, parent);

				} else {
					workView = convertView;
				}
				v = workView;

				String sectionHeader = cursor.getString(cursor.getColumnIndex("header"));
				String desc = cursor.getString(cursor.getColumnIndex("name"));
				String gid = cursor.getString(cursor.getColumnIndex("sgid"));
				String ucid = cursor.getString(cursor.getColumnIndex("uc_id"));

				// Column 0 is the row _id, the key of the stored row state.
				int idx = cursor.getInt(0);
				boolean bExist = false;
				ContactListItemCache cache = (ContactListItemCache) v.getTag();

				// A header with stored state takes the visibleHeaderCnt parity and then, if it is
				// still visible, its stored flags. A header marked not visible is hidden and its
				// stored state is dropped, so it is added again as visible the next time it is
				// bound.
				if (sectionHeader.equals("Y")) {
					if (findContactListHeaderCache(cache, idx)) {
						bExist = true;
						cache.hCount = visibleHeaderCnt;
						for (int i = 0; i < vHeaderList.size(); i++) {
							if (vHeaderList.get(i).getIdx() == idx) {
								if (vHeaderList.get(i).visible) {
									cache.opened = vHeaderList.get(i).opened;
									cache.visible = vHeaderList.get(i).visible;
									cache.favor = vHeaderList.get(i).favor;
									cache.hCount = vHeaderList.get(i).hCount;
								} else {
									cache.visible = false;
									vHeaderList.remove(i);
								}
								break;
							}
						}
					}
				} else {
					if (findContactListItemCache(cache, idx)) {
						bExist = true;
						for (int i = 0; i < vItemList.size(); i++) {
							if (vItemList.get(i).getIdx() == idx) {
								if (vItemList.get(i).visible) {
									cache.opened = vItemList.get(i).opened;
									cache.visible = vItemList.get(i).visible;
									cache.favor = vItemList.get(i).favor;
									cache.hCount = vItemList.get(i).hCount;
								} else {
									cache.visible = false;
									vItemList.remove(i);
								}
								break;
							}
						}
					}
				}

				// First time this _id is bound: a fresh visible state is stored. Headers start
				// closed, and column 1 becomes the header's id.
				if (!bExist) {
					String pid = cursor.getString(cursor.getColumnIndex("pid"));

					if ((!sectionHeader.equals("Y"))) {
						cache.visible = true;
						addItemList(cache, desc, false, idx, gid, ucid);
					} else {
						cache.visible = true;
						cache.opened = false;
						cache.favor = false;
						cache.hCount = false;
						addHeaderList(cache, desc, false, idx, pid, cursor.getString(1));
					}
				}

				if (!sectionHeader.equals("Y")) {
					cache.selected = false;
					if (true == isSelectedItem(idx)) {
						cache.selected = true;
					}
				}

				if (sectionHeader.equals("Y")) {
					visibleHeaderCnt = !visibleHeaderCnt;

					// The header's select button shows checked when its group is in mCheckedGroup.
					if ((mCheckedGroup.contains(gid)) || (mCheckedGroup.contains(gid) && mCheckedPosition.contains(idx))) {
						cache.group_select_btn.setSelected(true);
					} else {
						cache.group_select_btn.setSelected(false);
					}

					// The button is disabled when existing participants fill the whole group (for
					// example 4 of a group of 4), or when existing participants reach
					// mTotalMemberCount.
					if (getEnableItemCount() < mTotalMemberCount) {
						if (mGroupItemTotalCount.containsKey(gid)) {

							if (getEnableItemCountForGid(gid) >= mGroupItemTotalCount.get(gid)) {
								cache.group_select_btn.setEnabled(false);
							} else {
								cache.group_select_btn.setEnabled(true);
							}
						} else {
							cache.group_select_btn.setEnabled(true);
						}
					} else {
						cache.group_select_btn.setEnabled(false);
					}

					bindSectionHeader(v, position, true, desc, idx, gid, cursor);
				} else {
					if (!mCheckedPosition.contains(idx)) {
						cache.selectCheckView.setSelected(false);
					} else {
						cache.selectCheckView.setSelected(true);
					}
					bindSectionHeader(v, position, false, desc, idx, gid, cursor);
				}
				cache.selectCheckView.setEnabled(true);

				bindView(v, mContext, cursor);
			}
			return v;
		}

		/**
		 * Builds the total-count row shown at position 0 when MODE_MASK_SHOW_NUMBER_OF_CONTACTS is
		 * set. The text depends on whether results are filtered.
		 */
		private View getTotalContactCountView(ViewGroup parent) {
			TextView totalContacts = (TextView) getLayoutInflater().inflate(R.layout.total_contacts, parent, false);
			String text;
			int count = getRealCount();

			if (mMode == MODE_QUERY || !TextUtils.isEmpty(getListView().getTextFilter())) {
				text = getQuantityText(count, R.string.listFoundAllContactsZero, R.plurals.listFoundAllContacts);
			} else {
				text = getQuantityText(count, R.string.listTotalAllContactsZero, R.plurals.listTotalAllContacts);
			}
			totalContacts.setText(text);
			return totalContacts;
		}

		private String getQuantityText(int count, int zeroResourceId, int pluralResourceId) {
			// A count of zero uses its own string. Otherwise the plural form for count is picked
			// and count is formatted into it.
			if (count == 0) {
				return getString(zeroResourceId);
			} else {
				String format = getResources().getQuantityText(pluralResourceId, count).toString();
				return String.format(format, count);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Every row inflates one layout that holds both a header part and an item part. The
			// cache keeps the lookups and starts with the header hidden, and bindSectionHeader
			// shows one part or the other.
			View view = super.newView(context, cursor, parent);

			ContactListItemCache cache = new ContactListItemCache();

			cache.header = view.findViewById(R.id.header);
			cache.header.setVisibility(View.GONE);

			cache.headerLine = (LinearLayout) view.findViewById(R.id.header_line);
			cache.headerText = (TextView) view.findViewById(R.id.header_text);
			cache.headerTextRight = (TextView) view.findViewById(R.id.header_text_right);
			cache.header_tree_btn = (Button) view.findViewById(R.id.tree_btn);
			cache.tab_open_btn = (Button) view.findViewById(R.id.open_btn);

			cache.relativeLayout = (RelativeLayout) view.findViewById(R.id.list_data);
			cache.divider = view.findViewById(R.id.list_divider);
			cache.item_tree_btn = (TextView) view.findViewById(R.id.item_tree_btn);
			cache.titleView = (TextView) view.findViewById(R.id.title);
			cache.nameView = (TextView) view.findViewById(R.id.name);
			cache.accountLayout = (LinearLayout) view.findViewById(R.id.contact_account_icon_layout);
			cache.selectCheckView = (ImageView) view.findViewById(R.id.chat_member_single_select_button);
			cache.group_select_btn = (ImageView) view.findViewById(R.id.chat_member_group_select_button);

			view.setTag(cache);

			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			final ContactListItemCache cache = (ContactListItemCache) view.getTag();

			// Reset the left margin of a reused view.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cache.titleView.getLayoutParams();
			lp.leftMargin = 30;
			cache.titleView.requestLayout();
			cache.relativeLayout.requestLayout();

			int nameColumnIndex = 0;
			int mode = mMode;

			switch (mode) {
			case MODE_DEFAULT: {
				nameColumnIndex = 3;
				break;
			}

			default: {
				nameColumnIndex = 3;
			}
			}

			// Copies column 3, the name column in every mode here, into the row's reusable buffer.
			// A size of 0 means no name and shows the unknown-name text.
			cursor.copyStringToBuffer(nameColumnIndex, cache.nameBuffer);
			int size = cache.nameBuffer.sizeCopied;
			if (size != 0) {
				StringBuffer name = new StringBuffer();
				name.append(cache.nameBuffer.data, 0, size);
				String sName = name.toString();
				StringBuilder sb = new StringBuilder();
				String gId = null;

				// The pos column, when present, is shown as "[pos] " in the title view before the
				// name.
				String grade = cursor.getString(cursor.getColumnIndex("pos"));
				if (!TextUtils.isEmpty(grade)) {
					sb.append("[");
					sb.append(grade);
					sb.append("] ");
				}
				String sTitle = sb.toString();
				cache.item_tree_btn.setVisibility(View.GONE);
				if (mMode == MODE_DEFAULT) {
					if (mSubMode == SUBMODE_DEFAULT) {
						int index = cursor.getColumnIndex("gid");
						if (index > -1) {
							gId = cursor.getString(index);
						}

						if (gId != null) {
							// Member rows are indented by 25 dp per depth level of their group,
							// converted to pixels with densityDpi / 160. Depth 2 at 320 dpi gives
							// 50 * 320 / 160 = 100 px. The name starts after the tree marker's
							// width plus 8 dp.
							int depth = getGroupDepth(gId);
							int leftMargin = 0;
							for (int i = 0; i < depth; i++) {
								leftMargin += 25;
							}

							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cache.item_tree_btn.getLayoutParams();

							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							leftMargin = (leftMargin * metrics.densityDpi) / 160;
							params.leftMargin = leftMargin;
							cache.item_tree_btn.setVisibility(View.VISIBLE);

							// Set Name text start point.
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cache.titleView.getLayoutParams();
							layoutParams.leftMargin = params.width + leftMargin + (8 * metrics.densityDpi) / 160;

							cache.titleView.requestLayout();
							cache.relativeLayout.requestLayout();
						}
					}
				}

				cache.titleView.setVisibility(View.VISIBLE);
				cache.titleView.setText(sTitle);

				// Highlight the search word inside the name
				if (mSearchStr != null && mSearchStr.length() > 0) {
					setHighlightSearchWord(cache.nameView, sName, mSearchStr, 0xFFDE5353);
				} else {
					cache.nameView.setText(sName);
				}

			} else {
				cache.titleView.setVisibility(View.GONE);
				cache.nameView.setText(mUnknownNameText);
			}

			cache.titleView.setTextColor(getResources().getColor(R.color.color_black));
			cache.nameView.setTextColor(getResources().getColor(R.color.color_black));
			cache.selectCheckView.setEnabled(true);
			String ucid = cursor.getString(cursor.getColumnIndex("uc_id"));
			// Selected members show checked. Existing participants (false) are also greyed and
			// their box is disabled, so they cannot be unchecked.
			if (ucid != null && mSelectedChatMember != null && mSelectedChatMember.containsKey(ucid)) {
				cache.selectCheckView.setSelected(true);
				if (mSelectedChatMember.get(ucid) == false) {
					cache.titleView.setTextColor(getResources().getColor(R.color.color_aaaaaa));
					cache.nameView.setTextColor(getResources().getColor(R.color.color_aaaaaa));
					cache.selectCheckView.setEnabled(false);
				}
			} else {
				cache.selectCheckView.setSelected(false);
			}

			String sectionHeader = cursor.getString(cursor.getColumnIndex("header"));
			String gid = cursor.getString(cursor.getColumnIndex("sgid"));

			if (sectionHeader.equals("Y")) {
				int _id = cursor.getInt(0);
				// Top organization row (_id 0).
				if (_id == 0) {
					int participantSize = 0;
					if (mAddedParticipant != null) {
						participantSize = mAddedParticipant.size();
					}

					// The top row shows checked when selected plus existing participants reach the
					// total and not every member is an existing participant. For example, with a
					// total of 10, 2 existing and 8 picked: 8 + 2 >= 10 and 2 < 10, so it is
					// checked.
					if (getSelectedChatMemberSize() + participantSize >= mTotalMemberCount
							&& getEnableItemCount() < mTotalMemberCount) {
						cache.group_select_btn.setSelected(true);
					} else {
						cache.group_select_btn.setSelected(false);
					}
				} else {
					if (mGroupItemTotalCount.containsKey(gid)) {

						if (getEnableItemCountForGid(gid) >= mGroupItemTotalCount.get(gid)) {
							cache.group_select_btn.setEnabled(false);
						} else {
							cache.group_select_btn.setEnabled(true);
						}
					} else {
						cache.group_select_btn.setEnabled(true);
					}
				}
			}

			// Account icons are not shown in this list.
			cache.accountLayout.setVisibility(View.GONE);
			onBindListItem(view, cursor);
		}

		/**
		 * Colours the first match: an initial-consonant match from ChoSungSearchString, or else a
		 * case-insensitive substring. The span covers the typed word's length and is set only when
		 * it fits in the name. For name "Abcdef" and search "cde" the index is 2 and the span
		 * covers 2 to 5.
		 */
		private void setHighlightSearchWord(TextView view, String fullName, String searchWord, int color) {
			view.setText(fullName, TextView.BufferType.SPANNABLE);
			String str;
			int index;

			Spannable span = (Spannable) view.getText();
			index = ChoSungSearchString.indexOfChosungString(fullName, searchWord);
			if (index < 0)
				index = fullName.toUpperCase().indexOf(searchWord.toUpperCase());
			str = span.toString();
			NLog.i("[setHighlightSearchWord]view str:" + str + " ,fullName:" + fullName + " ,searchWord:" + searchWord + " ,index:" + index);
			if (index > -1) {
				if (fullName.length() >= index + searchWord.length())
					span.setSpan(new ForegroundColorSpan(color), index, index + searchWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		/**
		 * For header rows it indents by 25 dp per tree level beyond the first, colours top-level
		 * titles differently, hides the item part, attaches the listeners and returns early. For
		 * item rows it hides the header, shows the item part unless its state is hidden, then
		 * binds the single-select button.
		 */
		private void bindSectionHeader(View view, final int position, boolean displaySectionHeaders, String orgTitle, final int idx,
				final String gid, final Cursor cursor) {
			final ContactListItemCache cache = (ContactListItemCache) view.getTag();
			if (displaySectionHeaders) {
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) cache.header_tree_btn.getLayoutParams();
				param.leftMargin = 0;
				cache.headerLine.requestLayout();

				cache.header_tree_btn.setVisibility(View.GONE);

				int depth = getTreeDepth(orgTitle);
				int leftMargin = 0;

				// Depth 1 gives no margin and depth 3 gives 50 dp. A name missing from the tree
				// (depth -1) also gets no margin but still shows the tree marker.
				for (int i = 0; i < depth - 1; i++) {
					leftMargin += 25;
				}

				if (depth != 0) {
					cache.header_tree_btn.setVisibility(View.VISIBLE);

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cache.header_tree_btn.getLayoutParams();

					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					leftMargin = (leftMargin * metrics.densityDpi) / 160;
					params.leftMargin = leftMargin;
					cache.headerLine.requestLayout();

					cache.headerText.setTextColor(Color.parseColor("#7a7a7f"));
				} else {
					cache.headerText.setTextColor(Color.parseColor("#407ba5"));
				}

				cache.headerTextRight.setVisibility(View.GONE);

				cache.headerText.setText(orgTitle);
				cache.relativeLayout.setVisibility(View.GONE);
				cache.divider.setVisibility(View.GONE);

				if (cache.visible) {
					// Toggles the group open or closed.
					View.OnClickListener headerClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							vItemList.size();
							String org = gid;
							int i1 = idx;

							ContactListItemCache c = new ContactListItemCache();

							int index = findContactListHeaderCache(c, org);
							findContactListHeaderCache(c, index);

							orgPositionState = true;

							myGRPPosition = position;
							// Closing: mark the group closed, drop it from the open lists and
							// remove its members' stored state, whose pid is the group id. Without
							// search text, every open descendant header is also closed and
							// forgotten, one level per pass through gidList.
							if (c.opened) {
								String pid;
								ArrayList<String> gidList = new ArrayList<String>();

								pid = org;

								c.opened = false;
								setHeaderTitleIndex(c, index);
								viewGRPList.remove(pid);
								if (prList.contains(pid)) {
									prList.remove(org);
								}

								// Items are removed while the loop runs, so after each removal j
								// steps back and sz shrinks.
								int sz = vItemList.size();

								for (int j = 0; j < sz; j++) {
									String name = vItemList.get(j).getPid();
									if (name.equals(pid)) {
										vItemList.remove(j);
										sz--;
										j--;
									}
								}

								if (mSearchStr != null && mSearchStr.length() >= 1) {
									for (int j = 0; j < sz; j++) {
										String name = vItemList.get(j).getPid();
										if (name != null) {
											if (name.equals(org)) {
												vItemList.remove(j);
												sz--;
												j--;
											}
										}
									}
									viewGRPList.remove(pid);
								} else {

									// Close all sub groups of the closed group.
									while (true) {
										int hsz = vHeaderList.size();

										for (int i2 = 0; i2 < hsz; i2++) {
											String pidName = vHeaderList.get(i2).getPid();
											if (pidName != null && pidName.equals(pid)) {
												String id = vHeaderList.get(i2).getId();

												if (vHeaderList.get(i2).opened) {
													
													vHeaderList.get(i2).opened = false;
													
													// index is the header _id returned by
													// findContactListHeaderCache. It is 0 for the top
													// row and also when no header matched, and then
													// prList is cleared.
													if (index == 0) {
														prList.clear();
													}

													for (int j = 0; j < sz; j++) {
														String name = vItemList.get(j).getPid();
														if (name != null) {
															if (name.equals(id)) {
																vItemList.remove(j);
																sz--;
																j--;
															}
														}
													}

													boolean ext = false;
													if (gidList.size() > 0) {
														for (int gsz = 0; gsz < gidList.size(); gsz++) {
															if (gidList.get(gsz).equals(id)) {
																ext = true;
																break;
															}
														}
													}
												
													if (!ext) {
														if (!(vHeaderList.get(i2).getId().equals(gid))) {
															gidList.add(id);
														}
													}
												}
												
												// Every header under the closed group is dropped
												// from vHeaderList, open or not, so it comes back
												// closed when bound again.
												vHeaderList.remove(i2);
												hsz--;
												i2--;
												
												if (prList.contains(pid)) {
													prList.remove(org);
												}
											}
										}

										// The next pass handles the first queued open child: it is
										// removed from viewGRPList and its own children are
										// processed.
										if (!gidList.isEmpty()) {
											pid = gidList.get(0);
											gidList.remove(0);
											viewGRPList.remove(pid);
											if (prList.contains(pid)) {
												prList.remove(org);
											}
										} else {
											break;
										}
									}
								}
							} else {
								// Opening adds the group to viewGRPList, so the query below
								// includes its children and header.
								c.opened = true;
								setHeaderTitleIndex(c, index);

								if (mSearchStr != null && mSearchStr.length() > 0) {
									searchList.remove(org);
								}

								viewGRPList.add(org);
							}

							startQuery();
						}
					};

					// Position 0 selects or clears the whole organization; other headers toggle
					// one group. Selection is recorded as checked groups, and onQueryComplete adds
					// member entries when the rows appear in a result, which is why groups are
					// opened before the query.
					groupSelectClickListener = new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							int pos = position;
							// Header views added to the ListView shift adapter positions, so they
							// are subtracted before reading the cursor.
							pos -= getListView().getHeaderViewsCount();
							Cursor cursor = (Cursor) mAdapter.getItem(pos);
							if (cursor != null && cursor.getCount() > 0) {
								NLog.v("groupSelectClickListener.onClick!! idx: " + idx + ", cursor count: " + cursor.getCount());
								ImageView groupSelectBtn = (ImageView) view.findViewById(R.id.chat_member_group_select_button);
								if (groupSelectBtn != null) {
									String gid = cursor.getString(cursor.getColumnIndex("sgid"));
									final boolean prevSelected = groupSelectBtn.isSelected();

									if (position == 0) {
										// Let's check the participants count is
										// a valid value.
										if (checkMaxParticipants(mTotalMemberCount)) {
											if (!prevSelected) {
												int _idx = 0;
												// Each group with a member count is marked checked
												// and opened. isTop defers the query until all
												// groups are open, and then one startQuery loads
												// them.
												for (Map.Entry<String, Integer> entry : mGroupItemTotalCount.entrySet()) {
													// Find the _id of the header row of this group.
													for (Map.Entry<String, ItemInfo> entry1 : mOrgMemberInfo.entrySet()) {
														String _gid = entry1.getKey();
														String _sgid = entry1.getValue().sgid;
														int _id = entry1.getValue()._id;

														if (_sgid.equals(entry.getKey()) && _sgid.equals(_gid)) {
															_idx = _id;
															break;
														}
													}

													mCheckedGroup.add(entry.getKey());
													mUnCheckedGroup.remove(entry.getKey());
													mCheckedPosition.add(cursor.getInt(0));
													putGroupItemSelectCount(gid, 0);

													unFoldGroupList(position, _idx, entry.getKey(), true);
												}

												unFoldGroupList(position, idx, gid, true);

												startQuery();
											} else {
												// Clearing: every checked group moves to
												// mUnCheckedGroup and its selected members are
												// removed, except ucids that were already in the
												// chat, which stay as disabled entries.
												for (int j = 0; j < mCheckedGroup.size(); j++) {
													String checked_gid = mCheckedGroup.get(j);
													mUnCheckedGroup.add(checked_gid);
													mCheckedPosition.remove(Integer.valueOf(cursor.getInt(0)));
													putGroupItemSelectCount(gid, 0);
													orgPositionState = true;

													List<String> uc_ids = getUcidForGid(checked_gid);
													for (int k = 0; k < uc_ids.size(); k++) {
														boolean isContain = false;
														if (mAddedParticipant != null) {
															isContain = mAddedParticipant.contains(uc_ids.get(k));
														}
														if (!isContain) {
															removeSelectedChatMember(uc_ids.get(k), checked_gid);
														}
													}
												}
												mCheckedGroup.clear();

												startQuery();
											}
										} else {
											NLog.w("[Index_top]can not add any more.");
										}
									} else {
										if (!prevSelected) {
											// Let's check the participants count
											// is a valid value.
											if (!checkMaxParticipants(getSelectedChatMemberSize() + getUncheckedGroupMemberCount(gid))) {
												NLog.w("[Index]can not add any more.");
											} else {
												groupSelectBtn.setSelected(true);

												mCheckedGroup.add(gid);
												mUnCheckedGroup.remove(gid);
												mCheckedPosition.add(cursor.getInt(0));
												// The count is reset to 0 before unFoldGroupList
												// queries. The members in the result are then added
												// through mCheckedGroup.
												putGroupItemSelectCount(gid, 0);

												unFoldGroupList(position, idx, gid, false);
											}
										} else {
											// Unchecking a group removes its selected members at
											// once and queries again to rebind the rows.
											groupSelectBtn.setSelected(false);
											mCheckedGroup.remove(gid);
											mUnCheckedGroup.add(gid);
											mCheckedPosition.remove(Integer.valueOf(cursor.getInt(0)));
											putGroupItemSelectCount(gid, 0);
											orgPositionState = true;

											List<String> uc_ids = getUcidForGid(gid);
											for (int j = 0; j < uc_ids.size(); j++) {
												removeSelectedChatMember(uc_ids.get(j), gid);
											}

											startQuery();
										}
									}

								} else {
									NLog.w("something wrong. related to select button.");
								}

							}
						}
					};

					cache.header.setOnClickListener(headerClickListener);
					cache.tab_open_btn.setOnClickListener(headerClickListener);
					cache.group_select_btn.setOnClickListener(groupSelectClickListener);

					cache.header.setVisibility(View.VISIBLE);

					// Without search text, headers on the path to the user's group open the first
					// time they are bound.
					if (mSearchStr == null || mSearchStr.length() < 1) {
						if (prList.contains(gid) && !cache.opened) {
							cache.opened = true;

							setHeaderTitleIndex(cache, idx);
						}
					}

					boolean back = visibleHeaderCnt;

					cache.hCount = back;

					cache.header.setBackgroundResource(R.drawable.list_view_background);

					if (cache.opened) {
						if (depth == 0) {
							cache.tab_open_btn.setBackgroundResource(R.drawable.folderopen_pressed);
						} else {
							cache.tab_open_btn.setBackgroundResource(R.drawable.folderopen_pressed);
						}
					} else {
						cache.tab_open_btn.setBackgroundResource(R.drawable.folderopen_normal);
					}

					cache.relativeLayout.setVisibility(View.GONE);
					cache.divider.setVisibility(View.GONE);
					
				} else {
					cache.header.setVisibility(View.GONE);
				}
				return;
			} else {
				cache.headerTextRight.setVisibility(View.GONE);

				if (position == 0 && mSearchStr != null && mSearchStr.length() > 0) {
					cache.headerText.setText(R.string.display_all_contacts);

					String format = mContext.getString(R.string.fmc_contacts_section_right);
					String problem = String.format(format, (Object) mAdapter.getCount());

					cache.headerTextRight.setText(problem);
					cache.headerTextRight.setVisibility(View.GONE);
					cache.header.setVisibility(View.GONE);

					if (!cache.visible) {
						cache.relativeLayout.setVisibility(View.GONE);
						cache.divider.setVisibility(View.GONE);
					} else {
						cache.relativeLayout.setVisibility(View.VISIBLE);
						cache.divider.setVisibility(View.VISIBLE);
						cache.visible = true;
					}

				} else {
					cache.header.setVisibility(View.GONE);

					// An item whose state has favor set stays hidden.
					if (cache.favor) {
						cache.relativeLayout.setVisibility(View.GONE);
						cache.divider.setVisibility(View.GONE);
					}

					if (!cache.visible) {
						cache.relativeLayout.setVisibility(View.GONE);
						cache.divider.setVisibility(View.GONE);
					} else {
						cache.relativeLayout.setVisibility(View.VISIBLE);
						cache.divider.setVisibility(View.VISIBLE);
						cache.visible = true;
					}

				}
			}

			cache.selectCheckView.setSelected(false);
			if (cache.selected) {
				cache.selectCheckView.setSelected(true);
			}

			if (null != cache.selectCheckView) {

				// Selecting checks capacity for one more member, then flips the button and reads
				// the row's ucid and gid from the cursor at this position. When the group's
				// existing plus selected members reach its total, the group is marked checked; for
				// example, a total of 4 with 1 existing and 3 selected. Unselecting unmarks it.
				// mUnCheckedGroup is cleared so the next query removes no members again.
				cache.selectCheckView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						boolean nowSelect = false;
						ImageView singleSelectBtn = (ImageView) arg0.findViewById(R.id.chat_member_single_select_button);
						if (singleSelectBtn != null) {
							if (!singleSelectBtn.isSelected()) {
								// Let's check the participants count is a valid
								// value.
								if (!checkMaxParticipants(getSelectedChatMemberSize() + 1)) {
									NLog.w("[Item]can not add any more.");
									return;
								} else {
									nowSelect = true;
									singleSelectBtn.setSelected(true);
								}
							} else {
								singleSelectBtn.setSelected(false);
							}

							int pos = position;
							pos -= getListView().getHeaderViewsCount();
							Cursor cursor = (Cursor) mAdapter.getItem(pos);

							if (cursor != null && cursor.getCount() > 0) {
								NLog.d("single select button click! 2 pos: " + pos + " cursor.getInt(0): " + cursor.getInt(0));

								String userUcid = cursor.getString(cursor.getColumnIndex("uc_id"));
								String userGid = cursor.getString(cursor.getColumnIndex("gid"));
								if (nowSelect) {
									addSelectedChatMember(userUcid, userGid, true);
									mCheckedPosition.add(cursor.getInt(0));
									NLog.d("single select button GroupItemSelectCount = " + mGroupItemSelectCount.get(userGid)
											+ " , EnableItemCount = " + getEnableItemCountForGid(userGid) + " , GroupItemTotalCount = "
											+ mGroupItemTotalCount.get(userGid));

									// check the Group item selected.
									int intValue = mGroupItemSelectCount.get(userGid);
									if ((getEnableItemCountForGid(userGid) + intValue) >= mGroupItemTotalCount.get(userGid)) {
										mCheckedGroup.add(userGid);
									}
								} else {
									removeSelectedChatMember(userUcid, userGid);
									mCheckedPosition.remove(Integer.valueOf(cursor.getInt(0)));
									mCheckedGroup.remove(userGid);
								}

								mUnCheckedGroup.clear();

								startQuery();

								setParticipantsNumber(getSelectedChatMemberSize());

							}

						} else {
							NLog.w("something wrong. related to select button.");
						}

					}
				});
			}

		}

		@Override
		public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {

			// Filters only while a search snapshot is active (mSearhListClear). An empty
			// constraint ends the search state before the browse query is rebuilt. null is
			// returned: doFilter runs on the UI thread, which owns the lists and the flag it
			// changes, and its rows come through the query handler.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (constraint.toString().length() > 0 && mSearhListClear) {
						doFilter(constraint.toString());
					} else if (constraint.toString().length() == 0 && mSearhListClear) {
						mSearhListClear = false;
						doFilter(constraint.toString());
					}
				}
			});

			return null;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// With MODE_MASK_SHOW_NUMBER_OF_CONTACTS clear, every row is enabled; otherwise the
			// count row at position 0 is not.
			return (mMode & MODE_MASK_SHOW_NUMBER_OF_CONTACTS) == 0;
		}

		@Override
		public boolean isEnabled(int position) {
			if ((mMode & MODE_MASK_SHOW_NUMBER_OF_CONTACTS) == 0) {
				return true;
			}

			return position != 0;
		}

		@Override
		public int getCount() {
			// Reports 0 rows while no cursor is set, so getView is never asked for rows without
			// data.
			return getCursor() == null ? 0 : super.getCount();
		}

		public int getRealCount() {
			return super.getCount();
		}

		/**
		 * Shifts positions by one when the count row takes position 0. In MODE_DEFAULT positions
		 * pass through unchanged.
		 */
		private int getRealPosition(int pos) {
			return (mMode & MODE_MASK_SHOW_NUMBER_OF_CONTACTS) == 0 ? pos : pos - 1;
		}

		@Override
		public Object getItem(int pos) {
			return super.getItem(getRealPosition(pos));
		}

		@Override
		public long getItemId(int pos) {
			return super.getItemId(getRealPosition(pos));
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Records the first visible row when scrolling stops, unless a query is about to
			// restore a chosen position.
			if (scrollState == SCROLL_STATE_IDLE && !orgPositionState) {
				myGRPPosition = mListView.getFirstVisiblePosition();
			}
		}
	}

	/**
	 * Info from the token-0 query for a member (keyed by ucid) or a group (keyed by sgid): group
	 * id, parent id and row _id.
	 */
	class ItemInfo {
		String sgid = "";
		String pid = "";
		int _id = -1;

		ItemInfo() {

		}
	}

	class GroupIndex {

		String grpID;
		String grpName;
		String grpPID;

		public String getGrpID() {
			return grpID;
		}

		public void setGrpID(String grpID) {
			this.grpID = grpID;
		}

		public String getGrpName() {
			return grpName;
		}

		public void setGrpName(String grpName) {
			this.grpName = grpName;
		}

		public String getGrpPID() {
			return grpPID;
		}

		public void setGrpPID(String grpPID) {
			this.grpPID = grpPID;
		}
	}

	/***
	 * State of a group header row.
	 */
	private final class HeaderTitle {

		/**
		 * id is the group id that findContactListHeaderCache(c, name) matches, idx is the row _id,
		 * and orgName is the title.
		 */
		String id, pid, orgName;
		int idx;

		/**
		 * opened means the group's children are shown, visible false hides the row and drops this
		 * state on the next bind, and hCount holds the visibleHeaderCnt parity.
		 */
		public boolean opened = false;
		public boolean favor = false;
		public boolean visible = true;
		public boolean hCount = false;

		public String getId() {

			return id;
		}

		public void setId(String id) {

			this.id = id;
		}

		public String getPid() {

			return pid;
		}

		public void setPid(String pid) {

			this.pid = pid;
		}

		public int getIdx() {

			return idx;
		}

		public void setIdx(int idx) {

			this.idx = idx;
		}

		public void setOrgName(String orgName) {

			this.orgName = orgName;
		}

		public void setHeaderView(ContactListItemCache cache) {

			// Copies only the four flags from the view cache.
			favor = cache.favor;
			hCount = cache.hCount;
			opened = cache.opened;
			visible = cache.visible;
		}
	}

	/**
	 * State of a member row.
	 */
	private final class VisibleItem {

		/**
		 * pid holds the group id of the member row. Closing a group removes items whose pid equals
		 * the group id.
		 */
		String pid;
		int idx;

		public boolean opened = false;
		public boolean favor = false;
		public boolean visible = true;
		public boolean hCount = false;

		public String getPid() {

			return pid;
		}

		public void setPid(String pid) {

			this.pid = pid;
		}

		public int getIdx() {

			return idx;
		}

		public void setIdx(int idx) {

			this.idx = idx;
		}

		public void setItemView(ContactListItemCache cache) {

			favor = cache.favor;
			hCount = cache.hCount;
			opened = cache.opened;
			visible = cache.visible;
		}
	}

	/**
	 * View holder of a list row, used for group headers and member items.
	 */
	class ContactListItemCache {

		/**
		 * Flags copied to and from HeaderTitle and VisibleItem. visible starts false here, while
		 * stored states start true.
		 */
		public boolean opened = false;
		public boolean favor = false;
		public boolean visible = false;
		public boolean hCount = false;

		// Set selected.
		public boolean selected = false;

		public ImageView group_select_btn;

		public ImageView selectCheckView;
		public LinearLayout accountLayout;
		public Button tab_open_btn;
		public ImageView end_tab_open_btn;
		public Button header_tree_btn;
		public ImageView end_header_tree_btn;
		public RelativeLayout rlList;
		public View header;
		public View divider;
		public TextView headerText;
		public TextView headerTextRight;
		public LinearLayout headerLine;

		public RelativeLayout relativeLayout;
		public TextView titleView;
		public TextView nameView;
		public TextView item_tree_btn;
		public ImageView nonQuickContactPhotoView;
		// For searching highlight
		public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
		public ArrayList<ImageView> accountIcons = new ArrayList<ImageView>();
	}

	// ========================================================================================
	// Query Handler for the List of contact.
	// ========================================================================================
	private class QueryHandler extends AsyncQueryHandler {
		/**
		 * Weak, so a pending query does not hold the activity strongly.
		 */
		protected final WeakReference<ChatContactsListActivity> mActivity;

		public QueryHandler(Context context) {
			// Queries run on a worker thread. onQueryComplete runs on the thread that created the
			// handler, here the main thread in onCreate.
			super(context.getContentResolver());
			mActivity = new WeakReference<ChatContactsListActivity>((ChatContactsListActivity) context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			if (token == QUERY_TOKEN) {
				ChatContactsListActivity activity = mActivity.get();

				if (activity.isFinishing()) {
					return;
				}

				// No cursor: the adapter gets no cursor. The empty text shows the no-match error
				// while a search is typed.
				if (activity == null || cursor == null) {

					// No result: clear the list.
					activity.mAdapter.setLoading(false);
					activity.getListView().clearTextFilter();
					activity.mAdapter.changeCursor(null);
					TextView empty = (TextView) findViewById(R.id.emptyText);

					if (mSearchStr != null && mSearchStr.length() > 0) {
						empty.setText(R.string.error_nomatch_contact);
					}

					return;
				}

				// Outside SUBMODE_DEFAULT, the lowest and highest row _id of the result are
				// recorded.
				if (cursor != null && cursor.getCount() > 0 && activity.mSubMode != SUBMODE_DEFAULT) {
					// Move the cursor back to before the first element..
					cursor.move(-1);
					boolean first = true;
					while (cursor.moveToNext()) {
						long id = cursor.getLong(SUMMARY_ID_COLUMN_INDEX);
						if (first) {
							activity.mMinContactId = id;
							first = false;
						}
						if (activity.mMaxContactId < id) {
							activity.mMaxContactId = id;
						}
						if (activity.mMinContactId > id) {
							activity.mMinContactId = id;
						}
					}
				} else if (cursor.getCount() == 0) {
					// An empty result only updates the empty text before the cursor is set below.
					setEmptyText();
				} else {
					// Apply pending group (un)selections to the members in the result.
					int idx_ucid = cursor.getColumnIndex("uc_id");
					int idx_gid = cursor.getColumnIndex("gid");
					// For example, with group G checked, every row whose gid is G is added as a
					// selected member and its _id marked checked. Selecting a group therefore
					// selects only members present in this result.
					if (mCheckedGroup.size() + mUnCheckedGroup.size() > 0) {
						cursor.move(-1);
						while (cursor.moveToNext()) {
							String userUcid = cursor.getString(idx_ucid);
							String userGid = cursor.getString(idx_gid);

							if (mCheckedGroup.contains(userGid)) {
								addSelectedChatMember(userUcid, userGid, true);
								mCheckedPosition.add(cursor.getInt(0));
							}

							if (mUnCheckedGroup.contains(userGid)) {
								removeSelectedChatMember(userUcid, userGid);
								mCheckedPosition.remove(Integer.valueOf(cursor.getInt(0)));
							}
						}

						setParticipantsNumber(getSelectedChatMemberSize());
					}
				}

				View frame = activity.findViewById(R.id.index_list_frame);

				// The index frame shows only when the result has rows.
				if (cursor.getCount() > 0) {
					frame.setVisibility(ListView.VISIBLE);
				} else {
					frame.setVisibility(ListView.GONE);
				}

				activity.mAdapter.setLoading(false);
				activity.getListView().clearTextFilter();
				// changeCursor closes the previous cursor and rebinds the list.
				activity.mAdapter.changeCursor(cursor);

				TextView empty = (TextView) findViewById(R.id.emptyText);

				if (mIsDisplayOrganization) {
					empty.setText("");
				} else {
					empty.setText(R.string.please_use_the_search);
					if (mSearchStr != null && mSearchStr.length() > 0) {
						mListView.setVisibility(View.VISIBLE);
					}
				}

				// Saved list state is applied once and then dropped.
				if (activity.mListState != null) {
					activity.getListView().onRestoreInstanceState(activity.mListState);
					if (activity.mListHasFocus) {
						activity.getListView().requestFocus();
					}
					activity.mListHasFocus = false;
					activity.mListState = null;
				}

				// First result after creation: the first-load flags are cleared so later content
				// changes schedule re-queries. The list scrolls to the row whose id column equals
				// the user's group.
				if (FMCApplication.getInstance().IsFirst()) {
					mInitList = false;
					FMCApplication.getInstance().setFirst(false);
					cursor.move(-1);
					while (cursor.moveToNext()) {
						String gName = cursor.getString(cursor.getColumnIndex("id"));
						if (gName != null) {

							if (myGRPName.equals(gName)) {
								myGRPPosition = cursor.getPosition();
								mListView.setSelectionFromTop(myGRPPosition, 0);
							}

						}
					}
				} else {
					// Later results scroll back to myGRPPosition only when a handler asked for it.
					if (orgPositionState) {
						mListView.setSelectionFromTop(myGRPPosition, 0);
						orgPositionState = false;
					}
				}
			} else if (cursor != null) {
				// Member-info result: rows with a null ucid, a null sgid or a negative _id are
				// stored under their sgid as group entries, and the others under their ucid.
				if (cursor.moveToFirst()) {
					boolean first = true;
					do {

						String uc_id = cursor.getString(0);
						String sgid = cursor.getString(1);
						String pid = cursor.getString(2);
						int _id = cursor.getInt(3);

						if (uc_id == null || sgid == null || _id < 0) {

							// Group rows are keyed by sgid.
							ItemInfo info = new ItemInfo();
							info._id = _id;
							info.sgid = sgid;
							info.pid = pid;

							mOrgMemberInfo.put(sgid, info);
						} else {
							ItemInfo info = new ItemInfo();
							info._id = _id;
							info.sgid = sgid;
							info.pid = pid;

							mOrgMemberInfo.put(uc_id, info);
						}

						if (first) {
							// The total comes from column 4 of the first row minus 1, so a count
							// of 51 gives 50. It bounds the top-row selection and the disabling of
							// group buttons.
							mTotalMemberCount = cursor.getInt(4) - 1;
							first = false;
						}

					} while (cursor.moveToNext());
				}
			}
		}
	}
}
