/*
 * A growable character buffer token for parsed character data. The create factories reject null
 * input, then copy or convert it into an exactly sized array. The append overloads extend that
 * array in place, growing it with spare slack, and return the same token so calls can be chained.
 * getLength reports how many characters are in use, while the array may hold more. The hash is
 * cached on the token and cleared by the char and String appends.
 */
package com.bea.xquery.tokens.basic;

import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.tokens.BEA_PCDataToken;
import com.bea.xquery.tokens.PCDataToken;
import com.bea.xquery.tokens.Token;

public final class Basic_PCDataToken extends BEA_PCDataToken {
    /**
     * A PCDataToken argument is copied straight from its characters; any other token is appended
     * as its toString() text.
     */
    public final PCDataToken append(Token t)
    {
        if (t instanceof PCDataToken) 
        {
            // The other token's getValue may hand back its live buffer, so exactly thatLen
            // characters are copied rather than the whole array.
            char[] thatData = ((PCDataToken) t).getValue();
            int thatLen = ((PCDataToken) t).getLength();
            ensureCapacity(m_dataLen + thatLen);
            System.arraycopy(thatData, 0, m_data, m_dataLen, thatLen);
            m_dataLen += thatLen;
            return this;
        } 
        else
        {
            return append(t.toString());
        }
    }
    
    public final PCDataToken append(char c)
    {
        // At most one slot is needed, but ensureCapacity adds the slack, so a run of
        // single-character appends reallocates only once every 17 characters.
        ensureCapacity(m_dataLen + 1);
        m_data[m_dataLen++] = c;
        // The data changed, so the cached hash is cleared for hashCode to recompute.
        m_hashCode = 0;
        return this;
    }
    
    public final PCDataToken append(String s)
    {
        int thatLength = s.length();
        ensureCapacity(m_dataLen + thatLength);
        // Characters land directly after the used region, overwriting spare capacity left by
        // earlier growth.
        s.getChars(0, thatLength, m_data, m_dataLen);
        m_dataLen += thatLength;
        m_hashCode = 0;
        return this;
    }
    
    public int getLength()
    {
        return m_dataLen;
    }
    
    /**
     * Returns the buffer itself when it is exactly full, otherwise a copy
     * trimmed to the data length.
     */
    public char[] getValue()
    {
         // When the full array is returned, the caller shares the token's storage, and writes to
         // it show up in the token until a later append reallocates.
         if(m_dataLen == m_data.length)
                  return m_data;
         else{
                  char[]retval = new char[m_dataLen];
                  System.arraycopy(m_data,0,retval,0,m_dataLen);
                  return retval;
         }
    }
    
    /**
     * The hash is computed once and kept until the data grows. Zero marks "not yet computed", so a
     * real hash of zero is recomputed on every call.
     */
    public final int hashCode()
    {
        if (m_hashCode == 0) {
            m_hashCode = super.hashCode();
        }
        
        return m_hashCode;
    }
    
    /**
     * Arguments are checked in the private constructor, which throws XQRLSystemException 1043 on
     * null data or a negative offset or length.
     */
    public static PCDataToken create(char[] data, int offset, int length)
    throws XQRLSystemException{
        return new Basic_PCDataToken(data, offset, length);
    }

    public static PCDataToken create(String data)
    throws XQRLSystemException{
        return new Basic_PCDataToken(data);
    }

    public static PCDataToken create(StringBuffer data)
    throws XQRLSystemException{
        return new Basic_PCDataToken(data);
    }

    private Basic_PCDataToken(char[] data, int offset, int length)
    throws XQRLSystemException {
        if(data == null || offset < 0 || length < 0){
            throw new XQRLSystemException(1043,"Basic_PCDataToken");
        }
        else{
            // The buffer starts exactly full, so getValue returns it without copying until an
            // append leaves slack.
            m_data = new char[length];
            m_dataLen = length;
            // An offset plus length past the end of data makes arraycopy throw
            // IndexOutOfBoundsException rather than the 1043 error.
            System.arraycopy(data,offset,m_data,0,length);
        }
    }

    private Basic_PCDataToken(String data)
    throws XQRLSystemException {
        if(data == null){
            throw new XQRLSystemException(1043,"Basic_PCDataToken");
        }
        else{
            // toCharArray yields an array of exactly the string's length, so the data length
            // equals the buffer length.
            m_data = data.toCharArray();
            m_dataLen = m_data.length;
         }
    }

    private Basic_PCDataToken(StringBuffer data)
    throws XQRLSystemException {
        if(data == null){
            throw new XQRLSystemException(1043,"Basic_PCDataToken");
        }
        else{
            m_data = toChar(data);
            m_dataLen = m_data.length;
        }
      }

    /**
     * Grows only when needed and copies just the used characters. Example: an 8-char buffer, fully
     * used, receiving a 5-char string asks for 13, gets a 29-char array, and copies the 8 chars.
     */
    private void ensureCapacity(int capacity)
    {
        if (m_data.length < capacity)
        {
            char[] newData = new char[capacity + m_fudge];
            System.arraycopy(m_data, 0, newData, 0, m_dataLen);
            m_data = newData;
        }
    }

    private void poolData()
    {
         if (getLength() <= 8) 
         {
             char[] pooled = (char[]) m_cache.get(this);
             if (pooled != null)
             {
                 m_data = pooled;
             }
             else
             {
                 m_cache.put(this, m_data);
             }
         }
    }

    private final static com.bea.xquery.util.MyHashMap m_cache =
       com.bea.xquery.util.HashFactory.createMyMap();

     /**
      * Slack added on each reallocation beyond the requested capacity.
      */
     private static int m_fudge = 16;

    /**
     * Copies the buffer's current contents into an array sized to its length.
     */
    private static char[] toChar(StringBuffer sb){
        char[] charArray = new char[sb.length()];
        sb.getChars(0,sb.length(), charArray,0);
        return charArray;
    }

    private char[] m_data;
    private int    m_dataLen; // if !=m_data.length, then m_data has spare capacity
    /**
     * Transient, so a deserialized token starts at zero and recomputes its hash on first use.
     */
    private transient int m_hashCode;
}
