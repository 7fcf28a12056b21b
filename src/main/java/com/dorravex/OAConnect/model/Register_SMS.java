/*
 * Carries a response made of a status code, message text, content, login name and head icon
 * address, exposed through plain getters and setters with no fallbacks.
 */
package com.dorravex.OAConnect.model;

import java.io.Serializable;

public class Register_SMS implements Serializable{
	/**
	 * ret starts at 1 until setRet is called; the text fields start as empty strings.
	 */
	private int ret = 1;
	private String msg = "";
	private String centent = "";
    private String loginname = "";// 登录名；
    private String loginHeadICO = "";// 头像地址；
    public void setRet(int ret){
    	this.ret=ret;
    }
    
    public int getRet(){
    	return this.ret;
    }
       
    public void setMsg(String value){
    	this.msg=value;
    }
    
    public String getMsg(){
    	return this.msg;
    }
    public void setLoginName(String value){
    	this.loginname=value;
    }
    
    public String getLoginName(){
    	return this.loginname;
    }
    
    public void setLoginHeadICO(String value){
    	this.loginHeadICO=value;
    }
    
    public String getLoginHeadICO(){
    	return this.loginHeadICO;
    }
    
    /**
     * Stores into the field centent; the accessor pair is named Content.
     */
    public void setContent(String value){
    	this.centent=value;
    }
    
    public String getContent(){
    	return this.centent;
    }
}
