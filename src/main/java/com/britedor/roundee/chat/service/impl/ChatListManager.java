/*
 * The list is loaded once under the object lock, and afterwards it is mutated only inside
 * runnables posted to the main looper. Each mutation is followed by a re-sort and a listener
 * callback. Setters run their database reads first and then post the change, so the list and the
 * listener are touched only on the main thread. ChatListImpl forwards rename and exit to
 * ChatServiceImpl, whose results come back here through these setters.
 */
package com.britedor.roundee.chat.service.impl;

import android.os.Handler;
import android.os.Looper;

import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatList;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.chat.service.ChatParticipantInfo;
import com.britedor.roundee.chat.service.ChatService;
import com.britedor.roundee.chat.service.ChatServiceFactory;
import com.britedor.roundee.chat.service.ChatServiceResult;
import com.britedor.roundee.database.ChatDatabaseManager;
import com.britedor.roundee.database.ChatRoomData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the live list behind the chat list screen, built from the database on the first
 * getAllChatLists call. The screen's adapter holds that same list, so every later change is made
 * on the main looper, followed by onChatListUpdated. Database reads stay on the caller's thread.
 */
public class ChatListManager {

	/**
	 * The list stays null until the first getAllChatLists call, and postUpdate relies on that null
	 * to drop changes made earlier.
	 */
	private ArrayList<ChatList> _chatLists = null;
	private ChatService.ChatListsUpdateListener _chatListsUpdateListener;
	/**
	 * Every change and every listener call goes through this handler, whichever thread called the
	 * public method.
	 */
	private Handler _handler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized on the same monitor that postUpdate locks, so a change can never run while the
	 * list is half built. Later calls return the same instance without re-reading the database.
	 */
	public synchronized ArrayList<ChatList> getAllChatLists() {
		if (_chatLists == null) {
			_chatLists = new ArrayList<ChatList>();
			List<ChatRoomData> chatRoomDatas = ChatDatabaseManager.getSingleton().getChatList();
			if (chatRoomDatas != null) {
				for (ChatRoomData each : chatRoomDatas) {
					_chatLists.add(createChatList(each));
				}
			}
			// Sorted once here, and re-sorted after every change in postUpdate.
			Collections.sort(_chatLists, new lastMessageDateDescCompare());
			NLog.v("getAllChatLists size: " + _chatLists.size());
		}
		return _chatLists;
	}

	public void setChatListsUpdateListener(ChatService.ChatListsUpdateListener listener) {
		_chatListsUpdateListener = listener;
	}

