/*
 * Inflates the in-call layout into itself and turns the left and right icons into drag-to-trigger
 * handles. Pressing one icon dims the other and starts a background animation on the pressed one.
 * Dragging fades the pressed icon and brightens its background in proportion to the finger's
 * distance from the press point. Releasing farther than MAX_RADIUS away reports the view to the
 * registered OnTriggerListener. onFinishInflate must run before any touch, since it finds the
 * views and installs the shared touch listener, and the touch listener and setAlphaAndEtcById
 * share the press point and mMovedLength through fields.
 */
package com.britedor.nxerfmc.ui.layout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.britedor.nxerfmc.R;

public class InCallTouchOverlay extends FrameLayout {
	
	FrameLayout mLeftView;
	ImageView mLeftIcon;
	ImageView mLeftAni;
	AnimationDrawable mLeftAnimation;
	ImageView mLeftBg;
	
	FrameLayout mRightView;
	ImageView mRightIcon;
	ImageView mRightAni;
	AnimationDrawable mRightAnimation;
	ImageView mRightBg;
	
	ImageView mTopAni;
	ImageView mTopBg;
	ImageView mTopIcon;
	
	ImageView mBottomAni;
	ImageView mBottomBg;
	ImageView mBottomIcon;
	
	ObjectAnimator animX;
	ObjectAnimator animY;
	AnimatorSet animSetXY;
	
	private Context mContext = null;
	/**
	 * Drag distance, in raw screen pixels from the press point, that a release must exceed to
	 * trigger; it also scales the fade, so a distance of 100 gives a ratio of 0.5.
	 */
	private int MAX_RADIUS = 200;
	int initialRightMargin = 0;
	int initialTopMargin = 0;
	protected LayoutInflater mInflater;
	int _lDelta = 0;
	int _tDelta = 0;
	int mTopValue = 0;
	int mRightValue = 0;
	/**
	 * Straight-line distance from the press point at the latest move; reset to 0 on press and
	 * compared with MAX_RADIUS on release.
	 */
	double mMovedLength = 0;
	/**
	 * Raw screen coordinates of the press; every later move is measured against them.
	 */
	int rawDownX = 0;
	int rawDownY = 0;

	boolean handled = false;
	
	Animation mCallAniBg;
	Animation mCallAniBg2;
    
	public InCallTouchOverlay(Context context) {
		super(context);
		mContext = context;
	}

	public InCallTouchOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public InCallTouchOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the layout's children to this overlay, so the findViewById calls
		// below can find them.
		mInflater.inflate(R.layout.incallscreen, this, true);

		mLeftView = (FrameLayout) findViewById(R.id.call_left);
		mLeftIcon = (ImageView) findViewById(R.id.left_img);		
		mLeftAni = (ImageView) findViewById(R.id.left_call_anim);
		mLeftBg = (ImageView) findViewById(R.id.left_img_bg);
		// The frame animation becomes the background and starts at once, so the left hint animates
		// while idle; setAlphaAndEtcById hides it while the right icon is held.
		mLeftAni.setBackgroundResource(R.anim.left_call_anim);
		mLeftAnimation = (AnimationDrawable) mLeftAni.getBackground();
		mLeftAnimation.start();
		
		mRightView = (FrameLayout) findViewById(R.id.end_right);
		mRightIcon = (ImageView) findViewById(R.id.right_img);	
		mRightAni = (ImageView) findViewById(R.id.right_call_anim);
		mRightBg = (ImageView) findViewById(R.id.right_img_bg);	
		mRightAni.setBackgroundResource(R.anim.right_call_anim);
		mRightAnimation = (AnimationDrawable) mRightAni.getBackground();
		mRightAnimation.start();
		
		// Loaded once and reused; mCallAniBg is started on the pressed icon's background at every
		// press.
		mCallAniBg = AnimationUtils.loadAnimation(mContext, R.anim.call_green_bg);
		mCallAniBg2 = AnimationUtils.loadAnimation(mContext, R.anim.call_green_bg2);
		
