/*
 * Narrows Glide's request builder so that each chained call hands back an AppRequestBuilder. Every
 * override forwards to the matching superclass method and casts the result to this class. Only
 * apply takes a different path: it goes through the private applyRequestOptions. Builders are made
 * by AppRequestManager.as, which passes itself in as the owning manager. Callers then chain a
 * model, options and a listener on the returned object.
 */
package personal.narudore.rakitpc.glide;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * {@link RequestBuilder} whose chained calls return {@link AppRequestBuilder}.
 */
public final class AppRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {

    /**
     * Package-private, so only code in this package can create one; AppRequestManager.as does so
     * for each requested resource class.
     */
    AppRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    private AppRequestBuilder<TranscodeType> applyRequestOptions(@NonNull BaseRequestOptions<?> requestOptions) {
        // The cast relies on the superclass handing back this builder, or a copy with the same
        // runtime class, never a plain RequestBuilder.
        return (AppRequestBuilder) super.apply(requestOptions);
    }

    @Override
    @CheckResult
    public final RequestBuilder clone() {
        // Object-level cloning keeps the runtime class, so the copy can be cast back and
        // reconfigured without touching the original.
        return (AppRequestBuilder) super.clone();
    }

    /**
     * Delegates rather than calling super directly, so every applied option goes through
     * applyRequestOptions.
     */
    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder apply(@NonNull BaseRequestOptions options) {
        return this.applyRequestOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder listener(@Nullable RequestListener listener) {
        // Accepts null, per its annotation; the cast keeps the chain typed after adding or
        // clearing a listener.
        return (AppRequestBuilder) super.listener(listener);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder load(@Nullable Object model) {
        // Only records the model on the builder; nothing is fetched until the request is started
        // into a target.
        return (AppRequestBuilder) super.load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // Limited to 0 to 1 by its annotation; for example, 0.5 asks for an image half the size of
        // the target.
        return (AppRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions placeholder(@DrawableRes int resourceId) {
        return (AppRequestBuilder) super.placeholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions override(int width, int height) {
        // Width and height are in pixels and replace the size that would otherwise come from the
        // target.
        return (AppRequestBuilder) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestBuilder) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions signature(@NonNull com.bumptech.glide.load.Key key) {
        return (AppRequestBuilder) super.signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions set(@NonNull Option option, @NonNull Object value) {
        return (AppRequestBuilder) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        // Controls what this request writes to and reads from the disk cache that
        // CustomCachingGlideModule places in internal storage.
        return (AppRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions transform(@NonNull com.bumptech.glide.load.Transformation transformation) {
        return (AppRequestBuilder) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestBuilder) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions decode(@NonNull Class resourceClass) {
        return (AppRequestBuilder) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions skipMemoryCache(boolean enabled) {
        // With true, the in-memory cache is bypassed while the disk cache still applies.
        return (AppRequestBuilder) super.skipMemoryCache(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions onlyRetrieveFromCache(boolean flag) {
        // With true, the request fails when nothing is cached, rather than loading from the
        // source.
        return (AppRequestBuilder) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions centerCrop() {
        // Scales the image to fill the target and crops whatever overflows.
        return (AppRequestBuilder) super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions fitCenter() {
        // Scales the image to fit inside the target, keeping its aspect ratio, so it may not fill
        // the target.
        return (AppRequestBuilder) super.fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions circleCrop() {
        // Crops the image to a circle, which is often used for round thumbnails.
        return (AppRequestBuilder) super.circleCrop();
    }
}
