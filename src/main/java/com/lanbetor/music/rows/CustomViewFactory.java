/*
 * Lets a LayoutInflater build five widget classes directly from their tag names. onCreateView
 * compares the full tag name against fixed strings and constructs the matching view with the
 * inflater's context and attributes.
 */
package com.lanbetor.music.rows;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.lanbetor.music.widgets.SafeViewFlipper;
import com.lanbetor.music.widgets.SlidingUpPanelLayout;
import com.lanbetor.music.widgets.VerticalSeekBar;

final class CustomViewFactory implements LayoutInflater.Factory
{
    final SkinHelper host;

    CustomViewFactory(SkinHelper helper) {
        host = helper;
    }

	@Override
	public final View onCreateView(String name, Context context, AttributeSet attrs)
	{
		// Matching is exact and case-sensitive, so a layout tag must carry one of the fully
		// qualified names below; any other spelling falls through to null.
		if (name.equals("android.support.v4.view.ViewPager")) {
			return new ViewPager(context, attrs);
		} else {
			if (name.equals("com.tbig.lanbetor.widgets.SlidingUpPanelLayout")) {
				return new SlidingUpPanelLayout(context, attrs);
			} else {
				if (name.equals("com.tbig.lanbetor.widgets.VerticalSeekBar")) {
					return new VerticalSeekBar(context, attrs);
				} else {
					if (name.equals("com.tbig.lanbetor.widgets.SafeViewFlipper")) {
						return new SafeViewFlipper(context, attrs);
					} else {
						if (name.equals("com.tbig.lanbetor.widgets.DynamicListView")) {
							return new DynamicListView(context, attrs);
						} else {
							// Null for every other name, which under the LayoutInflater.Factory
							// contract makes the inflater create the view itself.
							return null;
						}
					}
				}
			}
		}
	}
}
