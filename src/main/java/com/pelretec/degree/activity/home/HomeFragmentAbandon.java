/*
 * Native product list with a banner pager above it and paged loading driven by ListPullView.
 * currentPage is the state shared by all steps: pull updates set it, loadList requests that page
 * and merges the results, and a failed request rolls it back. Banners load at start and on later
 * updates only while none are held. Each banner response resizes the dot indicator and refills the
 * pager adapter.
 */
package com.pelretec.degree.activity.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleFragment;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;
import com.pelretec.degree.common.net.model.ProductBanner;
import com.pelretec.degree.common.net.model.ProductList;
import com.pelretec.degree.common.ui.list.ListPullView;
import com.pelretec.degree.common.ui.widget.PageIndicator;

public class HomeFragmentAbandon extends TitleFragment{

	/**
	 * Zero-based page to request next. 0 means the response replaces the list instead of extending
	 * it.
	 */
	private int currentPage = 0;

	/**
	 * Holds every item loaded so far, with pages merged in request order.
	 */
	private ProductList productList = new ProductList();

	/**
	 * Starts as an empty object so the size checks in onUpdate and updatePagerIndicator work
	 * before any banner response arrives.
	 */
	private ProductBanner productBanner = new ProductBanner();

	private ViewPager bannerViewPager;

	private PageIndicator pageIndicator;
	private ListPullView listPullView;
	private BannerAdapter bannerAdapter;
	private HomeAdapter homeAdapter;

	private ListView listView;

	@Override
	protected void initView(ViewGroup rootView, LayoutInflater inflater,
	                        ViewGroup container, Bundle savedInstanceState){
		setTitleText("示例应用");

		homeAdapter = new HomeAdapter(getActivity());

		listPullView = (ListPullView) rootView.findViewById(R.id.index_lpv_list);
		listView = listPullView.getListView();
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.home_list_divide));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id){
				Object object = adapter.getAdapter().getItem(position);
				// Header rows from the banner view fail this instanceof check, so tapping the
				// banner area opens nothing here.
				if (object instanceof ProductList.ResultsItem) {
					ProductList.ResultsItem item = (ProductList.ResultsItem)object;
					startActivity(ProductDetailActivity.createIntent(getActivity()));
				}

			}
		});
		// Load-more asks for the next page; a plain refresh starts again at page 0.
		listPullView.prepareLoad(Integer.MAX_VALUE);
		listPullView.setOnUpdateListener(new ListPullView.OnUpdateListener(){
			@Override
			public void onUpdate(boolean isMore){

				if (isMore) {
					currentPage++;
				} else {
					currentPage = 0;
				}

				loadList();
				// Any refresh or load-more retries banners while none are held, for example after
				// the first banner request failed.
				if (productBanner.size() == 0) {
					loadBanners();
				}


			}
		});

		View bannersView = View.inflate(getActivity(), R.layout.index_vw_banner, null);
		bannerViewPager = (ViewPager) bannersView.findViewById(R.id.home_viewpager);
		bannerAdapter = new BannerAdapter(getActivity());
		bannerViewPager.setAdapter(bannerAdapter);


		pageIndicator = (PageIndicator) bannersView.findViewById(R.id.banner_indicator);
		pageIndicator.setCurrentPage(0);
		// Two ARGB colours: white at half alpha and fully opaque white.
		pageIndicator.setPaintColor(0x80ffffff, 0xffffffff);
		pageIndicator.setRadius(6);
		bannerViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position){
				pageIndicator.setCurrentPage(position);
			}
		});

		// Adds the banner view as a list header before setAdapter, because older platform versions
		// accept header views only before an adapter is set.
		listView.addHeaderView(bannersView);
		listView.setAdapter(homeAdapter);

		// First load with currentPage 0, together with the banners, before the user pulls.
		loadList();
		loadBanners();

	}



	private void updatePagerIndicator(){
		// The indicator is hidden for zero or one banner; with 3 banners it shows and gets a page
		// count of 3.
		pageIndicator.setVisibility(productBanner.size() > 1 ? View.VISIBLE : View.GONE);
		pageIndicator.setPageCount(productBanner.size());
	}

	@Override
	protected int getMainLayoutId(){
		return R.layout.index_fragment_home;
	}

	private void loadList() {
		String url = ProductList.Input.getUrlWithParam(currentPage);

		API.post(getActivity(), url,
			ProductList.class, new API.SuccessListener<ProductList>() {
				@Override
				public void onResponse(ProductList response) {
					// Page 0 replaces the list. A later page gets the held items put in front of
					// its own, so 20 held items plus 20 new ones give 40, and the response's
					// nextPage is kept.
					if(currentPage == 0){
						productList = response;
					}else {
							// keep the already loaded items ahead of the new page
							response.results.addAll(0, productList.results);
							productList = response;
					}

					homeAdapter.updateItems(productList.results);
					// After the merge, response.results holds the whole list, so the first flag is
					// true only when nothing at all is loaded.
					listPullView.refresh(response.results.size() == 0, false, productList.nextPage);

				}
			}, new API.ErrorListener() {
				@Override
				public void onErrorResponse(APIError e) {
					// On failure both flags are true only when nothing has been loaded yet, and
					// loaded items stay shown. The next load-more asks for the failed page again.
					if (currentPage > 0) {
						currentPage--;
					}
					// Reports from the merged list, so a failed later page leaves the earlier
					// pages and their nextPage in place.
					listPullView.refresh(productList.results.size() == 0, productList.results.size() == 0 , productList.nextPage);

				}
			});
	}

	private void loadBanners() {
		// A successful response replaces the whole banner set and updates the indicator before the
		// pager adapter. Errors are ignored, so earlier banners stay.
		String url = ProductBanner.Input.getUrlWithParam();

		API.post(getActivity(), url,
			ProductBanner.class, new API.SuccessListener<ProductBanner>() {
				@Override
				public void onResponse(ProductBanner response) {
					productBanner = response;
					updatePagerIndicator();
					bannerAdapter.update(productBanner);
				}
			}, new API.ErrorListener() {
				@Override
				public void onErrorResponse(APIError e) {

				}
			});
	}
}
