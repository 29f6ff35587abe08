/*
 * Outcome codes passed to the chat service's asynchronous result callbacks.
 */
package com.britedor.roundee.chat.service;

public enum ChatServiceResult {

	SUCCEED, NOT_FOUND, NETWORK_ERROR, DATABASE_ERROR, PARSE_ERROR
}
