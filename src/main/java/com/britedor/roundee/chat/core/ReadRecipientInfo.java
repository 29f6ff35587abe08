/*
 * Pairs a recipient id with the formatted time that recipient read a message.
 */
package com.britedor.roundee.chat.core;

public class ReadRecipientInfo {
	String id;
	String readTime;

	public ReadRecipientInfo(String name, String readTime) {
		this.id = name;
		this.readTime = readTime;
	}

	@Override
	public String toString() {
		return "| id: " + id + ", readTime: " + readTime;
	}

	public String getId() {
		return id;
	}

	public String getReadTime() {
		return readTime;
	}

}
