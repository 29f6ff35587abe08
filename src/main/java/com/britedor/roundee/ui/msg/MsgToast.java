/*
 * Shows one reused toast near the top of the screen with a sender name and a message line, adding
 * a picture or video icon when the message type names one. The Toast and its inflated view are
 * kept in a static field, so later calls only refresh the three text views and show it again.
 * cancel() hides the toast and drops it, so the next show() builds a new one from the layout.
 */
package com.britedor.roundee.ui.msg;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.britedor.nxerfmc.R;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.util.CUtil;
import com.britedor.roundee.util.lang.CString;
import com.britedor.roundee.util.view.CDisplay;
import com.britedor.roundee.util.widget.CTextView;

public class MsgToast {
  /**
   * Shared by every caller; null until the first show() and again after cancel().
   */
  private static Toast _TOAST = null;

  public static void show(Context context, String sName, String sData, String sType) {
    if (context != null) {
      View vLayout;

      if (_TOAST == null) {
        // The view is inflated through the application context with no parent, since the toast
        // itself supplies the window.
        vLayout = ((LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.msg_toast, null);
        _TOAST = new Toast(context.getApplicationContext());
        // The vertical offset is one fifth of CDisplay.getSize(context)._pxH, worked out only when
        // the toast is built; later calls keep this first offset.
        _TOAST.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, CDisplay.getSize(context)._pxH / 5);
        _TOAST.setDuration(Toast.LENGTH_LONG);
        _TOAST.setView(vLayout);
      } else {
        vLayout = _TOAST.getView();
      }

      TextView _vView = (TextView)vLayout.findViewById(R.id.mt_view);
      TextView _vName = (TextView)vLayout.findViewById(R.id.mt_name);
      TextView _vData = (TextView)vLayout.findViewById(R.id.mt_data);

      _vView.setText(CString.subString(sName, 2));
      _vName.setText(sName);

      // The view is reused, so an icon and padding left by an earlier image or video message must
      // be removed first, or a plain text message would still show it.
      CTextView.clearCompoundDrawables(_vData);
      CTextView.setCompoundDrawablePadding(_vData, 0);

      // sType is matched against the enum constant names ("IMAGE", "VIDEO"); null or any other
      // value leaves the data line without an icon.
      if (ChatMessage.FileContentType.IMAGE.name().equals(sType)) {
        _vData.setCompoundDrawablesWithIntrinsicBounds(R.drawable.picture_icon, 0, 0, 0);
        _vData.setCompoundDrawablePadding(CUtil.getPx(context, 4));
      } else if (ChatMessage.FileContentType.VIDEO.name().equals(sType)) {
        _vData.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_icon, 0, 0, 0);
        _vData.setCompoundDrawablePadding(CUtil.getPx(context, 4));
      }

      _vData.setText(sData);
      _TOAST.show();
    }
  }

  public static void cancel() {
    if (_TOAST != null) {
      _TOAST.cancel();
      _TOAST = null;
    }
  }
}
