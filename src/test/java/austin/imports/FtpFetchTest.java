/*
 * Tests an FTP fetch against a minimal FTP server that runs in a daemon thread on a free local
 * port. The server answers one client on its control socket, offers a passive data socket and
 * sends the zip on RETR. It records each command line, so the test can check the credentials the
 * import sent. The test creates an FTP data source pointing at that port, builds a binary feed on
 * it, schedules an immediate fetch and waits for the run to report the zip unzipped into the
 * target folder.
 */
package austin.imports;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A fetch from an FTP data source: a tiny FTP server of the test (on this machine) serves the
 * file; the import's job fetches it into the document store and unzips it.
 */
class FtpFetchTest extends ImportsWebTest {

    /** Serves one file to one client over FTP (passive mode); keeps the commands it was given. */
    private static Thread ftp(ServerSocket control, byte[] file, List<String> commands) {
        Thread t = new Thread(() -> {
            // Both sockets close when the one session ends, and the data socket takes any free
            // port.
            try (Socket s = control.accept(); ServerSocket data = new ServerSocket(0)) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                OutputStream out = s.getOutputStream();
                out.write("220 ready\r\n".getBytes());
                for (String line; (line = in.readLine()) != null;) {
                    commands.add(line);
                    // Only the verb chooses the reply; any arguments are ignored.
                    String cmd = line.split(" ")[0].toUpperCase();
                    // The PASV reply gives the data port as two bytes, high then low: port 50000
                    // is sent as 195,80 (195*256+80). Verbs not listed get 502.
                    String reply = cmd.equals("USER") ? "331 password" : cmd.equals("PASS") ? "230 in" : cmd.equals("TYPE") || cmd.equals("MODE") ? "200 ok"
                        : cmd.equals("CWD") ? "250 ok" : cmd.equals("PASV") ? "227 Entering Passive Mode (127,0,0,1," + (data.getLocalPort() / 256)
                        + "," + (data.getLocalPort() % 256) + ")" : cmd.equals("QUIT") ? "221 bye" : cmd.equals("RETR") ? "150 sending" : "502 no";
                    out.write((reply + "\r\n").getBytes());
                    // On RETR the file goes over one data connection, which is closed before 226
                    // is sent, so the client has reached the end of the data first.
                    if (cmd.equals("RETR")) {
                        try (Socket d = data.accept()) {
                            d.getOutputStream().write(file);
                        }
                        out.write("226 done\r\n".getBytes());
                    }
                    if (cmd.equals("QUIT")) break;
                }
            } catch (Exception e) {
                // A failure is recorded in the command list, which the assertions print on
                // failure.
                commands.add(e.toString());
            }
        });
        // A daemon thread, so a server still waiting on accept does not keep the JVM running.
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test
    void aFetchFromFtpBringsTheFile() throws Exception {
        login();
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(zip)) {
            z.putNextEntry(new java.util.zip.ZipEntry("sock.gif"));
            z.write("GIF89a".getBytes("UTF-8"));
        }
        List<String> commands = new ArrayList<String>();
        // The control socket is opened on port 0 before the data source is made, so its real port
        // can be put into ds_PORT.
        try (ServerSocket control = new ServerSocket(0)) {
            ftp(control, zip.toByteArray(), commands);
            assertTrue(dataSource("Supplier FTP", "PULL_FTP", "ds_SERVER", "127.0.0.1", "ds_PORT", "" + control.getLocalPort(), "ds_USERNAME", "acme",
                "ds_PASSWORD", "pw", "ds_DIRECTORY", "out", "ds_FILENAME", "socks.zip").contains("was added successfully"));
            String page = feedSteps(new String[] {"select_selectfeedname", "1", "sb_selectfeedname", "Socks"},
                new String[] {"select_selectobjectgroup", "2", "sb_selectobjectgroup", "1"},
                new String[] {"select_selectdatafeedtype", "3", "sb_selectdatafeedtype", "BINARY_FEED"},
                new String[] {"select_selectfeedsemantics", "4", "sb_selectfeedsemantics", "FEED_REPLACE"});
            post(FEED, "doit", "select_selectdatasource", "sequence", "5", "sb_selectdatasource", find("value='(\\d+)'>Supplier FTP<", page));
            post(FEED, "doit", "select_selectzippath", "sequence", "14", "sb_selectzippath", "/socks/");
            // The zip path, file action and user steps finish the feed, and the run unzips into
            // /socks/.
            post(FEED, "doit", "select_selectfileaction", "sequence", "15", "sb_selectfileaction", "replace");
            post(FEED, "doit", "select_selectuserid", "sequence", "16", "sb_selectuserid", "-1");
            String[] fetch = find("go_fetch\\((\\d+, \"Socks\", \\d+, \\d+)\\)", get(CONSOLE).body()).split(", ");
            String scheduled = post("/selletec/feed_fetch_handler.jsp", "feed_id", fetch[0], "feed_name", "Socks", "ds_id", fetch[2],
                "job_id", fetch[3]).body();
            String run = text(finished(find("check_status_form\\(\"(\\d+)\"\\)", scheduled)));
            // The commands the server received are appended to the failure message.
            assertTrue(run.contains("1 files of /feeds/1/Socks/") && run.contains("socks.zip were put into /socks/."), run + commands);
        }
        // The server must have received the user name and password given to the data source.
        assertTrue(commands.contains("USER acme") && commands.contains("PASS pw"), commands.toString());
    }
}
