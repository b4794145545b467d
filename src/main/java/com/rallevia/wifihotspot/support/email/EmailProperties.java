/*
 * Constants for the feedback mail: SMTP host, subjects, header, content type, sender login and
 * display name, and addresses. Email_Body is the only non-final field, rewritten by each Email
 * constructor, so it is state shared across all Email instances.
 */
package com.rallevia.wifihotspot.support.email;

public class EmailProperties {
	
	//邮箱服务器地址
	public static final String Email_Host="smtp.mail.example";
	
	//邮件主题
	public static final String Email_Subject="意见反馈-WiFi热点馆";
	
	//邮件主体
	public static String Email_Body="<a href=\"http://www.baidu.com\">This Is Email Body</a>";
	//邮件标题
	public  static final String Email_Subject2 = "意见反馈";  
	//邮件标头
	public static final String Email_Header="get user ideas.";
	
	//邮件格式
	public static final String Email_Content="text/plain";//邮件格式 
	
	//验证
    public static final boolean validate=true;//true:需要验证，false：不需要验证。  
	
	//发送邮箱
	public static final String FROM="feedback@mail.example";    
    public static final String MAIL_NAME = "产品反馈";  
    public static final String PSWD="PASSWORD";  
	
	//抄送邮箱
    public static final String CC="cc@mail.example";       
    
    //密送邮箱
    public static final String BCC="bcc@mail.example";     
    
    //接收邮箱
    public static final String TO="inbox@mail.example"; 
    
    
    /**
     * Paired with PSWD as the SMTP login in Email; FROM is only the From address.
     */
    public static final String FROM_NAME="USERNAME";//发送邮箱用户名  
    
}
