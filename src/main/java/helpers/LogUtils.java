/*
 * Reads byte data and writes it to a temporary file in the app's cache directory after reordering
 * it. getLogFromBytes collects a stream into memory. validationLog swaps the front and back halves
 * with combineLogToDisplay and then reverses the whole array with reverse. The two print methods
 * write that result and return either the File or a FileDescriptor, or null when an IOException
 * occurs.
 */
package helpers;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

public class LogUtils {
	
	public static byte[] getLogFromBytes(InputStream is) throws IOException  
	{
		    int count=0;
	        byte buffer[] = new byte[8192];
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        // The stream is read in 8 KB chunks until it returns -1, so the whole input is held in
	        // memory. The stream is not closed here.
	        while ((count = is.read(buffer)) != -1)
	            baos.write(buffer, 0, count);

	        return baos.toByteArray();
	}
	
	public static FileDescriptor printLogFromBytes(Context context, String extension, byte[] log) 
	{
		FileDescriptor fd = null;
		try
		{
			byte[] fin = validationLog(log);
			// createTempFile adds its own unique part to the prefix and suffix. deleteOnExit
			// removes the file when the JVM exits.
			File f = File.createTempFile(String.valueOf(new Random(10000).nextInt()), extension, context.getCacheDir());
			f.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(fin);
			fos.close();
			FileInputStream fis = new FileInputStream(f);
			// The descriptor belongs to a FileInputStream that stays open, so the caller must keep
			// the descriptor valid for as long as it reads.
			fd = fis.getFD();
					
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return fd;
	}
	
	public static File printLogFromBytesToFile(Context context, String extension, byte[] log) 
	{
		File f = null;
		try
		{
			byte[] fin = validationLog(log);
			f = File.createTempFile(String.valueOf(new Random(10000).nextInt()), extension, context.getCacheDir());
			f.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(fin);
			fos.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			// On failure null is returned, even if the file was already created.
			f = null;
		}
		return f;
	}
	
	// swaps the two halves of the input and then reverses the result
	public static byte[] validationLog(byte[] input)
	{
		// b8 is half the length, rounded up. For the even input [1,2,3,4], b8 is 2, so the front
		// half is [1,2] and the back half is [3,4].
		int b8 = (int)Math.ceil(input.length / 2.0d);
		
		byte[] temp1 = Arrays.copyOfRange(input, 0, b8);
		byte[] temp2 = Arrays.copyOfRange(input, input.length - b8, input.length);
		// The back half goes first, giving [3,4,1,2]; reversing that gives [2,1,4,3].
		byte[] temp3 = combineLogToDisplay(temp2, temp1, input);
		
		byte[] res = reverse(temp3);
		
		return res;
	}
	
	
	public static  byte[] combineLogToDisplay(byte[] a, byte[] b, byte[] output){
		
		final int aLen = a.length;
	    final int bLen = b.length;
	    
	    // The result is a new array of length aLen+bLen holding a followed by b.
	    final byte[] c = new byte[aLen+bLen];

	    System.arraycopy(a, 0, c, 0, aLen);
	    System.arraycopy(b, 0, c, aLen, bLen);
	    
		return c;
	}
	
	public static byte[] reverse(byte[] data) {
	    // The array is reversed in place by swapping ends toward the middle, and the same array is
	    // returned. On odd lengths the middle byte stays put.
	    for (int left = 0, right = data.length - 1; left < right; left++, right--) {
	        // swap the values at the left and right indices 
	        byte temp = data[left]; 
	        data[left] = data[right];
	        data[right] = temp;
	    }
	    return data;
	}
}
