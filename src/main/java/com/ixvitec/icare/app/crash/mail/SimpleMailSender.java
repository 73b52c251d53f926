/*
 * Builds a new JavaMail session from MailSenderInfo on every call, then a message in two parts,
 * the text first and the file second, and sends it in one blocking Transport.send. A bad address
 * fails early as a MessagingException, before anything is sent.
 */
package com.ixvitec.icare.app.crash.mail;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a text mail with one file attached over SMTP (JavaMail).
 */
public class SimpleMailSender {

	/**
	 * @param info       server, account, addresses, subject and text
	 * @param attachName the attachment's name in the mail
	 * @param attachPath the file to attach
	 */
	public void sendMail(final MailSenderInfo info, String attachName, String attachPath)
			throws MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", info.getMailServerHost());
		props.put("mail.smtp.port", info.getMailServerPort());
		// Given as the text "true" or "false", the form JavaMail reads for this property.
		props.put("mail.smtp.auth", String.valueOf(info.isValidate()));
		// STARTTLS is switched on for every server; it takes effect when the server offers it.
		props.put("mail.smtp.starttls.enable", "true");
		// Stays null when validate is false, so the session never asks for credentials.
		Authenticator authenticator = null;
		if (info.isValidate()) {
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					// Reads the account when the server asks for it, from the same info object.
					return new PasswordAuthentication(info.getUserName(), info.getPassword());
				}
			};
		}
		// getInstance rather than the shared default, so each mail uses its own properties.
		Session session = Session.getInstance(props, authenticator);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(info.getFromAddress()));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(info.getToAddress()));
		message.setSubject(info.getSubject(), "UTF-8");
		message.setSentDate(new Date());

		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(info.getContent(), "UTF-8");
		multipart.addBodyPart(text);
		MimeBodyPart attachment = new MimeBodyPart();
		// FileDataSource reads the file when the message is sent, so the file must still exist at
		// Transport.send.
		attachment.setDataHandler(new DataHandler(new FileDataSource(attachPath)));
		// The mail shows attachName, not the file's name on disk.
		attachment.setFileName(attachName);
		multipart.addBodyPart(attachment);
		message.setContent(multipart);

		Transport.send(message);
	}
}
