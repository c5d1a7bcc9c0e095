/*
 * Turns a string into the lowercase hex form of its MD5 digest, using the platform default charset
 * for the bytes.
 */
package com.mt.wbl.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5加密工具
 *
 */
public class MD5Util {
	
	public static String encode(String val) {  
        StringBuffer md5StrBuff = new StringBuffer();  
  
        try {  
            MessageDigest messageDigest = MessageDigest.getInstance("md5");  
            byte[] byteArray = messageDigest.digest(val.getBytes());  
            for (int i = 0; i < byteArray.length; i++) {  
                // Each byte is masked to 0..255 and padded to two hex digits; e.g. 0x0A gives
                // "0a". The result is therefore always 32 characters, except when the algorithm is
                // missing and it is empty.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {  
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));  
                } else {  
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));  
                }  
            }  
        } catch (NoSuchAlgorithmException e) {  
             e.printStackTrace();  
        }  
        
        return md5StrBuff.toString();  
    } 
}
