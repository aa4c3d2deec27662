package austin.util;

import austin.context.AustinContext;
import austin.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Mails a message to users through the SMTP server of the settings (smtp_host, smtp_port; the
 * sender is mail_from, else the support address).
 */
public class EmailNotification {

    /**
     * Sends one mail to the addresses of a list separated by ';' or ','; empty entries are skipped.
     * Returns false if there is no address or the server refuses the mail.
     */
    public static boolean sendNotification(AustinContext ctx, String message, String addresses, String subject) {
        List<InternetAddress> to = new ArrayList<InternetAddress>();
        try {
            for (String a : StringUtils.checkString(addresses).split("[;,]")) {
                a = a.trim();
                // The text "null" is skipped, as a list built from a null value would hold it.
                // Strict parsing throws on a malformed address, and then no mail goes to anyone.
                if (a.length() > 0 && !a.equals("null")) to.add(new InternetAddress(a, true));
            }
            // Without recipients nothing is sent or logged.
            if (to.isEmpty()) return false;
            Properties props = new Properties();
            props.put("mail.smtp.host", Configuration.getValue("smtp_host", "localhost"));
            props.put("mail.smtp.port", Configuration.getValue("smtp_port", "25"));
            // Both timeouts are 10 s, so an unreachable server cannot hold the calling thread
            // indefinitely.
            props.put("mail.smtp.connectiontimeout", "10000");
            props.put("mail.smtp.timeout", "10000");
            MimeMessage mail = new MimeMessage(Session.getInstance(props));
            mail.setFrom(new InternetAddress(Configuration.getValue("mail_from", Const.SUPPORT_EMAIL_ADDRESS)));
            mail.setRecipients(Message.RecipientType.TO, to.toArray(new InternetAddress[0]));
            // Subject and body are encoded in the configured charset.
            mail.setSubject(subject, Const.CHARSET_VALUE);
            mail.setText(StringUtils.checkString(message), Const.CHARSET_VALUE);
            mail.setSentDate(new Date());
            Transport.send(mail);
            Logger.getLogger("mail").info("mail \"" + subject + "\" sent to " + to);
            return true;
        } catch (Exception e) {
            Logger.getLogger("mail").error("cannot send mail \"" + subject + "\" to " + addresses, e);
            return false;
        }
    }
}
