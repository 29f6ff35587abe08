/*
 * Shows one chat room: it loads or creates the room through the chat service from the launching
 * intent's extras, lists its messages through ChatRoomAdapter, and lets the user send text, pick
 * or capture images and videos, invite people, rename the room or leave it. Callbacks from the
 * service, the room, the adapter, the length filter and the copy queue never touch views
 * themselves; they post an M code through CHandler to _handler, which applies the change. Loading
 * runs initLoad, then a chatService() get or create call, then _getChatRoomListener, which stores
 * _chatRoom, posts INIT_LOAD with its messages and attaches _chatRoomListener. After that, room
 * events keep the list, title and input state current.
 */
package com.britedor.roundee.ui.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.ui.activity.BaseActivity;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.chat.service.ChatParticipantInfo;
import com.britedor.roundee.chat.service.ChatRoom;
import com.britedor.roundee.chat.service.ChatRoomListener;
import com.britedor.roundee.chat.service.ChatService;
import com.britedor.roundee.chat.service.ChatServiceFactory;
import com.britedor.roundee.chat.service.ChatServiceResult;
import com.britedor.roundee.net.CUri;
import com.britedor.roundee.ui.CStatic;
import com.britedor.roundee.ui.ChatContactsListActivity;
import com.britedor.roundee.ui.dialog.CDialog;
import com.britedor.roundee.ui.dialog.CProgressBar;
import com.britedor.roundee.ui.dialog.NoticeDialog;
import com.britedor.roundee.ui.dialog.RenameDialog;
import com.britedor.roundee.ui.dialog.SelectDialog;
import com.britedor.roundee.ui.msg.MsgNotification;
import com.britedor.roundee.util.CUtil;
import com.britedor.roundee.util.CopyFile;
import com.britedor.roundee.util.content.CIntent;
import com.britedor.roundee.util.inputmethod.CKeyboard;
import com.britedor.roundee.util.io.CFile;
import com.britedor.roundee.util.io.CHandler;
import com.britedor.roundee.util.lang.CString;
import com.britedor.roundee.util.text.CLengthFilter;
import com.britedor.roundee.util.type.MediaType;
import com.britedor.roundee.util.view.CDisplay;
import com.britedor.roundee.util.view.CView;
import com.britedor.roundee.util.widget.CTextView;
import com.britedor.roundee.util.widget.CToast;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves every button, the input box and the more-menu items, and tells them apart by
 * view id.
 */
