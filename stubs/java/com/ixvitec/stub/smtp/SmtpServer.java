// Stands in for the crash report's mail server (CrashReport names smtp.qq.com:587), which can't be had
// here. A small SMTP server on loopback: EHLO/HELO, AUTH PLAIN and LOGIN (any account is accepted), MAIL,
// RCPT, DATA, RSET, NOOP, QUIT. Each message is kept as its raw MIME text, in memory (messages()) and as a
// file mail-N.eml in the folder named by system property smtp.dir (default target/smtp).
// In-process: start() / messages() / stop(); start() sets crash.mail.host and crash.mail.port, which
// CrashReport reads. On its own: main([port]).
package com.ixvitec.stub.smtp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SmtpServer {
    private static SmtpServer running;

    private final ServerSocket socket;
    private final File dir = new File(System.getProperty("smtp.dir", "target/smtp"));
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    private SmtpServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "smtp-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the in-process server on a free loopback port (once) and points the crash report at it. */
    public static synchronized int start() throws IOException {
        if (running == null) {
            running = new SmtpServer(0);
        }
        System.setProperty("crash.mail.host", "localhost");
        System.setProperty("crash.mail.port", String.valueOf(running.socket.getLocalPort()));
        return running.socket.getLocalPort();
    }

    /** The raw MIME text of each message taken so far, oldest first. */
    public static synchronized List<String> messages() {
        return new ArrayList<>(running.messages);
    }

    /** Stops the in-process server and clears the settings start() made. */
    public static synchronized void stop() throws IOException {
        if (running != null) {
            System.clearProperty("crash.mail.host");
            System.clearProperty("crash.mail.port");
            running.socket.close();
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        SmtpServer server = new SmtpServer(args.length > 0 ? Integer.parseInt(args[0]) : 2525);
        System.out.println("SMTP stand-in on localhost:" + server.socket.getLocalPort() + ", mail kept in "
                + server.dir.getAbsolutePath() + "; run the app with -Dcrash.mail.host=localhost -Dcrash.mail.port="
                + server.socket.getLocalPort() + " -Dcrash.mail.receiver=<address>");
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread session = new Thread(() -> serve(client), "smtp-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        // ISO-8859-1 keeps every byte of the message as it came.
        try (Socket c = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
             Writer out = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.ISO_8859_1)) {
            reply(out, "220 localhost SMTP stand-in");
            boolean from = false;
            int recipients = 0;
            String line;
            while ((line = in.readLine()) != null) {
                String[] words = line.trim().split(" +");
                String verb = words[0].toUpperCase();
                if (verb.equals("EHLO")) {
                    // Unlike a typical mail submission server, this one never offers STARTTLS, so
                    // a client set to require it cannot go on past EHLO.
                    reply(out, "250-localhost\r\n250-AUTH PLAIN LOGIN\r\n250 8BITMIME");
                } else if (verb.equals("HELO") || verb.equals("NOOP")) {
                    reply(out, "250 localhost");
                } else if (verb.equals("AUTH") && words.length > 1 && words[1].equalsIgnoreCase("PLAIN")) {
                    if (words.length == 2) {
                        reply(out, "334 ");
                        in.readLine();
                    }
                    // The credentials are read and then ignored, so any account passes. A real
                    // SMTP server checks them and answers 535 when they fail.
                    reply(out, "235 2.7.0 Authentication successful");
                } else if (verb.equals("AUTH") && words.length > 1 && words[1].equalsIgnoreCase("LOGIN")) {
                    if (words.length == 2) {
                        reply(out, "334 VXNlcm5hbWU6");
                        in.readLine();
                    }
                    reply(out, "334 UGFzc3dvcmQ6");
                    in.readLine();
                    reply(out, "235 2.7.0 Authentication successful");
                } else if (verb.equals("MAIL")) {
                    // The sender address is neither parsed nor checked. Every MAIL gets 250,
                    // whatever follows the verb.
                    from = true;
                    recipients = 0;
                    reply(out, "250 OK");
                } else if (verb.equals("RCPT")) {
                    if (!from) {
                        reply(out, "503 MAIL first");
                        continue;
                    }
                    recipients++;
                    reply(out, "250 OK");
                } else if (verb.equals("DATA")) {
                    if (recipients == 0) {
                        reply(out, "503 RCPT first");
                        continue;
                    }
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder mail = new StringBuilder();
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        mail.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                    }
                    // The message is only stored here and is never delivered to the RCPT
                    // addresses. RCPT counts the recipients but does not record them.
                    keep(mail.toString());
                    from = false;
                    recipients = 0;
                    reply(out, "250 OK queued");
                } else if (verb.equals("RSET")) {
                    from = false;
                    recipients = 0;
                    reply(out, "250 OK");
                } else if (verb.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void keep(String mail) throws IOException {
        synchronized (messages) {
            messages.add(mail);
            dir.mkdirs();
            try (OutputStream file = new FileOutputStream(new File(dir, "mail-" + messages.size() + ".eml"))) {
                file.write(mail.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    private static void reply(Writer out, String text) throws IOException {
        out.write(text + "\r\n");
        out.flush();
    }
}
