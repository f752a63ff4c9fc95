/*
 * Static helpers for styling views: press-feedback tints, background and text colors from hex
 * strings or color resources, a circular tinted background, a toggle between a loading view and
 * content, and action-bar theming. The action-bar helpers read boolean resources through the
 * application context. These flags decide whether to apply a locally defined color, the company
 * color from ResourceCuponStar, or the company logo loaded through ImageLoader.
 */
package co.solvalor.yelinformatica.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.yelinformatica.MyApplication;
import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.CompanyMain;
import co.solvalor.yelinformatica.net.ConnectionsWSCuponStart;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class UtilitiesViews {

	/**
	 * Tints the background while a finger is down and removes the tint on release, cancel or
	 * outside touch. It expects the view to have a background drawable, since the listener calls
	 * getBackground() on it.
	 */
	public static void buttonEffect(View button, final int colorPress){
	   	button.setOnTouchListener(new View.OnTouchListener() {

		           public boolean onTouch(View v, MotionEvent event) {
		               switch (event.getAction()) {
		                   case MotionEvent.ACTION_DOWN: {
		                       v.getBackground().setColorFilter(colorPress, PorterDuff.Mode.SRC_ATOP);
		                       v.invalidate();
		                       break;
		                   }
		                   case MotionEvent.ACTION_UP:
		                   case MotionEvent.ACTION_CANCEL:
		                   case MotionEvent.ACTION_OUTSIDE: {
		                       v.getBackground().clearColorFilter();
		                       v.invalidate();
		                       break;
		                   }
		               }
		               // Returning false leaves the event unconsumed, so the view's own click
		               // handling still runs after the tint is applied.
		               return false;
		           }      
		});
	   		   
	}
	
	/**
	 * Same press effect, but the filter goes on the image content rather than the background, so
	 * an ImageView without a background still reacts.
	 */
	public static void buttonEffect(ImageView image, final int colorPress){
	   	image.setOnTouchListener(new View.OnTouchListener() {

		           public boolean onTouch(View v, MotionEvent event) {
		               switch (event.getAction()) {
		                   case MotionEvent.ACTION_DOWN: {
		                	   	
		                	   	((ImageView) v).setColorFilter(colorPress, PorterDuff.Mode.SRC_ATOP);		                	   
		                       v.invalidate();
		                       break;
		                   }
		                   case MotionEvent.ACTION_UP:
		                   case MotionEvent.ACTION_CANCEL:
		                   case MotionEvent.ACTION_OUTSIDE: {
		                	   
		                	   ((ImageView) v).clearColorFilter();
		                	   
		                       v.invalidate();
		                       break;
		                   }
		               }
		               return false;
		           }      
		});
	}
	
	
	
	public static void setColorBackGround(View view, String color) {
   	 if(view != null) {
			// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
			// IllegalArgumentException for unparseable text. A null view is skipped.
			view.setBackgroundColor(Color.parseColor(color));
		}
	}
   
	public static void setColorBackGround(View view, int color) {
		
		 // Here the int is a color resource id resolved through the view's resources, unlike
		 // setColorPaint and setColorText(int), which take an already resolved ARGB value.
		 if(view != null)
		  view.setBackgroundColor(view.getResources().getColor(color));
	}
	
	public static void setColorPaint(Paint paint, int color) {
		 
		 if(paint != null)
		 paint.setColor(color);
	}
	
	/**
	 * @param view View
	 * @param drawable Drawable
	 * @param color R.color.
	 */
	public static void setBackgroundShape(View view, Drawable drawable, int color) {
   	 if(view != null) {
   		 
   		Resources res = view.getResources(); 
		// The background becomes the circle_background drawable tinted with the resolved resource
		// color; SRC_ATOP keeps the circle's shape and alpha while replacing its color.
		Drawable shape = res.getDrawable(R.drawable.circle_background); 

		shape.setColorFilter(res.getColor(color) ,PorterDuff.Mode.SRC_ATOP);
		view.setBackgroundDrawable(shape);
				
		}
	}
	
	/**
	 * @param view View
	 * @param drawable Drawable
	 * @param color Color.parseColor("")
	 */
	public static void setBackgroundShape(View view, Drawable drawable, String color) {
   	 if(view != null) {
   		 
		Drawable shape = view.getResources().getDrawable(R.drawable.circle_background); 

		// Same as the resource version, but the tint is parsed from a hex string such as #184e7c.
		shape.setColorFilter(Color.parseColor(color) ,PorterDuff.Mode.SRC_ATOP);
		view.setBackgroundDrawable(shape);

		}
	}

	public static void setColorText(TextView view, int color) {
		
		view.setTextColor(color);
		
	}
	
	public static void setColorText(TextView view, String color) {
		
		view.setTextColor(Color.parseColor(color));
		
	}

	
	/** 
	 * Controls showing a View, which you should show during a server request to wait
	 * @param viewLoading
	 * @param viewRequired
	 */
	public static void handleLoadingView(View viewLoading, View viewRequired)
	{
		// Each call flips both views: the first call shows the loading view and hides the content,
		// and a second call after the request restores them. Calls must stay paired, or the two
		// views end up with their visibility inverted.
		if (viewLoading.getVisibility() == View.VISIBLE) {
			viewLoading.setVisibility(View.GONE);
			viewRequired.setVisibility(View.VISIBLE);
		} else {
			viewLoading.setVisibility(View.VISIBLE);
			viewRequired.setVisibility(View.GONE);
		}
	}
	
	
	public static void setear_color_actionbar_menu_icon(Activity activity, Integer color)
	{
		// The activity's layout must contain iv_menu_actionbar, and the color is an ARGB value,
		// not a resource id.
		ImageView menuIcon = (ImageView) activity.findViewById(R.id.iv_menu_actionbar);
		menuIcon.setColorFilter(color);
	}
	
	public static void setear_color_actionbar_menu_icon_customized(Activity activity)
	{
		Context appContext = MyApplication.getAppContext();
		
        // Applied only when the build enables actionbar_menu_icon_customized; otherwise the icon
        // is left as it is.
        if (appContext.getResources().getBoolean(R.bool.actionbar_menu_icon_customized)) 
        {
			int color = appContext.getResources().getColor(R.color.actionbar_menu_icon);
			setear_color_actionbar_menu_icon(activity, color);
        }
	}
	
	public static void setear_color_actionbar_menu_icon_cms(Activity activity)
	{
		Context appContext = MyApplication.getAppContext();
		
        if (appContext.getResources().getBoolean(R.bool.actionbar_menu_icon_from_cms)) 
        {
        	// The color is the company color when ManagerData provides one, otherwise the fallback
        	// held in ResourceCuponStar, parsed from its hex string.
        	int color = Color.parseColor(ResourceCuponStar.getInstance(appContext).getColorAppBlack());
        	setear_color_actionbar_menu_icon(activity, color);
        }
	}
	
	public static void setear_color_actionbar_beneficios_cms(Activity activity)
	{
		Context appContext = MyApplication.getAppContext();
		
        if (appContext.getResources().getBoolean(R.bool.actionbar_beneficios_color_from_cms)) 
        {
			TextView textBenefitsActionbar = (TextView) activity.findViewById(R.id.tv_benefits_actionbar);
			setColorText(textBenefitsActionbar, ResourceCuponStar.getInstance(appContext).getColorAppBlack());	
        }
	}
	
	public static void cargar_imagen_actionbar_cms(Activity activity, ImageLoadingListener animateFirstListener)
	{
		Context appContext = MyApplication.getAppContext();
		
		CompanyMain companyMain = ManagerData.getInstance(appContext).getCompanyMainData();
		// The company data and display options are prepared before the flag check. Images are
		// cached in memory and on disc and stretched to exactly fill the ImageView.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		 	.cacheInMemory()
	        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	        .cacheOnDisc()
	        .build();

		if (appContext.getResources().getBoolean(R.bool.actionbar_image_from_cms))
        {
			ImageView logoActionBar = (ImageView) activity.findViewById(R.id.iv_logo_company_actionbar);
            // ConnectionsWSCuponStart turns the image field of the company record into a full URL,
            // and the listener receives the loading events.
            ImageLoader.getInstance().displayImage(ConnectionsWSCuponStart.getUrlImage(companyMain.getImage()), logoActionBar, options, animateFirstListener);
        }
	}
	
}
