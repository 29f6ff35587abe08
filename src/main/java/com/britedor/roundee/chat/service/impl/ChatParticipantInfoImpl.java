/*
 * An immutable value holder: its three fields are set once by the constructor and only read
 * afterwards.
 */
package com.britedor.roundee.chat.service.impl;

import com.britedor.roundee.chat.service.ChatParticipantInfo;

/**
 * One chat member as OrganizationDatabaseManager builds it from the organisation directory: the
 * uc_id with the fname and lname found for it, either of which may be null. No member photo
 * source exists, so the thumbnail path is always null.
 */
public class ChatParticipantInfoImpl implements ChatParticipantInfo {

	private String _id;
	private String _firstName;
	private String _familyName;

	public ChatParticipantInfoImpl(String id, String firstName, String familyName) {
		_id = id;
		_firstName = firstName;
		_familyName = familyName;
	}

	@Override
	public String getId() {
		return _id;
	}

	/**
	 * Returns the family name passed as the constructor's third argument.
	 */
	@Override
	public String getFamiliyName() {
		return _familyName;
	}

	@Override
	public String getFirstName() {
		return _firstName;
	}

	@Override
	public String getThumbnailPath() {
		return null;
	}

	@Override
	public String toString() {
		return "| id: " + _id + ", firstName: " + _firstName + ", familyName: " + _familyName;
	}
}
