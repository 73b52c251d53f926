/*
 * Checks the default uncaught-exception handler the application installs. Class-level setup starts
 * SmtpServer and names the receiver through a system property. The test then passes an exception
 * to the handler directly and parses the newest message SmtpServer captured. That mail must carry
 * the trace in its first part and a zip of the log in its second. Afterwards the log and zip files
 * in the files directory must be gone.
 */
package com.ixvitec.icare.app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixvitec.stub.smtp.SmtpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** The crash report XTechApplication installs: a crash is logged, zipped and mailed to the SMTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@BeforeClass
	public static void startMail() throws Exception {
		SmtpServer.start();
		// Set before any test runs; the To address asserted below must equal this value.
		System.setProperty("crash.mail.receiver", "crashes@localhost");
	}

	@AfterClass
	public static void stopMail() throws Exception {
		System.clearProperty("crash.mail.receiver");
		SmtpServer.stop();
	}

	@Test
	public void anUncaughtExceptionIsMailedAsAZippedLog() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashReport);
		// Counting the stored messages first makes the crash mail the one at index before, even if
		// earlier mails exist.
		int before = SmtpServer.messages().size();

		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

		// The raw captured text is parsed back into a MimeMessage. ISO-8859-1 maps each char to
		// one byte, so the bytes come through unchanged.
		MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(
				SmtpServer.messages().get(before).getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals("crashes@localhost", mail.getRecipients(Message.RecipientType.TO)[0].toString());
		// The subject is a log name: "crash-", eight digits, a dash, six digits, then ".log".
		assertTrue(mail.getSubject().matches("crash-\\d{8}-\\d{6}\\.log"));
		MimeMultipart parts = (MimeMultipart) mail.getContent();
		assertTrue(((String) parts.getBodyPart(0).getContent()).contains("IllegalStateException: boom"));
		BodyPart attachment = parts.getBodyPart(1);
		assertEquals("crash.log.zip", attachment.getFileName());
		ZipInputStream zip = new ZipInputStream(attachment.getInputStream());
		ZipEntry entry = zip.getNextEntry();
		assertEquals(mail.getSubject(), entry.getName());
		// The \A delimiter matches only at the start of input, so next() returns the whole zip
		// entry as one string.
		assertTrue(new Scanner(zip, "UTF-8").useDelimiter("\\A").next().contains("IllegalStateException: boom"));
		// Sent: the log and the zip are gone.
		assertFalse(new File(context.getFilesDir(), "crash.log.zip").exists());
		// The crash directory must still exist but be empty. list() on a missing directory would
		// return null, and this line would then throw.
		assertEquals(0, new File(context.getFilesDir(), "crash").list().length);
	}
}
