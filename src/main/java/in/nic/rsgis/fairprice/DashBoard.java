/*
 * Lists the device user's pending routes from the local database and lets them return to the
 * screen that opened this one. onCreate reads the "IS_FROM" extra and loads route IDs through
 * prepareRouteData. It then shows either a RecyclerView backed by DashboardAdapter or an
 * empty-state image and message. The back card, the toolbar home item and the system back key all
 * end in goToBack, which uses the stored "IS_FROM" value to pick the next activity.
 */
package in.nic.rsgis.fairprice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.nic.rsgis.fairprice.action.DashboardAdapter;
import in.nic.rsgis.fairprice.database.DBManager;

import java.util.List;

public class DashBoard extends AppCompatActivity {
	private Toolbar toolbar;
	private CardView backCard;
	private DBManager dbManager;
	private Intent intent;
	/**
	 * Caller tag taken from the "IS_FROM" extra; it stays null when the intent carries no extras,
	 * and goToBack then only finishes.
	 */
	private String isFrom;
	private RecyclerView dashboardRV;
	private ImageView statusIMG;
	private TextView statusTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dash_board);

		initViews();
		setupToolbar();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isFrom = getIntent().getStringExtra("IS_FROM");
		}
		dbManager = new DBManager(getApplicationContext());
		dashboardRV.setLayoutManager(new LinearLayoutManager(
				getApplicationContext()));
		dashboardRV.setItemAnimator(new DefaultItemAnimator());
		// prepareRouteData returns null when no IMEI is stored, so a null list and an empty list
		// both lead to the empty-state branch.
		List<String> routeList = prepareRouteData();
		if (routeList != null && routeList.size() > 0) {
			statusIMG.setVisibility(View.GONE);
			statusTxt.setVisibility(View.GONE);
			dashboardRV.setVisibility(View.VISIBLE);
			dashboardRV.setAdapter(new DashboardAdapter(this, dbManager,
					routeList));
		} else {
			dashboardRV.setVisibility(View.GONE);
			statusIMG.setVisibility(View.VISIBLE);
			statusTxt.setText(getString(R.string.no_pending_routes));
			statusTxt.setVisibility(View.VISIBLE);
		}
		backCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToBack();
			}
		});

	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		backCard = (CardView) findViewById(R.id.back_card);
		statusIMG = (ImageView) findViewById(R.id.status_img);
		statusTxt = (TextView) findViewById(R.id.status_txt);
		dashboardRV = (RecyclerView) findViewById(R.id.dashboard_recycler_view);
	}

	private void setupToolbar() {
		setSupportActionBar(toolbar);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				goToBack();
				break;
		}
		// Returns true for every item, so any menu item counts as handled even when it is not
		// home.
		return true;
	}

	@Override
	public void onBackPressed() {
		goToBack();
	}

	/**
	 * Matching ignores case: "FPShop" opens FPShop, "GetLocation" opens GetLocation and
	 * "Dashboard" opens SplashActivity. Any other value, or null, only calls finish, because
	 * intent is never set on that path.
	 */
	private void goToBack() {
		if (isFrom != null && isFrom.equalsIgnoreCase("FPShop")) {
			intent = new Intent(DashBoard.this, FPShop.class);
		} else if (isFrom != null && isFrom.equalsIgnoreCase("GetLocation")) {
			intent = new Intent(DashBoard.this, GetLocation.class);
		} else if (isFrom != null && isFrom.equalsIgnoreCase("Dashboard")) {
			intent = new Intent(DashBoard.this, SplashActivity.class);
		} else {
			finish();
		}
		// intent is a field that only this method assigns, so it is still null here when the else
		// branch has already finished.
		if (intent != null) {
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Route IDs are read for the user ID stored under "IMEI" in the private "USER_CREDENTIALS"
	 * preferences; without that entry the database is not queried and null is returned.
	 */
	private List<String> prepareRouteData() {
		List<String> listRouteID = null;
		SharedPreferences userCredentialsPrefs = getSharedPreferences(
				"USER_CREDENTIALS", MODE_PRIVATE);
		String userID = userCredentialsPrefs.getString("IMEI", null);
		if (userID != null) {
			listRouteID = DBManager.helper.getAllRouteID(1, 0, userID);
		}
		return listRouteID;
	}
}
