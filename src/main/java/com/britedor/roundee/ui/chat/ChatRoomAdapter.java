/*
 * Binds a list of chat messages to recycled row views, choosing for each row a date divider, an
 * info line for join/leave entries, or a chat bubble with a side label, a sender badge and, for
 * files, a thumbnail with a transfer-state icon. getView reuses a ViewHolder per row, resets it in
 * clearView, then fills it in displayView by comparing each message with the one before it to
 * decide on date lines and sender grouping. Taps and long presses on a bubble or resend label
 * record the chosen message in _selectMsg, which the dialogs opened afterwards read when the user
 * picks an option. Download callbacks and dialog actions report back through RoomAdapterListener
 * so the owner can refresh the list, and remove() releases the thumbnail cache.
 */
package com.britedor.roundee.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.chat.service.ChatParticipantInfo;
import com.britedor.roundee.chat.service.ChatRoom;
import com.britedor.roundee.chat.service.ChatServiceResult;
import com.britedor.roundee.ui.dialog.CDialog;
import com.britedor.roundee.ui.dialog.NoticeDialog;
import com.britedor.roundee.ui.dialog.SelectDialog;
import com.britedor.roundee.util.CDate;
import com.britedor.roundee.util.ThumbCache;
import com.britedor.roundee.util.content.CIntent;
import com.britedor.roundee.util.content.Clipboard;
import com.britedor.roundee.util.io.CFile;
import com.britedor.roundee.util.lang.CString;
import com.britedor.roundee.util.text.CSpannableStringBuilder;
import com.britedor.roundee.util.type.MediaType;
import com.britedor.roundee.util.type.PathType;
import com.britedor.roundee.util.view.CView;
import com.britedor.roundee.util.view.CViewGroup;
import com.britedor.roundee.util.widget.CTextView;

import java.io.File;
import java.util.List;

/**
 * Acts as its own click and long-click listener for every bubble and resend label, and finds which
 * message was touched from the Integer position stored in the view's tag.
 */
public class ChatRoomAdapter extends ArrayAdapter<ChatMessage> implements View.OnClickListener, View.OnLongClickListener {

    private Context _context;
    private ChatRoom _chatRoom;
    /**
     * Rotation animation loaded once in the constructor and started on the state label of any file
     * still transferring.
     */
    private Animation _animRotate;
    /**
     * Thumbnail loader shared by all rows; remove() sets it to null.
     */
    private ThumbCache _thumbCache;
    /**
     * Message most recently tapped or long-pressed; dialog callbacks read this field when an
     * option is picked, so a later tap on another row changes what they act on.
     */
    private ChatMessage _selectMsg;
    /**
     * May be null; every notification goes through a wrapper that checks it first.
     */
    private RoomAdapterListener _adapterListener;

    /**
     * Callbacks the adapter fires so its owner can refresh the list or react after a file is saved
     * or text is copied.
     */
    public interface RoomAdapterListener {
        void onUpdateView();

        void onSavedFile();

        void onCopyToClipboard();
    }

    /**
     * Used for original-file downloads: the list is refreshed whatever the result, and onSavedFile
     * fires only when the result is SUCCEED.
     */
    private ChatMessage.DownloadResult _fileDownload =  new ChatMessage.DownloadResult() {
        public void onResult(ChatServiceResult result, File file) {
            onUpdateView();
            if (result != null && result == ChatServiceResult.SUCCEED)
                onSavedFile();
        }
    };

    /**
     * Used for thumbnail downloads; any result, including failure, only triggers a refresh so the
     * row can be bound again with the new thumbnail path.
     */
    private ChatMessage.DownloadResult _thumbDownload =  new ChatMessage.DownloadResult() {
        public void onResult(ChatServiceResult result, File file) {
            onUpdateView();
        }
    };

    /**
     * Null-safe relays to the listener, shared by the download callbacks, clickThumb, setThumb and
     * the copy action.
     */
    private void onUpdateView() {
        if (_adapterListener != null)
            _adapterListener.onUpdateView();
    }

    private void onSavedFile() {
        if (_adapterListener != null)
            _adapterListener.onSavedFile();
    }

