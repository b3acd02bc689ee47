/*
 * Loads an image address into an ImageView through Glide, showing the launcher icon while loading
 * and when loading fails. The circular variant adds a circle crop to the same options.
 */
package net.briveria.fairytales.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.briveria.fairytales.R;

public class ImageUtil {

    /**
     * 使用Glide加载图片
     *  @param context   上下文对象
     * @param imageView 图片控件
     * @param imageUrl  图片地址
     */
    public static void display(Context context, ImageView imageView, String imageUrl) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher);

        Glide.with(context)
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);

    }

    /**
     * 使用Glide加载圆形图片
     *  @param context   上下文对象
     * @param imageView 图片控件
     * @param imageUrl  图片地址
     */
    public static void displayCircle(Context context, ImageView imageView, String imageUrl) {
        // circleCrop scales and crops the loaded image into a circle; apart from that step, the
        // request is the same as in display.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.ic_launcher)
                .circleCrop()
                .error(R.mipmap.ic_launcher);

        Glide.with(context)
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);

    }
}