	/**
	 * The failure is posted rather than delivered directly, so the listener always hears it on the
	 * main thread. The listener is read when the runnable runs, so a listener set in between still
	 * receives it.
	 */
	public void fireOnChatListUpdateFailed(final ChatServiceResult result, final String roomId) {
		NLog.v("fireOnChatListUpdateFailed result: " + result + ", roomId: " + roomId);
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_chatListsUpdateListener != null) {
					_chatListsUpdateListener.onChatListUpdateFailed(result, roomId);
				}
			}
		});
	}

	/**
	 * Re-reads the room and its last message from the database. A room not in the list yet is
	 * added here, so a new room shows up with its first message.
	 */
	public void setLastMessage(final String roomId, boolean isGroupChat) {
		NLog.v("setLastMessage roomId: " + roomId + ", isGroupChat: " + isGroupChat);
		// The database read runs on the caller's thread, before anything is posted.
		ChatRoomData chatRoomData = ChatDatabaseManager.getSingleton().getChatRoomInfo(roomId);
		if (chatRoomData == null) {
			NLog.e("ChatRoom is not exist on database. id: " + roomId);
			return;
		}
		// The ChatListImpl is built here, off the main thread, and only the swap into the list is
		// posted.
		final ChatListImpl chatList = createChatList(chatRoomData);
		postUpdate(new Runnable() {
			@Override
			public void run() {
				// remove(null) is a no-op when the room is absent, so a new room is simply added.
				// For a known room the old entry is replaced, and the list keeps one entry per id.
				_chatLists.remove(getChatList(roomId));
				_chatLists.add(chatList);
			}
		});
	}

	/**
	 * If the room is not in the list by the time the runnable runs, the change is silently
	 * ignored; the same holds for the next two setters.
	 */
	public void setParticipants(final String roomId, final ArrayList<ChatParticipantInfo> participants) {
		postUpdate(new Runnable() {
			@Override
			public void run() {
				ChatListImpl chatList = getChatList(roomId);
				if (chatList != null) {
					chatList._participants = participants;
				}
			}
		});
	}

	public void setUnreadMessagesCount(final String roomId, final int count) {
		postUpdate(new Runnable() {
			@Override
			public void run() {
				ChatListImpl chatList = getChatList(roomId);
				if (chatList != null) {
					chatList._unreadMessagesCount = count;
				}
			}
		});
	}

	public void setRoomSubject(final String roomId, final String subject) {
		postUpdate(new Runnable() {
			@Override
			public void run() {
				ChatListImpl chatList = getChatList(roomId);
				if (chatList != null) {
					chatList._subject = subject;
				}
			}
		});
	}

	/**
	 * Removing an unknown room changes nothing, but the list is still re-sorted and the listener
	 * is still notified.
	 */
	public void processOnExitRoom(final String roomId) {
		NLog.v("processOnExitRoom roomId: " + roomId);
		postUpdate(new Runnable() {
			@Override
			public void run() {
				_chatLists.remove(getChatList(roomId));
			}
		});
	}

	/**
	 * Before the first getAllChatLists there is no list to change; it is built from the database
	 * later and so already holds the change.
	 */
	private void postUpdate(final Runnable change) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				// Locks the same monitor as getAllChatLists, so a change cannot interleave with
				// the first build.
				synchronized (ChatListManager.this) {
					if (_chatLists == null) {
						return;
					}
					change.run();
					Collections.sort(_chatLists, new lastMessageDateDescCompare());
				}
				// The listener is called outside the lock, so it may call getAllChatLists again
				// without blocking.
				NLog.v("Fire onChatListUpdated. size: " + _chatLists.size() + ", listener: " + _chatListsUpdateListener);
				if (_chatListsUpdateListener != null) {
					_chatListsUpdateListener.onChatListUpdated();
				}
			}
		});
	}

	/**
	 * Linear scan by id. It reads _chatLists directly, so it is only called inside posted
	 * runnables, where the list is already non-null.
	 */
	private ChatListImpl getChatList(String roomId) {
		for (ChatList each : _chatLists) {
			if (each.getId().equals(roomId)) {
				return (ChatListImpl) each;
			}
		}
		return null;
	}

	/**
	 * Combines three reads: the room row, the room's last message filtered to the types allowed on
	 * the chat list, and its members resolved through the organisation directory.
	 */
	private ChatListImpl createChatList(ChatRoomData chatRoomData) {
		String roomId = chatRoomData.chatRoomId;
		ChatMessage lastMessage = ChatServiceUtil.getSingleton().convertChatMessageDataToChatMessageImpl(
				ChatDatabaseManager.getSingleton().getLastChatMessage(roomId, ChatServiceUtil.getSingleton().getAllowedLastMessageTypeOnChatList()), true);
		ArrayList<ChatParticipantInfo> participants = OrganizationDatabaseManager.getSingleton().makeParticipantInfos(
				ChatDatabaseManager.getSingleton().getChatMemberList(roomId));
		return new ChatListImpl(roomId, chatRoomData.isGroupChat, chatRoomData.roomSubject, chatRoomData.thumbnailPath,
				participants, lastMessage, chatRoomData.unreadMsgCount);
	}

	/**
	 * Newest last message first; rooms without one go last.
	 */
	private class lastMessageDateDescCompare implements Comparator<ChatList> {

		@Override
		public int compare(ChatList lhs, ChatList rhs) {
			// The arguments are swapped to give descending order. Dates are compared as strings,
			// so the order follows their character order.
			return getDate(rhs).compareTo(getDate(lhs));
		}

		private String getDate(ChatList chatList) {
			ChatMessage lastMessage = chatList.getLastMessage();
			// A missing message or date becomes "", which is smaller than any non-empty string, so
			// in descending order such rooms sort last.
			return (lastMessage == null || lastMessage.getDate() == null) ? "" : lastMessage.getDate();
		}
	}

	/**
	 * Rename and exit go through ChatServiceImpl, as ChatRoomImpl does; the results come back
	 * into this list through the manager.
	 */
	private static class ChatListImpl implements ChatList {

		/**
		 * After construction these fields are changed only by the manager's posted runnables on
		 * the main thread.
		 */
		private String _id;
		private boolean _isGroupChat;
		private String _subject;
		private String _thumbnailPath;
		private ArrayList<ChatParticipantInfo> _participants;
		private ChatMessage _lastMessage;
		private int _unreadMessagesCount;

		ChatListImpl(String id, boolean isGroupChat, String subject, String thumbnailPath, ArrayList<ChatParticipantInfo> participants,
				ChatMessage lastMessage, int unreadMessagesCount) {
			_id = id;
			_isGroupChat = isGroupChat;
			_subject = subject;
			_thumbnailPath = thumbnailPath;
			_participants = participants;
			_lastMessage = lastMessage;
			_unreadMessagesCount = unreadMessagesCount;
		}

		@Override
		public String toString() {
			return "| roomId: " + _id + ", isGroupChat: " + _isGroupChat + ", subject: " + _subject + ", unread: " + _unreadMessagesCount + ", lastMsg: " + _lastMessage;
		}

		@Override
		public String getId() {
			return _id;
		}

		@Override
		public List<ChatParticipantInfo> getParticipants() {
			return _participants;
		}

		@Override
		public String getSubject() {
			return _subject;
		}

		/**
		 * _subject is not changed here. The list shows the new subject only after the manager's
		 * setRoomSubject applies it.
		 */
		@Override
		public void setSubject(String subject) {
			NLog.v("setSubject " + subject);
			((ChatServiceImpl) ChatServiceFactory.getChatService()).setRoomSubject(_id, _isGroupChat, subject);
		}

		@Override
		public ChatMessage getLastMessage() {
			return _lastMessage;
		}

		@Override
		public int getUnreadMessagesCount() {
			return _unreadMessagesCount;
		}

		@Override
		public boolean isGroupChat() {
			return _isGroupChat;
		}

		@Override
		public String getThumbnailPath() {
			return _thumbnailPath;
		}

		@Override
		public void exitChat(final ExitChatResult exitChatResult) {
			NLog.i("exitChat. id: " + _id);
			((ChatServiceImpl) ChatServiceFactory.getChatService()).exitChat(_id, _isGroupChat, new ChatServiceImpl.ChatServiceApiListener() {
				@Override
				public void onResult(ChatServiceResult result) {
					if (exitChatResult != null) {
						exitChatResult.onResult(result);
					}
				}
			});
		}
	}
}
