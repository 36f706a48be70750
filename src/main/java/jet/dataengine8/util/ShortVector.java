package jet.dataengine8.util;

import java.util.NoSuchElementException;

/**
 * Growable array of primitive shorts. Entries 0 to elementCount-1 are valid, and the rest of
 * elementData is spare capacity.
 */
public  class ShortVector 
{

	/**
	 * The buffer where components of the vector are stored.
	 *
	 */
	protected short elementData[];

	/**
	 * The number of valid components in this vector.
	 */
	protected int elementCount;

	/**
	 * The amount that the vectors capacity will be automatically incremented
	 * when its size becomes greater than its capacity.  If the capacity
	 * increment is less than or equal to zero, the capacity of the vector is
	 * doubled each time it needs to grow.
	 */
	protected int capacityIncrement;

	/**
	 * Constructs an empty vector with the specified storage capacity and
	 * capacity increment.
	 *
	 * @param     initialCapacity   the initial storage capacity of the vector.
	 * @param     capacityIncrement the amount the capacity grows by.
	 */
	public ShortVector(int initialCapacity, int capacityIncrement) {
		elementData = new short[ initialCapacity ];
		this.capacityIncrement = capacityIncrement;
	}

	/**
	 * Constructs an empty vector with the specified storage capacity.
	 *
	 * @param   initialCapacity   the initial capacity of the vector.
	 */
	public ShortVector (int initialCapacity) {
		this(initialCapacity, 0);
	}

	/**
	 * Constructs an empty vector so that its internal data array
	 * has size <code>10</code> and its standard capacity increment is
	 * zero.
	 */
	public ShortVector () {
        this( 10 );
    }
	

    /**
     * Copies the components of this vector into the specified array.
     * The array must be big enough to hold all the objects in this vector.
     *
     * @param   anArray   the array into which the components get copied.
     */
    public final synchronized void copyInto( short anArray[] ) {
        // Copies from the last element down. anArray must have at least size() slots.
        int i = elementCount;
        while ( i-- > 0 )
            anArray[ i ] = elementData[ i ];
    }

    public final synchronized void trimToSize() {
        int oldCapacity = elementData.length;
        if ( elementCount < oldCapacity ) {
            short oldData[] = elementData;
            elementData = new short[ elementCount ];
            System.arraycopy( oldData, 0, elementData, 0, elementCount );
        }
    }

    public final synchronized void ensureCapacity( int minCapacity ) {
        int oldCapacity = elementData.length;
        if ( minCapacity > oldCapacity ) {
            short oldData[] = elementData;
            // Example: capacity 10 grows to 20 with increment 0, or to 15 with increment 5. From
            // capacity 0, doubling gives 0, so minCapacity is used.
            int newCapacity = ( capacityIncrement > 0 ) ? ( oldCapacity + capacityIncrement ) : ( oldCapacity * 2 );
            if ( newCapacity < minCapacity ) {
                newCapacity = minCapacity;
            }
            elementData = new short[ newCapacity ];
            System.arraycopy( oldData, 0, elementData, 0, elementCount );
        }
    }

    /**
     * Slots gained without regrowing keep whatever was stored in them before. Only a freshly grown
     * array has zeros there.
     */
    public final synchronized void setSize( int newSize ) {
        if ( newSize > elementCount ) {
            ensureCapacity( newSize );
        }
        elementCount = newSize;
    }

    public final int capacity() {
        return elementData.length;
    }

    public final int size() {
        return elementCount;
    }

    public final boolean isEmpty() {
        return elementCount == 0;
    }
	
	    public final boolean contains( short elem ) {
        return indexOf( elem, 0 ) >= 0;
    }

    public final int indexOf( short elem ) {
        return indexOf( elem, 0 );
    }

    public final synchronized int indexOf( short elem, int index ) {
        for ( int i = index; i < elementCount; i++ )
            if ( elem == elementData[ i ] )
                return i;
        return -1;
    }

    /**
     * On an empty vector this passes -1, so the loop never runs and -1 is returned.
     */
    public final int lastIndexOf( short elem ) {
        return lastIndexOf( elem, elementCount - 1 );
    }

    public final synchronized int lastIndexOf( short elem, int index ) {
        if ( index >= elementCount ) {
            throw new ArrayIndexOutOfBoundsException( index + " >= " + elementCount );
        }
        for ( int i = index; i >= 0; i-- ) {
            if ( elem == elementData[ i ] )
                return i;
        }
        return -1;
    }

