/*
 * Lets the user pick a start station, an end station and a date, then opens a bus list for that
 * choice. The constructor inflates the layout, wires the click handlers and the date dialog in
 * initViews, and builds the shared request callback in initData. setType then chooses the trip
 * type and loads the station list, which the callback copies into listBusStation for the pop-up
 * picker. Picks store ids in busStartId and busEndId, which the search button hands on with
 * busType and checkDate to a new BusListFragment. Type 1 entries hold a whole route as
 * "start--end" text with one id; type 2 entries are single stations.
 */
package com.jalvero.mobileapproval.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Request;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.fragment.BusListFragment;
import com.jalvero.mobileapproval.http.BusStationProtocol;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.model.BusReservationModel;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.LoadingD;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsDate;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class BusReservationView extends LinearLayout implements
		GTConstants, OnDismissCallback, View.OnClickListener {

	private MainActivity mActivity;

	private TextView tv_bus_start, tv_bus_end, tv_bus_date;
	private Button btn_search;
	private ImageView iv_calander, iv_direction;

	private BusStationProtocol proStation;

	private IResponseCallback<DataSourceModel<List<BusReservationModel>>> cbStation;

	/**
	 * busType starts at 2, so until setType is called the pickers behave as single-station
	 * pickers.
	 */
	private int busType = 2, pageIndex = 1, pageSize = 50;
	/**
	 * isBusy keeps the loading dialog from being shown a second time when a request starts while
	 * another is running; success and failure both clear it.
	 */
	private boolean isBusy = false, isRefresh = false;
	private List<BusReservationModel> listData = new ArrayList<BusReservationModel>();
	private String key = "";
	private UtilsSP spUtils;
	/**
	 * Filled only by a successful response; both pickers show this list, so it stays empty until
	 * one arrives.
	 */
	private List<BusReservationModel> listBusStation = new ArrayList<BusReservationModel>();
	private PWBusStation pwBusStation;
	/**
	 * Empty ids mean nothing has been picked yet, which the search button rejects; checkDate
	 * always holds a yyyy-MM-dd string.
	 */
	private String checkDate = "", busStartId = "", busEndId = "",
			busDirection = "0";
	private DatePickerDialog datePickerDialog;
	private TextView mTvMorePrompt;
	private AnimationSet animToRight;
	private AnimationSet animToLeft;

	public BusReservationView(Context context) {
		super(context);
		// The cast requires the context to be a MainActivity; any other context throws
		// ClassCastException here.
		mActivity = (MainActivity) context;
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.view_bus_reservation, this);
		spUtils = new UtilsSP(context);
		initViews(v);
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v == tv_bus_date || v == iv_calander) {
			datePickerDialog.show();
		} else if (v == tv_bus_start) {
			// The pop-up's success callback is replaced on every tap, so one shared pop-up writes
			// to the start side here and to the end side in the next branch.
			pwBusStation
					.setSuccessClick(new PWBusStation.OnSuccess() {

						@Override
						public void onClick(BusReservationModel model) {
							busStartId = model.getId();
							if (busType == 1) {
								// For type 1 one route pick fills both fields and sets both ids,
								// overwriting the busStartId assigned just above.
								initCheckBus(model);
							} else if (busType == 2) {
								tv_bus_start.setText("" + model.getText());
							}
						}
					});
			pwBusStation.showPopAwindow(listBusStation);
		} else if (v == tv_bus_end) {
			pwBusStation
					.setSuccessClick(new PWBusStation.OnSuccess() {

						@Override
						public void onClick(BusReservationModel model) {
							busEndId = model.getId();
							if (busType == 1) {
								initCheckBus(model);
							} else if (busType == 2) {
								tv_bus_end.setText("" + model.getText());
							}
						}
					});
			pwBusStation.showPopAwindow(listBusStation);
		} else if (v == btn_search) {
			// Only the ids are checked; the date always has a value because initViews sets it to
			// today.
			if (TextUtils.isEmpty(busStartId)
					|| TextUtils.isEmpty(busEndId)) {
				ToastCustom.show(mActivity, mActivity.getString(R.string.bus_station_check_prompt));
				return;
			}
			BusListFragment busListFragment = new BusListFragment();
			busListFragment.setData(busType, busStartId, busEndId, checkDate);
			mActivity.changeFragment(busListFragment);
		} else if (v == iv_direction) {
			// The shown texts are captured at tap time so the listener can swap them after the
			// slide.
			final String startText = tv_bus_start.getText().toString();
			final String endText = tv_bus_end.getText().toString();
			if (TextUtils.isEmpty(startText) || TextUtils.isEmpty(endText))
				return;
			tv_bus_start.startAnimation(animToRight);
			tv_bus_end.startAnimation(animToLeft);
			// Texts and ids change only when animToRight ends, so the fields keep their old values
			// while they move.
			animToRight.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tv_bus_start.setText(endText);
					tv_bus_end.setText(startText);
					String middleVariableId = busStartId;
					busStartId = busEndId;
					busEndId = middleVariableId;
					// For type 1 start and end ids are equal, so both are looked up again from the
					// route that runs from the new start to the new end; with no match the swapped
					// ids stay.
					if (busType == 1) {
						// Example: after swapping "A" and "B", a route whose text is "B--A"
						// supplies the id for both sides; if several match, the last one wins.
						for (int i = 0; i < listBusStation.size(); i++) {
							if (listBusStation.get(i).getText()
									.equals(endText + "--" + startText)) {
								busStartId = listBusStation.get(i).getId();
								busEndId = busStartId;
							}
						}
					}
				}
			});
		}
	}

	/**
	 * The text must contain "--", since indexOf would otherwise return -1 and substring would
	 * throw. "A--B" puts "A" in the start field and "B" in the end field, and the route's single
	 * id goes to both ids.
	 */
	public void initCheckBus(BusReservationModel model) {
		if (TextUtils.isEmpty(model.getText()))
			return;
		tv_bus_start.setText(model.getText().substring(0,
				model.getText().indexOf("--")));
		tv_bus_end.setText(model.getText().substring(
				model.getText().indexOf("--") + 2, model.getText().length()));
		busStartId = busEndId = model.getId();
	}

	/**
	 * 类型
	 *
	 * @param type
	 */
	public void setType(int type) {
		// Reloads the list for the new type; current field texts and ids are not cleared.
		isRefresh = true;
		busType = type;
		initGetData();
	}

	/**
	 * Both known types send the same request, which picks its URL from busType; any other value
	 * sends nothing.
	 */
	public void initGetData() {
		if (busType == 2) {
			getBusStation();
		} else if (busType == 1) {
			getBusStation();
		}
	}

	@Override
	public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {

	}

	private void initViews(View v) {
		animToRight = (AnimationSet) AnimationUtils.loadAnimation(mActivity,
				R.anim.move_to_right);
		animToLeft = (AnimationSet) AnimationUtils.loadAnimation(mActivity,
				R.anim.move_to_left);
		listBusStation = new ArrayList<BusReservationModel>();
		tv_bus_date = (TextView) v.findViewById(R.id.tv_bus_date);
		tv_bus_end = (TextView) v.findViewById(R.id.tv_bus_end);
		tv_bus_end.setOnClickListener(this);
		tv_bus_start = (TextView) v.findViewById(R.id.tv_bus_start);
		tv_bus_start.setOnClickListener(this);
		tv_bus_date = (TextView) v
				.findViewById(R.id.tv_bus_date);
		btn_search = (Button) v.findViewById(R.id.btn_search);
		iv_calander = (ImageView) v.findViewById(R.id.iv_calander);
		iv_direction = (ImageView) v.findViewById(R.id.iv_direction);
		iv_calander.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		tv_bus_date.setOnClickListener(this);
		iv_direction.setOnClickListener(this);
		// Today in the same yyyy-MM-dd form that onDateSet builds.
		checkDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		tv_bus_date.setText(checkDate);
		datePickerDialog = new DatePickerDialog(mActivity,
				DatePickerDialog.THEME_DEVICE_DEFAULT_DARK,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
										  int month, int dayOfMonth) {
						// DatePicker months are zero-based. Month index 8 becomes 9 and is padded
						// to "09"; day 12 stays "12".
						month = month + 1;
						checkDate = year
								+ "-"
								+ (month < 10 ? "0" + month : month)
								+ "-"
								+ (dayOfMonth < 10 ? "0" + dayOfMonth
								: dayOfMonth);
						tv_bus_date.setText(checkDate);
					}
				}, UtilsDate.getYear(), UtilsDate.getMonth(),
				UtilsDate.getDay());
		// Built once with the start field and shared by the start and end pickers.
		pwBusStation = new PWBusStation(mActivity, tv_bus_start);
	}

	public void initData() {
		proStation = new BusStationProtocol(mActivity);
		// One callback serves every station request: onStart shows the loading dialog unless a
		// request is already running, and success or failure hides it and clears isBusy.
		cbStation = new IResponseCallback<DataSourceModel<List<BusReservationModel>>>() {
			@Override
			public void onSuccess(DataSourceModel<List<BusReservationModel>> model) {
				LoadingD.hideDialog();
				isBusy = false;
				if (isRefresh) {
					isRefresh = false;
				}
				// Contents are replaced in place, so the list object the pop-up receives stays the
				// same one.
				listBusStation.clear();
				listBusStation.addAll(model.temp);
			}

			@Override
			public void onFailure(ErrorModel errorModel) {
				LoadingD.hideDialog();
				isBusy = false;
			}

			@Override
			public void onStart() {
				if (!isBusy)
					LoadingD.showDialog(mActivity);
				isBusy = true;
			}
		};
	}

	private void getBusStation() {
		// The body carries the login name, token and device id from preferences; an exception
		// while building it is swallowed, and the request goes out with whatever keys were added.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("AD", spUtils.getStringData("login_name"));
			jsonObject.put("token", spUtils.getStringData("sid"));
			jsonObject.put("DID",
					Utils.getDID(mActivity));
		} catch (Exception e) {
		}
		// Type 2 uses getBusSiteListUrl, every other type getBusDepartureListUrl.
		proStation.getData(Request.Method.POST,
				busType == 2 ? mActivity.getBusSiteListUrl() : mActivity.getBusDepartureListUrl(),
				jsonObject, cbStation);
	}

	private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			refreshData();
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// 不会自动重新
			key = newText;
			return false;
		}
	};

	/**
	 * Goes back to the first page and reloads the list the same way setType does.
	 */
	private void refreshData() {
		isRefresh = true;
		pageIndex = 1;
		initGetData();
	}
}
