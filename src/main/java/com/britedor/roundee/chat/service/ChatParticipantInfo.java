/*
 * Read-only view of one chat participant's id, names and thumbnail.
 */
package com.britedor.roundee.chat.service;

public interface ChatParticipantInfo {

	public String getId();

	public String getFamiliyName();

	public String getFirstName();

	public String getThumbnailPath();
}
