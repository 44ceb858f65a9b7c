/*
 * Shows one group's tasks as a pull-to-refresh list of sub-groups, where each row is a header that
 * expands into a nested list of task rows. getData posts the user's login name, token, device ID
 * and the group ID from setData through ImportantProtocol. The callback built in initData refills
 * the shared ModelList, sorts it and refreshes ImportantListAdapter, which gives each expanded
 * header a TaskAdapter over that sub-group's tasks. setData must run before setTitle and getData,
 * and initView and initData before getData, because those calls read the fields they set. Tapping
 * a task opens its detail fragment, whose refresh callback reloads this list.
 */
package com.jalvero.mobileapproval.fragment.important;

import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.http.IResponseCallback;
import com.jalvero.mobileapproval.http.ImportantProtocol;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.jalvero.mobileapproval.model.EMTGroupList;
import com.jalvero.mobileapproval.model.ErrorModel;
import com.jalvero.mobileapproval.model.ImportantModel;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsDensity;
import com.jalvero.mobileapproval.utils.UtilsLog;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.jalvero.mobileapproval.view.ImportantView;
import com.jalvero.mobileapproval.view.ProcessViewRoundF;
import com.jalvero.mobileapproval.view.ToastCustom;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens for its own swipe-to-refresh gesture and list scrolling; the scroll callbacks do
 * nothing.
 */
