package com.syvotec.woreply.util;

import android.content.Context;

import com.sun.mail.util.MailSSLSocketFactory;
import com.syvotec.woreply.domain.SendMailRequest;

import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one mail over SMTP and acts as its own Authenticator for the session. The multipart is
 * created once per instance and each sendMail adds a body part to it, so an instance should send
 * only once.
 */
public class MailSender extends Authenticator {
    private boolean useAuth = true;
    private String smtpHost = "";
    private String smtpPort = "";
    private String replyTo = "";
    private String username = "";
    private String password = "";
    private String fromAddress = "";
    private String subject = "";
    private String body = "";
    private boolean debug = false;
    private boolean useSsl = false;
    private Context context;
    private SendMailRequest request;
    private Multipart multipart = new MimeMultipart();
    private String[] recipients;

    public MailSender() {
        // Registers content handlers on the process-wide default CommandMap so JavaMail can find a
        // handler for each MIME type when writing the message. Without them, writing can fail with
        // no handler for the type.
        MailcapCommandMap mailcap = (MailcapCommandMap) CommandMap
                .getDefaultCommandMap();

        mailcap.addMailcap("text/html;; x-java"
                + "-content-handler=com.sun.mail.handlers.text_html");
        mailcap
                .addMailcap("text/xml;; x-java"
                        + "-content-handler=com.sun.mail.handlers.text_xml");
        mailcap.addMailcap("text/plain;; x-java"
                + "-content-handler=com.sun.mail.handlers.text_plain");
        mailcap.addMailcap("multipart/*;; x-java"
                + "-content-handler=com.sun.mail.handlers.multipart_mixed");
        mailcap.addMailcap("message/rfc822;; x-java"
                + "-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mailcap);
    }

    public MailSender(String smtpHost, int smtpPort, String username, String password, boolean useSsl) {
        this();
        this.smtpHost = smtpHost;
        this.smtpPort = String.valueOf(smtpPort);
        this.username = username;
        this.password = password;
        fromAddress = username;
        this.useSsl = useSsl;
    }

    private Properties buildSmtpProperties() throws GeneralSecurityException {
        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);
        props.put("mail.smtp.port", smtpPort);
        props.put("mail.smtp.user", username);
        props.put("mail.host", smtpHost);
        props.put("mail.user", username);
        props.put("mail.password", password);
        // useAuth is never changed in this class, so auth is always requested.
        if (useAuth) {
            props.put("mail.smtp.auth", "true");
        }
        props.put("mail.smtp.port", smtpPort);
        props.setProperty("mail.transport.protocol", "smtp");
        if (useSsl) {
            // Sets the "smtps" keys used by the explicit smtps transport in sendMail as well as
            // the "smtp" keys.
            MailSSLSocketFactory socketFactory = new MailSSLSocketFactory();
            props.put("mail.smtps.ssl.socketFactory",socketFactory);
            props.put("mail.smtps.host", smtpHost);
            props.put("mail.smtps.port", smtpPort);
            props.put("mail.smtps.user", username);
            // 不回退到非 SSL 套接字
            props.put("mail.smtp.socketFactory.fallback", "false");
            // 服务器支持时启用 STARTTLS
            props.put("mail.smtp.starttls.enable", "true");
            // 开启ssl
            props.put("mail.smtp.ssl.enable", "true");
            props.setProperty("mail.smtp.quitwait", "false");
        }
        // This is the EHLO name. It carries the current time, so it differs between sends.
        props.put("mail.smtp.localhost", "AADD"+System.currentTimeMillis());
        return props;
    }

    private boolean sendViaGmail(String to, String subject, String body) {
        String from = fromAddress;
        final String gmailUsername = this.username;
        final String gmailPassword = this.password;

        // Set up the SMTP server properties
        Properties props = new Properties();
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.host", "smtp.gmail.com");
        props.put("mail.smtp.port", "587");

        // Get a Session object
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(gmailUsername, gmailPassword);
            }
        });

        try {
            // Create a default MimeMessage object
            Message message = new MimeMessage(session);

            // Set From: header field
            message.setFrom(new InternetAddress(from));

            // Set To: header field
            message.setRecipients(Message.RecipientType.TO,
                    InternetAddress.parse(to));

            // Set Subject: header field
            message.setSubject(subject);

            // Now set the actual message
            message.setText(body);

            // Send message
            Transport.send(message);
            AppLog.logToFile("Sent message successfully....");
            return true;
        } catch (MessagingException e) {
            throw new RuntimeException(e);
        }
    }


    public void setContext(Context context) {
        this.context = context;
    }

    public void setRequest(SendMailRequest request) {
        this.request = request;
    }

    public boolean sendMail(String to, String subject, String body) throws Exception {
        // Checked first, so the checks below do not apply to that host.
        if (smtpHost.equals("smtp.gmail.com")) {
            return sendViaGmail(to, subject, body);
        }
        this.body = body;
        this.subject = subject;
        this.recipients = new String[]{to};
        // An empty username, password, sender, subject or body makes this return false without
        // sending. A null subject or body throws instead.
        Properties props = buildSmtpProperties();
        if (username.equals("") || password.equals("")
                || recipients.length <= 0 || fromAddress.equals("") ||
                this.subject.equals("") || this.body.equals("")) {
            return false;
        }
        Session session = Session.getInstance(props, this);
        MimeMessage mailMessage = new MimeMessage(session);
        mailMessage.setFrom(new InternetAddress(fromAddress));
        InternetAddress[] addressTo = new InternetAddress[recipients.length];
        for (int i = 0; i < recipients.length; i++) {
            addressTo[i] = new InternetAddress(recipients[i]);
        }
        mailMessage.setRecipients(MimeMessage.RecipientType.TO, addressTo);
        mailMessage.setSubject(this.subject);
        mailMessage.setSentDate(new Date());
        BodyPart contentPart = new MimeBodyPart();
        contentPart.setText(this.body);
        contentPart.setHeader("Content-Type","text/html;charset=UTF-8");
        multipart.addBodyPart(contentPart);
        mailMessage.setContent(multipart, "text/html;charset=UTF-8");

        // Without SSL, Transport.send connects using the session properties and this
        // Authenticator. With SSL, the host, port and credentials are passed to connect directly,
        // and a non-numeric port throws NumberFormatException.
        if (!useSsl) {
            Transport.send(mailMessage);

        } else {
            Transport transport = session.getTransport("smtps");
            try {
                transport.connect(this.smtpHost, Integer.parseInt(this.smtpPort), this.username, this.password);
                transport.sendMessage(mailMessage, mailMessage.getAllRecipients());
            } finally {
                transport.close();
            }
        }
        MailSender2.removeTodoEmail(context, request);
        MailSender2.incrementSmtpCount(context);
        AppLog.logToFile("send mail really ok:"+to+"///"+subject+"///"+body);
        return true;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(this.username, this.password);
    }

}