    /**
     * A negative index passes the first check, and the array access then rejects it with a clearer
     * message.
     */
    public final synchronized short elementAt( int index ) {
        if ( index >= elementCount ) {
            throw new ArrayIndexOutOfBoundsException( index + " >= " + elementCount );
        }
        try {
            return elementData[ index ];
        } catch ( ArrayIndexOutOfBoundsException e ) {
            throw new ArrayIndexOutOfBoundsException( index + " < 0" );
        }
    }

    public final synchronized short firstElement() {
        if ( elementCount == 0 ) {
            throw new NoSuchElementException();
        }
        return elementData[ 0 ];
    }

    public final synchronized short lastElement() {
        if ( elementCount == 0 ) {
            throw new NoSuchElementException();
        }
        return elementData[ elementCount - 1 ];
    }

    public final synchronized void setElementAt( short obj, int index ) {
        if ( index >= elementCount ) {
            throw new ArrayIndexOutOfBoundsException( index + " >= " + elementCount );
        }
        elementData[ index ] = obj;
    }

    public final synchronized void removeElementAt( int index ) {
        if ( index >= elementCount ) {
            throw new ArrayIndexOutOfBoundsException( index + " >= " + elementCount );
        } else if ( index < 0 ) {
            throw new ArrayIndexOutOfBoundsException( index );
        }
        // j is the number of elements after index, which shift left by one. Example: count 5 and
        // index 1 give j = 3.
        int j = elementCount - index - 1;
        if ( j > 0 ) {
            System.arraycopy( elementData, index + 1, elementData, index, j );
        }
        elementCount--;
    }

    public final synchronized void insertElementAt( short obj, int index ) {
        // index equal to elementCount is accepted and appends.
        if ( index >= elementCount + 1 ) {
            throw new ArrayIndexOutOfBoundsException( index + " > " + elementCount );
        }
        ensureCapacity( elementCount + 1 );
        // System.arraycopy handles overlapping ranges, so the shift right by one does not
        // overwrite values before they are copied.
        System.arraycopy( elementData, index, elementData, index + 1, elementCount - index );
        elementData[ index ] = obj;
        elementCount++;
    }

    public final synchronized void addElement( short obj ) {
        ensureCapacity( elementCount + 1 );
        elementData[ elementCount++ ] = obj;
    }

    public final synchronized boolean removeElement( short obj ) {
        int i = indexOf( obj );
        if ( i >= 0 ) {
            removeElementAt( i );
            return true;
        }
        return false;
    }

    public final synchronized void removeAllElements() {
        // Replaces the buffer instead of clearing it. Capacity drops to 0, and the next add grows
        // it to exactly 1.
        elementData = new short[ 0 ];
        elementCount = 0;
    }

    /**
     * Returns the backing array itself, including spare capacity. Only the first size() entries
     * are valid, and writes go straight into this vector.
     */
    public short[] getAllElements()
    {
    	return elementData;
    }
    public final synchronized String toString() {
        int max = size() - 1;
        StringBuffer buffer = new StringBuffer();
        String comma = ", ";
        buffer.append( "[" );
        for ( int i = 0; i <= max; i++ ) {
            buffer.append( elementAt( i ) );
            if ( i < max ) {
                buffer.append( comma );
            }
        }
        buffer.append( "]" );
        return buffer.toString();
    }

    /**
     * Trims first so the returned backing array holds exactly size() entries. The array is still
     * shared with this vector.
     */
    public final synchronized short[] toArray() {
        trimToSize();
        return elementData;
    }

    public synchronized Object clone() {
        // The clone's capacity equals the current count, so its first add must grow it.
        ShortVector newVect = new ShortVector( elementCount, capacityIncrement );
        System.arraycopy( this.elementData, 0, newVect.elementData, 0, this.elementCount );
        newVect.elementCount = this.elementCount;
        return newVect;
    }

    /**
     * With ignoreDupes set, a value is added only when it is not already present, so repeats
     * inside otherVector collapse too.
     */
    public synchronized void addElements( ShortVector otherVector, boolean ignoreDupes ) {
        short[] data = otherVector.elementData;
        for ( int i = 0; i < otherVector.elementCount; i++ ) {
            short temp = otherVector.elementAt( i );
            if ( ignoreDupes ) {
                if ( !contains( temp ) ){
                    addElement( temp );
                }
            }
            else
                if ( !ignoreDupes ){
                    addElement( temp );
                }
        }
    }
}
