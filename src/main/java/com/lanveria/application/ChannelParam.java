/*
 * Builds one shared holder of channel settings on the first getInstance call, reading them once
 * from GameHelp's channel JSON, and then serves the pay key, login validation type and isHuan flag
 * through getters. initData runs only from the private constructor, so later changes to that JSON
 * are not picked up.
 */
package com.lanveria.application;

import org.json.JSONObject;

public class ChannelParam {
    private static ChannelParam mInstance = null;
	private String mAppPayKey = "";    		//支付密钥
	private String mValidateType = "";      //登陆验证类型
	private boolean mIsHuan=false;
    /**
     * 构造函数
     */
    private ChannelParam (){
       initData();
    }
    
    /**
     * 获取ChannelParam单例
     */
    public static ChannelParam getInstance() {
        if (mInstance == null) {
        	mInstance = new ChannelParam(); 
        } 
        return mInstance;
    }
    
    /**
     * 初始化渠道参数
     */
    private void initData(){
		JSONObject res = GameHelp.getInstance().getChannelParam();
		// optString and optBoolean return the given default when a key is missing, so a JSON
		// without these keys still yields usable values.
		mAppPayKey = res.optString("appPayKey","YOUR_APP_PAY_KEY");
		mValidateType = res.optString("validateType", "HUAN160");
		mIsHuan=res.optBoolean("isHuan", false);
    }
    
    /**
     * 获取渠道支付key
     */
    public String getAppPayKey(){
    	return mAppPayKey;
    }
    
	/**
	 * 获取登录验证类型
	 */
    public String getValidateType(){
    	return mValidateType;
    }
    public boolean isHuanChannel(){
    	
    	return mIsHuan;
    	
    }
    
}
