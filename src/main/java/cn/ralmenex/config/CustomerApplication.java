/*
 * Runs once at process start to register the device with JPush, copy server, database and device
 * settings from resources and the platform into AppConfig's static fields, and set up the shared
 * image loader. onCreate fills AppConfig before initImageLoader runs. Any code that reads
 * AppConfig or calls ImageLoader needs this to have finished first.
 */
package cn.ralmenex.config;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import cn.jpush.android.api.JPushInterface;
import cn.ralmenex.R;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class CustomerApplication extends Application {
    /**
     * Starts empty and is overwritten in onCreate with whatever JPush returns for this device at
     * that moment.
     */
    public static String JPUSH_ID="";

    @Override
    public void onCreate() {
        super.onCreate();

        // Debug logging is switched on unconditionally, independent of the debuggable flag read
        // below.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        JPUSH_ID=JPushInterface.getRegistrationID(getApplicationContext());

        // get app parameters from resource
        AppConfig.APP_SERVER = getResources().getString(R.string.app_server_address);
        AppConfig.APP_SERVER_IMAGE = getResources().getString(R.string.app_server_image_address);
        // DatabaseConstant.URIConstant builds its URIs from the authority when first used, so these
        // are set before anything reaches the database.
        AppConfig.APP_DATABASE_NAME = getResources().getString(R.string.app_database_name);
        AppConfig.APP_DATABASE_VERSION = getResources().getInteger(R.integer.app_database_version);
        AppConfig.APP_PROVIDER_AUTHORITIES = getResources().getString(R.string.app_provider_authorities);
        AppConfig.sDebuggable = Boolean.parseBoolean(getResources().getString(R.bool.debuggable));
        // The device token is this device's ANDROID_ID, read from secure settings.
        AppConfig.sDeviceToken = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AppConfig.sDeviceInfo = Build.MODEL;
        AppConfig.sRomVersion = Build.VERSION.RELEASE;

        initImageLoader();
    }

    private void initImageLoader() {
        // Passing true asks for the external cache folder when it can be used; otherwise the
        // internal cache folder is returned.
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
        // An unlimited cache serves only if the capped one can't open its folder.
        DiskCache diskCache;
        try {
            // Capped at 50 * 1024 * 1024 = 52,428,800 bytes and 100 files, whichever limit is
            // reached first; files are named from the hash code of the image URI.
            diskCache = new LruDiscCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100);
        } catch (IOException e) {
            diskCache = new UnlimitedDiscCache(cacheDir);
        }
        // Every state (loading, empty URI, failure) shows the launcher icon, and loaded bitmaps
        // fade in over 500 ms.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher).resetViewBeforeLoading(false)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(500)).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .tasksProcessingOrder(QueueProcessingType.LIFO).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13).diskCache(diskCache)
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100).diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(getApplicationContext())).defaultDisplayImageOptions(defaultOptions).build();
        // ImageLoader is a single shared instance, so this configuration applies to every later
        // display call in the app.
        ImageLoader.getInstance().init(config);
    }
}
