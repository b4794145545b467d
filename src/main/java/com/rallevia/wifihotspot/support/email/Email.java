/*
 * Sends one plain-text feedback mail over authenticated SMTP on a daemon thread, taking host,
 * login, addresses, subject and header from EmailProperties. The constructor stores the body in
 * the static EmailProperties.Email_Body, which run() reads later, so a second Email constructed
 * before the first runs replaces the first one's body. Callers start the thread, then call
 * getSendState, which waits for it to finish and reports the outcome.
 */
package com.rallevia.wifihotspot.support.email;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class Email extends Thread {
	/**
	 * Stays true if getSendState is called before start, because isAlive is then false and no send
	 * has been tried.
	 */
	private boolean success=true;
	public Email(String emailConten){
		EmailProperties.Email_Body=emailConten;
		setDaemon(true);
	}
	
	class MailAuthenticator extends Authenticator {
		private String username; 
        private String password; 

        
		public MailAuthenticator(String userName, String password) { 
        	this.username = userName; 
            this.password = password; 
        } 

		protected PasswordAuthentication getPasswordAuthentication() { 
        	return new PasswordAuthentication(username, password); 
        }

	}  
	
    /** 
     * 发送普通邮件 
     */
    private  void doSendNormalMail() { 
    	success=true;
    	Properties prop = new Properties(); 
    	Authenticator auth = new MailAuthenticator(EmailProperties.FROM_NAME, EmailProperties.PSWD); 

    	prop.put("mail.smtp.host", EmailProperties.Email_Host); 
    	prop.put("mail.smtp.auth", true); 
    	
    	// Both timeouts are 10 seconds; exceeding either throws and marks the send failed.
    	prop.put("mail.smtp.connectiontimeout", "10000");
    	prop.put("mail.smtp.timeout", "10000");

    	// getDefaultInstance returns a process-wide session; the properties and authenticator
    	// apply only on the first call that creates it.
    	Session session = Session.getDefaultInstance(prop, auth); 
    	session.setDebug(true); 
    	Message message = new MimeMessage(session); 

    	try { 
    		message.setSubject(EmailProperties.Email_Subject2); 
    		message.setHeader("Header", EmailProperties.Email_Header); 

    		message.setSentDate(new Date()); 
    		Address address = new InternetAddress(EmailProperties.FROM, EmailProperties.MAIL_NAME); 
    		message.setFrom(address); 

    		Address toAddr = new InternetAddress(EmailProperties.TO); 
    		message.setRecipient(Message.RecipientType.TO, toAddr); 

    		message.setContent("Content", EmailProperties.Email_Content); 
    		// setText replaces the content set on the previous line, so the body goes out as plain
    		// text.
    		message.setText(EmailProperties.Email_Body);
    		message.saveChanges(); 
    		
    		System.out.println("sendNormalEmail() 开始发送邮件……"); 
    		Transport.send(message); 
    		System.out.println("发送成功！"); 
    	} catch (Exception e) { 
    		success=false;
    		e.printStackTrace(); 
    	} 
    } 
    
    public boolean getSendState(){
    	if(isAlive()){
	    	try {
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				success=false;
			} 
    	}
    	return success;
    }
    
	@Override
	public void run() {
		this.doSendNormalMail();
	}
}
