/*
 * Declares a decoder that turns a byte array into another byte array.
 */
package com.xd.xdsdk.org.apache.commons.codec;

import org.apache.commons.codec.DecoderException;

public interface BinaryDecoder extends Decoder
{
    public byte[] decode(byte[] source) throws DecoderException;
}
