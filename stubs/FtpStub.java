// STAND-IN, NOT PART OF THE PRODUCT: a minimal FTP server for trying out the FTP distributions the
// exports and reports send their files to. It accepts any user and password, and keeps each file
// uploaded (STOR, through a passive data connection) under a folder, in the directories the client
// changed to; it offers nothing to download.
//
// Run: java stubs/FtpStub.java [port] [folder]   (defaults: 2121 and ./ftp; port 0 takes a free
// one). It prints "listening on port <n>" once ready. A distribution of kind Ftp with host
// localhost:2121 uploads there.

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FtpStub {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2121;
        File root = new File(args.length > 1 ? args[1] : "ftp");
        root.mkdirs();
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("listening on port " + server.getLocalPort());
            System.out.flush();
            while (true) {
                Socket s = server.accept();
                new Thread(() -> session(s, root)).start();
            }
        }
    }

    static void session(Socket s, File root) {
        try (Socket control = s;
             BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(control.getOutputStream(), true)) {
            String dir = "";
            ServerSocket passive = null;
            out.print("220 FtpStub ready\r\n");
            out.flush();
            for (String line; (line = in.readLine()) != null; ) {
                String cmd = line.split(" ", 2)[0].toUpperCase();
                String arg = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1).trim();
                String reply;
                if (cmd.equals("USER")) reply = "331 password please";
                else if (cmd.equals("PASS")) reply = "230 logged in";
                else if (cmd.equals("TYPE") || cmd.equals("MODE") || cmd.equals("STRU")) reply = "200 ok";
                else if (cmd.equals("CWD")) {
                    // Any path is accepted with 250, whether or not it exists; a standard FTP
                    // server answers 550 for a directory it cannot enter.
                    dir = arg.startsWith("/") ? arg.substring(1) : (dir.isEmpty() ? arg : dir + "/" + arg);
                    reply = "250 directory is /" + dir;
                } else if (cmd.equals("PWD")) reply = "257 \"/" + dir + "\"";
                else if (cmd.equals("EPSV") || cmd.equals("PASV")) {
                    if (passive != null) passive.close();
                    passive = new ServerSocket(0);
                    int p = passive.getLocalPort();
                    reply = cmd.equals("EPSV") ? "229 passive (|||" + p + "|)" : "227 passive (127,0,0,1," + (p / 256) + "," + (p % 256) + ")";
                } else if (cmd.equals("STOR") && passive != null) {
                    out.print("150 sending\r\n");
                    out.flush();
                    // Only the last part of the STOR path is kept, unlike a standard server.
                    File target = new File(new File(root, dir), new File(arg).getName());
                    target.getParentFile().mkdirs();
                    try (Socket data = passive.accept()) {
                        Files.copy(data.getInputStream(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    passive.close();
                    passive = null;
                    reply = "226 stored " + target;
                } else if (cmd.equals("QUIT")) {
                    out.print("221 bye\r\n");
                    out.flush();
                    return;
                } else reply = "502 not implemented";
                out.print(reply + "\r\n");
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
