/*
 * Drives the screen where a logged-in user picks a work type and an online or offline mode before
 * moving on to GetLocation. onCreate fills the welcome text and area labels from session
 * preferences. It also builds the work-type spinner from the local database and sets the mode
 * radio buttons from current connectivity. The spinner listener keeps workTypeID up to date, and
 * isValidate reads it when Next is pressed. The Next handler settles connectionStatus, and
 * locateFun saves it to preferences before starting GetLocation. The navigation drawer opens
 * DashBoard or SplashActivity with "IS_FROM" set to "FPShop", while Exit and the back key both
 * open the same exit confirmation dialog.
 */
package in.nic.rsgis.fairprice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.nic.rsgis.fairprice.action.CustomAlertDialog;
import in.nic.rsgis.fairprice.action.NavigationDrawerAdapter;
import in.nic.rsgis.fairprice.connection.ConnectionDetector;
import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.session.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FPShop extends AppCompatActivity {
	private LinearLayout mDrawerLinearLayout;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private Toolbar toolbar;
	private Button nextBtn, exitBtn;
	public TextView userTxt, stateName, districtName, subDistName;
	private DBManager dbManager;
	private RelativeLayout content_frag;
	private String userID;
	/**
	 * Pixel offset that the content was last moved to; on pre-Honeycomb devices it is the start
	 * point of the next slide animation.
	 */
	private float lastTranslate = 0.0f;
	private RadioGroup statusRG;
	private RadioButton onlineRB, offlineRB;
	private ConnectionDetector detector;
	private LinearLayout logoutLayout;
	private SessionManager sessionManager;
	private String districtSessionID = "-1", blockSessionID = "-1",
			gpSessionID = "-1", workTypeSessionID = "-1";
	/**
	 * Set only in the Next handler and written to the "ONLINE" preference by locateFun.
	 */
	private boolean connectionStatus;
	public Spinner workTypeSpinner;
	private List<String> workTypeList;
	/**
	 * Holds "-1" while the prompt row is selected; otherwise it holds the database ID of the
	 * chosen work-type name.
	 */
	private String workTypeID;
	private ArrayAdapter<String> blockAdapter, gpAdapter;
	public TextView pointsCountTxt;
	public CardView detailsCard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fpshop);
		initViews();
		setupToolbar();
		setupDrawer();
		detector = new ConnectionDetector(this);
		dbManager = new DBManager(getApplicationContext());
		sessionManager=new SessionManager(FPShop.this);
		userID = sessionManager.getStringEntity("USER_NAME");
		userTxt.setText("Welcome,\n" + userID);
		
		// Only the starting choice is set here; the user can still change it, and the Next handler
		// checks connectivity again.
		if (detector.isConnectingToInternet()) {
			onlineRB.setChecked(true);
		} else {
			offlineRB.setChecked(true);
		}
		
		// The stateName label shows DISTRICT_NAME, districtName shows BLOCK_NAME and subDistName
		// shows SUB_DISTRICT_NAME; any key that is missing gives null.
		districtSessionID = sessionManager.getUserCredentialsPrefs().getString(
				"DISTRICT_CODE", null);
		blockSessionID = sessionManager.getUserCredentialsPrefs().getString(
				"BLOCK_CODE", null);
		gpSessionID = sessionManager.getUserCredentialsPrefs().getString(
				"SUB_DISTRICT_CODE", null);
		stateName.setText(sessionManager.getUserCredentialsPrefs().getString(
				"DISTRICT_NAME", null));
		districtName.setText(sessionManager.getUserCredentialsPrefs().getString(
				"BLOCK_NAME", null));
		subDistName.setText(sessionManager.getUserCredentialsPrefs().getString(
				"SUB_DISTRICT_NAME", null));
		
		// The list is sorted before the prompt is inserted, so the prompt always stays at index 0;
		// for example, ["B","A"] becomes ["A","B"] and then [prompt,"A","B"].
		workTypeList=DBManager.helper.getWorkTypeList();
		if (workTypeList != null) {
			Collections.sort(workTypeList);
		}
		// A null or empty list becomes the prompt alone, so Next then asks for a work type.
		if (workTypeList == null) {
			workTypeList = new ArrayList<String>();
			workTypeList.add(0, getString(R.string.select_work_type));
		} else {
			workTypeList.add(0, getString(R.string.select_work_type));
		}
		
		ArrayAdapter<String> workTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, workTypeList);
		workTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		workTypeSpinner.setAdapter(workTypeAdapter);
		if(workTypeSessionID!="-1"){
			workTypeSpinner.setSelection(workTypeList.indexOf(DBManager.helper.getWorkTypeName(workTypeSessionID)));
		}else{
			workTypeSpinner.setSelection(0);
		}
		// A count above 1 means at least one real work type besides the prompt; this code only
		// ever stores true for the flag.
		if (workTypeSpinner.getAdapter().getCount() > 1) {
			sessionManager.getUserCredentialsPrefsEditor()
					.putBoolean("IS_API_DETAILS_AVAILABLE", true).commit();
		}
		workTypeSpinner.setPrompt(getString(R.string.select_work_type));
		workTypeSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// Position 0 is the prompt row; any other row is mapped back to its ID by
						// looking up its display name.
						if (position > 0) {
							workTypeID = DBManager.helper.getWorkTypeID(parent
									.getSelectedItem().toString());
						} else if (position == 0) {
							workTypeID = "-1";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isValidate()) {
					// Disabling Next blocks a second tap while the move to the next screen runs;
					// locateFun turns it back on.
					nextBtn.setEnabled(false);
					// If online mode is chosen but there is no connection, it falls back to
					// offline with a toast instead of blocking the user.
					if (statusRG.getCheckedRadioButtonId() == R.id.online_RB) {
						if (detector.isConnectingToInternet()) {
							connectionStatus = true;
						} else {
							Toast.makeText(
									getApplicationContext(),
									"NO Internet Connection.Going Offline mode",
									Toast.LENGTH_LONG).show();
							connectionStatus = false;
						}
					} else if (statusRG.getCheckedRadioButtonId() == R.id.offline_RB) {
						connectionStatus = false;
					}
					locateFun();
				}

			}
		});

		exitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exit();
			}
		});
	}

	/**
	 * Saves the chosen mode, then starts GetLocation with the sub-district label text and the
	 * selected work-type name as extras, and finishes this screen. If any exception is thrown,
	 * Next is turned back on and the message is shown in a toast.
	 */
	private void locateFun() {
		try {
			sessionManager.getUserCredentialsPrefsEditor()
					.putBoolean("ONLINE", connectionStatus).commit();
			Intent intent=new Intent(FPShop.this, GetLocation.class);
			intent.putExtra("IS_FROM", "FPShop");
			intent.putExtra("subDistrict", subDistName.getText().toString());
			intent.putExtra("FPShop", workTypeSpinner.getSelectedItem().toString());
		
			startActivity(intent);
			nextBtn.setEnabled(true);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			nextBtn.setEnabled(true);
			Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns false and shows the work-type alert only when workTypeID is "-1"; any other value
	 * passes.
	 */
	private boolean isValidate() {
		boolean flag = true;
		if (workTypeID != "-1") {
			flag = true;
		} else if (workTypeID == "-1") {
			flag = false;
			CustomAlertDialog.showDialog(FPShop.this,
					getString(R.string.work_type_error));
		}
		return flag;
	}

	private void setupDrawer() {
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerList.setAdapter(new NavigationDrawerAdapter(FPShop.this));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			@Override
			@SuppressLint("NewApi")
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Moves the content by the visible width of the drawer; for example, a 300px
				// drawer at slideOffset 0.5 shifts the content 150px to the right.
				float moveFactor = (mDrawerLinearLayout.getWidth() * slideOffset);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					content_frag.setTranslationX(moveFactor);
				} else {
					// A zero-length animation with fillAfter keeps the content at moveFactor, and
					// starting from lastTranslate keeps the motion continuous between callbacks.
					TranslateAnimation anim = new TranslateAnimation(
							lastTranslate, moveFactor, 0.0f, 0.0f);
					anim.setDuration(0);
					anim.setFillAfter(true);
					content_frag.startAnimation(anim);
					lastTranslate = moveFactor;
				}
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Marks the first drawer row as checked and selected when the screen opens, without
		// starting another screen.
		selectItem(0);
	}

	/**
	 * Position 2 opens DashBoard and position 4 opens SplashActivity, both tagged "IS_FROM" =
	 * "FPShop"; each closes the drawer and finishes this screen. Position 0 only marks its row,
	 * and positions 1, 3 and 5 do nothing.
	 */
	private void selectItem(int position) {
		boolean mFragmentTransaction = false;
		Intent intent = null;
		if (position == 0) {
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
		} else if (position == 1) {

		} else if (position == 5) {
		}else if(position == 3){
		}
		else if (position == 4) {
			intent = new Intent(FPShop.this, SplashActivity.class);
			intent.putExtra("IS_FROM", "FPShop");
		}

		else if (position == 2) {
			intent = new Intent(FPShop.this, DashBoard.class);
			intent.putExtra("IS_FROM", "FPShop");
		}
	

		if (intent != null) {
			mDrawerLayout.closeDrawer(mDrawerLinearLayout);
			startActivity(intent);
			finish();
		}
		if (mFragmentTransaction) {
			mDrawerList.setItemChecked(position, true);
			mDrawerLayout.closeDrawer(mDrawerLinearLayout);
			mDrawerList.setSelection(position);
		}
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
			FPShop.this.selectItem(position);
		}
	}

	private void setupToolbar() {
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_nav);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle takes the navigation icon tap and opens or closes the drawer; other
		// items go to the default handling.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a full-width dialog docked at the bottom of the screen. OK logs the session out,
	 * closes the dialog and finishes this screen; Cancel, the down icon or a tap outside only
	 * close the dialog.
	 */
	private void logoutAlert() {
		final Dialog dialog = new Dialog(FPShop.this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_logout);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// The gravity is changed on the window's own attribute object, so the dialog is placed at
		// the bottom.
		wlp.gravity = Gravity.BOTTOM;
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		ImageView down = (ImageView) dialog.findViewById(R.id.down);
		down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		Button ok = (Button) dialog.findViewById(R.id.ok_btn);
		Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionManager session = new SessionManager(FPShop.this);
				session.logoutUser();
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
			exit();
	}

	/**
	 * Centered confirmation dialog shared by the Exit button and the back key. Yes closes it and
	 * finishes this activity; No, the down icon or a tap outside only close it.
	 */
	private void exit() {
		final Dialog dialog = new Dialog(FPShop.this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_exit);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		ImageView down = (ImageView) dialog.findViewById(R.id.down);
		down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		Button noButton = (Button) dialog.findViewById(R.id.no_btn);
		Button yesButton = (Button) dialog.findViewById(R.id.yes_btn);
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
			}
		});
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void initViews() {
		userTxt = (TextView) findViewById(R.id.user_details_txt);
		stateName= (TextView) findViewById(R.id.state_Text);
		districtName= (TextView) findViewById(R.id.district_Text);
		workTypeSpinner = (Spinner) findViewById(R.id.fpshop_type_spiner);
		subDistName= (TextView) findViewById(R.id.subdist_Text);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerLinearLayout = (LinearLayout) findViewById(R.id.drawer);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		content_frag = (RelativeLayout) findViewById(R.id.content_frag);
		nextBtn = (Button) findViewById(R.id.next_btn);
		exitBtn = (Button) findViewById(R.id.exit_btn);
		statusRG = (RadioGroup) findViewById(R.id.status_radio_group);
		onlineRB = (RadioButton) findViewById(R.id.online_RB);
		offlineRB = (RadioButton) findViewById(R.id.offline_RB);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dbManager != null) {
		}
	}
}
