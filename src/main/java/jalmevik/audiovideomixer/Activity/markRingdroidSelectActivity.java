/*
 * Picks an audio track from the media library. onCreate queries external audio sorted by title
 * into a cursor adapter, a tap reads the file path of the tapped row, and onDestroy hands the
 * cursor back to the adapter to close. Only a tap changes markAddAudio, so leaving any other way
 * keeps the earlier choice.
 */
package jalmevik.audiovideomixer.Activity;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import jalmevik.audiovideomixer.model.markAddAudio;

/**
 * Lists the device's audio tracks by title. Tapping one makes its file the shared audio
 * selection in markAddAudio and finishes.
 */
public class markRingdroidSelectActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The _ID column is needed because a cursor adapter requires it; DATA is fetched only so
        // the click handler can read the path, since each row shows just the title.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                null, null, MediaStore.Audio.Media.TITLE);
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{MediaStore.Audio.Media.TITLE}, new int[]{android.R.id.text1}, 0));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's item is its own cursor, already moved to the tapped row, so DATA is read
        // from that row.
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        markAddAudio.audio_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        markAddAudio.status = 1;
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor with the adapter.
        ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
        super.onDestroy();
    }
}
