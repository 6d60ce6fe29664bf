/*
 * Shows store categories in an expandable list, with an optional header banner, a loading spinner
 * and an error screen. onCreateView registers a broadcast receiver and a reply Messenger, then
 * asks the hosting ServiceToolbarActivity for data by integer request codes. Each reply comes back
 * on MessageHandler, which routes the code to one result method. Those methods share the fields
 * categories, banner, hasMorePages, isLoadingMore and responseReceived to choose between showing
 * the list, showing the banner, asking for another page, or showing the error screen. Scrolling
 * near the end asks for more pages, and taps on groups, children or the banner open category,
 * product or web screens.
 */
package com.normevo.store823.cart;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;
import com.normevo.store823.activities.MainActivityContainer;
import com.normevo.store823.activities.ProductActivity;
import com.normevo.store823.activities.ProductDetailsActivity;
import com.normevo.store823.activities.ServiceToolbarActivity;
import com.normevo.store823.adapters.CategoryListAdapter;
import com.normevo.store823.cache.AppConfigManager;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.model.Banner;
import privaza.android.baselib.model.Category;
import privaza.android.baselib.model.ProductImage;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;

public class CategoriesFragment extends privaza.android.baselib.BaseFragment {

	/**
	 * Created lazily by populateList. onCreateView resets it to null so that each new view's
	 * listView gets its own adapter through setAdapter rather than a notify on an adapter bound to
	 * an old list.
	 */
	CategoryListAdapter adapter = null;
	ExpandableListView listView = null;
	private CategoryReceiver categoryReceiver;
	private ImageView bannerImage;
	private ProgressBar loadingProgress;
	private RelativeLayout bannerDivider;
	private CartManager dataManager;
	/**
	 * Read from CartManager in onCreateView and refreshCategories. populateList hands this
	 * reference to the adapter only when it creates the adapter.
	 */
	private ArrayList<Category> categories;
	private View errorLayout;
	private Button retryButton;

