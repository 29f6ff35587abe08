/*
 * Reports whether the context's configuration locale has language code "ko"; a null context or
 * locale yields false.
 */
package com.britedor.roundee.util;

import android.content.Context;

import java.util.Locale;

public class CLocale {
  public static boolean isKorean(Context context) {
    boolean bIsKo = false;

    if (context != null) {
      Locale locale = context.getResources().getConfiguration().locale;

      if (locale != null) {
        String sLan = locale.getLanguage();

        bIsKo = "ko".equals(sLan);
      }
    }

    return bIsKo;
  }
}