public class ChatRoomActivity extends BaseActivity
										 implements View.OnClickListener {
	/**
	 * Limit given to CLengthFilter; when input hits it, the filter's onShowToast callback posts
	 * SHOW_INPUT_MAX_LENGTH instead of showing the toast itself.
	 */
	private final int INPUT_MAX_LENGTH = 3000;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them twice, so they
	 * must stay distinct.
	 */
	private final int
			RESULT_IMAGE = 1,
			RESULT_IMAGE_CAPTURE = 2,
			RESULT_VIDEO = 3,
			RESULT_VIDEO_CAPTURE = 4,
			RESULT_INVITE = 5;
	
	private Context _context;
	private ChatRoomAdapter _adapter;
	
	/**
	 * _DP_57 is 57dp in pixels, used as the toast offset; _NAME_WIDTH is the screen width minus
	 * 80dp, the width the room title is ellipsized to.
	 */
	private int _DP_57, _NAME_WIDTH;
	private Dialog _progressBar;
	
	private ChatRoom _chatRoom;
	/**
	 * _isLoading stops a second page request while one is running, _isLastMsg stops paging once
	 * the room reports no older messages, and _isListBottom asks the next updateView to jump to
	 * the last row once.
	 */
	private boolean _isLoading, _isLastMsg, _isListBottom;
	/**
	 * Output path for a camera capture; it is set before the camera starts and read again in
	 * onActivityResult to measure and send the file.
	 */
	private String _filePath;
	/**
	 * Latest values from onScroll, read when scrolling stops to decide whether to page.
	 */
	private int _firstVisibleItem, _totalItemCount;
	
	private TextView _roomName, _moreNotice, _moreInvite, _moreRename, _moreExit;
	private LinearLayout _moreLayer;
	private ImageView _plusButton;
	private ListView _listView;
	private EditText _sendText;
	private TextView _sendButton;
	private View _bottomDim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NLog.d("onCreate");
		setContentView(R.layout.chat_room_activity);
		
		_context = this;
		
		ImageView backButton, moreButton;
		_roomName = (TextView)findViewById(R.id.cr_room_name);
		_listView = (ListView)findViewById(R.id.cr_list_view);
		_sendText = (EditText)findViewById(R.id.cr_send_text);
		// The touch listener only closes the menu and keyboard and returns false, so the list
		// still scrolls and gets item clicks.
		_listView.setOnTouchListener(_onTouchListener);
		_listView.setOnScrollListener(_onScrollListener);
		InputFilter[] filter = new InputFilter[] {
				new CLengthFilter(INPUT_MAX_LENGTH, new CLengthFilter.FilterListener() {
					
					@Override
					public void onShowToast() {
						CHandler.sendMessage(_handler, M.SHOW_INPUT_MAX_LENGTH);
					}
				}) 
		};
		_sendText.setFilters(filter);
		_sendText.addTextChangedListener(_textWatcher);
		_sendText.setOnClickListener(this);
		backButton = (ImageView)findViewById(R.id.cr_back_button);
		moreButton = (ImageView)findViewById(R.id.cr_more_button);
		_plusButton = (ImageView)findViewById(R.id.cr_plus_button);
		_sendButton = (TextView)findViewById(R.id.cr_send_button);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		_plusButton.setOnClickListener(this);
		_sendButton.setOnClickListener(this);
		
		_moreLayer = (LinearLayout)findViewById(R.id.cr_more_layer);
		_moreNotice = (TextView)findViewById(R.id.cr_more_notice);
		_moreInvite = (TextView)findViewById(R.id.cr_more_invite);
		_moreRename = (TextView)findViewById(R.id.cr_more_rename);
		_moreExit = (TextView)findViewById(R.id.cr_more_exit);
		_bottomDim = findViewById(R.id.cr_bottom_dim);
		_moreNotice.setVisibility(View.GONE);
		_moreInvite.setOnClickListener(this);
		_moreRename.setOnClickListener(this);
		_moreExit.setOnClickListener(this);
		
		// Computed once here because the handler's toasts and setRoomName reuse them on every
		// call.
		_DP_57			= CUtil.getPx(this, 57.0F);
		_NAME_WIDTH	= CDisplay.getSize(this)._pxW - CUtil.getPx(this, 80.0F);
		
		initLoad(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused activity may get a different room; initLoad drops the current one before
		// loading the new one.
		initLoad(intent);
	}
	
	/**
	 * Tears down any previous room first: its listener is removed so late events from it cannot
	 * post updates over the new room, and its cached messages are cleared. A room id takes
	 * precedence over a participant list; exactly one participant makes a single room and any
	 * other size a group room. With neither extra, nothing is loaded.
	 */
	private void initLoad(Intent intent) {
		if (_chatRoom != null) {
			_chatRoom.setChatRoomListener(null);
			chatService().clearChatRoomMemory(_chatRoom.getId());
			_chatRoom = null;
		}
		if (_progressBar != null) {
			_progressBar.dismiss();
			_progressBar = null;
		}
		_isLoading			= false;
		_isLastMsg			= false;
		// Starts true so the first UPDATE_VIEW after loading shows the newest message.
		_isListBottom		= true;
		_filePath				= null;
		
		_sendText.setText(null);
		// Send stays disabled until the text watcher sees non-blank input.
		_sendButton.setEnabled(false);
		
		if (intent != null) {
			String sRoomId = intent.getStringExtra("KEY_ROOM_ID");
			ArrayList<String> aParticipant =
					intent.getStringArrayListExtra("KEY_PARTICIPANT");
			
			NLog.d("initLoad : roomId = " + sRoomId);
			NLog.d("initLoad : participant = " + aParticipant);
			
			if (CString.isExist(sRoomId)) {
				chatService().getChatRoom(sRoomId, _getChatRoomListener);
			}
			else if (aParticipant != null) {
				if (aParticipant.size() == 1) {
					chatService().createSingleChatRoom(
							aParticipant.get(0), _getChatRoomListener);
				}
				else {
					chatService().createGroupChatRoom(
							aParticipant, _getChatRoomListener);
				}
			}
		}
	}
	
	/**
	 * Does nothing unless the view, messages and room are all present. An existing adapter is
	 * removed and detached first, so a reload through onNewIntent never leaves two adapters alive.
	 * The adapter's callbacks are posted to _handler like every other callback.
	 */
	private void setInitLoad(
						ListView view, List<ChatMessage> aChatMsg, final ChatRoom chatRoom) {
		if (view != null && chatRoom != null && aChatMsg != null) {
			if (_adapter != null) {
				_adapter.remove();
				view.setAdapter(null);
			}
			_adapter = new ChatRoomAdapter(
										view.getContext(), chatRoom, aChatMsg, new ChatRoomAdapter.RoomAdapterListener() {
						
				@Override
				public void onUpdateView() {
					CHandler.sendMessage(_handler, M.UPDATE_VIEW);
				}
				
				@Override
				public void onSavedFile() {
					CHandler.sendMessage(_handler, M.SHOW_SAVED);
				}
				
				@Override
				public void onCopyToClipboard() {
					CHandler.sendMessage(_handler, M.SHOW_COPY_TO_CLIPBOARD);
				}
			});
			view.setAdapter(_adapter);
		}
	}
	
	/**
	 * Refreshes the list and jumps to the last row only when _isListBottom is set, then clears the
	 * flag, so updates that arrive while the user reads older messages do not pull them down.
	 * Example: after a send with 25 rows, it selects row 24.
	 */
	private void updateView() {
		if (_adapter != null) {
			_adapter.notifyDataSetChanged();
			if (_listView != null && _isListBottom) {
				_isListBottom = false;
				_listView.setSelection(_adapter.getCount() - 1);
			}
		}
	}
	
	private void setRoomName(TextView view, ChatRoom chatRoom) {
		if (view != null && chatRoom != null) {
			// Ellipsizes to _NAME_WIDTH; group rooms and single rooms are passed separately so
			// RoomName can build the title from the subject or the participants.
			view.setText(RoomName.ellipsize(_context, view, _NAME_WIDTH, 
					chatRoom.isGroupChat(), 
					chatRoom.getSubject(), chatRoom.getParticipants())
			);
		}
	}
	
	/**
	 * When Chat.isExistParticipant fails for the room, the plus button and input are disabled, the
	 * dim overlay covers the bottom bar and any typed text is cleared; when it passes, the overlay
	 * is hidden.
	 */
	private void setViewEnable(ChatRoom chatRoom) {
		boolean isExist = Chat.isExistParticipant(chatRoom);
		if (_plusButton != null) {
			_plusButton.setEnabled(isExist);
		}
		if (_sendText != null) {
			_sendText.setEnabled(isExist);
		}
		if (isExist) {
			CView.setVisibility(_bottomDim, View.GONE);
		}
		else {
			CView.setVisibility(_bottomDim, View.VISIBLE);
			CTextView.setText(_sendText, null);
		}
	}
	
	private void setMoreEnabled(ChatRoom chatRoom) {
		// Invite and rename are offered only for a room that reports it exists on the database; a
		// null room disables both.
		if (chatRoom != null && chatRoom.isChatRoomExistOnDatabase()) {
			CView.setEnabled(_moreInvite, true);
			CView.setEnabled(_moreRename, true);
		}
		else {
			CView.setEnabled(_moreInvite, false);
			CView.setEnabled(_moreRename, false);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open more menu and only otherwise leaves the screen.
		if (CView.isVisible(_moreLayer)) {
			CView.setVisibility(_moreLayer, View.GONE);
		}
		else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cr_back_button:
			onBackPressed();
			break;
		case R.id.cr_more_button:
			if (CView.isVisible(_moreLayer)) {
				CView.setVisibility(_moreLayer, View.GONE);
			}
			else {
				CView.setVisibility(_moreLayer, View.VISIBLE);
				setMoreEnabled(_chatRoom);
			}
			// The keyboard is hidden whether the menu opens or closes.
			CKeyboard.setShow(_context, _sendText, false);
			break;
		case R.id.cr_plus_button:
			CView.setVisibility(_moreLayer, View.GONE);
			popupPlus();
			break;
		case R.id.cr_send_text:
			CView.setVisibility(_moreLayer, View.GONE);
			break;
		case R.id.cr_send_button:
			CView.setVisibility(_moreLayer, View.GONE);
			if (_chatRoom != null) {
				// The flag is set before sending so the update the send triggers scrolls to the
				// new message. The text is trimmed, and the send button is enabled only for
				// non-blank text.
				_isListBottom = true;
				_chatRoom.sendMessage(_sendText.getText().toString().trim());
				_sendText.setText(null);
			}
			break;
		case R.id.cr_more_notice:
			CView.setVisibility(_moreLayer, View.GONE);
			break;
		case R.id.cr_more_invite:
			CView.setVisibility(_moreLayer, View.GONE);
			if (_chatRoom != null) {
				// Collects the current participants' ids for the contact picker; its answer comes
				// back under KEY_PARTICIPANT with RESULT_INVITE.
				ArrayList<String> participant = new ArrayList<String>();
				List<ChatParticipantInfo> infoList = _chatRoom.getParticipants();
				if (infoList != null) {
					for (ChatParticipantInfo info : infoList) {
						participant.add(info.getId());
					}
				}
				Intent intent = new Intent(this, ChatContactsListActivity.class);
				intent.setAction(ChatContactsListActivity.ENTER_ROOM);
				intent.putStringArrayListExtra("KEY_PARTICIPANT", participant);
				startActivityForResult(intent, RESULT_INVITE);
			}
			break;
		case R.id.cr_more_rename:
			CView.setVisibility(_moreLayer, View.GONE);
			if (_chatRoom != null) {
				// The rename dialog starts from the full name, not the ellipsized title.
				String name = RoomName.fullName(
						this, _chatRoom.getSubject(), _chatRoom.getParticipants());
				popupRename(name);
			}
			break;
		case R.id.cr_more_exit:
			CView.setVisibility(_moreLayer, View.GONE);
			popupExit();
			break;
		}
	}
	
	private CopyFile _copyFile;
	/**
	 * Created on first use and then reused, so every picked gallery item goes through the same
	 * copy queue.
	 */
	private CopyFile copyFile() {
		if (_copyFile == null) {
			_copyFile = new CopyFile(this);
		}
		return _copyFile;
	}
	
	/**
	 * Ignores a null room or path. The file is passed to CIntent.scanFile before it is sent, and
	 * the list will scroll to the bottom on the next update.
	 */
	private void sendFile(ChatRoom chatRoom, String path) {
		NLog.d("path = " + path);
		if (chatRoom != null && path != null) {
			_isListBottom = true;
			CIntent.scanFile(_context, path);
			chatRoom.sendFile(path);
		}
	}
	
	private void popupPlus() {
		new SelectDialog().show(this, R.array.a_popup_plus, null, 
															new CDialog.DialogListener() {
			
			@Override
			public void onClick(Dialog dialog, int position, String value) {
				// Positions follow the items of a_popup_plus: 0 picks an image, 1 captures one, 2
				// picks a video and 3 captures one. The capture cases store _filePath first and
				// pass it as EXTRA_OUTPUT.
				switch (position) {
				case 0 :
					Intent imgGallery = new Intent(Intent.ACTION_PICK);
					imgGallery.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					imgGallery.setType("image/*");
					startActivityForResult(imgGallery, RESULT_IMAGE);
					break;
				case 1 :
					_filePath = CFile.getFilePath(MediaType.IMAGE, "jpg");
					Intent imgCapture = new Intent(
																MediaStore.ACTION_IMAGE_CAPTURE);
					imgCapture.putExtra(
											MediaStore.EXTRA_OUTPUT, CUri.uri(_filePath));
					startActivityForResult(imgCapture, RESULT_IMAGE_CAPTURE);
					break;
				case 2 :
					Intent vidGallery = new Intent(Intent.ACTION_PICK);
					vidGallery.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					vidGallery.setType("video/*");
					startActivityForResult(vidGallery, RESULT_VIDEO);
					break;
				case 3 :
					_filePath = CFile.getFilePath(MediaType.VIDEO, "mp4");
					Intent vidCapture = new Intent(
																MediaStore.ACTION_VIDEO_CAPTURE);
					vidCapture.putExtra(
											MediaStore.EXTRA_OUTPUT, CUri.uri(_filePath));
					startActivityForResult(vidCapture, RESULT_VIDEO_CAPTURE);
					break;
				}
				// The dialog is dismissed for every position, including ones no case handles.
				SelectDialog.dismiss(dialog);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		// Any result other than RESULT_OK is ignored, so a cancelled capture sends nothing.
		if (result == Activity.RESULT_OK) {
			// Gallery picks are measured through their content URI and captures through _filePath;
			// for RESULT_INVITE the size stays -1 and is never read.
			long size = -1;
			switch (request) {
			case RESULT_IMAGE:
			case RESULT_VIDEO:
				size = CFile.length(_context, CUri.uri(data));
				break;
			case RESULT_IMAGE_CAPTURE:
			case RESULT_VIDEO_CAPTURE:
				size = CFile.length(_filePath);
				break;
			}
			NLog.d("size = " + size + ", data = " + data + ", path = " + _filePath);
			switch (request) {
			case RESULT_IMAGE:
				// 20 MB limit for images
				if (size > 20971520L) {
					CHandler.sendMessage(_handler, M.SHOW_EXCEED_SIZE);
				}
				else {
					// A picked image is first copied by the queue, and the copy's path is sent in
					// onOut, using whatever _chatRoom is at that moment.
					copyFile().addQueue(
							MediaType.IMAGE, CUri.uri(data), new CopyFile.CopyListener() {
						
						@Override
						public void onOut(String path) {
							sendFile(_chatRoom, path);
						}
					});
				}
				break;
			case RESULT_IMAGE_CAPTURE:
				if (size > 20971520L) {
					CHandler.sendMessage(_handler, M.SHOW_EXCEED_SIZE);
				}
				else {
					// A captured image is sent straight from its capture path without copying.
					sendFile(_chatRoom, _filePath);
				}
				break;
			case RESULT_VIDEO:
				// 100 MB limit for videos
				if (size > 104857600L) {
					CHandler.sendMessage(_handler, M.SHOW_EXCEED_SIZE);
				}
				else {
					copyFile().addQueue(
							MediaType.VIDEO, CUri.uri(data), new CopyFile.CopyListener() {
						
						@Override
						public void onOut(String path) {
							sendFile(_chatRoom, path);
						}
					});
				}
				break;
			case RESULT_VIDEO_CAPTURE:
				if (size > 104857600L) {
					CHandler.sendMessage(_handler, M.SHOW_EXCEED_SIZE);
				}
				else {
					sendFile(_chatRoom, _filePath);
				}
				break;
			case RESULT_INVITE:
				if (_chatRoom != null && data != null) {
					boolean isGroup = _chatRoom.isGroupChat();
					ArrayList<String> aParticipant =
							data.getStringArrayListExtra("KEY_PARTICIPANT");
					
					NLog.d("INVITE : isGroup = " + isGroup + ", participant = " + aParticipant);
					
					// A group room adds the invitees in place; on SUCCEED the title is refreshed,
					// and any other or null result shows the invite-failed toast.
					if (isGroup) {
						_chatRoom.addParticipants(
								aParticipant, new ChatRoom.AddParticipantsResult() {
							
							@Override
							public void onResult(ChatServiceResult res) {
								NLog.d("result = " + res);
								if (res != null && res == ChatServiceResult.SUCCEED) {
									CHandler.sendMessage(_handler, M.SET_ROOM_NAME);
								}
								else {
									CHandler.sendMessage(_handler, M.SHOW_FAILED_INVITE);
								}
							}
						});
					}
					else {
						// a single chat turns into a new room with the old and the invited participants
						List<ChatParticipantInfo> infoList = _chatRoom.getParticipants();
						// The returned list is extended in place. Example: a single room with A
						// and invitees B and C gives [B, C, A], and Chat.startChatRoom opens a
						// room for that list.
						if (aParticipant != null && infoList != null) {
							for (ChatParticipantInfo info : infoList) {
								aParticipant.add(info.getId());
							}
						}
						Chat.startChatRoom(
								_context, false, null, null, aParticipant);
					}
				}
				break;
			}
		}
	}
	
	private ChatService chatService() {
		// Looked up from the factory on each call rather than kept in a field.
		return ChatServiceFactory.getChatService();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cancels notifications for the room recorded as current, which _getChatRoomListener sets
		// once a room loads.
		MsgNotification.cancel(this, CStatic.getCurRoomId());
	}
	
	@Override
	public void onDestroy() {
		// Clears the current room id, dismisses any progress dialog, frees the room's cached
		// messages, then detaches the adapter from the list before removing it.
		super.onDestroy();
		NLog.d("onDestroy");
		CToast.cancel();
		CStatic.setCurRoomId(null);
		if (_progressBar != null) {
			_progressBar.dismiss();
			_progressBar = null;
		}
		if (_chatRoom != null) {
			chatService().clearChatRoomMemory(_chatRoom.getId());
		}
		if (_listView != null) {
			_listView.setAdapter(null);
			_listView = null;
		}
		if (_adapter != null) {
			_adapter.remove();
			_adapter = null;
		}
	}
	
	private void popupRename(String name) {
		new RenameDialog().show(this, name, new CDialog.DialogListener() {
			
			@Override
			public void onClick(Dialog dialog, int position, String value) {
				// Only position 1 renames the room; every other position just closes the dialog.
				switch (position) {
				case 1:
					if (_chatRoom != null) {
						_chatRoom.setSubject(value);
					}
					break;
				}
				RenameDialog.dismiss(dialog);
			}
		});
	}
	
	private void popupExit() {
		new NoticeDialog().show(this, R.string.s_popup_exit, new CDialog.DialogListener() {
			
			@Override
			public void onClick(Dialog dialog, int position, String value) {
				// On position 1 the progress bar is shown before exitChat; onExitRoom hides it and
				// either finishes the screen or shows the exit-failed toast.
				switch (position) {
				case 1:
					if (_chatRoom != null) {
						CHandler.sendMessage(_handler, M.SHOW_PROGRESS_BAR, Boolean.valueOf(true));
						_chatRoom.exitChat();
					}
					break;
				}
				NoticeDialog.dismiss(dialog);
			}
		});
	}
	
	// Message codes handled by _handler
	private static class M {
		/**
		 * handleMessage switches on these codes, so each must stay distinct.
		 */
		static final int INIT_LOAD									= 0;
		static final int UPDATE_VIEW								= 1;
		static final int SET_ROOM_NAME								= 2;
		static final int SET_ENABLE									= 3;
		static final int SHOW_COPY_TO_CLIPBOARD			= 4;
		static final int SHOW_EXCEED_SIZE						= 5;
		static final int SHOW_FAILED_EXIT						= 6;
		static final int SHOW_FAILED_INVITE					= 7;
		static final int SHOW_SAVED									= 8;
		static final int SHOW_INPUT_MAX_LENGTH			= 9;
		static final int SHOW_PROGRESS_BAR					= 10;
	}
	
	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper and every
	 * view change posted here runs on that thread.
	 */
	private Handler _handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case M.INIT_LOAD:
				// obj is the list from _chatRoom.getMessages() posted by _getChatRoomListener; the
				// room title and input state are set after the adapter.
				setInitLoad(_listView, (List<ChatMessage>)msg.obj, _chatRoom);
				setRoomName(_roomName, _chatRoom);
				setViewEnable(_chatRoom);
				break;
			case M.UPDATE_VIEW:
				updateView();
				break;
			case M.SET_ROOM_NAME:
				setRoomName(_roomName, _chatRoom);
				break;
			case M.SET_ENABLE:
				setViewEnable(_chatRoom);
				break;
			case M.SHOW_COPY_TO_CLIPBOARD:
				CToast.show(_context, _DP_57, R.string.s_copy_to_clipboard);
				break;
			case M.SHOW_EXCEED_SIZE:
				CToast.show(_context, _DP_57, R.string.s_exceed_size);
				break;
			case M.SHOW_FAILED_EXIT:
				CToast.show(_context, _DP_57, R.string.s_failed_exit);
				break;
			case M.SHOW_FAILED_INVITE:
				CToast.show(_context, _DP_57, R.string.s_failed_invite);
				break;
			case M.SHOW_SAVED:
				CToast.show(_context, _DP_57, R.string.s_saved);
				break;
			case M.SHOW_INPUT_MAX_LENGTH:
				CToast.show(_context, _DP_57, R.string.s_input_max_length);
				break;
			case M.SHOW_PROGRESS_BAR:
				// Keeps at most one progress dialog: show creates one only when none exists, and
				// hide dismisses it and clears the reference.
				boolean isVisible = (Boolean)msg.obj;
				if (isVisible) {
					if (_progressBar == null) {
						_progressBar = CProgressBar.show(_context);
					}
				}
				else {
					if (_progressBar != null) {
						_progressBar.dismiss();
						_progressBar = null;
					}
				}
				break;
			}
		}
	};
	
	private View.OnTouchListener _onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				CView.setVisibility(_moreLayer, View.GONE);
				CKeyboard.setShow(_context, _sendText, false);
				break;
			}
			return false;
		}
	};
	
	private AbsListView.OnScrollListener _onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Paging is checked only when scrolling stops. Example: with 30 rows and row 0 at the
			// top, older messages are requested; with 29 rows, or with row 1 at the top, nothing
			// happens.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// load older messages when scrolled to the top of a full page
				if (_chatRoom != null
						&& !_isLastMsg && !_isLoading && _totalItemCount >= 30
						&& _firstVisibleItem < 1) {
					_isLoading = true;
					// _isLoading is cleared in the callback, and once isLastMessage is true no
					// later scroll requests more.
					_chatRoom.getMoreMessages(new ChatRoom.GetMoreMessagesResult() {
						
						@Override
						public void onResult(boolean isLastMessage) {
							_isLastMsg = isLastMessage;
							_isLoading = false;
						}
					});
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Only cached here; the decision to page is made when scrolling stops.
			_firstVisibleItem = firstVisibleItem;
			_totalItemCount = totalItemCount;
		}
	};
	
	private ChatService.GetChatRoomListener _getChatRoomListener
																= new ChatService.GetChatRoomListener() {
		
		@Override
		public void onResult(ChatServiceResult res, ChatRoom chatRoom) {
			NLog.d("result = " + res + ", chatRoom = " + chatRoom);
			if (res != null && res == ChatServiceResult.SUCCEED) {
				_chatRoom = chatRoom;
				if (_chatRoom != null) {
					String sRoomId = _chatRoom.getId();
					MsgNotification.cancel(_context, sRoomId);
					CStatic.setCurRoomId(sRoomId);
					CHandler.sendMessage(_handler, M.INIT_LOAD, _chatRoom.getMessages());
					_chatRoom.setChatRoomListener(_chatRoomListener);
				}
			}
		}
	};
	
	/**
	 * Each event is turned into a posted M code so the view work runs on _handler.
	 */
	private ChatRoomListener _chatRoomListener = new ChatRoomListener() {
		
		@Override
		public void onSubjectChanged() {
			CHandler.sendMessage(_handler, M.SET_ROOM_NAME);
		}
		
		@Override
		public void onChatMessagesUpdated() {
			CHandler.sendMessage(_handler, M.UPDATE_VIEW);
		}
		
		@Override
		public void onChatMessageDatabaseUpdateFailed(String messageId) {
		}
		
		@Override
		public void onParticipantsChanged() {
			// A change of participants can change both the input state and the title, so both
			// codes are posted.
			CHandler.sendMessage(_handler, M.SET_ENABLE);
			CHandler.sendMessage(_handler, M.SET_ROOM_NAME);
		}
		
		@Override
		public void onExitRoom(ChatServiceResult res) {
			NLog.d("result = " + res);
			// The progress bar is hidden whatever the result; on SUCCEED the screen finishes from
			// this callback.
			CHandler.sendMessage(_handler, M.SHOW_PROGRESS_BAR, Boolean.valueOf(false));
			if (res != null && res == ChatServiceResult.SUCCEED) {
				finish();
			}
			else {
				CHandler.sendMessage(_handler, M.SHOW_FAILED_EXIT);
			}
		}
	};
	
	private TextWatcher _textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, 
																								int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, 
																									int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Send is enabled only when the trimmed text is non-empty, so "   " keeps it disabled.
			// Typing also closes the more menu.
			if (s != null && s.toString().trim().length() < 1) {
				CView.setEnabled(_sendButton, false);
			}
			else {
				CView.setEnabled(_sendButton, true);
			}
			CView.setVisibility(_moreLayer, View.GONE);
		}
	};
}
