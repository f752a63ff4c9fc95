/*
 * Runs the app's main screen inside a sliding-menu activity, with a content fragment in the main
 * frame and a MenuFragment in the menu behind it. switchContent does not swap fragments right
 * away. It stores the new fragment, sets changedFragment and closes the menu, and the menu's close
 * listener then does the replacement. setMsg and goneMsg show and hide a message overlay over the
 * content and flip the content fragment's user-visible hint. onCreate also registers the activity
 * with ResourceCuponStar and sends an app-open analytics event.
 */
package co.solvalor.yelinformatica;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.yelinformatica.data.Analytics;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.fragments.MainBenefitsFragment;
import co.solvalor.yelinformatica.fragments.MenuFragment;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;
import co.solvalor.yelinformatica.utilities.UtilitiesViews;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends SlidingFragmentActivity {
	public static final String COUPON_DATA = "coupon";
	public static final String FAVORITE = "favorite";
	public static final String USED = "used";
	private View btnMenu;
	private MenuFragment menuFragment;
	private SlidingMenu menu;
	/**
	 * Set by switchContent when a different fragment is requested, then read and cleared by the
	 * menu's close listener, so each request leads to one replacement.
	 */
	private boolean changedFragment = false;
	/**
	 * The fragment currently meant for the main frame; setMsg, goneMsg and onBackPressed all act
	 * on it.
	 */
	private Fragment content;
	private View containerMsg;
	private TextView tvMsgMain, tvMsgSecond;
	/**
	 * Static, so it is built on the first onCreate and reused by later instances of the activity.
	 */
	private static DisplayImageOptions options = null; 
	private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static final String CALLER = "CouponsByCategoryLocationActivity";
	/**
	 * When set, it takes back presses whenever the menu is closed; onBackPressed clears it only
	 * when it returns to the main fragment.
	 */
	private OnBackPressedListener backPressedListener;
	private ImageView menu_icon;
	private boolean showCupon = false;
	
	public boolean isShowCupon() {
		return showCupon;
	}

	public void setShowCupon(boolean showCupon) {
		this.showCupon = showCupon;
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		// Registers this activity with the ResourceCuponStar singleton so code holding that
		// singleton can reach it.
		ResourceCuponStar.getInstance(this).setMainActivity(this);
		setContentView(R.layout.activity_main);
		setBehindContentView(R.layout.menu_frame);
		menuFragment  = new  MenuFragment();
		// A new instance still has content null here, so the main frame starts with
		// MainBenefitsFragment.
		if (content == null)
			content = new MainBenefitsFragment();
		menu = getSlidingMenu ();
		containerMsg = findViewById(R.id.container_msg_activity_main);
		tvMsgMain = (TextView) findViewById(R.id.tv_msg_main_activity_main);
		tvMsgSecond = (TextView) findViewById(R.id.tv_msg_second_activity_main);
		
		btnMenu = findViewById(R.id.container_menu_actionbar);
		menu_icon = (ImageView) findViewById(R.id.iv_menu_actionbar);
		
		
		// Both need the views and menu looked up above, so they must run after those findViewById
		// and getSlidingMenu calls.
		initMenu();
		initWidget();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame_activity_main, content).commit();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commit();
		
		// The company name becomes the label of the app-open analytics event sent below.
		String companyName = ManagerData.
				getInstance(getBaseContext()).
				getCompanyMainData().getName();
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);
	    easyTracker.send(MapBuilder
	        .createEvent(Analytics.CATEGORIA_APERTURA,
	                     Analytics.ACTION_APERTURA,
	                     companyName,           // Event label
	                      null)            // Event value
	        .build()
	    );
		
		if(options == null){
		options = new DisplayImageOptions.Builder().cacheInMemory()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheOnDisc().build();
		}
		
		UtilitiesViews.cargar_imagen_actionbar_cms(this,animateFirstListener);
		UtilitiesViews.setear_color_actionbar_beneficios_cms(this);
		UtilitiesViews.setear_color_actionbar_menu_icon_customized(this);
		UtilitiesViews.setear_color_actionbar_menu_icon_cms(this);
		
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * A null msgSecond hides the second line. Otherwise it shows that line with the same listener.
	 * The listener goes on both text views and the whole container, so a tap anywhere on the
	 * overlay fires it.
	 */
	public void setMsg (String msgMain, String msgSecond, View.OnClickListener onClickListener) {
		if (msgSecond == null)
			tvMsgSecond.setVisibility(View.INVISIBLE);
		else {
			tvMsgSecond.setVisibility(View.VISIBLE);
			tvMsgSecond.setText(msgSecond);
			tvMsgSecond.setOnClickListener(onClickListener);
		}
		content.setUserVisibleHint(false);
		containerMsg.setVisibility(View.VISIBLE);
		tvMsgMain.setText(msgMain);
		tvMsgMain.setOnClickListener(onClickListener);
		containerMsg.setOnClickListener(onClickListener);
	}
	
	/**
	 * Hides the overlay with INVISIBLE, so it keeps its layout space, and gives the content back
	 * its visible hint. The click listeners set by setMsg stay attached.
	 */
	public void goneMsg () {
		containerMsg.setVisibility(View.INVISIBLE);
		content.setUserVisibleHint(true);
	}
	
	private void initWidget () {
		btnMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (menu != null)
					menu.toggle();
			}
		});
		
	}

	/**
	 * The left header background is always recolored. A non-null title also hides the option
	 * button, so setButton has to be called after this to show one. A null title leaves both views
	 * as they were.
	 */
	public void setTitleHeader(String title) {
		
		UtilitiesViews.setColorBackGround(findViewById(R.id.container_header_left_main),
				ResourceCuponStar.getInstance(getApplicationContext()).getColorAppBlack());
		
		if (title != null) {
			TextView tv = (TextView) findViewById(R.id.tv_title_header_main);
			if (tv != null)
			tv.setText(title);
			tv = (TextView) findViewById(R.id.tv_option_header_main);
			if (tv != null)
			tv.setVisibility(View.INVISIBLE);
		}
		
		
	}
	
	public void setButton (String name) {
		setButton(name, null);
	}
	/**
	 * A null, empty or whitespace-only name does nothing; for example "  " trims to "" and the old
	 * button state stays. A null listener clears any listener set before.
	 */
	public void setButton (String name, View.OnClickListener onClickListener) {
		if (name != null) {
			if (!name.trim().equalsIgnoreCase("")) {
				TextView tv = (TextView) findViewById(R.id.tv_option_header_main);
				if (tv != null) {
					tv.setText(name);
					tv.setVisibility(View.VISIBLE);
					if (onClickListener != null)
						tv.setOnClickListener(onClickListener);
					else
						tv.setOnClickListener(null);
				}
			}
		}
	}

	private void initMenu () {
		
		// customize the SlidingMenu
		menu.setFadeDegree(0.35f);
		// Leaves a 100-pixel strip of the content visible while the menu is open.
		menu.setBehindOffset(100);
		// 		Check documentation for TouchMode
		menu.setEnabled(false);
		menu.setTouchModeAbove(1);
		// The deferred fragment swap requested by switchContent runs here, once the menu has
		// finished closing.
		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				if (changedFragment) {
					changedFragment = false;
					switchContentNow();
				}
			}
		});
		
	}
	
	/**
	 * Choosing the fragment already shown only closes the menu. Any other fragment is recorded,
	 * and the swap waits for the menu's close callback.
	 */
	public void switchContent(Fragment fragment) {
		if (content == fragment)
		getSlidingMenu().showContent();
		else {
		content = fragment;
		changedFragment = true;
		getSlidingMenu().showContent();
		}
	}
	
	/**
	 * Replaces the main frame with content, using a fade and no back stack, so back presses go
	 * through onBackPressed and not through fragment history.
	 */
	public void switchContentNow () {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.replace(R.id.main_frame_activity_main, content).commit();
	}
	
	/**
	 * Sets content first, so back and message handling see the new fragment, and skips the wait
	 * for the menu to close.
	 */
	public void switchContentNow (Fragment fragment) {
		content = fragment;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.replace(R.id.main_frame_activity_main, fragment).commit();
	}
	
	@Override
	public SlidingMenu getSlidingMenu() {
		return super.getSlidingMenu();
	}
	
	/**
	 * Checks in order: an open menu closes; otherwise a registered listener handles the press;
	 * otherwise any screen other than MainBenefitsFragment returns to the menu's main fragment;
	 * only on the main screen does the activity's default handling run.
	 */
	@Override
	public void onBackPressed() {
		if (menu != null && menu.isMenuShowing())
			menu.showContent();
		else if (backPressedListener != null)
			backPressedListener.onBack();
		else if (!(content instanceof MainBenefitsFragment)) {
			content = menuFragment.getMainFragment();
			switchContentNow();
			// Cleared so a listener left by the screen just closed doesn't catch the next back
			// press.
			backPressedListener = null;
		}
		else
			super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // The menu key toggles the menu and is consumed by returning true; every other key goes to
	    // the superclass.
	    boolean result=true ;
	    switch(keyCode)
	    {
	        case KeyEvent.KEYCODE_MENU:
	        menu.toggle();
	            break;
	        default:
	        result=super.onKeyDown(keyCode, event);
	    }
	    return result;
	}

	/**
	 * Fades in each image URI with a 500 ms animation the first time it finishes loading. The
	 * static synchronized list is shared by every load and grows by one entry for each new URI,
	 * and contains scans it in order.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is neither animated nor recorded, so a URI that failed once will still
			// fade in when it later loads.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public OnBackPressedListener getBackPressedListener() {
		return backPressedListener;
	}

	public void setBackPressedListener(OnBackPressedListener backPressedListener) {
		this.backPressedListener = backPressedListener;
	}

	
	
}
