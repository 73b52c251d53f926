/*
 * Sends a crash report by email: the subject is the error file name, the body is the crash text,
 * and the attachment is crash.log.zip in the app's files directory. The mail host and port can be
 * overridden by system properties.
 */
package com.ixvitec.icare.app.crash;

import android.content.Context;

import com.ixvitec.icare.app.crash.mail.MailSenderInfo;
import com.ixvitec.icare.app.crash.mail.SimpleMailSender;

import java.io.File;

public class CrashReport extends AbstractCrashReportHandler {
	private String mReceiveEmail;
	private static final String FILE_NAME = "crash.log.zip";
	private File fileZip;

	public CrashReport(Context context) {
		super(context);
		// The archive path is fixed, so each report attaches whatever archive is at this path when
		// it is sent.
		fileZip = new File(context.getFilesDir(), FILE_NAME);
	}

	public void setReceiver(String email) {
		this.mReceiveEmail = email;
	}

	@Override
	protected void sendReport(String errorFileName, String crashContent,
			File crashReport) {
		try {
			MailSenderInfo mailInfo = new MailSenderInfo();
			mailInfo.setMailServerHost(System.getProperty("crash.mail.host", "smtp.qq.com"));
			mailInfo.setMailServerPort(System.getProperty("crash.mail.port", "587"));
			mailInfo.setValidate(true);
			mailInfo.setUserName("crash-sender@mail.example");
			mailInfo.setPassword("YOUR_MAIL_PASSWORD");// 您的邮箱密码
			mailInfo.setFromAddress("crash-sender@mail.example");
			// The receiver must be set with setReceiver before a report is sent, otherwise the
			// recipient is null.
			mailInfo.setToAddress(mReceiveEmail);
			mailInfo.setSubject(errorFileName);
			mailInfo.setContent(crashContent);
			// 这个类主要来发送邮件
			SimpleMailSender sms = new SimpleMailSender();
			sms.sendMail(mailInfo, fileZip.getName(), fileZip.getPath());
			// The report file and archive are deleted only after sending returns; if anything
			// throws, the exception is swallowed and both files stay.
			crashReport.delete();
			fileZip.delete();
		} catch (Exception e) {
		}
	}
}
