/*
 * Storage selection screen that differs from the base screen only in using HddSearchFragment.
 */
package personal.narudore.rakitpc;

import personal.narudore.rakitpc.search.HddSearchFragment;

public class SelectHDDorSSDActivity extends SelectPartActivity {

    @Override
    protected final SearchPartDialog createSearchDialog() {
        return new HddSearchFragment();
    }
}
