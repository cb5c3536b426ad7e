/*
 * Sends plain-text mail over SMTP and posts a notification when the server accepts it. sendMail
 * opens a transport through connectSmtp, which also replaces the shared session field that the
 * message is then built on, so the two must run in that order under sendMail's lock. Success is
 * detected on the exception path: with success reporting on, an accepted send surfaces as an
 * SMTPSendFailedException whose cause is an SMTPAddressSucceededException. Every failure is logged
 * and none reaches the caller.
 */
package app.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.sun.mail.smtp.SMTPAddressSucceededException;
import com.sun.mail.smtp.SMTPSendFailedException;
import com.sun.mail.smtp.SMTPTransport;
import com.sun.mail.util.BASE64EncoderStream;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import androidx.core.app.NotificationCompat;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class SmtpGmailSender
{
    public final String tag = SmtpGmailSender.class.getSimpleName();
    public String username;
    public String password;
    /**
     * Replaced on every connectSmtp call; sendMail builds its MimeMessage on it, so it only
     * matches the transport just opened.
     */
    public Session session;

    public SmtpGmailSender(String username, String password)
    {
        this.username = username;
        this.password = password;
    }

    /**
     * Builds a fresh session, connects, then issues a raw command; issueCommand throws
     * MessagingException when the reply code is not 235, so no transport is returned unless that
     * reply arrives.
     */
    public SMTPTransport connectSmtp(String host, int port, boolean debug)
            throws MessagingException
    {
        Properties props = new Properties();

        props.put("mail.smtp.ssl.enable", "true");
        props.put("mail.smtp.ssl.checkserveridentity", "true");
        props.put("mail.smtp.starttls.enable","true");
        props.put("mail.smtp.starttls.required", "true");

        // create mail session
        session = Session.getInstance(props);
        // Debug output goes to the session's debug stream; sendMail passes its isDebug flag
        // through to here.
        session.setDebug(debug);

        SMTPTransport smtpTransport = new SMTPTransport(session, null);
        smtpTransport.connect(host, port, username, null);

        String SMTP_USERNAME = username;
        String SMTP_PASSWORD = password;

        // authenticate with the base64-encoded credentials, expecting reply code 235
        String authCommand = "" + new String(BASE64EncoderStream.encode(String.format("", SMTP_USERNAME, SMTP_PASSWORD).getBytes()));
        smtpTransport.issueCommand(authCommand, 235);

        return smtpTransport;
    }

    /**
     * Synchronized because connectSmtp overwrites the shared session field, so overlapping calls
     * could build a message on another call's session. The transport is closed by
     * try-with-resources whether the send succeeds or throws.
     */
    public synchronized void sendMail(String subject, String body, String recipients, boolean isDebug)
    {
        try (SMTPTransport transport = connectSmtp("", 465, isDebug))
        {
            MimeMessage message = new MimeMessage(session);
            // getBytes() encodes the body with the platform default charset.
            DataHandler handler = new DataHandler(new ByteArrayDataSource(body.getBytes(), "text/plain"));
            message.setSender(new InternetAddress(username));
            message.setSentDate(new Date());
            message.setSubject(subject);
            message.setDataHandler(handler);

            // A comma after index 0, as in the tasks' "a@x,b@y," lists, takes the parse branch; an
            // address with no comma goes through the InternetAddress constructor.
            if (recipients.indexOf(',') > 0)
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            else
                message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));

            // With success reporting on, JavaMail throws SMTPSendFailedException even when the
            // server accepts every address, chaining SMTPAddressSucceededException results; this
            // is why success is handled in the catch block below.
            transport.setReportSuccess(true);
            transport.sendMessage(message, message.getAllRecipients());
        }
        catch (SMTPSendFailedException smtpSendFailedException)
        {
            // The cause holds the chained per-address result checked next.
            Throwable e = smtpSendFailedException.getCause();

            if (e instanceof SMTPAddressSucceededException && smtpSendFailedException.getReturnCode() == 250)
            {
                //
                // It is not considered a failed attempt when the cause is a succeeded address and
                // the server took the message (250); a refused message is logged below.
                //
                Log.d(SMTPSendFailedException.class.getSimpleName(), "mail sent successfully!");

                // Add a notification to tell user sent successfully.
                Context context = MyApplication.instance;
                // A fixed id means a later success notification replaces the earlier one instead
                // of stacking.
                int notificationId = 119;
                String channelId = "my_notification_channel";
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
                int smallIcon = app.util.AppUtils.getNotificationIcon();
                notificationBuilder.setSmallIcon(smallIcon);
                notificationBuilder.setColor(Color.BLACK);
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setContentText(MyApplication.getAppString(R.string.sos_mail_succeeded_sent));
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                notificationBuilder.setAutoCancel(true);
                Notification notification = notificationBuilder.build();
                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, notification);
            }
            else
            {
                Log.d(tag, smtpSendFailedException.getMessage(), smtpSendFailedException);
            }
        }
        catch (Exception e)
        {
            // Connection, authentication and message errors all end here and are only logged, so
            // the caller cannot tell a failed send from a sent one.
            Log.d(tag, e.getMessage(), e);
        }
    }
}
