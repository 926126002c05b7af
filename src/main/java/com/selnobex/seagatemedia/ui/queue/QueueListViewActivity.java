package com.selnobex.seagatemedia.ui.queue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.selnobex.goflexsatellite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Chromecast queue: one row per queued item; tapping a row plays that item on the receiver.
 */
public class QueueListViewActivity extends AppCompatActivity {

    private ListView listView;
    private final List<MediaQueueItem> shown = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        listView.setId(R.id.queue_list);
        setContentView(listView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.action_queue);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    VideoCastManager.getInstance().queueJumpToItem(shown.get(position).getItemId(), null);
                } catch (Exception e) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        shown.clear();
        shown.addAll(QueueManager.getInstance().getItems());
        List<String> titles = new ArrayList<>();
        for (MediaQueueItem item : shown) {
            MediaInfo info = item.getMedia();
            String title = info.getMetadata() != null ? info.getMetadata().getString("com.google.android.gms.cast.metadata.TITLE") : null;
            titles.add(title != null ? title : info.getContentId());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }
}
