/*
 * Runs a place search screen: typed text gets live suggestions in a drop-down, stored history is
 * listed below it, and the commit button saves the keyword, starts a POI search in the city from
 * the launching intent, and returns the keyword to the caller. onCreate sets the layout and
 * injects views before initView creates both searchers with this activity as their listener;
 * onDestroy releases them.
 */
package com.mt.wbl.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.mt.wbl.android.R;
import com.mt.wbl.android.dao.SearchHistoryDao;
import com.mt.wbl.android.entity.SearchHistory;
import com.mt.wbl.android.util.KeyBoardUtil;
import com.mt.wbl.android.util.ToastUtil;

import java.util.List;

public class BaiduSearchActivity extends BaseActivity
		implements View.OnClickListener,
		OnGetPoiSearchResultListener,
		OnGetSuggestionResultListener {
	/**
	 * Package-private so the generated injector can assign these views directly.
	 */
	ImageView returnButton;
	ImageView commitButton;
	ListView historyList;
	AutoCompleteTextView searchKeyInput;

	/**
	 * City read from the launching intent's "city" extra and used to scope the POI search; it is
	 * null if the extra is absent.
	 */
	String city;
	PoiSearch poiSearch = null;
	SuggestionSearch suggestionSearch = null;
	ArrayAdapter<String> historyAdapter;
	ArrayAdapter<String> suggestAdapter = null;
	SearchHistoryDao searchHistoryDao;
	/**
	 * Page index passed to each city search; nothing here changes it from 0, the first page.
	 */
	int pageNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidu_search);
		// Order matters: injection and the status bar tint both need the layout set above, and
		// initView and bindClickListeners use the injected fields.
		ButterKnife.inject(this);
		setStatusBarTint("#4ace7e");
		initView();
		bindClickListeners();
	}

	/**
	 * 初始化页面内容
	 */
	public void initView() {
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		suggestionSearch = SuggestionSearch.newInstance();
		suggestionSearch.setOnGetSuggestionResultListener(this);

		KeyBoardUtil.showKeyboard(searchKeyInput, BaiduSearchActivity.this);

		suggestAdapter = new ArrayAdapter<String>(BaiduSearchActivity.this,R.layout.suggest_item);
		searchKeyInput.setDropDownBackgroundResource(R.color.perfect_dark);
		searchKeyInput.setAdapter(suggestAdapter);
		searchKeyInput
				.setOnItemClickListener(new PlaceSuggestionClickListener(this));
		searchKeyInput.addTextChangedListener(new PlaceSearchTextWatcher(this));

		city = getIntent().getStringExtra("city");

		historyAdapter = new ArrayAdapter<String>(BaiduSearchActivity.this,R.layout.suggest_item);
		historyList.setAdapter(historyAdapter);

		// History is loaded into the adapter before the footer is added, so the empty check below
		// sees only the stored entries.
		loadSearchHistory();
		historyList.setOnTouchListener(new SearchHistoryTouchListener(this));
		historyList.setOnItemClickListener(new SearchHistoryClickListener(this));
		View footView = LayoutInflater.from(BaiduSearchActivity.this).inflate(R.layout.foot_view, null);

		historyList.addFooterView(footView);

		// With no stored history the clear footer is hidden; its listener still receives the
		// footer view.
		if (historyAdapter.getCount() == 0) {
			footView.setVisibility(View.GONE);
		}
		footView.setOnClickListener(new ClearSearchHistoryClickListener(this, footView));
	}
	/**
	 * 加载百度搜索历史内容
	 */
	private void loadSearchHistory() {
		// Kept in a field because the commit click saves new entries through the same DAO.
		searchHistoryDao = new SearchHistoryDao(BaiduSearchActivity.this);
		List<SearchHistory> searchHistoryList = searchHistoryDao
				.getAllSearchHistory();
		for (SearchHistory s : searchHistoryList) {
			historyAdapter.add(s.getName());
		}
		historyAdapter.notifyDataSetChanged();
	}

	/**
	 * Only two cases give feedback: a null or not-found result shows a no-result toast, and an
	 * ambiguous keyword lists the suggested cities; any other result is ignored.
	 */
	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		if ((poiResult == null)
				|| (poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND)) {
			ToastUtil.showToastCompat(BaiduSearchActivity.this, "未找到结果");
			return;
		}

		if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			String strInfo = "在";
			for (CityInfo cityInfo : poiResult.getSuggestCityList())
				strInfo = strInfo + cityInfo.city + ",";
			// Example: suggested cities A and B build "在A,B,找到结果", each city followed by a comma.
			strInfo = strInfo + "找到结果";
			ToastUtil.showToastCompat(BaiduSearchActivity.this, strInfo);
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
		return;
	}

	/**
	 * 为页面中的控件绑定点击事件监听器
	 */
	public void bindClickListeners() {
		returnButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_wbl_return: {
				KeyBoardUtil.hideKeyboard(searchKeyInput, BaiduSearchActivity.this);
				finish();
				break;
			}
			case R.id.iv_wbl_commit: {
				EditText searchKeyInput = (EditText) findViewById(R.id.searchKey);
				KeyBoardUtil.hideKeyboard(searchKeyInput, BaiduSearchActivity.this);
				String selectedString = searchKeyInput.getText().toString();
				// The entry is built from the current time in milliseconds and the typed text, and
				// is saved before the search and the return.
				searchHistoryDao.saveSearchHistory(new SearchHistory(System.currentTimeMillis(), selectedString));

				poiSearch.searchInCity((new PoiCitySearchOption())
						.city(city).keyword(selectedString)
						.pageNum(pageNum));

				// The caller receives the typed text under "mlocation" with RESULT_OK.
				Intent intent = new Intent(BaiduSearchActivity.this,BaiduMapActivity.class);
				intent.putExtra("mlocation",selectedString);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Both searchers are created in initView, so this relies on onCreate having completed.
		poiSearch.destroy();
		suggestionSearch.destroy();
		super.onDestroy();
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
	public void onGetSuggestionResult(SuggestionResult suggestionResult) {
		// A null result or a null list leaves the previous suggestions in place.
		if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
			return;
		}
		suggestAdapter.clear();
		for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
			// Null keys are skipped, so the drop-down only holds text entries.
			if (info.key != null)
				suggestAdapter.add(info.key);
		}
		suggestAdapter.notifyDataSetChanged();
	}
}
