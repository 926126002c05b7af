/*
 * Turns a Serializable object into Java serialization bytes and back, carrying the bytes in a
 * string. Each byte becomes two letters from 'a' to 'p', high nibble first. Serialize returns ""
 * for null and null on failure. Deserialize maps both null and "" back to null.
 */
package com.selnobex.autoupload.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationHelper
{
  /**
   * Writes the object to a string, each nibble encoded as a letter 'a'..'p'.
   */
  public static String serialize(Serializable o)
  {
    // The empty string stands for null, which deserialize turns back into null.
    if(o == null)
      return "";

    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(o);
      oos.close();
      return toHex(baos.toByteArray());
    } catch(Exception e) {
      e.printStackTrace();
      // Failure yields null, distinct from the "" used for a null object.
      return null;
    }
  }


  /**
   * Reads the object from a string written by {@link #serialize(Serializable)}.
   */
  public static Object deserialize(String s)
  {
    if(s == null || s.length() == 0)
      return null;

    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(fromHex(s));
      ObjectInputStream ois = new ObjectInputStream(bais);

      return ois.readObject();
    } catch(Exception e) {
      e.printStackTrace();
      return null;
    }
  }


  public static String toHex(byte[] bytes)
  {
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < bytes.length; i++) {
      // The mask drops the sign extension of negative bytes. For example, 0x3C gives 'd' (3) then
      // 'm' (12), and -1 (0xFF) gives "pp".
      sb.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
      sb.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
    }

    return sb.toString();
  }


  public static byte[] fromHex(String hex)
  {
    // An odd-length string makes charAt(pos + 1) throw on the last pair; deserialize catches this
    // and returns null.
    byte[] bytes = new byte[hex.length() / 2];

    for(int pos = 0; pos < hex.length(); pos += 2) {
      char ch = hex.charAt(pos);
      // Decoding "dm" gives 3, shifted to 48, then plus 12 gives 60 (0x3C). For "pp", 240 narrows
      // to -16, and adding 15 gives -1.
      bytes[pos / 2] = (byte) ((int) ch - (int) 'a');
      bytes[pos / 2] <<= 4;

      ch = hex.charAt(pos + 1);
      bytes[pos / 2] += ((int) ch - (int) 'a');
    }

    return bytes;
  }
}
