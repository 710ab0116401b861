package personal.narudore.rakitpc.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module that sets the disk cache factory used by the app.
 */
public class CustomCachingGlideModule extends AppGlideModule {

    /**
     * Runs while Glide is being configured, before the builder creates the Glide instance; later
     * assignments to the builder have no effect.
     */
    @Override
    public final void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context));
    }

}
