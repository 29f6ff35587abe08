/*
 * Media kinds that CFile maps to separate storage directories.
 */
package com.britedor.roundee.util.type;

public enum	MediaType {IMAGE, VIDEO, THUMB}
