/*
 * Process-wide singleton holding state shared between screens: the logged-in user, the category
 * list, the current category name and references to MainActivity and SplashLoginActivity. It also
 * holds two theme colors that defer to the company data from ManagerData. Per-document counters
 * and keyed date strings are persisted in the private preferences file ResourceCupon. Building the
 * instance also configures the global ImageLoader. The in-memory fields last only as long as the
 * process.
 */
package co.solvalor.yelinformatica.resource;

import android.content.Context;
import android.content.SharedPreferences;

import co.solvalor.yelinformatica.MainActivity;
import co.solvalor.yelinformatica.SplashLoginActivity;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.Category;
import co.solvalor.yelinformatica.entities.CompanyMain;
import co.solvalor.yelinformatica.entities.User;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

public class ResourceCuponStar {
    
    private static String TAG = "ResourceCupon";
    private static String date = "date";
    private static String COUNTER_TODAY = "counterToday";
    private SharedPreferences sharedPreferences;
    /**
     * Created lazily by getInstance. The Context passed on that first call is the one kept for
     * preferences, image loading and company-data lookups; contexts passed on later calls are
     * ignored.
     */
    private static ResourceCuponStar INSTANCE = null;

    private List<Category> categories;
    private User user;
    /**
     * Null until the splash screen registers itself, so readers such as the push receiver must
     * check for null.
     */
    private SplashLoginActivity splashLoginActivity = null;
    private String colorAppBlack = "#184e7c";
    private String colorAppLight = "#0fa8eb";
    private MainActivity mainActivity;

    private Context context;
    private String nameCategory = "Beneficios";


    private ResourceCuponStar(Context context) {
        sharedPreferences =  context.getSharedPreferences(TAG ,Context.MODE_PRIVATE);
        this.context = context;
        // The image loader is configured here as part of building the singleton, so it is ready
        // before screens that obtain the instance display images.
        initImageLoader();
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public String getNameCategory() {
        return nameCategory;
    }

    public void setNameCategory(String nameCategory) {
        this.nameCategory = nameCategory;
    }

    public static ResourceCuponStar getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized(ResourceCuponStar.class) {
                INSTANCE = new ResourceCuponStar(context);
            }
        } 
        return INSTANCE;
    }

    /**
     * The counter is kept per document, as the date it counts for is.
     */
    public void saveTodayCounter(String doc, int i) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        // The key is the prefix followed by the document, so doc "123" is stored under
        // counterToday123 and each document keeps its own count.
        prefsEditor.putInt(COUNTER_TODAY + doc, i);
        prefsEditor.commit();
    }

    public int getTodayCounter(String doc) {
        // Returns 0 for a document that was never saved.
        return sharedPreferences.getInt(COUNTER_TODAY + doc, 0);
    }

    public void saveDate(String key, String date) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(key, date);
        prefsEditor.commit();
    }

    public String getDate(String key) {
        // An unknown key yields an empty string rather than null.
        return sharedPreferences.getString(key, "");
    }

    public void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging() 
                .build();
        ImageLoader.getInstance().init(config);
    }
    
    public String getColorAppBlack() {
    	CompanyMain companyMain = ManagerData.getInstance(context).getCompanyMainData();
    	// A non-empty company color from ManagerData takes precedence and colorAppBlack is only
    	// the fallback, so setColorAppBlack has no visible effect while the company defines a
    	// color.
    	return (companyMain.getColor().equalsIgnoreCase("")) ? colorAppBlack : companyMain.getColor() ;
    	
    }

    public void setColorAppBlack(String color) {
        colorAppBlack = color;
    }
    
    public String getColorAppLight() {
    	CompanyMain companyMain = ManagerData.getInstance(context).getCompanyMainData();
    	// An empty secondary company color falls back to the built-in default.
    	return (companyMain.getColor2().equalsIgnoreCase("")) ?  colorAppLight : companyMain.getColor2()  ;
    }

    /**
     * Like setColorAppBlack, this changes only the fallback that getColorAppLight returns when the
     * company's second color is empty.
     */
    public void setColorAppLight(String color) {
    	colorAppLight = color;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public SplashLoginActivity getSplashLoginActivity() {
        return splashLoginActivity;
    }

    public void setSplashLoginActivity(SplashLoginActivity splashLoginActivity) {
        this.splashLoginActivity = splashLoginActivity;
    }
}
