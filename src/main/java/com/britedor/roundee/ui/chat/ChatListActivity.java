/*
 * Shows the user's chat rooms in a ListView and opens the contact list to start a new chat. A
 * background thread fetches every chat list from the chat service and posts it to a Handler as
 * WHAT_INIT_LOAD, where the adapter is built; the same thread then registers a listener whose
 * updates refresh the list. Adapter callbacks for a failed exit and for the progress dialog also
 * go through the Handler, so the toast and dialog are shown on the UI thread. The scroll position
 * is saved on pause and restored on resume.
 */
package com.britedor.roundee.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.activity.BaseActivity;
import com.britedor.nxerfmc.ui.activity.DialtactsActivity;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatList;
import com.britedor.roundee.chat.service.ChatService;
import com.britedor.roundee.chat.service.ChatServiceFactory;
import com.britedor.roundee.chat.service.ChatServiceResult;
import com.britedor.roundee.ui.ChatContactsListActivity;
import com.britedor.roundee.ui.dialog.CProgressBar;
import com.britedor.roundee.util.CUtil;
import com.britedor.roundee.util.io.CHandler;
import com.britedor.roundee.util.view.CView;
import com.britedor.roundee.util.widget.CToast;
import com.britedor.roundee.util.widget.ListPosition;

import java.util.List;

public class ChatListActivity extends BaseActivity implements View.OnClickListener {

	private Context		_context;
	private Handler		_handler;

	private Dialog		_progressBar;

	private ListPosition     _listPosition; // 마지막 위치 기억

	private View       _newChat;
	private ListView          _listView;
	private ChatListAdapter   _adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        NLog.d("onCreate");
		setContentView(R.layout.chat_list_activity);

		/* init value */
		_context = this;
		// Created on the UI thread in onCreate, so the messages it handles run there.
		_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case Chat.WHAT_INIT_LOAD: {
						// msg.obj carries the List<ChatList> returned by getAllChatLists; a null
						// list builds no adapter, and updateView then does nothing.
						setInitLoad(_listView, (List<ChatList>) msg.obj);
						updateView();
						break;
					}
					case Chat.WHAT_TOAST_FAILED_EXIT: {
						CToast.show(_context, CUtil.getPx(_context, 64.0f),
								R.string.s_failed_exit);
						break;
					}
					case Chat.WHAT_PROGRESS_SHOW: {
						// msg.obj is the Boolean posted by onProgressBar; a repeated show keeps
						// the one dialog, and a hide with no dialog open does nothing.
						boolean isShow = (boolean) msg.obj;
						if (isShow) {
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
			}
		};
		_progressBar = null;

		/* GUI */

		// ChatList
		_listView = (ListView) findViewById(R.id.cl_list_view);

		// New Chat
		_newChat = findViewById(R.id.cl_new_chat);
		_newChat.setOnClickListener(this);

		/* instance */
		_listPosition = new ListPosition();

		/* process */
		initLoad();
	}

	/**
	 * Both chat service calls run off the UI thread; the initial lists are posted to the Handler
	 * first, and only then is the update listener registered.
	 */
	private void initLoad() {
		new Thread(new Runnable() {
            @Override
            public void run() {
                CHandler.sendMessage(_handler, Chat.WHAT_INIT_LOAD, chatService().getAllChatLists());
                chatService().setChatListsUpdateListener(new ChatService.ChatListsUpdateListener() {
                    @Override
                    public void onChatListUpdated() {
                        updateView();
                    }

                    @Override
                    public void onChatListUpdateFailed(ChatServiceResult reason, String chatRoomId) {
                        NLog.d("reason = " + reason + ", chatRoomId = " + chatRoomId);
                    }
                });
            }
        }).start();
	}

	/**
	 * Each load replaces the adapter; nothing is built when the list view is gone or the list is
	 * null.
	 */
	private void setInitLoad(ListView listView, List<ChatList> aChatList) {
		if (listView != null && aChatList != null) {
			_adapter = new ChatListAdapter(_context, aChatList, new ChatListAdapter.ListAdapterListener() {
				@Override
				public void onFailedExit() {
					CHandler.sendMessage(_handler, Chat.WHAT_TOAST_FAILED_EXIT);
				}

				@Override
				public void onProgressBar(boolean isShow) {
					NLog.d("onProgress = " + isShow);
					CHandler.sendMessage(_handler, Chat.WHAT_PROGRESS_SHOW, isShow);
				}
			});
			listView.setAdapter(_adapter);
		}
	}

	/**
	 * Hides the list when the adapter has no rows, so a user with no chats sees no list, and then
	 * has the adapter redraw.
	 */
	private void updateView() {
		if (_adapter != null) {
			if (_adapter.getCount() < 1) {
				CView.setVisibility(_listView, View.GONE);
			}
			else {
				CView.setVisibility(_listView, View.VISIBLE);
			}
			_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cl_new_chat: {
				Intent intent = new Intent(this, ChatContactsListActivity.class);
				intent.setAction(ChatContactsListActivity.ENTER_LIST);
				startActivity(intent);
				break;
			}
		}
	}

	private ChatService chatService() {
		return ChatServiceFactory.getChatService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the scroll position into _listPosition so onResume can put the list back there.
		ListPosition.getPosition(_listView, _listPosition);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ListPosition.setPosition(_listView, _listPosition);
	}

	/**
	 * Dismissing the dialog here keeps it from outliving the window; clearing _listView makes a
	 * later setInitLoad skip building an adapter.
	 */
	public void onDestroy() {
		super.onDestroy();
        NLog.d("onDestroy");
		if (_progressBar != null) {
			_progressBar.dismiss();
			_progressBar = null;
		}
		if (_listView != null) {
			_listView.setAdapter(null);
			_listView = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.keypad_menu, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilds the menu from keypad_menu each time it is about to show, then forces its first
		// item visible.
		menu.clear();
		getMenuInflater().inflate(R.menu.keypad_menu, menu);

		menu.getItem(0).setVisible(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item reports as handled by returning true, but only hardkey_tbphone_off acts,
		// stopping the whole app through appStop.
		switch (item.getItemId()) {
			case R.id.hardkey_tbphone_off:
				FMCApplication.getInstance().appStop();
				break;
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the DialtactsActivity instance instead of finishing this activity, so
		// leaving this screen follows that activity's back handling.
		DialtactsActivity.getInstance().onBackPressed();
	}
}
