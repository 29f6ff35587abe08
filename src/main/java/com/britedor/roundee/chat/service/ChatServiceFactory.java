/*
 * Holds the one ChatServiceImpl shared through getChatService and ties its lifetime to login
 * state. getChatService creates it lazily under a class lock. Once setLoginServiceListener has
 * registered the listener, a successful login starts the service, and any other login state stops
 * it and releases it together with the organization database, chat database and util singletons.
 */
package com.britedor.roundee.chat.service;

import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.impl.ChatServiceImpl;
import com.britedor.roundee.chat.service.impl.ChatServiceUtil;
import com.britedor.roundee.chat.service.impl.OrganizationDatabaseManager;
import com.britedor.roundee.database.ChatDatabaseManager;
import com.britedor.roundee.login.LoginService;
import com.britedor.roundee.login.LoginServiceDefine;
import com.britedor.roundee.login.LoginServiceListener;

public class ChatServiceFactory {

	private static ChatServiceImpl _chatServiceImpl;

	public static ChatService getChatService() {
		// The class lock stops two callers from each building an instance, and the null check
		// makes later calls return the same one.
		synchronized (ChatServiceFactory.class) {
			if (_chatServiceImpl == null) {
				_chatServiceImpl = new ChatServiceImpl();
				NLog.v("createChatService " + _chatServiceImpl);
			}
		}
		return _chatServiceImpl;
	}

	public static void releaseChatService() {
		NLog.v("releaseChatService " + _chatServiceImpl);
		if (_chatServiceImpl != null) {
			_chatServiceImpl.stop();
		}
		// Clearing the field makes the next getChatService call build a fresh, not yet started
		// instance.
		_chatServiceImpl = null;
		OrganizationDatabaseManager.releaseSingleton();
		ChatDatabaseManager.releaseSingleton();
		ChatServiceUtil.releaseSingleton();
	}

	public static void setLoginServiceListener() {
		LoginService.getSingleton().addLoginServiceListener(_loginServiceListener);
	}

	private static LoginServiceListener _loginServiceListener = new LoginServiceListener() {

		@Override
		public void onLoginState(LoginServiceDefine.StateCode stateCode, int responseCode, boolean isResetLocalData) {
			NLog.v("onLoginState " + stateCode + ", " + responseCode + ", " + isResetLocalData);
			// The cast is needed because start is declared on ChatServiceImpl, not on the
			// ChatService interface.
			if (stateCode == LoginServiceDefine.StateCode.SUCCESS) {
				((ChatServiceImpl) getChatService()).start();
			} else {
				releaseChatService();
			}
		}

		@Override
		public void onLogoff(LoginServiceDefine.StateCode stateCode, int responseCode) {
			// Logoff is only logged here; it neither starts nor releases the service.
			NLog.v("onLogoff " + stateCode + ", " + responseCode);
		}
	};
}
