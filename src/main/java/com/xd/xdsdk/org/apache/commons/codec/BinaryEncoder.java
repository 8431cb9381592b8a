/*
 * Declares an encoder that turns a byte array into another byte array.
 */
package com.xd.xdsdk.org.apache.commons.codec;

import org.apache.commons.codec.EncoderException;

public interface BinaryEncoder extends Encoder
{
    public byte[] encode(byte[] source) throws EncoderException;
}
