package app.data;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import java.util.Date;
import java.util.Properties;

/**
 * Sends plain-text mail through an authenticating SMTP relay. The username is both the login and
 * the From address.
 */
public class WarrantyMailSender {
    public String username, password;
    public Session session;


    public WarrantyMailSender(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Each call opens a new transport, closed when the mail is sent or fails, and replaces the
     * session field, so calls must not overlap.
     */
    public synchronized void sendMail(String subject, String body, String recipients, boolean b) throws MessagingException {
        try (Transport transport = openTransport("mail1.example",25,b)) {

            // Now that we are connected, create a message
            MimeMessage msg = new MimeMessage(session);

            DataHandler handler = new DataHandler(new ByteArrayDataSource(body.getBytes(), "text/plain"));
            msg.setFrom(new InternetAddress(this.username));
            msg.setSentDate(new Date());
            msg.setSubject(subject);
            msg.setDataHandler(handler);


            // A list like "a@x,b@y" is parsed as several addresses. A comma at index 0 falls through
            // to the single-address branch.
            if (recipients.indexOf(',') > 0)
                msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            else
                msg.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));

            // Send the message
            transport.sendMessage(msg, msg.getAllRecipients());
        }
    }

    /**
     * Replaces this.session. sendMail builds its message on that session, so this must run first.
     */
    public Transport openTransport (String relayHost, int relayPort, boolean debug) throws MessagingException
    {
        Properties props = new Properties();


        props.setProperty("mail.smtp.auth", "true");
        // The login goes only over TLS: the relay must take STARTTLS first.
        props.setProperty("mail.smtp.starttls.enable", "true");
        props.setProperty("mail.smtp.starttls.required", "true");

        props.setProperty("mail.smtp.localhost", "host.example");

        // Get a mail session
        this.session = Session.getInstance(props);
        // Set whether session will print debug information to the System output stream.
        session.setDebug(debug);

        // Get a transport for mail delivery
        Transport transport = session.getTransport();

        // Connect the transport channel
        transport.connect(relayHost, relayPort, this.username, this.password);

        return transport;
    }
}
