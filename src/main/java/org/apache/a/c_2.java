package org.apache.a;

import org.apache.a.a.o;

/**
 * Application level exception, written as the
 * TApplicationException struct.
 */
public class c_2 extends i {

  /**
   * Exception type
   */
  protected int a = 0;

  /**
   * Application level exception
   */
  public c_2() {
    super();
  }

  /**
   * Application level exception
   * 
   * @param type exception type
   * @param message exception message
   */
  public c_2(int type, String message) {
    super(message);
    this.a = type;
  }

  /**
   * Reads the app exception structure from a protocol.
   */
  public static c_2 a(org.apache.a.a.i iprot) throws i {
    // Only id 1 with type code 11 and id 2 with type code 8 are kept. Every other field is handed
    // to org.apache.a.a.l.a with its type code.
    iprot.readStructBegin();

    String message = null;
    // If a field is absent, the message stays null and the type stays 0.
    int type = 0;

    while (true) {
      org.apache.a.a.d field = iprot.readFieldBegin();
      // field type 0 ends the struct
      if (field.b == 0) {
        break;
      }
      switch (field.c) {
        case 1:
          // message, read as a string
          if (field.b == 11) {
            message = iprot.readString();
          }
          else {
            org.apache.a.a.l.a(iprot, field.b);
          }
          break;
        case 2:
          // type, read as an i32
          if (field.b == 8) {
            type = iprot.readI32();
          }
          else {
            org.apache.a.a.l.a(iprot, field.b);
          }
          break;
        default:
          org.apache.a.a.l.a(iprot, field.b);
          break;
      }
      iprot.readFieldEnd();
    }

    iprot.readStructEnd();

    return new c_2(type, message);
  }

  /**
   * Writes the app exception struct to a protocol.
   */
  public void b(org.apache.a.a.i oprot) throws i {
    // One field object is reused for both fields, and every member is reset before each
    // writeFieldBegin.
    o struct = new o("TApplicationException");
    org.apache.a.a.d field = new org.apache.a.a.d();

    oprot.writeStructBegin(struct);

    // The message is written only when it is non-null, while the type is always written. This
    // matches the ids and type codes that a() accepts.
    if (getMessage() != null) {
      field.a = "message";
      field.b = 11;
      field.c = 1;
      oprot.writeFieldBegin(field);
      oprot.writeString(getMessage());
      oprot.writeFieldEnd();
    }

    field.a = "type";
    field.b = 8;
    field.c = 2;
    oprot.writeFieldBegin(field);
    oprot.writeI32(a);
    oprot.writeFieldEnd();

    oprot.writeFieldStop();

    oprot.writeStructEnd();
  }
  
}
