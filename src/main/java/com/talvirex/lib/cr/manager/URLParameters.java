/*
 * Collects a base URL, query parameters and request headers, encrypting the value after the first
 * '=' of the base URL as soon as it is set. setMainurl must be called before getPara, which
 * appends the form-encoded parameters to the already encrypted URL.
 */
package com.talvirex.lib.cr.manager;

import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class URLParameters {

    public static final String KEY = "REPLACE_WITH_KEY";

    String mainUrl;
    List<NameValuePair> params=new ArrayList<NameValuePair>();
    List<NameValuePair> headers=new ArrayList<NameValuePair>();

    public String getMainurl() {
        return mainUrl;
    }

    public void setMainurl(String url) {
        this.mainUrl = url;
        encryptURL();
    }
    public void setPara(String name,String value){
        params.add(new BasicNameValuePair(name, value));
    }
    /**
     * The pattern needs a '?' and a last character other than '?' or '&'. Example: "h/x?id=abc"
     * with [a=1] gives "h/x?id=abc&a=1", and "h/x?" gives "h/x?a=1"; with no params the URL comes
     * back unchanged.
     */
    public String getPara(){
        // parameters after a query value that the main url already has are joined with "&"
        String separator = !params.isEmpty() && getMainurl().matches(".*\\?.*[^?&]") ? "&" : "";
        return getMainurl() + separator + URLEncodedUtils.format(params, "utf-8");
    }

    public void setHeader(String name, String value){
        headers.add(new BasicNameValuePair(name, value));
    }
    public List<NameValuePair> getHeader(){
        return headers;
    }
    // encrypts the value after the first "=" of the main url
    public void encryptURL(){
        try{
            // split drops trailing empty strings, so a URL with no '=' or ending in '=' yields one
            // part. parts[1] then throws, the catch prints the exception and mainUrl stays as set.
            // Text after a second '=' is discarded.
            String[] parts=mainUrl.split("=");

            if(!parts[1].isEmpty()){
                String encryptedValue =encryptData(parts[1], KEY);
                Log.d("encryption url ", "parameter encrypted");
                mainUrl=parts[0]+"="+encryptedValue;

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The key bytes are the UTF-8 encoding of key, so AES accepts them only at 16, 24 or 32 bytes.
     * The output is Base64 without line breaks, and any failure yields null.
     */
    public String encryptData(String strToEncrypt,String key){
        String base64String=null;
        try {
            byte[] keyBytes = key.getBytes("UTF-8");

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encryptedBytes = cipher.doFinal(strToEncrypt.getBytes("UTF-8"));
            base64String =  Base64.encodeToString(encryptedBytes,Base64.NO_WRAP);
        }
        catch (Exception e) {
            e.printStackTrace();
            base64String = null;
        }
        return base64String;
    }

}
