/*
 * Drives the PhoneHandler that FMCManager shares through ring, answer and hang-up, with the
 * commands interface playing the service's events. The IFMCService behind the commands is swapped
 * by reflection to control which commands the service accepts. Each test idles the main looper
 * after every event, because the state changes are posted there.
 */
package com.britedor.nxerfmc.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.service.IFMCService;
import com.britedor.nxerfmc.ui.FMCUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhoneHandlerTest {
	private final PhoneHandler phone = FMCManager.getSingleton().getFMCPhone();
	private final FMCCommands commands = FMCManager.getSingleton().getFMCCommandsInterface();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Binds a service that takes the answer and refuses every other command. */
	private void bindAServiceThatAnswers() {
		// Replaces the service held inside the commands' manager object; the stub's answer call
		// returns true and the other methods keep the AIDL Default stub's empty returns.
		ReflectionHelpers.setField(ReflectionHelpers.getField(commands, "mManager"), "mIFMCService", new IFMCService.Default() {
			@Override
			public boolean iFsAcceptCall(int connid) {
				return true;
			}
		});
	}

	@After
	public void clearCalls() {
		// The phone and the fail cause are shared across tests, so the call is cleared and the
		// cause reset to 16 after each one.
		phone.clearDisconnected();
		FMCCommands.setStaticNextCallFailCause(16);
		idle();
	}

	@Test
	public void ringAnswerAndRemoteHangUpTakeTheServiceFailCause() {
		commands.triggerRing("01012345678", "01012345678");
		idle();
		assertEquals(PhoneDefault.State.RINGING, phone.getState());
		assertEquals(FMCCallBase.State.INCOMING, phone.getRingingCall().getState());

		bindAServiceThatAnswers();
		assertTrue(FMCUtility.answerCall(phone));
		idle();
		assertEquals(PhoneDefault.State.OFFHOOK, phone.getState());
		assertEquals(FMCCallBase.State.ACTIVE, phone.getForegroundCall().getState());

		// The cause is set before the remote hang-up, so that disconnect uses 17, which the test
		// expects to end as BUSY.
		FMCCommands.setStaticNextCallFailCause(17);
		commands.triggerHangupFMCDisconnect();
		idle();
		assertEquals(PhoneDefault.State.IDLE, phone.getState());
		ConnectionBase conn = phone.getForegroundCall().getEarliestConnection();
		assertEquals(FMCCallBase.State.DISCONNECTED, conn.getState());
		assertEquals(ConnectionBase.DisconnectCause.BUSY, conn.getDisconnectCause());
	}

	@Test
	public void hangUpTheServiceDidNotTakeEndsTheCallAsLocal() {
		// 서비스가 종료 명령을 받지 않는 경우
		commands.triggerRing("1001", "1001");
		idle();
		bindAServiceThatAnswers();
		FMCUtility.answerCall(phone);
		FMCCommands.setStaticNextCallFailCause(1000);
		// Cause 1000 is set before a local hang-up that the service does not take, and the call
		// still ends with cause LOCAL.
		FMCUtility.hangup(phone);
		idle();
		assertEquals(PhoneDefault.State.IDLE, phone.getState());
		assertEquals(ConnectionBase.DisconnectCause.LOCAL, phone.getForegroundCall().getEarliestConnection().getDisconnectCause());
	}

	@Test
	public void anAnswerTheServiceDidNotTakeLeavesTheCallRinging() {
		commands.triggerRing("1002", "1002");
		idle();
		// No answering stub is bound in this test, so the answer is not taken and the call stays
		// INCOMING.
		FMCUtility.answerCall(phone);
		idle();
		assertEquals(PhoneDefault.State.RINGING, phone.getState());
		assertEquals(FMCCallBase.State.INCOMING, phone.getRingingCall().getState());
		assertTrue(phone.getForegroundCall().isIdle());
	}
}
