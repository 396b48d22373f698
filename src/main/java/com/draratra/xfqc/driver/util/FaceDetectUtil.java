package com.draratra.xfqc.driver.util;

import android.graphics.Bitmap;
import android.media.FaceDetector;

public class FaceDetectUtil {
	
	private static FaceDetector faceDetector;
	
	/**
	 * Android's FaceDetector expects an RGB_565 bitmap. A bitmap it refuses counts as one without a
	 * face: the exception is printed and onNoFaceDetected runs.
	 */
	public static void detectFaces(Bitmap bitmap, FaceCallback callback){
		try {
			// The detector is bound to one bitmap size, so it is built for each call. The limit of
			// 1 means at most one face is reported.
			faceDetector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1);
			FaceDetector.Face[] faces = new FaceDetector.Face[1];
			int faceNums = faceDetector.findFaces(bitmap, faces);
			if(faceNums > 0){
				if(callback != null)
					callback.onFaceDetected(faces,bitmap);
			}else{
				if(callback != null){
					callback.onNoFaceDetected(bitmap);
					// With a callback, the bitmap is recycled after onNoFaceDetected returns, so
					// the callback must not keep using it.
					bitmap.recycle();
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			if(callback != null)
				callback.onNoFaceDetected(bitmap);
		}
	}
	
	public interface FaceCallback{
		public void onFaceDetected(FaceDetector.Face[] faces, Bitmap bitmap);
		public void onNoFaceDetected(Bitmap bitmap);
	}

}
