/*
 * Shows a paged, pull-to-refresh list of gifts fetched from a remote endpoint, with a claim button
 * on each row. onCreateView wires the pull and last-item listeners to loadGiftData and starts the
 * first load when the list is empty. loadGiftData posts pageIndex and pageSize, parses the reply
 * into giftInfos and notifies the adapter. pageIndex and isScrollLoad are state shared by both
 * listeners and the reply callbacks: a pull resets both and replaces the list, while a scroll load
 * appends to it.
 */
package com.fenletro.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenletro.sdk.activity.GiftDetailActivity;
import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.domain.GiftInfo;
import com.fenletro.sdk.pulltorefresh.PullToRefreshBase;
import com.fenletro.sdk.pulltorefresh.PullToRefreshListView;
import com.fenletro.sdk.util.FileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftFragment extends BaseFragment {

	/**
	 * Gift list data
	 */
	ArrayList<GiftInfo> giftInfos;
	private PullToRefreshListView mPullRefreshListView;
	private int pageIndex = 1;// page number
	/**
	 * Sent with every request; a short page does not end paging, only an empty giftList array
	 * stops scroll loads.
	 */
	private int pageSize = 20;
	private Adapter adapter;
	private ProgressBar loadingView;
	// whether reaching the last item loads the next page
	private boolean isScrollLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		giftInfos = new ArrayList<GiftInfo>();
		pageIndex = 1;
	}

	/**
	 * isPull true makes a successful reply replace the list and end the refresh header, while
	 * false appends to the list. For example, the first load sends pageIndex 1 and leaves it at 2,
	 * so the next scroll load asks for page 2.
	 */
	public void loadGiftData(final boolean isPull) {
		if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageIndex", String.valueOf(pageIndex));
		params.addBodyParameter("pageSize", String.valueOf(pageSize));
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.gameportal.example/homejson/Client/getGiftList.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (loadingView != null) loadingView.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					boolean success = json.getBoolean("success");
					if (!success) {
						// A false "success" stops scroll paging until a pull refresh sets
						// isScrollLoad back to true.
						isScrollLoad = false;
						if (isPull) mPullRefreshListView.onRefreshComplete();
						return;
					}
					// The list is cleared only after the success check, so a refused refresh keeps
					// the old rows on screen.
					if (isPull) {
						giftInfos.clear();
					}
					// An empty array marks the end of the list: scroll paging stops until the next
					// pull refresh.
					JSONArray jsonArray = json.getJSONArray("giftList");
					if (jsonArray == null || jsonArray.length() == 0) {
						isScrollLoad = false;
						if (adapter != null) adapter.notifyDataSetChanged();
						if (isPull) mPullRefreshListView.onRefreshComplete();
						return;
					}

					// Each entry is a positional array of name, type, time and picture path; the
					// time's "T" separator is replaced with a space for display.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONArray jsonArrayIn = jsonArray.getJSONArray(i);
						GiftInfo giftInfo = new GiftInfo();
						giftInfo.giftName = jsonArrayIn.getString(0);
						giftInfo.giftType = jsonArrayIn.getString(1);
						giftInfo.giftTime = jsonArrayIn.getString(2).replace("T", " ");
						giftInfo.giftPic = jsonArrayIn.getString(3);
						giftInfos.add(giftInfo);
					}
					if (adapter != null) adapter.notifyDataSetChanged();

					if (isPull) {
						// Only pull loads end the refresh header, held for one second after the
						// data arrives; a reply without items ends it at once.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mPullRefreshListView.onRefreshComplete();
							}
						}, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (adapter != null) adapter.notifyDataSetChanged();
					if (isPull) mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (loadingView != null) loadingView.setVisibility(View.GONE);
				showToast("连接网络失败,请检查您的网络连接");
				// the failed page is asked for again by the next call
				pageIndex--;
				if (isPull) mPullRefreshListView.onRefreshComplete();
			}
		});
		// The page advances as soon as the request is queued, before any reply; a network failure
		// steps it back.
		pageIndex++;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout and view ids are looked up by name at runtime through FileUtil rather than
		// through generated R constants.
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_giftlist_layout"), null);
		mPullRefreshListView = (PullToRefreshListView) viewGroup.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_gift_list"));
		loadingView = (ProgressBar) viewGroup.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "loading"));
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// pull down to refresh
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Locking on the fragment keeps the reset of pageIndex and isScrollLoad together
				// with its load, against a concurrent last-item load; the reply callbacks change
				// these fields outside the lock.
				synchronized (GiftFragment.this) {
					pageIndex = 1;
					isScrollLoad = true;
					loadGiftData(true);
				}
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				synchronized (GiftFragment.this) {
					// While isScrollLoad is true, every last-item event sends a request for the
					// current pageIndex.
					if (isScrollLoad) {
						loadGiftData(false);
					}
				}
			}
		});

		ListView listView = mPullRefreshListView.getRefreshableView();
		adapter = new Adapter();
		listView.setAdapter(adapter);
		// The first load runs only when there is no data, so a view rebuilt for a fragment that
		// kept its list shows the old rows without refetching.
		if (giftInfos == null || giftInfos.size() == 0) loadGiftData(false);

		return viewGroup;
	}

	public class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return giftInfos == null ? 0 : giftInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from giftInfos in getView, so getItem and getItemId are not
			// used for lookup.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// position is within giftInfos because the adapter is notified after each change to
			// the list.
			final GiftInfo giftInfo = giftInfos.get(position);
			ViewHolder holder = null;
			// A recycled row reuses the holder stored in its tag, so the findViewById lookups run
			// once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), FileUtil.getResIdFromFileName(getActivity(), "layout", "lewan_gift_list_item"), null);
				holder.giftImg = (ImageView) convertView.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_gift_img"));
				holder.giftTitle = (TextView) convertView.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_gift_title"));
				holder.giftTime = (TextView) convertView.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_gift_time"));
				holder.getBtn = (Button) convertView.findViewById(FileUtil.getResIdFromFileName(getActivity(), "id", "lewan_gift_getbtn"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// giftPic holds a path, and it is appended to the site root to form the image address.
			bitmapUtils.display(holder.giftImg, "http://www.gameportal.example" + giftInfo.giftPic);
			holder.giftTitle.setText(giftInfo.giftName);
			holder.giftTime.setText(giftInfo.giftTime);

			// A new listener is set on every bind, so a recycled button claims this row's gift
			// rather than the row it showed before.
			holder.getBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty Global.userName means no user is signed in; otherwise the detail
					// screen receives giftType as "id" and giftName as "gameName".
					if (TextUtils.isEmpty(Global.userName)) {
						showToast("亲, 您还没有登录");
					} else {
						Intent intent = new Intent(getActivity(), GiftDetailActivity.class);
						intent.putExtra("id", giftInfo.giftType);
						intent.putExtra("gameName", giftInfo.giftName);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
					}
				}
			});
			return convertView;
		}

	}

	public static class ViewHolder {
		ImageView giftImg; // game icon
		TextView giftTitle; // game name
		TextView giftTime; // gift time
		Button getBtn; // claim button
	}
}
