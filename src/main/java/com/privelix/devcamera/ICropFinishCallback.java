/*
 * Callback contract that receives the file path of an image once cropping has finished.
 */
package com.privelix.devcamera;

public interface ICropFinishCallback {
	void OnCropFinish(String imgPath);
}
