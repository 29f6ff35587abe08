/*
 * Subclass of AsyncQueryHandler that starts asynchronous queries through the ContentResolver given
 * at construction; the token and cookie tie each request to its completion callback.
 */
package com.skt.fmc.contacts.framework;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.EntityIterator;
import android.net.Uri;

public class FMCAsyncQueryHandler extends AsyncQueryHandler {

    public FMCAsyncQueryHandler(ContentResolver cr) {
        super(cr);
        return;
    }

    /**
     * Entity results are ignored here; a subclass overrides this to consume them.
     */
    protected void onQueryEntitiesComplete(int token, Object cookie, EntityIterator entities) {
        return;
    }

    public void FMCstartQueryEntities(int token, Object cookie, Uri uri, String selection, String[] selectionArgs, String orderBy) {
        // A null projection asks the provider for every column, and the token and cookie are
        // passed through unchanged.
        startQuery(token, cookie, uri, null, selection, selectionArgs, orderBy);
        return;
    }

}
