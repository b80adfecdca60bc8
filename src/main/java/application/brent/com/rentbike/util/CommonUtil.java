/*
 * Small helpers: an MD5 hex digest of a string and PNG encoding of a bitmap.
 */
package application.brent.com.rentbike.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtil {

	public static String getMd5String(String plainText) {

		StringBuffer buf = new StringBuffer("");
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			// Each digest byte becomes two lowercase hex digits: a byte of -1 is shifted to 255
			// and gives ff, and 10 gets a leading 0 to give 0a, so the result has 32 characters.
			// The result is empty if MD5 is unavailable.
			for(int offset=0;offset<b.length;offset++){
				i = b[offset];
				if(i<0){
					i+=256;
				}
				if(i<16){
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return buf.toString();

	}
	
	public static byte[] bitmap2Bytes(Bitmap bm){
	    // 将Bitmap转换成PNG字节数组
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
	    return baos.toByteArray();
	}
}
