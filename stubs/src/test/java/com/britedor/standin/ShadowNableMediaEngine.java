package com.britedor.standin;

import com.britedor.nme.NableMediaEngine;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native media engine (lib NableMediaEngine) behind NableMediaEngine's natives,
 * as a Robolectric shadow. No audio moves: each call the app makes succeeds, audio channels get
 * ids that count up, a recording is a WAV file with no samples, and what the engine was asked
 * (channel start and stop, DTMF keys, record start and stop) is kept in log, one line each, for
 * tests to read.
 */
@Implements(NableMediaEngine.class)
public class ShadowNableMediaEngine {
	/** e.g. "createChannel 1", "startChannel 1", "sendDTMF 1 5", "startRecord 1 /path", "stopRecord 1" */
	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private static int lastChannel;

	@Resetter
	public static void reset() {
		log.clear();
	}

	static boolean record(String line) {
		log.add(line);
		return true;
	}

	@Implementation
	protected static boolean nMediaCreateEngine() {
		return true;
	}

	@Implementation
	protected static synchronized int nMediaCreateAudio() {
		record("createChannel " + ++lastChannel);
		return lastChannel;
	}

	@Implementation
	protected static boolean nMediaDestroyAudio(int audioId) {
		return record("destroyChannel " + audioId);
	}

	@Implementation
	protected static boolean nMediaStartAudio(int audioId) {
		return record("startChannel " + audioId);
	}

	@Implementation
	protected static boolean nMediaStopAudio(int audioId) {
		return record("stopChannel " + audioId);
	}

	@Implementation
	protected static boolean nMediaSendDTMF(int audioId, int digit) {
		return record("sendDTMF " + audioId + " " + digit);
	}

	/** Writes the file as the engine starts it: a WAV (format 0) header, 8 kHz 16-bit mono, no samples yet. */
	@Implementation
	protected static boolean nMediastartAudioRecord(int audioId, String fileName, int wave) {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(36).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(0);
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			out.write(header.array());
		} catch (IOException e) {
			return false;
		}
		return record("startRecord " + audioId + " " + fileName);
	}

	@Implementation
	protected static boolean nMediastopAudioRecord(int audioId) {
		return record("stopRecord " + audioId);
	}

	@Implementation
	protected static boolean nMediaSetAudioPath(int path) {
		return true;
	}

	@Implementation
	protected static boolean nMediaSetAudioSecurity(int audioId, int srtpAlgorithm, boolean encryption,
			boolean authentication, String masterKey, String masterSalt) {
		return true;
	}

	@Implementation
	protected static boolean nMediaSetVADMode(int audioId, int isOn, int mode) {
		return true;
	}

	@Implementation
	protected static boolean nMediaSetAudioProperty(int audioId, int audioEngineProperty, long value) {
		return true;
	}

	@Implementation
	protected static boolean nMediaSetAudioSocketOption(int audioId, int level, int optName, byte[] optVal, int optLen) {
		return true;
	}

	@Implementation
	protected static boolean nMediaTuneAudio(int audioId, int tuneType, int[] tuneTable, int tuneTableSize) {
		return true;
	}
}