    private void onCopyToClipboard() {
        if (_adapterListener != null)
            _adapterListener.onCopyToClipboard();
    }

    /**
     * Passes 0 as the layout resource to ArrayAdapter because getView inflates chat_room_item
     * itself; the list given here is the one getItem and getCount read.
     */
    public ChatRoomAdapter(Context context, ChatRoom chatRoom, List<ChatMessage> aChatMsg, RoomAdapterListener adapterListener) {
        super(context, 0, aChatMsg);
        _context = context;
        _chatRoom = chatRoom;
        _animRotate =  AnimationUtils.loadAnimation(_context, R.anim.a_rotate);
        _thumbCache = new ThumbCache(_context, 40, 215f, 250f);
        _adapterListener = adapterListener;
    }

    /**
     * Inflates and caches the row's views only when no recycled view is given, and in either case
     * clears the row before binding, because a recycled row still holds the previous message's
     * text, tags, listeners and visibility.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;

        // A new row: look up every child once and keep them in a ViewHolder stored in the row's
        // tag.
        if (view == null) {

            LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.chat_room_item, parent, false);

            holder = new ViewHolder();

            holder._dateLayer = (TextView) view.findViewById(R.id.cm_date_layer);
            holder._infoLayer = (TextView) view.findViewById(R.id.cm_info_layer);
            holder._chatLayer = (RelativeLayout) view.findViewById(R.id.cm_chat_layer);
            holder._otherView = (TextView) view.findViewById(R.id.cm_other_view);
            holder._otherName = (TextView) view.findViewById(R.id.cm_other_name);
            holder._chatBack = (RelativeLayout) view.findViewById(R.id.cm_chat_back);
            holder._chatView = (ImageView) view.findViewById(R.id.cm_chat_view);
            holder._chatText = (TextView) view.findViewById(R.id.cm_chat_text);
            holder._chatSideL = (TextView) view.findViewById(R.id.cm_chat_side_l);
            holder._chatSideR = (TextView) view.findViewById(R.id.cm_chat_side_r);

            // Listeners are attached only at inflation; recycled rows keep them, and the message a
            // tap refers to comes from the tag set during binding.
            holder._chatBack.setOnClickListener(this);
            holder._chatBack.setOnLongClickListener(this);

            view.setTag(holder);
        }
        else
            holder = (ViewHolder) view.getTag();

        // Order matters: displayView only turns parts on and sets tags, so without clearView
        // first, parts from an earlier message would stay visible.
        clearView(view, holder);
        displayView(view, holder, position);

        return view;
    }

    /**
     * Returns null when the view has no Integer tag, which clearView ensures for rows that are not
     * text or file bubbles.
     */
    private ChatMessage getSelectMsg(View view) {
        return (view.getTag() instanceof Integer) ? getChatMsg(((Integer) view.getTag()).intValue()) : null;
    }

    /**
     * Range-checked so callers can ask for position - 1 on the first row and get null instead of
     * an exception.
     */
    private ChatMessage getChatMsg(int position) {
        return (position > -1 && position < getCount()) ? getItem(position) : null;
    }

    /**
     * Restores every part displayView may change: top padding back to 5, all layers hidden, tags
     * and texts cleared, the side label's click listener and the state label's animation removed.
     */
    private void clearView(View view, ViewHolder holder) {

        if (view != null && holder != null) {

            CView.setPadding(_context, view, 0f, 5f, 0f ,0f);

            CView.setVisibility(holder._dateLayer, View.GONE);
            CView.setVisibility(holder._infoLayer, View.GONE);
            CView.setVisibility(holder._chatLayer, View.GONE);
            CView.setVisibility(holder._otherView, View.GONE);
            CView.setVisibility(holder._otherName, View.GONE);

            holder._chatBack.setTag(null);

            holder._chatView.setImageDrawable(null);
            CView.setBackground(holder._chatView, null);
            CView.setVisibility(holder._chatView, View.GONE);

            holder._chatText.setTag(null);
            CTextView.setText(holder._chatText, null);
            CView.setBackground(holder._chatText, null);
            CView.clearAnimation(holder._chatText);
            CView.setAlign(holder._chatText, CView.AlignType.PARENT_CENTER_FALSE);

            holder._chatSideL.setTag(null);
            CTextView.setText(holder._chatSideL, null);
            holder._chatSideL.setOnClickListener(null);
            CView.setBackground(holder._chatSideL, null);
            CView.setVisibility(holder._chatSideL, View.GONE);

            CTextView.setText(holder._chatSideR, null);
            CView.setVisibility(holder._chatSideR, View.GONE);
        }
    }

