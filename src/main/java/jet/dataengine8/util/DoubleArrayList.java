package jet.dataengine8.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;

/**
 *
 *  A list of double values.
 *
 */
public class DoubleArrayList implements Serializable { 

    // the real data array
    private transient double[] data;

    // the number of items
    private int size;

    // to record the number of structural modifications made to this list.
    private int modCount = 0;

    // serializable version uid
    private static final long serialVersionUID = 1L;

    /** Creates an empty <tt>DoubleArrayList</tt> with the specified initial capacity.
    *
    * @param   initialCapacity   the initial capacity of the list.
    * @exception IllegalArgumentException if the specified initial capacity
    *            is negative
    */
    public DoubleArrayList(int initialCapacity) {
        super();
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: "+initialCapacity);
        this.data = new double[initialCapacity];
    }


    /**
    * Creates an empty <tt>DoubleArrayList</tt> with capacity 30.
    */
    public DoubleArrayList() {
        this(30);
    }


    /**
    * Creates an <tt>DoubleArrayList</tt> with <tt>double[]</tt> value specified.
    *
    * @param values a double[] as a model
    */
    public DoubleArrayList(double[] values) {
        // The given array becomes the backing store without copying, so writes through either the
        // caller's array or this list show in both, and every slot counts as an element.
        this.data = values;
        this.size = this.data.length;
    }


    /**
    * Trims the capacity of this <tt>DoubleArrayList</tt> instance to be the
    * list's current size.  An application can use this operation to minimize
    * the storage of an <tt>DoubleArrayList</tt> instance.
    */
    public void trimToSize() {
        // After trimming, capacity equals size, so the next add grows the array to 2 * size + 1.
        modCount++;
        if (this.size < this.data.length) {
            double[] oldData = this.data;
            this.data = new double[this.size];
            System.arraycopy(oldData, 0, this.data, 0, this.size);
        }
    }


    /**
    * If necessary, increases the capacity of this <tt>DoubleArrayList</tt>
    * instance, to ensure  that it can hold at least the number of elements
    * specified by the minimum capacity argument.
    *
    * @param   minCapacity   the desired minimum capacity.
     */
    public void ensureCapacity(int minCapacity) {
        modCount++;
        if (minCapacity > this.data.length) {
            double[] oldData = this.data;
            // The capacity doubles plus one, so a capacity of 0 still grows to 1; e.g. 30 becomes
            // 61. If minCapacity is larger still, the new array is exactly minCapacity long.
            int newCapacity = (this.data.length * 2) + 1;

            this.data = (newCapacity > minCapacity) ? new double[newCapacity] : new double[minCapacity];
            System.arraycopy(oldData, 0, this.data, 0, this.size);
        }
    }


    /**
    * Returns the number of elements in this list.
    *
    * @return  the number of elements in this list.
    */
    public int size() {
        return this.size;
    }


    /**
    * Tests if this list has no elements.
    *
    * @return  <tt>true</tt> if this list has no elements;
    *          <tt>false</tt> otherwise.
    */
    public boolean isEmpty() {
        return this.size == 0;
    }


    /**
    * Returns <tt>true</tt> if this list contains the specified element.
    *
    * @param elem element whose presence in this List is to be tested.
    */
    public boolean contains(double elem) {
        return indexOf(elem) >= 0;
    }


    /**
    * Searches for the first occurence of the given argument, treating
    * values that differ by less than 4E-16 as equal.
    *
    * @param   elem   a double value.
    * @return  the index of the first occurrence of the argument in this
    *          list; returns <tt>-1</tt> if the value is not found.
    */
    public int indexOf(double elem) {
        for (int i = 0; i < this.size; i++) {
            // The tolerance is an absolute difference. 1.0 matches the next double above it (about
            // 1.0 + 2.2E-16), but from 2.0 upward adjacent doubles are about 4.4E-16 apart or
            // more, so only exact values match. NaN never matches.
            if (Math.abs(this.data[i] - elem) < 4E-16) {
                return i;
            }
        }
        return -1;
    }


    public int lastIndexOf(double elem) {
    	// Scans from the end, so the highest matching index is returned, with the same tolerance as
    	// indexOf.
    	for (int i = this.size - 1; i >= 0; i--) {
            if (Math.abs(this.data[i] - elem) < 4E-16) {
                return i;
            }
        }
        return -1;
    }


