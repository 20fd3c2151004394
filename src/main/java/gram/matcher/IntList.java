/*
 * Implements a growable list of ints backed by an array that doubles in size when full. It is used
 * as a stack (push/pop) and as a list (add/get/removeAt) over the same storage. Only the first
 * size slots hold elements, and the index accessors do not check against size.
 */
package gram.matcher;

public class IntList {

	/**
	 * Slots at size and beyond may hold stale values after pop, clear or removeAt.
	 */
	int[] data;
	int size = 0;

	public IntList(int size) {
		data = new int[size];
	}

	public IntList() {
		this(32);
	}	
	
	public boolean contains(int item) {
		for (int i = 0; i < size; i++) if (data[i] == item) return true;
		return false;
	}

	public int[] toArray() {
		int[] arr = new int[size];
		System.arraycopy(data, 0, arr, 0, size);
		return arr;
	}

	private void grow() {
		resize(data.length * 2);
	}

	private void resize(int newSize) {
		int[] newData = new int[newSize];
		System.arraycopy(data, 0, newData, 0, size);
		data = newData;
	}

	/**
	 * Doubles until the capacity is large enough; for example, capacity 32 with size 30 and 10
	 * more items needs 40, so it grows to 64.
	 */
	private void ensureCapacity(int newSize) {
		int newCap = data.length;
		while (newCap < newSize) newCap = newCap + newCap;
		if (newCap > data.length) resize(newCap);
	}

	public void push(int item) {
		if (size == data.length) grow();
		data[size++] = item;
	}

	/**
	 * Behaves the same as push.
	 */
	public void add(int item) {
		if (size == data.length) grow();
		data[size++] = item;
	}

	/**
	 * The list must be non-empty; size is decremented before the read.
	 */
	public int pop() {
		return data[--size];
	}

	public void addAll(int[] a) {
		if (a.length + size > data.length) ensureCapacity(a.length + size);
		System.arraycopy(a, 0, data, size, a.length);
		size += a.length;
	}

	public void clear() {
		size = 0;
	}

	public int[] snapshot() {
		int[] result = new int[size];
		System.arraycopy(data, 0, result, 0, size);
		return result;
	}

	public int get(int index) {
		return data[index];
	}

	/**
	 * Returns the backing array itself, whose length can exceed size.
	 */
	public int[] getData() {
		return data;
	}

	public int getSize() {
		return size;
	}

	public int at(int pos) {
		return data[pos];
	}

	public void increment(int index) {
		data[index]++;
	}

	public void decrement(int index) {
		data[index]--;
	}

	/**
	 * Shifts later elements down one place; pos must be below size.
	 */
	public void removeAt(int pos) {
		size--;
		for (int i = pos; i < size; i++) {
			data[i] = data[i + 1];
		}
	}

}
