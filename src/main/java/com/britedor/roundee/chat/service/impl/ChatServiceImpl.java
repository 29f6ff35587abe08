/*
 * Implements ChatService around a ChatServerApi connection, a room manager and a list manager. The
 * two managers are static, so every instance shares them. start builds the server connection and
 * its listener on a background thread. The listener later calls onUpdateMessagesFinished, and
 * until then getChatRoom queues room lookups that miss. Server calls that expect a reply register
 * their ChatServiceApiListener with ChatServerListenerImpl under the returned transaction id. Most
 * operations run on a new thread and deliver their result on it. Methods that use _chatServerApi
 * or _chatServerListenerImpl need start's thread to have set them first.
 */
package com.britedor.roundee.chat.service.impl;

import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.core.ChatServerApi;
import com.britedor.roundee.chat.service.ChatList;
import com.britedor.roundee.chat.service.ChatService;
import com.britedor.roundee.chat.service.ChatServiceResult;
import com.britedor.roundee.database.ChatDatabaseManager;
import com.britedor.roundee.login.LoginService;

import java.util.ArrayList;
import java.util.List;

public class ChatServiceImpl implements ChatService {

	/**
	 * Static and created only by the first instance, so rooms and lists survive across
	 * ChatServiceImpl instances and across stop.
	 */
	private static ChatRoomManager _chatRoomManager = null;
	private static ChatListManager _chatListManager = null;

	private ChatServerApi _chatServerApi;
	private ChatServerListenerImpl _chatServerListenerImpl;
	/**
	 * Set once by the update listener and never reset; stop does not clear it.
	 */
	private boolean _isChatServiceInitialized = false;
	/**
	 * Guarded by its own monitor. getChatRoom checks the flag and queues under this lock, and the
	 * drain holds the same lock, so a request cannot be added after the drain has run.
	 */
	private List<GetChatRoomRequest> _getChatRoomRequests = new ArrayList<GetChatRoomRequest>();

	// Marks the service as initialized and replays the getChatRoom requests queued until then
	private ChatServerListenerImpl.ChatServiceUpdateMessagesStateListener _chatServiceUpdateMessagesStateListener = new ChatServerListenerImpl.ChatServiceUpdateMessagesStateListener() {

		@Override
		public void onUpdateMessagesFinished() {
			NLog.d("ChatServiceInitStateListener onUpdateMessagesFinished");
			_isChatServiceInitialized = true;
			synchronized (_getChatRoomRequests) {
				for (GetChatRoomRequest each : _getChatRoomRequests) {
					// The flag is already true here, so a replayed lookup that misses again
					// reports NOT_FOUND instead of being queued again. Each replay starts its own
					// thread.
					getChatRoom(each.roomId, each.listener);
				}
				_getChatRoomRequests.clear();
			}
		}
	};

	private class GetChatRoomRequest {
		String roomId;
		GetChatRoomListener listener;

		public GetChatRoomRequest(String roomId, GetChatRoomListener listener) {
			super();
			this.roomId = roomId;
			this.listener = listener;
		}
	}

	public ChatServiceImpl() {
		// A later instance reuses the managers the first one created.
		if (_chatRoomManager == null) {
			_chatRoomManager = new ChatRoomManager();
		}
		if (_chatListManager == null) {
			_chatListManager = new ChatListManager();
		}
	}

