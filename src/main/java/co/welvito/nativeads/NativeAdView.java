/*
 * A FrameLayout container that holds one NativeAd plus references to the child views an ad fills
 * in. setNativeAd swaps the bound ad, tracking an impression and attaching it to this view. The
 * call-to-action setter wires clicks and touches to adClick, which lets the ad handle the click
 * and then notifies the optional OnAdClickListener. The other setters only store view references
 * behind matching getters.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
	private NativeAd nativeAd;
	private OnAdClickListener onAdClickListener;
	private View titleView;
	private View descriptionTextView;
	private View iconView;
	private View ctaTextView;
	private MediaLayout mediaLayout;
	private View starRatingView;


	public NativeAdView(Context context) {
		super(context);
		init(null, 0);
	}

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle){
	}

	public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
		this.onAdClickListener = onAdClickListener;
	}

	/**
	 * Detaches any previous ad so at most one is bound; an impression is tracked on every call,
	 * even when the same ad is set again, and a null argument throws.
	 */
	public void setNativeAd(NativeAd nativeAd){
		if(this.nativeAd!=null){
			this.nativeAd.detachFromView();
			this.nativeAd=null;
		}
		this.nativeAd=nativeAd;
		nativeAd.trackImpression();
		nativeAd.attachToView(this);
	}

	/**
	 * Gets the NativeAd Adapter that's displayed to end users.
	 * @return the NativeAd that was set via setNativeAd.
	 */
	public NativeAd getNativeAd(){
		return nativeAd;
	}

	public void setTitleView(View titleView){
		this.titleView=titleView;
	}

	public View getTitleView(){
		return titleView;
	}

	public void setDescriptionTextView(View descriptionTextView){
		this.descriptionTextView=descriptionTextView;
	}

	public View getDescriptionTextView(){
		return descriptionTextView;
	}

	public void setIconView(View iconView){
		this.iconView=iconView;
	}

	public View getIconView(){
		return iconView;
	}

	@Deprecated
	public void setImageView(View imageView){
		// Always throws; media content goes through setMediaLayout instead.
		throw new IllegalStateException("co.welvito.nativeads.NativeAdView.setImageView is deprecated. Use setMediaLayout instead");
	}

	public void setMediaLayout(MediaLayout mediaLayout) {
		this.mediaLayout=mediaLayout;
	}

	public MediaLayout getMediaLayout() {
		return mediaLayout;
	}

	public void setCtaTextView(View ctaTextView){
		this.ctaTextView=ctaTextView;
		// A null view only clears the reference; listeners installed by an earlier call stay in
		// place.
		if (ctaTextView != null) {
			ctaTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adClick();
				}
			});

			this.setClickable(true);
			// Fires adClick on each press-down that reaches this listener; returning false leaves
			// the event unconsumed so normal touch handling continues.
			this.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						adClick();
					}

					return false;
				}
			});
		}
	}

	public View getCtaTextView(){
		return ctaTextView;
	}

	public void setStarRaitingView(View starRaitingView){
		this.starRatingView=starRaitingView;
	}

	public View getStarRaitingView(){
		return starRatingView;
	}

	void adClick(){
		if(nativeAd!=null){
			// The ad handles the click with the call-to-action view's context, before the listener
			// is notified.
			nativeAd.displayAndHandleClick(ctaTextView.getContext());
		}
		if(onAdClickListener!=null){
			onAdClickListener.onAdClick(this);
		}
	}

	public interface OnAdClickListener {
		void onAdClick(NativeAdView view);
	}
}
