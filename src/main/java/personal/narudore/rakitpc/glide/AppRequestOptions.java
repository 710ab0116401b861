/*
 * Mirrors AppRequestBuilder for plain request options. applyRequestOptions merges other options
 * into this object and keeps the subclass type. AppRequestManager uses it to wrap the options it
 * stores.
 */
package personal.narudore.rakitpc.glide;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestOptions} whose chained calls return {@link AppRequestOptions}.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @CheckResult
    @NonNull
    public final AppRequestOptions applyRequestOptions(@NonNull BaseRequestOptions<?> requestOptions) {
        // The cast holds because the superclass returns this object, or a copy of it, with its
        // runtime class unchanged.
        return (AppRequestOptions) super.apply(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestOptions apply(@NonNull BaseRequestOptions requestOptions) {
        // Sends overrides of apply through the typed method, so both routes merge settings the
        // same way.
        return this.applyRequestOptions(requestOptions);
    }

    @Override
    @CheckResult
    public final RequestOptions clone() {
        // The copy keeps the AppRequestOptions class, so later changes to it leave the original
        // alone.
        return (AppRequestOptions) super.clone();
    }
}