		// Both icons share one listener, which tells them apart by view id in setAlphaAndEtcById.
		mRightIcon.setOnTouchListener(mOnTouchListener);
		mLeftIcon.setOnTouchListener(mOnTouchListener);
	}

	private OnClickListener mOnClickButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dispatchTriggerEvent(v);
		}
	};
	
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			// The icon's parent is expected to be a RelativeLayout, since other layout params
			// would make this cast throw ClassCastException.
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v
					.getLayoutParams();

			int clicked_id = v.getId();
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mMovedLength = 0;

				//set alpha and etc
				setAlphaAndEtcById(clicked_id,action);
				
				// The margins are recorded at press, but the icon is never moved here; only the
				// drag distance is tracked.
				initialRightMargin = lParams.rightMargin;
				initialTopMargin  = lParams.topMargin;

				rawDownX = (int) event.getRawX();
				rawDownY = (int) event.getRawY();

				_lDelta = rawDownX - initialRightMargin;
				_tDelta = rawDownY - initialTopMargin;

				break;
			}
			case MotionEvent.ACTION_UP: {

				setAlphaAndEtcById(clicked_id,action);
				
				// Only a release beyond the radius triggers; a short drag or a plain tap just
				// restores the icons.
				if (mMovedLength > MAX_RADIUS) {
					dispatchTriggerEvent(v);
				}
				else {
					handled = false;
				}

				break;
			}

			case MotionEvent.ACTION_MOVE:

				setAlphaAndEtcById(clicked_id,action);
				
				_lDelta = (int) event.getRawX();
				_tDelta = (int) event.getRawY();
				
				// Offset from the press point to the current finger; its sign does not matter
				// because both parts are squared. Example: a press at (500, 800) and a move to
				// (380, 640) give 120 and 160, so mMovedLength is 200, which is not yet past
				// MAX_RADIUS.
				mRightValue= rawDownX - _lDelta;
				mTopValue = rawDownY - _tDelta;

				mMovedLength = Math.sqrt(Math.pow(mRightValue, 2)+Math.pow(mTopValue, 2));
				
				break;

			default:
				break;
			}

			// Returning true for every action keeps the gesture's later move and up events coming
			// to this listener.
			return true;
		}
	};
	
	/**
	 * Applies the visual state for one touch phase: it picks the pressed icon, its background and
	 * the other side's icon and animation by view id, then dims and hides on press, fades by
	 * distance on move, and restores on release.
	 */
	private void setAlphaAndEtcById(int clicked_id, int action) {

		//reference view : ImageView, img for call bg animation: ImageView, disabled: ImageView, non-clicked anim: ImageView
		ImageView clickedView = null;
		ImageView clickedViewBG = null;
		ImageView nonClickedView = null;
		ImageView nonClickedAnimation = null;
		
		switch (clicked_id) {
		case R.id.left_img:
			clickedView = mLeftIcon;
			clickedViewBG = mLeftBg;
			nonClickedView = mRightIcon;
			nonClickedAnimation = mRightAni;
			break;
		case R.id.right_img:
			clickedView = mRightIcon;
			clickedViewBG = mRightBg;
			nonClickedView = mLeftIcon;
			nonClickedAnimation = mLeftAni;
			break;
		default:
			break;
		}

		// Default ratio used while no movement has been measured yet.
		float mFloatingAlpha = 0.27f;
		
		if (action == MotionEvent.ACTION_DOWN) {
			
			//disable to click non-touched view
			nonClickedView.setEnabled(false);
			
			//show the background of the touched view and hide the other view's animation
			clickedViewBG.setVisibility(View.VISIBLE);
			nonClickedAnimation.setVisibility(View.GONE);
			
			// View.setAlpha is absent on older platform levels, so NoSuchMethodError is caught and
			// only logged, leaving the alpha as it was.
			try {
				nonClickedView.setAlpha(2.7f*0.1f);
				clickedViewBG.setAlpha(2.7f*0.1f);
				clickedView.setAlpha(1.0f);
				clickedViewBG.setAlpha(2.7f*0.1f);
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
			clickedViewBG.startAnimation(mCallAniBg);
		}
		else if (action == MotionEvent.ACTION_MOVE) {
			
			if(mMovedLength>0){
				// Example: at a distance of 100 the ratio is 0.5, giving 0.77 for both the icon
				// and the background; at 200 the icon reaches 0.27 and the background 1.27.
				mFloatingAlpha = (float)(mMovedLength / (float)MAX_RADIUS);
			}
			
			float mFloatingAlpha2 = (1.f - mFloatingAlpha) + 2.7f*0.1f;

			try {
				clickedView.setAlpha(mFloatingAlpha2);
				clickedViewBG.setAlpha(mFloatingAlpha+2.7f*0.1f);

				clickedView.invalidate();
				clickedViewBG.invalidate();
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
		}
		else if (action == MotionEvent.ACTION_UP) {

			//re-enable the non-touched view and restore alpha
			nonClickedView.setEnabled(true);

			try {
				nonClickedView.setAlpha(1.0f);
				clickedView.setAlpha(1.0f);
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
			
			// The animation is stopped before the background is hidden, so the next press starts
			// it fresh; the other side's hint animation is shown again below.
			clickedViewBG.clearAnimation();
			clickedViewBG.setVisibility(View.GONE);
		
			nonClickedAnimation.setVisibility(View.VISIBLE);
		}
	}

	private OnTriggerListener mOnTriggerListener;

    /**
     * Only onTrigger is called from this class, and it receives the icon that was dragged past the
     * radius.
     */
    public interface OnTriggerListener  
    {  
        void onGrabbedStateChange(View v, int whichHandle, boolean grabbed);  
        void onTrigger(View v);  
        void onButtonClicked(View v);
    } 
    
    public void setOnTriggerListener(OnTriggerListener listener)  
    {  
        mOnTriggerListener = listener;  
    }  
    
    /**
     * With no listener set, a trigger is silently dropped.
     */
    private void dispatchTriggerEvent(View view) {
        if (mOnTriggerListener != null) {
            mOnTriggerListener.onTrigger(view);
        }
    }
    
}
