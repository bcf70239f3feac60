/*
 * Gives an EditText the same two-way font choice through FontHelper right after construction: the
 * bold asset only for an exactly BOLD inherited typeface, the regular asset otherwise, including
 * when there is no typeface.
 */
package vn.os.remotehd.v2.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import vn.os.remotehd.v2.sm.libs.FontHelper;

public class CustomFontEditText extends EditText {

	public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CustomFontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CustomFontEditText(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// In the layout editor preview no font is applied.
		if (!isInEditMode()) {
			if (getTypeface() != null) {
				int style = getTypeface().getStyle();
				// Example: a BOLD_ITALIC typeface is not equal to BOLD and so takes the regular
				// file.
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
