package com.xd.xdsdk.org.apache.commons.codec;

/**
 * Untyped decoding contract that the byte and string decoders extend.
 */
public interface Decoder
{
    public Object decode(Object source) throws DecoderException;
}
