/*
 * Static stream helpers. The close methods accept null and log a warning instead of throwing when
 * close fails, so callers can use them in finally blocks. readBytes drains an input stream into a
 * byte array, which is how both image loaders read a download body.
 */
package application.brent.com.rentbike.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;

public class IOUtil {
	/**
	 * 关闭输入流
	 * 
	 * @param input
	 *            可能为null的输入流
	 */
	public static void closeInputStream(InputStream input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				Log.w(IOUtil.class.getName(), "close input stream failed.", e);
			}
		}
	}

	/**
	 * 关闭输出流
	 * 
	 * @param output
	 *            可能为null的输出流
	 */
	public static void closeOutputStream(OutputStream output) {
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				Log.w(IOUtil.class.getName(), "close output stream failed.", e);
			}
		}
	}

	/**
	 * 关闭写操作
	 * 
	 * @param writer
	 *            可能为null的写操作实例
	 */
	public static void closeWriter(Writer writer) {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException ioe) {
				Log.w(IOUtil.class.getName(), "close writer failed.", ioe);
			}
		}
	}

	/**
	 * 关闭读操作
	 * 
	 * @param reader
	 *            可能为null的读操作实例
	 */
	public static void closeReader(Reader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException ioe) {
				Log.w(IOUtil.class.getName(), "close reader failed.", ioe);
			}
		}
	}

	/**
	 * 关闭套接字
	 * 
	 * @param socket
	 *            可能为null的套接字
	 */
	public static void closeSocket(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ioe) {
				Log.w(IOUtil.class.getName(), "close socket failed.", ioe);
			}
		}
	}

	/**
	 * Copies at most 512 bytes per read until read reports end of stream. For example, a 1300-byte
	 * body might arrive as 512, 512 and 276 bytes. An empty stream yields a zero-length array, and
	 * the input stream itself is not closed, so it stays the caller's to close.
	 */
	public static byte[] readBytes(InputStream is) throws IOException {
		ByteArrayOutputStream bytesOut = null;
		try {
			bytesOut = new ByteArrayOutputStream();
			int ch;
			byte[] buffer = new byte[512];
			while ((ch = is.read(buffer)) > 0) {
				bytesOut.write(buffer, 0, ch);
			}

			// The array is sized to exactly the total number of bytes read.
			return bytesOut.toByteArray();
		} finally {
			if (bytesOut != null) {
				bytesOut.close();
			}
		}
	}
}
