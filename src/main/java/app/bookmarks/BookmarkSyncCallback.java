/*
 * Handles one bookmark sync reply from the network layer and updates that bookmark's sync icon.
 * Both callbacks post their work to the main looper, because the icon and fragment views may only
 * be touched on the UI thread. On failure, or when the reply's "status" is missing or false, the
 * icon gets the book_2 tint. On success it saves the returned bookmark through the owning
 * fragment's database helper and tints the icon with the Genesis colour.
 */
package app.bookmarks;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.pelvatro.dataModels.Bookmark;
import com.pelvatro.superenglishandgreekbible.R;

import app.prefs.JsonResponseListener;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server's reply to one bookmark's sync: tints its sync icon and always stops the
 * icon's spin.
 */
public class BookmarkSyncCallback implements JsonResponseListener {

    public final BookmarksFragment.BookmarkAdapter owner;
    public final ImageView imageView;
    public final Animation animation;

    public BookmarkSyncCallback(BookmarksFragment.BookmarkAdapter owner, ImageView imageView, Animation animation) {
        this.owner = owner;
        this.imageView = imageView;
        this.animation = animation;
    }

    @Override
    public void onFailure(VolleyError error) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            imageView.clearAnimation();
            animation.cancel();
            imageView.setColorFilter(owner.fragment.res.getColor(R.color.book_2));
        });
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                // Anything but a present, true "status" counts as a failed sync.
                if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                    Bookmark bookmark = null;
                    try {
                        // A missing or non-object "data" throws a JSONException that is caught
                        // here, so bookmark stays null and the failure tint is used.
                        bookmark = new Gson().fromJson(jsonObject.getJSONObject("data").toString(),
                                Bookmark.class);
                    }catch (JSONException jex){
                        jex.printStackTrace();
                    }
                    if(bookmark !=null) {
                        // Saves the server copy of the bookmark locally before tinting it as
                        // synced; the handle comes from the helper because deleting a bookmark
                        // closes the fragment's own one.
                        owner.fragment.database.updateBookmarkRemote(owner.fragment.database.getWritableDatabase(),
                                bookmark);
                        imageView.setColorFilter(owner.fragment.res.getColor(R.color.Genesis));
                    }else{
                        imageView.setColorFilter(owner.fragment.res.getColor(R.color.book_2));
                    }
                    // The sync content is shown whenever status is true, even if the bookmark
                    // could not be parsed.
                    View syncContent = owner.fragment.rootView.findViewById(R.id.sync_content);
                    syncContent.setVisibility(View.VISIBLE);



                }else{
                    imageView.setColorFilter(owner.fragment.res.getColor(R.color.book_2));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            imageView.clearAnimation();
            animation.cancel();

        });
    }
}
