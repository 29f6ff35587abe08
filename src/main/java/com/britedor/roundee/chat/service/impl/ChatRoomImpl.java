/*
 * Holds one chat room's in-memory message list and links it to the local database, the chat
 * service and a single listener. Messages are loaded from the database in pages on worker threads,
 * and outgoing messages are sent and stored from worker threads. Every change to the list is
 * posted to the main looper, where duplicates are merged by message id, the list is re-sorted when
 * dates change and the listener is notified. A room missing from the database is created on the
 * server, with participants added for group chats, before its first message is sent. File messages
 * are uploaded first, and their URLs become the message body as JSON.
 */
package com.britedor.roundee.chat.service.impl;

import android.os.Handler;
import android.os.Looper;

import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.chat.service.ChatParticipantInfo;
import com.britedor.roundee.chat.service.ChatRoom;
import com.britedor.roundee.chat.service.ChatRoomListener;
import com.britedor.roundee.chat.service.ChatServiceFactory;
import com.britedor.roundee.chat.service.ChatServiceResult;
import com.britedor.roundee.chat.service.filetransfer.FileTransferManager;
import com.britedor.roundee.chat.service.filetransfer.FileTransferUtil;
import com.britedor.roundee.database.ChatDatabaseManager;
import com.britedor.roundee.database.ChatMessageData;
import com.britedor.roundee.login.LoginService;
import com.britedor.roundee.util.CDate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomImpl implements ChatRoom {

    /**
     * JSON keys for the body of a file message, built in processSendFile once the upload succeeds.
     */
    static final String KEY_THUMBNAIL_HEIGHT = "thumbnailHeight";
    static final String KEY_THUMBNAIL = "thumbnailUrl";
    static final String KEY_ORIGINAL = "originalUrl";
    static final String KEY_ORIGINAL_FILE_SIZE = "originalFileSize";

    /**
     * Live list shown to the listener. It is changed only inside runnables posted to the main
     * looper, and getMessages hands out this same instance.
     */
    private ArrayList<ChatMessage> _chatMessages;
    private ArrayList<ChatParticipantInfo> _participants;
    private String _id;
    private boolean _isGroupChat;
    private String _subject;

    private ChatRoomListener _chatRoomListener;
    /**
     * Page size for database reads. getMoreMessages uses the current list size as the offset, so
     * with 30 messages loaded the next read asks for rows 30 to 59.
     */
    private final int COUNT_FOR_EACH_GET_MESSAGE = 30;

    /**
     * Ids of every message in _chatMessages. Its add() result is how duplicates are detected, so
     * deleteMessage removes ids from it to let the same id be added again.
     */
    private Set<String> _duplicateMessageChecker = new HashSet<String>();

    public ChatRoomImpl(String id, boolean isGroupChat, ArrayList<ChatParticipantInfo> participants, String subject) {
        _id = id;
        _isGroupChat = isGroupChat;
        _participants = participants;
        _subject = subject;

        _chatMessages = new ArrayList<ChatMessage>();
        // The first page loads asynchronously with no result callback, so a new room starts empty
        // and fills in once the posted merge runs.
        getChatMessagesFromDatabase(0, COUNT_FOR_EACH_GET_MESSAGE, null);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("| roomId: ");
        builder.append(_id);
        builder.append(", isGroupChat: ");
        builder.append(_isGroupChat);
        builder.append(", subject: ");
        builder.append(_subject);
        builder.append(", msgSize: ");
        builder.append(_chatMessages.size());
        builder.append(" , partiSize: ");
        // Participants can be null here, unlike the message list, which the constructor always
        // creates.
        builder.append(_participants == null ? "null" : _participants.size());
        return builder.toString();
    }

    private void fireOnChatMessagesUpdated() {
        NLog.v("Fire onChatMessagesUpdated." + " roomId: " + _id + ", size: " + _chatMessages.size() + ", listener: " + _chatRoomListener);
        if (_chatRoomListener != null) {
            _chatRoomListener.onChatMessagesUpdated();
        }
    }

    /**
     * Runs the database query off the calling thread, passing limit and offset as strings. The "no
     * more messages" flag goes to the optional result callback on the main looper.
     */
    private void getChatMessagesFromDatabase(final int offset, final int limit, final GetMoreMessagesResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ChatMessageData> chatMessageDatas = ChatDatabaseManager.getSingleton().getChatMessageList(_id, "" + limit, "" + offset);
                if (chatMessageDatas == null || chatMessageDatas.size() == 0) {
                    // An empty or null page also counts as the end. No merge is posted here, so
                    // the update is posted to the main looper to let the listener leave any
                    // loading state.
                    fireOnGetMoreMessagesResult(true, result);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            fireOnChatMessagesUpdated();
                        }
                    });
                } else {
                    ArrayList<ChatMessage> chatMessages = ChatServiceUtil.getSingleton().convertChatMessageDatasToChatMessageImpls(chatMessageDatas, true);
                    // addNewMessages posts its merge to the main looper before the result below is
                    // posted, so the merged rows are already in the list when result.onResult
                    // runs.
                    addNewMessages(chatMessages);

                    // A full page means more rows may remain. With limit 30, 30 rows report false
                    // and 12 rows report true.
                    fireOnGetMoreMessagesResult(chatMessageDatas.size() >= limit ? false : true, result);
                }
            }

            private void fireOnGetMoreMessagesResult(final boolean value, final GetMoreMessagesResult result) {
                if (result != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            result.onResult(value);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Appends one message on the main thread without sorting, so it goes at the end of the list. A
     * message whose id is already known only updates the stored copy's date and transfer state.
     */
    public void addNewMessage(final ChatMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public synchronized void run() {
                if (!hasDuplicateMessage(message)) {
                    _chatMessages.add(message);
                    NLog.v("addNewMessage " + message);
                    fireOnChatMessagesUpdated();
                }
            }
        });
    }

    /**
     * Returns true when the id was seen before, and copies the incoming date and transfer state
     * onto the stored message with that id. It assumes that message is still in _chatMessages,
     * which deleteMessage keeps in step by clearing both together.
     */
    private boolean hasDuplicateMessage(ChatMessage message) {
        boolean duplicatedMessageIdFound = false;
        if (_duplicateMessageChecker.add(message.getId()) == false) {
            NLog.d("Duplicated message found " + message.getId());
            getChatMessage(message.getId()).setDate(message.getDate());
            getChatMessage(message.getId()).setChatMessageTransferState(message.getChatMessageTransferState());

            duplicatedMessageIdFound = true;
        }
        return duplicatedMessageIdFound;
    }

    /**
     * Merges a whole batch, then sorts and notifies once for the batch rather than once for each
     * message.
     */
    public synchronized void addNewMessages(final ArrayList<ChatMessage> messages) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ChatMessage message : messages) {
                    if (!hasDuplicateMessage(message)) {
                        _chatMessages.add(message);
                        NLog.v("addNewMessage " + message);
                    }
                }

                fireOnChatMessageUpdatedAndSort();
            }
        });
    }

    private void fireOnChatMessageUpdatedAndSort() {
        // Sorts in place, ascending by getDate() as defined by dateDescCompare.
        Collections.sort(_chatMessages, new dateDescCompare());

        fireOnChatMessagesUpdated();
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public boolean isGroupChat() {
        return _isGroupChat;
    }

    @Override
    public boolean isChatRoomExistOnDatabase() {
        // Reads from the database each time and is not cached.
        return ChatDatabaseManager.getSingleton().isExistChatRoom(_id);
    }

    @Override
    public void setChatRoomListener(ChatRoomListener listener) {
        NLog.v("setChatRoomListener " + listener);
        this._chatRoomListener = listener;
    }

    @Override
    public String getSubject() {
        return _subject;
    }

    @Override
    public void setSubject(String subject) {
        NLog.v("setSubject " + subject);
        ((ChatServiceImpl) ChatServiceFactory.getChatService()).setRoomSubject(_id, _isGroupChat, subject);
    }

    /**
     * Does nothing when logged out. In that case createNewChatMessageImpl has already marked the
     * message TRANSFER_FAILED.
     */
    private void createNewChatRoomBeforeSendMessage(final ChatMessageImpl chatMessageImpl) {
        NLog.v("createNewChatRoomBeforeSendMessage "+chatMessageImpl);
        if (LoginService.isLoggedIn() == false) {
            return;
        }

        // Builds a comma-separated id list with the user's own id last. Participants A and B with
        // own id M give "A,B,M".
        String userIDs = "";
        for (ChatParticipantInfo each : _participants) {
            userIDs += each.getId() + ",";
        }
        userIDs += LoginService.getMyUcId();

        ((ChatServiceImpl) ChatServiceFactory.getChatService()).addNewChatRoom(_isGroupChat, _id, _subject, userIDs,
            new ChatServiceImpl.ChatServiceApiListener() {
                @Override
                public void onResult(ChatServiceResult result) {
                    if (result == ChatServiceResult.SUCCEED) {
                        // Group rooms need a second server call to add participants before the
                        // message can go out. Single chats send as soon as the room exists.
                        if (_isGroupChat == true) {
                            addParticipantsAndProcessSendMessage();
                        } else {
                            sendMessageToServerAndAddToDatabase(chatMessageImpl, true);
                        }
                    } else {
                        NLog.e("addNewChatRoom FAILED roomId: " + _id);
                        // On failure only the in-memory state changes, and nothing is written to
                        // the database.
                        setMessageTransferStatus(chatMessageImpl.getId(), ChatMessage.ChatMessageTransferState.TRANSFER_FAILED);
                    }
                }

                private void addParticipantsAndProcessSendMessage() {
                    List<String> participants = new ArrayList<String>();
                    for (ChatParticipantInfo each : _participants) {
                        participants.add(each.getId());
                    }

                    ((ChatServiceImpl) ChatServiceFactory.getChatService()).addParticipants(_id, participants,
                        new ChatServiceImpl.ChatServiceApiListener() {
                            @Override
                            public void onResult(ChatServiceResult result) {
                                if (result == ChatServiceResult.SUCCEED) {
                                    sendMessageToServerAndAddToDatabase(chatMessageImpl, true);
                                } else {
                                    NLog.e("addParticipants FAILED roomId: " + _id);
                                    setMessageTransferStatus(chatMessageImpl.getId(), ChatMessage.ChatMessageTransferState.TRANSFER_FAILED);
                                }
                            }
                        });
                }
            });
    }

    private void fireOnChatMessageDatabaseUpdateFailed(String msgId) {
        if (_chatRoomListener != null)
            _chatRoomListener.onChatMessageDatabaseUpdateFailed(msgId);
    }

    /**
     * The content type stays null for text messages. The message is passed to the service and,
     * when asked, written to the database on the calling thread.
     */
    private void sendMessageToServerAndAddToDatabase(ChatMessageImpl chatMessageImpl, boolean addMessageIntoDatabase) {
        NLog.v("sendMessageToServerAndAddToDatabase "+chatMessageImpl);
        String contentType = null;
        ChatMessage.FileContentType fileContentType = chatMessageImpl.getFileContentType();
        if (fileContentType != null) {
            contentType = fileContentType.name();
        }
        ((ChatServiceImpl) ChatServiceFactory.getChatService()).sendChatMessage(_isGroupChat, _id, chatMessageImpl.getId(),
            chatMessageImpl.getMessage(), chatMessageImpl.getChatMessageType().name(), contentType, LoginService.getMyUcId());

        if (addMessageIntoDatabase) {
            addChatMessageIntoDatabase(chatMessageImpl);
        }
    }

    private void addChatMessageIntoDatabase(ChatMessageImpl chatMessageImpl) {
        String contentType = null;
        ChatMessage.FileContentType fileContentType = chatMessageImpl.getFileContentType();
        if (fileContentType != null) {
            contentType = fileContentType.name();
        }

        // The read flag is stored as true only for READ, so UNREAD and SETTING_TO_READ are both
        // saved as unread.
        ChatMessageData data = new ChatMessageData(
            _id,
            chatMessageImpl.getSender().getId(),
            chatMessageImpl.getMessage(),
            chatMessageImpl.getId(),
            chatMessageImpl.getChatMessageType().name(),
            chatMessageImpl.getDate(),
            contentType,
            chatMessageImpl.getThumbnailFilePath(),
            chatMessageImpl.getOrigianlFilePath(),
            chatMessageImpl.getChatMessageTransferState().name(),
            chatMessageImpl.isMyMessage(),
            null,
            ChatServiceUtil.getSingleton().makeUnreadUsersStringFromChatParticipantInfo(chatMessageImpl.getUnreadUsers()),
            (chatMessageImpl.getReadState() == ChatMessageImpl.ReadState.READ) ? true : false);

        // A failed insert is reported to the listener with the message id. The message stays in
        // the in-memory list.
        if (ChatDatabaseManager.getSingleton().addChatMessage(data) == false) {
            fireOnChatMessageDatabaseUpdateFailed(chatMessageImpl.getId());
        }
    }

    @Override
    public void sendMessage(String message) {
        NLog.v("sendMessage roomId: " + _id + ", msg: " + message + ", isLoggedIn: " + LoginService.isLoggedIn());
        // Created before the thread starts so that the worker and addNewMessage share the same
        // instance, and later state updates reach the displayed message.
        final ChatMessageImpl chatMessageImpl = createNewChatMessageImpl(message, ChatMessage.ChatMessageType.text, null, null, 0, null, 0);
        new Thread(new Runnable() {
            public void run() {
                // The room check and the send run on the worker thread. The message appears
                // through addNewMessage, which only posts to the main looper, so it does not wait
                // for the network.
                if (ChatDatabaseManager.getSingleton().isExistChatRoom(_id) == false) {
                    createNewChatRoomBeforeSendMessage(chatMessageImpl);
                } else {
                    sendMessageToServerAndAddToDatabase(chatMessageImpl, true);
                }
            }
        }).start();

        addNewMessage(chatMessageImpl);
    }

    private ChatMessageImpl createNewChatMessageImpl(String message, ChatMessage.ChatMessageType type, ChatMessage.FileContentType fileContentType, String thumbnailFilePath,
        int height, String origianlFilePath, long originalFileSize) {
        // The NONE value is always replaced. A message created while logged out starts as
        // TRANSFER_FAILED and no send is attempted for it.
        ChatMessage.ChatMessageTransferState chatMessageTransferState = ChatMessage.ChatMessageTransferState.NONE;

        if (LoginService.isLoggedIn()) {
            chatMessageTransferState = ChatMessage.ChatMessageTransferState.TRANSFERRING;
        } else {
            chatMessageTransferState = ChatMessage.ChatMessageTransferState.TRANSFER_FAILED;
        }

        String id = ChatServiceUtil.getSingleton().createUniqueId();
        String senderId = LoginService.getMyUcId();
        // The date string comes from the current time via CDate.getGMT, and reSendMessage renews
        // it the same way.
        String date = CDate.getGMT(System.currentTimeMillis());

        return new ChatMessageImpl(
            id,
            true,
            type,
            chatMessageTransferState,
            senderId,
            message,
            date,
            fileContentType,
            thumbnailFilePath,
            height,
            origianlFilePath,
            originalFileSize,
            _participants, false);
    }

    @Override
    public void sendFile(final String filePath) {
        NLog.i("sendFile. path: " + filePath);
        // create message
        final ChatMessageImpl chatMessageImpl = createNewChatMessageImpl(null, ChatMessage.ChatMessageType.FILE, null, null, 0, filePath, new File(filePath).length());

        // insert view
        addNewMessage(chatMessageImpl);

        // make thumbnail
        new Thread(new Runnable() {
            public void run() {
                FileTransferUtil fileTransferUtil = new FileTransferUtil();
                ChatMessage.FileContentType fileContentType = fileTransferUtil.getContentType(filePath);
                FileTransferUtil.ThumbnailInfo thumbnailInfo = fileTransferUtil.createThumbnail(fileContentType, filePath);
                // Thumbnail creation may yield null, in which case the message keeps no thumbnail
                // path and a height of 0.
                setFileInfo(fileContentType, thumbnailInfo);
                // The upload starts only after the file info is set, because processSendFile reads
                // the thumbnail path and content type from the message.
                processSendFile(chatMessageImpl);
            }

            private void setFileInfo(ChatMessage.FileContentType fileContentType, FileTransferUtil.ThumbnailInfo thumbnailInfo) {
                if (thumbnailInfo == null) {
                    chatMessageImpl.setFileInfo(fileContentType, null, 0);
                } else {
                    chatMessageImpl.setFileInfo(fileContentType, thumbnailInfo.path, thumbnailInfo.height);
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireOnChatMessagesUpdated();
                    }
                });
            }

        }).start();
    }

    private void processSendFile(final ChatMessageImpl chatMessageImpl) {
        // upload thumbnail and original file
        FileTransferManager fileTransferManager = new FileTransferManager();
        // Both success and failure are handled through the listener. Failure only marks the
        // message TRANSFER_FAILED.
        fileTransferManager.upload(chatMessageImpl.getThumbnailFilePath(), chatMessageImpl.getOrigianlFilePath(), chatMessageImpl.getFileContentType(),
            new FileTransferManager.FileTransferManagerUploadListener() {
                @Override
                public void onUploadSucceed(String thumbnailUrl, String originalUrl) {
                    NLog.i("processSendFile::onUploadSucceed. thumbnailUrl: " + thumbnailUrl + ", originalUrl: " + originalUrl);

                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Thumbnail URL and height are written only for a non-empty URL, while the
                        // original URL and size are always written. An example body is
                        // {"thumbnailUrl":"…","thumbnailHeight":120,"originalUrl":"…","originalFileSize":2048}.
                        if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
                            jsonObject.put(KEY_THUMBNAIL, thumbnailUrl);
                            jsonObject.put(KEY_THUMBNAIL_HEIGHT, chatMessageImpl.getThumbnailHeight());
                        }
                        jsonObject.put(KEY_ORIGINAL, originalUrl);
                        jsonObject.put(KEY_ORIGINAL_FILE_SIZE, chatMessageImpl.getOrigianlFileSize());
                        chatMessageImpl.setMessage(jsonObject.toString());

                        if (ChatDatabaseManager.getSingleton().isExistChatRoom(_id) == false) {
                            createNewChatRoomBeforeSendMessage(chatMessageImpl);
                        } else {
                            // The database insert is requested here even when this upload comes
                            // from reSendMessage.
                            sendMessageToServerAndAddToDatabase(chatMessageImpl, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        NLog.e(e.toString());
                        setMessageTransferStatus(chatMessageImpl.getId(), ChatMessage.ChatMessageTransferState.TRANSFER_FAILED);
                    }
                }

                @Override
                public void onUploadFailed() {
                    setMessageTransferStatus(chatMessageImpl.getId(), ChatMessage.ChatMessageTransferState.TRANSFER_FAILED);
                }
            });
    }

    @Override
    public void reSendMessage(ChatMessage message) {
        // When logged out the message keeps its current state and date, so a failed message stays
        // failed.
        if (LoginService.isLoggedIn() == false) {
            NLog.w("reSendMessage. NOT logged in" + message);
            return;
        }
        NLog.i("reSendMessage. " + message);

        ((ChatMessageImpl) message).setDate(CDate.getGMT(System.currentTimeMillis()));

        setMessageTransferStatus(message.getId(), ChatMessage.ChatMessageTransferState.TRANSFERRING);

        if (message.getChatMessageType() == ChatMessage.ChatMessageType.text) {
            if (ChatDatabaseManager.getSingleton().isExistChatRoom(_id) == false) {
                createNewChatRoomBeforeSendMessage((ChatMessageImpl) message);
            } else {
                // Passes false so a text resend does not insert a database row, unlike the first
                // send.
                sendMessageToServerAndAddToDatabase((ChatMessageImpl) message, false);
            }
        } else if (message.getChatMessageType() == ChatMessage.ChatMessageType.FILE) {
            // File messages always upload both files again, using the paths already stored on the
            // message.
            processSendFile((ChatMessageImpl) message);
        } else {
            NLog.e("Check here a;lsiejfasldkjf");
        }

        // Posted after the TRANSFERRING update, so on the main looper the state change is applied
        // before this re-sort and notification.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public synchronized void run() {
                fireOnChatMessageUpdatedAndSort();
            }
        });
    }

    @Override
    public void deleteMessage(final ChatMessage message) {
        // The server delete runs on a worker thread. The local removal is then posted to the main
        // looper whatever the server call does.
        new Thread(new Runnable() {
            public void run() {
                NLog.i("deleteMessage. " + message);
                ((ChatServiceImpl) ChatServiceFactory.getChatService()).deleteChatMessage(_id, _isGroupChat, message.getId());

                processDeleteChatMessage(message);
            }

            private void processDeleteChatMessage(final ChatMessage message) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public synchronized void run() {
                        _chatMessages.remove(message);
                        _duplicateMessageChecker.remove(message.getId());
                        NLog.i("deleteMessage id: " + message.getId() + ", msg: " + message.getMessage());
                        fireOnChatMessagesUpdated();
                    }
                });
            }
        }).start();
    }

    @Override
    public void addParticipants(List<String> participants, final AddParticipantsResult addParticipantsResult) {
        // For a single chat only an error is logged, and addParticipantsResult is never called.
        if (_isGroupChat == false) {
            NLog.e("You can NOT adding a participant in single chat room. Create a new Group Chat Room");
        } else {
            ((ChatServiceImpl) ChatServiceFactory.getChatService()).addParticipants(_id, participants, new ChatServiceImpl.ChatServiceApiListener() {
                @Override
                public void onResult(ChatServiceResult result) {
                    if (addParticipantsResult != null) {
                        addParticipantsResult.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Replaces the list reference rather than copying it, and notifies the listener on the calling
     * thread without posting.
     */
    public void setParticipants(ArrayList<ChatParticipantInfo> participants) {
        NLog.v("setParticipants. participants: " + participants);
        this._participants = participants;

        if (_chatRoomListener != null) {
            _chatRoomListener.onParticipantsChanged();
        }
    }

    @Override
    public List<ChatParticipantInfo> getParticipants() {
        return _participants;
    }

    @Override
    public void exitChat() {
        NLog.i("exitChat. id: " + _id);
        ((ChatServiceImpl) ChatServiceFactory.getChatService()).exitChat(_id, _isGroupChat, new ChatServiceImpl.ChatServiceApiListener() {
            @Override
            public void onResult(final ChatServiceResult result) {
                if (_chatRoomListener != null)
                    _chatRoomListener.onExitRoom(result);
            }
        });

    }

    @Override
    synchronized public ArrayList<ChatMessage> getMessages() {
        NLog.v("getMessages. size: " + _chatMessages.size());
        return _chatMessages;
    }

    @Override
    synchronized public void getMoreMessages(GetMoreMessagesResult result) {
        // Uses the in-memory count as the database offset, so messages added to the list by other
        // paths also move the offset forward.
        getChatMessagesFromDatabase(_chatMessages.size(), COUNT_FOR_EACH_GET_MESSAGE, result);
    }

    /**
     * Posted so the change happens on the main thread. An unknown id only logs, and the listener
     * is not notified.
     */
    public void setMessageTransferStatus(final String msgId, final ChatMessage.ChatMessageTransferState state) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NLog.v("setMessageTransferStatus. msgId: " + msgId + ", state: " + state);
                ChatMessageImpl chatMessage = getChatMessage(msgId);
                if (chatMessage != null) {
                    chatMessage.setChatMessageTransferState(state);
                    fireOnChatMessagesUpdated();
                }
            }
        });

    }

    public void setMessageDateTimeAndTransferState(final String msgId, final String dateTime, final ChatMessage.ChatMessageTransferState state) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NLog.v("setMessageDateTimeAndTransferState. msgId: " + msgId + ", dateTime: " + dateTime + ", state: " + state);
                ChatMessageImpl chatMessage = getChatMessage(msgId);
                if (chatMessage != null) {
                    chatMessage.setChatMessageTransferState(state);
                    chatMessage.setDate(dateTime);
                    // Re-sorts because the date changed, unlike setMessageTransferStatus, which
                    // only notifies.
                    fireOnChatMessageUpdatedAndSort();
                }
            }
        });
    }

    /**
     * Linear scan that returns the first message with a matching id, cast to ChatMessageImpl, or
     * null after logging an error.
     */
    synchronized private ChatMessageImpl getChatMessage(String msgId) {
        Iterator<ChatMessage> iter = _chatMessages.iterator();
        while (iter.hasNext()) {
            ChatMessage message = iter.next();
            if (message.getId().equals(msgId)) {
                return (ChatMessageImpl) message;
            }
        }

        NLog.e("Message is not exist. msgId: " + msgId);
        return null;
    }

    /**
     * Meant for applying a subject that is already decided. The field changes and the listener is
     * told on the calling thread.
     */
    public void updateSubject(String subject) {
        NLog.v("fire updateSubject: " + _id + ", " + subject);

        _subject = subject;

        if (_chatRoomListener != null) {
            _chatRoomListener.onSubjectChanged();
        }
    }

    @Override
    public void sendMessageReadStateToRead(ChatMessage message) {
        ChatMessageImpl messageImpl = (ChatMessageImpl) message;
        // Only others' UNREAD messages are sent. Moving to SETTING_TO_READ first stops repeated
        // calls from sending again before updateReadState marks the message READ.
        if (!messageImpl.isMyMessage() && messageImpl.getReadState() == ChatMessageImpl.ReadState.UNREAD) {
            messageImpl.setReadState(ChatMessageImpl.ReadState.SETTING_TO_READ);
            ((ChatServiceImpl) ChatServiceFactory.getChatService()).sendMessageReadStateToRead(_id, _isGroupChat, messageImpl.getId());
        }
    }

    public void updateReadState(final String messageId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NLog.v("updateReadState. msgId: " + messageId);
                ChatMessageImpl chatMessage = getChatMessage(messageId);
                if (chatMessage != null) {
                    chatMessage.setReadState(ChatMessageImpl.ReadState.READ);
                    fireOnChatMessagesUpdated();
                }
            }
        });
    }

    public void setUnreadUsersOnMessage(final String messageId, final List<String> unreadRecipientList) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NLog.v("setUnreadUsersOnMessage. msgId: " + messageId);
                ChatMessageImpl chatMessage = getChatMessage(messageId);
                if (chatMessage != null) {
                    chatMessage.setUnreadUsers(unreadRecipientList);
                    fireOnChatMessagesUpdated();
                }
            }
        });
    }

    @Override
    public int getUnreadMessageCount() {
        // Counted by the database, so it can include messages not yet loaded into the list.
        return ChatDatabaseManager.getSingleton().getUnreadMessageCount(_id);
    }

    /**
     * Walks the list in its current order and returns the first message not READ, which includes
     * SETTING_TO_READ. It returns null if every message is READ.
     */
    @Override
    public ChatMessage getFirstUnreadMessage() {
        for (ChatMessage each : _chatMessages) {
            if (((ChatMessageImpl) each).getReadState() != ChatMessageImpl.ReadState.READ) {
                return each;
            }
        }

        return null;
    }

    /**
     * Orders messages by ascending getDate() through compareTo, so smaller dates come first.
     */
    private class dateDescCompare implements Comparator<ChatMessage> {

        @Override
        public int compare(ChatMessage lhs, ChatMessage rhs) {
            return lhs.getDate().compareTo(rhs.getDate());
        }

    }
}
