/*
 * Tells whether a message's transfer state counts as ignorable: null, NONE or DATABASE_ERROR.
 */
package com.britedor.roundee.ui.chat;

import com.britedor.roundee.chat.service.ChatMessage;

public class TransState {
    public static boolean isIgnore(ChatMessage.ChatMessageTransferState aState) {
        return aState == null || aState == ChatMessage.ChatMessageTransferState.NONE || aState == ChatMessage.ChatMessageTransferState.DATABASE_ERROR;
    }
}
