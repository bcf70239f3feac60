/*
 * Sets a TextView's font through FontHelper's shared instance from each constructor, using the
 * bold asset when the inherited typeface style equals BOLD and the regular asset in every other
 * case.
 */
package vn.os.remotehd.v2.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import vn.os.remotehd.v2.sm.libs.FontHelper;

public class CustomFontTextView extends TextView {

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CustomFontTextView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Editor previews keep the default typeface.
		if (!isInEditMode()) {
			if (getTypeface() != null) {
				int style = getTypeface().getStyle();
				// Style is compared for equality, so ITALIC or BOLD_ITALIC text falls to the
				// regular file.
				if (style != Typeface.BOLD) {
					FontHelper.getInstance().applyFont(this,
							"fonts/UVF ProximaNova-Regular.ttf");
				} else {
					FontHelper.getInstance().applyFont(this,
							"fonts/Mark Simonson - Proxima Nova Bold.otf");
				}
			} else {
				FontHelper.getInstance().applyFont(this,
						"fonts/UVF ProximaNova-Regular.ttf");
			}
		}
	}
}