	public void start() {
		NLog.i("start");
		// The connection is built off the caller's thread. Any exception is only logged, which
		// leaves both server fields null.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					_chatServerApi = new ChatServerApi();
					_chatServerListenerImpl = new ChatServerListenerImpl(_chatServerApi, _chatRoomManager, _chatListManager, _chatServiceUpdateMessagesStateListener);
					_chatServerApi.addListener(_chatServerListenerImpl);
					// Asks for a room-list update once with each value of the first argument.
					_chatServerApi.updateChatRoomList(false, null);
					_chatServerApi.updateChatRoomList(true,null);
				} catch (Exception e) {
					NLog.e(e);
				}
			}
		}).start();
	}

	public void stop(){
		NLog.i("stop");
		// Detaches the listener before stopping it. The shared managers, the init flag and the
		// pending queue are left as they are.
		if (_chatServerListenerImpl != null) {
			if (_chatServerApi != null) {
				_chatServerApi.removeListener(_chatServerListenerImpl);
				_chatServerApi = null;
			}
			_chatServerListenerImpl.stop();
			_chatServerListenerImpl = null;
		}
	}

	
	
	public interface ChatServiceApiListener {
		public void onResult(ChatServiceResult result);
	}
	
	public void sendChatMessage(boolean isGroupChat, String roomId, String messageId, String message, String chatMessageType, String contentType, String myUcId) {
		NLog.v("sendChatMessage "+roomId+", "+message + " isLoggedIn: "+LoginService.isLoggedIn());
		// When logged out, the message is dropped with no result or callback.
		if (LoginService.isLoggedIn()) {
			_chatServerApi.sendMessage(isGroupChat, roomId, message, messageId, chatMessageType, contentType, myUcId);
		}
	}

	@Override
	public void getChatRoom(final String roomId, final GetChatRoomListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NLog.v("getChatRoom "+roomId+", isInitialized: "+_isChatServiceInitialized);
				// A hit on the database can replace the room the manager holds in memory.
				ChatRoomImpl chatRoom = _chatRoomManager.getChatRoomOnMemoryOrDatabase(roomId);
				if (chatRoom == null) {
					// The decision is made under the lock, but NOT_FOUND is delivered after the
					// lock is released.
					boolean queued = false;
					synchronized (_getChatRoomRequests) {
						if (!_isChatServiceInitialized) {
							_getChatRoomRequests.add(new GetChatRoomRequest(roomId, listener));
							queued = true;
						}
					}
					if (!queued) {
						listener.onResult(ChatServiceResult.NOT_FOUND, null);
					}
				} else {
					listener.onResult(ChatServiceResult.SUCCEED, chatRoom);
				}
			}
		}).start();
	}
	@Override
	public void createSingleChatRoom(final String participant, final GetChatRoomListener listener) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				NLog.v("createSingleChatRoom "+participant);
				// Single rooms are keyed by the participant id. If the room is found in neither
				// memory nor the database, a new one is built with a null subject, so the result
				// is always SUCCEED.
				ChatRoomImpl chatRoom = _chatRoomManager.getChatRoomOnMemoryOrDatabase(participant);
				if (chatRoom == null) {
					chatRoom = _chatRoomManager.createSingleChatRoomImpl(participant, participant, null);
				}
				listener.onResult(ChatServiceResult.SUCCEED, chatRoom);
			}
		}).start();
	}
	
	@Override
	public void createGroupChatRoom(final List<String> participants, final GetChatRoomListener listener) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				NLog.v("createGroupChatRoom "+participants);
				// Every call makes a room with a fresh 16-character id, so repeated calls never
				// return an earlier group room.
				ChatRoomImpl chatRoom = _chatRoomManager.createGroupChatRoomImpl(ChatServiceUtil.getSingleton().createUniqueId(), participants, null);
				listener.onResult(ChatServiceResult.SUCCEED, chatRoom);
			}
		}).start();
	}

	public void addParticipants(String roomId, List<String> participants, ChatServiceApiListener listener) {
		NLog.v("addParticipants: "+roomId + ", size: "+participants.size());
		if (LoginService.isLoggedIn() == false) {
			if (listener != null) {
				listener.onResult(ChatServiceResult.NETWORK_ERROR);
			}
		} else {
			// Sent and registered under the lock the response's lookup takes, as in exitChat.
			synchronized (_chatServerListenerImpl) {
				long transactionId = _chatServerApi.addMember(roomId,participants, ChatServiceUtil.getSingleton().createUniqueId());
				// A negative transaction id means the request was not sent, and NETWORK_ERROR is
				// reported at once. Any other value waits for the server reply through the
				// registered listener.
				if (transactionId < 0) {
					if (listener != null) {
						listener.onResult(ChatServiceResult.NETWORK_ERROR);
					}
				} else {
					_chatServerListenerImpl.addChatServiceApiListener(transactionId, listener);
				}
			}
		}
	}

	public void addNewChatRoom(boolean isGroupChat, String roomId, String roomSubject,
			String userIDs, ChatServiceApiListener listener) {
		NLog.v("addNewChatRoom roomId: " + roomId + ", roomSubject: " + roomSubject + ", isGroupChat: "+isGroupChat);
		if (LoginService.isLoggedIn() == false) {
			listener.onResult(ChatServiceResult.NETWORK_ERROR);
		} else {
			// Sent and registered under the lock the response's lookup takes, as in exitChat.
			synchronized (_chatServerListenerImpl) {
				// Unlike the other server calls here, the listener is not null-checked on either
				// branch.
				long transactionId = _chatServerApi.addChatRoom(isGroupChat, roomId,roomSubject,userIDs);
				if (transactionId < 0) {
					listener.onResult(ChatServiceResult.NETWORK_ERROR);
				} else {
					_chatServerListenerImpl.addChatServiceApiListener(transactionId, listener);
				}
			}
		}
	}

	@Override
	public ArrayList<ChatList> getAllChatLists() {
		return _chatListManager.getAllChatLists();
	}

	@Override
	public void setChatListsUpdateListener(ChatListsUpdateListener listener) {
		NLog.v("setChatListsUpdateListener listener: "+listener );
		_chatListManager.setChatListsUpdateListener(listener);
	}

	public void exitChat(final String roomId, final boolean isGroupChat, final ChatServiceApiListener listener) {
		if (LoginService.isLoggedIn() == false) {
			NLog.e("Not Logged in");
			if (listener != null) {
				listener.onResult(ChatServiceResult.NETWORK_ERROR);
			}
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Sent and registered under the lock the response's lookup takes, so a quick response
					// still finds its listener.
					synchronized (_chatServerListenerImpl) {
						long transactionId = _chatServerApi.exitChatRoom(isGroupChat, roomId, ChatServiceUtil.getSingleton().createUniqueId());
						if (listener != null) {
							// Only a positive id is registered; zero or a negative id reports
							// NETWORK_ERROR.
							if (transactionId >0) {
								_chatServerListenerImpl.addChatServiceApiListener(transactionId, listener);
							} else {
								listener.onResult(ChatServiceResult.NETWORK_ERROR);
							}
						}
					}
				}
			}).start();
		}
	}

	public void setRoomSubject(final String id, final boolean isGroupChat, final String subject) {
		NLog.v("setRoomSubject id: " + id + ", subject: " + subject);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The database rename comes first. Only on success are the list entry and the held
				// room updated; on failure the list manager reports DATABASE_ERROR for the id.
				if (ChatDatabaseManager.getSingleton().changeChatRoomName(id, subject) == false) {
					_chatListManager.fireOnChatListUpdateFailed(ChatServiceResult.DATABASE_ERROR, id);
				} else {
					_chatListManager.setRoomSubject(id, subject);
					_chatRoomManager.updateSubject(id, subject);
				}
			}
		}).start();
	}

	@Override
	public void clearChatRoomMemory(String roomId) {
		_chatRoomManager.clear(roomId);
	}

	public ChatServiceResult deleteChatMessage(String roomId, boolean isGroupChat,String messageId) {
		ChatServiceResult result = ChatServiceResult.SUCCEED;
		// Runs on the caller's thread. After a successful delete the list manager recomputes that
		// room's last message.
		if (ChatDatabaseManager.getSingleton().deleteChatMessage(messageId) == false) {			
			result = ChatServiceResult.DATABASE_ERROR;
		} else {
			_chatListManager.setLastMessage(roomId, isGroupChat);
		}
		return result;
	}
	
	public void sendMessageReadStateToRead(final String roomId, final boolean isGroupChat, final String messageId) {

		if (LoginService.isLoggedIn() == false) {
			NLog.e("Not Logged in");
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					NLog.v("setReadStateToRead roomId: " + roomId + ", isGroupChat: "+isGroupChat+", msgId: "+ messageId);
					// Sending is delegated to the server listener, and no result is reported back
					// to the caller.
					_chatServerListenerImpl.sendMessageReadStateToRead(roomId, isGroupChat, messageId);
				}
			}).start();
		}
	
	}
}
