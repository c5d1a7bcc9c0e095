/*
 * Checks the favourites screen, CollectionActivity, against a test server. Each test posts
 * activities and marks them favourite with the guest's token through favourite(). It then opens
 * the screen with open(), which waits until the expected number of details has loaded and
 * settled() holds. Child 0 of lvCollection is a header, so rows start at child 1, and the most
 * recently favourited activity comes first.
 */
package com.mt.wbl.android.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mt.wbl.android.R;
import com.mt.wbl.android.constant.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favourites screen against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CollectionTest extends DetailTestSupport {

    void favourite(String id) throws Exception {
        api("POST", "/v1/activity/" + id + "/favorite?access_token=" + token(guest), null);
    }

    static CollectionActivity open(int rows) throws Exception {
        final CollectionActivity c = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // Waiting on both the count and settled() keeps assertions from reading rows that are
        // still being bound.
        waitFor(() -> c.details.size() == rows && settled());
        return c;
    }

    @Test
    public void theFavouritesListOpensTheDetailAndPlaysAVoiceNote() throws Exception {
        upload("clip7.amr");
        // The hike carries the uploaded clip, a 4 second voice length and an address; its row
        // shows these with the host's name.
        String hike = post(inHours(3), 2, "徒步", "voice", "clip7.amr", "voice_length", 4, "address", "北京市海淀区");
        favourite(hike);
        Calendar at = Calendar.getInstance();
        at.set(2030, Calendar.JUNE, 5, 19, 30);
        // Favourited last, so this fixed-time activity is the first row. Its label uses the
        // 12-hour form, showing 19:30 as 下午7:30.
        favourite(post(at.getTimeInMillis(), 2, "看展"));
        final CollectionActivity c = open(2);
        assertTrue(texts(c.lvCollection.getChildAt(1)).containsAll(Arrays.asList("看展", "2030年06月05日下午7:30")));
        View row = c.lvCollection.getChildAt(2);
        assertTrue(texts(row).containsAll(Arrays.asList("徒步", "北京市海淀区", "老王", "4")));
        c.lvCollection.performItemClick(row, 2, 2);
        Intent detail = next(c, ActivityDetailActivity.class);
        assertEquals(hike, detail.getStringExtra("act_id"));
        assertEquals("collection", detail.getStringExtra("collection"));

        // Registers a 60 second length for the clip's path under VOICE_DIR so the shadow player
        // can prepare it. Tapping the row's voice area must then start c.player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.VOICE_DIR + "clip7.amr"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        row.findViewById(R.id.voice_layout).performClick();
        waitFor(() -> c.player.isPlaying());

        c.findViewById(R.id.titlelay_back_layout).performClick();
        assertTrue(c.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp") // reads the whole list at once
    public void favouritesComeTenAPageWithLoadMore() throws Exception {
        List<String> titles = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            favourite(post(inHours(3), 2, "活动" + i));
            // Inserted at the front because the newest favourite is listed first: titles ends as
            // 活动12 down to 活动1.
            titles.add(0, "活动" + i);
        }
        final CollectionActivity c = open(10);
        // On the 2000dp tall screen every row is laid out: the header at 0, ten rows at 1 to 10
        // and the load-more footer at 11.
        ViewGroup footer = (ViewGroup) c.lvCollection.getChildAt(11);
        assertEquals(Arrays.asList("查看更多"), texts(footer));
        footer.getChildAt(0).performClick();
        // Advances the main looper 1.5 s so any delay before the next page is requested has
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> c.details.size() == 12 && settled());
        for (int i = 0; i < 12; i++) {
            assertEquals(titles.get(i), c.details.get(i).getTitle());
        }
        // Once all 12 are loaded, the footer shows no text.
        assertEquals(Arrays.asList(), texts(footer));
    }

    @Test
    public void timeLabelsPadTheMinutesAndShowNoonAndMidnight() throws Exception {
        Calendar at = Calendar.getInstance();
        // Each pair is an hour and a minute: 14:05 checks the padded minute, 12:30 that noon reads
        // 下午12, and 0:15 that midnight reads 上午12.
        for (int[] time : new int[][]{{14, 5}, {12, 30}, {0, 15}}) {
            at.set(2030, Calendar.JUNE, 5, time[0], time[1]);
            favourite(post(at.getTimeInMillis(), 2, "活动" + time[0]));
        }
        CollectionActivity c = open(3);
        assertTrue(texts(c.lvCollection).containsAll(Arrays.asList("2030年06月05日下午2:05",
                "2030年06月05日下午12:30", "2030年06月05日上午12:15")));
    }

    @Test
    public void eachRowsHostIconOpensItsHostAndARecycledRowShowsItsAddress() throws Exception {
        JSONObject own = new JSONObject().put("title", "自己的").put("repeat_type", 2)
                .put("act_date", "2030-06-05").put("act_time", "19:30");
        // The guest's own activity has no address and is favourited first, so it sits at position
        // 1, after the hike.
        favourite(api("POST", "/v1/activity?access_token=" + token(guest), own.toString()).getString("id"));
        favourite(post(inHours(3), 2, "徒步", "address", "北京市海淀区"));
        CollectionActivity c = open(2); // the guest's own row, without an address, is bound last
        row(c.lvCollection, "徒步").findViewById(R.id.icon_view).performClick();
        assertEquals(host.getString("uqid"), next(c, FriendInfoActivity.class).getStringExtra("uqid"));

        // Builds a row for position 1 (no address), then rebinds that same view to position 0, the
        // hike. The address area must be shown again rather than stay hidden.
        View recycled = c.adapter.getView(1, null, c.lvCollection);
        c.adapter.getView(0, recycled, c.lvCollection);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.address_layout).getVisibility());
    }
}
