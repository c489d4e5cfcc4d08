package com.angel.devil.image;

import android.graphics.Bitmap;

/**
 * 图片加载方法：AsyncImageView在后台线程调用load，返回null表示加载失败
 */
public interface LoadMethod {

	Bitmap load(String filePath);
}