    public double[] toArray() {
    	// The copy is exactly size long; spare capacity is left out.
    	double[] copy = new double[this.size];
        System.arraycopy(this.data, 0, copy, 0, this.size);
        return copy;
    }


    public double[] toArray(double[] dest) {
        double[] newDest = dest;
        if (newDest.length < this.size) {
            // If dest is too short, a new array of exactly size is returned. Otherwise dest itself
            // is filled and returned.
            newDest = (double[])Array.newInstance(newDest.getClass().getComponentType(), this.size);
        }

        System.arraycopy(this.data, 0, newDest, 0, this.size);
        // When dest has room left, only the slot right after the last element is set to 0; later
        // slots keep their old contents.
        if (newDest.length > this.size) {
            newDest[this.size] = 0;
        }
        return newDest;
    }


    public double get(int index) {
        checkIndex(index);
        return this.data[index];
    }


    public double set(int index, double elem) {
        checkIndex(index);
        double oldValue = this.data[index];
        this.data[index] = elem;
        return oldValue;
    }


    public boolean add(double elem) {
        // Capacity must be ensured before the store, because size++ indexes the slot just past the
        // last element.
        ensureCapacity(this.size + 1);
        this.data[this.size++] = elem;
        return true;
    }


    public boolean addAll(double[] c) {
        // A null array throws here. An empty array leaves the list unchanged and returns false.
        int numObj = c.length;

        ensureCapacity(this.size + numObj);
        System.arraycopy(c, 0, this.data, this.size, numObj);
        this.size += numObj;
        return numObj != 0;
    }


    /**
    * Inserts the specified element at
    * the specified position in this list.
    *
    * @param index index at which the specified element is to be inserted.
    *
    * @param elem element to be inserted.
    *
    * @throws    IndexOutOfBoundsException if the index is out of range
    *              (index &lt; 0 || index &gt; size).
    */
    public void add(int index, double elem) {
        if (index <= this.size && index >= 0) {
            ensureCapacity(this.size + 1);
            // Shifts elements from index up to size one place right. arraycopy handles the
            // overlapping ranges. When index equals size nothing moves and the call appends.
            System.arraycopy(this.data, index, this.data, index + 1, this.size - index);
            this.data[index] = elem;
            this.size++;
        } else {
            throw new IndexOutOfBoundsException("Index: " + index +
			         ", Size: " + this.size);
        }
    }



    /**
    * Removes all of the elements from this list.  The list will
    * be empty after this call returns.
    */
    public void clear() {
        this.modCount++;

        // Only the used slots are zeroed. The capacity is kept.
        for (int i = 0; i < this.size; i++) {
            this.data[i] = 0.0;
        }

        this.size = 0;
    }


    /*
    * Check if the given index is in range.  If not, throw an appropriate
    * runtime exception.
    */
    private void checkIndex(int index)
    {
    	// Valid indexes are 0 to size - 1, while add(int, double) also accepts size.
    	if (index >= this.size || index < 0)
            throw new IndexOutOfBoundsException("Index: "+ index +
                        ", Size: "+ this.size);
    }


    /**
     * Save the state of the <tt>DoubleArrayList</tt> instance to a stream (that
     * is, serialize it).
     *
     * @serialData The capacity of the <tt>DoubleArrayList</tt> instance (the
     *                    length of the underlying array) is emitted (int),
     *                    followed by all of its elements (each a
     *                    <tt>double</tt>) in the proper order.
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
        // Write out all other stuff
        s.defaultWriteObject();

        // Write out array length
        s.writeInt(this.data.length);

        // Write out all elements in the proper order.
        for (int i = 0; i < this.size; i++) {
            // data is transient, so it is written by hand: first its capacity, then only the size
            // used elements.
            s.writeDouble(this.data[i]);
        }
    }

    /**
     * Reconstitute the <tt>DoubleArrayList</tt> instance from a stream (that is,
     * deserialize it)
     */
    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Read in all other stuff
        s.defaultReadObject();

        // Read in array length
        int arrayLength =  s.readInt();
        // size was already restored by defaultReadObject, so the array gets the saved capacity and
        // exactly size values are read back.
        this.data = new double[arrayLength];

        // Read in all elements in the proper order
        for (int i = 0; i < this.size; i++) {
            this.data[i] = s.readDouble();
        }
    }
}
