/*
 * Binds chat-room rows to recycled list views, with each row showing a participant badge, an
 * ellipsized room name, a preview of the last message and its time. Each view's ViewHolder tag
 * stores the bound position, which the click and long-click handlers use to find the row's
 * ChatList. A tap opens that room. A long press stores the room in _selectList and opens a menu
 * whose rename and exit dialogs act on that stored room. Those dialogs clear _selectList only when
 * their confirming choice is taken. Exiting is asynchronous: progress is shown through the host's
 * ListAdapterListener, and _exitChatResult hides it again and reports failures.
 */
package com.britedor.roundee.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatList;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.chat.service.ChatParticipantInfo;
import com.britedor.roundee.chat.service.ChatServiceResult;
import com.britedor.roundee.ui.dialog.CDialog;
import com.britedor.roundee.ui.dialog.NoticeDialog;
import com.britedor.roundee.ui.dialog.RenameDialog;
import com.britedor.roundee.ui.dialog.SelectDialog;
import com.britedor.roundee.util.CDate;
import com.britedor.roundee.util.CUtil;
import com.britedor.roundee.util.lang.CString;
import com.britedor.roundee.util.type.MediaType;
import com.britedor.roundee.util.view.CDisplay;
import com.britedor.roundee.util.view.CView;
import com.britedor.roundee.util.widget.CTextView;

import java.util.List;

