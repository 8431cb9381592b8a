/*
 * Declares an encoder that turns one string into another, narrowing Encoder.
 */
package com.xd.xdsdk.org.apache.commons.codec;

import org.apache.commons.codec.EncoderException;

public interface StringEncoder extends Encoder
{
    public String encode(String source) throws EncoderException;
}
