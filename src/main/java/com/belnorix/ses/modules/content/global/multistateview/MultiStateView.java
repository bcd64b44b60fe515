/*
 * Overlays a content area with one of four status panels (loading, empty, server error, network
 * error), or with none for OK. The panels come from one inflated layout, start hidden with
 * translated default texts, and setViewState hides all four before showing at most one. Tapping
 * the empty or either error panel forwards to a single RetryCallback; the loading panel has no
 * click handler.
 */
package com.belnorix.ses.modules.content.global.multistateview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnorix.ses.R;
import com.belnorix.ses.modules.i18n.i18nParser;

/**
 * Inflates its panels into itself, so child views added to it share the frame with the status
 * panels.
 */
public class MultiStateView extends FrameLayout {

	public enum ViewState {
		OK,
		LOADING,
		EMPTY,
		SERVER_ERROR,
		NETWORK_ERROR
	};
	
	Context context;
	
	ViewGroup msLoadingLayout;
	ViewGroup msEmptyLayout;
	ViewGroup msServerErrorLayout;
	ViewGroup msNetworkErrorLayout;
	
	TextView msLoadingLayoutTextView;
	TextView msEmptyLayoutTextView;
	TextView msServerErrorLayoutTextView;
	TextView msNetworkErrorLayoutTextView;
	
	/**
	 * Null until setViewState is first called, because construction only hides the panels.
	 */
	public ViewState viewState;
	public RetryCallback retryCallback;

	public MultiStateView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public MultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public MultiStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * initViewFromXML must run first: every later step dereferences the panel and text fields it
	 * assigns.
	 */
	void init(){
		initViewFromXML();
		hideAll();
		showDefaultTexts();
		initRetryCallback();
	}
	
	void hideAll(){
		msLoadingLayout.setVisibility(View.GONE);
		msEmptyLayout.setVisibility(View.GONE);
		msServerErrorLayout.setVisibility(View.GONE);
		msNetworkErrorLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Public so that panel texts changed through the setters can be reset to the i18n strings for
	 * "ms_loading", "ms_empty", "ms_server_error" and "ms_network_error".
	 */
	public void showDefaultTexts(){
		setLoadingLayoutText(i18nParser.getInstance().getI18n("ms_loading"));
		setEmptyLayoutText(i18nParser.getInstance().getI18n("ms_empty"));
		setServerErrorText(i18nParser.getInstance().getI18n("ms_server_error"));
		setNetworkErrorText(i18nParser.getInstance().getI18n("ms_network_error"));
	}
	
	void initViewFromXML(){
		LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the layout to the view at once, so v is this view and
		// the lookups below search the inflated panels.
		View v = layoutInflater.inflate(R.layout.multi_state_view, this);
		
		msLoadingLayout = (ViewGroup) v.findViewById(R.id.msLoadingLayout);
		msEmptyLayout = (ViewGroup) v.findViewById(R.id.msEmptyLayout);
		msServerErrorLayout = (ViewGroup) v.findViewById(R.id.msServerErrorLayout);
		msNetworkErrorLayout = (ViewGroup) v.findViewById(R.id.msNetworkErrorLayout);
		
		msLoadingLayoutTextView = (TextView) msLoadingLayout.findViewById(R.id.msLoadingLayoutText);
		msEmptyLayoutTextView = (TextView) msEmptyLayout.findViewById(R.id.msEmptyLayoutText);
		msServerErrorLayoutTextView = (TextView) msServerErrorLayout.findViewById(R.id.msServerErrorLayoutText);
		msNetworkErrorLayoutTextView = (TextView) msNetworkErrorLayout.findViewById(R.id.msNetworkErrorLayoutText);
	}
	
	/**
	 * Each listener reads retryCallback when the tap happens, so a callback set after construction
	 * still takes effect, and taps are ignored while it is null.
	 */
	void initRetryCallback(){
		msEmptyLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (retryCallback != null){
					retryCallback.onClick();
				}
			}
		});
		msServerErrorLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (retryCallback != null){
					retryCallback.onClick();
				}
			}
		});
		msNetworkErrorLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (retryCallback != null){
					retryCallback.onClick();
				}
			}
		});
	}
	
	public void setLoadingLayoutText(String loadingLayoutText){
		msLoadingLayoutTextView.setText(loadingLayoutText);
	}
	
	public void setEmptyLayoutText(String emptyLayoutText){
		msEmptyLayoutTextView.setText(emptyLayoutText);
	}
	
	public void setServerErrorText(String serverErrorLayoutText){
		msServerErrorLayoutTextView.setText(serverErrorLayoutText);
	}
	
	public void setNetworkErrorText(String networkErrorLayoutText){
		msNetworkErrorLayoutTextView.setText(networkErrorLayoutText);
	}
	
	/**
	 * Hiding everything first means switching, for example, from LOADING to EMPTY leaves only the
	 * empty panel visible. OK leaves all four panels hidden and shows the underlying content.
	 */
	public void setViewState(ViewState viewState){
		this.viewState = viewState;
		hideAll();
		if(viewState == ViewState.OK){
			//nothing
		}else if(viewState == ViewState.LOADING){
			msLoadingLayout.setVisibility(View.VISIBLE);
		}else if(viewState == ViewState.EMPTY){
			msEmptyLayout.setVisibility(View.VISIBLE);
		}else if(viewState == ViewState.SERVER_ERROR){
			msServerErrorLayout.setVisibility(View.VISIBLE);
		}else if(viewState == ViewState.NETWORK_ERROR){
			msNetworkErrorLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void setRetryCallback(RetryCallback retryCallback){
		this.retryCallback = retryCallback;
	}
	
	/**
	 * Called with no arguments, so the receiver cannot tell whether the empty panel or one of the
	 * error panels was tapped.
	 */
	public interface RetryCallback{
		public void onClick();
	}

}
