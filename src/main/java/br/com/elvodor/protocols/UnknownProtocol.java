/*
 * Protocol that rejects every input and reports no bytes, zero length and the name Unknown.
 */
package br.com.elvodor.protocols;

import br.com.elvodor.util.Protocol;

import java.nio.ByteBuffer;

/**
 * Placeholder protocol that holds no data.
 *
 */
public class UnknownProtocol extends Protocol
{
    /**
     * Returning false without reading leaves the buffer position unchanged.
     */
    public boolean setBytes(ByteBuffer inBuffer)
    {
        return false;
    }
    
    public ByteBuffer getBytes(boolean includeHeader)
    {
        return null;
    }
    
    public int getLength(boolean includeHeader)
    {
        return 0;
    }

    public String toString()
    {
        return "Unknown";
    }
}
