/*
 * Installs itself as the default uncaught-exception handler and, on a crash, builds a text report
 * from the time, the ZPhoneInfor summary and the stack traces, logs it, starts a send-multiple
 * intent carrying it, then passes the throwable to the handler it replaced. Init must run first
 * because it saves that handler and creates the ZPhoneInfor and context used later.
 * CheckErrorAndSendMail separately gathers ".stacktrace" files from ZPhoneInfor's FilePath,
 * concatenates some, deletes all of them and mails the text. getInstance lazily creates one shared
 * instance.
 */
package com.britedor.nxerfmc.util;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

public class ZErrorReporter implements java.lang.Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler PreviousHandler;
	private ZPhoneInfor mPhoneInfor = null;
	private static ZErrorReporter S_mInstance = null;
	private Context CurContext;

	private String mMyPhoneNumber = "";
	private String mMyDomainPart = "";

	public String getmMyPhoneNumber() {
		return mMyPhoneNumber;
	}

	public void setmMyPhoneNumber(String mMyPhoneNumber) {
		this.mMyPhoneNumber = mMyPhoneNumber;
	}

	public String getmMyDomainPart() {
		return mMyDomainPart;
	}

	public void setmMyDomainPart(String mMyDomainPart) {
		this.mMyDomainPart = mMyDomainPart;
	}

	public void Init(Context context) {
		PreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		// ZPhoneInfor receives the number held now; a later setmMyPhoneNumber changes only this
		// field, which the mail subject reads.
		mPhoneInfor = new ZPhoneInfor(context, mMyPhoneNumber);
		CurContext = context;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Report order: header lines, timestamp, device information, main stack trace, then the
		// cause chain.
		String Report = "";
		Date CurDate = new Date();
		Report += "재현경로: \n";
		Report += "발생빈도: \n";
		Report += "\n";
		Report += "Error Report collected on : " + CurDate.toString();
		Report += "\n";
		Report += "\n";
		Report += "Informations :";
		Report += "\n";
		Report += "==============";
		Report += "\n";
		Report += "\n";
		Report += mPhoneInfor.toString();
		Report += "\n\n";
		Report += "Stack : \n";
		Report += "======= \n";
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		Report += stacktrace;
		Report += "\n";
		Report += "Cause : \n";
		Report += "======= \n";

		// Append the stack traces of the cause chain
		Throwable cause = e.getCause();
		// Walks getCause until null, printing each cause into the same StringWriter as the main
		// trace.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			Report += result.toString();
			cause = cause.getCause();
		}
		printWriter.close();
		Report += "****  End of current Report ***";
		NLog.d("=== dev Error Report " + Report);
		SendErrorMail(CurContext, Report);
		// Hands the crash to the handler saved in Init so its default behavior still follows the
		// report.
		PreviousHandler.uncaughtException(t, e);
	}

	static ZErrorReporter getInstance() {
		if (null == S_mInstance) {
			S_mInstance = new ZErrorReporter();
		}
		return S_mInstance;
	}

	private void SendErrorMail(Context _context, String ErrorContent) {
		String subject = "[Android] Crash Report - domain:" + mMyDomainPart + " phone:" + mMyPhoneNumber + " time:"
				+ mPhoneInfor.TimeFormat;
		String body = ErrorContent + "\n\n";
		// The subject carries domain, phone and ZPhoneInfor.TimeFormat so reports can be told
		// apart.
		sendMail(_context, null, new String[] { "crash.reports@mail.example" }, subject, body, new String[1]);
	}

	private String[] GetErrorFileList() {
		// mkdir creates only the last path level. File.list returns null when the path is not a
		// readable directory, and the .length check then throws NullPointerException, which
		// CheckErrorAndSendMail logs.
		File dir = new File(mPhoneInfor.FilePath + "/");
		// Try to create the files folder if it doesn't exist
		dir.mkdir();
		// Filter for ".stacktrace" files
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".stacktrace");
			}
		};
		return dir.list(filter);
	}

	private boolean bIsThereAnyErrorFile() {
		return GetErrorFileList().length > 0;
	}

	public void CheckErrorAndSendMail(Context _context) {
		try {
			if (bIsThereAnyErrorFile()) {
				String WholeErrorText = "";
				String[] ErrorFileList = GetErrorFileList();
				int curIndex = 0;
				final int MaxSendMail = 5;
				for (String curString : ErrorFileList) {
					// The check uses curIndex before incrementing, so indexes 0 through 5 pass and
					// the first six files are read.
					if (curIndex++ <= MaxSendMail) {
						WholeErrorText += "New Trace collected :\n";
						WholeErrorText += "=====================\n ";
						String filePath = mPhoneInfor.FilePath + "/" + curString;

						BufferedReader input = new BufferedReader(new FileReader(filePath));
						String line;
						while ((line = input.readLine()) != null) {
							WholeErrorText += line + "\n";
						}
						input.close();
					}

					// DELETE FILES !!!!
					File curFile = new File(mPhoneInfor.FilePath + "/" + curString);
					// Every listed file is deleted, read or not; a false result from delete is
					// ignored.
					curFile.delete();
				}

				SendErrorMail(_context, WholeErrorText);
			}
		} catch (Exception e) {

			// Any read or list failure is logged and no mail is sent; files already deleted stay
			// deleted.
			NLog.e(e);
		}

	}

	public static void sendMail(Context context, Intent intent, String[] recipients, String subject, String body,
			String[] pathFilenames) {
		// A caller-supplied intent is reused and its action and type are overwritten; extras are
		// added only for non-null arguments.
		if (intent == null) intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
		intent.setType("application/vnd.ms-excel");
		if (recipients != null) intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		if (subject != null) intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		if (body != null) intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		// Throws ActivityNotFoundException when no installed app handles the intent.
		context.startActivity(intent);
	}

}
