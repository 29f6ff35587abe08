/*
 * Static helper that returns a ContentProviderOperation's type by calling its getType method.
 */
package com.skt.fmc.contacts.framework;

import android.content.ContentProviderOperation;

public class FMCContentProviderOperation {
    public static int getType(ContentProviderOperation cpo) {
        return cpo.getType();
    }
}
