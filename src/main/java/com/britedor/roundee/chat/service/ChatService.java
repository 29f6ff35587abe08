/*
 * Entry point for chat data: it lists all chat lists, notifies a listener when they change or fail
 * to update, and opens or creates rooms. Lookup and both create methods are asynchronous and
 * deliver a result code with the room through GetChatRoomListener.
 */
package com.britedor.roundee.chat.service;

import java.util.ArrayList;
import java.util.List;

public interface ChatService {

	public interface ChatListsUpdateListener {
		void onChatListUpdated();

		void onChatListUpdateFailed(ChatServiceResult result, String message);
	}

	public interface GetChatRoomListener {
		void onResult(ChatServiceResult result, ChatRoom chatRoom);
	}

	public ArrayList<ChatList> getAllChatLists();

	public void setChatListsUpdateListener(ChatListsUpdateListener listener);

	public void getChatRoom(String id, GetChatRoomListener getChatRoomListener);

	public void createSingleChatRoom(String friendId, GetChatRoomListener getChatRoomListener);

	public void createGroupChatRoom(List<String> userIdList, GetChatRoomListener getChatRoomListener);

	public void clearChatRoomMemory(String id);
	
}
