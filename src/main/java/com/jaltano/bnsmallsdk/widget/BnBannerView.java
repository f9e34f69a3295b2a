/*
 * Builds a banner whose pages live in a BnViewPager inside a wrap-content RelativeLayout.
 * setAdapter makes a fixed set of three ImageViews, each as wide as its parent and 360 pixels
 * high, and serves them through an inline PagerAdapter that hands out the prebuilt views.
 */
package com.jaltano.bnsmallsdk.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class BnBannerView  {

	private Context context;
	private BnViewPager viewPager;
	private ViewGroup contentView;
	public BnBannerView(Context context) {
		this.context =context;
		initView();
	}
	
	private void initView()
	{
		viewPager = new BnViewPager(context);
		RelativeLayout.LayoutParams vpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		viewPager.setLayoutParams(vpParams );
		contentView = new RelativeLayout(context);
		ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(contentParams );
		contentView.addView(viewPager);
	}
	
	public void setAdapter(List<String> vs)
	{
		// Declared final so the anonymous adapter can capture it; the adapter's page count comes
		// from its size, which is 3.
		final List<View> views = new ArrayList<View>();
		for(int i=0;i<3;i++)
		{
			ImageView img = new ImageView(context);
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 360);
			img.setLayoutParams(imgParams );
			views.add(img);
		}

		PagerAdapter adapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}
			
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view itself is returned as the key, so isViewFromObject's identity
				// check matches it, and destroyItem removes that same view.
				container.addView(views.get(position));
				return views.get(position);
				
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

	
		};
		
		viewPager.setAdapter(adapter);
	}
}
