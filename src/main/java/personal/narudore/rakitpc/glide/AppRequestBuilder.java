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
     * Package-private, so builders come from AppRequestManager.as, which passes its own Glide and
     * context.
     */
    AppRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Both apply overloads route through here, so applied options keep the chain typed as
     * AppRequestBuilder.
     */
    @CheckResult
    @NonNull
    private AppRequestBuilder<TranscodeType> applyRequestOptions(@NonNull BaseRequestOptions<?> requestOptions) {
        // Every override in this class casts the superclass result; it throws ClassCastException
        // if that result is not an AppRequestBuilder.
        return (AppRequestBuilder) super.a(requestOptions);
    }

    @Override
    @CheckResult
    public final RequestBuilder a() {
        return (AppRequestBuilder) super.a();
    }

    /**
     * Delegates rather than calling super directly, so this and apply cannot drift apart.
     */
    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder a(@NonNull BaseRequestOptions options) {
        return this.applyRequestOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder a(@Nullable RequestListener listener) {
        return (AppRequestBuilder) super.a(listener);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder a(@Nullable Object model) {
        return (AppRequestBuilder) super.a(model);
    }

    /**
     * The annotation limits the multiplier to 0.0 through 1.0 inclusive.
     */
    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return (AppRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(@DrawableRes int resourceId) {
        return (AppRequestBuilder) super.a(resourceId);
    }

    /**
     * Callers pass both dimensions together; each call overrides the width and the height.
     */
    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions override(int width, int height) {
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
    public final BaseRequestOptions a(@NonNull com.bumptech.glide.load.c key) {
        return (AppRequestBuilder) super.a(key);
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
        return (AppRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(@NonNull com.bumptech.glide.load.h transformation) {
        return (AppRequestBuilder) super.a(transformation);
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
    public final BaseRequestOptions a(boolean enabled) {
        return (AppRequestBuilder) super.a(enabled);
    }

    @Override
    @CheckResult
    public final BaseRequestOptions b() {
        return (AppRequestBuilder) super.a();
    }

    /**
     * Same path as the a(BaseRequestOptions) overload, so both return an AppRequestBuilder.
     */
    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions apply(@NonNull BaseRequestOptions requestOptions) {
        return this.applyRequestOptions(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions b(boolean flag) {
        return (AppRequestBuilder) super.b(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions c() {
        return (AppRequestBuilder) super.c();
    }

    @Override
    @CheckResult
    public final Object clone() throws CloneNotSupportedException {
        return (AppRequestBuilder) super.a();
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions d() {
        return (AppRequestBuilder) super.d();
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions e() {
        return (AppRequestBuilder) super.e();
    }
}
