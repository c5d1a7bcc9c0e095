/*
 * Shows a three-page swipeable intro in a ViewPager, with a page counter and one button. The
 * adapter builds a plain TextView for each entry of PAGES. Both onCreate and the page-change
 * listener go through showPage, which updates the counter and shows the button only on the last
 * page. The isGuide extra is read once in onCreate and picks both the button's label and whether
 * onClick opens the sign-in screen before finishing.
 */
package com.mt.wbl.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mt.wbl.android.R;

/**
 * 引导页: three pages about the app. The button on the last page closes the guide when it was
 * opened from About (extra isGuide = true), otherwise it goes on to LoginAndRegisterActivity.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Their count drives the adapter's getCount, the counter's total and which page shows the
     * button.
     */
    private static final String[] PAGES = {
            "忘不了\n\n把要一起做的事记在日历上，一眼看清每天的安排",
            "约上好友\n\n创建活动，邀请好友参加，在活动群里一起商量",
            "按时提醒\n\n活动开始前准时提醒，重要的事再也不会忘记"
    };

    ViewPager pager;
    TextView pageText;
    Button startButton;
    private boolean isGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setStatusBarTint("#4ace7e");
        isGuide = getIntent().getBooleanExtra("isGuide", false);

        pager = (ViewPager) findViewById(R.id.vp_guide);
        pageText = (TextView) findViewById(R.id.tv_guide_page);
        startButton = (Button) findViewById(R.id.btn_guide_start);
        startButton.setText(isGuide ? "知道了" : "立即体验");
        startButton.setOnClickListener(this);

        pager.setAdapter(new GuidePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // ViewPager does not call onPageSelected for the page it starts on, so the first page's
        // counter and button are set here; without this the counter would stay blank.
        showPage(0);
    }

    private void showPage(int position) {
        // Positions start at 0 and the counter at 1, so position 2 of 3 shows "3/3".
        pageText.setText((position + 1) + "/" + PAGES.length);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // the last page is reached.
        startButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_guide_start) {
            if (!isGuide) {
                startActivity(new Intent(this, LoginAndRegisterActivity.class));
            }
            // Both branches finish, so back never returns to the guide.
            finish();
        }
    }

    /**
     * One centred TextView per page.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(GuideActivity.this);
            page.setText(PAGES[position]);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(18);
            page.setTextColor(Color.parseColor("#333333"));
            // These are raw pixels, unlike setTextSize above, which takes sp.
            page.setPadding(48, 0, 48, 0);
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
