package app.data;

import d.b.L;
import d.b.P;
import d.b.r;
import d.b.b.e_2;
import d.b.b.i;

import java.util.Date;
import java.util.Properties;

/**
 * Sends plain-text mail through an authenticating SMTP relay. The username is both the login and
 * the From address.
 */
public class MailSender2 {
    public String username, password;
    public L session;


    public MailSender2(String username, String password) {
        MailSender2.class.getSimpleName();
        this.username = username;
        this.password = password;
    }

    /**
     * Each call opens a new transport and replaces the session field, so calls must not overlap.
     */
    public synchronized void sendMail(String subject, String body, String recipients, boolean b) throws r {
        P transport = openTransport("mail1.example",25,b);

        // Now that we are connected, create a message
        i msg = new i(session);

        d.a.e_2 handler = new d.a.e_2(new d.b.d.a_2(body.getBytes(), "text/plain"));
        msg.setFrom(new e_2(this.username));
        msg.setSentDate(new Date());
        msg.setSubject(subject);
        msg.setDataHandler(handler);


        // A list like "a@x,b@y" is parsed as several addresses. A comma at index 0 falls through
        // to the single-address branch.
        if (recipients.indexOf(',') > 0)
            msg.setRecipients(d.b.n.a_2.a, e_2.parse(recipients));
        else
            msg.setRecipient(d.b.n.a_2.a, new e_2(recipients));

        // Send the message
        transport.sendMessage(msg, msg.getAllRecipients());

    }

    /**
     * Replaces this.session. sendMail builds its message on that session, so this must run first.
     */
    public P openTransport (String relayHost, int relayPort, boolean debug) throws r
    {
        Properties props = new Properties();


        props.setProperty("mail.smtp.auth", "true");

        props.setProperty("mail.smtp.localhost", "host.example");

        // Get a mail session
        this.session = L.a(props);
        // Set whether session will print debug information to the System output stream.
        session.a(debug);

        // Get a transport for mail delivery
        P transport = session.d();

        // Connect the transport channel
        transport.connect(relayHost, relayPort, this.username, this.password);

        return transport;
    }
}
