/*
 * Hosts one of three child screens (a top list, a selected-autoplay list and a song search) inside
 * fl_content, and switches between them from two tab buttons and a search field. Touching the
 * search field widens it from a resource width to its container's width, fades out the tab row and
 * swaps in the search screen, which then gets every text change. The clear icon runs the reverse:
 * the field shrinks back, the text empties, the tab row fades in, the keyboard hides and the top
 * list returns. The flag isFullEdittext and the two width fields link these steps, and the widths
 * must be captured before the widen animation starts.
 */
package vn.os.remotehd.v2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.animaiton.AnimationZoom;
import vn.os.remotehd.v2.animaiton.IAnimaitonListenter;
import vn.os.remotehd.v2.sm.libs.FontHelper;
import vn.os.remotehd.v2.utils.SharedPreferencesUtils;

public class FragAdminAutoplay extends Fragment implements View.OnClickListener{
	private static final String TAG_SEARCH = "search";
	private static final String TAG_SELECTED = "selected";
	private static final String TAG_TOP = "top";

	
	/**
	 * Duration in milliseconds shared by the widen and shrink animations of the search field.
	 */
	private static final long TIME_ANIMATION_EDITTEXT = 300;

	private String password;
	/**
	 * Child last passed to replace by switchFragment; the text watcher reads it to decide whether
	 * typed text is forwarded.
	 */
	private Fragment fragment;

	private Button btnSelectAutoplay;
	private Button btnTop100;
	private EditText edtSearch;
	private RelativeLayout rlSearch;
	/**
	 * initialWidth is the collapsed width from the dimension resource and actualWidth the
	 * container width, both captured on the widening touch and read by both zoom methods.
	 */
	int initialWidth, actualWidth;

	/**
	 * True while the field is widened; it is set on the widening touch and cleared only when the
	 * fade-in ends, so further touches cannot restart the zoom midway.
	 */
	protected boolean isFullEdittext;
	private ImageView imvClearEdittext;
	private LinearLayout llTopButton;

	private AnimationZoom animationZoomOut;

	private Animation fadeIn;

