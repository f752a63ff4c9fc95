/*
 * Shows one coupon's detail screen from a Coupon passed in the launching intent, together with
 * favorite and used flags. onCreate picks the exclusive or regular layout from the coupon's type,
 * builds the shared image options, wires the header and widgets, and fills the views through
 * loadData unless the coupon is marked used. For a used coupon, onResume fetches a fresh copy by
 * id, and loadData runs from the response handler instead. Taps open the office list or a
 * confirm-benefits dialog. The header button, set only for non-exclusive coupons, saves or removes
 * the favorite, and each result is reported through a self-dismissing FavoriteDialog.
 */
package co.solvalor.yelinformatica;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.solvalor.yelinformatica.data.Analytics;
import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.dialog.ConfirmBenefitsDialog;
import co.solvalor.yelinformatica.dialog.FavoriteDialog;
import co.solvalor.yelinformatica.entities.Coupon;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;
import co.solvalor.yelinformatica.utilities.UtilitiesViews;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DetailCouponActivity extends CouponStarBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate: callers put the coupon under COUPON_DATA and the two
     * booleans under FAVORITE and USED, and a missing boolean counts as false.
     */
    public static final String FAVORITE = "favorite";
    public static final String USED = "used";
    public static final String COUPON_DATA = "coupon";
    private static final String TAG = "DetailCouponActivity";
    /**
     * Static, so the first onCreate builds them and every later instance reuses them. Both stretch
     * images exactly to the view, cache in memory and on disc, and show a placeholder while
     * loading, on an empty URI and on failure.
     */
    private static DisplayImageOptions optionsMain;
    private static DisplayImageOptions optionsThumb;
    private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private View btnSeeOffices;
    private View btnGetBenefits;
    private TextView titleTextView;
    private ImageView ivLogo;
    private ImageView ivLogoLand;
    private ImageView ivThumbnail;
    private TextView descriptionTextView;
    private TextView percentageTextView;
    private LinearLayout containerButtons;
    private Coupon coupon;
    /**
     * Read from the intent; it picks both the header label and whether a tap removes or saves the
     * favorite.
     */
    private boolean isFavorite;
    /**
     * When true, the coupon from the intent is not drawn; each onResume fetches it again by id.
     */
    private boolean isUsed;
    private boolean visible_buttons;
    /**
     * Created lazily on the first resume of a used coupon and reused afterwards.
     */
    private ProgressDialog progressDialog = null;

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("TAG_DETAILCOUPONACTIVITY","------------");
        super.onCreate(savedInstanceState);
        // Starts as exclusive, so the exclusive layout is used when there is no intent. With an
        // intent, only a type equal to "exclusivo" keeps it true; any other type picks the regular
        // layout and adds the favorite header button.
        boolean es_exclusivo = true;
        Intent intent = getIntent();
        if (intent != null) {
            coupon = (Coupon) intent.getSerializableExtra(COUPON_DATA);
            isFavorite = intent.getBooleanExtra(FAVORITE, false);
            isUsed = intent.getBooleanExtra(USED, false);
            if(coupon.getTipo().equals("exclusivo")){es_exclusivo=true;}else {es_exclusivo=false;}
            Log.d("TAG_DEBUG","Tengo intent "+coupon.getTipo());
        }
       Log.d("TAG_DEBUG", Boolean.toString(visible_buttons));
        if(es_exclusivo) {

            setContentView(R.layout.activity_detail_coupon_exclusive);
        }else {
            setContentView(R.layout.activity_detail_coupon);
        }

        // The options are static and survive across instances, so each builder runs only while its
        // field is still null.
        if (optionsMain == null) {
            optionsMain = new DisplayImageOptions.Builder().cacheInMemory()
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .showImageForEmptyUri(R.drawable.loading_main_detail)
                    .showStubImage(R.drawable.loading_main_detail)
                    .showImageOnFail(R.drawable.loading_main_detail)
                    .cacheOnDisc()
                    .build();

        }
        if (optionsThumb == null) {
            optionsThumb = new DisplayImageOptions.Builder().cacheInMemory()
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .showImageForEmptyUri(R.drawable.loading_thumb)
                    .showStubImage(R.drawable.loading_thumb)
                    .showImageOnFail(R.drawable.loading_thumb)
                    .cacheOnDisc()
                    .build();

        }
        initWidgetBaseFragment();
        // A coupon without a company leaves the header title unset.
        if (coupon.getCompany() != null) {
            setTitleHeader(coupon.getCompany().getName());
        }
        int titleId;
        // The label names the next action: with isFavorite true it offers removal, otherwise
        // adding. clickFavoriteListener reads the same flag.
        if (isFavorite) {
            titleId = R.string.remove_favorite;
        }else{
            titleId = R.string.add_favorite;
        }
        if(!es_exclusivo) {
            setButtonHeader(titleId, clickFavoriteListener);

        }
        // Must come before loadData, which writes into the views looked up here.
        initComponents();
        // A used coupon is not drawn yet; onResume fetches it, and handlerResponseData then calls
        // loadData.
        if (!isUsed) {
            loadData();
        }

        // Analytics is best effort. Any failure, including a coupon with no company, is swallowed
        // so the screen still opens.
        try {
            EasyTracker easyTracker = EasyTracker.getInstance(this);
            easyTracker.send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA, Analytics.ACTION_VISITA_CUPON, coupon.getCompany().getName(), null).build());
        }catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so each return to the screen issues a new request. The one
        // progress dialog is shown before the request, whose error may come at once.
        if (isUsed) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.loading));
            }
            progressDialog.show();
            ManagerData.getInstance(this).getCouponsById(coupon.getId(), handlerResponseData);
        }
    }

    /**
     * Receives the coupon-by-id result requested in onResume. On success it swaps the fetched
     * coupon in for the one from the intent and draws it; data of any other type only dismisses
     * the dialog.
     */
    HandlerResponseData handlerResponseData = new HandlerResponseData() {
        @Override
        public void onSuccessResponse(Object data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (data instanceof Coupon) {
                coupon = (Coupon) data;
                loadData();
            }
        }

        @Override
        public void onErrorResponse(TypeError error) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A NO_INTERNET error gets a dialog whose button closes the activity, so the screen
            // does not stay open empty. Every other error goes through the plain handler.
            if (error != TypeError.NO_INTERNET) {
                handlerErrorType(error, DetailCouponActivity.this);
            }
            if (error == TypeError.NO_INTERNET) {
                handlerErrorType(error, DetailCouponActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }
    };

    /**
     * Fills the views from the current coupon; a null coupon leaves them untouched. It runs from
     * onCreate for unused coupons and from the fetch handler for used ones, always after
     * initComponents.
     */
    private void loadData() {
        if (coupon != null) {
            if (coupon.getCompany() != null) {
                titleTextView.setText(coupon.getCompany().getName());
            }
            percentageTextView.setText(coupon.getPercentage());
            // The description is rendered as HTML, then Linkify adds links for URLs, emails, phone
            // numbers and addresses; it drops the HTML's own links, which are put back. The
            // LinkMovementMethod makes those links tappable.
            Spanned description = Html.fromHtml(coupon.getDescription());
            descriptionTextView.setText(description, TextView.BufferType.SPANNABLE);
            Linkify.addLinks(descriptionTextView, Linkify.ALL);
            // The cast to Spannable works because the text was set with BufferType.SPANNABLE
            // above. Each span keeps the start and end it had in the parsed HTML.
            for (URLSpan link : description.getSpans(0, description.length(), URLSpan.class)) {
                ((Spannable) descriptionTextView.getText()).setSpan(link, description.getSpanStart(link), description.getSpanEnd(link), 0);
            }
            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
            if(isUsed){
                ImageLoader.getInstance().displayImage(coupon.getPhotoLandscape(), ivLogoLand, optionsMain, new AnimateFirstDisplayListener());
                ivLogoLand.setVisibility(View.VISIBLE);
                ivLogo.setVisibility(View.INVISIBLE);
            }else{
                ImageLoader.getInstance().displayImage(coupon.getPhotoLandscape(), ivLogoLand, optionsMain, new AnimateFirstDisplayListener());
                ivLogoLand.setVisibility(View.VISIBLE);
                ivLogo.setVisibility(View.INVISIBLE);
            }
            // Each call gets a new listener, yet the fade plays only once per URI, because the
            // listener's record of shown URIs is static.
            ImageLoader.getInstance().displayImage(coupon.getPhotoMain(), ivThumbnail, optionsMain, new AnimateFirstDisplayListener());

        }
    }

    /**
     * Colours the percentage and provided-by containers with the app's light colour. It looks up
     * the views that loadData and onClick use and registers this activity as the click listener
     * for the offices and benefits buttons. It relies on setContentView having run, so both
     * layouts need these ids.
     */
    private void initComponents() {
        String colorLight = ResourceCuponStar.getInstance(this).getColorAppLight();
        ResourceCuponStar.getInstance(this).getColorAppBlack();
        UtilitiesViews.setColorBackGround(findViewById(R.id.container_percentage_activity_detail_coupon), colorLight);
        UtilitiesViews.setColorBackGround(findViewById(R.id.container_provided_by_activity_detail_coupon), colorLight);

        ivLogo = (ImageView) findViewById(R.id.iv_benefit_logo_activity_detail_coupon);
        ivLogoLand = (ImageView) findViewById(R.id.iv_benefit_logo_landscape_activity_detail_coupon);
        ivThumbnail = (ImageView) findViewById(R.id.iv_promo_activity_detail_coupon);
        titleTextView = (TextView) findViewById(R.id.tv_description_short_activity_detail_coupon);
        descriptionTextView = (TextView) findViewById(R.id.tv_description_activity_detail_coupon);
        percentageTextView = (TextView) findViewById(R.id.tv_percentage_activity_detail_coupon);
        btnSeeOffices = findViewById(R.id.container_button_sucursal_activity_detail_coupon);
        btnGetBenefits = findViewById(R.id.tv_get_benefits_activity_detail_coupon);
        containerButtons = (LinearLayout)findViewById(R.id.container_buttons_activity_detail_coupon);
        UtilitiesViews.setColorBackGround(btnGetBenefits, R.color.green);
        btnGetBenefits.setOnClickListener(this);
        btnSeeOffices.setOnClickListener(this);
    }

    /**
     * Routes taps by view id. The offices container opens LocationOfficeListActivity with the
     * current coupon, which for a used coupon is the fetched copy. The benefits button opens the
     * confirmation dialog for this coupon's id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.container_button_sucursal_activity_detail_coupon:
                Intent intent = new Intent(this, LocationOfficeListActivity.class);
                intent.putExtra(LocationOfficeListActivity.COUPON, coupon);
                startActivity(intent);
                break;
            case R.id.tv_get_benefits_activity_detail_coupon:
                    ConfirmBenefitsDialog confirmBenefitsDialog = new ConfirmBenefitsDialog(this);
                    // A coupon without a company keeps the dialog's empty analytics label.
                    confirmBenefitsDialog.setIdCoupon(""+coupon.getId());
                    if (coupon.getCompany() != null) {
                        confirmBenefitsDialog.setName(coupon.getCompany().getName());
                    }
                    confirmBenefitsDialog.show();
                break;
        }
    }

    /**
     * Picks the request at tap time from isFavorite, which changes only through the intent or
     * setFavorite, not through the results below.
     */
    private View.OnClickListener clickFavoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ManagerData managerData = ManagerData.getInstance(DetailCouponActivity.this);
                if(isFavorite){
                    managerData.removeFavoriteCoupon(coupon, handlerDeleteResponseData);
                }else{
                    managerData.saveFavoriteCoupon(coupon, handlerSaveResponseData);
                }
        }
    };

    /**
     * Handles removal results. Success shows REMOVE and NO_DATA shows ALREADY_REMOVE, both as
     * dialogs with a dismiss time of 2000 that ignore taps outside. Other errors go to the shared
     * error handler.
     */
    private HandlerResponseData handlerDeleteResponseData = new HandlerResponseData() {
        // Holds only the most recent dialog; each callback builds a new one.
        private FavoriteDialog favoriteDialog;

        @Override
        public void onSuccessResponse(Object data) {
            favoriteDialog = new FavoriteDialog(DetailCouponActivity.this, FavoriteDialog.TypeFavoriteDialog.REMOVE);
            favoriteDialog.setTimeDismiss(2000);
            favoriteDialog.setCanceledOnTouchOutside(false);
            favoriteDialog.show();
        }

        @Override
        public void onErrorResponse(TypeError error) {
            if (error == TypeError.NO_DATA) {
                favoriteDialog = new FavoriteDialog(DetailCouponActivity.this, FavoriteDialog.TypeFavoriteDialog.ALREADY_REMOVE);
                favoriteDialog.setTimeDismiss(2000);
                favoriteDialog.setCanceledOnTouchOutside(false);
                favoriteDialog.show();
            }else{
                handlerErrorType(error, DetailCouponActivity.this);
            }
        }
    };

    /**
     * Handles save results. Success shows STORED and DATA_ALREADY_STORED shows ALREADY_STORED,
     * each with a dismiss time of 3000, longer than the removal dialogs' 2000. Other errors go to
     * the shared handler.
     */
    private HandlerResponseData handlerSaveResponseData = new HandlerResponseData() {
        private FavoriteDialog favoriteDialog;

        @Override
        public void onSuccessResponse(Object data) {
            favoriteDialog = new FavoriteDialog(DetailCouponActivity.this, FavoriteDialog.TypeFavoriteDialog.STORED);
            favoriteDialog.setTimeDismiss(3000);
            favoriteDialog.setCanceledOnTouchOutside(false);
            favoriteDialog.show();
        }

        @Override
        public void onErrorResponse(TypeError error) {
            if (error == TypeError.DATA_ALREADY_STORED) {
                favoriteDialog = new FavoriteDialog(DetailCouponActivity.this, FavoriteDialog.TypeFavoriteDialog.ALREADY_STORED);
                favoriteDialog.setTimeDismiss(3000);
                favoriteDialog.setCanceledOnTouchOutside(false);
                favoriteDialog.show();
            }else{
                handlerErrorType(error, DetailCouponActivity.this);
            }
        }
    };

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isUsed() {
        return isUsed;
    }

    /**
     * Changing this after onCreate only affects whether the next onResume fetches the coupon.
     */
    public void setUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    /**
     * Fades an image in only the first time its URI finishes loading in this process. The static
     * synchronized list records each URI once shown, so later loads in any instance appear at
     * once. A null bitmap is neither animated nor recorded, so a later successful load still
     * fades.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // A 500 ms fade is applied to the view that just received the bitmap.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
