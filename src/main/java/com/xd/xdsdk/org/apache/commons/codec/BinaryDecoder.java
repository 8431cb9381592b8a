package com.xd.xdsdk.org.apache.commons.codec;

/**
 * Byte-array decoding contract; failures are reported as DecoderException.
 */
public interface BinaryDecoder extends Decoder
{
    public byte[] decode(byte[] source) throws DecoderException;
}
