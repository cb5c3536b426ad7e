/*
 * Sends a plain-text mail through a fixed SMTP host on port 465 over SSL, authenticating with the
 * username and password given at construction; the username is also the From address. connect
 * creates a new Session, saves it in the session field and returns a logged-in transport. sendMail
 * calls connect first, builds the message on that session, and closes the transport via
 * try-with-resources. Success is detected from the exception thrown in report-success mode and
 * shown as a notification; any failure is just logged.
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
import com.sun.mail.util.MailSSLSocketFactory;

import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.Properties;

import javax.mail.MessagingException;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class SmtpQqSender {
	
	public final String tag = SmtpQqSender.class.getSimpleName();
	
	public String username,password;
	/**
	 * Reassigned by every connect call. sendMail depends on it matching the transport just opened,
	 * which its synchronized lock preserves across concurrent sendMail calls.
	 */
	public javax.mail.Session session;
	
	public SmtpQqSender(String username, String password){
		
		this.username = username;
		this.password = password;
		
	}
	public SMTPTransport connect(String host, int port,boolean debug) throws GeneralSecurityException, MessagingException {
		
		Properties props = new Properties();
		props.setProperty("mail.smtp.auth", "true");
		props.setProperty("mail.smtp.ssl.enable", "true");
		// Makes the transport compare the server certificate's host name with the host given to
		// connect.
		props.setProperty("mail.smtp.ssl.checkserveridentity", "true");

		MailSSLSocketFactory sf = new MailSSLSocketFactory("TLS");
		props.put("mail.smtp.ssl.enable", "true");
		props.put("mail.smtp.ssl.socketFactory", sf);
		
		session = javax.mail.Session.getInstance(props);
		session.setDebug(debug);
		
		SMTPTransport t = (SMTPTransport)session.getTransport();
		
		// A failed connection or login throws MessagingException here, which sendMail catches and
		// logs.
		t.connect(host, port, username, password);
		
		return t;
	}
	
	public synchronized void sendMail(String subject,String body,String recipients,boolean debug){

		try (SMTPTransport t = connect("smtp.qq.com", 465, debug)) {
			
			javax.mail.internet.MimeMessage msg = new javax.mail.internet.MimeMessage(session);
			// The body is turned into bytes with the platform default charset and sent as
			// text/plain.
			javax.activation.DataHandler datahandler = new javax.activation.DataHandler(new javax.mail.util.ByteArrayDataSource(body.getBytes(), "text/plain"));
			
			msg.setFrom(new javax.mail.internet.InternetAddress(username));
			msg.setSentDate(new Date());
			msg.setSubject(subject);
			msg.setDataHandler(datahandler);
			
			if(recipients.indexOf(',') > 0)
				msg.setRecipients(javax.mail.Message.RecipientType.TO, javax.mail.internet.InternetAddress.parse(recipients));
			else
				msg.setRecipient(javax.mail.Message.RecipientType.TO, new javax.mail.internet.InternetAddress(recipients));
			// enable reportSuccess which throws SMTPAddressSucceededException back
			t.setReportSuccess(true);
			t.sendMessage(msg, msg.getAllRecipients());

		} catch (SMTPSendFailedException e) {

			// Delivered only when the server took the recipients and then the message (250). A
			// refused message or any other send failure is logged like the errors below.
			if (e.getCause() instanceof SMTPAddressSucceededException && e.getReturnCode() == 250) {

				Log.d("SMTPSendFailedException", "mail sent successfully!");

				Context context = MyApplication.instance;
				final NotificationManager mgr=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				androidx.core.app.NotificationCompat.Builder builder=new androidx.core.app.NotificationCompat.Builder(context,"my_notification_channel");

				builder.setSmallIcon(app.util.AppUtils.getNotificationIcon());
				builder.setColor(Color.BLACK);
				builder.setWhen(System.currentTimeMillis());
				builder.setContentText(MyApplication.getAppString(R.string.sos_mail_succeeded_sent));

				builder.setDefaults(Notification.DEFAULT_SOUND);
				builder.setPriority(Notification.PRIORITY_HIGH);
				builder.setAutoCancel(true);
				// Using the fixed id 119 makes each later success replace the earlier notification
				// instead of adding one.
				mgr.notify(119,builder.build());
			} else {
				Log.d(tag, e.getMessage(), e);
			}

		}catch (Exception e) {

			Log.d(tag, e.getMessage(),e);
			
		}
	}
	
}
