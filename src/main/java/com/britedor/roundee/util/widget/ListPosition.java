package com.britedor.roundee.util.widget;

import android.view.View;
import android.widget.ListView;

/**
 * 리스트바 위치
 */
public class ListPosition
{
  
  // 설정값
  public int _position = 0;
  /**
   * This is the pixel top of the first visible row relative to the list. It is negative when that
   * row is partly scrolled off, for example -30.
   */
  public int _scrollY = 0;
  
  
  // [com.britedor.roundee.util.widget.ListPosition.getPosition](ListView, ListPosition)
  
  /**
   * 현재 리스트바 위치를 얻는다. 
   * 
   * @param pListView 리스트 뷰
   * @param pPosition 리스트바 위치
   */
  public static void getPosition(ListView pListView, ListPosition pPosition) {
  
    // 현재 리스트바 위치를 얻는다.
    if (pListView != null && pPosition != null) {
      
      // 첫 아이템 인덱스
      pPosition._position = pListView.getFirstVisiblePosition();
      
      // 첫 아이템 Y
      View vItem = pListView.getChildAt(0);
      if (vItem != null) {
        pPosition._scrollY = vItem.getTop();
      } else {
        // A list with no children, either empty or not laid out yet, restores to the top of its
        // first row.
        pPosition._scrollY = 0;
      }
      
    }
  }
  
  
  // [com.britedor.roundee.util.widget.ListPosition.setPosition](ListView, ListPosition)
  
  /**
   * 리스트 바 위치를 설정한다.
   * 
   * @param pListView 리스트 뷰
   * @param pPosition 리스트바 위치
   */
  public static void setPosition(ListView pListView, ListPosition pPosition) {
    setPosition(pListView, pPosition, 0);
  }

  
  // [com.britedor.roundee.util.widget.ListPosition.setPosition](ListView, ListPosition, int)
  
  /**
   * 리스트 바 위치를 설정한다.
   * 
   * @param pListView 리스트 뷰
   * @param pPosition 리스트바 위치
   * @param pOffset 조정 오프셋
   */
  public static void setPosition(ListView pListView, ListPosition pPosition, int pOffset) {
    // 리스트 바 위치를 설정한다.
    if (pListView != null && pPosition != null) {
      // The offset shifts only the row index. For example, after inserting 2 rows above, an offset
      // of 2 keeps the same item at the same pixel position.
      pListView.setSelectionFromTop(pPosition._position + pOffset, pPosition._scrollY);
    }
  }


  // [com.britedor.roundee.util.widget.ListPosition.setPosition](ListView, int)
  
  /**
   * 리스트 바 위치를 설정한다.
   * 
   * @param pListView 리스트 뷰
   * @param pPosition 아이템 번호
   */
  public static void setPosition(ListView pListView, int pPosition) {
    // 리스트 바 위치를 설정한다.
    if (pListView != null) {
      // The row is placed at the list top with no saved pixel offset.
      pListView.setSelection(pPosition);
    }
  }
  
}
