/*
 * Parses the decrypted result as a JSON array whose entries are either nested arrays or objects.
 * The first object of each nested array becomes a BPMWorkbenchModel in temp, and each plain object
 * supplies the unread notice and task counts. A single DataSourceModel is kept per instance and
 * refilled on each call.
 */
package com.jalvero.mobileapproval.http;

import android.content.Context;

import com.jalvero.mobileapproval.model.BPMWorkbenchModel;
import com.jalvero.mobileapproval.model.DataSourceModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BPMWorkbenchProtocol extends BaseProtocol<DataSourceModel<List<BPMWorkbenchModel>>>{

	private DataSourceModel<List<BPMWorkbenchModel>> dataSourceModel;

	public BPMWorkbenchProtocol(Context context) {
		super(context);
	}

	@Override
	public void getData(int method, String url, Object jsonObject,
			IResponseCallback<DataSourceModel<List<BPMWorkbenchModel>>> callback) {	
		super.getData(method, url, jsonObject, callback);	
	}
	
	@Override	
	protected DataSourceModel<List<BPMWorkbenchModel>> parseJson(String json) {		
		if (dataSourceModel == null) {
			dataSourceModel = new DataSourceModel<List<BPMWorkbenchModel>>();
		}
		
		dataSourceModel.list = null;
		List<BPMWorkbenchModel> listProgress =new ArrayList<BPMWorkbenchModel>();
		
		try {
			JSONArray processlist=new JSONArray(json);
			for (int h = 0; h < processlist.length(); h++) {	
				Object item=processlist.get(h);
				
				if (item instanceof  JSONArray)
				{
					JSONObject object = processlist.getJSONArray(h).getJSONObject(0);
					BPMWorkbenchModel model = new Gson().fromJson(object.toString(), BPMWorkbenchModel.class);
					listProgress.add(model);
					
				}else if (item instanceof  JSONObject)
				{
					// If there are several such objects, the last one wins. If none is present,
					// the counts left by the previous call on this instance stay.
					dataSourceModel.noticeNum= processlist.getJSONObject(h).getInt("noReadNoticeCount");
					dataSourceModel.taskNum= processlist.getJSONObject(h).getInt("noReadTaskCount");
					
				}
				
			}
				
		} catch (Exception e) {
		
		}
		// After a parse error, the models added before it are still returned, so the result is
		// never null.
		dataSourceModel.temp = listProgress;	
		return dataSourceModel;	
	}

}
