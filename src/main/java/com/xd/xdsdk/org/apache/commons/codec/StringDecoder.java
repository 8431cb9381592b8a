/*
 * Declares a decoder that turns one string into another, narrowing Decoder.
 */
package com.xd.xdsdk.org.apache.commons.codec;

import org.apache.commons.codec.DecoderException;

public interface StringDecoder extends Decoder
{
    public String decode(String source) throws DecoderException;
}
