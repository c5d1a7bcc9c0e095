/*
 * Tests BaiduMapActivity and BaiduSearchActivity under Robolectric with a fixed last known GPS
 * location. Every map opens through openMap, which waits for the address found for that fix, so
 * the later checks start from a settled place. Results move between screens the way the app passes
 * them: the test reads a screen's result intent and hands it to the caller with receiveResult. The
 * SearchHistoryDao field is rebuilt in the @Before method and seeded by tests before a search
 * screen opens, because the screen reads the history when it starts.
 */
package com.mt.wbl.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.mt.wbl.android.AppTestSupport;
import com.mt.wbl.android.R;
import com.mt.wbl.android.dao.SearchHistoryDao;
import com.mt.wbl.android.entity.SearchHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map's jobs: pick a place, search a place, show an activity's place; then the search rules.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the same history store the search screen uses.
     */
    private SearchHistoryDao history;

    /** The device stands in Sanlitun, Beijing. */
    @Before
    public void fixAtSanlitun() {
        // The location the app reads as the last known GPS fix. It also becomes the origin of the
        // route link in showsThePlaceOfAnActivity.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9394);
        fix.setLongitude(116.4614);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        history = new SearchHistoryDao(app);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Hands the comparison to waitFor, since the address is filled in after the map opens rather
     * than during setup.
     */
    private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    /** Opens the map and waits for the first fix to fill the place. */
    private static BaiduMapActivity openMap(Intent intent) throws Exception {
        // intent may be null, as in searchesAPlace, where the map opens with no extras.
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup().get();
        // The address the map finds for the fix. The city and district fields are filled at the
        // same time.
        waitForText(map, R.id.tv_map_act_address, "北京市朝阳区三里屯路19号");
        assertEquals("北京市", text(map, R.id.tv_map_act_city));
        assertEquals("朝阳区", text(map, R.id.tv_map_act_area));
        return map;
    }

    /** Opens the search screen with its text box focused in a shown window, as a user finds it. */
    private static BaiduSearchActivity openSearch(Intent intent) {
        // Window focus is given so the text box behaves as in a focused window.
        BaiduSearchActivity search = Robolectric.buildActivity(BaiduSearchActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        // Robolectric leaves the window hidden, and a text box in a hidden window shows no drop-down.
        search.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // The drop-down only shows for a focused text box.
        search.searchKeyInput.requestFocus();
        return search;
    }

    /** Types "北", then "北京", and waits for the suggestions' drop-down. */
    private static void typeBeijing(final AutoCompleteTextView key) throws Exception {
        // The first change is idled through before the second, so the box sees two separate edits
        // before the drop-down is awaited.
        key.setText("北");
        shadowOf(Looper.getMainLooper()).idle();
        key.setText("北京");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return key.isPopupShowing();
            }
        });
    }

    private static Intent commit(BaiduMapActivity map) {
        map.findViewById(R.id.iv_wbl_commit).performClick();
        // Commit must finish the map with RESULT_OK. The returned intent holds the chosen place.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        return shadowOf(map).getResultIntent();
    }

    @Test
    public void picksThePlaceOfANewActivity() throws Exception {
        signedInAccount();
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
        create.findViewById(R.id.create_address_row).performClick();
        ShadowActivity.IntentForResult request = shadowOf(create).getNextStartedActivityForResult();
        // The create screen asks for a place with request code 104 and gets it back through
        // onActivityResult.
        assertEquals(104, request.requestCode);
        BaiduMapActivity map = openMap(request.intent);

        // Tapping a point of interest moves the single marker there and replaces the address.
        map.baiduMap.performMapPoiClick(new MapPoi("国贸", new LatLng(39.91534, 116.46652)));
        waitForText(map, R.id.tv_map_act_address, "北京市朝阳区建国门外大街1号");
        assertEquals(1, map.baiduMap.getMarkers().size());

        shadowOf(create).receiveResult(request.intent, Activity.RESULT_OK, commit(map));
        assertEquals("北京市朝阳区建国门外大街1号", text(create, R.id.address_edittext));
        // The coordinates must arrive exactly, with a delta of 0, not rounded.
        assertEquals(39.91534, create.latitude, 0);
        assertEquals(116.46652, create.longitude, 0);
    }

    @Test
    public void searchesAPlace() throws Exception {
        // Seeded before the search screen opens so the history list shows it.
        history.saveSearchHistory(new SearchHistory(1000000000000L, "国贸"));
        BaiduMapActivity map = openMap(null);
        map.findViewById(R.id.et_map_search).performClick();
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        // The search screen gets the city of the current fix.
        assertEquals("北京市", request.intent.getStringExtra("city"));

        // An empty keyword finds nothing.
        BaiduSearchActivity search = openSearch(request.intent);
        assertEquals("国贸", search.historyList.getItemAtPosition(0));
        // Committing with an empty box still returns a result, and the map then toasts that
        // nothing was found.
        search.findViewById(R.id.iv_wbl_commit).performClick();
        shadowOf(map).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "未找到结果".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        search = openSearch(request.intent);
        typeBeijing(search.searchKeyInput);
        // Typing "北京" gives suggestions, and the third of them is "北京西站".
        assertEquals("北京西站", search.searchKeyInput.getAdapter().getItem(2));
        search.searchKeyInput.setListSelection(2);
        search.searchKeyInput.performCompletion();
        // Completing a suggestion stores it at the head of the history.
        assertEquals("北京西站", history.getAllSearchHistory().get(0).getName());

        shadowOf(map).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        final BaiduMapActivity shown = map;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.baiduMap.getMarkers().size() == 1;
            }
        });
        // Showing a search result makes the return bar visible, and the result gets one marker.
        assertEquals(View.VISIBLE, map.findViewById(R.id.rl_map_return_bottom).getVisibility());
        map.baiduMap.performMarkerClick(map.baiduMap.getMarkers().get(0));
        waitForText(map, R.id.tv_map_act_address, "北京市丰台区莲花池东路118号");
        // After the marker is tapped, commit returns that place's latitude.
        assertEquals(39.90228, commit(map).getDoubleExtra("latitude", 0), 0);
    }

    @Test
    public void showsThePlaceOfAnActivity() throws Exception {
        // Coordinates come as strings. The activity_detail extra makes the map show this place
        // instead of picking one.
        Intent intent = new Intent(app, BaiduMapActivity.class).putExtra("longitude", "116.4345")
                .putExtra("latitude", "39.90975").putExtra("theme", "接站").putExtra("address", "北京站")
                .putExtra("activity_detail", "activity_detail");
        BaiduMapActivity map = openMap(intent);
        // The address found for the given coordinates is shown as a toast.
        assertEquals("北京市东城区毛家湾胡同甲13号", ShadowToast.getTextOfLatestToast());
        Marker marker = map.baiduMap.getMarkers().get(0);
        assertEquals(39.90975, marker.getPosition().latitude, 0);
        assertEquals(116.4345, marker.getPosition().longitude, 0);
        List<String> bottomBar = new ArrayList<String>();
        collectTexts(map.findViewById(R.id.rl_map_bottom), bottomBar);
        // The bottom bar shows the theme, the address and the label "到这里去".
        assertEquals(Arrays.asList("接站", "北京站", "到这里去"), bottomBar);

        map.findViewById(R.id.rl_map_bottom).performClick();
        String route = shadowOf(map).getNextStartedActivity().getDataString();
        // Tapping the bar starts a route intent from the device fix to the activity's place.
        assertTrue(route, route.startsWith("baidumap://map/direction?origin=latlng:39.9394,116.4614|"));
        assertTrue(route, route.contains("&destination=latlng:39.90975,116.4345|"));
    }

    @Test
    public void searchRules() throws Exception {
        history.saveSearchHistory(new SearchHistory(1000000000000L, "天河城"));
        history.saveSearchHistory(new SearchHistory(1000000000001L, "广州塔"));
        BaiduSearchActivity search = openSearch(new Intent(app, BaiduSearchActivity.class).putExtra("city", "广州市"));
        // History lists the larger timestamp first, so the later entry comes before the earlier
        // one.
        assertEquals("广州塔", search.historyList.getItemAtPosition(0));
        assertEquals("天河城", search.historyList.getItemAtPosition(1));

        // With two entries, child 2 is the footer below them.
        View footer = search.historyList.getChildAt(2);
        footer.performClick();
        // Clicking the footer empties the stored history and the adapter, then hides the footer.
        assertEquals(0, history.getAllSearchHistory().size());
        assertEquals(0, search.historyAdapter.getCount());
        assertEquals(View.GONE, footer.getVisibility());

        // Suggestions come from the given city only.
        typeBeijing(search.searchKeyInput);
        // With the city set to 广州市, typing "北京" gives only one suggestion.
        assertEquals(1, search.searchKeyInput.getAdapter().getCount());
        assertEquals("北京路步行街", search.searchKeyInput.getAdapter().getItem(0));
    }
}
