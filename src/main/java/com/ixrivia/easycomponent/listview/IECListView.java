/*
 * Contract for a list view that reports item clicks with the clicked row's JSONObject and exposes
 * its ECAdapter.
 */
package com.ixrivia.easycomponent.listview;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;
import org.json.JSONObject;

public interface IECListView{

public interface OnECItemClickListener{
	public void OnItemClick(AdapterView<?> parent, View view, int position,
			JSONObject item) throws JSONException;
}

public ECAdapter getAdaper();

}
