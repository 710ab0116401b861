/*
 * The screen reads the type and optional socket from the starting intent, fills the adapter from
 * the application's catalog, and wraps a tapped product into a Part for the caller. The search
 * menu opens a dialog whose arguments carry the brands currently listed and the last submitted
 * constraint. A submitted constraint is kept for the next opening and handed to the adapter's
 * filter.
 */
package personal.narudore.rakitpc;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import personal.narudore.android.ItemCallback;
import personal.narudore.rakitpc.pcbuilder.CpuSocket;
import personal.narudore.rakitpc.pcbuilder.Part;
import personal.narudore.rakitpc.pcbuilder.PartType;
import personal.narudore.rakitpc.pcbuilder.Product;
import personal.narudore.rakitpc.search.SearchPartConstraint;

/**
 * Part picker: lists the catalog's products of the type in the "part" extra (and of the socket in
 * the "socket" extra), and returns the tapped one as a Part under "result". Subclasses narrow the
 * list or bring their own search form.
 */
public class SelectPartActivity extends AppCompatActivity implements SearchPartDialog.OnSearchListener {
    PartListAdapter adapter;
    PartType partType;
    CpuSocket socket;
    /** The last submitted search, shown again when the search form reopens. */
    private SearchPartConstraint searchConstraint;

    protected void loadParts() {
        // getParts hands back a fresh copy, so the adapter may keep or change it freely.
        // Subclasses override this to list a narrower set.
        showParts(((MyApp) getApplication()).partDataSource.getParts(partType));
    }

    protected void showParts(List<Product> products) {
        adapter.setParts(products);
    }

    protected SearchPartDialog createSearchDialog() {
        return new SearchPartDialog();
    }

    /** The brands of the listed products, sorted, each once. */
    private ArrayList<String> getBrands() {
        ArrayList<String> brands = new ArrayList<>();
        for (Product product : adapter.allParts) {
            String brand = product.getBrand();
            if (brand != null && !brand.isEmpty() && !brands.contains(brand)) brands.add(brand);
        }
        Collections.sort(brands);
        return brands;
    }

    @Override
    public void onSearchSubmitted(SearchPartConstraint searchPartConstraint) {
        searchConstraint = searchPartConstraint;
        adapter.filter.filter(searchPartConstraint, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_part);
        Intent intent = getIntent();
        // Either extra is null when the starting intent leaves it out. A missing socket simply
        // ends up as a null socket on the returned Part.
        partType = (PartType) intent.getSerializableExtra("part");
        socket = (CpuSocket) intent.getSerializableExtra("socket");

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter and its click listener must exist before loadParts runs, because showParts
        // writes straight into the adapter.
        adapter = new PartListAdapter(recyclerView);
        adapter.clickListener = new ItemCallback<Product>() {
            @Override
            public void onSelected(Product product) {
                // Only the name and price are carried over. The type and socket come from this
                // screen's extras, not from the product.
                Part part = new Part(product.getName(), product.getPrice());
                part.type = partType;
                part.socket = socket;
                setResult(RESULT_OK, new Intent().putExtra("result", part));
                finish();
            }

            @Override
            public void onDeselected(Product product) {}
        };
        recyclerView.setAdapter(adapter);
        loadParts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_part, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.buttonSearch) {
            SearchPartDialog dialog = createSearchDialog();
            // Arguments that a subclass's createSearchDialog already set, such as "sizes" or
            // "watts", are kept and added to. A fresh Bundle would drop them.
            Bundle args = dialog.getArguments() == null ? new Bundle() : dialog.getArguments();
            args.putStringArrayList("brands", getBrands());
            // searchConstraint is null until the first search is submitted.
            args.putSerializable("searchConstraint", searchConstraint);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
