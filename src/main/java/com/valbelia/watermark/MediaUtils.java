/*
 * Rounds a width and height down to multiples of 8 and returns them as an int[] of {width,
 * height}; for example, 1001x600 becomes 1000x600.
 */
package com.valbelia.watermark;

class MediaUtils {
	public static int[] sizeMultipleOf8(int width, int height){
		int[] size = { width, height };
		if(MediaUtils.isMultipleOf8(width) && MediaUtils.isMultipleOf8(height)){
			size[0] = width;
			size[1] = height;
		}else{
			size[0] = width >>> 3 << 3;
			size[1] = height >>> 3 << 3;
		}
		return size;
	}

	public static boolean isMultipleOf8(int size){
		int s = size >>> 3 << 3;
		return s == size;
	}

}
