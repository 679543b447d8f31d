/*
 * Parses a two-byte length-prefixed block of BER-style tag-length-value data into flat named
 * fields. setBytes reads the prefix, copies the payload into its own buffer and passes it to
 * addFields, which walks it with Asn1Type headers, recursing into constructed elements and storing
 * each primitive value as a ByteWrapper field. Each key joins the ids of all enclosing elements,
 * so nesting survives in the name.
 */
package br.com.elvodor.protocols;

import br.com.elvodor.util.Field;
import br.com.elvodor.util.Protocol;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;

public class CSTAProtocol extends Protocol
{
    /**
     * Decodes one tag and length header at the buffer's position, leaving the position on the
     * first content byte.
     */
    private class Asn1Type
    {
        private String mId;
        private int mSize;
        private int mContext;
        private int mNumber;
        private int constructed;
        Asn1Type(ByteBuffer inBuffer)
        {
            int aux;
            // High byte is the tag, low byte the (first) length byte
            aux = inBuffer.getShort();

            mSize = formatSize(inBuffer, aux & 0xFF);
            aux >>= 8;

            mContext = (aux & 0xC0) >> 6;
            constructed = (aux & 0x20) >> 5;
            mNumber = aux & 0x1F;

            // Class bits pick the prefix and the constructed bit picks P or C; tag byte 0xA1 gives
            // class 2, constructed, number 1, so the id is "CEC1".
            mId = new String("UN,AP,CE,CP").split(",")[mContext];
            mId += new String("P,C").split(",")[constructed];

            mId += Integer.toString(mNumber);
        }

        /**
         * Short form returns the byte itself; long form reads the low six bits as a count of
         * following big-endian unsigned bytes, so 0x82 0x01 0x00 gives 256.
         */
        private int formatSize(ByteBuffer inBuffer, int aux)
        {
            int i, mSize, count;
            byte tmp;
            if( ( aux & 0x80) == 0x80)
            {
                count = aux &0x3F;
                mSize = 0;
                for( i =0; i< count; i++)
                {
                    tmp = inBuffer.get();
                    mSize = mSize*256+ ( tmp < 0 ?  256 + tmp : (int) tmp);
                }
            }
            else
            {
                return aux;
            }
            return mSize;
        }

        public String getId()
        {
            return mId;
        }

        public int getSize()
        {
            return mSize;
        }

        public int getContext()
        {
            return mContext;
        }

        public boolean isConstructed()
        {
            if (constructed == 1)
                return true;
            return false;
        }

        public int getNumber()
        {
            return mNumber;
        }

    };

    private ByteBuffer mBuffer = null;

    private static void checkSize(int size, ByteBuffer inBuffer)
    {
        if (size < 0 || size > inBuffer.remaining())
            throw new BufferUnderflowException();
    }

    private Object getValue(int mSize, ByteBuffer inBuffer)
    {
        checkSize(mSize, inBuffer);
        byte[] tmp = new byte[ mSize ];
        inBuffer.get(tmp);
        return new ByteWrapper(tmp);
    }

    /**
     * Consumes the buffer until empty; a lone leftover byte or a size past the end throws
     * BufferUnderflowException up to setBytes.
     */
    private void addFields(String mId, ByteBuffer inBuffer)
    {
        Field newField;
        Asn1Type newType;
        while (inBuffer.hasRemaining())
        {
            newType = new Asn1Type(inBuffer);
            if (newType.isConstructed())
            { //Constructed: descend into its contents
                // Copying exactly the declared size confines the recursion to this element and
                // moves the outer buffer past it.
                checkSize(newType.getSize(), inBuffer);
                byte[] tmp = new byte[newType.getSize()];
                inBuffer.get(tmp,0,newType.getSize());
                ByteBuffer newBuffer = ByteBuffer.wrap(tmp);
                if (mId == null)
                    addFields(newType.getId(), newBuffer);
                else
                    addFields(mId+newType.getId(), newBuffer);
            }
            else
            { //Primitive: store its value as a Field
                if (mId == null)
                    newField = new Field(newType.getId(), getValue(newType.getSize(), inBuffer));
                else
                    newField = new Field(mId+newType.getId(), getValue(newType.getSize(), inBuffer));
                fields.add(newField);
            }
        }
    }

    /**
     * Fewer than two bytes makes getShort throw before the try; a prefix above 32767 reads as
     * negative and fails checkSize. Fields parsed before an error stay in the list.
     */
    public boolean setBytes(ByteBuffer inBuffer)
    {
        short tmp = inBuffer.getShort();

        consumedLength = tmp;

        try
        {
            checkSize(tmp, inBuffer);
            byte[] b = new byte[tmp];
            inBuffer.get(b, 0, tmp);
            this.mBuffer = ByteBuffer.wrap(b);
            this.mBuffer.rewind();
            addFields(null, this.mBuffer);
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public String toString()
    {
        String composedString = "{\n";
        Iterator<Field> e = fields.iterator();
        for ( ; e.hasNext(); )
        {
            Field toPrint = e.next();
            ByteWrapper valueStr = ((ByteWrapper)toPrint.getValue());
            Object valueNum;
            //Need to count bytes
            byte[] bytes = valueStr.getBytes();
            // Up to four bytes combine big-endian as unsigned, so 0x01 0x2C prints as 300; longer
            // values print through ByteWrapper.
            if( bytes.length < 5 )
            {
                int value = 0;
                for(int count = 0; count < bytes.length; count++)
                {
                    value = value*256;
                    value += (bytes[count] < 0 ? (256 +  bytes[count]): (int) bytes[count]);
                }
                valueNum = new Integer(value);
            }
            else
            {
                valueNum = valueStr;
            }
            composedString += "\t"+toPrint.getKey()+":["+valueNum.toString()+"]:["+toPrint.getString() + "]\n";
        }
        composedString += "}\n";
        return composedString;
    }

    /**
     * Returns the payload without the prefix whatever includeHeader says, and is null until
     * setBytes copies a payload.
     */
    public ByteBuffer getBytes(boolean includeHeader)
    {
        return mBuffer;
    }

    public int getLength(boolean includeHeader)
    {
        // Capacity equals the prefix value, as the buffer wraps an array of exactly that size.
        return mBuffer.capacity();
    }
}
