// STAND-IN, NOT PART OF THE PRODUCT: a minimal SMTP server for trying out and testing the mails
// the application sends (activity log page, "Notify Users"). It accepts every mail and writes it,
// with its envelope, to a file mail-<n>.eml in a folder; it never relays anything.
//
// Run: java stubs/SmtpStub.java [port] [folder]   (defaults: 2525 and ./mails; port 0 takes a
// free one). It prints "listening on port <n>" once ready. etc/austin.properties points
// smtp_host/smtp_port at localhost:2525.

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class SmtpStub {

    static final AtomicInteger count = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2525;
        File dir = new File(args.length > 1 ? args[1] : "mails");
        dir.mkdirs();
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("listening on port " + server.getLocalPort());
            System.out.flush();
            while (true) {
                Socket s = server.accept();
                new Thread(() -> session(s, dir)).start();
            }
        }
    }

    static void session(Socket s, File dir) {
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            StringBuilder envelope = new StringBuilder();
            reply(out, "220 localhost SMTP stand-in");
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.toUpperCase();
                if (cmd.startsWith("HELO") || cmd.startsWith("EHLO")) {
                    reply(out, "250 localhost");
                } else if (cmd.startsWith("MAIL FROM:")) {
                    envelope.setLength(0);
                    envelope.append("X-Envelope-From: ").append(line.substring(10).trim()).append("\r\n");
                    reply(out, "250 OK");
                } else if (cmd.startsWith("RCPT TO:")) {
                    envelope.append("X-Envelope-To: ").append(line.substring(8).trim()).append("\r\n");
                    reply(out, "250 OK");
                } else if (cmd.equals("DATA")) {
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder(envelope);
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        data.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
                    }
                    File f = new File(dir, "mail-" + count.incrementAndGet() + ".eml");
                    Files.writeString(f.toPath(), data, StandardCharsets.UTF_8);
                    System.out.println("stored " + f);
                    reply(out, "250 OK stored");
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else if (cmd.startsWith("RSET") || cmd.startsWith("NOOP")) {
                    reply(out, "250 OK");
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (Exception e) {
            System.err.println("session failed: " + e);
        }
    }

    static void reply(PrintWriter out, String text) {
        out.print(text + "\r\n");
        out.flush();
    }
}