	private AppConfigManager appHelper;
	/**
	 * Set only by onPaginationResult from the code 34 reply. It stays false until that reply
	 * succeeds, so no next-page request fires before then.
	 */
	private boolean hasMorePages;
	private TextView errorText;
	private View loadMoreFooter;
	private ProgressBar loadMoreProgress;
	/**
	 * Blocks onScroll from sending a second next-page request while one is pending. It is set when
	 * requests go out and cleared only in onMoreResult and onMoreFailed.
	 */
	private boolean isLoadingMore;
	/**
	 * Becomes true on the first code 4 reply. refreshCategories asks for a next page only after
	 * that.
	 */
	private boolean responseReceived = false;
	/**
	 * Null until onBannersResult gets a successful reply. It is read by every show/hide banner
	 * decision and by updateErrorView.
	 */
	private Banner banner;
	/**
	 * Sent with every request so the host activity can reply to this fragment's MessageHandler.
	 */
	private Messenger replyMessenger;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.unregisterReceiver(categoryReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The receiver is registered here and unregistered in onDestroyView(); those two calls must stay
		// paired.
		categoryReceiver = new CategoryReceiver();
		context.registerReceiver(categoryReceiver, new IntentFilter("category_broadcast"));
		// Handler() binds to the looper of the thread running onCreateView, the main thread, so
		// every reply is handled where touching views is allowed.
		replyMessenger = new Messenger(new MessageHandler());
		getArguments();
		View layout = inflater.inflate(R.layout.categories_page, null);
		listView = (ExpandableListView) layout.findViewById(R.id.explist_itemCategories);
		loadingProgress = (ProgressBar) layout.findViewById(R.id.category_progressBar);
		// The header and footer are added before populateList calls setAdapter, because older
		// ListView versions require that order.
		View header = inflater.inflate(R.layout.categories_page_list_header, null);
		bannerDivider = (RelativeLayout) header.findViewById(R.id.categoriesPage_header_divider_RelativeLayout);
		listView.addHeaderView(header);
		dataManager = CartManager.getInstance(context);
		// The lookup goes through listView, not the header itself. It finds the banner image only
		// because the header was added on the line above, since ListView searches its header
		// views.
		bannerImage = (ImageView) listView.findViewById(R.id.categoriesPage_header_image);
		appHelper = AppConfigManager.getInstance(context);
		errorLayout = layout.findViewById(R.id.error_CategoriesPage);
		retryButton = (Button) layout.findViewById(R.id.error_screen_retry_btn);
		errorText = (TextView) layout.findViewById(R.id.error_screen_description);
		// showing loading footer
		loadMoreFooter = inflater.inflate(R.layout.load_more_footer, null);
		listView.addFooterView(loadMoreFooter);
		loadMoreProgress = (ProgressBar) loadMoreFooter.findViewById(R.id.load_more_progressBar);

		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCategories();
			}
		});

		// The reply to code 34 is what sets hasMorePages, which later paging decisions depend on.
		Bundle bundle = new Bundle();
		bundle.putString("TAG", getResources().getString(R.string.category));
		requestData(34, bundle);
		adapter = null;

		// Cached categories are shown at once with no request. Only an empty or null cache
		// triggers loadCategories.
		categories = dataManager.getCategories();
		if (categories != null && categories.size() != 0) {
			refreshCategories();
		} else {
			loadCategories();
		}
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Does nothing once the fragment is detached. The cast requires the host to be a
	 * ServiceToolbarActivity, otherwise it throws ClassCastException.
	 */
	public void requestData(int what, Bundle bundle) {
		if (getActivity() != null) {
			((ServiceToolbarActivity) getActivity()).sendMessage(what, bundle, replyMessenger);
		}
	}

	/**
	 * A failed reply leaves hasMorePages at its previous value. The isAdded check matters because
	 * getString throws once the fragment is detached.
	 */
	private void onPaginationResult(Message message) {
		try {
			if (isAdded()) {
				Bundle bundle = message.getData();
				if (bundle.getBoolean("REQUEST_STATUS")) {
					hasMorePages = bundle.getBoolean(getString(R.string.is_pagination));
				}
			}
		} catch (Exception e) {
			new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
					this.getClass().getSimpleName()).execute();
		}
	}

	private void onCategoriesResult(Message message) {
		try {
			if (isAdded()) {
				// Set before anything else so that refreshCategories, called just below on
				// success, may ask for a next page.
				responseReceived = true;
				loadingProgress.setVisibility(View.GONE);
				Bundle bundle = message.getData();
				boolean status = bundle.getBoolean("REQUEST_STATUS");
				// The banner decision is repeated here because the code 4 and code 19 replies may
				// arrive in either order.
				if (banner != null && banner.getImage() != null) {
					showHeaderBanner();
				} else {
					hideHeaderBanner();
				}
				if (status) {
					refreshCategories();
				} else {
					// On failure, a further page is tried when one exists. Otherwise the error
					// view decides from the banner and categories that are already known.
					if (hasMorePages) {
						if (connectionDetector.isConnected()) {
							// fetching more data from next page
							requestData(39, null);
						} else {
							showMessage(getResources().getString(R.string.check_internet));
						}
					} else {
						updateErrorView();
					}
				}
			}
		} catch (Exception e) {
			new ErrorReportTask(context, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
					this.getClass().getSimpleName()).execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only clears the shared static flag, with the same effect as assigning false
		// unconditionally.
		if (MainMenuTypeThree.hasMenuPosition) {
			MainMenuTypeThree.hasMenuPosition = false;
		}

	}

	private void onBannersResult(Message message) {
		try {
			if (isAdded()) {
				Bundle bundle = message.getData();
				boolean status = bundle.getBoolean("REQUEST_STATUS");
				if (status) {
					// The banner is stored even when it has no image. The header is shown only
					// when the image is present.
					banner = (Banner) bundle.getSerializable(getString(R.string.get_banners));
					if (banner != null && banner.getImage() != null) {
						showHeaderBanner();
					} else {
						hideHeaderBanner();
					}
				} else {
					hideHeaderBanner();
				}
			}
		} catch (Exception e) {
			new ErrorReportTask(context, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
					this.getClass().getSimpleName()).execute();
		}
	}

	/**
	 * If more categories in the server,it will load the categories
	 */
	private void onMoreResult(Message message) {
		if (isAdded()) {
			Bundle bundle = message.getData();
			boolean status = bundle.getBoolean("REQUEST_STATUS");
			if (status) {
				bundle.getInt("collection_size");
				// Clearing the guard and both spinners before populateList lets the next scroll
				// near the end send another request.
				isLoadingMore = false;
				loadingProgress.setVisibility(View.GONE);
				loadMoreProgress.setVisibility(View.GONE);
				populateList();
			} else {
				// A failed next-page reply for the first request code keeps isLoadingMore set only
				// while request 40 is tried here, so scrolling cannot fire another request meanwhile.
				isLoadingMore = false;
				loadingProgress.setVisibility(View.GONE);
				loadMoreProgress.setVisibility(View.GONE);
				// Runs only on a failed reply, and only when the pagination reply said more pages
				// exist.
				if (hasMorePages) {
					if (connectionDetector.isConnected()) {
						isLoadingMore = true;
						loadingProgress.setVisibility(View.VISIBLE);
						// fetching more data from next page
						requestData(40, null);
					} else {
						showMessage(getResources().getString(R.string.check_internet));
					}
				}
			}
		}
	}

	/**
	 * Handles the result of the second next-page request and refreshes the list
	 */
	private void onMoreFailed(Message message) {
		if (isAdded()) {
			Bundle bundle = message.getData();
			boolean status = bundle.getBoolean("REQUEST_STATUS");
			loadingProgress.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.GONE);
			if (status) {
				bundle.getInt("collection_size");
			}
			// The guard is cleared whatever the status, so scrolling can send requests again.
			// updateErrorView runs before populateList so the error screen reflects the current
			// banner and categories.
			isLoadingMore = false;
			updateErrorView();
			populateList();
		}

	}

	/**
	 * load categories when user come to this try again or click retry again
	 */
	private void loadCategories() {
		// Codes 4 and 19 go out together and their replies may come back in either order.
		// isLoadingMore is set after the sends, which is safe because replies are handled on this
		// same thread. Offline, updateErrorView shows the connectivity text when there is no
		// banner and no category.
		if (connectionDetector.isConnected()) {
			loadingProgress.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			requestData(4, null);
			requestData(19, null);
			isLoadingMore = true;
		} else {
			loadingProgress.setVisibility(View.GONE);
			updateErrorView();
		}
	}

	/**
	 * Re-reads the cache. When it is empty and online, a next page is requested only after the
	 * first code 4 reply and when more pages exist. Otherwise the error view is shown. When
	 * offline, only a message is shown, since the spinner was already hidden above.
	 */
	private void refreshCategories() {
		categories = dataManager.getCategories();
		loadingProgress.setVisibility(View.GONE);
		if (categories == null || categories.size() == 0) {
			if (connectionDetector.isConnected()) {
				loadingProgress.setVisibility(View.VISIBLE);
				if (hasMorePages && responseReceived) {
					// fetching more data from next page
					requestData(39, null);
				} else {
					loadingProgress.setVisibility(View.GONE);
					updateErrorView();
				}
			} else {
				showMessage(getResources().getString(R.string.check_internet));
			}
		} else {
			if (banner != null && banner.getImage() != null) {
				showHeaderBanner();
			} else {
				hideHeaderBanner();
			}
			// With categories present, the banner state is refreshed before the list, so the
			// header is correct when the adapter is first set.
			loadingProgress.setVisibility(View.GONE);
			populateList();
		}

	}

	/**
	 * The error view is updated only when the list is non-empty, which hides the error layout and
	 * shows the list. All three listeners are set again on each call, replacing the earlier ones.
	 */
	private void populateList() {
		if (categories.size() > 0) {
			updateErrorView();
		}
		if (adapter == null) {
			adapter = new CategoryListAdapter(getActivity(), categories);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				CartManager manager = CartManager.getInstance(context);
				if (manager.isPagingEnabled()) {
					// onScroll fires often, including on layout. With 20 categories, first visible
					// row 10 and 8 rows visible, 10+8+3=21 is at least 20, so a page is requested.
					// With first visible row 5 the sum is 16 and nothing is sent.
					if (hasMorePages && (firstVisibleItem + visibleItemCount + 3 >= categories.size())) {
						try {
							// Code 39 is tried until the category list is complete, then code 40
							// until the smart collection list is complete. isLoadingMore blocks
							// both while either is pending.
							if (!isLoadingMore && !manager.isCategoryListComplete()) {
								// fetching more data from next page
								if (connectionDetector.isConnected()) {
									isLoadingMore = true;
									loadMoreProgress.setVisibility(View.VISIBLE);
									requestData(39, null);

								} else {
									showMessage(getResources().getString(R.string.check_internet));
								}
							} else if (!isLoadingMore && !manager.isSmartCollectionListComplete()) {
								// fetching more data from next page
								if (connectionDetector.isConnected()) {
									isLoadingMore = true;
									loadMoreProgress.setVisibility(View.VISIBLE);
									requestData(40, null);

								} else {
									showMessage(getResources().getString(R.string.check_internet));
								}
							}
						} catch (Exception e) {
							new ErrorReportTask(context, e, getResources().getString(R.string.app_id),
									getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
						}
					}
				}
			}
		});
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// A group that has subcategories toggles between expanded and collapsed and returns
			// true to consume the tap, logging analytics only when it expands. A leaf group is
			// dispatched on its type, compared without case to string resources, and returns
			// false.
			public boolean onGroupClick(ExpandableListView adapter, View v, int groupPosition, long id) {
				try {
					Category info = categories.get(groupPosition);
					if (info != null) {
						if (info.getSubCategories() != null && info.getSubCategories().size() > 0) {
							if (adapter.isGroupExpanded(groupPosition)) {
								adapter.collapseGroup(groupPosition);

							} else {
								adapter.expandGroup(groupPosition);
								try {
									analytics.trackEvent(getString(R.string.category_productlist),
											getString(R.string.action_category_click), info.getId(), 1L);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							return true;
						} else {
							if (info.getType().equalsIgnoreCase(getString(R.string.category))) {
								try {
									analytics.trackEvent(getString(R.string.category_productlist),
											getString(R.string.action_category_click), info.getId(), 1L);
								} catch (Exception e) {
									e.printStackTrace();
								}
								Intent i = new Intent(context, ProductActivity.class);
								i.putExtra("ID", info.getId());
								i.putExtra(getString(R.string.title), info.getTitle());
								// Clears the link on the very Category object held in categories
								// before it is put in the Intent.
								info.setLink("");
								i.putExtra(getString(R.string.categorymodel), info);
								context.startActivity(i);
								getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
							} else if (info.getType().equalsIgnoreCase(getString(R.string.product))) {
								try {
									Intent i = new Intent(context, ProductDetailsActivity.class);
									i.putExtra("TAG", appHelper.toLayoutInfo(info));
									i.putExtra("ID", 0);
									startActivity(i);
								} catch (Exception e1) {
									new ErrorReportTask(context, e1, getResources().getString(R.string.app_id),
											getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
								}
							} else if (info.getType().equalsIgnoreCase(getString(R.string.webview))) {
								try {
									// Requires a non-empty link that is not the literal text
									// "null". Otherwise the tap does nothing.
									if (TextUtils.isEmpty(info.getLink()) == false && !info.getLink().equalsIgnoreCase("null")) {
										// Builds the feature_details JSON passed as a string
										// extra, with feature_name, container_id "4", app_details
										// and elements_json.webview_url. An empty title is sent as
										// a single space.
										JSONObject j = new JSONObject();
										if (!TextUtils.isEmpty(info.getTitle())) {
											j.put("feature_name", info.getTitle());
										} else {
											j.put("feature_name", " ");
										}

										j.put("container_id", "4");
										j.put("app_details", appHelper.buildAppInfoJson());
										JSONObject elements = new JSONObject();
										elements.put("webview_url", info.getLink());
										j.put("elements_json", elements);

										Intent i = new Intent(context, MainActivityContainer.class);
										i.putExtra("feature_details", j.toString());
										startActivity(i);

									}

								} catch (Exception e1) {
									new ErrorReportTask(getActivity(), e1, getResources().getString(R.string.app_id),
											getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
								}

							}

						}
					}
				} catch (Exception e) {
					new ErrorReportTask(context, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
							this.getClass().getSimpleName()).execute();
				}
				return false;
			};
		});

		// The child is found by indexing the group's subcategories. The analytics label joins
		// parent id and id, so parent 12 and child 7 give "cId_12_sId_7".
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView adapter, View v, int groupPosition, int childPosition,
					long id) {
				try {
					if (categories.get(groupPosition).getSubCategories() != null
							&& categories.get(groupPosition).getSubCategories().size() > 0) {
						Category info = categories.get(groupPosition).getSubCategories().get(childPosition);
						if (info != null) {
							if (info.getType().equalsIgnoreCase(getString(R.string.category))) {
								try {
									analytics.trackEvent(getString(R.string.category_productlist),
											getString(R.string.action_subcategory_click), "cId_" + info.getParentId() + "_sId_"
													+ info.getId(), 1L);
								} catch (Exception e) {
									e.printStackTrace();
								}
								Intent i = new Intent(context, ProductActivity.class);
								i.putExtra("ID", info.getId());
								i.putExtra(getString(R.string.title), info.getTitle());
								info.setLink("");
								i.putExtra(getString(R.string.categorymodel), info);
								context.startActivity(i);
								getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
							} else if (info.getType().equalsIgnoreCase(getString(R.string.product))) {
								try {
									Intent i = new Intent(context, ProductDetailsActivity.class);
									i.putExtra("TAG", appHelper.toLayoutInfo(info));
									i.putExtra("ID", 0);
									startActivity(i);
								} catch (Exception e1) {
									new ErrorReportTask(context, e1, getResources().getString(R.string.app_id),
											getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();

								}
							} else if (info.getType().equalsIgnoreCase(getString(R.string.webview))) {
								try {
									if (TextUtils.isEmpty(info.getLink()) == false && !info.getLink().equalsIgnoreCase("null")) {
										JSONObject j = new JSONObject();
										if (!TextUtils.isEmpty(info.getTitle())) {
											j.put("feature_name", info.getTitle());
										} else {
											j.put("feature_name", " ");
										}

										j.put("container_id", "4");
										j.put("app_details", appHelper.buildAppInfoJson());
										JSONObject elements = new JSONObject();
										elements.put("webview_url", info.getLink());
										j.put("elements_json", elements);

										Intent i = new Intent(context, MainActivityContainer.class);
										i.putExtra("feature_details", j.toString());
										startActivity(i);

									}
								} catch (Exception e1) {
									new ErrorReportTask(getActivity(), e1, getResources().getString(R.string.app_id),
											getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
								}
							}
						}
					}
				} catch (Exception e) {
					new ErrorReportTask(context, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
							this.getClass().getSimpleName()).execute();
				}
				return false;
			}
		});
	}

	/**
	 * Callers only reach this with a non-null banner. The click listener reads the banner field at
	 * tap time, so a later banner reply changes where the tap leads.
	 */
	private void showHeaderBanner() {
		ProductImage productImage = banner.getImage();
		if (productImage != null) {
			bannerImage.setVisibility(View.VISIBLE);
			bannerDivider.setVisibility(View.VISIBLE);
			bannerImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (banner.getType().equalsIgnoreCase(getString(R.string.category))) {
							Category categoryModel = banner.getCategory();
							Intent intent = new Intent(v.getContext(), ProductActivity.class);
							intent.putExtra("ID", banner.getId());
							intent.putExtra(getString(R.string.title), banner.getTitle());
							if (categoryModel != null) {
								intent.putExtra(getString(R.string.categorymodel), categoryModel);
							}
							startActivity(intent);

						} else if (banner.getType().equalsIgnoreCase(getString(R.string.product))) {
							try {
								Intent i = new Intent(context, ProductDetailsActivity.class);
								i.putExtra("TAG", appHelper.toLayoutInfo(banner));
								i.putExtra("ID", 0);
								startActivity(i);
							} catch (Exception e1) {
								new ErrorReportTask(context, e1, getResources().getString(R.string.app_id),
										getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
							}
						} else if (banner.getType().equalsIgnoreCase(getString(R.string.webview))) {
							// Unlike the list taps, only an empty link is rejected here, and the
							// title is put in unchanged.
							try {
								if (TextUtils.isEmpty(banner.getLink()) == false) {
									JSONObject j = new JSONObject();
									j.put("feature_name", banner.getTitle());
									j.put("container_id", "4");
									j.put("app_details", appHelper.buildAppInfoJson());
									JSONObject elements = new JSONObject();
									elements.put("webview_url", banner.getLink());
									j.put("elements_json", elements);

									Intent i = new Intent(context, MainActivityContainer.class);
									i.putExtra("feature_details", j.toString());
									startActivity(i);
								}
							} catch (Exception e1) {
								new ErrorReportTask(getActivity(), e1, getResources().getString(R.string.app_id),
										getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
							}
						}

					} catch (Exception e) {
						new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
								this.getClass().getSimpleName()).execute();
					}
				}
			});
			// Picasso loads the image asynchronously. A load error hides the header and divider
			// again.
			Picasso.with(getActivity()).load(productImage.getUrl()).into(bannerImage, new com.squareup.picasso.Callback() {
				@Override
				public void onError() {
					hideHeaderBanner();
				}

				@Override
				public void onSuccess() {
					bannerImage.setVisibility(View.VISIBLE);
				}
			});
		} else {
			hideHeaderBanner();
		}

	}

	/**
	 * Hides both the image and its divider so the header leaves no empty band.
	 */
	private void hideHeaderBanner() {
		bannerDivider.setVisibility(View.GONE);
		bannerImage.setVisibility(View.GONE);
	}

	/**
	 * Shows the error screen when there is neither a banner nor any category,
	 * otherwise shows the list
	 */
	private void updateErrorView() {
		if (isAdded()) {
			// The error screen appears only when there is no banner image and no category at all.
			// Its text depends on whether the device is online.
			if ((banner == null || banner.getImage() == null) && (categories == null || !(categories.size() > 0))) {
				if (!connectionDetector.isConnected()) {
					errorText.setText(getResources().getString(R.string.check_internet));
				} else {
					errorText.setText(getResources().getString(R.string.error_msg));
				}
				errorLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.GONE);
			} else {
				errorLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			// Each reply code goes to one result method, and codes not listed are ignored.
			switch (message.what) {
			case 4:
				onCategoriesResult(message);
				break;
			case 19:
				onBannersResult(message);
				break;
			case 34:
				onPaginationResult(message);
				break;
			case 39:
				onMoreResult(message);
				break;
			case 40:
				onMoreFailed(message);
				break;
			}
		}
	}

	public class CategoryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type extra makes equalsIgnoreCase throw inside the try, and the exception
			// is reported.
			String type = intent.getStringExtra("type");
			try {
				if (type.equalsIgnoreCase(getString(R.string.category))) {
					populateList();
				} else if (type.equalsIgnoreCase(getString(R.string.custom_collection))) {
					// A missing size extra reads as 0. The list is repopulated only when size
					// equals 50.
					int size = intent.getIntExtra("size", 0);
					if (size == 50) {
						populateList();
					}
				} else if (type.equalsIgnoreCase(getString(R.string.smart_collection))) {
					populateList();
				}
			} catch (Exception e) {
				new ErrorReportTask(CategoriesFragment.this.context, e, getResources().getString(R.string.app_id),
						getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
			}
		}

	}
}