public class ChatListAdapter extends ArrayAdapter<ChatList> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Callbacks to the host screen for the progress indicator and for a failed room exit; both may
     * be skipped when the adapter is given a null listener.
     */
    public interface ListAdapterListener {
        void onProgressBar(boolean aIsVisible);
        void onFailedExit();
    }

    private Context         _context;
    private ListAdapterListener _adapterListener;
    private final int       _DP_260;
    /**
     * Pixel width that row room names are ellipsized to: screen width minus 170dp, so on a 1080px
     * screen where 170dp converts to 510px, names get 570px.
     */
    private final int       _NAME_WIDTH;
    /**
     * Room chosen by the last long press, shared by the menu, rename and exit dialog callbacks; it
     * stays set when a dialog is dismissed without its confirming choice.
     */
    private ChatList        _selectList;

    /**
     * Completion callback for exitChat. The progress indicator shown before the call is hidden for
     * every result, and then a null result or anything other than SUCCEED is reported to the host
     * as a failed exit.
     */
    private ChatList.ExitChatResult _exitChatResult = new ChatList.ExitChatResult() {
        @Override
        public void onResult(ChatServiceResult aResult) {
            NLog.d("result : " + aResult);
            onProgressBar(false);
            if (aResult == null) {
                onFailedExit();
                return;
            }

            switch (aResult) {
            case SUCCEED:
                break;
            default:
                onFailedExit();
                break;
            }
        }
    };

    /**
     * Forwards to the host listener, doing nothing when none was given; onProgressBar below
     * follows the same rule.
     */
    private void onFailedExit() {
        if (_adapterListener == null) {
            return;
        }
        _adapterListener.onFailedExit();
    }

    private void onProgressBar(boolean aIsVisible) {
        if (_adapterListener == null) {
            return;
        }
        _adapterListener.onProgressBar(aIsVisible);
    }

    /**
     * Pixel sizes are computed once here from the context, so later size changes are not reflected
     * in them.
     */
    public ChatListAdapter(Context aContext, List<ChatList> aChatList, ListAdapterListener aAdapterListener) {
        super(aContext, 0, aChatList);
        _context = aContext;
        _adapterListener = aAdapterListener;
        _DP_260 = CUtil.getPx(_context, 260);
        _NAME_WIDTH = CDisplay.getSize(_context)._pxW - CUtil.getPx(_context, 170);
    }

    /**
     * Cached child views of one row, kept in the row's tag so findViewById runs only on inflation;
     * _position is rewritten on every bind so click handlers resolve the row's current item.
     */
    private class ViewHolder {
        private TextView    _roomView;
        private TextView    _roomName;
        private TextView    _roomData;
        private TextView    _dateTime;
        private TextView    _unread;
        private int         _position;
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        ViewHolder viewHolder;

        // Listeners and the holder are attached only when a view is first inflated; a recycled
        // view keeps them and just gets a new _position.
        if (aConvertView == null) {
            aConvertView = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_list_item, aParent, false);
            viewHolder = new ViewHolder();
            viewHolder._roomView = (TextView) aConvertView.findViewById(R.id.cl_room_view);
            viewHolder._roomName = (TextView) aConvertView.findViewById(R.id.cl_room_name);
            viewHolder._roomData = (TextView) aConvertView.findViewById(R.id.cl_room_data);
            viewHolder._dateTime = (TextView) aConvertView.findViewById(R.id.cl_date_time);
            viewHolder._unread = (TextView) aConvertView.findViewById(R.id.cl_unread);

            aConvertView.setOnClickListener(this);
            aConvertView.setOnLongClickListener(this);
            aConvertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) aConvertView.getTag();
        }

        // Clearing first is needed because a recycled view still holds the previous row's badge,
        // texts, file icon and unread visibility, and displayView only sets what the current room
        // has.
        clearView(viewHolder);
        displayView(viewHolder, aPosition);

        return aConvertView;
    }

    /**
     * Returns null when the clicked view carries no ViewHolder tag or when its stored position is
     * no longer inside the list, for example after the list has shrunk.
     */
    private ChatList getSelectList(View aView) {
        ChatList chatList = null;
        if (aView.getTag() instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) aView.getTag();
            chatList = getChatList(viewHolder._position);
        }
        return chatList;
    }

    private ChatList getChatList(int aPosition) {
        // Bounds check, so -1 or any index at or beyond getCount() yields null instead of an
        // exception.
        return aPosition > -1 && aPosition < getCount() ? getItem(aPosition) : null;
    }

    /**
     * Resets every field that displayView or setRoomView may set, including the compound drawable
     * and its padding on the preview text, and hides the unread badge.
     */
    private void clearView(ViewHolder aViewHolder) {
        if (aViewHolder != null) {
            CView.setBackground(aViewHolder._roomView, null);
            CTextView.setText(aViewHolder._roomView, null);
            CTextView.setText(aViewHolder._roomName, null);
            CTextView.setText(aViewHolder._roomData, null);
            CTextView.clearCompoundDrawables(aViewHolder._roomData);
            CTextView.setCompoundDrawablePadding(aViewHolder._roomData, 0);
            CTextView.setText(aViewHolder._dateTime, null);
            CTextView.setText(aViewHolder._unread, null);
            aViewHolder._unread.setVisibility(View.GONE);
        }
    }

    /**
     * Returns without binding when the position has no item, which leaves the row in the cleared
     * state.
     */
    private void displayView(ViewHolder aViewHolder, int aPosition) {
        ChatList curList = getChatList(aPosition);
        if (aViewHolder == null || curList == null) {
            return;
        }

        aViewHolder._position = aPosition;
        setRoomView(aViewHolder._roomView, curList.getParticipants(), aPosition);
        aViewHolder._roomName.setText(getRoomName(aViewHolder._roomName, curList, _NAME_WIDTH));

        ChatMessage curMsg = curList.getLastMessage();
        if (curMsg != null) {
            ChatMessage.ChatMessageType messageType = curMsg.getChatMessageType();
            if (messageType != null) {
                switch (messageType) {
                // Files are previewed by an icon and a label instead of content: an image media
                // type gets the photo icon and label, and every other file media type gets the
                // video icon and label.
                case FILE:
                    ChatMessage.FileContentType fileType = curMsg.getFileContentType();
                    if (Chat.mediaType(fileType) == MediaType.IMAGE) {
                        aViewHolder._roomData.setCompoundDrawablesWithIntrinsicBounds(R.drawable.picture_icon, 0, 0, 0);
                        aViewHolder._roomData.setCompoundDrawablePadding(CUtil.getPx(_context, 4));
                        aViewHolder._roomData.setText(_context.getString(R.string.s_photo));
                    } else {
                        aViewHolder._roomData.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_icon, 0, 0, 0);
                        aViewHolder._roomData.setCompoundDrawablePadding(CUtil.getPx(_context, 4));
                        aViewHolder._roomData.setText(_context.getString(R.string.s_video));
                    }
                    break;
                case text:
                    aViewHolder._roomData.setText(curMsg.getMessage());
                    break;
                default:
                    break;
                }

                // The time is shown only when the last message has a type; a message whose type is
                // null leaves both the preview and the time blank.
                aViewHolder._dateTime.setText(CDate.dateTime(_context, curMsg.getDate(), CDate.DateType.DATE_OR_TIME));
            }
        }

        int unreadCount = -1;
        if (unreadCount > 0) {
            String unread = Integer.toString(unreadCount);
            aViewHolder._unread.setText(unread);
            aViewHolder._unread.setVisibility(View.VISIBLE);
        }
    }

    //===== ROOM VIEW
    private void setRoomView(TextView aView, List<ChatParticipantInfo> aParticipants, int aPosition) {
        // Builds the room badge from up to four participants, using each one's first name when it
        // exists and the id otherwise. Zero participants gives a plain background; one or two use
        // length 2 for viewName; three or more use length 1 for all but the first of three.
        if (aView == null && aPosition < 0) {
            return;
        }

        // With no participants the badge has no text, and its background cycles through
        // ResImage.PROFILE by position: with five entries, position 7 gives 7 % 5 = 2, the third
        // image.
        if (aParticipants == null || aParticipants.size() < 1) {
            aView.setBackgroundResource(ResImage.PROFILE[aPosition % ResImage.PROFILE.length]);
            return;
        }

        StringBuilder nameBuilder = new StringBuilder();
        ChatParticipantInfo info = null;
        String name = null;
        // The layout depends on the count: one name alone, two names on two lines, three as one
        // name over two names separated by two spaces, and four or more as a two-by-two grid.
        switch (aParticipants.size()) {
        case 1:
            info = aParticipants.get(0);
            if (info != null) {
                boolean isAdded = true;
                name = info.getFirstName();
                if (CString.isExist(name)) {
                    isAdded = false;
                    nameBuilder.append(Chat.viewName(name, 2));
                }
                if (isAdded) {
                    nameBuilder.append(Chat.viewName(info.getId(), 2));
                }
            }
            // A single participant reuses the position-cycled backgrounds, while the larger groups
            // below each use one fixed background.
            aView.setText(nameBuilder);
            aView.setBackgroundResource(ResImage.PROFILE[aPosition % ResImage.PROFILE.length]);
            break;
        case 2:
            for (int cnt = 0; cnt < 2; cnt++) {
                info = aParticipants.get(cnt);
                if (info != null) {
                    boolean isAdded = true;
                    name = info.getFirstName();
                    if (CString.isExist(name)) {
                        isAdded = false;
                        nameBuilder.append(Chat.viewName(name, 2));
                    }
                    if (isAdded) {
                        nameBuilder.append(Chat.viewName(info.getId(), 2));
                    }
                    if (cnt == 0) {
                        nameBuilder.append("\n");
                    }
                }
            }
            aView.setText(nameBuilder);
            aView.setBackgroundResource(R.drawable.profile_f);
            break;
        case 3:
            for (int cnt = 0; cnt < 3; cnt++) {
                info = aParticipants.get(cnt);
                if (info != null) {
                    boolean isAdded = true;
                    name = info.getFirstName();
                    if (cnt == 0) {
                        if (CString.isExist(name)) {
                            isAdded = false;
                            nameBuilder.append(Chat.viewName(name, 2));
                        }
                        if (isAdded) {
                            nameBuilder.append(Chat.viewName(info.getId(), 2));
                        }
                        nameBuilder.append("\n");
                    } else if (cnt == 1 || cnt == 2) {
                        if (CString.isExist(name)) {
                            isAdded = false;
                            nameBuilder.append(Chat.viewName(name, 1));
                        }
                        if (isAdded) {
                            nameBuilder.append(Chat.viewName(info.getId(), 1));
                        }
                        if (cnt == 1) {
                            nameBuilder.append("  ");
                        }
                    }
                }
            }
            aView.setText(nameBuilder);
            aView.setBackgroundResource(R.drawable.profile_g);
            break;
        // Only the first four participants are read, and the output is "A  B\nC  D", since entries
        // 0 and 2 are followed by two spaces and entry 1 by a line break.
        default:
            for (int cnt = 0; cnt < 4; cnt++) {
                info = aParticipants.get(cnt);
                if (info != null) {
                    boolean isAdded = true;
                    name = info.getFirstName();
                    if (cnt == 0 || cnt == 2) {
                        if (CString.isExist(name)) {
                            isAdded = false;
                            nameBuilder.append(Chat.viewName(name, 1));
                        }
                        if (isAdded) {
                            nameBuilder.append(Chat.viewName(info.getId(), 1));
                        }
                        nameBuilder.append("  ");
                    } else if (cnt == 1 || cnt == 3) {
                        if (CString.isExist(name)) {
                            isAdded = false;
                            nameBuilder.append(Chat.viewName(name, 1));
                        }
                        if (isAdded) {
                            nameBuilder.append(Chat.viewName(info.getId(), 1));
                        }
                        if (cnt == 1) {
                            nameBuilder.append("\n");
                        }
                    }
                }
            }
            aView.setText(nameBuilder);
            aView.setBackgroundResource(R.drawable.profile_h);
            break;
        }
    }

    //===== ROOM NAME
    private String getRoomName(TextView aView, ChatList aList, int aWidthPx) {
        // Returns null for a missing view or room; otherwise the name is fitted to aWidthPx using
        // the paint of aView.
        if (aView == null || aList == null) {
            return null;
        }
        return RoomName.ellipsize(_context, aView, aWidthPx, aList.isGroupChat(), aList.getSubject(), aList.getParticipants());
    }

    @Override
    public void onClick(View view) {
        ChatList chatList = getSelectList(view);
        if (chatList != null) {
            // Opens the room by its id; nothing happens when the tapped row no longer resolves to
            // a room.
            Chat.startChatRoom(_context, false, null, chatList.getId(), null);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        _selectList = getSelectList(view);
        if (_selectList != null) {
            // The menu title is measured with a freshly created text view of size 15 and fitted to
            // 260dp, not with the row's own view and width.
            String name = getRoomName(CTextView.newSize(_context, 15), _selectList, _DP_260);
            popupMenu(name);
        }

        // Returning true consumes the long press, so the row's click handler does not also open
        // the room.
        return true;
    }

    private void popupMenu(String aName) {
        final SelectDialog dialog = new SelectDialog();
        dialog.show(_context, R.array.a_popup_menu, aName, new CDialog.DialogListener() {
            @Override
            public void onClick(Dialog aDialog, int aPosition, String aName) {
                // Menu choice 0 renames, pre-filling the full untruncated name; choice 1 asks to
                // confirm leaving; the menu is dismissed after any choice.
                switch (aPosition) {
                case 0:
                    if (_selectList != null) {
                        String fullName = RoomName.fullName(_context, _selectList.getSubject(), _selectList.getParticipants());
                        popupName(fullName);
                    }
                    break;
                case 1:
                    popupExit();
                    break;
                }
                SelectDialog.dismiss(aDialog);
            }
        });
    }

    private void popupName(String aName) {
        final RenameDialog dialog = new RenameDialog();
        dialog.show(_context, aName, new CDialog.DialogListener() {
            @Override
            public void onClick(Dialog aDialog, int aPosition, String aName) {
                switch (aPosition) {
                // Only choice 1 applies the new subject to the stored room and clears it; any
                // other choice leaves the room and _selectList unchanged.
                case 1:
                    if (_selectList != null) {
                        _selectList.setSubject(aName);
                        _selectList = null;
                    }
                    break;
                }
                RenameDialog.dismiss(aDialog);
            }
        });
    }

    private void popupExit() {
        NoticeDialog dialog = new NoticeDialog();
        dialog.show(_context, R.string.s_popup_exit, new CDialog.DialogListener() {
            @Override
            public void onClick(Dialog aDialog, int aPosition, String aText) {
                switch (aPosition) {
                // On confirmation the progress indicator is shown before exitChat is called, and
                // _exitChatResult hides it again when the result arrives.
                case 1:
                    if (_selectList != null) {
                        onProgressBar(true);
                        _selectList.exitChat(_exitChatResult);
                        _selectList = null;
                    }
                    break;
                }
                NoticeDialog.dismiss(aDialog);
            }
        });
    }
}
