/*
 * Makes a Button pass itself and one of two font asset paths to FontHelper's shared instance as
 * each constructor finishes, choosing the bold file only when the inherited typeface reports
 * exactly the BOLD style.
 */
package vn.os.remotehd.v2.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import vn.os.remotehd.v2.sm.libs.FontHelper;

public class CustomFontButton extends Button {

	public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CustomFontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CustomFontButton(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		if (!isInEditMode()) {
			if (getTypeface() != null) {
				int style = getTypeface().getStyle();
				// ITALIC and BOLD_ITALIC differ from BOLD, so they get the regular file; only
				// plain bold maps to the bold one.
				if (style != Typeface.BOLD) {
					FontHelper.getInstance().applyFont(this,
							"fonts/UVF ProximaNova-Regular.ttf");
				} else {
					FontHelper.getInstance().applyFont(this,
							"fonts/Mark Simonson - Proxima Nova Bold.otf");
				}
			} else {
				// With no typeface yet, the regular file is used.
				FontHelper.getInstance().applyFont(this,
						"fonts/UVF ProximaNova-Regular.ttf");
			}
		}
	}
}
