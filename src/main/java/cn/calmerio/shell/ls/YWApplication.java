/*
 * Application subclass that, at process start, sets up crash reporting, the Baidu map SDK and the
 * shared image loader. It also holds an article list that other code can set and read.
 */
package cn.calmerio.shell.ls;

import android.app.Application;
import android.content.Context;

import apps.vo.AppsArticle;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", mailTo = "crash-reports@mail.example")
public class YWApplication extends Application {
    private List<AppsArticle> costList = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // ACRA is initialized first so its crash handling is in place before the map SDK and image
        // loader start.
        ACRA.init(this);
        SDKInitializer.initialize(this);
        initImageLoader(getApplicationContext());
    }



    /**
     * Static, so it can be called with any context. The loader runs below normal thread priority
     * and serves the most recently queued request first. The memory cache is 2 * 1024 * 1024 =
     * 2,097,152 bytes, and the disc cache is 52,428,800 bytes with at most 100 files, named by
     * MD5.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                        // 内存缓存使用LRU，最大为2M
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                        // 配置内存缓存最大为2M
                .memoryCacheSize(2 * 1024 * 1024)
                        // 配置硬盘缓存最大为50M
                .discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Stores the list reference as given; it stays null until set, and getCostList returns that
     * same reference.
     */
    public void setCostList(List<AppsArticle> list) {
        this.costList = list;
    }

    public List<AppsArticle> getCostList() {
        return this.costList;
    }
}
