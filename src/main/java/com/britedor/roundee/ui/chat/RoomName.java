/*
 * Produces chat-room titles. fullName returns the subject when one exists; otherwise it joins each
 * participant's name with ", ", or falls back to a localized string when there are no
 * participants. ellipsize truncates that title at the end to a pixel width measured with a given
 * view's paint, and group chats get a count suffix.
 */
package com.britedor.roundee.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatParticipantInfo;
import com.britedor.roundee.util.lang.CString;

import java.util.List;

public class RoomName {
    public static String fullName(Context aContext, String aSubject, List<ChatParticipantInfo> aParticipants) {
        NLog.d("fullName : roomName = " + aSubject);

        StringBuilder nameBuilder = new StringBuilder();
        // Without a context the result is an empty string, since the empty-participant text cannot
        // be loaded.
        if (aContext == null) {
            return nameBuilder.toString();
        }

        if (aParticipants == null || aParticipants.size() < 1) {
            if (CString.isExist(aSubject)) {
                nameBuilder.append(aSubject);
            } else {
                nameBuilder.append(aContext.getString(R.string.s_empty_participant));
            }
        } else {
            if (CString.isExist(aSubject)) {
                nameBuilder.append(aSubject);
            } else {
                for (ChatParticipantInfo info : aParticipants) {
                    if (nameBuilder.length() > 0) {
                        nameBuilder.append(", ");
                    }
                    nameBuilder.append(getName(info));
                }
            }
        }
        return nameBuilder.toString();
    }

    public static String ellipsize(Context aContext, TextView aView, int aWidthPx, boolean aIsGroupChat, String aSubject, List<ChatParticipantInfo> aParticipants) {
        NLog.d("ellipsize : width = " + aWidthPx + ", isGroup = " + aIsGroupChat + ", roomName = " + aSubject);

        if (aContext == null || aView == null) {
            return null;
        }
        String participants = fullName(aContext, aSubject, aParticipants);
        if (aIsGroupChat) {
            // The suffix counts the participants plus one, so three participants give "(4)", and
            // an empty or null list gives "(0)". Room for "..." plus the suffix is removed from
            // the width first, so the suffix stays visible after truncation.
            String info = "(0)";
            if (aParticipants != null && aParticipants.size() >= 1) {
                info = "(" + (aParticipants.size() + 1) + ")";
            }
            return TextUtils.ellipsize(participants, aView.getPaint(), aWidthPx - CString.width(aView, "..." + info), TextUtils.TruncateAt.END) + info;
        }
        return TextUtils.ellipsize(participants, aView.getPaint(), aWidthPx, TextUtils.TruncateAt.END).toString();
    }

    /**
     * Appends the family name and then the first name with no separator between them, uses the id
     * only when both are missing, and returns "" for a null entry.
     */
    private static String getName(ChatParticipantInfo aInfo) {
        StringBuilder nameBuilder = new StringBuilder();
        if (aInfo != null) {
            boolean isAdded = true;
            String familyName = aInfo.getFamiliyName();
            if (CString.isExist(familyName)) {
                isAdded = false;
                nameBuilder.append(aInfo.getFamiliyName());
            }
            String firstName = aInfo.getFirstName();
            if (CString.isExist(firstName)) {
                isAdded = false;
                nameBuilder.append(aInfo.getFirstName());
            }
            if (isAdded) {
                nameBuilder.append(aInfo.getId());
            }
        }
        return nameBuilder.toString();
    }
}