public class ImportantListNewFragment extends BaseImportantFragment
	implements  SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
	
	private ListView ImportantList;
	/**
	 * The adapter holds this same list object, so the callback changes it in place with clear and
	 * addAll and never replaces it.
	 */
	private List<ImportantModel> ModelList = new ArrayList<ImportantModel>();
	private ImportantProtocol importantProtocol;
	private ImportantListAdapter adapter;
	private LinearLayout ll_null;
	private IResponseCallback<DataSourceModel<List<ImportantModel>>> callback;
	private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
	private UtilsSP spUtils;
	/**
	 * The values 8 and 10 are only defaults; initView replaces both before any task row is drawn.
	 */
	private int widthSmall = 8;
	private int radius = 10;
	private String mType = "";
	private EMTGroupList data;
	private SwipeRefreshLayout mSwipeLayout;
	private boolean isBusy = false;
	private TextView tv_nodata;
	private Drawable drawableDown,drawableRight;
	
	public ImportantView.ShowRoundView showRoundView;
    /**
     * Position of the sub-group whose task list is open when rows are built; starting at 0 opens
     * the first group.
     */
    private  int showItemIndex = 0;
	
	@Override
    protected int initLayoutResources() {
        return R.layout.fragment_important_concern_list_new;
    }

    @Override
    protected void setBack(TextView tvBack) {
       
    }

    public void setData(EMTGroupList data) {
        this.data = data;
    }

   @Override
    protected void setTitle(TextView tvTitle) {
       // Only the title view is null-checked; data must already be set or getShowName fails.
       if(tvTitle!=null){
          tvTitle.setText(data.getShowName());
       }
    }

    @Override
   protected void initView(View v) {
    		tv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.backFragment();
				}
			});
       
    		spUtils = new UtilsSP(mActivity);
    		// Both sizes come from UtilsDensity.dip2px on 80 and 40 and are passed to every task's
    		// progress ring.
    		widthSmall = UtilsDensity.dip2px(mActivity,80);
    		radius = UtilsDensity.dip2px(mActivity,40);
    		// Shared by all header rows: the down arrow marks an expanded group and the right
    		// arrow a collapsed one.
    		drawableDown = mActivity.getResources().getDrawable(R.drawable.arrow_down);
    		drawableRight = mActivity.getResources().getDrawable(R.drawable.arrow_right); 
    		ll_null = (LinearLayout) v.findViewById(R.id.ll_null);
    		ImportantList = (ListView) v.findViewById(R.id.ImportantList);
    		mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
    		// A pull-down calls onRefresh, which reruns getData.
    		mSwipeLayout.setOnRefreshListener(this);
    		mSwipeLayout.setColorSchemeResources(R.color.jalvero_title_color,
    		    R.color.jalvero_item_swipe_green_end, R.color.jalvero_item_swipe_green_end);
    		tv_nodata = (TextView) v.findViewById(R.id.tv_nodata);
    		
    		ImportantList.setOnScrollListener(this);
    		// Must follow the findViewById for ImportantList, because initAdapter attaches to that
    		// view.
    		initAdapter();
    		setRightClose(v);
    }
	
    private void setRightClose(View view) {
        ImageView imageViewClose = (ImageView) view.findViewById(R.id.iv_right);
        // The close icon starts hidden, so its finish-activity listener only fires if other code
        // makes it visible.
        imageViewClose.setVisibility(View.GONE);
        imageViewClose.setImageResource(R.drawable.img_web_close);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }
    
    private void initAdapter() {
	    // The adapter keeps the ModelList reference, so notifyDataSetChanged shows the callback's
	    // new rows without building a new adapter; the ListView holds the animation wrapper around
	    // it.
	    adapter = new ImportantListAdapter(ModelList);
	    swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
	    swingBottomInAnimationAdapter.setAbsListView(ImportantList);
	    ImportantList.setAdapter(swingBottomInAnimationAdapter);
	}
    
    @Override
    protected void initData() {
    		importantProtocol = new ImportantProtocol(mActivity);
    		
    		// One callback instance serves every getData call: onStart turns the spinner on, and
    		// both onSuccess and onFailure turn it off.
    		callback = new IResponseCallback<DataSourceModel<List<ImportantModel>>>() {
    			@Override
    			public void onSuccess(
    					DataSourceModel<List<ImportantModel>> listDataSourceModel) {
    				isBusy = false;
    				mSwipeLayout.setRefreshing(false);
    				// Each success replaces the whole list, so groups missing from a new response
    				// disappear rather than remaining from the last load.
    				ModelList.clear();
    				ModelList.addAll(listDataSourceModel.temp);
    				if(ModelList != null  && ModelList.size() != 0){
    						// Sorts by group name in descending order, e.g. "Beta" comes before
    						// "Alpha" because o2 is compared to o1.
    						Collections.sort(ModelList,new Comparator<ImportantModel>(){ 
    					            @Override 
    					           public int compare(ImportantModel o1,ImportantModel o2){ 
    					           return  o2.getGroupName().compareTo(o1.getGroupName()); 
    					           } 
    					     });
    						ll_null.setVisibility(View.GONE);
    					}else{
    						// An empty response shows the empty panel with the no-data text
    						// instead of an empty list.
    						ll_null.setVisibility(View.VISIBLE);
    						tv_nodata.setText(mActivity.getString(R.string.no_data));
    					}
    				// Notifies the inner adapter, not the animation wrapper that the ListView
    				// holds.
    				adapter.notifyDataSetChanged();
    			}
    			@Override
    			public void onFailure(ErrorModel errorModel) {
    				isBusy = false;
    				mSwipeLayout.setRefreshing(false);
    				ToastCustom.toastShow(mActivity, errorModel.getRtnMsg() + "",
    						Toast.LENGTH_SHORT);
    				// On failure the rows already loaded stay on screen; the empty panel appears
    				// only when nothing has been loaded yet, and its text is left as it was.
    				if(ModelList != null  && ModelList.size() != 0){
					
					}else{
						ll_null.setVisibility(View.VISIBLE);
					}
    			}

    			@Override
    			public void onStart() {
    				isBusy = true;
    				mSwipeLayout.setRefreshing(true);
    			}
    		};

	}
	
	@Override
	protected void getData(){
		UtilsLog.d("====","==getData=============================");
		JSONObject jsonObject = new JSONObject();
        // If building the body throws, the keys after the failing one are missing but the request
        // is still sent.
        try {
            // Login name and token come from UtilsSP under the keys "login_name" and "sid".
            jsonObject.put("AD", spUtils.getStringData("login_name"));
            jsonObject.put("token", spUtils.getStringData("sid"));
            jsonObject.put("DID", Utils.getDID(mActivity));
			jsonObject.put("groupID", data.getId());			
        } catch (Exception e) {
        }
        // Results come back through the callback from initData, so that callback must already
        // exist.
        importantProtocol.getData(Request.Method.POST, MainActivity.EMTTASKListByGroup, jsonObject,callback);
	}

	/**
	 * Holds a group row's header text and its nested task list.
	 */
	private class ViewHolder {
		private TextView ImpListBossName;
		private ListView taskList;
	}
	
    public class TaskViewHolder {  
        private LinearLayout taskItem;
		private TextView taskName;
		private TextView taskTitle;
		private TextView taskManager;
		private TextView taskRank;
		private ProcessViewRoundF roundView;
		private String taskId;
        private RelativeLayout task_run;
        private TextView task_process;
        private View task_close;
		private ImageView task_complete;
		private TextView task_percent;
		private TextView task_status;
    }  
	  
    /**
     * Binds one sub-group's tasks. A new instance is made each time a group is expanded or its row
     * is rebuilt, so the colours are read from resources again each time.
     */
    public  class TaskAdapter extends BaseAdapter{  
        public ImportantModel model;
        List<ImportantModel.ListBean> pagingList = new ArrayList<ImportantModel.ListBean>();
        int colorRun,colorDelay;
		int colorRunStart ,colorRunEnd ,colorRunDark ;
		int colorDelayStart,colorDelayEnd,colorDelayDark;
		int colorCloseStart,colorCloseEnd,colorCloseDark ;
        public TaskAdapter(ImportantModel model) {
        		this.model = model;
        		// Keeps the model's own task list; getCount calls size on it, so the model must
        		// supply a non-null list.
        		pagingList = model.getTaskList();
          		colorRun = mActivity.getResources().getColor(R.color.task_run_text);
      		colorDelay = mActivity.getResources().getColor(R.color.task_delay_text);
      		colorRunStart = mActivity.getResources().getColor(R.color.task_run_start) ;
      		colorRunEnd = mActivity.getResources().getColor(R.color.task_run_end);
      		colorRunDark = mActivity.getResources().getColor(R.color.jalvero_gray_dark);
      		colorDelayStart = mActivity.getResources().getColor(R.color.task_delay_start);
      		colorDelayEnd = mActivity.getResources().getColor(R.color.task_delay_end);
      		colorDelayDark = mActivity.getResources().getColor(R.color.jalvero_gray_dark);
      		colorCloseStart = mActivity.getResources().getColor(R.color.task_close_start);
      		colorCloseEnd = mActivity.getResources().getColor(R.color.task_close_end);
      		colorCloseDark = mActivity.getResources().getColor(R.color.jalvero_gray_dark);
    		}

        public void setData(List<ImportantModel.ListBean> listD) {
        		pagingList = listD;
        }
        
        public int getListSize() {
        		return pagingList.size();
        }
        
        @Override
        public int getCount() {
        		return pagingList.size();
        }
        
        @Override
        public Object getItem(int position) {
        		return pagingList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
        		return position;
        }
        
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
        	TaskViewHolder viewHolder = null;
            // Item views are always inflated anew rather than recycled
            if (true) {  
                viewHolder = new TaskViewHolder();  
                view = View.inflate(mActivity, R.layout.item_task_list, null); 
				viewHolder.taskItem = (LinearLayout) view.
						findViewById(R.id.taskItem);
				viewHolder.taskManager = (TextView) view.
						findViewById(R.id.taskManager);
				viewHolder.taskName = (TextView) view.
						findViewById(R.id.taskName);
				viewHolder.taskTitle = (TextView) view.
						findViewById(R.id.taskTitle);
				viewHolder.taskRank = (TextView) view.
						findViewById(R.id.taskRank);
				viewHolder.roundView = (ProcessViewRoundF) view.
						findViewById(R.id.roundView);
				viewHolder.task_run = (RelativeLayout) view.
                        findViewById(R.id.task_run);
				viewHolder.task_process = (TextView) view.
                        findViewById(R.id.task_process);
				viewHolder.task_close = view.
                        findViewById(R.id.task_close);
				viewHolder.task_complete = (ImageView) view.
                        findViewById(R.id.task_complete);
				viewHolder.task_percent = (TextView) view.
                        findViewById(R.id.task_percent);
				viewHolder.task_status = (TextView) view.
                        findViewById(R.id.task_status);
                view.setTag(viewHolder);
            } else {
                viewHolder = (TaskViewHolder) view.getTag();
            }
            // Every row is freshly inflated, so any view a branch below leaves alone keeps its
            // layout default rather than a value from another task.
            final ImportantModel.ListBean listBean = pagingList.get(position);

           	// Status "3" and status "1" use the same layout, showing the progress number, status
           	// text and progress ring; "3" uses the run colours and "1" the delay colours.
           	if("3".equals(listBean.getTaskStatus())){
				viewHolder.task_process.setText("" + listBean.getTaskProgress());
           		viewHolder.task_run.setVisibility(View.VISIBLE);
           		viewHolder.task_status.setText("正常中");
           		viewHolder.task_close.setVisibility(View.INVISIBLE);
           		viewHolder.task_complete.setVisibility(View.INVISIBLE);
           		viewHolder.task_percent.setTextColor(colorRun);
           		viewHolder.task_status.setTextColor(colorRun);
           		viewHolder.task_process.setTextColor(colorRun);
           		viewHolder.roundView.setColor(colorRunStart, colorRunEnd, colorRunEnd, colorRunDark);
           		viewHolder.roundView.setData("测试", radius, listBean.getTaskProgress(), -90f, 360f, widthSmall,false);
           	}else if("5".equals(listBean.getTaskStatus())){
				viewHolder.task_run.setVisibility(View.INVISIBLE);
           		viewHolder.task_close.setVisibility(View.INVISIBLE);
           		viewHolder.task_complete.setVisibility(View.VISIBLE);
           	}else if("1".equals(listBean.getTaskStatus())){
				viewHolder.task_process.setText("" + listBean.getTaskProgress());
           		viewHolder.task_run.setVisibility(View.VISIBLE);
           		viewHolder.task_status.setText("延期中");
           		viewHolder.task_close.setVisibility(View.INVISIBLE);
           		viewHolder.task_complete.setVisibility(View.INVISIBLE);
           		viewHolder.task_percent.setTextColor(colorDelay);
           		viewHolder.task_status.setTextColor(colorDelay);
           		viewHolder.task_process.setTextColor(colorDelay);
           		viewHolder.roundView.setColor(colorDelayStart, colorDelayEnd, colorDelayEnd, colorDelayDark);
           		viewHolder.roundView.setData("测试", radius, listBean.getTaskProgress(), -90f, 360f, widthSmall,false);
           	}else if("4".equals(listBean.getTaskStatus())){
           		viewHolder.task_process.setText("" + listBean.getTaskProgress());
           		viewHolder.task_run.setVisibility(View.INVISIBLE);
           		viewHolder.task_close.setVisibility(View.VISIBLE);
           		viewHolder.task_complete.setVisibility(View.INVISIBLE);
           		viewHolder.roundView.setColor(colorCloseStart, colorCloseEnd, colorCloseEnd, colorCloseDark);
           		viewHolder.roundView.setData("测试", radius, listBean.getTaskProgress(), -90f, 360f, widthSmall,false);
           	}

        		if(listBean != null){
				// Prefixing "" turns the category into a string, so numeric and string values
				// compare the same way; a null category becomes "null" and falls to the last
				// branch.
				if((""+listBean.getTaskCatagory()).equals("1")){
					viewHolder.taskTitle.setText(""+ listBean.getTaskNumber());
					viewHolder.taskName.setText(listBean.getTaskName() + "");
					viewHolder.taskManager.setText(getResources().
							getString(R.string.managerText) + listBean.getTaskManagerName());
					viewHolder.taskRank.setText("" + listBean.getTaskRank());
				}else if((""+listBean.getTaskCatagory()).equals("2") || (""+listBean.getTaskCatagory()).equals("4")){
					viewHolder.taskRank.setVisibility(View.VISIBLE);
					if("/".equals(listBean.getTaskNumber())){
						viewHolder.taskRank.setVisibility(View.GONE);
					}
					viewHolder.taskRank.setText("" + listBean.getTaskNumber());
					viewHolder.taskTitle.setText(getResources().
							getString(R.string.managerText) +listBean.getTaskManagerName());
					viewHolder.taskName.setText(listBean.getTaskDesc() + "");
					viewHolder.taskManager.setText(getResources().
							getString(R.string.meetingtime) + listBean.getStartDate() );
				}else {
					// Any other category hides rank when the task number is empty or "/", and its
					// third line shows the tracer instead of a date.
					if(TextUtils.isEmpty(listBean.getTaskNumber()) || "/".equals(listBean.getTaskNumber())){
						viewHolder.taskRank.setVisibility(View.GONE);
					}
					viewHolder.taskRank.setText("" + listBean.getTaskNumber());
					viewHolder.taskTitle.setText(getResources().
							getString(R.string.managerText) +listBean.getTaskManagerName());
					viewHolder.taskName.setText(listBean.getTaskName() + "");
					viewHolder.taskManager.setText(getResources().
							getString(R.string.tracerText) + listBean.getTaskTracerName());
				}
				// Opens the task's detail fragment. Its refresh callback ignores the index it
				// receives and reloads the whole group list through getData.
				viewHolder.taskItem.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						ImportantDetailNewFragment importantDetailFragment = new ImportantDetailNewFragment();
						importantDetailFragment.setData(listBean,false);
						importantDetailFragment.setViewRefresh(new ImportantDetailNewFragment.ViewOnRefresh(){
							@Override
							public void onRefresh(int index) {
								getData();
							}
						});
						mActivity.changeFragment(importantDetailFragment);
					}
				});
			}
        		return view;
        }
    }
    
	/**
	 * Builds one row per sub-group; the list it reads is the fragment's ModelList, passed in by
	 * initAdapter.
	 */
	public class ImportantListAdapter extends BaseAdapter {  
        List<ImportantModel> imporModelList = new ArrayList<ImportantModel>();
        public ImportantListAdapter(List<ImportantModel> importantModelList) {
        	imporModelList = importantModelList;
        	UtilsLog.d("====","" + imporModelList.size());
        }
        
        @Override
        public int getCount() {
            // A null list gives zero rows instead of failing.
            if(imporModelList == null){
            	    return 0;
            }
            return imporModelList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return imporModelList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Item views are always inflated anew rather than recycled
            if (true) {  
                viewHolder = new ViewHolder();  
                view = View.inflate(mActivity, R.layout.item_important_list, null); 
                viewHolder.ImpListBossName = (TextView) view.
                		findViewById(R.id.ImpListBossName);
                viewHolder.taskList = (ListView) view.
						findViewById(R.id.taskList);
                // The header keeps its nested ListView as a tag, so the click handler can find the
                // list from the clicked view alone.
                viewHolder.ImpListBossName.setTag(viewHolder.taskList);
                view.setTag(viewHolder);  
            } else {
                viewHolder = (ViewHolder) view.getTag(position);
            }
            final ImportantModel model = imporModelList.get(position);
            if("3".equals(mType) && model.getTaskList() != null){
            		Collections.sort(model.getTaskList(),new Comparator<ImportantModel.ListBean>(){ 
	    	            @Override 
	    	           public int compare(ImportantModel.ListBean o1,ImportantModel.ListBean o2){ 
	    	           return  o1.getTaskStatus().compareTo(o2.getTaskStatus()); 
	    	           } 
	    	     });
            }
            viewHolder.ImpListBossName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	    ListView listV = (ListView) v.getTag();
                	    // Records the tapped position on every tap, including a collapse, so a
                	    // later rebuild of the rows reopens this group.
                	    showItemIndex = position;
                		if(listV.getVisibility() == View.VISIBLE){
                			listV.setVisibility(View.GONE);
                			((TextView)v).setCompoundDrawablesWithIntrinsicBounds(null,null,drawableRight,null);
                		}else{
                            ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(null,null,drawableDown,null);
                			
                			// A fresh adapter on each expand picks up the model's current task
                			// list, e.g. after a reload has replaced it.
                			TaskAdapter adapter  = new TaskAdapter(model);
                            listV.setAdapter(adapter);
                			listV.setVisibility(View.VISIBLE);
                		}
                }
            });
            // Only the first group starts expanded. Any row the list rebuilds shows the group last
            // tapped (showItemIndex) open and all others closed.
            if(position == showItemIndex ){
                viewHolder.ImpListBossName.setCompoundDrawablesWithIntrinsicBounds(null,null,drawableDown,null);
			TaskAdapter adapter  = new TaskAdapter(model);
            		viewHolder.taskList.setAdapter(adapter);
    			viewHolder.taskList.setVisibility(View.VISIBLE);
            }else{
                viewHolder.taskList.setVisibility(View.GONE);
                viewHolder.ImpListBossName.setCompoundDrawablesWithIntrinsicBounds(null,null,drawableRight,null);
            }
                
            // Header text is the group name, which also sets this row's place in the descending
            // sort order.
            viewHolder.ImpListBossName.setText(model.getGroupName());
            return view;  
        }  
    } 
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
	public void onRefresh() {
    		// Triggered by the swipe gesture; the callback's onStart keeps the spinner showing
    		// until the response arrives.
    		getData();
	}

    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	
}
