package com.daldaza.widget.photo;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.IPhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The zoomable image view (pinch, double tap, drag) of the served PhotoView library, with reset()
 * to show the whole image again.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * Back to the unzoomed, centred image. A detached view is left as it is; it gets a fresh
	 * attacher, and so the unzoomed image, when attached again.
	 */
	public void reset() {
		IPhotoView attacher = getIPhotoViewImplementation();
		if (attacher instanceof PhotoViewAttacher) {
			((PhotoViewAttacher) attacher).update();
		}
	}
}