	private Animation fadeOut;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_admin_autoplay, null);
		findView(v);
		
		// With no stored password the host activity is asked to finish, but this pass still loads
		// the top list and returns the view.
		password = SharedPreferencesUtils.getSetting(getActivity(), "password", null);
		if(password == null){
			getActivity().finish();
		}
		// Starts on the top list, matching btnTop100 being marked selected in findView.
		switchFragment(TAG_TOP);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void findView(View v) {
		btnSelectAutoplay = (Button) v.findViewById(R.id.btn_selected_autoplay);
		btnSelectAutoplay.setOnClickListener(this);
		llTopButton = (LinearLayout) v.findViewById(R.id.ll_top_button);
		btnTop100 = (Button) v.findViewById(R.id.btn_top100);
		btnTop100.setOnClickListener(this);
		btnTop100.setSelected(true);
		FontHelper.getInstance().applyFont(btnSelectAutoplay, "fonts/Mark Simonson - Proxima Nova Bold.otf");
		FontHelper.getInstance().applyFont(btnTop100, "fonts/Mark Simonson - Proxima Nova Bold.otf");

		//*******************************************************************************************************
		//Declare variable for search
		edtSearch = (EditText) v.findViewById(R.id.edt_search);
		rlSearch = (RelativeLayout) v.findViewById(R.id.rl_search);
		imvClearEdittext = (ImageView) v.findViewById(R.id.imv_clear_edittext);
		imvClearEdittext.setOnClickListener(this);
		// Stays disabled until the fade-out ends, so the clear icon does nothing while the field
		// is collapsed.
		imvClearEdittext.setEnabled(false);
		
		//Zoom Edt
		animationZoomOut = new AnimationZoom(new IAnimaitonListenter() {

			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				zoomOutEdittext(interpolatedTime, t);
			}
		});
		animationZoomOut.setDuration(TIME_ANIMATION_EDITTEXT);

		
		//onTouch edt
		
		edtSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reacts only to the finger-up of a touch made while collapsed; returning false
				// lets the EditText still handle the touch and take focus.
				if(!isFullEdittext && event.getAction() == MotionEvent.ACTION_UP){
					isFullEdittext = true;
					initialWidth = (int) getResources().getDimension(R.dimen.edt_search_menu_width);
					actualWidth = rlSearch.getWidth();
					edtSearch.startAnimation(animationZoomOut);
					// fadeOut is assigned further down in findView, which finishes before the view
					// can receive any touch.
					llTopButton.startAnimation(fadeOut);
					switchFragment(TAG_SEARCH);
				}
				return false;
			}
		});
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String search = s.toString();
				// Forwards text only when the current child is the search screen and attached; the
				// setText("") in invisibleSearch also lands here, while the search screen is still
				// current, so it receives an empty query.
				if(fragment instanceof FragAdminSearchSong){
					if(fragment != null && fragment.isAdded()){
						((FragAdminSearchSong)fragment).search(search);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//create animation
		
		fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
		fadeIn.setDuration(400);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Blocks touches on the field while the tab row fades back in.
				edtSearch.setEnabled(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				imvClearEdittext.setBackgroundResource(R.drawable.btn_search);
				llTopButton.setVisibility(View.VISIBLE);
				edtSearch.setEnabled(true);
				// Re-arms the widening touch only after the collapse has fully finished.
				isFullEdittext = false;
				imvClearEdittext.setEnabled(false);
			}
		});
		
		fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
		fadeOut.setDuration(400);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				imvClearEdittext.setBackgroundResource(R.drawable.btn_search_close);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE rather than GONE keeps the row's space in the layout, so the widening
				// field does not shift other views.
				llTopButton.setVisibility(View.INVISIBLE);
				imvClearEdittext.setEnabled(true);
			}
		});
	}
	private void switchFragment(String fragTag){
		// Reuses a child the child manager still holds under this tag; otherwise a new one is
		// built for the tag.
		fragment = getChildFragmentManager().findFragmentByTag(fragTag);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if(fragment == null){
			if(fragTag.equals(TAG_SELECTED)){
				fragment = new FragAdminSongAutoplaySelected();
			}else if(fragTag.equals(TAG_SEARCH)){
				fragment = new FragAdminSearchSong();
			}else if(fragTag.equals(TAG_TOP)){
				fragment = new FragAdminSongManager();
			}
		}

		transaction.replace(R.id.fl_content, fragment,fragTag);
		// Each switch goes onto the child back stack under its tag, so Back steps through the
		// earlier screens.
		transaction.addToBackStack(fragTag);
		transaction.commit();
	}
	protected void zoomOutEdittext(float interpolatedTime, Transformation t) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) edtSearch.getLayoutParams();
		// Linear growth from initialWidth to actualWidth: with 200 and 600, interpolatedTime 0.5
		// gives 400*0.5+200 = 400.
		lp.width = (int) ((actualWidth - initialWidth) * interpolatedTime) + initialWidth;
		edtSearch.requestLayout();
	}
	protected void zoomInEdittext(float interpolatedTime, Transformation t) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) edtSearch.getLayoutParams();
		// Mirror of the widen step: with 600 and 200, interpolatedTime 0.25 gives 600-100 = 500.
		lp.width = actualWidth - (int) ((actualWidth - initialWidth) * interpolatedTime);
		edtSearch.requestLayout();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_selected_autoplay:
			btnSelectAutoplay.setSelected(true);
			btnTop100.setSelected(false);
			switchFragment(TAG_SELECTED);
			break;
		case R.id.btn_top100:
			btnSelectAutoplay.setSelected(false);
			btnTop100.setSelected(true);
			switchFragment(TAG_TOP);
			break;
		case R.id.imv_clear_edittext:
			// Collapses the search, then restores the top list and its tab selection just as the
			// Top 100 button does.
			invisibleSearch();
			switchFragment(TAG_TOP);
			btnSelectAutoplay.setSelected(false);
			btnTop100.setSelected(true);
			break;

		default:
			break;
		}
	}
	private void invisibleSearch() {
		// A new shrink animation is built on each call, unlike the widen animation, which is
		// created once in findView.
		AnimationZoom animationZoomIn = new AnimationZoom(new IAnimaitonListenter() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				zoomInEdittext(interpolatedTime, t);
			}
		});
		animationZoomIn.setDuration(TIME_ANIMATION_EDITTEXT);
		edtSearch.startAnimation(animationZoomIn);
		edtSearch.setText("");
		llTopButton.startAnimation(fadeIn);
		
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard by the field's window token.
		imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
	}
	
}
