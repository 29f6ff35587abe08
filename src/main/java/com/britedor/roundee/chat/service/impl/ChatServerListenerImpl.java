/*
 * Receives chat server responses and pushes and applies them to the local chat database and to the
 * room and list managers. Requests sent with a transaction id register a listener here, and the
 * matching response takes it out of the map and reports a result to it. Room history fetches go
 * through a queue that handles one room at a time. updateNextMessageList starts a fetch, and
 * processOnUpdateMessageList clears the in-progress flag on the final part and pulls the next
 * room; when nothing is left it calls onUpdateMessagesFinished. Outgoing read receipts are sent
 * one at a time in the same way, with onSendRead releasing the next one. Failed list, message,
 * read-list and send-read requests are rescheduled by autoRetry on a timer whose delay grows.
 */
package com.britedor.roundee.chat.service.impl;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.core.ChatMessageInfo;
import com.britedor.roundee.chat.core.ChatRoomInfo;
import com.britedor.roundee.chat.core.ChatServerApi;
import com.britedor.roundee.chat.core.ChatServerListener;
import com.britedor.roundee.chat.core.MemberInfo;
import com.britedor.roundee.chat.core.ReadInfo;
import com.britedor.roundee.chat.core.ReadRecipientInfo;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.chat.service.ChatMessage.ChatMessageTransferState;
import com.britedor.roundee.chat.service.ChatMessage.ChatMessageType;
import com.britedor.roundee.chat.service.ChatParticipantInfo;
import com.britedor.roundee.chat.service.ChatServiceResult;
import com.britedor.roundee.chat.service.impl.ChatServiceImpl.ChatServiceApiListener;
import com.britedor.roundee.database.ChatDatabaseManager;
import com.britedor.roundee.database.ChatMessageData;
import com.britedor.roundee.login.LoginService;
import com.britedor.roundee.ui.msg.MsgReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ChatServerListenerImpl implements ChatServerListener {

	/**
	 * Delay in seconds before the next automatic retry. autoRetry doubles it after each retry it
	 * schedules, so repeated failures wait 5, 10, 20 seconds and so on. Nothing in this class
	 * lowers it again.
	 */
	private int _autoRetryTimeout = 5;
	private ChatServerApi _chatServerApi;
	private ChatRoomManager _chatRoomManager;
	private ChatListManager _chatListManager;
	private ChatServiceUpdateMessagesStateListener _chatServiceInitStateListener;
	/**
	 * Set when updateNextMessageList starts a room fetch. It is cleared on the final part, on a
	 * database failure, on an empty room sequence or on a DUPLICATION reply.
	 * notifyMessageListChanged also reads it to decide whether a pushed message must wait in the
	 * queue.
	 */
	private boolean _isUpdateMessageListProgressing = false;
	/**
	 * Maps a transaction id to its request callback. The map is synchronized, so each single get,
	 * put or remove is atomic.
	 */
	private Map<Long, ChatServiceApiListener> _chatServiceApiListeners = 
			Collections.synchronizedMap(new HashMap<Long, ChatServiceApiListener>());
	/**
	 * Rooms waiting for a history fetch. Entries come from room-list updates, pushes, send
	 * conflicts and sequence gaps. The same room is not merged, so it can be queued more than
	 * once.
	 */
	private ConcurrentLinkedQueue<MessageListQueueData> _updateMessageListQueue = 
			new ConcurrentLinkedQueue<MessageListQueueData>();
	/**
	 * Outgoing read receipts waiting their turn. _isSendMessageReadStateProgressing stays true
	 * while one of them is in flight.
	 */
	private ConcurrentLinkedQueue<SendMessageReadStateQueueData> _sendMessageReadStateQueueList = 
			new ConcurrentLinkedQueue<SendMessageReadStateQueueData>();
	private boolean _isSendMessageReadStateProgressing = false;
	
	/**
	 * Chooses which request the retry timer sends again, and how autoRetry reads its varargs.
	 * UpdateMessageList takes the room id. SendRead takes the room id, the unread count as a
	 * decimal string and the message id. UpdateReadList takes the room id and a sequence.
	 * UpdateChatList takes none.
	 */
	private enum AutoRetryApi {
		UpdateChatList,
		UpdateMessageList,
		SendRead,
		UpdateReadList
	}
	
	/**
	 * Raised each time updateNextMessageList finds the queue empty. That happens after the last
	 * queued fetch and also on any call made while nothing is queued.
	 */
	interface ChatServiceUpdateMessagesStateListener {
		void onUpdateMessagesFinished();
	}
	
	public ChatServerListenerImpl(ChatServerApi chatServerApi, ChatRoomManager chatRoomManager, 
			ChatListManager chatListManager, ChatServiceUpdateMessagesStateListener chatServiceInitStateListener) {
		_chatServerApi = chatServerApi;
		_chatRoomManager = chatRoomManager;
		_chatListManager = chatListManager;
		_chatServiceInitStateListener = chatServiceInitStateListener;
	}
	
	/**
	 * Reports NETWORK_ERROR to each pending listener. The entries are left in the map.
	 */
	public void stop() {
		if (_chatServiceApiListeners.size() > 0) {
			Set<Long> keys = _chatServiceApiListeners.keySet();
			for (Long each : keys) {
				_chatServiceApiListeners.get(each).onResult(ChatServiceResult.NETWORK_ERROR);
			}
		}
	}
	
	/**
	 * A repeated id is only logged, and the new listener replaces the old one, which then gets no
	 * result.
	 */
	public void addChatServiceApiListener(long transactionId, ChatServiceApiListener listener) {
		if (_chatServiceApiListeners.containsKey(transactionId)) {
			NLog.e("transactionId: " + transactionId + " is already exist");
		}
		_chatServiceApiListeners.put(transactionId, listener);
		NLog.v("addChatServiceApiListener " + transactionId + ", " + _chatServiceApiListeners.size() + ", " + listener);
	}
	
	/**
	 * Synchronized so the get and the remove act as one step against other calls to this method.
	 * Returns null when no listener is registered for the id, and every caller checks for that.
	 */
	private synchronized ChatServiceApiListener getAndRemoveChatServiceApiListener(long transactionId) {
		ChatServiceApiListener listener = _chatServiceApiListeners.get(transactionId);
		_chatServiceApiListeners.remove(transactionId);
		NLog.v("getAndRemoveChatServiceApiListener " + transactionId + ", " + _chatServiceApiListeners.size() + ", " + listener);
		return listener;
	}
	
	@Override
	public void onAddChatRoom(long tId, final boolean isGroupChat, final String roomId, 
			String chatListSeq, int responseCode, String reason) {
		NLog.v("onAddChat isGroupChat: " + isGroupChat + ", tid: " + tId + ", " +
				roomId + ", chatListSeq: " + chatListSeq + ", " + responseCode + ", " + reason);
		// Returns before the listener is taken, so while logged out the listener stays registered
		// and gets no result.
		if (LoginService.isLoggedIn() == false) {
			return;
		}
		final ChatServiceApiListener listener = getAndRemoveChatServiceApiListener(tId);
		if (responseCode != 200) {
			if (listener != null) {
				listener.onResult(ChatServiceResult.NETWORK_ERROR);
			}
		} else {
			// The database write runs on a new thread, so the listener is called on that thread
			// and not on the response thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean databaseResult = updateDatabaseOnAddChat();
					if (databaseResult == false && listener != null) {
						listener.onResult(ChatServiceResult.DATABASE_ERROR);
					} else if (listener != null) {
						listener.onResult(ChatServiceResult.SUCCEED);
					}
				}

				private boolean updateDatabaseOnAddChat() {
					boolean result = true;
					if (isGroupChat) {
						if (ChatDatabaseManager.getSingleton().createChatRoom(roomId, null, null, null, true, null, null) == false) {
							result = false;
						}
					} else {
						if (ChatDatabaseManager.getSingleton().createSingleChatRoom(roomId, null, roomId, null, null) == false) {
							result = false;
						}
					}
					return result;
				}
			}).start();
		}
	}
	
	@Override
	public void notifyMessageListChanged(boolean isGroupChat, String roomId, ChatMessageInfo msgInfo) {
		NLog.v("notifyMessageListChanged isGroupChat: " + isGroupChat + ", roomId: " + roomId + 
				", seq: " + (msgInfo == null ? "null" : msgInfo.getSeq()));
		if (LoginService.isLoggedIn() == false) {
			return;
		}
		// A pushed message comes from another member: it raises the new-message alert.
		MsgReceiver.broadcastReceivedMessage(roomId, createName(msgInfo.getSender()), msgInfo.getContentType(), msgInfo.getMsg());
		// msgInfo must not be null here. If messages were missed, or another room's fetch is in
		// flight, the whole room is queued for refetch instead of storing this single message.
		if (_isUpdateMessageListProgressing || hasUnreceviedMessageOnServer(roomId, msgInfo.getSeq())) {
			// The room name is null because a push carries none. It is used only if
			// updateNextMessageList has to create the room row.
			updateNextMessageList(new MessageListQueueData(roomId, null, isGroupChat));
		} else {
			// Single-message path, taken only when the seq parses and directly follows the stored
			// one. It is passed as a final part, so processOnUpdateMessageList stores the message
			// and moves the room sequence to this seq. It then runs updateNextMessageList, which
			// raises onUpdateMessagesFinished if the queue is empty.
			List<ChatMessageInfo> msgInfoList = new ArrayList<ChatMessageInfo>();
			msgInfoList.add(msgInfo);
			processOnUpdateMessageList(isGroupChat, true, roomId, msgInfo.getSeq(), 
					msgInfoList);
		}
	}
	
	// Sequences are hex strings; a gap of two or more means messages were missed.
	private boolean hasUnreceviedMessageOnServer(String roomId, String messageSeq) {
		// Starts as true, so a missing stored sequence, a null incoming seq or an unparsable hex
		// value all count as a gap and force a refetch. Example: stored "1a" (26) and incoming
		// "1b" (27) differ by 1, so there is no gap; incoming "1c" (28) differs by 2, so there is
		// a gap. An incoming seq equal to or below the stored one also counts as no gap.
		boolean result = true;
		String roomSequence = ChatDatabaseManager.getSingleton().getChatRoomSequence(roomId);
		if (messageSeq != null && roomSequence != null) {
			try {
				long receivedSeqInt = Long.parseLong(messageSeq, 16);
				long roomSeqInt = Long.parseLong(roomSequence, 16);
				if (receivedSeqInt >= 0 && roomSeqInt >= 0 && (receivedSeqInt - roomSeqInt) < 2) {
					result = false;
				}
			} catch (NumberFormatException e) {
				NLog.e(e.toString());
			}
		}
		if (result == true) {
			NLog.i("Unreceived message found on Server " + roomId);
		}
		return result;
	}
	
	@Override
	public void notifyMemberChanged(String roomId, String seq) {
		NLog.v("notifyMemberChanged roomId: " + roomId + ", seq: " + seq);
		if (LoginService.isLoggedIn() == false) {
			return;
		}
		// The pushed seq is not used; the request carries the locally stored participant sequence
		// instead.
		String participantSeq = ChatDatabaseManager.getSingleton().getChatParticipantSequence(roomId);
		_chatServerApi.updateGroupMember(roomId, participantSeq);
	}
	
	@Override
	public void onAddMember(long tId, String roomId, String seq, List<MemberInfo> memberInfoList,
			String msgId, String dateTime, int responseCode, String reason) {
		NLog.v("onAddMember roomId: " + roomId + ", dateTime: " + dateTime + ", memberInfoList: " + memberInfoList);
		// The member list in this response is only logged. The membership tables are written only
		// through processUpdateParticipants.
		final ChatServiceApiListener listener = getAndRemoveChatServiceApiListener(tId);
		if (responseCode != 200) {
			if (listener != null) {
				listener.onResult(ChatServiceResult.NETWORK_ERROR);
			}
		} else if (listener != null) {
			listener.onResult(ChatServiceResult.SUCCEED);
		}
	}
	
	@Override
	public void onUpdateMember(long tId, String roomId, String seq, List<MemberInfo> memberInfoList) {
		NLog.v("onUpdateMember roomId: " + roomId + ", seq: " + seq + ", memberInfoList: " + memberInfoList);
		// A null or empty list is skipped, and the stored participant sequence then stays where it
		// was.
		if (memberInfoList != null && memberInfoList.size() > 0) {
			processUpdateParticipants(roomId, seq, memberInfoList);
		}
	}
	
	/**
	 * Status 0 adds a member, status 1 removes one, and any other status is only logged. The local
	 * user's own id is never added. Example: stored [a, b] with incoming [b:0, c:0, c:0, d:1]
	 * gives add [c] and remove [d]. The participant sequence is stored only when both writes
	 * succeed or have nothing to do.
	 */
	private void processUpdateParticipants(String roomId, String participantSequence, List<MemberInfo> memberInfoList) {
		NLog.v("processUpdateParticipants roomId: " + roomId + ", memberInfoList: " + memberInfoList);
		List<String> participantsToAdd = new ArrayList<String>();
		List<String> participantsToRemove = new ArrayList<String>();
		// Seeded with the stored members, so add() returns false both for ids already stored and
		// for ids repeated in this list.
		Set<String> duplicateAddChecker = new HashSet<String>();
		List<String> alreadyAddedParticipants = ChatDatabaseManager.getSingleton().getChatMemberList(roomId);
		if (alreadyAddedParticipants != null) {
			duplicateAddChecker.addAll(alreadyAddedParticipants);
		}
		for (MemberInfo each : memberInfoList) {
			if (each.getStatus() == 0) {
				if (each.getMemberId().equals(LoginService.getMyUcId()) == false) {
					if (duplicateAddChecker.add(each.getMemberId()) == true) {
						participantsToAdd.add(each.getMemberId());
					}
				}
			} else if (each.getStatus() == 1) {
				participantsToRemove.add(each.getMemberId());
			} else {
				NLog.e("Check here lasdifm;lasiejf");
			}
		}
		if (participantsToAdd.size() <= 0 || 
				ChatDatabaseManager.getSingleton().addChatMember(roomId, participantsToAdd)) {
			if (participantsToRemove.size() <= 0 || 
					ChatDatabaseManager.getSingleton().deleteChatMember(roomId, participantsToRemove)) {
				ChatDatabaseManager.getSingleton().setChatParticipantSequence(roomId, participantSequence);
				// Member infos are rebuilt from the database list after the writes, not from the
				// incoming list, so both managers get the full current membership.
				ArrayList<ChatParticipantInfo> participantInfos = 
						OrganizationDatabaseManager.getSingleton().makeParticipantInfos(
								ChatDatabaseManager.getSingleton().getChatMemberList(roomId));
				_chatRoomManager.setParticipants(roomId, participantInfos);
				_chatListManager.setParticipants(roomId, participantInfos);				
			}
		}
	}

	private String getStringFromResource(int id) {
		return FMCApplication.getInstance().getApplicationContext().getString(id);
	}
	
	/**
	 * If any entry has status 1, the text becomes only that member's name plus left_room, and it
	 * returns at once; names gathered before it are dropped. Otherwise it builds the sender, then
	 * who, then every member name followed by ", ", for example "S who A, B, ". The last two
	 * characters are cut before invited_to_room is added.
	 */
	private String createParticipantInOutMessage(String sender, List<MemberInfo> participants) {
		String result = null;
		if (participants != null) {
			result = createName(sender) + getStringFromResource(R.string.who);
			for (MemberInfo each : participants) {
				if (each.getStatus() == 1) {
					if (participants.size() > 1) {
						NLog.e("EXIT user count should be 1");
					}
					result = createName(each.getMemberId()) + getStringFromResource(R.string.left_room);
					return result;
				} else {
					result += (createName(each.getMemberId()) + ", ");
				}
			}
			if (result != null) {
				result = result.substring(0, result.length() - 2) + getStringFromResource(R.string.invited_to_room);
			}
			NLog.v("createAddParticipantMessage sender: " + sender + ", participants: " + participants + ", result: " + result);
		} else {
			NLog.e("ERROR participant list is NULL");
			result = getStringFromResource(R.string.user_information_error);
		}
		return result;
	}

	/**
	 * Uses only the first record found. When a first name exists, the family name (if any) and the
	 * first name are joined with no separator, then R.string.dear is added. With no first name, or
	 * no record, it uses the raw id plus R.string.dear. A null or empty id gives unknown_user.
	 */
	private String createName(String userId) {
		String name = null;
		if (userId != null && userId.length() > 0) {
			ArrayList<ChatParticipantInfo> infos = OrganizationDatabaseManager.getSingleton().makeParticipantInfo(userId);
			if (infos != null && infos.size() > 0) {
				ChatParticipantInfo info = infos.get(0); 
				if (info.getFirstName() != null && info.getFirstName().length() > 0) {
					name = "";
					if (info.getFamiliyName() != null && info.getFamiliyName().length() > 0) {
						name += info.getFamiliyName();
					}
					name += info.getFirstName() + getStringFromResource(R.string.dear);
				} else {
					name = userId + getStringFromResource(R.string.dear);
				}
			} else {
				name = userId + getStringFromResource(R.string.dear);
			}
		} else {
			name = getStringFromResource(R.string.unknown_user);
		}
		return name;
	}
	
	@Override
	public void onSendMessage(long tId, boolean isGroupChat, String roomId, String seq, 
			String msgId, String dateTime, int responseCode, String reason) {
		NLog.v("onSendMessage tId: " + tId + ", roomId: " + roomId + 
				", seq: " + seq + ", msgId: " + msgId + ", dateTIme: " + 
				dateTime + ", responseCode: " + responseCode + ", reason: " + reason);
		// A 409 queues a refetch of the room and leaves the message state alone. Any other error
		// marks the message TRANSFER_FAILED.
		if (responseCode != 200) {
			if (responseCode == 409) {
				NLog.w("Received 409 conflict, update chat room");
				updateNextMessageList(new MessageListQueueData(roomId, null, isGroupChat));
			} else {
				NLog.e("Received error response code: " + responseCode);
				_chatRoomManager.setMessageTransferStatus(roomId, msgId, ChatMessageTransferState.TRANSFER_FAILED);
			}
		} else {
			if (ChatDatabaseManager.getSingleton().chatMessageTransferStatusUpdate(msgId, 
					ChatMessageTransferState.TRANSFERRED.name(), dateTime) == false) {
				_chatListManager.fireOnChatListUpdateFailed(ChatServiceResult.DATABASE_ERROR, roomId);
			} else {
				// Runs after the database mark, so the message stays stored as transferred even
				// when a gap sends the room to the refetch queue.
				if (hasUnreceviedMessageOnServer(roomId, seq)) {
					updateNextMessageList(new MessageListQueueData(roomId, null, isGroupChat));
				} else {
					if (ChatDatabaseManager.getSingleton().setChatRoomSequence(roomId, seq) == false) {
						_chatListManager.fireOnChatListUpdateFailed(ChatServiceResult.DATABASE_ERROR, roomId);
					} else {
						_chatListManager.setLastMessage(roomId, isGroupChat);
						_chatRoomManager.setMessageDateTimeAndTransferState(
								roomId, msgId, dateTime, ChatMessageTransferState.TRANSFERRED);
					}
				}
			}
		}
	}
	
	private void autoRetry(final AutoRetryApi api, int responseCode, 
			final boolean isGroupChat, final String... params) {
		NLog.e("Received error response code: " + responseCode);
		// Logged-out or 408 responses schedule nothing. Either return also skips doubling the
		// delay.
		if (LoginService.isLoggedIn() == false) {
			return;
		}
		NLog.e("Auto retrying after " + _autoRetryTimeout + " sec.");
		if (responseCode == 408) {
			return;
		}
		// Each retry creates a new Timer. Login is checked again when the timer fires, because the
		// session may end during the delay. UpdateMessageList reads the room sequence when the
		// timer fires, while UpdateReadList and SendRead use values captured at the time of the
		// failure.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				if (LoginService.isLoggedIn() == false) {
					return;
				}
				switch (api) {
				case UpdateChatList:
					_chatServerApi.updateChatRoomList(isGroupChat, null);
					break;
				case UpdateMessageList: 
					_chatServerApi.updateMessageList(isGroupChat, 
							params[0], ChatDatabaseManager.getSingleton().getChatRoomSequence(params[0]));
					break;
				case SendRead:
					_chatServerApi.sendRead(isGroupChat, params[0], 
							Integer.parseInt(params[1]), params[2]);					
					break;
				case UpdateReadList:
					_chatServerApi.updateReadList(isGroupChat, params[0], params[1]);
					break;
				default:
					break;
				}
			}
		}, _autoRetryTimeout * 1000);
		// Doubles the delay for the next retry while the delay in milliseconds still fits in an
		// int.
		if (_autoRetryTimeout <= Integer.MAX_VALUE / 2000) {
			_autoRetryTimeout = _autoRetryTimeout * 2;
		}
	}
	
	/**
	 * Enqueues first, so while a fetch is running the entry just waits for the current one to
	 * finish.
	 */
	synchronized private void updateNextMessageList(MessageListQueueData messageListQueueData) {
		_updateMessageListQueue.add(messageListQueueData);
		updateNextMessageList();
	}
	
	/**
	 * Synchronized on this instance, like the other queue entry points. A room with no row is
	 * created first and then requested with a null sequence. Member refresh is sent only for group
	 * rooms, and a read-list refresh is sent for each room taken from the queue.
	 */
	synchronized private void updateNextMessageList() {
		if (_isUpdateMessageListProgressing) {
			NLog.v("UpdateMessageList is already progressing");
			return;
		}
		MessageListQueueData data = _updateMessageListQueue.poll();
		if (data == null) {
			// An empty queue signals completion. Callers that just finished a room get here
			// through their own call to updateNextMessageList.
			_chatServiceInitStateListener.onUpdateMessagesFinished();
		} else {
			_isUpdateMessageListProgressing = true;
			NLog.v("updateNextMessageList queue size: " + _updateMessageListQueue.size() + ", data: " + data);
			String roomSeq = null;
			if (ChatDatabaseManager.getSingleton().isExistChatRoom(data.roomId)) {
				roomSeq = ChatDatabaseManager.getSingleton().getChatRoomSequence(data.roomId);
			} else {
				createChatRoomOnDatabase(data.isGroupChat, data.roomId, null, data.roomName);
			}
			// On DUPLICATION the next room starts at once by recursion. This call then still sends
			// the member and read-list requests for the current room.
			if (_chatServerApi.updateMessageList(data.isGroupChat, data.roomId, roomSeq) == ChatServerApi.DUPLICATION) {
				_isUpdateMessageListProgressing = false;
				updateNextMessageList();
			}
			if (data.isGroupChat) {
				_chatServerApi.updateGroupMember(data.roomId, 
						ChatDatabaseManager.getSingleton().getChatParticipantSequence(data.roomId));
			}
			_chatServerApi.updateReadList(data.isGroupChat, data.roomId, ChatDatabaseManager.getSingleton().getUnreadMessageSequence(data.roomId));
		}
	}
	
	@Override
	public void onUpdateMessageList(long tId, boolean isGroupChat, String roomId, 
			String chatRoomSeq, List<ChatMessageInfo> msgInfoList, boolean isFinalMessage, 
			int responseCode, String reason) {
		NLog.v("onUpdateMessageList roomId: " + roomId + ", isFinalMessage: " + isFinalMessage);
		// On an error the in-progress flag is not cleared, so other queued rooms wait until the
		// retried request gets its response.
		if (responseCode != 200) {
			autoRetry(AutoRetryApi.UpdateMessageList, 
					responseCode, isGroupChat, roomId);
		} else {
			processOnUpdateMessageList(isGroupChat, isFinalMessage, roomId, 
					chatRoomSeq, msgInfoList);
		}
	}
	
	/**
	 * A room's history can arrive in several parts. Every part is stored, but only the final one
	 * writes the room sequence and releases the queue. An empty or null chatRoomSeq skips storage
	 * and moves on to the next room.
	 */
	private void processOnUpdateMessageList(boolean isGroupChat, boolean isFinalMessage, 
			String roomId, String chatRoomSeq, List<ChatMessageInfo> msgInfoList) {
		NLog.v("processOnUpdateMessageList isGroupChat: " + isGroupChat + ", roomId: " + roomId + 
				", chatRoomSeq: " + chatRoomSeq + ", msgInfoList: " + msgInfoList);
		if (chatRoomSeq != null && chatRoomSeq.length() > 0) {
			if (!ChatDatabaseManager.getSingleton().isExistChatRoom(roomId)) {
				createChatRoomOnDatabase(isGroupChat, roomId, chatRoomSeq, null);
			}
			if (msgInfoList.size() > 0) {
				if (ChatDatabaseManager.getSingleton().addChatMessageList(
						convertChatMessageInfosToChatMessageDatas(roomId, msgInfoList)) == false) {
					// On a failed insert the sequence is not advanced, so a later fetch of this
					// room starts again from the old sequence.
					_chatListManager.fireOnChatListUpdateFailed(ChatServiceResult.DATABASE_ERROR, roomId);
					_isUpdateMessageListProgressing = false;
					updateNextMessageList();
					return;
				}
				ArrayList<ChatMessage> chatMessages = makeChatMessages(msgInfoList);
				_chatRoomManager.addNewReceivedMessages(roomId, chatMessages);
				_chatListManager.setLastMessage(roomId, isGroupChat);
				// The unread count is read back from the database after the insert rather than
				// added up here.
				_chatListManager.setUnreadMessagesCount(roomId, 
						ChatDatabaseManager.getSingleton().getUnreadMessageCount(roomId));
			}
			if (isFinalMessage) {
				if (chatRoomSeq != null && chatRoomSeq.length() > 0) {
					if (ChatDatabaseManager.getSingleton().setChatRoomSequence(roomId, chatRoomSeq) == false) {
						NLog.e("Database Update Failed");
						_chatListManager.fireOnChatListUpdateFailed(ChatServiceResult.DATABASE_ERROR, roomId);
					}
				}
				_isUpdateMessageListProgressing = false;
				updateNextMessageList();
			}				
		} else {
			_isUpdateMessageListProgressing = false;
			updateNextMessageList();
		}
	}
	
	/**
	 * Failures are only reported to the list manager; callers carry on regardless.
	 */
	private void createChatRoomOnDatabase(boolean isGroupChat, String roomId, String chatRoomSeq, String subject) {
		NLog.v("createChatRoomOnDatabase roomId: " + roomId + 
				", isGroupChat: " + isGroupChat + ", chatRoomSeq: " + chatRoomSeq + ", subject: " + subject);
		if (isGroupChat) {
			if (ChatDatabaseManager.getSingleton().createChatRoom(roomId, chatRoomSeq, null, null, 
					true, subject, null) == false) {
				_chatListManager.fireOnChatListUpdateFailed(ChatServiceResult.DATABASE_ERROR, roomId);
			}
		} else {
			if (ChatDatabaseManager.getSingleton().createSingleChatRoom(roomId, chatRoomSeq, roomId, subject, null) == false) {
				_chatListManager.fireOnChatListUpdateFailed(ChatServiceResult.DATABASE_ERROR, roomId);
			}
		}
	}
	
	/**
	 * Keeps the input order and, unlike the conversion below, does not drop repeated ids. Join and
	 * leave messages get generated text and type PARTICIPANT_INOUT. Thumbnail height and original
	 * file size are taken from the message text.
	 */
	private ArrayList<ChatMessage> makeChatMessages(List<ChatMessageInfo> msgInfoList) {
		ArrayList<ChatMessage> result = new ArrayList<>();
		for (ChatMessageInfo each : msgInfoList) {
			String chatMessage = each.getMsg();
			ChatMessageType messageType = ChatServiceUtil.getSingleton().getChatMessageType(each.getMsgType());
			ChatMessageTransferState state = ChatMessageTransferState.TRANSFERRED;
			if (ChatServiceUtil.getSingleton().isMessageTypeParticipantInOut(each.getMsgType())) {
				chatMessage = createParticipantInOutMessage(each.getSender(), each.getMemberInfoList());
				messageType = ChatMessageType.PARTICIPANT_INOUT;					
			}
			boolean isMyMessage = each.getSender().equals(LoginService.getMyUcId());
			result.add(new ChatMessageImpl(
					each.getMsgId(), isMyMessage, 
					messageType, state,
					each.getSender(), chatMessage, 
					each.getDateTime(), 
					ChatServiceUtil.getSingleton().getFileContentType(each.getContentType()), 
					null, ChatServiceUtil.getSingleton().getThumbnailHeight(chatMessage), null, 
					ChatServiceUtil.getSingleton().getOriginalFileSize(chatMessage), 
					null, false));
		}
		return result;
	}
	
	private List<ChatMessageData> convertChatMessageInfosToChatMessageDatas(String roomId, List<ChatMessageInfo> msgInfoList) {
		List<ChatMessageData> result = new ArrayList<ChatMessageData>();
		// Keeps the first message with each id and drops later ones. Example: ids [m1, m2, m1]
		// store m1 and m2.
		Set<String> duplicateChecker = new HashSet<String>(msgInfoList.size());
		for (ChatMessageInfo each : msgInfoList) {
			if (duplicateChecker.add(each.getMsgId()) == false) {
				NLog.w("Duplicated msg found " + each.getMsgId());
				continue;
			}
			String message = each.getMsg();
			String messageType = each.getMsgType();
			if (ChatServiceUtil.getSingleton().isMessageTypeParticipantInOut(each.getMsgType())) {
				message = createParticipantInOutMessage(each.getSender(), each.getMemberInfoList());
				// In the database the join/leave type is stored as the enum name, in place of the
				// server's type string.
				messageType = ChatMessageType.PARTICIPANT_INOUT.name();
			}
			boolean isMyMessage = each.getSender().equals(LoginService.getMyUcId());
			ChatMessageData data = 
					new ChatMessageData(roomId, each.getSender(), message, 
							each.getMsgId(), messageType, each.getDateTime(), each.getContentType(), null, null, 
							ChatMessageTransferState.TRANSFERRED.name(), isMyMessage, null, null, false);
			result.add(data);
		}
		return result;
	}

	@Override
	public void notifyChatRoomListChanged(boolean isGroupChat, String seq) {
		NLog.v("notifyChatRoomListChanged " + seq);
		// The pushed seq is not sent; the room list is always requested with a null sequence.
		_chatServerApi.updateChatRoomList(isGroupChat, null);
		
	}

	/**
	 * Does nothing, so a listener registered under this transaction id stays in the map.
	 */
	@Override
	public void onEditChatRoomName(long tId, boolean isGroupChat, final String roomId, 
			String seq, String chatName, int responseCode, String reason) {
	}

	@Override
	synchronized public void onUpdateChatRoomList(long tId, boolean isGroupChat, String maxChatListSeq, 
			List<ChatRoomInfo> chatRoomInfoList, int responseCode, String reason) {
		NLog.v("onUpdateChatRoomList maxChatListSeq: " + maxChatListSeq + ", " + responseCode + ", " + reason + 
				", isGroupChat: " + isGroupChat + ", InfoList: " + chatRoomInfoList);
		if (responseCode != 200) {
			autoRetry(AutoRetryApi.UpdateChatList, responseCode, isGroupChat);
		} else {
			// An empty result returns before updateNextMessageList, so onUpdateMessagesFinished is
			// not raised for it.
			if (chatRoomInfoList == null || chatRoomInfoList.size() <= 0) {
				return;
			}
			for (ChatRoomInfo each : chatRoomInfoList) {
				// Every room in the response is queued, and one call below starts the first of
				// them.
				_updateMessageListQueue.add(new MessageListQueueData(
						each.getRoomId(), each.getRoomName(), each.isGroupChat()));
			}
			updateNextMessageList();
		}
	}

	/**
	 * roomName is used only as the subject when updateNextMessageList creates a missing room row.
	 */
	private class MessageListQueueData {
		String roomId;
		String roomName;
		boolean isGroupChat;
		public MessageListQueueData(String roomId, String roomName, boolean isGroupChat) {
			this.roomId = roomId;
			this.roomName = roomName;
			this.isGroupChat = isGroupChat;
		}
	}
	
	private class SendMessageReadStateQueueData {
		boolean isGroupChat;
		String roomId;
		String messageId;
	}

	@Override
	public void onExitChatRoom(long transactionId, boolean isGroupChat, final String roomId, 
			String seq, int responseCode, String reason) {
		NLog.v("onExitChatRoom roomId: " + roomId + ", responseCode: " + responseCode);
		final ChatServiceApiListener listener = getAndRemoveChatServiceApiListener(transactionId);
		// 404 counts as success: the room is removed locally, and a failed delete is ignored in
		// that case. Example: a 404 with a failed delete still clears both managers and reports
		// SUCCEED, while a 500 reports NETWORK_ERROR and deletes nothing.
		if (responseCode != 200 && responseCode != 404) {
			if (listener != null) {
				listener.onResult(ChatServiceResult.NETWORK_ERROR);
			}
		} else if (ChatDatabaseManager.getSingleton().deleteChatRoom(roomId) == false && 
				responseCode != 404) {
			if (listener != null) {
				listener.onResult(ChatServiceResult.DATABASE_ERROR);
			}
		} else {
			_chatListManager.processOnExitRoom(roomId);
			_chatRoomManager.clear(roomId);
			if (listener != null) {
				listener.onResult(ChatServiceResult.SUCCEED);
			}
		}
	}
	
	@Override
	public void onTimeoutOccurred(long tId) {
		// A timeout restarts the login service instead of retrying, and the listener for tId is
		// not resolved here.
		NLog.w("onTimeoutOccurred restart login service, tId: " + tId);
		if (LoginService.isLoggedIn()) {
			LoginService.getSingleton().reStart();
		}
	}

	@Override
	public void notifyReadChanged(boolean isGroup, String roomId, ReadInfo readInfo) {
		NLog.v("notifyReadChanged, isGroup: " + isGroup + 
				", roomId: " + roomId + ", readInfo: " + readInfo);
		// Uses the same gap rule as hasUnreceviedMessageOnServer, measured against the stored
		// unread sequence. Example: stored "10" and received "11" apply directly, while "12"
		// fetches the read list from "10". A null or unparsable value fails to parse and fetches
		// with a null sequence.
		String unreadMessageSequence = ChatDatabaseManager.getSingleton().getUnreadMessageSequence(roomId);			
		try {
			long receivedSeqInt = Long.parseLong(readInfo.getSeq(), 16);
			long roomSeqInt = Long.parseLong(unreadMessageSequence, 16);
			if (receivedSeqInt >= 0 && roomSeqInt >= 0 && (receivedSeqInt - roomSeqInt) < 2) {
				processReadChanged(roomId, readInfo);
			} else {
				_chatServerApi.updateReadList(isGroup, roomId, unreadMessageSequence);
			}
		} catch (NumberFormatException e) {
			NLog.e(e);
			_chatServerApi.updateReadList(isGroup, roomId, null);
		}
	}
	
	private void processReadChanged(String roomId, ReadInfo readInfo) {
		NLog.v("processReadChanged roomId: " + roomId + ", readInfo: " + readInfo);
		// Stores the unread-user list for the message, updates the open room, then moves the
		// stored unread sequence to this receipt's seq.
		ChatDatabaseManager.getSingleton().setUnreadList(
				readInfo.getMsgId(), 
				ChatServiceUtil.getSingleton().makeUnreadUsersString(readInfo.getUnreadRecipientList()));
		_chatRoomManager.setUnreadUsersOnMessage(roomId, readInfo.getMsgId(), readInfo.getUnreadRecipientList());
		ChatDatabaseManager.getSingleton().setUnreadMessageSequence(roomId, readInfo.getSeq());
	}

	@Override
	public void onUpdateReadList(long tId, boolean isGroup, String roomId, 
			String seq, List<ReadInfo> readInfoList, boolean isFinalRead, 
			int responseCode, String reason) {
		NLog.v("onUpdateReadList, tid: " + tId + ", isGroup: " + isGroup + 
				", roomId: " + roomId + ", seq: " + seq + ", isFinalRead: " + 
				isFinalRead + ", responseCode: " + responseCode + ", reason: " + 
				reason + ", readInfoList: " + readInfoList);
		if (responseCode != 200) {
			// The sequence is captured now, so the retry asks from the sequence stored at the time
			// of the failure.
			autoRetry(AutoRetryApi.UpdateReadList, responseCode, isGroup, roomId, 
					ChatDatabaseManager.getSingleton().getUnreadMessageSequence(roomId));
		} else {
			if (readInfoList != null && readInfoList.size() != 0) {
				for (ReadInfo each : readInfoList) {
					List<ReadRecipientInfo> readRecipientInfos = each.getMessageRecipient();
					// A receipt naming the local user as a recipient marks that message as read by
					// us. processReadChanged then sets the same sequence again and applies the
					// receipt.
					for (ReadRecipientInfo readRecipientInfo : readRecipientInfos) {
						if (readRecipientInfo.getId().equals(LoginService.getMyUcId())) {
							setSendReadStateToRead(roomId, each.getMsgId());
							ChatDatabaseManager.getSingleton().setUnreadMessageSequence(roomId, each.getSeq());
						}
					}
					processReadChanged(roomId, each);
				}
			}
		}
	}
	
	/**
	 * Chat Database setSendRead.
	 * Chat RoomManager updateReadState.
	 * Chat ListManager setUnreadMessagesCount.
	 * @param roomId
	 * @param msgId
	 */
	private void setSendReadStateToRead(String roomId, String msgId) {
		NLog.v("setSendReadState roomId: " + roomId + ", msgId: " + msgId);
		// The unread count is refreshed even when the database update fails.
		if (ChatDatabaseManager.getSingleton().setSendRead(msgId)) {
			_chatRoomManager.updateReadState(roomId, msgId);
		}
		_chatListManager.setUnreadMessagesCount(roomId, 
				ChatDatabaseManager.getSingleton().getUnreadMessageCount(roomId));
	}

	/**
	 * Marks the message as read and sends the next queued read state.
	 */
	@Override
	public void onSendRead(long tId, boolean isGroupChat, String roomId, String seq, String msgId, int responseCode, String reason) {
		NLog.v("onSendRead tId: " + tId + ", isGroup: " + isGroupChat + ", roomId: " + roomId + ", seq: " + seq + 
				", msgId: " + msgId + ", responseCode: " + responseCode + ", reason: " + reason);
		// On failure the in-progress flag stays set, so queued receipts wait until a retried
		// sendRead succeeds. The unread count travels as a string and autoRetry parses it back.
		if (responseCode != 200) {
			autoRetry(AutoRetryApi.SendRead, responseCode, isGroupChat, 
					roomId, ChatDatabaseManager.getSingleton().getUnreadMessageCount(roomId) + "", msgId);
		} else {
			setSendReadStateToRead(roomId, msgId);
			_isSendMessageReadStateProgressing = false;
			sendNextMessageReadStateToRead();
		}
	}
	
	/**
	 * Synchronized like sendNextMessageReadStateToRead, so enqueueing and the flag check cannot
	 * interleave between them.
	 */
	synchronized public void sendMessageReadStateToRead(String roomId, boolean isGroupChat, String messageId) {
		SendMessageReadStateQueueData data = new SendMessageReadStateQueueData();
		data.roomId = roomId;
		data.isGroupChat = isGroupChat;
		data.messageId = messageId;
		_sendMessageReadStateQueueList.add(data);
		sendNextMessageReadStateToRead();
	}
	
	synchronized public void sendNextMessageReadStateToRead() {
		if (_isSendMessageReadStateProgressing) {
			return;
		}
		// The flag is set before sending and is cleared only by a successful onSendRead.
		final SendMessageReadStateQueueData data = _sendMessageReadStateQueueList.poll();
		NLog.v("sendNextMessageReadStateToRead " + data + ", size: " + _sendMessageReadStateQueueList.size());
		if (data != null) {
			_isSendMessageReadStateProgressing = true;
			// The request goes out after a 200 ms delay on a new Timer. The unread count is read
			// when the timer fires, not when the receipt was queued.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					int unreadCount = ChatDatabaseManager.getSingleton().getUnreadMessageCount(data.roomId);
					_chatServerApi.sendRead(data.isGroupChat, data.roomId, unreadCount, data.messageId);
				}
			}, 200);				
		}
	}
}
