/*
 * Lists the servers that ServerRepository holds and, on a tap, posts the chosen server as
 * AppEvents.LocationSelected on the default EventBus and finishes. On creation it shows the kept
 * list, or fetches one first when none is kept; the refresh button fetches again behind a
 * non-cancelable loading dialog. EXTRA_PREMIUM_FIRST in the starting intent puts premium servers
 * ahead of the rest.
 */
package core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alrevia.alrevia.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the servers; a tap posts the chosen one and closes the screen.
 */
public class LocationsActivity extends AppCompatActivity {
    public static final String EXTRA_PREMIUM_FIRST = "PREMIUM_FIRST";
    private ArrayAdapter<ServerRepository.Server> adapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_locations);
        // Starts empty; rows arrive only through showServers, which replaces the adapter's whole
        // contents.
        adapter = new ArrayAdapter<ServerRepository.Server>(this, R.layout.item_location, new ArrayList<>()) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Reuses a recycled row when the list passes one in and inflates a new row only
                // when none is given.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.item_location, parent, false);
                }
                ServerRepository.Server server = getItem(position);
                ((TextView) view.findViewById(R.id.itemLabel)).setText(server.label);
                ((ImageView) view.findViewById(R.id.itemFlag)).setImageResource(flagResource(server.countryCode));
                // GONE rather than INVISIBLE, so free rows leave no space for the premium marker.
                view.findViewById(R.id.itemPremium).setVisibility(server.premium ? View.VISIBLE : View.GONE);
                return view;
            }
        };
        ListView list = findViewById(R.id.locationList);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            EventBus.getDefault().post(new AppEvents.LocationSelected(adapter.getItem(position)));
            finish();
        });
        findViewById(R.id.refreshButton).setOnClickListener(view -> refresh());
        // The servers live in static fields of ServerRepository, so a list loaded by any screen is
        // shown at once without another fetch.
        if (ServerRepository.getServers().isEmpty()) {
            refresh();
        } else {
            showServers();
        }
    }

    private void refresh() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.message.setText("Loading locations, please wait...");
        // Non-cancelable, so the dialog stays until the callback dismisses it on success or on
        // failure.
        loadingDialog.dialog.setCancelable(false);
        loadingDialog.dialog.show();
        // The callback runs on the main thread, so it may touch views directly; on failure the
        // list already shown stays as it was.
        new ServerRepository(this).refresh(new ServerRepository.Callback() {
            @Override
            public void onLoaded(boolean updated) {
                loadingDialog.dialog.dismiss();
                showServers();
            }

            @Override
            public void onFailed() {
                loadingDialog.dialog.dismiss();
                ToastHelper.show(LocationsActivity.this, "Connection to server failed.");
            }
        });
    }

    private void showServers() {
        // Copies first because ServerRepository hands out an unmodifiable list and sorting needs a
        // mutable one.
        List<ServerRepository.Server> servers = new ArrayList<>(ServerRepository.getServers());
        if (getIntent().getBooleanExtra(EXTRA_PREMIUM_FIRST, false)) {
            // Compares b with a so true sorts before false; List.sort is stable, so servers keep
            // their list order within each group. Example: [free A, premium B, free C] becomes [B,
            // A, C].
            servers.sort((a, b) -> Boolean.compare(b.premium, a.premium));
        }
        adapter.clear();
        adapter.addAll(servers);
    }

    private int flagResource(String countryCode) {
        // Looks up a drawable named after the lowercased country code, so "DE" finds
        // R.drawable.de; getIdentifier answers 0 when no such drawable exists, and the world
        // drawable is used instead.
        int id = getResources().getIdentifier(countryCode.toLowerCase(), "drawable", getPackageName());
        return id != 0 ? id : getResources().getIdentifier("world", "drawable", getPackageName());
    }
}
