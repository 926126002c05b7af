/*
 * Carries an application-level error as a Thrift struct, with a string message in field 1 and an
 * i32 type code in field 2, and converts it to and from a TProtocol. readFrom parses that struct
 * into a new instance, and write emits the same layout. A written instance therefore reads back
 * with the same message and type.
 */
package com.amazon.discovery.thrift;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class ApplicationException extends ThriftException {
    /**
     * Error code sent as field 2; stays 0 when built with the no-argument constructor.
     */
    protected int type_ = 0;

    public ApplicationException() {
        super();
    }

    public ApplicationException(int type, String message) {
        super(message);
        type_ = type;
    }

    public static ApplicationException readFrom(TProtocol oprot) throws ThriftException {
        try {
            TField field;
            oprot.readStructBegin();
            String message = null;
            int type = 0;
            // Reads fields until the STOP marker; field order is free, and a repeated id
            // overwrites the earlier value.
            while (true) {
                field = oprot.readFieldBegin();
                if (field.type == TType.STOP) break;
                switch (field.id) {
                    case 1:
                        // A field whose wire type does not match is skipped, so the value keeps
                        // its default (null message, type 0).
                        if (field.type == TType.STRING) {
                            message = oprot.readString();
                        } else {
                            TProtocolUtil.skip(oprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == TType.I32) {
                            type = oprot.readI32();
                        } else {
                            TProtocolUtil.skip(oprot, field.type);
                        }
                        break;
                    // Unknown field ids are skipped, so a struct with extra fields still parses.
                    default:
                        TProtocolUtil.skip(oprot, field.type);
                        break;
                }
                oprot.readFieldEnd();
            }
            oprot.readStructEnd();
            return new ApplicationException(type, message);
        }
        catch (TException e) {
            // Protocol errors are rewrapped as the checked ThriftException, keeping only the
            // message and not the cause.
            throw new ThriftException(e.getMessage());
        }
    }

    public void write(TProtocol oprot) {
        try {
            TStruct struct = new TStruct("TApplicationException");
            TField field = new TField();
            oprot.writeStructBegin(struct);
            // A null message writes no field 1, which readFrom then reads back as null.
            if (this.getMessage() != null) {
                field = new TField("message", TType.STRING, (short) 1);
                oprot.writeFieldBegin(field);
                oprot.writeString(this.getMessage());
                oprot.writeFieldEnd();
            }
            field = new TField("type", TType.I32, (short) 2);
            oprot.writeFieldBegin(field);
            oprot.writeI32(type_);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
            return;
        }
        catch (TException e) {
            // write declares no checked exception, so sneakyThrow lets the checked ThriftException
            // escape without a throws clause.
            throw ApplicationException.<RuntimeException>sneakyThrow(new ThriftException(e.getMessage()));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at run time,
        // so the exception passes unchanged and this never returns.
        throw (T) thrown;
    }
}
