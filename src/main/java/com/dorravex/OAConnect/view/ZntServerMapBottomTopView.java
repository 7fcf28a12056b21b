/*
 * Fills the top part of a map info panel from a ZntServerMapBottom: setData stores the model, and
 * bindData clears the old content, then fills the title, summary, images and label chips. The
 * constructor inflates the layout and caches the child views and their starting layout params,
 * which every bind later reads. When label_third reports navigation, tapping the go area opens
 * MapNavigationLocationActivity with the model's position and title. It then tells an optional
 * NavigationListener.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.server.ZntServerMapBottom;
import com.dorravex.OAConnect.model.server.ZntServerMapBottomLabelListItem;
import com.dorravex.OAConnect.ui.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.DrawableUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class ZntServerMapBottomTopView extends LinearLayout {
	
	private TextView companyText,shopText,goTitle;
	private ImageView headImage, goImage;
	
	private LinearLayout companyLayout, shopLayout, titleLayout, goLayout;
	
	/**
	 * Copies of the title and summary layout params as inflated, so adjustTitleLayouts can restore
	 * them on each bind and margins or gravity set for an earlier model do not carry over.
	 */
	private LinearLayout.LayoutParams shopLayoutParamsDefault, titleLayoutParamsDefault;
	
	private ZntServerMapBottom model;
	
	private Context context;
	
	/**
	 * Package-private and null until setNavigationListener is called; the click handler checks for
	 * null before calling it.
	 */
	NavigationListener navigationListener;
	
	public ZntServerMapBottomTopView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		// Inflating with this as the root attaches the layout's children to this view, which is
		// what lets findViews find them with findViewById.
		LayoutInflater.from(context).inflate(R.layout.zntserver_map_bottom_infowindow_top, this);
		findViews();
	}

	public void setData(ZntServerMapBottom model)
	{
		this.model = model;
		bindData();
	}
	
	private void findViews() {
		headImage = (ImageView) findViewById(R.id.zntserver_map_bottom_top_headimg);
		goImage = (ImageView)findViewById(R.id.zntserver_map_bottom_go_img);
		
		companyText = (TextView) findViewById(R.id.map_pig_bottom_company);
		
		shopText = (TextView) findViewById(R.id.map_pig_bottom_shop);
		
		goTitle = (TextView)findViewById(R.id.zntserver_map_bottom_go_title);
		
		titleLayout=(LinearLayout)findViewById(R.id.map_pig_bottom_top_info_title_layout);
		
		companyLayout = (LinearLayout)findViewById(R.id.map_pig_bottom_company_layout);
		
		shopLayout = (LinearLayout)findViewById(R.id.map_pig_bottom_shop_layout);
		
		goLayout = (LinearLayout)findViewById(R.id.map_pig_bottom_top_go_layout);
		
		// The copy constructor keeps the saved default separate from the live params object, which
		// adjustTitleLayouts later changes with setMargins.
		shopLayoutParamsDefault = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) shopLayout.getLayoutParams());
		titleLayoutParamsDefault = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) titleLayout.getLayoutParams());
	}

	private void bindData() {
		
		// Old text is cleared and both images hidden first, so a reused view never shows data from
		// a previous model; with a null model only these resets happen and the layout visibilities
		// stay as they were.
		companyText.setText("");
		shopText.setText("");
		goTitle.setText("");
		goImage.setVisibility(View.GONE);
		headImage.setVisibility(View.GONE);
		
		if(model!=null){
			
			if (StringUtil.notEmpty(model.getTitle())) {
				companyLayout.setVisibility(View.VISIBLE);
				companyText.setText(model.getTitle());
			}else{
				companyLayout.setVisibility(View.GONE);
			}
			if (StringUtil.notEmpty(model.getSummary())) {
				shopText.setText(model.getSummary());
				shopLayout.setVisibility(View.VISIBLE);
			}else{
				shopLayout.setVisibility(View.GONE);
			}
			
			// This must run after both line visibilities are set because it reads them, and before
			// addLabelViews, which may make companyLayout visible again; the centering therefore
			// depends on the title alone.
			adjustTitleLayouts();
		
			// getLabel_third() is used without a null check here and below, so the model must
			// carry a label_third or binding throws a NullPointerException.
			if(StringUtil.notEmpty(model.getLabel_third().getImgUrl())){
				goImage.setVisibility(View.VISIBLE);
				GlideUtils.loadImage(model.getLabel_third().getImgUrl(), goImage);
			}else{
				goImage.setVisibility(View.GONE);
			}
			goTitle.setText(model.getLabel_third().getText());
			 
			if (StringUtil.notEmpty(model.getHeadImage())) {
				headImage.setVisibility(View.VISIBLE);
				GlideUtils.loadImage(model.getHeadImage(), headImage);
			}else{
				headImage.setVisibility(View.GONE);
			}
			
			addLabelViews();
			
			// The listener is attached only when navigation is on. A later bind with navigation
			// off does not remove an earlier listener, but onClick checks the flag again before
			// starting the activity.
			if(model.getLabel_third().isNavigation())
			{
				bindNavigationClick();
			}
			
		}
		
	}

	// Centers the remaining line vertically when one of the two title lines is hidden
	private void adjustTitleLayouts()
	{
		// Fresh copies of the defaults are set each time, so the saved defaults are never changed
		// by the setMargins calls below.
		shopLayout.setLayoutParams(new LinearLayout.LayoutParams(shopLayoutParamsDefault));
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(titleLayoutParamsDefault));
		// With the title hidden, the summary line gets 20-pixel side margins (raw pixels, not dp)
		// and vertical centering; if both lines are hidden, both branches run.
		if(companyLayout.getVisibility()==View.GONE){
			LinearLayout.LayoutParams layoutParams_public = (LinearLayout.LayoutParams) shopLayout
					.getLayoutParams();
			layoutParams_public.setMargins(20, 0, 20, 0);
			layoutParams_public.gravity = Gravity.CENTER_VERTICAL;
			shopLayout.setLayoutParams(layoutParams_public);
		}

		if(shopLayout.getVisibility()==View.GONE){
			LinearLayout.LayoutParams layoutParams_public = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
			layoutParams_public.gravity = Gravity.CENTER_VERTICAL;
			layoutParams_public.setMargins(20, 0, 20, 0);
			titleLayout.setLayoutParams(layoutParams_public);
		}
	}
	
	// Label types: "1" image, "2" outlined text, "3" filled text
	private void addLabelViews() {
		
		// Old chips are removed first so rebinding replaces the labels instead of adding to them.
		companyLayout.removeAllViews();
		
		// A null or empty list adds nothing and leaves companyLayout's visibility as bindData set
		// it.
		if(model.getLabel_first()!=null && model.getLabel_first().size()>0){
			companyLayout.setVisibility(View.VISIBLE);
			List<ZntServerMapBottomLabelListItem> label_first=model.getLabel_first();
			for (final ZntServerMapBottomLabelListItem label_model:label_first) {
				
				// A null type throws here; types other than "1", "2" and "3" are skipped without
				// adding a view.
				if(label_model.type.equals("1")){
					ImageView imageView=new ImageView(context);
					// The chip is 15dp square through DeviceUtil.dp2px, while the 5 left margin is
					// raw pixels; for this type getText() holds the image address passed to Glide.
					LayoutParams layoutParams = new LayoutParams(DeviceUtil.dp2px(15),DeviceUtil.dp2px(15));
					layoutParams.gravity = Gravity.CENTER_VERTICAL;
					layoutParams.setMargins(5, 0, 0, 0);
					imageView.setLayoutParams(layoutParams);
					GlideUtils.loadImage(label_model.getText(), imageView);
					companyLayout.addView(imageView);
				}else if(label_model.type.equals("2")){
					TextView textView=new TextView(context);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(5, 0, 0, 0);
					layoutParams.gravity = Gravity.CENTER_VERTICAL;
					textView.setLayoutParams(layoutParams);
					textView.setText(label_model.getText());
					textView.setTextSize(10);
					// Color.parseColor throws IllegalArgumentException on an unparsable color, so
					// a bad value falls back to the fixed color #ff4e4e for both the text and the
					// shape drawable.
					try {
						textView.setTextColor(Color.parseColor(label_model.getColor()));
						DrawableUtil.setShapeDrawable(textView, label_model.getColor(), "#ffffff");
					} catch (Exception e) {
						textView.setTextColor(Color.parseColor("#ff4e4e"));
						DrawableUtil.setShapeDrawable(textView, "#ff4e4e", "#ffffff");
						e.printStackTrace();
					}
					companyLayout.addView(textView);
				}else if(label_model.type.equals("3")){
					TextView textView=new TextView(context);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(5, 0, 0, 0);
					layoutParams.gravity = Gravity.CENTER_VERTICAL;
					textView.setLayoutParams(layoutParams);
					textView.setText(label_model.getText());
					textView.setTextSize(10);
					// Filled chips always use white text; only the drawable takes the label color,
					// passed as both color arguments.
					textView.setTextColor(Color.parseColor("#ffffff"));
					try {
						DrawableUtil.setShapeDrawable(textView, label_model.getColor(), label_model.getColor());
					} catch (Exception e) {
						e.printStackTrace();
						DrawableUtil.setShapeDrawable(textView, "#ff4e4e", "#ff4e4e");
					}
					companyLayout.addView(textView);
				}
			}
			
		}
		
		
		
	}
	
	private void bindNavigationClick()
	{
		// The handler reads model when tapped, so it uses whatever model the latest setData
		// stored.
		goLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(model.getLabel_third().isNavigation())
				{
					// The coordinates are sent as strings built by concatenation, e.g. a longitude
					// of 116.4 becomes "116.4", along with the title as "poiname".
					double lon = model.getPosition().longitude;
					double lat = model.getPosition().latitude;
					
					Intent mIntent = new Intent(context,MapNavigationLocationActivity.class);
					Bundle mapbundle = new Bundle();
					mapbundle.putString("lon", ""+lon);
					mapbundle.putString("lat", ""+lat);
					mapbundle.putString("poiname", model.getTitle());
					mIntent.putExtras(mapbundle);
					context.startActivity(mIntent);
				}
				
				// The listener is called after the activity starts, and on any tap of a bound
				// handler, even when navigation is now off.
				if(navigationListener!=null)
				{
					navigationListener.onNavigate();
				}
			}
		});
	}
	
	public void setNavigationListener(NavigationListener navigationListener)
	{
		this.navigationListener = navigationListener;
	}
	
	public interface NavigationListener
	{
		public void onNavigate();
	}
	
}
