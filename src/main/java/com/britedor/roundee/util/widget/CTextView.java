package com.britedor.roundee.util.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

public class CTextView
{
  
  //  [com.britedor.roundee.util.widget.CTextView.newSize](Context pContext, float pSize);
  
  /**
   * TextView 인스턴스를 얻는다.
   * 
   * @param pContext 컨텍스트
   * @param pSize 글자 크기
   * @return TextView 인스턴스
   */
  public static TextView newSize(Context pContext, float pSize) {
    // Stays null when the context is null or the size is not above zero, so callers must
    // null-check the result.
    TextView vView = null;
    
    if (pContext != null && pSize > 0.0f) {
      vView = new TextView(pContext);
      // The size is in dp: 14 becomes 28 pixels at density 2.0, and the user's font scale is not
      // applied.
      vView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pSize); 
    }
    
    return vView;
  }
  
  
  //  [com.britedor.roundee.util.widget.CTextView.setText](TextView pView, String pText);
  
  /**
   * TextView 값을 설정한다.
   * 
   * @param pView TextView 인스턴스
   * @param pText 값
   */
  public static void setText(TextView pView, String pText) {
  
    // TextView 값 설정
    if (pView != null) {
      
      // null 값 설정
      if (pText == null) {
        
        // null 설정 필요한 경우
        if (pView.getText().length() > 0) {
          // Skipped when the text is already empty, so clearing an empty view causes no extra text
          // change or relayout.
          pView.setText(null);
        }
      }
      // 값 설정
      else {
        // An empty string is always applied, even if the view is already empty.
        pView.setText(pText);
      }
      
    }
  }
  
  
  //  [com.britedor.roundee.util.widget.CTextView.getText](TextView pView);
  
  /**
   * TextView 자장된 값을 반환한다.
   * 
   * @param pView TextView 인스턴스
   * @return 값
   */
  public static String getText(TextView pView) {
  
    // TextView 자장된 값을 반환한다.
    String rText = (pView != null) ? pView.getText().toString() : null;
    
    // Null only when the view is null; an empty view gives "".
    return rText;
  }
  
  
  //  [com.britedor.roundee.util.widget.CTextView.setCompoundDrawablePadding](TextView pView, int pPadding);
  
  /**
   * TextView 복합 그림 간격을 조정한다.
   * 
   * @param pView TextView 인스턴스
   * @param pPadding 패딩 크기
   */
  public static void setCompoundDrawablePadding(TextView pView, int pPadding) {
    
    // TextView 복합 그림 간격을 조정한다.
    if (pView != null && pView.getCompoundDrawablePadding() != pPadding) {
      // Set only when the value differs, so repeating the same padding does no work.
      pView.setCompoundDrawablePadding(pPadding);
    }
    
  }
  
  
  //  [com.britedor.roundee.util.widget.CTextView.clearCompoundDrawables](TextView pView);
  
  /**
   * 모든 복합 그림을 지운다.
   * 
   * @param pView TextView 인스턴스
   */
  public static void clearCompoundDrawables(TextView pView) {
    
    // 모든 복합 그림을 지운다.
    if (pView != null) {
      
      // 그림 존재 확인
      boolean isExist = false;
      
      // The four slots are left, top, right and bottom, and any of them may be null.
      Drawable vList[] = pView.getCompoundDrawables();
      for (Drawable vItem : vList) {
        
        // 첫번째 그림 존재
        if (vItem != null) {
          isExist = true;
          break;
        }
      }
      
      // 그림 지우기
      if (isExist) {
        // Reached only when at least one drawable is set, so a view with none is left untouched.
        pView.setCompoundDrawables(null, null, null, null);
      }
    }
    
  }
  
}
