package org.apache.a;

import org.apache.thrift.protocol.TStruct;

/**
 * Application level exception, written as the
 * TApplicationException struct.
 */
public class TApplicationException extends TException {

  /**
   * Exception type
   */
  protected int type_ = 0;

  /**
   * Application level exception
   */
  public TApplicationException() {
    super();
  }

  /**
   * Application level exception
   * 
   * @param type exception type
   * @param message exception message
   */
  public TApplicationException(int type, String message) {
    super(message);
    this.type_ = type;
  }

  /**
   * Reads the app exception structure from a protocol.
   */
  public static TApplicationException read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    // Only id 1 with type code 11 and id 2 with type code 8 are kept. Every other field is handed
    // to org.apache.thrift.protocol.TProtocolUtil.skip with its type code.
    iprot.readStructBegin();

    String message = null;
    // If a field is absent, the message stays null and the type stays 0.
    int type = 0;

    while (true) {
      org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
      // field type 0 ends the struct
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1:
          // message, read as a string
          if (field.type == 11) {
            message = iprot.readString();
          }
          else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          // type, read as an i32
          if (field.type == 8) {
            type = iprot.readI32();
          }
          else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }

    iprot.readStructEnd();

    return new TApplicationException(type, message);
  }

  /**
   * Writes the app exception struct to a protocol.
   */
  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    // One field object is reused for both fields, and every member is reset before each
    // writeFieldBegin.
    TStruct struct = new TStruct("TApplicationException");
    org.apache.thrift.protocol.TField field = new org.apache.thrift.protocol.TField();

    oprot.writeStructBegin(struct);

    // The message is written only when it is non-null, while the type is always written. This
    // matches the ids and type codes that read() accepts.
    if (getMessage() != null) {
      field = new org.apache.thrift.protocol.TField("message", (byte) 11, (short) 1);
      oprot.writeFieldBegin(field);
      oprot.writeString(getMessage());
      oprot.writeFieldEnd();
    }

    field = new org.apache.thrift.protocol.TField("type", (byte) 8, (short) 2);
    oprot.writeFieldBegin(field);
    oprot.writeI32(type_);
    oprot.writeFieldEnd();

    oprot.writeFieldStop();

    oprot.writeStructEnd();
  }
  
}