    /**
     * Compares the message at position with the one before it: a new day shows the date line, a
     * different sender adds 15 top padding and, for other people's messages, the avatar and name.
     */
    private void displayView(View view, ViewHolder holder, int position) {

        // On the first row preMsg is null, so isChangeDay and isDiffSender both return true and
        // the first message always gets a date line and the larger top gap.
        ChatMessage preMsg = getChatMsg(position - 1);
        ChatMessage curMsg = getChatMsg(position);

        if (view != null && holder != null && curMsg != null) {

            CDate preDate = getDate(preMsg);
            CDate curDate = getDate(curMsg);

            // For example, if the previous message was sent late one evening and this one early
            // the next morning, their day strings differ and the divider shows this message's
            // date.
            if (isChangeDay(preDate, curDate)) {
                holder._dateLayer.setText(CDate.dateTime(_context, curDate, CDate.DateType.DATE_LINE));
                holder._dateLayer.setVisibility(View.VISIBLE);
            }

            boolean isDiffSender = isDiffSender(preMsg, curMsg);

            if (isDiffSender)
                CView.setPadding(_context, view, 0f, 15f, 0f ,0f);

            ChatMessage.ChatMessageType msgType = curMsg.getChatMessageType();

            if (msgType != null) {

                switch (msgType) {

                    case text :
                    case FILE : {

                        holder._chatLayer.setVisibility(View.VISIBLE);

                        // The position tag is how onClick and onLongClick later find this message
                        // from the bubble.
                        holder._chatBack.setTag(Integer.valueOf(position));

                        boolean isMyMsg = curMsg.isMyMessage();

                        // Other people's bubbles sit on the left with the incoming bubble
                        // background and carry only the time on the right side label; file bubbles
                        // drop the background and padding so the thumbnail fills them.
                        if (isMyMsg == false) {

                            // The avatar and name appear only on the first bubble of a run from
                            // the same sender.
                            if (isDiffSender)
                                setOtherView(holder, curMsg);

                            CView.setAlign(holder._chatBack, CView.AlignType.PARENT_LEFT);

                            if (msgType == ChatMessage.ChatMessageType.text) {
                                holder._chatBack.setBackgroundResource(R.drawable.common_chat_bubble_you);
                                CView.setPadding(_context, holder._chatBack, 12f, 4f, 4f, 4f);
                                CViewGroup.setMargins(_context, holder._chatBack, 55f, 70f);
                            }
                            else {
                                holder._chatBack.setBackgroundResource(0);
                                CView.setPadding(_context, holder._chatBack, 0f, 0f, 0f, 0f);
                                CViewGroup.setMargins(_context, holder._chatBack, 63f, 70f);
                            }

                            // Passes -1 for the unread count and position, so the right label
                            // shows only the time.
                            setSide(holder._chatSideR, false, isMyMsg, -1, curDate, -1);
                        }
                        else {

                            CView.setAlign(holder._chatBack, CView.AlignType.PARENT_RIGHT);

                            if (msgType == ChatMessage.ChatMessageType.text) {
                                holder._chatBack.setBackgroundResource(R.drawable.common_chat_bubble_me);
                                CView.setPadding(_context, holder._chatBack, 4f, 4f, 12f, 4f);
                                CViewGroup.setMargins(_context, holder._chatBack, 120f, 7f);
                            }
                            else {
                                holder._chatBack.setBackgroundResource(0);
                                CView.setPadding(_context, holder._chatBack, 0f, 0f, 0f, 0f);
                                CViewGroup.setMargins(_context, holder._chatBack, 120f, 15f);
                            }

                            // Only the user's own failed messages get the resend button on the
                            // left label, with the row position as its tag; all others show the
                            // time there.
                            if (curMsg.getChatMessageTransferState() == ChatMessage.ChatMessageTransferState.TRANSFER_FAILED)
                                setSide(holder._chatSideL, true, isMyMsg, -1, curDate, position);
                            else
                                setSide(holder._chatSideL, false, isMyMsg, -1, curDate, -1);
                        }

                        // Text bubbles show the message text; file bubbles show the thumbnail and
                        // reuse the text view, centred over it, as the transfer-state icon.
                        if (msgType == ChatMessage.ChatMessageType.text)
                            holder._chatText.setText(curMsg.getMessage());
                        else if (msgType == ChatMessage.ChatMessageType.FILE) {
                            holder._chatView.setVisibility(View.VISIBLE);
                            CView.setAlign(holder._chatText, CView.AlignType.PARENT_CENTER_TRUE);
                            setThumb(holder._chatView, curMsg);
                            setState(holder._chatText, curMsg);
                        }

                        break;
                    }
                    // Join and leave entries use only the centred info line, have no tag on the
                    // bubble and so cannot be tapped.
                    case PARTICIPANT_INOUT : {
                        holder._infoLayer.setVisibility(View.VISIBLE);
                        holder._infoLayer.setText(curMsg.getMessage());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Decodes the thumbnail at the message's thumbnail path into the bubble, starting a thumbnail
     * download first when another user's transferred file has no local thumbnail path yet.
     */
    private void setThumb(ImageView view, ChatMessage chatMsg) {

        if (view != null && chatMsg != null) {

            ChatMessage.ChatMessageTransferState transState = chatMsg.getChatMessageTransferState();
            MediaType mediaType = Chat.mediaType(chatMsg.getFileContentType());
            String thumbPath = chatMsg.getThumbnailFilePath();

            NLog.d("transState = " + transState + ", mediaType = " + mediaType + ", thumbPath = " + thumbPath);

            // The download callback refreshes the list, so the row is bound again and picks up the
            // thumbnail path once it is set.
            if (chatMsg.isMyMessage() == false && transState == ChatMessage.ChatMessageTransferState.TRANSFERRED && CString.isEmpty(thumbPath)) {
                chatMsg.downloadThumbnail(_thumbDownload);
                onUpdateView();
            }

            _thumbCache.decodeShow(view, mediaType, PathType.FILE_PATH, thumbPath);
        }
    }

    /**
     * Sets the state label's background and, while transferring, its rotation, according to the
     * message's transfer state; returns early for any state TransState.isIgnore flags.
     */
    private void setState(View view, ChatMessage chatMsg) {

        if (view != null && chatMsg != null) {

            ChatMessage.ChatMessageTransferState transState = chatMsg.getChatMessageTransferState();

            if (TransState.isIgnore(transState))
                return;

            switch (transState) {

                case TRANSFERRING :
                    view.startAnimation(_animRotate);
                    view.setBackgroundResource(R.drawable.loaderbar_1);
                    break;

                case TRANSFERRED :

                    if (Chat.mediaType(chatMsg.getFileContentType()) == MediaType.IMAGE)
                        view.setBackgroundResource(0);
                    else {

                        // For a transferred file that is not an image, CFile.length of the
                        // original path decides the icon: below 1 shows the default video image,
                        // otherwise the play icon.
                        if (CFile.length(chatMsg.getOrigianlFilePath()) < 1) // 다운로드 필요
                            view.setBackgroundResource(R.drawable.video_default);
                        else
                            view.setBackgroundResource(R.drawable.play_icon);
                    }

                    break;

                case TRANSFER_FAILED :
                    view.setBackgroundResource(R.drawable.fail_icon);
                    break;
                default :
                    break;
            }
        }
    }

    /**
     * Fills a side label either as a resend button for a failed message or as the send time,
     * optionally with an unread count above it.
     */
    private void setSide(TextView view, boolean isFail, boolean isMyMsg, int unread, CDate curDate, int position) {

        if (view != null) {

            if (isFail) {
                view.setBackgroundResource(R.drawable.d_resend);
                view.setOnClickListener(this);
                // The row position is stored so onClick can find which failed message the button
                // belongs to.
                view.setTag(Integer.valueOf(position));
            }
            else {

                SpannableStringBuilder sb = new SpannableStringBuilder();

                // The count is shown only on the user's own messages and only when above zero, in
                // its own coloured span followed by a line break so the time sits underneath.
                if (isMyMsg && unread > 0) {
                    CSpannableStringBuilder.setSpan(sb, Integer.toString(unread), 0xFF5186AC);
                    sb.append("\n");
                }

                sb.append(CDate.dateTime(_context, curDate, CDate.DateType.ONLY_TIME));

                view.setText(sb);
            }

            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null for a null message so the comparisons below treat a missing neighbour as a
     * change.
     */
    private CDate getDate(ChatMessage chatMsg) {
        return chatMsg != null ? new CDate(chatMsg.getDate()) : null;
    }

    /**
     * Compares the two dates as TILL_DAY strings from CDate, so only the day part matters and
     * times within the same day are equal.
     */
    private boolean isChangeDay(CDate preDate, CDate curDate) {

        if (preDate != null && curDate != null) {

            String preValue = CDate.dateTime(_context, preDate, CDate.DateType.TILL_DAY);
            String curValue = CDate.dateTime(_context, curDate, CDate.DateType.TILL_DAY);

            if (preValue != null && preValue.equals(curValue))
                return false;
        }

        // Reached when either date is null or the day strings differ, which shows the date line.
        return true;
    }

    /**
     * Returns true unless both messages exist and their senders' ids match; a missing sender or id
     * on either side also counts as a different sender.
     */
    private boolean isDiffSender(ChatMessage preMsg, ChatMessage curMsg) {

        if (preMsg != null && curMsg != null) {

            ChatMessage.ChatMessageType preType = preMsg.getChatMessageType();
            ChatMessage.ChatMessageType curType = curMsg.getChatMessageType();

            // A normal message right after a join or leave entry always starts a new group, even
            // from the same sender.
            if (preType == ChatMessage.ChatMessageType.PARTICIPANT_INOUT && curType != ChatMessage.ChatMessageType.PARTICIPANT_INOUT)
                return true;
            else {

                ChatParticipantInfo preSender = preMsg.getSender();
                ChatParticipantInfo curSender = curMsg.getSender();

                if (preSender != null && curSender != null) {

                    String preId = preSender.getId();
                    String curId = curSender.getId();

                    if (preId != null && preId.equals(curId))
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds the avatar text from the first name, else the family name, else the id, each
     * shortened through CString.subString with 2, and the full name from family name then first
     * name with no separator, falling back to the id.
     */
    private void setOtherView(ViewHolder holder, ChatMessage chatMsg) {

        if (holder != null && chatMsg != null) {

            ChatParticipantInfo info = chatMsg.getSender();

            if (info != null) {

                String first = info.getFirstName();
                String famlily = info.getFamiliyName();
                String id = info.getId();
                String name;

                if (CString.isExist(first))
                    name = CString.subString(first, 2);
                else if (CString.isExist(famlily))
                    name = CString.subString(famlily, 2);
                else
                    name = CString.subString(id, 2);

                // For example, family name A and first name B give the label AB; with neither, the
                // label is the id.
                StringBuilder fullName = new StringBuilder();

                if (CString.isExist(famlily))
                    fullName.append(famlily);

                if (CString.isExist(first))
                    fullName.append(first);

                if (fullName.length() < 1)
                    fullName.append(id);

                // The avatar background comes from the sender's place in the room's participant
                // list, so the same sender keeps the same image across rows.
                holder._otherView.setBackgroundResource(getProfileImage(_chatRoom, info.getId()));
                holder._otherView.setText(name);
                holder._otherView.setVisibility(View.VISIBLE);

                holder._otherName.setText(fullName);
                holder._otherName.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks a profile image by the index of the participant whose id matches, wrapping around the
     * image array with a modulo; an unknown sender, null room or null list falls back to the first
     * image.
     */
    private int getProfileImage(ChatRoom chatRoom, String senderId) {

        if (chatRoom != null && senderId != null) {

            List<ChatParticipantInfo> infoList = chatRoom.getParticipants();

            if (infoList != null) {

                int size = infoList.size();

                for (int ii = 0; ii < size; ii++) {

                    ChatParticipantInfo info = infoList.get(ii);

                    // For example, if the array held 5 images, the participant at index 7 would
                    // get image 2.
                    if (senderId.equals(info.getId()))
                        return ResImage.PROFILE[ii % ResImage.PROFILE.length];
                }
            }
        }

        return ResImage.PROFILE[0];
    }

    /**
     * Releases the thumbnail cache and drops the reference so later calls do nothing; setThumb
     * uses the cache without a check, so rows should not be bound after this.
     */
    public void remove() {

        if (_thumbCache != null) {
            _thumbCache.remove();
            _thumbCache = null;
        }
    }

    /**
     * A tap on a bubble opens or downloads its file, and a tap on the left side label, which is
     * only clickable on a failed message, asks whether to delete or resend.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cm_chat_back :  // Thumb or Text
                _selectMsg = getSelectMsg(v);
                clickThumb(_selectMsg);
                break;

            case R.id.cm_chat_side_l : // Resend Button
                _selectMsg = getSelectMsg(v);
                popupResend();
                break;
        }
    }

    /**
     * Returning true consumes the long press, so the normal click on the same bubble does not also
     * fire.
     */
    public boolean onLongClick(View v) {

        switch (v.getId()) {
            case R.id.cm_chat_back :  // Thumb or Text
                _selectMsg = getSelectMsg(v);
                LongClick(_selectMsg);
                break;
        }

        return true;
    }

    /**
     * Does nothing for text, for states TransState.isIgnore flags and while a transfer is still in
     * progress; otherwise either starts the downloads the file still needs or opens it.
     */
    private void clickThumb(ChatMessage chatMsg) {

        if (chatMsg != null) {

            ChatMessage.ChatMessageType msgType = chatMsg.getChatMessageType();
            ChatMessage.ChatMessageTransferState transState = chatMsg.getChatMessageTransferState();

            NLog.d("msgType = " + msgType + ", transState = " + transState);

            if (msgType == ChatMessage.ChatMessageType.FILE && TransState.isIgnore(transState) == false && transState != ChatMessage.ChatMessageTransferState.TRANSFERRING) {

                boolean isDownload = false;

                String filePath = chatMsg.getOrigianlFilePath();
                String thumbPath = chatMsg.getThumbnailFilePath();

                // Only other people's files can need downloading; for the user's own messages the
                // stored original path is opened directly.
                if (chatMsg.isMyMessage() == false) {

                    // Thumbnail and original file are checked separately, so one tap may start
                    // both downloads.
                    if (CString.isEmpty(thumbPath)) {
                        isDownload = true;
                        chatMsg.downloadThumbnail(_thumbDownload);
                    }

                    if (CString.isEmpty(filePath)) {
                        isDownload = true;
                        chatMsg.downloadOriginalFile(_fileDownload);
                    }
                }

                NLog.d("isDownload = " + isDownload + ", filePath = " + filePath + ", thumbPath = " + thumbPath);

                // When any download started, the list is only refreshed and the file is not opened
                // until a later tap finds both paths set.
                if (isDownload)
                    onUpdateView();
                else
                    CIntent.viewCallery(_context, Chat.mediaType(chatMsg.getFileContentType()), filePath);
            }
        }
    }

    /**
     * Chooses the long-press menu from message type and state: the user's own failed messages get
     * the fail variant of the text or file menu, and every other case gets the normal one.
     */
    private void LongClick(ChatMessage chatMsg) {

        if (chatMsg != null) {

            boolean isMyMsg = chatMsg.isMyMessage();
            ChatMessage.ChatMessageType msgType = chatMsg.getChatMessageType();
            ChatMessage.ChatMessageTransferState transState = chatMsg.getChatMessageTransferState();

            NLog.d("isMyMsg = " + isMyMsg + ", msgType = " + msgType + ", transState = " + transState);

            // A null type or a state TransState.isIgnore flags shows no menu.
            if (msgType == null || TransState.isIgnore(transState))
                return;

            switch (msgType) {

                case text :

                    if (isMyMsg && transState == ChatMessage.ChatMessageTransferState.TRANSFER_FAILED)
                        popupText(R.array.a_popup_text_fail);
                    else
                        popupText(R.array.a_popup_text);

                    break;

                case FILE :

                    if (isMyMsg && transState == ChatMessage.ChatMessageTransferState.TRANSFER_FAILED)
                        popupFile(R.array.a_popup_file_fail);
                    else
                        popupFile(R.array.a_popup_file);

                    break;
            }
        }
    }

    /**
     * Option 0 copies the selected message's text and notifies the listener only when the copy
     * reports success, option 1 asks to confirm deletion, option 2 resends; every pick dismisses
     * the dialog.
     */
    private void popupText(int contentId) {

        new SelectDialog().show(_context,
                                contentId,
                                null,
                                new CDialog.DialogListener() {

                                    public void onClick(Dialog dialog, int position, String value) {

                                        switch (position) {

                                            case 0 :

                                                if (_selectMsg != null && Clipboard.copy(_context, _selectMsg.getMessage() ))
                                                    onCopyToClipboard();

                                                break;

                                            case 1 :
                                                popupDelete();
                                                break;

                                            case 2 :

                                                if (_chatRoom != null && _selectMsg != null)
                                                    _chatRoom.reSendMessage(_selectMsg);

                                                break;
                                        }

                                        SelectDialog.dismiss(dialog);
                                    }
                                });
    }

    /**
     * File menu: option 0 asks to confirm deletion, option 1 resends; other positions only
     * dismiss.
     */
    private void popupFile(int contentId) {

        new SelectDialog().show(_context,
                                contentId,
                                null,
                                new CDialog.DialogListener() {

                                    public void onClick(Dialog dialog, int position, String value) {

                                        switch (position) {

                                            case 0 :
                                                popupDelete();
                                                break;

                                            case 1 :

                                                if (_chatRoom != null && _selectMsg != null)
                                                    _chatRoom.reSendMessage(_selectMsg);

                                                break;
                                        }

                                        SelectDialog.dismiss(dialog);
                                    }
                                });
    }

    /**
     * Resend prompt for a failed message: position 0 deletes it and position 1 resends it through
     * the room.
     */
    private void popupResend() {

        new NoticeDialog().show(_context,
                                 R.string.s_popup_resend,
                                 R.string.s_delete,
                                 R.string.s_resend,
                                 new CDialog.DialogListener() {

                                     public void onClick(Dialog dialog, int position, String value) {

                                         switch (position) {

                                             case 0 :

                                                 if (_chatRoom != null && _selectMsg != null)
                                                     _chatRoom.deleteMessage(_selectMsg);

                                                 break;

                                             case 1 :

                                                 if (_chatRoom != null && _selectMsg != null)
                                                     _chatRoom.reSendMessage(_selectMsg);

                                                 break;
                                         }

                                         NoticeDialog.dismiss(dialog);
                                     }
                                 });
    }

    /**
     * Confirmation before deleting: only position 1 deletes, so any other answer just closes the
     * dialog.
     */
    private void popupDelete() {

        new NoticeDialog().show(_context,
                                R.string.s_notice_delete,
                                R.string.s_cancel,
                                R.string.s_delete,
                                new CDialog.DialogListener() {

                                    public void onClick(Dialog dialog, int position, String value) {

                                        switch (position) {

                                            case 1 :

                                                if (_chatRoom != null && _selectMsg != null)
                                                    _chatRoom.deleteMessage(_selectMsg);

                                                break;
                                        }

                                        NoticeDialog.dismiss(dialog);
                                    }
                                });
    }

    /**
     * Holds the row's child views, looked up once at inflation and reused each time the row is
     * recycled.
     */
    private class ViewHolder {
        private TextView _dateLayer;
        private TextView _infoLayer;
        private RelativeLayout _chatLayer;
        private TextView _otherView;
        private TextView _otherName;
        private RelativeLayout _chatBack;
        private ImageView _chatView;
        private TextView _chatText;
        private TextView _chatSideL;
        private TextView _chatSideR;
    }
}
