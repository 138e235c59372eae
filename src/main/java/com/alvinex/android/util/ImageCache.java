/*
 * Caches image bytes in a fixed-size ring buffer keyed by the URL's hash code, overwriting the
 * oldest slot once full. head is the oldest occupied slot, tail the newest, and nbElmt counts the
 * slots from head to tail that getImage and removeImage walk.
 */
package com.alvinex.android.util;

public class ImageCache {
	private int[] imgUrlHashCode;
	private byte[][] imgData;
	
	private int head; // oldest element
	private int tail; // latest inserted
	private int capacity;
	private int nbElmt; /* number of element (0 to capacity)
						   from head to tail */
	
	public ImageCache(int _capacity) {
		createCache(_capacity);
	}
	
	public void createCache(int _capacity) {
		// A zero capacity becomes 1, so getCircularNext never takes a modulo by zero.
		capacity = _capacity == 0 ? 1 : _capacity;
		
		imgUrlHashCode = new int[capacity];
		imgData = new byte[capacity][];
	
		head = 0;
		tail = 0;
		nbElmt = 0;
	}
	
	public boolean isEmpty() {
		return nbElmt == 0 ? true : false;
	}
	
	public boolean isFull() {
		return nbElmt == capacity ? true : false;
	}
	
	public int countElement() {
		return nbElmt;
	}
	
	public void clear() {
		createCache(capacity);
		
		System.gc();
	}
	
	private int getCircularNext(int idx) {
		return (idx + 1) % capacity;
	}
	
	private int getNextHead() {
		return getCircularNext(head);
	}
	
	private int getNextTail() {
		return getCircularNext(tail);
	}
	
 	public void putImage(String _imgUrl, byte[] _imgData) {
 		byte[] tmpImg = _imgData;
 		
 		try {
 			// data of 20 bytes or less is not a usable image
 			if(tmpImg != null && tmpImg.length <= 20) {
 				tmpImg = null;
 			}
 			
 			if(tmpImg != null) {
				// The first insert stays in slot 0 without moving tail; later inserts advance tail
				// first. When full, head also advances so the oldest image is overwritten: with
				// capacity 3 and slots 0 to 2 filled, the fourth image goes to slot 0 and head
				// moves to 1.
				if(isEmpty()) {
					nbElmt ++;
				}
				else {
					if(isFull()) {
						head = getNextHead();
					}
					else {
						nbElmt ++;
					}
					tail = getNextTail();
				}
				
				imgUrlHashCode[tail] = _imgUrl.hashCode();
				imgData[tail] = tmpImg;
			}
 		}
 		catch(OutOfMemoryError e) {
 			clear();
 		}
	}
 	
 	public byte[] getImage(String _imgUrl) {
 		byte[] image = null;
 		int i = head;
 		int counter = 0;
		
 		while(counter < nbElmt	) {
 			// Only hash codes are compared, so two URLs with equal hashes resolve to the same
 			// entry.
 			if(imgUrlHashCode[i] == _imgUrl.hashCode()) {
 				/* if head, then swap with tail */
 				if(i == head) {
 					int tmpUrlHashCode = imgUrlHashCode[i];
 					byte[] tmpData = imgData[i];
 					
 					imgUrlHashCode[i] = imgUrlHashCode[tail];
 					imgData[i] = imgData[tail];
 					imgUrlHashCode[tail] = tmpUrlHashCode;
 					imgData[tail] = tmpData;
 					
 					image = imgData[tail];
 				}
 				else {
 					image = imgData[i];
 				}
 				
 				break;
 			}
 			
 			counter ++;
 			i = getCircularNext(i);
 		}
 		
 		return image;
 	}
 	
 	public void removeImage(String _imgUrl) {
 		int i = head;
 		int counter = 0;
		
 		while(counter < nbElmt	) {
 			if(imgUrlHashCode[i] == _imgUrl.hashCode()) {
 				imgUrlHashCode[i] = 0;
 				break;
 			}
 			
 			counter ++;
 			i = getCircularNext(i);
 		}
 	}
}
