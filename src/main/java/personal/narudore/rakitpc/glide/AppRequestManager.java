/*
 * Makes Glide requests in this app use the narrowed types. as builds an AppRequestBuilder tied to
 * this manager and its context. setRequestOptions makes sure the options this manager keeps for
 * its requests are always an AppRequestOptions.
 */
package personal.narudore.rakitpc.glide;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestManager} that creates {@link AppRequestBuilder}s
 * and keeps its options as {@link AppRequestOptions}.
 */
public final class AppRequestManager extends RequestManager {

    public AppRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder as(@NonNull Class resourceClass) {
        // Glide's asDrawable, asBitmap and similar calls route through as, so every builder from
        // this manager is an AppRequestBuilder.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * Options that are not already {@link AppRequestOptions} are wrapped in one.
     */
    @Override
    protected final void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Options that already have the subclass are stored as they are, without another copy.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
            return;
        }
        // Starts from empty AppRequestOptions and copies every setting of the given options onto
        // it, so the stored settings match the input.
        super.setRequestOptions(new AppRequestOptions().applyRequestOptions(requestOptions));
    }
}
