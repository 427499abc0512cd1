/*
 * Stand-in for MaterialViewPager (com.github.florent37.materialviewpager), built from the design
 * library: a collapsing header holding the current page's HeaderDesign (colour, and image loaded by
 * Glide), the view's own XML children and a pinned Toolbar; under it a tab strip of the adapter's
 * page titles; then the ViewPager, which scrolls the header away as its lists scroll.
 */
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.florent37.materialviewpager.header.HeaderDesign;

public class MaterialViewPager extends CoordinatorLayout {

    public interface Listener {
        HeaderDesign getHeaderDesign(int page);
    }

    private final CollapsingToolbarLayout header;
    private final ImageView headerImage;
    private final Toolbar toolbar;
    private final TabStrip tabStrip;
    private final ViewPager viewPager;
    private Listener listener;
    private String imageUrl;

    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        AppBarLayout appBar = new AppBarLayout(context);
        header = new CollapsingToolbarLayout(context);
        header.setTitleEnabled(false);
        headerImage = new ImageView(context);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        CollapsingToolbarLayout.LayoutParams imageParams = new CollapsingToolbarLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        header.addView(headerImage, imageParams);
        toolbar = new Toolbar(new ContextThemeWrapper(context,
                android.support.v7.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
        toolbar.setPopupTheme(android.support.v7.appcompat.R.style.ThemeOverlay_AppCompat_Light);
        CollapsingToolbarLayout.LayoutParams toolbarParams = new CollapsingToolbarLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (56 * dp));
        toolbarParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        header.addView(toolbar, toolbarParams);
        AppBarLayout.LayoutParams headerParams = new AppBarLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (200 * dp));
        headerParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        appBar.addView(header, headerParams);
        tabStrip = new TabStrip(context);
        appBar.addView(tabStrip, new AppBarLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * dp)));
        addView(appBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        viewPager = new ViewPager(context);
        // FragmentStatePagerAdapter needs a container id, the same in a recreated screen.
        viewPager.setId(android.R.id.tabcontent);
        LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pagerParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        addView(viewPager, pagerParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHeader(position);
            }
        });
    }

    /** The layout's own children (after the app bar and the pager) move into the header. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            removeViewAt(2);
            CollapsingToolbarLayout.LayoutParams headerParams = new CollapsingToolbarLayout.LayoutParams(params);
            headerParams.gravity = params.gravity;
            header.addView(child, header.getChildCount() - 1, headerParams);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * The library returns a PagerSlidingTabStrip here; this stub returns its own TabStrip, which
     * offers only setViewPager and what LinearLayout has.
     */
    public TabStrip getPagerTitleStrip() {
        return tabStrip;
    }

    public void setMaterialViewPagerListener(Listener listener) {
        this.listener = listener;
        showHeader(viewPager.getCurrentItem());
    }

    /** Asks the listener again for the current page's design and shows it, image reloaded. */
    public void notifyHeaderChanged() {
        imageUrl = null;
        showHeader(viewPager.getCurrentItem());
    }

    private void showHeader(int page) {
        HeaderDesign design = listener == null ? null : listener.getHeaderDesign(page);
        if (design == null) {
            return;
        }
        int color = ContextCompat.getColor(getContext(), design.getColorRes());
        header.setBackgroundColor(color);
        header.setContentScrimColor(color);
        tabStrip.setBackgroundColor(color);
        if (imageUrl == null || !TextUtils.equals(imageUrl, design.getImageUrl())) {
            imageUrl = design.getImageUrl();
            Glide.with(getContext()).load(imageUrl).centerCrop().crossFade().into(headerImage);
        }
    }

    /** One tab per page title; a tap shows that page, the shown page's tab is opaque. */
    public static class TabStrip extends LinearLayout {

        public TabStrip(Context context) {
            super(context);
        }

        public void setViewPager(final ViewPager pager) {
            removeAllViews();
            PagerAdapter adapter = pager.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                final int page = i;
                TextView tab = new TextView(getContext());
                tab.setText(adapter.getPageTitle(i));
                tab.setGravity(Gravity.CENTER);
                tab.setTextColor(Color.WHITE);
                tab.setTypeface(Typeface.DEFAULT_BOLD);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentItem(page);
                    }
                });
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    select(position);
                }
            });
            select(pager.getCurrentItem());
        }

        private void select(int page) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == page);
                getChildAt(i).setAlpha(i == page ? 1f : 0.6f);
            }
        }
    }
}
