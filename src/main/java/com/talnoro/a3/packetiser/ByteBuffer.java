/*
 * Growable byte store that collects bytes and consumes them from the front. append grows the
 * backing array by doubling, delete drops a leading run of bytes, and get, charAt and indexOf read
 * the contents. m_usedSize marks the end of the stored data inside m_bytes, whose capacity
 * m_allocSize tracks.
 */
package com.talnoro.a3.packetiser;

public class ByteBuffer {
    
    // Initial size of buffer is 100 bytes - we want it big enough to 
    // avoid unecessary reallocation but we have to be aware of memory 
    // usage too - you wouldn't want to be allocating a 1/2 MB when there's 
    // only a few bytes to be stored! 
    // The current policy is that every sequential time we run out of space,
    // we will double the current buffer size. 
    private static final int INIT_BUFFER_SIZE = 100; // bytes, default initial buffer length

    private byte[] m_bytes = null;    // byte array used to store the buffer
    private int m_allocSize = 0;      // current allocation size
    private int m_usedSize = 0;       // memory actually being used to store bytes - must allways be <= m_allocSize

    /**
     * Default Constructor.
     */
    public ByteBuffer() { 
        m_bytes = new byte[INIT_BUFFER_SIZE];
        m_allocSize = INIT_BUFFER_SIZE;
        m_usedSize = 0;
    }

    /**
     * Constructor.
     * @param bytes The bytes to be used to initialise the buffer.
     */
    public ByteBuffer( byte[] bytes ) { 
        // The given array is copied, so later changes to the caller's array do not reach the
        // buffer. Capacity starts exactly full, so the next append grows it.
        m_bytes = new byte[bytes.length];
        System.arraycopy(bytes, 0, m_bytes, 0, bytes.length);
        m_allocSize = bytes.length;
        m_usedSize = bytes.length;
    }

    /**
     * Appends bytes to the buffer.
     * @param bytes The bytes to be appended to the buffer.
     */
    public void append( byte[] bytes ) { 
        // Example: with 100 bytes allocated and 90 used, appending 30 gives newTotal 120. Capacity
        // doubles once to 200, the old 100 bytes are copied across and the new bytes are written
        // from index 90. Used becomes 120.
        int newTotal = m_usedSize + bytes.length;   // we're going to use this many bytes of the buffer
        byte[] temp = null; 
        // ensure we have enough space - if not, then reallocate as necessary 
        while ( newTotal > m_allocSize ) { 
            m_allocSize = Math.max( m_allocSize * 2, 1 );  // double the size of the buffer
            temp = new byte[m_allocSize];
            System.arraycopy( m_bytes, 0, temp, 0, m_bytes.length );
            m_bytes = temp;
        }
        // now copy the bytes into the buffer from where the "used" portion ends
        System.arraycopy( bytes, 0, m_bytes, m_usedSize, bytes.length );
        m_usedSize = newTotal;
    }

    /**
     * Appends a single byte to the buffer.
     * @param inputByte the byte the be appended to the buffer.
     */
    public void append( byte inputByte ) { 
        int newTotal = m_usedSize + 1;   // we're going to use this many bytes of the buffer
        byte[] temp = null; 
        // ensure we have enough space - if not, then reallocate as necessary 
        while ( newTotal > m_allocSize ) { 
            m_allocSize = Math.max( m_allocSize * 2, 1 );  // double the size of the buffer
            temp = new byte[m_allocSize];
            System.arraycopy( m_bytes, 0, temp, 0, m_bytes.length );
            m_bytes = temp;
        }
        // now copy the byte into the buffer 
        m_bytes[ m_usedSize ] = inputByte; 
        m_usedSize = newTotal;
    }

    /**
     * Delete from the beginning to this position.
     * @param end the end position of the bytes to be deleted.
     */
    public void delete( int end ) { 
        if ( end == 0 ) 
            return;    // can't delete zero fields
        byte[] temp = null; 
        // shift the rest of the buffer back to the beginning, and reduce the length
        temp = new byte[m_allocSize];
        System.arraycopy( m_bytes, end, temp, 0, m_bytes.length - end );
        m_bytes = temp;
        m_usedSize -= end;
    }

    public void delete( int start, int end ) { 
        throw new UnsupportedOperationException("Not implemented");
    }
    
    public String toString() { 
        // Decodes the used portion of m_bytes with the platform default charset.
        return new String(m_bytes, 0, m_usedSize);
    }

    /**
     * @see StringBuffer#length
     */
    public int length() { return m_usedSize; }

    /**
     * Get the first n bytes of the buffer.
     * @param n the number of bytes to be returned.
     * @return the first n bytes of the buffer.
     */
    public byte[] get( int n ) { 
        // Returns a fresh copy, so the caller may keep it after later deletes. An n beyond the
        // backing array length makes arraycopy throw IndexOutOfBoundsException.
        byte[] temp = new byte[n];
        System.arraycopy( m_bytes, 0, temp, 0, n );
        return temp;
    }

    public int indexOf( byte[] abSearchFor ) { 
        return indexOf( abSearchFor, 0 );
    }
    
    /**
     * indexOf
     *
     * Locate the index of the specified byte array within this
     * array, starting from the specified index.
     *
     * @param abSearchFor the byte array to search for, may be null
     * @param iFromIndex the index from which the search is to begin
     * @return the index within this byte array of the start of
     * the first occurrance of the specified array, or -1 if no
     * occurrance could be found
     */
    public int indexOf(byte [] abSearchFor, int iFromIndex) {
        // A null or empty pattern counts as found at iFromIndex; indexOfNonEmpty reports -1 in
        // that case instead.
        if (abSearchFor == null || abSearchFor.length == 0) {
            return iFromIndex;
        }

        // Returns early when the pattern cannot fit between iFromIndex and the end of the stored
        // data.
        if ( (iFromIndex + abSearchFor.length) > m_usedSize ) {
            return -1;
        }

        // Each start position is compared byte by byte and dropped at the first mismatch. Example:
        // searching for {2,3} in {1,2,3} from 0 fails at index 0 and matches at index 1, so 1 is
        // returned.
        for (int iIndex = iFromIndex; iIndex <= m_usedSize - abSearchFor.length; iIndex++) {
            int iStrIndex = 0;
            while (iStrIndex < abSearchFor.length && m_bytes[iIndex + iStrIndex] == abSearchFor[iStrIndex]) {
                iStrIndex++;
            }

            if (iStrIndex == abSearchFor.length) {
                return iIndex;
            }
        }

        return -1;
    }

    /**
     * indexOfNonEmpty
     *
     * Locate the index of the specified byte array within this
     * array, starting from the specified index, treating a null or
     * empty search array as not found.
     *
     * @param abSearchFor the byte array to search for, may be null
     * @param iFromIndex the index from which the search is to begin
     * @return the index within this byte array of the start of
     * the first occurrance of the specified array, or -1 if no
     * occurrance could be found or the search array is empty
     */
    public int indexOfNonEmpty(byte [] abSearchFor, int iFromIndex) {
        if (abSearchFor == null || abSearchFor.length == 0) {
            return -1;
        }

        return indexOf( abSearchFor, iFromIndex );
    }

    /**
     * @see StringBuffer#charAt
     */
    public byte charAt( int num ) {
        // Bounds are checked against the used length, so positions in spare capacity are rejected.
        if ( (num >= 0) && (num < length()) )
            return m_bytes[num];
        else
            throw new IndexOutOfBoundsException();
    }

}
