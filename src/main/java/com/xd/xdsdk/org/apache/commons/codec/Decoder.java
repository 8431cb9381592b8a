/*
 * Base decoding contract: any object in, decoded object out, or DecoderException.
 */
package com.xd.xdsdk.org.apache.commons.codec;

import org.apache.commons.codec.DecoderException;

public interface Decoder
{
    public Object decode(Object source) throws DecoderException;
}
