package com.britedor.roundee.util.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.britedor.nxerfmc.R;

/**
 * 커스텀 토스트 메세지
 */
public class CToast
{
  
  /**
   * One toast is shared by all callers, so a new message replaces the shown text instead of
   * queuing another toast.
   */
  private static Toast _TOAST = null; 
  
  
  // [com.britedor.roundee.util.widget.CToast.show](Context, int, int);
  
  /**
   * 메시지를 보여준다.
   * 
   * @param pContext 컨텍스트
   * @param pGravityY Y 위치
   * @param pIMsg 메세지
   */
  public static void show(final Context pContext, final int pGravityY, int pIMsg) {
    
    // 메세지를 보여준다.
    if (pContext != null) {
      
      // 토스트 뷰
      View vView;
      
      // 신규 토스트 생성
      if (_TOAST == null) {
        LayoutInflater vLayoutInflater = (LayoutInflater) pContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vView = vLayoutInflater.inflate(R.layout.toast_view, null);
        // The application context keeps this static field from holding on to an activity.
        _TOAST = new Toast(pContext.getApplicationContext());
        
        // The position is fixed when the toast is created, so pGravityY is ignored on later calls
        // until cancel() runs.
        _TOAST.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, pGravityY);
        _TOAST.setDuration(Toast.LENGTH_SHORT);
        _TOAST.setView(vView);
      }
      // 기존 토스트 재활용
      else {
        vView = _TOAST.getView();
      }
      
      // 메세지 설정
      TextView vText = (TextView) vView.findViewById(R.id.tv_text);
      // pIMsg is a string resource id, not a literal number to show.
      vText.setText(pIMsg);
      
      _TOAST.show();
    }
  }
  
  
  // [com.britedor.roundee.util.widget.CToast.cancel](void);
  
  /**
   * 메시지를 취소한다.
   */
  public static void cancel() {
    
    // 토스트 취소
    if (_TOAST != null) {
      _TOAST.cancel();
      // Cleared so the next show() builds a new toast with its own position.
      _TOAST = null;
    }
    
  }
  
}
