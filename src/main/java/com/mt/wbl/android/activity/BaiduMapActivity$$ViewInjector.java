/*
 * Binds each view field of BaiduMapActivity to its layout view by id, and clears those fields
 * again. inject looks up every view through the ButterKnife Finder and casts it to the field's
 * type. reset sets the same fields back to null. ButterKnife.inject in the activity routes to
 * inject right after setContentView, so all later code there can use these fields.
 */
package com.mt.wbl.android.activity;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.baidu.mapapi.map.MapView;
import com.mt.wbl.android.R;

public class BaiduMapActivity$$ViewInjector {
  /**
   * Each lookup is required: the last argument names the field so the Finder can report a missing
   * view instead of leaving a null. Each cast assumes the layout declares that id with the
   * matching widget type; a mismatch fails with a ClassCastException. The fields are assigned
   * directly, so they cannot be private in the activity.
   */
  public static void inject(Finder finder, final com.mt.wbl.android.activity.BaiduMapActivity target, Object source) {
    target.backButton = (ImageView) finder.findRequiredView(source, R.id.iv_wbl_return, "field 'backButton'");
    target.wblAddressText = (TextView) finder.findRequiredView(source, R.id.tv_wbl_act_address, "field 'wblAddressText'");
    target.searchEditText = (EditText) finder.findRequiredView(source, R.id.et_map_search, "field 'searchEditText'");
    target.commitButton = (ImageView) finder.findRequiredView(source, R.id.iv_wbl_commit, "field 'commitButton'");
    target.topLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_map_top, "field 'topLayout'");
    target.mapView = (MapView) finder.findRequiredView(source, R.id.bmapView, "field 'mapView'");
    target.addressText = (TextView) finder.findRequiredView(source, R.id.tv_map_act_address, "field 'addressText'");
    target.cityText = (TextView) finder.findRequiredView(source, R.id.tv_map_act_city, "field 'cityText'");
    target.areaText = (TextView) finder.findRequiredView(source, R.id.tv_map_act_area, "field 'areaText'");
    target.addressLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_map_act_address, "field 'addressLayout'");
    target.returnBottomLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_map_return_bottom, "field 'returnBottomLayout'");
    target.mapTitleText = (TextView) finder.findRequiredView(source, R.id.tv_map_title, "field 'mapTitleText'");
    target.locationText = (TextView) finder.findRequiredView(source, R.id.tv_map_location, "field 'locationText'");
    target.goLayout = (LinearLayout) finder.findRequiredView(source, R.id.ll_map_go, "field 'goLayout'");
    target.mapBottomLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_map_bottom, "field 'mapBottomLayout'");
  }

  /**
   * Drops every reference that inject set, field for field, so the activity no longer holds its
   * views. inject must run again before any of these fields is used.
   */
  public static void reset(BaiduMapActivity target) {
    target.backButton = null;
    target.wblAddressText = null;
    target.searchEditText = null;
    target.commitButton = null;
    target.topLayout = null;
    target.mapView = null;
    target.addressText = null;
    target.cityText = null;
    target.areaText = null;
    target.addressLayout = null;
    target.returnBottomLayout = null;
    target.mapTitleText = null;
    target.locationText = null;
    target.goLayout = null;
    target.mapBottomLayout = null;
  }
}
