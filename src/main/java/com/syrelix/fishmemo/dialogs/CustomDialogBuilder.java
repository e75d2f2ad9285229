/*
 * Builds an AlertDialog around one inflated layout instead of the platform's own title, icon and
 * message areas. The constructor inflates the layout, installs it with setView and looks up each
 * part once. Each setter then fills one part and makes it visible, so parts never set keep the
 * visibility the layout gives them. The overridden setTitle, setIcon and setMessage route into the
 * same views, so plain AlertDialog.Builder calls also land in the custom layout.
 */
package com.syrelix.fishmemo.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrelix.fishmemo.R;

public class CustomDialogBuilder extends AlertDialog.Builder {
	
	private final Context context;
	private View view;
	private View topPanel;
	private ImageView iconView;
	private ImageButton optionalButton;
	private TextView titleView;
	private TextView messageView;
	private ViewGroup customViewContainer;
	
	public CustomDialogBuilder(Context context) {
		super(context);
		this.context = context;
		// Inflated with no parent, so the view is attached only through the setView call below.
		this.view = View.inflate(context, R.layout.qustom_dialog_layout, null);
		setView(this.view);
		this.topPanel = (ViewGroup)this.view.findViewById(R.id.top_panel);
		this.iconView = (ImageView) this.view.findViewById(R.id.icon);
		this.titleView = (TextView)this.view.findViewById(R.id.alert_title);
		this.optionalButton = (ImageButton)this.view.findViewById(R.id.optional_button);
		this.view.findViewById(R.id.title_divider);
		this.messageView = (TextView)this.view.findViewById(R.id.message);
		this.customViewContainer = (ViewGroup)this.view.findViewById(R.id.custom_view_container);
	}
	
	/**
	 * Returns this builder, so chained calls keep reaching the overrides here rather than the
	 * platform's own icon area.
	 */
	@Override
	public AlertDialog.Builder setIcon(Drawable iconDrawable) {
		this.setIconDrawable(iconDrawable);
		return this;
	}
	
	@Override
	public AlertDialog.Builder setMessage(CharSequence message) {
		this.setMessageText(message);
		return this;
	}
	
	/**
	 * Each call inflates a fresh copy and appends it, so calling twice with the same layout adds
	 * two children to the container.
	 */
	public CustomDialogBuilder addCustomView(int layout) {
		this.customViewContainer.setVisibility(View.VISIBLE);
		
		View customView = View.inflate(this.context, layout, null);
		this.customViewContainer.addView(customView);
		
		return this;
	}
	
	public CustomDialogBuilder setIconDrawable(Drawable iconDrawable) {
		this.iconView.setVisibility(View.VISIBLE);
		this.iconView.setImageDrawable(iconDrawable);
		return this;
	}
	
	public CustomDialogBuilder setOptionalButtonListener(View.OnClickListener listener) {
		this.optionalButton.setVisibility(View.VISIBLE);
		this.optionalButton.setOnClickListener(listener);
		return this;
	}
	
	public CustomDialogBuilder setMessageText(CharSequence message) {
		this.messageView.setVisibility(View.VISIBLE);
		this.messageView.setText(message);
		return this;
	}
	
	/**
	 * Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for an
	 * unknown string. This does not make the panel visible; only setTitleText does.
	 */
	public CustomDialogBuilder setTopPanelColor(String color) {
		this.topPanel.setBackgroundColor(Color.parseColor(color));
		return this;
	}
	
	@Override
	public AlertDialog.Builder setTitle(CharSequence title) {
		this.setTitleText(title);
		return this;
	}
	
	/**
	 * Sets only the image; the button becomes visible only through setOptionalButtonListener.
	 */
	public CustomDialogBuilder setOptionalButtonIcon(int resId) {
		this.optionalButton.setImageResource(resId);
		return this;
	}
	
	public CustomDialogBuilder setTitleText(CharSequence title) {
		this.topPanel.setVisibility(View.VISIBLE);
		this.titleView.setText(title);
		return this;
	}
	
	/**
	 * Returns the container, not an added layout, so findViewById on it searches every layout
	 * added by addCustomView.
	 */
	public View getCustomViewContainer() {
		return this.customViewContainer;
	}
	
}
