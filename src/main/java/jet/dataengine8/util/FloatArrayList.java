package jet.dataengine8.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;

/**
 *
 *  A list of float values.
 *
 */
public class FloatArrayList implements Serializable { 

    // the real data array
    private transient float[] data;

    // the number of items
    private int size;

    // to record the number of structural modifications made to this list.
    private int modCount = 0;

    // serializable version uid
    private static final long serialVersionUID = 1L;

    /** Creates an empty <tt>FloatArrayList</tt> with the specified initial capacity.
    *
    * @param   initialCapacity   the initial capacity of the list.
    * @exception IllegalArgumentException if the specified initial capacity
    *            is negative
    */
    public FloatArrayList(int initialCapacity) {
        super();
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: "+initialCapacity);
        this.data = new float[initialCapacity];
    }


    /**
    * Creates an empty <tt>FloatArrayList</tt> with capacity 30.
    */
    public FloatArrayList() {
        this(30);
    }


    /**
    * Creates an <tt>FloatArrayList</tt> with <tt>float[]</tt> value specified.
    *
    * @param values a float[] as a model
    */
    public FloatArrayList(float[] values) {
        // The given array becomes the backing store without copying, so writes through either the
        // caller's array or this list show in both, and every slot counts as an element.
        this.data = values;
        this.size = this.data.length;
    }


    /**
    * Trims the capacity of this <tt>FloatArrayList</tt> instance to be the
    * list's current size.  An application can use this operation to minimize
    * the storage of an <tt>FloatArrayList</tt> instance.
    */
    public void trimToSize() {
        // After trimming, capacity equals size, so the next add grows the array to 2 * size + 1.
        modCount++;
        if (this.size < this.data.length) {
            float[] oldData = this.data;
            this.data = new float[this.size];
            System.arraycopy(oldData, 0, this.data, 0, this.size);
        }
    }


    /**
    * If necessary, increases the capacity of this <tt>FloatArrayList</tt>
    * instance, to ensure  that it can hold at least the number of elements
    * specified by the minimum capacity argument.
    *
    * @param   minCapacity   the desired minimum capacity.
     */
    public void ensureCapacity(int minCapacity) {
        modCount++;
        if (minCapacity > this.data.length) {
            float[] oldData = this.data;
            // The capacity doubles plus one, so a capacity of 0 still grows to 1; e.g. 30 becomes
            // 61. If minCapacity is larger still, the new array is exactly minCapacity long.
            int newCapacity = (this.data.length * 2) + 1;

            this.data = (newCapacity > minCapacity) ? new float[newCapacity] : new float[minCapacity];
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
    public boolean contains(float elem) {
        return indexOf(elem) >= 0;
    }


    /**
    * Searches for the first occurence of the given argument, treating
    * values that differ by less than 4E-09 as equal.
    *
    * @param   elem   a float value.
    * @return  the index of the first occurrence of the argument in this
    *          list; returns <tt>-1</tt> if the value is not found or lies
    *          outside the int range.
    */
    public int indexOf(float elem) {
    	if (elem < Integer.MIN_VALUE || elem > Integer.MAX_VALUE) {
    		return -1;
    	}
        for (int i = 0; i < this.size; i++) {
            // The tolerance is an absolute float difference. Below 0.0625, neighbouring floats can
            // lie closer than 4E-09 and so match. From 0.0625 upward the spacing is already
            // larger, so only exact values match; e.g. 1.0f and the next float differ by about
            // 1.2E-7. NaN never matches.
            if (Math.abs(this.data[i] - elem) < 4E-09F) {
                return i;
            }
        }
        return -1;
    }


    public int lastIndexOf(float elem) {
    	if (elem < Integer.MIN_VALUE || elem > Integer.MAX_VALUE) {
    		return -1;
    	}

    	// Scans from the end, so the highest matching index is returned, with the same range check
    	// and tolerance as indexOf.
    	for (int i = this.size - 1; i >= 0; i--) {
            if (Math.abs(this.data[i] - elem) < 4E-09F) {
                return i;
            }
        }
        return -1;
    }


    public float[] toArray() {
    	float[] copy = new float[this.size];
        System.arraycopy(this.data, 0, copy, 0, this.size);
        return copy;
    }


    public float[] toArray(float[] dest) {
        float[] newDest = dest;
        if (newDest.length < this.size) {
            // If dest is too short, a new array of exactly size is returned. Otherwise dest itself
            // is filled and returned.
            newDest = (float[])Array.newInstance(newDest.getClass().getComponentType(), this.size);
        }

        System.arraycopy(this.data, 0, newDest, 0, this.size);
        // When dest has room left, only the slot right after the last element is set to 0; later
        // slots keep their old contents.
        if (newDest.length > this.size) {
            newDest[this.size] = 0;
        }
        return newDest;
    }


    public float get(int index) {
        checkIndex(index);
        return this.data[index];
    }


    public float set(int index, float elem) {
        checkIndex(index);
        float oldValue = this.data[index];
        this.data[index] = elem;
        return oldValue;
    }


    public boolean add(float elem) {
        // Capacity must be ensured before the store, because size++ indexes the slot just past the
        // last element.
        ensureCapacity(this.size + 1);
        this.data[this.size++] = elem;
        return true;
    }


    public boolean addAll(float[] c) {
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
    public void add(int index, float elem) {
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
            this.data[i] = 0;
        }

        this.size = 0;
    }


    /*
    * Check if the given index is in range.  If not, throw an appropriate
    * runtime exception.
    */
    private void checkIndex(int index)
    {
    	if (index >= this.size || index < 0)
            throw new IndexOutOfBoundsException("Index: "+ index +
                        ", Size: "+ this.size);
    }


    /**
     * Save the state of the <tt>FloatArrayList</tt> instance to a stream (that
     * is, serialize it).
     *
     * @serialData The capacity of the <tt>FloatArrayList</tt> instance (the
     *                    length of the underlying array) is emitted (int),
     *                    followed by all of its elements (each a
     *                    <tt>float</tt>) in the proper order.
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
            s.writeFloat(this.data[i]);
        }
    }

    /**
     * Reconstitute the <tt>FloatArrayList</tt> instance from a stream (that is,
     * deserialize it)
     */
    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Read in all other stuff
        s.defaultReadObject();

        // Read in array length
        int arrayLength =  s.readInt();
        // size was already restored by defaultReadObject, so the array gets the saved capacity and
        // exactly size values are read back.
        this.data = new float[arrayLength];

        // Read in all elements in the proper order
        for (int i = 0; i < this.size; i++) {
            this.data[i] = s.readFloat();
        }
    }
}
