/*
 * Resizes and recompresses images: it decodes a file with optional subsampling, shrinks an
 * in-memory bitmap first by pixel bounds and then by JPEG size, and writes a bitmap out as PNG.
 * The public resize path encodes the bitmap to JPEG, picks a sample size from the encoded
 * dimensions, decodes at that size and hands the result to the private size loop. Every method is
 * static synchronized, so calls from different threads run one at a time on the class lock.
 */
package application.brent.com.rentbike.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *     Bitmap Util
 * 
 */
public class BmpUtil {

    public static final float DEFAULT_BMP_HEIGHT = 800f;
    public static final float DEFAULT_BMP_WIDTH = 480f;

    /**
     * compress pic by JPEG quality until it is at most maxSize KB
     * @param bmp
     * @param maxSize
     * @return Bitmap
     */
    private synchronized static Bitmap compressBmp(Bitmap bmp, int maxSize) {
        
        // The size test counts whole kilobytes by integer division, so with maxSize 400 an
        // encoding of 410000 bytes (400 KB) already passes. The lowest quality ever encoded is 20:
        // the counter drops after each encode and the loop stops once it reaches 10, even if the
        // data is still too large.
        int imageQuality = 50;
        ByteArrayOutputStream outBm = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, imageQuality, outBm);
        
        while( (outBm.toByteArray().length)/1024 > maxSize
                && 10 < imageQuality) {
            outBm.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, imageQuality, outBm);
            imageQuality -= 10;
        }
        
        // Returns the bitmap decoded from the last JPEG bytes, so it carries that encode's quality
        // loss.
        ByteArrayInputStream inBm = new ByteArrayInputStream(outBm.toByteArray());
        Bitmap newBm = BitmapFactory.decodeStream(inBm, null, null);
        try {
            inBm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return newBm;
    }
    
    /**
     * deal with bitmap
     * @param imagePath
     * @return Bitmap
     */
    public synchronized static Bitmap getBmp(String imagePath) {
        
        // The bounds pass only fills opt's size fields, and with inSampleSize left at its default
        // the second decode returns the image at full resolution.
        BitmapFactory.Options opt =new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath,opt);
        opt.inJustDecodeBounds = false;
        
        Bitmap bmp = BitmapFactory.decodeFile(imagePath,opt);

        return bmp;
    }
    
    /**
     * according as  Width Height to compress pic
     * @param srcPath
     * @param maxH
     * @param maxW  
     * @param maxSize
     * @return Bitmap
     */
    public synchronized static Bitmap getBmp(String srcPath,float maxH, float maxW, int maxSize) {
        
        BitmapFactory.Options opt =new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath,opt);
        opt.inJustDecodeBounds = false;
        
        int w = opt.outWidth;
        int h = opt.outHeight;
        // The sample size is the whole-number ratio of the longer side to its limit. For example,
        // a 2000x1000 file with maxW 480 gives (int)(2000/480) = 4. A square image is tested
        // against maxW first and then against maxH.
        int be = 1;
        if (w > h && w > maxW) {
                  be = (int) (opt.outWidth / maxW);
        } else if (w < h && h > maxH) {
                  be = (int) (opt.outHeight / maxH);
        } else if (w == h && w > maxW) {
                  be = (int) (opt.outWidth / maxW);
        } else if (w == h && h > maxH) {
                  be = (int) (opt.outHeight / maxH);
        } 
        // Keeps the sample size passed to the decoder at 1 or more.
        if (be <= 0) {
                  be = 1;
        } 
        opt.inSampleSize = be;    
        Bitmap bmp = BitmapFactory.decodeFile(srcPath,opt);
        
        return bmp;
    }
    
    
    /**
     * according as  Width Height and quality to compress pic
     * @param bmp
     * @param maxH
     * @param maxW
     * @param maxSize
     * @return Bitmap
     */
    public synchronized static Bitmap compressBmp(Bitmap bmp,float maxH, float maxW, int maxSize) {
        
        ByteArrayOutputStream outBm = new ByteArrayOutputStream();
        // Encodes at full quality first, so the sample size below is judged on the bitmap's own
        // pixel dimensions.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, outBm);
        
        if ((outBm.toByteArray().length)/1024 > 1024) {// over 1024 KB: compress again at quality 50

            outBm.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG,50, outBm);
        } 

        // The bounds-only decode reads the JPEG's width and height without building its pixels.
        ByteArrayInputStream inBm = new ByteArrayInputStream(outBm.toByteArray());
        BitmapFactory.Options opt =new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inBm, null, opt);
        try {
            inBm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        opt.inJustDecodeBounds = false;
        int w = opt.outWidth;
        int h = opt.outHeight;
        int be = 1;
        // As in getBmp, a square image is measured against maxW first, then maxH.
        if (w >= h && w > maxW) {
                  be = (int) (opt.outWidth / maxW);
        } else if (w <= h && h > maxH) {
                  be = (int) (opt.outHeight / maxH);
        } 
        if (be <= 0) {
                  be = 1;
        } 
        opt.inSampleSize = be;
        
        // The bounds pass has already read and closed the first stream, so the real decode needs a
        // new stream over the same bytes.
        inBm = new ByteArrayInputStream(outBm.toByteArray());
        Bitmap newBm = BitmapFactory.decodeStream(inBm, null, opt);
        try {
            inBm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // The final step applies the quality loop so the JPEG data fits maxSize kilobytes where it
        // can.
        return compressBmp(newBm, maxSize);
    }
    
    /**
     * save bitmap to file 
     * @param bmp
     * @param file
     */
    public synchronized static void saveBmpAsFile(Bitmap bmp, File file) {
        
        // Encodes the whole PNG in memory, then copies it to the file in 512-byte chunks, and I/O
        // errors are printed, not passed to the caller.
        ByteArrayOutputStream outBm = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, outBm);
        ByteArrayInputStream inBm = new ByteArrayInputStream(outBm.toByteArray());
        FileOutputStream output = null;
        try {
            byte[] bytes = new byte[512];
            int len; 
            // Missing parent folders and the file are created first, and an existing file is
            // truncated when the output stream opens.
            if (!file.exists()) { 
            	File dir = file.getParentFile();
            	if(!dir.exists())
            	{
            		dir.mkdirs();
            	}
            	file.createNewFile(); 
            } 
            output = new FileOutputStream(file);
            while ((len = inBm.read(bytes)) > -1) {
                output.write(bytes, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            inBm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Flush and close each have their own try, so a failed flush still lets close run.
        if(output != null)
        {
        	try {
        		output.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        	try {
        		output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
}
