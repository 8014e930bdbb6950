/*
 * Runs a people search when started with a search intent and lists the users that match. The query
 * goes to RemoteDBSearchPeopleAsyncTask, with this activity as its delegate. The results come back
 * in processJSONObjects, which fills a UserListAdapter of JSON user objects. Tapping a row reads
 * the user id shown in that row and opens UserProfileActivity for it.
 */
package activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlario.ZenlaRio.R;

import database.RemoteDBSearchPeopleAsyncTask;

import interfaces.AsyncResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Util;

@SuppressWarnings("unchecked")
public class SearchableActivity extends FrameActivity
		implements
			AsyncResponse {
	private final String DEBUG_TAG = this.getClass().getSimpleName();
	public ArrayList queryResult = new ArrayList<String>();
	private ListView lv;
	private TextView emptyTextView;
	public UserListAdapter userListAdapter;
	private RemoteDBSearchPeopleAsyncTask searchPeopleAsyncTask;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		searchPeopleAsyncTask = new RemoteDBSearchPeopleAsyncTask(this);
		// The delegate is set before execute so the task's results are delivered to this activity.
		searchPeopleAsyncTask.delegate = this;

		setContentView(R.layout.layout_activity_searchableactivity);
		emptyTextView = (TextView) findViewById(R.id.listview_searchableActivity_emptyTextView);
		Util.setupToolbar(this, "Search People", R.id.toolbar_searchableactivity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		lv = (ListView) findViewById(R.id.lv_searchable_activity);

		Intent i = getIntent();
		String action = i.getAction();
		// A search runs and the row click handler is set only for ACTION_SEARCH; any other action
		// leaves the list empty.
		if (Intent.ACTION_SEARCH.equals(action)) {
			String query = i.getStringExtra(SearchManager.QUERY);
			searchPeopleAsyncTask.execute(query);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					TextView tv = (TextView) view
							.findViewById(R.id.searchUserView_user_id);
					// The id is read back from the row's text view, which getView filled from the
					// item's "user_id".
					int userID = Integer.parseInt(tv.getText().toString());

					Intent i = new Intent(getApplicationContext(),
							UserProfileActivity.class);
					i.putExtra("user_id", userID);
					startActivity(i);
				}
			});
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// On this screen refresh, settings, feedback and logout are hidden, and search is always
		// shown in the app bar.
		menu.findItem(R.id.appbar_refreshMap).setVisible(false);
		menu.findItem(R.id.appbar_search).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.action_settings).setVisible(false);
		menu.findItem(R.id.action_send_feedback).setVisible(false);
		menu.findItem(R.id.action_logout).setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home :
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default :
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void processFinish(ArrayList<String> outputFromAsyncTask) {
	}

	/**
	 * Items are added one by one through add; the resource id 0 in the constructor is not used for
	 * layout because getView inflates its own row layout.
	 */
	private class UserListAdapter extends ArrayAdapter<JSONObject> {
		JSONArray ja;

		public UserListAdapter(ArrayList<JSONObject> al) {
			super(SearchableActivity.this, 0);
		}

		@Override
		@NonNull
		public View getView(int position, @Nullable View convertView,
				@NonNull ViewGroup parent) {
			// A recycled row view is reused, and only a missing one is inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_searchable_activity, null);
			}
			TextView tvUserID = (TextView) convertView
					.findViewById(R.id.searchUserView_user_id);
			TextView textView = (TextView) convertView
					.findViewById(R.id.listText);
			try {
				int userID = getItem(position).getInt("user_id");
				String firstName = getItem(position).getString("firstName");
				String lastName = getItem(position).getString("lastName");
				tvUserID.setText(userID + "");
				textView
						.setText(firstName + " " + lastName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	public void processJSONObjects(ArrayList<JSONObject> outputFromAsyncTask) {
		// A new adapter is built for every result list, and the "No users found" empty view is set
		// only when the list has no items.
		userListAdapter = new UserListAdapter(outputFromAsyncTask);
		for (int i = 0; i < outputFromAsyncTask.size(); i++) {
			userListAdapter.add(outputFromAsyncTask.get(i));
		}
		lv.setAdapter(userListAdapter);
		if (lv.getAdapter().getCount() == 0) {
			emptyTextView.setText("No users found");
			lv.setEmptyView(emptyTextView);
		}
		userListAdapter.notifyDataSetChanged();
	}
}
