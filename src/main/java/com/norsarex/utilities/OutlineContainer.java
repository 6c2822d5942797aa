package com.norsarex.utilities;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame that can wrap a pager page; NewsActivity's adapter looks through it to its first child.
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}
}
