/*
 * Holds one chat room's state in package-private fields with public getters and no setters, so
 * only this package can fill it in.
 */
package com.britedor.roundee.chat.core;

	public  class ChatRoomInfo {
		String roomId;
		String listSeq;
		boolean isPushOff;
		boolean isActive;
		boolean isGroupChat;
		String roomName;
		
		/**
		 * Prints every field, in declaration order.
		 */
		@Override
		public String toString() {
			return "| roomId: " + roomId + ", " + "listSeq: " + listSeq + ", " + "isPushOff: "
					+ isPushOff + ", " + "isActive: " + isActive + ", " + "isGroupChat: " 
					+ isGroupChat + ", " + "roomName: " + roomName;
		}
		
		/*
		Getter
		 */
		public String getRoomId() {
			return roomId;
		}

		public String getListSeq() {
			return listSeq;
		}
		
		public boolean isPushOff() {
			return isPushOff;
		}
		
		public boolean isActive() {
			return isActive;
		}
		
		public String getRoomName() {
			return roomName;
		}
		
		public boolean isGroupChat() {
			return isGroupChat;
		}
	}
