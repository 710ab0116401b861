package personal.narudore.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Supplies an AdapterContextMenuInfo for the child whose context menu is shown.
 */
public class ContextMenuRecyclerView extends RecyclerView {
    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ContextMenu.ContextMenuInfo contextMenuInfo;

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        final int longPressPosition = getChildAdapterPosition(originalView);

        // NO_POSITION means the view has no adapter position, for example while it is being
        // removed. Then no menu is shown and contextMenuInfo keeps its previous value.
        if(longPressPosition != NO_POSITION) {
            final Adapter adapter = getAdapter();
            final long longPressId = adapter.getItemId(longPressPosition);

            // This must be set before the super call, because building the menu reads it back
            // through getContextMenuInfo.
            contextMenuInfo = new AdapterView.AdapterContextMenuInfo(originalView, longPressPosition, longPressId);
            return super.showContextMenuForChild(originalView);
        }

        return false;
    }
}
