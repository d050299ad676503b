/*
 * Keeps login and cache values in one private SharedPreferences file, reached through a lazily
 * created singleton. Each setter opens an editor, writes one key and commits it synchronously, and
 * each getter reads one key with a fixed default. The password is encrypted with AesEncrypt on
 * write and decrypted on read. Product lists are stored under keys the caller supplies, and their
 * ETags are stored under the same key plus "_ETag".
 */
package com.fenlevo.client.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferencesHelper
{
    // username  password
    private static final String SHARED_PREFERENCES = "share_preference";

   
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    public static final String VERSION = "version";
    public static final String DOWNLOAD_COUNT = "download_count";
    
    /**
     * Suffix that turns a product list key into its ETag key; for example, key "hot" gives
     * "hot_ETag".
     */
    public static final String _ETag = "_ETag";
    /**
     * This resolves to "MyProduct_ETag", so setProductListEtag("MyProduct", x) and
     * setMyProductListEtag(x) write the same entry.
     */
    public static final String MyProductETag = "MyProduct" + _ETag;
    public static final String DOMAIN_NAME = "domainname";
    public static final String PASS_IS_REMEMBERED = "pass_is_remembered_status";
    
    private SharedPreferences mSharedPreferences = null;

    private static SharedPreferencesHelper mInstance = null;

    private SharedPreferencesHelper(Context context)
    {
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context builds the instance, and contexts passed on later calls are
     * ignored.
     */
    public static SharedPreferencesHelper getInstance(Context context)
    {
        if (mInstance == null)
            mInstance = new SharedPreferencesHelper(context);
        return mInstance;
    }
    
    /**
     * @Title: clearPassword
     * @Description: 清空password
     */
    public void clearPassword(){
    	
    	SharedPreferences.Editor editor = mSharedPreferences.edit();
    	editor.remove(PASSWORD);
    	editor.commit();
    	
    }
    
    public String getDomainName(){
    	
    	return mSharedPreferences.getString(DOMAIN_NAME, "");
    }
    
    public String getDownloadCount(){
    	
    	return mSharedPreferences.getString(DOWNLOAD_COUNT, "");
    	
    }
    
    public String getMyProductListEtag(){
    	
    	// The default is null rather than "", so a caller can tell that no ETag has been saved
    	// yet.
    	return mSharedPreferences.getString(MyProductETag, null);
    }
    
    public String getPassword()
    {
    	String passWord = mSharedPreferences.getString(PASSWORD, "");
    	// A missing or empty value skips decryption and is returned as "".
    	if (passWord != null && !"".equals(passWord)) {
    		try {
    			
    			// If decryption throws, the method returns the stored encrypted text unchanged.
    			passWord = AesEncrypt.decrypt(passWord);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    	}
    	
    	return passWord;
    }

    public String getProductList(String key)
    {

        return mSharedPreferences.getString(key, null);
    }

    public String getProductListEtag(String key)
    {

        // The key is read with the "_ETag" suffix so that it pairs with the list stored under the
        // bare key by setProductList.
        return mSharedPreferences.getString(key + _ETag, null);

    }
    /**
     * @Title: getRememberPassStatus
     * @Description: 获取是否记住密码
     */
    public boolean getRememberPassStatus(){
    	
    	// Returns false until setRememberPassStatus has been called.
    	return mSharedPreferences.getBoolean(PASS_IS_REMEMBERED, false);
    	
    }
    

    public String getUserName()
    {

        return mSharedPreferences.getString(USERNAME, "");
    }

    public void setDomainName(String name){
    	Editor editor = mSharedPreferences.edit();
        editor.putString(DOMAIN_NAME, name);
        editor.commit();
    }
    
    public void setDownloadCount(String count){
    	
    	Editor editor=mSharedPreferences.edit();
    	editor.putString(DOWNLOAD_COUNT, count);
    	editor.commit();
    	
    }
    
    public void setMyProductListEtag(String etag){
    	
    	Editor editor = mSharedPreferences.edit();
    	editor.putString(MyProductETag, etag);
    	editor.commit();
    }
    
    public void setPassword(String pass)
    {
    	// Null or empty input only logs an error and leaves the stored password unchanged;
    	// clearPassword is the way to remove it.
    	if (pass != null && !"".equals(pass)) {
    		Editor editor = mSharedPreferences.edit();
            
            try {
            	pass = AesEncrypt.encrypt(pass);
            	// putString sits inside the try, so if encryption throws nothing is staged and the
            	// commit below changes nothing.
            	editor.putString(PASSWORD, pass);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    		
            editor.commit();
		}else {
			Log.e("setdPassword is null or empty");
		}
    }

    public void setProductList(String key, String productlist)
    {

        Editor editor = mSharedPreferences.edit();

        editor.putString(key, productlist);
        editor.commit();
    }

    public void setProductListEtag(String key, String etag)
    {

        Editor editor = mSharedPreferences.edit();
        // The suffix must match the one used by getProductListEtag, or saved ETags will never be
        // found.
        editor.putString(key + _ETag, etag);
        editor.commit();
    }
    /**
     * @Title: setRememberPassStatus
     * @Description: 设置是否记住密码
     */
    public void setRememberPassStatus(boolean status){
    	
    	Editor editor = mSharedPreferences.edit();
    	editor.putBoolean(PASS_IS_REMEMBERED, status);
    	editor.commit();
    	
    }

    public void setUserName(String username)
    {
        Editor editor = mSharedPreferences.edit();
        editor.putString(USERNAME, username);
        editor.commit();
    }
}
