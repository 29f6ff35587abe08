/*
 * Four constants naming distinct kinds of path value.
 */
package com.britedor.roundee.util.type;

public enum	PathType {CONTACT_ID, PHOTO_ID, FILE_PATH, RESOURCE_ID}
