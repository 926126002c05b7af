package org.apache.a;

import java.io.ByteArrayOutputStream;

/**
 * Serializes objects to byte arrays.
 */
public class TSerializer {

  private final ByteArrayOutputStream baos_;

  private final org.apache.thrift.transport.TIOStreamTransport transport_;

  private org.apache.thrift.protocol.TProtocol protocol_;

  public TSerializer(org.apache.thrift.protocol.TProtocolFactory protocolFactory) {
    this.baos_ = new ByteArrayOutputStream();
    this.transport_ = new org.apache.thrift.transport.TIOStreamTransport(baos_);
    this.protocol_ = protocolFactory.getProtocol(transport_);
  }

  public TSerializer() {
    this(new org.apache.thrift.protocol.TBinaryProtocol.Factory());
  }

  public byte[] serialize(TBase instance) throws TException {
    // Reset first, so the returned bytes hold only this instance and none from earlier calls.
    baos_.reset();
    instance.write(protocol_);
    return baos_.toByteArray();
  }

}
