/*
 * Shows a Baidu map in one of two modes, chosen by the launching Intent. When the extra
 * "activity_detail" holds that same word, the map marks the coordinates passed as string extras
 * and can open a transit route from the device's position to them. Otherwise the user picks a
 * place, from the first location fix, a tapped map POI or a keyword search, and the commit button
 * returns its name and coordinates. The location listener, the POI tap and the reverse-geocode
 * callback all write the shared selectedLatitude, selectedLongitude and selectedLocationName, and
 * the search, POI-detail and geocoder callbacks chain into each other, ending in
 * onGetReverseGeoCodeResult.
 */
package com.mt.wbl.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.mt.wbl.android.R;
import com.mt.wbl.android.util.KeyBoardUtil;
import com.mt.wbl.android.util.ToastUtil;

public class BaiduMapActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener, OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

    ImageView backButton;
    TextView wblAddressText;
    EditText searchEditText;
    ImageView commitButton;
    RelativeLayout topLayout;
    // 百度地图控件
    MapView mapView;
    TextView addressText;
    TextView cityText;
    TextView areaText;
    RelativeLayout addressLayout;
    RelativeLayout returnBottomLayout;
    TextView mapTitleText;
    TextView locationText;
    LinearLayout goLayout;
    RelativeLayout mapBottomLayout;
    // 百度地图对象
    BaiduMap baiduMap;
    // 搜索相关
    PoiSearch poiSearch = null;
    private SuggestionSearch suggestionSearch = null;
    private int pageNum = 0;
    // 声明LocationClient类
    private LocationClient locationClient;
    // 声明监听函数
    private MyLocationListener locationListener;
    private Context context;
    /**
     * Holds the launching Intent once loadIntentData runs. The search and commit clicks replace it
     * with their outgoing Intent, and later lookups of its extras read whichever Intent is
     * current.
     */
    Intent intent;

    /**
     * Only the first fix after startLocation moves the camera and fills the address texts and the
     * selection. Later fixes update just mLatitude and mLongitude; the return-to-location click
     * sets this back to true.
     */
    boolean firstLocate = true;

    /**
     * Stay 0.0, 0.0 and empty until a fix, a POI tap or a reverse geocode sets them. The commit
     * click sends them back whatever they hold.
     */
    double selectedLatitude = 0.0;
    double selectedLongitude = 0.0;
    /**
     * Last fix received, refreshed on every location callback. The route click uses it as the
     * start point, so before any fix the start is 0.0, 0.0.
     */
    double mLatitude = 0.0;
    double mLongitude = 0.0;
    String selectedLocationName = "";
    String currentAddress;
    String city;
    // 地理编码对象
    GeoCoder geoCoder = null;

    MyLocationConfiguration.LocationMode locationMode;
    BitmapDescriptor locationIcon;

    private String theme;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu map SDK has to be initialized before the layout holding the MapView is
        // inflated.
        SDKInitializer.initialize(getApplicationContext());
        context = this;
        setContentView(R.layout.activity_wbl_map);
        // Must come before initView and loadIntentData, which dereference mapView, mapTitleText
        // and locationText.
        ButterKnife.inject(this);
        setStatusBarTint("#4ace7e");

        //实例化LocationClient类
        locationClient = new LocationClient(this);
        // 初始化UI
        initView();
        // Assigns the intent field that the mode check below reads.
        loadIntentData();
        // 设置点击事件
        setOnClickListeners();
        // Detail mode hides the search box, commit button and address panel and shows the route
        // bar. It then both starts location, so the route has a start point, and reverse-geocodes
        // the intent's coordinates to mark them.
        if (intent.getStringExtra("activity_detail") != null) {
            if (intent.getStringExtra("activity_detail").equals("activity_detail")) {
                searchEditText.setVisibility(View.GONE);
                commitButton.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                returnBottomLayout.setVisibility(View.GONE);
                mapBottomLayout.setVisibility(View.VISIBLE);
                wblAddressText.setVisibility(View.VISIBLE);
                startLocation();
                reverseGeocodeIntentLocation();
            }
        } else {
            startLocation();
        }
    }


    /**
     * 初始化ui
     */
    public void initView() {

        // 初始化搜索模块，注册事件监听
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
        // 初始化地理编码模块，注册事件监听
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        // 地图初始化
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        // 设置地图缩放级别
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(15);
        baiduMap.setMapStatus(update);

        //可点击地图事件
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                LatLng position = mapPoi.getPosition();
                // 保存当前用户选择的坐标信息
                selectedLatitude = position.latitude;
                selectedLongitude = position.longitude;
                selectedLocationName = mapPoi.getName();
                // 清除上一次点击的标记
                baiduMap.clear();
                // 构建MarkerOption，用于在地图上添加Marker
                MarkerOptions options = new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                // 在地图上添加Marker，并显示
                baiduMap.addOverlay(options);
                // The answer arrives in onGetReverseGeoCodeResult, which in selection mode
                // replaces the POI name just stored with the full address string.
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(position));
                return false;
            }
        });
    }

    /**
     * 设置点击事件
     */
    public void setOnClickListeners() {
        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        mapBottomLayout.setOnClickListener(this);
        returnBottomLayout.setOnClickListener(this);
    }

    public void loadIntentData() {
        intent = getIntent();
        theme = intent.getStringExtra("theme");
        address = intent.getStringExtra("address");
        mapTitleText.setText(theme);
        locationText.setText(address);
    }

    /**
     * 定位方法
     */
    private void startLocation() {
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // The return-to-location button calls this again; the previous listener goes first.
        if (locationListener != null) {
            locationClient.unRegisterLocationListener(locationListener);
        }
        locationListener = new MyLocationListener();
        //注册监听函数
        locationClient.registerLocationListener(locationListener);

        LocationClientOption option = new LocationClientOption();
        // Asks for fixes in Baidu's bd09ll latitude/longitude system, the one the map draws in.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);//设置可以获取详细字符串地址
        option.setOpenGps(true);//设置可以使用GPS定位
        option.setScanSpan(500);
        //设置locationClientOption
        locationClient.setLocOption(option);

        // 定位图标
        locationIcon = BitmapDescriptorFactory.fromResource(R.mipmap.location_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wbl_return:
                finish();
                break;
            case R.id.et_map_search:
                // 打开搜索窗口
                KeyBoardUtil.hideKeyboard(searchEditText, this);
                // city is null until the first fix has arrived. The keyword chosen in the search
                // screen comes back through onActivityResult under request code 100.
                intent = new Intent(BaiduMapActivity.this, BaiduSearchActivity.class);
                intent.putExtra("city", city);
                startActivityForResult(intent, 100);
                break;
            case R.id.iv_wbl_commit:
                // Only the extras of this Intent reach the caller through setResult;
                // CreateActivity itself is not started here.
                intent = new Intent(this, CreateActivity.class);
                intent.putExtra("activity_location", selectedLocationName);
                intent.putExtra("latitude", selectedLatitude);
                intent.putExtra("longitude", selectedLongitude);
                // The caller reads "activity_location" plus
                // "latitude"/"longitude" as doubles.
                setResult(RESULT_OK, intent);
                finish();
                KeyBoardUtil.hideKeyboard(searchEditText, this);
                break;
            case R.id.rl_map_return_bottom:
                // With firstLocate true again, the next fix recenters the map and refills the
                // address texts and the selection.
                firstLocate = true;
                startLocation();
                returnBottomLayout.setVisibility(View.GONE);
                break;
            case R.id.rl_map_bottom:
                // Routes from the last fix to the intent's coordinates; the start is 0.0, 0.0 if
                // no fix has arrived yet.
                LatLng myLocation = new LatLng(mLatitude, mLongitude);

                String longitude = intent.getStringExtra("longitude");
                String latitude = intent.getStringExtra("latitude");
                String address = intent.getStringExtra("address");

                // The extras must be numeric strings; Double.valueOf throws on null or unparsable
                // text.
                LatLng endPlace = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                RouteParaOption para = new RouteParaOption()
                        .startPoint(myLocation)
                        .startName("我的位置")
                        .endPoint(endPlace)
                        .endName(address)
                        .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
                // Any exception thrown while opening the route is printed and otherwise ignored,
                // so the activity stays open.
                try {
                    BaiduMapRoutePlan.openBaiduMapTransitRoute(para, BaiduMapActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the search screen (request 100) triggers a city POI
        // search. The search runs with the keyword under "mlocation" and the city from the first
        // fix, always page 0 because pageNum is never changed. Results go to onGetPoiResult, and
        // the return-to-location button is shown because the map will move away from the user.
        if (resultCode == RESULT_OK && requestCode == 100) {
            returnBottomLayout.setVisibility(View.VISIBLE);
            String keyword = data.getStringExtra("mlocation");
            poiSearch.searchInCity((new PoiCitySearchOption())
                    .city(city)
                    .keyword(keyword)
                    .pageNum(pageNum));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 开启图层定位
        baiduMap.setMyLocationEnabled(true);
        // The guard keeps a restart from calling start() on a client that is already running.
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 关闭图层定位
        baiduMap.setMyLocationEnabled(false);
        locationClient.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        baiduMap.setMyLocationEnabled(false);
        locationClient.stop();
        // 百度地图相关
        mapView.onDestroy();
        // Releases the search and geocoder instances created in initView.
        poiSearch.destroy();
        suggestionSearch.destroy();
        geoCoder.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 百度地图相关
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 百度地图相关
        mapView.onPause();
    }

    private void reverseGeocodeIntentLocation() {
        String longitude = intent.getStringExtra("longitude");
        String latitude = intent.getStringExtra("latitude");
        // Same requirement as the route click: both extras must be numeric strings, or
        // Double.valueOf throws before any request is sent.
        LatLng activityLocation = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(activityLocation));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // A null result or any error code only shows a toast and leaves the map unchanged.
        if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.showToast(this, "抱歉，未能找到结果");
            return;
        }
        baiduMap.clear();
        baiduMap.addOverlay(new MarkerOptions()
                .position(geoCodeResult.getLocation())
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_marka)));
        baiduMap.setMapStatus(MapStatusUpdateFactory
                .newLatLng(geoCodeResult.getLocation()));
        ToastUtil.showToast(this, String.format("纬度：%f 经度：%f",
                geoCodeResult.getLocation().latitude, geoCodeResult.getLocation().longitude));
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

        if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {

            // In detail mode the result only marks and centers the point and toasts its address.
            // The selection fields are left alone, since there is no commit button in this mode.
            if(intent.getStringExtra("activity_detail") != null && intent.getStringExtra("activity_detail").equals("activity_detail")){
                baiduMap.clear();
                baiduMap.addOverlay(new MarkerOptions()
                        .position(reverseGeoCodeResult.getLocation())
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.icon_marka)));
                baiduMap.setMapStatus(MapStatusUpdateFactory
                        .newLatLng(reverseGeoCodeResult.getLocation()));
                ToastUtil.showToast(this, reverseGeoCodeResult.getAddress());
            }else{
                // 获取反向地理编码结果
                ReverseGeoCodeResult.AddressComponent address = reverseGeoCodeResult.getAddressDetail();
                addressText.setText(reverseGeoCodeResult.getAddress());
                cityText.setText(address.city);
                areaText.setText(address.district);
                selectedLatitude = reverseGeoCodeResult.getLocation().latitude;
                selectedLongitude = reverseGeoCodeResult.getLocation().longitude;
                selectedLocationName = reverseGeoCodeResult.getAddress();
            }
        } else {
            ToastUtil.showToast(this, "抱歉，未能找到结果");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Error codes other than not-found, no-error and ambiguous-keyword fall through every
        // branch and show nothing.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            ToastUtil.showToast(this, "未找到结果");
            return;
        }
        // The overlay replaces whatever the map showed and becomes the marker click handler.
        // Tapping a result therefore reaches MyPoiOverlay.onPoiClick, and the camera zooms to fit
        // all results.
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            baiduMap.clear();
            PoiOverlay overlay = new MyPoiOverlay(baiduMap);
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(poiResult);
            overlay.addToMap();
            overlay.zoomToSpan();
            return;
        }
        // Builds a hint from the suggested cities, each followed by a comma: cities A and B give
        // "在A,B,找到结果".
        if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            String strInfo = "在";
            for (CityInfo cityInfo : poiResult.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            ToastUtil.showToast(this, strInfo);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        // A successful detail lookup reverse-geocodes the POI's location. In selection mode that
        // makes the tapped search result the selection.
        if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.showToast(this, "抱歉，未找到结果");
        } else {
            LatLng location = poiDetailResult.getLocation();
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {

    }

    /**
     * 实现BDLocationListener接口,BDLocationListener为结果监听接口，异步获取定位结果
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Runs for every fix, before the firstLocate check, so the route start always reflects
            // the latest position.
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            // The first fix centers the map with animation, stores city for the search screen, and
            // makes the device position the default selection.
            if (firstLocate) {
                MyLocationData data = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build();
                MyLocationConfiguration configuration = new MyLocationConfiguration(locationMode, true, locationIcon);
                baiduMap.setMyLocationConfigeration(configuration);
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(
                        location.getLatitude(), location.getLongitude()));
                baiduMap.animateMapStatus(update);
                firstLocate = false;
                currentAddress = location.getAddrStr();
                addressText.setText(location.getAddrStr());
                cityText.setText(location.getCity());
                areaText.setText(location.getDistrict());
                city = location.getCity();
                selectedLatitude = location.getLatitude();
                selectedLongitude = location.getLongitude();
                selectedLocationName = location.getAddrStr();

                // In detail mode the location data is never handed to the map, so the device's
                // position marker is not drawn over the marked place.
                if(!(intent.getStringExtra("activity_detail") != null && intent.getStringExtra("activity_detail").equals("activity_detail")))
                    baiduMap.setMyLocationData(data);
            }
        }
    }

    /**
     * 点击搜索结果时查询其详情
     */
    class MyPoiOverlay extends PoiOverlay {
        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            // index is the tapped result's position in the list set through setData. Its uid
            // drives a detail search, whose answer goes to onGetPoiDetailResult, and returning
            // true reports the tap as handled.
            PoiInfo poiInfo = getPoiResult().getAllPoi().get(index);
            poiSearch.searchPoiDetail((new PoiDetailSearchOption())
                    .poiUid(poiInfo.uid));
            return true;
        }
    }
}
