/*
 * Stand-in for MaterialViewPager's MaterialViewPagerHeaderDecorator
 * (com.github.florent37.materialviewpager.header). In the library the header lies over the pages
 * and this decoration leaves room for it above a list's first row. Here the stand-in's pager is
 * laid out below the collapsing header (AppBarLayout.ScrollingViewBehavior), so no room is needed
 * and the decoration adds no offsets.
 */
package com.github.florent37.materialviewpager.header;

import android.support.v7.widget.RecyclerView;

public class MaterialViewPagerHeaderDecorator extends RecyclerView.ItemDecoration {
}
