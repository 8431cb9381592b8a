/*
 * Base encoding contract: any object in, encoded object out, or EncoderException.
 */
package com.xd.xdsdk.org.apache.commons.codec;

import org.apache.commons.codec.EncoderException;

public interface Encoder
{
    public Object encode(Object source) throws EncoderException;
}
