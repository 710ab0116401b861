package personal.narudore.rakitpc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import personal.narudore.android.ItemCallback;
import personal.narudore.rakitpc.pcbuilder.Product;
import personal.narudore.util.PriceFormatter;

/**
 * Menghandle binding data pc part ke view
 * Juga handle klik dan long klik event ketika item view di klik dan long klik
 */

final class PartListAdapter extends RecyclerView.Adapter implements View.OnClickListener,
        View.OnLongClickListener {
    /** informasi part-part pada PC builder yang sudah di filter */
    private List<Product> displayedParts;
    /** informasi part pada PC builder */
    List<Product> allParts;

    /** context adapter */
    private Context context;
    /** akses recycler view */
    private RecyclerView recyclerView;
    /** akses filter list view */
    PartListFilter filter;

    /** listener untuk klik atau long-klik pada item part view */
    ItemCallback<Product> clickListener;

    /** warna harga sedang turun */
    private @ColorInt int priceDownColor;
    /** warna harga sedang naik */
    private @ColorInt int priceUpColor;

    /**
     * Context, price colors and the inflater all come from the RecyclerView's context, fixed at
     * construction.
     */
    public PartListAdapter(RecyclerView recyclerView) {
        context = recyclerView.getContext();
        this.recyclerView = recyclerView;
        allParts = new ArrayList<>();
        displayedParts = new ArrayList<>(allParts);
        // The filter gets the same list objects, not copies, so allParts and displayedParts must
        // be changed in place and never reassigned.
        filter = new PartListFilter(this, allParts, displayedParts);

        priceUpColor = ContextCompat.getColor(context, R.color.price_up);
        priceDownColor = ContextCompat.getColor(context, R.color.price_down);
    }

    /**
     * Untuk mendapatkan informasi part pada daftar part di posisi tertentu adapter
     * @param position posisi informasi part dalam daftar
     * @return informasi part dengan posisi tertentu
     */
    private Product getPart(int position) {
        return displayedParts.get(position);
    }

    /**
     * Set informasi part-part ke adapter
     * @param parts informasi part yang di set
     */
    public final void setParts(Collection<Product> parts) {
        // Cleared and refilled instead of replaced, to keep the lists shared with the filter. Any
        // active filter is dropped: every part shows until the filter runs again.
        allParts.clear();
        displayedParts.clear();
        allParts.addAll(parts);
        displayedParts.addAll(allParts);
        notifyDataSetChanged();
    }

    /**
     * Urutkan informasi part-part yang sudah di set dengan fungsi tertentu
     * @param comparator fungsi comparator untuk sort
     */
    public final void sortParts(Comparator<Product> comparator) {
        // Sorted together so the visible order matches allParts, which the filter walks in order.
        Collections.sort(allParts, comparator);
        Collections.sort(displayedParts, comparator);
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return displayedParts.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PartViewHolder viewHolder = (PartViewHolder) holder;
        Product part = getPart(position);

        viewHolder.nameView.setText(part.getName());
        viewHolder.priceView.setText(PriceFormatter.format(part.getPrice()));

        // A zero change hides the change label. The early return leaves name and price as already
        // set.
        int priceChange = part.getPriceChange();
        if (priceChange == 0) {
            viewHolder.priceChangeView.setVisibility(View.GONE);
            return;
        }

        // yang akan ditampilkan adalah perubahan harga part
        int color;
        String icon;
        // A negative change is shown as its absolute value with a down triangle. For example,
        // -15000 becomes ▼ plus the formatted 15000 in the price_down color.
        if (priceChange > 0) {
            color = priceUpColor;
            icon = "▲"; // upwards triangle
        } else {
            priceChange = Math.abs(priceChange);
            color = priceDownColor;
            icon = "▼"; // downwards triangle
        }
        String changeInfo = String.format("%s%s", icon, PriceFormatter.format(priceChange));
        viewHolder.priceChangeView.setTextColor(color);
        viewHolder.priceChangeView.setText(changeInfo);
        // A recycled holder may have been hidden by a zero change, so visibility is restored every
        // time.
        viewHolder.priceChangeView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onClick(View v) {
        if (clickListener != null) {
            PartViewHolder vw = (PartViewHolder) recyclerView.getChildViewHolder(v);
            // A row tapped after the list changed and before it is laid out again has no position.
            if (vw.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Product part = getPart(vw.getAdapterPosition());
            clickListener.onSelected(part);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater partInflater = LayoutInflater.from(context);
        View partView = partInflater.inflate(R.layout.list_item_part, parent, false);

        partView.setOnClickListener(this);
        partView.setOnLongClickListener(this);
        partView.setOnCreateContextMenuListener(null);

        return new PartViewHolder(partView);
    }

    @Override
    public final boolean onLongClick(View v) {
        if (clickListener != null) {
            PartViewHolder vw = (PartViewHolder) recyclerView.getChildViewHolder(v);
            if (vw.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
            Product part = getPart(vw.getAdapterPosition());
            clickListener.onDeselected(part);
            return true;
        }
        return false;
    }

    static final class PartViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, priceView, priceChangeView;

        @SuppressWarnings("WeakerAccess")
        public PartViewHolder(View partView) {
            super(partView);
            nameView = (TextView) partView.findViewById(R.id.textName);
            priceView = (TextView) partView.findViewById(R.id.textPrice);
            priceChangeView = (TextView) partView.findViewById(R.id.textPriceChange);
        }
    }
}
