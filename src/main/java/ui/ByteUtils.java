/*
 * Decodes a byte array as UTF-8 text into a Java String.
 */
package ui;

import java.io.UnsupportedEncodingException;

public class ByteUtils
{
   public static String decodeUtf8(byte[] bytes) throws UnsupportedEncodingException
   {
      return new String(bytes, "UTF-8");
   }
}
